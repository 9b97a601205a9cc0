/*
 * Lists the mini-home widgets so the user can switch each one on or off, and opens a matching
 * management screen when a widget's picture or text is tapped. A background AsyncTask reads the
 * widget list from DBMgr, renumbers each entry's order from 0 in list order and writes the list
 * back. Back on the main thread it binds a new WidgetAdapter and checks whether the footer ad may
 * show. Toggling a widget changes its WidgetData in place, redraws the list and writes that widget
 * to the database. When its clip state changed, the toggle also updates the clipped widget name
 * held in AppDataMgr.
 */
package com.melralia.goodlock.fragment;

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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.melralia.goodlock.ApplicationManageActivity;
import com.melralia.goodlock.BusStationManageActivity;
import com.melralia.goodlock.ContactManageActivity;
import com.melralia.goodlock.FavoriteSiteManageActivity;
import com.melralia.goodlock.MemoManageActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.minihome.MiniHomeAppFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeBusFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeContactFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeFavoriteSiteFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeMemoFragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BitmapUtils;
import com.melralia.goodlock.util.BusUtils;
import com.melralia.goodlock.util.LangContentUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;

import java.util.ArrayList;

public class PageManagementTab2Fragment extends PageManagementBaseFragment implements View.OnClickListener{

	private static final String TAG = "PageManagementTab2Fragment";

	private FrameLayout emptyFrameLayout;

	/**
	 * Most recent load task, kept so onDestroy can cancel it.
	 */
	private LoadWidgetTask loadTask;

	private WidgetAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "kht onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "kht onCreateView()");
		// Inflated into mMainView first because the base initView looks up the list inside it.
		mMainView = inflater.inflate(R.layout.page_management_tab1_fragment, container, false);

		initView();
		initListener();

		return mMainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A cancelled AsyncTask skips onPostExecute, so a load that finishes later does not touch
		// the destroyed fragment.
		if(loadTask != null) loadTask.cancel(true);
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Casts the clicked row to WidgetData and toggles it. Any exception is only printed, and the
	 * tap then does nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			WidgetData data = (WidgetData) parent.getItemAtPosition(position);
			toggleWidget(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 새로고침(MUST)
	 */
	@Override
	public void refresh() {
		// Every call starts a new load, and the list gets a new adapter when that load finishes.
		loadTask = new LoadWidgetTask();
		loadTask.execute();
	}

	@Override
	protected void initView() {
		super.initView();

		emptyFrameLayout = mMainView.findViewById(R.id.empty_frame_layout);
		emptyFrameLayout.setVisibility(View.GONE);

		TextView headerTxt = mMainView.findViewById(R.id.header_txt);
		headerTxt.setText(R.string.minihome_header_txt);

		// The first load starts as soon as the view is built.
		refresh();
	}

	@Override
	protected void initListener() {
		super.initListener();
	}

	@Override
	BaseAdapter getAdapter() {
		return adapter;
	}

	private void toggleWidget(WidgetData widgetData) {
		// The enable flag flips first, and disabling also clears clip while enabling leaves it as
		// it was. For example, an enabled, clipped widget becomes disabled and unclipped, so
		// isOldClip is true, isClip is false, and the stored clip name is cleared.
		widgetData.setEnable(!widgetData.isEnable());

		boolean isOldClip = widgetData.isClip();
		if(!widgetData.isEnable()) {
			widgetData.setClip(false);
		}

		// The redraw comes before the database write, so the checkbox shows the new state even if
		// the update changes no row.
		adapter.notifyDataSetChanged();

		// The clip name and the toast follow only when the update reports at least one changed
		// row.
		if(DBMgr.getInstance().updateMiniHomeWidget(widgetData) > 0) {
			if(isOldClip && !widgetData.isClip()) {
				AppDataMgr.getInstance().setClipMiniHomeWidget("");
			} else if(!isOldClip && widgetData.isClip()) {
				AppDataMgr.getInstance().setClipMiniHomeWidget(widgetData.getClassName());
			}

			ToastMsgUtils.showCustom(getActivity(), R.string.widget_changed_info_msg);
		}
	}

	private void startApplicationManage() {
		startActivityForResult(new Intent(getActivity(), ApplicationManageActivity.class), 1000);
	}

	private void startFavoriteSiteManage() {
		startActivityForResult(new Intent(getActivity(), FavoriteSiteManageActivity.class), 1040);
	}

	private void startContactManage() {
		startActivityForResult(new Intent(getActivity(), ContactManageActivity.class), 1001);
	}

	private void startBusStationManage() {
		Intent intent = new Intent(getActivity(), BusStationManageActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a BusStationManageActivity already in the task,
		// clearing the activities above it, instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void startMemoManage() {
		Intent intent = new Intent(getActivity(), MemoManageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 1083);
	}

	private void setAdapter() {
		// A new adapter is made for each load and replaces the old one. It holds mWidgetDataList
		// by reference, not as a copy.
		adapter = new WidgetAdapter(getActivity(), mWidgetDataList);
		mListView.setAdapter(adapter);
	}

	class LoadWidgetTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] objects) {

