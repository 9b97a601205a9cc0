// Stand-in for Firebase's FirebaseInstanceId (no Firebase server here): the push token is a random
// id made on first use and kept for the life of the process; deleting it makes the next call
// make a new one.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private String mToken;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        String token = mToken;
        return Tasks.forResult(() -> token);
    }

    public synchronized void deleteInstanceId() throws java.io.IOException {
        mToken = null;
    }
}
