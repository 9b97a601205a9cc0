/*
 * Draws a text clock with a blinking divider, an am/pm label, and the weekday, day, month and
 * year, above a week calendar and the list of schedules for the selected day. When schedule data
 * arrives, onSchedule marks days on the week view. addSchedule then builds one row per schedule
 * for today, up to MAX_SCHEDULE_COUNT, plus a count of the rest. The date text's layout and the
 * calendar's bottom margin depend on the scheduleShowType option and on app-wide bottom-info
 * settings. Time and date labels are rewritten each time updateDateIfChangeDate runs.
 */
package com.melralia.goodlock.fragment.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.fragment.BaseWeekScheduleWidgetFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;
import com.melralia.goodlock.view.WeekCalendarScheduleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WidgetTypoClockLineBoxFragment extends BaseWeekScheduleWidgetFragment {
    private static final String TAG = WidgetTypoClockLineBoxFragment.class.getSimpleName();

    private TextView hourText;
    private TextView minuteText;
    private TextView amPmText;
    private TextView dayOfWeekText;
    private TextView dayText;
    private TextView monthText;
    private TextView yearText;
    private TextView divText;

    /**
     * Rebuilds mScheduleInfoLayout from scratch, so rows from an earlier call never linger.
     * endTime is the end of the day being shown and decides the past divider for all-day entries.
     */
    private void addScheduleViews(ArrayList<ScheduleDayInfo> scheduleList, long endTime) {

        mScheduleInfoLayout.removeAllViews();
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int scheduleCount = 0;
        for (ScheduleDayInfo d : scheduleList) {
            FrameLayout.LayoutParams itemParams;

            // Inflated with no parent; the cast of info_layout's params to
            // FrameLayout.LayoutParams below relies on its parent in that row layout being the
            // FrameLayout root.
            FrameLayout v = (FrameLayout) vi.inflate(R.layout.calendar_schedule_info_layout, null, false);
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.info_layout);

            ImageView dotImg = v.findViewById(R.id.schedule_dot_img);
            TextView timeTxt = (TextView) v.findViewById(R.id.schedule_time);
            TextView titleTxt = (TextView) v.findViewById(R.id.schedule_title);
            View pastDividerView = v.findViewById(R.id.past_divider_view);

            dotImg.setVisibility(View.VISIBLE);

            itemParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
            // The first row uses its own top-margin dimension, and every later row uses the shared
            // one.
            if (scheduleCount == 0) {
                itemParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_tcr_time_schedule_top_margin_first);
            } else {
                itemParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_tcr_time_schedule_top_margin);
            }
            layout.setLayoutParams(itemParams);

            String title = d.title;
            // Null or empty titles fall back to the no-title string, so a row never shows a blank
            // title.
            if (title == null || title.isEmpty()) {
                titleTxt.setText(getString(R.string.widget_calendar_no_title));
            } else {
                titleTxt.setText(d.title);
            }


            // Logging only; the formatted dates do not affect the row.
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
            Logger.d(TAG, "start time: " + formatter1.format(new Date(d.startTime)));
            Logger.d(TAG, "end time: " + formatter1.format(new Date(d.endTime)));
            Logger.d(TAG, "endTimeOfDay: " + formatter1.format(new Date(endTime)));


            // All-day and multi-day entries get no time label and a white title. A timed entry
            // shows its time unless its type is Middle, which hides the label as well.
            if (d.allDay == 1 || d.isMultiDay) {
                timeTxt.setVisibility(View.GONE);
                titleTxt.setTextColor(Utils.getColor(getActivity(), R.color.white));
            } else {
                timeTxt.setVisibility(View.VISIBLE);
                if (d.getTimeScheduleType() == ScheduleDayInfo.TimeScheduleType.Middle) {
                    timeTxt.setVisibility(View.GONE);
                } else {
                    timeTxt.setText(d.getTimeForTimeSchedule(getActivity()));
                }
            }

            // A timed entry gets the past divider when its own time has passed; an all-day entry
            // gets it from endTime of the shown day.
            if (d.allDay != 1) {
                pastDividerView.setVisibility(d.isPassTimeSchedule() ? View.VISIBLE : View.GONE);
            } else {
                pastDividerView.setVisibility(DateUtils.isLastTimeByDay(endTime) ? View.VISIBLE : View.GONE);
            }


            mScheduleInfoLayout.addView(v);

            // The count is checked after the row is added, so exactly MAX_SCHEDULE_COUNT rows are
            // built when the list is longer than that.
            scheduleCount++;
            // At most six schedules are shown
            if (scheduleCount == MAX_SCHEDULE_COUNT) {
                break;
            }

        }
    }

    private void showAmPmTxt() {
        // Hidden in 24-hour mode and shown otherwise; the label text itself is set in updateTime.
        amPmText.setVisibility(DateUtils.is24HourType(getActivity()) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void addSchedule(long endTime) {
        // The selected day comes from endTime, and the week view is queried by day of month alone.
        mSelectedCalendar = Calendar.getInstance();
        mSelectedCalendar.setTimeInMillis(endTime);

        ArrayList<ScheduleDayInfo> list = mWeekCalendarScheduleView.getScheduleListByDay(mSelectedCalendar.get(Calendar.DATE));

        addScheduleViews(list, endTime);

        // Overflow beyond the row limit is reported as a count: with eight schedules and a limit
        // of six, two are announced as more.
        if (Utils.isEmpty(list) == false && list.size() > MAX_SCHEDULE_COUNT) {
            showMoreScheduleTxt(true, list.size() - MAX_SCHEDULE_COUNT);
        } else {
            showMoreScheduleTxt(false);
        }

        // Keeps the full list, including entries beyond the row limit.
        mDayScheduleList = list;
    }

    @Override
    protected String getDateTimeStr() {
        return DateUtils.getDateStr(getActivity(), mTodayCal);
    }

    @Override
    public String getWidgetClassName() {
        return WidgetTypoClockLineBoxFragment.class.getSimpleName();
    }

    @Override
    protected void initViews() {
        // Views are bound before super.initViews() so that any overridden method the base class
        // calls back into, such as updateTime, finds them already set.
        hourText = mMainView.findViewById(R.id.time_hh_txt);
        divText = mMainView.findViewById(R.id.time_div_txt);
        minuteText = mMainView.findViewById(R.id.time_mm_txt);
        amPmText = mMainView.findViewById(R.id.am_pm_txt);

        dayOfWeekText = mMainView.findViewById(R.id.day_of_week_txt);
        dayText = mMainView.findViewById(R.id.day_txt);
        monthText = mMainView.findViewById(R.id.month_txt);
        yearText = mMainView.findViewById(R.id.year_txt);

        // The divider between hour and minute blinks continuously from here on.
        Animation blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        divText.startAnimation(blinkAnimation);

        super.initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView()");

        mMainView = inflater.inflate(R.layout.gl_widget_typo_clock_line_box_fragment, container, false);
        initValue(savedInstanceState);
        initViews();
        initListener();
        return mMainView;
    }

    @Override
    public void onSchedule(ArrayList<ScheduleDayInfo> data) {
        // Order: mark the week view, build today's rows with the day's last moment as endTime,
        // then select today in the week view.
        mWeekCalendarScheduleView.applyIndicator(data);
        addSchedule(DateUtils.getEndTimeOfDay(mTodayCal));
        mWeekCalendarScheduleView.setSelectTodayTxt();
    }

    @Override
    protected void showDateTxt(boolean visible) {
        // Visibility is decided by the scheduleShowType option alone: 1 hides the date text, and
        // any other value shows it.
        if (WidgetUtils.getCurrentIntValue(mWidgetData.getOption(), "scheduleShowType") == 1) {
            mDateTxt.setVisibility(View.GONE);
        } else {
            mDateTxt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void updateBottomMargin() {
        super.updateBottomMargin();

        WeekCalendarScheduleView weekCalendarScheduleView = (WeekCalendarScheduleView) mMainView.findViewById(R.id.week_calendar_schedule_view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) weekCalendarScheduleView.getLayoutParams();

        // Starts from the calendar's base margin, reduced when text is shown on the handle area
        // and reduced further when both left and right bottom info are turned off. The cast
        // requires the host activity to be a GoodLockActivity.
        if (((GoodLockActivity) getActivity()).isShowTextOnHandleArea()) {
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_calendar_bottom_margin)
                    - getResources().getDimensionPixelSize(R.dimen.weather_not_visible_minus_bottom_margin);
        } else {
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_calendar_bottom_margin);
        }
        if (AppDataMgr.getInstance().isDisableLeftBottomInfo() && AppDataMgr.getInstance().isDisableRightBottomInfo()) {
            layoutParams.bottomMargin = layoutParams.bottomMargin - getResources().getDimensionPixelSize(R.dimen.widget_bottom_type_handle_left_right_disable);
        }

        weekCalendarScheduleView.setLayoutParams(layoutParams);
    }

    @Override
    protected void updateDateIfChangeDate() {
        // After the base update, am/pm visibility is rechecked so a switch between 12- and 24-hour
        // mode is picked up, then the clock text is rewritten.
        super.updateDateIfChangeDate();
        showAmPmTxt();
        updateTime();
    }

    /**
     * Reads the current time itself rather than taking one as an argument, and fills every clock
     * and date label; an exception stops the rest and leaves those labels unchanged.
     */
    public void updateTime() {
        try {
            Calendar now = Calendar.getInstance();
            String currentTimeStr = DateUtils.getHourMinute(getActivity(), now.getTimeInMillis());
            // Characters 0-1 of the hour-minute string are the hour, and 2-3 are the minutes.
            hourText.setText(currentTimeStr.substring(0, 2));
            minuteText.setText(currentTimeStr.substring(2, 4));

            int amOrPm = DateUtils.getAmPm(now.getTimeInMillis());
            if (amOrPm == Calendar.AM) {
                // The label text is set in both modes; showAmPmTxt alone decides whether it is
                // visible.
                amPmText.setText("am");
            } else {
                amPmText.setText("pm");
            }


            dayOfWeekText.setText(DateUtils.getDayOfWeekForceEnglish(now.get(Calendar.DAY_OF_WEEK)));
            // Day of month is zero-padded to two digits, so the 7th shows as 07.
            dayText.setText(String.format("%02d", now.get(Calendar.DAY_OF_MONTH)));
            // Calendar.MONTH is zero-based, with January as 0.
            monthText.setText(DateUtils.getMonth(getActivity(), now.get(Calendar.MONTH)));
            yearText.setText(String.valueOf(now.get(Calendar.YEAR)));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void updateWidgetLayoutParams() {
        super.updateWidgetLayoutParams();

        // getResources() needs an attached fragment and the option lookup needs widget data, so
        // the method stops if either is missing.
        if (mWidgetData == null || !isAdded()) {
            return;
        }

        int scheduleShowType = WidgetUtils.getCurrentIntValue(mWidgetData.getOption(), "scheduleShowType");

        // Every branch left-aligns the date; types 1 and 0 use the first-item top margin, and any
        // other value uses the no-schedule margin.
        if (scheduleShowType == 1) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDateTxt.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_tcr_date_top_margin_first);
            mDateTxt.setLayoutParams(layoutParams);
        } else if (scheduleShowType == 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDateTxt.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.widget_tcr_date_top_margin_first);
            mDateTxt.setLayoutParams(layoutParams);
        } else {

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDateTxt.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_tcr_date_top_margin_no_schedule);
            mDateTxt.setLayoutParams(layoutParams);
        }
    }
}
