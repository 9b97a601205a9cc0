/*
 * Shows a flip-clock widget page: six digit images for hour, minute and second, an AM/PM label,
 * and below them a list of the chosen day's calendar events taken from the week calendar view that
 * the base class provides. The fragment registers with the shared WidgetHelper for time ticks when
 * its view is created. It unregisters when the view is destroyed, or when a tick arrives with no
 * activity attached. Each tick redraws the digits through updateTime. Schedule data arrives
 * through onSchedule, which marks the week view and rebuilds today's event list through
 * addSchedule and addScheduleViews. Bottom margins follow the widget's "scheduleShowType" option
 * and the two bottom-info settings that onChanged watches.
 */
package com.melralia.goodlock.fragment.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.melralia.goodlock.widget.helper.TimeWidgetHelper;
import com.melralia.goodlock.widget.helper.WidgetHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WidgetFlipClockFragment extends BaseWeekScheduleWidgetFragment implements TimeWidgetHelper.OnTimeTickListener {

	private static final String TAG = WidgetFlipClockFragment.class.getSimpleName();

	private TextView amPmTxt;
	private ImageView hourFirstImg;
	private ImageView hourSecondImg;
	private ImageView minuteFirstImg;
	private ImageView minuteSecondImg;
	private ImageView secondFirstImg;
	private ImageView secondSecondImg;

	/**
	 * Rebuilds mScheduleInfoLayout with one inflated item per event, up to MAX_SCHEDULE_COUNT
	 * items. Any exception is caught and printed, which leaves the items added so far in place; a
	 * null list, for example, throws as soon as the loop starts and leaves the layout empty.
	 */
	private void addScheduleViews(ArrayList<ScheduleDayInfo> dayScheduleList, long selectedDateLong) {
		try {

			// Clearing first stops repeated calls from stacking items from an earlier day under
			// the new ones.
			mScheduleInfoLayout.removeAllViews();

			int cnt = 0;
			FrameLayout.LayoutParams layoutParams = null;
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for(ScheduleDayInfo scheduleDayInfo : dayScheduleList) {
				FrameLayout scheduleItemView = (FrameLayout) inflater.inflate(R.layout.calendar_schedule_info_layout, null, false);
				LinearLayout scheduleInfoLayout = (LinearLayout) scheduleItemView.findViewById(R.id.info_layout);
				TextView scheduleTimeTxt = (TextView) scheduleItemView.findViewById(R.id.schedule_time);
				TextView scheduleTitleTxt = (TextView) scheduleItemView.findViewById(R.id.schedule_title);
				View pastDivierView = scheduleItemView.findViewById(R.id.past_divider_view);

				layoutParams = (FrameLayout.LayoutParams) scheduleInfoLayout.getLayoutParams();
				// The first item gets its own top margin, so the gap between the clock and the
				// list can differ from the gap between items.
				if(cnt == 0) {
					layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_flip_clock_schedule_top_margin_first);
				} else {
					layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.widget_flip_clock_schedule_top_margin);
				}
				scheduleInfoLayout.setLayoutParams(layoutParams);


				// A null or empty title falls back to the localized no-title string.
				if (scheduleDayInfo.title != null && !scheduleDayInfo.title.isEmpty()) {
					scheduleTitleTxt.setText(scheduleDayInfo.title);
				} else {
					scheduleTitleTxt.setText(getString(R.string.widget_calendar_no_title));
				}

				Logger.d(TAG, "start time: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(scheduleDayInfo.startTime)));
				Logger.d(TAG, "end time: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(scheduleDayInfo.endTime)));
				Logger.d(TAG, "endTimeOfDay: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(selectedDateLong)));
				Logger.d(TAG, "Time schedule type: " + scheduleDayInfo.getTimeScheduleType());
				// All-day and multi-day events hide the time text and use a white title. Timed
				// events of type Middle also hide it, and all other timed events show the text
				// from getTimeForTimeSchedule.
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

				// For timed events, the past divider follows isPassTimeSchedule. For all-day
				// events, it follows DateUtils.isLastTimeByDay on selectedDateLong, so every
				// all-day item in one call gets the same divider state.
				if (scheduleDayInfo.allDay != 1) {
					pastDivierView.setVisibility(scheduleDayInfo.isPassTimeSchedule() ? View.VISIBLE : View.GONE);
				} else {
					pastDivierView.setVisibility(DateUtils.isLastTimeByDay(selectedDateLong) ? View.VISIBLE : View.GONE);
				}
				mScheduleInfoLayout.addView(scheduleItemView);

				cnt++;

				// cnt is raised after the add, so with a limit of 3 the loop stops right after
				// adding the third item. addSchedule reports the events that were cut off.
				if (cnt == MAX_SCHEDULE_COUNT) break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a one-character digit string to the left or right half drawable. Any other string,
	 * including one with several characters, returns 0, and a null string throws inside the try
	 * and also returns 0. Passing 0 to setBackgroundResource removes the image's background.
	 */
	private int getClockDigitResId(String dgitStr, boolean isLeft) {

		int resId = 0;

		try {
			if(dgitStr.equals("0")) {
				if(isLeft) {
					resId = R.drawable.widget_clock2_left_0;
				} else {
					resId = R.drawable.widget_clock2_right_0;
				}
			} else if (dgitStr.equals("1")) {
				if(isLeft) {
					resId = R.drawable.widget_clock2_left_1;
				} else {
					resId = R.drawable.widget_clock2_right_1;
				}
			} else if (dgitStr.equals("2")) {
				if(isLeft) {
					resId = R.drawable.widget_clock2_left_2;
				} else {
					resId = R.drawable.widget_clock2_right_2;
				}
			} else if (dgitStr.equals("3")) {
				if(isLeft) {
					resId = R.drawable.widget_clock2_left_3;
				} else {
					resId = R.drawable.widget_clock2_right_3;
				}
			} else if (dgitStr.equals("4")) {
				if(isLeft) {
					resId = R.drawable.widget_clock2_left_4;
				} else {
					resId = R.drawable.widget_clock2_right_4;
				}
			} else if (dgitStr.equals("5")) {
				if(isLeft) {
					resId = R.drawable.widget_clock2_left_5;
				} else {
					resId = R.drawable.widget_clock2_right_5;
				}
			} else if (dgitStr.equals("6")) {
				if(isLeft) {
					resId = R.drawable.widget_clock2_left_6;
				} else {
					resId = R.drawable.widget_clock2_right_6;
				}
			} else if (dgitStr.equals("7")) {
				if(isLeft) {
					resId = R.drawable.widget_clock2_left_7;
				} else {
					resId = R.drawable.widget_clock2_right_7;
				}
			} else if (dgitStr.equals("8")) {
				if(isLeft) {
					resId = R.drawable.widget_clock2_left_8;
				} else {
					resId = R.drawable.widget_clock2_right_8;
				}
			} else if (dgitStr.equals("9")) {
				if(isLeft) {
					resId = R.drawable.widget_clock2_left_9;
				} else {
					resId = R.drawable.widget_clock2_right_9;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resId;

	}

	/**
	 * Registration is tied to the view's life: onCreateView registers and onDestroyView
	 * unregisters.
	 */
	private void registerTimeListener() {
		WidgetHelper.getInstance().registerTimeWidgetListener(this);
	}

	private void unregisterTimeListener() {
		WidgetHelper widgetHelper = WidgetHelper.getInstance();
		widgetHelper.unregisterTimeWidgetListener(this);
	}

	/**
	 * Only the day of the month is passed to the week view. For example, with 5 events and a limit
	 * of 3, three items are drawn and the "more" text shows 2. mDayScheduleList is replaced only
	 * after the views have been rebuilt.
	 */
	@Override
	protected void addSchedule(long selectedDateLong) {


		mSelectedCalendar = Calendar.getInstance();
		mSelectedCalendar.setTimeInMillis(selectedDateLong);
		ArrayList<ScheduleDayInfo> dayScheduleList = mWeekCalendarScheduleView.getScheduleListByDay(mSelectedCalendar.get(Calendar.DAY_OF_MONTH));

		addScheduleViews(dayScheduleList, selectedDateLong);

		if(!Utils.isEmpty(dayScheduleList) && dayScheduleList.size() > MAX_SCHEDULE_COUNT) {
			showMoreScheduleTxt(true, dayScheduleList.size() - MAX_SCHEDULE_COUNT);
		} else {
			showMoreScheduleTxt(false);
		}

		mDayScheduleList = dayScheduleList;
	}

	@Override
	protected String getDateTimeStr() {
		// The date text always comes from mTodayCal, not from the selected date.
		return DateUtils.getDateStr(getActivity(), mTodayCal);
	}

	@Override
	protected String getWidgetClassName() {
		return WidgetFlipClockFragment.class.getSimpleName();
	}

	@Override
	protected void initListener() {
		super.initListener();
	}

	/**
	 * The views must be bound before showAmPmTxt and updateTime, which use them. super.initViews
	 * runs last, after mScheduleInfoLayout has been assigned.
	 */
	@Override
	protected void initViews() {
		amPmTxt = (TextView) mMainView.findViewById(R.id.time_am_pm_txt);
		hourFirstImg = (ImageView) mMainView.findViewById(R.id.time_hour_1_img);
		hourSecondImg = (ImageView) mMainView.findViewById(R.id.time_hour_2_img);
		minuteFirstImg = (ImageView) mMainView.findViewById(R.id.time_minute_1_img);
		minuteSecondImg = (ImageView) mMainView.findViewById(R.id.time_minute_2_img);
		secondFirstImg = (ImageView) mMainView.findViewById(R.id.time_second_1_img);
		secondSecondImg = (ImageView) mMainView.findViewById(R.id.time_second_2_img);
		mScheduleInfoLayout = (LinearLayout) mMainView.findViewById(R.id.schedule_info_layout);

		showAmPmTxt();
		updateTime(Calendar.getInstance().getTimeInMillis());

		super.initViews();
	}

	/**
	 * runOnUiThread makes updateWidget run on the main thread, whatever thread delivers the
	 * change. Here only the two bottom-info keys cause a redraw; every key still goes to the base
	 * class first.
	 */
	@Override
	public void onChanged(String key, final Object object) {
		super.onChanged(key, object);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ("is_disable_left_bottom_info".equals(key) || "is_disable_right_bottom_info".equals(key)) {
					updateWidget();
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Order of calls: inflate the layout, register for ticks, then initValue, initViews and
	 * initListener.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "kht onCreateView()");
		mMainView = inflater.inflate(R.layout.gl_widget_flip_clock_fragment, container, false);

		registerTimeListener();

		initValue(savedInstanceState);
		initViews();
		initListener();
		return mMainView;
	}

	/**
	 * Balances the registration made in onCreateView.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.d(TAG, "kht onDestroyView()");
		unregisterTimeListener();
	}

	/**
	 * The end of today serves as the selected date. addSchedule therefore lists today's events,
	 * and all-day items compare against today's last moment; the week view then marks today.
	 */
	@Override
	public void onSchedule(ArrayList<ScheduleDayInfo> scheduleDayDatas) {

		// 해당 달의 day 에 일정 여부 표시
		mWeekCalendarScheduleView.applyIndicator(scheduleDayDatas);

		addSchedule(DateUtils.getEndTimeOfDay(mTodayCal));

		mWeekCalendarScheduleView.setSelectTodayTxt();
	}

	/**
	 * A tick can still arrive after the fragment has lost its activity. In that case the listener
	 * removes itself, so later ticks no longer reach it.
	 */
	@Override
	public void onTimeChanged(long timeMilis) {
		if (getActivity() == null) {
			Logger.e(TAG, "Activity is null~");
			unregisterTimeListener();
			return;
		}

		updateTime(timeMilis);
	}

	/**
	 * The AM/PM label is hidden when DateUtils reports 24-hour format.
	 */
	public void showAmPmTxt() {
		amPmTxt.setVisibility(DateUtils.is24HourType(getActivity()) ? View.GONE : View.VISIBLE);
	}

	/**
	 * The argument is ignored, so the date text is always shown.
	 */
	@Override
	protected void showDateTxt(boolean visible) {
		super.showDateTxt(true);
	}

	/**
	 * Once the base class has set its margin, the margins are recomputed from the current option
	 * and settings.
	 */
	@Override
	protected void updateBottomMargin() {
		super.updateBottomMargin();
		updateWidgetLayoutParams();
	}

	/**
	 * After a date change, this refreshes the AM/PM visibility and the digits at once instead of
	 * waiting for the next tick.
	 */
	@Override
	protected void updateDateIfChangeDate() {
		super.updateDateIfChangeDate();

		showAmPmTxt();
		updateTime(Calendar.getInstance().getTimeInMillis());
	}

	/**
	 * The string from getHourMinute is split by position into six digits: for example, "093507"
	 * gives hour 0 and 9, minute 3 and 5, second 0 and 7, with the first digit of each pair drawn
	 * as a left half. A string shorter than six characters throws partway through, and the catch
	 * keeps the digits already set. The AM/PM text is set even when the label is hidden.
	 */
	public void updateTime(long curTime) {

		try {

			int amPmNum = DateUtils.getAmPm(curTime);

			if(amPmNum == Calendar.AM) {
				amPmTxt.setText(getResources().getString(R.string.time_am_txt_big_style));
			} else {
				amPmTxt.setText(getResources().getString(R.string.time_pm_txt_big_style));
			}

			String hourMin = DateUtils.getHourMinute(getActivity(), curTime);

			hourFirstImg.setBackgroundResource(getClockDigitResId(hourMin.substring(0, 1), true));
			hourSecondImg.setBackgroundResource(getClockDigitResId(hourMin.substring(1, 2), false));
			minuteFirstImg.setBackgroundResource(getClockDigitResId(hourMin.substring(2, 3), true));
			minuteSecondImg.setBackgroundResource(getClockDigitResId(hourMin.substring(3, 4), false));
			secondFirstImg.setBackgroundResource(getClockDigitResId(hourMin.substring(4, 5), true));
			secondSecondImg.setBackgroundResource(getClockDigitResId(hourMin.substring(5, 6), false));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns early without widget data or while the fragment is not added, because the later
	 * steps need getActivity() and its resources. A scheduleShowType of 1 shows the week view and
	 * uses the calendar bottom margin; any other value hides the view and uses the flip-clock
	 * margin. For example, a 100px margin with handle-area text shown at density 2 becomes 100 -
	 * 36 = 64px, and then 44px if both bottom infos are disabled and that dimen is 20px.
	 */
	@Override
	protected void updateWidgetLayoutParams() {

		if(mWidgetData == null || !isAdded()) {
			return;
		}

		int showBottomLayoutType = WidgetUtils.getCurrentIntValue(mWidgetData.getOption(), "scheduleShowType");

		// 일정을 보여주는 경우.
		if(showBottomLayoutType == 1) {
			mWeekCalendarScheduleView.setVisibility(View.VISIBLE);

			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mWidgetLayout.getLayoutParams();
			if(((GoodLockActivity) getActivity()).isShowTextOnHandleArea()) {
				layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_calendar_bottom_margin)
						- getResources().getDimensionPixelSize(R.dimen.weather_not_visible_minus_bottom_margin);
			} else {
				layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_calendar_bottom_margin);
			}
			if (AppDataMgr.getInstance().isDisableLeftBottomInfo() && AppDataMgr.getInstance().isDisableRightBottomInfo()) {
				layoutParams.bottomMargin -= getResources().getDimensionPixelSize(R.dimen.widget_bottom_type_handle_left_right_disable);
			}
			mWidgetLayout.setLayoutParams(layoutParams);

			LinearLayout.LayoutParams dateTxtLayoutParams = (LinearLayout.LayoutParams)mDateTxt.getLayoutParams();
			// Both branches left-align the date text.
			dateTxtLayoutParams.gravity = Gravity.LEFT;
			mDateTxt.setLayoutParams(dateTxtLayoutParams);
		} else { // 일정을 보여주지 않는 경우.
			mWeekCalendarScheduleView.setVisibility(View.GONE);
			FrameLayout.LayoutParams layoutParams = null;

			layoutParams = (FrameLayout.LayoutParams) mWidgetLayout.getLayoutParams();
			if(((GoodLockActivity) getActivity()).isShowTextOnHandleArea()) {
				layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_flip_clock_bottom_margin)
						- Utils.getDipValue(getActivity(), 18);
			} else {
				layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_flip_clock_bottom_margin);
			}
			if (AppDataMgr.getInstance().isDisableLeftBottomInfo() && AppDataMgr.getInstance().isDisableRightBottomInfo()) {
				layoutParams.bottomMargin -= getResources().getDimensionPixelSize(R.dimen.widget_bottom_type_handle_left_right_disable);
			}
			mWidgetLayout.setLayoutParams(layoutParams);

			LinearLayout.LayoutParams dateTxtLayoutParams = (LinearLayout.LayoutParams)mDateTxt.getLayoutParams();
			dateTxtLayoutParams.gravity = Gravity.LEFT;
			mDateTxt.setLayoutParams(dateTxtLayoutParams);
		}
	}
}
