/*
 * Holds one calendar day: its day number, whether it lies in the month being shown, whether it is
 * today, and a Calendar. equals compares only the day number and the in-month flag.
 */
package com.melralia.goodlock.data;

import java.util.Calendar;

public class DayInfo {
	private Calendar calendar;
	private int day;
	private boolean inMonth;
	private boolean today;
	
	public DayInfo() {
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof DayInfo) {
			// The calendar and today fields are ignored here, so day 3 in the month equals any
			// other day 3 in the month, even one built from a different Calendar.
			if (inMonth == ((DayInfo) o).inMonth && day == ((DayInfo) o).day) {
				return true;
			}
		}
		return false;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public int getDay() {
		return day;
	}
	
	public boolean isInMonth() {
		return inMonth;
	}
	
	public boolean isToday() {
		return today;
	}
	
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public void setDay(int day) {
		this.day = day;
	}
	
	public void setInMonth(boolean inMonth) {
		this.inMonth = inMonth;
	}
	
	public void setToday(boolean today) {
		this.today = today;
	}
}
