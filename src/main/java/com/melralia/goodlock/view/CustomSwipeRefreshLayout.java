/*
 * A SwipeRefreshLayout whose touch handling can be switched off: while setTouchHold(true) is in
 * effect, every touch event is refused before it reaches the layout or its children.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private boolean touchHeld = false;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        // Returning false without calling super means neither the pull-to-refresh gesture nor any
        // child sees the event, and the parent treats it as unhandled.
        if (touchHeld) {
            consumed = false;
        } else {
            consumed = super.dispatchTouchEvent(ev);
        }

        return consumed;
    }

    public void setTouchHold(boolean held) {
        touchHeld = held;
    }
}
