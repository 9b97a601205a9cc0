/*
 * Playlist delete confirmation: the delete option returns RESULT_OK, tapping outside returns
 * nothing, and both close the dialog. When recreated from saved state it finishes immediately
 * instead of rebuilding, so the caller gets no result from a restored instance.
 */
package com.melralia.goodlock.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melralia.goodlock.R;

public class MusicPlaylistDeleteDialogActivity extends BaseDialogActivity implements View.OnClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = MusicPlaylistDeleteDialogActivity.class.getSimpleName();
	
	private TextView titleText;
	
	private void prepareData(){
	}

	private void setListeners(){
		mMainLayout.setOnClickListener(this);

		findViewById(R.id.delete_layout).setOnClickListener(this);
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		titleText = (TextView) findViewById(R.id.title_alert_txt);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.main_layout:
			break;
		case R.id.delete_layout:
			setResult(RESULT_OK);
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
			setContentView(R.layout.music_play_list_delete_dialog);
			prepareData();
			initView();
			setListeners();
		}
		
	}
	
}
