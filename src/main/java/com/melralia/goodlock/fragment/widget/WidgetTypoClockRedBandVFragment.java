/*
 * Draws a vertical clock from per-digit images and refreshes it on three triggers: the shared
 * time-tick listener, a screen-on broadcast and the initial view setup. When the OS font option is
 * on, drawing is handed to the base class instead. Both listeners are registered in onCreateView
 * and removed in onDestroyView, so they only fire while the view exists. On each tick the date row
 * is also redrawn once the day of month differs from the one last seen, which is kept in
 * currentCal.
 */
package com.melralia.goodlock.fragment.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.fragment.BaseVerticalClockFragment;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.widget.helper.TimeWidgetHelper;
import com.melralia.goodlock.widget.helper.WidgetHelper;

import java.util.Calendar;

public class WidgetTypoClockRedBandVFragment extends BaseVerticalClockFragment implements TimeWidgetHelper.OnTimeTickListener {
	private final static String TAG = WidgetTypoClockRedBandVFragment.class.getSimpleName();
	private ScreenOnReceiver screenOnReceiver;
	/**
	 * Day last drawn by the date row, starting at the moment the fragment is built; onTimeChanged
	 * replaces it on each day change.
	 */
	private Calendar currentCal = Calendar.getInstance();
	private ImageView hour1Img;
	private ImageView hour2Img;
	private ImageView minute1Img;
	private ImageView minute2Img;
	private ImageView second1Img;
	private ImageView second2Img;
	private ImageView ampm1Img;
	private ImageView ampm2Img;

	private int getRightDigitResource(String number) {
		return getDigitResource(number, false);
	}

	/**
	 * Only "1" has separate left and right artwork; every other digit uses one drawable for both
	 * sides. Anything that is not a single digit gives 0, and setBackgroundResource(0) removes the
	 * background.
	 */
	private int getDigitResource(String number, boolean left) {
		if (number.equals("0")) {
			return R.drawable.widget_clock_0;
		} else if (number.equals("1")) {
			if (left) {
				return R.drawable.widget_clock_1_l;
			} else {
				return R.drawable.widget_clock_1_r;
			}

		} else if (number.equals("2")) {
			return R.drawable.widget_clock_2;
		} else if (number.equals("3")) {
			return R.drawable.widget_clock_3;
		} else if (number.equals("4")) {
			return R.drawable.widget_clock_4;
		} else if (number.equals("5")) {
			return R.drawable.widget_clock_5;
		} else if (number.equals("6")) {
			return R.drawable.widget_clock_6;
		} else if (number.equals("7")) {
			return R.drawable.widget_clock_7;
		} else if (number.equals("8")) {
			return R.drawable.widget_clock_8;
		} else if (number.equals("9")) {
			return R.drawable.widget_clock_9;
		} else {
			return 0;
		}
	}

	private void registerTimeListener() {
		WidgetHelper.getInstance().registerTimeWidgetListener(this);
	}

	private void unregisterTimeListener() {
		WidgetHelper.getInstance().unregisterTimeWidgetListener(this);
	}

	private void initListener() {

	}

	private void registerReceiver() {
		screenOnReceiver = new ScreenOnReceiver();
		IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// Screen-on is sent only to receivers registered at runtime, which is why the receiver is
		// registered here rather than declared statically.
		getActivity().registerReceiver(screenOnReceiver, screenOnFilter);
	}

