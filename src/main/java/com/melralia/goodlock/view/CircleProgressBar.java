/*
 * Shows a circular progress bar that fills over five seconds of wall-clock time. startProgressBar
 * records the start time and posts a message to a TickHandler. Each handled message sets the
 * progress to the elapsed milliseconds and posts the next one, until 5000 ms is reached; then the
 * handler is cancelled and dropped. The handler and delay are created lazily and shared by
 * scheduleTick and cancelTick, and detaching from the window cancels any pending tick.
 * updateColorType swaps the background and progress drawables.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.util.Logger;

import java.util.Calendar;

public class CircleProgressBar extends FrameLayout {
    private static final String TAG = CircleProgressBar.class
            .getSimpleName();
    /**
     * Created on the first scheduleTick and set back to null by cancelTick, so null means no tick
     * is pending.
     */
    private TickHandler tickHandler;
    private long startTime;
    private Context context;
    private ProgressBar progressBar;
    /**
     * Read from getProgressDelay only when a new handler is created; that returns 0, so ticks are
     * posted back-to-back.
     */
    private long delay;


    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView();

        initExtras();
    }

    private void initExtras() {
    }

    private long getProgressDelay() {
        return 0;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.circle_progress_bar, this);

        progressBar = findViewById(R.id.progress_bar);

        // Progress is measured in milliseconds, so a maximum of 5000 equals a five-second run; the
        // ring starts with the White color type.
        progressBar.setMax(5000);

        updateColorType(Constants.ColorType.White);
    }

    private void scheduleTick() {
        if (tickHandler == null) {
            tickHandler = new TickHandler();
            delay = getProgressDelay();
        }
        tickHandler.sendEmptyMessageDelayed(0, delay);
    }

    private void cancelTick() {
        if (tickHandler != null) {
            tickHandler.removeMessages(0);
            tickHandler = null;
        }
    }

    private void setProgressBar(int progressBarMs) {
        progressBar.setProgress(progressBarMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTick();
    }

    public void startProgressBar() {
        startTime = Calendar.getInstance().getTimeInMillis();
        setProgressBar(0);
        scheduleTick();
    }

    public void stopProgressBar() {
        delay = 0;
        setProgressBar(0);
        cancelTick();
    }

    public void updateColorType(Constants.ColorType colorType) {
        if (colorType == Constants.ColorType.Black) {
            progressBar.setBackgroundResource(R.drawable.circle_progress_bar_bg_black);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_progress_bar_black));
        } else if (colorType == Constants.ColorType.White_trans) {
            progressBar.setBackgroundResource(R.drawable.circle_progress_bar_bg_white_trans);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_progress_bar_white));
        } else {
            progressBar.setBackgroundResource(R.drawable.circle_progress_bar_bg_white);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.circle_progress_bar_white));
        }
    }

    class TickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Elapsed time since startProgressBar: a start of 10000 and a current time of 12500
            // give 2500, half the ring. The progress bar clamps values above its maximum.
            int nowProgress = (int) (Calendar.getInstance().getTimeInMillis() - startTime);
            setProgressBar(nowProgress);
            // The next tick is queued before the completion check. When the run is done,
            // cancelTick removes that queued message and nulls the handler, so the next start
            // builds a new one.
            scheduleTick();

            if (nowProgress >= 5000) {
                Logger.d(TAG, "kht [Stop] progress");
                cancelTick();

                startTime = -1;
            }
        }
    }
}
