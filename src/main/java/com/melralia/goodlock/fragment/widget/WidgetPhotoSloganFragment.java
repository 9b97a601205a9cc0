/*
 * Shows a lock-screen widget that combines an optional photo and slogan with today's calendar
 * entries. onCreateView inflates the layout and runs initValue, initViews and initListener in
 * order. initViews and updateWidget call refreshContent, which reads the isPhoto, isSlogan and
 * isMyPhoto options from the inherited mWidgetData and shows each part on its own. onSchedule
 * sorts the entries, draws up to MAX_SCHEDULE_COUNT of today's into mScheduleInfoLayout and sets
 * the overflow label. updateBottomMargin moves the text block and pads the photo when both
 * bottom-info areas are disabled, and onChanged reruns it when either of those settings changes.
 */
package com.melralia.goodlock.fragment.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.fragment.BaseWeekScheduleWidgetFragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * 사진과 글이 표시되는 위젯
 */
public class WidgetPhotoSloganFragment extends BaseWeekScheduleWidgetFragment {

    private static final String TAG = WidgetPhotoSloganFragment.class.getSimpleName();

    // View
    private FrameLayout photoLayout;
    /**
     * Shows either the bundled default photo or the user's stored photo, set by updatePhoto.
     */
    private ImageView photoImg;
    /**
     * refreshContent shows or hides it. Its text is the slogan option as stored or, when widget
     * data is missing, the default words string.
     */
    private TextView sloganTxt;
    private TextView optionEditTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView()");
        mMainView = inflater.inflate(R.layout.gl_widget_photo_slogan_fragment, container, false);

        // initListener must come after initViews, because optionEditTxt is only assigned there and
        // would be null otherwise.
        initValue(savedInstanceState);
        initViews();
        initListener();

