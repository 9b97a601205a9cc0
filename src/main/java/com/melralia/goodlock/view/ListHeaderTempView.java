/*
 * Provides a list header that only reserves vertical space: it inflates a layout holding one empty
 * view and lets callers set that view's height. Click listeners are cleared and click sounds
 * turned off.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melralia.goodlock.R;

public class ListHeaderTempView extends LinearLayout {

    private Context context;
    private LayoutInflater inflater;
    private View emptyView;

    public ListHeaderTempView(Context context) {
        this(context, null);
    }

    public ListHeaderTempView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflateLayout();

        disableClickEffects();
    } // end of constructor()

    private void disableClickEffects() {
        setOnClickListener(null);
        setSoundEffectsEnabled(false);
    } // end of disableClickEffects()

    private void inflateLayout() {
        inflater.inflate(R.layout.list_header_empty_view, this);
        emptyView = findViewById(R.id.empty_view);
    } // end of inflateLayout()


    /**
     * The empty view's params are cast to FrameLayout.LayoutParams, so the layout must keep it
     * inside a FrameLayout; the height is in pixels.
     */
    public void setHeight(int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        params.height = height;

        emptyView.setLayoutParams(params);
    } // end of setHeight()

} // end of ListHeaderTempView class
