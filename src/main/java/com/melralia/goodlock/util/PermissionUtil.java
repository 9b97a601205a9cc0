/*
 * Static helpers that report whether runtime permissions and special access are granted, decide
 * whether a screen still has permissions to ask for, and open the system settings screens where
 * these can be changed. Most single checks compare PermissionChecker.checkSelfPermission with
 * PERMISSION_GRANTED and log the answer. The isNeedPermission methods combine these checks per SDK
 * level, return true at the first missing one, and return false when nothing is missing. Overlay
 * and usage-stats access are read from Settings and AppOpsManager because they are not runtime
 * grants. Both settings launchers use request code 1103, so the caller sees that code in
 * onActivityResult and must check again on return.
 */
package com.melralia.goodlock.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.PermissionChecker;

/**
 * 퍼미션 관련 유틸
 */
public class PermissionUtil {
    private static final String logTag = PermissionUtil.class.getSimpleName();

    /**
     * Returns false at the first permission not granted; an empty array yields true.
     */
    public static boolean isAllPermission(Context context, final String[] permissions) {
        for (String permission : permissions) {
            if (!isGrantedPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGrantedCallPhone(Context context) {
        boolean bGranted = PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        Log.i(logTag, "Is granted CALL_PHONE: " + bGranted);
        return bGranted;
    }

    public static boolean isGrantedCamera(Context context) {
        boolean bGranted = PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        Log.i(logTag, "Is granted CAMERA: " + bGranted);
        return bGranted;
    }

    public static boolean isGrantedCanDrawOverlays(Context context){
        // Overlay access is a special setting rather than a runtime grant, so it is read from
        // Settings; the user changes it on the screen opened by startOverlaySettingActivity.
        boolean bGranted = Settings.canDrawOverlays(context);
        Log.i(logTag, "Is granted CanDrawOverlays: " + bGranted);
        return bGranted;
    }

    public static boolean isGrantedCanDrawOverlaysAndGrantedUsageState(Context context){
        boolean canDrawOverlays = isGrantedCanDrawOverlays(context);
        boolean bGranted = isGrantedUsageState(context);
        return canDrawOverlays && bGranted;
    }

    public static boolean isGrantedLocation(Context context) {
        // Only the fine grant is returned. Coarse is checked for the log alone, so
        // approximate-only access counts as not granted.
        boolean bGrantedFine = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean bGrantedCoarse = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        Log.i(logTag, "Is granted Location: " + bGrantedFine);
        Log.i(logTag, "Is granted Location: " + bGrantedCoarse);
        return bGrantedFine;
    }

    public static boolean isGrantedPermission(Context context, String permissionName){
        // Generic check for any permission name; the dedicated helpers here do the same comparison
        // for one fixed permission.
        boolean b = PermissionChecker.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
        Logger.d(logTag, "Manifest.permission.READ_MEDIA_VIDEO isGranted? " + b);
        return b;
    }

    public static boolean isGrantedPhone(Context context) {
        boolean bGranted = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        Log.i(logTag, "Is granted READ_PHONE_STATE: " + bGranted);
        return bGranted;
    }

    @TargetApi(Build.VERSION_CODES.R)
    public static boolean isGrantedPhoneNumber(Context context) {
        boolean bGranted = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED;
        Log.i(logTag, "Is granted READ_PHONE_NUMBERS: " + bGranted);
        return bGranted;
    }

    public static boolean isGrantedReadCalendar(Context context) {
        boolean bGranted = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
        Log.i(logTag, "Is granted READ_CALENDAR: " + bGranted);
        return bGranted;
    }

    public static boolean isGrantedReadContact(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGrantedRecordAudio(Context context) {
        boolean bGranted = PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        Log.i(logTag, "Is granted RECORD_AUDIO: " + bGranted);
        return bGranted;
    }

    public static boolean isGrantedStorage(Context context) {
        // Returns the write grant only; the read grant is just logged.
        boolean bGrantedWrite = PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean bGrantedRead = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        Log.i(logTag, "Is granted WRITE_EXTERNAL_STORAGE: " + bGrantedWrite);
        Log.i(logTag, "Is granted READ_EXTERNAL_STORAGE: " + bGrantedRead);
        return bGrantedWrite;
    }

    public static boolean isGrantedUsageState(Context context) {
        // When Utils.hasAccessSettingsActivity is false, usage access is treated as granted and
        // AppOpsManager is not asked.
        if (!Utils.hasAccessSettingsActivity(context)) {
            return true;
        }

        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Checks the usage-stats app-op for this process's uid and package. Only MODE_ALLOWED
            // counts, so modes such as MODE_DEFAULT or MODE_IGNORED give false.
            int mode = appOps.checkOpNoThrow("android:get_usage_stats", Process.myUid(), context.getPackageName());
            boolean bGranted = mode == AppOpsManager.MODE_ALLOWED;
            Log.i(logTag, "Is granted UsageState: " + bGranted);
            return bGranted;
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached only when the app-op lookup threw. The failure is treated as granted, so this
        // method gives false only for an explicit non-allowed mode.
        return true;
    }

    public static boolean isGrantedWriteContact(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNeedPermission(Context context, boolean checkOverlayAndUsage, boolean checkRecordAudio) {
        // Same as the four-argument form with contacts not checked.
        return isNeedPermission(context, checkOverlayAndUsage, checkRecordAudio, false);
    }

    public static boolean isNeedPermissionV2(Context context, boolean overlay, boolean contact) {
        // The overlay check comes first and applies only on Android Q or later and only when
        // overlay is true. A missing overlay grant returns true before anything else is checked.
        if (overlay && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!isGrantedCanDrawOverlays(context)) {
                return true;
            }
        }

        // All four values are computed and logged at every SDK level, though the branches below
        // use only some of them; below R the phone-number value is never consulted.
        boolean storage = isGrantedStorage(context);
        boolean readCalendar = isGrantedReadCalendar(context);
        boolean phonenumber = PermissionUtil.isGrantedPhoneNumber(context);
        boolean readPhonestate = PermissionUtil.isGrantedPhone(context);

        // Tiramisu and later need READ_MEDIA_AUDIO, calendar, phone numbers and phone state, and
        // ignore the storage grant. R through S_V2 need storage, calendar, phone numbers and phone
        // state. Earlier levels need storage and calendar only. Example: on R, with everything
        // granted except READ_PHONE_STATE, the second branch returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean readMediaAudio = PermissionUtil.isGrantedPermission(context, Manifest.permission.READ_MEDIA_AUDIO);
            Logger.d(logTag, "Is  permission " + "readMediaAudio? " + readMediaAudio);
            if (!readMediaAudio || !readCalendar || !phonenumber || !readPhonestate) {
                return true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!storage || !readCalendar || !phonenumber || !readPhonestate) {
                return true;
            }
        } else {
            if (!storage || !readCalendar) {
                return true;
            }
        }

        // Contacts count only when contact is true, and then both the read and the write grant are
        // needed.
        if (contact) {
            boolean readContact = PermissionUtil.isGrantedReadContact(context);
            boolean writeContact = PermissionUtil.isGrantedWriteContact(context);
            if (!readContact || !writeContact) {
                return true;
            }
        }

        return false;
    }

    /**
     * 알림 권한 외의 권한이 모두 허용되어 있고 알림 권한만 없을 때 true를 돌려준다.
     */
    public static boolean isOnlyNoPermissionNotification(Context context, final String[] permissions) {
        boolean result = false;
        boolean isGrantedNotification = false;
        // Non-notification permissions are checked in order, and the first missing one returns
        // false; the notification result is only remembered. Example: CAMERA granted with
        // POST_NOTIFICATIONS denied gives true, while both granted gives false. An array without
        // POST_NOTIFICATIONS, including an empty one, also gives true once the others pass.
        for (String permission : permissions) {
            result = isGrantedPermission(context, permission);
            if (permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                isGrantedNotification = result;
            } else {
                if (!result) {
                    // 알림 빼고 다른 권한이 하나라도 없으면 false
                    return false;
                }
            }
        }
        // 알림 권한까지 있으면 false, 알림 권한만 없으면 true
        if (isGrantedNotification) {
            return false;
        }
        return true;
    }

    public static void startAppPermissionScreen(final Activity activity) {
        // Opens this app's details page in system settings, where runtime permissions can be
        // changed by hand; the result comes back with request code 1103.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 1103);
    }

    public static void startOverlaySettingActivity(final Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The package URI opens the overlay screen for this app rather than the list of all apps.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 1103);
    }

    /**
     * @param checkOverlayAndUsage 이 값이 true이면 오버레이 권한과 사용량 통계 권한을 모두 체크한다.
     */
    public static boolean isNeedPermission(Context context, boolean checkOverlayAndUsage, boolean checkRecordAudio, boolean contact) {
        // Storage is computed at every level but consulted only below Tiramisu. Apart from that,
        // both branches check the same things in the same order: calendar, then contacts if asked,
        // then record audio, overlay and usage access.
        boolean storage = PermissionUtil.isGrantedStorage(context);
        boolean readCalendar = PermissionUtil.isGrantedReadCalendar(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(!readCalendar){
                return true;
            }
            if (contact) {
                boolean readContact = PermissionUtil.isGrantedReadContact(context);
                boolean writeContact = PermissionUtil.isGrantedWriteContact(context);
                if (!readContact || !writeContact) {
                    return true;
                }
            }
            if (checkOverlayAndUsage) {
                // Record audio is checked only inside checkOverlayAndUsage, so checkRecordAudio
                // true with checkOverlayAndUsage false never checks it.
                if (checkRecordAudio && !PermissionUtil.isGrantedRecordAudio(context)) {
                    return true;
                }
                boolean overlay = PermissionUtil.isGrantedCanDrawOverlays(context);
                boolean usage = PermissionUtil.isGrantedUsageState(context);
                if (!overlay || !usage) {
                    return true;
                }
            }
        } else {
            if (!storage || !readCalendar) {
                return true;
            }
            if (contact) {
                boolean readContact = PermissionUtil.isGrantedReadContact(context);
                boolean writeContact = PermissionUtil.isGrantedWriteContact(context);
                if (!readContact || !writeContact) {
                    return true;
                }
            }
            if (checkOverlayAndUsage) {
                if (checkRecordAudio && !PermissionUtil.isGrantedRecordAudio(context)) {
                    return true;
                }
                boolean overlay = PermissionUtil.isGrantedCanDrawOverlays(context);
                boolean usage = PermissionUtil.isGrantedUsageState(context);
                if (!overlay || !usage) {
                    return true;
                }
            }
        }
        return false;
    }
}
