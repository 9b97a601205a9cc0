/*
 * Renders a seven-column week strip in which each column shows a day-of-month number, a highlight
 * for the selected day or today, and up to four event dots, and reports taps to a listener. The
 * constructor inflates the layout and gathers the per-column views into three parallel arrays
 * indexed 0 to 6. addScheduleInfo must run first: it labels the columns from the week's first day
 * and stores each column's end-of-day millis as a tag. applyIndicator, onClick and isSameDay all
 * read that tag later. applyIndicator then places dots and groups events by day-of-month in
 * dayScheduleMap, which getScheduleListByDay hands back sorted.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class WeekCalendarScheduleView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = WeekCalendarScheduleView.class.getName();

    /**
     * Used to create indicator views and resolve colors; set in the two-argument constructor,
     * which the one-argument constructor also goes through.
     */
    private Context context;

    /**
     * Parallel arrays of length 7 in which index i always means the same column (the views with
     * ids dayN and scheduleN, where N is i + 1).
     */
    private LinearLayout[] dayLayouts;
    private TextView[] dayTextViews;
    private LinearLayout[] indicatorLayouts;

    private OnClickDayListener dayClickListener;

    /**
     * Column of the day passed to the last addScheduleInfo; stays -1 until a column matches and is
     * not reset when none does.
     */
    private int selectedPosition = -1;

    /**
     * Keyed by day-of-month (Calendar.DATE), not by full date; seven consecutive days never repeat
     * that value, so each key belongs to at most one column.
     */
    private HashMap<Integer, ArrayList<ScheduleDayInfo>> dayScheduleMap = new HashMap<Integer, ArrayList<ScheduleDayInfo>>();

    public static interface OnClickDayListener {
        /**
         * position is the column index 0 to 6; endTimeMillis is that column's tag, the end-of-day
         * time stored by addScheduleInfo.
         */
        void onClickDay(int position, long endTimeMillis);
    }

    public WeekCalendarScheduleView(Context context) {
        this(context, null);
    }

    /**
     * Puts multi-day items before single-day ones and returns 0 for two items of the same kind.
     */
    Comparator<ScheduleDayInfo> multiDayComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo object1, ScheduleDayInfo object2) {
            if (object1.isMultiDay && !object2.isMultiDay) {
                return -1;
            } else if (!object1.isMultiDay && object2.isMultiDay) {
                return 1;
            }
            return 0;
        }
    };

    Comparator<ScheduleDayInfo> startTimeComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo object1, ScheduleDayInfo object2) {
            if (object1.startTime < object2.startTime) {
                return -1;
            } else if (object1.startTime > object2.startTime) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Orders by allDay descending, so the larger allDay value comes first.
     */
    Comparator<ScheduleDayInfo> allDayComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo object1, ScheduleDayInfo object2) {
            if (object1.allDay > object2.allDay) {
                return -1;
            } else if (object1.allDay < object2.allDay) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * The four-child limit is checked once before adding; with count 1, as applyIndicator passes,
     * a column never shows more than four dots and later events for that day are only logged.
     */
    private void addIndicators(LinearLayout indicatorLayout, int count) {
        if (indicatorLayout.getChildCount() >= 4) {
            Logger.e(TAG, "indicator max count 4~");
            return;
        }
        View view = null;
        int size = getResources().getDimensionPixelSize(R.dimen.widget_calendar_schedule_indicator_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.dimen_1dp);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);

        for (int i = 0; i < count; i++) {
            view = new View(context);
            view.setBackgroundResource(R.drawable.calendar_event);
            if (i > 0) lp.leftMargin = margin;

            indicatorLayout.addView(view, lp);
        }
    }

    private void setClickListeners() {
        for (LinearLayout ll : dayLayouts) {
            ll.setOnClickListener(this);
        }
    }

    private void initViews() {
        // Attaches the inflated layout to this FrameLayout so the findViewById calls below search
        // its children; every other method relies on the arrays filled here.
        View.inflate(context, R.layout.include_7_days_calendar_layout, this);

        dayLayouts = new LinearLayout[7];
        dayLayouts[0] = (LinearLayout) findViewById(R.id.day1_layout);
        dayLayouts[1] = (LinearLayout) findViewById(R.id.day2_layout);
        dayLayouts[2] = (LinearLayout) findViewById(R.id.day3_layout);
        dayLayouts[3] = (LinearLayout) findViewById(R.id.day4_layout);
        dayLayouts[4] = (LinearLayout) findViewById(R.id.day5_layout);
        dayLayouts[5] = (LinearLayout) findViewById(R.id.day6_layout);
        dayLayouts[6] = (LinearLayout) findViewById(R.id.day7_layout);

        dayTextViews = new TextView[7];
        dayTextViews[0] = (TextView) findViewById(R.id.day1_txt);
        dayTextViews[1] = (TextView) findViewById(R.id.day2_txt);
        dayTextViews[2] = (TextView) findViewById(R.id.day3_txt);
        dayTextViews[3] = (TextView) findViewById(R.id.day4_txt);
        dayTextViews[4] = (TextView) findViewById(R.id.day5_txt);
        dayTextViews[5] = (TextView) findViewById(R.id.day6_txt);
        dayTextViews[6] = (TextView) findViewById(R.id.day7_txt);

        indicatorLayouts = new LinearLayout[7];
        indicatorLayouts[0] = (LinearLayout) findViewById(R.id.schedule1_indicator_layout);
        indicatorLayouts[1] = (LinearLayout) findViewById(R.id.schedule2_indicator_layout);
        indicatorLayouts[2] = (LinearLayout) findViewById(R.id.schedule3_indicator_layout);
        indicatorLayouts[3] = (LinearLayout) findViewById(R.id.schedule4_indicator_layout);
        indicatorLayouts[4] = (LinearLayout) findViewById(R.id.schedule5_indicator_layout);
        indicatorLayouts[5] = (LinearLayout) findViewById(R.id.schedule6_indicator_layout);
        indicatorLayouts[6] = (LinearLayout) findViewById(R.id.schedule7_indicator_layout);

    }

    public void addScheduleInfo(Calendar sltDay) {

        // Cloned so that stepping the calendar forward below leaves the calendar returned by
        // getFirstDayOfWeek unchanged.
        Calendar calendar = (Calendar)DateUtils.getFirstDayOfWeek(sltDay).clone();

        for (int i = 0; i < 7; i++) {
            // Comparing only day-of-month with sltDay is enough because a seven-day run never
            // repeats a DATE value, as in 29, 30, 31, 1, 2, 3, 4.
            int day = calendar.get(Calendar.DATE);

            if(day == sltDay.get(Calendar.DATE)){  //선택된 날짜에 배경달리
                dayTextViews[i].setBackgroundResource(R.drawable.calendar_sele);
                dayTextViews[i].setTextColor(Color.BLACK);
                selectedPosition = i;
            }else{
                dayTextViews[i].setBackgroundResource(0);
                dayTextViews[i].setTextColor(Color.WHITE);
            }

            dayTextViews[i].setText(String.valueOf(day));
            // Both tags hold the same end-of-day millis: onClick and setSelectDayTxt read the day
            // layout's tag, applyIndicator reads the indicator layout's.
            long endTime = DateUtils.getEndTimeOfDay(calendar);
            dayLayouts[i].setTag(Long.valueOf(endTime));
            indicatorLayouts[i].setTag(Long.valueOf(endTime));

            calendar.add(Calendar.DATE, 1);
        }
    }

    /**
     * Needs addScheduleInfo to have run first, since the Long cast of a still-null indicator tag
     * makes longValue throw a NullPointerException.
     */
    public void applyIndicator(ArrayList<ScheduleDayInfo> dayInfos) {
        // Clearing the map and the dots first makes each call replace the previous result rather
        // than add to it; when Utils.isEmpty reports the list empty, the strip is left with no
        // dots.
        if (dayScheduleMap != null) {
            dayScheduleMap.clear();
        }
        for (LinearLayout ll : indicatorLayouts) {
            ll.removeAllViews();
        }

        if (Utils.isEmpty(dayInfos))
            return;

        for (ScheduleDayInfo sDayInfo : dayInfos) {
            Logger.d(TAG, "sDayInfo title: " + sDayInfo.title + " , day: "
                    + sDayInfo.day);

            for (LinearLayout indicatorLayout : indicatorLayouts) {
                long endDayMillis = ((Long) indicatorLayout.getTag()).longValue();

                Calendar endDayCalendar = Calendar.getInstance();
                endDayCalendar.setTimeInMillis(endDayMillis);
                int day = endDayCalendar.get(Calendar.DATE);

                // Example: a column tagged with the end of the 15th yields day 15, so an event
                // whose day is 15 adds one dot there and is appended to the list under key 15; the
                // map keeps every event even after the column reaches four dots.
                if (sDayInfo.day == day) {
                    addIndicators(indicatorLayout, 1);

                    ArrayList<ScheduleDayInfo> scheduleInfoList = dayScheduleMap.get(day);
                    if (scheduleInfoList == null) {
                        scheduleInfoList = new ArrayList<ScheduleDayInfo>();
                        scheduleInfoList.add(sDayInfo);
                        dayScheduleMap.put(day, scheduleInfoList);
                    } else {
                        scheduleInfoList.add(sDayInfo);
                    }
                }
            }
        }
    }

    /**
     * Sorts the stored list in place and returns that same instance, so the caller shares it with
     * the map until the next applyIndicator; a day with no events gets a new empty list that is
     * not stored.
     */
    public ArrayList<ScheduleDayInfo> getScheduleListByDay(int day) {
        ArrayList<ScheduleDayInfo> scheduleList = dayScheduleMap.get(day);

        if (scheduleList != null) {
            // Collections.sort is stable, so the three passes leave allDay (descending) as the
            // main key, start time second, and multi-day first only as the last tie-breaker.
            Collections.sort(scheduleList, multiDayComparator);
            Collections.sort(scheduleList, startTimeComparator);
            Collections.sort(scheduleList, allDayComparator);
        } else {
            scheduleList = new ArrayList<ScheduleDayInfo>();
        }
        return scheduleList;
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped layout's id to its column; the highlight changes before the listener
        // runs, and ids other than the seven day layouts are ignored.
        switch (v.getId()) {
            case R.id.day1_layout:
                setSelectDayTxt(0);
                if (dayClickListener != null) dayClickListener.onClickDay(0, ((Long) v.getTag())
                        .longValue());
                break;
            case R.id.day2_layout:
                setSelectDayTxt(1);
                if (dayClickListener != null) dayClickListener.onClickDay(1, ((Long) v.getTag())
                        .longValue());
                break;
            case R.id.day3_layout:
                setSelectDayTxt(2);
                if (dayClickListener != null) dayClickListener.onClickDay(2, ((Long) v.getTag())
                        .longValue());
                break;
            case R.id.day4_layout:
                setSelectDayTxt(3);
                if (dayClickListener != null) dayClickListener.onClickDay(3, ((Long) v.getTag())
                        .longValue());
                break;
            case R.id.day5_layout:
                setSelectDayTxt(4);
                if (dayClickListener != null) dayClickListener.onClickDay(4, ((Long) v.getTag())
                        .longValue());
                break;
            case R.id.day6_layout:
                setSelectDayTxt(5);
                if (dayClickListener != null) dayClickListener.onClickDay(5, ((Long) v.getTag())
                        .longValue());
                break;
            case R.id.day7_layout:
                setSelectDayTxt(6);
                if (dayClickListener != null) dayClickListener.onClickDay(6, ((Long) v.getTag())
                        .longValue());
                break;
        }
    }

    public void setOnClickDayListener(OnClickDayListener listener) {
        this.dayClickListener = listener;
    }

    public WeekCalendarScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // initViews must come before setClickListeners, which loops over the dayLayouts filled
        // there.
        initViews();
        setClickListeners();
    }

    /**
     * Highlights the column at position and redraws the rest; a position outside 0 to 6, such as
     * -1, leaves every column unhighlighted.
     */
    public void setSelectDayTxt(int position) {
        Logger.d(TAG, "setSelectDayTxt()");

        try {
            Calendar currentCalendar = Calendar.getInstance();
            //현재일자
            for (int i = 0; i < 7; i++) {
                if(i == position){
                    dayTextViews[i].setBackgroundResource(R.drawable.calendar_sele);
                    dayTextViews[i].setTextColor(Color.BLACK);
                }else{
                    //선택된 상태가 아닌일자는 배경제거
                    if(i == 0){
                        // Unlike addScheduleInfo, which paints every unselected column white, this
                        // path gives column 0 the holiday color.
                        dayTextViews[i].setTextColor(Utils.getColor(context, R.color.calendar_holiday_color));
                    }else{
                        dayTextViews[i].setTextColor(Color.WHITE);
                    }
                   // Today is matched by the full date held in the column's tag.
                   if(isSameDay(dayLayouts[i].getTag(), currentCalendar)){
                       dayTextViews[i].setBackgroundResource(R.drawable.calendar_today);
                    }else{
                       dayTextViews[i].setBackgroundResource(0);
                   }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception in the redraw is printed and swallowed, so the caller never sees it
            // and columns already updated keep their new look.
            e.printStackTrace();
        }
    }

    /**
     * Re-applies the column chosen by the last addScheduleInfo, undoing a tapped selection; while
     * selectedPosition is -1 nothing is highlighted.
     */
    public void setSelectTodayTxt(){
        setSelectDayTxt(selectedPosition);
    }

    /**
     * Returns false for a null or non-Long tag, as before addScheduleInfo runs; comparing year and
     * day-of-year ignores the time, so an end-of-day tag matches any moment of the same date.
     */
    private boolean isSameDay(Object tag, Calendar today) {
        if (!(tag instanceof Long)) {
            return false;
        }
        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTimeInMillis(((Long) tag).longValue());
        return dayCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && dayCalendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
