/*
 * Describes one calendar event as seen on a given day: title, description, all-day flag, start and
 * end instants, and the Calendar of the day being shown. getTimeScheduleType places the start and
 * end relative to that day. getTimeForTimeSchedule and isPassTimeSchedule both branch on that
 * result, the first to build a localized time label, the second to pick which instant to test for
 * having passed. Instances sort by day and cross process boundaries as a Parcelable.
 */
package com.melralia.goodlock.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Utils;

import java.util.Calendar;

public class ScheduleDayInfo implements Comparable<ScheduleDayInfo>, Parcelable {

	/**
	 * Normal means start and end fall on the shown day, None that the event is all-day, and Middle
	 * that no other case applies. The other two mark an event that ends, or starts, on the shown
	 * day while its other end lies outside it.
	 */
	public enum TimeScheduleType {
		Normal,
		Middle,
		None,
		PastStartTimeAndTodayEndTime,
		TodayStartTimeAndFutuerEndtime,
		;
	}

	public String title;
	public String description;
	public int allDay;
	public int day;
	public long startTime;
	public long endTime;
	public boolean isMultiDay = false;
	public boolean isMultiDayTimeSchedule = false;
	/**
	 * The day the event is viewed on; getTimeScheduleType reads it, so it must be set before that
	 * method or the two methods built on it run.
	 */
	public Calendar calendar;
	public boolean isHoliday = false;

	

	public ScheduleDayInfo(String title, String description, int day,
			int allDay, long startTime, long endTime, Calendar calendar) {
		super();
		this.title = title;
		this.description = description;
		this.day = day;
		this.allDay = allDay;
		this.startTime = startTime;
		this.endTime = endTime;
		this.calendar = calendar;
	}



	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Builds the label for an event: empty for Middle, "~" plus the end time when only the end is
	 * on the shown day, and the start time plus "~" when only the start is. Every other type,
	 * including None for all-day events, gets the start time alone. For ko, ja and zh the AM/PM
	 * text goes before the time rather than after it.
	 */
	public String getTimeForTimeSchedule(Context context){
		
		String result = "";
		
		TimeScheduleType type = getTimeScheduleType();
		
		String language = Utils.getSystemLanguage(context);
		
		if(type == TimeScheduleType.Middle){
			result = "";
			
		}else if(type == TimeScheduleType.PastStartTimeAndTodayEndTime){
			String time = DateUtils.getTimeString(context, endTime);

			String pmTxt = "";
			if(DateUtils.getAmPm(endTime) == Calendar.AM){
				pmTxt = context.getString(R.string.time_am_txt_big_style);
			}else{
				pmTxt = context.getString(R.string.time_pm_txt_big_style);
			}

			if(language.equalsIgnoreCase("ko") || language.equalsIgnoreCase("ja") || language.equalsIgnoreCase("zh")){
				result = "~" + pmTxt + time;
			}else{
				result = "~" + time + pmTxt;
			}
			
		}else if(type == TimeScheduleType.TodayStartTimeAndFutuerEndtime){
			String time = DateUtils.getTimeString(context, startTime);

			String pmTxt = "";
			if(DateUtils.getAmPm(startTime) == Calendar.AM){
				pmTxt = context.getString(R.string.time_am_txt_big_style);
			}else{
				pmTxt = context.getString(R.string.time_pm_txt_big_style);
			}

			if(language.equalsIgnoreCase("ko") || language.equalsIgnoreCase("ja") || language.equalsIgnoreCase("zh")){
				result = pmTxt + time + "~";
			}else{
				result = time + pmTxt + "~";
			}
			
		}else{
			String time = DateUtils.getTimeString(context, startTime);

			String pmTxt = "";
			if(DateUtils.getAmPm(startTime) == Calendar.AM){
				pmTxt = context.getString(R.string.time_am_txt_big_style);
			}else{
				pmTxt = context.getString(R.string.time_pm_txt_big_style);
			}

			if(language.equalsIgnoreCase("ko") || language.equalsIgnoreCase("ja") || language.equalsIgnoreCase("zh")){
				result = pmTxt + time;
			}else{
				result = time + pmTxt;
			}
		}
		
		return result;
		
	}
	
