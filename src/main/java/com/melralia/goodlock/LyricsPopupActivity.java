/*
 * Shows the lyrics from the "lyrics" intent extra in a popup window that does not dim what lies
 * behind it. The popup closes when the close button or the surrounding layout is tapped.
 */
package com.melralia.goodlock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class LyricsPopupActivity extends BaseActivity implements View.OnClickListener {
	private FrameLayout mainLayout;
	private ImageButton closeBtn;
	private TextView lyricsTxt;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_lyrics_popup);
		
		// A dim amount of 0 keeps the content behind the popup at full brightness.
		getWindow().setDimAmount(0f);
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
		lyricsTxt = (TextView)findViewById(R.id.lyrics_txt);
		closeBtn = (ImageButton)findViewById(R.id.lyrics_close_btn);
		
		String lyrics = getIntent().getStringExtra("lyrics");
		// An empty or missing extra leaves whatever text the layout defines, instead of clearing
		// it.
		if(!TextUtils.isEmpty(lyrics)) {
			lyricsTxt.setText(lyrics);
		}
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
}
