/*
 * Seek bar for music playback that ignores touch input unless MPMgr reports that playback is
 * running.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MPMgr;

public class MusicSeekBar extends AppCompatSeekBar {

    private static final String TAG = MusicSeekBar.class.getSimpleName();

    public MusicSeekBar(Context context) {
        this(context, null);
    }

    public MusicSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        Logger.d(TAG, "dispatchTouchEvent " + event.getAction());

        // Returning true marks the event as handled without passing it on, so the thumb cannot be
        // dragged or tapped while nothing plays.
        if (!MPMgr.getInstance().isPlay()) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }
}
