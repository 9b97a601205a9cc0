/*
 * Draws a digital clock, with hours, minutes, seconds and am/pm as digit images, plus a weekday
 * and date line. Ticks from WidgetHelper arrive through onTimeChanged, and a SCREEN_ON receiver
 * redraws the clock from the current time. Both are registered in onCreateView and removed in
 * onDestroyView. The calendar field holds the displayed day, so the date text is rewritten only
 * when the day of month changes.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.widget.helper.TimeWidgetHelper;
import com.melralia.goodlock.widget.helper.WidgetHelper;

import java.util.Calendar;

public class WidgetVerticalTimeFragment extends BaseWidgetFragment implements TimeWidgetHelper.OnTimeTickListener {

	private static final String logTag = WidgetVerticalTimeFragment.class.getSimpleName();

	/**
	 * The day currently shown in the date line; onTimeChanged replaces it when the day of month
	 * differs.
	 */
	private Calendar calendar = Calendar.getInstance();
	private ImageView hourTensImg;
	private ImageView hourOnesImg;
	private ImageView minuteTensImg;
	private ImageView minuteOnesImg;

	private ImageView secondTensImg;
	private ImageView secondOnesImg;

	private ImageView amPmFirstImg;
	private ImageView amPmSecondImg;

	private TextView weekdayText;
	private TextView dateText;

	private ScreenOnReceiver screenOnReceiver;

	/**
	 * On screen-on it redraws the digits from the current clock; the date line is not refreshed
	 * here.
	 */
	class ScreenOnReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			Logger.d(logTag, "onReceive action: " + action);

			if (Intent.ACTION_SCREEN_ON.equals(action)) {

				Calendar calendar = Calendar.getInstance();

				updateTime(calendar.getTimeInMillis());
			}
		}
	}

	/**
	 * Binds every view before updateTime and updateDateText write to them. The date comes from the
	 * calendar field, not from the current time.
	 */
	private void bindViews() {
		hourTensImg = (ImageView) mMainView.findViewById(R.id.time_hour_1_img);
		hourOnesImg = (ImageView) mMainView.findViewById(R.id.time_hour_2_img);
		minuteTensImg = (ImageView) mMainView.findViewById(R.id.time_minute_1_img);
		minuteOnesImg = (ImageView) mMainView.findViewById(R.id.time_minute_2_img);

		secondTensImg = (ImageView) mMainView.findViewById(R.id.time_second_1_img);
		secondOnesImg = (ImageView) mMainView.findViewById(R.id.time_second_2_img);

		amPmFirstImg = (ImageView) mMainView.findViewById(R.id.time_ampm_1_img);
		amPmSecondImg = (ImageView) mMainView.findViewById(R.id.time_ampm_2_img);

		weekdayText = (TextView) mMainView.findViewById(R.id.date_aaa_txt);
		dateText = (TextView) mMainView.findViewById(R.id.date_mm_dd_txt);

		updateTime(Calendar.getInstance().getTimeInMillis());
		updateDateText();

	}

	private void onViewsBound() {

	}

	private void registerTimeListener() {
		WidgetHelper.getInstance().registerTimeWidgetListener(this);
	}

	private void unregisterTimeListener() {
		WidgetHelper.getInstance().unregisterTimeWidgetListener(this);
	}

	private void registerScreenOnReceiver() {
		screenOnReceiver = new ScreenOnReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		getActivity().registerReceiver(screenOnReceiver, filter);
	}

	/**
	 * Catches the exception unregisterReceiver throws for a receiver that was never registered,
	 * for example when registration failed inside onCreateView.
	 */
	private void unregisterScreenOnReceiver() {

		try {
			getActivity().unregisterReceiver(screenOnReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateDateText() {

		try {
			weekdayText.setText(DateUtils.getDayOfWeekForceEnglish(getActivity(),
					calendar.get(Calendar.DAY_OF_WEEK)));
			String monthString = DateUtils
					.getMonth(getActivity(), calendar.get(Calendar.MONTH));
			// The day is not zero-padded, so the 5th is written as 5 after the month and a space.
			dateText.setText(monthString + " "	+ calendar.get(Calendar.DAY_OF_MONTH));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps one digit character to its clock image. Only "1" has separate left and right images,
	 * chosen by isLeft; any string other than a single digit 0-9 returns 0.
	 */
	private int getDigitDrawable(final String digitStr, boolean isLeft) {

		if (digitStr.equals("0")) {
			return R.drawable.widget_clock_0;
		} else if (digitStr.equals("1")) {

			if (isLeft) {
				return R.drawable.widget_clock_1_l;
			} else {
				return R.drawable.widget_clock_1_r;
			}

		} else if (digitStr.equals("2")) {
			return R.drawable.widget_clock_2;
		} else if (digitStr.equals("3")) {
			return R.drawable.widget_clock_3;
		} else if (digitStr.equals("4")) {
			return R.drawable.widget_clock_4;
		} else if (digitStr.equals("5")) {
			return R.drawable.widget_clock_5;
		} else if (digitStr.equals("6")) {
			return R.drawable.widget_clock_6;
		} else if (digitStr.equals("7")) {
			return R.drawable.widget_clock_7;
		} else if (digitStr.equals("8")) {
			return R.drawable.widget_clock_8;
		} else if (digitStr.equals("9")) {
			return R.drawable.widget_clock_9;
		}

		return 0;

	}

	/**
	 * Shortcut for the ones position, which always uses the right-hand "1" image.
	 */
	private int getRightDigitDrawable(final String digitStr) {
		return getDigitDrawable(digitStr, false);
	}

	private void onViewsUnused() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.d(logTag, "onCreate()");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Logger.d(logTag, "onCreateView()");

		mMainView = inflater.inflate(R.layout.gl_widget_vertical_time_fragment, container,
				false);

		try {

			// Both listeners are registered before bindViews. If binding throws, the catch still
			// returns the inflated view, and the registrations stay in place until onDestroyView.
			registerTimeListener();
			registerScreenOnReceiver();

			onViewsUnused();

			bindViews();
			onViewsBound();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mMainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Logger.d(logTag, "onDestroy()");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Logger.d(logTag, "onDestroyView()");

		unregisterTimeListener();
		unregisterScreenOnReceiver();
	}

	/**
	 * Called on each tick from WidgetHelper. It returns early once the fragment has no activity,
	 * because updateTime needs getActivity.
	 */
	@Override
	public void onTimeChanged(long timeInMillis) {

		if (getActivity() == null) {
			Logger.e(logTag, "Activity is null~");
			return;
		}

		updateTime(timeInMillis);

		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTimeInMillis(timeInMillis);

		// Date 갱신
		if (newCalendar.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH)) {
			// Only the day of month is compared: a tick that moves from 23:59 on the 4th to 00:00
			// on the 5th swaps in the new calendar and rewrites the date line.
			calendar = newCalendar;
			updateDateText();
		}

	}

	/**
	 * Needs at least six characters from getHourMinute: positions 0-1, 2-3 and 4-5 fill the hour,
	 * minute and second images, with tens digits using the left variant. Example: "091507" draws 0
	 * 9, 1 5, 0 7, and the tens 1 uses widget_clock_1_l. A shorter string throws, and the catch
	 * leaves the later images unchanged.
	 */
	public void updateTime(long timeInMillis) {

		try {
			if (DateUtils.getAmPm(timeInMillis) == 0) {
				amPmFirstImg.setBackgroundResource(R.drawable.widget_clock_a);
				amPmSecondImg.setBackgroundResource(R.drawable.widget_clock_m);
			} else {
				amPmFirstImg.setBackgroundResource(R.drawable.widget_clock_p);
				amPmSecondImg.setBackgroundResource(R.drawable.widget_clock_m);
			}

			String hourMinuteTime = DateUtils.getHourMinute(getActivity(), timeInMillis);

			hourTensImg.setBackgroundResource(getDigitDrawable(hourMinuteTime.substring(0, 1),
					true));
			hourOnesImg.setBackgroundResource(getRightDigitDrawable(hourMinuteTime.substring(1, 2)));
			minuteTensImg.setBackgroundResource(getDigitDrawable(hourMinuteTime.substring(2, 3),
					true));
			minuteOnesImg.setBackgroundResource(getRightDigitDrawable(hourMinuteTime.substring(3,
					4)));

			secondTensImg.setBackgroundResource(getDigitDrawable(hourMinuteTime.substring(4, 5),
					true));
			secondOnesImg.setBackgroundResource(getRightDigitDrawable(hourMinuteTime.substring(5,
					6)));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
