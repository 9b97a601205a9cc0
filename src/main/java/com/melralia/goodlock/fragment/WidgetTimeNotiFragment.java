/*
 * Shows a clock, a date and up to six of today's calendar entries in a fragment. onCreateView
 * inflates the layout, registers a receiver for time ticks and time changes, and binds the views.
 * Binding fills the clock and asks WidgetHelper for today's schedule. The answer comes back
 * through onScheduleResult, which sorts the list and renders it as rows in scheduleLayout.
 * onDestroyView releases the receiver and cancels the request, using the task id kept when it was
 * made.
 */
package com.melralia.goodlock.fragment;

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
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.widget.helper.ScheduleWidgetHelper;
import com.melralia.goodlock.widget.helper.WidgetHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class WidgetTimeNotiFragment extends BaseWidgetFragment implements View.OnClickListener,
		SharedpreferenceUtils.OnSharedChangeListener, ScheduleWidgetHelper.OnScheduleListener {

	private static final String logTag = WidgetTimeNotiFragment.class.getSimpleName();

	/**
	 * Created with the fragment and never reassigned here. loadTodaySchedule and onScheduleResult
	 * both take today's bounds from it, so the schedule stays tied to the creation day, while
	 * updateTime reads a fresh Calendar on each call.
	 */
	private Calendar calendar = Calendar.getInstance();

	private LinearLayout scheduleLayout;

	private TextView hourText;
	private TextView dividerText;
	private TextView minuteText;
	private TextView amPmText;

	private TextView dayOfWeekText;
	private TextView dayText;
	private TextView monthText;
	private TextView yearText;

	/**
	 * A tick only redraws the clock. A time change first rechecks the 24-hour setting, so the
	 * am/pm label is shown or hidden before the new digits are drawn.
	 */
	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent == null) {
				return;
			}

			String action = intent.getAction();

			Logger.d(logTag, "onReceive() action: " + action);

			if (action.equals(Intent.ACTION_TIME_TICK)
					|| action.equals(Intent.ACTION_SCREEN_ON)) {

				updateTime();

			} else if (Intent.ACTION_TIME_CHANGED.equals(action)) {

				updateAmPmVisibility();
				updateTime();
			}

		}
	};

	/**
	 * Id returned by WidgetHelper.getSchedule. onDestroyView hands it to cancelGetScheduleTask to
	 * cancel this fragment's request.
	 */
	private int scheduleTaskId;

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
	 * Catching it lets onDestroyView go on to cancel the schedule task.
	 */
	private void unregisterTimeReceiver() {
		try {
			getActivity().unregisterReceiver(timeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires mMainView to be inflated already. Every text view is bound before
	 * updateAmPmVisibility and updateTime write to them; the divider then blinks, and the schedule
	 * request is sent last.
	 */
	private void initViews() {
		hourText = (TextView) mMainView.findViewById(R.id.time_hh_txt);
		dividerText = (TextView) mMainView.findViewById(R.id.time_div_txt);
		minuteText = (TextView) mMainView.findViewById(R.id.time_mm_txt);
		amPmText = (TextView) mMainView.findViewById(R.id.am_pm_txt);

		dayOfWeekText = (TextView) mMainView.findViewById(R.id.day_of_week_txt);
		dayText = (TextView) mMainView.findViewById(R.id.day_txt);
		monthText = (TextView) mMainView.findViewById(R.id.month_txt);
		yearText = (TextView) mMainView.findViewById(R.id.year_txt);

		Animation blinkAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.blink);
		dividerText.startAnimation(blinkAnimation);

		scheduleLayout = (LinearLayout) mMainView
				.findViewById(R.id.schedule_info_layout);

		updateAmPmVisibility();
		updateTime();

		loadTodaySchedule();
	}

	private void onViewsBound() {

	}

	private void updateAmPmVisibility() {

		amPmText.setVisibility(DateUtils.is24HourType(getActivity()) ? View.GONE
				: View.VISIBLE);

	}

	/**
	 * The result arrives later through onScheduleResult; the returned id is kept so the request
	 * can be cancelled.
	 */
	private void loadTodaySchedule() {
		long startTimeOfDay = DateUtils.getStartTimeOfDay(calendar);
		long endTimeOfDay = DateUtils.getEndTimeOfDay(calendar);

		scheduleTaskId = WidgetHelper.getInstance().getSchedule(startTimeOfDay,
				endTimeOfDay, this);
	}

	/**
	 * Rebuilds the rows from scratch: old rows are removed, then one inflated row per entry is
	 * added in list order, stopping after maxSize rows. endTimeOfDay is used only to decide
	 * whether all-day entries are drawn as past.
	 */
	private void showSchedules(ArrayList<ScheduleDayInfo> list,
			long endTimeOfDay) {
		int count = 0;

		final int maxSize = 6;

		scheduleLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (ScheduleDayInfo item : list) {

			FrameLayout infoLayoutView = (FrameLayout) inflater.inflate(
					R.layout.calendar_schedule_info_layout, null, false);

			LinearLayout infoLayout = (LinearLayout) infoLayoutView
					.findViewById(R.id.info_layout);
			TextView timeText = (TextView) infoLayoutView
					.findViewById(R.id.schedule_time);
			TextView titleText = (TextView) infoLayoutView
					.findViewById(R.id.schedule_title);

			FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) infoLayout
					.getLayoutParams();

			// The first row gets the dimen_13dp top margin and every later row gets dimen_3dp.
			params.topMargin = count == 0 ? getResources().getDimensionPixelSize(R.dimen.dimen_13dp) : getResources().getDimensionPixelSize(R.dimen.dimen_3dp);

			infoLayout.setLayoutParams(params);

			String title = item.title;

			// A null or empty title falls back to a localized placeholder string.
			if (title == null || title.isEmpty()) {
				title = getString(R.string.widget_calendar_no_title);
			}

			titleText.setText(title);

			Logger.d(logTag, "start time: "
					+ new SimpleDateFormat("yyyy-MM-dd").format(new Date(
							item.startTime)));
			Logger.d(logTag, "end time: "
					+ new SimpleDateFormat("yyyy-MM-dd").format(new Date(
							item.endTime)));
			Logger.d(logTag, "endTimeOfDay: "
					+ new SimpleDateFormat("yyyy-MM-dd").format(new Date(
							endTimeOfDay)));

			// All-day and multi-day entries hide the start time. The white title colour set here
			// is replaced by the isLastTime colour set below.
			if (item.allDay == 1 || item.isMultiDay) {

				timeText.setVisibility(View.GONE);
				titleText.setTextColor(Utils.getColor(getActivity(),
						R.color.white));

			} else {
				timeText.setVisibility(View.VISIBLE);

				String timeTxt = DateUtils
						.getTimeString(getActivity(), item.startTime);
				String amPmTxt = getString(DateUtils.getAmPm(item.startTime) == 0 ? R.string.time_am_txt_big_style
						: R.string.time_pm_txt_big_style);

				String locale = Utils.getSystemLanguage(getActivity());

				// For Korean, Japanese and Chinese the am/pm marker goes before the time (marker +
				// time); every other language gets time + marker.
				if (locale.equalsIgnoreCase("ko")
						|| locale.equalsIgnoreCase("ja")
						|| locale.equalsIgnoreCase("zh")) {
					timeTxt = amPmTxt + timeTxt;
				} else {
					timeTxt = timeTxt + amPmTxt;
				}

				timeText.setText(timeTxt);
			}

			// All-day entries are judged against the end of today and timed entries against their
			// start time. An entry judged past is drawn in disable_white instead of white.
			boolean isLastTime = (item.allDay == 1 ? DateUtils
					.isLastTimeByDay(endTimeOfDay) : DateUtils
					.isLastTime(item.startTime));

			timeText.setTextColor(Utils.getColor(getActivity(),
					isLastTime ? R.color.disable_white : R.color.white));
			titleText.setTextColor(Utils.getColor(getActivity(),
					isLastTime ? R.color.disable_white : R.color.white));

			scheduleLayout.addView(infoLayoutView);

			// count goes up after each added row, so the loop stops once six rows exist. A list of
			// three entries adds three rows and ends normally.
			if (++count == maxSize) {
				break;
			}
		}
	}

	/**
	 * Only ACTION_TIME_TICK, which the system sends once a minute, and ACTION_TIME_CHANGED are in
	 * the filter.
	 */
	private void registerTimeReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		getActivity().registerReceiver(timeReceiver, filter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(logTag, "requestCode: " + requestCode + " , resultCode: "
				+ resultCode);
	}

	@Override
	public void onChanged(String key, Object value) {
		// Only logs the changed preference key and value; no view is updated.
		Logger.d(logTag, "kht " + "onChanged() key: " + key + " , value: "
				+ value);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Logger.d(logTag, "onCreateView()");

		mMainView = inflater.inflate(R.layout.gl_widget_time_noti_fragment,
				container, false);

		// Registered before initViews. Because onReceive runs on the main thread, it cannot run
		// until initViews has bound the views that updateTime uses.
		registerTimeReceiver();
		initViews();
		onViewsBound();

		return mMainView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		unregisterTimeReceiver();

		// Cancels the schedule request started in loadTodaySchedule, using the stored id.
		WidgetHelper.getInstance().cancelGetScheduleTask(scheduleTaskId);
	}

	@Override
	public void onScheduleResult(
			final ArrayList<ScheduleDayInfo> receivedScheduleList) {

		// A null or empty result returns early and leaves any rows already in scheduleLayout as
		// they are.
		if (receivedScheduleList == null || receivedScheduleList.size() == 0) {
			Logger.e(logTag, "No schedule~");
			return;
		}

		Logger.e(logTag,
				"onScheduleResult() schedule size: "
						+ receivedScheduleList.size());

		// Collections.sort is stable, so the last sort is the main key: allDay descending, then
		// startTime, then multi-day first. Example: all-day A (10:00) and B (7:00), timed
		// multi-day M (8:00) and timed T (9:00) end up as B, A, M, T.
		Collections.sort(receivedScheduleList, multiDayComparator);
		Collections.sort(receivedScheduleList, startTimeComparator);
		Collections.sort(receivedScheduleList, allDayComparator);

		showSchedules(receivedScheduleList,
				DateUtils.getEndTimeOfDay(calendar));
	}

	@Override
	protected void registerSharedChangeListener() {
		SharedpreferenceUtils.getInstance().addListener(this);
	}

	@Override
	protected void unregisterSharedChangeListener() {
		SharedpreferenceUtils.getInstance().removeListener(this);
	}

	/**
	 * Puts multi-day entries before single-day ones and treats any other pair as equal.
	 */
	Comparator<ScheduleDayInfo> multiDayComparator = new Comparator<ScheduleDayInfo>() {
		@Override
		public int compare(ScheduleDayInfo lhs, ScheduleDayInfo rhs) {

			if (lhs.isMultiDay && !rhs.isMultiDay) {
				return -1;
			} else if (!lhs.isMultiDay && rhs.isMultiDay) {
				return 1;
			}

			return 0;
		}
	};

	/**
	 * Sorts by startTime, earliest first. Comparing the values instead of subtracting them keeps
	 * the result correct for any long values.
	 */
	Comparator<ScheduleDayInfo> startTimeComparator = new Comparator<ScheduleDayInfo>() {
		@Override
		public int compare(ScheduleDayInfo lhs, ScheduleDayInfo rhs) {

			if (lhs.startTime < rhs.startTime) {
				return -1;
			} else if (lhs.startTime > rhs.startTime) {
				return 1;
			}

			return 0;
		}
	};

	/**
	 * Higher allDay values sort first, so entries with allDay == 1 come before those with 0.
	 */
	Comparator<ScheduleDayInfo> allDayComparator = new Comparator<ScheduleDayInfo>() {
		@Override
		public int compare(ScheduleDayInfo lhs, ScheduleDayInfo rhs) {

			if (lhs.allDay > rhs.allDay) {
				return -1;
			} else if (lhs.allDay < rhs.allDay) {
				return 1;
			}

			return 0;
		}
	};

	/**
	 * Uses the first four characters of DateUtils.getHourMinute as the hour and minute digits. A
	 * shorter string makes substring throw, and the catch leaves the remaining views unchanged.
	 * The day is zero-padded, so the 5th shows as 05.
	 */
	public void updateTime() {

		try {
			Calendar calendar = Calendar.getInstance();
			final String hourMinuteTime = DateUtils.getHourMinute(
					getActivity(), calendar.getTimeInMillis());

			hourText.setText(hourMinuteTime.substring(0, 2));
			minuteText.setText(hourMinuteTime.substring(2, 4));

			if (DateUtils.getAmPm(calendar.getTimeInMillis()) == 0) {
				amPmText.setText("am");
			} else {
				amPmText.setText("pm");
			}
			dayOfWeekText.setText(DateUtils.getDayOfWeekForceEnglish(getActivity(),
					calendar.get(Calendar.DAY_OF_WEEK)));
			dayText.setText(String.format("%02d",
					calendar.get(Calendar.DAY_OF_MONTH)));
			monthText.setText(DateUtils.getMonth(getActivity(),
					calendar.get(Calendar.MONTH)));
			yearText.setText(String.valueOf(calendar.get(Calendar.YEAR)));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
