/*
 * A single callback that receives the tapped View together with its MotionEvent.
 */
package com.melralia.goodlock.listener;

import android.view.MotionEvent;
import android.view.View;

public interface OnDoubleTapListener
{
    void onDoubleTap(View view, MotionEvent e);
}
