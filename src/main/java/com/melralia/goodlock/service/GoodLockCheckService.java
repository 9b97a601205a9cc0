/*
 * Runs the periodic check loop. onCreate schedules a repeating alarm that broadcasts
 * "action_force_check" and registers a GoodLockCheckReceiver for that action plus screen on/off
 * and the lock alarm action. Each start command fires one check immediately. onDestroy cancels the
 * alarm and unregisters the receiver. The PendingIntent built by createCheckPendingIntent is
 * shared between scheduling and cancelling.
 */
package com.melralia.goodlock.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.melralia.goodlock.receiver.GoodLockCheckReceiver;
import com.melralia.goodlock.util.AppDataMgr;

public class GoodLockCheckService extends Service {
    private static final String TAG = GoodLockCheckService.class.getSimpleName();

    private GoodLockCheckReceiver receiver;

    private void registerCheckReceiver() {
        try {
            IntentFilter filter = new IntentFilter("action_force_check");
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction("action_lock_start_by_alarm");

            receiver = new GoodLockCheckReceiver();
            // Not exported, so the custom actions are accepted only from this app; system
            // broadcasts such as screen on/off are still delivered.
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private void scheduleCheckAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);

        PendingIntent sender = createCheckPendingIntent(context);

        // Cancelling first replaces any alarm left from an earlier create instead of stacking a
        // second repeating alarm.
        am.cancel(sender);

        // Repeating force check: every 10 seconds in fast check mode, otherwise every minute
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), (AppDataMgr.getInstance().isDevMode() == true) ? 1000 * 10 : 1000 * 60, sender);
    }

    private PendingIntent createCheckPendingIntent(Context context) {
        Intent intent = new Intent("action_force_check");

        // The same action, request code 0 and no extras give an equal PendingIntent on each call,
        // which is what lets onDestroy cancel the alarm set in onCreate.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private void unregisterCheckReceiver() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");

        scheduleCheckAlarm(GoodLockCheckService.this);
        registerCheckReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "kht onDestroy()");

        AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
        am.cancel(createCheckPendingIntent(GoodLockCheckService.this));
        unregisterCheckReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");

        // This triggers a check right away instead of waiting for the first alarm.
        sendBroadcast(new Intent("action_force_check"));

        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then schedules the alarm and registers the receiver again.
        return START_STICKY;
    }
}
