/*
 * Lets the user reorder, clip and delete the enabled widgets of one of two screens, chosen by the
 * "screen_type" intent extra, and saves the result through DBMgr. onCreate reads the screen type,
 * then initView sets the texts and starts LoadWidgetsTask, which loads the list off the main
 * thread, renumbers it and writes it back, then calls setupList to build the DragListView with
 * WidgetAdapter. The adapter, the drag listener and the delete dialog callback all work on the
 * shared widgets list. Drags and clip taps enable the right button. Pressing it while canSave is
 * set renumbers and saves the list, sets a result code and finishes.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BitmapUtils;
import com.melralia.goodlock.util.LangContentUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

public class WidgetSortActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final static String TAG = "WidgetSortActivity";

	/**
	 * Values of the screen_type extra; with any other value LoadWidgetsTask loads nothing, so
	 * setupList shows the empty layout.
	 */
	public final static int TYPE_WIDGET = 1;
	public final static int TYPE_MINIHOME = 2;

	/**
	 * Assigned by LoadWidgetsTask on a background thread, then read and changed on the main
	 * thread; saveOrder numbers the entries in this list's order.
	 */
	private ArrayList<WidgetData> widgets;
	/**
	 * Gates saving on the right button and makes item clicks do nothing; setSortMode sets it to
	 * true from initView.
	 */
	private boolean canSave = false;
	/**
	 * Widget awaiting confirmation in the delete dialog; cleared after a successful delete.
	 */
	private WidgetData selectedWidget = null;
	private int screenType = TYPE_WIDGET;

	private LinearLayout backLayout;
	private TextView headerTitleTxt;
	private TextView rightBtnTxt;
	private WidgetAdapter adapter;
	private DragListView listView;
	private LinearLayout emptyLayout;
	private TextView emptyTxt1;
	private TextView emptyTxt2;


	/**
	 * setupList runs from onPostExecute, so every view must already be found before this call.
	 */
	private void loadWidgets() {
		new LoadWidgetsTask().execute();
	}

	/**
	 * Shows the right button disabled; only a drag that moves a row or a clip tap enables it
	 * later.
	 */
	private void setSortMode(boolean isOrder) {
		rightBtnTxt.setVisibility(View.VISIBLE);
		setRightBtnEnable(false);

		if (adapter != null) adapter.notifyDataSetChanged();

		canSave = isOrder;
	}


	class LoadWidgetsTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] objects) {
			// An exception is only printed and widgets keeps whatever was assigned, so setupList
			// decides purely by whether the list is empty.
			try {
				// Renumbers orders densely from zero in list order, e.g. stored orders 3, 7, 9
				// become 0, 1, 2, and writes them back before the list is shown.
				int index=0;

				if (screenType == TYPE_WIDGET) {
					widgets = DBMgr.getInstance().getEnableWidgetList();

					for (WidgetData widget : widgets) {
						widget.setOrder(index);
						index++;

						Logger.d(TAG, "Widget name: " + widget.getName() + " , Widget order_index: " + widget.getOrder() + " , Widget enable: " + widget.isEnable() + " , isClip: "  + widget.isClip());
					}

					DBMgr.getInstance().updateWidget(widgets);

				} else if (screenType == TYPE_MINIHOME) {
					widgets = DBMgr.getInstance().getEnableMiniHomeWidgetList();

					for (WidgetData widget : widgets) {
						widget.setOrder(index);
						index++;

						Logger.d(TAG, "Widget name: " + widget.getName() + " , Widget order_index: " + widget.getOrder() + " , Widget enable: " + widget.isEnable() + " , isClip: "  + widget.isClip());
					}
					DBMgr.getInstance().updateMiniHomeWidget(widgets);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);

			// onPostExecute runs on the main thread, which is why view setup happens here and not
			// in doInBackground.
			setupList();
		}
	}

	private void setupList() {

		if (Utils.isEmpty(widgets) == false) {
			emptyLayout.setVisibility(View.GONE);

			final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
			listView.setLayoutManager(layoutManager);



			// Header and footer ids of -1 switch both slots off, so every position maps straight
			// to a widget and the drag handle is change_order_img.
			adapter = new WidgetAdapter(this, widgets, R.layout.list_item_widget_v2, R.id.change_order_img, false, -1, -1);
			listView.setAdapter(adapter, true);
			// Rows can be dragged vertically only.
			listView.setCanDragHorizontally(false);
			// The floating view is filled from the touched row by WidgetDragItem.
			listView.setCustomDragItem(new WidgetDragItem(this, R.layout.list_item_widget_v2));
			setRightBtnVisible(true);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			setRightBtnVisible(false);
		}
	}

	/**
	 * Binds WidgetData rows with optional header and footer slots: view type -1 is the header, -2
	 * the footer, 0 a widget row.
	 */
	class WidgetAdapter extends DragItemAdapter<WidgetData, WidgetAdapter.WidgetViewHolder> {

		private int itemLayoutId;
		private int dragHandleId;
		private boolean dragOnLongPress;
		private int headerLayoutId;
		private int footerLayoutId;
		private ArrayList<WidgetData> items;
		private Context context;
		int thumbSize ;

		public WidgetAdapter(Context context, ArrayList<WidgetData> items, int layoutId, int grabId, boolean dragOnLongPress, int headerLayoutId, int footerLayoutId) {
			this.context = context;
			this.items = items;
			this.itemLayoutId = layoutId;
			this.dragHandleId = grabId;
			this.headerLayoutId = headerLayoutId;
			this.footerLayoutId = footerLayoutId;
			this.dragOnLongPress = dragOnLongPress;
			initThumbSize();

			// Stable ids come from getUniqueItemId, so a row keeps its identity while it is moved.
			setHasStableIds(true);
			setItemList(items);
		}

		/**
		 * Returns null only for an empty list; the position is not shifted for a header.
		 */
		private WidgetData getWidget(int position) {
			if (Utils.isEmpty(items)) return null;
			return items.get(position);
		}

		/**
		 * A layout id above zero enables the slot; setupList passes -1 for both.
		 */
		private boolean hasHeader() {
			return headerLayoutId > 0 ;
		}

		private boolean hasFooter() {
			return footerLayoutId > 0;
		}

		// Only one widget can be clipped at a time
		private void toggleClip(WidgetData widget) {

			// Unclipping needs no search. Clipping first finds the currently clipped entry with
			// indexOf on a probe item of type ClicpCheck with clip set, so the match depends on
			// WidgetData.equals; changes stay in memory until saveOrder writes them.
			if (widget.isClip() == true) {
				widget.setClip(false);

			} else {
				WidgetData clipCheckItem = new WidgetData(WidgetData.DataType.ClicpCheck);
				clipCheckItem.setClip(true);

				int prevIndex = widgets.indexOf(clipCheckItem);
				if (prevIndex != -1) {
					WidgetData prevItem = widgets.get(prevIndex);
					if (prevItem != null) {
						prevItem.setClip(false);
					}
				}

				widget.setClip(true);
			}

		}

		@Override
		public int getItemViewType(int position) {

			// With both slots and 5 items, position 0 returns -1 and position 4 returns -2,
			// because getItemCount adds no extra slots.
			if (hasHeader() && position == 0) {
				return -1;
			}

			if (hasFooter() && position == getItemCount() - 1) {
				return -2;
			}

			return 0;
		}

		@Override
		public long getUniqueItemId(int position) {
			// Header and footer get fixed negative ids; widget rows use WidgetData.getId, shifting
			// the position back by one when a header takes slot 0.
			if (hasHeader() && position == 0) {
				return -1;
			} else if (hasFooter() && position == getItemCount() - 1) {
				return -2;
			} else {
				WidgetData item = widgets.get(hasHeader() ? position - 1 : position);
				return item.getId();
			}
		}

		@Override
		public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view;

			Logger.d(TAG, "onCreateViewHolder() viewType: " + viewType);

			if (viewType == -1) {
				view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);

			} else if (viewType == -2) {
				view = LayoutInflater.from(parent.getContext()).inflate(footerLayoutId, parent, false);

			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);

			}

			// Header and footer layouts get a hidden view carrying dragHandleId so the base
			// ViewHolder finds a handle in every row type; the cast requires those layouts to be
			// ViewGroups.
			if (viewType == -1 || viewType == -2) {
				ImageView handleView = new ImageView(getBaseContext());
				handleView.setId(dragHandleId);

				((ViewGroup)view).addView(handleView);
				handleView.setVisibility(View.GONE);
			}

			return new WidgetViewHolder(view, viewType);

		}

		@Override
		public void onBindViewHolder(WidgetViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			Logger.d(TAG, "onBindViewHolder() " + position);


			// Kept so onItemClicked can look the row up later.
			holder.position = position;

			if (holder.viewType == -1 || holder.viewType == -2) {
				holder.itemView.setBackgroundColor(Utils.getColor(getBaseContext(), R.color.black));
			} else {

				final WidgetData data = getWidget(position);

				loadThumbnail(data, holder.thumbnailImg);

				holder.titleTxt.setText(LangContentUtils.getTextByLang(data.getName()));
				holder.descriptionTxt.setVisibility(View.GONE);

				// The delete button appears only on the widget screen.
				holder.deleteBtn.setVisibility( screenType == TYPE_WIDGET ? View.VISIBLE : View.GONE);
				holder.deleteBtn.setFocusable(false);

				holder.checkBox.setChecked(data.isEnable());
				// The checkbox is display-only and hidden below; focus and clicks are kept off it.
				holder.checkBox.setFocusable(false);
				holder.checkBox.setClickable(false);

				holder.editImg.setVisibility(View.GONE);

				holder.itemView.setBackgroundColor(Utils.getColor(context, R.color.transparent));
				holder.checkBox.setVisibility(View.GONE);
				holder.changeOrderImg.setVisibility(View.VISIBLE);

				// Tapping the clip icon rebinds every row so the previously clipped row redraws as
				// off, and enables saving.
				holder.clipImg.setImageResource(data.isClip() ? R.drawable.setting_clip_on : R.drawable.setting_clip_off);
				holder.clipImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						toggleClip(data);
						notifyDataSetChanged();
						setRightBtnEnable(true);
					}
				});

				// Rows for WidgetEmptyFragment keep a dimmed, disabled delete button; the else
				// branch restores alpha and enabled because holders are recycled from such rows.
				if ("WidgetEmptyFragment".equals(data.getClassName())) {
					holder.deleteBtn.setAlpha(0.4f);
					holder.deleteBtn.setEnabled(false);
				}
				else {

					holder.deleteBtn.setAlpha(1f);
					holder.deleteBtn.setEnabled(true);

					holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// onEtcButtonClick reads this when the dialog tagged delete_widget
							// returns.
							selectedWidget = data;

							showDialog(new String[]{getString(R.string.music_play_delete_dialog_txt), getString(R.string.widget_changed_info_dialog_msg)}, new int[]{R.string.cancel_txt, R.string.delete_txt}, "delete_widget");

						}
					});
				}
			}
		}

		private void loadThumbnail(WidgetData widget, ImageView view) {
			// The gray placeholder goes in first so a recycled row never shows the previous
			// thumbnail while loading.
			view.setImageResource(R.drawable.radius_gray_bg_8_selector);

			// Mini-home rounds a local drawable synchronously; other rows load through Glide,
			// rounding bitmap results to 8dp and returning true so Glide skips setting the
			// unrounded image, while non-bitmap results return false and are shown as they are.
			if (screenType == TYPE_MINIHOME) {
				int resId = WidgetUtils.getMiniHomeWidgetThumbnailImg(widget.getClassName());
				Drawable img = context.getDrawable(resId);

				// Non-bitmap drawables, or a null rounding result, leave the placeholder in place.
				if (img instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) img;
					Bitmap bitmap = bitmapDrawable.getBitmap();

					RoundedBitmapDrawable drawable = BitmapUtils.getRoundedBitmapDrawable(context, bitmap, getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
					if (drawable != null) {
						view.setImageDrawable(drawable);
					}
				}

			} else if ("WidgetEmptyFragment".equals(widget.getClassName())) {
				Glide.with(getBaseContext()).load(R.drawable.minihome_nowidget).
						listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								if (getBaseContext() != null && resource instanceof BitmapDrawable) {
									BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
									Bitmap bitmap = bitmapDrawable.getBitmap();

									RoundedBitmapDrawable drawable = BitmapUtils.getRoundedBitmapDrawable(getBaseContext(), bitmap, getResources().getDimensionPixelSize(R.dimen.dimen_8dp));

									view.setImageDrawable(drawable);

									return true;
								}

								return false;
							}
						}).into(view);
			}
			else {
				Glide.with(getBaseContext()).load(
						widget.getThumbImgUrl2(thumbSize)
						).
						listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								if (getBaseContext() != null && resource instanceof BitmapDrawable) {
									BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
									Bitmap bitmap = bitmapDrawable.getBitmap();

									RoundedBitmapDrawable drawable = BitmapUtils.getRoundedBitmapDrawable(getBaseContext(), bitmap, getResources().getDimensionPixelSize(R.dimen.dimen_8dp));

									view.setImageDrawable(drawable);

									return true;
								}

								return false;
							}
						}).into(view);
			}
		}

		private void initThumbSize() {
			// Pixel size passed to getThumbImgUrl2, read once per adapter.
			thumbSize = getResources().getDimensionPixelSize(R.dimen.widget_thumb_size);
		}

		@Override
		public int getItemCount() {
			// Counts the activity's widgets list, not items, and adds nothing for header or
			// footer.
			return widgets == null ? 0 : widgets.size();
		}

		class WidgetViewHolder extends DragItemAdapter.ViewHolder {
			FrameLayout thumbnailLayout;
			ImageView thumbnailImg;
			ImageView editImg;
			TextView titleTxt;
			TextView descriptionTxt;
			ImageButton deleteBtn;
			CheckBox checkBox;
			ImageView changeOrderImg;
			ImageView clipImg;
			int viewType;

			/**
			 * Stays -1 until the first bind.
			 */
			int position = -1;

			WidgetViewHolder(final View itemView, int viewType) {
				super(itemView, dragHandleId, dragOnLongPress);

				this.viewType = viewType;
				thumbnailLayout = itemView.findViewById(R.id.thumbnail_layout);
				thumbnailImg = itemView.findViewById(R.id.widget_thumbnail_img);
				editImg = itemView.findViewById(R.id.edit_img);
				titleTxt = itemView.findViewById(R.id.title_txt);
				descriptionTxt = itemView.findViewById(R.id.description_txt);
				deleteBtn = itemView.findViewById(R.id.delete_btn);
				clipImg = itemView.findViewById(R.id.clip_img);
				changeOrderImg = itemView.findViewById(R.id.change_order_img);
				checkBox = itemView.findViewById(R.id.check_box);

			}

			@Override
			public void onItemClicked(View view) {
				Logger.d(TAG, "Item clicked");

				// Returns at once while canSave is true, which setSortMode sets at startup;
				// otherwise the row at the bound position is toggled, and an exception such as a
				// stale position is printed and ignored.
				if (canSave) return;

				try {
					WidgetData data = mItemList.get(position);
					toggleEnable(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public boolean onItemLongClicked(View view) {
				Logger.d(TAG, "Item long clicked");
				// Returning true consumes the long press.
				return true;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.d(TAG, "List item click~ " + position);
	}

	private void toggleEnable(WidgetData widget) {
		// Disabling also clears the clip, so a disabled widget never stays clipped.
		widget.setEnable(!widget.isEnable());

		// Captured before the clip can be cleared, so the change can be mirrored into AppDataMgr
		// after the write.
		boolean prevClip = widget.isClip();
		if ( widget.isEnable() == false ) {
			widget.setClip(false);
		}

		adapter.notifyDataSetChanged();


		boolean ret=true;

		if (DBMgr.getInstance().updateWidget(widget) == false) { // 변경된 데이터 DB
			ret = false;
		}

		// The stored clip class name changes only when the single-row DB write succeeds: cleared
		// if this toggle removed the clip, set to this class if it gained one.
		if (ret) {
			if (prevClip == true && widget.isClip() == false) {
				AppDataMgr.getInstance().setClipWidget("");
			} else if (prevClip == false && widget.isClip() == true) {
				AppDataMgr.getInstance().setClipWidget(widget.getClassName());
			}
			ToastMsgUtils.showCustom(this, R.string.widget_changed_info_msg);
		}

	}

	/**
	 * Renumbers from zero in the current list order and remembers the class name of the last
	 * clipped entry, empty if none; e.g. [A, B(clip), C] gets orders 0, 1, 2 and B's class name.
	 * Only the widget screen stores the clip name, after a successful update; any exception
	 * returns false.
	 */
	private boolean saveOrder() {

		try {
			int order = 0;
			String clipClassName = "";
			for (WidgetData data : widgets) {
				data.setOrder(order);
				order++;
				if (data.isClip()) clipClassName = data.getClassName();
			}

			if (screenType == TYPE_WIDGET) {
				boolean ret = DBMgr.getInstance().updateWidget(widgets);
				if (ret) {
					AppDataMgr.getInstance().setClipWidget(clipClassName);
				}
				return ret;
			} else {
				return DBMgr.getInstance().updateMiniHomeWidget(widgets);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private void setRightBtnVisible(boolean isVisible) {
		rightBtnTxt.setVisibility( isVisible ? View.VISIBLE : View.GONE);
	}

	private void setHeaderTitle() {
		headerTitleTxt.setText(R.string.change_sort_txt);
	}

	private void initListener() {
		backLayout.setOnClickListener(this);
		rightBtnTxt.setOnClickListener(this);

		// Only drops that change a row's position enable the save button.
		listView.setDragListListener(new DragListView.DragListListenerAdapter() {
			@Override
			public void onItemDragStarted(int position) {
				Logger.d(TAG, "kht Start - position: " + position);
			}

			@Override
			public void onItemDragEnded(int fromPosition, int toPosition) {
				if (fromPosition != toPosition) {
					Logger.d(TAG, "kht End - position: " + toPosition);
					setRightBtnEnable(true);
				}
			}
		});
	}

	private void initValue() {
		Intent intent = getIntent();

		// Defaults to TYPE_WIDGET when the extra is missing; this must run before initView, which
		// reads screenType.
		this.screenType = intent.getIntExtra("screen_type", TYPE_WIDGET);
	}

	private void setRightBtnEnable(boolean isEnable) {
		Logger.d(TAG, "setOkBtnVisible() isEnable: " + isEnable);


		rightBtnTxt.setEnabled(isEnable);

		// The text color mirrors the enabled state.
		rightBtnTxt.setTextColor(getResources().getColor(isEnable ? R.color.title_right_txt_color : R.color.txt_disable_color));

	}

	@Override
	protected void initView() {
		super.initView();

		backLayout = findViewById(R.id.back_layout);
		headerTitleTxt = findViewById(R.id.list_header_title_txt);
		rightBtnTxt = findViewById(R.id.right_btn_txt);

		listView = findViewById(R.id.list);

		emptyLayout = findViewById(R.id.empty_layout);
		emptyTxt1 = findViewById(R.id.empty_txt1);
		emptyTxt2 = findViewById(R.id.empty_txt2);

		if (screenType == TYPE_WIDGET) {
			emptyTxt1.setText(R.string.widget_sort_empty_txt1);
			emptyTxt2.setText(R.string.widget_sort_empty_txt2);
		} else {
			emptyTxt1.setText(R.string.minihome_sort_empty_txt1);
			emptyTxt2.setText(R.string.minihome_sort_empty_txt2);
		}


		setHeaderTitle();
		// setSortMode shows the button and sets canSave; the next line hides it again until
		// setupList finds widgets.
		setSortMode( true);
		setRightBtnVisible(false);

		// Runs last, since setupList uses the views found above.
		loadWidgets();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.back_layout:
				finish();
				break;

			case R.id.right_btn_txt:
				// Without canSave the button only closes. Otherwise the toast shows only if saving
				// succeeds, but the result code is set either way: 1011 on the widget screen, 1012
				// otherwise.
				if (canSave) {

					if (saveOrder()) {
						ToastMsgUtils.showCustom(this, R.string.widget_changed_info_msg);
					}

					setResult(screenType == TYPE_WIDGET ? 1011 : 1012);
				}
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_sort);

		// initValue must come first because both initView and the load read screenType.
		initValue();
		initView();
		initListener();
	}

	@Override
	public void onEtcButtonClick(int which, DialogFragment dlg) {
		super.onEtcButtonClick(which, dlg);

		if ("delete_widget".equals(dlg.getTag())) {
			// Only which == 1 deletes; the item leaves the list only after the DB delete returns
			// true, and the empty layout returns when the last one goes. Any button dismisses a
			// delete_widget dialog.
			if (which == 1) {
				boolean ret = DBMgr.getInstance().getWidgetDBConnector().deleteItem(selectedWidget);

				if (ret) {
					widgets.remove(selectedWidget);
					adapter.notifyDataSetChanged();
					selectedWidget = null;

					if (Utils.isEmpty(widgets)) {
						emptyLayout.setVisibility(View.VISIBLE);
						setRightBtnVisible(false);
					}
				}
			}

			dlg.dismiss();
		}
	}

	/**
	 * Builds the floating drag view from the touched row, copying its thumbnail, title,
	 * description and clip icon, plus the visibility of the edit, clip and delete views.
	 */
	private static class WidgetDragItem extends DragItem {

		WidgetDragItem(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		public void onBindDragView(View clickedView, View dragView) {
			ImageView thumbnailImg = dragView.findViewById(R.id.widget_thumbnail_img);
			ImageView editImg = dragView.findViewById(R.id.edit_img);
			TextView titleTxt = dragView.findViewById(R.id.title_txt);
			TextView descriptionTxt = dragView.findViewById(R.id.description_txt);
			ImageView changeOrderImg = dragView.findViewById(R.id.change_order_img);
			ImageView clipImg = dragView.findViewById(R.id.clip_img);
			ImageButton deleteBtn = dragView.findViewById(R.id.delete_btn);
			CheckBox checkBox = dragView.findViewById(R.id.check_box);

			changeOrderImg.setVisibility(View.VISIBLE);
			// This clip visibility is overwritten below by the touched row's state; the checkbox
			// stays hidden.
			clipImg.setVisibility(View.GONE);
			checkBox.setVisibility(View.GONE);


			Drawable thumbnail = ((ImageView) clickedView.findViewById(R.id.widget_thumbnail_img)).getDrawable();
			// isShown also requires every ancestor to be visible, not just the view itself.
			boolean isEditImgShown = ((ImageView) clickedView.findViewById(R.id.edit_img)).isShown();
			CharSequence titleTxtStr = ((TextView) clickedView.findViewById(R.id.title_txt)).getText();
			CharSequence descriptionTxtStr = ((TextView) clickedView.findViewById(R.id.description_txt)).getText();
			Drawable clipImgDrawable = ((ImageView) clickedView.findViewById(R.id.clip_img)).getDrawable();
			boolean isClipImgShown = clickedView.findViewById(R.id.clip_img).isShown();
			boolean isDeleteBtnShown = clickedView.findViewById(R.id.delete_btn).isShown();


			thumbnailImg.setImageDrawable(thumbnail);
			editImg.setVisibility(isEditImgShown ? View.VISIBLE : View.GONE);

			titleTxt.setText(titleTxtStr);
			descriptionTxt.setText(descriptionTxtStr);

			clipImg.setVisibility(isClipImgShown ? View.VISIBLE : View.GONE);
			clipImg.setImageDrawable(clipImgDrawable);
			deleteBtn.setVisibility(isDeleteBtnShown ? View.VISIBLE : View.GONE);
		}
	}

}
