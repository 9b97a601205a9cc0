/*
 * Full-screen ad page with two banner ads over a ten-second countdown and a looping loading
 * animation. Until the countdown ends, the back key and the close area do nothing. After that, the
 * image shows a close icon and either action finishes with RESULT_OK. Resume, pause and destroy
 * are passed on to both ad views.
 */
package com.melralia.goodlock;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.BoxBannerAdViewV2;

public class ThreeBannerActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = ThreeBannerActivity.class.getSimpleName();
	
	private TextView countDownTxt;
	private ImageView loadingImg;
	private FrameLayout closeLayout;

	private CountDownTimer countDownTimer;

	/**
	 * Set only by the countdown's onFinish. It gates both onBackPressed and the close tap.
	 */
	private boolean closeEnabled = false;
	
	private BoxBannerAdViewV2 topBannerAd;
	private BoxBannerAdViewV2 bottomBannerAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		setContentView(R.layout.activity_three_banner);

		initView();
		initListener();			

		initBannerAds();

		startLoadingAnimation();
		startCountDown();	
	}	
	
	private void cancelCountDown() {
		countDownTimer.cancel();		
	}

	private void updateCountDownText(long time) {
		int displayTime = (int)(time / 1000);
		
		// Converts the remaining time to whole seconds and adds one. For example, 4300 ms gives 4
		// + 1 = "5", and the starting 10000 ms gives "11".
		countDownTxt.setText(String.valueOf(++displayTime));
	}
	
	private void initBannerAds(){
		topBannerAd = findViewById(R.id.box_banner_ad_1_view);
		bottomBannerAd = findViewById(R.id.box_banner_ad_2_view);
		
		// Korean users get the two ad types in a different order for the top banner. The bottom
		// banner uses the same order in both cases.
		if(Utils.isKorean(this)){
			topBannerAd.setAdType(Constants.ADType.Adfit,Constants.ADType.Applovin);
			bottomBannerAd.setAdType(Constants.ADType.Applovin,Constants.ADType.Adfit);
		} else {
			topBannerAd.setAdType(Constants.ADType.Applovin,Constants.ADType.Adfit);
			bottomBannerAd.setAdType(Constants.ADType.Applovin,Constants.ADType.Adfit);
		}	
		
		topBannerAd.showAd();
		bottomBannerAd.showAd();
	}

	private void startCountDown() {
		Logger.d(TAG, "[CountDown] startCountDown()");
		
		long time = 10 * 1000;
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
				// Replaces the spinner with the close icon once closing is allowed.
				loadingImg.setBackgroundResource(R.drawable.player_lyrics_x);
			}
		};
		
		countDownTimer.start();
	}
	
	private void startLoadingAnimation() {
		// Expects the layout to give loadingImg an AnimationDrawable background. A null background
		// is skipped.
		AnimationDrawable anim = ((AnimationDrawable) loadingImg.getBackground());
		if(anim != null){
			anim.start();
		}
	}

	private void stopLoadingAnimation() {
		Drawable drawable = loadingImg.getBackground();
		
		// Checked with instanceof because onFinish swaps the background for the static close icon,
		// and that icon must not be cast.
		if(drawable instanceof AnimationDrawable){
			AnimationDrawable anim = ((AnimationDrawable) loadingImg.getBackground());
			anim.stop();
		}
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

	@Override
	protected void onResume() {
		super.onResume();		
		
		topBannerAd.onResume();
		bottomBannerAd.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		topBannerAd.onPause();
		bottomBannerAd.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		topBannerAd.onDestroy();
		bottomBannerAd.onDestroy();
		
		stopLoadingAnimation();
		// Cancelling the timer keeps onFinish from touching the views of a destroyed activity.
		cancelCountDown();		
	}
}
