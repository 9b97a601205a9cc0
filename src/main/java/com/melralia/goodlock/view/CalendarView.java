/*
 * Shows a month grid of day cells, lets the user page between months, jump to today and pick a
 * day, and reports picks and month changes through OnCalendarListener. updateCalendarView is the
 * central path: it sets the title, rebuilds dayInfoList in fillDays, creates a fresh
 * CalendarAdapter over that list and flags today. The adapter's getView registers each bound
 * cell's indicator layout in indicatorLayouts. updateSchedule then uses that map to draw up to
 * four dots per day and files schedules into scheduleMap, which day clicks read back. Month
 * changes swap in empty maps, so dots and day lists for a new month come only from later
 * updateSchedule calls.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.DayInfo;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.data.ScheduleInfo;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CalendarView extends FrameLayout implements View.OnClickListener, CalendarGridView.OnCalendarItemClickListener {

    private static final String TAG = CalendarView.class.getSimpleName();
    private Context context;
    /**
     * The same object is passed through shiftMonth, fillDays and the adapter, and fillDays mutates
     * it, so after an update its day field holds the shown month's last day rather than the first.
     */
    private Calendar thisMonthCalendar; // 화면에 보여지는 달력
    private Calendar todayCalendar;
    /**
     * Replaced on each day click, and the today button points it at the todayCalendar object
     * itself. setupAdapter hands it to every new adapter, so the highlight reappears after a month
     * change when that date is in the new grid.
     */
    private Calendar selectedDayCalendar; // 선택된 날짜
    private ArrayList<DayInfo> dayInfoList;
    private LinearLayout mainLayout;
    private LinearLayout expandDateLayout;
    private TextView yearMonthText;
    private Button todayButton;
    private ImageButton previousMonthButton;
    private ImageButton nextMonthButton;
    private LinearLayout gridLayout;
    private CalendarGridView dayGrid;

    private CalendarAdapter calendarAdapter;
    /**
     * Keyed by the local date string of each bound cell. The adapter refills it in getView, and
     * every month change replaces it with an empty map.
     */
    private HashMap<String, LinearLayout> indicatorLayouts;
    private HashMap<String, ArrayList<ScheduleDayInfo>> scheduleMap;
    private OnCalendarListener onCalendarListener;

    //일정이 종일인 것을 먼저 보여주기 위한 비교자
    Comparator<ScheduleDayInfo> allDayComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo o1, ScheduleDayInfo o2) {
            // A higher allDay value sorts first, so 1 comes before 0. Equal values return 0, so a
            // stable sort keeps their earlier relative order.
            if (o1.allDay > o2.allDay) {
                return -1;
            } else if (o1.allDay < o2.allDay) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    //일정이 여러날인 것을 먼저 보여주기 위한 비교자
    Comparator<ScheduleDayInfo> multiDayComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo o1, ScheduleDayInfo o2) {
            // Returns 0 when both flags match, which leaves the choice between them to a later
            // stable sort.
            if (o1.isMultiDay && !o2.isMultiDay) {
                return -1;
            } else if (!o1.isMultiDay && o2.isMultiDay) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    //일정 시작 시간을 가지고 비교하기 위한 비교자
    Comparator<ScheduleDayInfo> startTimeComparator = new Comparator<ScheduleDayInfo>() {
        @Override
        public int compare(ScheduleDayInfo o1, ScheduleDayInfo o2) {
            // Compares explicitly instead of subtracting, so the sign cannot flip through overflow
            // on large values.
            if (o1.startTime < o2.startTime) {
                return -1;
            } else if (o1.startTime > o2.startTime) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    public CalendarView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * The order matters. Maps and lists must exist and views must be inflated before listeners are
     * attached and the current month is drawn. Because updateCalendarView always builds an
     * adapter, calendarAdapter is non-null after construction, which setTodayCalendar and the
     * click handlers rely on.
     */
    public CalendarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFields();
        inflateViews();
        setListeners();
        updateCalendarView(Calendar.getInstance());
    }

    /**
     * Appends one dot view to a cell's indicator layout and stops at four children. A null layout,
     * meaning the date has no bound cell, or a full one only logs, so a fifth schedule on a day
     * adds no dot.
     */
    private void addIndicator(LinearLayout indicatorLayout) {
        final int MAX_INDICATOR_ELEMENT_COUNT = 4;
        if (indicatorLayout != null && indicatorLayout.getChildCount() < MAX_INDICATOR_ELEMENT_COUNT) {
            int indicatorOffsetSize = getResources().getDimensionPixelSize(R.dimen.widget_calendar_schedule_indicator_size);
            getResources().getDimensionPixelSize(R.dimen.dimen_1dp);
            LayoutParams indicatorParams = new LayoutParams(indicatorOffsetSize, indicatorOffsetSize);
            // View 생성
            View indicatorView = new View(context);
            indicatorView.setBackgroundResource(R.drawable.calendar_event);
            indicatorLayout.addView(indicatorView, indicatorParams);
        } else {
            Logger.e(TAG, "indicator max count " + MAX_INDICATOR_ELEMENT_COUNT + "~");
        }
    }

    /**
     * shiftType 1: 이전 달, 2: 다음 달, 3: 오늘 날짜로 이동
     */
    private Calendar shiftMonth(Calendar monthCalendar, int shiftType) {
        final int TODAY_SHIFT = 3;
        final int PREVIOUS_MONTH_SHIFT = 1;
        final int NEXT_MONTH_SHIFT = 2;
        // Mutates and returns the same Calendar. Previous and next use add, which clamps the day;
        // for example, the 31st moved into a 30-day month becomes the 30th. The set after the
        // switch then moves the day to 1. The today case copies today's year, month and day and
        // returns early, so it keeps today's day instead of day 1. Any other shiftType only resets
        // the day to 1.
        switch (shiftType) {
            case PREVIOUS_MONTH_SHIFT:
                monthCalendar.add(Calendar.MONTH, -1);
                break;

            case NEXT_MONTH_SHIFT:
                monthCalendar.add(Calendar.MONTH, 1);
                break;

            case TODAY_SHIFT:
                int year = todayCalendar.get(Calendar.YEAR);
                int month = todayCalendar.get(Calendar.MONTH);
                int dayOfMonth = todayCalendar.get(Calendar.DAY_OF_MONTH);
                monthCalendar.set(Calendar.YEAR, year);
                monthCalendar.set(Calendar.MONTH, month);
                monthCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                return monthCalendar;
        }
        monthCalendar.set(monthCalendar.get(Calendar.YEAR), monthCalendar.get(Calendar.MONTH), 1);
        return monthCalendar;
    }

    /*
    달 정보에 따라 달력을 채우는 메소드. 해당 달에 날짜가 몇일까지 있는지, 해당 달의 첫 날(DayofMONTH)이 무슨 요일인지에 따라 그리드 뷰에 날짜 정보를 채운다.
     */
    private void fillDays(Calendar monthCalendar) {
        // day 값을 채워넣으면 화면에 달력이 표시된다.
        dayInfoList.clear();

        // 이번 달 calendar 상태에서 날을 1일로 설정
        monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this value minus one is the
        // number of leading cells from the previous month, and every grid starts on a Sunday.
        int monthBeginningCell = monthCalendar.get(Calendar.DAY_OF_WEEK); // 이번달 1일의 요일

        int actualMaxMonth = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 29, 30, 31 보통

        // 이번 달 calendar 상태에서 최대 날로 설정
        monthCalendar.set(Calendar.DAY_OF_MONTH, actualMaxMonth);
        int monthEndingCell = monthCalendar.get(Calendar.DAY_OF_WEEK); // 이번달 마지막 날짜의 요일

        // 이번 달 calendar 상태에서 1일로 설정한뒤 한달 빼기 -> 지난 달 1일
        monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // Day 1 is set before stepping back so the round trip lands on day 1 of the shown month.
        // Starting from the 31st, a shorter previous month would clamp the day, and adding the
        // month back would then end on a later day such as the 28th; the clone below depends on
        // day 1.
        monthCalendar.add(Calendar.MONTH, -1);
        int maxLastMonth = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 29, 30, 31 보통
        monthCalendar.add(Calendar.MONTH, 1);
        Log.e("이번달 시작일", monthCalendar.get(Calendar.DAY_OF_MONTH) + "");
        int beginningCell = 0; // 시작 index
        int beginningMonth = monthBeginningCell - 1; // 시작 셀 미포함
        int beginningWeek = beginningMonth - 1;

        // Example: if the 1st is a Tuesday (3) and the previous month has 31 days, then
        // beginningMonth is 2, beginningWeek is 1 and lastMonthBeginningDate is 30, so the loop
        // adds the 30th and 31st. If the 1st is a Sunday, beginningMonth is 0 and no leading cells
        // are added.
        int lastMonthBeginningDate = maxLastMonth - beginningWeek;
        Log.e("DayOfMOnth", monthBeginningCell + "");

        int dayOffset = 1;

        // 지난 달에 해당하는 영역을 붙임. 1일에서 해당 요일을 제외한 전날까지
        Calendar cloneForCalculating = (Calendar) monthCalendar.clone();
        cloneForCalculating.add(Calendar.MONTH, -1);
        for (int i = beginningCell; i < beginningMonth; i++) {
            int day = lastMonthBeginningDate + (i - beginningCell);

            DayInfo info = new DayInfo();
            info.setDay(day);
            info.setInMonth(false);

            cloneForCalculating.set(Calendar.DAY_OF_MONTH, day);
            info.setCalendar((Calendar) cloneForCalculating.clone());

            dayInfoList.add(info);
        }

        // 현재달에 해당하는 계산된 영역을 붙임
        for (int i = 1; i <= actualMaxMonth; i++) {
            DayInfo info = new DayInfo();
            info.setDay(i);
            info.setInMonth(true);

            monthCalendar.set(Calendar.DAY_OF_MONTH, i);
            info.setCalendar((Calendar) monthCalendar.clone());

            dayInfoList.add(info);
        }

        /*
         * 현재 달 마지막날이 토요일일경우 다음달 표시 안함, 7 표시 : 토요일
         */
        if (monthEndingCell != 7) {
            int cellOffset = monthBeginningCell + actualMaxMonth; // 1일 요일 + 이번달 최대 날
            int rows = cellOffset / 7; // 총 보여지는 그리드 row 개수
            if (cellOffset % 7 != 0) // 해당 월을 포함할 row 가 하나 더 필요한지 계산
                rows++;

            Calendar nextMonthCalendar = (Calendar) monthCalendar.clone();
            nextMonthCalendar.add(Calendar.MONTH, 1);

            // Adds rows*7 - cellOffset + 1 trailing days. Continuing the Tuesday example with 31
            // days: cellOffset is 34 and rows is 5, so days 1 and 2 of the next month fill Friday
            // and Saturday, and the grid holds 35 cells.
            for (int i = dayOffset; i < (rows * 7) - (cellOffset - 1) + 1; i++) {
                DayInfo info = new DayInfo();
                info.setDay(i);
                info.setInMonth(false);

                nextMonthCalendar.set(Calendar.DAY_OF_MONTH, i);
                info.setCalendar((Calendar) nextMonthCalendar.clone());

                dayInfoList.add(info);
            }
        }
    }

    private void setListeners() {
        todayButton.setOnClickListener(this);
        previousMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);

        dayGrid.setListener(this);
    }

    private void initFields() {
        dayInfoList = new ArrayList<>();
        todayCalendar = Calendar.getInstance();
        selectedDayCalendar = Calendar.getInstance();

        indicatorLayouts = new HashMap(); // 날짜 문자열, indicator layout
        scheduleMap = new HashMap(); // 날짜 문자열, 일정 목록

    }

    /**
     * Builds ten ScheduleInfo entries with ids 1 to 10 and titles numbered from 0. They start on
     * the 20th of the real current month at the current time of day and are spaced two days apart,
     * so later entries run into the following month. This happens regardless of which month is
     * shown.
     */
    private ArrayList<ScheduleInfo> getScheduleInfoList() {


        ArrayList<ScheduleInfo> scheduleInfoList = new ArrayList<>();
        Calendar scheduleCalendar = Calendar.getInstance();
        scheduleCalendar.set(Calendar.DAY_OF_MONTH, 20);

        for (int i = 0; i < 10; i++) {
            ScheduleInfo info = new ScheduleInfo();
            info.setId(i + 1);
            info.setTitle("Schedule " + i);
            info.setTime(scheduleCalendar.getTimeInMillis());
            scheduleInfoList.add(info);
            scheduleCalendar.add(Calendar.DAY_OF_MONTH, 2);
        }

        return scheduleInfoList;
    }

    /**
     * Inflates calendar_view into this FrameLayout and caches its children. The three navigation
     * buttons get the same rounded background, built from black_30 and a 12 dip value.
     */
    private void inflateViews() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.calendar_view, this);
        mainLayout = findViewById(R.id.main_layout);
        expandDateLayout = findViewById(R.id.calendar_expand_mode_date_layout);
        yearMonthText = findViewById(R.id.calendar_year_month_info_txt);
        todayButton = findViewById(R.id.calendar_today_btn);
        previousMonthButton = findViewById(R.id.calendar_previous_month_btn);
        nextMonthButton = findViewById(R.id.calendar_next_month_btn);
        gridLayout = findViewById(R.id.calendar_grid_layout);
        dayGrid = findViewById(R.id.calendar_day_grid);

        todayButton.setBackground(Utils.getRectDrawable(Utils.getColor(context, R.color.black_30), Utils.getDipValue(context, 12)));
        previousMonthButton.setBackground(Utils.getRectDrawable(Utils.getColor(context, R.color.black_30), Utils.getDipValue(context, 12)));
        nextMonthButton.setBackground(Utils.getRectDrawable(Utils.getColor(context, R.color.black_30), Utils.getDipValue(context, 12)));
    }

    /**
     * A new adapter is created on every update and bound to the shared dayInfoList that fillDays
     * has just refilled. The current selection is passed in so a selected day in view is
     * highlighted again.
     */
    private void setupAdapter(Calendar monthCalendar, ArrayList<ScheduleInfo> scheduleInfoList) {
        calendarAdapter = new CalendarAdapter(context, R.layout.calendar_grid_item, dayInfoList, scheduleInfoList);
        calendarAdapter.setThisMonthCalendar(monthCalendar);
        dayGrid.setAdapter(calendarAdapter);
        if (selectedDayCalendar != null) {
            calendarAdapter.setClickedDayCalendar(selectedDayCalendar);
        }
    }

    /**
     * The YEAR and MONTH fields are compared; the first in-month cell with today's day is then
     * flagged.
     */
    private void markToday() {
        int todayMonth = todayCalendar.get(Calendar.MONTH);
        int currentMonth = thisMonthCalendar.get(Calendar.MONTH);
        if (todayMonth != currentMonth || todayCalendar.get(Calendar.YEAR) != thisMonthCalendar.get(Calendar.YEAR))
            return;

        int dayOfToday = todayCalendar.get(Calendar.DAY_OF_MONTH);

        // Only the first match is flagged, and the redraw below is requested only when the shown
        // month is today's month.
        if (dayInfoList != null) {
            for (DayInfo dayInfo : dayInfoList) {
                if (dayInfo.isInMonth() && dayInfo.getDay() == dayOfToday) {
                    dayInfo.setToday(true);
                    break;
                }
            }
            calendarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Korean locales get a year-then-month pattern with Korean unit characters. Other locales get
     * DateUtils' month name followed by the year through the "%s %d" format.
     */
    private void updateTitle(Calendar monthCalendar) {
        String dateText = "";
        if (Utils.isKorean(context)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월");
            dateText = sdf.format(monthCalendar.getTime());
        } else {
            String monthString = DateUtils.getMonth(context, monthCalendar.get(Calendar.MONTH));
            dateText = String.format("%s %d", monthString, monthCalendar.get(Calendar.YEAR));
        }
        yearMonthText.setText(dateText);
    }

    public ArrayList<DayInfo> getDayInfoList() {
        return dayInfoList;
    }

    public Calendar getSelectedDayCalendar() {
        return selectedDayCalendar;
    }

    public Calendar getThisMonthCalendar() {
        return thisMonthCalendar;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // Next and previous shift the shown month in place and rebuild the grid. They then
            // drop both maps so indicator layouts and schedules from the old month are not reused,
            // and onChangedMonth is called last.
            case R.id.calendar_next_month_btn:
                Log.d(TAG, "calendar_next_month_btn click~");
                thisMonthCalendar = shiftMonth(thisMonthCalendar, 2);
                updateCalendarView(thisMonthCalendar);
                indicatorLayouts = new HashMap();
                scheduleMap = new HashMap();
                if (onCalendarListener != null) {
                    onCalendarListener.onChangedMonth();

                }
                break;

            case R.id.calendar_previous_month_btn:
                Log.d(TAG, "calendar_previous_month_btn click~");
                thisMonthCalendar = shiftMonth(thisMonthCalendar, 1);
                updateCalendarView(thisMonthCalendar);
                indicatorLayouts = new HashMap();
                scheduleMap = new HashMap();
                if (onCalendarListener != null) {
                    onCalendarListener.onChangedMonth();

                }
                break;

            case R.id.calendar_today_btn:
                Log.d(TAG, "calendar_today_btn click~");
                // selectedDayCalendar now shares the todayCalendar object. In the same month, only
                // the highlight and the listener callback change. Otherwise the view jumps to
                // today's month, and setupAdapter passes the selection to the new adapter, so
                // today is highlighted there too.
                selectedDayCalendar = todayCalendar;
                if (DateUtils.isSameMonth(selectedDayCalendar, thisMonthCalendar)) {

                    calendarAdapter.setClickedDayCalendar(todayCalendar);
                    // The list is null when no schedule was filed under today's key. Unlike a day
                    // click, it is passed on without sorting.
                    ArrayList<ScheduleDayInfo> scheduleList = scheduleMap.get(DateUtils.getMonthDateString(todayCalendar.getTimeInMillis()));
                    if (onCalendarListener != null) {
                        onCalendarListener.onClickDay(todayCalendar, scheduleList);
                    }
                } else {
                    thisMonthCalendar = shiftMonth(thisMonthCalendar, 3);
                    updateCalendarView(thisMonthCalendar);
                    indicatorLayouts = new HashMap();
                    scheduleMap = new HashMap();

                    if (onCalendarListener != null) {
                        onCalendarListener.onChangedMonth();
                    }
                }
                break;

        }

    }

    @Override
    public void onItemClick(int position) {
        Log.d(TAG, "onItemClick() " + position);
        // Positions past the end of the list are ignored, so a stray index cannot throw here.
        if (!Utils.isEmpty(dayInfoList) && position <= dayInfoList.size() - 1) {
            DayInfo info = dayInfoList.get(position);
            Log.d(TAG, "day: " + info.getDay() + ", isInMonth: " + info.isInMonth());
            int year = thisMonthCalendar.get(Calendar.YEAR);
            int month = thisMonthCalendar.get(Calendar.MONTH);

            // 지난달 오늘달 다음달 중 오늘달이 아닐때
            if (!info.isInMonth()) {
                if (info.getDay() < 15) {
                    month += 1;
                } else {
                    month -= 1;
                }
            }

            selectedDayCalendar = Calendar.getInstance();
            // month may become -1 or 12. Calendar's default lenient handling rolls these into
            // December of the previous year or January of the next.
            selectedDayCalendar.set(year, month, info.getDay());
            calendarAdapter.setClickedDayCalendar(selectedDayCalendar);

            //날짜를 클릭 했을때 해당하는 일정을 보여주어야 해
            ArrayList<ScheduleDayInfo> scheduleList = scheduleMap.get(DateUtils.getMonthDateString(selectedDayCalendar.getTimeInMillis()));

            // The three stable sorts build a combined order: all-day entries first, then by start
            // time, with multi-day entries ahead of single-day ones at equal start times. For
            // example, a timed 09:00, a multi-day 09:00 and an all-day entry end as all-day,
            // multi-day, timed. The list is sorted in place, so scheduleMap keeps this order.
            if (!Utils.isEmpty(scheduleList)) {
                Collections.sort(scheduleList, multiDayComparator);
                Collections.sort(scheduleList, startTimeComparator);

                // 종일 일정은 무조건적으로 맨 위에 뜨게하기 위해
                // 때문에 종일 일정은 가장 마지막에 정렬하기 위해 가장 나중에 선언
                Collections.sort(scheduleList, allDayComparator);
            }

            if (onCalendarListener != null) {
                onCalendarListener.onClickDay(selectedDayCalendar, scheduleList);
            }
        }
    }

    public void setOnCalendarListener(OnCalendarListener listener) {
        onCalendarListener = listener;
    }

    /**
     * Only redraws cells, and getView uses the new todayCalendar for the today background.
     * markToday is not rerun, so DayInfo today flags stay as they were.
     */
    public void setTodayCalendar(Calendar todayCalendar) {
        this.todayCalendar = todayCalendar;
        calendarAdapter.notifyDataSetChanged();
    }

    /**
     * Uses a fresh current time rather than todayCalendar. It does nothing when the shown month
     * differs; otherwise it selects today, sorts that day's schedules as onItemClick does and
     * reports them.
     */
    public void showTodaySchedule() {
        Calendar today = Calendar.getInstance();
        if (!DateUtils.isSameMonth(today, thisMonthCalendar)) {
            return;
        }


        calendarAdapter.setClickedDayCalendar(today);
        selectedDayCalendar = today;
        ArrayList<ScheduleDayInfo> scheduleList = scheduleMap.get(DateUtils.getMonthDateString(selectedDayCalendar.getTimeInMillis()));

        if (!Utils.isEmpty(scheduleList)) {
            Collections.sort(scheduleList, multiDayComparator);
            Collections.sort(scheduleList, startTimeComparator);

            // 종일 일정은 무조건적으로 맨 위에 뜨게하기 위해
            // 때문에 종일 일정은 가장 마지막에 정렬하기 위해 가장 나중에 선언
            Collections.sort(scheduleList, allDayComparator);
        }

        if (onCalendarListener != null) {
            onCalendarListener.onClickDay(today, scheduleList);
        }
    }

    /**
     * The order matters. The title is read before fillDays moves monthCalendar's day, the adapter
     * needs the refilled list, and markToday notifies the adapter created just before it. The
     * passed Calendar is kept and mutated, not copied.
     */
    public void updateCalendarView(Calendar monthCalendar) {
        this.thisMonthCalendar = monthCalendar;
        updateTitle(monthCalendar);
        fillDays(monthCalendar);
        setupAdapter(monthCalendar, getScheduleInfoList());

        markToday();
    }

    /**
     * Call this after the shown month's cells are bound, since dots can only be added to layouts
     * already in indicatorLayouts. All-day entries are keyed by their UTC date and timed ones by
     * their local date, both for the dot lookup and for scheduleMap. Each entry is appended to its
     * day's list, which is created on first use, so sending the same entries twice duplicates them
     * and adds more dots up to the limit of four.
     */
    public void updateSchedule(ArrayList<ScheduleDayInfo> scheduleList) {
        if (Utils.isEmpty(scheduleList)) {
            return;
        }

        for (ScheduleDayInfo vo : scheduleList) {
            // 종일인 경우 utc 시간 기준
            String splitDate = vo.allDay == 1 ? DateUtils.getUtcDateString(vo.calendar.getTimeInMillis()) : DateUtils.getBaseDateString(vo.calendar.getTimeInMillis());
            LinearLayout indicatorLayout = indicatorLayouts.get(splitDate);

            addIndicator(indicatorLayout);

            ArrayList<ScheduleDayInfo> daySchedule = null;
            if (vo.allDay == 1) {
                daySchedule = scheduleMap.get(DateUtils.getUtcMonthDateString(vo.calendar.getTimeInMillis()));
            } else {
                daySchedule = scheduleMap.get(DateUtils.getBaseMonthDateString(vo.calendar.getTimeInMillis()));
            }

            if (daySchedule == null) {
                daySchedule = new ArrayList<ScheduleDayInfo>();
                daySchedule.add(vo);

                if (vo.allDay == 1) {
                    scheduleMap.put(DateUtils.getUtcMonthDateString(vo.calendar.getTimeInMillis()), daySchedule);
                } else {
                    scheduleMap.put(DateUtils.getBaseMonthDateString(vo.calendar.getTimeInMillis()), daySchedule);
                }

            } else {
                daySchedule.add(vo);
            }
        }
    }

    //====================================================================================================
    //============================================= 아답터 =================================================
    //====================================================================================================
    public class CalendarAdapter extends BaseAdapter {
        /**
         * Holds the cell's child views in the convert view's tag so recycled cells skip the
         * findViewById lookups.
         */
        public class ViewHolder {
            FrameLayout dayBgLayout;
            TextView dayText;
            LinearLayout indicatorLayout;
        }

        private Context context;
        private int layoutResId;
        private LayoutInflater inflater;
        private ArrayList<DayInfo> dayInfos;
        private ArrayList<ScheduleInfo> scheduleInfos;
        private Calendar thisMonthCalendar;
        private Calendar clickedDayCalendar;

        public CalendarAdapter(Context context, int resId, ArrayList<DayInfo> dayInfos, ArrayList<ScheduleInfo> scheduleInfos) {
            this.context = context;
            this.dayInfos = dayInfos;
            this.scheduleInfos = scheduleInfos;
            layoutResId = resId;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            initState();
        }

        private void initState() {

        }

        /**
         * The getColor(int, Theme) overload needs API 23 or later, and a null theme resolves the
         * plain color.
         */
        private int getColor(@NonNull Context context, @NonNull int color) {
            return context.getResources().getColor(color, null);
        }

        @Override
        public int getCount() {
            return dayInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return dayInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.calendar_grid_item, null);
                viewHolder = new ViewHolder();

                viewHolder.dayBgLayout = convertView.findViewById(R.id.calendar_day_bg_layout);
                viewHolder.dayText = convertView.findViewById(R.id.calendar_day_txt);
                viewHolder.indicatorLayout = convertView.findViewById(R.id.schedule_indicator_layout);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DayInfo dayInfo = dayInfos.get(position);
            viewHolder.dayText.setText(String.valueOf(dayInfo.getDay()));
            // The selected cell gets the selection background and black text and skips the weekday
            // colors and today marker. Other cells start with a transparent background and white
            // text.
            if (isSelectedDay(dayInfo.getDay(), dayInfo.isInMonth())) {
                viewHolder.dayText.setBackgroundResource(R.drawable.calendar_sele);
                viewHolder.dayText.setTextColor(Utils.getColor(context, R.color.black));
            } else {
                viewHolder.dayText.setBackgroundColor(Utils.getColor(context, R.color.transparent));
                viewHolder.dayText.setTextColor(Utils.getColor(context, R.color.white));

                // Column 0 is Sunday because fillDays starts each grid on Sunday, so position % 7
                // gives the weekday column.
                if (position % 7 == 0) {
                    viewHolder.dayText.setTextColor(getColor(context, R.color.widget_vertical_weekly_sun_day_color));
                } else if (position % 7 == 6) {
                    viewHolder.dayText.setTextColor(getColor(context, R.color.white));
                } else {
                    viewHolder.dayText.setTextColor(getColor(context, R.color.white));
                }
                // The today marker comes from a date comparison against the outer todayCalendar,
                // not from DayInfo's today flag.
                if (DateUtils.isSameDay(todayCalendar, dayInfo.getCalendar())) {
                    viewHolder.dayText.setBackgroundResource(R.drawable.calendar_today);
                }
            }

            // Each bind registers this cell's indicator layout under its local date string.
            // updateSchedule can only add dots to cells bound this way.
            indicatorLayouts.put(DateUtils.getBaseDateString(dayInfo.getCalendar().getTimeInMillis()), viewHolder.indicatorLayout);
            return convertView;
        }

        private boolean isSelectedDay(int day, boolean isInMonth) {
            if (clickedDayCalendar == null) {
                return false;
            }

            //지난달 현재달 다음달 남은 날짜를 클릭했을때
            Calendar calendar = (Calendar) thisMonthCalendar.clone();
            if (!isInMonth) {
                if (day < 15) {
                    calendar.add(Calendar.MONTH, 1);
                } else if (day > 15) {
                    calendar.add(Calendar.MONTH, -1);
                }
            }

            calendar.set(Calendar.DAY_OF_MONTH, day);

            if (clickedDayCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                    clickedDayCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                    clickedDayCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                return true;
            }

            return false;
        }

        public void setClickedDayCalendar(Calendar calendar) {
            clickedDayCalendar = calendar;
            // Notifies the adapter so every visible cell re-evaluates its highlight.
            notifyDataSetChanged();
        }

        public void setThisMonthCalendar(Calendar calendar) {
            this.thisMonthCalendar = calendar;
        }
    }

    public interface OnCalendarListener {
        /**
         * scheduleList is the scheduleMap list for the day, and it is null when nothing was filed
         * under that day's key.
         */
        void onClickDay(Calendar calendar, ArrayList<ScheduleDayInfo> scheduleList);
        void onChangedMonth();
    }
}
