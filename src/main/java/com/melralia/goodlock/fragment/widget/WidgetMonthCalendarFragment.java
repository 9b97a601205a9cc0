/*
 * Shows a month calendar with a list of the selected day's schedules beneath it. Building the view
 * runs updateSchedule, which asks WidgetHelper for schedules spanning the CalendarView's listed
 * days and keeps the returned task id so a month change or view teardown can cancel it. Results
 * arrive in onScheduleResult, which marks them on the calendar and selects today once per view
 * lifetime. Clicking a day shows up to six schedule rows plus a label that opens the full list. A
 * time receiver, registered in onCreateView and unregistered in onDestroyView, keeps today's mark
 * current.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.DayInfo;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.fragment.BaseWidgetFragment;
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

public class WidgetMonthCalendarFragment extends BaseWidgetFragment implements ScheduleWidgetHelper.OnScheduleListener
        , CalendarView.OnCalendarListener, View.OnClickListener {

    private static final String TAG = "WidgetMonthCalendarFragment";

    private LinearLayout scheduleInfoLayout;
    private CalendarView calendarView;
    private TextView moreScheduleTxt;
    /**
     * Id returned by WidgetHelper.getSchedule for the latest request; onChangedMonth and
     * onDestroyView cancel it by this id.
     */
    private int scheduleTaskId;
    /**
     * Schedules of the last clicked day, kept whole rather than capped at six, so the more label
     * can pass every one to the popup list.
     */
    private ArrayList<ScheduleDayInfo> selectedSchedules;
    /**
     * Stays true until the first schedule result after view creation; onDestroyView resets it so a
     * recreated view selects today again.
     */
    private boolean showTodayPending = true;

    private void initValue() {
    }

    /**
     * Must run after initViews, which assigns moreScheduleTxt and calendarView.
     */
    private void initListener() {

        moreScheduleTxt.setOnClickListener(this);
        calendarView.setOnCalendarListener(this);
    }

    @Override
    protected void initViews() {
        // The views are bound before updateSchedule because it reads the day list from
        // calendarView.
        scheduleInfoLayout = (LinearLayout) mMainView.findViewById(R.id.schedule_info_layout);
        calendarView = (CalendarView) mMainView.findViewById(R.id.calendar_view);
        moreScheduleTxt = (TextView) mMainView.findViewById(R.id.more_schedule_txt);

        updateSchedule();
        super.initViews();
    }

    @Override
    public void onChanged(String key, Object val) {
        super.onChanged(key, val);

        // The margin change edits view layout params, so it is posted to the UI thread; only the
        // two bottom-info keys trigger it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if ("is_disable_left_bottom_info".equals(key)
                        || "is_disable_right_bottom_info".equals(key)) {

                    updateBottomMargin();
                }
            }
        });
    }

    @Override
    protected void updateBottomMargin() {
        super.updateBottomMargin();

        // Each condition below starts from or subtracts from widget_month_calendar_bottom_margin,
        // so with handle-area text shown and both bottom infos disabled, the margin is the base
        // minus both subtracted dimensions.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) calendarView.getLayoutParams();

        if (((GoodLockActivity) getActivity()).isShowTextOnHandleArea()) {
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_month_calendar_bottom_margin) -
                    getResources().getDimensionPixelSize(R.dimen.weather_not_visible_minus_bottom_margin);
            calendarView.setLayoutParams(layoutParams);

        } else {

            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_month_calendar_bottom_margin);
        }

        if (AppDataMgr.getInstance().isDisableLeftBottomInfo() && AppDataMgr.getInstance().isDisableRightBottomInfo()) {
            layoutParams.bottomMargin = layoutParams.bottomMargin - getResources().getDimensionPixelSize(R.dimen.widget_bottom_type_handle_left_right_disable);
        }

        calendarView.setLayoutParams(layoutParams);
    }

    private void updateSchedule() {
        // With no listed days no request is sent and scheduleTaskId keeps its previous value.
        ArrayList<DayInfo> dayList = calendarView.getDayInfoList();

        if (Utils.isEmpty(dayList)) {
            return;
        }

        // The window runs from the start of the first listed day to the end of the last, so every
        // visible cell can receive schedules.
        long startMillis = DateUtils.getStartTimeOfDay(dayList.get(0).getCalendar());
        long endMillis = DateUtils.getEndTimeOfDay(dayList.get(dayList.size() - 1).getCalendar());

        // Results come back to this fragment through onScheduleResult.
        scheduleTaskId = WidgetHelper.getInstance().getSchedule(startMillis, endMillis, this);

        if (AppDataMgr.getInstance().isDevMode()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Logger.d(TAG, "schedule start: " + sdf.format(new Date(startMillis)));
            Logger.d(TAG, "schedule end: " + sdf.format(new Date(endMillis)));
        }
    }

    @Override
    public void onChangedMonth() {
        // Cancels the earlier request by its id before a request for the new month's day range
        // replaces it.
        WidgetHelper.getInstance().cancelGetScheduleTask(scheduleTaskId);

        updateSchedule();
    }

    @Override
    public void onClickDay(Calendar calendar, ArrayList<ScheduleDayInfo> scheduleDayInfos) {
        if (AppDataMgr.getInstance().isDevMode()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            String selectedDay = sdf.format(calendar.getTimeInMillis());

            Logger.d(TAG, "onClickDay() " + selectedDay);

            if (!Utils.isEmpty(scheduleDayInfos)) {
                for (ScheduleDayInfo info : scheduleDayInfos) {
                    Logger.d(TAG, "schedule title: " + info.title);
                }
            } else {
                Logger.d(TAG, "Not exist schedule.");
            }
        }


        // Kept for onClick, which hands the full list to the popup even when only six rows are
        // drawn.
        selectedSchedules = scheduleDayInfos;
        // The end of the clicked day is passed so all-day rows can decide whether to show the past
        // divider.
        addScheduleViews(scheduleDayInfos, DateUtils.getEndTimeOfDay(calendar));

        // The isEmpty check guards null before size(); for example 9 schedules draw six rows and a
        // label with count 3, while 0 to 6 hide the label.
        if (!Utils.isEmpty(scheduleDayInfos) && scheduleDayInfos.size() > 6) {

            showMoreScheduleTxt(true, scheduleDayInfos.size() - 6);
        } else {
            showMoreScheduleTxt(false);
        }
    }

    private void addScheduleViews(ArrayList<ScheduleDayInfo> scheduleDayInfos, long endTimeOfDay) {
        // Rows are cleared first, so a null or empty list leaves the area blank.
        scheduleInfoLayout.removeAllViews();

        if (Utils.isEmpty(scheduleDayInfos)) {
            return;
        }

        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Counts rows added; the loop stops after the sixth, matching the limit of 6 used in
        // onClickDay.
        int index = 0;
        for (ScheduleDayInfo info : scheduleDayInfos) {
            FrameLayout scheduleInfoView = (FrameLayout) factory.inflate(R.layout.calendar_schedule_info_layout, null, false);
            LinearLayout infoLayout = (LinearLayout) scheduleInfoView.findViewById(R.id.info_layout);
            TextView scheduleTime = (TextView) scheduleInfoView.findViewById(R.id.schedule_time);
            TextView scheduleTitle = (TextView) scheduleInfoView.findViewById(R.id.schedule_title);
            View passDividerView = scheduleInfoView.findViewById(R.id.past_divider_view);

            scheduleTime.setTextSize(15);
            scheduleTitle.setTextSize(15);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();

            // 첫번째 layout만 top margin 조정한다.
            if (index == 0) {
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_calendar_schedule_top_margin_first);
            } else {
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_flip_clock_schedule_top_margin);
            }

            infoLayout.setLayoutParams(layoutParams);


            if (info.title == null || info.title.isEmpty()) {
                scheduleTitle.setText(getString(R.string.widget_calendar_no_title));
            } else {
                scheduleTitle.setText(info.title);
            }

            // These dates are logged for every row, without the dev-mode check used elsewhere.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd");
            Logger.d(TAG, "start time: " + sdf.format(new Date(info.startTime)));
            Logger.d(TAG, "end time: " + sdf.format(new Date(info.endTime)));
            Logger.d(TAG, "endTimeOfDay: " + sdf.format(new Date(endTimeOfDay)));

            // all day 이거나 multi day schedule 일때는 time은 표시하지 않는다.
            if (info.allDay == 1 || info.isMultiDay) {
                scheduleTime.setVisibility(View.GONE);
                scheduleTitle.setTextColor(Utils.getColor(getActivity(), R.color.white));

            } else {
                // timed event schedule 일때는 시작/종료 시간을 표시한다.
                scheduleTime.setVisibility(View.VISIBLE);

                // A timed schedule of type Middle also hides its time, leaving only the title.
                if (info.getTimeScheduleType() == ScheduleDayInfo.TimeScheduleType.Middle) {
                    scheduleTime.setVisibility(View.GONE);
                } else {
                    scheduleTime.setText(info.getTimeForTimeSchedule(getActivity()));
                }
            }

            // All-day rows show the divider from whether the selected day's end time has passed;
            // timed rows ask the schedule itself.
            if (info.allDay == 1) {
                passDividerView.setVisibility(DateUtils.isLastTimeByDay(endTimeOfDay) ? View.VISIBLE : View.GONE);
            } else {
                passDividerView.setVisibility(info.isPassTimeSchedule() ? View.VISIBLE : View.GONE);
            }

            scheduleInfoLayout.addView(scheduleInfoView);
            index++;

            if (index == 6) {
                break;
            }
        }
    }

    /**
     * Always hides the label: it forwards false with count -1 whatever show holds.
     */
    private void showMoreScheduleTxt(boolean show) {
        showMoreScheduleTxt(false, -1);
    }

    private void showMoreScheduleTxt(boolean show, int count) {
        if (show) {
            moreScheduleTxt.setVisibility(View.VISIBLE);

            // A positive count picks the counted text; otherwise the plain text is used.
            if (count > 0) {
                moreScheduleTxt.setText(getResources().getString(R.string.more_schedule_txt_for_count, count));
            } else {
                moreScheduleTxt.setText(getResources().getString(R.string.more_schedule_txt));
            }
        } else {
            moreScheduleTxt.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(TAG, "dev onCreateView() ");
        mMainView = inflater.inflate(R.layout.gl_widget_month_calendar_fragment,
                container, false);

        // Registering here pairs with the unregister in onDestroyView, giving one registration per
        // view lifetime.
        registerReceiver();
        initValue();
        initViews();
        initListener();

        mMainView.setTag(WidgetMonthCalendarFragment.class.getSimpleName());

        return mMainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView()");

        unregisterTimeReceiver();

        // Cancels any schedule request still pending so its result is not expected after the view
        // is gone.
        WidgetHelper.getInstance().cancelGetScheduleTask(scheduleTaskId);

        showTodayPending = true;
    }

    private void unregisterTimeReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // catching it lets teardown continue.
        try {
            getActivity().unregisterReceiver(timeReceiver);

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_schedule_txt) {
            // Opens the full list for the selected day, including schedules past the sixth row.
            startSchedulePopupListActivity(calendarView.getSelectedDayCalendar(), selectedSchedules);
        }
    }

    @Override
    public void onScheduleResult(ArrayList<ScheduleDayInfo> scheduleDayInfos) {
        // Every result refreshes the calendar's schedule marks; selecting today happens only on
        // the first result after view creation.
        calendarView.updateSchedule(scheduleDayInfos);

        // 초기 화면에 스케줄 표시가 되도록 selecteDay를 오늘날짜로 설정한다.
        if (showTodayPending) {
            calendarView.showTodaySchedule();
            showTodayPending = false;
        }
    }

    private void registerReceiver() {
        // ACTION_TIME_TICK arrives each minute and ACTION_TIME_CHANGED when the clock is set, so a
        // day rollover is seen within a minute.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);

        getActivity().registerReceiver(timeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A null intent carries no action, so it is ignored.
            if (intent == null) {
                return;
            }

            String action = intent.getAction();

            Logger.d(TAG, "onReceive() action: " + action);

            if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
                updateDateIfChangeDate();
            }
        }
    };

    /**
     * Moves today's mark only when the current date is in the displayed month; for example, with
     * March shown and the clock passing into April 1, it returns without changes.
     */
    private void updateDateIfChangeDate() {
        Calendar calendar = Calendar.getInstance();

        if (!DateUtils.isSameMonth(calendar, calendarView.getThisMonthCalendar())) {
            return;
        }

        calendarView.setTodayCalendar(calendar);
    }
}
