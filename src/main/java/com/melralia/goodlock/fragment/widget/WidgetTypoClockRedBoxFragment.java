/*
 * Adds a typographic text clock and a day schedule list to a week-calendar widget, using the views
 * and state of the base class. onSchedule pushes indicators into the week view and then calls
 * addSchedule for the end of today. addSchedule looks up that day's entries, redraws up to six
 * rows and sets the "more" counter. updateDateIfChangeDate refreshes the am/pm visibility and the
 * clock text. The layout hooks adjust the date text and the bottom margin of the week view
 * according to the scheduleShowType option and the activity's bottom-area settings.
 */
package com.melralia.goodlock.fragment.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.fragment.BaseWeekScheduleWidgetFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;
import com.melralia.goodlock.view.WeekCalendarScheduleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WidgetTypoClockRedBoxFragment extends BaseWeekScheduleWidgetFragment {
	private final static String TAG = WidgetTypoClockRedBoxFragment.class.getSimpleName();

	private TextView hourTxt;
	private TextView divTxt;
	private TextView minuteTxt;
	private TextView amPmTxt;
	private TextView dayOfWeekTxt;
	private TextView dayTxt;
	private TextView monthTxt;
	private TextView yearTxt;

	/**
	 * Rebuilds the schedule rows for one day. Clearing the container first makes repeated calls
	 * replace the rows rather than append to them. An empty list leaves the container empty.
	 */
	private void addScheduleInfoViews(ArrayList<ScheduleDayInfo> dayScheduleList, long endTimeOfDay) {
		mScheduleInfoLayout.removeAllViews();

		
		FrameLayout scheduleInfoView = null;
		View infoLayout;
		ImageView scheduleDotImg;
		TextView scheduleTitleTxt;
		TextView scheduleTimeTxt;

		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		FrameLayout.LayoutParams infoLayoutParams;
		// i counts rows added, and the loop stops when it reaches size. For example, eight entries
		// produce six rows.
		int i = 0, size = 6;
	
		for (ScheduleDayInfo scheduleDayInfo : dayScheduleList) {
			// Each row is inflated without a parent. info_layout's params are still
			// FrameLayout.LayoutParams, because its parent is the row's root FrameLayout.
			scheduleInfoView = (FrameLayout) layoutInflater.inflate(R.layout.calendar_schedule_info_layout, null, false);
			infoLayout = (LinearLayout) scheduleInfoView.findViewById(R.id.info_layout);
			scheduleDotImg = (ImageView) scheduleInfoView.findViewById(R.id.schedule_dot_img);
			scheduleTimeTxt = (TextView) scheduleInfoView.findViewById(R.id.schedule_time);
			scheduleTitleTxt = (TextView) scheduleInfoView.findViewById(R.id.schedule_title);
			View pastDividerView = scheduleInfoView.findViewById(R.id.past_divider_view);
			
			scheduleDotImg.setVisibility(View.VISIBLE);
			
			infoLayoutParams = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
			// Only the first row gets the larger "first" top margin, which separates the list from
			// the content above it.
			if (i == 0) {
				infoLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_tcr_time_schedule_top_margin_first);
			} else {
				infoLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_tcr_time_schedule_top_margin);
			}
			infoLayout.setLayoutParams(infoLayoutParams);

			// A null or empty title is shown as the localized "no title" string.
			if (scheduleDayInfo.title == null || scheduleDayInfo.title.isEmpty()) {
				scheduleTitleTxt.setText(getString(R.string.widget_calendar_no_title));
			} else {
				scheduleTitleTxt.setText(scheduleDayInfo.title);

			}
			
			Logger.d(TAG, "start time: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(scheduleDayInfo.startTime)));
			Logger.d(TAG, "end time: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(scheduleDayInfo.endTime)));
			Logger.d(TAG, "endTimeOfDay: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTimeOfDay)));

			// All-day and multi-day entries show no time and force a white title. Timed entries of
			// type Middle also hide the time; other timed entries show the text from
			// getTimeForTimeSchedule.
			if (scheduleDayInfo.allDay == 1 || scheduleDayInfo.isMultiDay) {
				scheduleTimeTxt.setVisibility(View.GONE);
				scheduleTitleTxt.setTextColor(Utils.getColor(getActivity(), R.color.white));
			} else {
				scheduleTimeTxt.setVisibility(View.VISIBLE);
				if (scheduleDayInfo.getTimeScheduleType() == ScheduleDayInfo.TimeScheduleType.Middle) {
					scheduleTimeTxt.setVisibility(View.GONE);
				} else {
					scheduleTimeTxt.setText(scheduleDayInfo.getTimeForTimeSchedule(getActivity()));
				}
			}
			
			// For all-day entries, the past divider depends only on the day's end time, so every
			// all-day row of that day shares one state. Timed entries are checked one by one with
			// isPassTimeSchedule.
			if(scheduleDayInfo.allDay == 1){
				if (DateUtils.isLastTimeByDay(endTimeOfDay)) {
					pastDividerView.setVisibility(View.VISIBLE);
				} else {
					pastDividerView.setVisibility(View.GONE);
				}
			}else{
				if(scheduleDayInfo.isPassTimeSchedule()){
					pastDividerView.setVisibility(View.VISIBLE);
				}else{
					pastDividerView.setVisibility(View.GONE);
				}
			}
			
			mScheduleInfoLayout.addView(scheduleInfoView);

			i++;
			if (i == size) {
				break;
			}
		}
	}

	/**
	 * The counter gets the overflow, size minus MAX_SCHEDULE_COUNT. For example, a list two longer
	 * than the limit shows 2. An empty or null list, or one within the limit, hides the counter.
	 */
	private void setCheckMoreTxtVisible(ArrayList<ScheduleDayInfo> dayScheduleList) {
		if (Utils.isEmpty(dayScheduleList)) {
			showMoreScheduleTxt(false);
		} else {
			int size = dayScheduleList.size();
			if (size > MAX_SCHEDULE_COUNT) {
				size = size - MAX_SCHEDULE_COUNT;
				showMoreScheduleTxt(true, size);
			} else {
				showMoreScheduleTxt(false);
			}
		}
	}

	private void showAmPmTxt() {
		if (DateUtils.is24HourType(getActivity())) {
			amPmTxt.setVisibility(View.GONE);
		} else {
			amPmTxt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void addSchedule(long endTimeOfDay) {
		// The selected day is set from the given end-of-day time. The list is then fetched by day
		// of month only, through the week view.
		mSelectedCalendar = Calendar.getInstance();
		mSelectedCalendar.setTimeInMillis(endTimeOfDay);

		ArrayList<ScheduleDayInfo> dayScheduleList = mWeekCalendarScheduleView.getScheduleListByDay(mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
		addScheduleInfoViews(dayScheduleList, endTimeOfDay);
		setCheckMoreTxtVisible(dayScheduleList);

		// The list is stored only after the rows and the counter are drawn, so the base class sees
		// the same list that is displayed.
		mDayScheduleList = dayScheduleList;
	}

	@Override
	protected String getDateTimeStr() {
		// The date string is built from the base class's today calendar, not from the selected
		// day.
		return DateUtils.getDateStr(getActivity(), mTodayCal);
	}

	@Override
	public String getWidgetClassName() {
		return getClass().getSimpleName();
	}

	@Override
	protected void initViews() {
		// All text fields are bound from mMainView, which onCreateView must set before this runs,
		// and before the base setup is called.
		hourTxt = (TextView) mMainView.findViewById(R.id.time_hh_txt);
		divTxt = (TextView) mMainView.findViewById(R.id.time_div_txt);
		minuteTxt = (TextView) mMainView.findViewById(R.id.time_mm_txt);
		amPmTxt = (TextView) mMainView.findViewById(R.id.am_pm_txt);
		dayOfWeekTxt = (TextView) mMainView.findViewById(R.id.day_of_week_txt);
		dayTxt = (TextView) mMainView.findViewById(R.id.day_txt);
		monthTxt = (TextView) mMainView.findViewById(R.id.month_txt);
		yearTxt = (TextView) mMainView.findViewById(R.id.year_txt);

		// The divider between hour and minute blinks for as long as the animation runs.
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
		divTxt.startAnimation(animation);

		super.initViews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Logger.d(TAG, "requestCode: " + requestCode + " , resultCode: " + resultCode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView()");
		// The inflated view must be assigned before initViews, because every lookup goes through
		// mMainView.
		mMainView = inflater.inflate(R.layout.gl_widget_typo_clock_red_box_fragment, container, false);
		initValue(savedInstanceState);
		initViews();
		initListener();
		return mMainView;
	}

	@Override
	public void onSchedule(ArrayList<ScheduleDayInfo> scheduleDayList) {
		// A null or empty list returns early, leaving the previous indicators and rows on screen.
		if (scheduleDayList == null || scheduleDayList.size() == 0) {
			Logger.e(TAG, "No schedule~");
			return;
		}

		mWeekCalendarScheduleView.applyIndicator(scheduleDayList);

		// The schedule shown is always today's, using its end-of-day time, and the week view then
		// marks today as selected.
		long endTimeOfDay = DateUtils.getEndTimeOfDay(mTodayCal);
		addSchedule(endTimeOfDay);
		mWeekCalendarScheduleView.setSelectTodayTxt();
	}

	@Override
	protected void showDateTxt(boolean visible) {
		// Visibility depends only on the scheduleShowType option: 1 hides the date text, and any
		// other value shows it.
		int currentItem = WidgetUtils.getCurrentIntValue(mWidgetData.getOption(), "scheduleShowType");

		if (currentItem == 1) {
			mDateTxt.setVisibility(View.GONE);
		} else {
			mDateTxt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void updateBottomMargin() {
		super.updateBottomMargin();

		WeekCalendarScheduleView weekCalendarScheduleView = (WeekCalendarScheduleView) mMainView.findViewById(R.id.week_calendar_schedule_view);
		RelativeLayout.LayoutParams weekCalendarScheuleParams = (RelativeLayout.LayoutParams) weekCalendarScheduleView.getLayoutParams();

		// The cast requires the host activity to be a GoodLockActivity.
		GoodLockActivity activity = (GoodLockActivity) getActivity();
		// When text is shown on the handle area, the correction is subtracted from the basic
		// margin. When both bottom infos are disabled, a further amount is taken off, so with both
		// conditions the margin is basic minus correction minus that extra amount.
		if (activity.isShowTextOnHandleArea()) {

			int basicBottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_calendar_bottom_margin);
			int correctMargin  = getResources().getDimensionPixelSize(R.dimen.weather_not_visible_minus_bottom_margin);
			weekCalendarScheuleParams.bottomMargin = basicBottomMargin - correctMargin;
		} else {
			int basicBottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_calendar_bottom_margin);
			weekCalendarScheuleParams.bottomMargin = basicBottomMargin;
		}
		
		if(AppDataMgr.getInstance().isDisableLeftBottomInfo() && AppDataMgr.getInstance().isDisableRightBottomInfo()) {
			weekCalendarScheuleParams.bottomMargin -= getResources().getDimensionPixelSize(R.dimen.widget_bottom_type_handle_left_right_disable);
		}
   
		weekCalendarScheduleView.setLayoutParams(weekCalendarScheuleParams);
	}

	@Override
	protected void updateDateIfChangeDate() {
		super.updateDateIfChangeDate();
		// Both run after the base date update, so the 12/24-hour setting and the clock are re-read
		// on the same pass.
		showAmPmTxt();
		updateTime();
	}

	/**
	 * Reads the current time itself rather than taking a parameter. The hour comes from characters
	 * 0 to 2 and the minute from 2 to 4, and any exception is printed, leaving earlier fields
	 * updated.
	 */
	public void updateTime() {
		try {
			Calendar cal = Calendar.getInstance();
			String hourMinStr = DateUtils.getHourMinute(getActivity(), cal.getTimeInMillis());

			hourTxt.setText(hourMinStr.substring(0, 2));

			minuteTxt.setText(hourMinStr.substring(2, 4));
			if (DateUtils.getAmPm(cal.getTimeInMillis()) == Calendar.AM) {
				amPmTxt.setText("am");
			} else {
				amPmTxt.setText("pm");
			}

			// The weekday is always in English, whatever the device locale. The day is
			// zero-padded, so the 5th shows "05".
			dayOfWeekTxt.setText(DateUtils.getDayOfWeekForceEnglish(cal.get(Calendar.DAY_OF_WEEK)));
			dayTxt.setText(String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)));
			monthTxt.setText(DateUtils.getMonth(getActivity(), cal.get(Calendar.MONTH)));
			yearTxt.setText(String.valueOf(cal.get(Calendar.YEAR)));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void updateWidgetLayoutParams() {
		super.updateWidgetLayoutParams();

		// Returns early when there is no widget data or the fragment is not attached, since the
		// option and the resources are read below.
		if (mWidgetData == null || !isAdded()) {
			return;
		}

		int showType = WidgetUtils.getCurrentIntValue(mWidgetData.getOption(), "scheduleShowType");
		// Values 0 and 1 give the same left-aligned date with the "first" top margin. Any other
		// value uses the no-schedule margin.
		if (showType == 1) {
			LinearLayout.LayoutParams dateTxtParams = (LinearLayout.LayoutParams) mDateTxt.getLayoutParams();
			dateTxtParams.gravity = Gravity.LEFT;
			dateTxtParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_tcr_date_top_margin_first);
			mDateTxt.setLayoutParams(dateTxtParams);
		} else if (showType == 0) {
			LinearLayout.LayoutParams dateTxtParams = (LinearLayout.LayoutParams) mDateTxt.getLayoutParams();
			dateTxtParams.gravity = Gravity.LEFT;
			dateTxtParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_tcr_date_top_margin_first);
			mDateTxt.setLayoutParams(dateTxtParams);
		} else {
			LinearLayout.LayoutParams dateTxtParams = (LinearLayout.LayoutParams) mDateTxt.getLayoutParams();
			dateTxtParams.gravity = Gravity.LEFT;
			dateTxtParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_tcr_date_top_margin_no_schedule);
			mDateTxt.setLayoutParams(dateTxtParams);
		}
	}
}
