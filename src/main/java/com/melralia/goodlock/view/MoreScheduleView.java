/*
 * Shows the schedule of one selected day. A clock header with am/pm appears only when that day is
 * today. Below it is a list capped at 20 rows, plus a "more" text that opens
 * ScheduleListPopupActivity with the full list. The constructor computes row title widths and
 * inflates the layout; setScheduleData then installs a fresh ScheduleAdapter and sets visibility
 * and margins. A broadcast receiver, registered on attach and unregistered on detach, refreshes
 * the clock on minute ticks, screen-on and time changes. Becoming visible refreshes it too, and
 * currentTime is shared by all these paths.
 */
package com.melralia.goodlock.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.ScheduleListPopupActivity;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class MoreScheduleView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = MoreScheduleView.class.getName();

    private Context context;

    private LinearLayout timeInfoLayout;
    private TextView timeText;
    private TextView amPmText;

    private ListView scheduleList;

    private ImageView arrowIndicator;

    private TextView moreText;

    /**
     * Time shown in the header; updateTimeText reads it, so it must be set before any call to that
     * method.
     */
    private Calendar currentTime;
    /**
     * The day passed to setScheduleData; null until that call, and sent to the popup as its "time"
     * extra.
     */
    private Calendar selectedCalendar;
    private ScheduleAdapter adapter;
    /**
     * Set by setScheduleData; the adapter reads it to decide whether an empty list shows nothing
     * or one placeholder row.
     */
    private boolean isToday = false;
    /**
     * Maximum title widths in pixels for rows whose time has passed and for the rest; the passed
     * value is 7 dp narrower and goes with the divider shown on passed rows.
     */
    private int passedMaxWidth;
    private int normalMaxWidth;


    /* 시간 관련 */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored.
            if (intent == null) {
                return;
            }

            String action = intent.getAction();

            Logger.d(TAG, "onReceive() action: " + action);

            // 분이 바뀌었거나, 화면이 켜졌거나, 시간이 바뀐 경우
            if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
                // Updates are skipped while the view is not shown. currentTime is refreshed again
                // when the view becomes visible or receives new schedule data.
                if (isShown()) {
                    currentTime = Calendar.getInstance();
                    updateTimeText();
                }
            }
        }
    };

    /**
     * Overrides the header visibility chosen by setScheduleData until that method runs again.
     */
    public void showTodayTime(boolean show) {
        timeInfoLayout.setVisibility(show ? VISIBLE : GONE);
    }

    /*-------------------------------------------------*/

    public MoreScheduleView(Context context) {
        this(context, null);
    }

    public MoreScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // initCalendarAndWidths must run before inflateViews, because inflateViews ends with
        // updateTimeText, which reads currentTime.
        initCalendarAndWidths();
        inflateViews();
        setupClickListeners();
    }

    /* 초기화 */
    private void initCalendarAndWidths() {
        currentTime = Calendar.getInstance();

        int[] displayInfo = Utils.getDisplayInfo(context);
        // The first value from Utils.getDisplayInfo minus 100, 43 and 8 dp; e.g. with 1080 and 3
        // px per dp this is 1080 - 300 - 129 - 24 = 627, and passedMaxWidth becomes 627 - 21 =
        // 606.
        normalMaxWidth = displayInfo[0] - Utils.getDipValue(context, 100) - Utils.getDipValue(context, 43) - Utils.getDipValue(context, 8);
        passedMaxWidth = normalMaxWidth - Utils.getDipValue(context, 7);
    }

    /* 뷰 inflate */
    private void inflateViews() {
        // Passing this as root attaches the inflated layout directly under this FrameLayout.
        View.inflate(context, R.layout.more_schedule_view, this);
        timeInfoLayout = findViewById(R.id.more_schedule_time_info_layout);
        timeText = findViewById(R.id.more_schedule_time_txt);
        amPmText = findViewById(R.id.more_schedule_am_pm_txt);
        scheduleList = findViewById(R.id.more_schedule_list);
        arrowIndicator = findViewById(R.id.arrow_indicator_img);
        moreText = findViewById(R.id.more_txt);

        updateTimeText();
    }

    /* 클릭 리스너 설정 */
    private void setupClickListeners() {
        moreText.setOnClickListener(this);
    }

    /* 시간 리시버 등록 */
    private void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        // ACTION_TIME_TICK can only be received by a receiver registered at run time like this
        // one, not by one declared in the manifest.
        context.registerReceiver(timeReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    private void openSchedulePopup(ArrayList<ScheduleDayInfo> list) {
        // A null or empty list only logs and opens no popup.
        if (Utils.isEmpty(list)) {
            Logger.d(TAG, "Not exist data.");
            return;
        }

        Intent intent = new Intent(context, ScheduleListPopupActivity.class);
        // With FLAG_ACTIVITY_SINGLE_TOP, a popup instance already at the top of its task receives
        // this intent instead of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("time", selectedCalendar.getTimeInMillis());
        // The full list is sent, including entries beyond the 20 rows the adapter shows.
        intent.putExtra("schedule_list", list);
        startContextActivity(context, intent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregistration in onDetachedFromWindow, so the receiver is active only while
        // the view is in a window.
        registerTimeReceiver();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // timeText is null until inflateViews runs, so visibility callbacks that arrive during the
        // FrameLayout constructor are skipped.
        if (visibility == VISIBLE && timeText != null) {
            currentTime = Calendar.getInstance();
            updateTimeText();
        }
    }

    /**
     * setScheduleData : 스케줄 데이터 설정.
     *
     * @param calendar       어느 날짜의 스케줄인지 칼렌더 정보
     * @param scheduleDayArray 스케줄 정보.
     */
    public void setScheduleData(String paramStr, Calendar calendar, ArrayList<ScheduleDayInfo> scheduleDayArray) {
        // Compared against currentTime, which is refreshed here before the check.
        currentTime = Calendar.getInstance();
        updateTimeText();
        // isToday decides the header visibility here and, through the adapter, whether an empty
        // list shows a placeholder row.
        isToday = DateUtils.isSameDay(calendar, currentTime);

        this.selectedCalendar = calendar;

        timeInfoLayout.setVisibility(isToday ? VISIBLE : GONE);

        // Reset on every call so a "more" text left from earlier data does not linger; it
        // reappears below only for more than 20 entries.
        moreText.setVisibility(GONE);

        // A new adapter on every call; onClick later reads the full list back from it.
        adapter = new ScheduleAdapter(scheduleDayArray, paramStr);
        scheduleList.setAdapter(adapter);

        // The cast assumes the list's parent in the layout is a LinearLayout.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) scheduleList.getLayoutParams();

        if (Utils.isEmpty(scheduleDayArray)) {

            // For today an empty list is hidden, leaving only the clock; for other days the list
            // stays visible with a single "no schedule" row from the adapter.
            if (isToday) {
                scheduleList.setVisibility(GONE);
            } else {
                scheduleList.setVisibility(View.VISIBLE);
                param.topMargin = 0;
                scheduleList.setLayoutParams(param);
            }
        } else {
            scheduleList.setVisibility(View.VISIBLE);

            if (isToday) {
                // 5 dp gap below the clock header, which is shown only for today.
                param.topMargin = Utils.getDipValue(context, 5);
                scheduleList.setLayoutParams(param);
            } else {
                param.topMargin = 0;
                scheduleList.setLayoutParams(param);
            }

            // E.g. with 27 entries, 20 rows are listed and the text reports the remaining 7.
            if (scheduleDayArray.size() > 20) {
                moreText.setVisibility(View.VISIBLE);
                moreText.setText(context.getString(R.string.more_schedule_txt_for_count, scheduleDayArray.size() - 20));
            }
        }
    }

    /**
     * setArrowIndicatorMargin : 화살표 인디케이터의 위치를 설정.
     *
     * @param type 1: 세로 중앙 정렬,  2, 3: top - bottom 기준으로 상단 마진 설정
     */
    public void setArrowIndicatorMargin(int type, int top, int bottom) {
        // Types 2 and 3 run the same code; any other type leaves the indicator unchanged. Each
        // branch replaces the layout params, so earlier gravity or margins are dropped.
        if (type == 1) {
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            indicatorParams.gravity = Gravity.CENTER_VERTICAL;
            arrowIndicator.setLayoutParams(indicatorParams);
        } else if (type == 2) {
            // Centers the arrow on the point top - bottom: e.g. top 300, bottom 100 and an arrow
            // 40 px high give a top margin of 180. Before the arrow is laid out getHeight()
            // returns 0 and the margin is just top - bottom.
            int margin = top - bottom - (arrowIndicator.getHeight() / 2);
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            indicatorParams.topMargin = margin;
            arrowIndicator.setLayoutParams(indicatorParams);
        }else if (type == 3) {
            int margin = top - bottom - (arrowIndicator.getHeight() / 2);
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            indicatorParams.topMargin = margin;
            arrowIndicator.setLayoutParams(indicatorParams);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterTimeReceiver();
    }

    /* 시간 리시버 해제 */
    private void unregisterTimeReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch keeps such a detach from crashing.
            context.unregisterReceiver(timeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 시간 텍스트 업데이트 */
    private void updateTimeText() {
        String timeStr = DateUtils.getTimeString(context, currentTime.getTimeInMillis());
        // The lowercase "am" or "pm" label comes from Calendar.AM_PM, separately from whatever
        // DateUtils.getTimeString returns.
        String amOrPm = currentTime.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm";

        timeText.setText(timeStr);
        amPmText.setText(amOrPm);
    }

    @Override
    public void onClick(View v) {
        // Only moreText has this listener. setScheduleData is the only code here that makes
        // moreText visible, and it also creates the adapter and selectedCalendar that the popup
        // needs.
        if (v.getId() == R.id.more_txt) {
            Logger.d(TAG, "Clicked more~");
            openSchedulePopup(adapter.getItemList());
        }
    }

    public Calendar getSelectedCalendar() {
        return selectedCalendar;
    }

    /**
     * ScheduleAdapter : ListView 에서 사용할 Adapter
     */
    class ScheduleAdapter extends BaseAdapter {

        private LayoutInflater mInflater = LayoutInflater.from(context);
        private ArrayList<ScheduleDayInfo> mItems = new ArrayList<>();
        private String paramStr;

        public ScheduleAdapter(ArrayList<ScheduleDayInfo> items, String str) {
            mItems = items;
            paramStr = str;
        }


        /**
         * Maps the font setting to sizes in sp, the unit TextView.setTextSize(float) uses: 2 gives
         * 15, 3 gives 17, anything else gives 14.
         */
        private int getFontSizeForType(int type) {
            if (type == 2) {
                return 15;
            } else if (type == 3) {
                return 17;
            }

            return 14;
        }

        @Override
        public int getCount() {
            // An empty or null list gives no rows for today and one placeholder row for other
            // days; otherwise at most 20 rows, e.g. 27 items give 20.
            if (Utils.isEmpty(mItems)) {
                return isToday ? 0 : 1;
            } else {
                return mItems.size() > 20 ? 20 : mItems.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // No bounds check; getView calls this only when mItems has entries.
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        public ArrayList<ScheduleDayInfo> getItemList() {
            return mItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Each new row is inflated once and its child views are cached in the holder, so
                // recycled rows skip findViewById.
                convertView = mInflater.inflate(R.layout.calendar_schedule_info_more_layout, null);

                holder = new ViewHolder();
                holder.infoLayout = convertView.findViewById(R.id.info_layout);
                holder.dotImage = convertView.findViewById(R.id.schedule_dot_img);
                holder.titleText = convertView.findViewById(R.id.schedule_title);
                holder.moreScheduleText = convertView.findViewById(R.id.more_schedule_view);
                holder.pastDivider = convertView.findViewById(R.id.past_divider_view);
                // Captured right after inflation, before any setTextColor, so timed rows can
                // restore the layout's own colors on recycled views.
                holder.defaultTitleColors = holder.titleText.getTextColors();

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Read for every row from the settings string passed to setScheduleData.
            int fontInfoValue = WidgetUtils.getCurrentIntValue(paramStr, "font_size_of_vertical_schedule");

            holder.titleText.setTextSize(getFontSizeForType(fontInfoValue));

            // Recycled rows keep the state of the row they last showed, so the dot, the extra text
            // and the divider are reset before this row sets them.
            holder.dotImage.setVisibility(View.VISIBLE);
            holder.moreScheduleText.setVisibility(View.GONE);
            holder.pastDivider.setVisibility(GONE);


            // Placeholder row for an empty list on a day other than today.
            if (Utils.isEmpty(mItems)) {
                holder.dotImage.setVisibility(GONE);

                holder.titleText.setText(R.string.no_schedule_txt);

                return convertView;
            }

            ScheduleDayInfo item = (ScheduleDayInfo) getItem(position);
            String time = "";

            // Only timed single-day entries get a time prefix and the default color; all-day and
            // multi-day entries are drawn in white with no time.
            if (item.allDay != 1 && !item.isMultiDay) {
                time = item.getTimeForTimeSchedule(context);
                holder.titleText.setTextColor(holder.defaultTitleColors);
            } else {//하루 종일 또는 여러 날 스케줄일 때.
                holder.titleText.setTextColor(Utils.getColor(context, R.color.white));
            }

            String title = "";

            if (TextUtils.isEmpty(item.title)) {
                title = context.getString(R.string.widget_calendar_no_title);
            } else {
                title = item.title;
            }

            // E.g. time "10:00" and title "Meeting" give "10:00 Meeting"; an empty title is first
            // replaced by the no-title string.
            if (!TextUtils.isEmpty(time)) {
                title = time + " " + title;
            }

            holder.titleText.setText(title);


            // Timed entries ask the item whether their time has passed, while all-day entries
            // check the end of their day instead. A passed row shows the divider and uses the
            // narrower passedMaxWidth.
            if (item.allDay != 1) {
                if (item.isPassTimeSchedule() == true) {
                    holder.pastDivider.setVisibility(View.VISIBLE);
                    holder.titleText.setMaxWidth(passedMaxWidth);
                } else {
                    holder.pastDivider.setVisibility(View.GONE);
                    holder.titleText.setMaxWidth(normalMaxWidth);
                }
            } else {
                long endDayTime = DateUtils.getEndTimeOfDay(item.calendar);

                if (DateUtils.isLastTimeByDay(endDayTime)) {
                    holder.pastDivider.setVisibility(View.VISIBLE);
                    holder.titleText.setMaxWidth(passedMaxWidth);
                } else {
                    holder.pastDivider.setVisibility(View.GONE);
                    holder.titleText.setMaxWidth(normalMaxWidth);
                }
            }

            return convertView;
        }


        /**
         * ViewHolder : 뷰의 뷰 Holder.
         *
         *
         * ScheduleAdapter 내에서 각각의 아이템 뷰의 모든 요소의 집합체
         */
        class ViewHolder {
            LinearLayout infoLayout;
            ImageView dotImage;
            TextView titleText;
            TextView moreScheduleText;
            View pastDivider;
            ColorStateList defaultTitleColors;
        }
    }

    /**
     * Writes a fixed log line through a second Logger class, ignores a null intent and otherwise
     * starts the activity from c.
     */
    public static void startContextActivity(Context c, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        c.startActivity(intent);
    }
}
