/*
 * Keeps app-lock settings in SharedpreferenceUtils under fixed keys, with getters that map missing
 * values to defaults and setters that refuse negative or empty input, plus an in-memory
 * correct-password flag in the shared instance. The lock timer works in three parts:
 * startLockTimer stores a setting time and schedules an AlarmManager broadcast,
 * getRemainAppLockTime counts down from the stored values, and stopLockTimer cancels the same
 * alarm. Other helpers split millisecond spans into hours, minutes and seconds, build a plain-text
 * message from string resources and send it by SMTP on a background task.
 */
package com.melralia.goodlock.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;

import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;

import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;

public class AppLockUtil {
	private static final String TAG = "AppLockUtil";

	private static AppLockUtil instance;
	/**
	 * Lazily creates one shared instance on first call; the correctPw flag lives in it.
	 */
	public static AppLockUtil getInstance() {
		if (instance == null) {
			instance = new AppLockUtil();
		}
		
		return instance;
	}
	
	/**
	 * Held only in memory, so it starts false in each new process; setCorrectPw sets it and
	 * initCorrectPw clears it.
	 */
	private boolean correctPw = false;

	public AppLockUtil() {
	}
	
	/**
	 * Builds the body as HTML, with <BR> for line breaks and &nbsp; runs for indents, then
	 * converts it to plain text.
	 */
	public String createHtmlFormat(Context mContext, String password, String question, String answer, String confirmEmailAddress)
	{
		String endl = "<BR>";
		StringBuilder sb = new StringBuilder();
		// The indent before the answer line is a shorter run of non-breaking spaces in Korean or
		// Chinese locales and a longer one otherwise.
		StringBuilder resultHtml = sb.append(endl).append(endl)
									.append(mContext.getString(R.string.email_content_header1) + endl)
									.append(mContext.getString(R.string.email_content_header2) + endl + endl)
									.append(mContext.getString(R.string.email_content_header3) + endl + endl)
									.append(mContext.getString(R.string.email_content_horizontal_divider) + endl + endl)
									
									.append(mContext.getString(R.string.email_content_input_msg) + endl + endl)

									// 비밀번호 정보
									.append(mContext.getString(R.string.email_content_input_pw_msg, password) + endl + endl)
									
									// 질문
									.append(mContext.getString(R.string.email_content_input_question_msg, question) + endl)

									// 정답(기본 Space 들 삽입)
									.append((Utils.isKorean(mContext) || Utils.isChinese(mContext)) ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
															: "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")

									.append(mContext.getString(R.string.email_content_input_answer_msg, answer)).append(endl).append(endl)
									
									.append(mContext.getString(R.string.email_content_input_email_msg, confirmEmailAddress) + endl + endl)
									
									.append(mContext.getString(R.string.email_content_horizontal_divider2) + endl + endl + endl + endl)

									// 아랫 내용
									.append(mContext.getString(R.string.email_content_footer_item1) + endl)
									.append(mContext.getString(R.string.email_content_footer_item1_detail) + endl + endl)
									.append(mContext.getString(R.string.email_content_footer_item2) + endl)
									.append(mContext.getString(R.string.email_content_footer_item2_detail) + endl + endl)
									.append(mContext.getString(R.string.email_content_footer_item3) + endl)
									.append(mContext.getString(R.string.email_content_footer_item3_detail) + endl + endl)
									.append(mContext.getString(R.string.email_content_footer_item4) + endl)
									.append(mContext.getString(R.string.email_content_footer_item4_detail) + endl + endl + endl + endl)
									.append(mContext.getString(R.string.email_content_footer_item5) + endl)
									.append(mContext.getString(R.string.email_content_footer_item5_detail) + endl + endl);

		// Html.fromHtml turns <BR> into line breaks and &nbsp; into non-breaking spaces, and
		// toString drops any styling, so the caller gets plain text of the kind sendEmail passes
		// to setMsg.
		return Html.fromHtml(resultHtml.toString()).toString();
	}
	
	public long getAlarmTime() {
		long result = SharedpreferenceUtils.getInstance().getLongValue("lock_time_alarm_time_value");
		// A stored -1 is read as 0, so getRemainAppLockTime never adds -1 to its sum;
		// getLockSettingTime does the same.
		if (result == -1) result = 0;
		return result;
	}

	public HashMap<String, Boolean> getAppLockPackages() {
		HashMap<String, Boolean> appLockPackageMap = AppLockSharedPrefUtils.getInstance().getLockedApps();
		if (appLockPackageMap == null)
			return new HashMap<String, Boolean>();
		return appLockPackageMap;
	}

	public String getEmail() {
		String email = SharedpreferenceUtils.getInstance().getStringValue("email_address");
		if (email == null || email.isEmpty()) {
			return "";
		}

		return email;
	}

