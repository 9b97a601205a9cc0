/*
 * Shows a digital clock with date and a list of today's schedule entries. Clock texts are filled
 * by updateTime, first from initViews, then on every resume and on each time broadcast, using a
 * receiver registered in onResume and unregistered in onPause. Schedules are requested once from
 * WidgetHelper when the views are built. The result arrives in onScheduleResult, which filters,
 * sorts and renders at most six rows and stores the list for the "more" click. The request's task
 * id is kept so onDestroyView can cancel it.
 */
package com.melralia.goodlock.fragment.widget;

import android.app.Activity;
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

public class WidgetTimeNotiFragment extends BaseWidgetFragment implements View.OnClickListener, ScheduleWidgetHelper.OnScheduleListener {

    private final static String logTag = "WidgetTimeNotiFragment";
    private TextView hourText;
    private TextView minuteText;
    private TextView dividerText;
    private TextView amPmText;
    private TextView dayOfWeekText;
    private TextView dayText;
    private TextView monthText;
    private TextView yearText;
    /**
     * Fixed when the fragment is created and used only for the schedule day range and the
     * end-of-day time; updateTime reads the current time through its own local Calendar instead.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Id returned by WidgetHelper.getSchedule, later passed to cancelGetScheduleTask in
     * onDestroyView.
     */
    private int scheduleTaskId;
    private LinearLayout scheduleInfoLayout;
    private TextView moreScheduleText;
    /**
     * The last filtered and sorted list, passed to the popup on click; it stays null until a
     * non-empty result arrives.
     */
    private ArrayList<ScheduleDayInfo> schedules;

    /**
     * Refreshes only the clock and AM/PM visibility, not the schedule list.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
            public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            Logger.d(logTag, "onReceive() action: " + action);
            // ACTION_TIME_TICK arrives once a minute, and ACTION_TIME_CHANGED arrives when the
            // clock is set, so both cases need a redraw.
            if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
                updateDateIfChangeDate();
            }
        }
    };

    private void addScheduleViews(ArrayList<ScheduleDayInfo> scheduleList, long endTimeOfDay) {
        // Clearing first keeps repeated results from appending duplicate rows.
        scheduleInfoLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int count = 0;
        for (ScheduleDayInfo info : scheduleList) {
            FrameLayout itemView = (FrameLayout) inflater.inflate(R.layout.calendar_schedule_info_layout, null, false);
            LinearLayout infoLayout = (LinearLayout) itemView.findViewById(R.id.info_layout);
            TextView timeText = (TextView) itemView.findViewById(R.id.schedule_time);
            TextView titleText = (TextView) itemView.findViewById(R.id.schedule_title);
            View pastDividerView = itemView.findViewById(R.id.past_divider_view);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
            // Only the first row gets the larger top margin; each later row gets the smaller
            // spacing.
            if (count == 0) {
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_time_schedule_top_margin_first);
            } else {
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_flip_clock_schedule_top_margin);
            }
            infoLayout.setLayoutParams(params);

            String title = info.title;
            if (title != null && !title.isEmpty()) {
                titleText.setText(info.title);
            } else {
                titleText.setText(getString(R.string.widget_calendar_no_title));
            }

            Logger.d(logTag, "start time: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(info.startTime)));
            Logger.d(logTag, "end time: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(info.endTime)));
            Logger.d(logTag, "endTimeOfDay: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTimeOfDay)));

            // Timed single-day entries show a time unless their type is Middle. All-day or
            // multi-day entries hide the time and draw the title in white.
            if (info.allDay != 1 && !info.isMultiDay) {
                timeText.setVisibility(View.VISIBLE);
                if (info.getTimeScheduleType() == ScheduleDayInfo.TimeScheduleType.Middle) {
                    timeText.setVisibility(View.GONE);
                } else {
                    timeText.setText(info.getTimeForTimeSchedule(getActivity()));
                }
            } else {
                timeText.setVisibility(View.GONE);
                titleText.setTextColor(Utils.getColor(getActivity(), R.color.white));
            }

            // Timed entries show the past divider from their own end state. All-day entries
            // instead ask whether the end of the whole day has passed.
            if (info.allDay != 1) {
                pastDividerView.setVisibility(info.isPassTimeSchedule() ? View.VISIBLE : View.GONE);
            } else {
                pastDividerView.setVisibility(DateUtils.isLastTimeByDay(endTimeOfDay) ? View.VISIBLE : View.GONE);
            }

            scheduleInfoLayout.addView(itemView);
            count++;
            // Only the first 6 schedules are shown
            if (count == 6) {
                break;
            }
        }
    }

    private void unregisterTimeReceiver() {
        // unregisterReceiver throws if the receiver is not registered; the exception is caught and
        // printed so onPause carries on.
        try {
            Activity activity = getActivity();
            activity.unregisterReceiver(timeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {
        moreScheduleText.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        hourText = mMainView.findViewById(R.id.time_hh_txt);
        dividerText = mMainView.findViewById(R.id.time_div_txt);
        minuteText = mMainView.findViewById(R.id.time_mm_txt);
        amPmText = mMainView.findViewById(R.id.am_pm_txt);

        dayOfWeekText = mMainView.findViewById(R.id.day_of_week_txt);
        dayText = mMainView.findViewById(R.id.day_txt);
        monthText = mMainView.findViewById(R.id.month_txt);
        yearText = mMainView.findViewById(R.id.year_txt);

        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        dividerText.startAnimation(anim);

        scheduleInfoLayout = mMainView.findViewById(R.id.schedule_info_layout);
        moreScheduleText = mMainView.findViewById(R.id.more_schedule_txt);
        // Hidden until a schedule result shows there are more than six entries.
        showMoreScheduleTxt(false);
        showAmPmTxt();
        updateTime();
        updateSchedule();

        // The base class setup runs only after every view field here has been found.
        super.initViews();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        Activity activity = getActivity();
        // Registered with the activity, so it must be paired with unregisterTimeReceiver in
        // onPause.
        activity.registerReceiver(timeReceiver, filter);
    }

    private void showAmPmTxt() {
        boolean is24HourType = DateUtils.is24HourType(getActivity());
        amPmText.setVisibility(is24HourType ? View.GONE : View.VISIBLE);
    }

    /**
     * With a positive count the text includes the number of hidden entries; otherwise it shows the
     * generic text.
     */
    private void showMoreScheduleTxt(boolean bVisible, int count) {
        if (bVisible) {
            moreScheduleText.setVisibility(View.VISIBLE);
            if (count > 0) {
                moreScheduleText.setText(getResources().getString(R.string.more_schedule_txt_for_count, count));
            } else {
                moreScheduleText.setText(getResources().getString(R.string.more_schedule_txt));
            }
        } else {
            moreScheduleText.setVisibility(View.GONE);
        }
    }

