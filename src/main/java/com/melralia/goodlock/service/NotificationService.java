/*
 * Listens to the system notification stream, keeps the app database in step with notifications
 * that are not ongoing, and tells other components when one goes away. When a notification is
 * posted, DBMgr updates a badge count keyed by the package name. When one is removed, its id and
 * package are deleted from the database and an intent carrying the id is broadcast. Ongoing
 * notifications are skipped in both paths, so they never touch the count or the stored rows. The
 * static process check shares no state with these callbacks.
 */
package com.melralia.goodlock.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The annotation marks the class for API 18, the level where NotificationListenerService was
 * added.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService
{
    private static final String TAG = NotificationService.class.getSimpleName();

    /**
     * Scans the running app processes for an exact name match and stops at the first hit; if
     * nothing matches, the result is false.
     */
    public static boolean isRunningProcess(Context context, String processName)
    {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo rap : list)
        {
            if(rap.processName.equals(processName))
            {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
    private void recycle(ArrayList<Bitmap> bitmapList)
    {
        Iterator iterator = bitmapList.iterator();
        while(iterator.hasNext())
        {
            Bitmap bitmap = (Bitmap)iterator.next();
            if(!bitmap.isRecycled())
            {
                Logger.d(TAG, "********* recycle()");
                bitmap.recycle();
            }
        }
    }

    /**
     * Logs the notification fields, then broadcasts an intent that carries only the notification
     * id; receivers must match the action string exactly as it is spelled here.
     */
    private void sendBroadcast(StatusBarNotification sbn)
    {
        Logger.d(TAG, "Posted Id : " + sbn.getId());
        Logger.d(TAG, "Posted Package : " + sbn.getPackageName());
        Logger.d(TAG, "Posted tickerText : " + sbn.getNotification().tickerText);
        Logger.d(TAG, "Posted extra title : " + sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE));
        Logger.d(TAG, "Posted extra text : " + sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        Logger.d(TAG, "Posted extra contentInfo : " + sbn.getNotification().extras.getCharSequence(Notification.EXTRA_INFO_TEXT));

        Intent broadcastIntent = new Intent("action_notification_chaged");
        broadcastIntent.putExtra("notification_id", sbn.getId());
        // This one-argument call resolves to the inherited Context.sendBroadcast(Intent), not to
        // this StatusBarNotification overload, so there is no recursion.
        sendBroadcast(broadcastIntent);
    }

    /**
     * Only adds a log line and delegates to the framework.
     */
    @Override
    public StatusBarNotification[] getActiveNotifications()
    {
        Logger.d(TAG, "kht StatusBarNotification()");
        return super.getActiveNotifications();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.d(TAG, "kht onCreate()");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn)
    {
        Logger.d(TAG, "kht onNotificationPosted() packageName: " + sbn.getPackageName() + " , isOngoing: " + sbn.isOngoing());
        // Ongoing notifications are filtered out, so persistent ones never add to the badge count.
        if (!sbn.isOngoing())
        {
            DBMgr.getInstance().updateBadgeCount(sbn.getPackageName());
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn)
    {
        Logger.d(TAG, "*********  kht onNotificationRemoved()");

        // Uses the same filter as posting, so an ongoing notification produces neither a database
        // delete nor a broadcast.
        if(!sbn.isOngoing())
        {
            DBMgr.getInstance().deleteNotification(sbn.getId(), sbn.getPackageName());
            sendBroadcast(sbn);
        }
    }
}
