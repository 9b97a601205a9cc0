/*
 * Blocks a launched app behind a four-digit PIN pad and, on the same screen, lets the user choose
 * direct or time-based locking and a lock duration. onCreate loads the stored PIN and lock
 * settings, binds the views, and paints the tabs, the time label and the radio options from
 * AppLockUtil. It then checks whether a one-minute penalty from an earlier failure is still
 * running. Key presses build a digit buffer that is compared with the stored PIN at four digits: a
 * match saves any changed lock choices and finishes with RESULT_OK, and the fifth miss hands off
 * to QuestionActivity. Choices made on screen stay in fields until hasLockTypeChanged decides
 * whether to write them back to AppLockUtil.
 */
package com.melralia.goodlock.appLock;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.KeypadLayout;

/**
 * 앱을 실행 할때 보여지는 안드로이드 Lock 스크린처럼 앱 실행을 막고, 비밀번호를 입력받는 화면입니다.
 */
public class AppLockScreenActivity extends BaseActivity implements View.OnClickListener, KeypadLayout.OnClickKeypadListener {

	static final String logTag = AppLockScreenActivity.class.getSimpleName();

	private View bgView;

	private FrameLayout mainLayout;
	private TextView inputPwMsgText;
	private LinearLayout pwIndicateLayout;
	private View pwDot1, pwDot2, pwDot3, pwDot4;

	private KeypadLayout keypad;

	private TextView emergencyCallText, lockSettingText, directLockBtn, timeLockBtn;

	// for lock time alert view
	private FrameLayout lockTimeAlertLayout;
	private TextView lockTimeInfoText;
	private TextView tenMinText, thirtyMinText, oneHourText, twoHourText, directInputText;
	private LinearLayout applyOneLayout;
	private CheckBox applyOneCheckBox;

	/**
	 * Digits typed so far. Null means nothing is typed; onClick(int) creates the buffer on the
	 * first key after resetInput clears it.
	 */
	private StringBuffer inputBuffer;
	/**
	 * When true, onClick(int) ignores every keypad press. checkLock loads it from the "lock_lock"
	 * preference and resetLock clears it.
	 */
	private boolean lockLocked = false;
	/**
	 * Wall-clock milliseconds of the stored failure that started a penalty. It is 0 after
	 * resetLock, which makes the elapsed time in checkLock far above one minute.
	 */
	private long unlockFailedTime = 0;
	private CountDownTimer lockTimer;
	/**
	 * loadSettings replaces this with the stored PIN before any key can be compared.
	 */
	private String userPassword = "1234";
	private long remainingMillis;
	/**
	 * Wrong four-digit entries during this screen's life. resetLock sets it back to 0, and the
	 * fifth miss leaves the screen.
	 */
	private int failCount = 0;

	/* 화면에서 선택된 Lock Type과 Lock Time은 별도의 변수에 보관하고,
	 * hasLockTypeChanged() 메서드로 실제 AppLockManager의 데이터를 변경 할 것인지 판단 합니다. */
	private String lockType = null;
	/**
	 * -1 means no duration was chosen on this screen; otherwise it holds the chosen duration in
	 * milliseconds.
	 */
	private long lockTimeValue = -1;
	/**
	 * Chosen time option, using the same numbering as updateTimeRadio: 0 is ten minutes, 1 thirty
	 * minutes, 2 one hour, 3 two hours, 4 direct input. It is -1 when nothing was chosen here.
	 */
	private int lockTimeIndex = -1;

	private String pendingLockType = null;
	private boolean lockOptionEnabled = true;
	/**
	 * The inverse of the "apply one" check box. hasLockTypeChanged compares it with the stored
	 * flag.
	 */
	boolean applyAlwaysLockTime = false;
	/**
	 * Whole seconds left of the penalty, shown in the failure message.
	 */
	int remainingSeconds;
	private View.OnClickListener clickHandler;
	
