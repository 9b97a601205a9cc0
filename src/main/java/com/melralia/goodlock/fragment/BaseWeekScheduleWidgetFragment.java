/*
 * Shows the current date and, depending on the widget's scheduleShowType option, one of three
 * schedule modes: a week of schedules with a day-picking calendar (1), only today's schedules (0),
 * or no schedule (any other value, including -1 when no widget data is loaded). Setup runs
 * initValue first, which loads mWidgetData and the week bounds. initViews then binds the views,
 * fills in the date and starts a schedule request. While the fragment is resumed, a time receiver
 * checks each minute whether the day or week has rolled over and refreshes the dates and
 * schedules. Results come back through onScheduleResult and are passed to the subclass's
 * onSchedule.
 */
package com.melralia.goodlock.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.WidgetUtils;
import com.melralia.goodlock.view.WeekCalendarScheduleView;
import com.melralia.goodlock.widget.helper.ScheduleWidgetHelper;
import com.melralia.goodlock.widget.helper.WidgetHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Subclasses supply getWidgetClassName and onSchedule. getWidgetClassName keys both the stored
 * widget data and the DB change filter, and onSchedule renders the fetched list. addSchedule is an
 * optional hook for showing the schedules of one day.
 */
public abstract class BaseWeekScheduleWidgetFragment extends BaseWidgetFragment implements ScheduleWidgetHelper.OnScheduleListener, WeekCalendarScheduleView.OnClickDayListener, View.OnClickListener {
    private static final String weekLogTag = "BaseWeekScheduleWidgetFragment";

    protected LinearLayout mWidgetLayout;
    protected TextView mDateTxt, mDateTxtForNoShowSchedule;
    private TextView moreScheduleTxt;
    /**
     * mTodayCal holds the current moment and is replaced on every time broadcast.
     * mSelectedCalendar is only read in this class, as the day passed to the more-schedule popup.
     */
    protected Calendar mTodayCal = Calendar.getInstance(), mSelectedCalendar;

    /**
     * Passed with mSelectedCalendar to the more-schedule popup, which is not opened when
     * startSchedulePopupListActivity finds this list empty.
     */
    protected ArrayList<ScheduleDayInfo> mDayScheduleList;

    protected static final int MAX_SCHEDULE_COUNT = 6;
    /**
     * Id returned by the latest getSchedule call. Each new request overwrites it, so onDestroyView
     * can cancel only the most recent one.
     */
    protected int mScheduleRequestSequenceId;
    protected LinearLayout mScheduleInfoLayout;
    protected WidgetData mWidgetData;
    protected WeekCalendarScheduleView mWeekCalendarScheduleView;


    // 일주일치 일정
    protected long mStartWeekTime = 0, mEndWeekTime = 0;

    /**
     * Registered in onResume and removed in onPause, so date checks run only while the fragment is
     * resumed. ACTION_TIME_TICK arrives once a minute, and ACTION_TIME_CHANGED arrives when the
     * clock is set.
     */
    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            Logger.d(weekLogTag, "onReceive() action: " + action);