			// Runs on a worker thread and assigns the shared field directly; onPostExecute then
			// reads it on the main thread.
			mWidgetDataList = DBMgr.getInstance().getMiniHomeWidgetList();

			// Orders are rewritten as list positions, so three widgets get 0, 1 and 2. The whole
			// list is saved back, so the stored order matches the loaded order.
			int order = 0;
			for(WidgetData data : mWidgetDataList) {
				data.setOrder(order++);
				Logger.d(TAG, "Widget name: " + data.getName() + " , Widget order_index: "
								+ data.getOrder() + " , Widget enable: " + data.isEnable() + " , isClip: " + data.isClip());
			}

			DBMgr.getInstance().updateMiniHomeWidget(mWidgetDataList);

			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);

			// The task can finish after the fragment is detached. With no activity to build the
			// adapter from, the result is dropped.
			if(getActivity() == null || !isAdded()) {
				// activity is destroyed !!!
				return;
			}

			setAdapter();
			// Runs after setAdapter so the ad check sees the newly loaded list.
			showAdAfterCheckListCount();
		}
	}

	/**
	 * Binds each WidgetData to a list_item_widget row and routes taps on the clip icon, thumbnail
	 * and text area to onClick.
	 */
	class WidgetAdapter extends BaseAdapter implements View.OnClickListener {

		Context context;
		LayoutInflater inflater;
		ArrayList<WidgetData> widgets;

		WidgetAdapter(Context context, ArrayList<WidgetData> widgets) {
			this.context = context;
			this.widgets = widgets;

			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null or empty list counts as zero rows, leaving only the footer visible.
			return !Utils.isEmpty(widgets) ? widgets.size() : 0;
		}

		@Override
		public WidgetData getItem(int position) {
			return !Utils.isEmpty(widgets) ? widgets.get(position) :  null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;

			// Rows are recycled. A row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null; otherwise the cached holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.list_item_widget, null);

				holder.contentLayout = convertView.findViewById(R.id.content_layout);
				holder.thumbnailLayout = convertView.findViewById(R.id.thumbnail_layout);
				holder.textLayout = convertView.findViewById(R.id.text_layout);
				holder.thumbnailImg = convertView.findViewById(R.id.widget_thumbnail_img);
				holder.editImg = convertView.findViewById(R.id.edit_img);
				holder.titleTxt = convertView.findViewById(R.id.title_txt);
				holder.descriptionTxt = convertView.findViewById(R.id.description_txt);
				holder.checkBox = convertView.findViewById(R.id.check_box);
				holder.clipImg = convertView.findViewById(R.id.clip_img);
				holder.plusImg = convertView.findViewById(R.id.plus_img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every visible state is set again on each bind, because a recycled row still shows
			// the previous widget's values.
			holder.plusImg.setVisibility(View.GONE);

			final WidgetData widgetData = getItem(position);

			setThumbnail(widgetData, holder.thumbnailImg);

			holder.contentLayout.setBackgroundColor(Utils.getColor(context, R.color.transparent));
			holder.titleTxt.setText(LangContentUtils.getTextByLang(widgetData.getName()));
			holder.descriptionTxt.setText(LangContentUtils.getTextByLang(widgetData.getDescription()));
			holder.checkBox.setChecked(widgetData.isEnable());
			holder.checkBox.setFocusable(false);
			holder.editImg.setVisibility(isEditable(widgetData) ? View.VISIBLE : View.GONE);

			// 미니홈 설정에서 설명텍스트는 사용하지 않고, 클립은 기본으로 숨김.
			holder.descriptionTxt.setVisibility(View.GONE);
			holder.clipImg.setVisibility(View.GONE);

			// checkBox 항상 표시
			holder.checkBox.setVisibility(View.VISIBLE);

			// The clip icon shows only for a clipped widget. The hide just above keeps a recycled
			// row from carrying the icon over.
			if (widgetData.isClip()) {
				holder.clipImg.setVisibility(View.VISIBLE);
				holder.clipImg.setImageResource(R.drawable.setting_clip_on);
			}
			// Position tags let onClick look the widget up again through getItem.
			holder.clipImg.setTag(position);
			holder.checkBox.setTag(position);

			holder.clipImg.setOnClickListener(this);

			holder.thumbnailLayout.setTag(position);
			holder.thumbnailLayout.setOnClickListener(this);

			holder.textLayout.setTag(position);
			holder.textLayout.setOnClickListener(this);

			// A new listener on each bind captures this row's WidgetData, so a tap toggles the
			// widget now shown, not the one the recycled view first held.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toggleWidget(widgetData);
				}
			});


			return convertView;
		}

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
				case R.id.clip_img:
					Logger.d(TAG, "clip img click~");
					// The sort screen opens only when the host is LockScreenDecorationActivity; in
					// any other host the tap does nothing.
					if (getActivity() instanceof LockScreenDecorationActivity) {
						((LockScreenDecorationActivity) getActivity()).startWidgetSortActivity(2);
					}
					break;
				case R.id.text_layout:
				case R.id.thumbnail_layout:
					// The position tag is turned back into its WidgetData. The screen is chosen by
					// matching the widget's class name against each mini-home fragment's simple
					// name, and a name that matches none opens nothing.
					WidgetData widgetData = getItem((int) view.getTag());

					if(MiniHomeContactFragment.class.getSimpleName().equals(widgetData.getClassName())) {
						startContactManage();
					} else if(MiniHomeAppFragment.class.getSimpleName().equals(widgetData.getClassName())) {
						startApplicationManage();
					} else if(MiniHomeFavoriteSiteFragment.class.getSimpleName().equals(widgetData.getClassName())) {
						startFavoriteSiteManage();
					} else if(MiniHomeMemoFragment.class.getSimpleName().equals(widgetData.getClassName())) {
						startMemoManage();
					} else if(MiniHomeBusFragment.class.getSimpleName().equals(widgetData.getClassName())) {
						// The bus station add type is reset to NONE before the station screen
						// opens.
						BusUtils.setBusStationAddType(BusUtils.BusStationAddType.NONE);
						startBusStationManage();
					}

					break;
				default:
			}
		}

		/**
		 * 위젯 데이터에 따른 편집 버튼 표시 및 가능 여부
		 */
		private boolean isEditable(WidgetData widgetData) {

			return true;
		}


		private void setThumbnail(WidgetData widgetData, ImageView imageView) {
			// Only a BitmapDrawable thumbnail is rounded by BitmapUtils using the dimen_8dp pixel
			// size and then set. Other drawable types, or a null rounding result, leave the
			// ImageView unchanged.
			int resId = WidgetUtils.getMiniHomeWidgetThumbnailImg(widgetData.getClassName());
			Drawable drawable = context.getDrawable(resId);
			if (drawable instanceof BitmapDrawable) {
				Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
				RoundedBitmapDrawable roundBitmapDrawable = BitmapUtils.getRoundedBitmapDrawable(context, bm,
						getResources().getDimensionPixelSize(R.dimen.dimen_8dp));

				if (roundBitmapDrawable != null) {
					imageView.setImageDrawable(roundBitmapDrawable);
				}
			}
		}

		class ViewHolder {
			LinearLayout contentLayout;
			FrameLayout thumbnailLayout;
			LinearLayout textLayout;
			ImageView thumbnailImg;
			ImageView editImg;
			TextView titleTxt;
			TextView descriptionTxt;
			CheckBox checkBox;
			ImageView clipImg;
			ImageView plusImg;
		}
	}

}
