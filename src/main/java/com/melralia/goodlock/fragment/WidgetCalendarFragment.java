/*
 * Shows a clock, a seven-day strip of the current week and the schedules of one chosen day inside
 * a widget fragment. onCreateView registers a time broadcast receiver, computes today and the week
 * range, binds the views, fills the strip and asks WidgetHelper for the week's schedules. The
 * answer arrives in onScheduleResult, which buckets schedules by day of month, draws indicator
 * dots and calls selectDay to list the chosen day's entries. The receiver keeps the clock current
 * and rebuilds the strip on a day or week change. The week range must be computed before
 * updateDayViews, and the indicator tags that updateDayViews sets must exist before
 * distributeSchedules reads them.
 */
package com.melralia.goodlock.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.widget.helper.ScheduleWidgetHelper;
import com.melralia.goodlock.widget.helper.WidgetHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 캘린더 위젯 프래그먼트
 */
public class WidgetCalendarFragment extends BaseWidgetFragment implements View.OnClickListener, SharedpreferenceUtils.OnSharedChangeListener, ScheduleWidgetHelper.OnScheduleListener {
    private static final String logTag = "WidgetCalendarFragment";

    private TextView timeText, dateText;
    /**
     * Index i in dayTexts, dayLayouts and indicatorLayouts always refers to the same column, the
     * i-th day counted from weekStart.
     */
    private TextView dayTexts[];
    private LinearLayout dayLayouts[];
    private LinearLayout indicatorLayouts[];
    private LinearLayout scheduleInfoLayout;

    /**
     * The moment last seen by the receiver; it drives the clock text, today and the day passed to
     * selectDay from onResume and onScheduleResult.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * First day of the current week as returned by DateUtils; callers clone it before stepping
     * through days so it is never moved.
     */
    private Calendar weekStart;
    /**
     * Day of month (1 to 31) of calendar, or -1 until updateToday first runs.
     */
    private int today = -1;

    /**
     * Start-of-day millis of weekStart; the receiver compares a freshly computed value against it
     * to detect that a new week began.
     */
    private long weekStartTime = 0;
    /**
     * End of the day six days after weekStart, so that together with weekStartTime the range
     * covers all seven days inclusively.
     */
    private long weekEndTime = 0;

    private ArrayList<ScheduleDayInfo> schedules = new ArrayList<>();
    /**
     * Keyed by Calendar.DATE alone; seven consecutive days always have distinct day numbers, so
     * keys within one week never collide.
     */
    private HashMap<Integer, ArrayList<ScheduleDayInfo>> schedulesByDay = new HashMap<>();

    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

    /**
     * Id of the latest getSchedule request; only the last one is kept and cancelled in
     * onDestroyView.
     */
    private int scheduleTaskId;
    private boolean dayChanged = false;

    /**
     * Only updateDayViews writes this, setting it to today's column; a tap on another day leaves
     * it unchanged, so onResume and onScheduleResult bring the highlight back to today.
     */
    private int selectedIndex;

