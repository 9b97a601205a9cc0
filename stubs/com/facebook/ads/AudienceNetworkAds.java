// Stand-in for Facebook Audience Network's AudienceNetworkAds: there is no SDK to set up.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
