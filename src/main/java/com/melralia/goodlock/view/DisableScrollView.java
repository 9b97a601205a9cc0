/*
 * A ScrollView that swallows touches while it sits at its top and only starts scrolling after an
 * upward finger drag past the system touch slop. A scroll listener re-locks it whenever the scroll
 * offset returns to 1 pixel or less. dispatchTouchEvent unlocks it on a qualifying move, and both
 * write the shared scrollDisabled flag.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.melralia.goodlock.util.EventUtils;
import com.melralia.goodlock.util.Logger;

public class DisableScrollView extends ScrollView {
    private final static String TAG = DisableScrollView.class.getSimpleName();
    /**
     * Starts locked, so touches are consumed until the first unlocking drag.
     */
    private boolean scrollDisabled = true;
    private float lastTouchY;
    private int touchSlop;

    public DisableScrollView(Context context) {
        this(context, null);
    }

    private void initTouchSlop() {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        int value = viewConfiguration.getScaledTouchSlop();
        touchSlop = value;
    }

    private void registerScrollListener() {
        getViewTreeObserver().addOnScrollChangedListener(() -> {
            updateScrollLock();
        });
    }

    private void updateScrollLock() {
        Logger.d(TAG, "[ScrollView] onScrollChanged() " + getScrollY());
        if (getScrollY() <= 1) {
            Logger.d(TAG, "[ScrollView] 스크롤 비활성화");
            scrollDisabled = true;
        } else {
            scrollDisabled = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.d(TAG, "[ScrollView] " + EventUtils.getEventToString(ev.getAction()));
        if (scrollDisabled) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Only the down position is stored, so each move is measured from where the finger
                // first touched.
                lastTouchY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                float currentTouchY = ev.getY();
                float deltaY = lastTouchY - currentTouchY;

                // Only an upward drag unlocks. With a slop of 24 and a touch down at y=500, a move
                // to 470 gives deltaY 30 and unlocks, while a move to 530 gives -30 and stays
                // locked.
                if (Math.abs(deltaY) > touchSlop && deltaY > 0) {
                    Logger.d(TAG, "[ScrollView] 스크롤 비활성화 해제");
                    scrollDisabled = false;
                }
            }
        }

        if (scrollDisabled) {
            // Consuming the event without calling super keeps the ScrollView from scrolling and
            // its children from seeing the touch.
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public DisableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        registerScrollListener();
        initTouchSlop();
    }
}
