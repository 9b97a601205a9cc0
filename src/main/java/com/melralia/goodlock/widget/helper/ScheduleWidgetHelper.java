/*
 * Loads calendar entries for a time range from the Android calendar provider and turns each event
 * instance into one entry per day it covers, for a schedule widget. getSchedule starts a
 * ScheduleLoadTask in the background, stores it under a new sequence id and returns that id. The
 * task lists the visible Google calendars, queries each one's instances in the range and expands
 * each instance into days through EventRecord. It then sorts the result and hands it to the
 * listener on the main thread. A task's entry leaves the pending map when it delivers or is
 * cancelled, so cancelScheduleTask only affects loads still running.
 */
package com.melralia.goodlock.widget.helper;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Instances;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melralia.goodlock.data.GoogleCalendar;
import com.melralia.goodlock.data.ScheduleDayInfo;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;
import java.util.Vector;

public class ScheduleWidgetHelper {
	
	private static final String TAG = ScheduleWidgetHelper.class.getSimpleName();
	
	public interface OnScheduleListener {
		public void onScheduleResult(ArrayList<ScheduleDayInfo> results);
	}
	
	private Context context;
	
	// 캘린더 ID 저장
	private long googleCalendarId;
	
	/**
	 * Maps each sequence id returned by getSchedule to its running task; entries are removed on
	 * cancel or when the task delivers.
	 */
	private SparseArray<PendingTask> pendingTasks;
	
	/**
	 * Last id handed out; it is incremented before use, so the first load gets 1.
	 */
	private int sequenceId;
	
	private void putPendingTask(int sequenceId, PendingTask task) {
		this.pendingTasks.put(sequenceId, task);
	}
	
	private Calendar calendar = Calendar.getInstance();
	
	/**
	 * Pairs a load task with its listener so a load can be cancelled by id; only the task is read
	 * here.
	 */
	class PendingTask {
		PendingTask(ScheduleLoadTask task, OnScheduleListener listener) {
			this.task = task;
			this.listener = listener;
		}
		ScheduleLoadTask task;
		OnScheduleListener listener;
		
	}
	
	/**
	 * Cancelling with interrupt stops a running load, and AsyncTask then skips onPostExecute, so
	 * the listener never hears from it; an unknown or already removed id does nothing.
	 */
	public void cancelScheduleTask(int sequenceId) {
		Logger.e(TAG, "cancelScheduleTask() sequenceId: " + sequenceId);
		PendingTask pendingTask = this.pendingTasks.get(sequenceId);
		if(pendingTask != null && pendingTask.task != null) {
			pendingTask.task.cancel(true);
			this.pendingTasks.remove(sequenceId);
		}
	}
	
	private void resetState() {
		this.sequenceId = 0;
		this.pendingTasks = new SparseArray<ScheduleWidgetHelper.PendingTask>();
	}
	
	/**
	 * Repeat frequency taken from an instance's RRULE by getFreq; null stands for no rule or for a
	 * frequency it does not map, such as DAILY.
	 */
	private enum RepeatType {
		Day,
		Week,
		Month,
		Year
	}
	
	public ScheduleWidgetHelper(Context context, long googleCalendarId) {
		this.context = context;
		this.googleCalendarId = googleCalendarId;
		
		this.resetState();
	}
	
