/*
 * Displays the lyrics passed in the "lyrics" intent extra over a transparent theme. It closes
 * itself when the close button or the background is tapped, or when the screen turns off. The
 * overridden receiver hooks register and unregister an inner broadcast receiver for
 * ACTION_SCREEN_OFF whose only action is finish(). onDestroy clears the app-wide not-video-pause
 * flag in AppDataMgr.
 */
package com.melralia.goodlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melralia.goodlock.util.AppDataMgr;

public class LyricsActivity extends BaseActivity implements View.OnClickListener {
	private ScreenOffReceiver screenOffReceiver;
	private FrameLayout mainLayout;
	private ImageButton closeBtn;
	private TextView lyricsTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		applyTransparentTheme();
		setContentView(R.layout.activity_lyrics);
		
		initValue();
		initView();
		initListener();
	}
	private void initValue() {
	}
	@Override
	protected void initView() {
		super.initView();
		
		mainLayout = (FrameLayout)findViewById(R.id.main_layout);
		closeBtn = (ImageButton)findViewById(R.id.lyrics_close_btn);
		lyricsTxt = (TextView)findViewById(R.id.lyrics_txt);
		
		// A missing or empty extra becomes an empty string, so the text view is always set and any
		// text defined in the layout is replaced.
		String lyrics = getIntent().getStringExtra("lyrics");
		if(TextUtils.isEmpty(lyrics)) {
			lyrics = "";
		}
		lyricsTxt.setText(lyrics);
	}
	
	private void initListener() {
		mainLayout.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lyrics_close_btn:
		case R.id.main_layout:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppDataMgr.getInstance().setNotVideoPause(false);
	}
	@Override
	protected void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// The filter holds only the system screen-off action, so this receiver reacts to nothing
		// else.
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenOffReceiver = new ScreenOffReceiver();
		registerReceiver(screenOffReceiver, filter, Context.RECEIVER_EXPORTED);
	}
	@Override
	protected void unregisterReceiver() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; catching it lets this hook run even when registration never happened.
		try {
			unregisterReceiver(screenOffReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	class ScreenOffReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