	private void unregisterReceiver() {
		// If setup in onCreateView failed before registering, unregistering throws
		// IllegalArgumentException; it is caught so onDestroyView still completes.
		try {
			getActivity().unregisterReceiver(screenOnReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getEtcMonth() {
		Calendar cal = Calendar.getInstance();
		return DateUtils.getMonth(getActivity(), cal.get(Calendar.MONTH));
	}

	@Override
	protected String getKoreaDatePattern() {
		return "yyyy년 MM월 dd일";
	}

	@Override
	protected String getWidgetClassName() {
		return WidgetTypoClockRedBandVFragment.class.getSimpleName();
	}

	@Override
	protected void initViews() {
		super.initViews();
		hour1Img = (ImageView) mMainView.findViewById(R.id.time_hour_1_img);
		hour2Img = (ImageView) mMainView.findViewById(R.id.time_hour_2_img);
		minute1Img = (ImageView) mMainView.findViewById(R.id.time_minute_1_img);
		minute2Img = (ImageView) mMainView.findViewById(R.id.time_minute_2_img);
		second1Img = (ImageView) mMainView.findViewById(R.id.time_second_1_img);
		second2Img = (ImageView) mMainView.findViewById(R.id.time_second_2_img);
		ampm1Img = (ImageView) mMainView.findViewById(R.id.time_ampm_1_img);
		ampm2Img = (ImageView) mMainView.findViewById(R.id.time_ampm_2_img);

		// Draws the clock and date at once so the widget is not blank until the first tick or
		// screen-on event.
		updateTime(Calendar.getInstance().getTimeInMillis());
		updateDate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView()");

		mMainView = inflater.inflate(R.layout.gl_widget_typo_clock_red_band_v_fragment, container, false);

		// All setup shares one try block, so a failure skips the later steps, but the inflated
		// view is still returned.
		try {
			registerTimeListener();
			registerReceiver();
			initValue(savedInstanceState);
			initViews();
			initListener();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mMainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy()");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.d(TAG, "onDestroyView()");
		// Pairs with the registrations in onCreateView so the singleton helper and the activity
		// stop calling back into this fragment.
		unregisterTimeListener();
		unregisterReceiver();
	}

	@Override
	public void onTimeChanged(long timeInMillis) {
		// A tick can still arrive while the fragment is detached; without an activity,
		// getHourMinute and the resources cannot be used.
		if (getActivity() == null) {
			Logger.e(TAG, "Activity is null~");
			return;
		}
		updateTime(timeInMillis);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);

		// Only the day of month is compared. For example, a tick at 00:00 on the 6th, when
		// currentCal holds the 5th, redraws the date and stores the new day.
		if (cal.get(Calendar.DAY_OF_MONTH) != currentCal.get(Calendar.DAY_OF_MONTH)) {
			currentCal = cal;
			updateDate();
		}
	}

	@Override
	public void updateTime(long timeMillis) {
		if (isOsFont()) {
			super.updateTime(timeMillis);
			return;
		}

		try {
			// The marker uses two images: "a"+"m" or "p"+"m", with the second image always "m".
			if (DateUtils.getAmPm(timeMillis) == Calendar.AM) {
				ampm1Img.setBackgroundResource(R.drawable.widget_clock_a);
				ampm2Img.setBackgroundResource(R.drawable.widget_clock_m);
			} else {
				ampm1Img.setBackgroundResource(R.drawable.widget_clock_p);
				ampm2Img.setBackgroundResource(R.drawable.widget_clock_m);
			}

			// Each pair of characters fills a left/right image pair, and the first of each pair
			// uses the left-hand artwork. If an exception is thrown, it is printed and the images
			// set before it keep their new resources.
			String hourMin = DateUtils.getHourMinute(getActivity(), timeMillis);

			hour1Img.setBackgroundResource(getDigitResource(hourMin.substring(0, 1), true));
			hour2Img.setBackgroundResource(getRightDigitResource(hourMin.substring(1, 2)));
			minute1Img.setBackgroundResource(getDigitResource(hourMin.substring(2, 3), true));
			minute2Img.setBackgroundResource(getRightDigitResource(hourMin.substring(3, 4)));
			second1Img.setBackgroundResource(getDigitResource(hourMin.substring(4, 5), true));
			second2Img.setBackgroundResource(getRightDigitResource(hourMin.substring(5, 6)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A non-static inner class, so it can call the enclosing fragment's updateTime directly.
	 */
	class ScreenOnReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.d(TAG, "onReceive action: " + action);

			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				Calendar cal = Calendar.getInstance();
				updateTime(cal.getTimeInMillis());

			}
		}
	}
}