    private void showMoreScheduleTxt(boolean bVisible) {
        showMoreScheduleTxt(bVisible, 0);
    }

    private void updateDateIfChangeDate() {
        showAmPmTxt();
        updateTime();
    }

    private void updateSchedule() {
        // The range runs from the start to the end of the day held in the calendar field; the
        // result comes back through onScheduleResult.
        scheduleTaskId = WidgetHelper.getInstance().getSchedule(
                DateUtils.getStartTimeOfDay(calendar), DateUtils.getEndTimeOfDay(calendar), this
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(logTag, "onCreateView()");
        mMainView = inflater.inflate(R.layout.gl_widget_time_noti_fragment, container, false);
        // initViews must run before initListener, because the listener is set on moreScheduleText,
        // which initViews looks up.
        initViews();
        initListener();
        return mMainView;
    }

    @Override
    protected void updateBottomMargin() {
        super.updateBottomMargin();
        LinearLayout widgetLayout = mMainView.findViewById(R.id.widget_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) widgetLayout.getLayoutParams();
        // The base margin is reduced when text is shown on the handle area. It is reduced again
        // when both bottom info areas are disabled, so with both conditions true two dimensions
        // are subtracted.
        if (((GoodLockActivity) getActivity()).isShowTextOnHandleArea()) {
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_time_bottom_margin) -
                    getResources().getDimensionPixelSize(R.dimen.weather_not_visible_minus_bottom_margin);
        } else {
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_time_bottom_margin);
        }
        if (AppDataMgr.getInstance().isDisableLeftBottomInfo() && AppDataMgr.getInstance().isDisableRightBottomInfo()) {
            params.bottomMargin -= getResources().getDimensionPixelSize(R.dimen.widget_bottom_type_handle_left_right_disable);
        }
        widgetLayout.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws immediately, because the next tick broadcast may be up to a minute away.
        updateDateIfChangeDate();
        registerReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(logTag, "requestCode: " + requestCode + " , resultCode: " + resultCode);
    }

    /**
     * Orders a larger allDay value first, so an entry with allDay 1 sorts before one with 0.
     */
    Comparator<ScheduleDayInfo> allDayComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo scheduleDayInfo, ScheduleDayInfo t1) {
            int allDay1 = scheduleDayInfo.allDay;
            int allDay2 = t1.allDay;
            if (allDay1 > allDay2) {
                return -1;
            } else if (allDay1 < allDay2) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Comparing with < and > instead of subtracting avoids overflowing the int result on large
     * long differences.
     */
    Comparator<ScheduleDayInfo> startTimeComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo scheduleDayInfo, ScheduleDayInfo t1) {
            long startTime1 = scheduleDayInfo.startTime;
            long startTime2 = t1.startTime;

            if (startTime1 < startTime2) {
                return -1;
            } else if (startTime1 > startTime2) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Multi-day entries sort ahead of single-day ones; two entries of the same kind compare equal.
     */
    Comparator<ScheduleDayInfo> multiDayComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo scheduleDayInfo, ScheduleDayInfo t1) {
            boolean firstMultiDay = scheduleDayInfo.isMultiDay;
            boolean secondMultiDay = t1.isMultiDay;

            if (firstMultiDay && !secondMultiDay) {
                return -1;
            } else if (!firstMultiDay && secondMultiDay) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    @Override
    public void onScheduleResult(ArrayList<ScheduleDayInfo> schedule) {
        // On empty or null input, the rows and "more" text from any earlier result stay as they
        // were.
        if (schedule == null || schedule.size() == 0) {
            Logger.e(logTag, "No schedule~");
            return;
        }

        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        ArrayList<ScheduleDayInfo> tmp = new ArrayList<>();
        final int size = schedule.size();
        for (int i = 0; i < size; i++) {
            ScheduleDayInfo s = schedule.get(i);
            // Keeps only entries whose day equals today's day of month; on the 14th, for example,
            // only entries with day 14 remain.
            if (s.day == day) {
                tmp.add(s);
            }
        }

        Logger.e(logTag, "onScheduleResult() schedule size: " + tmp.size());


        // Collections.sort is stable, so the last sort is the primary key. The result is all-day
        // entries first, then by start time ascending, with multi-day first among equal start
        // times.
        Collections.sort(tmp, multiDayComparator);
        Collections.sort(tmp, startTimeComparator);
        Collections.sort(tmp, allDayComparator);

        addScheduleViews(tmp, DateUtils.getEndTimeOfDay(calendar));

        schedules = tmp;
        int scheduleSize = tmp.size();
        // With 9 entries, six rows are drawn and the text shows a count of 3; six or fewer hides
        // it.
        if (!Utils.isEmpty(tmp) && scheduleSize > 6) {
            showMoreScheduleTxt(true, scheduleSize - 6);
        } else {
            showMoreScheduleTxt(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a request that may still be pending, so a late result does not fill the views of
        // a destroyed layout.
        WidgetHelper.getInstance().cancelGetScheduleTask(scheduleTaskId);
    }

    public void updateTime() {
        try {
            Calendar calendar = Calendar.getInstance();
            String strTime = DateUtils.getHourMinute(getActivity(), calendar.getTimeInMillis());
            // Relies on the formatted string holding hour digits at positions 0–1 and minute
            // digits at 2–3, as in "0930". A shorter string throws, the catch prints it, and the
            // texts keep their old values.
            hourText.setText(strTime.substring(0, 2));
            minuteText.setText(strTime.substring(2, 4));

            int ampm = DateUtils.getAmPm(0L);
            if (ampm == Calendar.AM) {
                amPmText.setText("am");
            } else {
                amPmText.setText("pm");
            }

            dayOfWeekText.setText(DateUtils.getDayOfWeekForceEnglish(calendar.get(Calendar.DAY_OF_WEEK)));
            // Zero-padded to two digits, so the 7th shows as "07".
            dayText.setText(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
            monthText.setText(DateUtils.getMonth(getActivity(), calendar.get(Calendar.MONTH)));
            yearText.setText(String.valueOf(calendar.get(Calendar.YEAR)));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterTimeReceiver();
    }

    @Override
    public void onChanged(String key, Object value) {
        super.onChanged(key, value);
        // Layout changes are posted to the UI thread. Only the two bottom-info keys lead to a
        // margin recalculation.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("is_disable_left_bottom_info".equals(key) ||
                        "is_disable_right_bottom_info".equals(key)) {
                    updateBottomMargin();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.more_schedule_txt) {
            // Passes the current time and the stored list. That list is null if no non-empty
            // result has arrived yet.
            Calendar calendar = Calendar.getInstance();
            startSchedulePopupListActivity(calendar, schedules);
        }
    }
}
