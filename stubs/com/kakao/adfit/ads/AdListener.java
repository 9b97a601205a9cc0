// Stand-in for Kakao AdFit's AdListener (no AdFit SDK is served here).
package com.kakao.adfit.ads;

public interface AdListener {

    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
