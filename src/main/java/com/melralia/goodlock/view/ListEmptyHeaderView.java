/*
 * Reserves blank space at the top of a list: it inflates list_header_empty_view and lets callers
 * set the height of its empty_view child.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.melralia.goodlock.R;

/**
 * 리스트 최상단에 표시할 빈 공간을 만들기 위한 레이아웃
 */
public class ListEmptyHeaderView extends FrameLayout {
    private Context context;
    private View emptyView;

    public ListEmptyHeaderView(Context context) {
        this(context, null);
    }

    public ListEmptyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflateLayout();
        initHook();
    }

    private void inflateLayout() {
        inflate(context, R.layout.list_header_empty_view, this);
        emptyView = findViewById(R.id.empty_view);
    }

    private void initHook() {

    }

    /**
     * Height is in pixels; setLayoutParams is called again so the new height triggers a layout
     * pass.
     */
    public void setHeightEmptyView(int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        params.height = height;
        emptyView.setLayoutParams(params);
    }
}
