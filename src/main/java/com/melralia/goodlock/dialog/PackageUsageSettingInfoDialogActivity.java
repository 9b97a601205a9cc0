/*
 * Explains why usage access is needed and sends the user to the system usage access settings
 * screen. OK opens that screen with request code 1234. When the user comes back, onActivityResult
 * checks the permission and returns RESULT_OK and closes only if access is now granted; otherwise
 * the dialog stays open for another try.
 */
package com.melralia.goodlock.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

public class PackageUsageSettingInfoDialogActivity extends BaseDialogActivity implements View.OnClickListener {
	
	private static final String TAG = PackageUsageSettingInfoDialogActivity.class.getSimpleName();
	
	private ImageView infoImage;
	
	private TextView descriptionText;
	private Button okButton;
	
	private void prepareData(){
	}

	private void setListeners(){
		mMainLayout.setOnClickListener(this);
		
		okButton.setOnClickListener(this);
	}
	
	private void openUsageSettings(){
		Intent settingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // The settings screen's own result code is ignored; onActivityResult checks the grant
        // directly instead.
        startActivityForResult(settingsIntent, 1234);
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		this.infoImage = (ImageView)findViewById(R.id.info_img);
		
		this.descriptionText = (TextView)findViewById(R.id.package_usage_setting_info2_txt);
		this.okButton = (Button)findViewById(R.id.ok_btn);
		
		// The second description line is hidden when Utils.isJapanese reports true and shown
		// otherwise.
		if(Utils.isJapanese(this)){
			this.descriptionText.setVisibility(View.GONE);
		}else{
			this.descriptionText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Logger.d(TAG,"requestCode: " + requestCode + " , resultCode: " +  resultCode);
        if(requestCode == 1234){
        	boolean isGranded = Utils.isGrantedUsageState(getBaseContext());
        	Logger.d(TAG,"isGranded: " + isGranded);
        	if(isGranded){
        		setResult(RESULT_OK);
        		finish();
        	}
        }
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.ok_btn:
			openUsageSettings();
			break;
		case R.id.cancel_btn:
			finish();
			break;
		default:
			return ;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_package_usage_setting_info_dialog);
		
		prepareData();
		
		initView();
		
		setListeners();
	}
}
