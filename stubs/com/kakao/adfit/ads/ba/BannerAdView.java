// Stand-in for Kakao AdFit's BannerAdView: an empty FrameLayout that loads nothing and reports
// "no fill" to its listener, posted on the main looper.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.kakao.adfit.ads.AdListener;

public class BannerAdView extends FrameLayout {

    /** Error code reported for a request that found no ad. */
    public static final int NO_FILL = 204;

    private AdListener mListener;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setClientId(String clientId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onAdFailed(NO_FILL);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mListener = null;
    }
}
