package com.melralia.goodlock.util;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.data.GlideSignatureData;
import com.melralia.goodlock.db.DBMgr;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GLUtils {

    private static final String TAG = GLUtils.class.getSimpleName();

    public static void displayImg(File file, ImageView imageView) {
        displayImg(Uri.fromFile(file).toString(), imageView);
    }

    public static void displayImg(String uri, ImageView imageView) {
        // -1 means no placeholder, because only positive resource ids are applied below.
        displayImg(uri, imageView, -1);
    }

    public static void displayImg(String imgUri, ImageView imageView, int defaultResId) {

        // A null or empty URI returns early and leaves the ImageView unchanged, including any
        // image it already shows.
        if (TextUtils.isEmpty(imgUri)) {
            return;
        }

        int drawableResId = -1;

        if (imgUri.startsWith("drawable://")) {
            imgUri = imgUri.substring(11);
            drawableResId = Integer.parseInt(imgUri);
        }

        RequestManager manager = Glide.with(imageView);
        RequestBuilder<Drawable> builder;
        if (drawableResId != -1) {
            builder = manager.load(Integer.valueOf(drawableResId));
        } else {
            builder = manager.load(imgUri);
        }

        if (defaultResId > 0) {
            // The same resource is shown while loading and when loading fails.
            builder.placeholder(defaultResId);
            builder.error(defaultResId);
        }

        builder.into(imageView);

    }

    public static void addOrUpdateSignature(String contentType, long contentId) {
        GlideSignatureData signatureData = new GlideSignatureData();
        signatureData.setContentType(contentType);
        signatureData.setContentId(contentId);

        Calendar calendar = Calendar.getInstance();
        // The stored value is the current time in milliseconds, keyed by content type and id.
        signatureData.setValue(calendar.getTimeInMillis());

        DBMgr.getInstance().getDBConnector().getGlideSignatureDBConnector().addOrUpdateItem(signatureData);
    }


    public static JSONObject getJsonDataFromPayload(String devPayload) {
        if (TextUtils.isEmpty(devPayload)) {
            return null;
        }

        JSONObject payloadObj = null;
        try {
            payloadObj = new JSONObject(devPayload);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payloadObj;
    }

    /**
     * Sums fixed heights, then passes the total to Utils.getDipValue. Ad shown, downloadable and
     * video cover: 205 + 127 + 310 = 642. No ad, downloadable, not video: 100 + 127 + 60 = 287.
     * When not downloadable, only 205 or 100 is used and isCoverTypeVideo is ignored.
     */
    public static int getFooterHeight(boolean isAdShow, boolean isCanDownload, boolean isCoverTypeVideo) {
        int contentHeight;

        int adHeight = 205;
        int coverHeight = 100;

        // height for ad
        if (isAdShow) {
            contentHeight = adHeight;
        } else {
            contentHeight = coverHeight;
        }

        if (isCanDownload) {
            contentHeight += 127;

            if (isCoverTypeVideo) {
                contentHeight += 310;
            } else {
                contentHeight += 60;
            }
        }

        return Utils.getDipValue(GoodLockApplication.getContext(), contentHeight);
    }

    /**
     * 페이로드 스트링 추출 함수
     */
    public static String getPayload(String inAppGubun, long memberId, String contentType, long contentId, long inAppSeq) {
        // Numeric ids are stored as strings, for example memberId 7 becomes "memId":"7". This lets
        // the (String) casts in isValidDeveloperPayload succeed.
        JSONObject payloadObj = new JSONObject();
        try {
            payloadObj.put("iapGubun", inAppGubun);
            payloadObj.put("memId", String.valueOf(memberId));
            payloadObj.put("cType", contentType);
            payloadObj.put("cId", String.valueOf(contentId));
            payloadObj.put("iapSeq", String.valueOf(inAppSeq));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String payload = payloadObj.toString();

        Logger.d(TAG, "payload: " + payload);

        return payload;
    }

    /**
     * 페이로드 유효성 검사 함수
     */
    public static boolean isValidDeveloperPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return false;
        }

        try {
            JSONObject payloadObj = new JSONObject(payload);

            // get throws JSONException for a missing key, which returns false. A value that exists
            // but is not a String raises ClassCastException, which is not caught here and reaches
            // the caller.
            String inAppGubun = (String) payloadObj.get("iapGubun");
            String memberId = (String) payloadObj.get("memId");
            String contentType = (String) payloadObj.get("cType");
            String contentId = (String) payloadObj.get("cId");
            String inAppSeq = (String) payloadObj.get("iapSeq");

            Logger.d(TAG, "inAppGubun: " + inAppGubun + "memberId: " + memberId
                    + "contentsType: " + contentType + ", contentsId: " + contentId
                    + ", inAppSeq: " + inAppSeq);

        } catch (JSONException e) {
            e.printStackTrace();

            return false;
        }

        // Valid means only that the JSON parses and all five keys hold strings; the values are
        // logged, not compared with anything.
        return true;
    }

}
