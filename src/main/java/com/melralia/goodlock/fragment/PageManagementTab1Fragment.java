/*
 * Shows the widget tab of the page management screen, where the user switches widgets on and off
 * and opens their settings. A background load task reads the widget list from the database and
 * renumbers each entry's order by its position. It saves the list back, then binds it to an
 * adapter that adds one store row after the widgets. Tapping an editable row opens the option
 * screen with a type number chosen from the widget's class name, or opens the music playlist
 * screen. Option dialogs raised by the host activity call back into this fragment, which edits the
 * shared option string and selectedWidget and saves them on apply. Database notifications patch
 * the in-memory list and refresh the adapter.
 */
package com.melralia.goodlock.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melralia.goodlock.MusicPlayListActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.WidgetOptionSettingActivity;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.BaseDBConnector.NotifyType;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.widget.WidgetClockBigFragment;
import com.melralia.goodlock.fragment.widget.WidgetFlipClockFragment;
import com.melralia.goodlock.fragment.widget.WidgetMusicPlayerBFragment;
import com.melralia.goodlock.fragment.widget.WidgetMusicPlayerCircleFragment;
import com.melralia.goodlock.fragment.widget.WidgetMusicPlayerFragment;
import com.melralia.goodlock.fragment.widget.WidgetNoPhotoSloganFragment;
import com.melralia.goodlock.fragment.widget.WidgetPhotoSloganFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockLineBandVFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockLineBoxFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockRedBandVFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockRedBoxFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockVerticalFragment;
import com.melralia.goodlock.fragment.widget.WidgetVerticalTimeFragment;
import com.melralia.goodlock.fragment.widget.WidgetVerticalWeeklyScheduleFragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BitmapUtils;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.LangContentUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MPMgr;
import com.melralia.goodlock.util.MyTextWatcher;
import com.melralia.goodlock.util.MyWallpaperHelper;
import com.melralia.goodlock.util.PermissionHelper;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PageManagementTab1Fragment extends PageManagementBaseFragment implements OnClickListener, MyWallpaperHelper.OnResultListener, OnTouchListener {
	
	private static final String TAG = PageManagementTab1Fragment.class.getSimpleName();
	
	private LinearLayout headerContentLayout;
	
	private FrameLayout emptyFrameLayout;
	private TextView emptyTxt1, emptyTxt2;
	private Button emptyButton;
	private WidgetListAdapter adapter;
	private WidgetLoadTask loadTask;
	private DialogFragment dialogFragment;
	/**
	 * Working copies of option strings edited by open dialogs. photoSloganOption is seeded from
	 * selectedWidget when the photo slogan dialog inflates and reaches the widget only when that
	 * dialog's apply button is clicked.
	 */
	private String clockOption, photoSloganOption;
	/**
	 * Schedule value edited by the clock option dialog. 0 means today's schedule only and 1 means
	 * the weekly schedule, both with the schedule on. Subtracting 10 keeps the same choice but
	 * marks it off, giving -10 or -9.
	 */
	private int scheduleShowType;
	private MyWallpaperHelper wallpaperHelper;
	private PermissionHelper permissionHelper;
	/**
	 * Touch-down point and tap flag used by onTouch to tell a tap on the slogan field from a
	 * scroll. touchSlop is the scroll distance threshold.
	 */
	private float touchDownX, touchDownY;
	private int touchSlop;
	private boolean tapPending = false;
	/**
	 * Widget whose options are being edited. It must be set before an option dialog inflates,
	 * because the inflate callback and the apply handlers read its option string.
	 */
	private WidgetData selectedWidget;
	
	/**
	 * Widget class name taken from the launching intent so this tab can open that widget's option
	 * screen as soon as the list loads. It is cleared after the option screen returns.
	 */
	private String goToWidgetName;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logger.d(TAG, "kht onCreate()");
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Logger.d(TAG, "kht onCreateView()");
		mMainView = inflater.inflate(R.layout.page_management_tab1_fragment, container, false);
		// initValue must run before initView, because initView calls refresh and the load task's
		// onPostExecute reads goToWidgetName.
		initValue();
		initView();
		initListener();
		
		return mMainView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops a pending load from binding the list after destruction. onPostExecute
		// also checks isAdded for loads that have already finished.
		if(loadTask!=null)
			loadTask.cancel(true);
	}
	
	private void initValue() {
		
		// Platform distance in pixels a finger may travel before a gesture counts as a scroll,
		// used by onTouch.
		touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
		// A null adapter makes the first updateListView build a new adapter and attach it to the
		// list view.
		adapter = null;
		
		// Removing the extra after reading it means a later initValue on the same activity reads
		// null and does not jump to the widget again.
		goToWidgetName = getActivity().getIntent().getStringExtra("go_to_widget_name");
		getActivity().getIntent().removeExtra("go_to_widget_name");
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		headerContentLayout = mMainView.findViewById(R.id.header_content_layout);
		emptyFrameLayout = mMainView.findViewById(R.id.empty_frame_layout);
		emptyTxt1 = mMainView.findViewById(R.id.empty_txt1);
		emptyTxt2 = mMainView.findViewById(R.id.empty_txt2);
		emptyButton = mMainView.findViewById(R.id.empty_btn);
		
		// Both panels stay hidden until the load finishes and updateEmptyView shows exactly one of
		// them.
		headerContentLayout.setVisibility(View.GONE);
		emptyFrameLayout.setVisibility(View.GONE);
		
		emptyTxt1.setText(R.string.widget_empty_txt);
		emptyTxt2.setText(R.string.widget_empty_txt2);
		emptyButton.setText(R.string.store_txt);
		
		TextView headerTxt = mMainView.findViewById(R.id.header_txt);
		headerTxt.setText(R.string.widget_header_txt);
		
		refresh();
	}

	@Override
	protected void initListener() {
		super.initListener();
		emptyButton.setOnClickListener(this);
	}

	@Override
	public void refresh() {
		// An AsyncTask instance can execute only once, so each refresh creates a new task. The
		// field keeps the latest task so onDestroy can cancel it.
		loadTask = new WidgetLoadTask();
		loadTask.execute();
	}
	
	private void openAlbumPicker() {
		// The helper is created lazily and shared by the album and camera paths. Its listener
		// sends the resulting file to onResultFile.
		if(wallpaperHelper==null) {
			wallpaperHelper = new MyWallpaperHelper(this, MyWallpaperHelper.Type.WidgetPhoto);
			wallpaperHelper.setListener(this);
		}
		
		wallpaperHelper.takePhotoFromAlbum();
		((LockScreenDecorationActivity)getActivity()).dismissAlertDialog("add_photo");
	}

	private void openCamera() {
		if(wallpaperHelper==null) {
			wallpaperHelper = new MyWallpaperHelper(this, MyWallpaperHelper.Type.WidgetPhoto);
			wallpaperHelper.setListener(this);
		}
		
		wallpaperHelper.startCameraIntent();
		((LockScreenDecorationActivity)getActivity()).dismissAlertDialog("add_photo");
	}
	
	private void updateEmptyView() {
		// When Utils.isEmpty reports no widgets, the empty panel with its store button replaces
		// the header, and the adapter also reports zero rows.
		if(Utils.isEmpty(mWidgetDataList)) {
			headerContentLayout.setVisibility(View.GONE);
			emptyFrameLayout.setVisibility(View.VISIBLE);
		} else {
			headerContentLayout.setVisibility(View.VISIBLE);
			emptyFrameLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Flips the enable flag, and when the flag turns off it also clears the clip flag. The clip
	 * value is captured first so the app-wide clip widget name changes only on a real transition.
	 * Example: an enabled clipped widget is unchecked, so isClip is true and isClip() is now
	 * false, and the clip widget name is set to an empty string.
	 */
	private void toggleWidgetEnable(WidgetData widgetData) {
		widgetData.setEnable(!widgetData.isEnable());
		boolean isClip = widgetData.isClip();
		if(!widgetData.isEnable()) {
			widgetData.setClip(false);
		}
		// The row is redrawn from the changed object before the database write runs.
		adapter.notifyDataSetChanged();
		
		boolean rt = DBMgr.getInstance().updateWidget(widgetData);
		if(rt) {
			if(isClip && !widgetData.isClip()) { // 클립이 해제되는 경우
				AppDataMgr.getInstance().setClipWidget("");
			} else if(!isClip && widgetData.isClip()) { // 클립이 설정되는 경우
				AppDataMgr.getInstance().setClipWidget(widgetData.getClassName());
			}
			ToastMsgUtils.showCustom(getActivity(), R.string.widget_changed_info_msg);
			
			// The temporary music flag is set true only when music is playing and this toggle
			// turned a widget off. Every other successful toggle sets it false.
			if(MPMgr.getInstance().isPlay() && !widgetData.isEnable()) {
				AppDataMgr.getInstance().setTempFirstMusicWidget(true);
			} else {
				AppDataMgr.getInstance().setTempFirstMusicWidget(false);
			}
		} 
	}
	
	/**
	 * Loads and renumbers the widget list off the main thread, then binds it on the main thread.
	 * It may also open one widget's option screen when the fragment was launched with
	 * goToWidgetName.
	 */
	class WidgetLoadTask extends AsyncTask<Object, Integer, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The shared list field is replaced with a new list object on the background thread.
			mWidgetDataList = DBMgr.getInstance().getWidgetList();
			
			int i=0;
			// Orders are rewritten to 0..n-1 in the order the list arrived. For example, stored
			// orders 3, 7, 9 become 0, 1, 2, and the whole list is then saved so the database
			// matches.
			for(WidgetData data : mWidgetDataList) {
				data.setOrder(i++);
				Logger.d(TAG, "Widget name: " + data.getName() + " , Widget order_index: " + data.getOrder() + " , Widget enable: " + data.isEnable() + " , isClip: " + data.isClip());
			}
			
			DBMgr.getInstance().updateWidget(mWidgetDataList);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// The fragment may have been detached while the query ran, and the view code below
			// needs an attached activity.
			if(getActivity() == null || !isAdded())
				return;

			// The old adapter still holds the previous list object, so notifyDataSetChanged would
			// show stale rows. Dropping it forces a new adapter bound to the freshly loaded list.
			adapter = null;
			updateListView();
			showAdAfterCheckListCount();
			
			if(!TextUtils.isEmpty(goToWidgetName)) {
				if(Utils.isEmpty(mWidgetDataList))
					return;
				
				// The entry is found by indexOf, so it is matched only when WidgetData equality
				// treats an instance built from this name as equal to a loaded one.
				WidgetData temp = new WidgetData(goToWidgetName);
				int index = mWidgetDataList.indexOf(temp);
				
				if(index!=-1) {
					selectedWidget = mWidgetDataList.get(index);
					
					// Only the two photo slogan widgets open automatically, with types 3 and 30,
					// the same numbers a row tap uses. Any other name only sets selectedWidget.
					if(WidgetPhotoSloganFragment.class.getSimpleName().equals(goToWidgetName)) {
						openWidgetOption(selectedWidget, 3);
					} else if(WidgetNoPhotoSloganFragment.class.getSimpleName().equals(goToWidgetName)) {
						openWidgetOption(selectedWidget, 30);
					}
				}
			}
		}
	}
	
	private void updateListView() {
		// Only the first call after a load creates the adapter. Later calls refresh the rows and
		// recheck the empty state.
		if(adapter==null) {
			adapter = new WidgetListAdapter(getActivity(), mWidgetDataList);
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		
		updateEmptyView();
	}
	
	private void requestCameraPermission() {
		// A new helper is created on each request. Its result arrives only because
		// onRequestPermissionsResult forwards the framework callback to it, using request code
		// 1104.
		permissionHelper = new PermissionHelper(getActivity());
		permissionHelper.setListener(new PermissionHelper.OnPermissionResult() {
			@Override
			public void onAllowed(int requestCode, int result) {
				if(result == PermissionHelper.STATE_ALLOW) {
					// On approval the camera opens right away, continuing the click that needed
					// the permission.
					openCamera();
				} else if(result == PermissionHelper.STATE_DISALLOW || result == PermissionHelper.STATE_DO_NOT_SHOW) {
					ToastMsgUtils.showCustom(getActivity(), R.string.permission_disallow_msg);
				}
			}
		});
		permissionHelper.requestPermissions(new String[] {Manifest.permission.CAMERA}, 1104);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Logger.d(TAG, "kht requestCode: " + requestCode);
		
		// Without this forwarding the helper's listener would never run and the camera would not
		// open after approval.
		if(permissionHelper != null)
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public void onClick(View v) {
		// Handles the empty panel button and every view in the option dialogs wired in
		// onCompleteInflateCustomDialog. Because the handler is shared, it reaches dialog views by
		// looking up the dialog fragments again.
		switch(v.getId()) {
			case R.id.empty_btn :
				if(getActivity() instanceof LockScreenDecorationActivity) {
					((LockScreenDecorationActivity)getActivity()).startStoreActivity(1);
				}
				break;
			case R.id.dm_enable_today_schedule_toggle_btn :
				// Reads the stored flag, writes its inverse into clockOption, then redraws the
				// toggle from the value read back.
				boolean isEnable = WidgetUtils.getCurrentValue(clockOption, "isEnableTodaySchedule");
				clockOption = WidgetUtils.getOptionAfterApply(clockOption, "isEnableTodaySchedule", !isEnable);
				((ImageButton)v).setBackgroundResource(WidgetUtils.getCurrentValue(clockOption, "isEnableTodaySchedule")
						? R.drawable.popup_onoff_on : R.drawable.popup_onoff_off);
				break;

			case R.id.dm_registration_photo_btn :
				Logger.d(TAG, "dm_registration_photo_btn click~");
				((LockScreenDecorationActivity) getActivity()).showMoreDialog("add_photo");
				break;

			case R.id.dm_photo_registration_toggle_btn :
				ImageButton photoOnOffBtn = (ImageButton) v;
				// The flag changes only in the working copy until apply. While the photo is off,
				// the registration button loses its click listener, so the photo picker cannot be
				// opened.
				boolean isPhoto = !WidgetUtils.getCurrentValue(photoSloganOption, "isPhoto");
				photoSloganOption = WidgetUtils.applyBoolenaOption(photoSloganOption, isPhoto, "isPhoto");
				
				photoOnOffBtn.setBackgroundResource(isPhoto
						? R.drawable.popup_onoff_on : R.drawable.popup_onoff_off);
				
				DialogFragment photoSloganDialog = ((LockScreenDecorationActivity)getActivity()).getAlertDialogFragment("widget_photo_slogan_option");
				TextView photoTitleTxt = photoSloganDialog.getDialog().findViewById(R.id.dm_photo_registration_title_txt);
				Button registrationPhotoBtn = photoSloganDialog.getDialog().findViewById(R.id.dm_registration_photo_btn);
				photoTitleTxt.setTextColor(Utils.getColor(getActivity(), isPhoto
						? R.color.txt_base_color : R.color.list_sub_title_txt_color));
				registrationPhotoBtn.setTextColor(Utils.getColor(getActivity(), isPhoto
						? R.color.txt_base_color : R.color.list_sub_title_txt_color));
				registrationPhotoBtn.setOnClickListener(isPhoto ? this : null);
				break;

			case R.id.dm_slogan_toggle_btn :
				ImageButton sloganOnOffBtn = (ImageButton) v;
				// The slogan field's touch listener is attached only while the slogan is on, so a
				// tap opens the slogan input dialog only in that state.
				boolean isSlogan = !WidgetUtils.getCurrentValue(photoSloganOption, "isSlogan");
				photoSloganOption = WidgetUtils.applyBoolenaOption(photoSloganOption, isSlogan, "isSlogan");
				sloganOnOffBtn.setBackgroundResource(isSlogan
						? R.drawable.popup_onoff_on : R.drawable.popup_onoff_off);

				DialogFragment dialogFragment2 = ((LockScreenDecorationActivity)getActivity()).getAlertDialogFragment("widget_photo_slogan_option");
				TextView sloganTitleTxt = dialogFragment2.getDialog().findViewById(R.id.dm_slogan_title_txt);
				EditText sloganETTxt = (EditText) dialogFragment2.getDialog().findViewById(R.id.dm_slogan_et_txt);
				sloganTitleTxt.setTextColor(Utils.getColor(getActivity(), isSlogan
						? R.color.txt_base_color : R.color.list_sub_title_txt_color));
				sloganETTxt.setTextColor(Utils.getColor(getActivity(), isSlogan
						? R.color.txt_base_color : R.color.list_sub_title_txt_color));
				sloganETTxt.setOnTouchListener(isSlogan
						? this : null);
				break;

			case R.id.dm_schedule_show_toggle_btn :
				// This toggle appears in two dialogs. The photo slogan dialog tags it in
				// onCompleteInflateCustomDialog, and any other tag value is treated as the clock
				// dialog.
				String tag = (String) v.getTag();
				if("widget_photo_slogan_option".equals(tag)) {
					int _scheduleShowType = WidgetUtils.getCurrentIntValue(photoSloganOption, "scheduleShowType");

					// In the photo slogan option, 0 means the schedule is shown. 0 becomes -10
					// (off), and any other value gains 10, so -10 becomes 0 (on).
					if(_scheduleShowType==0) {
						_scheduleShowType -= 10;
					} else {
						_scheduleShowType += 10;
					}

					photoSloganOption = WidgetUtils.getOptionAppliedScheduleShowType(photoSloganOption, _scheduleShowType);
					((ImageButton)v).setBackgroundResource(_scheduleShowType==0
							? R.drawable.popup_onoff_on : R.drawable.popup_onoff_off);


					DialogFragment dialogFragment1 = ((LockScreenDecorationActivity)getActivity()).getAlertDialogFragment("widget_photo_slogan_option");
					TextView scheduleTitleTxt = dialogFragment1.getDialog().findViewById(R.id.dm_today_schedule_title_txt);
					scheduleTitleTxt.setTextColor(Utils.getColor(getActivity(), _scheduleShowType==0
							? R.color.txt_base_color : R.color.list_sub_title_txt_color));
				} else {
					// The clock dialog's views come from the dialog fragment stored by the latest
					// onCompleteInflateCustomDialog call.
					ImageButton initAlertRepeatTimeBtn = dialogFragment.getDialog().findViewById(R.id.dm_schedule_show_toggle_btn);
					CheckBox weeklyChk = dialogFragment.getDialog().findViewById(R.id.weekly_schedule_chk);
					CheckBox dailyChk = dialogFragment.getDialog().findViewById(R.id.only_today_schedule_chk);
					TextView scheduleType1Txt = dialogFragment.getDialog().findViewById(R.id.dl_schedule_type_1_txt);
					TextView scheduleType2Txt = dialogFragment.getDialog().findViewById(R.id.dl_schedule_type_2_txt);
					
					// 0 or 1 means on, so subtracting 10 switches it off while keeping the choice:
					// 1 becomes -9 and 0 becomes -10. Otherwise adding 10 restores it, so -9
					// becomes 1.
					if(scheduleShowType==0 || scheduleShowType==1) {
						scheduleType1Txt.setTextColor(Utils.getColor(getActivity(), R.color.list_sub_title_txt_color));
						scheduleType2Txt.setTextColor(Utils.getColor(getActivity(), R.color.list_sub_title_txt_color));
						initAlertRepeatTimeBtn.setBackgroundResource(R.drawable.popup_onoff_off);
						weeklyChk.setEnabled(false);
						dailyChk.setEnabled(false);
						
						scheduleShowType -= 10;
					} else {
						scheduleType1Txt.setTextColor(Utils.getColor(getActivity(), R.color.txt_base_color));
						scheduleType2Txt.setTextColor(Utils.getColor(getActivity(), R.color.txt_base_color));
						initAlertRepeatTimeBtn.setBackgroundResource(R.drawable.popup_onoff_on);
						weeklyChk.setEnabled(true);
						dailyChk.setEnabled(true);
						
						scheduleShowType += 10;
					}
				}
				
				break;
			case R.id.dm_apply_btn_txt_for_schedule_option :
				// Only the schedule value is written into the widget's stored option. The cache
				// and toast update only when the database write succeeds, but the dialog closes
				// either way.
				selectedWidget.setOption(WidgetUtils.getOptionAppliedScheduleShowType(selectedWidget.getOption(), scheduleShowType));
				if(DBMgr.getInstance().updateWidget(selectedWidget)) {
					AppDataMgr.getInstance().replaceWidgetData(selectedWidget);
					ToastMsgUtils.showCustom(getActivity(), R.string.applied_msg);
				}
				dialogFragment.dismiss();
				break;
				
			// The two boxes act as a radio pair. They are disabled while the toggle is off, so
			// clicks arrive only in the on state, and the value stays 0 or 1.
			case R.id.weekly_schedule_chk :
				CheckBox weeklyAlertYNChk = dialogFragment.getDialog().findViewById(R.id.weekly_schedule_chk);
				CheckBox dailyAlertYNChk = dialogFragment.getDialog().findViewById(R.id.only_today_schedule_chk);
				weeklyAlertYNChk.setChecked(true);
				dailyAlertYNChk.setChecked(false);
				scheduleShowType = 1;
				break;
			
			case R.id.only_today_schedule_chk :
				CheckBox _weeklyAlertYNChk = dialogFragment.getDialog().findViewById(R.id.weekly_schedule_chk);
				CheckBox _dailyAlertYNChk = dialogFragment.getDialog().findViewById(R.id.only_today_schedule_chk);
				_weeklyAlertYNChk.setChecked(false);
				_dailyAlertYNChk.setChecked(true);
				scheduleShowType = 0;
				break;
				
			case R.id.dm_apply_btn_txt :
				// The apply button is tagged only in the photo slogan dialog. For any other tag
				// the click just dismisses that dialog.
				String tag2 = (String) v.getTag();
				if("widget_photo_slogan_option".equals(tag2)) {
					Logger.d(TAG, "TAG_WIDGET_PHOTO_SLOGAN_OPTION apply click~");
					
					// The whole working string replaces the widget's option. This carries every
					// photo, slogan, toggle and schedule change made since the dialog opened.
					selectedWidget.setOption(photoSloganOption);
					if(DBMgr.getInstance().updateWidget(selectedWidget)) {
						AppDataMgr.getInstance().replaceWidgetData(selectedWidget);
						ToastMsgUtils.showCustom(getActivity(), R.string.applied_msg);
					}
				}
				((LockScreenDecorationActivity)getActivity()).dismissAlertDialog(tag2);
				break;
				
			case R.id.dm_gallery_layout :
				Logger.d(TAG, "dm_gallery_layout click~");
				openAlbumPicker();
				break;
			case R.id.dm_camera_layout :
				Logger.d(TAG, "dm_camera_layout click~");
				// Without camera permission, the request is made first and return skips
				// openCamera. The camera then opens from the permission callback if the user
				// allows it.
				if(!PermissionUtil.isGrantedCamera(getActivity())) {
					requestCameraPermission();
					return;
				}
				openCamera();
				break;
		}
	}
	
	/**
	 * Wires up a custom dialog once its view exists, choosing the setup by the dialog fragment's
	 * tag. The fragment is kept in a field because the clock dialog handlers in onClick reach
	 * their views through it, and each later dialog overwrites it.
	 */
	public void onCompleteInflateCustomDialog(View dialogView, DialogFragment dialogFragment) {
		this.dialogFragment = dialogFragment;
		if("widget_clock_option".equals(dialogFragment.getTag())) {
			ImageButton scheduleShowToggleBtn = dialogView.findViewById(R.id.dm_schedule_show_toggle_btn);
			CheckBox weeklyChk = dialogView.findViewById(R.id.weekly_schedule_chk);
			CheckBox onlyTodayChk = dialogView.findViewById(R.id.only_today_schedule_chk);
			TextView scheduleType1Txt = dialogView.findViewById(R.id.dl_schedule_type_1_txt);
			TextView scheduleType2Txt = dialogView.findViewById(R.id.dl_schedule_type_2_txt);
			TextView applyBtn = dialogView.findViewById(R.id.dm_apply_btn_txt_for_schedule_option);
			
			// The dialog starts from selectedWidget's saved value, so selectedWidget must already
			// point at the widget being edited.
			scheduleShowType = WidgetUtils.getCurrentIntValue(selectedWidget.getOption(), "scheduleShowType");
			
			// 0 and 1 are on states with the matching box checked. In the off branch, -9 and -10
			// keep the earlier weekly or today-only choice visible on disabled boxes.
			if(scheduleShowType==0 || scheduleShowType==1) {
				scheduleType1Txt.setTextColor(Utils.getColor(getActivity(), R.color.txt_base_color));
				scheduleType2Txt.setTextColor(Utils.getColor(getActivity(), R.color.txt_base_color));
				scheduleShowToggleBtn.setBackgroundResource(R.drawable.popup_onoff_on);
				weeklyChk.setEnabled(true);
				onlyTodayChk.setEnabled(true);
				if(scheduleShowType==1) {
					weeklyChk.setChecked(true);
					onlyTodayChk.setChecked(false);
				} else if(scheduleShowType==0) {
					weeklyChk.setChecked(false);
					onlyTodayChk.setChecked(true);
				}
			} else {
				scheduleType1Txt.setTextColor(Utils.getColor(getActivity(), R.color.list_sub_title_txt_color));
				scheduleType2Txt.setTextColor(Utils.getColor(getActivity(), R.color.list_sub_title_txt_color));
				scheduleShowToggleBtn.setBackgroundResource(R.drawable.popup_onoff_off);
				weeklyChk.setEnabled(false);
				onlyTodayChk.setEnabled(false);
				
				if(scheduleShowType==-9) {
					weeklyChk.setChecked(true);
					onlyTodayChk.setChecked(false);
				} else if(scheduleShowType==-10) {
					weeklyChk.setChecked(false);
					onlyTodayChk.setChecked(true);
				}
			}
			
			scheduleShowToggleBtn.setOnClickListener(this);
			weeklyChk.setOnClickListener(this);
			onlyTodayChk.setOnClickListener(this);
			applyBtn.setOnClickListener(this);
		} else if("widget_photo_slogan_option".equals(dialogFragment.getTag())) {
			ImageView photoImg = dialogView.findViewById(R.id.photo_img);
			EditText sloganETTxt = dialogView.findViewById(R.id.dm_slogan_et_txt);

			ImageButton photoOnOffBtn = dialogView.findViewById(R.id.dm_photo_registration_toggle_btn);
			ImageButton sloganOnOffBtn = dialogView.findViewById(R.id.dm_slogan_toggle_btn);
			ImageButton scheduleOnOffBtn = dialogView.findViewById(R.id.dm_schedule_show_toggle_btn);
			
			TextView applyBtn = dialogView.findViewById(R.id.dm_apply_btn_txt);
			
			TextView photoTitleTxt = dialogView.findViewById(R.id.dm_photo_registration_title_txt);
			Button registrationPhotoBtn = dialogView.findViewById(R.id.dm_registration_photo_btn);
			TextView sloganTitleTxt = dialogView.findViewById(R.id.dm_slogan_title_txt);
			TextView scheduleTitleTxt = dialogView.findViewById(R.id.dm_today_schedule_title_txt);
			
			// The working copy starts as the saved option string. Toggles, photo picks and slogan
			// edits change only this copy until apply.
			photoSloganOption = selectedWidget.getOption();
			String _photo = WidgetUtils.getCurrentStringValue(selectedWidget.getOption(), "photo");
			GLUtils.displayImg(_photo, photoImg);
			
			// Slogan text is limited by MyTextWatcher to 7 lines and 140 bytes.
			MyTextWatcher myTextWatcher = new MyTextWatcher(getActivity(), sloganETTxt);
			myTextWatcher.setMaxLines(7);
			myTextWatcher.setMaxByte(140);
			sloganETTxt.addTextChangedListener(myTextWatcher);
			String slogan = WidgetUtils.getCurrentStringValue(selectedWidget.getOption(), "slogan");
			sloganETTxt.setText(slogan);
			
			int _scheduleShowType = WidgetUtils.getCurrentIntValue(selectedWidget.getOption(), "scheduleShowType");
			
			boolean isPhoto = WidgetUtils.getCurrentValue(selectedWidget.getOption(), "isPhoto");
			boolean isSlogan = WidgetUtils.getCurrentValue(selectedWidget.getOption(), "isSlogan");
			// Only a value of 0 shows the schedule toggle as on in this dialog.
			boolean isShowSchedule = _scheduleShowType==0 ? true : false;
			
			photoOnOffBtn.setBackgroundResource(isPhoto ? R.drawable.popup_onoff_on : R.drawable.popup_onoff_off);
			sloganOnOffBtn.setBackgroundResource(isSlogan ? R.drawable.popup_onoff_on : R.drawable.popup_onoff_off);
			scheduleOnOffBtn.setBackgroundResource(isShowSchedule ? R.drawable.popup_onoff_on : R.drawable.popup_onoff_off);
			photoTitleTxt.setTextColor(Utils.getColor(getActivity(), isPhoto ? R.color.txt_base_color : R.color.list_sub_title_txt_color));
			registrationPhotoBtn.setTextColor(Utils.getColor(getActivity(), isPhoto ? R.color.txt_base_color : R.color.list_sub_title_txt_color));
			sloganTitleTxt.setTextColor(Utils.getColor(getActivity(), isSlogan ? R.color.txt_base_color : R.color.list_sub_title_txt_color));
			sloganETTxt.setTextColor(Utils.getColor(getActivity(), isSlogan ? R.color.txt_base_color : R.color.list_sub_title_txt_color));
			scheduleTitleTxt.setTextColor(Utils.getColor(getActivity(), isShowSchedule ? R.color.txt_base_color : R.color.list_sub_title_txt_color));

			// These tags let the shared onClick tell photo slogan clicks from clock dialog clicks
			// on the same view IDs.
			applyBtn.setTag("widget_photo_slogan_option");
			scheduleOnOffBtn.setTag("widget_photo_slogan_option");

			registrationPhotoBtn.setOnClickListener(this);
			photoOnOffBtn.setOnClickListener(this);
			sloganOnOffBtn.setOnClickListener(this);
			scheduleOnOffBtn.setOnClickListener(this);
			applyBtn.setOnClickListener(this);

			// A null key listener stops the field from being edited by keyboard input. The slogan
			// is typed in a separate input dialog opened from onTouch.
			sloganETTxt.setKeyListener(null);
			sloganETTxt.setOnTouchListener(isSlogan
					? this : null);

		} else if("add_photo".equals(dialogFragment.getTag())) {
			View cameraLayout = dialogView.findViewById(R.id.dm_camera_layout);
			View galleryLayout = dialogView.findViewById(R.id.dm_gallery_layout);

			cameraLayout.setOnClickListener(this);
			galleryLayout.setOnClickListener(this);
		} else if("input_slogan_of_photo_slogan_widget".equals(dialogFragment.getTag())) {
			// The input dialog is prefilled from the working copy, so an unsaved slogan from the
			// open photo slogan dialog is shown.
			final EditText sloganETTxt = dialogView.findViewById(R.id.dm_slogan_et_txt);
			sloganETTxt.setText(WidgetUtils.getCurrentStringValue(photoSloganOption, "slogan"));
			
			// Focus, cursor placement at the end and the soft keyboard request run 50 ms after
			// setup instead of immediately.
			sloganETTxt.postDelayed(new Runnable() {
				@Override
				public void run() {
					sloganETTxt.requestFocus();
					sloganETTxt.setSelection(sloganETTxt.length());
					
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(sloganETTxt, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 50);
			
			View saveBtnTxt = dialogView.findViewById(R.id.save_btn_txt);
			saveBtnTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saving here writes the slogan straight into selectedWidget's stored option
					// and the database, without waiting for the photo slogan dialog's apply
					// button.
					String slogan = sloganETTxt.getText().toString();
					selectedWidget.setOption(WidgetUtils.applyStringOption(selectedWidget.getOption(), slogan, "slogan"));
					if(DBMgr.getInstance().updateWidget(selectedWidget)) {
						AppDataMgr.getInstance().replaceWidgetData(selectedWidget);
						ToastMsgUtils.showCustom(getActivity(), R.string.applied_msg);
					}
					
					// The working copy and the still-open photo slogan dialog's field are updated
					// too. A later apply then keeps the new slogan instead of overwriting it with
					// the old one.
					photoSloganOption = WidgetUtils.applyStringOption(photoSloganOption, slogan, "slogan");
					EditText _sloganETTxt = ((LockScreenDecorationActivity)getActivity()).getAlertDialogFragment("widget_photo_slogan_option")
							.getDialog().findViewById(R.id.dm_slogan_et_txt);
					_sloganETTxt.setText(slogan);
					
					((LockScreenDecorationActivity)getActivity()).dismissAlertDialog("input_slogan_of_photo_slogan_widget");
				}
			});
			
			// Cancel closes only the input dialog and leaves the slogan unchanged.
			dialogView.findViewById(R.id.cancel_btn_txt).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((LockScreenDecorationActivity)getActivity()).dismissAlertDialog("input_slogan_of_photo_slogan_widget");
				}
			});
		}
		
	}
	
	@Override
	public void onResultFile(File file) {
		if(file!=null && file.exists()) {
			ImageView photoImg = ((LockScreenDecorationActivity)getActivity()).getAlertDialogFragment("widget_photo_slogan_option")
					.getDialog().findViewById(R.id.photo_img);
			String photoUrl = Uri.fromFile(file).toString();
			GLUtils.displayImg(photoUrl, photoImg);
			photoSloganOption = WidgetUtils.getOptionAppliedPhoto(photoSloganOption, photoUrl);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Detects a tap on the slogan field. Down records the point, and a move past touchSlop on
		// either axis cancels the tap. Up with the tap still pending opens the input dialog.
		// Example: with a slop of 16 px, a 20 px drag counts as a scroll. Returning false leaves
		// the view's own touch handling in place.
		Logger.d(TAG, "onTouch() " + event.getAction());
		
		switch (v.getId()) {
			case R.id.dm_slogan_et_txt :

				if (event.getAction() == MotionEvent.ACTION_DOWN) { // 첫 터치..
					touchDownX = event.getX();
					touchDownY = event.getY();
					tapPending = true;
				}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (Math.abs(touchDownX - event.getX()) > touchSlop
							|| Math.abs(touchDownY - event.getY()) > touchSlop) {
						// 일정 이상 거리가 멀어졌을 때(스크롤)
						tapPending = false;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP && tapPending) { // 스크롤이 아닌 터치를 할 때..
					((LockScreenDecorationActivity) getActivity()).showMoreDialog("input_slogan_of_photo_slogan_widget");
				}
				break;
		}
		return false;
	}
	
	
	/**
	 * Binds one row per widget plus one trailing store row. Row clicks go to this adapter's
	 * onClick, while checkbox clicks call toggleWidgetEnable.
	 */
	class WidgetListAdapter extends BaseAdapter implements OnClickListener {
		
		Context context;
		ArrayList<WidgetData> widgets;
		LayoutInflater inflater;
		int thumbSize;

		public WidgetListAdapter(Context context, ArrayList<WidgetData> widgets) {
			this.context = context;
			this.widgets = widgets;
			
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			initThumbSize();
		}
		
		private void initThumbSize() {
			// Thumbnail size in pixels, passed to getThumbImgUrl2 to request a matching image.
			thumbSize = getResources().getDimensionPixelSize(R.dimen.widget_thumb_size);
		}

		@Override
		public int getCount() {
			// One extra row for the store entry. For example, 4 widgets give 5 rows, with
			// positions 0 to 3 for widgets and 4 for the store. An empty list gives 0, so no store
			// row appears.
			return !Utils.isEmpty(widgets) ? widgets.size()+1 : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// Rows are recycled through a ViewHolder kept in the view tag, so each bind must reset
			// every visibility, listener and image it uses.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_widget, null);
				
				holder = new ViewHolder();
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
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The description and plus icon start hidden on every bind because a recycled row may
			// have left them visible.
			holder.descriptionTxt.setVisibility(View.GONE);
			holder.plusImg.setVisibility(View.GONE);
			
			// last
			if(isLast(position)) { // + 추가
				// The store row tags its views with the position, so the adapter's onClick sees
				// isLast and opens the store.
				holder.contentLayout.setBackgroundColor(Utils.getColor(getActivity(), R.color.transparent));
				holder.editImg.setVisibility(View.GONE);
				holder.titleTxt.setVisibility(View.VISIBLE);
				holder.clipImg.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.GONE);
				holder.thumbnailImg.setImageResource(R.drawable.radius_gray_bg_8_selector);
				holder.plusImg.setVisibility(View.VISIBLE);
				
				holder.titleTxt.setText(R.string.go_to_store_txt);
				
				holder.thumbnailLayout.setTag(position);
				holder.textLayout.setTag(position);
				holder.plusImg.setTag(position);
				
				holder.thumbnailLayout.setOnClickListener(this);
				holder.textLayout.setOnClickListener(this);
				holder.plusImg.setOnClickListener(this);
			} else { // widget list
				holder.contentLayout.setBackgroundColor(Utils.getColor(context, R.color.transparent));
				holder.titleTxt.setVisibility(View.VISIBLE);
				// The clip icon starts hidden and is shown only for clipped widgets, replacing any
				// state left by a recycled row.
				holder.clipImg.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.VISIBLE);
				
				final WidgetData widget = getItem(position);
				loadThumbnail(widget, holder.thumbnailImg);
				
				holder.titleTxt.setText(LangContentUtils.getTextByLang(widget.getName()));
				holder.descriptionTxt.setText(LangContentUtils.getTextByLang(widget.getDescription()));
				holder.checkBox.setChecked(widget.isEnable());
				holder.checkBox.setFocusable(false);
				
				// Non-editable rows clear their listeners so a recycled row does not keep a
				// listener from an editable widget.
				if(isEditable(widget)) {
					holder.editImg.setVisibility(View.VISIBLE);
					holder.thumbnailLayout.setTag(position);
					holder.textLayout.setTag(position);
					
					holder.thumbnailLayout.setOnClickListener(this);
					holder.textLayout.setOnClickListener(this);
				} else {
					holder.editImg.setVisibility(View.GONE);
					holder.thumbnailLayout.setOnClickListener(null);
					holder.textLayout.setOnClickListener(null);
				}
				
				if(widget.isClip()) {
					holder.clipImg.setVisibility(View.VISIBLE);
					holder.clipImg.setImageResource(R.drawable.setting_clip_on);
				}
				
				// The clip icon always gets a listener, but it can be tapped only when visible,
				// which is only for clipped widgets.
				holder.clipImg.setTag(position);
				holder.clipImg.setOnClickListener(this);
				
				// A new listener on each bind captures this row's widget, so recycling never
				// toggles the wrong widget.
				holder.checkBox.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						toggleWidgetEnable(widget);
					}
				});
			}
			
			
			return convertView;
		}
		
		/**
		 * The big clock is checked first, so it is not editable even if isClockWidget matches its
		 * name. Otherwise a class name in the list makes the row editable and shows the edit icon.
		 */
		private boolean isEditable(WidgetData widget) {
			if(WidgetClockBigFragment.class.getSimpleName().equals(widget.getClassName())) {
				return false;
			}
			
			return WidgetMusicPlayerFragment.class.getSimpleName().equals(widget.getClassName()) 
					|| WidgetUtils.isClockWidget(widget.getClassName()) 
					|| WidgetTypoClockRedBoxFragment.class.getSimpleName().equals(widget.getClassName())
					|| WidgetTypoClockLineBoxFragment.class.getSimpleName().equals(widget.getClassName())
					|| WidgetFlipClockFragment.class.getSimpleName().equals(widget.getClassName())
					|| WidgetVerticalWeeklyScheduleFragment.class.getSimpleName().equals(widget.getClassName()) 
					|| WidgetPhotoSloganFragment.class.getSimpleName().equals(widget.getClassName())
					|| WidgetNoPhotoSloganFragment.class.getSimpleName().equals(widget.getClassName())
					|| WidgetMusicPlayerCircleFragment.class.getSimpleName().equals(widget.getClassName())
					|| WidgetMusicPlayerBFragment.class.getSimpleName().equals(widget.getClassName())
					|| WidgetVerticalTimeFragment.class.getSimpleName().equals(widget.getClassName())
					|| WidgetTypoClockLineBandVFragment.class.getSimpleName().equals(widget.getClassName())
					|| WidgetTypoClockRedBandVFragment.class.getSimpleName().equals(widget.getClassName())
					;
		}
		
		public boolean isLast(int position) {
			// True for the store row, the final position.
			return position >= getCount()-1;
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
		
		private void loadThumbnail(WidgetData widget, final ImageView thumbnail) {
			// The placeholder is set first so a recycled row does not show the previous widget's
			// thumbnail while loading.
			thumbnail.setImageResource(R.drawable.radius_gray_bg_8_selector);
			// The empty widget entry uses a bundled drawable. Every other widget loads its sized
			// thumbnail URL.
			if("WidgetEmptyFragment".equals(widget.getClassName())) {
				Glide.with(context).load(R.drawable.minihome_nowidget).listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						return false;
					}
					
					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						// Returning true tells Glide the resource was handled, so nothing is drawn
						// once the fragment is detached.
						if(getActivity() == null || !isAdded())
							return true;
						
						if(resource != null) {
							// The loaded image is rounded with an 8dp corner radius and set by
							// hand. That is why this listener returns true instead of letting
							// Glide set the plain image.
							Bitmap bitmap = ((BitmapDrawable)resource).getBitmap();
							RoundedBitmapDrawable d = BitmapUtils.getRoundedBitmapDrawable(context, bitmap, getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
							thumbnail.setImageDrawable(d);
						}
						return true;
					}
				}).into(thumbnail);
			} else {
				Glide.with(context).load(widget.getThumbImgUrl2(thumbSize)).listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						return false;
					}
					
					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						if(getActivity() == null || !isAdded())
							return true;
						
						if(resource != null) {
							Bitmap bitmap = ((BitmapDrawable)resource).getBitmap();
							RoundedBitmapDrawable d = BitmapUtils.getRoundedBitmapDrawable(context, bitmap, getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
							thumbnail.setImageDrawable(d);
						}
						return true;
					}
				}).into(thumbnail);
			}
		}

		@Override
		public WidgetData getItem(int position) {
			// Used only for widget positions. The store position never reaches it because the
			// callers check isLast first.
			return !Utils.isEmpty(widgets) ? widgets.get(position) : null;
		}

		@Override
		public void onClick(View v) {
			int position;
			
			switch(v.getId()) {
				case R.id.thumbnail_layout :
				case R.id.text_layout :
					// The position comes from the tag set in getView.
					position = (Integer)v.getTag();
					
					if(isLast(position)) {
						if(getActivity() instanceof LockScreenDecorationActivity) {
							((LockScreenDecorationActivity)getActivity()).startStoreActivity(1);
						}
						return;
					}
					
					final WidgetData widget = getItem(position);
					if(WidgetClockBigFragment.class.getSimpleName().equals(widget.getClassName())) {
						selectedWidget = widget;
						openWidgetOption(selectedWidget, 5);
					} else if(WidgetMusicPlayerFragment.class.getSimpleName().equals(widget.getClassName())
							|| WidgetMusicPlayerCircleFragment.class.getSimpleName().equals(widget.getClassName())
							|| WidgetMusicPlayerBFragment.class.getSimpleName().equals(widget.getClassName())) {
						openMusicPlayList();
					} else if(WidgetUtils.isClockWidget(widget.getClassName()) 
							|| WidgetTypoClockRedBoxFragment.class.getSimpleName().equals(widget.getClassName())
							|| WidgetTypoClockLineBoxFragment.class.getSimpleName().equals(widget.getClassName())
							|| WidgetFlipClockFragment.class.getSimpleName().equals(widget.getClassName())) {
						Logger.d(TAG, "Clock widget~");
						selectedWidget = widget;
						openWidgetOption(selectedWidget, 1);
					} else if(WidgetVerticalWeeklyScheduleFragment.class.getSimpleName().equals(widget.getClassName())) {
						selectedWidget = widget;
						openWidgetOption(selectedWidget, 2);
					} else if(WidgetPhotoSloganFragment.class.getSimpleName().equals(widget.getClassName())) {
						selectedWidget = widget;
						openWidgetOption(selectedWidget, 3);
					} else if(WidgetNoPhotoSloganFragment.class.getSimpleName().equals(widget.getClassName())) {
						selectedWidget = widget;
						openWidgetOption(selectedWidget, 30);
					} else if(WidgetVerticalTimeFragment.class.getSimpleName().equals(widget.getClassName())
							|| WidgetTypoClockLineBandVFragment.class.getSimpleName().equals(widget.getClassName())
							|| WidgetTypoClockRedBandVFragment.class.getSimpleName().equals(widget.getClassName())) {
						selectedWidget = widget;
						openWidgetOption(selectedWidget, 4);
					} else if(WidgetTypoClockVerticalFragment.class.getSimpleName().equals(widget.getClassName())) {
						selectedWidget = widget;
						openWidgetOption(selectedWidget, 6);
					}
					break;
					
				case R.id.clip_img :
					// The clip icon opens the widget sort screen instead of the option screen.
					Logger.d(TAG, "clip img click~");
					if(getActivity() instanceof LockScreenDecorationActivity) {
						((LockScreenDecorationActivity)getActivity()).startWidgetSortActivity(1);
					}
					break;
					
				case R.id.plus_img :
					if(getActivity() instanceof LockScreenDecorationActivity) {
						((LockScreenDecorationActivity)getActivity()).startStoreActivity(1);
					}
					break;
			} 
		}
		
	}
	
	private void openMusicPlayList() {
		Intent intent = new Intent(getActivity(), MusicPlayListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Sends the widget and its option type to the option screen under request code 1210, whose
	 * result onActivityResult handles.
	 */
	private void openWidgetOption(WidgetData widgetData, int type) {
		Intent intent = new Intent(getActivity(), WidgetOptionSettingActivity.class);
		intent.putExtra("widget_data", widgetData);
		intent.putExtra("widget_option_type", type);
		startActivityForResult(intent, 1210);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result is passed to the wallpaper helper, so album and camera results can reach
		// onResultFile.
		if(wallpaperHelper!=null)
			wallpaperHelper.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
			case 1210 :
				// If this option screen was opened through goToWidgetName and returned OK, the
				// host activity finishes and goes back to whoever launched it. The jump name is
				// cleared in every case, so it happens only once.
				if(resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(goToWidgetName)) {
					getActivity().finish();
				}
				
				goToWidgetName = null;
				break;
		}
	}
	
	@Override
	protected void registerDBListener() {
		// Registers onChanged for widget table changes.
		DBMgr.getInstance().getWidgetDBConnector().addListener(this);
	}
	
	@Override
	protected void unregisterDBListener() {
		DBMgr.getInstance().getWidgetDBConnector().removeListener(this);
	}
	
	@Override
	BaseAdapter getAdapter() {
		return adapter;
	}
	
	@Override
	public void onChanged(NotifyType notifyType, BaseData data) {
		super.onChanged(notifyType, data);
		if(data instanceof WidgetData) {
			WidgetData notifiedWidgetData = (WidgetData)data;
			
			if(notifyType == NotifyType.Add) {
				if(mWidgetDataList == null)
					mWidgetDataList = new ArrayList<WidgetData>();
				
				mWidgetDataList.add(notifiedWidgetData);
				// The new item is appended at the end but may have a lower order, so the list is
				// re-sorted before it is redrawn.
				sortWidgetList();
				updateListView();
				
				showAdAfterCheckListCount();
				showMoreSeeBtn();
			} else if(notifyType == NotifyType.Delete) {
				if(Utils.isEmpty(mWidgetDataList)) 
					return;
				
				mWidgetDataList.remove(notifiedWidgetData);
				updateListView();
			} else if(notifyType == NotifyType.Update) {
				if(Utils.isEmpty(mWidgetDataList))
					return;
				
				int index = mWidgetDataList.indexOf(notifiedWidgetData);
				if(index!=-1) {
					mWidgetDataList.remove(index);
					mWidgetDataList.add(index, notifiedWidgetData);
					updateListView();
				}
			}
		}
	}
	
	private void sortWidgetList() {
		if(Utils.isEmpty(mWidgetDataList)) 
			return;
		
		Collections.sort(mWidgetDataList, widgetOrderComparator);
	}
	
	/**
	 * Sorts by ascending order. When orders are equal, the larger id comes first, so order 2 with
	 * id 9 sorts before order 2 with id 5.
	 */
	Comparator<WidgetData> widgetOrderComparator = new Comparator<WidgetData>() {
		
		@Override
		public int compare(WidgetData o1, WidgetData o2) {
			if(o1.getOrder() < o2.getOrder())
				return -1;
			else if(o1.getOrder() > o2.getOrder())
				return 1;
			else {
				return o1.getId() > o2.getId() ? -1 : 1;
			}
		}
	};
	
	/**
	 * Wallpaper notifications are received by this tab but produce no change to the widget list.
	 */
	@Override
	public void onAddedAndUpdatedWallpaper(WallpaperDBData data) {
	
	}
	
	@Override
	public void onDeletedWallpaper(WallpaperDBData data) {
	
	}
	
	@Override
	public void onDeletedWallpaperList(ArrayList<WallpaperDBData> dataList) {
	
	}
}
