/*
 * Shows one 300x250 ad in a container inflated from box_banner_ad_view, trying the main network
 * and, on a load failure, the fallback. showAd dispatches on primaryAdType to one of three
 * loaders. Each loader builds its view at most once, adds it to adContainer and starts loading,
 * and its failure callback calls showFallbackAd, which makes the fallback the main type and calls
 * showAd again. For example, with setAdType(Facebook, Applovin), a Facebook error loads AppLovin,
 * and if AppLovin then fails the fallback is already null, so nothing more loads. The owning
 * screen forwards onPause, onResume and onDestroy.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;

/**
 * Box-sized (300x250) banner whose ad order is set by the screen: setAdType(main, fallback), then
 * showAd(). Nothing loads until showAd. When the main type fails to load, the fallback type is
 * loaded once.
 */
public class BoxBannerAdViewV2 extends FrameLayout {

    private static final String TAG = BoxBannerAdViewV2.class.getSimpleName();

    /**
     * Kept for the loaders, which run later from showAd and from ad callbacks, to build views and
     * read string resources.
     */
    private Context context;
    private FrameLayout adContainer;

    private MaxAdView mApplovinBanner;
    private AdView mAdViewForFacebook;
    private BannerAdView adfitBanner;

    /**
     * These defaults apply when setAdType is never called: AppLovin first, with AdFit as the
     * fallback.
     */
    private Constants.ADType primaryAdType = Constants.ADType.Applovin;
    private Constants.ADType secondaryAdType = Constants.ADType.Adfit;

    public BoxBannerAdViewV2(Context context) {
        this(context, null);
    }

    public BoxBannerAdViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.box_banner_ad_view, this);
        adContainer = findViewById(R.id.box_banner_ad_container);
    }

    /**
     * Calling this again after a fallback has run gives the view a fallback type once more, since
     * showFallbackAd cleared secondaryAdType.
     */
    public void setAdType(Constants.ADType mainAdType, Constants.ADType fallbackAdType) {
        primaryAdType = mainAdType;
        secondaryAdType = fallbackAdType;
    }

    /**
     * Loads the current type; a null or unlisted type loads nothing.
     */
    public void showAd() {
        Logger.d(TAG, "showAd() " + primaryAdType);
        // primaryAdType is read at call time, so once showFallbackAd has swapped it, this loads
        // the fallback network.
        if (primaryAdType == Constants.ADType.Applovin) {
            loadApplovinBanner();
        } else if (primaryAdType == Constants.ADType.Adfit) {
            loadAdfitBanner();
        } else if (primaryAdType == Constants.ADType.Facebook) {
            loadFacebookBanner();
        }
    }

    /**
     * Moves on to the fallback type, once.
     */
    private void showFallbackAd() {
        if (secondaryAdType == null) {
            return;
        }
        primaryAdType = secondaryAdType;
        // Clearing the fallback makes a second failure return at the null check above, so failures
        // can't chain past one fallback.
        secondaryAdType = null;
        // The failed view leaves the layout, but its field stays set, so onDestroy still destroys
        // it and its loader won't build it again.
        adContainer.removeAllViews();
        showAd();
    }

    private void loadApplovinBanner() {
        // Each network's view is built once per BoxBannerAdViewV2, so a repeated showAd for the
        // same type does nothing.
        if (mApplovinBanner != null) {
            return;
        }

        mApplovinBanner = new MaxAdView(context.getString(R.string.applovin_placement_id_for_mrec), MaxAdFormat.MREC, context);
        mApplovinBanner.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                Logger.d(TAG, "[ADTest AdView] onAdLoaded()");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Logger.d(TAG, "[ADTest AdView] onAdLoadFailed() " + error.getCode() + ", " + error.getMessage());
                // Network related failures do not fall back to the next ad type.
                if (error.getCode() == -1000 || error.getCode() == -1001 || error.getCode() == -1009) {
                    return;
                }
                showFallbackAd();
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
            }

            @Override
            public void onAdExpanded(MaxAd maxAd) {
            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            }
        });

        // MREC: 300x250 dp.
        int width = AppLovinSdkUtils.dpToPx(context, 300);
        int height = AppLovinSdkUtils.dpToPx(context, 250);
        mApplovinBanner.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        mApplovinBanner.setBackgroundColor(Color.WHITE);

        adContainer.addView(mApplovinBanner);
        mApplovinBanner.loadAd();
    }

    private void loadAdfitBanner() {
        if (adfitBanner != null) {
            return;
        }

        adfitBanner = new BannerAdView(context);
        // The client id follows AppDataMgr's dev mode flag at the moment this banner is first
        // built.
        adfitBanner.setClientId(context.getString(AppDataMgr.getInstance().isDevMode() ? R.string.adfit_dev_top_banner_id : R.string.adfit_top_banner_id));
        adfitBanner.setAdListener(new com.kakao.adfit.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.d(TAG, "[ADTest AdFit] onAdLoaded()");
            }

            @Override
            public void onAdFailed(int errorCode) {
                Logger.d(TAG, "[ADTest AdFit] onAdFailed() " + errorCode);
                // Every AdFit failure code falls back, unlike AppLovin, where some codes stop
                // without a fallback.
                showFallbackAd();
            }

            @Override
            public void onAdClicked() {
            }
        });

        adContainer.addView(adfitBanner);
        adfitBanner.loadAd();
    }

    private void loadFacebookBanner() {
        if (mAdViewForFacebook != null) {
            return;
        }

        mAdViewForFacebook = new AdView(context, context.getString(R.string.audience_network_placement_id_for_big_banner), AdSize.RECTANGLE_HEIGHT_250);
        adContainer.addView(mAdViewForFacebook);
        // The listener is passed in through the load config built right here, so errors reach
        // showFallbackAd as they do for the other two networks.
        mAdViewForFacebook.loadAd(mAdViewForFacebook.buildLoadAdConfig().withAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.d(TAG, "[Audience-Network] onError() " + adError.getErrorCode() + ": " + adError.getErrorMessage());
                showFallbackAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.d(TAG, "[ADTest Audience-Network] onAdLoaded()");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        }).build());
    }

    /**
     * Destroys each banner built so far, including failed ones already removed from the container;
     * the view doesn't call this itself, so the owner must.
     */
    public void onDestroy() {
        if (mApplovinBanner != null) {
            mApplovinBanner.destroy();
        }
        if (mAdViewForFacebook != null) {
            mAdViewForFacebook.destroy();
        }
        if (adfitBanner != null) {
            adfitBanner.destroy();
        }
    }

    /**
     * Only the AdFit banner is paused and resumed, as in BoxBannerAdView.
     */
    public void onPause() {
        if (adfitBanner != null) {
            adfitBanner.pause();
        }
    }

    /**
     * Resumes the AdFit banner paused by onPause, and does nothing when no AdFit banner was ever
     * built.
     */
    public void onResume() {
        if (adfitBanner != null) {
            adfitBanner.resume();
        }
    }
}
