// Stand-in for Google Mobile Ads' RewardItem (a reward; never granted by the stand-in).
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
