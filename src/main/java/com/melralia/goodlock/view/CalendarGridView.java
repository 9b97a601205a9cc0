/*
 * Turns raw touches on a 7-column calendar grid into item-index callbacks. dispatchTouchEvent
 * records the down point, marks the gesture as moved once it drifts past the system touch slop,
 * and on up or cancel turns the down point into a cell index using fixed item sizes from
 * resources, then passes it to the listener set through setListener.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Logger;

public class CalendarGridView extends GridView {

    private static final String TAG = CalendarGridView.class.getSimpleName();

    private OnCalendarItemClickListener listener;

    public CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    private float downX;
    private float downY;

    private boolean moved = false;
    /**
     * Initializers run after the superclass constructor, so resources are available; the cell math
     * divides by these sizes, so they must match the laid-out cells.
     */
    private int itemWidth = getResources().getDimensionPixelSize(R.dimen.widget_month_calendar_item_width);
    private int itemHeight = getResources().getDimensionPixelSize(R.dimen.widget_month_calendar_item_height);
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        Logger.d(TAG, "kht dispatchTouchEvent() " + event.getAction() );

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                Logger.d(TAG, "kht dispatchTouchEvent() " + event.getAction() );


                // Cancel is treated like up, so a cancelled gesture that never moved still reports
                // a click.
                if(!moved){
                    // Map the touch-down point to a cell of the 7-column grid
                    int itemPositionX = (int) (downX/itemWidth);
                    int itemPositionY = (int)(downY/itemHeight);

                    // Example with itemWidth 100 and itemHeight 80: a down at (250, 170) gives
                    // column 2 and row 2, so index 2*7+2 = 16. The index is not clamped and can
                    // exceed the item count.
                    int clickedIndex = (itemPositionY * 7) + itemPositionX;
                    Logger.d(TAG, "kht item index: " + clickedIndex);

                    if(listener != null) {
                        listener.onItemClick(clickedIndex);
                    }

                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the down point, so drifting out and back still leaves
                // moved set.
                boolean movedHorizontally = Math.abs( downX - event.getX()) > touchSlop;
                boolean movedVertically = Math.abs( downY - event.getY()) > touchSlop;
                if(movedHorizontally || movedVertically){
                    moved = true;
                }
                break;
        }


        // super.dispatchTouchEvent is never called, so neither the GridView's own handling nor its
        // children receive these events.
        return true;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }


    public interface OnCalendarItemClickListener{
        void onItemClick(int clickedIndex);
    }


    public void setListener(OnCalendarItemClickListener listener){
        this.listener = listener;
    }
}
