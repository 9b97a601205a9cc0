package com.melralia.goodlock.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Wraps children into rows and centers each row horizontally.
 */
public class TagsLayout extends LinearLayout {

    // Rectangle used for onLayout
    private final Rect scratchRect = new Rect();

    @Override
    protected void onMeasure(int wMs, int hMs) {

        int s = this.getChildCount();

        int wMode = MeasureSpec.getMode(wMs);
        int wSize = MeasureSpec.getSize(wMs);
        int hMode = MeasureSpec.getMode(hMs);
        int hSize = MeasureSpec.getSize(hMs);

        if (wMode != MeasureSpec.EXACTLY) {
            // AT_MOST takes the widest child plus its margins. resolveSizeAndState later clamps
            // that to the limit. UNSPECIFIED uses 300.
            if (wMode == MeasureSpec.AT_MOST) {
                // The widest child decides the width
                wSize = 0;
                for (int c = 0; c < s; c++) {
                    View child = getChildAt(c);
                    if (child.getVisibility() != GONE) {
                        measureChildWithMargins(child, wMs, 0, hMs, 0);
                        LayoutParams lP = (LayoutParams) child.getLayoutParams();
                        int childRight = child.getMeasuredWidth() + lP.leftMargin + lP.rightMargin;
                        if (childRight > wSize) {
                            wSize = childRight;
                        }
                    }
                }
            } else {
                wSize = 300;
            }
        }

        if (hMode != MeasureSpec.EXACTLY) {
            if (hMode == MeasureSpec.AT_MOST) {
                hSize = Math.min(500, hSize);
            } else {
                hSize = 500;
            }
        }

        int cH = 0;
        int childState = 0;
        int bottomWrap = 0;
        int perLine = 0;
        int lastH = 0;

        for (int c = 0; c < s; c++) {

            View child = getChildAt(c);

            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, wMs, 0, hMs, 0);

                LayoutParams lP = (LayoutParams) child.getLayoutParams();

                int childRight = child.getMeasuredWidth() + lP.leftMargin + lP.rightMargin;
                cH = child.getMeasuredHeight() + lP.topMargin + lP.bottomMargin;
                lastH = cH;

                // A child that makes the running width reach wSize less the right padding starts a
                // new line, and the height of the line is taken from that child. Example: with
                // wSize 300, no padding and widths 120, 120, 120, the third child wraps
                // (360 >= 300), so bottomWrap gains its height and perLine becomes 120.
                perLine = perLine + childRight;
                if (perLine >= wSize - getPaddingRight()) {
                    // Wrap to a new line
                    bottomWrap = bottomWrap + cH;
                    perLine = childRight;
                }
                childState = combineMeasuredStates(childState, child.getMeasuredState());
            } else {
                // A trailing GONE child leaves cH at 0; lastH keeps the height of the last line.
                cH = 0;
            }
        }

        int contentHeight = bottomWrap + lastH + getPaddingTop() + getPaddingBottom();
        int measuredHeight = hMode != MeasureSpec.EXACTLY ? contentHeight : hSize;
        setMeasuredDimension(resolveSizeAndState(wSize, wMs, childState),
                resolveSizeAndState(measuredHeight, hMs, childState << 16));
    }

    public TagsLayout(Context context) {
        super(context);
    }

    public TagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int count = this.getChildCount();

        int pR = this.getPaddingRight();
        // Only the right padding is subtracted. Children are placed from x = 0 first, and
        // layoutRow then moves them.
        int wSize = r - l - pR;

        int hUsed = this.getPaddingTop();

        int cRight = 0;

        int beginIndex = 0;

        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);

            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                int cWidth = child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
                int cHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                int nextRight = cWidth + cRight;

                // A child fits only when its right edge stays strictly below wSize. The final row
                // is centered here when the last child is visible and fits the current row, and
                // after the loop otherwise.
                if (nextRight < wSize) {
                    scratchRect.left = cRight + lp.leftMargin;
                    scratchRect.right = nextRight - lp.rightMargin;
                    scratchRect.top = lp.topMargin + hUsed;
                    scratchRect.bottom = cHeight + hUsed - lp.bottomMargin;
                    if (i == count - 1) {
                        // Last child: lay out the final row centered
                        layoutRow(beginIndex, i, nextRight, scratchRect.top);
                        return;
                    }
                    cRight = nextRight;
                } else {
                    // Row is full: center it and start a new row with this child
                    layoutRow(beginIndex, i - 1, cRight, scratchRect.top);
                    hUsed += cHeight;
                    scratchRect.left = lp.leftMargin;
                    scratchRect.right = cWidth - lp.rightMargin;
                    scratchRect.top = lp.topMargin + hUsed;
                    scratchRect.bottom = cHeight + hUsed - lp.bottomMargin;
                    beginIndex = i;
                    cRight = cWidth;
                }
                child.layout(scratchRect.left, scratchRect.top, scratchRect.right, scratchRect.bottom);
            }
        }
        layoutRow(beginIndex, count - 1, cRight, scratchRect.top);
    }

    // Lays out the children from beginIndex to endIndex as one horizontally centered row
    private void layoutRow(int beginIndex, int endIndex, int rowWidth, int top) {

        // Example: measured width 320, padding 10 on each side and rowWidth 200 give (300 - 200)/2
        // = 50. The offset is measured from the left padding, so the row starts at x = 60.
        int pos = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        Rect rect = new Rect();
        for (int i = beginIndex; i <= endIndex; i++) {
            View child = this.getChildAt(i);

            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                int np = pos+ lp.rightMargin + lp.leftMargin + child.getMeasuredWidth();
                rect.left = pos+lp.leftMargin;

                rect.right = np- lp.rightMargin;
                rect.top = top;
                rect.bottom = rect.top+child.getMeasuredHeight();
                child.layout(
                        rect.left,
                        rect.top,
                        rect.right,
                        rect.bottom
                        );

                pos = np;
            }
        }

    }

    @Override
    public boolean shouldDelayChildPressedState () {
        return false;
    }

}
