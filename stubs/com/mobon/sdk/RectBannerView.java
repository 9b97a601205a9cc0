// Stand-in for the Mobon (MobiWith) ad SDK's RectBannerView: an empty FrameLayout that loads
// nothing and reports "no fill" to its callback, posted on the main looper.
package com.mobon.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mobon.sdk.callback.iMobonBannerCallback;

public class RectBannerView extends FrameLayout {

    private iMobonBannerCallback mCallback;

    public RectBannerView(Context context, String bannerType) {
        super(context);
    }

    public RectBannerView setBannerUnitId(String unitId) {
        return this;
    }

    public void setAdListener(iMobonBannerCallback callback) {
        mCallback = callback;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCallback != null) {
                mCallback.onLoadedAdInfo(false, "No fill");
            }
        });
    }

    public void destroyAd() {
        mCallback = null;
    }
}
