/*
 * Listens for system notification events but takes no action on them: a posted notification's
 * group key is read and discarded, and a removal only logs its id and group key.
 */
package com.melralia.goodlock.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.melralia.goodlock.util.Logger;

public class MyNotificationListenerService extends NotificationListenerService {

    private static final String TAG = "MyNotificationListenerService";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        sbn.getGroupKey();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        int id = sbn.getId();
        String groupKey = sbn.getGroupKey();
        Logger.d(TAG, "id: " + id + " , groupKey: " + groupKey);
    }
}
