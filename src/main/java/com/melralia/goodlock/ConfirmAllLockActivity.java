/*
 * Presents AllLockView as a dialog-style activity so the user can unlock everything by pattern,
 * voice or PIN. It draws over either a near-opaque black background or the wallpaper, as chosen by
 * intent extras. initValue must run before initView, which reads both flags. Results arrive
 * through the listener set in initListener. Success sets the release flag on LockScreenUtil, logs
 * an analytics event and returns RESULT_OK. The other callbacks show the PIN button, return to
 * GoodLockActivity, or launch the home screen with a move_activity extra and close this screen
 * after 300 ms.
 */
package com.melralia.goodlock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.dialog.BaseDialogActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;
import com.melralia.goodlock.view.AllLockView;

public class ConfirmAllLockActivity extends BaseDialogActivity {

	private static final String TAG = "ConfirmAllLockActivity";

	private FrameLayout container;
	private ImageView mainImage;
	private ImageView blurImage;


	private AllLockView allLockView;
	private Bitmap bitmap;



	/**
	 * 전체 잠금해제 백그라운드 화면
	 */
	private boolean isBlackBg = false;

	/**
	 * Set from "is_above_os_lockscreen". When true, the white-app layout is shown, and finishing
	 * returns to GoodLockActivity instead of only closing this screen.
	 */
	private boolean isAboveOsLockscreen = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate()");

		setContentView(R.layout.activity_minihome_confirm_lock);

		try {
			initValue();
			initView();
			initListener();

		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	private void initValue() {
		isBlackBg = getIntent().getBooleanExtra("is_black_bg", false);
		isAboveOsLockscreen = getIntent().getBooleanExtra("is_above_os_lockscreen", false);
	}

	@Override
	protected void checkTopPackage() {
		// The inherited check runs only while Utils.isLockScreen reports true; otherwise it is
		// skipped entirely.
		if (Utils.isLockScreen(this)) {
			super.checkTopPackage();
		}
	}


	@Override
	protected void initView() {
		container = findViewById(R.id.main_layout);
		mainImage = findViewById(R.id.main_img);
		blurImage = findViewById(R.id.blur_above_img);


		allLockView = new AllLockView(this);
		allLockView.updateColorType(Constants.ColorType.White_trans);
		allLockView.showLogoLayout();
		if (isAboveOsLockscreen) {
			allLockView.showWhiteAppLayout();
		}
		container.addView(allLockView);

		// With the black background the container is 95% opaque; otherwise WallpaperUtils loads
		// the wallpaper into the main and blur images.
		if (isBlackBg) {
			container.setBackgroundColor(Utils.getColor(this, R.color.black));
			container.setAlpha(0.95f);
		} else {
			WallpaperUtils.setWallpaperImg(this, null, mainImage, blurImage);

		}

		allLockView.showLogoLayout();
		if (isAboveOsLockscreen) {
			allLockView.showWhiteAppLayout();
		}
	}


	private void initListener() {
		allLockView.setListener(new AllLockView.OnAllLockResultListener() {
			@Override
			public void onSuccess(AllLockView.ViewMode viewMode) {
				// The release flag is set before the result is reported and the activity closes.
				LockScreenUtil.getInstance().setReleaseAllLock(true);

				logReleaseEvent(viewMode);

				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onWrong() {

				// The logo is hidden only when both pattern and voice locks are enabled, while the
				// PIN button appears after every wrong attempt.
				if (AppDataMgr.getInstance().isEnablePatternLock() && AppDataMgr.getInstance().isEnableVoiceLock()) {
					allLockView.hideLogo();
				}

				allLockView.showPinNumberBtn(true);
			}

			@Override
			public void onFinish() {
				if (isAboveOsLockscreen) {
					returnToGoodLock();
				} else {
					finish();
				}

			}

			@Override
			public void onClickLogo() {
				launchHomeScreen(2);

			}

			@Override
			public void onClickRegisterWhiteApp() {
				launchHomeScreen(1);
			}
		});
	}

	private void returnToGoodLock() {

		Intent intent = new Intent(this, GoodLockActivity.class);
		// REORDER_TO_FRONT brings an existing GoodLockActivity forward instead of stacking another
		// instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);


		// This activity finishes 300 ms after the start request, through a Handler on the calling
		// thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 300);
	}


	private void logReleaseEvent(AllLockView.ViewMode viewMode) {
		FirebaseAnalytics analytics = GoodLockApplication.getFirebaseAnalytics();
		Bundle bundle = new Bundle();

		// Any other view mode logs the event with an empty bundle.
		if (viewMode == AllLockView.ViewMode.PATTERN) {
			bundle.putString("event_type", "pattern");
		} else if (viewMode == AllLockView.ViewMode.VOICE) {
			bundle.putString("event_type", "voice");
		} else if (viewMode == AllLockView.ViewMode.PIN) {
			bundle.putString("event_type", "pin");
		}

		analytics.logEvent("lockscreen_release", bundle);
	}


	private void launchHomeScreen(final int moveActivity) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only positive values add the extra; the logo passes 2 and the register button passes 1.
		if (moveActivity > 0) {
			intent.putExtra("move_activity", moveActivity);
		}

		startActivity(intent);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();

			}
		}, 300);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}
