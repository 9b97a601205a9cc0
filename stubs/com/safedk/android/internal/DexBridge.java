// Stand-in for SafeDK's DexBridge (SafeDK is not served here): there is no SDK monitoring to
// start, so the application hook does nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {

    public static void appClassOnCreateBefore(Application application) {
    }
}
