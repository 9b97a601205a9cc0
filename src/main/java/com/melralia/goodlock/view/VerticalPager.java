package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that pages vertically. The pages are laid out side by side as usual and a page
 * transformer moves each one from its horizontal place to its vertical place; touch events are
 * handed to ViewPager with x and y swapped (scaled to the view's size), so a vertical drag scrolls
 * it. Paging by touch can be switched off (setPagingDisabled) while setCurrentItem still works.
 */
public class VerticalPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public VerticalPager(Context context) {
        this(context, null);
    }

    public VerticalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setPagingEnabled() {
        mPagingEnabled = true;
    }

    public void setPagingDisabled() {
        mPagingEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mPagingEnabled) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        swapXY(ev);
        boolean intercepted = super.onInterceptTouchEvent(ev);
        // The children still get the event as it came.
        ev.setLocation(x, y);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPagingEnabled) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        swapXY(ev);
        boolean handled = super.onTouchEvent(ev);
        ev.setLocation(x, y);
        return handled;
    }

    /**
     * A vertical move over the height becomes the same share of a horizontal move over the width.
     */
    private void swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
    }

    /**
     * ViewPager asks, with the swapped point and move, whether a child under the finger can
     * scroll that way itself. Answer for the real point and a vertical move, so a horizontal child
     * (the widget pager) does not hold back a vertical swipe, and a vertical scroller still does.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) {
            return false;
        }
        return canScrollVertically(v, checkV, (int) (dx / width * height), (int) (y / height * width), (int) (x / width * height));
    }

    private boolean canScrollVertically(View v, boolean checkV, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScrollVertically(child, true, dy, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollVertically(-dy);
    }

    private static class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(@NonNull View page, float position) {
            if (position < -1 || position > 1) {
                // Off screen.
                page.setAlpha(0f);
            } else {
                page.setAlpha(1f);
                // Undo the horizontal slide and slide by the same share of the height instead.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }
}
