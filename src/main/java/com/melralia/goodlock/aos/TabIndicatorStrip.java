/*
 * Draws a colored bar under the selected child tab and a full-width border along the bottom of the
 * row of tabs. The caller supplies the selected position and the scroll fraction through
 * setSelectedPositionAndOffset, and each such call schedules a redraw. onDraw then moves the bar's
 * edges and blends its color from the selected tab toward the next one. The bar's color comes from
 * the custom colorizer when one is set, and otherwise from the built-in palette, which cycles
 * through a list of colors.
 */
package com.melralia.goodlock.aos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class TabIndicatorStrip extends LinearLayout {
    private final Paint bottomBorderPaint;
    private final int bottomBorderThickness;
    /**
     * Index of the child that the bar sits under; whenever children exist, onDraw passes it to
     * getChildAt and uses the result, so it must be a valid child index.
     */
    private int selectedPosition;
    private final int selectedIndicatorThickness;
    private final Paint indicatorPaint;
    /**
     * Fraction of the way from selectedPosition toward the next tab. The bar is moved and blended
     * only when this is above 0.
     */
    private float selectionOffset;
    /**
     * When this is non-null it takes precedence over defaultColorizer; setSelectedIndicatorColors
     * sets it back to null.
     */
    private SlidingTabLayout.TabColorizer customColorizer;
    private final IndicatorPalette defaultColorizer;
    private final int defaultBottomBorderColor;

    // Mixes two colors; ratio is the weight of the first color
    private static int blendColors(int color1, int color2, float ratio) {
        // Each channel is a weighted sum: with ratio 0.25 and red channels 200 and 100, red =
        // 200*0.25 + 100*0.75 = 125. Color.rgb makes the result fully opaque, so any alpha in the
        // inputs is lost.
        float inverseRatio = 1.0F - ratio;
        int red = (int) ((float) Color.red(color1) * ratio + (float) Color.red(color2) * inverseRatio);
        int green = (int) ((float) Color.green(color1) * ratio + (float) Color.green(color2) * inverseRatio);
        int blue = (int) ((float) Color.blue(color1) * ratio + (float) Color.blue(color2) * inverseRatio);
        return Color.rgb(red, green, blue);
    }

    /**
     * Keeps the red, green and blue of color and replaces only its alpha.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    TabIndicatorStrip(Context context) {
        this(context, (AttributeSet) null);
    }

    TabIndicatorStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default; without this call neither the bar nor the border
        // would ever be painted.
        this.setWillNotDraw(false);
        float density = this.getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        // With resolveRefs set to true, outValue.data holds the theme's foreground color, which
        // becomes the border color at alpha 38 of 255.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        this.defaultBottomBorderColor = withAlpha(outValue.data, (byte) 38);
        this.defaultColorizer = new IndicatorPalette();
        this.defaultColorizer.setColors(-13388315);
        this.bottomBorderThickness = (int) (0.0F * density);
        this.bottomBorderPaint = new Paint();
        this.bottomBorderPaint.setColor(this.defaultBottomBorderColor);
        // The value is in dp and is converted to pixels by density, then truncated: at density 2.0
        // this gives 6 px, and at density 1.5 it gives 4 px.
        this.selectedIndicatorThickness = (int) (3.0F * density);
        this.indicatorPaint = new Paint();
    }

    /**
     * Called again and again while the tabs scroll; invalidate() makes onDraw pick up the new pair
     * of values.
     */
    void setSelectedPositionAndOffset(int position, float offset) {
        this.selectedPosition = position;
        this.selectionOffset = offset;
        this.invalidate();
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer colorizer) {
        this.customColorizer = colorizer;
        this.invalidate();
    }

    /**
     * Clears any custom colorizer so that these colors take effect. The varargs array is stored in
     * the palette as it is passed in.
     */
    void setSelectedIndicatorColors(int... colors) {
        this.customColorizer = null;
        this.defaultColorizer.setColors(colors);
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = this.getHeight();
        int childCount = this.getChildCount();
        SlidingTabLayout.TabColorizer tabColorizer = this.customColorizer != null ? this.customColorizer : this.defaultColorizer;
        // With no children, only the bottom border is drawn.
        if (childCount > 0) {
            View selectedTab = this.getChildAt(this.selectedPosition);
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            int color = tabColorizer.getIndicatorColor(this.selectedPosition);
            // The last tab has no neighbor, so at the last position the bar stays put and keeps
            // that tab's color.
            if (this.selectionOffset > 0.0F && this.selectedPosition < this.getChildCount() - 1) {
                int nextColor = tabColorizer.getIndicatorColor(this.selectedPosition + 1);
                if (color != nextColor) {
                    // The offset is the weight of the next tab's color. At offset 0.5 the two
                    // colors mix evenly, and near 1 the result is almost the next color.
                    color = blendColors(nextColor, color, this.selectionOffset);
                }

                // Slide the indicator toward the next tab while scrolling
                View nextTab = this.getChildAt(this.selectedPosition + 1);
                // Linear interpolation between the two tabs: with left 0, a next-tab left of 200
                // and offset 0.25, left becomes 50.
                left = (int) ((1.0F - this.selectionOffset) * (float) left + this.selectionOffset * (float) nextTab.getLeft());
                right = (int) ((1.0F - this.selectionOffset) * (float) right + this.selectionOffset * (float) nextTab.getRight());
            }

            this.indicatorPaint.setColor(color);
            // The bar fills the bottom selectedIndicatorThickness pixels of the strip, between the
            // interpolated edges.
            canvas.drawRect((float) left, (float) (height - this.selectedIndicatorThickness), (float) right, (float) height, this.indicatorPaint);
        }

        // The border is drawn after the bar, so wherever the two overlap the border paints on top.
        canvas.drawRect(0.0F, (float) (height - this.bottomBorderThickness), (float) this.getWidth(), (float) height, this.bottomBorderPaint);
    }

    /**
     * Maps positions to colors by cycling through the array: with 3 colors, position 4 uses index
     * 1. An empty array makes the modulo throw ArithmeticException.
     */
    private static class IndicatorPalette implements SlidingTabLayout.TabColorizer {
        private int[] colors;

        void setColors(int... colors) {
            this.colors = colors;
        }

        @Override
        public final int getIndicatorColor(int position) {
            return this.colors[position % this.colors.length];
        }
    }
}
