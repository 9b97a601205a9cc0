/*
 * Shows the settings screen as an expandable list of six groups and sends each row tap to another
 * screen, a browser, an e-mail app or a Facebook page. The rows come from parallel arrays of
 * string resources and counts, and some rows carry a switch whose state is read from saved
 * settings when the list is built. onCreate fills the lists, then attaches them to the adapter and
 * expands every group, then sets click listeners and registers with SharedpreferenceUtils. While
 * registered, onChanged rebuilds the same lists in place and notifies the adapter, so switches
 * follow later changes; onDestroy removes the registration.
 */
package com.melralia.goodlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.melralia.goodlock.appLock.LockSettingActivity;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

public class SettingActivityV2 extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ExpandableListView.OnChildClickListener, SharedpreferenceUtils.OnSharedChangeListener {
	static final String TAG = SettingActivityV2.class.getSimpleName();

	private LinearLayout backLayout;
	private ExpandableListView expandableList;
	/**
	 * groupList and childLists are parallel: childLists.get(i) holds the rows of groupList.get(i).
	 * The adapter is given these same list objects, and the shown code only clears and refills
	 * them, so the adapter sees a rebuild once it is notified.
	 */
	private ArrayList<SettingGroupItem> groupList = new ArrayList<SettingGroupItem>();
	private ArrayList<ArrayList<SettingChildItem>> childLists = new ArrayList<ArrayList<SettingChildItem>>();
	private SettingListAdapter adapter;

	/**
	 * These arrays are read together by index. groupCount must equal the length of childCounts and
	 * groupTitles, and childCounts[i] must equal the length of childTitles[i], here 1, 4, 3, 3, 3
	 * and 3. A count larger than its row throws ArrayIndexOutOfBoundsException in buildGroups,
	 * which onCreate catches, leaving the screen unbuilt. A smaller count silently drops trailing
	 * titles.
	 */
	private final int groupCount = 6;
	private final int[] childCounts = { 1, 4, 3, 3, 3, 3 };
	private final int[] groupTitles = { R.string.setting_group1_txt, R.string.setting_group2_txt, R.string.setting_group3_txt, R.string.setting_group4_txt, R.string.setting_group5_txt, R.string.setting_group6_txt };
	private final int[][] childTitles = {
			{ R.string.minihome_setting_lockscreen_use },
			{ R.string.minihome_setting_menu_app_lock_on_off, R.string.minihome_setting_menu_knock_setting, R.string.minihome_setting_menu_wallpaper, R.string.widget_musicplayer_title_txt },
			{ R.string.setting_start_widget_manage_title_txt, R.string.mini_home_mng_title_txt, R.string.minihome_setting_words_input },
			{ R.string.setting_child4_1_txt, R.string.setting_child4_2_txt, R.string.setting_child4_3_txt }, 
			{ R.string.minihome_setting_menu_tip, R.string.minihome_setting_menu_qna, R.string.minihome_setting_menu_share },
			{ R.string.setting_child6_1_txt, R.string.setting_child6_2_txt, R.string.setting_child6_3_txt } };

	/**
	 * When true, both the back key and the back layout open GoodLockActivity instead of leaving
	 * normally.
	 */
	private boolean returnToGoodLock = false;

	// ///////////////////////////////////////
	// private
	// ///////////////////////////////////////
	private void loadData() {
		buildGroups();
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		expandableList = (ExpandableListView) findViewById(R.id.ex_list);
		
		// The adapter is made after loadData, so the lists it receives are already filled.
		adapter = new SettingListAdapter(this, this, groupList, childLists);
		// The footer is added before setAdapter, which older Android versions require for list
		// footers.
		expandableList.addFooterView(createFooterView());
		expandableList.setAdapter(adapter);

		// Expanding after setAdapter keeps every group open, so all six groups show their rows
		// without a tap on the headers.
		expandAllGroups();
	}

	private void setListeners() {
		backLayout.setOnClickListener(this);
		expandableList.setOnChildClickListener(this);
	}

	private void registerListener() {
		SharedpreferenceUtils.getInstance().addListener(this);
	}

	private void unregisterListener() {
		SharedpreferenceUtils.getInstance().removeListener(this);
	}

	private void openLockScreenSetting() {
		final Intent intent = new Intent(this, LockScreenSettingActivity.class);
		startActivity(intent);
	}
	
	private void openAppLockSetting() {
		final Intent intent = new Intent(this, LockSettingActivity.class);
		intent.putExtra("is_from_setting_dialog_of_lockScreen", true);
		startActivity(intent);
	}
	
	private void openKnockSetting() {
		final Intent intent = new Intent(this, KnockSettingActivity.class);
		startActivity(intent);
	}

