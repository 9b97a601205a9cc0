/*
 * Every gesture passes first through dispatchTouchEvent, which records whether the finger went
 * down on the handle and feeds that gesture to the tap detector. onInterceptTouchEvent and
 * onTouchEvent then call checkStartTracking, which either hands the gesture to the pager or starts
 * a drag. During a drag, moveHandle shifts both children under the finger; on release,
 * finishTracking picks open or closed and settle animates there through moveHandle. setExpanded
 * finally commits mExpanded and notifies the listeners. mHandleTop is shared by all of these, and
 * onLayout only recomputes it when neither a drag nor an animation is moving it.
 */
package com.melralia.goodlock.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.melralia.goodlock.R;
import com.melralia.goodlock.listener.OnDoubleTapListener;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.view.VerticalPager;

/**
 * Drawer that slides up from the bottom. Its two children are the handle (R.id.handle), which
 * rests at the bottom while the drawer is closed, and the content (R.id.content), which hangs
 * below the handle and fills the drawer when it is open. The handle is dragged or tapped to open
 * and close; a double tap on it goes to the OnDoubleTapListener (knock).
 * A drag on the closed handle that goes down is left to the vertical pager (mVerticalViewPager),
 * any other handle drag moves the drawer.
 */
public class SlidingDrawer extends ViewGroup {

    private static final String TAG = SlidingDrawer.class.getSimpleName();

    /**
     * The time, in milliseconds, for a full open or close; shorter moves scale it down in settle.
     */
    private static final int ANIMATION_DURATION = 250;

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    /**
     * onScrollStarted fires when a drag starts or when animateOpen or animateClose runs.
     * onScrollEnded fires when settle finishes or when stopAnimation cuts a running animation
     * short.
     */
    public interface OnDrawerScrollListener {
        void onScrollStarted();

        void onScrollEnded();
    }

    /**
     * Gets the handle's top in the drawer's coordinates each time it moves.
     */
    public interface OnHandleTopPositionListener {
        void onHandleTopPosition(int y);
    }

    /**
     * Told, on each touch down, whether the touch fell on the handle or on the content.
     */
    public interface OnExpandStateTouchListener {
        void onContentTouch();

        void onHandleTouch();
    }

    /**
     * The pager around the drawer: held while the handle is dragged.
     */
    public VerticalPager mVerticalViewPager;

    private View mHandle;
    private View mContent;

    /**
     * The handle's current top, -1 before the first layout. Drags and animations keep it while
     * they run, so a layout pass in the middle of a move does not snap the handle back.
     */
    private int mHandleTop = -1;
    /**
     * The last top sent to the position listener. Starting at Integer.MIN_VALUE makes sure the
     * first report always goes out.
     */
    private int mReportedTop = Integer.MIN_VALUE;

    private boolean mExpanded = false;
    private boolean mLocked = false;
    /**
     * True from startTracking until finishTracking, while the finger is moving the drawer.
     */
    private boolean mTracking = false;
    /**
     * True while the animator started by settle is running; touches on the handle are not taken
     * during that time.
     */
    private boolean mAnimating = false;

    /**
     * Set on each ACTION_DOWN, and cleared when a downward drag on the closed drawer is handed to
     * the pager.
     */
    private boolean mDownOnHandle = false;
    /**
     * Becomes true only when the down reaches this view's onTouchEvent, meaning no child of the
     * handle took it. It is cleared again once a drag starts.
     */
    private boolean mHandleTapCandidate = false;
    private float mInitialX;
    private float mInitialY;
    /**
     * The distance from the handle's top to the finger at the down. For example, with the top at
     * 900 and the down at y 930 it is 30, so when the finger reaches 600 the top moves to 570 and
     * keeps the same grip.
     */
    private int mTouchDelta;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;
    private final GestureDetector mGestureDetector;

    private OnDrawerOpenListener mOnDrawerOpenListener;
    private OnDrawerCloseListener mOnDrawerCloseListener;
    private OnDrawerScrollListener mOnDrawerScrollListener;
    private OnHandleTopPositionListener mOnHandleTopPositionListener;
    private OnExpandStateTouchListener mOnExpandStateTouchListener;
    private OnDoubleTapListener mOnDoubleTapListener;

