package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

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
