/*
 * ViewPager that withholds touches which start inside disableTouchRect and stay within the touch
 * slop. ACTION_DOWN records the start point and whether it lies in the rect. A MOVE beyond the
 * slop on either axis clears that flag and lets the gesture through. Moves within the slop, and
 * the final UP, are not dispatched. Any event not withheld goes through the normal ViewPager
 * dispatch.
 */
package com.melralia.goodlock.aos;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.util.Logger;

public class CustomViewPager extends ViewPager {

    private final static String TAG = CustomViewPager.class.getSimpleName();
    private Rect disableTouchRect;

    /**
     * Holds -1 until the first ACTION_DOWN. It is only read while isTouchInDisableRect is true,
     * and only a DOWN sets that flag.
     */
    private float downX = -1;
    private float downY = -1;
    private int touchSlop;
    private boolean isTouchInDisableRect = false;

    public CustomViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // The scaled slop is the distance in pixels below which a drag still counts as a tap.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.d(TAG, "dispatchTouchEvent() ACTION_DOWN");
                isTouchInDisableRect = false;
                downX = ev.getX();
                downY = ev.getY();
                // Coordinates are relative to this view and truncated to int for Rect.contains. A
                // null rect disables nothing.
                if (disableTouchRect != null && disableTouchRect.contains((int)ev.getX(), (int)ev.getY())) {
                    isTouchInDisableRect = true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                Logger.d(TAG, "dispatchTouchEvent() ACTION_MOVE");
                // Example with slop 8: a DOWN inside the rect at (100,100) followed by a MOVE to
                // (105,103) is withheld. A MOVE to (110,100) differs by 10, which clears the flag,
                // so that event and all later ones reach the pager.
                if (isTouchInDisableRect &&
                        Math.abs(downX - ev.getX()) < touchSlop &&
                        Math.abs(downY - ev.getY()) < touchSlop) {

                    Logger.d(TAG, "dispatchTouchEvent() 2 " + ev.getAction());
                    return false;
                }
                isTouchInDisableRect = false;
                break;
            case MotionEvent.ACTION_UP:
                Logger.d(TAG, "dispatchTouchEvent() ACTION_UP");
                // UP is dropped for every gesture that began in the rect and never passed the slop.
                if (isTouchInDisableRect) {
                    return false;
                }
                break;
        }

        // DOWN always reaches here, even inside the rect. CANCEL and other actions also pass
        // straight through.
        return super.dispatchTouchEvent(ev);
    }

    public void setDisableTouchRect(Rect disableTouchRect) {
        // Null clears the disabled area. The rect is kept by reference, so later changes to it
        // take effect on the next DOWN.
        this.disableTouchRect = disableTouchRect;
    }
}