	/**
	 * Returns the id and name of every visible calendar of a Google account; a missing calendar
	 * permission (SecurityException), any other failure or no matching rows all give an empty
	 * list.
	 */
	public ArrayList<GoogleCalendar> getGoogleCalendarList() {
		ArrayList<GoogleCalendar> googleCalendarList = new ArrayList<GoogleCalendar>();
		
		Cursor cursor = null;
		try {
			Uri calendarUri = Calendars.CONTENT_URI;
			// Both conditions are bound through selection arguments: account type "com.google" and
			// VISIBLE equal to 1.
			String selection = Calendars.ACCOUNT_TYPE + "=?" + " and " + Calendars.VISIBLE + "=?";
			String[] selectionArgs = { "com.google", String.valueOf(1) };
			cursor = this.context.getContentResolver().query(
					calendarUri, 
					new String[] { Calendars._ID, Calendars.NAME, Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE, Calendars.VISIBLE },
					selection, 
					selectionArgs, 
					null);
			if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				long id = 0;
				String name = null;
				String account_name = null;
				String account_type = null;
				int visible = 0;
				do {
					id = cursor.getLong(cursor.getColumnIndex(Calendars._ID));
					name = cursor.getString(cursor.getColumnIndex(Calendars.NAME));
					// Account name, account type and visibility are read only for the dev-mode
					// log; only id and name reach the GoogleCalendar.
					account_name = cursor.getString(cursor.getColumnIndex(Calendars.ACCOUNT_NAME));
					account_type = cursor.getString(cursor.getColumnIndex(Calendars.ACCOUNT_TYPE));
					visible = cursor.getInt(cursor.getColumnIndex(Calendars.VISIBLE));
					
					// 저장
					GoogleCalendar googleCalendar = new GoogleCalendar();
					googleCalendar.setId(id);
					googleCalendar.setName(name);
					
					if (AppDataMgr.getInstance().isDevMode()) {
						Logger.d(TAG, "id: " + id + 
								" , "
								+ "name: " + name + 
								" , "
								+ "accountName: " + account_name +
								", "
								+ "accountType: " + account_type +
								", "
								+ "visible: " + visible
								);	
					}
					googleCalendarList.add(googleCalendar);
				} while(cursor.moveToNext());
			} else {
				Logger.e(TAG, "Cursor is null or empty~~");
			}
		} catch(SecurityException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released on every path, including a thrown
			// exception.
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		
		return googleCalendarList;
	}
	
	
	/**
	 * One event instance plus the days it occupies within a range. dayOfMonths and dayCalendars
	 * are parallel lists filled together by expandDays, and collectDays reads them by the same
	 * index.
	 */
	class EventRecord {
		String title;
		String description;
		int allDay;
		long startMillis;
		long endMillis;
		String rrule;

		Vector<Integer> dayOfMonths;
		ArrayList<Calendar> dayCalendars;
		boolean isMultiDay = false;
		boolean isMultiDayTimeSchedule = false;
		boolean isHoliday = false;

		public EventRecord(String title, String description, int allDay, long startMillis, long endMillis) {
			this(title, description, allDay, startMillis, endMillis, null);
		}

		public EventRecord(String title, String description, int allDay, long startMillis, long endMillis, String rrule) {
			this.title = title;
			this.description = description;
			this.allDay = allDay;
			this.startMillis = startMillis;
			this.endMillis = endMillis;
			this.rrule = rrule;

			this.dayOfMonths = new Vector<Integer>();
			this.dayCalendars = new ArrayList<Calendar>();
		}

