// Stand-in for the Mobon (MobiWith) ad SDK's MobonSDK (no SDK is served here): nothing to set up.
package com.mobon.sdk;

import android.content.Context;

public class MobonSDK {

    public MobonSDK(Context context, String mediaCode) {
    }
}