	private void openWallpaperSetting() {
		final Intent intent = new Intent(this, WallpaperActivity.class);
		intent.putExtra("is_from_lockscreen", true);
		startActivity(intent);
	}
	
	private void openMusicPlayerSetting() {
		final Intent intent = new Intent(this, MusicPlayListActivity.class);
		intent.putExtra("is_from_lockscreen", true);
		startActivity(intent);
	}
	
	private void openWidgetManage() {
		final Intent intent = new Intent(this, WidgetManageActivity.class);
		startActivity(intent);
	}
	
	private void openMiniHomeWidgetManage() {
		final Intent intent = new Intent(this, MiniHomeWidgetManageActivity.class);
		startActivity(intent);
	}
	
	private void openSloganInput() {
		final Intent intent = new Intent(this, InputSloganActivity.class);
		intent.putExtra("is_from_lockscreen", true);
		startActivity(intent);
	}
	
	private void openStatusBarSetting() {
		final Intent intent = new Intent(this, StatusBarVisibleSettingActivity.class);
		startActivity(intent);
	}
	
	private void openWeatherSetting() {
		final Intent intent = new Intent(this, WeatherVisibleSettingActivity.class);
		startActivity(intent);
	}
	
	private void openTemperatureSetting() {
		final Intent intent = new Intent(this, TemperatureUnitSettingActivity.class);
		startActivity(intent);
	}
	
	private void openTipUrl() {
		Utils.startBrowser(this, getTipUrl());
	}
	
	private void openShare() {
		final Intent intent = new Intent(this, ShareActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Chooses the tip page by the system language code. "ko", "ja" and "zh" each map to their own
	 * URL resource, and every other code, null included, falls back to the English one; a code
	 * such as "fr" gets tip_url_en.
	 */
	private String getTipUrl() {
		String url = "";
		String lang = Utils.getSystemLanguage(this);
		if ("ko".equals(lang)) {
			url = getString(R.string.tip_url_ko);
		} 
		else if ("ja".equals(lang)) {
			url = getString(R.string.tip_url_ja);
		} 
		else if ("zh".equals(lang)) {
			url = getString(R.string.tip_url_cn);
		} 
		else {
			url = getString(R.string.tip_url_en);
		}
		
		return url;
	}
	
	/**
	 * Rebuilds both lists in place, as the adapter keeps them. Child positions built here must
	 * match the positions onChildClick tests.
	 */
	private void buildGroups() {
		// Both lists are emptied first, so a rebuild from onChanged replaces the rows instead of
		// appending a second set after the first.
		groupList.clear();
		childLists.clear();

		//
		// build groups
		//
		for (int i = 0; i < groupCount; i ++) {
			groupList.add(new SettingGroupItem(this, getString(groupTitles[i])));
		}

		//
		// build children
		//
		for (int i = 0; i < groupCount; i ++) {
			int count = childCounts[i];
			ArrayList<SettingChildItem> childList = new ArrayList<SettingChildItem>();
			
			for (int j = 0; j < count; j ++) {
				// the status bar item is only listed where it is supported
				if (i == 3 && j == 0 && !OSVersion.isAfterKikat()) {
					// Skipping this row moves the other display rows up by one, so before KitKat
					// weather sits at position 0 and temperature at 1 of this group; onChildClick
					// reads the positions the same way.
					continue;
				}
				
				SettingChildItem childItem = new SettingChildItem(this, getString(childTitles[i][j]));
				if (i == 0 && j == 0) { // '디스플레이 > 설정'
					childItem.hasSwitch = true;
					// Switch states are read each time the list is built, again in onChanged.
					childItem.checked = LockScreenUtil.getInstance().isEnableLockScreen();
				} 
				else if (i == 1) {
					if (j == 0) { // '기능 설정 > 잠금 on/off'
						childItem.hasSwitch = true;
						childItem.checked = AppLockUtil.getInstance().isEnableAppLock();
					} 
					else if (j == 1) { // '기능 설정 > 두번 터치 on/off'
						childItem.hasSwitch = true;
						childItem.checked = Utils.isKnockEnable();
					} 
				}
				else if (i == 3) {
					if (j == 0) { //'상태바 보기 설정 > 항시 노출, 항상 숨김 설정'
						childItem.hasSwitch = true;
						// The saved flags are negative (status bar or weather not shown), so the
						// switch shows their inverse: on means the item is visible.
						childItem.checked = !Utils.isNotStatusBar();
					} 
					else if (j == 1) { //'날씨 설정 > 날씨 보기, 날씨 숨김 설정'
						childItem.hasSwitch = true;
						childItem.checked = !Utils.isNotWeather();
					}
					else if (j == 2) { //'온도 설정 > 섭씨, 화씨'
						// The temperature row has no switch. Its checked field instead records
						// whether weather is shown, and onChildClick opens the unit screen only
						// when it is true, so with weather hidden a tap on this row does nothing.
						childItem.hasSwitch = false;
						childItem.checked = !Utils.isNotWeather();
					}
				}

				// Rows matched by none of the branches above, such as wallpaper and every row of
				// groups 2, 4 and 5, keep SettingChildItem's own values for hasSwitch and checked.
				childList.add(childItem);
			}

			childLists.add(childList);
		}
	}

	private View createFooterView() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.ex_list_setting_footer_layout, null);
		// Setting even a null click listener makes the view clickable, so the footer takes taps on
		// it and they lead to no action.
		view.setOnClickListener(null);

		return view;
	}

