/*
 * Shows a schedule widget of four consecutive weeks, paged vertically one week at a time, with one
 * row per day listing up to three events and a "+N" count for the rest. updateWeekRange fixes a
 * 28-day span from the first day of the current week, updateSchedule asks WidgetHelper for its
 * events, and onScheduleResult groups them by day key into scheduleMap before fillWeekSchedules
 * binds the rows of the visible page. A tap on a day row records a SelectionInfo, and
 * handleTouchUp then opens that page's MoreScheduleView and positions it beside the row once
 * layout has run. Time, screen and settings broadcasts rebuild the pages or jump back to today's
 * row. The adapter, the touch listeners and the receivers all share touchSelection, lastSelection,
 * moreViews and dayViews.
 */
package com.melralia.goodlock.fragment.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.BaseWidgetFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;
import com.melralia.goodlock.view.MoreScheduleView;
import com.melralia.goodlock.view.VerticalPager;
import com.melralia.goodlock.widget.helper.ScheduleWidgetHelper;
import com.melralia.goodlock.widget.helper.WidgetHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Implements OnScheduleListener so that WidgetHelper can hand the fetched events back through
 * onScheduleResult.
 */
public class WidgetVerticalWeeklyScheduleFragment extends BaseWidgetFragment implements ScheduleWidgetHelper.OnScheduleListener {
    private final static String TAG = WidgetVerticalWeeklyScheduleFragment.class.getSimpleName();
    /**
     * topPadding comes from a dimension in initValue and is added to the seven-row grid height
     * when layoutMoreScheduleView centres the detail panel.
     */
    private int dipOffset, topPadding;
    /**
     * Snapshot of "now" used as the reference for today's row, the narrower title widths, the time
     * text and the today selection; it is replaced on each time tick and in refresh.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    private VerticalPager pager, mainPager;
    /**
     * System touch slop in pixels; a finger that moves farther than this before lifting counts as
     * a drag, so it opens no detail panel.
     */
    private int touchSlop;
    private float touchDownX, touchDownY;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Events grouped by the day string that DateUtils makes from a timestamp; onScheduleResult
     * rebuilds it, and fillWeekSchedules and the touch handlers read it.
     */
    private HashMap<String, ArrayList<ScheduleDayInfo>> scheduleMap = new HashMap<String, ArrayList<ScheduleDayInfo>>();
    private WidgetData widgetData;
    /**
     * Span from the start of the first day of the current week to the end of its 28th day; page n
     * begins at weekStartMillis plus 7*n days.
     */
    private long weekStartMillis = 0, weekEndMillis = 0;
    /**
     * Row (0 to 6) of today on the page that contains it; it stays -1 until instantiateItem
     * inflates today's row.
     */
    private int todayIndex = -1;
    /**
     * Views inside today's row, captured when that row is inflated; updateDate writes the current
     * time into them.
     */
    private TextView timeText, amPmText;
    private View todayView;
    /**
     * Each flag stays true for 2000 ms after an edge-page message so that repeated scroll
     * callbacks don't show it again.
     */
    private boolean firstPageMsgShown = false, lastPageMsgShown = false;
    /**
     * pageSelectEnabled turns true only after a real page selection and gates the edge messages;
     * todaySelectionShown stops showTodaySelection from opening today's panel a second time until
     * a receiver or moveToTodayPage clears it.
     */
    private boolean pageSelectEnabled = false, todaySelectionShown = false;
    /**
     * touchSelection is the row under the latest touch-down or automatic selection; lastSelection
     * is the one whose panel was last opened, and it is used to reopen the panel when pages are
     * re-created or changed.
     */
    private SelectionInfo touchSelection, lastSelection;
    /**
     * Maximum widths in pixels for event titles, computed from the display in initWidths; the
     * "More" variants leave room for the "+N" label.
     */
    private int otherDayMaxWidth, otherDayMoreMaxWidth, todayMaxWidth, todayMoreMaxWidth;
    /**
     * Id returned by WidgetHelper.getSchedule; onDestroyView cancels the request by this id.
     */
    private int scheduleTaskId;
    private boolean scheduleLoaded = false;
    private MoreScheduleView moreScheduleView;

    /**
     * Returns seven DayItems, each holding its own clone of calendar on successive days. The
     * calendar argument is itself advanced seven days, so a calendar on the 1st yields items for
     * the 1st to the 7th and is left on the 8th.
     */
    public static ArrayList<DayItem> getWeekDataList(Calendar calendar, int week) {
        ArrayList<DayItem> dataList = new ArrayList<DayItem>();

        int day = 0;
        // The clone is taken before calendar.add because the same Calendar object is moved forward
        // on every pass; the do-while runs exactly seven times.
        do {
            DayItem info = new DayItem();
            info.calendar = (Calendar) calendar.clone();
            dataList.add(info);

            calendar.add(Calendar.DATE, 1);
        } while (++day < 7);

        return dataList;
    }

    /**
     * Detail panel of each page, keyed by pager position; instantiateItem fills it, and a
     * re-created page overwrites its own entry.
     */
    private HashMap<Integer, MoreScheduleView> moreViews;
    /**
     * Reset on ACTION_DOWN and set once movement passes touchSlop; ACTION_UP treats the gesture as
     * a tap only while it is false.
     */
    private boolean touchMoved = false;

    /**
     * When true, the next onScheduleResult jumps to page 0 and reselects today instead of calling
     * showTodaySelection, and then clears the flag.
     */
    private boolean needsRefresh = false;

    /**
     * Day row views keyed by their DayItem Calendar so that rows can be bound when events arrive
     * later than the pages were built.
     */
    private HashMap<Calendar, View> dayViews;

    /**
     * Binds events to the rows of the current page only. For page 2 the range runs from 14 to 20
     * days after the week start, from the start of the first day to the end of the last, and every
     * stored row whose calendar falls in that range is bound to its day's list.
     */
    private void fillWeekSchedules() {
        int page = pager.getCurrentItem();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(weekStartMillis);
        start.add(Calendar.DAY_OF_MONTH, page * 7);

        long startMills = DateUtils.getStartTimeOfDay(start);
        Calendar endCal = Calendar.getInstance();
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 6);
        endCal = end;
        long endMills = DateUtils.getEndTimeOfDay(endCal);

