/*
 * Builds the big clock widget screen, a date line plus rows for one day's calendar entries. The
 * class overrides three base hooks. isEnableSchedule returns false, updateWidgetLayoutParams has
 * an empty body, and showDateTxt always makes mDateTxt visible. getDateTimeStr builds the date
 * line from mTodayCal with one pattern for Korean and another for every other language. When
 * onSchedule runs, it marks the week view's indicators and hands the end of today to addSchedule.
 * addSchedule looks up that day's entries, draws up to six rows and stores the full list in
 * mDayScheduleList.
 */
package com.melralia.goodlock.fragment.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.fragment.BaseClockWidgetFragment;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WidgetClockBigFragment extends BaseClockWidgetFragment {
    /**
     * Simple class name, serving as the log tag and as the getWidgetClassName result.
     */
    private final static String logTag = WidgetClockBigFragment.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(logTag, "kht onCreate()");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(logTag, "kht onCreateView() ");

        // Not attached here; the fragment framework adds the returned view to its container.
        mMainView = inflater.inflate(R.layout.gl_widget_clock_new_1_fragment, container, false);

        // mMainView is set before the init steps, which run as values, views, then listeners.
        initValue(savedInstanceState);
        initViews();
        initListener();

        return mMainView;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initListener() {
        super.initListener();

    }


    @Override
    protected void updateWidgetLayoutParams() {
    }


    @Override
    protected boolean isEnableSchedule() {
        return false;
    }

    @Override
    protected void showDateTxt(boolean visible) {
        // visible is ignored. The date text is made visible on every call.
        mDateTxt.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getWidgetClassName() {
        return logTag;
    }

    @Override
    protected void onSchedule(ArrayList<ScheduleDayInfo> scheduleDayInfoArrayList) {
        // Indicators come from the full delivered list; the rows below come from the week view's
        // lookup for today's day.
        mWeekCalendarScheduleView.applyIndicator(scheduleDayInfoArrayList);
        addSchedule(DateUtils.getEndTimeOfDay(mTodayCal));


        mWeekCalendarScheduleView.setSelectTodayTxt();

    }

    @Override
    protected String getDateTimeStr() {
        String dateTimeStr;
        // The Korean pattern puts the year first and the full weekday name last. The other pattern
        // starts with the short weekday and short month name and ends with the four-digit year.
        // Both are joined by " / ".
        if (Utils.isKorean(getActivity())) {
            dateTimeStr = DateUtils.getDateFormat(mTodayCal.getTimeInMillis(), "yyyy / MM / dd / EEEE");
        } else {
            dateTimeStr = DateUtils.getDateFormat(mTodayCal.getTimeInMillis(), "E / MMM / dd / yyyy");
        }
        return dateTimeStr;
    }

    @Override
    protected void addSchedule(long selectedTimeInMillis) {
        mSelectedCalendar = Calendar.getInstance();
        mSelectedCalendar.setTimeInMillis(selectedTimeInMillis);

        // The week view is queried by day of month only, so a selected time on the 14th looks up
        // day 14.
        int day = mSelectedCalendar.get(Calendar.DAY_OF_MONTH);

        ArrayList<ScheduleDayInfo> scheduleDayInfoArrayList = mWeekCalendarScheduleView.getScheduleListByDay(day);
        // The full list, including entries beyond the six drawn rows, goes to
        // setCheckMoreTxtVisible and is kept in mDayScheduleList.
        renderScheduleList(scheduleDayInfoArrayList, selectedTimeInMillis);
        setCheckMoreTxtVisible(scheduleDayInfoArrayList);
        mDayScheduleList = scheduleDayInfoArrayList;
    }



    private void renderScheduleList(ArrayList<ScheduleDayInfo> scheduleDayInfoArrayList, long endTimeOfDay) {
        final int maxSize = 6;
        // Removing old rows first stops them from piling up across calls; with an empty list
        // nothing is added.
        mScheduleInfoLayout.removeAllViews();


        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int index = 0;
        for( ScheduleDayInfo scheduleDayInfo : scheduleDayInfoArrayList ) {

            // Inflated without a parent, so the row receives its layout params when addView
            // attaches it.
            FrameLayout frameLayout = (FrameLayout) mInflater.inflate(R.layout.calendar_schedule_info_layout, null, false);

            LinearLayout infoLayout = (LinearLayout) frameLayout.findViewById(R.id.info_layout);
            TextView scheduleTime = (TextView) frameLayout.findViewById(R.id.schedule_time);
            TextView scheduleTitle = (TextView) frameLayout.findViewById(R.id.schedule_title);
            View pastDividerView = frameLayout.findViewById(R.id.past_divider_view);

            // setTextSize(float) is in scaled pixels, so both labels use 15sp.
            scheduleTime.setTextSize(15);
            scheduleTitle.setTextSize(15);


            FrameLayout.LayoutParams infoParams = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
            // The first row gets an 18dp top gap and each later row 3dp.
            if( index == 0 ) {
                infoParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_18dp);
            } else {
                infoParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_3dp);
            }
            infoLayout.setLayoutParams(infoParams);

            String title = scheduleDayInfo.title;
            if (title == null || title.isEmpty()) {
                scheduleTitle.setText(getString(R.string.widget_calendar_no_title));
            }else {
                scheduleTitle.setText(scheduleDayInfo.title);
            }

            // Used only for the debug log lines; the rendered row ignores them.
            String startTimeStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(scheduleDayInfo.startTime));
            String endTimeStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(scheduleDayInfo.endTime));
            String endTimeOfDayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTimeOfDay));
            Logger.d(logTag, "start time: " + startTimeStr);
            Logger.d(logTag, "end time: " + endTimeStr);
            Logger.d(logTag, "endTimeOfDay: " + endTimeOfDayStr);


            // All-day or multi-day entries hide the time and show a white title; timed entries of
            // type Middle hide the time as well.
            if( scheduleDayInfo.allDay == 1 || scheduleDayInfo.isMultiDay) {

                // 하루종일
                scheduleTime.setVisibility(View.GONE);

                scheduleTitle.setTextColor(Utils.getColor(getActivity(), R.color.white));
            }else {
                scheduleTime.setVisibility(View.VISIBLE);

                if (scheduleDayInfo.getTimeScheduleType() == ScheduleDayInfo.TimeScheduleType.Middle) {
                    scheduleTime.setVisibility(View.GONE);
                } else {
                    // 시간 지정 요일별 달력에서 스케줄 시작시간 표시
                    String scheduleTimeStr = scheduleDayInfo.getTimeForTimeSchedule(getActivity());
                    scheduleTime.setText(scheduleTimeStr);
                }
            }

            // Non-all-day entries check isPassTimeSchedule themselves. All-day entries share one
            // answer from DateUtils.isLastTimeByDay on the selected time.
            if( scheduleDayInfo.allDay != 1) {
                if( scheduleDayInfo.isPassTimeSchedule() ) {
                    pastDividerView.setVisibility(View.VISIBLE);
                }else {
                    pastDividerView.setVisibility(View.GONE);
                }
            }else {
                if( DateUtils.isLastTimeByDay(endTimeOfDay) ) {
                    pastDividerView.setVisibility(View.VISIBLE);
                }else {
                    pastDividerView.setVisibility(View.GONE);
                }
            }

            mScheduleInfoLayout.addView(frameLayout);

            index++;
            // Breaks right after the sixth row is added, since index is incremented before the
            // check.
            if( index == maxSize) break;
        }
    }

}
