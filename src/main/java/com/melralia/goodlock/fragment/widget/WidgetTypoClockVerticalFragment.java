/*
 * Shows the current hour, minute and date as text and, when the widget's position option is 1, a
 * list of today's schedules under them. The widget data comes from the saved state or from
 * AppDataMgr under this class's simple name, and matching database notifications replace it.
 * updateWidget lays out the view for the position, draws the time and, in position 1, starts an
 * asynchronous schedule request. That request reports back through onScheduleResult, which
 * filters, sorts and draws at most six rows, plus a "more" text that opens the popup. The time is
 * redrawn on resume and on each time tick or time change broadcast, which is registered in
 * onResume and removed in onPause.
 */
package com.melralia.goodlock.fragment.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melralia.goodlock.R;
import com.melralia.goodlock.ScheduleListPopupActivity;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.BaseWidgetFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;
import com.melralia.goodlock.widget.helper.ScheduleWidgetHelper;
import com.melralia.goodlock.widget.helper.WidgetHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Acts as its own schedule listener, so WidgetHelper returns results to onScheduleResult, and as
 * the click listener for the "more" text.
 */
public class WidgetTypoClockVerticalFragment extends BaseWidgetFragment implements ScheduleWidgetHelper.OnScheduleListener, View.OnClickListener {
    private static final String TAG = WidgetTypoClockVerticalFragment.class.getSimpleName();
    // Data
    private ArrayList<ScheduleDayInfo> displayedSchedules;
    /**
     * The option field holds the "position" value that decides the layout. It must be set before
     * initViews runs, because updateWidget reads it through getPosition.
     */
    private WidgetData widgetData;
    /**
     * Set only by getScheduleInfo, which runs only in position 1. In other positions it stays 0
     * when onDestroyView passes it to cancelGetScheduleTask.
     */
    private int scheduleTaskId;

    // Layout
    private LinearLayout timeAndDateLayout;
    private LinearLayout scheduleLayout;
    private TextView timeHourText;
    private TextView timeMinuteText;
    private TextView dateText;
    private LinearLayout scheduleInfoLayout;
    private TextView moreScheduleText;

    // Etc
    private Calendar calendar = Calendar.getInstance();