	/**
	 * 입력받은 milliseconds 시간을 시간과 분으로 나누어서 시간을 화면에 출력
	 */
	private void showRemainingTime(long millis) {
		// times[0] is used as hours and times[1] as minutes. For example {1, 30} selects the
		// hour-and-minute string, {2, 0} the hour-only string and {0, 45} the minute-only string.
		// The Korean and non-Korean branches choose among the same three resources by the same
		// rule.
		int[] times = AppLockUtil.getInstance().getTimeInfo(millis);
		
		if (Utils.isKorean(AppLockScreenActivity.this)) {
			if (times[0] > 0) {
				if (times[1] > 0) {
					timeLockBtn.setText(getResources().getString(R.string.app_lock_time_hour_txt, times[0], times[1]));
				} else {
					timeLockBtn.setText(getResources().getString(R.string.app_lock_time_hour_no_min_txt, times[0]));
				}

			} else {
				timeLockBtn.setText(getResources().getString(R.string.app_lock_time_no_hour_txt, times[1]));
			}
		} else {
			if (times[0] > 0) {
				if (times[1] > 0) {
					timeLockBtn.setText(getResources().getString(R.string.app_lock_time_hour_txt, times[0], times[1]));
				} else {
					timeLockBtn.setText(getResources().getString(R.string.app_lock_time_hour_no_min_txt, times[0]));
				}

			} else {
				timeLockBtn.setText(getResources().getString(R.string.app_lock_time_no_hour_txt, times[1]));
			}
		}
	}
	
