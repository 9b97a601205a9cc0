/*
 * Lazily created singleton that polls which package is in the foreground and decides whether to
 * show the lock. startHandler stamps the start time and posts TopPackageCheckRunnable. The
 * runnable re-posts itself every 50 ms while the top package is empty or this app, and gives up
 * once more than 10 seconds have passed. Once another package is on top, the lock is shown unless
 * that package is white-listed or is a contact app during a call. It shows as
 * ConfirmAllLockActivity over the device lock screen, otherwise as the floating view. initHandler
 * cancels pending checks and replaces the Handler.
 */
package com.melralia.goodlock.alllock;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.melralia.goodlock.ConfirmAllLockActivity;
import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.util.AllLockUtil;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.util.Calendar;

public class AllLockHandlerManager {
    private static final String TAG = AllLockHandlerManager.class.getSimpleName();

    private static AllLockHandlerManager instance = null;

    private TopPackageCheckRunnable topPackageCheckRunnable = new TopPackageCheckRunnable();
    private Handler handler = new Handler();
    private long lastStartTime;

    private AllLockHandlerManager() { }

    public static AllLockHandlerManager getInstance() {
        // Creates the instance on the first call and returns the same one on every later call.
        if (instance == null) {
            instance = new AllLockHandlerManager();
        }
        return instance;
    }

    public void initHandler() {
        Logger.d(TAG, "kht initHandler()");
        // Pending checks are removed from the old handler before it is replaced, since they could
        // not be cancelled through the new one.
        this.handler.removeCallbacks(this.topPackageCheckRunnable);
        this.topPackageCheckRunnable.hasDelayed = false;
        handler = new Handler();
    }

    public void startHandler(long delay) {
        Logger.d(TAG, "kht startHandler()");
        // lastStartTime is the reference point for the 10000 ms polling limit in run().
        this.lastStartTime = Calendar.getInstance().getTimeInMillis();
        this.topPackageCheckRunnable.hasDelayed = false;
        handler.postDelayed(topPackageCheckRunnable, delay);
    }

    class TopPackageCheckRunnable implements Runnable {
        /**
         * Set after the one extra 50 ms wait for the special-cased package, so the next check of
         * that package shows the lock instead of waiting again.
         */
        boolean hasDelayed = false;

        @Override
        public void run() {
            Context context = GoodLockApplication.getContext();
            long curTime = Calendar.getInstance().getTimeInMillis();
            long diffTime = curTime - lastStartTime;

            String topPackage = Utils.getTopPackageName(context);
            Logger.d(TAG, "kht topPackage: " + topPackage + " : " + diffTime + ", " + LockScreenUtil.getInstance().isShowLockScreen());
            Logger.d(TAG, "kht topPackage isIdle: " + GoodLockActivity.isPhoneIdle());

            // An empty name or this app's own package keeps polling. For example, at a diffTime of
            // 3000 it re-posts in 50 ms; past 10000 it stops without showing anything.
            if (TextUtils.isEmpty(topPackage) || context.getPackageName().equals(topPackage)) {
                if (diffTime > 10000) {
                    Logger.d(TAG, "kht mTopPackageCheckRunnable [End]");
                    return;
                }

                handler.postDelayed(topPackageCheckRunnable, 50);
            } else {
                boolean isExcludeApp = AllLockUtil.isWhiteList(topPackage);
                boolean isContactAppAndCallingStatus = AllLockUtil.isContactAppAndCallingStatus(topPackage);

                // White-listed apps, and a contact app during a call, end the check with no lock
                // and no re-post.
                if (isExcludeApp || isContactAppAndCallingStatus) {
                    Logger.d(TAG, "This package is white list or calling.");
                } else {
                    // On the first sighting of this one package the check only waits another 50 ms
                    // and runs again. If a different package is on top by then, that package is
                    // judged instead.
                    if (topPackage.equals("com.ktcs.whowho")) {
                        if (!hasDelayed) {
                            Logger.d(TAG, "This topPackage added delay.");
                            hasDelayed = true;
                            handler.postDelayed(topPackageCheckRunnable, 50);
                            return;
                        }
                    }

                    Logger.d(TAG, "Show all lock screen.");

                    // Over the device lock screen an activity is started; otherwise the overlay
                    // window is added.
                    if (Utils.isLockScreen(context)) {
                        startAllLockActivity(context);
                    } else {
                        AllLockUtil.showAllLockView(context);
                    }
                }
            }
        }
    }

    private void startAllLockActivity(Context context) {
        Logger.d(TAG, "kht startAllLockActivity()");
        Intent intent = new Intent(context, ConfirmAllLockActivity.class);
        // setFlags replaces all flags, so NEW_TASK is added afterwards. CLEAR_TOP with SINGLE_TOP
        // reuses an instance already at the top instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_above_os_lockscreen", true);
        context.startActivity(intent);
    }
}
