/*
 * Fills a clock widget with the schedule rows for one day, taken from the week calendar view held
 * by the base class. onSchedule hands the full list to the week view's indicators and then calls
 * addSchedule with the end of today. addSchedule looks up that day's entries, rebuilds the row
 * container through populateScheduleInfo, updates the more-text state and keeps the list in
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

public class WidgetClockTreeFragment extends BaseClockWidgetFragment {


    private static final String TAG = "WidgetClockTreeFragment";

    @Override
    protected String getWidgetClassName() {
        return  "WidgetClockTreeFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "dev onCreate()");
    }

    /*
     *   View 초기화
     * */
    @Override
    protected void initViews() {
        super.initViews();

    }

    //   Listener 초기화
    @Override
    protected void initListener() {
        super.initListener();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(TAG, "dev onCreateView() ");

        // Inflated without attaching to container, because the fragment returns the view itself;
        // mMainView is set before values, views and listeners are initialized, in that order.
        mMainView = inflater.inflate(R.layout.gl_widget_basic_clock_wood_fragment, container, false);

        //프래그먼트 value 초기화
        initValue(savedInstanceState);
        //프래그먼트 UI View 초기화
        initViews();

        initListener();

        return mMainView;
    }



    @Override
    protected void addSchedule(long startTimeOfKoClock) {
        // The parameter name says start time, but onSchedule passes the end of today, and the same
        // instant reaches populateScheduleInfo as endTimeOfDay.
        mSelectedCalendar = Calendar.getInstance();
        mSelectedCalendar.setTimeInMillis(startTimeOfKoClock);

        // Entries are looked up by day of month only, for example 15 for any instant on the 15th.
        ArrayList<ScheduleDayInfo> tempList = mWeekCalendarScheduleView.getScheduleListByDay(mSelectedCalendar.get(Calendar.DAY_OF_MONTH));

        populateScheduleInfo(tempList, startTimeOfKoClock);
        // Gets the full list, not just the rows shown, so the row cap below does not limit what it
        // sees.
        setCheckMoreTxtVisible(tempList);
        mDayScheduleList = tempList;
    }

    // Shows at most 6 schedules of the selected day
    private void populateScheduleInfo(ArrayList<ScheduleDayInfo> list, long endTimeOfDay) {
        // Clearing first makes each call replace the rows; an empty list leaves the container
        // empty.
        mScheduleInfoLayout.removeAllViews();
        FrameLayout layout;
        TextView timeTxt;
        TextView titleTxt;
        View pastDividerView;

        LayoutInflater inflater = (LayoutInflater)getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int index = 0;
        for (ScheduleDayInfo scheduleDayInfo : list) {
            layout = (FrameLayout) inflater.inflate(R.layout.calendar_schedule_info_layout, null, false);
            LinearLayout infoLayout = (LinearLayout) layout.findViewById(R.id.info_layout);
            timeTxt = (TextView) layout.findViewById(R.id.schedule_time);
            titleTxt = (TextView) layout.findViewById(R.id.schedule_title);
            pastDividerView = layout.findViewById(R.id.past_divider_view);
            // Both texts are forced to 15 sp, whatever size the row layout declares.
            timeTxt.setTextSize(15.0F);
            titleTxt.setTextSize(15.0F);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
            // The first row gets an 18dp gap from the top of the container, later rows only 3dp.
            if (index == 0) {
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_18dp);
            } else {
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_3dp);
            }
            infoLayout.setLayoutParams(params);


            if (scheduleDayInfo.title == null || scheduleDayInfo.title.isEmpty()) {
                titleTxt.setText(getString(R.string.widget_calendar_no_title));
            } else {
                titleTxt.setText(scheduleDayInfo.title);
            }

            Logger.d(TAG, "start time: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(scheduleDayInfo.startTime)));
            Logger.d(TAG, "end time: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(scheduleDayInfo.endTime)));
            Logger.d(TAG, "endTimeOfDay: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTimeOfDay)));
            // All-day and multi-day entries hide the time and get a white title; a timed entry in
            // its Middle part also hides the time but keeps its title colour.
            if (scheduleDayInfo.allDay == 1 || scheduleDayInfo.isMultiDay) {
                timeTxt.setVisibility(View.GONE);
                titleTxt.setTextColor(Utils.getColor(getActivity(), R.color.white));
            } else {
                timeTxt.setVisibility(View.VISIBLE);
                if (scheduleDayInfo.getTimeScheduleType() == ScheduleDayInfo.TimeScheduleType.Middle) {
                    timeTxt.setVisibility(View.GONE);
                } else {
                    timeTxt.setText(scheduleDayInfo.getTimeForTimeSchedule(getActivity()));
                }
            }

            // A timed or multi-day entry asks isPassTimeSchedule, while an all-day entry uses
            // endTimeOfDay, so every all-day row in one call gets the same divider state.
            if (scheduleDayInfo.allDay != 1) {
                if (scheduleDayInfo.isPassTimeSchedule()) {
                    pastDividerView.setVisibility(View.VISIBLE);
                } else {
                    pastDividerView.setVisibility(View.GONE);
                }
            } else {
                if (DateUtils.isLastTimeByDay(endTimeOfDay)) {
                    pastDividerView.setVisibility(View.VISIBLE);
                } else {
                    pastDividerView.setVisibility(View.GONE);
                }
            }

            mScheduleInfoLayout.addView(layout);
            index++;
            // The check follows addView, so a longer list yields exactly MAX_SCHEDULE_COUNT rows:
            // with a cap of 3 the loop stops right after the third row is added.
            if (index == MAX_SCHEDULE_COUNT) break;
        }
    }
    @Override
    public void onSchedule(ArrayList<ScheduleDayInfo> list) {
        mWeekCalendarScheduleView.applyIndicator(list);

        // Each delivery selects today again, then switches the week view's text to today.
        addSchedule(DateUtils.getEndTimeOfDay(mTodayCal));
        mWeekCalendarScheduleView.setSelectTodayTxt();
    }
}
