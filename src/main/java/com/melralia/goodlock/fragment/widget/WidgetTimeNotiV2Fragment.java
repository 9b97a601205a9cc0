/*
 * Shows a lock-screen clock with today's schedule list beneath it. onCreateView inflates the
 * layout, then initViews binds the views, draws the time and starts an asynchronous schedule query
 * through WidgetHelper whose answer arrives in onScheduleResult. That callback keeps only entries
 * whose day matches today's day of month, sorts them, draws at most six rows and reports the rest
 * in a "more" label that opens the full list when clicked. A time receiver registered in onResume
 * and removed in onPause redraws the clock each minute, and onDestroyView cancels a schedule query
 * that is still pending.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class WidgetTimeNotiV2Fragment extends BaseWidgetFragment implements View.OnClickListener, ScheduleWidgetHelper.OnScheduleListener {
    private final static String logTag = "WidgetTimeNotiV2Fragment";

    /**
     * Set once when the fragment object is created and never advanced afterward, so both the query
     * window in updateSchedule and the end-of-day value passed to addScheduleViews refer to that
     * day.
     */
    private Calendar calendar = Calendar.getInstance();

    private TextView hourText, dividerText, minuteText, amPmText, dateText;

    private LinearLayout scheduleInfoLayout;
    private TextView moreScheduleText;

    /**
     * Task id returned by getSchedule; onDestroyView passes it to cancelGetScheduleTask so the
     * pending query is cancelled together with the views.
     */
    private int scheduleTaskId;
    /**
     * Holds every sorted entry for today, not only the six that are drawn, so the popup opened
     * from the "more" label can list them all.
     */
    private ArrayList<ScheduleDayInfo> displayedSchedules;

    /**
     * Called from onPause; Context.unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered, and that case is caught and logged here.
     */
    private void unregisterTimeReceiver(){
        try {
            getActivity().unregisterReceiver(timeTickReceiver);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void initListener(){
        moreScheduleText.setOnClickListener(this);
    }

    /**
     * Rebuilds the schedule rows from scratch: it clears the container, inflates one row per entry
     * in list order, sets the row's spacing, title, time text and past-marker, and stops after six
     * rows. todayEndTimeOfDay is consulted only for all-day entries.
     */
    private void addScheduleViews(ArrayList<ScheduleDayInfo> scheduleList, long todayEndTimeOfDay){
        scheduleInfoLayout.removeAllViews();

        int addCnt = 0;      // 6개까지만 추가하기 위한 카운터

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(ScheduleDayInfo scheduleDayInfo : scheduleList){

            FrameLayout frameLayout = (FrameLayout) li.inflate(R.layout.calendar_schedule_info_layout, null, false);
            LinearLayout infoLayout = frameLayout.findViewById(R.id.info_layout);
            TextView scheduleTimeText = frameLayout.findViewById(R.id.schedule_time);
            TextView scheduleTitleText = frameLayout.findViewById(R.id.schedule_title);
            View pastDividerView = frameLayout.findViewById(R.id.past_divider_view);

            FrameLayout.LayoutParams infoLayoutParams = (FrameLayout.LayoutParams)infoLayout.getLayoutParams();
            // The first row takes its own top margin, so the gap below the clock can differ from
            // the gap between rows.
            if(addCnt == 0){
                infoLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_time_schedule_top_margin_first);
            } else {
                infoLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_flip_clock_schedule_top_margin);
            }
            infoLayout.setLayoutParams(infoLayoutParams);

            // A null or empty title falls back to the placeholder string, so no row is left
            // without a title.
            if( scheduleDayInfo.title == null || scheduleDayInfo.title.isEmpty() ){
                scheduleTitleText.setText(getString(R.string.widget_calendar_no_title));
            }else{
                scheduleTitleText.setText(scheduleDayInfo.title);
            }

            // The pattern formats the date only; the three log lines below print day boundaries,
            // not times.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            Logger.d(logTag, "start time: " + sf.format(new Date(scheduleDayInfo.startTime)));
            Logger.d(logTag, "end time: " + sf.format(new Date(scheduleDayInfo.endTime)));
            Logger.d(logTag, "endTimeOfDay: " + sf.format(new Date(todayEndTimeOfDay)) );

            if(scheduleDayInfo.allDay == 1 || scheduleDayInfo.isMultiDay){
                // 종일 또는 멀티데이인 경우
                scheduleTimeText.setVisibility(View.GONE);
                // Only this branch sets the title color; timed rows keep the color given by the
                // freshly inflated row layout.
                scheduleTitleText.setTextColor(Utils.getColor(getActivity(), R.color.white));
            } else {
                // 시간이 지정된 이벤트
                scheduleTimeText.setVisibility(View.VISIBLE);
                ScheduleDayInfo.TimeScheduleType type = scheduleDayInfo.getTimeScheduleType();
                // A Middle timed entry hides its time text even though the line above made it
                // visible; any other type shows the text from getTimeForTimeSchedule.
                if(type == ScheduleDayInfo.TimeScheduleType.Middle){
                    scheduleTimeText.setVisibility(View.GONE);
                }else{
                    scheduleTimeText.setText( scheduleDayInfo.getTimeForTimeSchedule(getActivity()) );
                }
            }

            // The past-marker test is split differently from the time test above: a multi-day
            // entry that is not all-day lands here and uses isPassTimeSchedule, while all-day rows
            // all share one answer derived from todayEndTimeOfDay.
            if(scheduleDayInfo.allDay != 1){
                // 시간이 지정된 일정인 경우
                pastDividerView.setVisibility( scheduleDayInfo.isPassTimeSchedule() ? View.VISIBLE : View.GONE );
            } else {
                // 종일인 경우
                boolean isPassSchedule = DateUtils.isLastTimeByDay(todayEndTimeOfDay);
                pastDividerView.setVisibility( isPassSchedule ? View.VISIBLE : View.GONE );
            }

            scheduleInfoLayout.addView(frameLayout);

            // The pre-increment counts the row just added; with nine entries, rows one to six are
            // added and the loop exits, leaving three for the "more" label.
            if(++addCnt == 6) break;
        }
    }

    /**
     * Reacts to the once-a-minute tick and to a manual clock change; any other action or a null
     * intent is ignored. The schedule list is not fetched again here.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null){
                return;
            }

            String action = intent.getAction();
            Logger.d(logTag, "onReceive() action: " + action);

            if(Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)){
                updateDateIfChangeDate();
            }
        }
    };

    private void registerReceiver(){
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // Paired with unregisterTimeReceiver in onPause, so updates arrive only while the fragment
        // is resumed.
        getActivity().registerReceiver(timeTickReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    private void showAmPmTxt(){
        // The AM/PM label is hidden when the device uses 24-hour time.
        int visibility = DateUtils.is24HourType(getActivity()) ? View.GONE : View.VISIBLE;
        amPmText.setVisibility(visibility);
    }

    private void showMoreScheduleTxt(boolean isVisible){
        showMoreScheduleTxt(isVisible, 0);
    }

    /**
     * A positive count picks the counted string, so two hidden entries produce the count form with
     * 2; zero uses the plain text, which is what the one-argument overload passes.
     */
    private void showMoreScheduleTxt(boolean isVisible, int scheduleCount){
        if(isVisible){
            moreScheduleText.setVisibility(View.VISIBLE);
            if(scheduleCount > 0){
                moreScheduleText.setText( getResources().getString(R.string.more_schedule_txt_for_count, scheduleCount) );
            }else{
                moreScheduleText.setText( getResources().getString(R.string.more_schedule_txt) );
            }
        }else{
            moreScheduleText.setVisibility(View.GONE);
        }
    }

    /**
     * Despite the name, it refreshes on every call, whether or not the date has changed.
     */
    private void updateDateIfChangeDate(){
        showAmPmTxt();
        updateTime();
    }

    /**
     * Puts multi-day entries ahead of single-day ones and treats two entries of the same kind as
     * equal.
     */
    Comparator<ScheduleDayInfo> multiDayComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo o1, ScheduleDayInfo o2) {
            if(o1.isMultiDay && !o2.isMultiDay){
                return -1;
            }else if( !o1.isMultiDay && o2.isMultiDay ){
                return 1;
            }
            return 0;
        }
    };

    Comparator<ScheduleDayInfo> startTimeComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo o1, ScheduleDayInfo o2) {
            if(o1.startTime < o2.startTime){
                return -1;
            }else if(o1.startTime > o2.startTime){
                return 1;
            }else{
                return 0;
            }
        }
    };

    /**
     * Orders by allDay descending, so entries with allDay 1 come before timed entries with 0.
     */
    Comparator<ScheduleDayInfo> allDayComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo o1, ScheduleDayInfo o2) {
            if(o1.allDay > o2.allDay){
                return -1;
            }else if(o1.allDay < o2.allDay){
                return 1;
            }else{
                return 0;
            }
        }
    };

    /**
     * Queries from the start to the end of calendar's day and passes this as listener, so the
     * answer comes back through onScheduleResult; the returned id is kept for cancellation.
     */
    private void updateSchedule(){
        long searchStartTimeOfDay = DateUtils.getStartTimeOfDay(calendar);
        long searchEndTimeOfDay = DateUtils.getEndTimeOfDay(calendar);
        scheduleTaskId = WidgetHelper.getInstance().getSchedule(searchStartTimeOfDay, searchEndTimeOfDay, this);
    }

    @Override
    protected void initViews(){
        hourText = mMainView.findViewById(R.id.time_hh_txt);
        dividerText = mMainView.findViewById(R.id.time_div_txt);
        minuteText = mMainView.findViewById(R.id.time_mm_txt);
        amPmText = mMainView.findViewById(R.id.am_pm_txt);
        dateText = mMainView.findViewById(R.id.date_txt);

        // The blink animation runs on the separator between hour and minute.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        dividerText.startAnimation(animation);

        scheduleInfoLayout = mMainView.findViewById(R.id.schedule_info_layout);
        moreScheduleText = mMainView.findViewById(R.id.more_schedule_txt);
        // Hidden until onScheduleResult knows how many entries overflow the six rows.
        showMoreScheduleTxt(false);

        showAmPmTxt();

        updateTime();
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
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The work is posted to the UI thread because updateBottomMargin changes layout
                // params; both bottom-info keys lead to the same recalculation.
                if("is_disable_left_bottom_info".equals(key)){
                    updateBottomMargin();
                }else if("is_disable_right_bottom_info".equals(key)){
                    updateBottomMargin();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.more_schedule_txt){
            // The popup starts from the current moment, not from the calendar field.
            Calendar startCalender = Calendar.getInstance();
            startSchedulePopupListActivity(startCalender, displayedSchedules);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(logTag, "onCreateView()");

        mMainView = inflater.inflate(R.layout.gl_widget_time_noti_v2_fragment, container, false);

        initViews();
        initListener();

        return mMainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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

        // Redrawing before registering makes the clock correct as soon as the fragment resumes,
        // instead of waiting up to a minute for the next tick.
        updateDateIfChangeDate();
        registerReceiver();
    }

    @Override
    public void onScheduleResult(ArrayList<ScheduleDayInfo> results) {
        // Null or empty input returns early and leaves any rows and "more" label from an earlier
        // result as they are.
        if(results == null || results.size() == 0){
            Logger.e(logTag, "No schedule~");
            return;
        }

        // Only the day of month is compared, and it is taken from the current time rather than
        // from the calendar field.
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        ArrayList<ScheduleDayInfo> todaysSchedules = new ArrayList<>();
        for(ScheduleDayInfo scheduleDayInfo : results){
            if(scheduleDayInfo.day == currentDay) {
                todaysSchedules.add(scheduleDayInfo);
            }
        }

        Logger.e(logTag, "onScheduleResult() schedule size: " + todaysSchedules.size());

        // Collections.sort is stable, so the last sort becomes the primary key: all-day entries
        // first, then by start time, and entries with an equal start keep multi-day ones first.
        Collections.sort(todaysSchedules, multiDayComparator);            // 멀티데이 우선 정렬
        Collections.sort(todaysSchedules, startTimeComparator);           // 시작 시간으로 정렬
        Collections.sort(todaysSchedules, allDayComparator);              // 종일 우선 정렬

        long endTimeOfDay = DateUtils.getEndTimeOfDay(calendar);
        addScheduleViews(todaysSchedules, endTimeOfDay);
        // Stored after drawing so the popup gets the full sorted list, including entries beyond
        // the sixth.
        displayedSchedules = todaysSchedules;

        // Eight entries draw six rows and show the label with 2; six or fewer entries hide it.
        if(!Utils.isEmpty(todaysSchedules) && todaysSchedules.size() > 6){
            showMoreScheduleTxt(true, todaysSchedules.size() - 6);
        }else{
            showMoreScheduleTxt(false);
        }
    }

    @Override
    protected void updateBottomMargin(){
        super.updateBottomMargin();

        LinearLayout widgetLayout = mMainView.findViewById(R.id.widget_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) widgetLayout.getLayoutParams();

        GoodLockActivity goodLockActivity = (GoodLockActivity)getActivity();
        if(goodLockActivity.isShowTextOnHandleArea()){
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_time_bottom_margin) - getResources().getDimensionPixelSize(R.dimen.weather_not_visible_minus_bottom_margin);
        }else{
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_time_bottom_margin);
        }

        // 좌측 하단 정보와 우측 하단 정보가 모두 비노출 설정이면 하단 좌우에 자리차지하지 않게 한다.
        if(AppDataMgr.getInstance().isDisableLeftBottomInfo() && AppDataMgr.getInstance().isDisableRightBottomInfo() ){
            layoutParams.bottomMargin = layoutParams.bottomMargin - getResources().getDimensionPixelSize(R.dimen.widget_bottom_type_handle_left_right_disable);
        }

        widgetLayout.setLayoutParams(layoutParams);
    }

    /**
     * Redraws hour, minute, AM/PM text and date from the current time; any exception, such as a
     * time string shorter than four characters, is caught and logged, and the previous text stays.
     */
    public void updateTime(){
        try {
            Calendar cal = Calendar.getInstance();
            String timeStr = DateUtils.getHourMinute(getActivity(), cal.getTimeInMillis());
            // Assumes getHourMinute returns the hour digits at positions 0-1 and the minute digits
            // at 2-3, as in "0930".
            hourText.setText(timeStr.substring(0, 2));
            minuteText.setText(timeStr.substring(2, 4));

            int amPm = DateUtils.getAmPm(0L);
            if (amPm == Calendar.AM) {
                amPmText.setText("am");
            } else {
                amPmText.setText("pm");
            }

            // Korean users get a year-first date with the localized weekday; everyone else gets
            // the English weekday name placed in front of " / MM / dd / yyyy".
            if(Utils.isKorean(getActivity())){
                String dateStr = DateUtils.getDateString(cal.getTimeInMillis(), "yyyy / MM / dd / EEEE");
                dateText.setText(dateStr);
            }else{
                String dayOfWeek = DateUtils.getDayOfWeekForceEnglish( cal.get(Calendar.DAY_OF_WEEK) );
                String dateStr = DateUtils.getDateString(cal.getTimeInMillis(), " / MM / dd / yyyy");
                dateText.setText( dayOfWeek + dateStr );
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