    public SlidingDrawer(Context context) {
        this(context, null);
    }

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // A release only counts as a fling above four times the system minimum. If the system
        // minimum is 50 px/s, a release needs more than 200 px/s.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        // onSingleTapConfirmed only fires once the double-tap timeout has passed, so a double tap
        // goes to the listener and does not also toggle the drawer.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only a tap that no button inside the handle took.
                if (mHandleTapCandidate && !mLocked && !mTracking && !mAnimating) {
                    animateToggle();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mOnDoubleTapListener != null) {
                    mOnDoubleTapListener.onDoubleTap(SlidingDrawer.this, e);
                }
                return true;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandle = findViewById(R.id.handle);
        mContent = findViewById(R.id.content);
        if (mHandle == null || mContent == null) {
            throw new IllegalArgumentException("SlidingDrawer needs a handle and a content child");
        }
        // While the drawer is closed the content is hidden, even though it is laid out.
        mContent.setVisibility(mExpanded ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
        // The content gets the height left over below the open handle. For example, a height of
        // 1920, a handle of 120 and a top padding of 40 give 1760, so the open drawer is exactly
        // filled.
        int contentHeight = Math.max(0, height - mHandle.getMeasuredHeight() - getTopOffset());
        mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int handleWidth = mHandle.getMeasuredWidth();
        int handleHeight = mHandle.getMeasuredHeight();

        if (!mTracking && !mAnimating) {
            // When the drawer is closed the handle sits at the bottom: 1920 - 120 = 1800 in the
            // example above. When it is open the handle sits at the top padding.
            mHandleTop = mExpanded ? getTopOffset() : (b - t) - handleHeight;
        }

        // The handle is centred horizontally. The content always starts right under the handle, so
        // when the drawer is closed the content lies below the drawer's bottom edge.
        int handleLeft = (width - handleWidth) / 2;
        mHandle.layout(handleLeft, mHandleTop, handleLeft + handleWidth, mHandleTop + handleHeight);
        mContent.layout(0, mHandleTop + handleHeight, mContent.getMeasuredWidth(),
                mHandleTop + handleHeight + mContent.getMeasuredHeight());

        // Through reportHandleTop, the listener hears about a layout only when the top actually
        // changed.
        reportHandleTop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The down is recorded here, before any child sees it, so that the intercept and touch
        // handlers know where the gesture began.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mHandleTapCandidate = false;
            mDownOnHandle = isOnView(mHandle, ev);
            // The content is counted as touched only while it is visible; a closed drawer's
            // content does not count.
            boolean onContent = !mDownOnHandle && mContent.getVisibility() == VISIBLE && isOnView(mContent, ev);

            if (mOnExpandStateTouchListener != null) {
                if (mDownOnHandle) {
                    mOnExpandStateTouchListener.onHandleTouch();
                } else if (onContent) {
                    mOnExpandStateTouchListener.onContentTouch();
                }
            }

            if (mDownOnHandle) {
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mTouchDelta = (int) ev.getY() - mHandle.getTop();
                // The pager waits until the drag's direction is known.
                if (!mLocked && mVerticalViewPager != null) {
                    mVerticalViewPager.requestDisallowInterceptTouchEvent(true);
                }
            }
        }

