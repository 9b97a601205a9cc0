/*
 * Calls a listener repeatedly, once every delay milliseconds, until stopped: start schedules
 * message 0 on a Handler, and each delivery runs doChangeWallpepr and then calls start again. The
 * Handler binds to the Looper of the thread that first calls start or restart.
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

public class AutoChangeForRandomWallpaper {
    private static final String TAG = "AutoChangeForRandomWallpaper";

    private long delay;
    private long stopTime;

    private OnChangeWallpeprListener listener;
    private WallpaperChangeHandler handler;
    private Context context;

    public AutoChangeForRandomWallpaper(Context context, long delay) {
        this.context = context;
        this.delay = delay;
    }

    public void restart() {
        if (handler == null) {
            handler = new WallpaperChangeHandler();
        }
        // Unlike start, this does not remove a pending message, so a call while one is queued adds
        // a second pending message.
        handler.sendEmptyMessageDelayed(0, delay);
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setOnChangeWallpeprListener(OnChangeWallpeprListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (handler == null) {
            handler = new WallpaperChangeHandler();
        } else {
            // Clearing the pending message first keeps at most one queued, so repeated start calls
            // reset the wait instead of stacking.
            handler.removeMessages(0);
        }
        handler.sendEmptyMessageDelayed(0, delay);
    }

    public void stop() {
        if (handler != null) {
            handler.removeMessages(0);
        }
        stopTime = Calendar.getInstance().getTimeInMillis();
    }


    public interface OnChangeWallpeprListener {
        public void doChangeWallpepr();
    }

    class WallpaperChangeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Logger.d(TAG, "handleMessage()");
            if (listener != null) {
                listener.doChangeWallpepr();
            }

            // Rescheduling here makes the change periodic; a new setDelay value takes effect from
            // the next message.
            start();
        }
    }

}