		/**
		 * Records one entry per day from start to end, clipped to the range, whatever the repeat
		 * type: each occurrence is already its own instance.
		 */
		private void expandDays(long rangeStartMillis, long rangeEndMillis, RepeatType type) {
			Calendar startCal = Calendar.getInstance();
			Calendar endCal = Calendar.getInstance();

			startCal.setTimeInMillis(this.startMillis);
			endCal.setTimeInMillis(this.endMillis);

			// All-day ends are stored as UTC midnight after the last day, so both calendars move
			// to UTC and the end steps back to 23:59:59.999 of the day before, which makes the
			// last day inclusive. Example: a start at 00:00 UTC on the 3rd and an end at 00:00 UTC
			// on the 5th give an end of 23:59:59.999 on the 4th, so the 3rd and 4th are recorded.
			// The adjusted value also replaces endMillis, which later reaches ScheduleDayInfo and
			// the title suffix.
			if (this.allDay == 1 && this.endMillis != 0) {
				startCal.setTimeZone(TimeZone.getTimeZone("UTC"));
				endCal.setTimeZone(TimeZone.getTimeZone("UTC"));

				endCal.add(Calendar.DATE, -1);
				endCal.set(Calendar.HOUR_OF_DAY, 23);
				endCal.set(Calendar.MINUTE, 59);
				endCal.set(Calendar.SECOND, 59);
				endCal.set(Calendar.MILLISECOND, 999);

				this.endMillis = endCal.getTimeInMillis();
			}

			boolean firstFlag = false;
			int count = 0;
			do {
				Logger.d(TAG, "Schedule title: " + this.title);

				// On the first pass only, an event that began before the range is moved to one
				// hour after the range start, so its first recorded day is the range's first day.
				// For example, a range starting at 00:00 and an event that began the evening
				// before give a start of 01:00. For type null this also sets
				// isMultiDayTimeSchedule.
				if (firstFlag == false) {

					if (this.startMillis < rangeStartMillis) {
						startCal.setTimeInMillis(rangeStartMillis + 60 * 60
								* 1000);

						if (type == null) {
							this.isMultiDayTimeSchedule = true;
						}
					}
					firstFlag = true;
				}

				// Days before the range start are walked but not recorded; the clone gives each
				// recorded day its own Calendar while startCal keeps moving.
				if (startCal.getTimeInMillis() >= rangeStartMillis) {
					this.dayOfMonths.add(startCal.get(Calendar.DATE));
					this.dayCalendars.add((Calendar) startCal.clone());

					count++;

					// The second recorded day of an all-day event marks it multi-day and appends a
					// start~end suffix, formatted by DateUtils, to the title once; a one-day
					// all-day event keeps its title.
					if (this.allDay == 1 && count == 2) {
						this.isMultiDay = true;
						this.title += " ("
								+ DateUtils.getUtcMonthDateString(this.startMillis) + "~"
								+ DateUtils.getUtcMonthDateString(this.endMillis) + ")";
					}
				}


				int startYear = startCal.get(Calendar.YEAR);
				int startMonth = startCal.get(Calendar.MONTH);
				int startDate = startCal.get(Calendar.DATE);

				int endYear = endCal.get(Calendar.YEAR);
				int endMonth = endCal.get(Calendar.MONTH);
				int endDate = endCal.get(Calendar.DATE);

				// Stops when start reaches the end's calendar day, comparing year, month and date
				// in each calendar's own zone; otherwise start moves forward one day. Each repeat
				// type takes the same step, and the loop condition also ends it at the range end.
				if (type == null || type == RepeatType.Day) {
					if (startYear == endYear && startMonth == endMonth && startDate == endDate) {
						break;
					} else {
						startCal.add(Calendar.DAY_OF_MONTH, 1);
					}
				} else if (type == RepeatType.Week) {
					if (startYear == endYear && startMonth == endMonth && startDate == endDate) {
						break;
					} else {
						startCal.add(Calendar.DAY_OF_MONTH, 1);
					}
				} else if (type == RepeatType.Month) {
					if (startYear == endYear && startMonth == endMonth && startDate == endDate) {
						break;
					} else {
						startCal.add(Calendar.DAY_OF_MONTH, 1);
					}
				} else if (type == RepeatType.Year) {
					if (startYear == endYear && startMonth == endMonth && startDate == endDate) {
						break;
					} else {
						startCal.add(Calendar.DAY_OF_MONTH, 1);
					}
				}
			}while (startCal.getTimeInMillis() < rangeEndMillis);
		}

		public void createDay(long rangeStartMillis, long rangeEndMillis) {
			expandDays(rangeStartMillis, rangeEndMillis, null);
		}

		public void createDay(long rangeStartMillis, long rangeEndMillis, RepeatType retpetType) {
			expandDays(rangeStartMillis, rangeEndMillis, retpetType);
		}
	}


	/**
	 * Background load for one getSchedule call; the range arrives as execute parameters, and the
	 * days collected from every calendar are delivered in onPostExecute.
	 */
	class ScheduleLoadTask extends AsyncTask<Long, Void, Void> {

		private int sequenceId;
		private long rangeStart;
		private long rangeEnd;
		private OnScheduleListener listener;
		
		private ArrayList<ScheduleDayInfo> results;


		public ScheduleLoadTask(int sequenceId, OnScheduleListener listener) {
			super();
			this.sequenceId = sequenceId;
			this.listener = listener;
		}

