/*
 * Renders a ring-shaped seek control and turns drags on the ring into a progress value between 0
 * and max. onDraw works out the ring's radius and center from the padded size, then draws the
 * track, the arc and the pointer from progress/max. onTouchEvent maps each touch point to an angle
 * through getProgressAt and passes it to the private setProgress, which clamps the value and
 * notifies the listener. The tracking flag links an ACTION_DOWN on the ring to the MOVE, UP and
 * CANCEL events that follow, and only stopTracking clears it.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melralia.goodlock.util.Utils;

/**
 * Seek bar drawn as a ring: the track is the full circle, the progress an arc clockwise from the
 * top, with a round pointer at its end. Dragging along the ring (while touch is enabled) moves the
 * progress; touches off the ring go to the views below.
 */
public class CircularSeekBar extends View {

    /**
     * onProgressChanged fires from both setProgress paths, with fromUser true only for drags;
     * start and stop bracket each drag that began on the ring.
     */
    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every onDraw for the track oval and the progress arc, so drawing allocates no
     * RectF.
     */
    private final RectF arcRect = new RectF();

    private final float strokeWidth;
    private final float pointerRadius;

    /**
     * max is never negative and progress stays within 0..max; setMax and the private setProgress
     * keep this true.
     */
    private int max = 100;
    private int progress = 0;
    private boolean hidePointer = false;
    private boolean touchEnabled = true;
    /**
     * Set by an ACTION_DOWN on the ring and held until up, cancel or setTouchEnabled(false); MOVE
     * events count only while it is set.
     */
    private boolean tracking = false;

    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokeWidth = Utils.getDipValue(context, 3);
        pointerRadius = Utils.getDipValue(context, 7);

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        // Alpha 77 of 255, about 30 percent white, so the track shows faintly under the full-white
        // arc.
        trackPaint.setColor(Color.argb(77, 255, 255, 255));

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);

        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(Color.WHITE);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener l) {
        listener = l;
    }

    public int getMax() {
        return max;
    }

    /**
     * A max of 0 shows an empty ring.
     */
    public void setMax(int max) {
        // Negative values become 0. Progress lowered here does not call onProgressChanged.
        this.max = Math.max(0, max);
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Clamps into 0..max and notifies on every call, even when the value is unchanged; with max
     * 100, setProgress(150) stores and reports 100.
     */
    private void setProgress(int value, boolean fromUser) {
        if (value < 0) {
            value = 0;
        }
        if (value > max) {
            value = max;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    public void setHidePointer(boolean hide) {
        hidePointer = hide;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        // Ending a drag here still sends onStopTrackingTouch and lets the parent intercept again,
        // so start and stop stay paired.
        if (!enabled && tracking) {
            stopTracking();
        }
    }

    private float getRadius() {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // Subtracting pointerRadius keeps the pointer inside the padded area: content of 200 by
        // 100 with a pointer radius of 14 gives a ring radius of 36.
        return size / 2f - pointerRadius;
    }

    private float getCenterX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float getCenterY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float radius = getRadius();
        // Skips drawing when the view is too small to fit the pointer, for example before layout.
        if (radius <= 0) {
            return;
        }
        float cx = getCenterX();
        float cy = getCenterY();
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(arcRect, trackPaint);

        // Example: progress 30 of max 120 gives a 90 degree sweep, from -90 at the top to 0 at the
        // right.
        float sweep = max > 0 ? 360f * progress / max : 0f;
        if (sweep > 0) {
            canvas.drawArc(arcRect, -90f, sweep, false, progressPaint);
        }

        if (!hidePointer) {
            // Canvas angles grow clockwise with y pointing down, so sweep - 90 puts the pointer at
            // the arc's end; a sweep of 0 puts it at the top.
            double angle = Math.toRadians(sweep - 90f);
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), pointerRadius, pointerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || max <= 0) {
            return false;
        }

        float dx = event.getX() - getCenterX();
        float dy = event.getY() - getCenterY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the ring (within the pointer's reach) starts seeking.
                double distance = Math.sqrt(dx * dx + dy * dy);
                // Accepts a band of twice the pointer radius on each side of the ring; a touch
                // near the center or far outside returns false, so the views below get the
                // gesture.
                if (Math.abs(distance - getRadius()) > pointerRadius * 2) {
                    return false;
                }
                tracking = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag once seeking has begun.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgress(getProgressAt(dx, dy), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    setProgress(getProgressAt(dx, dy), true);
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    stopTracking();
                    return true;
                }
                return false;
        }
        return tracking;
    }

    private void stopTracking() {
        tracking = false;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    /**
     * The angle clockwise from the top, as a share of the max.
     */
    private int getProgressAt(float dx, float dy) {
        // atan2 gives -180..180 with 0 at the right; adding 90 makes the top 0. Right of center
        // gives 90 and left gives 270. Just left of the top gives about -0.06, which wraps to
        // 359.94.
        double degrees = Math.toDegrees(Math.atan2(dy, dx)) + 90;
        if (degrees < 0) {
            degrees += 360;
        }
        // With max 100, a touch to the right gives 25; at the top the result is 0 on the right
        // side and 100 on the left.
        return (int) Math.round(max * degrees / 360d);
    }
}
