// Stand-in for AppLovin MAX's MaxAdViewAdListener (banner/MREC listener).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {

    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
