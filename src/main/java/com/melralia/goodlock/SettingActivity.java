/*
 * Shows the app's settings as an always-expanded two-level list. buildData fills parallel group
 * and child lists from fixed resource-id tables, and SettingAdapter turns them into rows. When a
 * row is drawn, its ON/OFF state and title colour are read live from LockScreenUtil and Utils.
 * Tapping a child either opens another screen, launches an external page, or shows a toast when a
 * lock-screen precondition is missing. The activity listens to the white-app database and to
 * shared-preference changes, refreshes the list on relevant events, and removes both listeners in
 * onDestroy.
 */
package com.melralia.goodlock;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

/**
 * Acts as the list's child-click handler, the back-button click handler, and a shared-preference
 * change listener; the white-app database callback arrives through the inherited onChanged
 * overload.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, SharedpreferenceUtils.OnSharedChangeListener{
	private static final String		TAG	= SettingActivity.class.getSimpleName();
	
	private LinearLayout 	backLayout;
	
	private ExpandableListView		expandableList;
	
	/**
	 * groups and childItems are parallel: index i of childItems holds the rows under
	 * groups.get(i), and the adapter receives these same list objects.
	 */
	private ArrayList<GroupItem> groups;
	private ArrayList<ArrayList<ChildItem>> childItems;
	
	private SettingAdapter adapter;
	
	
	class GroupItem {
		String title;
		
		public GroupItem(String str) {
			this.title = str;
		}
	}
	
	/**
	 * Model for one settings row; toggleOn is rewritten from live state every time the row is
	 * bound, so its initial true only matters before the first bind.
	 */
	class ChildItem {
		String title;
		boolean toggleOn = true;
		/**
		 * When true, the row shows an ON/OFF badge instead of relying on title colour alone to
		 * reflect its state.
		 */
		boolean hasToggle = false;
		
		public ChildItem(String str) {
			this.title = str;
		}
	}
	
	/**
	 * buildData reads only the first groupCount entries of groupTitleIds, and childCounts[i] rows
	 * of childTitleIds[i]; each count must not exceed the length of its id row.
	 */
	private final int groupCount = 5;
	private final int[] childCounts = { 3, 3, 3, 2, 5 };
	private final int[] groupTitleIds = {
			R.string.setting_group1_txt,	//잠금화면 설정
			R.string.setting_group2_txt,	//홈설정
			R.string.setting_group3_txt,	//음악/목소리설정
			R.string.setting_group4_txt,	//지원
			R.string.setting_group5_txt, //공유, 별점, 좋아요
			R.string.setting_group6_txt //소식받기
			};
	/**
	 * The array is final but its contents are not: buildData overwrites childTitleIds[4][0] with a
	 * market-specific review string before reading it.
	 */
	private final int[][] childTitleIds = {
			{ R.string.lock_screen_type_a_title_txt, R.string.minihome_lock_setting, R.string.white_app_list_txt }, // group1
			{ R.string.minihome_setting_menu_wallpaper, R.string.setting_start_widget_manage_title_txt, R.string.mini_home_mng_title_txt },
			{ R.string.minihome_setting_menu_knock_setting, R.string.widget_musicplayer_title_txt, R.string.minihome_setting_words_input },
			{ R.string.minihome_setting_menu_qna, R.string.minihome_setting_menu_share },
			{ R.string.setting_child6_1_txt, R.string.setting_child6_2_txt ,R.string.setting_child6_3_txt, R.string.setting_child6_4_txt, R.string.setting_child6_5_txt},
	};

	/**
	 * When true, closing this screen by back key or back button returns to GoodLockActivity
	 * instead of simply finishing.
	 */
	private boolean fromLockScreen = false;
	
	
	/**
	 * position selects which page PageManagementActivity shows; callers pass PAGE_MANAGE_WIDGET or
	 * PAGE_MANAGE_IMPORTANT.
	 */
	private void openPageManagement(int position){
		Intent intent = new Intent(this, PageManagementActivity.class);
		intent.putExtra("position", position);
		startActivity(intent);
	}
	
	private void initData(){
		buildData();
	}
	
	private void initViews(){
		backLayout = (LinearLayout)findViewById(R.id.back_layout);
		expandableList = (ExpandableListView)findViewById(R.id.ex_list);
		
		// The adapter keeps references to the lists that buildData created, so initData must run
		// first.
		adapter = new SettingAdapter(this, groups, childItems);
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView once an adapter is set.
        expandableList.addFooterView(createFooterView());
        expandableList.setAdapter(adapter);
        // Runs after setAdapter because the loop takes its group count from the adapter.
        expandAllGroups();
        
	}
	
	private void setListeners(){
		backLayout.setOnClickListener(this);
		
		expandableList.setOnChildClickListener(this);
	}
	
	/**
	 * Both registrations hold this activity; unregisterListeners removes them in onDestroy so
	 * neither source keeps calling a destroyed screen.
	 */
	private void registerListeners(){
		DBMgr.getInstance().registerWhiteAppDBListener(this);
		SharedpreferenceUtils.getInstance().addListener(this);
	}
	
	private void unregisterListeners(){
		DBMgr.getInstance().unregisterWhiteAppDBListener(this);
		SharedpreferenceUtils.getInstance().removeListener(this);
	}
	
	
	private void openLockScreenSetting(){
		Intent intent = new Intent(this, LockScreenSettingActivityV2.class);
		startActivity(intent);
	}
	
	private void openWhiteAppList(){
		Intent intent = new Intent(this, ApplicationListActivity.class);
		intent.putExtra("screen_type", ApplicationListActivity.ScreenType.WhiteList);
		intent.putExtra("title_txt", R.string.white_app_list_txt);
		intent.putExtra("header_txt", R.string.white_app_list_header_txt);
		// Opened for a result with request code 1061; the extras pass resource ids, not resolved
		// strings.
		startActivityForResult(intent, 1061);
	}
	
	private void openKnockSetting(){
		Intent intent = new Intent(this, KnockSettingActivity.class);
		startActivity(intent);
	}
	
	private void openWallpaper(){
		Intent intent = new Intent(this, WallpaperActivity.class);
		intent.putExtra("is_from_lockscreen", true);
		startActivity(intent);
	}
	
	private void openMusicPlayList(){
		Intent it = new Intent(this, MusicPlayListActivity.class);
		it.putExtra("is_from_lockscreen", true);
		startActivity(it);
	}
	
	private void openSloganInput(){
		Intent it = new Intent(this, InputSloganActivity.class);
		it.putExtra("is_from_lockscreen", true);
		startActivity(it);
	}
	
	
	private void openShare(){
		Intent intent = new Intent(this, ShareActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * Rebuilds both lists from scratch. For example, i = 0 gives three rows with toggles on rows 0
	 * and 1, i = 2 gives a toggle only on row 0, and every other group gets plain arrow rows.
	 */
	private void buildData() {
		groups = new ArrayList<GroupItem>();
		childItems = new ArrayList<ArrayList<ChildItem>>();

		// On the "oneStore" market, the first row of the last group uses setting_child6_1_2_txt;
		// otherwise it uses setting_child6_1_txt.
		boolean isOneStore = AppDataMgr.getInstance().getMarketType().equals("oneStore");
		int oneStoreReviewStrId = isOneStore ? R.string.setting_child6_1_2_txt : R.string.setting_child6_1_txt;
		childTitleIds[4][0] = oneStoreReviewStrId;
		for (int i = 0; i < groupCount; i++) {
			groups.add(new GroupItem(getString(groupTitleIds[i])));

			int childrenCount = childCounts[i];
			ArrayList<ChildItem> itemChildren = new ArrayList<ChildItem>();
			for (int y = 0; y < childrenCount; y++) {
				ChildItem item = new ChildItem(getString(childTitleIds[i][y]));
				if(i == GROUP_SETTING_LOCKSCREEN){
					item.hasToggle = y == 0 || y == 1;
				}else if(i == GROUP_SOUND ){
					item.hasToggle = y == 0;
				}
				itemChildren.add(item);
			}
			childItems.add(itemChildren);
		}
	}
	

	/**
	 * These indices must match the row order in childTitleIds, because buildData, the adapter and
	 * onChildClick all branch on them.
	 */
	private final int GROUP_SETTING_LOCKSCREEN = 0;
	private final int GROUP_SETTING_HOME = 1;
	private final int GROUP_SOUND = 2;
	
	private static final int PAGE_MANAGE_WIDGET = 0;
	private static final int PAGE_MANAGE_IMPORTANT = 1;

	
	//Footer
	private View createFooterView() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View adView = inflater.inflate(R.layout.ex_list_setting_footer_layout, null);
		// Setting a null listener still marks the footer clickable, so it absorbs taps with no
		// action.
		adView.setOnClickListener(null);
		return adView;
	}
	
	private void expandAllGroups() {
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			expandableList.expandGroup(i);
		}
	}
	
	/**
	 * The ViewHolder fields are reused across calls and only refer to the row currently being
	 * bound.
	 */
	private class SettingAdapter extends BaseExpandableListAdapter {
		private Context context;
		private ChildViewHolder childHolder;
		private GroupViewHolder groupHolder;
		private LayoutInflater inflater;
		private ArrayList<GroupItem> groups;
		private ArrayList<ArrayList<ChildItem>> childItems;
		/**
		 * Top padding in pixels for every group header except the first, which separates the
		 * sections visually.
		 */
		private int groupPaddingTop;

		public SettingAdapter(Context context, ArrayList<GroupItem> groups, ArrayList<ArrayList<ChildItem>> childItems) {
			this.context = context;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.groups = groups;
			this.childItems = childItems;
			this.groupPaddingTop = context.getResources().getDimensionPixelSize(R.dimen.dimen_30dp);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return childItems.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are plain positions; hasStableIds can return true only because the row set does not
		 * change after buildData.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Binds one row, reusing convertView's holder when possible. Toggle rows show ON or OFF
		 * with matching colours; other rows show their state only by title colour.
		 */
		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			Logger.d(TAG, "getChildView() groupPosition: " + groupPosition +" , childPosition: " + childPosition);
			if (convertView == null) {
				childHolder = new ChildViewHolder();
				convertView = inflater.inflate(R.layout.ex_list_setting_child_layout, null);
				childHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
				childHolder.titleText = (TextView) convertView.findViewById(R.id.title_txt);
				childHolder.toggleText = (TextView) convertView.findViewById(R.id.toggle_on_off_txt);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildViewHolder) convertView.getTag();
			}

			ChildItem item = (ChildItem) getChild(groupPosition, childPosition);
			// Refreshed on every bind, so notifyDataSetChanged alone is enough to reflect new lock
			// or knock settings.
			item.toggleOn = isChildEnabled(groupPosition, childPosition);
			childHolder.titleText.setText(item.title);
			
			if(groupPosition == GROUP_SETTING_LOCKSCREEN ){
				// The white-app row appends the list size when it is above zero, for example
				// "title (3)" with three apps; with zero apps the plain title is kept.
				if( childPosition == 2){
					String origin = childHolder.titleText.getText().toString();
					int count = AppDataMgr.getInstance().getWhiteAppList().size();
					String conv = origin;
					if( count > 0 )
						conv = childHolder.titleText.getText().toString()+ " ("+count+")";	
					
					
					childHolder.titleText.setText(conv);
				}
			}
			
			if (item.hasToggle) { //화살표가 붙어있지 않고 ON/OFF Text 만 있음
				childHolder.toggleText.setVisibility(View.VISIBLE);
				if (item.toggleOn) {
					childHolder.toggleText.setText(R.string.toggle_on_txt);	//ON
					childHolder.toggleText.setTextColor(Utils.getColor(context, R.color.toggle_on_color));
					childHolder.toggleText.setBackgroundResource(R.drawable.setting_on_rectangle_radius_stroke);
				}
				
				else {
					childHolder.toggleText.setText(R.string.toggle_off_txt); //OFF
					childHolder.toggleText.setTextColor(Utils.getColor(context, R.color.toggle_off_color));
					childHolder.toggleText.setBackgroundResource(R.drawable.setting_off_rectangle_radius_stroke);
				}
				
				// Toggle rows other than position 1 always get the enabled colour. Lock-screen row
				// 1 is greyed out unless the lock screen is on and set to launcher type, matching
				// the toast checks in onChildClick.
				if( childPosition != 1 || isRingTonMode(groupPosition, childPosition)){
					childHolder.titleText.setTextColor(Utils.getColor(context, R.color.txt_enable_color));
				}else
					childHolder.titleText.setTextColor(Utils.getColor(context, R.color.txt_disable_color));
			} else {
				childHolder.toggleText.setVisibility(View.GONE); //화살표 붙어있는 경우에는 ON/OFF Text 가 없음
				// For arrow rows, only lock-screen row 2 can be greyed, when isEnableAllLock is
				// false; every other arrow row falls through to true.
				childHolder.titleText.setTextColor(Utils.getColor(context, item.toggleOn? R.color.txt_enable_color: R.color.txt_disable_color));
			}

			return convertView;
		}
		
		
		/**
		 * Lock-screen row 0 follows isEnableLockScreen, rows 1 and 2 follow isEnableAllLock, and
		 * sound row 0 follows Utils.isKnockEnable; every other position is reported enabled.
		 */
		private boolean isChildEnabled(int groupPosition, int childPosition){		
			
			if( GROUP_SETTING_LOCKSCREEN == groupPosition){
				if( childPosition == 0)
					return LockScreenUtil.getInstance().isEnableLockScreen();
				if( childPosition == 1 || childPosition == 2)
					return LockScreenUtil.getInstance().isEnableAllLock();
			}	
			
			if( GROUP_SOUND == groupPosition ){
				if( childPosition == 0 )
					return Utils.isKnockEnable();
			}
			
			return true;
		}
		
		
		/**
		 * Returns true only for lock-screen row 1 when the lock screen is on and its type is
		 * LauncherType; any other position gives false.
		 */
		private boolean isRingTonMode(int groupPosition, int childPosition){
			
	
			if( GROUP_SETTING_LOCKSCREEN == groupPosition){
				if( childPosition == 1 )
					return LockScreenUtil.getInstance().isEnableLockScreen() &&  Constants.LockScreenState.LauncherType == LockScreenUtil.getInstance().getLockScreenType(context);
			}	
			return false;
		}

		public int getChildrenCount(int groupPosition) {
			return childItems.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		public int getGroupCount() {
			return groups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				groupHolder = new GroupViewHolder();
				// Inflating with parent and false applies the layout's own parameters without
				// attaching the view, which the list does itself.
				convertView = inflater.inflate(R.layout.ex_list_setting_group_layout, parent, false);
				groupHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.group_content_layout);
				groupHolder.titleText = (TextView) convertView.findViewById(R.id.title_txt);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupViewHolder) convertView.getTag();
			}

			GroupItem item = (GroupItem) getGroup(groupPosition);
			groupHolder.titleText.setText(item.title);

			// The else branch is needed because recycled headers may carry padding from a
			// different position.
			if (groupPosition != 0) {
				groupHolder.contentLayout.setPadding(0, groupPaddingTop, 0, 0);
			} else {
				groupHolder.contentLayout.setPadding(0, 0, 0, 0);
			}

			// Makes the header clickable with no action, so it takes the tap itself instead of
			// leaving it to the list; this helps keep the groups expanded.
			convertView.setOnClickListener(null);
			return convertView;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class GroupViewHolder {
			LinearLayout contentLayout;
			TextView titleText;
		}

		class ChildViewHolder {
			LinearLayout contentLayout;
			TextView titleText;
			TextView toggleText;
		}
	}

	/**
	 * CLEAR_TOP returns to an existing GoodLockActivity in the task and closes the screens above
	 * it, rather than stacking a new copy.
	 */
	private void goToGoodLock(){
		Intent intent = new Intent(this, GoodLockActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	@Override
	public void onBackPressed() {
		if(fromLockScreen){
			goToGoodLock();
			return;
		}
		super.onBackPressed();
	}

	/**
	 * The white-app database changed, so the lock-screen row 2 count is redrawn.
	 */
	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, long rowId, ArrayList<T> insertItemList, ArrayList<T> deleteItemList){
		super.onChanged(notifyType, rowId, insertItemList, deleteItemList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only the listed preference keys trigger a redraw, because they feed isChildEnabled or
	 * isRingTonMode; all other keys are only logged.
	 */
	@Override
	public void onChanged(String key, Object value) {
		Logger.d(TAG, "dev onChanged() key: " + key + " , value: " + value);
		
		if ("IS_RUN_COVER_STAR".equals(key) || 
			"is_app_lock_enable".equals(key) ||
			"is_knock_enable".equals(key) ||
			"is_not_weather".equals(key)||
			"is_temperature_fahrenheit".equals(key) ||
			"is_enable_pattern_lock".equals(key)||
			"is_enable_voice_lock".equals(key)
		){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG," onCreate()");
		setContentView(R.layout.activity_setting);

		// If any setup step throws, the exception is printed and the later steps in this block are
		// skipped, while onCreate still finishes.
		try{
			initData();
			initViews();
			setListeners();
			registerListeners();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		
		// The keyguard queries below are only logged and do not change what this screen does.
		KeyguardManager km   = (KeyguardManager) getSystemService(KEYGUARD_SERVICE); 

		
		boolean devicelocked = false;
		boolean devicesecure = false;

		Logger.d(TAG, "dev inKeyguardRestrictedInputMode: " + km.inKeyguardRestrictedInputMode());
		Logger.d(TAG, "dev isKeyguardLocked: " + km.isKeyguardLocked());
		Logger.d(TAG, "dev isKeyguardSecure: " + km.isKeyguardSecure());
		
		 
		// isDeviceLocked and isDeviceSecure exist only from API 23 (M), so they are called only on
		// those versions.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){ 
			devicelocked = km.isDeviceLocked();
			devicesecure = km.isDeviceSecure();
			Logger.d(TAG, "dev isDeviceLocked: " + devicelocked);
			Logger.d(TAG, "dev isDeviceSecure: " + devicesecure);

		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and removes the listeners that registerListeners added during
		// onCreate.
		unregisterListeners();
		
	}
	

	/**
	 * Handles the back button the same way as onBackPressed: go to GoodLockActivity when
	 * fromLockScreen is set, otherwise finish.
	 */
	@Override
	public void onClick(final View v) {
		switch(v.getId()){
		case R.id.back_layout:
		{
			if(fromLockScreen){
				goToGoodLock();
				return;
			}
			finish();
		}
			break;
		}
	}
	

	/**
	 * Every branch returns false, so the click is reported as not consumed; any exception is
	 * printed and swallowed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		
		
		try{
			ChildItem item = (ChildItem)adapter.getChild(groupPosition, childPosition);
			if (groupPosition == GROUP_SETTING_LOCKSCREEN) {
				// Row 0 always opens the lock-screen settings. Row 1 first requires the lock
				// screen to be on and not NormalType, with a toast for each unmet condition.
				if( childPosition == 0 || childPosition == 1){
					
					if( (childPosition == 1 && !LockScreenUtil.getInstance().isEnableLockScreen() )   ){
						ToastMsgUtils.showCustom(this, R.string.first_good_lock_on_msg);
						return false;
					} else if( (childPosition == 1 && LockScreenUtil.getInstance().isEnableLockScreen() && Constants.LockScreenState.NormalType 
							== LockScreenUtil.getInstance().getLockScreenType(this)  )   ){
						ToastMsgUtils.showCustom(this, R.string.first_good_lock_launcher_type_msg);
						return false;
				}
					openLockScreenSetting();
					return false;
				}else if( childPosition == 2 ){
					 if( !LockScreenUtil.getInstance().isEnableLockScreen() ){
						ToastMsgUtils.showCustom(this, R.string.first_good_lock_on_msg);
						return false;
					}
					else if( LockScreenUtil.getInstance().isEnableLockScreen() && Constants.LockScreenState.NormalType 
							== LockScreenUtil.getInstance().getLockScreenType(this)  ){
						ToastMsgUtils.showCustom(this, R.string.first_good_lock_launcher_type_msg);
						return false;
					}
					else if( !LockScreenUtil.getInstance().isEnableAllLock()  ){
						 ToastMsgUtils.showCustom(this, R.string.first_run_lock_setting_msg);
						return false;
					}
					
					openWhiteAppList();
					
				}
				return false;
			}

			// All three home rows open screens unconditionally; rows 1 and 2 reuse
			// PageManagementActivity with different page positions.
			if (groupPosition == GROUP_SETTING_HOME) {
				if (childPosition == 0) {//배경화면 설정
					openWallpaper();
				} else if( childPosition == 1){
					openPageManagement(PAGE_MANAGE_WIDGET);
				} else if( childPosition == 2){
					openPageManagement(PAGE_MANAGE_IMPORTANT);
				}
				return false;
			}

			if (groupPosition == GROUP_SOUND) {
				if( childPosition == 0){
					openKnockSetting();
				}else if( childPosition == 1){
					openMusicPlayList();
				}else if (childPosition == 2) {
					openSloganInput();
				}
				return false;
			}

			// Support group: row 0 starts an email to the address in
			// minihome_setting_menu_qna_email, and row 1 opens the share screen.
			if (groupPosition == 3) {// Other
				if (childPosition == 0) {// Q&A
					Utils.startEmail(this, getString(R.string.minihome_setting_menu_qna_email)); 
				} else if( childPosition == 1){ //Share
					openShare();
				}
				return false; 
			}
			
			// Row 0 opens the store page for this package, rows 1 to 4 open external pages, and
			// row 4 inserts "ko" or "en" into the share URL depending on Utils.isKorean.
			if (groupPosition == 4) { // 리뷰&평가
				if (childPosition == 0) {// 평점 남기기	
					Utils.goMarket(this, getPackageName());
				} else if( childPosition == 1){ //인스타그램
					Utils.startBrowser(this, getString(R.string.goodlock_instagram_url));
				} else if( childPosition == 2){ //페이스북
					Utils.startFacebookPage(this,getString(R.string.facebook_page_id));
				}else if( childPosition == 3 ){ //홈페이지
					Utils.startBrowser(this, getString(R.string.goodlock_url));
				}else if( childPosition == 4){ // 공유 URL
					Utils.startBrowser(this, getString(R.string.heyup_share_url,Utils.isKorean(this)? "ko" : "en") );
				}
				
				return false;
			}
			
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached when a group index has no branch or after a caught exception.
		return false;
	}

}
