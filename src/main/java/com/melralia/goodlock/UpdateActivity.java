/*
 * Shows a notice image, Korean when Utils.isKorean is true and English otherwise, over a
 * full-screen layout. Tapping the outer layout or the OK area closes it, and tapping the setting
 * area opens LockSettingActivity and then closes this screen.
 */
package com.melralia.goodlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melralia.goodlock.appLock.LockSettingActivity;
import com.melralia.goodlock.util.Utils;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = UpdateActivity.class.getSimpleName();

	private FrameLayout mainLayout;
	private FrameLayout contentLayout;
	private ImageView contentImage;
	private View settingTouchArea;
	private View okTouchArea;
	
	// ///////////////////////////////////////
	// private
	// ///////////////////////////////////////
	private void initViews() {
		mainLayout = (FrameLayout)findViewById(R.id.main_layout);
		contentLayout = (FrameLayout)findViewById(R.id.content_layout);
		contentImage = (ImageView)findViewById(R.id.content);
		settingTouchArea = findViewById(R.id.setting_touch_area);
		okTouchArea = findViewById(R.id.ok_touch_area);
		
		boolean isKorea = Utils.isKorean(this);
		if(isKorea) {
			contentImage.setBackgroundResource(R.drawable.noti_lock_ko);
		}
		else {
			contentImage.setBackgroundResource(R.drawable.noti_lock_en);
		}
	}
	
	private void setListeners() {
		mainLayout.setOnClickListener(this);
		// A null listener still makes the content layout clickable, so taps inside it stop there
		// and do not reach mainLayout, whose click would close the screen.
		contentLayout.setOnClickListener(null);
		// The image reports to onClick, which has no case for its id, so a tap on it closes
		// nothing.
		contentImage.setOnClickListener(this);
		settingTouchArea.setOnClickListener(this);
		okTouchArea.setOnClickListener(this);
	}
	
	private void openLockSetting() {
		Intent intent = new Intent(this, LockSettingActivity.class);
		startActivity(intent);
	}
	// ///////////////////////////////////////
	// override
	// ///////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		
		initViews();
		setListeners();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.main_layout:
			case R.id.ok_touch_area:
				finish();
				break;
				
			case R.id.setting_touch_area:
				// LockSettingActivity is started before finish, so it opens as this notice closes
				// rather than the notice remaining behind it.
				openLockSetting();
				finish();
				break;
		}
	}
}
