/*
 * Offers three group actions and reports the choice to the caller only through a result code: 1007
 * to edit the name, 1008 to delete the group, 1009 to delete members. Tapping outside the options
 * closes the dialog without setting a result.
 */
package com.melralia.goodlock.dialog;

import android.os.Bundle;
import android.view.View;

import com.melralia.goodlock.R;

public class ContactGroupMoreDialogActivity extends BaseDialogActivity implements View.OnClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = ContactGroupMoreDialogActivity.class.getSimpleName();
	
	private void prepareData(){
		
	}

	private void setListeners(){
		mMainLayout.setOnClickListener(this);

		findViewById(R.id.group_name_edit_layout).setOnClickListener(this);
		findViewById(R.id.group_delete_layout).setOnClickListener(this);
		findViewById(R.id.group_member_delete_layout).setOnClickListener(this);
	}
	
	@Override
	protected void initView() {
		super.initView();
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.main_layout:
			break;
		case R.id.group_name_edit_layout:
			setResult(1007);
			break;
		case R.id.group_delete_layout:
			setResult(1008);
			break;
		case R.id.group_member_delete_layout:
			setResult(1009);
			break;
		default:
			return ;
		}
		
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A recreated instance closes at once instead of rebuilding its views, so the caller gets
		// no choice from it.
		if(savedInstanceState != null){
			finish();
		}else{
			setContentView(R.layout.contact_group_more_dialog);
			prepareData();
			initView();
			setListeners();
		}
		
	}
	
}
