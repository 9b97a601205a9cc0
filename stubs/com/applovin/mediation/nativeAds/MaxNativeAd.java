// Stand-in for AppLovin MAX's MaxNativeAd (the content of a loaded native ad; never loaded here).
package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAdFormat;

public interface MaxNativeAd {

    float getMediaContentAspectRatio();

    MaxAdFormat getFormat();
}
