package com.melralia.goodlock.util;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the app's own broadcasts ("changed_wallpaper", "stop_goodlock_foreground", ...) to the
 * receivers that the screens and services register for them. The intent is limited to this
 * package, so receivers registered as not exported get it and other apps do not.
 */
public class BroadcastUtils {

    public static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