    /**
     * Puts entries with the larger allDay value first. selectDay applies the three comparators in
     * turn, and because Collections.sort is stable, the last sort is the primary key.
     */
    Comparator<ScheduleDayInfo> allDayComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo o1, ScheduleDayInfo o2) {
            if (o1.allDay > o2.allDay) {
                return -1;
            } else if (o1.allDay < o2.allDay) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Puts multi-day entries before single-day ones and leaves ties in their existing order.
     */
    Comparator<ScheduleDayInfo> multiDayComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo o1, ScheduleDayInfo o2) {
            if (o1.isMultiDay && !o2.isMultiDay) {
                return -1;
            } else if (!o1.isMultiDay && o2.isMultiDay) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Orders by ascending startTime using comparisons, so large millisecond gaps cannot overflow
     * the int result, as a subtracted and cast difference could.
     */
    Comparator<ScheduleDayInfo> startTimeComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo o1, ScheduleDayInfo o2) {
            if (o1.startTime < o2.startTime) {
                return -1;
            } else if (o1.startTime > o2.startTime) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Compares the week start computed from now with weekStartTime; a change triggers a full
     * rebuild and a new fetch, a different day of month only re-highlights, and every handled tick
     * refreshes the clock.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            Logger.d(logTag, "onReceive() action: " + action);
            if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_TIME_CHANGED)) {
                Calendar cal = Calendar.getInstance();

                long tempWeekStartTime = DateUtils.getStartTimeOfDay(DateUtils.getFirstDayOfWeek(cal));

                // The week test comes first because a new week is also a new day, and the full
                // rebuild covers both. updateDayViews needs the new today and weekStart, and must
                // tag the indicators before the fetch result is distributed.
                if (weekStartTime != tempWeekStartTime) {
                    Logger.d(logTag, "Changed week~");
                    calendar = cal;
                    updateToday();
                    updateWeekRange();
                    updateDayViews();
                    requestSchedules();
                } else if (cal.get(Calendar.DATE) != calendar.get(Calendar.DATE)) {
                    Logger.d(logTag, "Changed day~");
                    calendar = cal;

                    updateToday();
                    dayChanged = true;
                    updateDayViews();
                    // updateDayViews has just moved selectedIndex to the new today, so this shows
                    // the new day's bucket.
                    selectDay(selectedIndex, calendar.getTimeInMillis());
                }
                // Assigned on every handled broadcast, not only on date changes, so updateTimeText
                // shows the current minute.
                calendar = cal;
            } else if (!Intent.ACTION_TIME_CHANGED.equals(action)) {
                return;
            }

            updateTimeText();

        }
    };

    /**
     * Stores only the day of month; updateDayViews matches its columns against this number.
     */
    private void updateToday() {
        today = calendar.get(Calendar.DATE);
    }

    /**
     * 현재날짜의 주간날짜 범위를 업데이트한다.
     */
    private void updateWeekRange() {
        weekStart = DateUtils.getFirstDayOfWeek(calendar);
        weekStartTime = DateUtils.getStartTimeOfDay(weekStart);

        // Cloned so weekStart stays on the first day. Adding 6 moves to the seventh day, for
        // example from the 3rd to the 9th, whose end of day becomes weekEndTime.
        Calendar cal = (Calendar) weekStart.clone();
        cal.add(Calendar.DATE, 6);

        weekEndTime = DateUtils.getEndTimeOfDay(cal);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(logTag, "kht onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(logTag, "kht onCreateView() ");
        mMainView = inflater.inflate(R.layout.gl_widget_calendar_fragment, container, false);


        // updateWeekAndToday must run before initViews, because initViews clones weekStart in
        // updateDayViews and sends the week range in requestSchedules.
        registerTimeReceiver();
        updateWeekAndToday();

        initViews();
        setDayClickListeners();

        return mMainView;
    }

    private void updateWeekAndToday() {
        updateToday();
        updateWeekRange();
    }

    /**
     * Binds seven views per array in column order, then renders the clock and the strip and starts
     * the asynchronous schedule fetch.
     */
    private void initViews() {
        timeText = (TextView) mMainView.findViewById(R.id.date_hh_mm_txt);
        dateText = (TextView) mMainView.findViewById(R.id.date_mm_dd_aaa_txt);

        dayTexts = new TextView[7];
        dayTexts[0] = (TextView) mMainView.findViewById(R.id.day1_txt);
        dayTexts[1] = (TextView) mMainView.findViewById(R.id.day2_txt);
        dayTexts[2] = (TextView) mMainView.findViewById(R.id.day3_txt);
        dayTexts[3] = (TextView) mMainView.findViewById(R.id.day4_txt);
        dayTexts[4] = (TextView) mMainView.findViewById(R.id.day5_txt);
        dayTexts[5] = (TextView) mMainView.findViewById(R.id.day6_txt);
        dayTexts[6] = (TextView) mMainView.findViewById(R.id.day7_txt);

        dayLayouts = new LinearLayout[7];
        dayLayouts[0] = (LinearLayout) mMainView.findViewById(R.id.day1_layout);
        dayLayouts[1] = (LinearLayout) mMainView.findViewById(R.id.day2_layout);
        dayLayouts[2] = (LinearLayout) mMainView.findViewById(R.id.day3_layout);
        dayLayouts[3] = (LinearLayout) mMainView.findViewById(R.id.day4_layout);
        dayLayouts[4] = (LinearLayout) mMainView.findViewById(R.id.day5_layout);
        dayLayouts[5] = (LinearLayout) mMainView.findViewById(R.id.day6_layout);
        dayLayouts[6] = (LinearLayout) mMainView.findViewById(R.id.day7_layout);

        indicatorLayouts = new LinearLayout[7];
        indicatorLayouts[0] = (LinearLayout) mMainView.findViewById(R.id.schedule1_indicator_layout);
        indicatorLayouts[1] = (LinearLayout) mMainView.findViewById(R.id.schedule2_indicator_layout);
        indicatorLayouts[2] = (LinearLayout) mMainView.findViewById(R.id.schedule3_indicator_layout);
        indicatorLayouts[3] = (LinearLayout) mMainView.findViewById(R.id.schedule4_indicator_layout);
        indicatorLayouts[4] = (LinearLayout) mMainView.findViewById(R.id.schedule5_indicator_layout);
        indicatorLayouts[5] = (LinearLayout) mMainView.findViewById(R.id.schedule6_indicator_layout);
        indicatorLayouts[6] = (LinearLayout) mMainView.findViewById(R.id.schedule7_indicator_layout);

        scheduleInfoLayout = (LinearLayout) mMainView.findViewById(R.id.schedule_info_layout);

        updateTimeText();
        updateDayViews();
        requestSchedules();
    }

    /**
     * Every column shares this fragment as its listener; onClick tells the columns apart by view
     * id.
     */
    private void setDayClickListeners() {
        for (int i = 0; i < dayLayouts.length; i++) {
            dayLayouts[i].setOnClickListener(this);
        }
    }

    /**
     * Walks seven days from a clone of weekStart. The column whose day number equals today is
     * highlighted and recorded in selectedIndex; if no column matches, selectedIndex keeps its
     * previous value.
     */
    private void updateDayViews() {
        Calendar cal = (Calendar) weekStart.clone();

        for (int i = 0; i < 7; i++) {
            int day = cal.get(Calendar.DATE);

            if (day == today) {
                dayTexts[i].setBackgroundResource(R.drawable.calendar_sele);
                dayTexts[i].setTextColor(Color.BLACK);

                selectedIndex = i;
            } else {
                dayTexts[i].setBackgroundResource(0);
                dayTexts[i].setTextColor(Color.WHITE);

            }
            dayTexts[i].setText(String.valueOf(day));
            // The end-of-day millis is stored as a boxed Long; onClick and distributeSchedules
            // unbox it with a long cast, so the tag must be set before either runs.
            dayLayouts[i].setTag(DateUtils.getEndTimeOfDay(cal));
            indicatorLayouts[i].setTag(DateUtils.getEndTimeOfDay(cal));
            cal.add(Calendar.DATE, 1);
        }
    }

    private void registerTimeReceiver() {
        // ACTION_TIME_TICK is delivered only to receivers registered at runtime, which is why the
        // receiver is registered on the activity here and not in a manifest.
        IntentFilter iF = new IntentFilter(Intent.ACTION_TIME_TICK);
        iF.addAction(Intent.ACTION_TIME_CHANGED);

        getActivity().registerReceiver(timeReceiver, iF);
    }

    private void unregisterTimeReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is printed and ignored.
        try {
            getActivity().unregisterReceiver(timeReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the time held in calendar, not a fresh reading, so the text changes only when the
     * receiver updates calendar.
     */
    private void updateTimeText() {
        String time = DateUtils.getTimeString(getActivity(), calendar.getTimeInMillis());

        String ampm;
        if (DateUtils.getAmPm(calendar.getTimeInMillis()) == Calendar.AM) {
            ampm = getString(R.string.time_am_txt_big_style);
        } else {
            ampm = getString(R.string.time_pm_txt_big_style);
        }

        /**
         *  한국, 일본, 중국의 경우 AM(PM) 04:30 표시하고
         *  이외 국가의 경우 04:30 AM(PM) 표시
         */
        String language = Utils.getSystemLanguage(getActivity());
        if (language.equalsIgnoreCase("ko") || language.equalsIgnoreCase("ja") || language.equalsIgnoreCase("zh")) {
            timeText.setText(ampm + time);
        } else {
            timeText.setText(time + ampm);
        }

        String date = DateUtils.getDateTimeStr(getActivity(), calendar);
        dateText.setText(date);
    }

    /**
     * 현재 주간의 일정을 요청한다.
     */
    private void requestSchedules() {
        // this is the listener, so the result comes back through onScheduleResult; the returned id
        // lets onDestroyView cancel the request.
        scheduleTaskId = WidgetHelper.getInstance().getSchedule(weekStartTime, weekEndTime, this);
    }

    /**
     * Each schedule is checked against all seven indicator columns by turning the column's
     * end-of-day tag back into a day of month. With a week of the 10th to the 16th, a schedule
     * whose day is 12 matches only column 2, gets one dot there and goes into bucket 12.
     */
    private void distributeSchedules() {
        if (schedulesByDay != null) schedulesByDay.clear();

        // 인디케이터 뷰 모두 초기화
        for (LinearLayout l : indicatorLayouts) l.removeAllViews();

        for (ScheduleDayInfo sDayInfo : schedules) {
            Logger.d(logTag, "sDayInfo title: " + sDayInfo.title + " , day: " + sDayInfo.day);
            for (LinearLayout l : indicatorLayouts) {
                long endOfDay = (long) l.getTag();
                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(endOfDay);

                int day = date.get(Calendar.DATE);

                if (sDayInfo.day == day) {
                    // addIndicators stops at four dots, but every matching schedule is still added
                    // to the bucket, so a day's list can hold more entries than it shows dots.
                    addIndicators(l, 1);
                    ArrayList<ScheduleDayInfo> dayInfoList = schedulesByDay.get(day);

                    if (dayInfoList == null) {
                        dayInfoList = new ArrayList<>();
                        dayInfoList.add(sDayInfo);

                        schedulesByDay.put(day, dayInfoList);
                    } else {
                        dayInfoList.add(sDayInfo);
                    }
                }

            }
        }
    }

    /**
     * 날짜 선택
     */
    private void selectDay(int position, long endTimeOfDay) {

        Logger.d(logTag, "setSelectDayTxt()");

        try {

            // Reads a fresh current time instead of calendar, so the today marker can differ from
            // calendar until the next broadcast.
            Calendar todayCal = Calendar.getInstance();

            for (int i = 0; i < dayTexts.length; i++) {
                if (i == position) {
                    dayTexts[i].setBackgroundResource(R.drawable.calendar_sele);
                    dayTexts[i].setTextColor(Color.BLACK);
                } else {

                    if (i == 0) {
                        dayTexts[i].setTextColor(Utils.getColor(getActivity(), R.color.calendar_holiday_color));
                    } else {
                        dayTexts[i].setTextColor(Color.WHITE);
                    }


                    if (dayTexts[i].getText().toString().equals(String.valueOf(todayCal.get(Calendar.DATE)))) {
                        dayTexts[i].setBackgroundResource(R.drawable.calendar_today);
                    } else {
                        dayTexts[i].setBackgroundResource(0);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(endTimeOfDay);
        // The bucket key is the day of month of the passed time, the same key distributeSchedules
        // used.
        int day = cal.get(Calendar.DATE);

        ArrayList<ScheduleDayInfo> list = schedulesByDay.get(day);

        // Sorted in place, so the bucket itself is reordered. Example: A(allDay 0, starts 9:00),
        // B(allDay 1, 10:00), C(allDay 0, multi-day, 8:00) becomes C,A,B after the multi-day sort,
        // C,A,B by start time, then B,C,A after the all-day sort.
        if (list != null) {
            // 멀티데이 정렬
            Collections.sort(list, multiDayComparator);

            // 타임 정렬
            Collections.sort(list, startTimeComparator);

            // 올데이 정렬
            Collections.sort(list, allDayComparator);

        } else {
            // With no bucket for the day, an empty list still clears the info area.
            list = new ArrayList<>();
        }

        showScheduleInfo(list, endTimeOfDay);

    }

    /**
     * Returns without adding once the layout already holds four children, so a column shows at
     * most four dots.
     */
    private void addIndicators(LinearLayout layout, int indicatorsCount) {
        int childCount = layout.getChildCount();

        if (childCount >= 4) {
            Logger.e(logTag, "indicator max count 4~");
            return;
        }

        int size = getResources().getDimensionPixelSize(R.dimen.schedule_indicator_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.dimen_1dp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);

        // The params object is shared within one call; only dots after the first in the same call
        // get the 1dp left margin.
        for (int i = 0; i < indicatorsCount; i++) {
            View dot = new View(getActivity());
            dot.setBackgroundResource(R.drawable.calendar_event);

            if (i > 0) {
                params.leftMargin = margin;
            }
            layout.addView(dot, params);
        }
    }

    /**
     * Rebuilds the info area from scratch, one inflated row per entry, and stops after ten rows;
     * the first row gets an 18dp top margin and later rows 3dp.
     */
    private void showScheduleInfo(ArrayList<ScheduleDayInfo> list, long endTimeOfDay) {
        scheduleInfoLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int count = 0;
        for (ScheduleDayInfo info : list) {
            FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.calendar_schedule_info_layout, null, false);

            LinearLayout subLayout = (LinearLayout) layout.findViewById(R.id.info_layout);
            TextView time = (TextView) layout.findViewById(R.id.schedule_time);
            TextView title = (TextView) layout.findViewById(R.id.schedule_title);

            time.setTextSize(15f);
            title.setTextSize(15f);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) subLayout.getLayoutParams();
            params.topMargin = count == 0 ? getResources().getDimensionPixelSize(R.dimen.dimen_18dp) : getResources().getDimensionPixelSize(R.dimen.dimen_3dp);
            subLayout.setLayoutParams(params);

            // A null or empty title falls back to the widget_calendar_no_title string.
            title.setText(info.title == null || info.title.isEmpty() ? getString(R.string.widget_calendar_no_title) : info.title);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // These three lines only log dates and do not affect the display.
            Logger.d(logTag, "start time: " + sdf.format(new Date(info.startTime)));
            Logger.d(logTag, "end time: " + sdf.format(new Date(info.endTime)));
            Logger.d(logTag, "endTimeOfDay: " + sdf.format(new Date(endTimeOfDay)));


            // 종일 또는 여러 날에 걸친 일정은 시간을 숨긴다
            if (info.allDay == 1 || info.isMultiDay) {
                time.setVisibility(View.GONE);
                title.setTextColor(Utils.getColor(getActivity(), R.color.white));
            }
            // 시간이 지정된 일정
            else {
                time.setVisibility(View.VISIBLE);
                // Uses the same language-dependent AM/PM order as updateTimeText, applied to the
                // entry's start time.
                String timeStr = DateUtils.getTimeString(getActivity(), info.startTime);

                String ampm;
                if (DateUtils.getAmPm(info.startTime) == Calendar.AM) {
                    ampm = getString(R.string.time_am_txt_big_style);
                } else {
                    ampm = getString(R.string.time_pm_txt_big_style);
                }

                /**
                 *  한국, 일본, 중국의 경우 AM(PM) 04:30 표시하고
                 *  이외 국가의 경우 04:30 AM(PM) 표시
                 */
                String language = Utils.getSystemLanguage(getActivity());
                if (language.equalsIgnoreCase("ko") || language.equalsIgnoreCase("ja") || language.equalsIgnoreCase("zh")) {
                    time.setText(ampm + timeStr);
                } else {
                    time.setText(timeStr + ampm);
                }
            }
            // Defaults to disable_white and switches to white when the DateUtils test returns
            // false. All-day entries are judged by the shown day's end time, other entries by
            // their start time.
            int timeColor = R.color.disable_white;

            if (info.allDay == 1) {
                if (!DateUtils.isLastTimeByDay(endTimeOfDay)) {
                    timeColor = R.color.white;
                }
            } else {
                if (!DateUtils.isLastTime(info.startTime)) {
                    timeColor = R.color.white;
                }
            }

            // Applied to both the time and the title, so it replaces the title color set in the
            // all-day branch above.
            time.setTextColor(Utils.getColor(getActivity(), timeColor));
            title.setTextColor(Utils.getColor(getActivity(), timeColor));

            scheduleInfoLayout.addView(layout);

            // The count also decides the margin of the next row, since only count 0 gets the
            // larger top margin.
            ++count;

            // 최대 10개만
            if (count == 10) {
                break;
            }


        }
    }

    @Override
    protected void registerSharedChangeListener() {
        SharedpreferenceUtils spUtils = SharedpreferenceUtils.getInstance();
        // Registers with the shared SharedpreferenceUtils instance; onChanged is empty, so
        // notifications have no effect here.
        spUtils.addListener(this);
    }

    @Override
    protected void unregisterSharedChangeListener() {
        SharedpreferenceUtils spUtils = SharedpreferenceUtils.getInstance();
        spUtils.removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Logger.d(logTag, "onDestroyView()");
        // Unregisters the receiver and cancels the last requested fetch when the view goes away.
        unregisterTimeReceiver();

        WidgetHelper.getInstance().cancelGetScheduleTask(scheduleTaskId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.d(logTag, "onDestroy()");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d(logTag, "requestCode: " + requestCode + " , resultCode: " + resultCode);
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.d(logTag, "kht onResume()");

        // Always reselects today's column and today's list, so a day tapped before pausing is not
        // restored.
        selectDay(selectedIndex, calendar.getTimeInMillis());
    }

    @Override
    public void onChanged(String key, Object value) {
    }

    @Override
    public void onScheduleResult(ArrayList<ScheduleDayInfo> schedules) {
        // Null 값이 오면 return
        if (schedules == null) {
            Logger.e(logTag, "No schedule~");
            return;
        }

        Logger.d(logTag, "onScheduleResult() schedule size: " + schedules.size());
        try {
            // The new list replaces the old one before distributeSchedules rebuilds the buckets
            // and dots; any exception in the rebuild is printed and swallowed.
            this.schedules = schedules;

            // Distribute 역할 스케줄을 각각의 날짜 별로 분포하는 기능
            distributeSchedules();

            selectDay(selectedIndex, calendar.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the seven column ids to positions 0 to 6; any other id leaves -1 and the click is
        // ignored.
        int position = -1;

        switch (v.getId()) {
            case R.id.day1_layout:
                position = 0;
                break;
            case R.id.day2_layout:
                position = 1;
                break;
            case R.id.day3_layout:
                position = 2;
                break;
            case R.id.day4_layout:
                position = 3;
                break;
            case R.id.day5_layout:
                position = 4;
                break;
            case R.id.day6_layout:
                position = 5;
                break;
            case R.id.day7_layout:
                position = 6;
                break;
        }

        if (position == -1) return;
        // The column's end-of-day tag tells selectDay which bucket to show; selectedIndex is not
        // updated.
        long endTimeOfDay = (long) v.getTag();
        selectDay(position, endTimeOfDay);
    }
}