	public TimeScheduleType getTimeScheduleType(){
		
		if(allDay == 1)
			return TimeScheduleType.None;
		
		// Both instants are loaded into Calendars in the default time zone before being checked
		// against calendar.
		Calendar calStart = Calendar.getInstance();
		Calendar calEnd = Calendar.getInstance();
		
		calStart.setTimeInMillis(startTime);
		calEnd.setTimeInMillis(endTime);
		
		if(DateUtils.isSameDay(calStart, calendar) && DateUtils.isSameDay(calEnd, calendar)){
			return TimeScheduleType.Normal;
		}
		
		// Calendar.compareTo orders by exact instant and returns -1, 0 or 1, so the start must lie
		// strictly before calendar's own time. Testing Normal first keeps a same-day start out of
		// this branch when the end is also on that day.
		if(calStart.compareTo(calendar) == -1 && DateUtils.isSameDay(calEnd, calendar)){
			return TimeScheduleType.PastStartTimeAndTodayEndTime;
		}
		
		if(DateUtils.isSameDay(calStart, calendar) && calEnd.compareTo(calendar) == 1){
			return TimeScheduleType.TodayStartTimeAndFutuerEndtime;
		}
		
		// Anything left, such as a start before and an end after the shown day, is Middle.
		return TimeScheduleType.Middle;

	}
	
	/**
	 * Picks which instant to test by type: the end for PastStartTimeAndTodayEndTime, and the start
	 * for Normal and TodayStartTimeAndFutuerEndtime. Middle and all-day events skip
	 * DateUtils.isLastTime and report false.
	 */
	public boolean isPassTimeSchedule(){
		
		if(allDay == 1)
			return false;
		
		TimeScheduleType type = getTimeScheduleType();
		
		if(type == TimeScheduleType.PastStartTimeAndTodayEndTime){
			
			if(DateUtils.isLastTime(endTime))
				return true;
			else 
				return false;
			
		}else if(type == TimeScheduleType.TodayStartTimeAndFutuerEndtime){
			
			if(DateUtils.isLastTime(startTime)){
				return true;
			}else
				return false;
			
		}else if(type == TimeScheduleType.Middle){
			return false;
		}else{
			
			if(DateUtils.isLastTime(startTime))
				return true;
			else 
				return false;
		}
		
	}

	/**
	 * Reads in the exact order writeToParcel writes. isHoliday is not part of the stream, so it
	 * comes back false, and calendar is rebuilt from its millisecond value in the receiving
	 * default time zone.
	 */
	public void readFromParcel(Parcel in){
		this.title = in.readString();
		this.description = in.readString();
		this.allDay = in.readInt();
		this.day = in.readInt();
		this.startTime = in.readLong();
		this.endTime = in.readLong();
		this.isMultiDay = in.readInt() == 1;
		this.isMultiDayTimeSchedule = in.readInt() == 1;
		long timeInMillis = in.readLong();
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(description);
		dest.writeInt(allDay);
		dest.writeInt(day);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeInt(isMultiDay ? 1 : 0);
		dest.writeInt(isMultiDayTimeSchedule ? 1 : 0);
		// calendar must be non-null here, and only its instant is written.
		dest.writeLong(calendar.getTimeInMillis());
	}


	public ScheduleDayInfo(Parcel in){
		readFromParcel(in);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public ScheduleDayInfo createFromParcel(Parcel in) {
			return new ScheduleDayInfo(in);
		}

		public ScheduleDayInfo[] newArray(int size) {
			return new ScheduleDayInfo[size];
		}

	};



	/**
	 * Orders by day alone, so events with the same day compare as 0 whatever their times.
	 */
	@Override
	public int compareTo(ScheduleDayInfo another) {
		if(day < another.day)
			return -1;
		else if(day > another.day)
			return 1;
		else
			return 0;
	}

}