	public long getLockLockTime() {
		return SharedpreferenceUtils.getInstance().getLongValue("unlock_failed_time");
	}

	public long getLockSettingTime() {
		long result = SharedpreferenceUtils.getInstance().getLongValue("lock_time_setting_time");
		if (result == -1) result = 0;
		return result;
	}
	
	public int getLockTimeIndex() {
		return SharedpreferenceUtils.getInstance().getIntValue("lock_time_select_index");
	}
	
	public String getLockType() {
		String lockType = SharedpreferenceUtils.getInstance().getStringValue("lock_setting_type");

		Logger.d(TAG, "lockType: " + lockType);

		// A missing or empty type falls back to "lock_type_directly".
		if (lockType == null || lockType.isEmpty()) {
			return "lock_type_directly";
		}
		
		return lockType;
	}
	
	public long getRemainAppLockTime() {
		// Adds back the alarm time that startLockTimer subtracted, giving the scheduled fire time
		// minus now; e.g. a 600000 ms timer started 100000 ms ago returns 500000, and the value
		// goes negative once that time has passed.
		return getLockSettingTime() + getAlarmTime() - Calendar.getInstance().getTimeInMillis();
	}
	
	public long getRemainReleaseFailTime() {
		long lockTime = getLockLockTime();
		// One-minute wait after a failed unlock: a failure 15000 ms ago leaves 45000 ms, and from
		// 60000 ms on the result is zero or negative.
		return 60000L - (Calendar.getInstance().getTimeInMillis() - lockTime);
	}
	