            if (Intent.ACTION_TIME_TICK.equals(action)
                    || Intent.ACTION_TIME_CHANGED.equals(action)) {
                updateDateIfChangeDate();
            }
        }
    };

    /**
     * <pre>
     *     주 또는 날짜가 변경되었으면 날짜 값과 일정을 갱신
     * </pre>
     */
    protected void updateDateIfChangeDate() {
        Calendar todayCal = Calendar.getInstance();

        // One millisecond before midnight of the week's first day, so it can match the
        // 23:59:59.999 stamp that initDateValue stores in mStartWeekTime. If the two values ever
        // differed, every tick would take the week-change branch and reload the schedules.
        long startTimeForWeek = DateUtils.getStartTimeOfDay(DateUtils.getFirstDayOfWeek(todayCal)) - 1;

        // A new week needs new bounds and a full reload, because the range queried earlier no
        // longer covers today.
        if (mStartWeekTime != startTimeForWeek) {
            Logger.d(weekLogTag, "Changed week~");
            mTodayCal = todayCal;

            initDateValue();


            if (mWeekCalendarScheduleView != null) {
                mWeekCalendarScheduleView.addScheduleInfo(mTodayCal);
            }

            // 날짜도 변경되었으므로 일정 업데이트
            updateSchedule();
        } else if (todayCal.get(Calendar.DAY_OF_MONTH) != mTodayCal.get(Calendar.DAY_OF_MONTH)) {
            // Within one week no two days share a DAY_OF_MONTH, so once the week test has passed,
            // this test alone detects a day change.
            Logger.d(weekLogTag, "Changed day~");
            mTodayCal = todayCal;
            initDateValue();
            if (mWeekCalendarScheduleView != null) {
                mWeekCalendarScheduleView.addScheduleInfo(mTodayCal);
            }

            // Week mode already holds the whole week's schedules. It therefore shows today's
            // entries and reselects today in the calendar instead of fetching again. Today-only
            // mode re-queries, and with schedules off, updateSchedule returns at once.
            if (getScheduleShowType() == 1) {
                addSchedule(DateUtils.getEndTimeOfDay(mTodayCal));
                if (mWeekCalendarScheduleView != null) {
                    mWeekCalendarScheduleView.setSelectTodayTxt();
                }
            } else {
                // 날짜도 변경되었으므로 일정 업데이트
                updateSchedule();
            }
        } else {
            // Same day, so only the stored moment is refreshed before updateDate redraws the text.
            mTodayCal = todayCal;
        }

        // Runs in every branch, so the displayed time follows each minute tick.
        updateDate();
    }

    protected String getDateTimeStr() {
        return DateUtils.getDateTimeStr(getActivity(), mTodayCal);
    }

    /**
     * Sets mStartWeekTime to 23:59:59.999 on the day before the week's first day, and mEndWeekTime
     * to exactly seven days later. For a week that getFirstDayOfWeek starts on Sunday, the range
     * runs from the preceding Saturday 23:59:59.999 to the following Saturday 23:59:59.999, which
     * covers Sunday through Saturday. It reads mTodayCal, so it is rerun whenever that value is
     * replaced.
     */
    protected void initDateValue() {
        Calendar weekCal = DateUtils.getFirstDayOfWeek(mTodayCal);
        weekCal.add(Calendar.DAY_OF_MONTH, -1);

        weekCal.set(Calendar.HOUR_OF_DAY, 23);
        weekCal.set(Calendar.MINUTE, 59);
        weekCal.set(Calendar.SECOND, 59);
        weekCal.set(Calendar.MILLISECOND, 999);

        mStartWeekTime = weekCal.getTimeInMillis();
        Calendar endWeekCal = (Calendar) weekCal.clone();
        endWeekCal.add(Calendar.DAY_OF_MONTH, 7);


        mEndWeekTime = endWeekCal.getTimeInMillis();
    }

    /**
     * Must run after initViews, which assigns moreScheduleTxt and the week view. Before that both
     * are null and no listener is attached.
     */
    protected void initListener() {
        if (mWidgetData == null) {
            return;
        }

        if (moreScheduleTxt != null) {
            moreScheduleTxt.setOnClickListener(this);
        }

        if (mWeekCalendarScheduleView != null) {
            mWeekCalendarScheduleView.setOnClickDayListener(this);
        }
    }

    /**
     * Saved state takes priority, so a recreated fragment keeps the data stored under
     * "widget_data" by onSaveInstanceState. Otherwise the data is looked up by the subclass's
     * class name. The week bounds are computed here so they already exist when initViews calls
     * updateSchedule.
     */
    protected void initValue(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mWidgetData = savedInstanceState.getParcelable("widget_data");
        } else {
            mWidgetData = AppDataMgr.getInstance().getWidgetData(getWidgetClassName());
        }

        initDateValue();
    }

    /**
     * Used both to load this widget's data and, in onChanged, to accept only DB updates for this
     * widget.
     */
    protected abstract String getWidgetClassName();

    @Override
    protected void initViews() {
        // Without widget data no view is bound, and the rest of the setup is skipped.
        if (mWidgetData == null) {
            return;
        }

        mWidgetLayout = (LinearLayout) mMainView.findViewById(R.id.widget_layout);
        mDateTxt = (TextView) mMainView.findViewById(R.id.date_mm_dd_aaa_txt);
        mDateTxtForNoShowSchedule = (TextView) mMainView.findViewById(R.id.date_mm_dd_aaa_txt_for_no_show_schedule);
        mScheduleInfoLayout = (LinearLayout) mMainView.findViewById(R.id.schedule_info_layout);
        moreScheduleTxt = (TextView) mMainView.findViewById(R.id.more_schedule_txt);
        mWeekCalendarScheduleView = (WeekCalendarScheduleView) mMainView.findViewById(R.id.week_calendar_schedule_view);

        if (mWeekCalendarScheduleView != null) {
            mWeekCalendarScheduleView.addScheduleInfo(mTodayCal);
        }
        updateDate();

        // Starts hidden until a caller passes true to showMoreScheduleTxt.
        showMoreScheduleTxt(false);

        if (isEnableSchedule()) {
            setScheduleInfoLayoutVisible(true);
            updateSchedule();
        } else {
            setScheduleInfoLayoutVisible(false);
        }

        updateWidgetLayoutParams();

        // The base call sets the bottom padding on mMainView and then calls updateBottomMargin.
        // This class overrides updateBottomMargin to reapply the layout rules.
        super.initViews();
    }

    /**
     * <pre>
     *     일정 정보 layout visible
     * </pre>
     */
    private void setScheduleInfoLayoutVisible(boolean visible) {
        if (mScheduleInfoLayout != null) {
            mScheduleInfoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Reacts only to Update notifications for a WidgetData whose class name matches this widget.
     * The new object replaces mWidgetData, so a changed scheduleShowType takes effect in the
     * refresh that follows.
     */
    @Override
    public void onChanged(BaseDBConnector.NotifyType notifyType, BaseData element) {
        super.onChanged(notifyType, element);

        if (element instanceof WidgetData) {
            WidgetData data = (WidgetData) element;
            if (notifyType == BaseDBConnector.NotifyType.Update && getWidgetClassName().equals(data.getClassName())) {
                mWidgetData = data;
                updateWidget();
            }

        }
    }

    /**
     * Runs on the UI thread because it touches views. This override does not call the base
     * handler, so here only the two bottom-info keys refresh the widget and its margins.
     */
    @Override
    public void onChanged(String key, Object value) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("is_disable_left_bottom_info".equals(key)
                        || "is_disable_right_bottom_info".equals(key)) {
                    updateWidget();
                    updateBottomMargin();
                }
            }
        });

    }

    /**
     * Reapplies the scheduleShowType option: when schedules are enabled it shows the schedule area
     * and re-queries, otherwise it hides the area. In both cases it then repositions the layout.
     */
    protected void updateWidget() {
        if (isEnableSchedule()) {
            setScheduleInfoLayoutVisible(true);
            updateSchedule();
        } else {
            setScheduleInfoLayoutVisible(false);
        }

        updateWidgetLayoutParams();
    }

    protected void showDateTxt(boolean visible) {
        mDateTxt.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Types 0 and 1 show schedules. Any other value hides them, including the -1 that
     * getScheduleShowType returns when mWidgetData is null.
     */
    protected boolean isEnableSchedule() {
        int scheduleShowType = getScheduleShowType();
        return (scheduleShowType == 1 || scheduleShowType == 0);
    }

    private int getScheduleShowType() {
        int type = -1;

        if (mWidgetData != null) {
            type = WidgetUtils.getCurrentIntValue(mWidgetData.getOption(), "scheduleShowType");
        }

        return type;
    }

    /**
     * Empty hook. onClickDay passes the tapped day's time, and the day-change branch passes the
     * end of today.
     */
    protected void addSchedule(long selectedTimeInMillis) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The immediate check catches any day or week change that happened while the fragment was
        // paused.
        registerReceiver();
        updateDateIfChangeDate();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterTimeReceiver();
    }

    /**
     * Any exception, such as the one for a receiver that was never registered, is printed and
     * ignored, so onPause still completes.
     */
    private void unregisterTimeReceiver() {
        try {
            getActivity().unregisterReceiver(timeChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        getActivity().registerReceiver(timeChangeReceiver, filter);
    }

    /**
     * <pre>
     *     날짜 update
     * </pre>
     */
    private void updateDate() {
        // The whole update sits in a try block, so a missing view or activity only prints a stack
        // trace.
        try {
            String dateTimeStr = getDateTimeStr();
            mDateTxt.setText(dateTimeStr);
            if (mDateTxtForNoShowSchedule != null) {
                mDateTxtForNoShowSchedule.setText(dateTimeStr);
            }

            // Only one of the two date views is visible: mDateTxt beside the schedule area, or the
            // alternate text when schedules are off.
            if (isEnableSchedule()) {
                showDateTxt(true);
                if (mDateTxtForNoShowSchedule != null) {
                    mDateTxtForNoShowSchedule.setVisibility(View.GONE);
                }
            } else {
                showDateTxt(false);
                if (mDateTxtForNoShowSchedule != null) {
                    mDateTxtForNoShowSchedule.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a request whose result arrives through onScheduleResult. The returned id replaces the
     * earlier one.
     */
    protected void updateSchedule() {
        if (mWidgetData == null || !isEnableSchedule()) {
            return;
        }

        int type = WidgetUtils.getCurrentIntValue(mWidgetData.getOption(), "scheduleShowType");


        if (type == 1) {
            // Week mode queries the bounds set by initDateValue.
            mScheduleRequestSequenceId = WidgetHelper.getInstance().getSchedule(mStartWeekTime, mEndWeekTime, this);
        } else if (type == 0) {
            // Today-only mode queries from 23:59:59 yesterday to 23:59:59 today; at a current time
            // of 14:05, for example, that is the range from the previous night to tonight.
            // MILLISECOND keeps the value from mTodayCal at both ends.
            Calendar startTimeCal = (Calendar) mTodayCal.clone();
            startTimeCal.add(Calendar.DAY_OF_MONTH, -1);
            startTimeCal.set(Calendar.HOUR_OF_DAY, 23);
            startTimeCal.set(Calendar.MINUTE, 59);
            startTimeCal.set(Calendar.SECOND, 59);

            long startTime = startTimeCal.getTimeInMillis();

            startTimeCal.add(Calendar.DAY_OF_MONTH, 1);
            long endTime = startTimeCal.getTimeInMillis();

            mScheduleRequestSequenceId = WidgetHelper.getInstance().getSchedule(startTime, endTime, this);
        }
    }

    @Override
    public void onScheduleResult(ArrayList<ScheduleDayInfo> list) {
        // The result is dropped once the fragment is no longer attached, because onSchedule works
        // with views and resources.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        onSchedule(list);
    }

    protected abstract void onSchedule(ArrayList<ScheduleDayInfo> list);

    protected void showMoreScheduleTxt(boolean visible) {
        showMoreScheduleTxt(visible, 0);
    }

    /**
     * A count above zero selects the text that includes the number. Zero or less selects the plain
     * text.
     */
    protected void showMoreScheduleTxt(boolean visible, int count) {
        if (moreScheduleTxt == null) {
            return;
        }

        if (visible) {
            moreScheduleTxt.setVisibility(View.VISIBLE);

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
    public void onClickDay(int position, long timeInMillis) {
        addSchedule(timeInMillis);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_schedule_txt:
                // Opens nothing when mDayScheduleList is empty.
                startSchedulePopupListActivity(mSelectedCalendar, mDayScheduleList);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(weekLogTag, "onDestroyView()");
        // Cancels the request stored in mScheduleRequestSequenceId, which is the last one started
        // by updateSchedule.
        WidgetHelper.getInstance().cancelGetScheduleTask(mScheduleRequestSequenceId);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Pairs with initValue, which reads the same "widget_data" key when the fragment is
        // recreated.
        outState.putParcelable("widget_data", mWidgetData);
    }

    @Override
    protected void registerDBListener() {
        super.unregisterDBListener();

        // Called from the base onCreate. The listener is removed in onDestroy through
        // unregisterDBListener.
        DBMgr.getInstance().getWidgetDBConnector().addListener(this);
    }


    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();

        DBMgr.getInstance().getWidgetDBConnector().removeListener(this);
    }

    @Override
    protected void updateBottomMargin() {
        super.updateBottomMargin();

        // The layout rules and top padding depend on the bottom-info settings, so they are
        // recomputed along with the margin.
        updateWidgetLayoutParams();
    }

    /**
     * <pre>
     *     일정 표시 타입에 따라 위젯 layout 위치와 padding 조정
     * </pre>
     */
    protected void updateWidgetLayoutParams() {
        // mWidgetLayout is bound only after initViews has found mWidgetData, so the option lookup
        // below has data to read.
        if (mWidgetLayout == null || !isAdded()) {
            return;
        }

        int scheduleType = WidgetUtils.getCurrentIntValue(mWidgetData.getOption(), "scheduleShowType");

        // Week mode places the layout above the week calendar and centers it horizontally. The
        // other modes hide the calendar and center the layout in the parent.
        if (scheduleType == 1) {
            mWeekCalendarScheduleView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWidgetLayout.getLayoutParams();
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ABOVE, R.id.week_calendar_schedule_view);
            mWidgetLayout.setLayoutParams(params);

            // Extra top padding applies only when both bottom info items are disabled. Otherwise
            // the padding is reset to zero so that an earlier value does not remain.
            if (AppDataMgr.getInstance().isDisableLeftBottomInfo() && AppDataMgr.getInstance().isDisableRightBottomInfo()) {
                int topPadding = getResources().getDimensionPixelSize(R.dimen.widget_clock_bottom_handle_left_right_disable_top_padding);
                mWidgetLayout.setPadding(0, topPadding, 0, 0);
            } else {
                mWidgetLayout.setPadding(0, 0, 0, 0);
            }

        } else if (scheduleType == 0) {
            mWeekCalendarScheduleView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWidgetLayout.getLayoutParams();
            params.removeRule(RelativeLayout.ABOVE);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mWidgetLayout.setLayoutParams(params);

            if (AppDataMgr.getInstance().isDisableLeftBottomInfo() && AppDataMgr.getInstance().isDisableRightBottomInfo()) {
                int topPadding = getResources().getDimensionPixelSize(R.dimen.widget_clock_bottom_handle_left_right_disable_top_padding);
                mWidgetLayout.setPadding(0, topPadding, 0, 0);
            } else {
                mWidgetLayout.setPadding(0, 0, 0, 0);
            }
        } else {
            mWeekCalendarScheduleView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWidgetLayout.getLayoutParams();
            params.removeRule(RelativeLayout.ABOVE);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mWidgetLayout.setLayoutParams(params);

            if (AppDataMgr.getInstance().isDisableLeftBottomInfo() && AppDataMgr.getInstance().isDisableRightBottomInfo()) {
                int topPadding = getResources().getDimensionPixelSize(R.dimen.widget_clock_bottom_handle_left_right_disable_top_padding);
                mWidgetLayout.setPadding(0, topPadding, 0, 0);
            } else {
                mWidgetLayout.setPadding(0, 0, 0, 0);
            }
        }
    }
}
