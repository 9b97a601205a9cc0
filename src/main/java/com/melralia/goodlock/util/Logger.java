/*
 * Wraps android.util.Log so output is printed only while AppDataMgr's debug flag is on; the flag
 * is checked on every call, so it can change at runtime.
 */
package com.melralia.goodlock.util;

import android.util.Log;

public class Logger {

    public static void d(String tag, String logString) {
        // 디버깅 설정이 켜저있으면
        if (AppDataMgr.getInstance().isDebug()) {
            Log.d(tag, logString);
        }
    }

    public static void e(String tag, String logString) {
        // 디버깅 설정이 켜저있으면
        if (AppDataMgr.getInstance().isDebug()) {
            Log.e(tag, logString);
        }
    }

    /**
     * Alias for d, so it always logs at debug level.
     */
    public static void log(String tag, String logString) {
        d(tag, logString);
    }
}