        if (dayViews != null && dayViews.size() > 0) {
            for (Calendar cal : dayViews.keySet()) {
                if (cal.getTimeInMillis() >= startMills && cal.getTimeInMillis() <= endMills) {
                    // Days without events give a null list, so bindDaySchedule simply leaves that
                    // row empty.
                    bindDaySchedule(dayViews.get(cal), scheduleMap.get(DateUtils.getMonthDateString(cal.getTimeInMillis())), cal);
                }
            }
        }
    }

    /**
     * Maps the font-size option to sp: 2 gives 15, 3 gives 16, and any other value, including a
     * missing one, gives 14.
     */
    private int getScheduleTextSize(int textSize) {
        if (textSize == 2) {
            return 15;
        } else if (textSize == 3) {
            return 16;
        }

        return 14;
    }

    /**
     * Clears the row, sorts the day's events in place, and inflates one line per event for at most
     * three events. On the third line it shows "+N" when more events remain.
     */
    private void bindDaySchedule(View dayView, ArrayList<ScheduleDayInfo> scheduleList, Calendar currentDay) {
        int maxShowItems = 3;
        int index = 0;
        int fontSize = WidgetUtils.getCurrentIntValue(widgetData.getOption(), "font_size_of_vertical_schedule");
        LinearLayout scheduleContainer = dayView.findViewById(R.id.schedule_container);
        // Removing the old lines first lets the same row be bound again after each fetch or page
        // change without duplicating lines.
        scheduleContainer.removeAllViews();

        if (Utils.isEmpty(scheduleList)) {
            return;
        }

        // Collections.sort is stable, so the last pass is the main key. All-day events come first,
        // then events by ascending start time, and on equal start times multi-day events come
        // first. For an all-day event, a timed 10:00 event and a multi-day 10:00 event the order
        // is all-day, multi-day, timed. The lists in scheduleMap are reordered in place.
        Collections.sort(scheduleList, multiDayComparator);
        Collections.sort(scheduleList, startTimeComparator);
        Collections.sort(scheduleList, allDayComparator);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (ScheduleDayInfo data : scheduleList) {
            // A holiday event recolours the day number with the Saturday colour; only the events
            // reached before the loop stops at three are checked.
            if (data.isHoliday) {
                TextView dayText = dayView.findViewById(R.id.day_txt);
                dayText.setTextColor(Utils.getColor(getActivity(), R.color.widget_vertical_weekly_sat_day_color));
            }
            FrameLayout scheduleInfoView = (FrameLayout) inflater.inflate(R.layout.calendar_schedule_info_v_layout, null, false);
            LinearLayout layout = scheduleInfoView.findViewById(R.id.info_layout);
            ImageView dot = (ImageView) scheduleInfoView.findViewById(R.id.schedule_dot_img);
            TextView scheduleTime = (TextView) scheduleInfoView.findViewById(R.id.schedule_time);
            TextView scheduleTitle = (TextView) scheduleInfoView.findViewById(R.id.schedule_title);
            TextView moreSchedule = (TextView) scheduleInfoView.findViewById(R.id.more_schedule_view);
            View pastDividerView = scheduleInfoView.findViewById(R.id.past_divider_view);

            // The separate time view stays hidden because the time, when there is one, is put in
            // front of the title text instead.
            scheduleTime.setVisibility(View.GONE);

            scheduleTime.setTextSize(getScheduleTextSize(fontSize));
            scheduleTitle.setTextSize(getScheduleTextSize(fontSize));
            String time = "";
            // All-day and multi-day events get a white title and no time; other events take their
            // time string from getTimeForTimeSchedule.
            if (data.allDay == 1 || data.isMultiDay) {
                scheduleTitle.setTextColor(Utils.getColor(getActivity(), R.color.white));
            } else {
                time = data.getTimeForTimeSchedule(getActivity());
            }

            String title;
            if (TextUtils.isEmpty(data.title)) {
                title = getString(R.string.widget_calendar_no_title);
            } else {
                title = data.title;
            }

            // The result is the time string, a space, then the title; an empty title is first
            // replaced by the "no title" string resource.
            if (!TextUtils.isEmpty(time)) {
                title = time + " " + title;
            }
            scheduleTitle.setText(title);

            // An all-day event is marked past by checking the end of the row's own day with
            // isLastTimeByDay; timed events use the event's own isPassTimeSchedule.
            if (data.allDay == 1) {
                if (DateUtils.isLastTimeByDay(DateUtils.getEndTimeOfDay(currentDay))) {
                    pastDividerView.setVisibility(View.VISIBLE);
                } else {
                    pastDividerView.setVisibility(View.GONE);
                }
            } else {
                if (data.isPassTimeSchedule()) {
                    pastDividerView.setVisibility(View.VISIBLE);
                } else {
                    pastDividerView.setVisibility(View.GONE);
                }
            }

            scheduleContainer.addView(scheduleInfoView);
            index++;

            // Today's row gets 45% of the display width for titles and other days get 62%, as set
            // in initWidths.
            if (DateUtils.isSameDay(currentDay, currentCalendar)) {
                scheduleTitle.setMaxWidth(todayMaxWidth);
            } else {
                scheduleTitle.setMaxWidth(otherDayMaxWidth);
            }
            // On the third line, if there are more events, the title is narrowed and "+N" is
            // shown: 7 events give "+4", and 150 events are capped at "+99". The loop breaks at
            // three whether or not more remain.
            if (index == maxShowItems) {
                if (scheduleList.size() > maxShowItems) {
                    int moreCount = Math.min(scheduleList.size() - maxShowItems, 99);
                    if (DateUtils.isSameDay(currentDay, currentCalendar)) {
                        scheduleTitle.setMaxWidth(todayMoreMaxWidth);
                    } else {
                        scheduleTitle.setMaxWidth(otherDayMoreMaxWidth);
                    }
                    moreSchedule.setVisibility(View.VISIBLE);
                    moreSchedule.setText(String.format("+%d", moreCount));
                }
                break;
            }
        }
    }

    private void initDateValue() {
    }

    /**
     * Pager of four week pages. Each instantiateItem builds seven day rows, records them in
     * dayViews and moreViews, and may reopen the last detail panel.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private Context context;

        public ViewPagerAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Four pages of seven days match the 27 days that updateWeekRange adds to the first
            // day.
            return 4;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == (View) object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and re-create every page whenever the adapter is
            // notified of a change.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            Logger.d(TAG, "kht instantiateItem() " + position);
            View pagerView = inflater.inflate(R.layout.gl_widget_vertical_first_week_schedule_fragment, container, false);
            pagerView.setTag(position);
            LinearLayout container1 = pagerView.findViewById(R.id.day_container);
            MoreScheduleView moreScheduleView = (MoreScheduleView) pagerView.findViewById(R.id.more_schedule_view);
            moreScheduleView.setVisibility(View.GONE);
            // handleTouchUp and showMoreScheduleView find each page's panel through this map, so
            // it must be filled before the restore below runs.
            moreViews.put(position, moreScheduleView);

            // MoreScheduleView를 사용자의 터치에 따라서 보여주지 않고, 자동으로 화면 전환 뒤에 보여줄 일정을 보여주는 기능 지원.
            if (lastSelection != null && lastSelection.page == position) {
                // The row height comes from the fixed dimension rather than a measured view,
                // because the rows of this page have not been laid out yet.
                touchSelection = new SelectionInfo();
                touchSelection.page = position;
                touchSelection.row = lastSelection.row;
                touchSelection.cellHeight = getResources().getDimensionPixelSize(R.dimen.widget_vertical_day_txt_height);
                touchSelection.calendar = lastSelection.calendar;
                touchSelection.bounds = lastSelection.bounds;
                touchSelection.startDayOfWeek = lastSelection.startDayOfWeek;

                Logger.d(TAG, "kht LastShowSelectInfo day: " + lastSelection.calendar.get(Calendar.DATE));
                // The point is one pixel inside the top-left corner so that Rect.contains, which
                // includes the left and top edges, passes the bounds check. The panel is still
                // GONE here, so handleTouchUpOnView skips its close checks and opens the panel for
                // that day.
                handleTouchUpOnView(touchSelection.bounds.left + 1, touchSelection.bounds.top + 1, moreScheduleView);
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(weekStartMillis);
            calendar.add(Calendar.DAY_OF_MONTH, position * 7);
            // calendar is local, so it does not matter that getWeekDataList leaves it advanced.
            final ArrayList<DayItem> weekDataList = WidgetVerticalWeeklyScheduleFragment.getWeekDataList(calendar, position);
            int index = 0;
            for (final DayItem item : weekDataList) {
                View dayListView = inflater.inflate(R.layout.list_item_vertical_schedule, null, false);
                LinearLayout scheduleContainer = dayListView.findViewById(R.id.schedule_container);
                TextView dayText = dayListView.findViewById(R.id.day_txt);
                TextView dayOfWeekText = dayListView.findViewById(R.id.day_of_week_txt);
                ImageView todayIndicator = dayListView.findViewById(R.id.today_indicator_img);
                LinearLayout todayIndicatorLayout = dayListView.findViewById(R.id.today_indicator_layout);
                TextView todayIndicatorTimeText = dayListView.findViewById(R.id.today_time_txt);
                TextView todayIndicatorAmPmText = dayListView.findViewById(R.id.today_am_pm_txt);
                View startIndicatorView = dayListView.findViewById(R.id.start_indicator_view);
                View endIndicatorView = dayListView.findViewById(R.id.end_indicator_view);
                startIndicatorView.setVisibility(View.GONE);
                endIndicatorView.setVisibility(View.GONE);
                // The start marker appears only on the very first row of page 0 and the end marker
                // only on the last row of the last page, marking the two ends of the 28-day span.
                if (position == 0 && index == 0) {
                    startIndicatorView.setVisibility(View.VISIBLE);
                } else if (position == getCount() - 1 && index == weekDataList.size() - 1) {
                    endIndicatorView.setVisibility(View.VISIBLE);
                }
                // Two-digit day of month, such as "05", plus the first three letters of the
                // English weekday name.
                dayText.setText(String.format("%02d", item.calendar.get(Calendar.DAY_OF_MONTH)));
                int dayOfWeek = item.calendar.get(Calendar.DAY_OF_WEEK);
                dayText.setTextColor(Utils.getColor(context, getDayColor(dayOfWeek)));
                dayOfWeekText.setText(DateUtils.getDayOfWeekForceEnglish(dayOfWeek).substring(0, 3));
                // Rows are registered here so that fillWeekSchedules can bind them once
                // onScheduleResult has filled scheduleMap.
                dayViews.put(item.calendar, dayListView);

                todayIndicatorLayout.setVisibility(View.GONE);
                todayIndicator.setVisibility(View.GONE);
                // Today's row keeps its indicator views in fields so that updateDate can refresh
                // its time text each minute.
                if (DateUtils.isSameDay(item.calendar, currentCalendar)) {
                    todayIndicatorLayout.setVisibility(View.VISIBLE);
                    todayIndicator.setVisibility(View.VISIBLE);
                    todayIndex = index;
                    todayView = dayListView;
                    timeText = todayIndicatorTimeText;
                    amPmText = todayIndicatorAmPmText;
                    updateDate();
                }

                final int currentIndex = index;
                // On ACTION_DOWN, records this row's bounds in pager coordinates. Returning false
                // lets the event go on to the pager's own touch listener, whose ACTION_UP checks
                // the lift point against these bounds.
                dayListView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Logger.d(TAG, "kht onTouch() " + event.getAction());
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            int textHeight = dayText.getHeight();
                            // Assumes seven rows of equal height centred in the pager: with a
                            // pager 700 px high and rows 80 px high, the grid starts at
                            // (700-560)/2 = 70, so row 2 begins at 230.
                            int top = (pager.getHeight() - textHeight * 7) / 2 + (currentIndex * textHeight);
                            Rect bounds = new Rect(0, top, v.getWidth() + 0, v.getHeight() + top);
                            touchSelection = new SelectionInfo();
                            touchSelection.page = position;
                            touchSelection.row = currentIndex;
                            touchSelection.cellHeight = textHeight;
                            touchSelection.calendar = item.calendar;
                            touchSelection.bounds = bounds;
                            // The start day of the week is kept with the selection so that
                            // initValue can tell when the setting has changed since.
                            touchSelection.startDayOfWeek = WidgetUtils.getStartDayOfWeek(widgetData.getOption());
                        }
                        return false;
                    }
                });
                container1.addView(dayListView);
                index++;
            }
            container.addView(pagerView);

            return pagerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the page view is removed; its entries in moreViews and dayViews stay.
            container.removeView((View) object);
        }

        public boolean isLast(int position) {
            return position == getCount() - 1 ? true : false;
        }

        /**
         * Sunday and Saturday get their own colour resources; every other day shares one.
         */
        private int getDayColor(int day) {
            int color = 0;
            if (day == Calendar.SUNDAY) {
                color = R.color.widget_vertical_weekly_sun_day_color;
            } else if (day == Calendar.SATURDAY) {
                color = R.color.widget_vertical_weekly_sat_day_color;
            } else {
                color = R.color.widget_vertical_weekly_day_color;
            }

            return color;
        }

        /**
         * List adapter over DayItems that reuses row views through a ViewHolder stored in the view
         * tag, and alternates the background colour by even and odd position.
         */
        class DayAdapter extends BaseAdapter {
            private ArrayList<DayItem> weekDays;
            private LayoutInflater inflater;

            public class ViewHolder {
                TextView dayText;
                TextView dayOfWeekText;
            }

            public DayAdapter(ArrayList<DayItem> dayList) {
                weekDays = dayList;
                inflater = LayoutInflater.from(getActivity());
            }

            @Override
            public int getCount() {
                if (!Utils.isEmpty(weekDays)) {
                    return weekDays.size();
                }
                return 0;
            }

            @Override
            public DayItem getItem(int position) {
                if (!Utils.isEmpty(weekDays)) {
                    return weekDays.get(position);
                }
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_vertical_schedule, parent, false);
                    holder = new ViewHolder();
                    holder.dayText = (TextView) convertView.findViewById(R.id.day_txt);
                    holder.dayOfWeekText = (TextView) convertView.findViewById(R.id.day_of_week_txt);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                DayItem item = getItem(position);
                convertView.setBackgroundColor(Color.parseColor(position % 2 == 0 ? "#BF6000" : "#BF9090"));
                holder.dayText.setText(String.format("%02d", item.calendar.get(Calendar.DAY_OF_MONTH)));
                holder.dayOfWeekText.setText(DateUtils.getDayOfWeekForceEnglish(item.calendar.get(
                        Calendar.DAY_OF_WEEK)).substring(0, 3));

                return convertView;
            }
        }
    }

    /**
     * Title widths come from the first value of Utils.getDisplayInfo. For 1080 this gives 669 for
     * other days, 486 for today, and 95 less for each when "+N" is shown: 574 and 391.
     */
    private void initWidths() {
        int displaySize[] = Utils.getDisplayInfo(getActivity());
        otherDayMaxWidth = (int) ((double) displaySize[0] * 0.62);
        otherDayMoreMaxWidth = otherDayMaxWidth - 95;
        todayMaxWidth = (int) ((double) displaySize[0] * 0.45);
        todayMoreMaxWidth = todayMaxWidth - 95;
        dipOffset = Utils.getDipValue(getActivity(), 0);
    }

    /**
     * Puts multi-day events before all others; two events of the same kind compare equal.
     */
    Comparator<ScheduleDayInfo> multiDayComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo lhs, ScheduleDayInfo rhs) {
            if (lhs.isMultiDay && !rhs.isMultiDay) {
                return -1;
            }

            if (!lhs.isMultiDay && rhs.isMultiDay) {
                return 1;
            }

            return 0;
        }
    };

    /**
     * Orders by ascending start time, using comparisons instead of subtraction so that large time
     * values cannot overflow the int result.
     */
    Comparator<ScheduleDayInfo> startTimeComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo lhs, ScheduleDayInfo rhs) {
            if (lhs.startTime < rhs.startTime) {
                return -1;
            }

            if (lhs.startTime > rhs.startTime) {
                return 1;
            }

            return 0;
        }
    };

    /**
     * Orders by descending allDay value, so an event with allDay 1 comes before one with 0.
     */
    Comparator<ScheduleDayInfo> allDayComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo lhs, ScheduleDayInfo rhs) {
            if (lhs.allDay > rhs.allDay) {
                return -1;
            }

            if (lhs.allDay < rhs.allDay) {
                return 1;
            }

            return 0;
        }
    };

    /**
     * The first day follows the start-day option, such as Sunday or Monday. If that day is the
     * 3rd, the span runs from the start of the 3rd to the end of the 30th.
     */
    private void updateWeekRange() {
        int startDayOfWeek = WidgetUtils.getStartDayOfWeek(widgetData.getOption());
        Calendar firstCal = DateUtils.getFirstDayOfWeek(currentCalendar, startDayOfWeek);
        weekStartMillis = DateUtils.getStartTimeOfDay(firstCal);

        // firstCal can be moved here because weekStartMillis has already been read from it.
        firstCal.add(Calendar.DAY_OF_MONTH, 27);
        weekEndMillis = DateUtils.getEndTimeOfDay(firstCal);
    }

    private void updateSchedule() {
        // The request runs asynchronously and its result comes back through onScheduleResult; the
        // id is kept so onDestroyView can cancel it.
        scheduleTaskId = WidgetHelper.getInstance().getSchedule(weekStartMillis, weekEndMillis, WidgetVerticalWeeklyScheduleFragment.this);
    }

    /**
     * Opens today's panel automatically only when no panel was chosen, it has not been shown yet,
     * and the isEnableTodaySchedule option is on. Today is always in the first week of the span,
     * so the selection is built on page 0 at todayIndex.
     */
    private void showTodaySelection() {
        if (lastSelection != null || todaySelectionShown) {
            return;
        }

        if (!WidgetUtils.getCurrentValue(widgetData.getOption(), "isEnableTodaySchedule")) {
            return;
        }

        if (todayView != null) {
            int textViewHeight = getResources().getDimensionPixelSize(R.dimen.widget_vertical_day_txt_height);
            // Uses the same centring formula as the row touch listener, with the row height taken
            // from the dimension resource.
            int top = (pager.getHeight() - textViewHeight * 7) / 2 + (todayIndex * textViewHeight);
            Rect bounds = new Rect(0, top, todayView.getWidth() + 0, todayView.getHeight() + top);
            touchSelection = new SelectionInfo();
            touchSelection.page = 0;
            touchSelection.row = todayIndex;
            touchSelection.cellHeight = textViewHeight;
            touchSelection.calendar = currentCalendar;
            touchSelection.bounds = bounds;
            touchSelection.startDayOfWeek = WidgetUtils.getStartDayOfWeek(widgetData.getOption());
            todaySelectionShown = true;
        }

        // If today's row does not exist yet, an earlier touchSelection, when there is one, is
        // replayed instead.
        if (touchSelection != null) {
            handleTouchUp(touchSelection.bounds.left + 1, touchSelection.bounds.top + 1);
        }
    }

    /**
     * The view's layout params must be FrameLayout.LayoutParams, or the cast fails.
     */
    private void setTopMargin(View view, int topMargin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = topMargin;
        view.setLayoutParams(params);
    }

    /**
     * Places the panel so that its middle lines up with the selected row, clamped inside the
     * pager. Example: pager 800 px, topPadding 20, cell 80 on a middle page gives allHeight 580
     * and startTop 130; row 3 centres at 410, so a 300 px panel gets a top of 260 and arrow 1. Row
     * 0 centres at 170, whose top of 20 is clamped to 130 with arrow 2.
     */
    private void layoutMoreScheduleView(MoreScheduleView moreScheduleView) {
        if (touchSelection == null) {
            return;
        }
        Logger.d(TAG, "kht MoreScheduleView height: " + moreScheduleView.getHeight());

        int allHeight = topPadding + touchSelection.cellHeight * 7;
        int cellHeight = touchSelection.cellHeight;

        // The first and last pages carry a start or end marker, which adds 5 dp to the grid; the
        // row holding the marker is treated as 5 dp taller.
        if (touchSelection.page == 0 || touchSelection.page == pagerAdapter.getCount() - 1) {
            allHeight += Utils.getDipValue(getActivity(), 5);
            if (touchSelection.page == 0 && touchSelection.row == 0
                    || touchSelection.page == pagerAdapter.getCount() - 1 && touchSelection.row == 6) {
                cellHeight += Utils.getDipValue(getActivity(), 5);
            }
        }
        int startTop = (pager.getHeight() - allHeight) / 2 + topPadding;

        // 화살표 위치 margin 정보를 계산하기위해서 사용
        int middleTouchY = startTop + (touchSelection.cellHeight * touchSelection.row) + (cellHeight / 2);
        // On page 0, every row below the first sits 5 dp lower because of the taller first row.
        if (touchSelection.page == 0 && touchSelection.row > 0) {
            middleTouchY += Utils.getDipValue(getActivity(), 5);
        }

        // The arrow value passed to the panel is 1 when centred, 2 when pinned to the top of the
        // grid and 3 when pinned to the pager bottom.
        int arrowDir = 1;
        int moreViewTop = middleTouchY - (moreScheduleView.getHeight() / 2);
        if (moreViewTop < startTop) {
            arrowDir = 2;
            moreViewTop = startTop;
        } else if (moreViewTop + moreScheduleView.getHeight() > pager.getHeight()) {
            arrowDir = 3;
            moreViewTop = pager.getHeight() - moreScheduleView.getHeight();
        }

        setTopMargin(moreScheduleView, moreViewTop);
        moreScheduleView.setArrowIndicatorMargin(arrowDir, middleTouchY, moreViewTop);
    }

    /**
     * Same flow as handleTouchUp, except that the caller passes the panel, so it works from
     * instantiateItem for a page that may not be the current item. A tap inside an open panel, or
     * on the day it already shows, closes it; any other tap inside the selected row opens that
     * day's events.
     */
    private void handleTouchUpOnView(int x, int y, MoreScheduleView moreScheduleView) {
        Logger.d(TAG, "kht onTouchUpProcess()");
        if (touchSelection == null || !touchSelection.bounds.contains(x, y)) {
            Logger.d(TAG, "kht Invalid touch~");
            return;
        }

        // Recorded before the close checks, but the close branches then clear it again, because
        // they call showMoreScheduleView with ignoreAction false.
        lastSelection = touchSelection;
        if (moreScheduleView.getVisibility() == View.VISIBLE
                && moreScheduleView.getSelectedCalendar() != null) {
            int viewX = (int) moreScheduleView.getX();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) moreScheduleView.getLayoutParams();
            int viewY = lp.topMargin;

            Logger.d(TAG, String.format("kht more x: %d, y: %d", viewX, viewY));
            Rect r = new Rect(viewX, viewY, viewX + moreScheduleView.getWidth(), viewY + moreScheduleView.getHeight());
            if (r.contains(x, y)) {
                // With both flags false, every panel is hidden and both selections are cleared.
                showMoreScheduleView(false, false);
                return;
            }

            if (DateUtils.isSameDay(touchSelection.calendar, moreScheduleView.getSelectedCalendar())) {
                Logger.d(TAG, "Same day~");
                showMoreScheduleView(false, false);
                return;
            }
        }

        ArrayList<ScheduleDayInfo> scheduleList = scheduleMap.get(DateUtils.getMonthDateString(touchSelection.calendar.getTimeInMillis()));
        // Park the view off screen until its real position is known after layout.
        setTopMargin(moreScheduleView, Utils.getDipValue(getActivity(), -1000));
        moreScheduleView.setArrowIndicatorMargin(2, -1000, 0);
        // The panel is made visible only if the pager's current item equals lastSelection.page;
        // the panels of all other pages are hidden.
        showMoreScheduleView(true, true);
        moreScheduleView.setScheduleData(widgetData.getOption(), touchSelection.calendar, scheduleList);

        // The real position needs the panel's height, which is known only after the new data has
        // been laid out, so the listener runs once and then removes itself.
        moreScheduleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutMoreScheduleView(moreScheduleView);
                moreScheduleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Handles a tap on the current page. moreViews must already hold a panel for
     * pager.getCurrentItem(), since it is used without a null check.
     */
    private void handleTouchUp(int x, int y) {
        Logger.d(TAG, "kht onTouchUpProcess()");
        if (touchSelection == null || !touchSelection.bounds.contains(x, y)) {
            Logger.d(TAG, "kht Invalid touch~");
            return;
        }

        lastSelection = touchSelection;
        MoreScheduleView moreScheduleView = moreViews.get(pager.getCurrentItem());
        if (moreScheduleView.getVisibility() == View.VISIBLE
                && moreScheduleView.getSelectedCalendar() != null) {
            int viewX = (int) moreScheduleView.getX();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) moreScheduleView.getLayoutParams();
            int viewY = lp.topMargin;

            Logger.d(TAG, String.format("kht more x: %d, y: %d", viewX, viewY));
            Rect r = new Rect(viewX, viewY, viewX + moreScheduleView.getWidth(), viewY + moreScheduleView.getHeight());
            if (r.contains(x, y)) {
                showMoreScheduleView(false, false);
                return;
            }

            if (DateUtils.isSameDay(touchSelection.calendar, moreScheduleView.getSelectedCalendar())) {
                Logger.d(TAG, "Same day~");
                showMoreScheduleView(false, false);
                return;
            }
        }

        ArrayList<ScheduleDayInfo> scheduleList = scheduleMap.get(DateUtils.getMonthDateString(touchSelection.calendar.getTimeInMillis()));
        // Park the view off screen until its real position is known after layout.
        setTopMargin(moreScheduleView, Utils.getDipValue(getActivity(), -1000));
        moreScheduleView.setArrowIndicatorMargin(2, -1000, 0);
        showMoreScheduleView(true, true);
        moreScheduleView.setScheduleData(widgetData.getOption(), touchSelection.calendar, scheduleList);

        moreScheduleView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        layoutMoreScheduleView(moreScheduleView);
                        moreScheduleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                });
    }

    /**
     * Starts again from the current time. updateWeekRange must come before setAdapter, because the
     * new pages read weekStartMillis, and the fetch is repeated for the new span. The time text is
     * refreshed after the next layout, once today's row exists.
     */
    private void refresh() {
        currentCalendar = Calendar.getInstance();
        todayIndex = -1;
        initDateValue();
        updateWeekRange();
        setAdapter();
        updateSchedule();
        pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateDate();
                pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Must run before initViews: it creates the maps that instantiateItem fills and loads
     * widgetData, which setAdapter and updateSchedule read. A selection kept from an earlier view
     * whose start day differs from the current setting makes the next result jump to today.
     */
    private void initValue() {
        todayIndex = -1;
        dayViews = new HashMap<Calendar, View>();
        moreViews = new HashMap<Integer, MoreScheduleView>();
        scheduleLoaded = false;
        ViewConfiguration configuration = ViewConfiguration.get(getActivity());
        touchSlop = configuration.getScaledTouchSlop();
        topPadding = getResources().getDimensionPixelSize(R.dimen.widget_vertical_calendar_top_padding);
        widgetData = AppDataMgr.getInstance().getWidgetData(WidgetVerticalWeeklyScheduleFragment.class.getSimpleName());
        if (widgetData != null && touchSelection != null) {
            if (WidgetUtils.getStartDayOfWeek(widgetData.getOption()) != touchSelection.startDayOfWeek) {
                needsRefresh = true;
            }
        }

        initWidths();
        initDateValue();
        updateWeekRange();
    }

    @Override
    protected void initViews() {
        super.initViews();
        pager = (VerticalPager) mMainView.findViewById(R.id.widget_two_week_vertical_pager);
        moreScheduleView = (MoreScheduleView) mMainView.findViewById(R.id.more_schedule_view);
        if (OSVersion.isAfterKikat()) {
            mMainView.setPadding(0, Utils.getStatusBarHeight(getActivity()), 0, 0);
        } else {
            mMainView.setPadding(0, 0, 0, 0);
        }
        setAdapter();
        updateDate();
        updateSchedule();
    }

    /**
     * The outer vertical pager of the activity is looked up lazily; passing true stops it from
     * taking over this widget's gestures.
     */
    private void setPagerInterceptDisabled(boolean disallow) {
        if (mainPager == null) {
            mainPager = (VerticalPager) getActivity().findViewById(R.id.activity_main_vertical_pager);
        }
        mainPager.requestDisallowInterceptTouchEvent(disallow);
    }

    private void initListener() {
        pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateDate();
                pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.d(TAG, "kht [Widget - VerticalPager] onTouch() " + event.getAction());

                switch (event.getAction()) {
                    // Each gesture starts as a possible tap and blocks the outer pager at once.
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        touchMoved = false;
                        setPagerInterceptDisabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float diffX = event.getX() - touchDownX;
                        float diffY = event.getY() - touchDownY;
                        // With a slop of 24 px, a 30 px move on either axis marks the gesture as a
                        // drag.
                        if (Math.abs(diffX) > touchSlop || Math.abs(diffY) > touchSlop) {
                            touchMoved = true;
                        }
                        // Only on the first week can the outer pager take over; on later weeks a
                        // downward drag pages back inside this widget.
                        if (pager.getCurrentItem() == 0) {
                            // A downward swipe is handed over to the outer pager.
                            if (diffY > touchSlop) {
                                setPagerInterceptDisabled(false);
                                return false;
                            }

                            setPagerInterceptDisabled(true);
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                        Logger.d(TAG, "kht [Widget - VerticalPager] mIsCancelTouch() " + touchMoved);
                        // Coordinates are in pager space, the same space as the row bounds
                        // recorded on ACTION_DOWN.
                        if (!touchMoved) {
                            handleTouchUp((int) event.getX(), (int) event.getY());
                        }
                        setPagerInterceptDisabled(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setPagerInterceptDisabled(false);
                        break;
                }

                return false;
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.d(TAG, String.format("khtt onPageScrolled() position: %d, positionOffset: %f, positionOffsetPixels: %d", position, positionOffset, positionOffsetPixels));
                Logger.d(TAG, "khtt onPageScrolled() screen off: " + LockScreenUtil.getInstance().isScreenOff());
                // The edge message is considered only with the screen on, the weekly calendar
                // shown in the activity, at least one page selected, the first or last page
                // reached, and the scroll fully settled at offset 0.
                if (LockScreenUtil.getInstance().isScreenOff()
                        || !((GoodLockActivity) getActivity()).isShownVerticalWeeklyCalendar()
                        || !pageSelectEnabled
                        || (position != 0 && position != pagerAdapter.getCount() - 1)
                        || positionOffset != 0) {
                    return;
                }

                if (position == 0) {
                    if (!firstPageMsgShown) {
                        showEdgePageMessage(true);
                    }
                } else {
                    if (!lastPageMsgShown) {
                        showEdgePageMessage(false);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                Logger.d(TAG, "kht onPageSelected() " + position);
                // Restores the open panel's selection so that its layout uses the right row; the
                // new page is then bound and its panel shown only if lastSelection belongs to it.
                if (lastSelection != null) {
                    touchSelection = lastSelection;
                }
                fillWeekSchedules();
                showMoreScheduleView(true, true);
                pageSelectEnabled = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.d(TAG, "kht onPageScrollStateChanged() " + state);
            }
        });
    }

    /**
     * Sets the flag for the first or last page and clears it 2000 ms later on the looper of the
     * calling thread.
     */
    private void showEdgePageMessage(boolean isFirst) {
        Logger.d(TAG, "khtt showLastPageMsg()");
        if (isFirst) {
            int marginBottom = getActivity().getResources().getDimensionPixelSize(R.dimen.custom_toast_margin_bottom);
            int statusBarHeight = 0;
            if (OSVersion.isAfterKikat()) {
                statusBarHeight = Utils.getStatusBarHeight(getActivity());
            }

            firstPageMsgShown = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstPageMsgShown = false;
                }
            }, 2000);
        } else {
            lastPageMsgShown = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastPageMsgShown = false;
                }
            }, 2000);
        }
    }

    /**
     * The screen receiver lives from onCreate to onDestroy, while the time receiver lives from
     * onCreateView to onDestroyView.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        getActivity().registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        getActivity().registerReceiver(timeReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * A new adapter re-creates all four pages and their rows and returns to the first week;
     * dayViews and moreViews are not cleared here.
     */
    private void setAdapter() {
        pagerAdapter = new ViewPagerAdapter(getActivity());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
    }

    /**
     * Writes the time and "am" or "pm" from currentCalendar into today's row; before that row
     * exists both views are null and nothing happens.
     */
    private void updateDate() {
        if (timeText != null) {
            String text = DateUtils.getTimeString(getActivity(), currentCalendar.getTimeInMillis());
            timeText.setText(text);
        }

        if (amPmText != null) {
            int amPm = currentCalendar.get(Calendar.AM_PM);
            if (amPm == Calendar.AM) {
                amPmText.setText("am");
            } else {
                amPmText.setText("pm");
            }
        }
    }

    /**
     * Runs only with the isEnableTodaySchedule option on. When forced or attached, it returns to
     * page 0 and, after layout, clears both selection states, empties panel 0 and opens today's
     * panel. Otherwise it only sets needsRefresh so that the next schedule result does the jump.
     */
    private void moveToTodayPage(final boolean force) {
        Logger.d(TAG, "kht moveTodayPageAndShowMoreScheduleView()");
        if (WidgetUtils.getCurrentValue(widgetData.getOption(), "isEnableTodaySchedule")) {
            if (force || isAdded()) {
                pager.setCurrentItem(0);
                pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        lastSelection = null;
                        todaySelectionShown = false;
                        // Page 0 must be instantiated by this point, since its panel is used
                        // without a null check.
                        moreViews.get(0).setScheduleData(widgetData.getOption(), null, null);

                        showTodaySelection();
                        pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            } else {
                needsRefresh = true;
            }

        } else {
            Logger.d(TAG, "Not enable that today schedule always show.");
        }
    }

    /**
     * On each minute tick, compares the week start for now and today's day of month with the
     * stored values, and rebuilds everything when either differs. At midnight from the 14th to the
     * 15th the day check fires and the today marker moves. On a time change it calls refresh.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                Logger.d(TAG, "onReceive() action: " + action);
                if (action.equals(Intent.ACTION_TIME_TICK)) {
                    if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        moveToTodayPage(true);
                        pageSelectEnabled = false;
                    }
                    Calendar current = Calendar.getInstance();
                    int startDayOfWeek = WidgetUtils.getStartDayOfWeek(widgetData.getOption());
                    long weekStartTime = DateUtils.getStartTimeOfDay(DateUtils.getFirstDayOfWeek(current, startDayOfWeek));
                    // Only the day of month is compared, so a change of month onto the same date
                    // is caught only through the week start check.
                    if (weekStartMillis != weekStartTime || (current.get(Calendar.DATE) != currentCalendar.get(Calendar.DATE))) {
                        Logger.d(TAG, "kht Changed week or day~");
                        currentCalendar = current;
                        todayIndex = -1;
                        initDateValue();
                        updateWeekRange();
                        setAdapter();
                        updateSchedule();
                        pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                updateDate();
                                pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    }
                    // The snapshot moves forward every minute so that updateDate shows the new
                    // time even when nothing was rebuilt.
                    currentCalendar = current;
                    updateDate();
                } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                    refresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * When the screen turns off, clears the temporary selection if the today option is on, so
     * screen-on can reopen today's panel. When it turns on, keeps a panel that already shows today
     * and otherwise moves to today, then refreshes the time and turns off edge messages until the
     * next page selection.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            try {
                String action = intent.getAction();
                Logger.d(TAG, "kht onReceive() action: " + action);

                if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    // 위젯에서 임시 선택한 일정 초기화.
                    boolean isEnableTodaySchedule = WidgetUtils.getCurrentValue(widgetData.getOption(), "isEnableTodaySchedule");
                    if (isEnableTodaySchedule) {
                        lastSelection = null;
                        todaySelectionShown = false;
                    }
                } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    Logger.d(TAG, "kht onReceive() ACTION_SCREEN_ON: " + isAdded());
                    MoreScheduleView moreView = moreViews.get(pager.getCurrentItem());
                    if (moreView.getVisibility() == View.VISIBLE
                            && DateUtils.isSameDay(moreView.getSelectedCalendar(), currentCalendar)) {
                        Logger.d(TAG, "Already show today schedule. " + moreView.isShown());
                    } else {
                        moveToTodayPage(false);
                    }
                    updateDate();
                    pageSelectEnabled = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The page and row of a selected day, its row height and its bounds in pager coordinates, plus
     * the start day of the week in force when it was made.
     */
    class SelectionInfo {
        int page, row, cellHeight;
        Calendar calendar;
        Rect bounds;
        int startDayOfWeek = Calendar.SUNDAY;
    }

    static class DayItem {
        Calendar calendar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "requestCode: " + requestCode + " , resultCode: " + resultCode);
    }

    /**
     * Subscribes to the widget table so that settings changes arrive in onChanged.
     */
    @Override
    protected void registerDBListener() {
        super.registerDBListener();

        DBMgr.getInstance().getDBConnector().getWidgetDBConnector().addListener(this);
    }

    /**
     * Reacts only to widget data whose class name matches this fragment's simple name. It stores
     * the new settings and marks needsRefresh so the reloaded schedule returns to today's row.
     */
    @Override
    public void onChanged(BaseDBConnector.NotifyType notifyType, BaseData data) {
        super.onChanged(notifyType, data);
        if (data instanceof WidgetData) {
            WidgetData widgetData = (WidgetData) data;
            String shortName = WidgetVerticalWeeklyScheduleFragment.class.getSimpleName();
            if (shortName.equals(widgetData.getClassName())) {
                this.widgetData = widgetData;
                needsRefresh = true;
                refresh();
            }
        }
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();

        DBMgr.getInstance().getDBConnector().getWidgetDBConnector().removeListener(this);
    }

    /**
     * Subscribes to preference changes, which arrive in onChanged(String, Object).
     */
    @Override
    protected void registerSharedChangeListener() {
        SharedpreferenceUtils.getInstance().addListener(this);
    }

    @Override
    protected void unregisterSharedChangeListener() {
        SharedpreferenceUtils.getInstance().removeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "kht onCreate()");
        registerScreenReceiver();
    }

    /**
     * Order matters: the receiver is registered first, then initValue prepares data and the week
     * span, initViews builds the pages and starts the fetch, and initListener attaches gesture and
     * page handling.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "kht onCreateView() ");
        mMainView = inflater.inflate(R.layout.gl_widget_vertical_weekly_schedule_fragment, container, false);
        registerReceiver();

        initValue();
        initViews();
        initListener();
        mMainView.setTag(TAG);

        return mMainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "kht onResume()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy()");
        unregisterScreenReceiver();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the exception is caught and printed.
     */
    private void unregisterTimeReceiver() {
        try {
            getActivity().unregisterReceiver(timeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterScreenReceiver() {
        try {
            getActivity().unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops minute updates, cancels the pending fetch by its id, and disables edge messages
     * together with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView()");
        unregisterTimeReceiver();
        WidgetHelper.getInstance().cancelGetScheduleTask(scheduleTaskId);
        pageSelectEnabled = false;
    }

    /**
     * Marks loading done, rebuilds scheduleMap from the events, binds the visible page, then
     * either jumps to today or opens today's panel.
     */
    @Override
    public void onScheduleResult(ArrayList<ScheduleDayInfo> scheduleList) {
        scheduleLoaded = true;
        // A null result returns before the map is cleared, so the previous entries and
        // bound rows stay as they were. scheduleLoaded is still set.
        if (scheduleList == null || scheduleList.size() == 0) {
            Logger.e(TAG, "No schedule~");
            if (scheduleList == null) {
                return;
            }
        }

        Logger.d(TAG, "onScheduleResult() schedule size: " + scheduleList.size());
        try {
            // An empty list still reaches this point, so the map is cleared and the rows are
            // emptied by fillWeekSchedules.
            if (scheduleMap != null) {
                scheduleMap.clear();
            }

            if (!Utils.isEmpty(scheduleList)) {
                for (ScheduleDayInfo data : scheduleList) {
                    Logger.d(TAG, "Is holdiday? " + data.isHoliday);
                    String time = "";
                    // The day key comes from a UTC date string for all-day events and from the
                    // base date string for other events.
                    if (data.allDay == 1) {
                        time = DateUtils.getUtcMonthDateString(data.calendar.getTimeInMillis());
                    } else {
                        time = DateUtils.getBaseMonthDateString(data.calendar.getTimeInMillis());
                    }

                    ArrayList<ScheduleDayInfo> list = scheduleMap.get(time);

                    // The first event of a day creates the list under the same key that the lookup
                    // used.
                    if (list == null) {
                        list = new ArrayList<ScheduleDayInfo>();
                        list.add(data);
                        if (data.allDay == 1) {
                            scheduleMap.put(DateUtils.getUtcMonthDateString(data.calendar.getTimeInMillis()), list);
                        } else {
                            scheduleMap.put(DateUtils.getBaseMonthDateString(data.calendar.getTimeInMillis()), list);
                        }
                    } else {
                        list.add(data);
                    }
                }
            }

            fillWeekSchedules();
            // needsRefresh is used once: it is cleared after the jump, and pageSelectEnabled is
            // reset so the jump shows no edge message.
            if (needsRefresh) {
                moveToTodayPage(true);
                needsRefresh = false;
                pageSelectEnabled = false;
            } else {
                showTodaySelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChanged(String key, Object value) {
        Logger.d(TAG, "kht onChanged() key: " + key + " , value: " + value);
        // A change to this holiday calendar preference refreshes the widget only when the new
        // value is a Long.
        if ("goolge_calendar_id_for_holiday_display".equals(key)) {
            if (value instanceof Long) {
                refresh();
            }
        }
    }

    /**
     * With showSwitchAnim true, only the current page's panel stays visible, and only if
     * lastSelection is on that page; it is repositioned after layout. With showSwitchAnim false,
     * all panels are hidden, and unless ignoreAction is true both selections are cleared as well.
     * ignoreAction is read only in that second case.
     */
    public void showMoreScheduleView(boolean showSwitchAnim, boolean ignoreAction) {
        for (int key : moreViews.keySet()) {
            final MoreScheduleView view = moreViews.get(key);
            if (showSwitchAnim) {
                if (pager.getCurrentItem() == key) {
                    if (lastSelection != null && lastSelection.page == key) {
                        view.setVisibility(View.VISIBLE);
                        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                layoutMoreScheduleView(view);
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    } else {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    view.setVisibility(View.GONE);
                }
            } else {
                view.setVisibility(View.GONE);
                if (!ignoreAction) {
                    touchSelection = null;
                    lastSelection = null;
                }
            }
        }
    }
}
