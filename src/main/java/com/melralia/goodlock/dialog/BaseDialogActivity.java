/*
 * Base for dialog-style activities: each one fades in when created and fades out when finished.
 * After initView it also exposes the R.id.main_layout view to subclasses as mMainLayout.
 */
package com.melralia.goodlock.dialog;

import android.os.Bundle;
import android.view.View;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;

public class BaseDialogActivity extends BaseActivity {
	protected View mMainLayout;
	private boolean dismissed = false;
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.dialog_fade_out);
	}
	
	@Override
	protected void initView() {
		super.initView();
		mMainLayout = findViewById(R.id.main_layout);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.dialog_fade_in, 0);
	}

}
