/*
 * Holds a music play list as a plain RelativeLayout that logs the action code of every touch event
 * offered for interception and keeps the default interception result.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.melralia.goodlock.util.Logger;

public class MusicPlayListLayout extends RelativeLayout {

    private static final String TAG = MusicPlayListLayout.class.getSimpleName();

    public MusicPlayListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger.d(TAG, "onInterceptTouchEvent " + ev.getAction());

        return super.onInterceptTouchEvent(ev);
    }
}
