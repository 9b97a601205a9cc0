package com.melralia.goodlock.util;

/**
 * What the device lets the app offer.
 */
public class DeviceFeatures {

    /**
     * The lock screen can show or hide the status bar from Android 4.4 (KitKat) on.
     */
    public static boolean isStatusBarSettingSupported() {
        return OSVersion.isAfterKikat();
    }
}