    /**
     * Registered in onResume and unregistered in onPause, so the clock text only follows the
     * system clock while the fragment is resumed.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();

            Logger.d(TAG, "onReceive() action: " + action);

            // Both actions redraw from the current clock; nothing is read from the intent apart
            // from its action.
            if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
                updateDateIfChangeDate();
            }
        }
    };

    /**
     * Puts multi-day items before single-day ones; two of the same kind compare equal.
     */
    Comparator<ScheduleDayInfo> multiDayComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo lhs, ScheduleDayInfo rhs) {
            boolean isLhsMultiDay = lhs.isMultiDay;
            boolean isRhsMultiDay = rhs.isMultiDay;

            if (isLhsMultiDay && !isRhsMultiDay) {
                return -1;
            } else if (!isLhsMultiDay && isRhsMultiDay) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Orders by start time in ascending milliseconds.
     */
    Comparator<ScheduleDayInfo> startTimeComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo lhs, ScheduleDayInfo rhs) {
            long lhsStartTime = lhs.startTime;
            long rhsStartTime = rhs.startTime;

            if (lhsStartTime < rhsStartTime) {
                return -1;
            } else if (lhsStartTime > rhsStartTime) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Orders by a larger allDay value first, so an item with allDay 1 comes before one with 0.
     */
    Comparator<ScheduleDayInfo> allDayComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo lhs, ScheduleDayInfo rhs) {
            int isLhsAllDay = lhs.allDay;
            int isRhsAllDay = rhs.allDay;

            if (isLhsAllDay > isRhsAllDay) {
                return -1;
            } else if (isLhsAllDay < isRhsAllDay) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    @Override
    protected void registerDBListener() {
        super.registerDBListener();

        DBMgr.getInstance().getWidgetDBConnector().addListener(this);
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();

        DBMgr.getInstance().getWidgetDBConnector().removeListener(this);
    }

    /**
     * Only the two bottom-info keys trigger updateBottomMargin, and the check is posted with
     * runOnUiThread so any view work runs on the main thread.
     */
    @Override
    public void onChanged(String key, Object object) {
        super.onChanged(key, object);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("is_disable_left_bottom_info".equals(key) || "is_disable_right_bottom_info".equals(key)) {
                    updateBottomMargin();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the "more" text is handled; it opens the popup with the list stored by the last
        // onScheduleResult, stamped with the current time.
        switch (view.getId()) {
            case R.id.more_schedule_txt:
                startSchedulePopupListActivity(Calendar.getInstance(), displayedSchedules);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "kht onCreateView()");

        // initValue must run before initViews, because initViews calls updateWidget, which reads
        // widgetData.
        mMainView = inflater.inflate(R.layout.gl_widget_left_top_vertical_time_fragment, container, false);

        initValue(savedInstanceState);
        initViews();
        initListener();

        return mMainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws right away so the time is current after a pause, without waiting up to a minute
        // for the next tick.
        updateDateIfChangeDate();
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterTimeReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels the schedule request started by getScheduleInfo so its result is not handled
        // after the views are gone.
        WidgetHelper.getInstance().cancelGetScheduleTask(scheduleTaskId);
    }

    @Override
    protected void initViews() {
        // Layout
        timeAndDateLayout = mMainView.findViewById(R.id.time_and_date_layout);
        // Every view is looked up before updateWidget, since the layout, time and schedule code
        // all use these fields.
        scheduleLayout = mMainView.findViewById(R.id.schedule_layout);
        timeHourText = mMainView.findViewById(R.id.time_hh_txt);
        timeMinuteText = mMainView.findViewById(R.id.time_mm_txt);
        dateText = mMainView.findViewById(R.id.date_txt);
        scheduleInfoLayout = mMainView.findViewById(R.id.schedule_info_layout);
        moreScheduleText = mMainView.findViewById(R.id.more_schedule_txt);

        updateWidget();
        super.initViews();
    }

    private void initListener() {
        moreScheduleText.setOnClickListener(this);
    }

    /**
     * A restored bundle takes priority; otherwise the data is looked up by this class's simple
     * name, the same key onChanged matches against.
     */
    private void initValue(Bundle bundle) {
        // Data
        if (bundle != null) {
            widgetData = bundle.getParcelable("widget_data");
        } else {
            widgetData = AppDataMgr.getInstance().getWidgetData(this.getClass().getSimpleName());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored under the same "widget_data" key that initValue reads back.
        outState.putParcelable("widget_data", widgetData);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // Uses the overload that takes receiver flags and marks the receiver exported.
        getActivity().registerReceiver(timeTickReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    private void unregisterTimeReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch only prints the stack trace, so onPause still completes.
        try {
            getActivity().unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMoreScheduleTxt(boolean isMoreInfo) {
        showMoreScheduleTxt(isMoreInfo, 0);
    }

    private void updateDateIfChangeDate() {
        // Redraws with the current time on every call; no earlier date is kept or compared.
        Calendar currentDate = Calendar.getInstance();
        updateTime(currentDate.getTimeInMillis());
    }

    //======================================================================================================
    // Public Methods
    //======================================================================================================
    public void updateTime(long time) {
        try {
            // The first two characters are used as the hour and the next two as the minute, for
            // example "0905" gives "09" and "05". Any exception, such as a shorter string, is only
            // printed, and the previous text stays.
            String timeStr = DateUtils.getHourMinute(getActivity(), time);

            timeHourText.setText(timeStr.substring(0, 2));
            timeMinuteText.setText(timeStr.substring(2, 4));

            // Korean puts the month and day on the first line and the weekday on the second; other
            // locales show the weekday, then "MMM dd yyyy".
            if (Utils.isKorean(getActivity())) {
                dateText.setText(DateUtils.getDateFormat(time, "M월 dd일\nEEEE"));
            } else {
                dateText.setText(DateUtils.getDateFormat(time, "EEEE\nMMM dd yyyy"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateWidget() {
        // The layout is set first, so the schedule area is visible before schedules are requested
        // in position 1.
        updateLayoutByPosition();

        // Date
        Calendar currentDate = Calendar.getInstance();
        updateTime(currentDate.getTimeInMillis());

        // Position이 TOP일때, schedule update
        if (getPosition() == 1) {
            // Hides the "more" text until onScheduleResult decides whether it is needed.
            showMoreScheduleTxt(false);
            getScheduleInfo();
        }
    }

    private int getPosition() {
        // Reads the integer "position" from the widget option; 1 means top, and any other value
        // gives the centred layout.
        return WidgetUtils.getCurrentIntValue(widgetData.getOption(), "position");
    }

    private void updateLayoutByPosition() {
        if (widgetData != null) {
            // Top position: left-top gravity, 25dp left and 100dp top margins, and the schedule
            // area shown. Otherwise the block is centred, its bottom margin comes from a dimension
            // resource, and the schedule area is gone.
            if (getPosition() == 1) {
                LinearLayout widgetLayout = mMainView.findViewById(R.id.widget_layout);
                widgetLayout.setGravity(Gravity.LEFT | Gravity.TOP);

                LinearLayout.LayoutParams timeAndDateLayoutLayoutParams = (LinearLayout.LayoutParams) timeAndDateLayout.getLayoutParams();
                timeAndDateLayoutLayoutParams.leftMargin = Utils.getDipValue(getActivity(), 25);
                timeAndDateLayoutLayoutParams.topMargin = Utils.getDipValue(getActivity(), 100);
                timeAndDateLayoutLayoutParams.bottomMargin = Utils.getDipValue(getActivity(), 0);
                timeAndDateLayout.setLayoutParams(timeAndDateLayoutLayoutParams);

                scheduleLayout.setVisibility(View.VISIBLE);
            } else {
                LinearLayout widgetLayout = mMainView.findViewById(R.id.widget_layout);
                widgetLayout.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams timeAndDateLayoutLayoutParams = (LinearLayout.LayoutParams) timeAndDateLayout.getLayoutParams();
                timeAndDateLayoutLayoutParams.leftMargin = Utils.getDipValue(getActivity(), 0);
                timeAndDateLayoutLayoutParams.topMargin = Utils.getDipValue(getActivity(), 0);
                timeAndDateLayoutLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_typo_clock_vertical_bottom_margin);
                timeAndDateLayout.setLayoutParams(timeAndDateLayoutLayoutParams);

                scheduleLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType notifyType, BaseData data) {
        super.onChanged(notifyType, data);

        if (data instanceof WidgetData) {
            // The stored data is replaced only when the class name matches this fragment. The
            // widget is redrawn only for such an Update.
            WidgetData changedData = (WidgetData) data;

            // Notifications for other widget classes are ignored, so one widget's changes never
            // overwrite this fragment's data.
            if (this.getClass().getSimpleName().equals(changedData.getClassName())) {
                widgetData = changedData;
                if (notifyType == BaseDBConnector.NotifyType.Update) {
                    updateWidget();
                }
            }
        }
    }

    @Override
    protected void startSchedulePopupListActivity(Calendar calendar, ArrayList<ScheduleDayInfo> scheduleList) {
        // A null or empty list only logs and opens nothing.
        if (Utils.isEmpty(scheduleList)) {
            Logger.d(TAG, "Not exist data.");
            return;
        }

        Intent intent = new Intent(getActivity(), ScheduleListPopupActivity.class);
        // SINGLE_TOP reuses the popup if it is already on top instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("time", calendar.getTimeInMillis());
        intent.putExtra("schedule_list", scheduleList);
        startActivity(intent);
    }

    //======================================================================================================
    // Schedule
    //======================================================================================================
    private void getScheduleInfo() {
        // The range covers the whole day of the calendar field, which is set to the current time
        // on each request.
        calendar = Calendar.getInstance();
        // The returned id is kept so onDestroyView can cancel the request; the result comes back
        // through onScheduleResult.
        scheduleTaskId = WidgetHelper.getInstance().getSchedule(DateUtils.getStartTimeOfDay(calendar), DateUtils.getEndTimeOfDay(calendar), this);
    }

    @Override
    public void onScheduleResult(ArrayList<ScheduleDayInfo> result) {
        // A null or empty result only logs, leaving the earlier rows and "more" text as they were.
        if (result != null && result.size() != 0) {
            // Today 날짜와 일치하는 schedule list 별도로 추출
            int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            ArrayList<ScheduleDayInfo> infoList = new ArrayList<>();
            for (ScheduleDayInfo scheduleDayInfo : result) {
                // Only the day of the month is compared, so an entry is kept when its day field
                // equals today's number.
                if (scheduleDayInfo.day == today) {
                    infoList.add(scheduleDayInfo);
                }
            }

            Logger.e(TAG, "onScheduleResult() schedule size: " + infoList.size());

            // Collections.sort is stable, so the last sort is the primary key. The result is
            // all-day first, then by start time, with multi-day first among equal start times. For
            // example, a timed 8:00, a timed 9:00 and an all-day item end up as all-day, 8:00,
            // 9:00.
            Collections.sort(infoList, multiDayComparator);
            Collections.sort(infoList, startTimeComparator);
            Collections.sort(infoList, allDayComparator);
            // Passes the end of the day of the calendar set when the request was made.
            showScheduleInfos(infoList, DateUtils.getEndTimeOfDay(calendar));

            // Shown in the schedule popup on click
            this.displayedSchedules = infoList;

            // Matches the six-row limit in showScheduleInfos; for example, 9 entries draw 6 rows
            // and show the count text with 3.
            if (!Utils.isEmpty(infoList) && infoList.size() > 6) {
                int moreCount = infoList.size() - 6;
                showMoreScheduleTxt(true, moreCount);
            } else {
                showMoreScheduleTxt(false);
            }
        } else {
            Logger.e(TAG, "No schedule~");
        }
    }

    private void showScheduleInfos(ArrayList<ScheduleDayInfo> list, long endTimeOfDay) {
        // Clears the previous rows first, so each result replaces the list instead of adding to
        // it.
        scheduleInfoLayout.removeAllViews();

        int schedulePosition = 0;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (ScheduleDayInfo scheduleDayInfo : list) {
            // 일정 정보 그려줌
            FrameLayout scheduleInfoLayout1 = (FrameLayout) inflater.inflate(R.layout.calendar_schedule_info_layout, null, false);
            // Each entry gets a newly inflated row; scheduleInfoLayout1 is that row, while the
            // scheduleInfoLayout field is the container.
            LinearLayout infoLayout = scheduleInfoLayout1.findViewById(R.id.info_layout);
            TextView scheduleTimeText = scheduleInfoLayout1.findViewById(R.id.schedule_time);
            TextView scheduleTitleText = scheduleInfoLayout1.findViewById(R.id.schedule_title);
            View pastDividerView = scheduleInfoLayout1.findViewById(R.id.past_divider_view);

            FrameLayout.LayoutParams infoLayoutLayoutParams = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
            // The first row uses its own top-margin dimension; later rows use the flip-clock
            // schedule margin.
            if (schedulePosition == 0) {
                infoLayoutLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_time_schedule_top_margin_first);
            } else {
                infoLayoutLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_flip_clock_schedule_top_margin);
            }
            infoLayout.setLayoutParams(infoLayoutLayoutParams);

            // A null or empty title shows the "no title" string.
            if (scheduleDayInfo.title == null || scheduleDayInfo.title.isEmpty()) {
                scheduleTitleText.setText(getString(R.string.widget_calendar_no_title));
            } else {
                scheduleTitleText.setText(scheduleDayInfo.title);
            }

            // These formats only feed the debug log lines below.
            SimpleDateFormat startDate = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat endDate = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat endTimeOfDayDate = new SimpleDateFormat("yyyy-MM-dd");

            Logger.d(TAG, "start time: " + startDate.format(new Date(scheduleDayInfo.startTime)));
            Logger.d(TAG, "end time: " + endDate.format(new Date(scheduleDayInfo.endTime)));
            Logger.d(TAG, "endTimeOfDay: " + endTimeOfDayDate.format(new Date(endTimeOfDay)));

            // All-day and multi-day rows hide the time and use a white title. A timed row whose
            // type is Middle also hides the time; other timed rows show the text from
            // getTimeForTimeSchedule.
            if (scheduleDayInfo.allDay == 1 || scheduleDayInfo.isMultiDay) {
                scheduleTimeText.setVisibility(View.GONE);
                scheduleTitleText.setTextColor(Utils.getColor(getActivity(), R.color.white));
            } else {
                scheduleTimeText.setVisibility(View.VISIBLE);

                if (scheduleDayInfo.getTimeScheduleType() == ScheduleDayInfo.TimeScheduleType.Middle) {
                    scheduleTimeText.setVisibility(View.GONE);
                } else {
                    scheduleTimeText.setText(scheduleDayInfo.getTimeForTimeSchedule(getActivity()));
                }
            }

            if (scheduleDayInfo.allDay == 1) {
                // For all-day rows the past divider depends only on endTimeOfDay, so every all-day
                // row gets the same result; timed rows use their own isPassTimeSchedule.
                if (DateUtils.isLastTimeByDay(endTimeOfDay)) {
                    pastDividerView.setVisibility(View.VISIBLE);
                } else {
                    pastDividerView.setVisibility(View.GONE);
                }
            } else {
                if (scheduleDayInfo.isPassTimeSchedule()) {
                    pastDividerView.setVisibility(View.VISIBLE);
                } else {
                    pastDividerView.setVisibility(View.GONE);
                }
            }

            this.scheduleInfoLayout.addView(scheduleInfoLayout1);

            // limit
            schedulePosition++;
            // Stops after the sixth row, however long the list is.
            if (schedulePosition == 6) {
                break;
            }
        }
    }

    private void showMoreScheduleTxt(boolean isShow, int moreCount) {
        // A positive count uses the formatted count string; 0, as passed by the one-argument
        // overload, uses the plain "more" text.
        if (isShow) {
            moreScheduleText.setVisibility(View.VISIBLE);
            if (moreCount > 0) {
                moreScheduleText.setText(getResources().getString(R.string.more_schedule_txt_for_count, moreCount));
            } else {
                moreScheduleText.setText(getResources().getString(R.string.more_schedule_txt));
            }
        } else {
            moreScheduleText.setVisibility(View.GONE);
        }
    }
}
