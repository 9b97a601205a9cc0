/*
 * Shows the current time and date, a seven-day week strip with event dots under each day, and up
 * to six events for one chosen day. onCreateView computes the week bounds, binds the views, fills
 * the strip and requests the week's schedules through WidgetHelper. The results come back in
 * onScheduleResult, which groups them by day of month into dayScheduleMap and adds the dots.
 * selectDay then sorts the chosen day's list and renders it. A time broadcast receiver, registered
 * in onResume and removed in onPause, redraws the strip when the day changes and requeries when
 * the week changes.
 */
package com.melralia.goodlock.fragment.widget;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.fragment.BaseWidgetFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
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
 * Acts as its own click listener for the day cells and the "more" text, and as the schedule
 * query's listener, so every callback works on the fields below.
 */
public class WidgetCalendarFragment extends BaseWidgetFragment implements View.OnClickListener, ScheduleWidgetHelper.OnScheduleListener {

    private static final String logTag = WidgetCalendarFragment.class.getSimpleName();

    private TextView timeTxt;
    private TextView dateTxt;
    private TextView[] dayTextViews;
    private LinearLayout[] dayLayouts;
    private LinearLayout[] scheduleIndicatorLayouts;
    private LinearLayout scheduleInfoLayout;
    private TextView moreScheduleTxt;

    /**
     * The instant the strip treats as today; it is replaced with a fresh Calendar whenever
     * updateDateIfChangeDate runs.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    /**
     * Start of the displayed week, set by updateWeekRange; refreshWeekDays clones it, so it must
     * be set before the strip is drawn.
     */
    private Calendar weekStartCalendar;
    /**
     * Millisecond bounds of the displayed week, used as the schedule query range; weekStartTime is
     * also compared against the current week's start to detect a week change.
     */
    private long weekStartTime = 0l;
    private long weekEndTime = 0l;
    /**
     * Position 0..6 of today's cell, found by refreshWeekDays and reused whenever the selection is
     * restored after a tick or a new result.
     */
    private int selectedDayIndex;
    private ArrayList<ScheduleDayInfo> scheduleList = new ArrayList<ScheduleDayInfo>();
    /**
     * Keyed by day of month, not by full date, so the lookup in selectDay must also use
     * DAY_OF_MONTH.
     */
    private HashMap<Integer, ArrayList<ScheduleDayInfo>> dayScheduleMap = new HashMap<Integer, ArrayList<ScheduleDayInfo>>();

    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

    /**
     * Id returned by the latest schedule request, kept so onDestroyView can cancel it.
     */
    private int scheduleTaskId;

    /**
     * Last selected day and its sorted event list, kept only so the "more" click can pass them to
     * the popup list.
     */
    protected Calendar mSelectedCalendar;
    protected ArrayList<ScheduleDayInfo> mDayScheduleList;

