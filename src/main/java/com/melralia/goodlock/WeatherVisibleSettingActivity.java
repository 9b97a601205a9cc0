/*
 * Lets the user show or hide the weather, keeping the choice in isHidden until OK stores it
 * through Utils.setNotWeather and closes the screen; back and cancel close without storing.
 * onCreate loads the saved flag before initViews, so the toggle image starts from the stored
 * state.
 */
package com.melralia.goodlock;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.melralia.goodlock.util.Utils;

public class WeatherVisibleSettingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = WeatherVisibleSettingActivity.class.getSimpleName();

	private LinearLayout backLayout;
	private ImageButton toggleButton;
	
	/**
	 * true means weather hidden, the same sense as Utils.isNotWeather; the toggle shows
	 * lock_setting_off for it.
	 */
	private boolean isHidden = false;

	// ///////////////////////////////////////
	// private
	// ///////////////////////////////////////
	private void loadState() {
		isHidden = Utils.isNotWeather();
	}
	
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		toggleButton = (ImageButton) findViewById(R.id.visible_on_off_btn);
		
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
			
		case R.id.visible_on_off_btn:
			// A tap only flips the pending value and its image; nothing is stored until OK.
			isHidden = !isHidden;
			updateToggleImage();
			break;
			
		case R.id.cancel_btn:
			finish();
			break;
			
		case R.id.ok_btn: //적용 및 닫기
			// OK here just stores the flag and finishes, without relaunching GoodLockActivity.
			Utils.setNotWeather(isHidden);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather_visible_setting);
		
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
