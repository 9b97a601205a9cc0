/*
 * Builds a clock widget screen on the shared base class and fills its schedule area with rows for
 * one day. onSchedule marks the week view with the received entries, computes the end of today
 * from the inherited mTodayCal, and calls addSchedule. addSchedule looks up that day's list and
 * hands it to populateScheduleViews, which inflates one capped row per entry into the inherited
 * mScheduleInfoLayout. The views and calendars used here are all inherited fields.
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

public class WidgetClockNeonFragment extends BaseClockWidgetFragment
{

    private static final String logTag = "WidgetClockNeonFragment";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.d(logTag, "kht onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.d(logTag, "kht onCreateView() ");

        // Inflates the neon layout detached from the container and stores it in mMainView before
        // the inherited setup steps run, returning that same root.
        mMainView = inflater.inflate(R.layout.gl_widget_clock_neon_fragment, container, false);
        initValue(savedInstanceState);
        initViews();
        initListener();


        return mMainView;
    }

    @Override
    protected void initViews()
    {
        super.initViews();
    }

    @Override
    protected void initListener()
    {
        super.initListener();
    }

    @Override
    protected void addSchedule(long endTimeOfDay)
    {
        // A fresh Calendar at endTimeOfDay is used only to read the day of month: an end time on
        // the 14th gives 14, and that number alone is the lookup key.
        mSelectedCalendar = Calendar.getInstance();
        mSelectedCalendar.setTimeInMillis(endTimeOfDay);
        ArrayList<ScheduleDayInfo> dayScheduleList = mWeekCalendarScheduleView.getScheduleListByDay(mSelectedCalendar.get(Calendar.DATE));

        // Rows are built first, then the more-text check sees the full list, and mDayScheduleList
        // keeps the full list rather than only the six shown.
        populateScheduleViews(dayScheduleList, endTimeOfDay);

        setCheckMoreTxtVisible(dayScheduleList);
        mDayScheduleList = dayScheduleList;
    }

    /**
     * 일정 view를 생성해 mScheduleInfoLayout에 추가한다 (최대 6개).
     */
    private void populateScheduleViews(ArrayList<ScheduleDayInfo> scheduleInfoList, long endTimeOfDay)
    {
        int index = 0;
        // With nine entries the loop stops after the sixth row, and with an empty list it adds
        // nothing.
        int limit = 6;

        // Clears earlier rows so a repeated call replaces the list instead of appending to it.
        mScheduleInfoLayout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (ScheduleDayInfo info : scheduleInfoList)
        {
            // 1. calendar_schedule_info_layout.xml을 inflate
            FrameLayout scheduleView = (FrameLayout) inflater.inflate(R.layout.calendar_schedule_info_layout, null, false);
            LinearLayout infoLayout = scheduleView.findViewById(R.id.info_layout);
            TextView scheduleTime = scheduleView.findViewById(R.id.schedule_time);
            TextView scheduleTitle = scheduleView.findViewById(R.id.schedule_title);
            View passDividerView = scheduleView.findViewById(R.id.past_divider_view);

            scheduleTime.setTextSize(15f);
            scheduleTitle.setTextSize(15f);


            // 1.1 topMargin 설정
            FrameLayout.LayoutParams infoLayoutParams = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
            // Only the first row gets the larger 18dp top margin, and each later row gets 3dp.
            if (index == 0)
            {
                infoLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_18dp);
            } else
            {
                infoLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_3dp);
            }
            infoLayout.setLayoutParams(infoLayoutParams);

            // 2.setScheduleTitle
            if (info.title == null || info.title.isEmpty())
            {
                scheduleTitle.setText(getString(R.string.widget_calendar_no_title));
            } else
            {
                scheduleTitle.setText(info.title);
            }

            Logger.d(logTag, "start time: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(info.startTime)));
            Logger.d(logTag, "end time: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(info.endTime)));
            Logger.d(logTag, "endTimeOfDay: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTimeOfDay)));
            // 3.시간 설정
            if (info.allDay != 1 && !info.isMultiDay)
            {
                // 종일 일정 or 멀티데이가 아닐때
                scheduleTime.setVisibility(View.VISIBLE);
                // A timed single-day entry of type Middle has its time hidden right after being
                // made visible, while other types show getTimeForTimeSchedule's text.
                if (info.getTimeScheduleType() == ScheduleDayInfo.TimeScheduleType.Middle)
                    scheduleTime.setVisibility(View.GONE);
                else
                    scheduleTime.setText(info.getTimeForTimeSchedule(getActivity()));
            } else
            {
                // All-day and multi-day rows carry no time text and draw the title in white.
                scheduleTime.setVisibility(View.GONE);
                scheduleTitle.setTextColor(Utils.getColor(getActivity(), R.color.white));
            }
            // Entries that are not all-day, multi-day ones included, take the past divider from
            // isPassTimeSchedule.
            if (info.allDay != 1)
            {
                if (info.isPassTimeSchedule())
                    passDividerView.setVisibility(View.VISIBLE);
                else
                    passDividerView.setVisibility(View.GONE);
            } else
            {
                // This depends only on endTimeOfDay, so every all-day row in one call gets the
                // same divider state.
                if (DateUtils.isLastTimeByDay(endTimeOfDay))
                    passDividerView.setVisibility(View.VISIBLE);
                else
                    passDividerView.setVisibility(View.GONE);
            }

            mScheduleInfoLayout.addView(scheduleView);
            index += 1;

            if (index == limit)
                break;
        }
    }

    @Override
    public void onSchedule(ArrayList<ScheduleDayInfo> dayArray)
    {
        // Indicators are applied before the rows for today are built, and setSelectTodayTxt runs
        // last.
        mWeekCalendarScheduleView.applyIndicator(dayArray);
        long endTimeOfDay = DateUtils.getEndTimeOfDay(mTodayCal);
        addSchedule(endTimeOfDay);
        mWeekCalendarScheduleView.setSelectTodayTxt();
    }

    @Override
    protected String getWidgetClassName()
    {
        // A string literal equal to the simple class name, so it does not follow a rename.
        return "WidgetClockNeonFragment";
    }
}