		/**
		 * Reads the FREQ value from an RRULE by splitting on ";" and then "="; for example
		 * "FREQ=WEEKLY;BYDAY=MO" gives Week. A later FREQ part overrides an earlier one, and a
		 * FREQ part with no value throws inside the try, which ends parsing there.
		 */
		private RepeatType getFreq(String rrule) {
			if (TextUtils.isEmpty(rrule)) {
				return null;
			}

			String freq = null;
			try {
				String configArray[] = rrule.split(";");
				int length = configArray.length;
				for (int i = 0; i < length; i++) {
					String freqArray[] = configArray[i].split("=");
					if (freqArray[0].equalsIgnoreCase("FREQ")) {
						freq = freqArray[1];
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (TextUtils.isEmpty(freq)) {
				return null;
			}

			// Only these three values map; DAILY and anything else return null and are expanded
			// like a non-repeating event.
			if (freq.equalsIgnoreCase("YEARLY")) {
				return RepeatType.Year;
			} else if (freq.equalsIgnoreCase("MONTHLY")) {
				return RepeatType.Month;
			} else if (freq.equalsIgnoreCase("WEEKLY")) {
				return RepeatType.Week;
			}

			return null;
		}

		/**
		 * Gets the calendar's instances as EventRecords, then adds one ScheduleDayInfo to this
		 * task's results for each recorded day, sharing the record's title, times and flags;
		 * records with no day inside the range add nothing.
		 */
		private void collectDays(long googleCalendarId) {
			ArrayList<EventRecord> records = new ArrayList<EventRecord>();
			this.getEvents(googleCalendarId, records);

			for (EventRecord record : records) {
				if (record.dayOfMonths == null
						|| record.dayOfMonths.size() <= 0) {
					continue;
				}

				int i = 0;
				// i walks dayCalendars in step with dayOfMonths, relying on expandDays adding to
				// both together.
				for (Integer day : record.dayOfMonths) {
					ScheduleDayInfo daySchedule = new ScheduleDayInfo(
							record.title, record.description, day, record.allDay,
							record.startMillis, record.endMillis,
							record.dayCalendars.get(i));
					daySchedule.isMultiDay = record.isMultiDay;
					daySchedule.isMultiDayTimeSchedule = record.isMultiDayTimeSchedule;
					daySchedule.isHoliday = record.isHoliday;
					results.add(daySchedule);

					i++;
				}
			}

			if (AppDataMgr.getInstance().isDebug()) {
				for (ScheduleDayInfo info : results) {
				}
			}

		}

		/**
		 * Appends one EventRecord per instance of the given calendar within the range. An id of -1
		 * adds nothing, and a query failure leaves whatever was added before it.
		 */
		private void getEvents(long googleCalendarId, ArrayList<EventRecord> results) {
			Logger.e(TAG, "getEvents() " + googleCalendarId);
			if (googleCalendarId == -1) {
				Logger.e(TAG, "google account id is -1~");
				return;
			}

			Cursor cursor = null;
			// The Instances URI takes the range start and end as path segments, and the provider
			// returns one row per occurrence of a recurring event in that range.
			Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
			ContentUris.appendId(builder, this.rangeStart);
			ContentUris.appendId(builder, this.rangeEnd);

			String[] instanceProjection = new String[] { Instances.TITLE,
					Instances.BEGIN, Instances.END, Instances.ALL_DAY,
					Instances.RRULE };

			String selection = Instances.CALENDAR_ID + "=?";
			String[] selectionArgs = new String[] {String.valueOf(googleCalendarId)};
			
			// One second after the range start, so it falls inside the range's first day rather
			// than on its boundary.
			Calendar todayCal = Calendar.getInstance();
			todayCal.setTimeInMillis(this.rangeStart + 1000);

			Calendar startCal = Calendar.getInstance();
			Calendar endCal = Calendar.getInstance();
			String title = null;
			long begin = 0;
			long end = 0;
			int allDay = 0;
			String rrule = null;

			try {
				cursor = context.getContentResolver().query(builder.build(), instanceProjection, selection, selectionArgs, "startDay ASC, dtstart ASC");
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					do {
						title = cursor.getString(cursor.getColumnIndex(Instances.TITLE));
						begin = cursor.getLong(cursor.getColumnIndex(Instances.BEGIN));
						end = cursor.getLong(cursor.getColumnIndex(Instances.END));
						allDay = cursor.getInt(cursor.getColumnIndex(Instances.ALL_DAY));

						rrule = cursor.getString(cursor.getColumnIndex(Instances.RRULE));

						startCal.setTimeInMillis(begin);
						endCal.setTimeInMillis(end);

						// An all-day event's end is exclusive, so one that began before the
						// queried day and ends on it finished as that day started, and it is
						// skipped.
						if (allDay == 1
								&& todayCal.compareTo(startCal) > 0
								&& DateUtils.isSameDay(todayCal, endCal)) {

							Logger.d(TAG, "종일일정이며, 시작일이 조회날보다 과거날이며, 종료일이 시작일인 항목 빼기");
							continue;
						}

						if (AppDataMgr.getInstance().isDebug()) {
							Logger.d(TAG,
									"++++++++++++++++++++++++++++++++++++++++++++++++++"
											+ "\n" + "title: " + title
											+ "\n" + "begin: " + begin + ": " + DateUtils.getUtcDateString(begin)
											+ "\n" + "end: " + end + ": " + DateUtils.getUtcDateString(end)
											+ "\n" + "allDay: "
											+ allDay + "\n" + "rrule: " + rrule
											+ "\n"
											+ "==================================================");
						}

						// The description is always empty here; the repeat type from this row's
						// RRULE decides how createDay expands it.
						EventRecord event = new EventRecord(title, "", allDay, begin, end);
						event.createDay(rangeStart, rangeEnd, getFreq(rrule));
						results.add(event);
					} while (cursor.moveToNext());
				} else {
					Logger.d(TAG, "cursor is null.");
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		/**
		 * Runs off the main thread: it lists the calendars again through getGoogleCalendarList,
		 * collects days from each into results, then sorts them by ScheduleDayInfo's natural
		 * order. params must hold the start and end.
		 */
		@Override
		protected Void doInBackground(Long... params) {
			Logger.d(TAG, "kht ScheduleLoadAsyncTask doInBackground() [Start]");

			this.rangeStart = params[0];
			this.rangeEnd = params[1];

			
			ArrayList<GoogleCalendar> googleCalendarList = getGoogleCalendarList();
			for(GoogleCalendar googleCalendar : googleCalendarList) {
				collectDays(googleCalendar.getId());
			}
			Collections.sort(this.results);

			Logger.d(TAG, "kht ScheduleLoadAsyncTask doInBackground() [End]");

			return null;
		}

		/**
		 * On the main thread: hands the sorted list to the listener, then drops this task's
		 * pending entry through cancelScheduleTask.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (this.listener != null) {
				this.listener.onScheduleResult(this.results);
			}

			ScheduleWidgetHelper.this.cancelScheduleTask(this.sequenceId);
		}

		/**
		 * Creates the results list on the main thread before doInBackground runs, so collectDays
		 * always has a list to append to.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			this.results = new ArrayList<ScheduleDayInfo>();
		}
	}

	/**
	 * Starts a load for rangeStart to rangeEnd and returns its sequence id for cancelScheduleTask.
	 * From Honeycomb on the task runs on the thread pool, so several loads may run at once;
	 * earlier releases use execute. When this is called on the main thread, the entry is stored
	 * before onPostExecute can run, because that callback is posted to the same thread.
	 */
	public int getSchedule(long rangeStart, long rangeEnd, OnScheduleListener listener) {
		this.sequenceId++;

		ScheduleLoadTask task = new ScheduleLoadTask(this.sequenceId, listener);
		if (OSVersion.isAfterHoneyComb()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[] {
					rangeStart, rangeEnd });
		} else {
			task.execute(new Long[] { rangeStart, rangeEnd });
		}

		this.putPendingTask(this.sequenceId, new PendingTask(task, listener));

		return this.sequenceId;
	}

	public void setGoogleCalendarIdForHoliday(long googleCalendarIdForHoliday) {
		this.googleCalendarId = googleCalendarIdForHoliday;
	}
}
