/*
 * Process-wide singleton that binds to DownloadService, keeps the service reference from the
 * binder, and sends commands to the service by starting it with action intents. Each listener
 * passed to bindService is kept in a list. A new listener is notified at once if the service is
 * already bound; otherwise every listed listener is notified when onServiceConnected fires.
 * getDonwloadQueryData depends on a bound service; before binding or after unbinding it returns
 * null.
 */
package com.melralia.goodlock.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melralia.goodlock.data.DownloadData;
import com.melralia.goodlock.service.DownloadService;

import java.util.ArrayList;

public class DownloadServiceMgr {

    public static String TAG = "DownloadServiceMgr";

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static DownloadServiceMgr instance;

    private DownloadService service;

    private boolean bound;

    /**
     * Listeners stay in this list after binding completes, so each later onServiceConnected
     * notifies them again until unbindService removes them.
     */
    private ArrayList<OnDownloadServiceListener> listeners = new ArrayList<>();

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.d(TAG, "onServiceConnected() ");

            // bound is set before service is assigned. onServiceDisconnected clears only bound and
            // leaves the old service reference in place.
            bound = true;

            service = ((DownloadService.DownloadBinder) binder).getService();
            notifyBindComplete(listeners);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.e(TAG, "onServiceDisconnected() ");

            bound = false;
        }
    };

    public static DownloadServiceMgr getInstance() {
        if (instance == null) {
            instance = new DownloadServiceMgr();
        }

        return instance;
    }

    public boolean isBound() {
        return bound;
    }

    public void bindService(Context context, OnDownloadServiceListener listener) {
        Logger.d(TAG, "bindService()");

        try {
            if (listener != null) {
                // Added even when already bound, so a later reconnection notifies this listener
                // again. Adding the same listener twice makes it notified twice.
                listeners.add(listener);
            }

            // When already bound, only the new listener is notified, synchronously, and no second
            // bind is made.
            if (bound) {
                Logger.d(TAG, "Already bound.");
                if (listener != null) {
                    listener.onBindCompelte();
                }
                return;
            }

            Intent intent = new Intent(context, DownloadService.class);
            // BIND_AUTO_CREATE creates the service if it is not running. The connection result
            // arrives asynchronously in serviceConnection.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unbindService(Context context) {
        Logger.d(TAG, "unbindService()");
        // Passing null makes the other overload clear every listener.
        unbindService(context, null);
    }

    public void unbindService(Context context, OnDownloadServiceListener listener) {
        Logger.d(TAG, "unbindService()");

        try {
            // A given listener is removed alone, and null clears them all. The unbind below
            // happens in both cases, so one caller's unbind disconnects the service for every
            // remaining listener.
            if (!Utils.isEmpty(listeners)) {
                if (listener != null) {
                    listeners.remove(listener);
                } else {
                    listeners.clear();
                }
            }

            if (bound) {

                context.unbindService(serviceConnection);
                bound = false;
                service = null;

            }
        } catch (Exception e) {
            e.printStackTrace();
            // bound is cleared on failure too, so the next bindService call binds again instead of
            // reporting "Already bound."
            bound = false;
        }
    }

    private void notifyBindComplete(ArrayList<OnDownloadServiceListener> listeners) {
        if (Utils.isEmpty(listeners)) {
            return;
        }

        for (OnDownloadServiceListener listener : listeners) {
            listener.onBindCompelte();
        }
    }

    public void startDownloadService(Context context, String action) {
        startDownloadService(context, action, null);
    }

    public void startDownloadService(Context context, String action, DownloadData downloadData) {
        Intent intent = new Intent(context, DownloadService.class);
        // The action selects the command. Data goes in the "download_data" extra here and in the
        // "download_id" extra in the overload below.
        intent.setAction(action);

        if (downloadData != null) {
            intent.putExtra("download_data", downloadData);
        }

        context.startService(intent);
    }

    /**
     * Unlike the DownloadData overload, this one catches and logs exceptions from startService.
     */
    public void startDownloadService(Context context, String action, long downloadId) {
        try {
            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction(action);
            intent.putExtra("download_id", downloadId);

            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DownloadHelper.DownloadQueryData getDonwloadQueryData(long downloadId) {
        try {
            // When the service is null (not yet bound, or unbound), the NullPointerException is
            // caught and null is returned.
            return service.getDonwloadQueryData(downloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public interface OnDownloadServiceListener {
        void onBindCompelte();
    }

}