        return mMainView;
    }

    @Override
    protected void initViews() {
        photoLayout = mMainView.findViewById(R.id.photo_layout);
        photoImg = mMainView.findViewById(R.id.photo_img);
        sloganTxt = mMainView.findViewById(R.id.slogan_txt);
        optionEditTxt = mMainView.findViewById(R.id.widget_option_edit_txt);

        // Fills the photo and slogan before the inherited setup runs; every view used by
        // refreshContent has been found just above.
        refreshContent();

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

        LinearLayout layout = (LinearLayout) mMainView.findViewById(R.id.txt_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();

        // The margin is computed afresh from the base dimension each call, so the subtraction
        // below cannot build up over repeated calls. If the dimensions were 40 px and 10 px,
        // showing text on the handle area would give 30 px.
        if (((GoodLockActivity) getActivity()).isShowTextOnHandleArea()) {
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_flip_clock_bottom_margin) - getResources().getDimensionPixelSize(R.dimen.weather_not_visible_minus_bottom_margin);
        } else {
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_flip_clock_bottom_margin);
        }

        // 양쪽 다 안보일 경우 레이아웃 아래쪽 확보
        if (AppDataMgr.getInstance().isDisableLeftBottomInfo() && AppDataMgr.getInstance().isDisableRightBottomInfo()) {
            // Subtracts from the margin the same amount that is added as top padding on the photo
            // container, so the two changes match in pixels.
            params.bottomMargin = params.bottomMargin - getResources().getDimensionPixelSize(R.dimen.widget_bottom_type_handle_left_right_disable);
            photoLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.widget_bottom_type_handle_left_right_disable), 0, 0);
        } else {
            // The padding is reset because this method runs again from onChanged; without it,
            // padding from an earlier state with both areas disabled would stay.
            photoLayout.setPadding(0, 0, 0, 0);
        }

        layout.setLayoutParams(params);
    }

    @Override
    protected void updateWidget() {
        super.updateWidget();

        refreshContent();
    }

    @Override
    protected String getDateTimeStr() {
        String dayStr = DateUtils.getMonthDayStrV2(getActivity(), mTodayCal);
        String timeStr = DateUtils.getTimeStr(getActivity(), mTodayCal.getTimeInMillis());

        // The Korean locale leads with the date, other locales with the time.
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
        // Sorts the list in place by ScheduleDayInfo's natural order, which fixes the row order
        // and the order of the stored mDayScheduleList.
        Collections.sort(list);

        // The end of today becomes mSelectedCalendar, and the filter and the overflow count both
        // take their day of month from it.
        long today = DateUtils.getEndTimeOfDay(mTodayCal);
        mSelectedCalendar = Calendar.getInstance();
        mSelectedCalendar.setTimeInMillis(today);

        showScheduleItems(list, today);

        // Only entries on today are counted, matching the rows shown.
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

        // Stores the whole sorted list, entries for other days included.
        this.mDayScheduleList = list;
    }

    /**
     * Clears the old rows, then adds one row for each entry whose day matches the day of month of
     * endTimeOfDay, until MAX_SCHEDULE_COUNT rows exist. Entries for other days are skipped and do
     * not count toward that cap.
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
            // Inflated without a parent. The cast to FrameLayout.LayoutParams below relies on
            // info_layout sitting directly inside a FrameLayout.
            FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.calendar_schedule_info_layout, null, false);

            LinearLayout infoLayout = layout.findViewById(R.id.info_layout);
            ImageView scheduleDotImg = layout.findViewById(R.id.schedule_dot_img);
            TextView scheduleTime = layout.findViewById(R.id.schedule_time);
            TextView scheduleTitle = layout.findViewById(R.id.schedule_title);
            View pastDividerView = layout.findViewById(R.id.past_divider_view);

            scheduleDotImg.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
            // Keyed on rows actually drawn, so the first drawn row gets the first-row spacing even
            // when earlier list entries were skipped.
            if (count == 0) {
                // 첫번째
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_tcr_time_schedule_top_margin_first);
            } else {
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_tcr_time_schedule_top_margin);
            }
            infoLayout.setLayoutParams(params);

            // A null or empty title shows the no-title string instead.
            if (scheduleDayInfo.title != null && !scheduleDayInfo.title.isEmpty()) {
                scheduleTitle.setText(scheduleDayInfo.title);
            } else {
                scheduleTitle.setText(getString(R.string.widget_calendar_no_title));
            }

            // Debug logging only, at date precision.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Logger.d(TAG, "start time: " + sdf.format(new Date(scheduleDayInfo.startTime)));
            Logger.d(TAG, "end time: " + sdf.format(new Date(scheduleDayInfo.endTime)));
            Logger.d(TAG, "endTimeOfDay: " + sdf.format(new Date(endTimeOfDay)));

            // 종일 또는 여러 날 일정은 시간 안보임
            if (scheduleDayInfo.allDay == 1 || scheduleDayInfo.isMultiDay) {
                scheduleTime.setVisibility(View.GONE);
                // Only all-day or multi-day rows get a set title colour; timed rows are freshly
                // inflated and keep the layout's colour.
                scheduleTitle.setTextColor(Utils.getColor(getActivity(), R.color.white));
            } else {
                scheduleTime.setVisibility(View.VISIBLE);
                // Timed entries of the Middle type hide their time too; others show
                // getTimeForTimeSchedule's text.
                if (scheduleDayInfo.getTimeScheduleType() == ScheduleDayInfo.TimeScheduleType.Middle) {
                    scheduleTime.setVisibility(View.GONE);
                } else {
                    scheduleTime.setText(scheduleDayInfo.getTimeForTimeSchedule(getActivity()));
                }
            }

            // Timed rows use their own pass check. All-day rows all share the result of
            // DateUtils.isLastTimeByDay on endTimeOfDay.
            if (scheduleDayInfo.allDay != 1) {
                // 시간 있는 스케줄
                pastDividerView.setVisibility(scheduleDayInfo.isPassTimeSchedule() ? View.VISIBLE : View.GONE);
            } else {
                // 종일
                pastDividerView.setVisibility(DateUtils.isLastTimeByDay(endTimeOfDay) ? View.VISIBLE : View.GONE);
            }

            mScheduleInfoLayout.addView(layout);
            count++;
            // Incremented before the check, so the loop stops right after the
            // MAX_SCHEDULE_COUNT-th row.
            if (count == MAX_SCHEDULE_COUNT) break;
        }
    }

    /**
     * Requires non-null mWidgetData when isMyPhoto is true; refreshContent only calls it inside
     * its non-null branch. Without the user's photo, the bundled drawable is set directly.
     */
    private void updatePhoto(boolean isMyPhoto) {
        if (!isMyPhoto) {
            photoImg.setImageResource(R.drawable.photo_basic);
            return;
        }

        String photoStr = WidgetUtils.getCurrentStringValue(mWidgetData.getOption(), "photo");

        // The bundled drawable is passed in as well, the same image used when the user's photo is
        // not chosen.
        GLUtils.displayImg(photoStr,
                photoImg,
                R.drawable.photo_basic);
    }

    /**
     * Opens the decoration screen at tab index 1 with this class's simple name, matching
     * getWidgetClassName.
     */
    private void openDecorationSettings() {
        Intent intent = new Intent(getActivity(), LockScreenDecorationActivity.class);
        intent.putExtra("tab_index_for_decore", 1);
        intent.putExtra("go_to_widget_name", WidgetPhotoSloganFragment.class.getSimpleName());
        startActivity(intent);
    }

    /**
     * The photo and slogan are toggled separately, and isMyPhoto is consulted only when the photo
     * is shown.
     */
    private void refreshContent() {

        if (mWidgetData != null) {
            boolean isPhoto = WidgetUtils.getCurrentValue(mWidgetData.getOption(), "isPhoto");
            boolean isSlogan = WidgetUtils.getCurrentValue(mWidgetData.getOption(), "isSlogan");
            boolean isMyPhoto = WidgetUtils.getCurrentValue(mWidgetData.getOption(), "isMyPhoto");

            if (isPhoto) {
                photoLayout.setVisibility(View.VISIBLE);
                updatePhoto(isMyPhoto);
            } else {
                photoLayout.setVisibility(View.GONE);
            }

            if (isSlogan) {
                sloganTxt.setVisibility(View.VISIBLE);
                updateSloganTxt();
            } else {
                sloganTxt.setVisibility(View.GONE);
            }
        } else {
            // Without widget data, both parts are forced visible with the bundled photo and the
            // default words text.
            Logger.e(TAG, "Widget data is null~");
            photoLayout.setVisibility(View.VISIBLE);
            photoImg.setImageResource(R.drawable.photo_basic);
            sloganTxt.setVisibility(View.VISIBLE);
            sloganTxt.setText(R.string.words_default_txt);
        }
    }

    private void updateSloganTxt() {
        // Shows the stored slogan unchanged; the default words text is used only in
        // refreshContent's missing-data branch.
        String slogan = WidgetUtils.getCurrentStringValue(mWidgetData.getOption(), "slogan");

        sloganTxt.setText(slogan);
    }

    @Override
    protected String getWidgetClassName() {
        return WidgetPhotoSloganFragment.class.getSimpleName();
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; only the edit-option label is handled here.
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

        // runOnUiThread runs the body directly on the UI thread or posts it there otherwise. Only
        // the two bottom-info keys recompute the margin and photo padding.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("is_disable_left_bottom_info".equals(key) || "is_disable_right_bottom_info".equals(key)) {
                    updateBottomMargin();
                }
            }
        });
    }
}
