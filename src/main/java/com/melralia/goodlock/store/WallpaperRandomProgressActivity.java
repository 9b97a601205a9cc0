/*
 * Shows progress and outcome for many operations in one dialog-style screen, chosen by the
 * "screen_type" intent extra: building a random wallpaper set through a sync service, re-filtering
 * one set, applying a wallpaper on a background task, downloading a store wallpaper, and
 * confirmation screens for widgets, the viewer, bus stations and withdrawal. onCreate and
 * onNewIntent run initValue, initView and initListener in that order. initValue reads the extras,
 * and initView styles the views and starts the work. Success then arrives through the broadcast
 * receiver, the download callbacks, the helper listener or the task's onPostExecute, and each of
 * these ends in onWallpaperSuccess. The shared step and canGoBack fields gate the buttons and the
 * back key, and onWallpaperSuccess holds the working state on screen for at least two seconds from
 * startTime.
 */
package com.melralia.goodlock.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.melralia.goodlock.BusRouteSelectActivity;
import com.melralia.goodlock.BusStationManageActivity;
import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.DownloadData;
import com.melralia.goodlock.data.RandomWallpaperData;
import com.melralia.goodlock.data.StoreWallpaper;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.data.BusStationSearchRequest;
import com.melralia.goodlock.service.GoodLockSyncService;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BroadcastUtils;
import com.melralia.goodlock.util.DownloadServiceMgr;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperRandomHelper;
import com.melralia.goodlock.util.WallpaperUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class WallpaperRandomProgressActivity extends BaseContentsDialogActivity implements View.OnClickListener {
	private static final String TAG = "WallpaperRandomProgressActivity";

	/**
	 * Selects both the layout styling in updateViewsForScreenType and the meaning of the left and
	 * right buttons; a caller passes one value as the serializable "screen_type" extra.
	 * FailDownloadWallpaper is never sent in by a caller here but is switched to from
	 * DownloadWallpaper when a download fails.
	 */
	public enum ScreenType {
		CreateRandomWallpaper,
		UpdateRandomWallpaperFilter,
		ApplyRandomWallpaper,
		ChangeRandomWallpaperAutoTime,
		ConfirmWallpaper,
		DownloadWallpaper,
		FailDownloadWallpaper,
		ApplyWidget,
		ApplyWidgetOption,
		GoodLockViewerOn,
		ApplyAddViewerMemo,
		ApplyAddViewerBus,
		AddedBusStation,
		Withdrawal,
		ApplyBusRoute,
	}

	/**
	 * Receives completed-count and creation-finished broadcasts for CreateRandomWallpaper; created
	 * in registerReceiver, released in unregisterReceiver.
	 */
	private ProgressReceiver progressReceiver;
	private Button leftBtn, rightBtn;
	private TextView titleText,subText;
	private ProgressBar progressBar;
	/**
	 * Wallpapers to turn into a random set; its size becomes the progress bar maximum, so it must
	 * be loaded by initValue before updateViewsForScreenType runs for CreateRandomWallpaper.
	 */
	private ArrayList<WallpaperDBData> selectedWallpapers;
	private ArrayList<RandomWallpaperData> appliedWallpapers;
	/**
	 * Filter name passed to the service, the helper and the wallpaper-apply call; defaults to
	 * "gradation_black" only in the initValue fallback branch.
	 */
	private String filterType;
	private boolean applyAllFilter = false;
	/**
	 * Reassigned from the intent on each initValue and also switched at runtime between
	 * DownloadWallpaper and FailDownloadWallpaper by the download callbacks.
	 */
	private ScreenType screenType = ScreenType.CreateRandomWallpaper;
	/**
	 * Screen phase shared by the buttons and the back key: 1 while working, 2 when finished but
	 * still inside the two-second minimum display, 3 when the result is shown and input is live.
	 * Several right-button and back actions do nothing unless this is 3.
	 */
	private int step = 1;
	private FrameLayout progressLayout;
	private TextView manageText;
	/**
	 * Wall-clock millis taken when initView starts the work; onWallpaperSuccess subtracts it from
	 * the current time to enforce the two-second minimum.
	 */
	private long startTime = 0;
	/**
	 * Back key is ignored while false; it becomes true only once a result is shown.
	 */
	private boolean canGoBack = false;
	/**
	 * Kept so onDestroy can cancel the ConfirmWallpaper background apply if the screen closes
	 * first.
	 */
	private AsyncTask applyTask;

	@Override
	protected void initValue() {
		super.initValue();

		Intent intent = getIntent();
		screenType = (ScreenType) intent.getSerializableExtra("screen_type");

		// Builds the ContentsData that startDownload later validates; if the "store_wallpaper"
		// extra is missing, mContentsData keeps any earlier value and startDownload then refuses
		// to start when it is null.
		if(screenType == ScreenType.DownloadWallpaper) {
			StoreWallpaper wallpaper = intent.getParcelableExtra("store_wallpaper");
			if(wallpaper != null) {
				mContentsData = new ContentsData("wallpaper", wallpaper.getId(), wallpaper.getWallpaperUrl(), wallpaper.getWallpaperUrl());
			}
		} else if(screenType == ScreenType.ApplyWidget) {
			// The widget row is written to the widget DB as soon as the screen opens; the right
			// button later marks it enabled and updates the same row.
			WidgetData widgetData = intent.getParcelableExtra("widget_data");
			Logger.d(TAG, "Wallpaper thumb url2: " + widgetData.getThumbImgUrl2());
			DBMgr.getInstance().getWidgetDBConnector().addItem(widgetData);
		} else if(screenType == ScreenType.ApplyWidgetOption) {
			WidgetData widgetData = intent.getParcelableExtra("widget_data");
		} else if(screenType == ScreenType.GoodLockViewerOn || screenType == ScreenType.ApplyAddViewerMemo || screenType == ScreenType.ApplyAddViewerBus) {
			// The viewer is switched on here, before any button is pressed; the screen only
			// reports the change.
			AppDataMgr.getInstance().setEnableGoodLockViewer(true);
		} else if(screenType == ScreenType.Withdrawal) {

		} else if(screenType == ScreenType.UpdateRandomWallpaperFilter) {
			RandomWallpaperData randomWallpaperData = intent.getParcelableExtra("selected_random_wallpaper");
			filterType = intent.getStringExtra("filter_type");
		} else {
			selectedWallpapers = intent.getParcelableArrayListExtra("selected_wallpaper_list");
			appliedWallpapers = intent.getParcelableArrayListExtra("applied_wallpaper_list");
			filterType = intent.getStringExtra("filter_type");
			applyAllFilter = intent.getBooleanExtra("apply_all_filter", false);
			if(TextUtils.isEmpty(filterType)) {
				filterType = "gradation_black";
			}
		}

	}
	@Override
	protected void initView() {
		super.initView();
		titleText = (TextView) findViewById(R.id.wallpaper_random_progress_info_txt);
		subText = (TextView) findViewById(R.id.wallpaper_random_progress_info_txt2);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		leftBtn = (Button) findViewById(R.id.left_btn);
		rightBtn = (Button) findViewById(R.id.right_btn);
		progressLayout = (FrameLayout) findViewById(R.id.progress_layout);
		manageText = (TextView) findViewById(R.id.widget_manage_move_txt);

		// Hidden first so that only the branches below that run work show the overlay;
		// CreateRandomWallpaper and DownloadWallpaper rely on the progress bar instead.
		setProgressLayoutVisible(false);

		updateViewsForScreenType();

		// Must be taken before any work starts, or the minimum-display calculation in
		// onWallpaperSuccess would be measured from the wrong point.
		startTime = Calendar.getInstance().getTimeInMillis();
		if(screenType == ScreenType.CreateRandomWallpaper) {
			startRandomWallpaperService();
		} else if(screenType == ScreenType.ConfirmWallpaper) {
			Intent intent = getIntent();
			WallpaperDBData wallpaper = intent.getParcelableExtra("wallpaper");
			boolean isApplyHomescreen = intent.getBooleanExtra("is_apply_homescreen", false);
			boolean isApplyClearInHomescreen = intent.getBooleanExtra("is_apply_clear_in_homescreen", false);
			setProgressLayoutVisible(true);
			applyWallpaperInBackground(wallpaper, isApplyHomescreen, isApplyClearInHomescreen);
		} else if(screenType == ScreenType.DownloadWallpaper) {
			doDownload();
		} else if(screenType == ScreenType.UpdateRandomWallpaperFilter) {
			setProgressLayoutVisible(true);
			RandomWallpaperData randomWallpaperData = getIntent().getParcelableExtra("selected_random_wallpaper");
			startRandomWallpaperHelper(randomWallpaperData, filterType);
		} else {
			setProgressLayoutVisible(true);
			onWallpaperSuccess();
		}
	}

	@Override
	protected void registerReceiver() {
		super.registerReceiver();

		progressReceiver = new ProgressReceiver();
		IntentFilter intentFilter = new IntentFilter("success_wallpaper_creation");
		intentFilter.addAction("changed_completed_count");
		registerReceiver(progressReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void unregisterReceiver() {
		super.unregisterReceiver();

		try {
			if(progressReceiver != null) {
				unregisterReceiver(progressReceiver);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wallpaper_random_progress);

		setBackEnabled(false);
		initValue();
		initView();
		initListener();
	}

	@Override
	public void onBindCompelte() {
		super.onBindCompelte();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Logger.d(TAG, "kht onNewIntent()");

		setIntent(intent);

		initValue();

		initView();

		initListener();
	}

	@Override
	protected void onStop() {
		super.onStop();

		Logger.d(TAG, "kht onStop()");
	}

	@Override
	protected void onPause() {
		super.onPause();

		Logger.d(TAG, "kht onPause()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logger.d(TAG, "kht onDestroy()");

		if(screenType == ScreenType.CreateRandomWallpaper) {
			cancelRandomWallpaperService();
		} else if(screenType == ScreenType.ConfirmWallpaper) {
			if(applyTask != null) applyTask.cancel(true);
		}
	}

	private void setBackEnabled(boolean enabled) {
		canGoBack = enabled;
	}

	private void initListener() {
		manageText.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		if(canGoBack) handleBackAction();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.left_btn:
				handleBackAction();
				break;
			case R.id.right_btn:
				// Random-set screens act only at step 3. If random is not yet the applied
				// wallpaper type and the member has random entries, they switch to it. Otherwise
				// they show a toast when the set is empty, or open the main screen when random is
				// already applied.
				if(screenType == ScreenType.CreateRandomWallpaper || screenType == ScreenType.UpdateRandomWallpaperFilter || screenType == ScreenType.ChangeRandomWallpaperAutoTime) {
					if(step == 3) {
						if(!"random".equals(AppDataMgr.getInstance().getAppliedWallpaperType())) {
							boolean isEmptyData = Utils.isEmpty(DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getItems(AppDataMgr.getInstance().getLoginMemberId()));
							if(isEmptyData) {
								ToastMsgUtils.showCustom(this, R.string.no_regisgered_wallpaper_txt);
								return;
							}

							// Order matters: the type is saved before the "changed_wallpaper"
							// broadcast so receivers read the new value, and result code 1020 is
							// set before finish so the caller receives it.
							AppDataMgr.getInstance().setAppliedWallpaperType("random");
							BroadcastUtils.sendBroadcast(this, "changed_wallpaper");
							setResult(1020);
							finish();
							WallpaperUtils.sendEvent("random");
						} else {
							openGoodLockMain();
						}
					}
				} else if(screenType == ScreenType.ApplyRandomWallpaper || screenType == ScreenType.ConfirmWallpaper ||
						screenType == ScreenType.GoodLockViewerOn || screenType == ScreenType.ApplyAddViewerMemo || screenType == ScreenType.ApplyAddViewerBus) {
					if(screenType == ScreenType.GoodLockViewerOn || screenType == ScreenType.ApplyAddViewerMemo || screenType == ScreenType.ApplyAddViewerBus) {
						ToastMsgUtils.showCustom(this, R.string.memo_applied_display_msg);
					}
					openGoodLockMain();
				} else if(screenType == ScreenType.AddedBusStation) {
					BusStationSearchRequest.BusStation busStation = getIntent().getParcelableExtra("bus_station");
					startBusRouteSelectActivity(busStation);
					finish();
				} else if(screenType == ScreenType.ApplyBusRoute) {
					Intent i = new Intent(WallpaperRandomProgressActivity.this, GoodLockActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else if(screenType == ScreenType.Withdrawal) {
					openGoodLockMain();
				} else if(screenType == ScreenType.DownloadWallpaper) {
					// Step 3 means the download finished, so the stored row is looked up by store
					// id and member id and handed to the confirm screen. Step 1 cancels through
					// the base class, and step 2 is ignored.
					if(step == 3) {
						StoreWallpaper wallpaper = getIntent().getParcelableExtra("store_wallpaper");
						WallpaperDBData newData = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector()
								.getItem("wallpaper", wallpaper.getId(), getMemberIdSafe());
						if(newData != null) {
							startWallpaperConfirm(newData);
						} else {
							Logger.d(TAG, "Wallpaper is null~");
						}
					} else if(step == 1) {
						onClickCancel();
					}
				} else if(screenType == ScreenType.FailDownloadWallpaper) {
					retryDownload();
				} else if(screenType == ScreenType.ApplyWidget) {
					// Enabling happens only on confirm; the row itself was already added in
					// initValue.
					WidgetData widgetData = getIntent().getParcelableExtra("widget_data");
					widgetData.setEnable(true);
					DBMgr.getInstance().getWidgetDBConnector().updateItem(widgetData);
					finishWithWidgetClassName(widgetData.getClassName());
				} else if(screenType == ScreenType.ApplyWidgetOption) {
					WidgetData widgetData = getIntent().getParcelableExtra("widget_data");
					finishWithWidgetClassName(widgetData.getClassName());
				}
				break;
			case R.id.widget_manage_move_txt:
				// Here "where_from" is read as a string. Coming from the main screen reopens it
				// with move_activity 5; any other value, including a missing extra, opens the
				// decoration screen on tab index 1.
				if("GoodLockActivity".equals(getIntent().getStringExtra("where_from"))) {
					Intent i = new Intent(WallpaperRandomProgressActivity.this, GoodLockActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("move_activity", 5);
					startActivity(i);
				} else {
					Intent i = new Intent(WallpaperRandomProgressActivity.this, LockScreenDecorationActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("tab_index_for_decore", 1);
					startActivity(i);
				}
				break;
		}
	}

	/**
	 * Shared by the left button and the back key. Each screen type either goes back to the screen
	 * it came from or finishes with RESULT_OK, and several types do nothing before step 3.
	 */
	private void handleBackAction() {
		if(screenType == ScreenType.CreateRandomWallpaper) {
			if(step == 3) {
				// For this screen type "where_from" is an int; -1 when absent falls to the plain
				// finish.
				int wherefrom = getIntent().getIntExtra("where_from", -1);

				if(wherefrom == 2) {//wallpaperRandomActivity
					startWallpaperRandomActivity();
				} else if(wherefrom == 1) {//lockscreenDecorationActivity
					startLockScreenDecoration(4);
				} else {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		} else if(screenType == ScreenType.UpdateRandomWallpaperFilter || screenType == ScreenType.ChangeRandomWallpaperAutoTime) {
			if(step == 3) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else if(screenType == ScreenType.ConfirmWallpaper) {
			int wherefrom = getIntent().getIntExtra("where_from", -1);
			if(wherefrom == 1) {
				startLockScreenDecoration(-1);
			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else if(screenType == ScreenType.ApplyRandomWallpaper) {
			startLockScreenDecoration(-1);
		} else if(screenType == ScreenType.DownloadWallpaper) {
			if(step == 3) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else if(screenType == ScreenType.ApplyWidgetOption) {
			setResult(Activity.RESULT_OK);
			finish();
		} else if(screenType == ScreenType.Withdrawal) {
			openGoodLockMain();
		} else if(screenType == ScreenType.AddedBusStation) {
			// Here "where_from" is a string; the station management screen is reopened only when
			// the caller was the main screen, and this dialog always finishes.
			String whereFrom = getIntent().getStringExtra("where_from");
			if("GoodLockActivity".equals(whereFrom))
				startBusStationManageActivity();
			finish();
		} else if(screenType == ScreenType.ApplyBusRoute) {
			String whereFrom = getIntent().getStringExtra("where_from");
			if("GoodLockActivity".equals(whereFrom)) {
				startBusStationManageActivity();
			} else {
				startBusStationManageActivity();
			}
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Puts the dialog into its starting look for screenType and resets step. Every finished-type
	 * screen starts with dimmed texts (alpha 0.4) and disabled buttons, which onWallpaperSuccess
	 * later brightens and enables.
	 */
	private void updateViewsForScreenType() {
		if(screenType == ScreenType.CreateRandomWallpaper) {
			step = 1;
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgressDrawable(getDrawable(R.drawable.custom_seek_bar_blue));
			// One progress unit per selected wallpaper. Example: 5 selected and a broadcast
			// completed_count of 3 shows 3/5.
			progressBar.setMax(selectedWallpapers.size());
			progressBar.setProgress(0);

			leftBtn.setVisibility(View.GONE);
			rightBtn.setVisibility(View.VISIBLE);
			titleText.setText(R.string.applying_txt);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			subText.setText(R.string.random_wallpaper_apply_dialog_txt2);
		} else if(screenType == ScreenType.ApplyRandomWallpaper) {
			step = 3;
			progressBar.setVisibility(View.GONE);
			leftBtn.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.VISIBLE);
			titleText.setText(R.string.random_wallpaper_applied_txt);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			subText.setText(R.string.random_wallpaper_apply_dialog_txt2);
			rightBtn.setBackgroundResource(R.drawable.radius_base_btn_blue_selector);
			rightBtn.setText(R.string.baro_confirm_txt);
			// The confirm label uses 20dp text in Korean and 12dp otherwise; the same rule recurs
			// for every confirm button below.
			rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.isKorean(this) ? 20 : 12);
			rightBtn.setTextColor(Utils.getColor(this, R.color.white));

			titleText.setAlpha(0.4f);
			subText.setAlpha(0.4f);
			leftBtn.setEnabled(false);
			rightBtn.setEnabled(false);
		} else if(screenType == ScreenType.UpdateRandomWallpaperFilter || screenType == ScreenType.ChangeRandomWallpaperAutoTime) {
			step = 3;
			progressBar.setVisibility(View.GONE);
			leftBtn.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.VISIBLE);
			titleText.setText(R.string.applying_txt);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			subText.setText(R.string.notification_content);
			leftBtn.setText(R.string.close_txt);
			rightBtn.setBackgroundResource(R.drawable.radius_base_btn_blue_selector);
			rightBtn.setText(R.string.baro_confirm_txt);
			rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.isKorean(this) ? 20 : 12);
			rightBtn.setTextColor(Utils.getColor(this, R.color.white));

			titleText.setAlpha(0.4f);
			subText.setAlpha(0.4f);
			leftBtn.setEnabled(false);
			rightBtn.setEnabled(false);
		} else if(screenType == ScreenType.DownloadWallpaper) {
			step = 1;
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgressDrawable(getDrawable(R.drawable.custom_seek_bar_blue));
			// Starts on a 0 to 100 scale; onDownloadProgress later replaces the max with the
			// service's own value.
			progressBar.setMax(100);
			progressBar.setProgress(0);

			titleText.setText(R.string.download_notification_contents_txt);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			subText.setText(R.string.wallpaper_random_progress_txt2);
			leftBtn.setVisibility(View.GONE);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.radius_gray_btn_selector_25);
			rightBtn.setText(R.string.cancel_txt);
			rightBtn.setTextColor(Utils.getColor(this, R.color.txt_base_color));
			rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		} else if(screenType == ScreenType.FailDownloadWallpaper) {
			titleText.setText(R.string.fail_download_txt);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			subText.setText(R.string.please_retry_txt);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgressDrawable(getDrawable(R.drawable.custom_seek_bar_red));
			leftBtn.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.VISIBLE);
			leftBtn.setText(R.string.close_txt);
			rightBtn.setBackgroundResource(R.drawable.radius_gray_btn_selector_25);
			rightBtn.setText(R.string.retry_txt);
			rightBtn.setTextColor(Utils.getColor(this, R.color.txt_base_color));
			rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		} else if(screenType == ScreenType.ConfirmWallpaper) {
			step = 3;
			progressBar.setVisibility(View.GONE);
			leftBtn.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.VISIBLE);
			titleText.setText(R.string.applying_txt);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			subText.setText(R.string.notification_content);
			leftBtn.setText(R.string.close_txt);
			rightBtn.setBackgroundResource(R.drawable.radius_base_btn_blue_selector);
			rightBtn.setText(R.string.baro_confirm_txt);
			rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.isKorean(this) ? 20 : 12);
			rightBtn.setTextColor(Utils.getColor(this, R.color.white));

			titleText.setAlpha(0.4f);
			subText.setAlpha(0.4f);
			leftBtn.setEnabled(false);
			rightBtn.setEnabled(false);
		} else if(screenType == ScreenType.ApplyWidget) {
			step = 3;
			progressBar.setVisibility(View.GONE);
			// The widget-manage link is shown only on this screen type; its click target is chosen
			// in onClick.
			manageText.setVisibility(View.VISIBLE);
			leftBtn.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.VISIBLE);
			titleText.setText(R.string.completed_buy_txt_before);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			subText.setText(R.string.completed_buy_txt2_before);
			leftBtn.setText(R.string.close_txt);
			rightBtn.setBackgroundResource(R.drawable.radius_base_btn_blue_selector);
			rightBtn.setText(R.string.baro_confirm_txt);
			rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.isKorean(this) ? 20 : 12);
			rightBtn.setTextColor(Utils.getColor(this, R.color.white));

			titleText.setAlpha(0.4f);
			subText.setAlpha(0.4f);
			leftBtn.setEnabled(false);
			rightBtn.setEnabled(false);
		} else if(screenType == ScreenType.ApplyWidgetOption
				|| screenType == ScreenType.GoodLockViewerOn
				|| screenType == ScreenType.ApplyAddViewerMemo
				|| screenType == ScreenType.ApplyAddViewerBus) {
			step = 3;
			progressBar.setVisibility(View.GONE);
			leftBtn.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.VISIBLE);
			titleText.setText(R.string.applying_txt);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			subText.setText(R.string.apply_widget_option_txt2_before);
			leftBtn.setText(R.string.close_txt);
			rightBtn.setBackgroundResource(R.drawable.radius_base_btn_blue_selector);
			rightBtn.setText(R.string.baro_confirm_txt);
			rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.isKorean(this) ? 20 : 12);
			rightBtn.setTextColor(Utils.getColor(this, R.color.white));

			titleText.setAlpha(0.4f);
			subText.setAlpha(0.4f);
			leftBtn.setEnabled(false);
			rightBtn.setEnabled(false);
		} else if(screenType == ScreenType.Withdrawal) {
			// Withdrawal has no left button, so the right button alone leads back to the main
			// screen.
			step = 3;

			progressBar.setVisibility(View.GONE);
			leftBtn.setVisibility(View.GONE);
			rightBtn.setVisibility(View.VISIBLE);

			titleText.setText(R.string.withdrawal_complete_1_txt);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			subText.setText(R.string.withdrawal_complete_2_txt);
			rightBtn.setBackgroundResource(R.drawable.radius_base_btn_blue_selector);
			rightBtn.setText(R.string.ok_txt);
			rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			rightBtn.setTextColor(Utils.getColor(this, R.color.white));

			titleText.setAlpha(0.4f);
			subText.setAlpha(0.4f);
			rightBtn.setEnabled(false);
		} else if(screenType == ScreenType.AddedBusStation || screenType == ScreenType.ApplyBusRoute) {
			step = 3;
			progressBar.setVisibility(View.GONE);
			leftBtn.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.VISIBLE);

			if(screenType == ScreenType.AddedBusStation) {
				titleText.setText(R.string.bus_station_added_txt);
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				subText.setText(R.string.bus_station_added_txt_2);
				subText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				titleText.setTextColor(Utils.getColor(this, R.color.empty_txt_color));
				subText.setTextColor(Utils.getColor(this, R.color.txt_base_color));
			} else {
				titleText.setText(R.string.bus_route_apply_txt);
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				subText.setText(R.string.apply_widget_option_txt2_before);
				subText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				titleText.setTextColor(Utils.getColor(this, R.color.txt_base_color));
				subText.setTextColor(Utils.getColor(this, R.color.empty_txt_color));
			}

			leftBtn.setText(R.string.bus_station_manage_2line_only_eng_txt);
			leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.isKorean(this) ? 17 : 12);
			if(screenType == ScreenType.AddedBusStation) {
				rightBtn.setText(R.string.bus_station_route_add_txt);
				rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			} else {
				rightBtn.setText(R.string.baro_confirm_txt);
				rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.isKorean(this) ? 20 : 12);
			}
			rightBtn.setBackgroundResource(R.drawable.radius_base_btn_blue_selector);
			rightBtn.setTextColor(Utils.getColor(this, R.color.white));

			titleText.setAlpha(0.4f);
			subText.setAlpha(0.4f);
			leftBtn.setEnabled(false);
			rightBtn.setEnabled(false);
		}
	}

	/**
	 * Only the CreateRandomWallpaper receiver calls this; the value is taken as-is against the max
	 * set from selectedWallpapers.
	 */
	private void updateProgress(int completedCount) {
		progressBar.setProgress(completedCount);
	}

	private void startRandomWallpaperService() {
		// Passes the full selection, the currently applied set, the filter and the apply-all flag
		// to the sync service, which reports back through the receiver's two actions.
		Intent intent = new Intent(this, GoodLockSyncService.class);
		intent.setAction("create_random_wallpaper");
		intent.putParcelableArrayListExtra("selected_wallpaper_list", selectedWallpapers);
		intent.putParcelableArrayListExtra("applied_wallpaper_list", appliedWallpapers);
		intent.putExtra("filter_type", filterType);
		intent.putExtra("apply_all_filter", applyAllFilter);
		startService(intent);
	}

	private void cancelRandomWallpaperService() {
		// Sent from onDestroy so the service can stop building a set nobody is waiting for.
		Intent intent = new Intent(this, GoodLockSyncService.class);
		intent.setAction("cancel_random_wallpaper");
		startService(intent);
	}

	private void startRandomWallpaperHelper(RandomWallpaperData randomWallpaperData, String filter) {
		// Runs the re-filter for one random wallpaper set. Progress and start callbacks are left
		// empty, so the overlay is the only feedback, and completion moves the screen to its
		// finished state.
		WallpaperRandomHelper helper = new WallpaperRandomHelper(this, filter);
		helper.setListener(new WallpaperRandomHelper.OnWallpaperRandomListener() {
			@Override
			public void onComplete(boolean success) {
				onWallpaperSuccess();
			}

			@Override
			public void onProgress(int current, int total) {
			}

			@Override
			public void onStart() {
			}
		});
		helper.startWallpaperRandom(randomWallpaperData);
	}

	/**
	 * Moves the screen to its result state in three groups: random-set screens, download screens,
	 * and all other confirmation screens. Each group enables input at once if more than 2000 ms
	 * have passed since startTime; otherwise it sets step 2 and posts the rest for the remaining
	 * time. Example: finishing 500 ms in waits 1500 ms more; finishing exactly 2000 ms in posts
	 * with a 0 ms delay.
	 */
	private void onWallpaperSuccess() {
		Logger.d(TAG, "successWallpaper() " + progressBar.getMax());
		if(screenType == ScreenType.CreateRandomWallpaper
				|| screenType == ScreenType.UpdateRandomWallpaperFilter
				|| screenType == ScreenType.ChangeRandomWallpaperAutoTime) {
			// Both values are read once here and also used inside the delayed runnable, so the
			// gray "empty" button styling reflects the state at completion time.
			boolean isEmptyData = Utils.isEmpty(DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getItems(AppDataMgr.getInstance().getLoginMemberId()));
			boolean isAppliedRandom = "random".equals(AppDataMgr.getInstance().getAppliedWallpaperType());
			if(screenType == ScreenType.UpdateRandomWallpaperFilter) {
				titleText.setText(R.string.wallpaper_random_applied_filter_txt);
			} else if(screenType == ScreenType.ChangeRandomWallpaperAutoTime) {
				titleText.setText(R.string.wallpaper_random_complete_txt);
			} else {
				titleText.setText(R.string.wallpaper_random_complete_txt);
			}

			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			if(isAppliedRandom) {
				subText.setText(R.string.current_random_wallpaper_txt);
				subText.setTextColor(Utils.getColor(this, R.color.info_red_color));
			} else if(isEmptyData) {
				subText.setText(R.string.no_regisgered_wallpaper_txt);
				subText.setTextColor(Utils.getColor(this, R.color.info_red_color));
			} else {
				subText.setText(R.string.random_wallpaper_apply_dialog_txt2);
			}
			progressBar.setVisibility(View.GONE);
			leftBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.radius_base_btn_blue_selector);
			rightBtn.setTextColor(Utils.getColor(this, R.color.white));
			if("random".equals(AppDataMgr.getInstance().getAppliedWallpaperType())) {
				rightBtn.setText(R.string.baro_confirm_txt);
				rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.isKorean(this) ? 20 : 12);
			} else if(isEmptyData) {
				rightBtn.setText(R.string.apply_to_random_wappaper_btn_txt);
				rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			} else {
				rightBtn.setText(R.string.apply_to_random_wappaper_btn_txt);
				rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}

			long interval = Calendar.getInstance().getTimeInMillis() - startTime;
			if(interval > 2000) {
				step = 3;
				leftBtn.setEnabled(true);
				rightBtn.setEnabled(true);
				titleText.setAlpha(1.0f);
				subText.setAlpha(1.0f);
				// An empty set keeps the button enabled but styled gray; the click handler then
				// shows the no-wallpaper toast instead of switching.
				if(isEmptyData) {
					rightBtn.setBackgroundResource(R.drawable.radius_gray_btn_selector_25);
					rightBtn.setTextColor(Utils.getColor(this, R.color.disable_color));
				}

				setBackEnabled(true);
				setProgressLayoutVisible(false);
			} else {
				step = 2;
				titleText.setAlpha(0.4f);
				subText.setAlpha(0.4f);
				leftBtn.setEnabled(false);
				rightBtn.setEnabled(false);

				// The null checks guard the views inside the delayed run.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						step = 3;
						if(leftBtn != null) {
							leftBtn.setEnabled(true);
						}
						
						if(rightBtn != null) {
							rightBtn.setEnabled(true);
							if(isEmptyData) {
								rightBtn.setBackgroundResource(R.drawable.radius_gray_btn_selector_25);
								rightBtn.setTextColor(Utils.getColor(getBaseContext(), R.color.txt_base_disable_color));
							}
						}
						
						if(titleText != null) {
							titleText.setAlpha(1.0f);
						}
						
						if(subText != null) {
							subText.setAlpha(1.0f);
						}

						setBackEnabled(true);
						setProgressLayoutVisible(false);
					}
				}, 2000 - interval);
			}
		} else if(screenType == ScreenType.DownloadWallpaper
				|| screenType == ScreenType.FailDownloadWallpaper) {
			// Collapses a finished retry back to DownloadWallpaper so the right button takes the
			// step 3 confirm path.
			screenType = ScreenType.DownloadWallpaper;
			titleText.setText(R.string.complete_download_txt);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			subText.setText(R.string.notification_content);
			progressBar.setVisibility(View.GONE);
			leftBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.radius_base_btn_blue_selector);
			rightBtn.setTextColor(Utils.getColor(this, R.color.white));
			rightBtn.setText(R.string.apply_to_random_wappaper_btn_txt);//랜덤배경화면 반영하기
			rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

			long interval = Calendar.getInstance().getTimeInMillis() - startTime;
			// When this branch is taken, nothing here re-enables buttons or brightens texts; they
			// keep whatever state updateViewsForScreenType left.
			if(interval > 2000) {
				step = 3;
				setBackEnabled(true);
			} else {
				step = 2;
				titleText.setAlpha(0.4f);
				subText.setAlpha(0.4f);
				leftBtn.setEnabled(false);
				rightBtn.setEnabled(false);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						step = 3;
						if(leftBtn != null) {
							leftBtn.setEnabled(true);
						}
						if(rightBtn != null) {
							rightBtn.setEnabled(true);
						}
						if(titleText != null) {
							titleText.setAlpha(1.0f);
						}
						if(subText != null) {
							subText.setAlpha(1.0f);
						}
						setBackEnabled(true);
					}
				}, 2000 - interval);
			}
		} else {
			long interval = Calendar.getInstance().getTimeInMillis() - startTime;
			if(interval > 2000) {
				step = 3;
				// Swaps in the "after" texts only at step 3, so the dimmed "before" texts from
				// updateViewsForScreenType stay up during the minimum-display wait.
				updateInfoTexts();
				titleText.setAlpha(1.0f);
				subText.setAlpha(1.0f);
				leftBtn.setEnabled(true);
				rightBtn.setEnabled(true);
				setProgressLayoutVisible(false);
				setBackEnabled(true);
			} else {
				step = 2;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						step = 3;
						updateInfoTexts();
						if(titleText != null) {
							titleText.setAlpha(1.0f);
						}
						if(subText != null) {
							subText.setAlpha(1.0f);
						}
						if(leftBtn != null) {
							leftBtn.setEnabled(true);
						}
						if(rightBtn != null) {
							rightBtn.setEnabled(true);
						}
						setProgressLayoutVisible(false);
						setBackEnabled(true);
					}
				}, 2000 - interval);
			}
		}
	}
	/**
	 * Sets final texts for non-wallpaper confirmation screens. ApplyWidget is handled in its own
	 * if so it can change both lines; the other types fall into the else-if chain below.
	 */
	private void updateInfoTexts() {
		if(screenType == ScreenType.ApplyWidget) {
			titleText.setText(R.string.completed_buy_txt_after);
			subText.setText(R.string.completed_buy_txt2_after);
		}

		if(screenType == ScreenType.ApplyWidgetOption) {
			titleText.setText(R.string.apply_widget_option_txt_before);
		} else if(screenType == ScreenType.ConfirmWallpaper) {
			titleText.setText(R.string.applied_to_wallpaper_txt);
			subText.setText(R.string.notification_content);
		} else if(screenType == ScreenType.GoodLockViewerOn
				|| screenType == ScreenType.ApplyAddViewerMemo
				|| screenType == ScreenType.ApplyAddViewerBus) {
			titleText.setText(R.string.memo_applied_1_txt);
			if(screenType == ScreenType.GoodLockViewerOn) {
				subText.setText(R.string.viewer_applied_2_txt);
			} else if(screenType == ScreenType.ApplyAddViewerMemo) {
				subText.setText(R.string.viewer_memo_applied_2_txt);
			} else if(screenType == ScreenType.ApplyAddViewerBus) {
				subText.setText(R.string.viewer_bus_applied_2_txt);
			}
		}
	}

	/**
	 * Inner class, so it calls straight into the activity's methods. A missing count extra reads
	 * as 0 and resets the bar.
	 */
	class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("changed_completed_count".equals(action)) {
				int completedCount = intent.getIntExtra("completed_count", 0);
				updateProgress(completedCount);
			} else if("success_wallpaper_creation".equals(action)) {
				onWallpaperSuccess();
			}
		}
	}

	/**
	 * Null-safe because it can be reached before initView has bound progressLayout.
	 */
	private void setProgressLayoutVisible(boolean visible) {
		if(progressLayout != null) progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Any failure reading the profile, such as a missing profile, yields -1 instead of an
	 * exception; download and DB lookups then run with member id -1.
	 */
	private long getMemberIdSafe() {
		long memberId = -1;
		try {
			memberId = AppDataMgr.getInstance().getProfile().getMemberId();
		} catch(Exception ex) {
			ex.printStackTrace();
			memberId = -1;
		}
		return memberId;
	}

	private void startWallpaperRandomActivity() {
		Intent wallpaperRandomIntent = new Intent(WallpaperRandomProgressActivity.this, WallpaperRandomActivity.class);
		// SINGLE_TOP plus CLEAR_TOP reuses an existing instance and removes screens above it;
		// "is_need_refresh" asks it to reload the list.
		wallpaperRandomIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		wallpaperRandomIntent.putExtra("is_need_refresh", true);
		startActivity(wallpaperRandomIntent);
	}

	/**
	 * Resets the screen type first so updateViewsForScreenType restores the blue progress bar,
	 * step 1 and the cancel button before the new download begins.
	 */
	private void retryDownload() {
		screenType = ScreenType.DownloadWallpaper;
		updateViewsForScreenType();
		doDownload();
	}

	private void logDownloadEvent() {
		GoodLockApplication.getFirebaseAnalytics().logEvent("wallpaper_download", new Bundle());
	}

	@Override
	protected AdSize getFacebookAdSize() {
		return AdSize.RECTANGLE_HEIGHT_250;
	}

	@Override
	protected String getFacebookPlaceId() {
		return getString(R.string.audience_network_placement_id_for_big_banner);
	}

	@Override
	protected String getAdFitClientId() {
		// Uses the development ad unit when dev mode is on, otherwise the release one.
		return getString(AppDataMgr.getInstance().isDevMode() ? R.string.adfit_dev_top_banner_id : R.string.adfit_top_banner_id);
	}

	@Override
	protected void doBuy() {
	}

	@Override
	protected void doDownload() {
		if(startDownload()) {
			logDownloadEvent();
		} else {
			Logger.e(TAG, "do not start download.");
		}
	}

	/**
	 * Checks the ContentsData from initValue and hands a DownloadData to the download service. It
	 * returns false, after logging, when the data is null, the product id is 0 or negative, or the
	 * title is empty.
	 */
	private boolean startDownload() {
		Logger.d(TAG, "startDownload()");
		if (mContentsData == null) {
			Logger.e(TAG, "Invalid value1.");
			return false;
		}
		String productType = mContentsData.productType;
		long productId = mContentsData.productId;
		String title = mContentsData.title;
		String thumbUrl = mContentsData.imageUrl;
		if (productId <= 0) {
			Logger.e(TAG, "Invalid value2.");
			return false;
		}

		if (TextUtils.isEmpty(title)) {
			Logger.e(TAG, "Invalid value3.");
			return false;
		}

		DownloadData downloadData = new DownloadData();
		downloadData.setProductType(productType);
		downloadData.setProductId(productId);
		downloadData.setUrl(title);
		downloadData.setThumbUrl(thumbUrl);
		// Member id comes from getMemberIdSafe, so a missing profile still starts the download
		// with -1.
		downloadData.setMemberId(getMemberIdSafe());

		DownloadServiceMgr.getInstance().startDownloadService(getBaseContext(), "action_download_start", downloadData);

		return true;
	}

	@Override
	public void onStartDownload(DownloadData downloadData) {
		super.onStartDownload(downloadData);
		Logger.d(TAG, "kht onStartDownload()");
	}

	@Override
	protected void onDownloadProgress(int max, int progress) {
		Logger.d(TAG, "kht onDownloadProgress() max: " + max + " , progress: " + progress);
		progressBar.setMax(max);
		progressBar.setProgress(progress);
	}

	@Override
	public void onSuccessDownload(DownloadData downloadData) {
		super.onSuccessDownload(downloadData);
		// Fills the bar fully even if the last progress report fell short of the max.
		progressBar.setMax(100);
		progressBar.setProgress(100);
	}

	@Override
	public void onFailDownload(DownloadData downloadData) {
		super.onFailDownload(downloadData);
		Logger.d(TAG, "kht onFailDownload()");
		// Switches to the failure screen so the right button becomes retry; step is left
		// unchanged.
		screenType = ScreenType.FailDownloadWallpaper;
		updateViewsForScreenType();
	}

	@Override
	public void onSuccessFinal(DownloadData downloadData) {
		super.onSuccessFinal(downloadData);
		Logger.d(TAG, "kht onSuccessFinal()");

		// Defers the success transition by 50 ms instead of running it inside this callback.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onWallpaperSuccess();
			}
		}, 50);
	}

	private void openGoodLockMain() {
		openGoodLockMainWithWidget(false, null);
	}

	/**
	 * Both paths bring the existing main screen forward. With recreate, it receives the widget
	 * class to show; otherwise it receives "is_change_bg". The viewer id is always forwarded, with
	 * -1 when absent.
	 */
	private void openGoodLockMainWithWidget(boolean isNeedRecreate, String widgetClassName) {
		Intent i = new Intent(WallpaperRandomProgressActivity.this, GoodLockActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if(isNeedRecreate) {
			i.putExtra("is_need_recreate", true);
			i.putExtra("show_widget_class_name", widgetClassName);
		} else {
			i.putExtra("is_change_bg", true);
		}
		i.putExtra("viewer_id", getIntent().getLongExtra("viewer_id", -1));
		startActivity(i);
	}

	private void finishWithWidgetClassName(String className) {
		// Result code 1018 is set before finish so the caller sees it. CLEAR_TASK then starts the
		// main screen as a new task showing the given widget, and the zero transitions suppress
		// the switch animation.
		setResult(1018);
		finish();
		Intent i = new Intent(WallpaperRandomProgressActivity.this, GoodLockActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("show_widget_class_name", className);
		startActivity(i);
		overridePendingTransition(0,0);
	}

	/**
	 * Passes moveActivity through unchanged; callers here use 4 after a random set is created and
	 * -1 otherwise.
	 */
	private void startLockScreenDecoration(int moveActivity) {
		Intent i = new Intent(WallpaperRandomProgressActivity.this, LockScreenDecorationActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("move_activity", moveActivity);
		startActivity(i);
	}

	private void startWallpaperConfirm(WallpaperDBData wallpaper) {
		Intent intent = new Intent(WallpaperRandomProgressActivity.this, WallpaperConfirmActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("applied_wallpaper_type", "wallpaper");
		intent.putExtra("wallpaper", wallpaper);
		intent.putExtra("first_ad_type", Constants.ADType.Applovin);

		// Started for result with request code 1065; the type "wallpaper" marks it as a single
		// wallpaper rather than a random set.
		startActivityForResult(intent, 1065);
	}

	/**
	 * Builds the filtered wallpaper off the main thread and stores the result. The success field
	 * carries the outcome from doInBackground to onPostExecute, which runs on the main thread.
	 */
	private void applyWallpaperInBackground(final WallpaperDBData wallpaper, final boolean isApplyHomescreen, final boolean isApplyClearInHomescreen) {
		applyTask = new AsyncTask<Void, Void, Void>() {
			boolean success = true;

			@Override
			protected void onPreExecute() {

				setProgressLayoutVisible(true);
			}

			@Override
			protected Void doInBackground(Void... voids) {
				String[] photos = WallpaperUtils.createWallpaperAppliedFilterAndApplyHomescreen(WallpaperRandomProgressActivity.this, wallpaper, filterType, isApplyHomescreen, isApplyClearInHomescreen);

				// Both returned paths must be non-empty. For a video wallpaper the first path is
				// replaced by the wallpaper's own image path, while the second path is kept.
				if(!TextUtils.isEmpty(photos[0]) && !TextUtils.isEmpty(photos[1])) {
					if("video".equals(wallpaper.getType())) {
						photos[0] = wallpaper.getWallpaperImgPath();
					}

					// Saved paths and filter come first, then the applied type, id and home-screen
					// flags, then a wallpaper signature update; this all happens before the
					// broadcast in onPostExecute, so receivers see the new values.
					SharedpreferenceUtils.getInstance().setValue("my_photo_file", photos[0]);
					SharedpreferenceUtils.getInstance().setValue("my_photo_blur_file", photos[1]);
					SharedpreferenceUtils.getInstance().setValue("my_photo_filter_type", filterType);

					AppDataMgr.getInstance().setAppliedWallpaperType(wallpaper.getType());
					AppDataMgr.getInstance().setAppliedWallpaperId(wallpaper.getId());
					AppDataMgr.getInstance().setAppliedHomeScreen(isApplyHomescreen);
					AppDataMgr.getInstance().setAppliedClearInHomeScreen(isApplyClearInHomescreen);
					GLUtils.addOrUpdateSignature("wallpaper", 1L);
				} else {
					success = false;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// On success the dialog moves to its result state and then announces the change.
				// On failure it shows a toast and closes without a result.
				if(success) {
					onWallpaperSuccess();
					BroadcastUtils.sendBroadcast(WallpaperRandomProgressActivity.this, "changed_wallpaper");
				} else {
					ToastMsgUtils.showCustom(getBaseContext(), R.string.not_apply_msg);
					finish();
				}
			}
		}.execute();
	}

	private void startBusStationManageActivity() {
		Intent busStationManageActivity = new Intent(WallpaperRandomProgressActivity.this, BusStationManageActivity.class);
		busStationManageActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Forwards the caller's "where_from" string unchanged, including null.
		busStationManageActivity.putExtra("where_from", getIntent().getStringExtra("where_from"));
		startActivity(busStationManageActivity);
	}

	private void startBusRouteSelectActivity(BusStationSearchRequest.BusStation busStation) {
		Intent busRouteSelectActivity = new Intent(WallpaperRandomProgressActivity.this, BusRouteSelectActivity.class);
		busRouteSelectActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		busRouteSelectActivity.putExtra("station_region_type", busStation.getRegionType());
		busRouteSelectActivity.putExtra("station_ars_id", busStation.getArsId());
		// hasExtra avoids calling equals when the extra is missing. Any value other than
		// "GoodLockActivity" is replaced by this activity's name so the route screen knows where
		// it was opened from.
		if(getIntent().hasExtra("where_from") && getIntent().getStringExtra("where_from").equals("GoodLockActivity")) {
			busRouteSelectActivity.putExtra("where_from", "GoodLockActivity");
		} else {
			busRouteSelectActivity.putExtra("where_from", "WallpaperRandomProgressActivity");
		}
		startActivity(busRouteSelectActivity);
	}

}
