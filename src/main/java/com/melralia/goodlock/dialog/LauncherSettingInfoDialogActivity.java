/*
 * Informational dialog about launcher settings with OK and cancel buttons: OK returns RESULT_OK,
 * and cancel closes with no result. A click from any other view, including the outer layout
 * registered in setListeners, hits the default branch and leaves the dialog open.
 */
package com.melralia.goodlock.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melralia.goodlock.R;

public class LauncherSettingInfoDialogActivity extends BaseDialogActivity implements View.OnClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = LauncherSettingInfoDialogActivity.class.getSimpleName();
	

	private TextView okText;
	private TextView cancelText;
	
	private void prepareData(){
	}

	private void setListeners(){
		mMainLayout.setOnClickListener(this);
		
		okText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		this.okText = (TextView)findViewById(R.id.ok_btn_txt);
		this.cancelText = (TextView)findViewById(R.id.cancel_btn_txt);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.ok_btn_txt:
			setResult(RESULT_OK);
			break;
		case R.id.cancel_btn_txt:
			break;
		default:
			return ;
		}
		
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_launcher_setting_info_dialog);
		
		prepareData();
		
		initView();
		
		setListeners();
	}
}
