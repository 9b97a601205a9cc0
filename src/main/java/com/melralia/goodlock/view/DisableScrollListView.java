/*
 * A ListView that refuses all touch input, logging each event's action and reporting it as
 * unhandled, so the list cannot be scrolled or tapped by touch.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.melralia.goodlock.util.EventUtils;
import com.melralia.goodlock.util.Logger;

public class DisableScrollListView extends ListView {
    private final static String TAG = DisableScrollListView.class.getSimpleName();

    public DisableScrollListView(Context context) {
        super(context);
    }

    /**
     * super is never called, so no child row receives the event either; returning false leaves the
     * gesture to the parent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.d(TAG, EventUtils.getEventToString(ev.getAction()));
        return false;
    }

    public DisableScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
