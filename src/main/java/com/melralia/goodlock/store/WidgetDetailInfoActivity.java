/*
 * Shows the detail page of one store widget and sends its purchase buttons to a direct download,
 * an interstitial ad or a paid purchase. onCreate reads the widget from the intent and the widgets
 * already saved in the local DB, then binds price, titles, thumbnail and description images and
 * sets the button state. That state is an integer tag (1 bought, 2 free or default offer, 3 paid,
 * 4 already downloaded) that onClick reads to choose a path. Each successful path ends in
 * doDownload, which builds a WidgetData and opens the apply screen. Ad callbacks, activity results
 * and purchase completion all call back into doDownload, and DB listener callbacks keep the saved
 * list and button state current.
 */
package com.melralia.goodlock.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.melralia.goodlock.BasePaymentActivity;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.ThreeBannerActivity;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.StoreWidget;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LangContentUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;

import java.util.ArrayList;
import java.util.Locale;

public class WidgetDetailInfoActivity extends BasePaymentActivity implements View.OnClickListener {
    private final static String TAG = "WidgetDetailInfoActivity";

    private ScrollView scrollView;
    private ImageView widgetImg;
    private FrameLayout failLayout;
    private ProgressBar progressBar;
    private TextView priceTxt;
    private Button purchaseBtn;
    private TextView widgetTitleTxt;
    private TextView descriptionTxt;
    private LinearLayout descriptionImgContainer;
    private TextView bottomPriceTxt;
    private TextView bottomWidgetTitleTxt;
    private Button bottomPurchaseBtn;
    private Button previewBtn;
    private FrameLayout adLoadingLayout;
    private ImageView loadingImg;

    /**
     * showInterstitialAd picks the ad network by this value, and the initializer makes Applovin
     * the starting choice.
     */
    private Constants.ADType adType = Constants.ADType.Applovin;
    /**
     * Comes from the "widget_data" extra. onCreate finishes when it is null, so the other methods
     * dereference it without checks.
     */
    private StoreWidget storeWidget;

    /**
     * Pixel height from a dimen resource. It sizes the detail thumbnail request and is passed on
     * to the preview screen.
     */
    private int smallThumbHeight;
    /**
     * Widgets already saved in the local DB. Lookups use indexOf, so a match depends on
     * WidgetData.equals. onChanged appends to it on Add notifications.
     */
    private ArrayList<WidgetData> widgetDataList;
    private MaxInterstitialAd maxInterstitialAd;
    private InterstitialAd facebookInterstitialAd;
    /**
     * When true, the next onAdLoaded callback clears it and returns without showing the ad, so the
     * flag suppresses exactly one display.
     */
    private boolean skipNextAdShow = false;

    /**
     * Sends a "widget_download" analytics event with an empty bundle. It is called only after
     * prepareAndApply has launched the apply screen.
     */
    private void logAddPaymentInfo() {
        GoodLockApplication application = (GoodLockApplication) getApplication();
        Bundle params = new Bundle();
        application.getFirebaseAnalytics().logEvent("widget_download", params);
    }

    @Override
    protected void doDownload() {
        // A music widget reuses the order of the saved entry that equals a MusicCheck probe. For
        // example, if that entry has order 3, createData(storeWidget, 3) is used. With no such
        // entry, or for any other widget, the order-less createData is used.
        if (isMusicWidget(storeWidget)) {
            final WidgetData srcData = new WidgetData(WidgetData.DataType.MusicCheck);
            int index = widgetDataList.indexOf(srcData);
            if (index != -1) {
                WidgetData widgetData = widgetDataList.get(index);
                prepareAndApply(WidgetUtils.createData(storeWidget, widgetData.getOrder()));
            } else {
                prepareAndApply(WidgetUtils.createData(storeWidget));
            }
        } else {
            prepareAndApply(WidgetUtils.createData(storeWidget));
        }
    }

    private void prepareAndApply(WidgetData widgetData) {
        // A null result from createData stops here silently: no apply screen opens and no event is
        // logged.
        if (widgetData == null) {
            return;
        }

        // Enable and option are set before the data is placed in the intent, because the apply
        // screen receives it as an extra.
        widgetData.setEnable(true);
        widgetData.setOption(WidgetUtils.getWidgetOption(widgetData));
        openWallpaperApply(widgetData);

        logAddPaymentInfo();
    }

