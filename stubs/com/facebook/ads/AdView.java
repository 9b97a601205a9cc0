// Stand-in for Facebook Audience Network's banner AdView: an empty FrameLayout that loads nothing
// and reports "no fill" to its listener, posted on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private AdListener mListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onError(AdView.this, AdError.NO_FILL);
            }
        });
    }

    /**
     * The stub keeps only the listener from the config and never requests an ad; every load, with
     * or without a config, reports onError with AdError.NO_FILL, posted on the main looper.
     */
    public void loadAd(AdViewLoadConfig config) {
        mListener = config.mListener;
        loadAd();
    }

    public void destroy() {
        mListener = null;
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener mListener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            mListener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(mListener);
        }
    }

    public static class AdViewLoadConfig {
        private final AdListener mListener;

        AdViewLoadConfig(AdListener listener) {
            mListener = listener;
        }
    }
}
