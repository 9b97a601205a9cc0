/*
 * Lets the user choose whether the status bar is shown, keeping the choice in isHidden until OK is
 * pressed. onCreate loads the saved flag, then finds the views and draws the toggle from it, then
 * sets listeners. The toggle only flips the field and its image, back and cancel close without
 * saving, and OK saves the flag and relaunches GoodLockActivity.
 */
package com.melralia.goodlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.melralia.goodlock.util.Utils;

public class StatusBarVisibleSettingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = StatusBarVisibleSettingActivity.class.getSimpleName();

	private LinearLayout backLayout;
	private ImageButton toggleButton;
	
	/**
	 * true means the status bar is hidden; the toggle shows lock_setting_off in that case.
	 */
	private boolean isHidden = false;

	// ///////////////////////////////////////
	// private
	// ///////////////////////////////////////
	private void launchGoodLock(boolean isFullMode) {
		final Intent intent = new Intent(this, GoodLockActivity.class);
		// CLEAR_TOP with SINGLE_TOP hands the intent to an existing GoodLockActivity instead of a
		// new instance and clears the screens above it. The theme extra is the full-screen theme
		// when the bar is hidden, e.g. isHidden true sends Theme_Lockscreen_Full.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int theme = (isFullMode)? R.style.Theme_Lockscreen_Full : R.style.Theme_Lockscreen;
		intent.putExtra("lockscreen_theme", theme);
		startActivity(intent);
	}
	
	private void loadState() {
		isHidden = Utils.isNotStatusBar();
	}
	
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		toggleButton = (ImageButton) findViewById(R.id.status_bar_visible_on_off_btn);
		
		updateToggleImage();
	}

	private void setListeners() {
		backLayout.setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}
	
	private void updateToggleImage() {
		toggleButton.setBackgroundResource((isHidden)? R.drawable.lock_setting_off : R.drawable.lock_setting_on);
	} 	

	// ///////////////////////////////////////
	// override
	// ///////////////////////////////////////
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
			
		case R.id.status_bar_visible_on_off_btn:
			isHidden = !isHidden;
			updateToggleImage();
			break;
			
		case R.id.cancel_btn:
			finish();
			break;
			
		case R.id.ok_btn: //goodlock으로 이동처리
			// The flag is stored before the launch, so it is already saved when GoodLockActivity
			// gets the intent.
			Utils.setNotStatusBar(isHidden);
			launchGoodLock(isHidden);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status_bar_visible_setting);
		
		try {
			loadState();
			initViews();
			setListeners();
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
