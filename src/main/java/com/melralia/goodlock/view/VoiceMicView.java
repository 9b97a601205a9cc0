/*
 * Draws the mic button with Canvas calls and runs its pulse animation. updateColorType sets a
 * single color that is used for both the outline and the pulsing fill. setListeningMode starts or
 * stops a repeating ValueAnimator whose values go into pulseAlpha, and each update invalidates the
 * view so onDraw repaints the fill at the new alpha. A click listener set in the constructor
 * forwards taps to the listener.
 */
package com.melralia.goodlock.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.util.Utils;

/**
 * The voice lock's mic button: a microphone in a circle (or, in rectangle mode, in a rounded box),
 * drawn black or white after the color type. While listening its background pulses. A tap goes to
 * OnVoiceMicListener.onClickMicBtn.
 */
public class VoiceMicView extends View {

    public interface OnVoiceMicListener {
        void onClickMicBtn();
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int color = Color.WHITE;
    private boolean rectangleMode = false;
    private boolean listening = false;
    /**
     * Fill alpha in 0..255, read by onDraw only while listening, and 0 when idle.
     */
    private int pulseAlpha = 0;
    private ValueAnimator pulseAnimator;

    private OnVoiceMicListener listener;

    public VoiceMicView(Context context) {
        this(context, null);
    }

    public VoiceMicView(Context context, AttributeSet attrs) {
        super(context, attrs);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Utils.getDipValue(context, 2));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);

        setClickable(true);
        // Taps reach onClickMicBtn only through this click listener; a setOnClickListener call
        // from outside would replace it.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickMicBtn();
                }
            }
        });
        updateColorType(Constants.ColorType.White);
    }

    public void setListener(OnVoiceMicListener listener) {
        this.listener = listener;
    }

    /**
     * Black draws in black (for a light background); White and White_trans draw in white.
     */
    public void updateColorType(Constants.ColorType colorType) {
        color = (colorType == Constants.ColorType.Black) ? Color.BLACK : Color.WHITE;
        // Only the outline paint takes the color here; onDraw recolours the fill paint from color
        // and pulseAlpha.
        linePaint.setColor(color);
        invalidate();
    }

    public void setRectangleMode(boolean rectangleMode) {
        this.rectangleMode = rectangleMode;
        invalidate();
    }

    public void setListeningMode(boolean listening) {
        this.listening = listening;
        if (listening) {
            startPulse();
        } else {
            stopPulse();
        }
        invalidate();
    }

    private void startPulse() {
        // An animator that is already running is kept, so repeated setListeningMode(true) calls do
        // not stack pulses.
        if (pulseAnimator != null) {
            return;
        }
        // Alpha runs from 40 to 120 over 600 ms and back, so one full pulse takes 1200 ms and
        // repeats until stopPulse.
        pulseAnimator = ValueAnimator.ofInt(40, 120);
        pulseAnimator.setDuration(600);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulseAlpha = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        pulseAnimator.start();
    }

    private void stopPulse() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        pulseAlpha = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops the animator from invalidating a view that is no longer
        // shown.
        stopPulse();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float stroke = linePaint.getStrokeWidth();
        float w = getWidth();
        float h = getHeight();
        float size = Math.min(w, h);
        // Leaves no room inside the stroke; this also skips drawing before layout, when the size
        // is 0.
        if (size <= stroke * 2) {
            return;
        }
        float cx = w / 2f;
        float cy = h / 2f;

        // Frame: circle, or a rounded box over the whole view.
        if (rectangleMode) {
            // Inset by one stroke width so the outline is not clipped at the view's edges.
            rect.set(stroke, stroke, w - stroke, h - stroke);
        } else {
            float r = size / 2f - stroke;
            rect.set(cx - r, cy - r, cx + r, cy + r);
        }
        // In circle mode the corner is half the short side, which is more than half the inset
        // square's side, so the rounded square draws as a full circle.
        float corner = rectangleMode ? Utils.getDipValue(getContext(), 6) : size / 2f;
        if (listening) {
            fillPaint.setColor(Color.argb(pulseAlpha, Color.red(color), Color.green(color), Color.blue(color)));
            canvas.drawRoundRect(rect, corner, corner, fillPaint);
        }
        canvas.drawRoundRect(rect, corner, corner, linePaint);

        // Microphone: capsule, holder arc and stand.
        float unit = size * 0.08f;
        rect.set(cx - unit, cy - unit * 2.6f, cx + unit, cy + unit * 0.6f);
        canvas.drawRoundRect(rect, unit, unit, linePaint);
        rect.set(cx - unit * 1.8f, cy - unit * 1.2f, cx + unit * 1.8f, cy + unit * 1.6f);
        // 0 to 180 degrees runs clockwise from the right through the bottom, so this draws the
        // lower half of the holder.
        canvas.drawArc(rect, 0, 180, false, linePaint);
        canvas.drawLine(cx, cy + unit * 1.6f, cx, cy + unit * 2.6f, linePaint);
        canvas.drawLine(cx - unit, cy + unit * 2.6f, cx + unit, cy + unit * 2.6f, linePaint);
    }
}
