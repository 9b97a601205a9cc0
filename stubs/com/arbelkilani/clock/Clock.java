// Stand-in for the arbelkilani analog clock library's Clock view (not served here): a small analog
// clock that draws the current time (hour and minute hands) over a transparent background, with
// optional degree marks, and redraws on each minute tick and time change while attached.
package com.arbelkilani.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.arbelkilani.clock.enumeration.ClockDegreeStep;

import java.util.Calendar;

/**
 * Unlike the library's Clock, which draws a configurable dial set from its XML attributes, this
 * stub ignores the attributes it is given and draws only white hour and minute hands, plus degree
 * marks when setShowDegrees(true) is called.
 */
public class Clock extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowDegrees;
    private ClockDegreeStep mDegreeStep = ClockDegreeStep.twelve;

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invalidate();
        }
    };

    public Clock(Context context) {
        this(context, null);
    }

    public Clock(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setShowDegrees(boolean showDegrees) {
        mShowDegrees = showDegrees;
    }

    public void setClockDegreeStep(ClockDegreeStep degreeStep) {
        mDegreeStep = degreeStep;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(mTimeReceiver, filter);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(mTimeReceiver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        if (radius <= 0) {
            return;
        }

        if (mShowDegrees) {
            mPaint.setStrokeWidth(radius * 0.02f);
            for (int degree = 0; degree < 360; degree += mDegreeStep.getDegrees()) {
                drawLine(canvas, cx, cy, degree, radius * 0.88f, radius);
            }
        }

        Calendar now = Calendar.getInstance();
        float minutes = now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60f;
        float hours = now.get(Calendar.HOUR) + minutes / 60f;

        mPaint.setStrokeWidth(radius * 0.06f);
        drawLine(canvas, cx, cy, hours * 30f, 0, radius * 0.5f);
        mPaint.setStrokeWidth(radius * 0.04f);
        drawLine(canvas, cx, cy, minutes * 6f, 0, radius * 0.75f);
        canvas.drawCircle(cx, cy, radius * 0.04f, mPaint);
    }

    /** Draws a radial line at the given clockwise angle from 12 o'clock, between two radii. */
    private void drawLine(Canvas canvas, float cx, float cy, float degrees, float from, float to) {
        double angle = Math.toRadians(degrees);
        float sin = (float) Math.sin(angle);
        float cos = (float) Math.cos(angle);
        canvas.drawLine(cx + from * sin, cy - from * cos, cx + to * sin, cy - to * cos, mPaint);
    }
}
