/*
 * Device-admin receiver that only logs when admin rights are enabled or disabled. Each callback
 * lets DeviceAdminReceiver run its default handling first. It holds no state and takes no other
 * action.
 */
package com.melralia.goodlock.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.melralia.goodlock.util.Logger;

public class ShutdownConfigAdminReceiver extends DeviceAdminReceiver {
    private static String logTag = "ShutdownConfigAdminReceiver";

    @Override
    public void onDisabled(@NonNull Context context, @NonNull Intent intent)
    {
        super.onDisabled(context, intent);
        Logger.d(logTag, "ShutdownAdminReceiver onDisabled()");
    }

    @Override
    public void onEnabled(@NonNull Context context, @NonNull Intent intent)
    {
        super.onEnabled(context, intent);
        Logger.d(logTag, "ShutdownAdminReceiver onDisabled()");
    }
}