    /**
     * Orders higher allDay values first, so an event with allDay 1 comes before one with 0; equal
     * values tie.
     */
    Comparator<ScheduleDayInfo> allDayComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo s1, ScheduleDayInfo s2) {
            if (s1.allDay > s2.allDay) {
                return -1;
            } else if (s1.allDay < s2.allDay) {
                return 1;
            }

            return 0;
        }
    };

    /**
     * Puts multi-day events before single-day ones and treats two of the same kind as equal.
     */
    Comparator<ScheduleDayInfo> multiDayComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo s1, ScheduleDayInfo s2) {
            if (s1.isMultiDay && !s2.isMultiDay) {
                return -1;
            } else if (!s1.isMultiDay && s2.isMultiDay) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Orders events by ascending startTime, compared directly rather than by subtraction, so large
     * millisecond gaps cannot overflow an int.
     */
    Comparator<ScheduleDayInfo> startTimeComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo s1, ScheduleDayInfo s2) {
            if (s1.startTime < s2.startTime) {
                return -1;
            } else if (s1.startTime > s2.startTime) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Fires on the minute tick and on a manual clock change, letting updateDateIfChangeDate decide
     * how much to redraw.
     */
    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null){
                return;
            }

            String action = intent.getAction();
            Logger.d(logTag, "onReceive() action: " + action);

            if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
                updateDateIfChangeDate();
            }
        }
    };

    /**
     * Adds addCount event dots to one day's indicator row.
     */
    private void addScheduleIndicators(LinearLayout parentLayouts, int addCount){

        int curCount = parentLayouts.getChildCount();
        // The four-child limit is checked once on entry. With distributeSchedules passing 1 each
        // time, a day shows at most four dots however many events it has; for example, seven
        // events still give four dots.
        if(curCount >= 4){
            Logger.e(logTag, "indicator max count 4~");
            return;
        }
        View childView;
        final int size = getResources().getDimensionPixelSize(R.dimen.widget_calendar_schedule_indicator_size);
        final int margin = getResources().getDimensionPixelSize(R.dimen.dimen_1dp);

        // One LayoutParams object is shared by every view added in this call, and the left margin
        // is set only from the second added view on.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);

        for(int i = 0; i < addCount; i++){
            childView = new View(getActivity());
            childView.setBackgroundResource(R.drawable.calendar_event);
            if(i > 0){
                params.leftMargin = margin;
            }

            parentLayouts.addView(childView, params);
        }
    }

    /**
     * Walks seven days from weekStartCalendar, labelling each cell with its day of month and
     * highlighting the one that matches currentCalendar.
     */
    private void refreshWeekDays() {
        Calendar tempCalendar = (Calendar)weekStartCalendar.clone();

        for(int i = 0 ; i < 7; i++){
            final int day = tempCalendar.get(Calendar.DAY_OF_MONTH);
            if(day == currentCalendar.get(Calendar.DAY_OF_MONTH)){
                dayTextViews[i].setBackgroundResource(R.drawable.calendar_sele);
                dayTextViews[i].setTextColor(Color.BLACK);

                // The matching position becomes the default selection that updateDateIfChangeDate
                // and onScheduleResult pass to selectDay.
                selectedDayIndex = i;
            }else{
                dayTextViews[i].setBackgroundResource(0);
                dayTextViews[i].setTextColor(Color.WHITE);
            }

            dayTextViews[i].setText(String.valueOf(day));
            // Both the clickable cell and the dot row get the day's end-of-day millis as their
            // tag. onClick and distributeSchedules cast these tags to Long, so this must run
            // before either does.
            dayLayouts[i].setTag(DateUtils.getEndTimeOfDay(tempCalendar));
            scheduleIndicatorLayouts[i].setTag(DateUtils.getEndTimeOfDay(tempCalendar));
            tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
    /**
     * Rebuilds the event list for one day from sDayInfoList, already sorted by selectDay;
     * endTimeOfDay decides the past marker for all-day events.
     */
    private void showSchedules(ArrayList<ScheduleDayInfo> sDayInfoList, long endTimeOfDay){
        scheduleInfoLayout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView, infoLayout;
        TextView timeTxt, titleTxt;
        View passDividerView;

        int index = 0;
        for(ScheduleDayInfo sDayInfo : sDayInfoList){
            itemView = (FrameLayout)inflater.inflate(R.layout.calendar_schedule_info_layout, null, false);

            infoLayout = (LinearLayout)itemView.findViewById(R.id.info_layout);
            timeTxt = (TextView)itemView.findViewById(R.id.schedule_time);
            titleTxt = (TextView)itemView.findViewById(R.id.schedule_title);
            passDividerView = itemView.findViewById(R.id.past_divider_view);

            timeTxt.setTextSize(15);
            titleTxt.setTextSize(15);

            FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams)infoLayout.getLayoutParams());
            // The first row uses its own top margin, and every later row uses the shared spacing
            // dimension.
            if(index == 0){
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_calendar_schedule_top_margin_first);
            }else{
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_flip_clock_schedule_top_margin);
            }
            infoLayout.setLayoutParams(params);

            // A null or empty title shows the "no title" string instead.
            if(sDayInfo.title == null || sDayInfo.title.isEmpty()){
                titleTxt.setText(getString(R.string.widget_calendar_no_title));
            }else{
                titleTxt.setText(sDayInfo.title);
            }

            Logger.d(logTag, "start time: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(sDayInfo.startTime)));
            Logger.d(logTag, "end time: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(sDayInfo.endTime)));
            Logger.d(logTag, "endTimeOfDay: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTimeOfDay)));


            // All-day and multi-day events hide the time column. A timed event whose type is
            // Middle also hides it, and any other timed event shows the text from
            // getTimeForTimeSchedule.
            if(sDayInfo.allDay == 1 || sDayInfo.isMultiDay){
                timeTxt.setVisibility(View.GONE);
                titleTxt.setTextColor(Utils.getColor(getActivity(), R.color.white));
            }else{
                timeTxt.setVisibility(View.VISIBLE);
                if(sDayInfo.getTimeScheduleType() == ScheduleDayInfo.TimeScheduleType.Middle){
                    timeTxt.setVisibility(View.GONE);
                }else{
                    timeTxt.setText(sDayInfo.getTimeForTimeSchedule(getActivity()));
                }
            }

            // Timed events are marked past by their own isPassTimeSchedule. All-day events are
            // marked by asking DateUtils.isLastTimeByDay about the selected day's time.
            if(sDayInfo.allDay != 1){
                passDividerView.setVisibility(sDayInfo.isPassTimeSchedule() ? View.VISIBLE : View.GONE);
            }else {
                passDividerView.setVisibility(DateUtils.isLastTimeByDay(endTimeOfDay) ? View.VISIBLE : View.GONE);
            }

            scheduleInfoLayout.addView(itemView);
            index++;
            // Rendering stops after six rows; selectDay shows the overflow count in the "more"
            // text. For example, nine events give six rows and a count of 3.
            if(index == 6){
                break;
            }
        }
    }

    /**
     * Rebuilds the per-day map and the dot rows from scheduleList. It relies on the Long tags that
     * refreshWeekDays puts on the indicator layouts.
     */
    private void distributeSchedules(){
        if(dayScheduleMap != null){
            dayScheduleMap.clear();
        }

        for(LinearLayout iLayout : scheduleIndicatorLayouts){
            iLayout.removeAllViews();
        }

        // Each event is checked against all seven days by day of month alone, so an event lands in
        // every cell whose day number equals its day field.
        for(ScheduleDayInfo sDayInfo : scheduleList){
            Logger.d(logTag, "sDayInfo title: " + sDayInfo.title + " , day: " + sDayInfo.day);
            for(LinearLayout iLayout : scheduleIndicatorLayouts){
                final long targetTime = (Long)iLayout.getTag();
                Calendar tempCal = Calendar.getInstance();
                tempCal.setTimeInMillis(targetTime);
                final int day = tempCal.get(Calendar.DAY_OF_MONTH);

                if(sDayInfo.day == day){
                    addScheduleIndicators(iLayout, 1);

                    ArrayList<ScheduleDayInfo> list = dayScheduleMap.get(day);
                    if(list == null){
                        list = new ArrayList<ScheduleDayInfo>();
                        list.add(sDayInfo);
                        dayScheduleMap.put(day, list);
                    }else{
                        list.add(sDayInfo);
                    }
                }
            }
        }
    }

    /**
     * Sets weekStartTime to the start of the first day of currentCalendar's week and weekEndTime
     * to the end of the day six days later, so the range spans seven whole days.
     */
    private void updateWeekRange() {
        weekStartCalendar = DateUtils.getFirstDayOfWeek(currentCalendar);
        weekStartTime = DateUtils.getStartTimeOfDay(weekStartCalendar);
        Calendar endCal = (Calendar)weekStartCalendar.clone();
        endCal.add(Calendar.DAY_OF_MONTH, 6);
        weekEndTime = DateUtils.getEndTimeOfDay(endCal);
    }

    /**
     * Highlights cell index and shows the events for the day of month of timeInMillis. The index
     * and the time are passed separately, so callers must keep them consistent.
     */
    private void selectDay(int index, long timeInMillis){
        Logger.d(logTag, "setSelectDayTxt()");

        try{
            Calendar calendar = Calendar.getInstance();
            for(int i = 0 ; i < 7 ; i++){

                if(i == index){
                    dayTextViews[i].setBackgroundResource(R.drawable.calendar_sele);
                    dayTextViews[i].setTextColor(Color.BLACK);
                }else{
                    // Unselected cells use the holiday colour for the first column and white for
                    // the others. The cell whose label equals today's day of month gets the today
                    // background.
                    if(i == 0){
                        dayTextViews[i].setTextColor(Utils.getColor(getActivity(), R.color.calendar_holiday_color));
                    }else{
                        dayTextViews[i].setTextColor(Color.WHITE);
                    }
                    if(dayTextViews[i].getText().toString().equals(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)))){
                        dayTextViews[i].setBackgroundResource(R.drawable.calendar_today);
                    }else{
                        dayTextViews[i].setBackgroundResource(0);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        mSelectedCalendar = Calendar.getInstance();
        mSelectedCalendar.setTimeInMillis(timeInMillis);

        final int day = mSelectedCalendar.get(Calendar.DAY_OF_MONTH);
        ArrayList<ScheduleDayInfo> dayInfoList =  dayScheduleMap.get(day);
        if(dayInfoList != null){
            // Collections.sort is stable, so the last sort decides first. The result is all-day
            // events first, then by start time, with multi-day events first among equal start
            // times.
            Collections.sort(dayInfoList, multiDayComparator);
            Collections.sort(dayInfoList, startTimeComparator);
            Collections.sort(dayInfoList, allDayComparator);

        }else{
            // A day with no events still goes through showSchedules with an empty list, which
            // clears the previous day's rows.
            dayInfoList = new ArrayList<ScheduleDayInfo>();
        }

        showSchedules(dayInfoList, timeInMillis);

        // Shows the "more" text with the number of events beyond the six rows drawn.
        if(!Utils.isEmpty(dayInfoList) && dayInfoList.size() > 6){
            showMoreScheduleTxt(true, dayInfoList.size() - 6);
        }else{
            showMoreScheduleTxt(false);
        }

        mDayScheduleList = dayInfoList;
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, so the call is wrapped to
     * tolerate an onPause without a matching registration.
     */
    private void unregisterTimeReceiver() {
        try {
            getActivity().unregisterReceiver(timeChangeReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {
        moreScheduleTxt.setOnClickListener(this);

        for (LinearLayout layout : dayLayouts) {
            layout.setOnClickListener(this);
        }
    }

    /**
     * Must run before initViews, because refreshWeekDays clones weekStartCalendar, which is null
     * until updateWeekRange sets it.
     */
    private void initValue() {
        updateWeekRange();
    }

    /**
     * Registered in onResume and removed in onPause, so the receiver only runs while the fragment
     * is resumed.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);

        getActivity().registerReceiver(timeChangeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Builds the clock text from the time string and an AM/PM marker. The marker goes before the
     * time for ko, ja and zh system languages and after it for every other language.
     */
    private void updateDate() {
        String hhmmStr = DateUtils.getTimeString(getActivity(), currentCalendar.getTimeInMillis());
        final int AmPm = DateUtils.getAmPm(currentCalendar.getTimeInMillis());
        String timeStr = getString((AmPm == Calendar.AM ? R.string.time_am_txt_big_style : R.string.time_pm_txt_big_style));

        String lang = Utils.getSystemLanguage(getActivity());
        if(lang.equalsIgnoreCase("ko") || lang.equalsIgnoreCase("ja") || lang.equalsIgnoreCase("zh")) {
            String timeTxtStr = timeStr + hhmmStr;
            timeTxt.setText(timeTxtStr);
        }else{
            String timeTxtStr = hhmmStr + timeStr;
            timeTxt.setText(timeTxtStr);
        }

        String dateStr = DateUtils.getDateTimeStr(getActivity(), currentCalendar);
        dateTxt.setText(dateStr);
    }

    /**
     * Compares the start of the current real week with weekStartTime. A different week recomputes
     * the range, redraws the strip and requeries schedules. Within the same week, a new day of
     * month only redraws the strip.
     */
    private void updateDateIfChangeDate(){
        Calendar calendar = Calendar.getInstance();
        long weekStart = DateUtils.getStartTimeOfDay(DateUtils.getFirstDayOfWeek(calendar));
        if(weekStartTime != weekStart){
            Logger.d(logTag, "Changed week~");
            currentCalendar = calendar;
            updateWeekRange();
            refreshWeekDays();
            updateSchedule();
        }else {
            if(calendar.get(Calendar.DAY_OF_MONTH) != currentCalendar.get(Calendar.DAY_OF_MONTH)){
                Logger.d(logTag, "Changed day~");
                currentCalendar = calendar;
                refreshWeekDays();
            }
        }

        // Whatever branch ran, the clock is refreshed and the selection is reset to today's cell
        // with the current time. A day the user tapped is therefore replaced on the next minute
        // tick.
        currentCalendar = calendar;
        updateDate();
        selectDay(selectedDayIndex, currentCalendar.getTimeInMillis());
    }

    /**
     * The result arrives through onScheduleResult on this fragment; the returned id is kept for
     * cancellation in onDestroyView.
     */
    private void updateSchedule(){
        scheduleTaskId = WidgetHelper.getInstance().getSchedule( weekStartTime, weekEndTime, this);
    }

    @Override
    protected void initViews() {

        timeTxt = (TextView) mMainView.findViewById(R.id.date_hh_mm_txt);
        dateTxt = (TextView) mMainView.findViewById(R.id.date_mm_dd_aaa_txt);

        // All three seven-element arrays are filled before refreshWeekDays, which writes to every
        // index, and before distributeSchedules, which reads their tags.
        dayTextViews = new TextView[7];
        dayTextViews[0] = (TextView) mMainView.findViewById(R.id.day1_txt);
        dayTextViews[1] = (TextView) mMainView.findViewById(R.id.day2_txt);
        dayTextViews[2] = (TextView) mMainView.findViewById(R.id.day3_txt);
        dayTextViews[3] = (TextView) mMainView.findViewById(R.id.day4_txt);
        dayTextViews[4] = (TextView) mMainView.findViewById(R.id.day5_txt);
        dayTextViews[5] = (TextView) mMainView.findViewById(R.id.day6_txt);
        dayTextViews[6] = (TextView) mMainView.findViewById(R.id.day7_txt);

        dayLayouts = new LinearLayout[7];
        dayLayouts[0] = (LinearLayout) mMainView.findViewById(R.id.day1_layout);
        dayLayouts[1] = (LinearLayout) mMainView.findViewById(R.id.day2_layout);
        dayLayouts[2] = (LinearLayout) mMainView.findViewById(R.id.day3_layout);
        dayLayouts[3] = (LinearLayout) mMainView.findViewById(R.id.day4_layout);
        dayLayouts[4] = (LinearLayout) mMainView.findViewById(R.id.day5_layout);
        dayLayouts[5] = (LinearLayout) mMainView.findViewById(R.id.day6_layout);
        dayLayouts[6] = (LinearLayout) mMainView.findViewById(R.id.day7_layout);

        scheduleIndicatorLayouts = new LinearLayout[7];
        scheduleIndicatorLayouts[0] = (LinearLayout) mMainView.findViewById(R.id.schedule1_indicator_layout);
        scheduleIndicatorLayouts[1] = (LinearLayout) mMainView.findViewById(R.id.schedule2_indicator_layout);
        scheduleIndicatorLayouts[2] = (LinearLayout) mMainView.findViewById(R.id.schedule3_indicator_layout);
        scheduleIndicatorLayouts[3] = (LinearLayout) mMainView.findViewById(R.id.schedule4_indicator_layout);
        scheduleIndicatorLayouts[4] = (LinearLayout) mMainView.findViewById(R.id.schedule5_indicator_layout);
        scheduleIndicatorLayouts[5] = (LinearLayout) mMainView.findViewById(R.id.schedule6_indicator_layout);
        scheduleIndicatorLayouts[6] = (LinearLayout) mMainView.findViewById(R.id.schedule7_indicator_layout);

        scheduleInfoLayout = (LinearLayout) mMainView.findViewById(R.id.schedule_info_layout);
        moreScheduleTxt = (TextView) mMainView.findViewById(R.id.more_schedule_txt);

        // The strip is labelled and tagged before the schedule request is made, so the result can
        // be matched to cells by their tags.
        updateDate();
        showMoreScheduleTxt(false);
        refreshWeekDays();
        updateSchedule();

        super.initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(logTag, "requestCode: " + requestCode + " , resultCode: " + resultCode);
    }

    @Override
    public void onChanged(final String key, Object value) {
        super.onChanged(key, value);

        // The change callback may arrive off the UI thread, so the layout change is posted to it.
        // Only the two bottom-info keys trigger a margin update.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if("is_disable_left_bottom_info".equals(key) || "is_disable_right_bottom_info".equals(key)){
                    updateBottomMargin();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each day cell's tag is its end-of-day millis from refreshWeekDays, and the case order
        // maps day1 to index 0 through day7 to index 6.
        switch (v.getId()) {
            case R.id.more_schedule_txt:
                startSchedulePopupListActivity(mSelectedCalendar, mDayScheduleList);
                break;
            case R.id.day1_layout:
                selectDay(0, (Long)v.getTag());
                break;
            case R.id.day2_layout:
                selectDay(1, (Long)v.getTag());
                break;
            case R.id.day3_layout:
                selectDay(2, (Long)v.getTag());
                break;
            case R.id.day4_layout:
                selectDay(3, (Long)v.getTag());
                break;
            case R.id.day5_layout:
                selectDay(4, (Long)v.getTag());
                break;
            case R.id.day6_layout:
                selectDay(5, (Long)v.getTag());
                break;
            case R.id.day7_layout:
                selectDay(6, (Long)v.getTag());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(logTag, "kht onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(logTag, "kht onCreateView() ");

        // The view is inflated before initValue and initViews because initViews looks every widget
        // up from mMainView.
        mMainView = inflater.inflate(R.layout.gl_widget_calendar_fragment, container, false);
        mMainView.setTag(WidgetCalendarFragment.class.getSimpleName());

        initValue();
        initViews();
        initListener();

        return mMainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(logTag, "onDestroy()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(logTag, "onDestroyView()");
        // Cancels the pending schedule request so its result is not delivered to a fragment whose
        // views are gone.
        WidgetHelper.getInstance().cancelGetScheduleTask(scheduleTaskId);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterTimeReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches up on any day or week change missed while paused, before ticks start arriving
        // again.
        updateDateIfChangeDate();
        registerReceiver();
    }

    @Override
    public void onScheduleResult(ArrayList<ScheduleDayInfo> sList) {
        // A null or empty result is treated as an empty list, so the previous indicators and lists are cleared.
        if(sList == null || sList.size() == 0){
            Logger.e(logTag, "No schedule~");
            sList = new ArrayList<ScheduleDayInfo>();
        }

        Logger.d(logTag, "onScheduleResult() schedule size: " + sList.size());
        try {
            // Replaces the whole list, rebuilds the map and dots, then reselects today's cell. Any
            // exception during redraw is logged and swallowed.
            scheduleList = sList;
            distributeSchedules();
            selectDay(selectedDayIndex, currentCalendar.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showMoreScheduleTxt(boolean show){
        showMoreScheduleTxt(show, 0);
    }

    @Override
    protected void updateBottomMargin() {
        super.updateBottomMargin();

        LinearLayout infoLayout = (LinearLayout) mMainView.findViewById(R.id.week_schedule_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)infoLayout.getLayoutParams();

        if(((GoodLockActivity)getActivity()).isShowTextOnHandleArea()){
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_calendar_bottom_margin) - getResources().getDimensionPixelSize(R.dimen.weather_not_visible_minus_bottom_margin);
        }else{
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_calendar_bottom_margin);
        }

        if(AppDataMgr.getInstance().isDisableLeftBottomInfo() && AppDataMgr.getInstance().isDisableRightBottomInfo()){
            params.bottomMargin -= getResources().getDimensionPixelSize(R.dimen.widget_bottom_type_handle_left_right_disable);
        }

        infoLayout.setLayoutParams(params);
    }

    /**
     * With show true, a positive moreCount uses the counted string and zero uses the plain one;
     * with show false the text is hidden.
     */
    private void showMoreScheduleTxt(boolean show, int moreCount){
        if(show){
            moreScheduleTxt.setVisibility(View.VISIBLE);

            if(moreCount > 0){
                String text = getResources().getString(R.string.more_schedule_txt_for_count, moreCount);
                moreScheduleTxt.setText(text);
            }else{
                moreScheduleTxt.setText(getResources().getString(R.string.more_schedule_txt));
            }
        }else{
            moreScheduleTxt.setVisibility(View.GONE);
        }
    }

}
