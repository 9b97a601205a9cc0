// Stand-in for the Kakao SDK v1 Session, with no KakaoTalk app or Kakao server: opening it (the
// stand-in LoginButton does) signs in the local account at once; the session stays open for the
// life of the process until a logout. Callbacks are told, posted on the main looper.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    private static Session sCurrentSession;

    private final List<ISessionCallback> mCallbacks = new ArrayList<>();
    private boolean mOpened;

    public static synchronized Session getCurrentSession() {
        if (sCurrentSession == null) {
            sCurrentSession = new Session();
        }
        return sCurrentSession;
    }

    public void addCallback(ISessionCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(ISessionCallback callback) {
        mCallbacks.remove(callback);
    }

    public boolean isOpened() {
        return mOpened;
    }

    /** Reopens an open session without the user; false when a login is needed. */
    public boolean checkAndImplicitOpen() {
        if (mOpened) {
            notifyOpened();
        }
        return mOpened;
    }

    public void open(AuthType authType, Activity activity) {
        mOpened = true;
        notifyOpened();
    }

    /** Closes the session (used by the stand-in UserManagement logout). */
    public void close() {
        mOpened = false;
    }

    /** The stand-in login opens no activity, so there is no result to take. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void notifyOpened() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ISessionCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onSessionOpened();
            }
        });
    }
}
