/*
 * Plays one rewarded video ad and reports through the activity result whether the viewer earned
 * the reward. onCreate sets up the ads SDK, starts loading the ad while a loading dialog is shown,
 * and then installs a listener. Once the ad loads, the listener hides the dialog and shows it. It
 * records any reward in the rewarded flag and finishes the activity when the ad closes or fails to
 * load. Pause, resume and destroy are forwarded to the shared ad instance, and finish adds a
 * fade-out on every exit path.
 */
package com.melralia.goodlock.store;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.view.LoadingDialog;

/**
 * 보상형 동영상 광고를 보여주는 화면
 */
public class AdvertisementActivity extends BaseActivity {

    private static final String TAG = AdvertisementActivity.class.getSimpleName();

    //광고 관련
    private RewardedVideoAd rewardedVideoAd;//보상형 동영상 광고
    private LoadingDialog loadingDialog;
    /**
     * Set only by onRewarded with a non-null item, and read when the ad closes to decide whether
     * RESULT_OK is returned.
     */
    private boolean rewarded = false;

    //region 광고 로딩 다이얼로그
    private void setLoadingVisible(boolean visible) {
        if(visible) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }
    //endregion

    //region 구글 광고
    private void initAds() {
        //광고 App ID로 초기화
        MobileAds.initialize(this, getString(R.string.admob_app_id));
    }

    //보상형 동영상 광고 init
    private void initRewardedVideoAd() {
        // Gets the shared ad instance and starts the load, then shows the loading dialog until the
        // listener reports loaded or failed.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        loadRewardedVideo();
        loadingDialog = new LoadingDialog(this);
        setLoadingVisible(true);
    }

    //보상형 동영상 광고 리스너 세팅
    private void setRewardedVideoListener() {
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Logger.d(TAG, "[AdMod] onRewardedVideoAdLoaded");
                setLoadingVisible(false);
                rewardedVideoAd.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Logger.d(TAG, "[AdMod] onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                Logger.d(TAG, "[AdMod] onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Logger.d(TAG, "[AdMod] onRewardedVideoAdClosed");
                // Without a reward no result is set, so the caller gets the platform default
                // RESULT_CANCELED; in dev mode, closing the ad counts as success even without a
                // reward.
                if(rewarded || AppDataMgr.getInstance().isDevMode()) {
                    setResult(RESULT_OK);
                }
                finish();
            }

            //보상지급
            @Override
            public void onRewarded(RewardItem rewardItem) {
                Logger.d(TAG, "[AdMod] onRewarded()");
                // A null reward item leaves rewarded false, so closing the ad afterwards does not
                // return RESULT_OK.
                if(rewardItem!=null) {
                    Logger.d(TAG, "[AdMod] " + rewardItem.getType() + " : " + rewardItem.getAmount());
                    rewarded = true;
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Logger.d(TAG, "[AdMod] onRewardedVideoAdLeftApplication()");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Logger.d(TAG, "[AdMod] onRewardedVideoAdFailedToLoad() " + i);
                // No result is set on failure, so after the toast the caller sees a cancellation.
                ToastMsgUtils.showCustom(getBaseContext(), R.string.ad_load_fail_msg);
                setLoadingVisible(false);
                finish();
            }

            @Override
            public void onRewardedVideoCompleted() {
                Logger.d(TAG, "[AdMod] onRewardedVideoCompleted()");
            }
        });
    }

    //보상형 광고 로드 (개발 모드이면 테스트 광고 ID 사용)
    private void loadRewardedVideo() {
        // Dev mode loads the test ad unit ID instead of the live one; the same dev flag also
        // forces RESULT_OK when the ad closes.
        if(AppDataMgr.getInstance().isDevMode()) {
            rewardedVideoAd.loadAd(getString(R.string.admob_video_test_unit_id), new AdRequest.Builder().build());
        } else {
            rewardedVideoAd.loadAd(getString(R.string.admob_video_unit_id), new AdRequest.Builder().build());
        }
    }
    //endregion

    //region 기본 메소드
    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including those from the ad callbacks, and pairs this fade-out
        // with the fade-in set in onCreate.
        overridePendingTransition(0, R.anim.dialog_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.dialog_fade_in, 0);
        setContentView(R.layout.activity_advertisement);

        initAds();
        initRewardedVideoAd();
        setRewardedVideoListener();
    }

    @Override
    protected void onDestroy() {
        // Releases the ad instance before teardown; pause and resume below are forwarded the same
        // way, so the video follows the activity lifecycle.
        rewardedVideoAd.destroy(this);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        rewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        rewardedVideoAd.resume(this);
        super.onResume();
    }
    //endregion

}
