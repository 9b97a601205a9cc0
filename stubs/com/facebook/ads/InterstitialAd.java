// Stand-in for Facebook Audience Network's InterstitialAd: never loads, so there is never an ad
// to show. No listener is ever attached by the code, so a load reports to no one.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
