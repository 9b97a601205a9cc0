/*
 * Slides its content sideways to track a ViewPager by changing its own left padding. setViewPager
 * registers it with the pager. Each page moves the content by one stepDimen of padding, and every
 * page event is passed on to an optional listener. stepDimen stays 0, so nothing moves, until
 * setOneStepDimen is called.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.melralia.goodlock.util.Logger;

public class ViewPagerIndicator extends FrameLayout implements ViewPager.OnPageChangeListener {
    private static final String TAG = ViewPagerIndicator.class.getSimpleName();
    private int basePaddingLeft;
    private ViewPager viewPager;
    private OnPageChangeListener pageChangeListener;

    private int stepDimen;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs){
        super(context, attrs);
        // The left padding from the layout, captured once as the zero point that every scroll
        // offset is added to.
        basePaddingLeft = getPaddingLeft();
        Logger.d(TAG, "dbg padding left " + basePaddingLeft);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(pageChangeListener != null){
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(positionOffsetPixels == 0){
            setPadding(basePaddingLeft + stepDimen * position, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }else { // 스크롤된 비율만큼 패딩을 더함
            // Adds the scrolled fraction of one step: with stepDimen 40, a pager width of 1080,
            // position 1 and a 540 px offset, the padding is base + 40 + 40 * 540 / 1080 = base +
            // 60.
            int viewPagerWidth = viewPager.getWidth();
            int paddingD = stepDimen * positionOffsetPixels / viewPagerWidth;

            int totalPaddingL = basePaddingLeft + stepDimen * (position) + paddingD;

            setPadding(totalPaddingL, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }

        if(pageChangeListener != null){
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        Logger.d(TAG, "dbg onPageSelected()");
        if(pageChangeListener != null){
            pageChangeListener.onPageSelected(position);
        }
    }

    public void setOneStepDimen(int d){
        stepDimen = d;
    }

    public void setViewPager(ViewPager viewPager, OnPageChangeListener pageChangeListener){
        this.viewPager = viewPager;
        // Added as an extra listener, so other listeners on the pager keep working.
        viewPager.addOnPageChangeListener(this);
        this.pageChangeListener = pageChangeListener;
    }
}
