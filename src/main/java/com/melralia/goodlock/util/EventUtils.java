package com.melralia.goodlock.util;

import android.view.MotionEvent;

/**
 * Names of touch event actions, for logs.
 */
public class EventUtils {

    public static String getEventToString(int action) {
        return MotionEvent.actionToString(action);
    }
}
