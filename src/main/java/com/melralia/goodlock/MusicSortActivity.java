/*
 * Screen for reordering the songs of one playlist by dragging them, then saving the new order.
 * onCreate reads the playlist id from the intent and starts LoadMusicTask. The task fills
 * musicList in the background, then builds the DragListView through setupList and
 * MusicSortAdapter. A drag that ends at a new position enables the right-hand button. Pressing
 * that button renumbers musicList in its current order, writes it through the music DB connector,
 * and closes the screen. Dialog tags passed to showPopup come back through onEtcButtonClick, which
 * must use the same tag strings.
 */
package com.melralia.goodlock;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.MusicData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.LoadingDialog;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

public class MusicSortActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MusicSortActivity.class.getSimpleName();

	private LinearLayout backLayout;
	private TextView titleText;
	private TextView rightBtnText;
	private DragListView dragListView;
	private LinearLayout emptyLayout;
	private ImageButton emptyAddBtn;

	/**
	 * Stays -1 when the intent has no "play_list_id" extra; onCreate treats -1 as "nothing to
	 * sort" and closes the screen.
	 */
	private long playListId = -1;
	/**
	 * Written by LoadMusicTask on its background thread. It is null until onPostExecute, so
	 * setupList and saveSortOrder are only meaningful after loading.
	 */
	private ArrayList<MusicData> musicList;
	private MusicSortAdapter adapter;

	private boolean flag = false;
	/**
	 * The item that a confirmed "delete_app" dialog deletes; MusicSortAdapter.onClick sets it just
	 * before showing that dialog.
	 */
	private AppInfo selectedApp;
	/**
	 * Kept so onDestroy can cancel a load still running and dismiss its loading dialog.
	 */
	private LoadMusicTask loadTask;

	@Override
	protected void initView(){
		super.initView();

		backLayout = findViewById(R.id.back_layout);
		titleText = findViewById(R.id.title_txt);
		rightBtnText = findViewById(R.id.right_btn_txt);
		dragListView = findViewById(R.id.list);
		emptyLayout = findViewById(R.id.empty_layout);
		emptyAddBtn = findViewById(R.id.empty_add_btn);

		titleText.setText(R.string.change_sort_txt);

		emptyAddBtn.setBackgroundResource(R.drawable.minihome_favorites_add_2);
		((TextView)emptyLayout.findViewById(R.id.empty_txt1)).setTextColor(Utils.getColor(this, R.color.black));
		((TextView)emptyLayout.findViewById(R.id.empty_txt2)).setTextColor(Utils.getColor(this, R.color.setting_description_txt_color));
		((TextView)emptyLayout.findViewById(R.id.empty_txt1)).setText(getString(R.string.minihome_empty_app1_txt));
		((TextView)emptyLayout.findViewById(R.id.empty_txt2)).setText(getString(R.string.minihome_empty_app2_txt));

	}

	private void initValue(){
		playListId = getIntent().getLongExtra("play_list_id", -1l);
	}

	private void initListener(){
		backLayout.setOnClickListener(this);
		rightBtnText.setOnClickListener(this);
		emptyAddBtn.setOnClickListener(this);
		dragListView.setDragListListener(new DragListView.DragListListenerAdapter(){
			@Override
			public void onItemDragStarted(int i) {
				Logger.d(TAG, "kht Start - position: " + i);
			}

			@Override
			public void onItemDragEnded(int fromPosition, int toPosition) {
				if (fromPosition != toPosition){
					Logger.d(TAG, "kht End - position: " + toPosition);
                    setRightBtnEnable(true);
				}
			}
		});
	}

	private void loadMusicData(){
		loadTask = new LoadMusicTask();
		loadTask.execute();
	}

	/**
	 * Must run after musicList is loaded. The adapter gets the same list instance that
	 * saveSortOrder later renumbers and stores. The -1 header and footer layouts mean the list has
	 * neither.
	 */
	private void setupList() {
		dragListView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new MusicSortAdapter(this, musicList, R.layout.music_play_list_item, R.id.change_order_btn, false, -1, -1);
		dragListView.setAdapter(adapter, true);
		dragListView.setCanDragHorizontally(false);
		// The floating copy uses the row layout, and MusicDragItem fills it from the row being
		// dragged.
		dragListView.setCustomDragItem(new MusicDragItem(this, R.layout.music_play_list_item));
	}

	/**
	 * Returns false without touching the DB when the list is null or empty. It also returns false
	 * when the update throws. Otherwise it returns the connector's own result.
	 */
	private boolean saveSortOrder(){
		if(Utils.isEmpty(musicList)){
			return false;
		}

		try{
			// Order indexes are reassigned from musicList's current sequence. For three songs in
			// the order C, A, B, the indexes become C=0, A=1, B=2, whatever they held before.
			int orderIndex = 0;
			for(MusicData musicData : musicList){
				musicData.mOrderIndex = orderIndex ++;
			}

			return DBMgr.getInstance().getDBConnector().getMusicDBConnector().updateItems(this.playListId, musicList);
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, long containerId, ArrayList<T> list, ArrayList<T> list2) {
		super.onChanged(notifyType, containerId, list, list2);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_sort);
		initValue();
		initView();
		initListener();

		// Called after initView and initListener, so the views exist even on the early-exit path.
		// Returning here keeps the load task from starting with no playlist.
		if(playListId == -1l){
			finish();
			return ;
		}
		loadMusicData();

		// Saving starts disabled; onItemDragEnded turns it on once an item actually moves.
		setRightBtnEnable(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) stops onPostExecute from running, so that dialog would never be dismissed
		// by the task. It is closed here instead.
		if(loadTask != null){
			loadTask.cancel(true);
			if(loadTask.loadingDialog != null){
				loadTask.loadingDialog.dismiss();
			}
		}
	}

	@Override
	protected void registerDBListener() {
		super.registerDBListener();
		DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().addListener(this);
		DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().addListener(this);
		DBMgr.getInstance().getDBConnector().getFavoriteAppDBConnector().addListener(this);
	}

	@Override
	protected void unregisterDBListener() {
		super.unregisterDBListener();
		DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().removeListener(this);
		DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().removeListener(this);
		DBMgr.getInstance().getDBConnector().getFavoriteAppDBConnector().removeListener(this);
	}

	@Override
	public void onChanged(BaseDBConnector.NotifyType notifyType, BaseData baseData) {
		super.onChanged(notifyType, baseData);
	}
	/**
	 * The enabled flag and the text colour are switched together, because a disabled button would
	 * otherwise look the same as an active one.
	 */
	public void setRightBtnEnable(boolean isEnable) {
		Logger.d(TAG, "setOkBtnVisible() isEnable: " + isEnable);
		rightBtnText.setEnabled(isEnable);

		int color = 0;
		if(isEnable){
			color = getResources().getColor(R.color.title_right_txt_color);
		} else {
			color = getResources().getColor(R.color.txt_disable_color);
		}
		rightBtnText.setTextColor(color);
	}

	@Override
	public void onEtcButtonClick(int position, DialogFragment dialogFragment) {
		super.onEtcButtonClick(position, dialogFragment);
		// This local TAG hides the class log tag inside this method; it holds the tag of the
		// dialog that was clicked.
		String TAG = dialogFragment.getTag();

		if("good_lock_off".equals(TAG)
				|| "good_lock_normal_type".equals(TAG)
				|| "good_lock_not_lock_setting".equals(TAG)){
			// The three lock-related dialogs list "go to settings" first, so only position 0 opens
			// the lock screen settings.
			if(position == 0){
				openLockScreenSettings();
			}
		}else if("delete_app".equals(TAG)){
			// The delete dialog's buttons are {cancel, delete}, so position 1 is the confirm
			// button. That branch also dismisses the dialog for either button.
			if(position == 1){
				if(selectedApp != null){
					DBMgr.getInstance().getDBConnector().getFavoriteAppDBConnector().deleteItem(selectedApp);
				}
			}
			dialogFragment.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back_layout:
				finish();
				break;
			case R.id.header_white_app_info_txt:
				// The checks run in a fixed order. If the lock screen is off, the user is told
				// that first. Otherwise a normal-type lock is reported. Then a missing all-lock
				// setting. The white app list opens only when none of these apply.
				if(LockScreenUtil.getInstance().isEnableLockScreen() == false){
					showPopup("good_lock_off");
				}else if(LockScreenUtil.getInstance().isEnableLockScreen() == true && Constants.LockScreenState.NormalType == LockScreenUtil.getInstance().getLockScreenType(this)){
					showPopup("good_lock_normal_type");
				}else if(LockScreenUtil.getInstance().isEnableAllLock() == false){
					showPopup("good_lock_not_lock_setting");
				}else{
					openWhiteAppList();
				}
				break;
			case R.id.right_btn_txt:
				// The screen closes whether or not the save worked; the toast appears only on
				// success.
				if(saveSortOrder()){
					ToastMsgUtils.showCustom(getBaseContext(), R.string.saved_msg);
				}
				finish();
				break;
		}
	}

	private void openWhiteAppList(){
		Intent intent = new Intent(this, ApplicationListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// ApplicationListActivity reads "screen_type" to pick the white-list mode, and "title_txt"
		// as a string resource id.
		intent.putExtra("screen_type", ApplicationListActivity.ScreenType.WhiteList);
		intent.putExtra("title_txt", R.string.white_app_list_txt);

		startActivity(intent);
	}
	private void openLockScreenSettings(){
		Intent intent = new Intent(this, LockScreenSettingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}


	/**
	 * Each tag picks a message and a button pair. The same tag goes to showDialog, so
	 * onEtcButtonClick can tell the dialogs apart. An unknown tag shows nothing.
	 */
	private void showPopup(String tag){
		if("good_lock_off".equals(tag)){
			showDialog(new String[]{getString(R.string.first_good_lock_on_msg)}, new int[]{R.string.go_setting_page_txt, R.string.close_txt}, "good_lock_off");
		}else if("good_lock_normal_type".equals(tag)){
			showDialog(new String[]{getString(R.string.white_app_when_normal_type_msg)}, new int[]{R.string.go_setting_page_txt, R.string.close_txt}, "good_lock_normal_type");
		}else if("good_lock_not_lock_setting".equals(tag)){
			showDialog(new String[]{getString(R.string.first_good_lock_launcher_type_for_white_app_msg)}, new int[]{R.string.go_setting_page_txt, R.string.close_txt}, "good_lock_not_lock_setting");
		}else if("delete_app".equals(tag)){
			showDialog(new String[]{getString(R.string.music_play_delete_dialog_txt)}, new int[]{R.string.cancel_txt, R.string.delete_txt}, "delete_app");
		}
	}

	private static class MusicDragItem extends DragItem {

		MusicDragItem(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		public void onBindDragView(View clickedView, View dragView) {
			ImageView albumImage = dragView.findViewById(R.id.album_img);
			TextView titleText = dragView.findViewById(R.id.title);
			TextView artistText = dragView.findViewById(R.id.name);
			ImageButton changeOrderBtn = dragView.findViewById(R.id.change_order_btn);
			changeOrderBtn.setVisibility(View.VISIBLE);
			Drawable albumImageDrawable = ((ImageView) clickedView.findViewById(R.id.album_img)).getDrawable();
			CharSequence titleCharSequence = ((TextView) clickedView.findViewById(R.id.title)).getText();
			CharSequence artistCharSequence = ((TextView) clickedView.findViewById(R.id.name)).getText();

			albumImage.setImageDrawable(albumImageDrawable);
			titleText.setText(titleCharSequence);
			artistText.setText(artistCharSequence);
		}
	}

	/**
	 * Adapter over the playlist's songs. It supports optional header and footer rows marked by
	 * view types -1 and -2, but only when their layout ids are positive.
	 */
	public class MusicSortAdapter extends DragItemAdapter<MusicData, MusicSortAdapter.ItemViewHolder> implements View.OnClickListener {

		private int itemLayoutRes;
		private int headerLayoutRes = -1;
		private int footerLayoutRes = -1;
		private int clickableIdRes;
		private boolean dragOnLongPress;
		private Context context;
		private LayoutInflater inflater;

		private ArrayList<MusicData> musicList;

		public MusicSortAdapter(Context context, ArrayList<MusicData> musicList, int itemLayoutRes, int clickableIdRes,
								boolean dragOnLongPress, int headerLayoutRes, int footerLayoutRes) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.musicList = musicList;

			this.itemLayoutRes = itemLayoutRes;
			this.clickableIdRes = clickableIdRes;
			this.headerLayoutRes = headerLayoutRes;
			this.footerLayoutRes = footerLayoutRes;
			this.dragOnLongPress = dragOnLongPress;

			setHasStableIds(true);
			this.setItemList(musicList);
		}

		/**
		 * A layout id of 0 or less, such as the -1 passed by setupList, means no footer.
		 */
		private boolean hasFooter() {
			return footerLayoutRes > 0;
		}

		private boolean hasHeader() {
			return headerLayoutRes > 0;
		}

		@Override
		public int getItemCount() {
			if(musicList == null){
				return 0;
			}
			return musicList.size();
		}

		@Override
		public long getUniqueItemId(int position) {
			if (hasHeader() && position == 0) {
				return -1;
			} else if (hasFooter() && position == getItemCount() - 1) {
				return -2;
			} else {
				int adjPosition = hasHeader() ? position - 1 : position;
				return mItemList.get(adjPosition).getMusicId();
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (hasHeader() && position == 0) {
				return -1;
			} else if (hasFooter() && position == getItemCount() - 1) {
				return -2;
			}
			return 0;
		}

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id){
				case R.id.delete_btn:
					Logger.d(TAG, "delete_img_btn click~");
					AppInfo appInfo = (AppInfo)view.getTag();
					selectedApp = appInfo;
					showPopup("delete_app");
					break;
			}
		}


		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Logger.d(TAG, "onCreateViewHolder() viewType: " + viewType);
			View view;
			if (viewType == -1) {
				view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutRes, parent, false);
			} else if (viewType == -2) {
				view = LayoutInflater.from(parent.getContext()).inflate(footerLayoutRes, parent, false);
			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
			}

			// Header and footer views get a hidden drag handle so the view holder can bind to it
			if (viewType == -1 || viewType == -2) {
				ImageView imageView = new ImageView(MusicSortActivity.this.getBaseContext());
				imageView.setId(clickableIdRes);
				((ViewGroup) view).addView(imageView);
				imageView.setVisibility(View.GONE);
			}

			return new ItemViewHolder(view, viewType);
		}

		@Override
		public void onBindViewHolder(ItemViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			Logger.d(TAG, "onBindViewHolder() " + position);
			// The bound position is stored on the holder. Song rows index musicList directly, with
			// no header offset, which matches setupList creating the adapter without a header.
			holder.position = position;
			int viewType = holder.viewType;
			if (viewType == -1 || viewType == -2) {
				holder.itemView.setBackgroundColor(Utils.getColor(getBaseContext(), R.color.black));
			} else {
				holder.itemView.setBackgroundColor(Utils.getColor(getBaseContext(), R.color.transparent));
				MusicData musicData = musicList.get(position);
				// The album art URI is built by appending the song's albumId to the album-art
				// content URI. player_noimg is shown while the image loads and also when it fails.
				Glide.with(this.context)
						.load(ContentUris.withAppendedId(Constants.CONTENT_URI_ALBUMART, musicData.albumId))
						.placeholder(R.drawable.player_noimg)
						.error(R.drawable.player_noimg)
						.into(holder.albumImage);
				holder.titleText.setText(musicData.title);
				holder.nameText.setText(musicData.artist);
			}
		}


		class ItemViewHolder extends DragItemAdapter.ViewHolder {
			public int viewType;
			public int position = -1;
			ImageView albumImage;
			LinearLayout itemContentLayout;
			TextView titleText;
			TextView nameText;
			ImageButton changeOrderBtn;

			public ItemViewHolder(View itemView, int viewType) {
				// The library holder looks up clickableIdRes in itemView as the drag handle. With
				// dragOnLongPress false, as setupList passes, dragging starts from that handle
				// rather than from a long press.
				super(itemView, MusicSortAdapter.this.clickableIdRes, MusicSortAdapter.this.dragOnLongPress);
				this.viewType = viewType;
				itemContentLayout = itemView.findViewById(R.id.item_content_layout);
				albumImage = itemView.findViewById(R.id.album_img);
				titleText = itemView.findViewById(R.id.title);
				nameText = itemView.findViewById(R.id.name);
				changeOrderBtn = itemView.findViewById(R.id.change_order_btn);
				changeOrderBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void onItemClicked(View view) {
				Logger.d(TAG, "Item clicked");
			}

			@Override
			public boolean onItemLongClicked(View view) {
				Logger.d(TAG, "Item long clicked");
				// Returning true consumes the long click, so nothing else reacts to it.
				return true;
			}
		}
	}

	/**
	 * onPreExecute shows the loading dialog on the UI thread. doInBackground fills the activity's
	 * musicList off the UI thread. onPostExecute then builds the list and closes the dialog. That
	 * order ensures setupList never sees an unloaded list.
	 */
	class LoadMusicTask extends AsyncTask<Void, Void, Void>{
		LoadingDialog loadingDialog = null;

		@Override
		protected Void doInBackground(Void... voids) {
			Logger.d(TAG, "GetMusicDataAsync doInBackground()");
			musicList = DBMgr.getInstance().getMusicListOfPlaylist(playListId);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			Logger.d(TAG, "GetMusicDataAsync onPostExecute()");
			setupList();
			loadingDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Logger.d(TAG, "GetMusicDataAsync onPreExecute()");
			loadingDialog = new LoadingDialog(MusicSortActivity.this);
			loadingDialog.show();
		}
	}
}