    @Override
    protected void doPayment() {
        try {
            // A null in-app type makes the equals call below throw, and the catch block swallows
            // that.
            String currentInAppType = AppDataMgr.getInstance().getInAppType();
            String inAppGubun = storeWidget.getInAppGubun();

            // A mismatch between the app's in-app type and the widget's inAppGubun only logs and
            // returns. The user gets no message and no purchase starts.
            if (!currentInAppType.equals(inAppGubun)) {
                Logger.e(TAG, "Different app's inappType and store item's inappGubun.");
                return;
            }
            // Passes the in-app uid, the fixed label "widget_image", the widget id and the price
            // sequence. Completion arrives later in onCompletePurchase.
            startPayment(storeWidget.getInAppUid(), "widget_image", storeWidget.getId(), storeWidget.getInAppPriceSeq());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getMobiWithBannerId() {
        // Dev mode selects the dev banner id string instead of the release one.
        return getString(AppDataMgr.getInstance().isDevMode() ? R.string.mobiwith_ad_banner_h_100_dev : R.string.mobiwith_ad_banner_h_100);
    }

    @Override
    protected void initValue() {
        super.initValue();
        smallThumbHeight = getResources().getDimensionPixelSize(R.dimen.wallpaper_pager_item_height);
        // storeWidget may be null after this line. onCreate checks it only after initValue
        // returns.
        storeWidget = getIntent().getParcelableExtra("widget_data");
        // The saved widget list is loaded synchronously here, so isAlreadyDownloaded in initView
        // already sees it.
        widgetDataList = DBMgr.getInstance().getDBConnector().getWidgetDBConnector().getItems();
        initAdType();
    }

    private void initAdType() {
        Constants.ADType type = Constants.ADType.AdMob;
    }

    @Override
    protected void initView() {
        // Every bind call below uses storeWidget and the views found above, so the lookups must
        // run first.
        super.initView();
        scrollView = findViewById(R.id.scroll_view);
        widgetImg = findViewById(R.id.widget_img);
        failLayout = findViewById(R.id.wallpaper_fail_layout);
        progressBar = findViewById(R.id.progress_bar);
        priceTxt = findViewById(R.id.price_txt);
        purchaseBtn = findViewById(R.id.purchase_btn);
        widgetTitleTxt = findViewById(R.id.widget_title_txt_of_dscription);
        descriptionTxt = findViewById(R.id.description_txt);
        descriptionImgContainer = findViewById(R.id.description_img_container);

        bottomPriceTxt = findViewById(R.id.bottom_price_txt);
        bottomWidgetTitleTxt = findViewById(R.id.bottom_widget_title_txt);
        bottomPurchaseBtn = findViewById(R.id.bottom_purchase_btn);
        previewBtn = findViewById(R.id.preview_btn);
        adLoadingLayout = findViewById(R.id.ad_loading_layout);
        loadingImg = findViewById(R.id.loading_img);

        setTitleText();
        bindPriceAndTitles();
        loadThumbnail(storeWidget.getThumbImgUrl(smallThumbHeight), widgetImg, failLayout, progressBar);
        loadDescriptionImages();
        // Runs last so both purchase buttons carry a tag before initListener makes them clickable.
        updateDownloadState();
    }

    private boolean isMusicWidget(StoreWidget storeWidget) {
        // True only when the class name starts with "WidgetMusic". For example "WidgetMusicBasic"
        // matches and "MusicWidget" does not. A null widget or an empty name gives false.
        return storeWidget != null && !TextUtils.isEmpty(storeWidget.getWidgetClassName()) && storeWidget.getWidgetClassName().startsWith("WidgetMusic");
    }

    private void loadDescriptionImages() {
        int widgetDescriptionImgsLength = 0;
        String[] widgetDescriptionImgs = storeWidget.getWidgetDescriptionImgs();
        if (widgetDescriptionImgs != null) {
            widgetDescriptionImgsLength = widgetDescriptionImgs.length;
        }
        // A null or empty array adds no views at all.
        if (widgetDescriptionImgsLength > 0) {
            final LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final int[] xy = Utils.getDisplayInfo(this);
            final int displayWidth = xy[0];

            // Adds one full-width ImageView per URL, in array order, before any image has loaded,
            // so the page order follows the array and not download speed.
            for (String descriptionImg : widgetDescriptionImgs) {
                final ImageView imgView = new ImageView(this);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                descriptionImgContainer.addView(imgView, imgParams);

                // Asks for a server-side thumbnail sized to the display width. For example,
                // "x/a.png" on a 1080-pixel-wide display becomes "x/a.png.thumb_1080".
                String url = String.format(Locale.US, "%s.thumb_" + displayWidth, descriptionImg);

                Glide.with(this)
                        .load(url)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide run its normal failure handling, and
                                // the empty view stays in place.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (resource instanceof BitmapDrawable) {
                                    BitmapDrawable drawable = (BitmapDrawable) resource;
                                    Bitmap bitmap = drawable.getBitmap();
                                    final int viewWidth = bitmap.getWidth();
                                    final int viewHeight = bitmap.getHeight();
                                    // Scale the height up when the image is narrower than the display
                                    if (viewWidth < displayWidth) {
                                        // Stretches the height in the same ratio as the width. For
                                        // example, a 540x960 bitmap on a 1080 display gets
                                        // 1080*960/540 = 1920. Multiplying before dividing keeps
                                        // integer precision. Images at least as wide as the
                                        // display keep WRAP_CONTENT.
                                        int destVieHeight = displayWidth * viewHeight / viewWidth;
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgParams);
                                        params.height = destVieHeight;
                                        imgView.setLayoutParams(params);
                                    }
                                }
                                // Returning false lets Glide still place the drawable into imgView
                                // after the layout change.
                                return false;
                            }
                        })
                        .into(imgView);


            }

        }

    }

    /**
     * Shows the progress bar before the request starts. ThumbnailLoadListener receives the fail
     * layout and progress bar so it can update them when the load finishes.
     */
    final void loadThumbnail(String fileUrl, ImageView imageView, FrameLayout failContainer, ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(fileUrl)
                .listener(new ThumbnailLoadListener(this, failContainer, fileUrl, imageView, progressBar))
                .into(imageView);
    }

    private void updateButtons(boolean enable) {
        int tagValue;
        // The label follows a fixed priority: bought, then free, then paid.
        if (storeWidget.isBuy()) {
            purchaseBtn.setText(R.string.buy_complete_txt);
            bottomPurchaseBtn.setText(R.string.buy_complete_txt);
        } else if (storeWidget.isFree()) {
            purchaseBtn.setText(getString(R.string.download_after_ad_txt));
            bottomPurchaseBtn.setText(getString(R.string.download_after_ad_txt));
        } else {
            purchaseBtn.setText(getString(R.string.purchase_txt));
            bottomPurchaseBtn.setText(getString(R.string.purchase_txt));
        }

        if (enable) {
            purchaseBtn.setTextColor(Utils.getColor(this, R.color.white));
            bottomPurchaseBtn.setTextColor(Utils.getColor(this, R.color.white));
            purchaseBtn.setBackgroundResource(R.drawable.radius_base_btn_blue_selector);
            bottomPurchaseBtn.setBackgroundResource(R.drawable.radius_base_btn_blue_selector);


            // Tag 2 covers default offers as well as free items, while the label above checks only
            // isFree.
            if (storeWidget.isBuy()) {
                tagValue = 1;
            } else if (storeWidget.isDefaultOffer() || storeWidget.isFree()) {
                tagValue = 2;
            } else {
                tagValue = 3;
            }
        } else {
            purchaseBtn.setTextColor(Utils.getColor(this, R.color.txt_base_disable_color));
            bottomPurchaseBtn.setTextColor(Utils.getColor(this, R.color.txt_base_disable_color));
            purchaseBtn.setBackgroundResource(R.drawable.radius_gray_btn_selector_25);
            bottomPurchaseBtn.setBackgroundResource(R.drawable.radius_gray_btn_selector_25);
            // A disabled button always gets tag 4, whatever the buy state. onClick then shows the
            // already-downloaded toast.
            tagValue = 4;
        }

        purchaseBtn.setTag(tagValue);
        bottomPurchaseBtn.setTag(tagValue);
    }

    /**
     * Assumes loadingImg's background is an AnimationDrawable; any other background makes the cast
     * throw. The animation is started and stopped together with the overlay's visibility.
     */
    private void setAdLoadingVisible(boolean isVisible) {
        if (isVisible) {
            adLoadingLayout.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadingImg.getBackground()).start();
        } else {
            adLoadingLayout.setVisibility(View.GONE);
            ((AnimationDrawable) loadingImg.getBackground()).stop();
        }
    }

    /**
     * isAdLoading shows the overlay first, and the ad callbacks or the back key hide it again.
     */
    private void showInterstitialAd(boolean isAdLoading) {
        Logger.d(TAG, "loadRewardedAd() " + adType);

        if (isAdLoading) {
            setAdLoadingVisible(true);
        }

        if (adType == Constants.ADType.Applovin) {
            if (maxInterstitialAd != null) {
                // A fresh instance is created on every call, so the previous one is destroyed
                // first. Because the instance is new, it is normally not ready, and loadAd leads
                // to onAdLoaded, which shows the ad.
                maxInterstitialAd.destroy();
            }
            maxInterstitialAd = new MaxInterstitialAd(getString(R.string.applovin_placement_id_for_interstitial), this);
            maxInterstitialAd.setListener(maxAdListener);

            if (maxInterstitialAd.isReady()) {
                maxInterstitialAd.showAd();
            } else {
                maxInterstitialAd.loadAd();
            }
        } else if (adType == Constants.ADType.Facebook) {
            if (facebookInterstitialAd.isAdLoaded()) {
                facebookInterstitialAd.show();
            } else {
                facebookInterstitialAd.loadAd();
            }
        }
    }

    private void updateDownloadState() {
        // Already downloaded gives a disabled button with tag 4; otherwise the button is enabled
        // with a tag from the purchase state.
        if (isAlreadyDownloaded()) {
            updateButtons(false);
        } else {
            updateButtons(true);
        }
    }

    private void bindPriceAndTitles() {
        String priceStr;
        if (storeWidget.isFree()) {
            priceStr = getString(R.string.free_txt);
        } else {
            // %,d inserts the default locale's grouping separators. For example, 12000 becomes
            // "12,000" under a US locale.
            priceStr = getString(R.string.price_txt, String.format("%,d", storeWidget.getPrice()));
        }
        priceTxt.setText(priceStr);
        bottomPriceTxt.setText(priceStr);

        // Both title views get the same localized name, picked by LangContentUtils from the full
        // multi-language strings.
        widgetTitleTxt.setText(LangContentUtils.getTextByLang(storeWidget.getWidgetNameFullStr()));
        bottomWidgetTitleTxt.setText(LangContentUtils.getTextByLang(storeWidget.getWidgetNameFullStr()));
        descriptionTxt.setText(LangContentUtils.getTextByLang(storeWidget.getWidgetDescriptionFullStr()));
    }

    private void setTitleText() {
        TextView titleTxt = findViewById(R.id.title_txt);
        // The shared title view may be absent from this layout, so a null view is skipped.
        if (titleTxt != null) {
            titleTxt.setText(R.string.detail_info_txt);
        }
    }

    /**
     * Routes every click to onClick. It must run after initView because it reads the button
     * fields.
     */
    private void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.widget_img_layout).setOnClickListener(this);
        purchaseBtn.setOnClickListener(this);
        bottomPurchaseBtn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
    }

    private void showLoginDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        builder.setCustomContentId(R.layout.fragment_dialog_login_info);
        // The "login_info" tag is what onCompleteInflateCustomDialog matches to wire the dialog's
        // login button.
        builder.showDialog(getSupportFragmentManager(), "login_info");
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("where_from", 1);
        // Request 1077: RESULT_OK makes this screen return result code 1017 and finish.
        startActivityForResult(intent, 1077);
    }

    private void openBannerActivity() {
        Intent intent = new Intent(this, ThreeBannerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request 1501 is the ad-failure fallback. RESULT_OK from the banner screen downloads the
        // widget.
        startActivityForResult(intent, 1501);
    }

    private void openWallpaperApply(WidgetData widgetData) {
        Intent intent = new Intent(this, WallpaperRandomProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("screen_type", WallpaperRandomProgressActivity.ScreenType.ApplyWidget);
        intent.putExtra("widget_data", widgetData);
        // Forwards the caller's "where_from" string unchanged to the apply screen.
        intent.putExtra("where_from", getIntent().getStringExtra("where_from"));
        startActivityForResult(intent, 1076);
    }

    private void openPreview(String url) {
        Intent intent = new Intent(this, WidgetPreviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // onClick passes getThumbImgUrl(0) here, while the page itself uses smallThumbHeight.
        intent.putExtra("image_uri", url);
        intent.putExtra("small_thumb_height", smallThumbHeight);
        startActivity(intent);
    }

    public boolean isAlreadyDownloaded() {
        boolean returnBoolean = false;

        // A null or empty list, or a null widget, gives false.
        if (!Utils.isEmpty(widgetDataList) && storeWidget != null) {
            // The probe carries only the widget id and class name, so a match means some saved
            // entry equals it under WidgetData.equals.
            WidgetData srcData = new WidgetData();
            srcData.setWidgetId(storeWidget.getId());
            srcData.setClassName(storeWidget.getWidgetClassName());
            returnBoolean = widgetDataList.indexOf(srcData) != -1;
        }
        return returnBoolean;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "khttt onActivityResult() requestCode: " + requestCode + ", resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // 1077 comes from login, 1501 from the banner fallback. Both 1085 and 1501 call doDownload
        // only on RESULT_OK; other results do nothing.
        if (requestCode == 1077) {
            if (resultCode == RESULT_OK) {
                setResult(1017);
                finish();
            }
        } else if (requestCode == 1085) {
            if (resultCode == RESULT_OK) {
                doDownload();
            }

        } else if (requestCode == 1501) {
            if (resultCode == RESULT_OK) {
                doDownload();
            }

        }
    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG, "[TNK] onBackPressed()");

        // While the ad overlay is visible, the first back press only hides it and the screen
        // stays. The ad request keeps running, and a later onAdLoaded still shows the ad.
        if (adLoadingLayout.getVisibility() == View.VISIBLE) {
            Logger.d(TAG, "[TNK] Ad loaing~");
            setAdLoadingVisible(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType notifyType, BaseData data) {
        super.onChanged(notifyType, data);
        // Only Add changes the list, but every WidgetData notification re-runs updateDownloadState
        // against the current list.
        if (data instanceof WidgetData) {
            WidgetData target = (WidgetData) data;
            if (notifyType == BaseDBConnector.NotifyType.Add) {
                widgetDataList.add(target);
            }
            updateDownloadState();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.purchase_btn:
            case R.id.bottom_purchase_btn:
                // The tag is the Integer set by updateButtons. The checks run in order: already
                // downloaded, app update needed, network, and only then the tag route.
                final int tag = (int) v.getTag();
                if (tag == 4) {
                    ToastMsgUtils.showCustom(this, R.string.already_download_widget_msg);
                    return;
                }

                // If the widget's version needs a newer app, an update dialog tagged "app_update"
                // is shown. onEtcButtonClick handles its button.
                if (WidgetUtils.isNeedUpdateAppForApplyWidget(this, storeWidget.getVersion())) {
                    showDialog(new String[]{getString(R.string.app_update_info_msg_for_widget)},
                            new int[]{R.string.update_long_txt},
                            "app_update");
                    return;
                }

                if (!Utils.isEnableNetwork(this)) {
                    ToastMsgUtils.showCustom(this, R.string.tnk_network_error_msg);
                    return;
                }

                // Tag 1 downloads at once. Tag 2 goes through an interstitial whose callbacks
                // download. Tag 3 pays, after a login check outside dev mode.
                if (tag == 1) {
                    doDownload();

                } else if (tag == 2) {
                    AppDataMgr.getInstance().isDevMode();
                    showInterstitialAd(true);
                } else {
                    // Dev mode skips the login check and goes straight to payment.
                    if (AppDataMgr.getInstance().isDevMode()) {
                        doPayment();
                        return;
                    }

                    if (AppDataMgr.getInstance().isLogin()) {
                        doPayment();
                    } else {
                        showLoginDialog();
                    }
                }
                break;
            case R.id.widget_img_layout:
            case R.id.preview_btn:
                openPreview(storeWidget.getThumbImgUrl(0));
                break;
        }
    }

    @Override
    public void onCompleteInflateCustomDialog(View customView, final DialogFragment dialogFragment) {
        super.onCompleteInflateCustomDialog(customView, dialogFragment);

        String tag = dialogFragment.getTag();
        // Only the "login_info" dialog is wired here. The dialog is dismissed after the login
        // screen is launched.
        if ("login_info".equals(tag)) {
            customView.findViewById(R.id.login_btn_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoginActivity();
                    dialogFragment.dismiss();
                }
            });
        }

    }

    @Override
    protected void onCompletePurchase(long inAppUid, String inappType, long widgetId) {
        super.onCompletePurchase(inAppUid, inappType, widgetId);
        try {
            // The buy flag is set before the id check, so it is marked even when widgetId belongs
            // to another item. Only a matching id downloads; for example, a completion for id 7 on
            // a page showing id 9 downloads nothing.
            storeWidget.setBuy(true);
            if (widgetId == (storeWidget.getId())) {
                doDownload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_detail_info);

        // initValue must run before the null check because it is what reads the intent extra.
        initValue();
        if (storeWidget == null) {
            // initView and initListener dereference storeWidget, so they are skipped when the
            // widget is missing.
            finish();
            return;
        }

        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Releases whichever ad instances exist; each may be null if that network was never used.
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }

        if (maxInterstitialAd != null) {
            maxInterstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onEtcButtonClick(int index, DialogFragment dialogFragment) {
        super.onEtcButtonClick(index, dialogFragment);

        String tag = dialogFragment.getTag();

        if ("app_update".equals(tag)) {
            // index 0 is the first button passed to showDialog, here the update button.
            if (index == 0) {
                Utils.goMarket(this, getPackageName());
            }
        } else if ("first_release_lockscreen".equals(tag)) {
            if (index == 0) {
                Utils.finishGoodLock(this);
            }
        }
    }

    @Override
    protected void registerDBListener() {
        super.registerDBListener();
        // Makes onChanged receive widget DB changes. It is paired with the removal in
        // unregisterDBListener.
        DBMgr.getInstance().getDBConnector().getWidgetDBConnector().addListener(this);
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();
        DBMgr.getInstance().getDBConnector().getWidgetDBConnector().removeListener(this);
    }

    private InterstitialAdListener facebookAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // Interstitial displayed callback
            Logger.e(TAG, "[Facebook] Interstitial ad displayed.");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Interstitial dismissed callback
            Logger.e(TAG, "[Facebook] Interstitial ad dismissed.");
            // The overlay is hidden 700 ms later, while the download starts at once, so the
            // overlay is still on screen as the apply screen opens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAdLoadingVisible(false);
                }
            }, 700);
            doDownload();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Ad error callback
            Logger.e(TAG, "[Facebook] Interstitial ad failed to load: " + adError.getErrorMessage());
            // A network error only shows a toast and does not download. Any other error still
            // downloads, so a free widget is not blocked when no ad is served.
            if (adError.getErrorCode() != AdError.NETWORK_ERROR_CODE) {
                doDownload();
            } else {
                ToastMsgUtils.showCustom(getBaseContext(), R.string.tnk_network_error_msg);
            }
            // The overlay is hidden on both error paths.
            setAdLoadingVisible(false);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Interstitial ad is loaded and ready to be displayed
            Logger.d(TAG, "[Facebook] Interstitial ad is loaded and ready to be displayed!");
            // A set flag is consumed by exactly one load and stops that load from being shown.
            if (skipNextAdShow) {
                skipNextAdShow = false;
                return;
            }
            // Show the ad
            if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
                facebookInterstitialAd.show();
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Ad clicked callback
            Logger.d(TAG, "[Facebook] Interstitial ad clicked!");
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
            Logger.d(TAG, "[Facebook] Interstitial ad impression logged!");
        }
    };

    private MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            Logger.d("MaxAdListener", "[ADTest AdMob] onAdLoaded() ");

            // Same one-shot skip as in the Facebook listener: the flag is cleared and this load is
            // not shown.
            if (skipNextAdShow) {
                skipNextAdShow = false;
                return;
            }

            // Show the ad
            if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
                maxInterstitialAd.showAd();
            }
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            Logger.d("MaxAdListener", "[ADTest AdMob] onAdDisplayed() ");

        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            Logger.d("MaxAdListener", "[ADTest AdMob] onAdHidden() ");
            // Hides the overlay 700 ms after the ad closes on the current looper, while the
            // download starts at once.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAdLoadingVisible(false);
                }
            }, 700);
            doDownload();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            Logger.d("MaxAdListener", "[ADTest AdMob] onAdClicked() ");

        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            Logger.d("MaxAdListener", "[ADTest AdMob] onAdLoadFailed() ");
            // Load and display failures share one path: hide the overlay and open the banner
            // screen, whose RESULT_OK downloads through request 1501.
            handleAdFailure(maxError);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Logger.d("MaxAdListener", "[ADTest AdMob] onAdDisplayFailed() ");
            handleAdFailure(error);
        }

        private void handleAdFailure(MaxError maxError) {
            setAdLoadingVisible(false);
            openBannerActivity();
        }
    };
}
