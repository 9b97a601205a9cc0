/*
 * Generic delete confirmation whose title comes from the caller as a string resource id in the
 * "text_id" extra. Without that extra, loadTextId throws and onCreate closes the dialog before
 * views or listeners are set up. Confirming returns RESULT_OK and shows a deleted toast; tapping
 * outside closes with no result.
 */
package com.melralia.goodlock.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.ToastMsgUtils;

public class DeleteDialogActivityV2 extends BaseDialogActivity implements View.OnClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = DeleteDialogActivityV2.class.getSimpleName();
	
	private LinearLayout deleteLayout;
	private TextView titleText;
	
	/**
	 * -1 marks a missing extra and is rejected by loadTextId.
	 */
	private int textId;
	
	private void loadTextId() throws Exception {
		Intent intent = getIntent();
		this.textId = intent.getIntExtra("text_id", -1);
		if(this.textId == -1) {
			throw new Exception("There is not alert msg id.");
		}
	}

	private void setListeners() {
		mMainLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		deleteLayout = (LinearLayout)findViewById(R.id.delete_layout);
		titleText = (TextView)findViewById(R.id.title_alert_txt);
		
		titleText.setText(textId);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.main_layout:
			finish();
			break;
		case R.id.delete_layout:
			setResult(RESULT_OK);
			finish();
			
			ToastMsgUtils.showCustom(getBaseContext(), R.string.deleted_msg);
			
			break;
		default:
			return ;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.music_play_list_delete_dialog);
		
		try {
			loadTextId();
			
			// initView must follow loadTextId because it sets the title from textId.
			initView();
			
			setListeners();
		} catch (Exception e) {
			e.printStackTrace();
			
			finish();
		}
	}
}
