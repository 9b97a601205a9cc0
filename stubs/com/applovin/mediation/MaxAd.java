// Stand-in for AppLovin MAX's MaxAd (a loaded ad; the stand-ins never load one).
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public interface MaxAd {

    MaxNativeAd getNativeAd();
}
