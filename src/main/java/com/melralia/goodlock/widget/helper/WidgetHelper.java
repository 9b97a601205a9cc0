/*
 * Lazily created single point that forwards schedule and time calls to one ScheduleWidgetHelper
 * and one TimeWidgetHelper. The init methods must run first: the schedule methods and listener
 * registration use the helpers without a null check. startTimer and stopTimer do nothing until
 * initTimeWidgetHelper has run.
 */
package com.melralia.goodlock.widget.helper;

import android.content.Context;

import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.data.GoogleCalendar;
import com.melralia.goodlock.util.AppDataMgr;

import java.util.ArrayList;

public class WidgetHelper {
	
	private static WidgetHelper instance;
	
	public static WidgetHelper getInstance() {
		if (instance == null)
			instance = new WidgetHelper();

		return instance;
	}

	private WidgetHelper() {

	}
	
	private ScheduleWidgetHelper scheduleHelper;
	private TimeWidgetHelper timeHelper;
	
	public void cancelGetScheduleTask(int sequenceId) {
		this.scheduleHelper.cancelScheduleTask(sequenceId);
	}
	
	public ArrayList<GoogleCalendar> getGoogleCalendarList(){
		return this.scheduleHelper.getGoogleCalendarList();
	}
	
	public int getSchedule(long rangeStart, long rangeEnd, ScheduleWidgetHelper.OnScheduleListener listener) {
		return this.scheduleHelper.getSchedule(rangeStart, rangeEnd, listener);
	}
	
	/**
	 * 스케줄보여주기 초기화
	 * @param context
	 */
	public void initScheduleWidgetHelper(Context context){
		// Replaces any existing schedule helper, so loads pending in the old one can no longer be
		// cancelled through this object, and ids start again from 1.
		this.scheduleHelper = new ScheduleWidgetHelper(context, AppDataMgr.getInstance().getGoogleCalendarIdForHolidayDisplay());
	}
	
	/**
	 * 시간보여주기 아이템 초기화
	 * @param context
	 */
	public void initTimeWidgetHelper(Context context) {
		this.timeHelper = new TimeWidgetHelper(context);
	}
	
	public void registerTimeWidgetListener(TimeWidgetHelper.OnTimeTickListener listener) {
		this.timeHelper.registerTimeWidgetListener(listener);
	}

	
	/**
	 * 스케줄보여주기 헬퍼가 없으면 휴일 표시용 구글 캘린더 ID로 생성
	 * @param googleCalendarIdForHoliday
	 */
	public void setGoogleCalendarIdForHolidayDisplay(long googleCalendarIdForHoliday){
		// An existing helper keeps its calendar id, so this call has an effect only before a
		// schedule helper exists.
		if(this.scheduleHelper == null){
			this.scheduleHelper = new ScheduleWidgetHelper(GoodLockApplication.getContext(), googleCalendarIdForHoliday);
		}
	}
	
	public void startTimer() {
		if(this.timeHelper == null) {
			return;
		}
		this.timeHelper.startTimer();
	}
	
	public void stopTimer() {
		if(this.timeHelper == null) {
			return;
		}
		this.timeHelper.stopTimer();
	}
	
	public void unregisterTimeWidgetListener(TimeWidgetHelper.OnTimeTickListener listener) {
		this.timeHelper.unregisterTimeWidgetListener(listener);
	}
}
