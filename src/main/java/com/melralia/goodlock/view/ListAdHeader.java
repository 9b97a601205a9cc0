/*
 * Shows one banner ad above a list, using AdFit, AppLovin MAX or Audience Network, with the
 * primary and fallback networks picked by whether the device locale is Korean. showAd(true) builds
 * the view for currentAdType once, adds it to adContainer and loads it at once for AppLovin or
 * Facebook. For AdFit it only builds the view, and the load waits for onScroll or the AppLovin
 * fallback path. An AdFit failure, or an AppLovin failure with a code other than the listed ones,
 * switches currentAdType to fallbackAdType and runs showAd again. After the first load, onScroll
 * pauses or resumes the AdFit banner as the list leaves or reaches its top, and the shared
 * firstAdLoaded flag makes onLoadedFirstAd fire once across all networks.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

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
import com.melralia.goodlock.util.Utils;

public class ListAdHeader extends LinearLayout implements View.OnClickListener {
    private static final String TAG = ListAdHeader.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;

    // 리스트 상단에 광고 영역을 표시하기 위한 변수
    private FrameLayout adContainer;
    /**
     * Hidden on inflate and shown only after showAdHeaderTxt supplies text.
     */
    private TextView headerTxt;
    /**
     * May stay null; every load callback checks it before calling onLoadedFirstAd.
     */
    private OnAdHeaderListener listener;

    // 선택된 사용할 광고 타입
    private Constants.ADType currentAdType = Constants.ADType.Adfit;
    /**
     * Both type fields are overwritten by selectAdTypeByLocale in the constructor, so these
     * initial values never reach showAd.
     */
    private Constants.ADType fallbackAdType = Constants.ADType.Applovin;

    // 보여질 광고 영역은 BigBanner 로 통일한다.
    protected MaxAdView mApplovinBanner;
    // Audience Network
    protected AdView mAdViewForFacebook;
    // AdFit
    private BannerAdView adfitBanner;

    private boolean isAtTop = false; // Ad 헤더가 현재 보여지는 화면에서 최상단에 위치하는지 판별하기 위한 변수
    /**
     * Set by any create*Banner method; while false, onScroll, onPause, onResume and onDestroy do
     * nothing.
     */
    private boolean hasAdView = false; // 광고가 보여지는지 판별하기 위한 변수
    /**
     * Set by the first onScroll that reaches the top; after that, returning to the top resumes
     * AdFit instead of loading again.
     */
    private boolean initialLoadDone = false; // 최초 한번만 광고 로드하도록 하기 위함.

    /**
     * Shared by the AdFit, AppLovin and Facebook listeners, so the first-ad callback fires at most
     * once even after a fallback switches networks.
     */
    private boolean firstAdLoaded = false;

    public ListAdHeader(Context context) {
        this(context, null);
    }

    /**
     * Order matters: the ad types must be chosen and the layout inflated before anything touches
     * adContainer or headerTxt.
     */
    public ListAdHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setClickable(true);

        selectAdTypeByLocale();

        inflateLayout();

        initAdState();
    }

    /**
     * Korean locale: AdFit first, then AppLovin. Any other locale: AppLovin first, then AdFit.
     */
    private void selectAdTypeByLocale() {
        if (Utils.isKorean(context)) {
            // 한국어 지역이면 AdFit을 메인으로 사용한다.
            currentAdType = Constants.ADType.Adfit; // 제일 먼저 로드하는 타입
            fallbackAdType = Constants.ADType.Applovin; // 실패시 사용하는 타입
        } else {
            currentAdType = Constants.ADType.Applovin; // 제일 먼저 로드하는 타입
            fallbackAdType = Constants.ADType.Adfit; // 실패시 사용하는 타입
        }
    }

    private void inflateLayout() {
        inflater.inflate(R.layout.list_ad_header, this);
        adContainer = (FrameLayout) findViewById(R.id.ad_header_container);
        headerTxt = (TextView) findViewById(R.id.ad_header_txt);
        headerTxt.setVisibility(GONE);
    }

    /**
     * Takes a color resource id, not an ARGB value; ContextCompat resolves it against the current
     * theme.
     */
    public void setTxtColor(@ColorRes int color) {
        headerTxt.setTextColor(ContextCompat.getColor(context, color));
    }

    public void showAdHeaderTxt(String txt) {
        headerTxt.setVisibility(VISIBLE);
        headerTxt.setText(txt);
    }

    public void setOnAdHeaderListener(OnAdHeaderListener listener) {
        this.listener = listener;
    }

    /**
     * Dev mode is read on every call, so the id follows the mode at the moment the banner is
     * created.
     */
    protected String getAdFitClientId() {
        return context.getString(AppDataMgr.getInstance().isDevMode() ? R.string.adfit_dev_top_banner_id : R.string.adfit_top_banner_id);
    }

    private void initAdState() {

    }

    public void showAd() {
        showAd(true);
    }

    /**
     * With show false, the container is only hidden; existing ad views are neither paused nor
     * destroyed. The early return covers a missing container.
     */
    public void showAd(boolean show) {
        if (adContainer == null) {
            return;
        }

        if (show) {
            adContainer.setVisibility(VISIBLE);
            if (currentAdType == Constants.ADType.Applovin) {
                createApplovinBanner();
                // loadAd runs on every showAd(true) while AppLovin is current, even when the view
                // already exists.
                mApplovinBanner.loadAd();
            } else if (currentAdType == Constants.ADType.Facebook) {
                createFacebookBanner();
                mAdViewForFacebook.loadAd(mAdViewForFacebook.buildLoadAdConfig().withAdListener(
                        facebookListener).build());
            } else if (currentAdType == Constants.ADType.Adfit) {
                // The AdFit banner is only created here; its first loadAd comes from onScroll, or
                // from the AppLovin failure path once the initial load is done.
                createAdfitBanner();
            }

        } else {
            adContainer.setVisibility(GONE);
        }
    }

    /**
     * Built once and reused; later calls return before touching the container.
     */
    private void createApplovinBanner() {
        if (mApplovinBanner != null) {
            return;
        }

        // Ad banner rect 를 최초 한번 만들어 놓는다.
        mApplovinBanner = new MaxAdView(context.getString(R.string.applovin_placement_id_for_mrec),
                MaxAdFormat.MREC, context);
        // applovinListener is a field initializer, so it is already set before the constructor
        // body, and so before any showAd.
        mApplovinBanner.setListener(applovinListener);

        // MREC is 300x250 dp; on a screen with density 2.0 this gives 600x500 px.
        int width = AppLovinSdkUtils.dpToPx(context, 300);
        int height = AppLovinSdkUtils.dpToPx(context, 250);
        mApplovinBanner.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        mApplovinBanner.setBackgroundColor(Color.WHITE);

        adContainer.addView(mApplovinBanner);
        adContainer.setVisibility(VISIBLE);

        hasAdView = true;
    }

    private void createFacebookBanner() {
        if (mAdViewForFacebook != null) {
            return;
        }

        mAdViewForFacebook = new AdView(context, getFacebookPlaceId(), getFacebookAdSize());
        adContainer.addView(mAdViewForFacebook);
        adContainer.setVisibility(VISIBLE);

        hasAdView = true;
    }

    /**
     * The listener is attached before the banner is added, so a failure from the first load
     * already reaches the fallback logic.
     */
    private void createAdfitBanner() {
        if (adfitBanner != null) {
            return;
        }

        adfitBanner = new BannerAdView(context);
        adfitBanner.setClientId(getAdFitClientId());
        adfitBanner.setAdListener(new com.kakao.adfit.ads.AdListener() {
            @Override
            public void onAdClicked() {
                Logger.d(TAG, "[AdFit] onAdClicked()");
            }

            @Override
            public void onAdFailed(int errorCode) {
                Logger.d(TAG, "[ADTest AdFit] onAdFailed() " + errorCode);
                // Non-Korean case: the fallback is AdFit itself, so currentAdType stays AdFit and
                // showAd finds the banner already built, which ends the chain without a reload.
                currentAdType = fallbackAdType;
                showAd();
            }

            @Override
            public void onAdLoaded() {
                Logger.d(TAG, "[ADTest AdFit] onAdLoaded()");

                // Only the first success from any network notifies; later refreshes just keep the
                // flag true.
                if (!firstAdLoaded && listener != null) {
                    listener.onLoadedFirstAd();
                }

                firstAdLoaded = true;
            }
        });
        adContainer.addView(adfitBanner);
        adContainer.setVisibility(VISIBLE);

        hasAdView = true;
    }

    private MaxAdViewAdListener applovinListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(final MaxAd maxAd) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdLoaded()");
            if (!firstAdLoaded && listener != null) {
                listener.onLoadedFirstAd();
            }

            firstAdLoaded = true;
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdLoadFailed() " + error.getCode() + ", " + error.getMessage());
            // These codes keep the current network and skip the fallback. Any other code switches
            // to fallbackAdType and loads it, unless AppLovin already is the fallback that failed.
            switch (error.getCode()) {
                case -1000:
                case -1001: // Timeout
                case -1009: // no network
                    break;

                default:
                    if (currentAdType != fallbackAdType) {
                        currentAdType = fallbackAdType;
                        showAd();
                        // The switch to AdFit only builds its banner. If onScroll has already done
                        // the initial load, nothing else would load it, so it loads here;
                        // otherwise the next scroll to the top loads it.
                        if (currentAdType == Constants.ADType.Adfit && initialLoadDone && adfitBanner != null) {
                            adfitBanner.loadAd();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onAdDisplayed(final MaxAd maxAd) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdDisplayed()");
        }

        @Override
        public void onAdHidden(final MaxAd maxAd) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdHidden()");
        }

        @Override
        public void onAdClicked(final MaxAd maxAd) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdClicked()");
        }

        @Override
        public void onAdExpanded(final MaxAd maxAd) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdExpanded()");
        }

        @Override
        public void onAdCollapsed(final MaxAd maxAd) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdCollapsed()");
        }

        @Override
        public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdDisplayFailed()");
        }
    };

    //Facebook BigBanner
    AdListener facebookListener = new AdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            Logger.d(TAG, "[Audience-Network] onAdLoaded()");

            // Same once-only notification as the other two listeners, through the shared
            // firstAdLoaded flag.
            if (!firstAdLoaded) {
                if (listener != null) {
                    listener.onLoadedFirstAd();
                }
            }

            firstAdLoaded = true;
        }

        // Only logs the error; currentAdType stays Facebook and no fallback is tried.
        @Override
        public void onError(Ad ad, AdError error) {
            Logger.d(TAG, "[Audience-Network] onError() " + error.getErrorCode() + ": " + error.getErrorMessage());
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };

    @Override
    public void onClick(View v) {

    }

    /**
     * Destroys whichever network views were created. If none were, hasAdView is still false and
     * there is nothing to release.
     */
    public void onDestroy() {
        if (hasAdView == true) {
            if (mAdViewForFacebook != null) {
                mAdViewForFacebook.destroy();
            }

            if (mApplovinBanner != null) {
                mApplovinBanner.destroy();
            }

            if (adfitBanner != null) {
                adfitBanner.destroy();
            }
        }
    }

    /**
     * Only the AdFit banner is paused; the AppLovin and Facebook views are left as they are.
     */
    public void onPause() {
        if (hasAdView == true) {
            if (adfitBanner != null) {
                adfitBanner.pause();
            }
        }
    }

    public void onResume() {
        if (hasAdView == true) {
            if (adfitBanner != null) {
                adfitBanner.resume();
            }
        }
    }

    /**
     * Takes the same arguments as AbsListView.OnScrollListener.onScroll and reacts only when
     * isAtTop changes. Example: firstVisibleItem 0, 0, 3, 0 does the initial load, then nothing,
     * then pauses AdFit, then resumes it.
     */
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0 && visibleItemCount == 0 && totalItemCount == 0) {
            // 파라미터 값이 모두 0인 호출은 무시한다.
            return;
        }

        Logger.d(TAG, "kht onScroll() firstVisibleItem: " + firstVisibleItem + ", visibleItemCount: " + visibleItemCount
                + ", totalItemCount: " + totalItemCount);

        if (hasAdView == false) {
            Logger.d(TAG, "Not enable header status.");
            return;
        }

        if (firstVisibleItem == 0) {
            if (isAtTop == false) {
                isAtTop = true;

                // Loads whichever network is current at the first arrival at the top, which may
                // already be the fallback if the primary failed earlier.
                if (initialLoadDone == false) {
                    // 최초 한번만 광고를 로드한다.
                    if (currentAdType == Constants.ADType.Applovin) {
                        mApplovinBanner.loadAd();
                    } else if (currentAdType == Constants.ADType.Facebook) {
                        mAdViewForFacebook.loadAd();
                    } else if (currentAdType == Constants.ADType.Adfit) {
                        adfitBanner.loadAd();
                    }

                    initialLoadDone = true;
                } else {
                    if (currentAdType == Constants.ADType.Adfit) {
                        if (adfitBanner != null) {
                            adfitBanner.resume();
                        }
                    }
                }
            }
        } else {
            // Leaving the top pauses AdFit so it does not keep refreshing while off screen.
            if (isAtTop == true) {
                isAtTop = false;

                if (currentAdType == Constants.ADType.Adfit) {
                    if (adfitBanner != null) {
                        adfitBanner.pause();
                    }
                }
            }
        }
    }

    private String getFacebookPlaceId() {
        return context.getString(R.string.audience_network_placement_id_for_big_banner);
    }

    private AdSize getFacebookAdSize() {
        // The 250 dp height matches the AppLovin MREC height used above.
        return AdSize.RECTANGLE_HEIGHT_250; // BigBanner
    }

    /**
     * 리스너
     */
    public interface OnAdHeaderListener {
        /**
         * Called at most once per header instance, from whichever network loads first.
         */
        void onLoadedFirstAd();
    }
}
