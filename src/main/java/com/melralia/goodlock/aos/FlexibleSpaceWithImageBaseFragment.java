package com.melralia.goodlock.aos;

import android.os.Bundle;
import android.view.View;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.melralia.goodlock.fragment.BaseFragment;

/**
 * Page under a flexible header image: its scrollable S reports each scroll here, and the offset is
 * handed to updateFlexibleSpace. A page created with setArguments(int) starts at that offset.
 */
public abstract class FlexibleSpaceWithImageBaseFragment<S extends Scrollable> extends BaseFragment
        implements ObservableScrollViewCallbacks {

    public void setArguments(int scrollY) {
        Bundle args = new Bundle();
        args.putInt("ARG_SCROLL_Y", scrollY);
        setArguments(args);
    }

    /**
     * Scrolls this page's list to scrollY; threshold is the header height.
     */
    public abstract void setScrollY(int scrollY, int threshold);

    /**
     * Does nothing while the page has no view.
     */
    public void updateFlexibleSpace(int scrollY) {
        View view = getView();
        if (view != null) {
            updateFlexibleSpace(scrollY, view);
        }
    }

    protected abstract void updateFlexibleSpace(int scrollY, View view);

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        updateFlexibleSpace(scrollY);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }
}