	private void expandAllGroups() {
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i ++) {
			expandableList.expandGroup(i);
		}
	}

	private void openGoodLock() {
		final Intent intent = new Intent(this, GoodLockActivity.class);
		// With CLEAR_TOP, an existing GoodLockActivity in the task has the activities above it
		// cleared away, this one included, rather than a new copy being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// ///////////////////////////////////////
	// implementation
	// ///////////////////////////////////////

	// implementation OnSharedChangeListener
	@Override
	public void onChanged(String key, Object value) {
		super.onChanged(key, value);
		Logger.log(TAG, "kht onChanged() key: " + key + " , value: " + value);

		// Only these keys lead to a rebuild; a change to any other key is logged and otherwise
		// ignored.
		if ("IS_RUN_COVER_STAR".equals(key) || "is_app_lock_enable".equals(key) || "is_knock_enable".equals(key) || "is_not_weather".equals(key) || "is_temperature_fahrenheit".equals(key)) {
			// The lists are refilled in place and the adapter is then told. Without
			// notifyDataSetChanged the list would keep drawing the old rows and could disagree
			// with the new child counts.
			buildGroups();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		if (this.returnToGoodLock) {
			openGoodLock();
		} 
		else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Any exception from looking up the row or starting a screen is caught and printed, so a
		// failed tap leaves this screen as it is.
		try {
			// The row is fetched for every tap, but only the temperature rows use it, to check
			// whether weather is shown.
			SettingChildItem child = (SettingChildItem)adapter.getChild(groupPosition, childPosition);
			
			if (groupPosition == 0) { //'디스플레이 > 설정'
				if (childPosition == 0) { //'디스플레이 > 설정'
					openLockScreenSetting();
				}
			}
			
			// 'Function Setting'
			else if (groupPosition == 1) { 
				if (childPosition == 0) { //'기능 설정 > 잠금 on/off'
					openAppLockSetting();
				}
				else if (childPosition == 1) { //'기능 설정 > 두번 터치 on/off'
					openKnockSetting();
				}
				else if (childPosition == 2) { //'기능 설정 > 배경화면 변경'
					openWallpaperSetting();
				}
				else if (childPosition == 3) { //'기능 설정 > 음악 플레이어'
					openMusicPlayerSetting();
				}
			}
			
			// 'Widget setting'
			else if (groupPosition == 2) {
				if (childPosition == 0) { //'위젯 관리 > 위젯 관리'
					openWidgetManage();
				}
				else if (childPosition == 1) { //'위젯 관리 > 미니홈 위젯 관리'
					openMiniHomeWidgetManage();
				}
				else if (childPosition == 2) { //'위젯 관리 > 글자 이미지'
					openSloganInput();
				}
			}
			
			// 'Display Setting'
			else if (groupPosition == 3) {
				// Positions depend on the version because buildGroups leaves out the status bar
				// row before KitKat; there only positions 0 and 1 exist in this group.
				if (OSVersion.isAfterKikat()) {
					if (childPosition == 0) { //'상태바 보기 설정'
						openStatusBarSetting();
					}
					else if (childPosition == 1) { //'날씨 설정'
						openWeatherSetting();
					}
					else if (childPosition == 2) { //'온도 설정'
						if (child.checked) {
							openTemperatureSetting();
						}
						
					}
				}
				else {
					if (childPosition == 0) { //'날씨 설정'
						openWeatherSetting();
					}
					else if (childPosition == 1) { //'온도 설정'
						if (child.checked) {
							openTemperatureSetting();
						}
					}
				}
				
			}
			
			// 'User tip'
			else if (groupPosition == 4) {
				if (childPosition == 0) { //'사용자 팁'
					openTipUrl();
				}
				else if (childPosition == 1) { //'제품 문의'
					Utils.startEmail(this, getString(R.string.minihome_setting_menu_qna_email));
				}
				else if (childPosition == 2) { //'공유하기'
					openShare();
				}
			}
			
			// 'link'
			else if (groupPosition == 5) {
				if (childPosition == 0) { //'페이스북페이지'
					Utils.startFacebookPage(this, getString(R.string.facebook_page_id));
				}
				else if (childPosition == 1) { //'구글플레이'
					Utils.startBrowser(this, getString(R.string.google_url));
				}
				else if (childPosition == 2) { //'좋은잠금'
					Utils.startBrowser(this, getString(R.string.goodlock_url));
				}
			}
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returning false reports the click as not handled, so ExpandableListView still applies
		// its default child-click handling.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout:
				if (this.returnToGoodLock) {
					openGoodLock();
				} 
				else {
					// Without returnToGoodLock the back layout just finishes, the same result as
					// the back key's default.
					finish();
				}
				break;
		}
	}
	
	// ///////////////////////////////////////
	// override
	// ///////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG, " onCreate()");

		setContentView(R.layout.activity_setting);

		// The order matters: initViews needs the lists filled by loadData, and setListeners needs
		// the views found by initViews. An exception stops every later step, registration
		// included, and is only printed, so the screen may open empty and unregistered.
		try {
			loadData();
			initViews();
			setListeners();
			registerListener();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener added in onCreate; the two calls must stay paired.
		unregisterListener();
	}

	// implementation OnTouchListener
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		// Mirrors a touch on a row layout onto its text views. ACTION_DOWN marks them pressed and
		// ACTION_UP or ACTION_CANCEL clears the state, so the texts stay highlighted while the
		// finger is down; other actions, such as ACTION_MOVE, change nothing.
		switch (view.getId()) {
			case R.id.wallpaper_layout:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					findViewById(R.id.wallpaper_title_txt).setPressed(true);
					findViewById(R.id.wallpaper_descrition_txt).setPressed(true);
					
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					findViewById(R.id.wallpaper_title_txt).setPressed(false);
					findViewById(R.id.wallpaper_descrition_txt).setPressed(false);
				}
				break;
				
			case R.id.musicplayer_layout:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					findViewById(R.id.musicplayer_title_txt).setPressed(true);
					findViewById(R.id.musicplayer_descrition_txt).setPressed(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) { 
					findViewById(R.id.musicplayer_title_txt).setPressed(false);
					findViewById(R.id.musicplayer_descrition_txt).setPressed(false);
				}
				break;
				
			case R.id.cover_star_contact_layout:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					findViewById(R.id.contact_title_txt).setPressed(true);
					findViewById(R.id.contact_descrition_txt).setPressed(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					findViewById(R.id.contact_title_txt).setPressed(false);
					findViewById(R.id.contact_descrition_txt).setPressed(false);
				}
				break;
				
			case R.id.cover_star_application_layout:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					findViewById(R.id.app_title_txt).setPressed(true);
					findViewById(R.id.app_descrition_txt).setPressed(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					findViewById(R.id.app_title_txt).setPressed(false);
					findViewById(R.id.app_descrition_txt).setPressed(false);
				}
				break;
				
			case R.id.widget_manage_layout:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					findViewById(R.id.widget_manage_title_txt).setPressed(true);
					findViewById(R.id.widget_manage_description_txt).setPressed(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					findViewById(R.id.widget_manage_title_txt).setPressed(false);
					findViewById(R.id.widget_manage_description_txt).setPressed(false);
				}
				break;
				
			case R.id.cover_star_slogan_layout:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					findViewById(R.id.slogan_title_txt).setPressed(true);
					findViewById(R.id.slogan_descrition_txt).setPressed(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					findViewById(R.id.slogan_title_txt).setPressed(false);
					findViewById(R.id.slogan_descrition_txt).setPressed(false);
				}
				break;
		
			case R.id.cover_star_share_layout:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					findViewById(R.id.share_title_txt).setPressed(true);
					findViewById(R.id.share_descrition_txt).setPressed(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					findViewById(R.id.share_title_txt).setPressed(false);
					findViewById(R.id.share_descrition_txt).setPressed(false);
				}
				break;
				
			// The about row has only a title text, so only that view is marked.
			case R.id.cover_star_about_layout:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					findViewById(R.id.about_title_txt).setPressed(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					findViewById(R.id.about_title_txt).setPressed(false);
				}
				break;
				
			case R.id.app_lock_layout:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					findViewById(R.id.app_lock_title_txt).setPressed(true);
					findViewById(R.id.app_lock_description_txt).setPressed(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					findViewById(R.id.app_lock_title_txt).setPressed(false);
					findViewById(R.id.app_lock_description_txt).setPressed(false);
				}
				break;
		}
		
		// Returning false leaves the event unconsumed, so the touched view still gets its normal
		// click handling.
		return false;
	}
}
