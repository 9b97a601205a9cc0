/*
 * Runs a flip-clock widget page that draws the current time as digit images, shows the date, and
 * lists the displayed day's schedule entries. Time ticks reach onTimeChanged from the shared
 * WidgetHelper, and a broadcast receiver handles screen-on and system time changes. The calendar
 * field marks the day on screen. When a tick falls on a new day-of-month, the date is redrawn and
 * a new schedule request is sent. Results return through onScheduleResult, which sorts them and
 * rebuilds the list. Listeners, the receiver and the pending schedule task are set up in
 * onCreateView and released in onDestroyView.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.widget.helper.ScheduleWidgetHelper;
import com.melralia.goodlock.widget.helper.TimeWidgetHelper;
import com.melralia.goodlock.widget.helper.WidgetHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class WidgetFlipClockFragment extends BaseWidgetFragment implements View.OnClickListener,
		SharedpreferenceUtils.OnSharedChangeListener, ScheduleWidgetHelper.OnScheduleListener,
		TimeWidgetHelper.OnTimeTickListener {
	private static final String TAG = WidgetFlipClockFragment.class.getSimpleName();
	private TextView amPmText;
	private ImageView hour1Img,hour2Img, minute1Img,minute2Img, secondDigit1Img,secondDigit2Img;
	private TextView dateText;
	private LinearLayout scheduleInfoLayout;
	/**
	 * Registered on the host activity in onCreateView and unregistered in onDestroyView; it is
	 * recreated each time the view is created.
	 */
	private ScreenTimeReceiver timeReceiver;
	
	
	/**
	 * Day currently shown. It supplies the start and end bounds for schedule requests and the date
	 * text, and onTimeChanged replaces it only when the day-of-month changes.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Id of the latest schedule request. Each loadSchedule overwrites it, so onDestroyView can
	 * cancel only the most recent request.
	 */
	private int scheduleTaskId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "dbg onCreateView()");
		// The view must be inflated before initViews, which looks up every child in mMainView and
		// then fills them with the time, date and schedule.
		mMainView = inflater.inflate(R.layout.gl_widget_flip_clock_fragment,
				container, false);
		
		registerTimeListener();
		registerScreenReceiver();
		prepareState();

		initViews();
		initPlaceholder();
		return mMainView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.d(TAG, "dbg onDestroyView()");
		unregisterTimeListener();
		unregisterScreenReceiver();
		// Cancels the pending schedule request so onScheduleResult is not called after the views
		// are gone.
		WidgetHelper.getInstance().cancelGetScheduleTask(scheduleTaskId);
	}


	private void prepareState() {
		
	}

	
	@Override
	protected void registerSharedChangeListener() {
		SharedpreferenceUtils.getInstance().addListener(this);
	}

	@Override
	protected void unregisterSharedChangeListener() {
		SharedpreferenceUtils.getInstance().removeListener(this);
	}

	private void initPlaceholder() {
		
		
	}

	private void registerScreenReceiver() {
		timeReceiver = new ScreenTimeReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		// Registered on the activity rather than in the manifest, so these broadcasts arrive only
		// while this view exists.
		getActivity().registerReceiver(timeReceiver, filter);
	}

	private void unregisterScreenReceiver() {
		// unregisterReceiver throws if the receiver is not registered; that exception is caught
		// and logged here.
		try {
			getActivity().unregisterReceiver(timeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests every entry between the start and end of the day held in calendar, and delivers the
	 * results asynchronously to onScheduleResult on this fragment.
	 */
	private void loadSchedule() {
		long startTimeOfDay = DateUtils.getStartTimeOfDay(calendar);
		long endTimeOfDay = DateUtils.getEndTimeOfDay(calendar);
		
		scheduleTaskId = WidgetHelper.getInstance().getSchedule(startTimeOfDay, endTimeOfDay, this);
	}

	private void updateDate() {
		try {
			dateText.setText(DateUtils.getDateStr(getActivity(), calendar));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Any failure here, such as a view not yet found or a string shorter than expected, is caught
	 * and logged, so the clock simply keeps its previous images.
	 */
	public void updateTime(long timneInMillis) {
		try {
			if (DateUtils.getAmPm(timneInMillis) == 0) {
				amPmText.setText(getResources().getString(R.string.time_am_txt_big_style));
			} else {
				amPmText.setText(getResources().getString(R.string.time_pm_txt_big_style));
			}
			
			String hourMinuteStr = DateUtils.getHourMinute(getActivity(), timneInMillis); // 6자리가 나옴. sec 포함
			// Characters are read in pairs: indexes 0-1 are the hour, 2-3 the minute and 4-5 the
			// second. Within each pair the first digit uses a left-half image and the second a
			// right-half image, so "093015" maps to left 0, right 9, left 3, right 0, left 1,
			// right 5.
			hour1Img.setBackgroundResource(this.digitResId(hourMinuteStr.substring(0, 1), true));
			hour2Img.setBackgroundResource(this.digitResId(hourMinuteStr.substring(1, 2), false));
			minute1Img.setBackgroundResource(this.digitResId(hourMinuteStr.substring(2, 3), true));
			minute2Img.setBackgroundResource(this.digitResId(hourMinuteStr.substring(3, 4), false));
			
			secondDigit1Img.setBackgroundResource(this.digitResId(hourMinuteStr.substring(4, 5), true));
			secondDigit2Img.setBackgroundResource(this.digitResId(hourMinuteStr.substring(5, 6), false));
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The AM/PM label is hidden when the device uses a 24-hour clock and shown otherwise. The
	 * receiver calls this again on ACTION_TIME_CHANGED, so a format change takes effect without
	 * rebuilding the view.
	 */
	public void showAmPmTxt() {
		amPmText.setVisibility(DateUtils.is24HourType(getActivity()) ? View.GONE : View.VISIBLE);
	}

	
	/**
	 * Maps one character "0" to "9" to the left or right flip-digit drawable. Any other string
	 * keeps 0, and setBackgroundResource(0) removes the background, so that position shows as
	 * blank.
	 */
	private int digitResId(String digit, boolean isLeft) {
		int resId = 0;
		try {
			if (digit.equals("0")) {
				resId = isLeft ? R.drawable.widget_clock2_left_0 : R.drawable.widget_clock2_right_0;
			} else if (digit.equals("1")) {
				resId = isLeft ? R.drawable.widget_clock2_left_1 : R.drawable.widget_clock2_right_1;
			} else if (digit.equals("2")) {
				resId = isLeft ? R.drawable.widget_clock2_left_2 : R.drawable.widget_clock2_right_2;
			} else if (digit.equals("3")) {
				resId = isLeft ? R.drawable.widget_clock2_left_3 : R.drawable.widget_clock2_right_3;
			} else if (digit.equals("4")) {
				resId = isLeft ? R.drawable.widget_clock2_left_4 : R.drawable.widget_clock2_right_4;
			} else if (digit.equals("5")) {
				resId = isLeft ? R.drawable.widget_clock2_left_5 : R.drawable.widget_clock2_right_5;
			} else if (digit.equals("6")) {
				resId = isLeft ? R.drawable.widget_clock2_left_6 : R.drawable.widget_clock2_right_6;
			} else if (digit.equals("7")) {
				resId = isLeft ? R.drawable.widget_clock2_left_7 : R.drawable.widget_clock2_right_7;
			} else if (digit.equals("8")) {
				resId = isLeft ? R.drawable.widget_clock2_left_8 : R.drawable.widget_clock2_right_8;
			} else if (digit.equals("9")) {
				resId = isLeft ? R.drawable.widget_clock2_left_9 : R.drawable.widget_clock2_right_9;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resId;
	}	
	
	
	/**
	 * After the views are found, it fills them once with the current time, the date and a schedule
	 * request, so the page is not empty until the first tick.
	 */
	private void initViews() {
		amPmText = (TextView)mMainView.findViewById(R.id.time_am_pm_txt);
		hour1Img = (ImageView) mMainView.findViewById(R.id.time_hour_1_img);
		hour2Img = (ImageView) mMainView.findViewById(R.id.time_hour_2_img);
		minute1Img = (ImageView) mMainView.findViewById(R.id.time_minute_1_img);
		minute2Img = (ImageView) mMainView.findViewById(R.id.time_minute_2_img);
		secondDigit1Img = (ImageView) mMainView.findViewById(R.id.time_second_1_img);
		secondDigit2Img = (ImageView) mMainView.findViewById(R.id.time_second_2_img);
		
		dateText = (TextView) mMainView.findViewById(R.id.date_mm_dd_aaa_txt);
		scheduleInfoLayout =  (LinearLayout) mMainView.findViewById(R.id.schedule_info_layout);
		
		showAmPmTxt();
		long nowInMillis = Calendar.getInstance().getTimeInMillis();
		updateTime(nowInMillis);
		updateDate();

		loadSchedule();
		
	}

	@Override
	public void onClick(View v) {
	
	}

	@Override
	public void onChanged(String key, Object value) {
	
	}

	@Override
	public void onScheduleResult(ArrayList<ScheduleDayInfo> scheduleDayInfoList) {
		// With no results the layout is cleared, so no earlier entries stay on screen.
		if (scheduleDayInfoList == null || scheduleDayInfoList.size() == 0) {
			Logger.e(TAG, "No schedule~");
			scheduleInfoLayout.removeAllViews();
		} else {
			Logger.e(TAG, "onScheduleResult() schedule size: " + scheduleDayInfoList.size());
			 
			// Collections.sort is stable, so the last sort has the final say and earlier sorts
			// only break ties. The result puts all-day entries first, orders them by start time,
			// and among equal start times places multi-day entries first.
			Collections.sort(scheduleDayInfoList, multiDayComparator);
			Collections.sort(scheduleDayInfoList, startTimeComparator);
			Collections.sort(scheduleDayInfoList, allDayComparator);
			
			
			// The end of the displayed day is passed on so all-day entries can be dimmed once that
			// day is over.
			long endTimeOfDay = DateUtils.getEndTimeOfDay(calendar);
			showSchedule(scheduleDayInfoList, endTimeOfDay);
		}
	}

	private void showSchedule(ArrayList<ScheduleDayInfo> scheduleDayInfoList, long endTimeOfDay) {
		try {
			// Clearing the layout first means each new result replaces the old list instead of
			// adding to it.
			scheduleInfoLayout.removeAllViews();
			LayoutInflater inflater =  (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			int indexCount = 0;
			for (ScheduleDayInfo scheduleDayInfo : scheduleDayInfoList) {
				FrameLayout scheduleItemLayout = (FrameLayout)inflater.inflate(R.layout.calendar_schedule_info_layout, null,false);
				LinearLayout infoLayout = (LinearLayout) scheduleItemLayout.findViewById(R.id.info_layout);
				
				TextView scheduleTime = (TextView) scheduleItemLayout.findViewById(R.id.schedule_time);
				TextView scheduleTitle = (TextView) scheduleItemLayout.findViewById(R.id.schedule_title);
				
				
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
				// The first row gets a 20dp top margin to separate it from the content above, and
				// every later row gets 3dp.
				int topMargin = indexCount == 0 ? getResources().getDimensionPixelSize(R.dimen.dimen_20dp) : getResources().getDimensionPixelSize(R.dimen.dimen_3dp);
				params.topMargin  =  topMargin;
				infoLayout.setLayoutParams(params);
				
				String title = scheduleDayInfo.title;
				if(title == null || title.isEmpty()){
					title = getString(R.string.widget_calendar_no_title);
				}
				scheduleTitle.setText(title);
				Logger.d(TAG, "start time: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(scheduleDayInfo.startTime)));
				Logger.d(TAG, "end time: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(scheduleDayInfo.endTime)));
				Logger.d(TAG, "endTimeOfDay: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTimeOfDay)));
				
				// All-day and multi-day entries hide the time line. A timed entry shows its start
				// time together with an AM or PM marker.
				if (scheduleDayInfo.allDay == 1 || scheduleDayInfo.isMultiDay) {
					//시간 텍스트에 아무 정보를 보여주지 않음
					scheduleTime.setVisibility(View.GONE);
					
					// 제목 색상을 흰색으로 변경.
					int white = Utils.getColor(getActivity(), R.color.white);
					scheduleTitle.setTextColor(white);
				} else {
					scheduleTime.setVisibility(View.VISIBLE);

					// 시간 포맷 변경
					String time = DateUtils.getTimeString(getActivity(), scheduleDayInfo.startTime);
					String ampm;
					
					if (DateUtils.getAmPm(scheduleDayInfo.startTime) == 0) {
						ampm = getString(R.string.time_am_txt_big_style);
					} else {
						ampm = getString(R.string.time_pm_txt_big_style);
					}
					
					String systemLanguageStr = Utils.getSystemLanguage(getActivity());
					// For Korean, Japanese and Chinese system languages the marker comes before
					// the time (marker + time); for every other language it follows the time (time
					// + marker).
					if (systemLanguageStr.equalsIgnoreCase("ko") || systemLanguageStr.equalsIgnoreCase("ja")|| systemLanguageStr.equalsIgnoreCase("zh")) { 
						time = ampm + time;
					} else {
						time = time + ampm;
					}

					scheduleTime.setText(time);
				}
				
				// Colors are applied to both views after this block, so the white title set in the
				// all-day branch above is replaced by the color chosen here.
				int timeTxtColor = 0;
				int titleTxtColor = 0;
				// A timed entry is dimmed by its start time. An all-day entry is dimmed by the end
				// of the displayed day.
				if (scheduleDayInfo.allDay != 1) {
					boolean isLastTime = DateUtils.isLastTime(scheduleDayInfo.startTime);
					if (isLastTime) {
						timeTxtColor = Utils.getColor(getActivity(), R.color.disable_white);
						titleTxtColor = Utils.getColor(getActivity(), R.color.disable_white);
					} else {
						timeTxtColor = Utils.getColor(getActivity(), R.color.white);
						titleTxtColor = Utils.getColor(getActivity(), R.color.white);
					}
				} else {
					boolean isLastTime = DateUtils.isLastTimeByDay(endTimeOfDay);
					if (isLastTime) {
						timeTxtColor = Utils.getColor(getActivity(), R.color.disable_white);
						titleTxtColor = Utils.getColor(getActivity(), R.color.disable_white);
					} else {
						timeTxtColor = Utils.getColor(getActivity(), R.color.white);
						titleTxtColor = Utils.getColor(getActivity(), R.color.white);
					}
				}
				
				scheduleTime.setTextColor(timeTxtColor);
				scheduleTitle.setTextColor(titleTxtColor);
				
				scheduleInfoLayout.addView(scheduleItemLayout);
				indexCount++;
				
				// No more than 10 rows are added, even if more results arrive; the counter is
				// checked after each add, so exactly 10 appear when the list is longer.
				if (indexCount == 10) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Inner class so it can call updateTime and showAmPmTxt on the fragment directly.
	 */
	class ScreenTimeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.d(TAG, "onReceive action: " + action);

			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// 너무 오랜기간 잠가놨을 경우 화면을 켰을때 현재시간을 가져와 업데이트 해야한다.
				Calendar calendar = Calendar.getInstance();
				long nowInMillis = calendar.getTimeInMillis();
				updateTime(nowInMillis);
			}else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
				// A system time change may also switch between the 12-hour and 24-hour format, so
				// the AM/PM label visibility is checked again.
				showAmPmTxt();
			}
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "requestCode: " + requestCode + " , resultCode: " + resultCode);
		
		
	
	}

	private void registerTimeListener() {
		WidgetHelper.getInstance().registerTimeWidgetListener(this);
	}

	private void unregisterTimeListener() {
		WidgetHelper.getInstance().unregisterTimeWidgetListener(this);
	}

	
	@Override
	public void onTimeChanged(long timeMillis) {
		// A tick that arrives after the fragment is detached has no activity for resources or
		// formatting, so the fragment unregisters itself and ignores the tick.
		if(getActivity() == null){
			Logger.e(TAG, "Activity is null~");
			unregisterTimeListener();
			return;
		}
		
		updateTime(timeMillis);
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTimeInMillis(timeMillis);
		
		// Only the day-of-month is compared, so for example a tick at 00:00:01 after 23:59:59
		// changes 14 to 15, which refreshes the date and requests the new day's schedule.
		if(newCalendar.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH)){
			calendar = newCalendar;
			updateDate();
			loadSchedule();
		}
	}
	
	/**
	 * Puts multi-day entries before single-day ones and treats all others as equal, which keeps
	 * their earlier relative order.
	 */
	Comparator<ScheduleDayInfo> multiDayComparator = new Comparator<ScheduleDayInfo>() {
		
		@Override
		public int compare(ScheduleDayInfo lhs, ScheduleDayInfo rhs) {
			// true가 위에 표시되게
			if(lhs.isMultiDay && !rhs.isMultiDay){
				return -1;
			} else if(!lhs.isMultiDay && rhs.isMultiDay){
				return 1;
			}
			return 0;
		}
	};
	/**
	 * Orders entries by ascending start time in milliseconds; equal times return 0 and keep their
	 * earlier relative order.
	 */
	Comparator<ScheduleDayInfo> startTimeComparator = new Comparator<ScheduleDayInfo>() {
        
        @Override
        public int compare(ScheduleDayInfo lhs, ScheduleDayInfo rhs) {
            // startTime 빠른게 위에
            if(lhs.startTime< rhs.startTime){
                return -1;
            } else if(lhs.startTime > rhs.startTime){
                return 1;
            }
            return 0;
        }
    };
    
    /**
     * Orders by descending allDay value, so an entry with allDay 1 comes before one with 0.
     */
    Comparator<ScheduleDayInfo> allDayComparator = new Comparator<ScheduleDayInfo>() {
        
        @Override
        public int compare(ScheduleDayInfo lhs, ScheduleDayInfo rhs) {
            // true가 위에 표시되게
            if(lhs.allDay > rhs.allDay){
                return -1;
            } else if(lhs.allDay < rhs.allDay){
                return 1;
            }
            return 0;
        }
    };
}
