/*
 * Reacts to system broadcasts. Boot and own-app update can start GoodLockService in the
 * foreground. Removing a package deletes it from the favorite and white app lists. On screen off,
 * the receiver registers a call-state listener and launches the lock screen only when it is
 * enabled, of a launcher or normal type, and the last known call state is idle. It also sends
 * music-close and, for random wallpaper, wallpaper-change broadcasts. On screen on, it may start
 * the all-lock handler. callStateIdle and the cached telephony objects are instance fields, so
 * they persist only while the same receiver instance is reused.
 */
package com.melralia.goodlock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.alllock.AllLockHandlerManager;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.service.GoodLockService;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BroadcastUtils;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;

public class GoodLockReceiver extends BroadcastReceiver {
    private static final String logTag = "GoodLockReceiver";
    private Context context;
    private TelephonyManager telephonyManager = null;
    private TelephonyCallback telephonyCallback = null;
    /**
     * Starts true, so the first screen off can launch the lock screen before any call-state
     * callback has arrived.
     */
    private boolean callStateIdle = true;

    @Override
    public void onReceive(Context context,  Intent intent)
    {
        if (null == intent)
        {
            return;
        }

        // Kept for the permission check, callback registration and stopGoodLockService in the
        // screen-off branch.
        this.context = context;

        String strIntentAction = intent.getAction();

        Log.d(logTag, "abc onReceive() action: " + strIntentAction);

        if (Intent.ACTION_BOOT_COMPLETED.equals(strIntentAction)){
            checkServiceForReboot(context);
        }
        else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(strIntentAction))
        {
            // 버젼이 업데이트 되면 체크
            checkServiceForReplace(context);
        }
        else if(Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(strIntentAction))
        {
            try {
                // Package broadcasts carry data such as "package:com.example.app", whose
                // scheme-specific part is "com.example.app". Missing data throws and is caught
                // below.
                String packageName = intent.getData().getSchemeSpecificPart();
                Logger.d(logTag, "abc packageName: " + intent.getData().getSchemeSpecificPart());
                // Both deletes share one try, so a failure in the first skips the second.
                DBMgr.getInstance().deleteFavoriteApp(packageName);
                DBMgr.getInstance().deleteWhiteApp(packageName);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        else if(Intent.ACTION_SCREEN_OFF.equals(strIntentAction))
        {
            GoodLockApplication.setContext(context);
            LockScreenUtil.getInstance().setScreenOff(true);

            // Cached so later screen offs handled by this instance reuse the same manager.
            if(telephonyManager == null) {
                telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            }

            // From Android S, call state comes through TelephonyCallback. Older versions use the
            // deprecated listen API.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    // Registered at most once per instance and only with phone permission. Without
                    // it, no callback arrives and callStateIdle keeps its last value, true at
                    // first, so locking is not held back. The main executor delivers callbacks on
                    // the main thread.
                    if (telephonyCallback == null && PermissionUtil.isGrantedPhone(this.context)) {
                        MyTelephonyCallback callback = new MyTelephonyCallback();
                        telephonyManager.registerTelephonyCallback(this.context.getMainExecutor(), callback);
                        telephonyCallback = callback;
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // Called on every screen off with the same listener object, with no permission
                // check here.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            Logger.d(logTag, "abc onReceive() Screen off 1");

            if( LockScreenUtil.getInstance().isEnableLockScreen()) {
                Logger.d(logTag, "abc onReceive() Screen off 2");

                // Launcher and normal types launch the lock screen. Any other enabled type stops
                // the service instead.
                if(LockScreenUtil.getInstance().getLockScreenType(context) == Constants.LockScreenState.LauncherType ||
                        LockScreenUtil.getInstance().getLockScreenType(context) == Constants.LockScreenState.NormalType
                ) {
                    Logger.d(logTag, "abc onReceive() Screen off 3 " + callStateIdle);
                    // Holds the value the listener last set. Ringing or off-hook blocks the launch
                    // until an idle callback arrives.
                    if(callStateIdle) {
                        Logger.d(logTag, "abc onReceive() Screen off 4");
                        LockScreenUtil.getInstance().startLockScreen(context);
                    }
                    else {
                        Logger.d(logTag, "abc onReceive() Screen off 5");
                        Logger.e(logTag, "Becuase phone state is not idle state, no launch lock screen~~");
                    }
                }
                else
                {
                    Logger.d(logTag, "abc onReceive() Screen off 6");
                    LockScreenUtil.getInstance().stopGoodLockService(this.context);
                }
            } else {
                Logger.e(logTag, "Current lockscreen is not running.");
            }


            // Runs whatever the lock-screen decision was.
            sendMusicAutoCloseBroadcast(context);

            // Prepares the all-lock handler only when all-lock is enabled and not currently
            // released.
            if(LockScreenUtil.getInstance().isEnableAllLock() && !LockScreenUtil.getInstance().isReleaseAllLock())
            {
                AllLockHandlerManager.getInstance().initHandler();
            }

            // With the random wallpaper type, every screen off asks for a wallpaper change.
            if("random".equals(AppDataMgr.getInstance().getAppliedWallpaperType()))
            {
                BroadcastUtils.sendBroadcast(context, "changed_wallpaper");
            }
        }
        else if(Intent.ACTION_SCREEN_ON.equals(strIntentAction)) {

            // Cleared first, so the isScreenOff check further down sees the updated state.
            LockScreenUtil.getInstance().setScreenOff(false);

            String topPackageName = Utils.getTopPackageName(context);

            Logger.d(logTag, "abc topPackage: " + topPackageName + " " + LockScreenUtil.getInstance().isShowLockScreen());

            // Proceeds only when the foreground app is known and is another app, the lock screen
            // is not showing, and both overlay and usage-access permissions are granted.
            if(!TextUtils.isEmpty(topPackageName) && !context.getPackageName().equals(topPackageName) && !LockScreenUtil.getInstance().isShowLockScreen() &&
                    PermissionUtil.isGrantedCanDrawOverlaysAndGrantedUsageState(context)) {

                if(LockScreenUtil.getInstance().isEnableAllLock() && !LockScreenUtil.getInstance().isReleaseAllLock())
                {
                    if(!LockScreenUtil.getInstance().isScreenOff()) {
                        // Starts the handler only if the screen has not been reported off again in
                        // the meantime.
                        AllLockHandlerManager.getInstance().startHandler(0L);
                    }
                }
            }

        }
    }
    
    /**
     * After boot, the service restarts only for the normal lock-screen type. The flag is set
     * before the start call, so it is saved even if startForegroundService throws.
     */
    private void checkServiceForReboot(Context context)
    {
        Logger.d(logTag, "abc checkGoodLockServiceForReboot() Start");
        
        if(LockScreenUtil.getInstance().getLockScreenType(context) == Constants.LockScreenState.NormalType)
        {
            try {
                SharedpreferenceUtils.getInstance().setValue("IS_RUN_COVER_STAR", Boolean.TRUE);
                Intent serviceIntent = new Intent(context, GoodLockService.class);
                context.startForegroundService(serviceIntent);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Unlike the reboot path, any enabled lock-screen type restarts the service after an app
     * update.
     */
    private void checkServiceForReplace(Context context)
    {
        Logger.d(logTag, "abc checkGoodLockServiceForReplace() Start");

        if( LockScreenUtil.getInstance().isEnableLockScreen()) {
            try {
                SharedpreferenceUtils.getInstance().setValue("IS_RUN_COVER_STAR", Boolean.TRUE);
                Intent serviceIntent = new Intent(context, GoodLockService.class);
                context.startForegroundService(serviceIntent);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    private void sendMusicAutoCloseBroadcast(Context context){
        BroadcastUtils.sendBroadcast(context, "action_music_auto_close_by_screen_off");
    }

    // 전화 상태 change
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // Pre-S path: idle sets callStateIdle true, off-hook and ringing set it false, and any
        // other value leaves it unchanged.
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Logger.d(logTag, "abc onCallStateChanged() " + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    callStateIdle = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callStateIdle = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    callStateIdle = false;
                    break;
            }
        }
    };

    /**
     * Inner (non-static) class so it can write the receiver's callStateIdle, with the same mapping
     * as the legacy listener. It is only instantiated on S and above.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    class MyTelephonyCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener{

        @Override
        public void onCallStateChanged(int state) {
            Logger.d(logTag, "abc onCallStateChanged() " + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    callStateIdle = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callStateIdle = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    callStateIdle = false;
                    break;
            }
        }

    }
}
