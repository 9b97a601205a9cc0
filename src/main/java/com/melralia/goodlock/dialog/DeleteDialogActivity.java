/*
 * Confirms deletion of a favorite site passed as the "favorite_site_data" extra. On confirm it
 * removes the site through DBMgr, deletes its stored image file if one is recorded, sets RESULT_OK
 * and shows a toast. Tapping outside only closes.
 */
package com.melralia.goodlock.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.FavoriteSite;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

public class DeleteDialogActivity extends BaseDialogActivity implements View.OnClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = DeleteDialogActivity.class.getSimpleName();
	
	private LinearLayout deleteLayout;
	private TextView titleText;
	
	/**
	 * Null when the extra is missing; confirming then closes without deleting anything or setting
	 * a result.
	 */
	private FavoriteSite favoriteSite;
	
	
	private void loadFavoriteSite() {
		Intent intent = getIntent();
		favoriteSite = intent.getParcelableExtra("favorite_site_data");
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
		
		// The title is set in code because the layout is shared with the playlist delete dialogs.
		titleText.setText(R.string.music_play_delete_dialog_txt);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.main_layout:
			break;
		case R.id.delete_layout:
			if(favoriteSite != null) {
				DBMgr.getInstance().deleteFavoriteSite(favoriteSite);
				
				if(favoriteSite.getImagePath() != null) {
					// Utils.deleteFile takes a list of paths, so the single image path is wrapped
					// in a one-element list.
					ArrayList<String> paths = new ArrayList<String>();
					paths.add(favoriteSite.getImagePath());
					
					Utils.deleteFile(paths, null);
				}
				
				setResult(Activity.RESULT_OK);
				
				ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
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
		
		setContentView(R.layout.music_play_list_delete_dialog);
		
		loadFavoriteSite();
		
		initView();
		
		setListeners();
	}
}
