/*
 * Fetches one banner ad over the network and turns its JSON reply into a MobiWithBanner that is
 * handed to a listener. requestBanner picks a dev or production base URL from AppDataMgr's
 * dev-mode flag. It registers that URL, with the zone, the ad id and an optional User-Agent
 * header, under MobiWithAdRequest's class name through GoodLockApplication.updateServerInfo. It
 * then sends a MobiWithAdRequest through NetworkManager with this object as the callback.
 * onResponse parses the reply string and reports through listener.onSuccess or listener.onFail.
 * The Context given to the constructor must be an Activity, because requestBanner casts it.
 */
package com.melralia.goodlock.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.data.ad.MobiWithBanner;
import com.melralia.goodlock.listener.MobiWithListener;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.MobiWithAdRequest;
import com.melbetix.network.NetworkManager;
import com.melbetix.network.data.BaseRequestData;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobiWithAdHelper extends BaseNetworkObject {

    /**
     * Every outcome of onResponse goes here, and it is called without a null check, so the
     * constructor needs a non-null listener.
     */
    private MobiWithListener listener;

    public MobiWithAdHelper(Context context, MobiWithListener listener) {
        super(context);
        this.listener = listener;
    }

    private String toHttpsUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                return "https:" + url;
            } else {
                return url;
            }
        }
        return "";
    }

    /**
     * After dispatch, the request is kept through the base class under the id that NetworkManager
     * returned.
     */
    private int sendRequest(BaseRequestData requestData) {
        int requestId = NetworkManager.getInstance().requestDataFromOther(requestData, this);
        onSaveRequestDataInMemory(requestData, requestId);
        return requestId;
    }

    @Override
    public <T> void onResponse(int requestId, T obj) {
        super.onResponse(requestId, obj);
        try {
            // obj must be the response body as a String. Another type, malformed JSON or a field
            // of the wrong type throws, which the catch turns into onFail.
            JSONObject json = new JSONObject((String)obj);
            if (json.has("code")) {
                // The code must be a JSON string, because a numeric code fails the cast and ends
                // in the catch. Only the exact text "0000" counts as success.
                String code = (String) json.get("code");
                if (code.equals("0000")) {
//                    success...
                    if (json.has("data")) {
                        JSONObject data = (JSONObject) json.get("data");
                        // zone, logoDefault and logoUrl are required. A missing key makes get
                        // throw, and a JSON null fails the String cast.
                        String zone = (String) data.get("zone");
                        String logoDefault = (String) data.get("logoDefault");
                        String logoUrl = (String) data.get("logoUrl");
//                        data
                        String pImg = null;
                        String pUrl = null;
                        String aLogoDefault = null;
                        String aLogoSub = null;
                        String pNm = null;
                        String aDesc = "";
                        String pPrice = null;
                        if (data.has("data")) {
                            JSONArray jsonArray = (JSONArray) data.get("data");
                            // Only the first ad in the nested array is used, and an empty array
                            // throws here.
                            JSONObject adData = (JSONObject) jsonArray.get(0);
                            pImg = (String) adData.get("pImg");
                            pUrl = (String) adData.get("pUrl");
                            aLogoDefault = (String) adData.get("aLogoDefault");
                            aLogoSub = (String) adData.get("aLogoSub");
                            pNm = (String) adData.get("pNm");
                            // The first of aDesc1, aDesc2 and aDesc3 that is present and not null
                            // wins. If all three are absent or null, aDesc stays "".
                            if(!adData.isNull("aDesc1")) {
                                aDesc = (String) adData.get("aDesc1");
                            } else if(!adData.isNull("aDesc2")) {
                                aDesc = (String) adData.get("aDesc2");
                            }else if(!adData.isNull("aDesc3")){
                                aDesc = (String) adData.get("aDesc3");
                            }
                            pPrice = (String) adData.get("pPrice");
                        }

                        // When the inner "data" array is absent, pImg and pUrl are still null, so
                        // that reply fails here rather than building a banner.
                        if (TextUtils.isEmpty(zone) || TextUtils.isEmpty(pImg) || TextUtils.isEmpty(pUrl)) {
                            listener.onFail("Response data is invalid~");
                            return;
                        }
                        // pUrl is passed as received, while the image and logo URLs go through
                        // toHttpsUrl.
                        MobiWithBanner mobiWithBanner = new MobiWithBanner(zone, toHttpsUrl(pImg), pUrl,
                                toHttpsUrl(aLogoDefault), toHttpsUrl(aLogoSub), pNm, aDesc, pPrice, toHttpsUrl(logoDefault), toHttpsUrl(logoUrl));
                        mobiWithBanner.setBannerType(mContext);
                        listener.onSuccess(mobiWithBanner);
                    } else {
                        listener.onFail("Response data is missing~");
                    }
                } else {
                    listener.onFail("Response code is not 0000~");
                }
            } else {
                listener.onFail("Response code is missing~");
            }
        } catch (Exception e) {
            listener.onFail("Exception: " + e.toString());
        }
    }

    public void requestBanner(String zone) {
        // The final URL is the chosen base with "goodlock" filled into %s, followed by the zone
        // and adid query parameters.
        String adId = AppDataMgr.getInstance().getAdId();
        String userAgent = System.getProperty("http.agent");
        HashMap<String, String> headers = new HashMap<>();
        if(!TextUtils.isEmpty(userAgent)) {
            headers.put("User-Agent", userAgent);
        }

        new NetworkConstants.ServerConfig();
        String baseUrl = AppDataMgr.getInstance().isDevMode() ? "https://dev.mobwithad.com/api/v1/banner/app/%s" : "https://www.mobwithad.com/api/v1/banner/app/%s";
        GoodLockApplication app = (GoodLockApplication) ((Activity) mContext).getApplication();
        // The server info is registered under MobiWithAdRequest's canonical name first, and only
        // then is the request built and sent.
        GoodLockApplication.updateServerInfo(MobiWithAdRequest.class.getCanonicalName(), 0, String.format(baseUrl, "goodlock") + "?zone=" + zone + "&adid=" + adId, headers);

        MobiWithAdRequest httpRequest = new MobiWithAdRequest();
        sendRequest(httpRequest);
    }

    /**
     * Does nothing, so this helper shows no dialog.
     */
    @Override
    public void showDialog(String s) {

    }
}
