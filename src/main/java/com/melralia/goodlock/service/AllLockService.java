/*
 * Starts and stops an all-lock overlay on request. onStartCommand maps the show and hide action
 * strings onto an AllLockManager, which is created lazily on first use and then kept for the life
 * of the service. A binder hands bound clients this same service instance.
 */
package com.melralia.goodlock.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.melralia.goodlock.alllock.AllLockManager;
import com.melralia.goodlock.util.Logger;

public class AllLockService extends Service {
    private static final String TAG = AllLockService.class.getSimpleName();

    private AllLockManager allLockManager;

    /**
     * Creates the manager on the first call only, so show and hide always act on the same
     * AllLockManager.
     */
    private AllLockManager getAllLockManager() {
        if (allLockManager == null) {
            allLockManager = new AllLockManager(this);
        }

        return allLockManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Logger.d(TAG, "onStartCommand() action: " + action);

            if ("action_show_all_lock_view".equals(action)) {
                getAllLockManager().showAllLock();
            } else if ("action_hide_all_lock_view".equals(action)) {
                getAllLockManager().closeAllLock();
            }
        }

        // Other actions and a null intent are ignored; START_STICKY asks the system to restart the
        // service if it is killed.
        return START_STICKY;
    }

    public class LocalBinder extends Binder {
        public AllLockService getInstance() {
            return AllLockService.this;
        }
    }
}
