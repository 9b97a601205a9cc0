/*
 * Positions a clock and its surrounding areas on top of the week-schedule widget base, following
 * the widget's scheduleShowType option. Subclasses render the schedule and supply a class name,
 * which is used to choose the clock background. initViews binds the clock views and applies the
 * background before the base class sets up its own views. updateWidgetLayoutParams then moves the
 * clock between a bottom-anchored place above the week schedule and a centered place when the
 * schedule is hidden, adjusting the bottom margins to match.
 */
package com.melralia.goodlock.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.arbelkilani.clock.Clock;
import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;

import java.util.ArrayList;

public abstract class BaseClockWidgetFragment extends BaseWeekScheduleWidgetFragment {

    /**
     * Upper limit of listed schedules; any beyond it are summarised by the "more" text.
     */
    protected static final int MAX_SCHEDULE_COUNT = 6;

    protected FrameLayout mClockLayout;
    protected Clock mClock;
    protected ImageView mClockBgImg;

    private RelativeLayout widgetMainLayout;
    private LinearLayout bottomLayout;
    /**
     * Changes only the bottom margin of bottomLayout and keeps its other layout rules; its parent
     * must be a RelativeLayout for the cast to succeed.
     */
    private void setBottomLayoutMargin(int marginVal) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        params.bottomMargin = marginVal;
        bottomLayout.setLayoutParams(params);
    }
    @Override
    protected String getDateTimeStr() {
        return DateUtils.getDateStr(getActivity(), mTodayCal);
    }

    @Override
    protected void initDateValue() {
        super.initDateValue();
    }

    @Override
    protected void initValue(Bundle savedInstanceState) {
        super.initValue(savedInstanceState);
    }

    /**
     * Binds the views and applies the clock background before super.initViews() runs, so these
     * fields are set before the base setup.
     */
    @Override
    protected void initViews() {
        widgetMainLayout = mMainView.findViewById(R.id.widget_main_layout);
        mClockLayout = (FrameLayout) mMainView.findViewById(R.id.clock_layout);
        mClock = (Clock) mMainView.findViewById(R.id.clock);
        mClockBgImg = (ImageView) mMainView.findViewById(R.id.clock_bg_img);
        bottomLayout = mMainView.findViewById(R.id.bottom_layout);
        updateClockBgImg();
        super.initViews();
    }

    @Override
    protected abstract void onSchedule(ArrayList<ScheduleDayInfo> daySchedule);
    /**
     * Used to look up the clock background for this widget type.
     */
    protected abstract String getWidgetClassName();

    /**
     * Shows the "more" text only when there are more than MAX_SCHEDULE_COUNT entries, and passes
     * the overflow count. For example, 9 schedules show it with 3; exactly 6 or an empty list hide
     * it.
     */
    protected void setCheckMoreTxtVisible(ArrayList<ScheduleDayInfo> daySchedule) {
        if (Utils.isEmpty(daySchedule) == false) {
            if (daySchedule.size() > MAX_SCHEDULE_COUNT) {
                showMoreScheduleTxt(true, daySchedule.size() - MAX_SCHEDULE_COUNT);
            } else {
                showMoreScheduleTxt(false);
            }
        } else {
            showMoreScheduleTxt(false);
        }
    }

    /**
     * Hands this widget's class name, the background image and the clock to WidgetUtils.
     */
    protected void updateClockBgImg() {
        WidgetUtils.updateClockBgImg(getActivity(), getWidgetClassName(), mClockBgImg, mClock);
    }

    @Override
    protected void updateWidgetLayoutParams() {
        // Does nothing until widget data exists and the fragment is attached, because every branch
        // reads resources through the activity.
        if (mWidgetData != null && isAdded()) {
            int clockShowType = WidgetUtils.getCurrentIntValue(mWidgetData.getOption(), "scheduleShowType");

            // 1: week schedule shown, 0: only today's schedule, otherwise no schedule
            if (clockShowType == 1) {
                // Week schedule: the clock is taken out of the center, anchored to the bottom,
                // centered horizontally, and given a bottom margin that places it above the
                // schedule.
                mWeekCalendarScheduleView.setVisibility(View.VISIBLE);
                final int leftRightBottomGap;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mClockLayout.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.bottomMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.widget_calendar_clock_bottom_margin);
                mClockLayout.setLayoutParams(layoutParams);

                if (widgetMainLayout != null) {
                    FrameLayout.LayoutParams widgetLayoutParams = (FrameLayout.LayoutParams) widgetMainLayout.getLayoutParams();
                    widgetLayoutParams.bottomMargin = 0;
                    widgetMainLayout.setLayoutParams(widgetLayoutParams);
                }

                // The activity is cast to GoodLockActivity without a check, so this widget must be
                // hosted by that activity.
                if (((GoodLockActivity)getActivity()).isShowTextOnHandleArea()) {
                    // When text is shown on the handle area, the bottom gap shrinks by
                    // weather_not_visible_minus_bottom_margin; with, say, 40px and 10px the gap is
                    // 30px.
                    leftRightBottomGap = getActivity().getResources().getDimensionPixelSize(R.dimen.widget_calendar_bottom_margin)
                            - getResources().getDimensionPixelSize(R.dimen.weather_not_visible_minus_bottom_margin);
                } else {
                    leftRightBottomGap = getActivity().getResources().getDimensionPixelSize(R.dimen.widget_calendar_bottom_margin);
                }

                int topPadding = 0;

                // If both bottom info areas are disabled, the clock gets extra top padding and the
                // bottom layout's margin is reduced by
                // widget_bottom_type_handle_left_right_disable. Otherwise the full gap is used.
                if(AppDataMgr.getInstance().isDisableLeftBottomInfo() && AppDataMgr.getInstance().isDisableRightBottomInfo()) {
                    topPadding = getActivity().getResources().getDimensionPixelOffset(R.dimen.widget_clock_bottom_handle_left_right_disable_top_padding);
                    setBottomLayoutMargin(leftRightBottomGap - getActivity().getResources().getDimensionPixelSize(R.dimen.widget_bottom_type_handle_left_right_disable));
                }else {
                    setBottomLayoutMargin(leftRightBottomGap);
                }
                // Also resets the bottom padding to 0, clearing the padding that the today-only
                // branch sets.
                mClockLayout.setPadding(0, topPadding, 0, 0);



            } else if (clockShowType == 0) {
                // Today-only: the bottom rules are removed and the clock is centered, with a
                // bottom padding that lifts it off center.
                mWeekCalendarScheduleView.setVisibility(View.GONE);
                final int leftRightBottomGap;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mClockLayout.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.bottomMargin = 0;
                mClockLayout.setLayoutParams(layoutParams);
                mClockLayout.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.widget_calendar_clock_bottom_padding_for_hide_schedule));

                if (widgetMainLayout != null) {
                    FrameLayout.LayoutParams widgetMainLayoutParams = (FrameLayout.LayoutParams) widgetMainLayout.getLayoutParams();
                    widgetMainLayoutParams.bottomMargin = 0;
                    widgetMainLayout.setLayoutParams(widgetMainLayoutParams);
                }

                if (((GoodLockActivity)getActivity()).isShowTextOnHandleArea()) {
                    leftRightBottomGap = getActivity().getResources().getDimensionPixelSize(R.dimen.widget_calendar_bottom_margin_for_only_today_schedule)
                            - getResources().getDimensionPixelSize(R.dimen.weather_not_visible_minus_bottom_margin);
                } else {
                    leftRightBottomGap = getActivity().getResources().getDimensionPixelSize(R.dimen.widget_calendar_bottom_margin_for_only_today_schedule);
                }


                int topPadding = 0;
                if(AppDataMgr.getInstance().isDisableLeftBottomInfo() && AppDataMgr.getInstance().isDisableRightBottomInfo()) {
                    topPadding = getActivity().getResources().getDimensionPixelOffset(R.dimen.widget_clock_bottom_handle_left_right_disable_top_padding);
                    setBottomLayoutMargin(leftRightBottomGap - getActivity().getResources().getDimensionPixelSize(R.dimen.widget_bottom_type_handle_left_right_disable));
                }else {
                    setBottomLayoutMargin(leftRightBottomGap);
                }
                // Changes only the top padding and keeps the bottom padding set above.
                mClockLayout.setPadding(0, topPadding, 0, mClockLayout.getPaddingBottom());

            } else {
                // No schedule: the clock is centered with no bottom padding, and the whole widget
                // layout gets a bottom margin instead.
                mWeekCalendarScheduleView.setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mClockLayout.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.bottomMargin = 0;
                mClockLayout.setLayoutParams(layoutParams);

                // Only the top padding depends on whether both bottom info areas are disabled;
                // bottomLayout is not touched in this branch.
                if(AppDataMgr.getInstance().isDisableLeftBottomInfo() && AppDataMgr.getInstance().isDisableRightBottomInfo()) {
                    int topPading = getResources().getDimensionPixelSize(R.dimen.widget_clock_bottom_handle_left_right_disable_top_padding);
                    mClockLayout.setPadding(0, topPading, 0, 0);
                }else {
                    mClockLayout.setPadding(0, 0, 0, 0);
                }


                if (widgetMainLayout != null) {
                    FrameLayout.LayoutParams widgetMainMarginParams = (FrameLayout.LayoutParams) widgetMainLayout.getLayoutParams();
                    widgetMainMarginParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_clock_bottom_margin_for_no_schedule);
                    widgetMainLayout.setLayoutParams(widgetMainMarginParams);
                }
            }
        }
    }
}