	public int[] getTimeInfo(long milliseconds) {
		int[] timeInfo = {0, 0};
		try {
			// Truncating division: 5,400,000 ms gives 90 minutes, so {1, 30}; leftover seconds are
			// dropped.
			long temp = milliseconds / (1000 * 60);
			timeInfo[0] = (int) (temp / 60);            // 시간
			timeInfo[1] = (int) (temp % 60);            // 분
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		return timeInfo;
	}

	public int[] getTimeInfoSec(long milliseconds) {
		int[] timeInfo = {0, 0, 0};
		try {
			long temp = milliseconds / (1000 * 60);
			// Seconds come from the remainder below a whole minute: 5,425,000 ms gives 90 minutes
			// and 25000 ms, so {1, 30, 25}.
			long mLeave = milliseconds % (1000*60);
			
			int hour = (int) (temp / 60);
			int min = (int) (temp % 60);
			int sec = (int) (mLeave / 1000);
			
			timeInfo[0] = hour;
			timeInfo[1] = min;
			timeInfo[2] = sec;
			
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		return timeInfo;
	}
	
	public void initCorrectPw() {
		correctPw = false;
	}

	public boolean isAppLockOn() {
		return false;
	}

	public boolean isApplyAlwaysLockTime() {
		return SharedpreferenceUtils.getInstance().getBooleanValue("is_apply_always_lock_time");
	}

	@Deprecated
	public boolean isEnableAppLock() {
		return false;
	}
	
	public boolean isInitLockSetting() {
		return SharedpreferenceUtils.getInstance().getBooleanValue("done_init_lock_setting");
	}
	
	public boolean isLockLcok() {
		return SharedpreferenceUtils.getInstance().getBooleanValue("lock_lock");
	}
	
	public boolean isNeedPwConfirm() {
		// True only when the enable check passes and no correct password has been recorded since
		// the last initCorrectPw.
		return isEnableAppLock() && !correctPw;
	}
	
	public boolean isReachLockTime() {
		boolean result = SharedpreferenceUtils.getInstance().getBooleanValue("is_reach_lock_time");
		Logger.d(TAG, "isReachLockTime: " + result);
		return result;
	}
	
	public void sendBroadCast(Context context, String action) {
		Intent intent = new Intent(action);
		// An implicit broadcast carrying only the action, so any receiver registered for that
		// action gets it.
		context.sendBroadcast(intent);
	}

	public void sendEmail(final Context context, final String emailAddress, final String contents) {
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					String smtp = context.getString(R.string.email_info_smtp);
					String sender = context.getString(R.string.email_info_id);
					String password = context.getString(R.string.email_info_pw);
					String subject = context.getString(R.string.email_info_subject);
					int smtpPort = context.getResources().getInteger(R.integer.email_info_smtp_port);
					
					Email email = new SimpleEmail();
					email.setHostName(smtp);
					// STARTTLS is both enabled and required, so the send fails rather than going
					// on without TLS, and the server certificate's host name is checked.
					email.setStartTLSEnabled(true);
					email.setStartTLSRequired(true);
					email.setSSLCheckServerIdentity(true);
					email.setSmtpPort(smtpPort);
					email.setAuthenticator(new DefaultAuthenticator(sender, password));
					email.setFrom(sender, context.getString(R.string.app_name));
					email.setSubject(subject);
					email.setMsg(contents);
					email.addTo(emailAddress);
					email.send();
				} catch (EmailException e) {
					e.printStackTrace();
					Logger.e(TAG, "Send mail failed: " + e.getMessage());
					return false;
				} catch(Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "Send mail failed: " + e.getMessage());
					return false;
				}
				
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					Logger.d(TAG, "Send main complete");
				} else {
					Logger.e(TAG, "Send mail not complete");
				}
			}
		};
		
		asyncTask.execute();
	}
	
	public void setAlarmTime(long milliseconds) {
		// Negative values are logged and dropped, leaving the stored value unchanged;
		// setLockSettingTime and setLockTimeIndex follow the same rule.
		if (milliseconds < 0 ) {
			Logger.e(TAG, "alarmTime is less than 0~");
		} else {
			SharedpreferenceUtils.getInstance().setValue("lock_time_alarm_time_value", milliseconds);
		}
	}
	

	@Deprecated
	public void setAppLockOn(boolean result) {
		SharedpreferenceUtils.getInstance().setValue("is_app_lock_on", result);
	}
	
	public void setApplyAlwaysLockTime(boolean result) {
		SharedpreferenceUtils.getInstance().setValue("is_apply_always_lock_time", result);
	}


	public void setCorrectPw() {
		correctPw = true;
	}
	
	public void setEnableAppLock(boolean result) {
		SharedpreferenceUtils.getInstance().setValue("is_app_lock_enable", result);
	}
	
	public void setInitLockSetting(boolean result) {
		SharedpreferenceUtils.getInstance().setValue("done_init_lock_setting", result);
	}

	public void setLockLock(boolean result) {
		SharedpreferenceUtils.getInstance().setValue("lock_lock", result);
	}
	
	public void setLockLockTime(long time) {
		SharedpreferenceUtils.getInstance().setValue("unlock_failed_time", time);
	}

	public void setLockSettingTime(long milliseconds) {
		if (milliseconds < 0 ) {
			Logger.e(TAG, "lockTime is less than 0~");
		} else {
			SharedpreferenceUtils.getInstance().setValue("lock_time_setting_time", milliseconds);
		}
	}

	public void setLockTimeIndex(int value) {
		if (value < 0 ) {
			Logger.e(TAG, "LockTimeIndex is less than 0~");
		} else {
			SharedpreferenceUtils.getInstance().setValue("lock_time_select_index", value);
		}
	}
	
	public void setLockType(String lockType) {
		if (lockType == null || lockType.isEmpty()) {
			Logger.e(TAG, "lockType is null or empty");
		} else {
			SharedpreferenceUtils.getInstance().setValue("lock_setting_type", lockType);
			// The broadcast goes out only after a valid type is stored, so receivers calling
			// getLockType see the new value.
			sendBroadCast(GoodLockApplication.mContext, "action_lock_type_chaged");
		}
	}
	
	public void setReachLockTime(boolean result) {
		SharedpreferenceUtils.getInstance().setValue("is_reach_lock_time", result);
	}

	/**
	 * Starts the time lock: "action_lock_start_by_alarm" is broadcast when milliseconds have
	 * passed, and getRemainAppLockTime() counts down to that moment.
	 */
	public void startLockTimer(Context context, long milliseconds) {
		// now is read once so the stored time and the alarm trigger use the same instant.
		long now = Calendar.getInstance().getTimeInMillis();
		// Stores now + milliseconds minus the current alarm time so that getRemainAppLockTime,
		// which adds it back, counts down to the trigger; e.g. with an alarm time of 300000 and a
		// 600000 ms timer, now + 300000 is stored. If setAlarmTime changes the value before the
		// alarm fires, the countdown shifts by the difference.
		setLockSettingTime(now + milliseconds - getAlarmTime());

		// Limiting the intent to this package keeps the broadcast inside the app; the action,
		// package and request code 0 must match stopLockTimer's for its cancel to find this alarm.
		Intent intent = new Intent("action_lock_start_by_alarm").setPackage(context.getPackageName());
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time and wakes the device; setting again with an equal
		// PendingIntent replaces the earlier alarm rather than adding a second one.
		am.set(AlarmManager.RTC_WAKEUP, now + milliseconds, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
	}

	public void stopLockTimer(Context context) {
		Intent intent = new Intent("action_lock_start_by_alarm").setPackage(context.getPackageName());
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Builds an equal PendingIntent (same action, package and request code) so AlarmManager
		// cancels the alarm set by startLockTimer.
		am.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
	}

	@Deprecated
	public void startAppLockService(Context context, String packageName) {
	}
	
}
