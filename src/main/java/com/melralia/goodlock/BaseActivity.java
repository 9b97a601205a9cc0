/*
 * Serves as the parent of the app's screens. It combines lock-screen window flags, a bottom ad
 * banner that falls back from one ad network to another, bookkeeping for network requests with
 * shared error dialogs, and a few navigation helpers. onCreate sets the ad order, registers the DB
 * and shared-preference listeners and starts the lock service. initView looks up the box banner
 * views and calls showAd, so it only finds them once a content view is set. Each ad loader's
 * failure callback rewrites mAdType and calls showAd again. Every request goes out through
 * requestData, and every response callback undoes its count, hides the shared LoadingDialog and
 * may raise an AlertDialogFragment whose clicks return here.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.mobon.sdk.RectBannerView;
import com.mobon.sdk.callback.iMobonBannerCallback;
import com.melralia.goodlock.alllock.AllLockHandlerManager;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.data.ad.MobiWithBanner;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.listener.MobiWithListener;
import com.melralia.goodlock.service.GoodLockService;
import com.melralia.goodlock.store.LoginActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MobiWithAdHelper;
import com.melralia.goodlock.util.NetworkUtil;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WeatherUtils;
import com.melralia.goodlock.view.BoxBannerAdView;
import com.melralia.goodlock.view.BoxBannerAdViewV2;
import com.melralia.goodlock.view.LoadingDialog;
import com.melralia.goodlock.view.MobiWithBannerView;
import com.melbetix.network.NetworkManager;
import com.melbetix.network.data.BaseRequestData;
import com.melbetix.network.listener.BaseResponseListener;

import java.util.ArrayList;
import java.util.Calendar;

public class BaseActivity extends FragmentActivity implements BaseDBConnector.OnDBChangeListener
        , AlertDialogFragment.OnDialogButtonClickListener, AlertDialogFragment.OnCustomDialogCompleteInflateListener
        , BaseResponseListener, SharedpreferenceUtils.OnSharedChangeListener {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Ad network shown first by showAd. The initial values here only hold until initAdValue
     * overwrites all three fields in onCreate.
     */
    protected Constants.ADType mAdType = Constants.ADType.Adfit;
    /**
     * Next network tried after a failure. MobiWith failures set this to null once consumed, so a
     * later fallback that reads it hands showAd a null that matches no branch.
     */
    protected Constants.ADType mFirstTryAdType = Constants.ADType.Applovin;
    /**
     * Last network in the chain. It has no initializer, so it stays null until initAdValue runs.
     */
    protected Constants.ADType mSecondTryAdType;

    protected AdView mAdViewForFacebook;
    protected MaxAdView mApplovinBanner;

    /**
     * Native small ad loader, and the ad it last delivered. Both are kept so that onDestroy and
     * the next load can release the ad before the loader.
     */
    private MaxNativeAdLoader nativeSmallAdLoader;
    private MaxAd nativeSmallAd;

    /**
     * Same loader-and-ad pair for the manual native layout built by createNativeAdView.
     */
    private MaxNativeAdLoader nativeManualAdLoader;
    private MaxAd nativeManualAd;

    /**
     * Banner container and per-network views. The container is looked up again on each show call
     * and stays null on layouts without R.id.ad_banner_container.
     */
    protected BannerAdView mAdfitBanner;
    protected FrameLayout mAdBannerContainer;
    private RectBannerView rectBannerView;
    protected LoadingDialog mLoadingDialog;
    /**
     * True only between onResume and onPause. It is public so that other code can test whether
     * this screen is in front.
     */
    public boolean mIsOnResume = false;
    /**
     * Incremented for each dispatched request and decremented by each response callback below, so
     * it tracks requests still awaiting a reply.
     */
    protected int mRequestCount = 0;
    /**
     * Title text and icon of screens that carry the app lock title.
     */
    protected int titleId;
    protected int iconSrc;
    /**
     * Requests stored by their sequence number. It is created in onCreate, and storeRequestData
     * skips storing while it is still null.
     */
    protected SparseArray<BaseRequestData> mRequestDatas;

    /**
     * Box banner views from the subclass layout. Any of them may be null, and every lifecycle
     * forward checks for that.
     */
    private BoxBannerAdView boxBannerAdView, boxBannerSecondAdView;
    private BoxBannerAdViewV2 boxBannerAdViewV2;

    /**
     * Built and used by initAdValue to start the AppLovin SDK on each onCreate.
     */
    AppLovinSdkInitializationConfiguration sdkInitConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application before anything below needs a context.
        GoodLockApplication.setContext(this);

        // The show-when-locked flags are added only when the lock screen is enabled. onChanged
        // adds or clears them later if that setting changes.
        if (LockScreenUtil.getInstance().isEnableLockScreen()) {
            setShowWhenLockedAndEtc();
        }

        // Sets the ad order before any banner is shown. showAd is only reached later, through
        // initView.
        initAdValue();

        registerReceiver();
        registerDBListener();
        registerSharedPreferenceListener();

        // Created after the listener registrations, so any request sent from those hooks would not
        // be stored.
        mRequestDatas = new SparseArray<>();

        startGoodLockServiceIfNeeded();
    }

    /**
     * Height of an action bar in this screen's theme, in pixels.
     */
    protected int getActionBarSize() {
        TypedValue value = new TypedValue();
        // Resolves the theme attribute and converts its complex dimension to pixels. For example,
        // 56dp at density 3.0 gives 168 px.
        getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true);
        return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
    }

    /**
     * Finds the optional box banners and then starts the ad chain. It must run after
     * setContentView, or every lookup returns null.
     */
    protected void initView() {
        boxBannerAdView = findViewById(R.id.box_banner_ad_view);
        boxBannerAdViewV2 = findViewById(R.id.box_banner_ad_view_v2);
        boxBannerSecondAdView = findViewById(R.id.box_banner_second_ad_view);

        showAd();
    }

    @Override
    protected void onDestroy() {
        // Tears down everything created by onCreate and the ad loaders. Each view is null-checked
        // because any ad path may never have run.
        super.onDestroy();
        unregisterDBListener();
        unregisterReceiver();
        removeSharedPreferenceListener();

        if (mAdViewForFacebook != null) {
            mAdViewForFacebook.destroy();
        }

        if (mApplovinBanner != null) {
            mApplovinBanner.destroy();
        }

        // The delivered native ad is released before its loader, matching what onNativeAdLoaded
        // does before it replaces an ad.
        if (nativeSmallAdLoader != null) {
            if (nativeSmallAd != null) {
                nativeSmallAdLoader.destroy(nativeSmallAd);
            }
            nativeSmallAdLoader.destroy();
        }

        if (nativeManualAdLoader != null) {
            if (nativeManualAd != null) {
                nativeManualAdLoader.destroy(nativeManualAd);
            }
            nativeManualAdLoader.destroy();
        }

        if (mAdfitBanner != null) {
            mAdfitBanner.destroy();
        }

        if (boxBannerAdView != null) {
            boxBannerAdView.onDestroy();
        }

        if (boxBannerAdViewV2 != null) {
            boxBannerAdViewV2.onDestroy();
        }

        if (boxBannerSecondAdView != null) {
            boxBannerSecondAdView.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, "kht onPause()");

        mIsOnResume = false;
        // The top-package check is scheduled only when both the overlay and usage-access
        // permissions are granted, all-lock is on and not released, and the screen is not off.
        if (PermissionUtil.isGrantedCanDrawOverlaysAndGrantedUsageState(this)
                && LockScreenUtil.getInstance().isEnableAllLock()
                && !LockScreenUtil.getInstance().isReleaseAllLock()
                && !LockScreenUtil.getInstance().isScreenOff()) {
            checkTopPackage();
        }

        if (mAdfitBanner != null) {
            mAdfitBanner.pause();
        }

        if (boxBannerAdView != null) {
            boxBannerAdView.onPause();
        }

        if (boxBannerAdViewV2 != null) {
            boxBannerAdViewV2.onPause();
        }

        if (boxBannerSecondAdView != null) {
            boxBannerSecondAdView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The whole resume path sits in a try block, so any exception from the lock, weather or ad
        // calls is printed instead of ending the activity.
        try {
            mIsOnResume = true;
            Logger.d(TAG, "kht onResume() " + Utils.isDisplayOn(this));

            // While all-lock is active, the handler is reinitialised when the screen is on. A
            // stale screen-off flag is cleared once the display is actually on again.
            if (LockScreenUtil.getInstance().isEnableAllLock() && !LockScreenUtil.getInstance().isReleaseAllLock()) {
                if (!LockScreenUtil.getInstance().isScreenOff()) {
                    AllLockHandlerManager.getInstance().initHandler();
                }
                if (LockScreenUtil.getInstance().isScreenOff() && Utils.isDisplayOn(this)) {
                    LockScreenUtil.getInstance().setScreenOff(false);
                }
            }
            // Records this activity as the one in front for code that reads it from AppDataMgr.
            AppDataMgr.getInstance().setTopActivity(this);

            // Refreshes weather at most once per validity window. See
            // updateWeatherInfoAfterCheckRecentTime.
            updateWeatherInfoAfterCheckRecentTime();

            if (mAdfitBanner != null) {
                mAdfitBanner.resume();
            }

            if (boxBannerAdView != null) {
                boxBannerAdView.onResume();
            }

            if (boxBannerAdViewV2 != null) {
                boxBannerAdViewV2.onResume();
            }

            if (boxBannerSecondAdView != null) {
                boxBannerSecondAdView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These four hooks are empty here. onCreate and onDestroy call them in pairs so subclasses can
     * attach and detach receivers and DB listeners.
     */
    protected void registerReceiver() {

    }

    protected void unregisterReceiver() {

    }

    protected void registerDBListener() {

    }

    protected void unregisterDBListener() {

    }

    /**
     * The DB change callbacks do nothing by default. Subclasses that registered in
     * registerDBListener override the shapes they need.
     */
    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, long parentId, ArrayList<T> arrayList) {

    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, long parentId, ArrayList<T> arrayList, ArrayList<T> arrayList1) {

    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType modifiedType, BaseData data) {

    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType notifyType, ArrayList<T> arrayList) {

    }

    @Override
    public void onCompleteInflateCustomDialog(View view, DialogFragment dialogFragment) {

    }

    public void onCompleteInflateCustomDialog(View view, android.app.DialogFragment dialogFragment) {
        Logger.d(TAG, "onCompleteInflateCustomDialog() " + dialogFragment.getTag());
    }

    @Override
    public void onNagativeButtonClick(View view, DialogFragment dialogFragment) {
        Logger.d(TAG, "onNagativeButtonClick()");
        dialogFragment.dismiss();
    }

    @Override
    public void onPositiveButtonClick(View view, DialogFragment dialogFragment) {
        Logger.d(TAG, "onPositiveButtonClick()");
        dialogFragment.dismiss();
    }

    /**
     * Every extra button dismisses its dialog. Only the dialog tagged invalid_session acts
     * further, and it is built in onInvalidSession with a single button label at index 0.
     */
    @Override
    public void onEtcButtonClick(int btnIndex, DialogFragment dialogFragment) {
        Logger.d(TAG, "onEtcButtonClick() btnIndex: " + btnIndex);
        dialogFragment.dismiss();
        String tagString = dialogFragment.getTag();
        if ("invalid_session".equals(tagString)) {
            if (btnIndex == 0) {
                onInvalidSessionConfirmed();
            }
        }
    }

    /**
     * The shortest overloads fill in defaults: tag network_alert_dialog, a single OK button and
     * cancelable. All of them end in the builder call below.
     */
    public void showDialog(String message) {
        showDialog(message, "network_alert_dialog");
    }

    public void showDialog(String message, String tag) {
        showDialog(message, tag, true);
    }

    public void showDialog(String message, String tag, boolean isCancelable) {
        String[] messages = new String[]{message};
        int[] btnIndexes = new int[]{R.string.ok_txt};
        showDialog(messages, btnIndexes, tag, isCancelable);
    }

    public void showDialog(String[] messages, int[] btnIndexes, String tag) {
        showDialog(messages, btnIndexes, tag, true);
    }

    /**
     * Builds the dialog from literal message strings and button string resources and shows it with
     * getSupportFragmentManager under the given tag.
     */
    public void showDialog(String[] messages, int[] btnIndexes, String tag, boolean isCancelable) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        builder.setButtonTxtString(btnIndexes);
        builder.setMessage(messages);
        builder.setCancelable(isCancelable);
        builder.showDialog(getSupportFragmentManager(), tag);
    }

    /**
     * Variant taking message resource ids. It also controls whether a touch outside the dialog
     * cancels it, which onInvalidSession uses to force a choice.
     */
    public void showDialog(int[] messageIndexes, int[] btnIndexes, String tag, boolean isCanceldOutside, boolean isCancelable) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        builder.setButtonTxtString(btnIndexes);
        builder.setMessage(messageIndexes);
        builder.setCanceledOnTouchOutside(isCanceldOutside);
        builder.setCancelable(isCancelable);
        builder.showDialog(getSupportFragmentManager(), tag);
    }

    @Override
    public <T extends Object> void onResponse(int requestSequence, T response) {
        Logger.d(TAG, "onResponse() requestSequence: " + requestSequence + " , response: " + response);
        mRequestCount--;
        hideLoadingDilaog();
        deleteRequestData(requestSequence);
    }

    @Override
    public <T> void onErrorResponse(int requestSequence, T volleyError) {
        Logger.e(TAG, "onErrorResponse() error: " + volleyError);

        mRequestCount--;
        hideLoadingDilaog();
        String errorMsg = NetworkUtil.getErrorMsg(this, volleyError);
        showDialog(errorMsg);
        deleteRequestData(requestSequence);
    }

    @Override
    public void onInvalidSession(int requestSequence, String errorMsg) {
        Logger.e(TAG, "onInvalidSesstion() error: " + errorMsg);

        mRequestCount--;
        hideLoadingDilaog();
        deleteRequestData(requestSequence);

        int[] messageIndexes = new int[]{R.string.invalid_session_alert_msg, R.string.invalid_session_description_alert_msg};
        int[] btnIndexes = new int[]{R.string.login_long_txt};

        showDialog(messageIndexes, btnIndexes, "invalid_session", false, false);
    }

    @Override
    public void onParameterError(int requestSequence, String errorMsg) {
        Logger.e(TAG, "onParameterError() error: " + errorMsg);
        mRequestCount--;
        hideLoadingDilaog();
        showDialog(errorMsg);
        deleteRequestData(requestSequence);
    }

    @Override
    public void onServerError(int requestSequence, String errorMsg) {
        Logger.e(TAG, "onServerError() error: " + errorMsg);
        mRequestCount--;
        hideLoadingDilaog();
        String msg = getString(R.string.network_alert_msg);
        showDialog(msg);
        deleteRequestData(requestSequence);
    }

    @Override
    public void onResultError(int requestSequence, String errorMsg) {
        Logger.e(TAG, "onResultError() error: " + errorMsg);
        mRequestCount--;
        hideLoadingDilaog();
        showDialog(errorMsg);
        deleteRequestData(requestSequence);
    }

    /**
     * The short forms show the loading dialog. Pass isShow false to send a request silently.
     */
    protected int requestData(BaseRequestData data) {
        return requestData(data, true);
    }

    protected int requestDataFromOther(BaseRequestData data) {
        return requestDataFromOther(data, true);
    }

    public int requestData(BaseRequestData data, boolean isShow) {
        // When the network is off, this shows the network alert and returns -1 without sending,
        // counting or storing anything.
        if (!Utils.isEnableNetwork(this)) {
            String msg = getString(R.string.network_alert_msg);
            showDialog(msg, "network_alert_dialog");
            return -1;
        }

        if (isShow) {
            showLoadingDialog();
        }
        // The request is sent before it is saved, because the sequence number used as the storage
        // key comes back from NetworkManager.
        int requestSequence = NetworkManager.getInstance().requestData(data, this);
        onSaveRequestDataInMemory(data, requestSequence);
        mRequestCount++;

        return requestSequence;
    }

    protected int requestDataFromOther(BaseRequestData data, boolean isShow) {
        if (!Utils.isEnableNetwork(this)) {
            String msg = getString(R.string.network_alert_msg);
            showDialog(msg, "network_alert_dialog");
            return -1;
        }

        if (isShow) {
            showLoadingDialog();
        }
        // Same flow as requestData, but dispatched through NetworkManager.requestDataFromOther.
        int requestSequence = NetworkManager.getInstance().requestDataFromOther(data, this);
        onSaveRequestDataInMemory(data, requestSequence);
        mRequestCount++;

        return requestSequence;
    }

    /**
     * Cancels through NetworkManager using the tag passed in. No counter or stored data is touched
     * here.
     */
    protected void requestCancel(int tag) {
        NetworkManager.getInstance().cancelRequest(tag);
    }

    protected void onSaveRequestDataInMemory(BaseRequestData data, int requestSequence) {
        Logger.d(TAG, "saveRequestDataInMemory()~");
        // Sequence numbers below 1 mean NetworkManager did not accept the request, so nothing is
        // stored.
        if (requestSequence < 1) {
            Logger.e(TAG, "setRequestDataInMemory() request failed~");
            return;
        }
        // The sequence number is written back onto the request so that storeRequestData can key by
        // it.
        data.setRequestSequence(requestSequence);
        storeRequestData(data);
    }

    private void storeRequestData(BaseRequestData data) {
        if (mRequestDatas != null) {
            mRequestDatas.put(data.getRequestSequence(), data);
        }
    }

    /**
     * Called by every response callback with the finished sequence number. It is empty here, so
     * subclasses decide what to remove.
     */
    protected void deleteRequestData(int requestSequence) {

    }

    private void showFacebookBanner() {
    }

    /**
     * Starts the AdFit path. It is the branch used first for Korean users and in dev mode.
     */
    private void showAdfitBannerAd() {
        loadAdfitBanner();
    }

    private void loadAdfitBanner() {
        mAdBannerContainer = findViewById(R.id.ad_banner_container);
        // Layouts without the banner container get no AdFit view, and no fallback is attempted
        // either.
        if (mAdBannerContainer == null) return;

        mAdfitBanner = new BannerAdView(this);
        mAdfitBanner.setClientId(getAdFitClientId());
        mAdfitBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.d(TAG, "[ADTest AdFit] onAdLoaded()");
            }

            @Override
            public void onAdFailed(int errCode) {
                Logger.d(TAG, "[ADTest AdFit] onAdFailed() " + errCode);
                if (Utils.isKorean(getBaseContext())) {
                    mAdType = mFirstTryAdType;
                    showAd();
                }
            }

            @Override
            public void onAdClicked() {
                Logger.d(TAG, "[ADTest AdFit] onAdClicked()");
            }
        });

        mAdBannerContainer.addView(mAdfitBanner);
        mAdfitBanner.loadAd();
    }

    /**
     * Listener for the AppLovin banner. Only a load failure has an effect, and the other callbacks
     * just log.
     */
    private MaxAdViewAdListener applovinBannerListener = new MaxAdViewAdListener() {
        @Override
        public void onAdClicked(MaxAd ad) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdClicked()");
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdCollapsed()");
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdDisplayFailed()");
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdDisplayed()");
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdExpanded()");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdHidden()");
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdLoadFailed()");
            // Network-related error codes do not switch to the next ad type
            if (error.getCode() != -1000
                    && error.getCode() != -1001
                    && error.getCode() != -1009
                    && !Utils.isKorean(getBaseContext())) {
                mAdType = mSecondTryAdType;
                showAd();
            }
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            Logger.d(TAG, "[ADTest AdView] MaxAdViewAdListener onAdLoaded()");
        }
    };

    private void showApplovinBanner() {
        // Shows an AppLovin MAX banner sized for a phone or a tablet inside the shared container.
        mAdBannerContainer = findViewById(R.id.ad_banner_container);
        if (mAdBannerContainer == null) return;

        mApplovinBanner = new MaxAdView( getString(R.string.applovin_placement_id_for_banner), this );
        mApplovinBanner.setListener(applovinBannerListener);

        // Banner height is 90dp on tablets and 50dp otherwise, in pixels. For example, a phone at
        // density 2.0 gets 100 px.
        int height = AppLovinSdkUtils.dpToPx( this, AppLovinSdkUtils.isTablet(this) ? 90 : 50 );
        Logger.d(TAG, "[ADTest Applovin] showApplovinBanner() " + height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mApplovinBanner.setLayoutParams(params);

        mApplovinBanner.setBackgroundColor(Color.WHITE);

        mAdBannerContainer.addView(mApplovinBanner);
        mApplovinBanner.loadAd();
    }

    /**
     * These three getters are the placement values for the banners. Subclasses may override them,
     * for example getAdFitClientId for a different AdFit unit.
     */
    protected String getFacebookPlaceId() {
        return getString(R.string.audience_network_placement_id_for_banner);
    }

    protected AdSize getFacebookAdSize() {
        return AdSize.BANNER_HEIGHT_50;
    }

    protected String getAdFitClientId() {
        return getString(R.string.adfit_bottom_banner_id_320x100);
    }

    /**
     * Dispatches on mAdType to one loader, then refreshes the box banner V2. Failure callbacks
     * call it again after changing mAdType, which walks the fallback chain.
     */
    public void showAd() {
        // When dev mode has ads switched off, neither the bottom banner nor the box banner V2 is
        // loaded.
        if (AppDataMgr.getInstance().isDevMode() && !AppDataMgr.getInstance().isEnableAd()) {
            return;
        }

        Logger.d(TAG, "showAd() " + mAdType);
        if (mAdType == Constants.ADType.Facebook) {
            showFacebookBanner();
        } else if (mAdType == Constants.ADType.Adfit) {
            showAdfitBannerAd();
        } else if (mAdType == Constants.ADType.Applovin) {
            showApplovinBanner();
        } else if (mAdType == Constants.ADType.AppLovinNativeSmall) {
            showApplovinNativeSmallAd();
        } else if (mAdType == Constants.ADType.AppLovinNativeManual) {
            showApplovinNativeManualAd();
        } else if (mAdType == Constants.ADType.MobiWithApi) {
            showMobiWithApiBanner();
        } else if (mAdType == Constants.ADType.MobiWithSdk) {
            showMobiWithSdkBanner();
        }

        // The box banner V2 gets its own two-step order by locale. Korean users get Adfit then
        // Applovin, and the others get the reverse.
        if (boxBannerAdViewV2 != null) {
            if (Utils.isKorean(this)) {
                boxBannerAdViewV2.setAdType(Constants.ADType.Adfit, Constants.ADType.Applovin);
            } else {
                boxBannerAdViewV2.setAdType(Constants.ADType.Applovin, Constants.ADType.Adfit);
            }

            boxBannerAdViewV2.showAd();
        }
    }

    private void showApplovinNativeSmallAd() {
        // Native small ad in AppLovin's default template. Its height is a third of the first value
        // from Utils.getDisplayInfo.
        mAdBannerContainer = findViewById(R.id.ad_banner_container);
        if (mAdBannerContainer == null) return;

        nativeSmallAdLoader = new MaxNativeAdLoader( getString(R.string.applovin_placement_id_for_native_small), this);
        nativeSmallAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(@Nullable final MaxNativeAdView nativeAdView, final MaxAd ad) {
                Logger.d(TAG, "[ADTest] onNativeAdLoaded()");
                // Cleanup any pre-existing native ad to prevent memory leaks.
                if (nativeSmallAd != null) {
                    // Each new load replaces the ad kept in nativeSmallAd. The old one is
                    // destroyed first, and onDestroy releases the last one.
                    nativeSmallAdLoader.destroy(nativeSmallAd);
                }
                float ratio = ad.getNativeAd().getMediaContentAspectRatio();
                Logger.d(TAG, "[ADTest] onNativeAdLoaded() ratio: " + ratio);

                int deviceWidth = Utils.getDisplayInfo(getBaseContext())[0];

                // For example, a first display value of 1080 px gives a 360 px tall slot.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, deviceWidth / 3);

                // Save ad for cleanup.
                nativeSmallAd = ad;

                // Add ad view to view.
                mAdBannerContainer.removeAllViews();
                mAdBannerContainer.addView(nativeAdView, params);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                // A small native failure is only logged and does not continue the fallback chain.
                Logger.d(TAG, "[ADTest] onNativeAdLoadFailed() " + error.getCode() + ": " + error.getMessage());
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                // Optional click callback
            }
        });
        nativeSmallAdLoader.loadAd();
    }

    /**
     * Loads a native ad into the custom layout from createNativeAdView, with the revenue and load
     * callbacks attached to the same loader.
     */
    private void showApplovinNativeManualAd() {
        mAdBannerContainer = findViewById(R.id.ad_banner_container);
        if (mAdBannerContainer == null) return;

        nativeManualAdLoader = new MaxNativeAdLoader( getString(R.string.applovin_placement_id_for_native_manual), this);
        nativeManualAdLoader.loadAd(createNativeAdView());
        nativeManualAdLoader.setRevenueListener(ad -> onAppLovinAdRevenuePaid(ad));

        nativeManualAdLoader.setNativeAdListener(new MaxNativeAdListener() {

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                super.onNativeAdClicked(ad);
                Logger.d(TAG, "[AppLovin-Native] onNativeAdClicked()");
            }

            @Override
            public void onNativeAdExpired(MaxAd ad) {
                super.onNativeAdExpired(ad);
                Logger.d(TAG, "[AppLovin-Native] onNativeAdExpired()");
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                super.onNativeAdLoadFailed(adUnitId, error);
                Logger.d(TAG, "[AppLovin-Native] onNativeAdLoadFailed()");

                // Korean users go on to mSecondTryAdType (Applovin), others to mFirstTryAdType
                // (Applovin as well when no MobiWith step has cleared it). Trace for a Korean
                // user: AdFit fails, then NativeManual, then the Applovin banner.
                if (Utils.isKorean(getBaseContext())) {
                    mAdType = mSecondTryAdType;
                } else {
                    mAdType = mFirstTryAdType;
                }

                showAd();

            }

            @Override
            public void onNativeAdLoaded(@Nullable @org.jetbrains.annotations.Nullable MaxNativeAdView nativeAdView, MaxAd ad) {
                super.onNativeAdLoaded(nativeAdView, ad);
                Logger.d(TAG, "[AppLovin-Native] onNativeAdLoaded()");

                // Cleanup any pre-existing native ad to prevent memory leaks.
                if (nativeManualAd != null) {
                    nativeManualAdLoader.destroy(nativeManualAd);
                }

                nativeManualAd = ad;

                int width = ad.getNativeAd().getFormat().getSize().getWidth();
                int height = ad.getNativeAd().getFormat().getSize().getHeight();

                Logger.d(TAG, "[AppLovin-Native] width: " + width);
                Logger.d(TAG, "[AppLovin-Native] height: " + height);
                Logger.d(TAG, "[AppLovin-Native] ratio: " + ad.getNativeAd().getMediaContentAspectRatio());

                float ratio = ad.getNativeAd().getMediaContentAspectRatio();
                // With a positive aspect ratio, the media slot's width becomes
                // Utils.getDipValue(context, 100) times the ratio. For example, a value of 300 and
                // a ratio of 1.5 give 450 px. Otherwise the width from the layout stays.
                if (ratio > 0) {
                    FrameLayout mediaViewContainer = nativeAdView.findViewById(R.id.media_view_container);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mediaViewContainer.getLayoutParams();
                    layoutParams.width = (int) (Utils.getDipValue(getBaseContext(), 100) * ratio);
                    mediaViewContainer.setLayoutParams(layoutParams);
                }

                TextView advertiserTxt =  nativeAdView.findViewById(R.id.advertiser_textView);
                TextView titleTxt = nativeAdView.findViewById(R.id.title_text_view);
                TextView bodyTxt = nativeAdView.findViewById(R.id.body_text_view);

                // The advertiser line takes no space when the ad supplies no advertiser text.
                advertiserTxt.setVisibility(TextUtils.isEmpty(advertiserTxt.getText()) ? View.GONE : View.VISIBLE);

                Logger.d(TAG, "[AppLovin-Native] AdText: " + advertiserTxt.getText());
                Logger.d(TAG, "[AppLovin-Native] titleTxtView: " + titleTxt.getText());
                Logger.d(TAG, "[AppLovin-Native] bodyTxtView: " + bodyTxt.getText());

                // Replaces any earlier banner with the native view at full width and the height of
                // its content.
                mAdBannerContainer.removeAllViews();
                mAdBannerContainer.addView(nativeAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });


    }

    /**
     * Maps each view id in R.layout.ad_native_applovin_manual to its role in the ad. The ids used
     * in onNativeAdLoaded must stay in this layout.
     */
    private MaxNativeAdView createNativeAdView() {
        // Create views
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder( R.layout.ad_native_applovin_manual )
                .setTitleTextViewId( R.id.title_text_view )
                .setBodyTextViewId( R.id.body_text_view )
                .setAdvertiserTextViewId( R.id.advertiser_textView )
                .setIconImageViewId( R.id.icon_image_view )
                .setMediaContentViewGroupId( R.id.media_view_container )
                .setOptionsContentViewGroupId( R.id.ad_options_view )
                .setCallToActionButtonId( R.id.cta_button )
                .build();

        return new MaxNativeAdView( binder, this );
    }

    protected void updateWeatherInfoAfterCheckRecentTime() {
        // Nothing happens until a weather station has been recorded.
        if (TextUtils.isEmpty(AppDataMgr.getInstance().getRecentWeatherStationName())) return;

        Calendar calendar = Calendar.getInstance();
        // 4 hours, or 10 minutes in dev mode
        long validTime = 14400000L;
        if (AppDataMgr.getInstance().isDevMode()) {
            Logger.d(TAG, "Recent weather update time: " + DateUtils.getDateString(AppDataMgr.getInstance().getRecentWeatherViewTime()));
            validTime = 600000L;
        }

        // Refreshes when the time since the last weather view exceeds the window. For example, a
        // view at 10:00 and a resume at 14:30 give 4.5 h, which is over 4 h, so fresh data for the
        // stored station is fetched from the DB connector.
        if (calendar.getTimeInMillis() - AppDataMgr.getInstance().getRecentWeatherViewTime() > validTime) {
            WeatherUtils.getLatestWeatherInfo(this, DBMgr.getInstance().getDBConnector().getMeasureStationDBConnector()
                    .getItem(AppDataMgr.getInstance().getRecentWeatherStationName()));
        }
    }

    protected void checkTopPackage() {
        // Schedules the all-lock handler with the value 30 when this screen pauses under the
        // conditions checked in onPause.
        AllLockHandlerManager.getInstance().startHandler(30L);
    }

    private void startGoodLockServiceIfNeeded() {
        // The lock service is started only when the lock screen is enabled and the service is not
        // already running, so repeated onCreate calls do not start it twice.
        if (LockScreenUtil.getInstance().isEnableLockScreen()) {
            if (!Utils.isRunningService(this, GoodLockService.class)) {
                LockScreenUtil.getInstance().startGoodLockService(this);
            }
        }
    }

    /**
     * Logs the call, returns quietly when the intent is null and otherwise calls startActivity on
     * the given context.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent ==null){return ;}
            context.startActivity(intent);
    }

    /**
     * Same pattern for startActivityForResult, forwarding the request code unchanged.
     */
    public static void safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(ComponentActivity context, Intent intent, int requestCode) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent ==null){return ;}
            context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1018 is passed back as this screen's result before it finishes. A stack of
        // these activities therefore closes one after another down to the first non-BaseActivity
        // caller.
        if (resultCode == 1018) {
            setResult(1018);
            finish();
        }
    }

    /**
     * Called from onCreate when the lock screen is enabled. The same two flags are toggled later
     * by the shared-preference onChanged.
     */
    protected void setShowWhenLockedAndEtc() {
        Window window = getWindow();
        // 잠금 화면 위에 표시
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // 보안 해제
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    protected void applyTransparentTheme() {
        Window window = getWindow();
        // Clears the translucent bar flags and lays content out under both system bars.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the transparent bar colours below to
        // be drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    protected void startPermissionInfoActivity() {
        startPermissionInfoActivity(false);
    }

    /**
     * Reuses an existing permission screen instead of stacking a new one. The extra tells it
     * whether contacts access is also needed, and request code 1102 identifies the result.
     */
    protected void startPermissionInfoActivity(boolean isNeedToGetContactsPermission) {
        Logger.d(TAG, "startPermissionInfoActivity()");

        Intent intent = new Intent(this, PermissionInfoActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        intent.putExtra("is_need_contact", isNeedToGetContactsPermission);
        safedk_ComponentActivity_startActivityForResult_400537aeb948a6492f65a13e4d0b0824(this, intent, 1102);
        // Zero animations, so the permission screen appears without a transition.
        overridePendingTransition(0, 0);
    }

    protected void startTestActivity() {
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, new Intent(this, TestActivity.class));
    }

    /**
     * Opens the permission screen whenever PermissionUtil reports a need. The current lock-screen
     * setting is passed in, and the result is not waited for.
     */
    protected void checkPermission() {
        if (PermissionUtil.isNeedPermissionV2(this, LockScreenUtil.getInstance().isEnableLockScreen(), false)) {
            startPermissionInfoActivity();
        }
    }

    /**
     * The dialog is created lazily through getLoadingDialog. Both hide and show check isShowing,
     * so repeated calls are harmless.
     */
    protected void hideLoadingDilaog() {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
    }

    protected LoadingDialog getLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        return mLoadingDialog;
    }

    protected void showLoadingDialog() {
        if (!getLoadingDialog().isShowing()) {
            getLoadingDialog().show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(TAG, "kht onStart()");
        // The check runs on each onStart, so permissions revoked while the app was in the
        // background are caught when it returns.
        checkPermission();
    }

    protected String getMobiWithBannerId() {
        // Dev mode uses the dev MobiWith banner unit and other builds use the production unit.
        return getString(AppDataMgr.getInstance().isDevMode() ? R.string.mobiwith_ad_banner_h_50_dev : R.string.mobiwith_ad_banner_h_50);
    }

    /** Drops the stored login as the login screen's logout does, then opens that screen. */
    private void onInvalidSessionConfirmed() {
        // The profile is read before setProfile(null) below, because the DB row is deleted by its
        // member id.
        Profile profile = AppDataMgr.getInstance().getProfile();
        if (profile != null) {
            DBMgr.getInstance().getDBConnector().getProfileDBConnector().deleteItem(profile.getMemberId());
        }
        // Clears the stored login state and token so that the login screen starts signed out.
        AppDataMgr.getInstance().removeShared();
        AppDataMgr.getInstance().setProfile(null);
        AppDataMgr.getInstance().setLogin(false);
        AppDataMgr.getInstance().setLoginMemberId(-1);
        AppDataMgr.getInstance().initToken();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1077 marks the login screen's result. CLEAR_TOP and SINGLE_TOP reuse a
        // login screen already on the stack.
        startActivityForResult(intent, 1077);
    }

    protected void initAdValue() {
        // Order of the bottom banner. Dev mode and Korean users get AdFit, then the AppLovin
        // native, then the AppLovin banner. Others get the native, then the banner, then AdFit.
        if (AppDataMgr.getInstance().isDevMode()) {
            mAdType = Constants.ADType.Adfit;
            mFirstTryAdType = Constants.ADType.AppLovinNativeManual;
            mSecondTryAdType = Constants.ADType.Applovin;
        } else {
            if (Utils.isKorean(this)) {
                mAdType = Constants.ADType.Adfit;
                mFirstTryAdType = Constants.ADType.AppLovinNativeManual;
                mSecondTryAdType = Constants.ADType.Applovin;
            } else {
                mAdType = Constants.ADType.AppLovinNativeManual;
                mFirstTryAdType = Constants.ADType.Applovin;
                mSecondTryAdType = Constants.ADType.Adfit;
            }
        }

        // The MAX mediation provider is selected. Initialization runs on each onCreate, with the
        // result reported to onAppLovinSdkInitialized.
        sdkInitConfiguration = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY" //sdk key
                , this)
                .setMediationProvider( "max" )
                .build();

        // Initialize the AppLovin Maxs
        AppLovinSdk.getInstance( this ).initialize(sdkInitConfiguration, configuration -> onAppLovinSdkInitialized(configuration));
    }

    private static void onAppLovinSdkInitialized(final AppLovinSdkConfiguration configuration) {
    }

    private static void onAppLovinAdRevenuePaid(final MaxAd ad) {
        Logger.d(TAG, "[AppLovin-Native] onAdRevenuePaid()");
    }

    /**
     * Requests a MobiWith banner over its API and renders the returned data into the shared
     * container.
     */
    private void showMobiWithApiBanner() {
        mAdBannerContainer = findViewById(R.id.ad_banner_container);
        if (mAdBannerContainer == null) return;

        Logger.d(TAG, "[MobiWith] showMobiWithApiBanner()");
        MobiWithAdHelper adHelper = new MobiWithAdHelper(this, new MobiWithListener() {
            @Override
            public void onSuccess(MobiWithBanner data) {
                Logger.d(TAG, "[MobiWith] onSuccess: " + data.adId);
                MobiWithBannerView mobiWithBannerView = new MobiWithBannerView(BaseActivity.this, data);
                mobiWithBannerView.showBanner(mAdBannerContainer);
            }

            @Override
            public void onFail(String errorMsg) {
                Logger.d(TAG, "[MobiWith] onFail: " + errorMsg);
                // Moves to mFirstTryAdType and clears it, so this step is used at most once. If
                // the next network also falls back to the first-try type, showAd receives null and
                // shows no bottom banner.
                mAdType = mFirstTryAdType;
                mFirstTryAdType = null;
                showAd();
            }
        });

        adHelper.requestBanner(getMobiWithBannerId());
    }

    /**
     * Loads a 320x100 MobiWith SDK banner. The view is added to the container only after a
     * successful load.
     */
    private void showMobiWithSdkBanner() {
        mAdBannerContainer = findViewById(R.id.ad_banner_container);
        if (mAdBannerContainer == null) return;

        Logger.d(TAG, "[MobiWith] showMobiWithSdkBanner()");
        rectBannerView = new RectBannerView(this, "BANNER_320x100").setBannerUnitId(getMobiWithBannerId());
        rectBannerView.setAdListener(new iMobonBannerCallback() {
            @Override
            public void onLoadedAdInfo(boolean isSuccess, String accessUrl) {
                if (isSuccess) {
                    Logger.d(TAG, "[MobiWith] 배너 광고로딩");
                    mAdBannerContainer.addView(rectBannerView);
                } else {
                    Logger.d(TAG, "[MobiWith] 광고실패 : " + accessUrl);
                    // The fallback runs on the UI thread because it creates and adds views through
                    // showAd.
                    runOnUiThread(() -> showFallbackAd());
                }
            }

            @Override
            public void onAdClicked() {
                Logger.d(TAG, "[MobiWith] 광고클릭");
            }

            // Starts the next network first, then destroys and drops the failed banner.
            // mFirstTryAdType is cleared as in the API path.
            private void showFallbackAd() {
                mAdType = mFirstTryAdType;
                mFirstTryAdType = null;
                showAd();
                rectBannerView.destroyAd();
                rectBannerView = null;
            }

        });
        rectBannerView.loadAd();
    }

    @Override
    public void onChanged(String s, Object o) {
        // Only a Boolean change to IS_RUN_COVER_STAR matters. The new value itself is not read,
        // and the lock-screen setting is read again instead.
        if (o instanceof Boolean) {
            if ("IS_RUN_COVER_STAR".equals(s)) {
                if (LockScreenUtil.getInstance().isEnableLockScreen()) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
            }
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy, so this screen hears preference changes for
     * its whole lifetime.
     */
    private void registerSharedPreferenceListener() {
        SharedpreferenceUtils.getInstance().addListener(this);
    }

    private void removeSharedPreferenceListener() {
        SharedpreferenceUtils.getInstance().removeListener(this);
    }
}
