/*
 * Holds a single AdFit banner in list_banner_container and keeps that container hidden until an ad
 * has loaded. showBanner builds and loads the banner only when adType is Adfit, and later calls do
 * nothing while the banner exists. The host forwards onResume and onPause. Detaching from the
 * window destroys the banner and drops the reference, so a later showBanner builds a new one.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.util.Logger;

/**
 * 리스트 상단에 위치해서 광고 보여줄때 사용
 */
public class ListBannerView extends FrameLayout {
    private static final String TAG = ListBannerView.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;

    // 리스트 상단에 광고 영역을 표시하기 위한 변수
    private FrameLayout adContainer;
    /**
     * showBanner acts only when this equals Adfit.
     */
    private Constants.ADType adType = Constants.ADType.Mopub;

    private BannerAdView adfitBanner;

    public ListBannerView(Context context) {
        this(context, null);
    }

    public ListBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflateLayout();
        initHook();
    }

    private void inflateLayout() {
        inflater.inflate(R.layout.list_banner_view, this);
        adContainer = (FrameLayout) findViewById(R.id.list_banner_container);
    }

    private void initHook() {

    }

    public void showBanner() {
        if (adType == Constants.ADType.Adfit) {
            showAdfitBanner();
        }
    }

    protected void showAdfitBanner() {
        if (adfitBanner != null) {
            return;
        }

        // Hidden before loading so an empty slot takes no space; onAdLoaded reveals it.
        adContainer.setVisibility(GONE);

        adfitBanner = new BannerAdView(context);
        adfitBanner.setClientId(context.getString(R.string.adfit_top_banner_id));
        adfitBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.d(TAG, "[AdFit] onAdLoaded()");
                adContainer.setVisibility(VISIBLE);
            }

            @Override
            public void onAdFailed(int errorCode) {
                // On failure the container stays GONE; no other network is tried.
                Logger.d(TAG, "[AdFit] onAdFailed() " + errorCode);
            }

            @Override
            public void onAdClicked() {
                Logger.d(TAG, "[AdFit] onAdClicked()");
            }
        });
        adContainer.addView(adfitBanner);
        adfitBanner.loadAd();
    }

    public void onResume() {
        if (adfitBanner != null) {
            adfitBanner.resume();
        }
    }

    public void onPause() {
        if (adfitBanner != null) {
            adfitBanner.pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d(TAG, "[Banner] onDetachedFromWindow()");
        onDestroy();
        // Clearing the reference lets showAdfitBanner build a new banner after reattaching,
        // instead of returning early on a destroyed one.
        adfitBanner = null;
    }

    /**
     * Destroys but keeps the reference, so until a detach clears it, showAdfitBanner will not
     * create another banner.
     */
    public void onDestroy() {
        if (adfitBanner != null) {
            adfitBanner.destroy();
        }
    }
}
