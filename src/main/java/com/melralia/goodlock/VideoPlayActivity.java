/*
 * Plays the video whose path arrives in the "video_path" intent extra. It lays over it the filter
 * image picked from "filter_type", and the volume button toggles sound. Resume and pause are
 * passed on to VideoPlayView so playback follows the activity's visibility.
 */
package com.melralia.goodlock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melralia.goodlock.util.WallpaperUtils;
import com.melralia.goodlock.view.VideoPlayView;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {		
	
	private static final String TAG = VideoPlayActivity.class.getSimpleName();

	private VideoPlayView videoPlayView;
	private ImageView filterImg;
	private Button volumeBtn;
	
	private String videoPath;
	private String filterType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(getContentLayoutId());
		
		Log.d(TAG, "[Life-cycle] onCreate() " + savedInstanceState);
		
		// Must run before initView, which reads videoPath and filterType to set up the player and
		// the overlay.
		readIntentExtras();
		initView();		
		initListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		Log.d(TAG, "[Life-cycle] onStart() ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d(TAG, "[Life-cycle] onResume() ");
		
		videoPlayView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		Log.d(TAG, "[Life-cycle] onPause() ");
		
		videoPlayView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		Log.d(TAG, "[Life-cycle] onStop() ");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.d(TAG, "[Life-cycle] onDestroy() ");
	}
	
	private boolean readIntentExtras(){
		Intent intent = getIntent();
		videoPath = intent.getStringExtra("video_path");
		filterType = intent.getStringExtra("filter_type");
		
		return !TextUtils.isEmpty(videoPath);
	}
	
	/**
	 * Protected so a subclass can supply another layout, which must still contain the view ids
	 * that initView looks up.
	 */
	protected int getContentLayoutId(){
		return R.layout.activity_video_play;
	}
	
	protected void initListener() {
		volumeBtn.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		videoPlayView = findViewById(R.id.video_play_view);
		filterImg = findViewById(R.id.video_filter_img);
		volumeBtn = findViewById(R.id.volume_btn);

		// With an empty or missing path no URI is set, but the filter image is still applied.
		if (!TextUtils.isEmpty(videoPath)) {
			videoPlayView.setUri(videoPath);
		}
		filterImg.setBackgroundResource(WallpaperUtils.getFilterImgResId(filterType));
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.volume_btn:
				videoPlayView.toggleSound();
				break;
		}
	}

}
