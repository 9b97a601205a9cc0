/*
 * Darkens an image view in proportion to a scroll distance, in one of two ways. setShadow picks
 * ShadowAboveBG, and onDraw then paints a black layer with alpha mDegree over the drawn image.
 * setShadowDrawable and setShadowDrawableV2 pick ShadowDrawable and apply mDegree directly as the
 * background's alpha. releaseShadowDrawable sets the background back to full alpha.
 */
package com.melralia.goodlock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melralia.goodlock.util.Logger;

@SuppressLint("AppCompatCustomView")
public class ShadowView extends ImageView {
    private static final String TAG = ShadowView.class.getSimpleName();

    public enum ShadowMode {
        ShadowAboveBG,
        ShadowDrawable;
    }

    private int mDegree;
    /**
     * Full alpha. mDegree is scaled against this value, so a scroll equal to the divisor gives
     * 255.
     */
    private final int mBright = 255;
    private ShadowMode mShadowMode = null;

    public ShadowView(Context context) {
        super(context);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // mShadowMode is null until a setter runs, so before that only the image is drawn.
        if (mShadowMode == ShadowMode.ShadowAboveBG) {
            Rect rectangle = new Rect();
            Paint paint = new Paint();

            rectangle.set(0, 0, canvas.getWidth(), canvas.getHeight());
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(mDegree);

            Logger.d(TAG, "ShadowAboveBG mDegree: " + mDegree);

            canvas.drawRect(rectangle, paint);
        }
    }

    public void releaseShadowDrawable() {

        Logger.d(TAG, "releaseShadowDrawable()");

        final Drawable d = this.getBackground();

        if (d != null) {
            d.setAlpha(mBright);
        }

    }

    public void setShadow(int scroll, int msgHeight) {

        mShadowMode = ShadowMode.ShadowAboveBG;

        // Example: scroll -100, height 400, top padding 0 and msgHeight 100 give 100 * 255 / 500 =
        // 51. invalidate then redraws with the new overlay.
        mDegree = (Math.abs(scroll) * mBright) / (getHeight() - getPaddingTop() + msgHeight);

        this.invalidate();
    }

    public void setShadowDrawable(int scroll, int msgHeight) {

        try {
            mShadowMode = ShadowMode.ShadowDrawable;

            mDegree = (Math.abs(scroll) * mBright) / (getHeight() + msgHeight);

            final Drawable d = this.getBackground();
            if (d != null) {
                d.setAlpha(mDegree);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setShadowDrawableV2(int remain, int maxRemain) {

        mShadowMode = ShadowMode.ShadowDrawable;

        // Example: remain 50 and maxRemain 200 give 12750 / 200 = 63 by integer division. A
        // maxRemain of 0 or less keeps the previous mDegree.
        if (maxRemain > 0) {
            mDegree = (Math.abs(remain) * mBright) / maxRemain;
        }

        final Drawable d = this.getBackground();
        if (d != null) {

            d.setAlpha(mDegree);
        }

    }
}
