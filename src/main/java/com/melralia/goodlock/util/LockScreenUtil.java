/*
 * Keeps process-wide lock screen state in a lazily created singleton and wraps the intents that
 * start the lock activity, the lock service and sync-service jobs. The enabled flag lives in
 * shared preferences under "IS_RUN_COVER_STAR". startGoodLockService and stopGoodLockService write
 * that flag before starting or stopping the service, and getLockScreenType reads it together with
 * the current default launcher. The other flags are plain in-memory fields set by callers.
 */
package com.melralia.goodlock.util;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.melralia.goodlock.FakeLockScreen;
import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.data.RandomWallpaperData;
import com.melralia.goodlock.service.GoodLockService;
import com.melralia.goodlock.service.GoodLockSyncService;

import java.util.ArrayList;

public class LockScreenUtil {
    private static final String TAG = LockScreenUtil.class.getSimpleName();

    /**
     * Lazy singleton with no synchronization; getInstance creates it on the first call.
     */
    private static LockScreenUtil instance = null;
    private boolean showLockScreen = false;
    private boolean topPackage = false;
    private boolean screenOff = false;
    private boolean releaseAllLock = false;
    private boolean fromLockScreenSetting = false;
    private boolean runLockScreen = false;

    private LockScreenUtil() {
    }

    public static LockScreenUtil getInstance() {
        if (instance == null) {
            instance = new LockScreenUtil();
        }

        return instance;
    }

    public static boolean isServiceRunningCheck(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports, and a match is made
        // on the class name of GoodLockService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (GoodLockService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void startDeleteApp(Context context, ArrayList<AppInfo> appList) {
        try {
            Intent intent = new Intent(context, GoodLockSyncService.class);
            intent.setAction("delete_app_list");
            // An ArrayList resolves to the Serializable overload of putExtra, so the list elements
            // must be serializable for the intent to carry them.
            intent.putExtra("app_list", appList);
            context.startService(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startDeleteContact(Context context, ArrayList<OrgContactData> contactList) {
        try {
            Intent intent = new Intent(context, GoodLockSyncService.class);
            intent.setAction("delete_contact_list");
            intent.putExtra("contact_list", contactList);
            context.startService(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns None whenever the preference flag is off. Otherwise it returns LauncherType if this
     * app is the current launcher and NormalType if not; a null launcher package counts as
     * NormalType.
     */
    public Constants.LockScreenState getLockScreenType(Context context) {
        if (getInstance().isEnableLockScreen()) {
            String launcherPkgName = Utils.getLauncherPackage(context);
            if (launcherPkgName != null && launcherPkgName.equals(context.getPackageName())) {
                return Constants.LockScreenState.LauncherType;
            } else {
                return Constants.LockScreenState.NormalType;
            }
        }
        return Constants.LockScreenState.None;
    }

    public boolean isEnableAllLock() {
        // True if either the pattern lock or the voice lock is enabled.
        return AppDataMgr.getInstance().isEnablePatternLock() || AppDataMgr.getInstance().isEnableVoiceLock();
    }

    public boolean isEnableLockScreen() {
        return SharedpreferenceUtils.getInstance().getBooleanValue("IS_RUN_COVER_STAR");
    }

    public boolean isFromLockScreenSetting() {
        return fromLockScreenSetting;
    }

    public boolean isReleaseAllLock() {
        return releaseAllLock;
    }

    public boolean isRunLockScreen() {
        return runLockScreen;
    }

    /**
     * Unlike isServiceRunningCheck, this compares against any given class name and logs every
     * running service it sees.
     */
    public boolean isRunningService(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            Logger.d(TAG, "Running service name: " + service.service.getClassName());
            if (serviceName.equals(service.service.getClassName())) {
                Logger.d(TAG, serviceName + " is running~");
                return true;
            }
        }
        return false;
    }

    public boolean isScreenOff() {
        return screenOff;
    }

    public boolean isShowLockScreen() {
        return showLockScreen;
    }

    public boolean isTopPackage() {
        return topPackage;
    }

    public void releaseLauncher(Context context) {
        String launcherPkgName = Utils.getLauncherPackage(context);

        // Acts only when this app is the current launcher. It disables the FakeLockScreen
        // component, and DONT_KILL_APP keeps the process alive while the setting changes.
        if (launcherPkgName != null && launcherPkgName.equals(context.getPackageName())) {
            ComponentName componentName = new ComponentName(context, FakeLockScreen.class);
            context.getPackageManager().setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public void setFromLockScreenSetting(boolean fromLockScreenSetting) {
        this.fromLockScreenSetting = fromLockScreenSetting;
    }

    public void setReleaseAllLock(boolean releaseAllLock) {
        this.releaseAllLock = releaseAllLock;
    }

    public void setRunLockScreen(boolean runLockScreen) {
        this.runLockScreen = runLockScreen;
    }

    public void setScreenOff(boolean screenOff) {
        // Turning the screen off also clears releaseAllLock; turning it on leaves releaseAllLock
        // as it is.
        if (screenOff) {
            releaseAllLock = false;
        }
        this.screenOff = screenOff;
    }

    public void setShowLockScreen(boolean showLockScreen) {
        this.showLockScreen = showLockScreen;
    }

    public void setTopPackage(boolean topPackage) {
        this.topPackage = topPackage;
    }

    public void startFlashTalkMainActivity(Context context) {
        // Implicit intent: the system resolves whichever activity declares this action.
        Intent intent = new Intent("com.melralia.flashtalk.MAIN");
        context.startActivity(intent);
    }

    public void startGoodLockService(Context context) {
        try {
            // The flag is written before startService, so isEnableLockScreen reports true even if
            // starting the service throws.
            SharedpreferenceUtils.getInstance().setValue("IS_RUN_COVER_STAR", Boolean.TRUE);
            Intent intent = new Intent(context, GoodLockService.class);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startLockScreen(Context context) {
        startLockScreen(context, null);
    }

    public void startSaveRandomWallpaperShown(Context context, RandomWallpaperData randomWallpaperData, boolean isLast) {
        Intent intent = new Intent(context, GoodLockSyncService.class);
        intent.setAction("save_shown_state_of_random_wallpaper");

        intent.putExtra("wallpaper", randomWallpaperData);
        intent.putExtra("last_of_random_wallpaper", isLast);

        context.startService(intent);
    }

    public void startSelectSystemLockScreen(Context context) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        // NEW_TASK lets this start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    public void stopGoodLockService(Context context) {
        try {
            // Stopping also disables both the pattern and voice locks, so isEnableAllLock reports
            // false afterwards.
            SharedpreferenceUtils.getInstance().setValue("IS_RUN_COVER_STAR", Boolean.FALSE);
            AppDataMgr.getInstance().setEnablePatternLock(false);
            AppDataMgr.getInstance().setEnableVoiceLock(false);
            context.stopService(new Intent(context, GoodLockService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If the lock screen is already running, CLEAR_TOP with SINGLE_TOP reuses an existing
     * GoodLockActivity at the top of the task and marks the intent as coming from a notification.
     * Otherwise CLEAR_TASK also empties the task, so the activity starts fresh. The widget class
     * name is added only when it is non-empty.
     */
    public void startLockScreen(Context context, String widgetClassName) {
        Logger.d(TAG, "xyz startLockScreen()");
        try {
            Intent intent = new Intent(context, GoodLockActivity.class);

            if (getInstance().isRunLockScreen()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("is_from_notification", true);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            if (!TextUtils.isEmpty(widgetClassName)) {
                intent.putExtra("show_widget_class_name", widgetClassName);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
