/*
 * Shows the current time as picture digits in a vertical band: one image per digit, plus two
 * letter images for AM or PM. When the OS font is in use, the base class draws the time instead.
 * onCreateView registers this fragment for time ticks with the WidgetHelper singleton and
 * registers a screen-on receiver with the activity, and onDestroyView removes both. Each tick and
 * each screen-on redraws the digits through updateTime. onTimeChanged also refreshes the date when
 * the day of month differs from the one held in calendar.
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

import com.melralia.goodlock.R;
import com.melralia.goodlock.fragment.BaseVerticalClockFragment;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.widget.helper.TimeWidgetHelper;
import com.melralia.goodlock.widget.helper.WidgetHelper;

import java.util.Calendar;

public class WidgetTypoClockLineBandVFragment extends BaseVerticalClockFragment implements TimeWidgetHelper.OnTimeTickListener {
    private static final String TAG = WidgetTypoClockLineBandVFragment.class.getSimpleName();
    /**
     * Holds the moment whose day of month was last drawn; onTimeChanged compares against it and
     * replaces it only when the day number changes.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Kept so that unregisterReceiver removes the same instance that registerReceiver created.
     */
    private ScreenOnReceiver screenOnReceiver;

    /**
     * Right-hand digit of a pair; it differs from the left-hand lookup only for 1, which has
     * separate left and right artwork.
     */
    private int getRightDigitDrawable(String digit) {
        return getDigitDrawable(digit, false);
    }

    /**
     * Maps one character to its drawable: "1" with left true gives widget_clock_1_l and with left
     * false gives widget_clock_1_r, while every other digit uses one image for both sides.
     */
    private int getDigitDrawable(String digit, boolean left) {
        if (digit.equals("0")) {
            return R.drawable.widget_clock_0;
        } else if (digit.equals("1")) {
            if (left) {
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
        // Any string other than a single digit 0 to 9 ends here, and setBackgroundResource(0) then
        // clears the image's background.
        return 0;
    }

    private ImageView hour1Img;
    private ImageView hour2Img;
    private ImageView minute1Img;
    private ImageView minute2Img;
    private ImageView second1Img;
    private ImageView second2Img;
    private ImageView ampm1Img;
    private ImageView ampm2Img;

    class ScreenOnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d(TAG, "onReceive action: " + action);

            // Redraws at once on screen-on so the digits are current before the next time tick
            // arrives.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Calendar now = Calendar.getInstance();
                updateTime(now.getTimeInMillis());
            }
        }

    }

    private void registerTimeListener() {
        WidgetHelper.getInstance().registerTimeWidgetListener(this);
    }

    private void unregisterTimeListener() {
        WidgetHelper.getInstance().unregisterTimeWidgetListener(this);
    }

    private void initListener() {

    }

    private void registerReceiver() {
        screenOnReceiver = new ScreenOnReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // Registered against the activity, so it is removed through getActivity() as well, which
        // onDestroyView does.
        getActivity().registerReceiver(screenOnReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    private void unregisterReceiver() {
        // unregisterReceiver throws when the receiver is not registered, for example if
        // registration failed in onCreateView; the catch lets onDestroyView finish.
        try {
            getActivity().unregisterReceiver(screenOnReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getEtcMonth() {
        // Passes Calendar's zero-based month index, so January is 0.
        Calendar cal = Calendar.getInstance();
        return DateUtils.getMonth(getActivity(), cal.get(Calendar.MONTH));
    }

    @Override
    protected String getKoreaDatePattern() {
        // Year, month and day pattern, with a Korean unit character after each field.
        return "yyyy년 MM월 dd일";
    }

    @Override
    protected String getWidgetClassName() {
        return WidgetTypoClockLineBandVFragment.class.getSimpleName();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Digit and AM/PM images are looked up after the base views are set up, then filled right
        // away so the widget shows the time without waiting for the first tick.
        hour1Img = mMainView.findViewById(R.id.time_hour_1_img);
        hour2Img = mMainView.findViewById(R.id.time_hour_2_img);
        minute1Img = mMainView.findViewById(R.id.time_minute_1_img);
        minute2Img = mMainView.findViewById(R.id.time_minute_2_img);
        second1Img = mMainView.findViewById(R.id.time_second_1_img);
        second2Img = mMainView.findViewById(R.id.time_second_2_img);

        ampm1Img = mMainView.findViewById(R.id.time_ampm_1_img);
        ampm2Img = mMainView.findViewById(R.id.time_ampm_2_img);

        updateTime(Calendar.getInstance().getTimeInMillis());
        updateDate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate()");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView()");

        mMainView = inflater.inflate(R.layout.gl_widget_typo_clock_line_band_v_fragment, container, false);
        // Every step after inflation runs in one try: if any step throws, the later steps are
        // skipped, but the inflated view is still returned.
        try {
            registerTimeListener();
            registerReceiver();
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
        // Both registrations made in onCreateView are undone here, so they follow the view's
        // lifetime rather than the fragment's.
        unregisterTimeListener();
        unregisterReceiver();
    }


    @Override
    public void onTimeChanged(long time) {
        // Ticks can arrive while the fragment has no activity; in that case nothing is drawn.
        if (getActivity() == null) {
            Logger.e(TAG, "Activity is null~");
            return;
        }
        updateTime(time);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);

        // Only the day of month is compared, so the date is refreshed on the first tick whose day
        // number differs from the one last drawn.
        int currentDay = now.get(Calendar.DAY_OF_MONTH);
        int oldDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (currentDay != oldDay) {
            calendar = now;
            updateDate();
        }
    }

    @Override
    public void updateTime(long time) {
        // With the OS font the base class draws the time, and these images are left untouched.
        if (isOsFont()) {
            super.updateTime(time);
            return;
        }
        try {
            int amOrPm = DateUtils.getAmPm(time);

            // The upper slot shows A or P; the lower slot is M in both cases.
            if (amOrPm == Calendar.AM) {
                ampm1Img.setBackgroundResource(R.drawable.widget_clock_a);
                ampm2Img.setBackgroundResource(R.drawable.widget_clock_m);
            } else {
                ampm1Img.setBackgroundResource(R.drawable.widget_clock_p);
                ampm2Img.setBackgroundResource(R.drawable.widget_clock_m);
            }

            // Characters are read in pairs for the hour, minute and second images, each pair drawn
            // as left digit then right digit; for "0930…" the hour images become widget_clock_0
            // and widget_clock_9. A string shorter than six characters makes substring throw, and
            // the catch leaves the remaining images as they were.
            String currentTimeStr = DateUtils.getHourMinute(getActivity(), time);

            hour1Img.setBackgroundResource(getDigitDrawable(currentTimeStr.substring(0, 1), true));
            hour2Img.setBackgroundResource(getRightDigitDrawable(currentTimeStr.substring(1, 2)));
            minute1Img.setBackgroundResource(getDigitDrawable(currentTimeStr.substring(2, 3), true));
            minute2Img.setBackgroundResource(getRightDigitDrawable(currentTimeStr.substring(3, 4)));
            second1Img.setBackgroundResource(getDigitDrawable(currentTimeStr.substring(4, 5), true));
            second2Img.setBackgroundResource(getRightDigitDrawable(currentTimeStr.substring(5, 6)));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
