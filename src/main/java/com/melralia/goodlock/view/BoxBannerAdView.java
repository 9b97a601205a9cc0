/*
 * Shows one box-sized banner ad inside an inflated container, trying ad networks in a fallback
 * chain. The constructor reads the adOrder attribute, picks the primary, secondary and optional
 * tertiary ad types from a locale check, inflates the layout and calls showAd at once. showAd
 * picks one loader by primaryAdType. The AppLovin, AdFit and MobiWith failure callbacks rewrite
 * primaryAdType (the MobiWith one also clears secondaryAdType) and call showAd again, so these
 * three fields are shared state that steers the chain. The host forwards onPause, onResume and
 * onDestroy to the ad views held here.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.content.res.TypedArray;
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
import com.melralia.goodlock.data.ad.MobiWithBanner;
import com.melralia.goodlock.listener.MobiWithListener;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MobiWithAdHelper;
import com.melralia.goodlock.util.Utils;

public class BoxBannerAdView extends FrameLayout {

    private static final String TAG = BoxBannerAdView.class.getSimpleName();

    public BoxBannerAdView(Context context) {
        this(context, null);
    }

    /**
     * Recreated on every AppLovin load, so it always refers to the view currently in the
     * container.
     */
    protected MaxAdView mApplovinBanner;
    protected AdView mAdViewForFacebook;

    /**
     * Created at most once per instance; later AdFit loads return early while this is non-null.
     */
    private BannerAdView adfitBanner;


    private LayoutInflater layoutInflater;
    private FrameLayout adContainer;

    /**
     * Both constructors reach chooseAdOrder, which always sets primary and secondary, so these
     * initial values are replaced before any ad loads.
     */
    private Constants.ADType primaryAdType = Constants.ADType.Applovin;
    private Constants.ADType secondaryAdType = Constants.ADType.Facebook;
    /**
     * Only set for adOrder 3 in the Korean branch, and only read by the AdFit failure path when
     * secondaryAdType is null.
     */
    private Constants.ADType tertiaryAdType;


    private Context context;

    public BoxBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BoxBannerAdView, 0, 0);
        // Defaults to 1 when the attribute is absent; only the value 3 changes the chosen order.
        int adOrder = typedArray.getInt(R.styleable.BoxBannerAdView_adOrder, 1);
        typedArray.recycle();


        chooseAdOrder(adOrder);
        inflateLayout();
        init();


        // Loading starts during construction, so callbacks may fire before the view is attached.
        showAd();
    }


    private MaxAdViewAdListener applovinListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(final MaxAd maxAd) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdLoaded()");
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdLoadFailed() " + error.getCode() + ", " + error.getMessage());
            // Network related failures do not fall back to the next ad type
            if(error.getCode() == -1000
                    || error.getCode() == -1001
                    || error.getCode() == -1009){
                return;
            }
            // Stops the chain once AppLovin has become primary. Example, Korean default order:
            // AdFit fails, primary becomes AppLovin and secondary is still AppLovin, so an
            // AppLovin failure ends here without another load.
            if(secondaryAdType != null && secondaryAdType != primaryAdType){
                primaryAdType = secondaryAdType;
                showAd();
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
        public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdDisplayFailed()");
        }
    };


    private AdSize getFacebookAdSize(){
        return AdSize.RECTANGLE_HEIGHT_250;
    }

    private String getFacebookPlaceId(){
        return context.getString(R.string.audience_network_placement_id_for_big_banner);
    }

    AdListener facebookListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            Logger.d(TAG, "[Audience-Network] onError() " + adError.getErrorCode()  + ": " + adError.getErrorMessage());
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
    };


    private void init(){

    }


    /**
     * Example for adOrder 3 when Utils.isKorean returns true: MobiWith fails, so primary becomes
     * AdFit and secondary null; AdFit fails, so with no secondary the tertiary AppLovin is used;
     * an AppLovin failure then finds secondary null and stops.
     */
    private void chooseAdOrder(int adOrder){
        if(Utils.isKorean(context)){
            if(adOrder == 3){
                primaryAdType = Constants.ADType.MobiWithApi;
                secondaryAdType = Constants.ADType.Adfit;
                tertiaryAdType = Constants.ADType.Applovin;
            }else{
                primaryAdType = Constants.ADType.Adfit;
                secondaryAdType = Constants.ADType.Applovin;
            }
        }else{
            primaryAdType = Constants.ADType.Applovin;
            secondaryAdType = Constants.ADType.Adfit;
        }
    }

    private void inflateLayout(){
        layoutInflater.inflate(R.layout.box_banner_ad_view, this);
        adContainer = findViewById(R.id.box_banner_ad_container);
    }


    private void loadAdfitBanner(){

        // With the non-Korean order, AppLovin fails over to AdFit, and an AdFit failure sets
        // primary to the secondary, AdFit again, then calls showAd, which returns here because the
        // banner already exists.
        if(adfitBanner != null){
            return;
        }

        adfitBanner = new BannerAdView(context);
        adfitBanner.setClientId(getAdFitClientId());
        adfitBanner.setAdListener(new com.kakao.adfit.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.d(TAG, "[ADTest AdFit] onAdLoaded()");
            }

            @Override
            public void onAdFailed(int errorCode) {
                Logger.d(TAG, "[ADTest AdFit] onAdFailed() " + errorCode);
                // Secondary takes priority over tertiary; primaryAdType keeps its current value
                // when both are null, and showAd is still called.
                if(secondaryAdType != null){
                    primaryAdType = secondaryAdType;
                }else if(tertiaryAdType != null){
                    primaryAdType = tertiaryAdType;
                }

                showAd();
            }

            @Override
            public void onAdClicked() {
                Logger.d(TAG, "[ADTest AdFit] onAdClicked()");
            }

        });

        adContainer.addView(adfitBanner);
        adfitBanner.loadAd();
    }

    private void loadApplovinBanner(){
        // Every call replaces the previous MaxAdView, which is removed and destroyed first, so the
        // field holds the only one.
        if(mApplovinBanner != null){
            adContainer.removeView(mApplovinBanner);
            mApplovinBanner.destroy();
        }
        // The MREC format matches the 300x250 dp layout params set below.
        mApplovinBanner = new MaxAdView(context.getString(R.string.applovin_placement_id_for_mrec), MaxAdFormat.MREC, context);
        mApplovinBanner.setListener(applovinListener);

        // dpToPx scales by screen density, so at density 2.0 this gives 600x500 pixels.
        int width = AppLovinSdkUtils.dpToPx(context, 300 );
        int height = AppLovinSdkUtils.dpToPx(context, 250);
        mApplovinBanner.setLayoutParams( new FrameLayout.LayoutParams( width, height ) );


        // White background for the MREC
        mApplovinBanner.setBackgroundColor(Color.WHITE);

        // Load the ad
        adContainer.addView(mApplovinBanner);
        mApplovinBanner.loadAd();
    }





    private void loadFacebookBanner(){
        // At most one Facebook view per instance, and its listener only logs, so a Facebook
        // failure starts no fallback.
        if(mAdViewForFacebook != null){
            return;
        }


        mAdViewForFacebook = new AdView(context, getFacebookPlaceId(), getFacebookAdSize());
        adContainer.addView(mAdViewForFacebook);

        mAdViewForFacebook.loadAd(mAdViewForFacebook.buildLoadAdConfig().withAdListener(facebookListener).build());
    }


    private void loadMobiWithBanner() {
        Logger.d(TAG, "[MobiWith] showMobiWithApiBanner()");
        MobiWithAdHelper mobiWithAdHelper = new MobiWithAdHelper(context, new MobiWithListener() {
            @Override
            public void onFail(String msg) {
                Logger.d(TAG, "[MobiWith] onFail: " +msg);

                // Clearing secondaryAdType makes a later AdFit failure fall through to
                // tertiaryAdType.
                primaryAdType = secondaryAdType;
                secondaryAdType = null;

                showAd();
            }

            @Override
            public void onSuccess(MobiWithBanner ad) {
                Logger.d(TAG, "[MobiWith] onSuccess: " +ad.adId);

                // A fresh view is built for each successful response and placed into the shared
                // container.
                MobiWithBannerView bannerView = new MobiWithBannerView(context, ad);
                bannerView.showBanner(adContainer);

            }
        });
        // Dev mode selects the dev ad unit; the AdFit client id below uses the same switch.
        String adUnit = context.getString(AppDataMgr.getInstance().isDevMode() ? R.string.mobiwith_ad_banner_h_250_dev : R.string.mobiwith_ad_banner_h_250);
        mobiWithAdHelper.requestBanner(adUnit);
    }


    protected String getAdFitClientId(){
        return context.getString(AppDataMgr.getInstance().isDevMode() ? R.string.adfit_dev_top_banner_id : R.string.adfit_top_banner_id);
    }


    /**
     * Destroys each ad view that was created; none is removed from the container here.
     */
    public void onDestroy(){

        if (mApplovinBanner != null) {
            mApplovinBanner.destroy();
        }

        if(mAdViewForFacebook != null){
            mAdViewForFacebook.destroy();
        }

        if(adfitBanner != null){
            adfitBanner.destroy();
        }

    }

    /**
     * Only the AdFit banner receives pause and resume.
     */
    public void onPause(){
        if(adfitBanner != null){
            adfitBanner.pause();
        }
    }

    public void onResume(){
        if(adfitBanner != null){
            adfitBanner.resume();
        }
    }



    /**
     * Any other value of primaryAdType, including null, loads nothing.
     */
    public void showAd(){
        if(primaryAdType == Constants.ADType.Applovin){
            loadApplovinBanner();
        }else if(primaryAdType == Constants.ADType.Facebook){
            loadFacebookBanner();
        }else if(primaryAdType == Constants.ADType.Adfit){
            loadAdfitBanner();
        }else if(primaryAdType == Constants.ADType.MobiWithApi){
            loadMobiWithBanner();
        }
    }


}
