/*
 * A view the user drags around inside a FrameLayout by rewriting its left and top margins. On
 * touch down the listener saves the raw finger position and the current margins. Each move applies
 * the finger's displacement to those saved margins, clamps the result to optional bounds and
 * re-applies the layout params. An optional DATouchListener sees every event after this handling,
 * and a bound of -1 means no limit on that side.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.melralia.goodlock.util.Logger;

public class DragAnimationView extends View {
    private static final String TAG = DragAnimationView.class.getSimpleName();

    private int maxTopMargin = -1;
    private int minTopMargin = -1;
    private int maxLeftMargin = -1;
    private int minLeftMargin = -1;

    private float downRawX;
    private float downRawY;
    private int startLeftMargin;
    private int startTopMargin;
    private int touchSlop;

    /**
     * Becomes true once the finger travels past the touch slop on either axis during the current
     * gesture, and is reset on each down.
     */
    private boolean moving = false;

    private DATouchListener touchListener;

    public DragAnimationView(Context context) {
        this(context, null);
    }

    public DragAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();

        setOnTouchListener(dragTouchListener);
    }

    private OnTouchListener dragTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();

            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                downRawX = x;
                downRawY = y;
                moving = false;

                // The cast requires the view's parent to be a FrameLayout; the margins at touch
                // down are the base for every move in this gesture.
                FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams)v.getLayoutParams();
                startLeftMargin = lParam.leftMargin;
                startTopMargin = lParam.topMargin;

            } else if (MotionEvent.ACTION_MOVE == action) {
                float offsetX = (downRawX - x);
                float offsetY = (downRawY - y);

                if (!moving && (Math.abs(offsetX) > touchSlop || Math.abs(offsetY) > touchSlop)) {
                    Logger.d(TAG, "Move mode");
                    moving = true;
                }

                FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams)v.getLayoutParams();

                // Margins follow the finger on every move, even before the slop is passed; only
                // the return value waits for the slop.
                int leftMargin = clampLeftMargin(offsetX);

                int topMargin = clampTopMargin(offsetY);

                lParam.leftMargin = leftMargin;
                lParam.topMargin = topMargin;
                v.setLayoutParams(lParam);
            }

            if (touchListener != null) {
                // The external listener's return value is ignored.
                touchListener.onTouch(v, event);
            }

            // The event counts as handled only once the drag has passed the slop.
            return moving;
        }
    };

    private int clampLeftMargin(float offsetX) {
        int calcV = startLeftMargin;
        // Subtracting the offset adds the finger's displacement. With a start margin of 100, a
        // touch down at x=300 and the finger now at x=250, the offset is 50 and the margin 50,
        // which becomes 80 if the minimum is 80. The cast truncates toward zero.
        calcV -= (int) (offsetX);

        if (minLeftMargin != -1 && calcV < minLeftMargin) {
            calcV = minLeftMargin;
        } else if (maxLeftMargin != -1 && calcV > maxLeftMargin) {
            calcV = maxLeftMargin;
        }

        return calcV;
    }

    private int clampTopMargin(float offsetY) {
        int calcV = startTopMargin;
        calcV -= (int) (offsetY);

        // The maximum is tested first here, while clampLeftMargin tests the minimum first; with
        // bounds where min is below max the result is the same.
        if (maxTopMargin != -1 && calcV > maxTopMargin) {
            calcV = maxTopMargin;
        } else if (minTopMargin != -1 && calcV < minTopMargin) {
            calcV = minTopMargin;
        }

        return calcV;
    }

    public void setDATouchListener(DATouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setImage(int redId) {
        setBackgroundResource(redId);
    }

    public void setMaxTopMargin(int maxTopMargin) {
        this.maxTopMargin = maxTopMargin;
    }

    /**
     * Pass -1 for any bound that should stay open.
     */
    public void setMinMaxMargin(int minLeftMargin, int minTopMargin, int maxLeftMargin, int maxTopMargin) {
        this.minLeftMargin = minLeftMargin;
        this.minTopMargin = minTopMargin;
        this.maxLeftMargin = maxLeftMargin;
        this.maxTopMargin = maxTopMargin;
    }

    public interface DATouchListener {
        boolean onTouch(View view, MotionEvent event);
    }
}
