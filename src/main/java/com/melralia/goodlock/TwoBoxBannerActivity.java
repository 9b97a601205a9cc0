/*
 * Ad-style waiting screen with a five-second countdown over a loading animation. Its back key and
 * close tap only work once the countdown ends, and then finish with RESULT_OK. An instance
 * recreated from saved state closes at once without building its views.
 */
package com.melralia.goodlock;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.util.Logger;

/**
 * 현재 광고를 여기에서 사용하고 있지는 않음.
 *
 */
public class TwoBoxBannerActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = TwoBoxBannerActivity.class.getSimpleName();
	
	private TextView countDownTxt;
	private ImageView loadingImg;
	private LinearLayout closeLayout;

	private CountDownTimer countDownTimer;
	/**
	 * Becomes true only in the timer's onFinish. Until then, back and close taps are ignored.
	 */
	private boolean closeEnabled = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			

		// A non-null saved state means the system is recreating this screen. It finishes right
		// away, before setContentView, so the countdown does not restart.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		
		setContentView(R.layout.activity_two_box_banner);

		initValue();
		initView();
		initListener();
		
		startLoadingAnimation();
		startCountDown();
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();				
		
		// These null checks cover the early finish above, where the views and the timer were never
		// created.
		if (loadingImg != null) {
			stopLoadingAnimation();
		}
		if (countDownTimer != null) {
			cancelCountDown();
		}
	}

	private void cancelCountDown() {		
		countDownTimer.cancel();		
	}

	private void updateCountDownText(long time) {
		int displayTime = (int)(time / 1000);
		
		// Truncates to whole seconds and adds one. For example, 2300 ms shows "3" and the starting
		// 5000 ms shows "6".
		countDownTxt.setText(String.valueOf(++displayTime));
	}

	private void startCountDown() {
		Logger.d(TAG, "[CountDown] startCountDown()");
		
		long time = 5 * 1000;
		updateCountDownText(time);
		
		countDownTimer = new CountDownTimer(time, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				Logger.d(TAG, "[CountDown] onTick() " + millisUntilFinished);
				updateCountDownText(millisUntilFinished);
			}
			
			@Override
			public void onFinish() {
				stopLoadingAnimation();
				closeEnabled = true;
				
				countDownTxt.setText("");
				loadingImg.setBackgroundResource(R.drawable.player_lyrics_x);
			}
		};
		
		countDownTimer.start();
	}
	
	private void startLoadingAnimation() {
		// Relies on the layout giving loadingImg an AnimationDrawable background. Only a null
		// background is skipped.
		AnimationDrawable anim = ((AnimationDrawable) loadingImg.getBackground());
		if(anim != null){
			anim.start();
		}
	}

	private void stopLoadingAnimation() {
		Drawable drawable = loadingImg.getBackground();
		
		// Uses instanceof because after onFinish the background is the static close icon, not an
		// animation.
		if(drawable instanceof AnimationDrawable){
			AnimationDrawable anim = ((AnimationDrawable) loadingImg.getBackground());
			anim.stop();
		}
	}

	private void initValue(){
	}
	
	
	private void initListener(){
		closeLayout.setOnClickListener(this);
	}
	
	protected void initView() {
		super.initView();

		countDownTxt = findViewById(R.id.count_down_txt);
		loadingImg = findViewById(R.id.loading_img);
		closeLayout = findViewById(R.id.close_layout);		
	}	

	@Override
	public void onBackPressed() {
		if(closeEnabled){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.close_layout:
				if(closeEnabled){
					setResult(RESULT_OK);
					finish();
				}
				break;
		}
	}

}
