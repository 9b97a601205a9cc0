// Stand-in for AppLovin MAX's MaxAdFormat: the formats the code uses, with their sizes in dp.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {

    public static final MaxAdFormat MREC = new MaxAdFormat(300, 250);

    private final AppLovinSdkUtils.Size mSize;

    private MaxAdFormat(int width, int height) {
        mSize = new AppLovinSdkUtils.Size(width, height);
    }

    public AppLovinSdkUtils.Size getSize() {
        return mSize;
    }
}
