// Stand-in for AppLovin MAX's MaxNativeAdLoader: loads nothing and reports "no fill" to the
// listener set at delivery time (the code sets it after loadAd), posted on the main looper.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {

    private final String mAdUnitId;
    private MaxNativeAdListener mListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        mAdUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        mListener = listener;
    }

    /** No ad is ever shown, so no revenue is ever reported. */
    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(MaxNativeAdView nativeAdView) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onNativeAdLoadFailed(mAdUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
            }
        });
    }

    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        mListener = null;
    }
}
