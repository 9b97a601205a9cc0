/*
 * Manages the quick menu: it loads the stored entries, shows them in a list that can be reordered
 * by dragging, and lets the user add an app or delete an entry, with at most 5 entries.
 * quickMenuList is shared state. The load task, an added app and a deletion all change it, and the
 * adapter reads it directly for its count and ids. After a drag that moves an entry, saveOrder
 * numbers the entries by position and writes them to the database. Adding opens
 * ApplicationListActivity for a result under request code 1079. Deleting goes through a dialog
 * tagged "delete_quick_menu", which the adapter opens and onEtcButtonClick handles.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melralia.goodlock.data.QuickMenuData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;

public class QuickMenuManageActivityV2 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = QuickMenuManageActivityV2.class.getSimpleName();
	private TextView titleTxt;
	private LinearLayout backLayout;

	private DragListView dragListView;
	private LinearLayout emptyLayout;
	private TextView emptyTxt1,emptyTxt2;
	private QuickMenuAdapter adapter;
	/**
	 * Stays null until the load task finishes or an app is added. It is assigned only while still
	 * null, so the adapter's items field and this field keep pointing to the same list.
	 */
	private ArrayList<QuickMenuData> quickMenuList;
	private ImageButton addBtn;
	/**
	 * Set by the adapter's delete button and read when the delete dialog answers. It is cleared
	 * only after a delete succeeds.
	 */
	private QuickMenuData selectedItem = null;
	private boolean editMode = false;

	private int getQuickMenuCount() {
		// A null or empty list counts as 0, so the title and add button can be updated before
		// loading ends.
		return Utils.isEmpty(quickMenuList) ? 0 : quickMenuList.size();
	}

	private void loadQuickMenus() {
		new LoadQuickMenuTask().execute();
	}

	/**
	 * Gives each entry an order index equal to its current position in quickMenuList, then writes
	 * every entry to the database. It returns the database result; any exception is printed and
	 * reported as false, so the caller shows no toast.
	 */
	private boolean saveOrder() {
		try {
			int index = 0;
			for(QuickMenuData data : quickMenuList) {
				data.setOrderIndex(index);
				index++;
			}

			return DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().updateItems(quickMenuList);
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The floating view shown while a row is dragged. It uses the same row layout and copies the
	 * icon and name from the row the user touched.
	 */
	private static class QuickMenuDragItem extends DragItem{

		QuickMenuDragItem(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		public void onBindDragView(View clickedView, View dragView) {
			ImageView dragIconImg = (ImageView) dragView.findViewById(R.id.icon_img);
			TextView dragNameTxt = (TextView) dragView.findViewById(R.id.name_txt);
			ImageView dragMenuImg = (ImageView) dragView.findViewById(R.id.change_order_img);
			// The drag handle image is forced visible so the floating copy looks like the row it
			// came from.
			dragMenuImg.setVisibility(View.VISIBLE);

			ImageView iconImg = (ImageView) clickedView.findViewById(R.id.icon_img);
			TextView nameTxt = (TextView) clickedView.findViewById(R.id.name_txt);

			Drawable iconImgDrawable = iconImg.getDrawable();
			CharSequence name = nameTxt.getText();

			dragIconImg.setImageDrawable(iconImgDrawable);
			dragNameTxt.setText(name);
		}

	}



	private void setupAdapter() {


		// -1 for the header and footer layouts means hasHeader and hasFooter are both false, so
		// every position is a data row. Passing false for long press means a drag starts only from
		// the change_order_img handle.
		adapter = new QuickMenuAdapter(this,quickMenuList, R.layout.list_item_quick_menu, R.id.change_order_img, false,-1,-1);
		dragListView.setLayoutManager(new LinearLayoutManager(this));
		dragListView.setAdapter(adapter, true);
		// Rows can move only up and down.
		dragListView.setCanDragHorizontally(false);

		dragListView.setCustomDragItem(new QuickMenuDragItem(this, R.layout.list_item_quick_menu));
	}

	/**
	 * The adapter is created on the first call, after the load task or an add has filled
	 * quickMenuList. Later calls only notify it.
	 */
	private void refreshList() {
		if(adapter == null) {
			setupAdapter();
		}else {
			adapter.notifyDataSetChanged();
		}

		// The empty layout is shown when the list is null or has no entries.
		if(Utils.isEmpty(quickMenuList)) {
			emptyLayout.setVisibility(View.VISIBLE);
		}else{
			emptyLayout.setVisibility(View.GONE);
		}
	}

	private void setEditMode(boolean isEditMode) {
		// setRightBtnEnable only logs its argument.
		setRightBtnEnable(false);

		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}

		editMode = isEditMode;
	}

	private void openAppPicker() {
		Intent intent = new Intent(this, ApplicationListActivity.class);
		// SINGLE_TOP reuses the picker if it is already on top of the task instead of stacking a
		// second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra("screen_type", ApplicationListActivity.ScreenType.QuickMunu);
		intent.putExtra("title_txt", R.string.add_txt);

		// onActivityResult handles this request code only when the result is RESULT_OK and carries
		// data.
		startActivityForResult(intent, 1079);
	}

	private void updateAddButton() {
		int count = getQuickMenuCount();
		// The title shows the current count against the cap of 5.
		titleTxt.setText(getString(R.string.quick_menu_edit_title_txt, count, 5));
		// At 5 entries the add button is dimmed to 20% opacity and disabled; below 5 it is fully
		// opaque and enabled.
		if(count >= 5) {
			addBtn.setAlpha(0.2f);
			addBtn.setEnabled(false);
		}else {
			addBtn.setAlpha(1f);
			addBtn.setEnabled(true);
		}
	}

	/**
	 * Loads entries off the main thread and rewrites their order indexes as 0..n-1, so the stored
	 * order has no gaps. onPostExecute then puts the list in place and updates the UI on the main
	 * thread.
	 */
	class LoadQuickMenuTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] objects) {
			// getItems runs on a background thread. The update writes the renumbered indexes back
			// before the list reaches the main thread.
			ArrayList<QuickMenuData> list = DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().getItems();
			int index = 0;
			for (QuickMenuData data : list) {
				data.setOrderIndex(index);
				index++;
			}

			DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().updateItems(list);
			return list;
		}

		@Override
		protected void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			// An app added before this load finished already loaded the list the adapter shows.
			if(quickMenuList == null) quickMenuList = (ArrayList<QuickMenuData>) obj;
			updateAddButton();
			refreshList();
		}
	}

	private void initListener() {
		backLayout.setOnClickListener(this);
		addBtn.setOnClickListener(this);

		// Only the end of a drag matters. A drop at the same index saves nothing, and the toast
		// appears only when saveOrder succeeds.
		dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {

			@Override
			public void onItemDragStarted(int newArrayIndex) {
				Logger.d(TAG, "kht Start - position: " + newArrayIndex);
			}

			@Override
			public void onItemDragEnded(int fromIndex, int toIndex) {
				if(fromIndex != toIndex){
					Logger.d(TAG, "kht End - position: " + toIndex);

					if(saveOrder()) {
						ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
					}
				}
			}
		});

	}

	private void setRightBtnEnable(boolean isEnable) {
		Logger.d(TAG, "setOkBtnVisible() isEnable: " + isEnable);
	}

	private void initValue() {


	}

	@Override
	protected void initView() {
		super.initView();

		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		titleTxt = (TextView) findViewById(R.id.title_txt);


		addBtn = (ImageButton) findViewById(R.id.title_add_btn);

		dragListView = (DragListView) findViewById(R.id.list);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		emptyTxt1 = (TextView) findViewById(R.id.empty_txt1);
		emptyTxt2 = (TextView) findViewById(R.id.empty_txt2);

		emptyTxt1.setText(R.string.widget_sort_empty_txt1);
		emptyTxt2.setText(R.string.widget_sort_empty_txt2);

		// Called before loading with a null list, so the title first shows a count of 0.
		// onPostExecute updates it again.
		updateAddButton();

		setEditMode(true);
		// The load is asynchronous, so initListener runs and the list may stay empty on screen
		// until onPostExecute calls refreshList.
		loadQuickMenus();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "kht onActivityResult() ");
		if(requestCode == 1079 && resultCode == RESULT_OK && data != null) {

			String packageName = data.getStringExtra("package_name");
			String className = data.getStringExtra("class_name");

			QuickMenuData item = new QuickMenuData();
			item.setType("user");
			item.setPackageName(packageName);
			item.setClassName(className);
			// The new entry is saved to the database before it is added to the list. If addItem
			// fails, the list and UI are left unchanged. A list not yet loaded is read here.
			if(quickMenuList == null) quickMenuList = DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().getItems();
			// The order index is the current size minus one; with three entries loaded, the new
			// entry gets index 2.
			item.setOrderIndex(quickMenuList.size()-1);

			if(DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().addItem(item)) {
				quickMenuList.add(item);
				// The list is re-sorted by QuickMenuData's natural order before the adapter is
				// notified.
				Collections.sort(quickMenuList);

				updateAddButton();

				refreshList();
				ToastMsgUtils.showCustom(getBaseContext(),R.string.applied_msg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_layout:
				finish();
				break;
			case R.id.title_add_btn:
				openAppPicker();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_menu_manage_v2);
		initValue();
		initView();
		initListener();
	}

	@Override
	public void onEtcButtonClick(int position, DialogFragment dialogFragment) {
		super.onEtcButtonClick(position,dialogFragment);

		if("delete_quick_menu".equals(dialogFragment.getTag())) {
			// The buttons were passed as {cancel, delete}, so position 1 is the delete button. The
			// database row is removed first, and the list changes only if that succeeds.
			if(position == 1) {
				if(DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().deleteItem(selectedItem)) {
					quickMenuList.remove(selectedItem);
					updateAddButton();
					refreshList();
					selectedItem = null;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only logs; the list rows are handled by the drag adapter.
		Logger.d(TAG, "List item click~ " + position);
	}


	/**
	 * Binds quickMenuList into the drag list. getItemAt reads the items field, while getItemCount
	 * and getUniqueItemId read quickMenuList, so both must be the same list. The adapter is also
	 * the click listener for each row's delete button.
	 */
	class QuickMenuAdapter extends DragItemAdapter<QuickMenuData, QuickMenuAdapter.ItemViewHolder> implements View.OnClickListener {
		int thumbSize;
		private Context context;

		private int headerLayoutRes;
		private int footerLayoutRes;
		private int itemLayoutRes;
		private int dragHandleId;
		private boolean dragOnLongPress;

		private ArrayList<QuickMenuData> items;

		public QuickMenuAdapter(Context context, ArrayList<QuickMenuData> items, @LayoutRes int itemLayoutId, int dragItemId, boolean dragOnLongPress, @LayoutRes int headerLayoutId, @LayoutRes int footerLayoutId) {
			this.context = context;
			this.items = items;

			this.itemLayoutRes = itemLayoutId;
			this.dragHandleId = dragItemId;
			this.headerLayoutRes = headerLayoutId;
			this.footerLayoutRes = footerLayoutId;
			this.dragOnLongPress = dragOnLongPress;

			loadThumbSize();
			// Stable ids let the drag list follow a row across moves. The ids come from
			// getUniqueItemId.
			setHasStableIds(true);
			setItemList(items);
		}

		@Override
		public long getUniqueItemId(int position) {

			// Header and footer rows get the fixed ids -1 and -2. A data row uses its entry's id,
			// with the position shifted back by one when a header is present.
			long id = RecyclerView.NO_ID;

			if(hasHeader() && position == 0) {
				id = -1;
			}else if(hasFooter() && position == getItemCount()-1) {
				id = -2;
			}else{
				id = quickMenuList.get(hasHeader() ? position-1 : position).getId();
			}

			return id;
		}

		// -1 marks the header row, -2 the footer row
		@Override
		public int getItemViewType(int position) {
			if (hasHeader() && position == 0) {
				return -1;
			} else if (hasFooter() && position == getItemCount() - 1) {
				return -2;
			} else {
				return 0;
			}
		}

		private String getItemTitle(QuickMenuData item) {
			// The Add entry uses the add label. Default entries named contact, message or heyup
			// use fixed strings. Any other entry, including a default entry with another name, is
			// labeled with the installed app's name from its package.
			if(item.getDataType() == QuickMenuData.Type.Add) {
				return getString(R.string.add_txt);
			}else{
				if("default".equals(item.getType())) {
					if("contact".equals(item.getAppName())) {
						return getString(R.string.quick_hub_contact_popup_contact_btn_txt);
					}else if("message".equals(item.getAppName())) {
						return getString(R.string.quick_hub_contact_popup_message_btn_txt);
					}else if("heyup".equals(item.getAppName())) {
						return getString(R.string.quick_hub_contact_popup_heyup_btn_txt);
					}
				}

				try {
					PackageManager pm = getPackageManager();
					return (String) pm.getApplicationLabel(pm.getApplicationInfo(item.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES));
				}catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// When the package is no longer installed, its row is deleted from the
					// database and "No title" is returned. The entry stays in quickMenuList until
					// the list is loaded again.
					DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().deleteItem(item);
				}
			}

			return "No title";
		}

		private boolean isDeletable(QuickMenuData item) {
			// Only the default contact and message entries keep their delete button hidden;
			// default heyup and all user entries can be deleted.
			if("default".equals(item.getType())) {
				if("contact".equals(item.getAppName())) {
					return false;
				}else if("message".equals(item.getAppName())) {
					return false;
				}
			}

			return true;
		}


		private QuickMenuData getItemAt(int position) {
			if(Utils.isEmpty(items)) return null;
			return items.get(position);
		}


		private boolean hasFooter() {
			// A positive layout resource id turns the footer on; the -1 passed by setupAdapter
			// leaves it off.
			return footerLayoutRes > 0;
		}

		private boolean hasHeader() {
			return headerLayoutRes > 0;
		}

		class ItemViewHolder extends DragItemAdapter.ViewHolder {
			int position = -1;
			ImageView iconImg;
			TextView nameTxt;
			ImageButton deleteBtn;
			ImageView changeOrderImg;
			int viewType;

			ItemViewHolder(final View itemView,  int viewType) {
				// dragHandleId tells the drag library which child view in the row starts a drag.
				super(itemView, dragHandleId, dragOnLongPress);

				this.viewType = viewType;

				iconImg = (ImageView) itemView.findViewById(R.id.icon_img);
				nameTxt = (TextView) itemView.findViewById(R.id.name_txt);
				deleteBtn = (ImageButton) itemView.findViewById(R.id.delete_btn);
				changeOrderImg = (ImageView) itemView.findViewById(R.id.change_order_img);

			}
		}

		private void loadThumbSize() {
			thumbSize = getResources().getDimensionPixelSize(R.dimen.widget_thumb_size);
		}

		private void loadIcon(QuickMenuData item, ImageView imageView) {
			// Bundled drawables go through Glide. An installed app's icon is set directly, with
			// the launcher icon used when none is found. A default entry with any other name sets
			// no image.
			if(item.getDataType() == QuickMenuData.Type.Add) {
				Glide.with(context).load(R.drawable.title_icon_plus).into(imageView);
			}else{
				if("default".equals(item.getType())) {
					if("contact".equals(item.getAppName())) {
						Glide.with(context).load(R.drawable.minihome_contacts_info).into(imageView);
					}else if("message".equals(item.getAppName())) {
						Glide.with(context).load(R.drawable.minihome_contacts_meg).into(imageView);
					}else if("heyup".equals(item.getAppName())) {
						Glide.with(context).load(R.drawable.minihome_contacts_heyup).into(imageView);
					}
				}else{
					Drawable dr = Utils.getAppIcon(context, item.getPackageName());
					if (dr != null) {
						imageView.setImageDrawable(dr);
					} else {
						imageView.setImageResource(R.drawable.ic_launcher);
					}
				}
			}
		}





		@Override
		public QuickMenuAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			Logger.d(TAG, "onCreateViewHolder() viewType: " + viewType);

			View view;
			if (viewType == -1) {
				view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutRes, parent, false);
			} else if (viewType == -2) {
				view = LayoutInflater.from(parent.getContext())
						.inflate(footerLayoutRes, parent, false);
			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
			}



			// header and footer rows need a hidden drag handle view for the drag list
			if(viewType == -1 || viewType == -2) {
				ImageView tempImg = new ImageView(getBaseContext());
				tempImg.setId(dragHandleId);
				((ViewGroup) view).addView(tempImg);
				tempImg.setVisibility(View.GONE);
			}


			return new QuickMenuAdapter.ItemViewHolder(view, viewType);
		}

		@Override
		public int getItemCount() {
			return quickMenuList == null ? 0 : quickMenuList.size();
		}

		@Override
		public void onBindViewHolder(QuickMenuAdapter.ItemViewHolder holder, int position) {
			// The super call lets DragItemAdapter set up its own state for the row before this
			// method fills it in.
			super.onBindViewHolder(holder, position);

			Logger.d(TAG, "onBindViewHolder() "+position);

			holder.position = position;

			final int viewType = holder.viewType;

			if(viewType != -1 && viewType != -2) {
				// Header and footer rows take the else branch and only get a black background.
				final QuickMenuData item = getItemAt(position);

				loadIcon(item, holder.iconImg);


				holder.nameTxt.setText(getItemTitle(item));

				holder.deleteBtn.setVisibility(isDeletable(item) ? View.VISIBLE : View.GONE);
				holder.changeOrderImg.setVisibility(View.VISIBLE);

				// The entry is stored as the button's tag, so onClick knows which entry to delete
				// without a position lookup.
				holder.deleteBtn.setTag(item);
				holder.deleteBtn.setOnClickListener(this);
			}else {
				holder.itemView.setBackgroundColor(Utils.getColor(getBaseContext(),R.color.black));
			}
		}

		@Override
		public void onClick(View view) {
			final int id = view.getId();

			switch (id) {
				case R.id.content_layout:
					openAppPicker();
					break;
				case R.id.delete_btn:
					Logger.d(TAG, "delete_btn click~");

					// Remembers the entry and opens the confirm dialog. Its tag,
					// "delete_quick_menu", is matched in onEtcButtonClick, and the delete happens
					// there.
					selectedItem = (QuickMenuData) view.getTag();
					showDialog(	new String[]{
									getString(R.string.music_play_delete_dialog_txt)
							},
							new int[]{R.string.cancel_txt, R.string.delete_txt},
							"delete_quick_menu");
					break;
			}
		}
	}
}
