// Stand-in for Firebase Messaging's RemoteMessage: a push message read from a Bundle (the extras
// of the intent that delivers it, see the stand-in FirebaseMessagingService). "from" is the
// sender; "gcm.notification.title" / ".body" / ".sound" form the notification block; every other
// String extra is a data-payload entry.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    public String getFrom() {
        return mBundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (value instanceof String && !"from".equals(key) && !key.startsWith(NOTIFICATION_PREFIX)) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        if (mBundle.getString(NOTIFICATION_PREFIX + "title") == null
                && mBundle.getString(NOTIFICATION_PREFIX + "body") == null) {
            return null;
        }
        return new Notification();
    }

    public class Notification {

        public String getTitle() {
            return mBundle.getString(NOTIFICATION_PREFIX + "title");
        }

        public String getBody() {
            return mBundle.getString(NOTIFICATION_PREFIX + "body");
        }

        public String getSound() {
            return mBundle.getString(NOTIFICATION_PREFIX + "sound");
        }
    }
}
