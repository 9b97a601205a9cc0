/*
 * Keeps the app's background services and app-lock state in step with system and app broadcasts.
 * Boot and the periodic "action_force_check" both call checkRunningServices, which scans running
 * services and restarts whichever are missing and enabled. Screen-on re-arms the app lock
 * depending on its lock type. Screen-off resets the correct-password state. The alarm action
 * switches a time lock to a direct lock unless the always-time-lock flag is set. All helpers read
 * the context field, which onReceive sets before dispatching to them.
 */
package com.melralia.goodlock.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.service.AppLockService;
import com.melralia.goodlock.service.GoodLockCheckService;
import com.melralia.goodlock.service.GoodLockService;

import java.util.List;

public class GoodLockCheckReceiver extends BroadcastReceiver {
    private static final String TAG = GoodLockCheckReceiver.class.getSimpleName();

    /**
     * This is overwritten on every broadcast, so the helper methods are only valid when called
     * from within onReceive.
     */
    private Context context;

    private void startGoodLockService() {
        Intent intent = new Intent(context, GoodLockService.class);
        context.startService(intent);
    }

    /**
     * isBoot is true only after device boot; only then is lock state reset and the time-lock timer
     * restored.
     */
    private void checkRunningServices(boolean isBoot) {
        boolean isCheckServiceRunning = false;
        boolean isGoodServiceRunning = false;
        boolean isAppLockServiceRunning = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service. Each entry is then matched by its
        // fully qualified class name against the three services.
        List<ActivityManager.RunningServiceInfo> procInfos = activityManager.getRunningServices(Integer.MAX_VALUE);

        // Each flag only turns true and never back to false, so duplicate entries for a service
        // change nothing.
        for (int i = 0; i < procInfos.size(); i++) {
            if (GoodLockCheckService.class.getCanonicalName().equals(procInfos.get(i).service.getClassName())) {
                Logger.log(TAG, "GoodLockCheckService service running~");
                isCheckServiceRunning = true;
            }
            else if (GoodLockService.class.getCanonicalName().equals(procInfos.get(i).service.getClassName())) {
                Logger.log(TAG, "GoodLockService running~");
                isGoodServiceRunning = true;
            }
            else if (AppLockService.class.getCanonicalName().equals(procInfos.get(i).service.getClassName())) {
                Logger.log(TAG, "AppLockService running~");
                isAppLockServiceRunning = true;
            }
        }

        if (isCheckServiceRunning == false) {
            Utils.launchGoodLockCheck(context);
        }

        // GoodLockService is started only if the "IS_RUN_COVER_STAR" preference is true and the
        // service was not found running.
        if (SharedpreferenceUtils.getInstance().getBooleanValue("IS_RUN_COVER_STAR") == true && isGoodServiceRunning == false) {
            startGoodLockService();
        }

        if (AppLockUtil.getInstance().isEnableAppLock() == true && isAppLockServiceRunning == false) {
            String lockType = AppLockUtil.getInstance().getLockType();

            // Direct lock: on boot the lock is marked on first. On a force check the service
            // starts only if the lock was already marked on.
            if (lockType.equals("lock_type_directly") == true) {
                if (isBoot == true) {
                    AppLockUtil.getInstance().setAppLockOn(true);
                }

                if (AppLockUtil.getInstance().isAppLockOn() == true) {
                    AppLockUtil.getInstance().startAppLockService(context, "action_app_lock_service_start");
                }
            }
            else {
                // Time lock does nothing on a force check. On boot, a positive remaining time (for
                // example 5000) restarts the timer for that remainder, while 0 or less means the
                // period has run out, so the lock is turned on at once.
                if (isBoot == true) {
                    long remainTime = AppLockUtil.getInstance().getRemainAppLockTime();

                    Logger.log(TAG, "checkGoodLock remain lock time: " + remainTime);

                    if (remainTime > 0) {
                        AppLockUtil.getInstance().startLockTimer(context, remainTime);
                    }
                    else {
                        AppLockUtil.getInstance().setAppLockOn(true);
                        AppLockUtil.getInstance().startAppLockService(context, "action_app_lock_service_start");
                    }
                }
            }
        }
    }

    /**
     * The two service actions are sent in this order, enable first and then service start, right
     * after the lock flag is set on.
     */
    private void enableAppLock() {
        AppLockUtil.getInstance().setAppLockOn(true);
        AppLockUtil.getInstance().startAppLockService(context, "action_app_lock_enable");
        AppLockUtil.getInstance().startAppLockService(context, "action_app_lock_service_start");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;

        if (intent != null) {
            String action = intent.getAction();
            Logger.log(TAG, "action: " + action);

            if (Intent.ACTION_BOOT_COMPLETED.equals(action) == true) {
                checkRunningServices(true);
            }
            else if ("action_force_check".equals(action) == true) {
                checkRunningServices(false);
            }
            else if (Intent.ACTION_SCREEN_ON.equals(action) == true) {
                // Only the two named lock types are handled; any other type leaves the lock
                // unchanged on screen-on.
                if (AppLockUtil.getInstance().isEnableAppLock() == true) {
                    if ("lock_type_directly".equals(AppLockUtil.getInstance().getLockType()) == true) {
                        Logger.log(TAG, "Next App lock by directly ~~");
                        enableAppLock();
                    }
                    else if ("lock_type_time".equals(AppLockUtil.getInstance().getLockType()) == true) {
                        // A time lock is re-armed only after its remaining time has reached zero
                        // or below; while time remains, the screen turning on does nothing.
                        if (AppLockUtil.getInstance().getRemainAppLockTime() <= 0) {
                            Logger.log(TAG, "Next App lock by time lock ~~");
                            enableAppLock();
                        }
                    }
                }
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(action) == true) {
                // The screen turning off resets the correct-password state through initCorrectPw.
                AppLockUtil.getInstance().initCorrectPw();
            }
            else if ("action_lock_start_by_alarm".equals(action) == true) {
                if (AppLockUtil.getInstance().isApplyAlwaysLockTime() == true) {
                    Logger.log(TAG, "App lock run by alarm, after always time lock~~");
                    AppLockUtil.getInstance().setApplyAlwaysLockTime(true);
                }
                else {
                    // When the flag is false, the lock type becomes direct, so later screen-on
                    // events take the enableAppLock path.
                    Logger.log(TAG, "App lock run by alarm, change directly lock~~");
                    AppLockUtil.getInstance().setLockType("lock_type_directly");
                }
            }
        }
    }
}
