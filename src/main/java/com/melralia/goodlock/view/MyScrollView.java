/*
 * Scroll view that tracks whether its content is scrolled to the very top. After each scroll
 * change it checks whether the first child's top plus the scroll offset equals zero. It stores the
 * result for isTopScroll and, when the top is reached, calls the registered OnTopReachListener.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.melralia.goodlock.util.Logger;

public class MyScrollView extends ScrollView {

    private static final String TAG = MyScrollView.class.getSimpleName();

    private OnTopReachListener listener;

    private boolean topReached;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        topReached = false;
    }

    public boolean isTopScroll() {
        return topReached;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        Logger.d(TAG, "onScrollChanged()");

        // A ScrollView holds a single child, which must exist when scrolling happens.
        View check = getChildAt(0);
        int top = check.getTop();
        int scrollYPos = getScrollY();

        // With the child at top 0 this holds only at scroll offset 0; the listener fires on every
        // scroll change that ends there.
        if (top + scrollYPos == 0) {
            Logger.d(TAG, "Top has been reached");

            if (this.listener != null) {
                this.listener.onTopReach();
            }

            topReached = true;
        } else {
            topReached = false;
        }
    }

    public void setListener(OnTopReachListener listener) {
        this.listener = listener;
    }

    public interface OnTopReachListener {
        void onTopReach();
    }
}
