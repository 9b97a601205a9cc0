/*
 * Draws the time as digit images for hour, minute and second, plus two images for AM or PM, unless
 * isOsFont is set, in which case the superclass renders the time. Redraws come from WidgetHelper's
 * time listener through onTimeChanged and from a screen-on broadcast. Both are registered in
 * onCreateView and removed in onDestroyView. The date is redrawn through updateDate when a tick
 * falls on a different day of the month than the stored currentDate.
 */
package com.melralia.goodlock.fragment.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.melralia.goodlock.R;
import com.melralia.goodlock.fragment.BaseVerticalClockFragment;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.widget.helper.TimeWidgetHelper;
import com.melralia.goodlock.widget.helper.WidgetHelper;

import java.util.Calendar;

/**
 * Implements the time-tick listener so WidgetHelper can push each tick to onTimeChanged.
 */
public class WidgetVerticalTimeFragment extends BaseVerticalClockFragment implements TimeWidgetHelper.OnTimeTickListener {
    private static final String TAG = WidgetVerticalTimeFragment.class.getSimpleName();

    // Layout
    private ImageView hour1Image;
    private ImageView hour2Image;
    private ImageView minute1Image;
    private ImageView minute2Image;
    private ImageView second1Image;
    private ImageView second2Image;
    private ImageView ampm1Image;
    private ImageView ampm2Image;

    // BroadCast
    private ScreenOnReceiver screenOnReceiver;
    // Etc
    private Calendar currentDate = Calendar.getInstance();

    @Override
    protected String getWidgetClassName() {
        return WidgetVerticalTimeFragment.class.getSimpleName();
    }

    /**
     * Always uses the right-hand variant, which matters only for the digit 1.
     */
    private int getDigitDrawable(String digit) {
        return getDigitDrawableForSide(digit, false);
    }

    /**
     * Only "1" has separate left and right images; other digits share one. A string that is not
     * one digit returns 0, and setBackgroundResource(0) removes the image's background.
     */
    private int getDigitDrawableForSide(String digit, boolean isLeft) {
        if (digit.equals("0")) {
            return R.drawable.widget_clock_0;
        } else if (digit.equals("1")) {
            if (isLeft) {
                return R.drawable.widget_clock_1_l;
            } else {
                return R.drawable.widget_clock_1_r;
            }
        } else if (digit.equals("2")) {
            return R.drawable.widget_clock_2;
        } else if (digit.equals("3")) {
            return R.drawable.widget_clock_3;
        } else if (digit.equals("4")) {
            return R.drawable.widget_clock_4;
        } else if (digit.equals("5")) {
            return R.drawable.widget_clock_5;
        } else if (digit.equals("6")) {
            return R.drawable.widget_clock_6;
        } else if (digit.equals("7")) {
            return R.drawable.widget_clock_7;
        } else if (digit.equals("8")) {
            return R.drawable.widget_clock_8;
        } else if (digit.equals("9")) {
            return R.drawable.widget_clock_9;
        }

        return 0;
    }

    private void registerTimeListener() {
        WidgetHelper.getInstance().registerTimeWidgetListener(this);
    }

    private void unregisterTimeListener() {
        WidgetHelper.getInstance().unregisterTimeWidgetListener(this);
    }

    @Override
    protected void initViews() {
        // The superclass runs first, then the digit images are looked up before the first time and
        // date draw.
        super.initViews();

        // Layout
        this.hour1Image = mMainView.findViewById(R.id.time_hour_1_img);
        this.hour2Image = mMainView.findViewById(R.id.time_hour_2_img);
        this.minute1Image = mMainView.findViewById(R.id.time_minute_1_img);
        this.minute2Image = mMainView.findViewById(R.id.time_minute_2_img);
        this.second1Image = mMainView.findViewById(R.id.time_second_1_img);
        this.second2Image = mMainView.findViewById(R.id.time_second_2_img);
        this.ampm1Image = mMainView.findViewById(R.id.time_ampm_1_img);
        this.ampm2Image = mMainView.findViewById(R.id.time_ampm_2_img);

        updateTime(Calendar.getInstance().getTimeInMillis());

        // Date
        updateDate();
    }

    private void initListener() {
    }

