/*
 * Confirms turning off either the whole lock screen or just the pattern or voice lock, chosen by
 * the "finish_type" extra. loadType must run before initView, which picks the title, description
 * and button texts for that type. On confirm, onClick clears the matching stored settings through
 * AppDataMgr and returns a result code for that type: 1002, 1003 or 1004. Tapping outside closes
 * with no result.
 */
package com.melralia.goodlock.dialog;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melralia.goodlock.FakeLockScreen;
import com.melralia.goodlock.R;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Utils;

public class FinishLockscreenDialogActivity extends BaseDialogActivity implements View.OnClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = FinishLockscreenDialogActivity.class.getSimpleName();
	
	/**
	 * Defaults to LockScreen, but loadType overwrites it with the extra. If the extra is missing
	 * the value becomes null, so initView leaves the layout's own texts and confirming only
	 * closes.
	 */
	private Type type = Type.LockScreen;
	
	public enum Type {
		LockScreen, PatternLock, VoiceLock
	}
	
	private TextView titleText;
	private TextView descriptionText;
	private TextView okText;
	
	private void loadType() {
		type = (Type)getIntent().getSerializableExtra("finish_type");
	}
	
	private void setListeners() {
		findViewById(R.id.main_layout).setOnClickListener(this);
		
		okText.setOnClickListener(this);
	}
	
	/**
	 * Disables the FakeLockScreen component only when Utils.getLauncherPackage reports this app's
	 * own package. DONT_KILL_APP keeps the process running while the component state changes.
	 */
	private void disableFakeLockScreen(){
		String defaultLauncherPackage = Utils.getLauncherPackage(this);
		if(defaultLauncherPackage != null &&
				defaultLauncherPackage.equals(getPackageName())){
			ComponentName compName = new ComponentName(this, FakeLockScreen.class);		
			getPackageManager().setComponentEnabledSetting(compName, 
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		this.titleText = (TextView) findViewById(R.id.title_msg_txt);
		this.descriptionText = (TextView) findViewById(R.id.description_msg_txt);
		this.okText = (TextView) findViewById(R.id.ok_btn_txt);
		
		if(type == Type.LockScreen) {
			this.titleText.setText(R.string.not_use_good_lock_txt);
			this.descriptionText.setText(R.string.not_use_good_lock_description_txt);
			this.okText.setText(R.string.lock_screen_off_txt);
		}else if(type == Type.PatternLock) {
			this.titleText.setText(R.string.not_use_pattern_lock_txt);
			this.descriptionText.setText(R.string.not_use_lock_description_txt);
			this.okText.setText(R.string.all_lock_off_txt);
		}else if(type == Type.VoiceLock) {
			this.titleText.setText(R.string.not_use_voice_lock_txt);
			this.descriptionText.setText(R.string.not_use_lock_description_txt);
			this.okText.setText(R.string.all_lock_off_txt);
		} else {
			return;
		}
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.main_layout:
			break;
		case R.id.ok_btn_txt:
			
			if(type == Type.LockScreen) {
				
				// Turning off the whole lock screen stops the service and disables the fake lock
				// component. It then clears every lock-related flag, including both the pattern
				// and voice locks, so no secondary lock stays enabled.
				LockScreenUtil.getInstance().stopGoodLockService(getBaseContext());
				
				disableFakeLockScreen();
				
				setResult(1002);
				
				// Reset all lock-related settings
				AppDataMgr.getInstance().setShownSystemLockInfoPopup(false);
				AppDataMgr.getInstance().setShownWhiteAppListHeader(false);
				AppDataMgr.getInstance().setDoNotShowAndroidPieInfo(false);
				AppDataMgr.getInstance().setEnablePatternLock(false);
				AppDataMgr.getInstance().setLockValuePattern("");
				AppDataMgr.getInstance().setEnableVoiceLock(false);
				AppDataMgr.getInstance().setLockValueVoice("", "");
				
			}else if(type == Type.PatternLock) {
				
				// The pattern and voice branches clear only their own enable flag and stored value
				// and leave the other settings as they are.
				setResult(1003);
				
				// Reset pattern lock settings
				AppDataMgr.getInstance().setEnablePatternLock(false);
				AppDataMgr.getInstance().setLockValuePattern("");
				
			}else if(type == Type.VoiceLock) {
				
				setResult(1004);
				
				// Reset voice lock settings
				AppDataMgr.getInstance().setEnableVoiceLock(false);
				AppDataMgr.getInstance().setLockValueVoice("", "");
			}
			
			break;
		default:
			return ;
		}
		
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.not_use_good_lock_dialog);
		
		loadType();
		
		initView();
		
		setListeners();
	}
}
