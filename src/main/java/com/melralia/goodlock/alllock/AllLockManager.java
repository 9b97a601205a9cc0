/*
 * Adds and removes full-screen AllLockFloatingView overlays through the system WindowManager.
 * showAllLock builds a new view on each call, adds it with match-parent, translucent,
 * portrait-locked params, and records it in floatingViews. closeAllLock removes every recorded
 * view and empties the list. floatingView only holds the most recently shown view.
 */
package com.melralia.goodlock.alllock;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.WindowManager;

import com.melralia.goodlock.util.OSVersion;

import java.util.ArrayList;

public class AllLockManager {

    private Context context;
    private WindowManager windowManager;
    private AllLockFloatingView floatingView;
    /**
     * Every view added by showAllLock, so that closeAllLock can remove all of them even after
     * several shows.
     */
    private ArrayList<AllLockFloatingView> floatingViews;

    public AllLockManager(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        this.floatingViews = new ArrayList<>();
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        // TYPE_APPLICATION_OVERLAY is the overlay window type from Android O on, and TYPE_PHONE
        // the older one. OSVersion.isAfterO() picks between them.
        if (OSVersion.isAfterO()) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        params.format = PixelFormat.TRANSLUCENT;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return params;
    }

    public void closeAllLock() {
        // If a removeView throws, the loop stops and clear() is skipped, so the remaining views
        // stay listed for the next call.
        try {
            for (AllLockFloatingView floatingView : floatingViews) {
                if (floatingView != null) {
                    windowManager.removeView(floatingView);
                }
            }

            floatingViews.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAllLock() {
        // Each call constructs a new view, which registers its own screen-off receiver in its
        // constructor.
        floatingView = new AllLockFloatingView(context);
        windowManager.addView(floatingView, createLayoutParams());

        floatingViews.add(floatingView);
    }
}
