/*
 * Shows a month calendar with the schedules for the selected day listed below it. On creation it
 * asks WidgetHelper, in the background, for the schedules in the span of days the calendar shows,
 * and keeps the returned task id in scheduleTaskId. onScheduleResult hands the result to
 * calendarView; the first result also shows today's schedule. Day taps come back through
 * onClickDay, which draws at most three schedule rows plus a "more" line. A month change or
 * destroy cancels the pending task, and a month change then requests again for the new span.
 */
package com.melralia.goodlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.data.DayInfo;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.CalendarView;
import com.melralia.goodlock.widget.helper.ScheduleWidgetHelper;
import com.melralia.goodlock.widget.helper.WidgetHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TestCalendarActivity extends BaseActivity implements ScheduleWidgetHelper.OnScheduleListener,
        CalendarView.OnCalendarListener, View.OnClickListener {

    private static final String TAG = TestCalendarActivity.class.getSimpleName();

    /**
     * Container that addScheduleViews empties and refills on every day selection.
     */
    private LinearLayout scheduleInfoLayout;
    private TextView moreScheduleTxt;
    private CalendarView calendarView;

    /**
     * Set false by the first onScheduleResult, so today's schedule is shown only once. Later
     * results, such as after a month change, only refresh the calendar.
     */
    private boolean firstLoad = true;
    /**
     * Id of the latest schedule request. It is overwritten by each requestSchedule, so only the
     * newest request can be cancelled.
     */
    private int scheduleTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_widget_month_calendar_fragment);

        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a request still running so its result is not delivered to this finished activity.
        WidgetHelper.getInstance().cancelGetScheduleTask(scheduleTaskId);
    }

    /**
     * Rebuilds the schedule rows for one day from list, drawing at most three. endTimeOfDay is the
     * selected day's end time, used to decide whether all-day rows are dimmed.
     */
    private void addScheduleViews(ArrayList<ScheduleDayInfo> list, long endTimeOfDay) {
        // Cleared before the empty check, so a day without schedules leaves the area blank rather
        // than showing the previous day's rows.
        scheduleInfoLayout.removeAllViews();

        if (Utils.isEmpty(list)) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View scheduleInfoView;
        LinearLayout infoLayout;
        TextView scheduleTimeTxt;
        TextView scheduleTitleTxt;
        int i = 0;
        for (ScheduleDayInfo scheduleDayInfo : list) {
            scheduleInfoView = layoutInflater.inflate(R.layout.calendar_schedule_info_layout, null, false);
            infoLayout = scheduleInfoView.findViewById(R.id.info_layout);
            scheduleTimeTxt = scheduleInfoView.findViewById(R.id.schedule_time);
            scheduleTitleTxt = scheduleInfoView.findViewById(R.id.schedule_title);
            scheduleTimeTxt.setTextSize(15);
            scheduleTitleTxt.setTextSize(15);

            FrameLayout.LayoutParams infoLayoutParams = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
            // The first row gets its own top margin; each later row uses the shared row spacing.
            if (i == 0) {
                infoLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_calendar_schedule_top_margin_first);
            } else {
                infoLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_flip_clock_schedule_top_margin);
            }
            infoLayout.setLayoutParams(infoLayoutParams);

            // A null or empty title shows the placeholder string instead of a blank row.
            if ((scheduleDayInfo.title == null) || scheduleDayInfo.title.isEmpty()) {
                scheduleTitleTxt.setText(getString(R.string.widget_calendar_no_title));
            } else {
                scheduleTitleTxt.setText(scheduleDayInfo.title);
            }

            Logger.d(TAG, "start time: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(scheduleDayInfo.startTime)));
            Logger.d(TAG, "end time: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(scheduleDayInfo.endTime)));
            Logger.d(TAG, "endTimeOfDay: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTimeOfDay)));

            // All-day and multi-day schedules hide the time text and show only the title.
            if ((scheduleDayInfo.allDay == 1) || (scheduleDayInfo.isMultiDay)) {
                scheduleTimeTxt.setVisibility(View.GONE);
                scheduleTitleTxt.setTextColor(Utils.getColor(this, R.color.white));
            } else {
                scheduleTimeTxt.setVisibility(View.VISIBLE);
                // Rows of the Middle time type also hide the time. Other timed rows show the text
                // from getTimeForTimeSchedule.
                if(scheduleDayInfo.getTimeScheduleType() == ScheduleDayInfo.TimeScheduleType.Middle){
                    scheduleTimeTxt.setVisibility(View.GONE);
                } else {
                    scheduleTimeTxt.setText(scheduleDayInfo.getTimeForTimeSchedule(this));
                }
            }

            // All-day rows are greyed when DateUtils.isLastTimeByDay reports true for the day's
            // end time. Timed rows are greyed when isPassTimeSchedule is true.
            if (scheduleDayInfo.allDay == 1) {
                if (DateUtils.isLastTimeByDay(endTimeOfDay)) {
                    scheduleTimeTxt.setTextColor(Utils.getColor(this, R.color.disable_white));
                    scheduleTitleTxt.setTextColor(Utils.getColor(this, R.color.disable_white));
                } else {
                    scheduleTimeTxt.setTextColor(Utils.getColor(this, R.color.white));
                    scheduleTitleTxt.setTextColor(Utils.getColor(this, R.color.white));
                }
            } else {
                if (scheduleDayInfo.isPassTimeSchedule()) {
                    scheduleTimeTxt.setTextColor(Utils.getColor(this, R.color.disable_white));
                    scheduleTitleTxt.setTextColor(Utils.getColor(this, R.color.disable_white));
                } else {
                    scheduleTimeTxt.setTextColor(Utils.getColor(this, R.color.white));
                    scheduleTitleTxt.setTextColor(Utils.getColor(this, R.color.white));
                }
            }

            scheduleInfoLayout.addView(scheduleInfoView);

            i++;
            // Stops after three rows. onClickDay reports the rest through the "more" text, so the
            // two limits must match.
            if (i == 3) {
                break;
            }
        }
    }

    private void hideMoreSchedule(boolean fade) {
        updateMoreScheduleText(false, -1);
    }

    /**
     * With isShow true, a positive count uses the counted string and zero or less uses the plain
     * one. With isShow false the text is hidden and the count is ignored.
     */
    private void updateMoreScheduleText(boolean isShow, int scheduleCount) {
        if (isShow) {
            moreScheduleTxt.setVisibility(View.VISIBLE);
            if (scheduleCount > 0) {
                moreScheduleTxt.setText(getResources().getString(R.string.more_schedule_txt_for_count, scheduleCount));
            } else {
                moreScheduleTxt.setText(getResources().getString(R.string.more_schedule_txt));
            }
        } else {
            moreScheduleTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the popup list for one day, passing its millisecond time as "time" and the list as
     * "schedule_list". An empty or null list opens nothing.
     */
    protected void startSchedulePopupListActivity(Calendar selectedCalendar, ArrayList<ScheduleDayInfo> scheduleDayInfos) {
        if (Utils.isEmpty(scheduleDayInfos)) {
            Logger.d(TAG, "Not exist data.");
            return;
        }

        long time = selectedCalendar.getTimeInMillis();
        Intent intent = new Intent(this, ScheduleListPopupActivity.class);
        // SINGLE_TOP reuses the popup if it is already on top instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("time", time);
        intent.putExtra("schedule_list", scheduleDayInfos);
        startActivity(intent);
    }

    /**
     * Requests schedules from the start of the first shown day to the end of the last. No request
     * is made if the calendar has no days yet.
     */
    private void requestSchedule() {
        ArrayList<DayInfo> dayInfoList = calendarView.getDayInfoList();
        if (!Utils.isEmpty(dayInfoList)) {
            long startTimeOfDay = DateUtils.getStartTimeOfDay(dayInfoList.get(0).getCalendar());
            long endTimeOfDay = DateUtils.getEndTimeOfDay(dayInfoList.get(dayInfoList.size() - 1).getCalendar());

            scheduleTaskId = WidgetHelper.getInstance().getSchedule(startTimeOfDay, endTimeOfDay, this);

            if (AppDataMgr.getInstance().isDevMode()) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Logger.d(TAG, "schedule start: " + simpleDateFormat.format(new Date(startTimeOfDay)));
                Logger.d(TAG, "schedule end: " + simpleDateFormat.format(new Date(endTimeOfDay)));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    private void initListener() {
        moreScheduleTxt.setOnClickListener(this);
        calendarView.setOnCalendarListener(this);
    }

    @Override
    protected void initView() {
        super.initView();

        scheduleInfoLayout = findViewById(R.id.schedule_info_layout);
        calendarView = findViewById(R.id.calendar_view);
        moreScheduleTxt = findViewById(R.id.more_schedule_txt);

        // Runs right after the views are found, so calendarView must already hold its day list.
        // Listeners are set in initListener after this; the result reaches this activity through
        // the listener passed to getSchedule.
        requestSchedule();
    }

    @Override
    public void onClickDay(java.util.Calendar selectedCalendar, ArrayList<ScheduleDayInfo> scheduleList) {
        if (AppDataMgr.getInstance().isDevMode()) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Logger.d(TAG, "onClickDay() " + simpleDateFormat.format(selectedCalendar.getTimeInMillis()));

            if (Utils.isEmpty(scheduleList)) {
                Logger.d(TAG, "Not exist schedule.");
            } else {
                for (ScheduleDayInfo scheduleDayInfo : scheduleList) {
                    Logger.d(TAG, "schedule title: " + scheduleDayInfo.title);
                }
            }
        }
        
        // The day's end time lets addScheduleViews choose the greyed colour for all-day rows.
        long endTimeOfDay = DateUtils.getEndTimeOfDay(selectedCalendar);

        addScheduleViews(scheduleList, endTimeOfDay);

        // Five schedules, for example, draw three rows and show the counted text with 5 - 3 = 2.
        // Three or fewer hide the "more" text.
        if (!Utils.isEmpty(scheduleList) && scheduleList.size() > 3) {
            updateMoreScheduleText(true, scheduleList.size() - 3);
        } else {
            hideMoreSchedule(false);
        }
    }

    @Override
    public void onScheduleResult(ArrayList<ScheduleDayInfo> scheduleDayInfos) {
        calendarView.updateSchedule(scheduleDayInfos);

        if (firstLoad) {
            calendarView.showTodaySchedule();
            firstLoad = false;
        }
    }

    @Override
    public void onChangedMonth() {
        // Cancelling before requesting again keeps the old task from being orphaned when
        // scheduleTaskId is overwritten.
        WidgetHelper.getInstance().cancelGetScheduleTask(scheduleTaskId);
        requestSchedule();
    }
}