        // The detector is fed from dispatch, so it sees every event of a gesture on the handle,
        // including the ones a child button consumes. That lets a double tap work anywhere on the
        // handle.
        if (mDownOnHandle) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only gestures that started on the handle are intercepted, and never while the drawer is
        // locked or animating.
        if (mLocked || !mDownOnHandle || mAnimating) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mTracking) {
            // Returning true here makes the children receive a cancel, and from then on the drag's
            // events come to onTouchEvent.
            return checkStartTracking(ev);
        }
        return mTracking;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLocked) {
            return false;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down that reaches this method was not taken by any child. Returning true
                // claims the rest of the gesture and marks it as a possible tap.
                if (mDownOnHandle && !mAnimating) {
                    mHandleTapCandidate = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking) {
                    // When the down was claimed here, moves arrive in this method instead of
                    // through intercept, so the drag check is repeated here.
                    if (!mDownOnHandle || !checkStartTracking(ev)) {
                        return mDownOnHandle;
                    }
                }
                mVelocityTracker.addMovement(ev);
                moveHandle((int) ev.getY() - mTouchDelta);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    mVelocityTracker.addMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    // A cancel counts as zero velocity, so the handle's position alone decides
                    // between open and closed.
                    float velocity = ev.getActionMasked() == MotionEvent.ACTION_UP ? mVelocityTracker.getYVelocity() : 0;
                    finishTracking(velocity);
                    return true;
                }
                return mDownOnHandle;
        }
        return mTracking || mDownOnHandle;
    }

    private boolean isOnView(View child, MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // The right and bottom edges are exclusive, matching the view's bounds.
        return x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom();
    }

    /**
     * Starts moving the drawer once the finger has gone past the touch slop, mostly vertically.
     */
    private boolean checkStartTracking(MotionEvent ev) {
        float dx = ev.getX() - mInitialX;
        float dy = ev.getY() - mInitialY;
        // The drag must go past the slop and be at least as vertical as it is horizontal. With a
        // slop of 16, dy -20 and dx 10 starts a drag; dy -20 and dx 25 does not; and dy of exactly
        // 16 does not either.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(dx)) {
            return false;
        }

        // Since mDownOnHandle is now false, later calls of onInterceptTouchEvent and onTouchEvent
        // decline the gesture, and the pager is allowed to intercept again.
        if (!mExpanded && dy > 0) {
            // A downward drag on the closed drawer belongs to the vertical pager.
            mDownOnHandle = false;
            if (mVerticalViewPager != null) {
                mVerticalViewPager.requestDisallowInterceptTouchEvent(false);
            }
            return false;
        }

        startTracking(ev);
        return true;
    }

    private void startTracking(MotionEvent ev) {
        Logger.d(TAG, "startTracking()");
        mTracking = true;
        mHandleTapCandidate = false;
        // The content is shown before it is dragged into view.
        mContent.setVisibility(VISIBLE);
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);

        if (getParent() != null) {
            // This stops any ancestor from taking the gesture away while the handle is being
            // moved.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mOnDrawerScrollListener != null) {
            mOnDrawerScrollListener.onScrollStarted();
        }
    }

    private void finishTracking(float velocity) {
        mTracking = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }

        boolean open;
        // A negative velocity means the finger moved up, which opens the drawer. Below the fling
        // threshold the midpoint decides instead: with a top offset of 40 and a closed top of 1800
        // the midpoint is 920, so a handle at 900 opens and one at 950 closes.
        if (Math.abs(velocity) > mMinFlingVelocity) {
            open = velocity < 0;
        } else {
            open = mHandleTop < (getTopOffset() + getClosedTop()) / 2;
        }
        Logger.d(TAG, "finishTracking() velocity: " + velocity + " , open: " + open);
        settle(open);
    }

    private int getClosedTop() {
        return getHeight() - mHandle.getHeight();
    }

    /**
     * The top is clamped between the open place and the closed place. Both children are shifted in
     * place rather than laid out again.
     */
    private void moveHandle(int top) {
        int closedTop = getClosedTop();
        if (top > closedTop) {
            top = closedTop;
        }
        if (top < getTopOffset()) {
            top = getTopOffset();
        }

        // The shift is measured from the handle's actual top rather than from mHandleTop, so the
        // two children stay in step with each other.
        int delta = top - mHandle.getTop();
        if (delta != 0) {
            mHandle.offsetTopAndBottom(delta);
            mContent.offsetTopAndBottom(delta);
            invalidate();
        }
        mHandleTop = top;
        reportHandleTop();
    }

    private void reportHandleTop() {
        if (mOnHandleTopPositionListener != null && mHandleTop != mReportedTop) {
            mReportedTop = mHandleTop;
            mOnHandleTopPositionListener.onHandleTopPosition(mHandleTop);
        }
    }

    /**
     * Animates the handle to the open or closed place, then sets the state. The scroll listener
     * hears the end here.
     */
    private void settle(final boolean open) {
        stopAnimation();

        // Without a height there is no distance to animate, so the state is set directly and the
        // scroll end is still reported.
        if (getHeight() == 0) {
            // Not laid out yet: nothing to animate.
            setExpanded(open);
            if (mOnDrawerScrollListener != null) {
                mOnDrawerScrollListener.onScrollEnded();
            }
            return;
        }

        int target = open ? getTopOffset() : getClosedTop();
        int range = Math.max(1, getClosedTop() - getTopOffset());
        // The duration scales with the distance left to travel. For example, with a range of 1760,
        // going from 920 to 40 is 880 px, so 250 * 880 / 1760 = 125 ms, and never less than 50.
        // Using Math.max(1, ...) keeps the range from being zero when the handle fills the drawer.
        long duration = Math.max(50, ANIMATION_DURATION * Math.abs(target - mHandleTop) / range);

        // The content stays visible in both directions while moving; if the target is closed,
        // setExpanded hides it at the end.
        mContent.setVisibility(VISIBLE);
        mAnimating = true;
        mAnimator = ValueAnimator.ofInt(mHandleTop, target);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through moveHandle, so the clamping and the position reports
                // apply to the animation as well.
                moveHandle((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimating = false;
                mAnimator = null;
                setExpanded(open);
                if (mOnDrawerScrollListener != null) {
                    mOnDrawerScrollListener.onScrollEnded();
                }
            }
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            // The listeners are removed before cancel, so the end callback that cancel triggers
            // does not commit the interrupted target. The scroll end is reported here instead.
            mAnimator.removeAllUpdateListeners();
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
            if (mOnDrawerScrollListener != null) {
                mOnDrawerScrollListener.onScrollEnded();
            }
        }
        mAnimating = false;
    }

    /**
     * Puts the handle in its open or closed place and tells the listeners when the state changed.
     */
    private void setExpanded(boolean expanded) {
        // Without a height the handle cannot be placed yet, so a layout is requested; onLayout
        // then places it from mExpanded.
        if (getHeight() > 0) {
            moveHandle(expanded ? getTopOffset() : getClosedTop());
        } else {
            requestLayout();
        }
        mContent.setVisibility(expanded ? VISIBLE : INVISIBLE);

        // The position and the visibility are applied every time, but the open and close listeners
        // only hear about a real change.
        if (mExpanded == expanded) {
            return;
        }
        mExpanded = expanded;
        if (expanded) {
            if (mOnDrawerOpenListener != null) {
                mOnDrawerOpenListener.onDrawerOpened();
            }
        } else {
            if (mOnDrawerCloseListener != null) {
                mOnDrawerCloseListener.onDrawerClosed();
            }
        }
    }

    private void animateToggle() {
        if (mExpanded) {
            animateClose();
        } else {
            animateOpen();
        }
    }

    /**
     * Opens at once, with no animation.
     */
    public void open() {
        stopAnimation();
        mTracking = false;
        setExpanded(true);
    }

    /**
     * Closes at once, with no animation.
     */
    public void close() {
        stopAnimation();
        mTracking = false;
        setExpanded(false);
    }

    public void animateOpen() {
        // This does nothing while a finger is dragging the handle. The scroll start is reported
        // here, and settle reports the end.
        if (mTracking) {
            return;
        }
        stopAnimation();
        if (mOnDrawerScrollListener != null) {
            mOnDrawerScrollListener.onScrollStarted();
        }
        settle(true);
    }

    public void animateClose() {
        if (mTracking) {
            return;
        }
        stopAnimation();
        if (mOnDrawerScrollListener != null) {
            mOnDrawerScrollListener.onScrollStarted();
        }
        settle(false);
    }

    public boolean isOpened() {
        return mExpanded;
    }

    /**
     * While locked, touches do not move, open or close the drawer.
     */
    public void lock() {
        // If the drawer is locked mid-drag, the drag is finished with zero velocity, so the handle
        // settles by its position.
        if (mTracking) {
            finishTracking(0);
        }
        mLocked = true;
    }

    public void unlock() {
        mLocked = false;
    }

    public View getHandle() {
        return mHandle;
    }

    /**
     * The handle's top while the drawer is open: the drawer's top padding.
     */
    public int getTopOffset() {
        // Whatever changes the top padding also changes the open place and the content height.
        return getPaddingTop();
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener l) {
        mOnDrawerOpenListener = l;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener l) {
        mOnDrawerCloseListener = l;
    }

    public void setOnDrawerScrollListener(OnDrawerScrollListener l) {
        mOnDrawerScrollListener = l;
    }

    public void setOnHandleTopPositionListener(OnHandleTopPositionListener l) {
        mOnHandleTopPositionListener = l;
    }

    public void setOnExpandStateTouchListener(OnExpandStateTouchListener l) {
        mOnExpandStateTouchListener = l;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener l) {
        mOnDoubleTapListener = l;
    }
}
