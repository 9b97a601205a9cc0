/*
 * Holds a calendar event's title, id and time, with equality and hashing based only on the
 * calendar day of time in the default time zone. Two events on the same day are therefore equal
 * whatever their titles or ids.
 */
package com.melralia.goodlock.data;

import java.util.Calendar;

/**
 * 캘린더에 등록된 일정 데이터를 담을 클래스.
 * */
public class ScheduleInfo {


	private String title;
	private long id;
	private long time;

	public boolean equals(Object obj) {
		
		if(obj instanceof ScheduleInfo){
			
			// Both times are truncated to midnight of their own day before the millisecond values
			// are compared.
			Calendar cal1 = Calendar.getInstance();
			cal1.setTimeInMillis(time);
			cal1.set(Calendar.HOUR_OF_DAY, 0);
			cal1.set(Calendar.MINUTE, 0);
			cal1.set(Calendar.SECOND, 0);
			cal1.set(Calendar.MILLISECOND, 0);
			
			Calendar cal2 = Calendar.getInstance();
			cal2.setTimeInMillis(((ScheduleInfo)obj).getTime());
			cal2.set(Calendar.HOUR_OF_DAY, 0);
			cal2.set(Calendar.MINUTE, 0);
			cal2.set(Calendar.SECOND, 0);
			cal2.set(Calendar.MILLISECOND, 0);
			
			return cal1.getTimeInMillis() == cal2.getTimeInMillis();
		}
		
		return false;
	}
	
	/**
	 * Consistent with {@link #equals(Object)}: depends only on the calendar day of the time.
	 */
	public int hashCode() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Day of year never exceeds 366, below the multiplier 400, so each year and day pair gives
		// a distinct value; day 45 of year Y gives Y*400 + 45.
		return cal.get(Calendar.YEAR) * 400 + cal.get(Calendar.DAY_OF_YEAR);
	}

	public long getId() {
		return id;
	}

	public long getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
