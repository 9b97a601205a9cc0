/*
 * Keeps the app's lock screen service in the foreground and controls the system keyguard. On
 * creation it disables or re-enables the keyguard from the IS_RUN_COVER_STAR preference, registers
 * receivers for screen on/off, lock screen close and a stop-foreground broadcast, and posts the
 * base notification. Later start commands replace that notification, which always uses id 1, with
 * countdown text for app lock timing or for a failed unlock. onDestroy re-enables the keyguard,
 * unregisters both receivers and removes the foreground notification.
 */
package com.melralia.goodlock.service;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.melralia.goodlock.PendingIntentActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.receiver.GoodLockReceiver;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.NotificationChannelMgr;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;

public class GoodLockService extends Service {

    private static final String TAG = "GoodLockService";

    private GoodLockReceiver goodLockReceiver;

    /**
     * Both are created in initKeyguard and reused. disableKeyguard and enableKeyguard create them
     * again if they are still null.
     */
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because this service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "kht onCreate()");

        // The keyguard objects must exist before updateKeyguard acts on the preference.
        initKeyguard();
        updateKeyguard();

        registerReceivers();

        // Puts the service in the foreground right away with the base notification.
        createBaseNotification();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, " kht onDestroy()");

        try {

            // Restores the system keyguard so it does not stay disabled after the service stops.
            enableKeyguard();

            unregisterReceivers();
            stopForeground(true);

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Logger.d(TAG, "kht onStartCommand() " + action);

            // Each branch posts under notification id 1, so the newest notification replaces the
            // current one. A missing remain_time_value extra gives 0.
            if ("action_show_base_notification".equals(action)) {
                createBaseNotification();
            } else if ("action_remain_time_lock".equals(action)) {
                createNotification(1, intent.getLongExtra("remain_time_value", 0));
            } else if ("action_remain_time_fail".equals(action)) {
                createNotification(2, intent.getLongExtra("remain_time_value", 0));
            }
        }

        return START_STICKY;
    }

    private void updateKeyguard() {
        // When true, the system keyguard is disabled; otherwise it is re-enabled.
        boolean isRunCoverStar =  SharedpreferenceUtils.getInstance().getBooleanValue("IS_RUN_COVER_STAR");

        if (isRunCoverStar) {
            disableKeyguard();
        } else {
            enableKeyguard();
        }
    }

    /**
     * The type chooses the text in getNotificationText. Unlike the base notification, this one
     * carries a large icon and a timestamp and is started without a foreground service type.
     */
    private void createNotification(int type, long remainTime) {
        Logger.d(TAG, "kht createNotificatoin()");

        NotificationCompat.Builder builder;
        if(OSVersion.isAfterO()) {
            builder = new NotificationCompat.Builder(this, NotificationChannelMgr.getInstance().getCommonChannelId());
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder.setSmallIcon(R.drawable.launcher_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.noti_logo));
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(getString(R.string.notification_title));
        builder.setContentText(getNotificationText(type, remainTime));
        builder.setContentIntent(createContentIntent());

        builder.setAutoCancel(true);
        builder.setOngoing(true);

        startForeground(1, builder.build());

        Utils.setLaunchMusicNoti(false);
    }

    /**
     * 기본 Notification 생성.
     */
    private void createBaseNotification() {
        Logger.d(TAG, "kht createNotificatoinBase()");

        NotificationCompat.Builder builder;
        if(OSVersion.isAfterO()) {
            builder = new NotificationCompat.Builder(this, NotificationChannelMgr.getInstance().getCommonChannelId());
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder.setSmallIcon(R.drawable.launcher_small);
        builder.setContentTitle(getString(R.string.notification_remote_description_txt));

        // The custom layout is applied only below Android 13 (TIRAMISU). From S it goes through
        // setCustomContentView with the API 31 layout, and older versions use setContent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setCustomContentView(createRemoteViews());
            } else {
                builder.setContent(createRemoteViews());
            }
        }

        builder.setContentIntent(createContentIntent());
        builder.setAutoCancel(true);
        builder.setOngoing(true);
        builder.setShowWhen(false);

        // From R (above Q) the foreground type is declared as special use; older versions use the
        // two-argument call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            startForeground(1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else {
            startForeground(1, builder.build());
        }

        Utils.setLaunchMusicNoti(false);
    }

    private RemoteViews createRemoteViews() {

        RemoteViews view;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            view = new RemoteViews(getPackageName(), R.layout.remote_view_goodlock_base_api_31);
        } else {
            view = new RemoteViews(getPackageName(), R.layout.remote_view_goodlock_base);
        }

        return view;
    }

    /**
     * A keyguard disabled through a KeyguardLock stays disabled until reenableKeyguard is called
     * on that same lock, so both methods share one lock named IN.
     */
    private void disableKeyguard() {
        Logger.d(TAG, "kht disableKeyguard()");

        try {
            if (keyguardManager == null) {
                keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            }
            if (keyguardLock == null) {
                keyguardLock = keyguardManager.newKeyguardLock("IN");
            }
            keyguardLock.disableKeyguard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enableKeyguard() {
        Logger.d(TAG, "kht enableKeyguard()");
        try {
            if (keyguardManager == null) {
                keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            }
            if (keyguardLock == null) {
                keyguardLock = keyguardManager.newKeyguardLock("IN");
            }
            keyguardLock.reenableKeyguard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type 1 : 잠금설정 남은 시간
     *      2 : 잠금해제 실패 후 남은 시간
     *      그 외 : 기본 문구
     * @return text
     */
    private String getNotificationText(int type, long remainTime) {
        // getTimeInfoSec splits remainTime into three entries. For type 1, if the first two are 0
        // only the third is shown; for example, {0,0,45} gives the seconds-only text with 45. If
        // the first is 0 and the second is positive, the second and third are shown; if the first
        // is positive, all three are. Any other combination falls back to the default text.
        String text = "";
        if (type == 1) {
            int[] array = AppLockUtil.getInstance().getTimeInfoSec(remainTime);
            if (array[0] == 0 && array[1] == 0 && array[2] >= 0) {
                text = getString(R.string.setting_start_applock_only_sec_txt, array[2]);
            } else if (array[0] == 0 && array[1] > 0) {
                text = getString(R.string.setting_start_applock_min_sec_txt, array[1], array[2]);
            } else if (array[0] > 0) {
                text = getString(R.string.setting_start_applock_full_time_txt, array[0], array[1], array[2]);
            } else {
                text = getString(R.string.notification_content);
            }

        } else if (type == 2) {
            // Only the third entry is shown. For English with a value of exactly 1, a separate
            // string is used.
            int[] array = AppLockUtil.getInstance().getTimeInfoSec(remainTime);
            if (Utils.isEnglish(this) && array[2] == 1) {
                text = getString(R.string.confirm_fail_complete_one_msg3, array[2]);
            } else {
                text = getString(R.string.confirm_fail_complete_msg3, array[2]);
            }
        } else {
            text = getString(R.string.notification_content);
        }
        return text;
    }

    /**
     * Opens PendingIntentActivity, reusing an existing instance at the top of the task through
     * CLEAR_TOP with SINGLE_TOP. FLAG_UPDATE_CURRENT refreshes the extras of an existing
     * PendingIntent with request code 0, and FLAG_IMMUTABLE stops the sender from changing the
     * intent.
     */
    private PendingIntent createContentIntent() {
        Intent intent = new Intent(this, PendingIntentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void initKeyguard() {
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        keyguardLock = keyguardManager.newKeyguardLock("IN");
    }

    /**
     * Each unregister has its own try block, so a failure for one receiver still lets the other be
     * removed.
     */
    private void unregisterReceivers() {

        try {
            if (goodLockReceiver != null) {
                unregisterReceiver(goodLockReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (foregroundReceiver != null) {
                unregisterReceiver(foregroundReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerReceivers() {
        Logger.d(TAG, "kht registerReceiver()");

        // screen off, screen on, Good Lock close
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("action_close_lockscreen");
        goodLockReceiver = new GoodLockReceiver();

        // Registered as not exported, so only this app's broadcasts and system broadcasts reach
        // the receiver.
        registerReceiver(goodLockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // notification 표시 종료
        IntentFilter filter2 = new IntentFilter("stop_goodlock_foreground");

        registerReceiver(foregroundReceiver, filter2, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Created along with the service instance, before onCreate, so registerReceivers always has
     * this receiver to register. On stop_goodlock_foreground it removes the foreground
     * notification, while the service itself keeps running.
     */
    private BroadcastReceiver foregroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.d(TAG, "action: " + intent.getAction());

            if (intent.getAction().equals("stop_goodlock_foreground")) {
                GoodLockService.this.stopForeground(true);
            }

        }
    };
}
