/*
 * Feeds each touch event to a GestureDetector until it reports a handled event. After that, the
 * intercepting flag stays set for the rest of the gesture and is cleared on ACTION_UP. The flag is
 * passed to the parent's requestDisallowInterceptTouchEvent on every event, before normal
 * ViewPager handling. Any exception is printed and the event is reported as not handled.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.listener.OnDoubleTapListener;
import com.melralia.goodlock.util.EventUtils;
import com.melralia.goodlock.util.Logger;

/**
 * ViewPager that keeps the parent from intercepting touches once a horizontal scroll
 * is detected, and reports double taps.
 */
public class SmartViewPager extends ViewPager {

    private static final String TAG = SmartViewPager.class.getSimpleName();

    private GestureDetector gestureDetector;
    private boolean intercepting = false;

    public SmartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new DoubleTapGestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try{
            // While the flag is set, the detector is no longer fed, so it sees only the events up
            // to the first handled one.
            if(!intercepting){
                intercepting = gestureDetector.onTouchEvent(ev);
            }

            if(ev.getAction()== MotionEvent.ACTION_UP){
                intercepting = false;
            }
            getParent().requestDisallowInterceptTouchEvent(intercepting);

            return super.onTouchEvent(ev);
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Returning true marks a scroll that is mostly horizontal as handled, and that is what
            // sets intercepting. For example, distanceX -12 and distanceY 5 count as horizontal.
            if (Math.abs(distanceX) > Math.abs(distanceY))  {
                return true;
            }

            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            Logger.d(TAG, "onDoubleTap() " + EventUtils.getEventToString(e.getAction()));

            // The listener receives this pager and the event. The return value stays the default
            // from SimpleOnGestureListener.
            if (doubleTapListener != null) {
                doubleTapListener.onDoubleTap(SmartViewPager.this, e);
            }
            return super.onDoubleTap(e);
        }
    }

    private OnDoubleTapListener doubleTapListener;

    public void setOnDoubleTapListener(OnDoubleTapListener l) {
        doubleTapListener = l;
    }
}
