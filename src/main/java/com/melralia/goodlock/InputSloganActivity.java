/*
 * Lets the user edit the stored slogan. The field starts with AppDataMgr's slogan, and a text
 * watcher enables OK only while the text differs from that starting value. OK saves through
 * AppDataMgr and shows a toast. When the screen was opened with is_from_lockscreen it then brings
 * GoodLockActivity back with is_change_slogan; otherwise it returns RESULT_OK. Back and cancel
 * finish without saving, and the settings button opens the decoration screen on tab 3.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MyTextWatcher;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

public class InputSloganActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
	private final static String TAG = InputSloganActivity.class.getSimpleName();
	
	private ImageButton settingButton;
	private EditText sloganEdit;
	private Button okButton;
	
	/**
	 * Never null and empty when no slogan is stored, so the watcher can call equals on it
	 * directly.
	 */
	private String originalSlogan;
	
	private boolean isFromLockScreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_slogan_activity);
		
		// Order matters: initListener uses okButton, settingButton and originalSlogan, which
		// initView sets.
		initValue();
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		super.initView();

		settingButton = (ImageButton) findViewById(R.id.title_setting_btn);
		sloganEdit = (EditText) findViewById(R.id.slogan_edit_txt);
		okButton = (Button) findViewById(R.id.ok_btn);

		// OK starts disabled; the watcher enables it once the text differs from the original.
		setOkEnabled(false);

		String slogan = AppDataMgr.getInstance().getSlogan();
		originalSlogan = (slogan != null) ? slogan : "";
		
		if (slogan != null && !slogan.isEmpty()) {
			sloganEdit.setText(slogan);
			sloganEdit.setSelection(slogan.length());
		}
	}
	
	private void initValue() {
		isFromLockScreen = getIntent().getBooleanExtra("is_from_lockscreen", false);
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		settingButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		MyTextWatcher sloganWatcher = new MyTextWatcher(this, sloganEdit);
		sloganWatcher.setListener(new MyTextWatcher.OnChangedTextListener() { 
			@Override
			public void afterTextChanged(String editTxt) {
				// Compares with the value at open time, so typing and then restoring the original
				// text disables OK again.
				if (originalSlogan.equals(Utils.getString(editTxt))) {
					setOkEnabled(false);
				} else {
					setOkEnabled(true);
				}
			}
		});
		sloganEdit.addTextChangedListener(sloganWatcher);
		sloganEdit.setOnLongClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int itemId = v.getId();
		
		switch(itemId) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.cancel_btn:
				finish();
				break;
			case R.id.title_setting_btn:
				openDecorationTab(3);
				break;
			case R.id.ok_btn: {
				EditText sloganEdit = (EditText) findViewById(R.id.slogan_edit_txt);
				// Entering exactly this text opens startTestActivity instead of saving, and this
				// screen stays open.
				String testString = "#1234567890#";
				if (testString.equals(sloganEdit.getText().toString())) {
					startTestActivity();
					return;
				}
				saveSlogan();
				ToastMsgUtils.showMsg(getBaseContext(), getString(R.string.cover_star_save_txt));
				if (isFromLockScreen) {
					returnToGoodLock();
				} else {
					setResult(RESULT_OK);
					finish();
				}
				break;
			}
		}
	}
	
	private void saveSlogan() {
		EditText sloganEdit = (EditText) findViewById(R.id.slogan_edit_txt);
		AppDataMgr.getInstance().setSlogan(sloganEdit.getText().toString());
	}
	
	private void setOkEnabled(boolean enabled) {
		okButton.setEnabled(enabled);
	}
	
	private void returnToGoodLock() {
		Intent intent = new Intent(this, GoodLockActivity.class);
		// With CLEAR_TOP plus SINGLE_TOP, an existing GoodLockActivity in the task is brought
		// forward, activities above it are removed, and the extra reaches it through onNewIntent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("is_change_slogan", true);
		safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, intent);
	}
	
	private void openDecorationTab(int tabIdx) {
		Intent intent = new Intent(this, LockScreenDecorationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("tab_index_for_decore", tabIdx);
		safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, intent);
	}

	@Override
	public boolean onLongClick(View v) {
		Logger.d(TAG, "onLongClick()");
		// Shows the notice only when Utils.isLockScreen is true; returning false lets the
		// EditText's normal long-press handling still run.
		if(Utils.isLockScreen(this)) {
			ToastMsgUtils.showCustom(this, R.string.secure_msg_for_slogan);
		}
		return false;
	}
	/**
	 * Logs the call, ignores a null intent, and otherwise calls startActivity on the given
	 * context.
	 */
	public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent){
			com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
			if(intent==null)
				return;
			context.startActivity(intent);
	}
}
