/*
 * Shows a lock-screen widget with a slogan and today's calendar entries, but no photo.
 * onCreateView inflates the layout, then runs initValue, initViews and initListener in that order.
 * initViews and updateWidget both rebuild the slogan list from the options in the inherited
 * mWidgetData. onSchedule sorts the incoming entries, draws up to MAX_SCHEDULE_COUNT of today's
 * entries into mScheduleInfoLayout and sets the overflow label. Clicking the edit-option text
 * opens the decoration screen, and onChanged recomputes the bottom margin when either bottom-info
 * setting changes.
 */
package com.melralia.goodlock.fragment.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.fragment.BaseWeekScheduleWidgetFragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * 슬로건 위젯
 */
public class WidgetNoPhotoSloganFragment extends BaseWeekScheduleWidgetFragment {

    private static final String TAG = WidgetNoPhotoSloganFragment.class.getSimpleName();

    // View
    private TextView optionEditTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView()");
        mMainView = inflater.inflate(R.layout.gl_widget_no_photo_slogan_fragment, container, false);

        // Keep this order: initListener sets a listener on optionEditTxt, which stays null until
        // initViews assigns it, so running initListener first would throw.
        initValue(savedInstanceState);
        initViews();
        initListener();

        return mMainView;
    }

    @Override
    protected void initViews() {
        optionEditTxt = mMainView.findViewById(R.id.widget_option_edit_txt);

        // Fills the slogan list before the inherited view setup runs; updateWidget makes the same
        // call, so edited options show up again.
        refreshSloganList();

        super.initViews();
    }

    @Override
    protected void initListener() {
        super.initListener();

        optionEditTxt.setOnClickListener(this);
    }

    @Override
    protected void updateBottomMargin() {
        super.updateBottomMargin();

        // The margin starts again from the base dimension on every call instead of changing the
        // current value, so repeated calls from onChanged never add up. When text shows on the
        // handle area the second dimension is subtracted: if they resolved to 40 px and 10 px the
        // margin would be 30 px.
        LinearLayout layout = (LinearLayout) mMainView.findViewById(R.id.txt_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();

        if (((GoodLockActivity) getActivity()).isShowTextOnHandleArea()) {
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_flip_clock_bottom_margin) - getResources().getDimensionPixelSize(R.dimen.weather_not_visible_minus_bottom_margin);
        } else {
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_flip_clock_bottom_margin);
        }

        layout.setLayoutParams(params);
    }

    @Override
    protected void updateWidget() {
        super.updateWidget();

        refreshSloganList();
    }

    @Override
    protected String getDateTimeStr() {
        String dayStr = DateUtils.getMonthDayStrV2(getActivity(), mTodayCal);
        String timeStr = DateUtils.getTimeStr(getActivity(), mTodayCal.getTimeInMillis());

        // The Korean locale puts the date first and other locales put the time first: dayStr "A"
        // and timeStr "B" give "A, B" or "B, A".
        if (Utils.isKorean(getActivity())) {
            return String.format("%s, %s", dayStr, timeStr);
        } else {
            return String.format("%s, %s", timeStr, dayStr);
        }
    }

    @Override
    protected void addSchedule(long todayTime) {
        // 사용 하지 않음
    }

    @Override
    protected void showDateTxt(boolean visible) {
        // 사용하지 않음
    }

    @Override
    public void onSchedule(ArrayList<ScheduleDayInfo> list) {
        // Sorts the caller's list in place by ScheduleDayInfo's natural order. The rows are drawn
        // in that order, and the stored mDayScheduleList is the sorted list.
        Collections.sort(list);

        // mSelectedCalendar is set to the end of today. The row filter and the overflow count both
        // take their target day of month from this same instant.
        long today = DateUtils.getEndTimeOfDay(mTodayCal);
        mSelectedCalendar = Calendar.getInstance();
        mSelectedCalendar.setTimeInMillis(today);

        showScheduleItems(list, today);

        // The overflow counts only today's entries: 9 of them give a "3 more" count.
        int todayCount = 0;
        int targetDay = mSelectedCalendar.get(Calendar.DATE);
        for (ScheduleDayInfo info : list) {
            if (info.day == targetDay) todayCount++;
        }
        if (!Utils.isEmpty(list) && todayCount > MAX_SCHEDULE_COUNT) {
            showMoreScheduleTxt(true, todayCount - MAX_SCHEDULE_COUNT);
        } else {
            showMoreScheduleTxt(false);
        }

        // Keeps the whole sorted list, including entries for other days that were not drawn.
        this.mDayScheduleList = list;
    }

    /**
     * Rebuilds the rows from scratch: it clears the container and inflates one row for each entry
     * whose day equals the day of month of endTimeOfDay. Only that day field is compared. Skipped
     * entries do not count toward the cap, so with two entries for earlier days first, the first
     * row drawn is still today's first entry.
     */
    private void showScheduleItems(ArrayList<ScheduleDayInfo> list, long endTimeOfDay) {
        mScheduleInfoLayout.removeAllViews();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endTimeOfDay);
        int targetDay = calendar.get(Calendar.DATE);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int count = 0;
        for (ScheduleDayInfo scheduleDayInfo : list) {
            if (scheduleDayInfo.day != targetDay) continue;
            // Inflated with no parent, so each row stays detached until addView. The cast below
            // relies on info_layout being a direct child of a FrameLayout in that layout.
            FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.calendar_schedule_info_layout, null, false);

            LinearLayout infoLayout = layout.findViewById(R.id.info_layout);
            ImageView scheduleDotImg = layout.findViewById(R.id.schedule_dot_img);
            TextView scheduleTime = layout.findViewById(R.id.schedule_time);
            TextView scheduleTitle = layout.findViewById(R.id.schedule_title);
            View pastDividerView = layout.findViewById(R.id.past_divider_view);

            scheduleDotImg.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
            // count tracks rows drawn, not list positions, so the first of today's rows gets the
            // first-row top spacing even if other days' entries came before it.
            if (count == 0) {
                // 첫번째
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_tcr_time_schedule_top_margin_first);
            } else {
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_tcr_time_schedule_top_margin);
            }
            infoLayout.setLayoutParams(params);

            // A null or empty title falls back to the no-title string.
            if (scheduleDayInfo.title != null && !scheduleDayInfo.title.isEmpty()) {
                scheduleTitle.setText(scheduleDayInfo.title);
            } else {
                scheduleTitle.setText(getString(R.string.widget_calendar_no_title));
            }

            // Debug logging only; the pattern prints dates without times.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Logger.d(TAG, "start time: " + sdf.format(new Date(scheduleDayInfo.startTime)));
            Logger.d(TAG, "end time: " + sdf.format(new Date(scheduleDayInfo.endTime)));
            Logger.d(TAG, "endTimeOfDay: " + sdf.format(new Date(endTimeOfDay)));

            // 종일 또는 여러 날 일정은 시간 안보임
            if (scheduleDayInfo.allDay == 1 || scheduleDayInfo.isMultiDay) {
                scheduleTime.setVisibility(View.GONE);
                // Only this branch sets the title colour. Timed rows are inflated fresh each time,
                // so they keep the colour from the row layout.
                scheduleTitle.setTextColor(Utils.getColor(getActivity(), R.color.white));
            } else {
                scheduleTime.setVisibility(View.VISIBLE);
                // A timed entry whose schedule type is Middle also hides its time; other timed
                // entries show the text from getTimeForTimeSchedule.
                if (scheduleDayInfo.getTimeScheduleType() == ScheduleDayInfo.TimeScheduleType.Middle) {
                    scheduleTime.setVisibility(View.GONE);
                } else {
                    scheduleTime.setText(scheduleDayInfo.getTimeForTimeSchedule(getActivity()));
                }
            }

            // For a timed entry the past divider uses that entry's own pass check. For an all-day
            // entry it depends only on endTimeOfDay, so every all-day row gets the same result.
            if (scheduleDayInfo.allDay != 1) {
                // 시간 있는 스케줄
                pastDividerView.setVisibility(scheduleDayInfo.isPassTimeSchedule() ? View.VISIBLE : View.GONE);
            } else {
                // 종일
                pastDividerView.setVisibility(DateUtils.isLastTimeByDay(endTimeOfDay) ? View.VISIBLE : View.GONE);
            }

            mScheduleInfoLayout.addView(layout);
            count++;
            // The check comes after the increment, so exactly MAX_SCHEDULE_COUNT rows are added
            // when today has at least that many entries.
            if (count == MAX_SCHEDULE_COUNT) break;
        }
    }

    /**
     * Opens the decoration screen at tab index 1 and passes this class's simple name, the same
     * value getWidgetClassName returns.
     */
    private void openDecorationSettings() {
        Intent intent = new Intent(getActivity(), LockScreenDecorationActivity.class);
        intent.putExtra("tab_index_for_decore", 1);
        intent.putExtra("go_to_widget_name", WidgetNoPhotoSloganFragment.class.getSimpleName());
        startActivity(intent);
    }

    /**
     * Does nothing when mWidgetData is null, so the recycler keeps its current state. Otherwise
     * the isSlogan option shows or hides it, and each refresh installs a new adapter built from
     * the current slogan and isBold options.
     */
    private void refreshSloganList() {
        RecyclerView recyclerView = mMainView.findViewById(R.id.slogan_recycler);

        if (mWidgetData != null) {
            if (WidgetUtils.getCurrentValue(mWidgetData.getOption(), "isSlogan")) {
                recyclerView.setVisibility(View.VISIBLE);

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                String slogan = WidgetUtils.getCurrentStringValue(mWidgetData.getOption(), "slogan");
                boolean isBold = WidgetUtils.getCurrentValue(mWidgetData.getOption(), "isBold");

                SloganAdapter adapter = new SloganAdapter(inflater, slogan, isBold);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected String getWidgetClassName() {
        return WidgetNoPhotoSloganFragment.class.getSimpleName();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the edit-option label is handled here, and
        // other ids fall through.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.widget_option_edit_txt:
                openDecorationSettings();
                break;
        }
    }

    @Override
    public void onChanged(String key, Object value) {
        super.onChanged(key, value);

        // runOnUiThread runs the body at once when already on the UI thread and posts it
        // otherwise, so the views are changed on the UI thread. Only the two bottom-info keys
        // trigger the margin update.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("is_disable_left_bottom_info".equals(key) || "is_disable_right_bottom_info".equals(key)) {
                    updateBottomMargin();
                }
            }
        });
    }

    /**
     * Adapter with exactly one item, the slogan, whose text and bold flag are fixed at
     * construction. refreshSloganList replaces the adapter rather than updating it.
     */
    class SloganAdapter extends RecyclerView.Adapter<SloganAdapter.SloganViewHolder> {
        LayoutInflater inflater;
        private String slogan;
        private boolean bold;

        SloganAdapter(LayoutInflater inflater, String slogan, boolean bold) {
            this.inflater = inflater;
            this.slogan = slogan;
            this.bold = bold;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull SloganViewHolder holder, int position) {
            // TextUtils.isEmpty covers both null and empty, so a missing slogan shows the default
            // words string.
            if (!TextUtils.isEmpty(slogan)) {
                holder.sloganTxt.setText(slogan);
            } else {
                holder.sloganTxt.setText(R.string.words_default_txt);
            }

            // A null typeface with a style asks for the default family in that style. Both styles
            // are set explicitly, so a recycled holder never keeps a previous style.
            holder.sloganTxt.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        }

        @NonNull
        @Override
        public SloganViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View view = inflater.inflate(R.layout.list_item_slogan, parent, false);

            return new SloganViewHolder(view);
        }

        class SloganViewHolder extends RecyclerView.ViewHolder {
            TextView sloganTxt;

            public SloganViewHolder(View itemView) {
                super(itemView);
                // Looked up once per holder, so binding does not repeat the search.
                sloganTxt = itemView.findViewById(R.id.slogan_txt);
            }
        }
    }

}
