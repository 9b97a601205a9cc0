/*
 * Shows banner ads on one screen: a 320x100 banner from the Mobon SDK, and two MobiWith banners
 * requested through MobiWithAdHelper and placed by ad id into the 50 and 250 containers. Dev mode
 * switches every ad unit id to its dev string resource. onResponse separately parses a JSON
 * response and, for zone "1741", loads the first banner image into the 50 container with Glide.
 * onDestroy releases the Mobon banner if it is still held.
 */
package com.melralia.goodlock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.mobon.sdk.RectBannerView;
import com.mobon.sdk.callback.iMobonBannerCallback;
import com.melralia.goodlock.data.ad.MobiWithBanner;
import com.melralia.goodlock.listener.MobiWithListener;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MobiWithAdHelper;
import com.melralia.goodlock.view.MobiWithBannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobiWithAdActivity extends BaseActivity {
    static final private String TAG = MobiWithAdActivity.class.getSimpleName();

    /**
     * Set to null after a failed load, so onDestroy only destroys a banner that loaded or is still
     * loading.
     */
    private RectBannerView bannerView;

    /**
     * Created on the first request and reused, so both MobiWith requests share one listener that
     * routes banners by ad id.
     */
    private MobiWithAdHelper adHelper;

    /**
     * The ImageView is added to the container before Glide fills it, so each call appends another
     * image.
     */
    private void loadImageBanner(ViewGroup container, String imgUrl) {
        ImageView imgView = new ImageView(this);
        container.addView(imgView);
        Glide.with(this).load(imgUrl).into(imgView);
    }

    /**
     * Logs the system http.agent property, the default HTTP user agent of this process.
     */
    private void logUserAgent () {
        String userAgentValue = System.getProperty("http.agent");

        Logger.d(TAG, "logUserAgent: " + userAgentValue);
    }

    private void showBanner100() {
        String adUnitId = getString(
                AppDataMgr.getInstance().isDevMode() ? R.string.mobiwith_ad_banner_h_100_dev : R.string.mobiwith_ad_banner_h_100
        );
        LinearLayout container = findViewById(R.id.banner_container_100);

        // The size key is passed to the SDK, and the unit id depends on dev mode.
        bannerView = new RectBannerView(this, "BANNER_320x100")
                .setBannerUnitId(adUnitId);

        bannerView.setAdListener(new iMobonBannerCallback() {
            @Override
            public void onLoadedAdInfo(boolean isLoaded, String errMsg) {
                // The banner view joins the container only after a successful load; on failure it
                // is destroyed and the field cleared.
                if(isLoaded) {
                    Logger.d(TAG, "배너 광고로딩");
                    container.addView(bannerView);
                }
                else {
                    Logger.d(TAG, "광고실패 : "+errMsg);
                    bannerView.destroyAd();
                    bannerView = null;
                }
            }

            @Override
            public void onAdClicked() {
                Logger.d(TAG, "광고클릭");
            }
        });
        bannerView.loadAd();
    }

    private void requestMobiWithBanner(String adUnitId) {
        if (adHelper == null) {
            adHelper = new MobiWithAdHelper(this, new MobiWithListener() {
                @Override
                public void onFail(String msg) {
                    Logger.d(TAG, "[MobiWith] onFail: " + msg);
                }

                @Override
                public void onSuccess(MobiWithBanner bannerData) {
                    Logger.d(TAG, "[MobiWith] onSuccess: " + bannerData.adId);

                    MobiWithBannerView bannerView = new MobiWithBannerView(MobiWithAdActivity.this, bannerData);
                    // Ad id "1741" goes to the 50 container and "1742" to the 250 container;
                    // banners with any other id are not placed.
                    if ("1741".equals(bannerData.adId)) {
                        ViewGroup container = findViewById(R.id.banner_container_50);
                        bannerView.showBanner(container);
                    } else if ("1742".equals(bannerData.adId)) {
                        ViewGroup container = findViewById(R.id.banner_container_250);
                        bannerView.showBanner(container);
                    }
                }
            });
        }

        // Each call sends its own request through the shared helper, so both banners can arrive in
        // either order.
        adHelper.requestBanner(adUnitId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobi_with_ad);

        //320x100 mobon ad
        showBanner100();

        //320x50 mobi-with ad
        requestMobiWithBanner(
                getString(AppDataMgr.getInstance().isDevMode() ? R.string.mobiwith_ad_banner_h_50_dev : R.string.mobiwith_ad_banner_h_50)
        );
        //320x250 mobi-with ad
        requestMobiWithBanner(
                getString(AppDataMgr.getInstance().isDevMode() ? R.string.mobiwith_ad_banner_h_250_dev : R.string.mobiwith_ad_banner_h_250)
        );

        logUserAgent();
    }

    @Override
    protected void onDestroy() {
        if (bannerView != null) {
            bannerView.destroyAd();
        }
        super.onDestroy();
    }

    @Override
    public <T> void onErrorResponse(int identifier, T errData) {
        super.onErrorResponse(identifier, errData);
    }

    /**
     * Expects response to be a JSON string whose code is "0000". It reads zone and the nested data
     * array, then takes pImg from the array's first entry as the image URL. A missing key makes
     * get throw a JSONException, which is caught and printed.
     */
    @Override
    public <T> void onResponse(int identifier, T response) {
        super.onResponse(identifier, response);

        String resData = (String) response;
        try {
            JSONObject resObj = new JSONObject(resData);
            if (resObj.has("code") && ((String) resObj.get("code")).equals("0000")) {
                if (resObj.has("data")) {
                    JSONObject dataObj = (JSONObject) resObj.get("data");
                    String adUri = null;
                    String zone = (String) dataObj.get("zone");
                    if (dataObj.has("data")) {
                        JSONArray bannerListArray = (JSONArray) dataObj.get("data");
                        JSONObject bannerOne = (JSONObject) bannerListArray.get(0);
                        adUri = (String) bannerOne.get("pImg");
                        String btnLink = (String) bannerOne.get("pUrl");
                    }
                    // Without an image URL nothing is shown; with one, zone "1741" loads it into
                    // the 50 container.
                    if (!TextUtils.isEmpty(adUri)) {
                        if (zone.equals("1741")) {
                            Logger.d(TAG, "Mobiwith ad 320 x 50 success~");

                            ViewGroup adContainer = findViewById(R.id.banner_container_50);
                            loadImageBanner(adContainer, adUri);
                        } else if (zone.equals("1742")) {
                            Logger.d(TAG, "Mobiwith ad 320 x 250 success~");
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
