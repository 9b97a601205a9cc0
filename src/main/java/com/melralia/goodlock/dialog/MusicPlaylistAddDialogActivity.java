/*
 * Offers two playlist registration choices, add after delete and add only, and returns them to the
 * caller as result codes 1005 and 1006 before closing. Tapping outside closes without a result. An
 * instance recreated from saved state finishes at once and likewise returns nothing.
 */
package com.melralia.goodlock.dialog;

import android.os.Bundle;
import android.view.View;

import com.melralia.goodlock.R;

public class MusicPlaylistAddDialogActivity extends BaseDialogActivity implements View.OnClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = MusicPlaylistAddDialogActivity.class.getSimpleName();
	
	private void prepareData(){
		
	}

	private void setListeners(){
		mMainLayout.setOnClickListener(this);

		findViewById(R.id.add_after_delete_layout).setOnClickListener(this);
		findViewById(R.id.only_add_layout).setOnClickListener(this);
	}
	
	@Override
	protected void initView() {
		super.initView();
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.main_layout:
			break;
		case R.id.add_after_delete_layout:
			setResult(1005);
			break;
		case R.id.only_add_layout:
			setResult(1006);
			break;
		default:
			return ;
		}
		
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null){
			finish();
		}else{
			setContentView(R.layout.music_play_list_register_dialog);
			prepareData();
			initView();
			setListeners();
		}
		
	}
	
}
