/*
 * Keeps an app-lock flag in step with the screen and phone call state. While the lock is enabled
 * and on, a handler loop sends ACTION_START back to this service every 200 ms. When that tick
 * arrives with the screen off, or the screen turns off while the phone is idle, the lock flag is
 * set on and the loop stops. Screen-on and the end of a call restart the loop, and other intents
 * reload data or turn the lock off and stop the service. The flags isPhoneIdle and dataLoaded are
 * shared between the receiver, the call listener and the commands, and they gate these steps.
 */
package com.melralia.goodlock.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melralia.goodlock.util.AppLockSharedPrefUtils;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class AppLockService extends Service {
    private static final String TAG = AppLockService.class.getSimpleName();

    public static final String ACTION_START             = "action_app_lock_service_start";
    public static final String ACTION_HIDE             = "action_app_lock_service_stop";
    public static final String ACTION_STOP             = "action_app_lock_service_stop";
    public static final String ACTION_COMPARE           = AppLockService.class.getSimpleName() + ".action.compare";
    public static final String ACTION_FAIL_PW = "action_fail_pw";
    public static final String ACTION_CORRECT_PW = "action_correct_pw";
    public static final String ACTION_CHANGE_APP_LOCK = "action_change_app_lock";
    public static final String ACTION_INIT_DATA = "action_INIT_data";
    public static final String ACTION_APP_LOCK_SCREEN_HIDE = "action_app_lock_screen_hide";
    public static final String ACTION_LOCK_ENABLE = "action_app_lock_enable";

    private ScreenStateReceiver screenStateReceiver;
    private ActivityManager activityManager;

    /**
     * Locked-app map from AppLockSharedPrefUtils; it starts empty in onCreate and is replaced
     * whenever loadLockedApps runs.
     */
    private Map<String, Boolean> lockedApps;
    private Map<String, Runnable> pendingRunnables;
    private Handler handler;
    /**
     * Drives lockCheckRunnable; null means the check loop is stopped, and the runnable checks this
     * before posting itself again.
     */
    private Handler lockHandler;

    private String lastInput;
    private PowerManager powerManager;

    private TelephonyManager telephonyManager = null;
    /**
     * Cleared while a call rings or is active; the screen receiver then neither restarts the loop
     * nor enables the lock.
     */
    private boolean isPhoneIdle = true;
    private boolean isAppLockOn = false;
    /**
     * Set by loadData; the screen-off branch does nothing until it is true.
     */
    private boolean dataLoaded;

    private void onLockCheckTick() {
    }

    /**
     * Copies the persisted on flag, marks data as loaded and reloads the locked-app map; it runs
     * again on ACTION_INIT_DATA.
     */
    private void loadData() {
        isAppLockOn = AppLockUtil.getInstance().isAppLockOn();
        dataLoaded = true;

        loadLockedApps();

        Logger.d(TAG, "loadData() mIsAppLockOn: " + isAppLockOn);
    }

    private boolean isScreenOff(Context context) {
        // Fetched once and cached for later calls.
        if (powerManager == null) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }


        return !powerManager.isScreenOn();
    }

    private void loadLockedApps() {
        lockedApps = AppLockSharedPrefUtils.getInstance().getLockedApps();

    }



    /**
     * Registered only on the first screen-off after data is loaded. Returning to idle restarts the
     * check loop if the persisted lock flag is on; ringing or off-hook only records that the phone
     * is busy.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int callState, String incomingNumber) {
            Logger.d(TAG, "AppLock onCallStateChanged state: " + callState);
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    isPhoneIdle = true;
                    if (AppLockUtil.getInstance().isAppLockOn()) {
                        startLockHandler();
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    isPhoneIdle = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    isPhoneIdle = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each tick re-reads both persisted flags. While both are true it sends ACTION_START to this
     * service and reposts itself after 200 ms, so ten ticks span about two seconds. Once either
     * flag is false the chain ends without reposting.
     */
    private Runnable lockCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppLockUtil.getInstance().isEnableAppLock() && AppLockUtil.getInstance().isAppLockOn()) {
                Logger.d(TAG, "AppLockRannable !~~~~");

                AppLockUtil.getInstance().startAppLockService(AppLockService.this,
                        AppLockService.ACTION_START);

                // stopLockHandler nulls lockHandler, so a tick already running after a stop does
                // not start the chain again.
                if (lockHandler != null) {
                    lockHandler.postDelayed(lockCheckRunnable, 200);
                }
            } else {
                Logger.d(TAG, "mAppLockRannable no active appLock~~~!~~~~");
            }
        }
    };

    /**
     * Writes the on flag to AppLockUtil and mirrors it in isAppLockOn so both stay equal.
     */
    private void enableAppLock() {
        Logger.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~  lockEnableAll");
        AppLockUtil.getInstance().setAppLockOn(true);
        isAppLockOn = true;
    }
    public void lockDisableAll() {
        Logger.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~  lockDisableAll");
        AppLockUtil.getInstance().setAppLockOn(false);
        isAppLockOn = false;
    }


    /**
     * A correct password turns the lock off for either lock type and then stops the service.
     */
    private void onCorrectPassword() {
        Logger.d(TAG, "onCorrectPassword() password success in applockscreen");

        if ("lock_type_directly".equals(AppLockUtil.getInstance().getLockType())) {
            lockDisableAll();
        } else {
            lockDisableAll();
        }

        stopProcess();
    }

    private void onFailPassword() {
        Logger.d(TAG, "onFailPassword()");
    }

    /**
     * Listens for screen on and off broadcasts; the receiver is unregistered in onDestroy.
     */
    private void registerScreenReceiver() {
        screenStateReceiver = new ScreenStateReceiver();

        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction("android.intent.action.SCREEN_ON");
        screenIntentFilter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(screenStateReceiver, screenIntentFilter, Context.RECEIVER_EXPORTED);
    }


    /**
     * With the persisted lock flag off, the whole service is stopped instead of the loop being
     * started. Otherwise any earlier loop is removed first so only one chain of ticks runs, and a
     * new Handler on the calling thread's looper posts the first tick at once.
     */
    private void startLockHandler() {
        if (!AppLockUtil.getInstance().isAppLockOn()) {
            Logger.e(TAG, "Becuase app lock off, do not start alarm~");
            stopProcess();

            return;
        }

        stopLockHandler();

        Logger.d(TAG, "start app Lock handler");

        lockHandler = new Handler();
        lockHandler.post(lockCheckRunnable);
    }
    /**
     * Removes queued ticks and drops the handler; it does nothing when no loop is running.
     */
    private void stopLockHandler() {
        Logger.d(TAG, "stopAppLockHandler()");

        try {
            if (lockHandler != null) {
                lockHandler.removeCallbacks(lockCheckRunnable);
                lockHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return new LocalBinder();
    }

    /**
     * The maps exist before loadData replaces lockedApps. The receiver is registered before
     * startLockHandler, which may stop the service at once when the lock flag is off.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate()");

        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        lockedApps = new HashMap<String, Boolean>();
        pendingRunnables = new HashMap<String, Runnable>();

        handler = new Handler();
        loadData();

        registerScreenReceiver();

        startLockHandler();
    }



    @Override
    public void onDestroy() {
        // Tears down the receiver, then the check loop, then the call listener if one was
        // registered.
        super.onDestroy();

        Logger.d(TAG, "onDestroy()");
        unregisterScreenReceiver();
        stopLockHandler();
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each action string picks one step; unknown actions and a null intent do nothing.
        // START_NOT_STICKY is returned only when the service is stopping or the loop has just been
        // stopped with the screen off; every other path returns START_STICKY.
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_START.equals(action)) {
                // A tick that finds the screen already off turns the lock on and ends the loop;
                // the screen receiver restarts it on the next screen-on.
                boolean isScreenOff = isScreenOff(this);
                if (isScreenOff) {
                    Logger.e(TAG, "onStartCommand() Screen off");
                    enableAppLock();

                    stopLockHandler();
                    return START_NOT_STICKY;
                } else {
                    onLockCheckTick();
                }
            } else if (ACTION_CHANGE_APP_LOCK.equals(action)) {
                Log.e(TAG, "onStartCommand() action " + "ACTION_CHANGE_APP_LOCK");
                loadLockedApps();

            } else if (ACTION_STOP.equals(action)) {
                Log.e(TAG, "onStartCommand() action " + "ACTION_STOP");
                stopProcess();

                return START_NOT_STICKY;
            } else if (ACTION_LOCK_ENABLE.equals(action)) {
                enableAppLock();
            } else if (ACTION_CORRECT_PW.equals(action)) {
                onCorrectPassword();
            } else if (ACTION_FAIL_PW.equals(action)) {
                onFailPassword();
            } else if (ACTION_INIT_DATA.equals(action)) {
                loadData();
            }
        }

        return START_STICKY;
    }


    /**
     * Ends the loop before stopSelf so no tick is left queued on the handler.
     */
    private void stopProcess() {
        Logger.e(TAG, "stopProcess()");
        stopLockHandler();
        stopSelf();
    }


    /**
     * Screen-on with an idle phone clears lastInput and restarts the loop. Screen-off always stops
     * the loop. Once data is loaded, screen-off also registers the call listener on first use and,
     * with an idle phone, turns the lock on for the directly and time lock types, while other lock
     * types leave it unchanged.
     */
    private final class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d(TAG, "action: " + action);
            if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                if (isPhoneIdle) {
                    lastInput = "";
                    startLockHandler();
                }
            }

            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                stopLockHandler();
                if (dataLoaded) {
                    if (telephonyManager == null) {
                        telephonyManager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                    }
                    if (isPhoneIdle) {
                        String lockType = AppLockUtil.getInstance().getLockType();
                        if ("lock_type_directly".equals(lockType)) {
                            enableAppLock();
                        } else if ("lock_type_time".equals(lockType)) {
                            enableAppLock();
                        }
                    } else {
                        Logger.e(TAG, "Becuase phone state is not idle state, no app lock ~~");
                    }

                }
            }
        }
    }

    /**
     * Exceptions, such as the one for a receiver that is not registered, are caught and printed.
     */
    private void unregisterScreenReceiver() {
        try {
            unregisterReceiver(screenStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets a bound client in the same process call this service directly, for example
     * lockDisableAll.
     */
    public class LocalBinder extends Binder {
        public AppLockService getInstance() {
            return AppLockService.this;
        }
    }
}
