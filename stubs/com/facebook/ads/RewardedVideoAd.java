// Stand-in for Facebook Audience Network's RewardedVideoAd: never loaded, nothing to show.
package com.facebook.ads;

public class RewardedVideoAd implements Ad {

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