    private void registerReceiver() {
        // A new receiver is created on each call and kept in the field, so unregisterReceiver
        // removes the same instance.
        screenOnReceiver = new ScreenOnReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        getActivity().registerReceiver(screenOnReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    private void unregisterReceiver() {
        // Covers the case where registration never happened, for example after an exception in
        // onCreateView; the error is only printed.
        try {
            getActivity().unregisterReceiver(screenOnReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //======================================================================================================
    // Fragment Life cycle
    //======================================================================================================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate()");
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView()");

        mMainView = inflater.inflate(R.layout.gl_widget_vertical_time_fragment, container, false);

        // Any exception from registration or setup is printed and the inflated view is still
        // returned, possibly only partly set up.
        try {
            this.registerTimeListener();
            this.registerReceiver();

            initValue(savedInstanceState);
            initViews();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mMainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView()");

        // Undoes the two registrations made in onCreateView.
        unregisterTimeListener();
        unregisterReceiver();
    }

    //======================================================================================================
    // BroadCast
    //======================================================================================================
    class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d(TAG, "onReceive action: " + action);

            // Redraws the time immediately when the screen turns on.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Calendar currentTime = Calendar.getInstance();
                updateTime(currentTime.getTimeInMillis());
            }
        }
    }

    //======================================================================================================
    // Time listener
    //======================================================================================================
    @Override
    public void onTimeChanged(long timeMillis) {
        // A tick can arrive while no activity is attached, and the drawing code needs one for
        // getHourMinute and resources.
        if (getActivity() == null) {
            Logger.e(TAG, "Activity is null~");
            return;
        }

        // time
        updateTime(timeMillis);

        // date
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(timeMillis);
        int date = currentTime.get(Calendar.DATE);
        int currentDateValue = currentDate.get(Calendar.DATE);

        // Compares day-of-month numbers: a tick at 00:00 on the 1st after a stored 31st gives 1 ≠
        // 31, so the stored date moves forward and the date is redrawn.
        if (date != currentDateValue) {
            // 날짜 변경
            currentDate = currentTime;
            updateDate();
        }
    }

    @Override
    protected void updateTime(long timeMillis) {
        // With the OS font the superclass draws the time and the digit images are left unchanged.
        if (isOsFont()) {
            super.updateTime(timeMillis);
            return;
        }

        try {
            // am/pm
            int amPm = DateUtils.getAmPm(timeMillis);
            // Only the first image changes between A and P; the second is always M.
            if (amPm == Calendar.AM) {
                ampm1Image.setBackgroundResource(R.drawable.widget_clock_a);
                ampm2Image.setBackgroundResource(R.drawable.widget_clock_m);
            } else {
                ampm1Image.setBackgroundResource(R.drawable.widget_clock_p);
                ampm2Image.setBackgroundResource(R.drawable.widget_clock_m);
            }

            // time
            String timeString = DateUtils.getHourMinute(getActivity(), timeMillis);
            // Characters 0–5 are read as hour, minute and second pairs, for example "093015" gives
            // 0,9 3,0 1,5, with the first digit of each pair using the left-side image. A shorter
            // string throws inside the try, so images set before that point keep their new values
            // and the rest keep their old ones.
            hour1Image.setBackgroundResource(getDigitDrawableForSide(timeString.substring(0, 1), true));
            hour2Image.setBackgroundResource(getDigitDrawable(timeString.substring(1, 2)));
            minute1Image.setBackgroundResource(getDigitDrawableForSide(timeString.substring(2, 3), true));
            minute2Image.setBackgroundResource(getDigitDrawable(timeString.substring(3, 4)));
            second1Image.setBackgroundResource(getDigitDrawableForSide(timeString.substring(4, 5), true));
            second2Image.setBackgroundResource(getDigitDrawable(timeString.substring(5, 6)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getEtcMonth() {
        // This returns text for the current month. Calendar.MONTH is 0-based, so
        // January is 0.
        Calendar currentDate = Calendar.getInstance();
        int month = currentDate.get(Calendar.MONTH);
        return DateUtils.getMonth(getActivity(), month, 3);
    }

    @Override
    protected String getKoreaDatePattern() {
        // Two-digit month and day, both zero-padded, as used for the Korean date.
        return "MM월 dd일";
    }
}
