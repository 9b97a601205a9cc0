// Stand-in for the Mobon (MobiWith) ad SDK's banner callback.
package com.mobon.sdk.callback;

public interface iMobonBannerCallback {

    void onLoadedAdInfo(boolean isSuccess, String message);

    void onAdClicked();
}