	/**
	 * 입력받은 view를 아래에서 위로 슬라이드 에니메이션을 적용해서 보여줌
	 */
	private void showWithAnimation(View v) {
		if (v != null) {
			// The slide-up animation waits 200 ms before it starts.
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
			anim.setStartOffset(200);
			v.startAnimation(anim);
			v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 실행시점의 잠금타입에 따라서 잠금 타입을 나타내는 탭의 UI를 업데이트 함.
	 */
	private void updateLockTypeTabs(String type) {
		// A null or unrecognised type leaves both tabs unchanged, including the time tab's tag.
		if (type != null) {
			if ("lock_type_directly".equals(type)) {
				directLockBtn.setBackgroundResource(R.drawable.lock_tap_1_on);
				directLockBtn.setTextColor(getResources().getColor(R.color.black));
				directLockBtn.setTypeface(null, Typeface.BOLD);

				timeLockBtn.setBackgroundResource(R.drawable.lock_tap_2_off);
				timeLockBtn.setTextColor(getResources().getColor(R.color.common_tab_disable_txt_color));
				timeLockBtn.setTypeface(null, Typeface.NORMAL);

				// The tag records whether the time tab is the active one. onClick(View) unboxes
				// it, so this method must have run with a known type before the time tab is
				// tapped.
				timeLockBtn.setTag(false);
			} else if ("lock_type_time".equals(type)) {
				directLockBtn.setBackgroundResource(R.drawable.lock_tap_1_off);
				directLockBtn.setTextColor(getResources().getColor(R.color.common_tab_disable_txt_color));
				directLockBtn.setTypeface(null, Typeface.NORMAL);

				timeLockBtn.setBackgroundResource(R.drawable.lock_tap_2_on);
				timeLockBtn.setTextColor(getResources().getColor(R.color.black));
				timeLockBtn.setTypeface(null, Typeface.BOLD);
				timeLockBtn.setTag(true);
			}
		}
	}

	/**
	 * 입력받은 runningTime 를 이용해서 입력창위의 pw 틀림 안내 메세지를 표시합니다.
	 */
	private void showFailedMessage(int runningTime) {
		// Only English with exactly one second uses the singular resource. Every other case uses
		// the general one.
		if (Utils.isEnglish(AppLockScreenActivity.this) && runningTime == 1) {
			inputPwMsgText.setText(getResources().getString(R.string.confirm_fail_complete_one_msg3, runningTime));
		} else {
			inputPwMsgText.setText(getResources().getString(R.string.confirm_fail_complete_msg3, runningTime));
		}
	}

	/**
	 * 비밀번호 오류 횟수에 따라서 해당 메세지를 보여준다.
	 */
	private void updateInputPwMsg(int runningTime) {
		// Callers pass 0 to 4. With 0 the default prompt is shown in black. With 1 to 3 the number
		// of failures is shown in the first warning colour. With 4 the value becomes attempts left
		// (5 - 4 = 1), which selects the singular string in English, shown in the second colour.
		if (runningTime == 0) {
			inputPwMsgText.setText(R.string.lock_setting_input_pw_msg);
			inputPwMsgText.setTextColor(getResources().getColor(R.color.black));

		} else if (runningTime < 4) {
			if (Utils.isEnglish(AppLockScreenActivity.this) && runningTime == 1) {
				inputPwMsgText.setText(getResources().getString(R.string.app_lock_input_pw_one_txt2, runningTime));
			} else {
				inputPwMsgText.setText(getResources().getString(R.string.app_lock_input_pw_txt2, runningTime));
			}
			inputPwMsgText.setTextColor(getResources().getColor(R.color.app_lock_input_pw_msg_txt_color1));
		} else {
			runningTime = 5 - runningTime;

			if (Utils.isEnglish(AppLockScreenActivity.this) && runningTime == 1) {
				inputPwMsgText.setText(getResources().getString(R.string.app_lock_input_pw_one_txt3, runningTime));
			} else {
				inputPwMsgText.setText(getResources().getString(R.string.app_lock_input_pw_txt3, runningTime));
			}
			inputPwMsgText.setTextColor(getResources().getColor(R.color.app_lock_input_pw_msg_txt_color2));
		}
	}

    /**
     * 입력된 비밀번호 자릿수를 나타내는 동그라미의 상태를 변화시킨다.
     */
	private void updateInputDots(int i) {
		// i is the buffer length, 0 to 4, and turns on the first i dots. Any other value leaves
		// the dots unchanged.
		if (i == 0) {
			pwDot1.setBackgroundResource(R.drawable.lock_input_off);
			pwDot2.setBackgroundResource(R.drawable.lock_input_off);
			pwDot3.setBackgroundResource(R.drawable.lock_input_off);
			pwDot4.setBackgroundResource(R.drawable.lock_input_off);
		} else if (i == 1) {
			pwDot1.setBackgroundResource(R.drawable.lock_input_on);
			pwDot2.setBackgroundResource(R.drawable.lock_input_off);
			pwDot3.setBackgroundResource(R.drawable.lock_input_off);
			pwDot4.setBackgroundResource(R.drawable.lock_input_off);
		} else if (i == 2) {
			pwDot1.setBackgroundResource(R.drawable.lock_input_on);
			pwDot2.setBackgroundResource(R.drawable.lock_input_on);
			pwDot3.setBackgroundResource(R.drawable.lock_input_off);
			pwDot4.setBackgroundResource(R.drawable.lock_input_off);
		} else if (i == 3) {
			pwDot1.setBackgroundResource(R.drawable.lock_input_on);
			pwDot2.setBackgroundResource(R.drawable.lock_input_on);
			pwDot3.setBackgroundResource(R.drawable.lock_input_on);
			pwDot4.setBackgroundResource(R.drawable.lock_input_off);
		} else if (i == 4) {
			pwDot1.setBackgroundResource(R.drawable.lock_input_on);
			pwDot2.setBackgroundResource(R.drawable.lock_input_on);
			pwDot3.setBackgroundResource(R.drawable.lock_input_on);
			pwDot4.setBackgroundResource(R.drawable.lock_input_on);
		}
	}
	
	/**
	 * 타입에 따라서 시간을 선택하는 선택지 UI를 변경
	 */
	private void updateTimeRadio(int type) {
		
		// -1 means nothing is stored; it falls through to case 1, so thirty minutes appears
		// selected. Values outside -1 to 4 change nothing.
		switch (type) {
		case -1:
		case 1:
			tenMinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			thirtyMinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_on, 0);
			oneHourText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			twoHourText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			directInputText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			break;
		case 0:
			tenMinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_on, 0);
			thirtyMinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			oneHourText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			twoHourText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			directInputText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			break;
		case 2:
			tenMinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			thirtyMinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			oneHourText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_on, 0);
			twoHourText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			directInputText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			break;
		case 3:
			tenMinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			thirtyMinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			oneHourText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			twoHourText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_on, 0);
			directInputText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			break;
		case 4:
			tenMinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			thirtyMinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			oneHourText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			twoHourText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			directInputText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_on, 0);
			break;

		default:
			break;
		}
	}
	
	private void bindViews() {
		// All lookups must finish before setListeners and the UI updates in onCreate dereference
		// these fields.
		bgView = findViewById(R.id.app_lock_bg_view);
		mainLayout = (FrameLayout) findViewById(R.id.app_lock_main_layout);
		inputPwMsgText = (TextView) findViewById(R.id.input_pw_msg_txt);
		pwIndicateLayout = (LinearLayout) findViewById(R.id.input_pw_indicate_layout);
		keypad = (KeypadLayout) findViewById(R.id.keypad);
		emergencyCallText = (TextView) findViewById(R.id.emergency_call_txt);
		lockSettingText = (TextView) findViewById(R.id.lock_setting_txt);
		directLockBtn = (TextView) findViewById(R.id.direct_lock_btn);
		timeLockBtn = (TextView) findViewById(R.id.time_lock_btn);

		pwDot1 = findViewById(R.id.input_pw_1_view);
		pwDot2 = findViewById(R.id.input_pw_2_view);
		pwDot3 = findViewById(R.id.input_pw_3_view);
		pwDot4 = findViewById(R.id.input_pw_4_view);

		lockTimeAlertLayout = (FrameLayout) findViewById(R.id.lock_time_alert_layout);
		lockTimeInfoText = (TextView) findViewById(R.id.lock_time_info_txt);
		tenMinText = (TextView) findViewById(R.id.lock_time_10_min_txt);
		thirtyMinText = (TextView) findViewById(R.id.lock_time_30_min_txt);
		oneHourText = (TextView) findViewById(R.id.lock_time_1_hour_txt);
		twoHourText = (TextView) findViewById(R.id.lock_time_2_hour_txt);
		directInputText = (TextView) findViewById(R.id.lock_time_direct_input_txt);

		applyOneLayout = (LinearLayout) findViewById(R.id.apply_one_check_box_layout);
		applyOneCheckBox = (CheckBox) findViewById(R.id.apply_one_check_box);


		// English prompts get a 13 sp size and all other languages 14 sp.
		if (Utils.isEnglish(AppLockScreenActivity.this)) {
			inputPwMsgText.setTextSize(13);
		} else {
			inputPwMsgText.setTextSize(14);
		}
	}
	
	private void loadSettings() {
		// Seeding the field from the stored flag means the apply-state check in hasLockTypeChanged
		// starts out false.
		applyAlwaysLockTime = AppLockUtil.getInstance().isApplyAlwaysLockTime();
		userPassword = SharedpreferenceUtils.getInstance().getStringValue("lock_screen_pw");
		Logger.log(logTag, "mUserPwValue loaded");
	}
	
	private void setListeners() {
		directLockBtn.setOnClickListener(this);
		timeLockBtn.setOnClickListener(this);
		keypad.setOnClickKeypadListener(this);
		emergencyCallText.setOnClickListener(this);
		lockSettingText.setOnClickListener(this);
		lockTimeAlertLayout.setOnClickListener(this);

		tenMinText.setOnClickListener(this);
		thirtyMinText.setOnClickListener(this);
		oneHourText.setOnClickListener(this);
		twoHourText.setOnClickListener(this);
		directInputText.setOnClickListener(this);

		applyOneLayout.setOnClickListener(this);
		applyOneCheckBox.setOnClickListener(this);
		// The box means "apply once", the opposite of apply-always, so the field stores the
		// negation. This listener also fires when syncApplyOneCheckBox or the layout click changes
		// the state from code.
		applyOneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Logger.log(logTag, "ApplyOneCheckBox hasFocus: " + isChecked);
				applyAlwaysLockTime = !isChecked;
			}
		});

		// Info bubble consumes clicks without handling them
		findViewById(R.id.app_lock_bubble_info_txt).setOnClickListener(null);
	}
	
	private void checkLock() {
		// Both penalty values come from preferences, so a penalty survives the screen being
		// recreated.
		lockLocked = SharedpreferenceUtils.getInstance().getBooleanValue("lock_lock");
		unlockFailedTime = SharedpreferenceUtils.getInstance().getLongValue("unlock_failed_time");
		// Example: a failure stored 45,000 ms ago leaves 15,000 ms, shown as 15 seconds. A stored
		// 0 makes the difference the current epoch time, which is at least 60,000, so the lock
		// resets.
		long betweenTime = System.currentTimeMillis()-unlockFailedTime;
		Logger.log(logTag, "checkLock betweenTime: " + betweenTime);
		
		// 러닝타임 정책 1분 : 60000 milliseconds
		if (betweenTime >= 60000) {
			// LockLock is released.
			resetLock();

		} else {
			// LockLock duration is left.
			remainingMillis = 60000-betweenTime;
			// Integer division truncates, so 15,999 ms shows as 15 seconds.
			remainingSeconds = (int)(remainingMillis/1000);
			Logger.log(logTag, "lock time duration: " + remainingMillis);
			
			inputPwMsgText.setTextColor(Color.RED);
			inputPwMsgText.setVisibility(View.VISIBLE);
			// The dots row stays hidden until resetLock shows it again.
			pwIndicateLayout.setVisibility(View.GONE);
			showFailedMessage(remainingSeconds);

			// Cancelling any earlier timer keeps a single countdown writing the message.
			if (lockTimer != null) {
				lockTimer.cancel();
			}
			
			// The timer ticks about once a second. Its onFinish calls resetLock, which restores
			// the prompt and the dots.
			lockTimer = new CountDownTimer(remainingMillis, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// The counter is derived from millisUntilFinished so that it follows the real
					// remaining time even when ticks come early or are skipped.
					remainingSeconds = (int)(millisUntilFinished/1000);
					Logger.log(logTag, "lock time duration: " + remainingSeconds);
					showFailedMessage(remainingSeconds);
				}

				@Override
				public void onFinish() {
					Logger.log(logTag, "lock time onFinish");
					resetLock();
				}
			};

			lockTimer.start();
		}
	}

	private void resetInput() {
		updateInputDots(0);
		// The buffer is nulled rather than emptied; onClick(int) builds a fresh one on the next
		// key.
		inputBuffer = null;
	}

	/**
	 * Clears both the in-memory and the persisted penalty state, then restores the default prompt
	 * and the dots row that a penalty hides.
	 */
	final void resetLock() {
		lockLocked = false;
		unlockFailedTime = 0;
		failCount = 0;
		SharedpreferenceUtils.getInstance().setValue("lock_lock", false);
		SharedpreferenceUtils.getInstance().setValue("unlock_failed_time", 0L);
		updateInputPwMsg(failCount);
		pwIndicateLayout.setVisibility(View.VISIBLE);
	}
	
	private void syncApplyOneCheckBox() {
		// Check box는 Apply one과 Apply always 반대개념 이기 때문에 반대로 업데이트 함
		applyOneCheckBox.setChecked(!AppLockUtil.getInstance().isApplyAlwaysLockTime());
	}
	
	/**
	 * 비밀번호가 맞았을 때의 처리를 함
	 */
	private void onPasswordCorrect() {
		// Release lock and go to next Activity or Service
		ToastMsgUtils.showMsg(this, R.string.app_lock_time_release_msg);
		// The service is told about the correct PIN before any changed lock choices are saved.
		AppLockUtil.getInstance().startAppLockService(AppLockScreenActivity.this, "action_correct_pw");
		
		//잠금 타입이 바뀌었을 경우, AppLockManager의 내부 데이터를 변경해 준다.
		saveLockType();
		
		//잠금 시간 타입인 경우 AppLockManager에 잠금 시간을 전달한다.
		if("lock_type_time".equals(AppLockUtil.getInstance().getLockType())) { 
			// The type is read after saveLockType, so a time type chosen just now starts its timer
			// with the alarm time that was just saved.
			AppLockUtil.getInstance().startLockTimer(AppLockScreenActivity.this, AppLockUtil.getInstance().getAlarmTime());
		}
		
		// The result reaches whichever activity started this screen.
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 *비밀번호가 맞지 않았을 때의 처리를 함 
	 */
	private void onPasswordWrong() {
		// The entry is cleared first so the next attempt starts with no dots lit.
		resetInput();
		failCount += 1;

		// Misses one to four only update the warning. The fifth opens QuestionActivity and closes
		// this screen.
		if (failCount < 5) {
			updateInputPwMsg(failCount);
		} else {
			// Exit to Question activity by password search.
			openQuestion();
			finish();
		}		
	}
	
	/**
	 * 현재 화면의 Lock타입과 AppLockManager의 Lock 관련 데이터를 비교한 뒤에 변경사항이 있는경우 해당 데이터를 업데이트 해준다. 
	 */
	private void saveLockType() {
		// Stored settings are written only when the on-screen choices differ from them.
		if (hasLockTypeChanged()) {
			// If no tab was tapped, getLockType fills the field from the stored type.
			String selLockType = getLockType();
			Logger.log(logTag, "saveLocktype() lockType: " + selLockType);
			if (selLockType != null) {				
				AppLockUtil.getInstance().setLockType(selLockType);

				if (selLockType.equals("lock_type_directly")) {
					AppLockUtil.getInstance().startAppLockService(AppLockScreenActivity.this, "action_app_lock_service_start");
					
				} else if (selLockType.equals("lock_type_time")) {
					// If no option was picked, getLockTimeValue returns the stored alarm time, so
					// the previous duration is kept. The index may still be -1 in that case and is
					// stored as is.
					long time = getLockTimeValue();
					int lockIndex = getLockTimeIndex();
					boolean applyAlways = isApplyAlwaysLockTime();
					Logger.log(logTag, "select lock time: " + time + " , isApplyAlwaysLockTime: " + applyAlways);
					AppLockUtil.getInstance().setAlarmTime(time);
					AppLockUtil.getInstance().setLockTimeIndex(lockIndex);
					AppLockUtil.getInstance().setApplyAlwaysLockTime(applyAlways);
				}
			}
		}	
	}

	private void openEmergencyContact() {
		Intent intent = new Intent(this, EmergencyContactActivity.class);
		// SINGLE_TOP with CLEAR_TOP reuses an existing instance in the task and drops the
		// activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void openLockSetting() {
		Intent intent = new Intent(this, LockSettingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void openQuestion() {
		Intent intent = new Intent(this, QuestionActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FORWARD_RESULT passes whatever result QuestionActivity sets to the activity that started
		// this one, which finishes right after.
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
	}

	@Override
	public void onClick(int keycode) {
		// During a penalty keys are ignored and the buffer is not touched.
		if (lockLocked) {
			Logger.log(logTag, "num click mLockLock: " + lockLocked);
			return;
		}

		if (inputBuffer == null) {
			inputBuffer = new StringBuffer();
		}

		try {
			// -1 is the delete key. Deleting from an empty buffer throws
			// StringIndexOutOfBoundsException, which the catch absorbs, so the buffer stays empty.
			if (keycode == -1) {
				inputBuffer.deleteCharAt(inputBuffer.length() - 1);
			} else {
				// A fifth digit is ignored, so the buffer never holds more than four.
				if (inputBuffer.length() >= 4)
					return;
				inputBuffer.append(keycode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		updateInputDots(inputBuffer.length());

		// The PIN is compared only once four digits are present. For example, keys 1, 2, 3 and 4
		// give "1234".
		if (inputBuffer.length() >= 4) {
			if (userPassword.equals(inputBuffer.toString())) {
				onPasswordCorrect();

			} else {
				onPasswordWrong();

			}

		}
	}
	
	/**
	 * 잠금 시간을 직접 입력받는 LockTimeSettingDialogActivity를 띄운다.<br/>
	 * 선택된 시간 값은 onActivityResult에서 전달받는다.
	 */
	public void openLockTimeDialog(boolean isInputSelected) {
		Intent intent = new Intent(this, LockTimeSettingDialogActivity.class);

        // The duration chosen on this screen is preferred; otherwise the stored alarm time seeds
        // the dialog.
        if (lockTimeValue != -1) {
        	intent.putExtra("lock_time_value", lockTimeValue);
        } else {
        	intent.putExtra("lock_time_value", AppLockUtil.getInstance().getAlarmTime());
        }
		
        // Request code 1016 is matched in onActivityResult.
        startActivityForResult(intent, 1016);
    }
	
	/**
	 * 잠금 시간 선택 Alert 레이아웃의 노출 여부를 설정한다.
	 */
	public void setLockTimeAlertVisible(boolean isShow) {
		if(isShow) {
			lockTimeAlertLayout.setVisibility(View.VISIBLE);
		} else {
			lockTimeAlertLayout.setVisibility(View.GONE);
		}	
	}
	
	public void showBackground() {
		bgView.setVisibility(View.VISIBLE);
		showWithAnimation(mainLayout);
	}

	/**
	 * 현재 화면에서 선택된 잠금 타입과 AppLockManger의 잠금 타입과의 비교를 통해 선택된 잠금 타입에 변화가 있은경우 true를 리턴한다.
	 */
	public boolean hasLockTypeChanged() {
		// If change apply state
		if (applyAlwaysLockTime != AppLockUtil.getInstance().isApplyAlwaysLockTime()) {
			return true;
		}
		
		// If change lock type
		if (lockType == null){
			// When no tab was tapped, only a picked time option counts as a change, and it needs
			// both a positive value and an index of 0 or more.
			if (lockTimeValue > 0 && lockTimeIndex > -1) {
				return true;
			} else {
				return false;
			}
		} else if (lockType != null){
			// A tab that differs from the stored type is a change. For the time type, a newly
			// picked option also counts even when the type itself is unchanged.
			if (!AppLockUtil.getInstance().getLockType().equals(lockType)) {
				return true;
			} else if ("lock_type_time".equals(lockType) && lockTimeValue > 0 && lockTimeIndex > -1) {
				return true;
			} else {
				return false;
			}
		}
		
		// Default
		return false;
	}

	
	public String getLockType() {
		// Filled lazily from the stored type, and kept afterwards for later calls.
		if (lockType == null) {
			lockType = AppLockUtil.getInstance().getLockType();
		}
		return lockType;
	}
	
	public long getLockTimeValue() {
		// -1 means nothing was chosen here, so the stored alarm time fills the field.
		if (lockTimeValue == -1) {
			lockTimeValue = AppLockUtil.getInstance().getAlarmTime();
		}
		return lockTimeValue;
	}
	
	public int getLockTimeIndex() {
		return lockTimeIndex;
	}
	
	public boolean isApplyAlwaysLockTime() {
		return applyAlwaysLockTime;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 1016:
			if(resultCode == RESULT_OK) {
				if(data != null) {
					// A missing extra reads as 0. hasLockTypeChanged does not count that as a
					// choice, because it requires a value above 0.
					long value = data.getLongExtra("lock_time_value", 0);
					setLockTimeAlertVisible(false);
					showRemainingTime(value);
					// lockTimeIndex was already set to 4 when direct input was tapped.
					lockTimeValue = value;
				}
			}
			break;
		}
		
	}

	/**
	 * Activity의 View에 적용된 각각의 Click 이벤트를 핸들링 한다.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emergency_call_txt:
			openEmergencyContact();
			return;
		case R.id.lock_setting_txt:
			openLockSetting();
			return;

		case R.id.direct_lock_btn:
			lockType = "lock_type_directly";
			updateLockTypeTabs(lockType);
			break;

		case R.id.time_lock_btn:
			// The tag comes from updateLockTypeTabs. Tapping the time tab when it is already
			// active opens the duration chooser; otherwise it switches tabs.
			boolean isActiveBtn = (Boolean) v.getTag();

			if (isActiveBtn) {
				setLockTimeAlertVisible(true);
				return;
			} else {
				lockType = "lock_type_time";
				updateLockTypeTabs(lockType);
			}
			break;

		case R.id.lock_time_alert_layout:
		case R.id.cancel_btn:
			// Tapping the chooser's backdrop or the cancel button closes it without changing the
			// choice.
			setLockTimeAlertVisible(false);
			return;

		case R.id.lock_time_10_min_txt:
			// 10 * 60 * 1000 = 600,000 ms. Each preset updates the radio, the tab label, the value
			// and the index, then closes the chooser.
			updateTimeRadio(0);
			showRemainingTime(10 * 60 * 1000);
			lockTimeValue = 10 * 60 * 1000;
			lockTimeIndex = 0;
			setLockTimeAlertVisible(false);
			return;

		case R.id.lock_time_30_min_txt:
			updateTimeRadio(1);
			showRemainingTime(30 * 60 * 1000);
			lockTimeValue = 30 * 60 * 1000;
			lockTimeIndex = 1;
			setLockTimeAlertVisible(false);
			return;

		case R.id.lock_time_1_hour_txt:
			updateTimeRadio(2);
			showRemainingTime(1 * 60 * 60 * 1000);
			lockTimeValue = 1 * 60 * 60 * 1000;
			lockTimeIndex = 2;
			setLockTimeAlertVisible(false);
			return;

		case R.id.lock_time_2_hour_txt:
			updateTimeRadio(3);
			showRemainingTime(2 * 60 * 60 * 1000);
			lockTimeValue = 2 * 60 * 60 * 1000;
			lockTimeIndex = 3;
			setLockTimeAlertVisible(false);
			return;

		case R.id.lock_time_direct_input_txt:
			// The index is set now, but the value is set only when the dialog returns RESULT_OK.
			updateTimeRadio(4);
			openLockTimeDialog(true);
			lockTimeIndex = 4;
			return;

		case R.id.apply_one_check_box_layout:
			// Toggling from code fires onCheckedChanged, which updates applyAlwaysLockTime.
			applyOneCheckBox.setChecked(!applyOneCheckBox.isChecked());
			return;

		case R.id.ok_btn:
			setLockTimeAlertVisible(false);
			return;

		default:
			break;
		}

		// 잠금 타입 탭과 그 밖의 클릭은 clickHandler에도 전달한다.
		if(clickHandler != null) {
			clickHandler.onClick(v);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before bindViews looks up views. Settings load first so the UI
		// updates below can use them.
		setContentView(R.layout.activity_app_lock_screen);
		
		loadSettings();
		bindViews();
		setListeners();
		
		updateLockTypeTabs(AppLockUtil.getInstance().getLockType());
		showRemainingTime(AppLockUtil.getInstance().getAlarmTime());
		updateTimeRadio(AppLockUtil.getInstance().getLockTimeIndex());
		syncApplyOneCheckBox();
		
		// checkLock runs after the UI setup because it can overwrite the prompt and hide the dots.
		checkLock();
		showBackground();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.log(logTag, "onDestroy()");

		try {
			// Cancelling the timer stops ticks from updating views after the activity is
			// destroyed.
			if (lockTimer != null) {
				lockTimer.cancel();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
