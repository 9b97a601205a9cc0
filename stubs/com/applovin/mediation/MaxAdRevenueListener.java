// Stand-in for AppLovin MAX's MaxAdRevenueListener (no ad is shown, so it is never called).
package com.applovin.mediation;

public interface MaxAdRevenueListener {

    void onAdRevenuePaid(MaxAd ad);
}
