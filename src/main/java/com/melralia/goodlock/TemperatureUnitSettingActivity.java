/*
 * Lets the user pick Celsius or Fahrenheit and stores the choice under the
 * "is_temperature_fahrenheit" key only when OK is pressed. onCreate reads the stored value, finds
 * the views and checks the matching radio button, then sets listeners. A radio tap only changes
 * isFahrenheit, and back or cancel close without storing anything.
 */
package com.melralia.goodlock;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.melralia.goodlock.util.SharedpreferenceUtils;

public class TemperatureUnitSettingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = TemperatureUnitSettingActivity.class.getSimpleName();

	private LinearLayout backLayout;
	private RadioButton celsiusButton;
	private RadioButton fahrenheitButton;
	
	/**
	 * false means Celsius; it starts from the stored flag and is written back only by saveState.
	 */
	private boolean isFahrenheit = false;

	// ///////////////////////////////////////
	// private
	// ///////////////////////////////////////

	private void loadState() {
		// SettingActivity watches this same key, so saving here redraws that list.
		isFahrenheit = SharedpreferenceUtils.getInstance().getBooleanValue("is_temperature_fahrenheit");
	}
	
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		celsiusButton = (RadioButton) findViewById(R.id.group_c_rb);
		fahrenheitButton = (RadioButton) findViewById(R.id.group_f_rb);
		
		updateRadioButtons();
	}

	private void setListeners() {
		backLayout.setOnClickListener(this);
		celsiusButton.setOnClickListener(this);
		fahrenheitButton.setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}
	
	private void updateRadioButtons() {
		// Only the button matching the loaded value is checked here, e.g. a stored true checks
		// fahrenheitButton.
		if (isFahrenheit) {
			fahrenheitButton.setChecked(true);
		}
		else {
			celsiusButton.setChecked(true);
		}
	} 	

	private void saveState() {
		SharedpreferenceUtils.getInstance().setValue("is_temperature_fahrenheit", Boolean.valueOf(isFahrenheit));
	}
	
	// ///////////////////////////////////////
	// override
	// ///////////////////////////////////////
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.back_layout:
				finish();
				break;
				
			case R.id.cancel_btn:
				finish();
				break;
				
			case R.id.ok_btn:
				// The value is stored before finish, and only on this path; back and cancel drop a
				// changed choice.
				saveState();
				finish();
				break;
				
			// Radio taps only change the pending value, which saveState writes when OK is pressed.
			case R.id.group_c_rb: //'섭씨'
				isFahrenheit = false;
				break;
				
			case R.id.group_f_rb: //'화씨'
				isFahrenheit = true;
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temperature_unit_setting);
		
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
