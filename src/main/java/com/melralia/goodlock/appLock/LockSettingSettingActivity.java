/*
 * Lets the user choose how the app lock is triggered and manage related lock settings. Tapping the
 * direct or timed row writes the lock type through AppLockUtil, starts or stops the lock timer or
 * service, and redraws the radio-style rows. In timed mode a CountDownTimer shows the time left
 * before the lock starts. The delay, password and email are edited in other activities started for
 * a result; onActivityResult stores the returned delay and restarts the timer and countdown, or
 * refreshes the email line. The receiver registered in onCreate and the countdown are both
 * released in onDestroy.
 */
package com.melralia.goodlock.appLock;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

public class LockSettingSettingActivity extends BaseActivity implements View.OnClickListener {

    static final String logTag = LockSettingSettingActivity.class.getSimpleName();

    /**
     * Values compared with AppLockUtil.getLockType(); any other stored value makes
     * updateLockTypeUi leave the rows unchanged.
     */
    private static final String LOCK_TYPE_DIRECTLY = "lock_type_directly";
    private static final String LOCK_TYPE_TIME = "lock_type_time";
    private static final String ACTION_LOCK_TYPE_CHANGED = "action_lock_type_chaged";

    /**
     * Request codes that let onActivityResult tell which started screen has returned.
     */
    private static final int REQUEST_CODE_TIME_DIALOG = 1016;
    private static final int REQUEST_CODE_CHANGE_PW = 1031;
    private static final int REQUEST_CODE_SEND_EMAIL = 1024;

    private LinearLayout backLayout;
    private LinearLayout directLockLayout;
    private LinearLayout timeLockLayout;
    private TextView directLockText;
    private TextView timeLockValueText;
    private TextView timeLockRemainText;
    private LinearLayout applyOneLayout;
    private CheckBox applyOneCheckBox;
    private TextView emailText;

    private View directLockCheck;
    private View timeLockCheck;

    private Button timeLockButton;
    private Button changePwButton;
    private Button emergencyContactButton;
    private Button emailButton;

    /**
     * Null until a timed countdown first starts; each new start cancels the previous timer first.
     */
    private CountDownTimer countDownTimer;

    private LockTypeChangeReceiver lockTypeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_setting_setting);

        initDefaults();

        bindViews();
        setListeners();

        // The lock-type rows are drawn before the countdown starts, so in direct mode the
        // remaining-time line is already hidden and startRemainingCountdown returns without
        // touching it.
        updateLockTypeUi();

        startRemainingCountdown();

        registerLockReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.log(logTag, "onDestroy()");

        // Cancelling stops onTick from writing to the views of a destroyed screen, and
        // unregistering releases the receiver registered in onCreate.
        cancelCountdown();
        unregisterLockReceiver();
    }

    // ================================================= Configrue ================================================= //

    private void updateTimeValue(long ms) {
        // getTimeInfo gives hours at index 0 and minutes at index 1, the same layout the time
        // dialog uses for its pickers; a null result leaves the label unchanged.
        int timeInfo[] = AppLockUtil.getInstance().getTimeInfo(ms);

        if (timeInfo != null) {
            // Korean uses one minutes-only string for any count. Other languages switch to a
            // singular string when there are no hours and at most one minute, e.g. {0, 1} gives
            // the one-minute text while {0, 5} gives the plural text.
            if(Utils.isKorean(this) == true){
                if(timeInfo[0] > 0) {
                    timeLockValueText.setText(getString(R.string.app_lock_time_hour_txt, timeInfo[0], timeInfo[1]));
                } else {
                    timeLockValueText.setText(getString(R.string.app_lock_time_no_hour_txt, timeInfo[1]));
                }
            } else {
                if (timeInfo[0] > 0) {
                    timeLockValueText.setText(getString(R.string.app_lock_time_hour_txt, timeInfo[0], timeInfo[1]));
                } else {
                    if (timeInfo[1] > 1) {
                        timeLockValueText.setText(getString(R.string.app_lock_time_no_hour_txt, timeInfo[1]));
                    } else {
                        timeLockValueText.setText(getString(R.string.app_lock_time_no_hour_one_txt, timeInfo[1]));
                    }
                }
            }
        }
    }

    private void showRemainingTime(TextView tv, long ms) {
        // getTimeInfoSec gives hours, minutes and seconds, and the branch is picked by the largest
        // non-zero unit: e.g. {0, 2, 5} uses the minute-and-second string and {1, 0, 5} the full
        // string. With hours and minutes at 0 and negative seconds, no branch matches and the text
        // stays as it was.
        int timeInfo[] = AppLockUtil.getInstance().getTimeInfoSec(ms);

        if (timeInfo[0] == 0 && timeInfo[1] == 0 && timeInfo[2] >= 0) {
            tv.setText(getString(R.string.setting_start_applock_only_sec_txt, timeInfo[2]));
        } else if (timeInfo[0] == 0 && timeInfo[1] > 0) {
            tv.setText(getString(R.string.setting_start_applock_min_sec_txt, timeInfo[1], timeInfo[2]));
        } else if (timeInfo[0] > 0) {
            tv.setText(getString(R.string.setting_start_applock_full_time_txt, timeInfo[0], timeInfo[1], timeInfo[2]));
        }
    }

    private void initDefaults() {
        // iconSrc and titleId are inherited from BaseActivity and are set here before any view
        // binding.
        iconSrc = R.drawable.lock_setting_title;
        titleId = R.string.lock_setting_title_txt;
    }

    private void bindViews() {
        directLockCheck = findViewById(R.id.lock_setting_setting_directly_lock_chk);
        timeLockCheck = findViewById(R.id.lock_setting_setting_time_lock_chk);

        directLockLayout = (LinearLayout) findViewById(R.id.lock_setting_setting_directly_lock_layout);
        timeLockLayout = (LinearLayout) findViewById(R.id.lock_setting_setting_time_lock_layout);
        directLockText = (TextView) findViewById(R.id.lock_setting_setting_directly_lock_txt);
        timeLockValueText = (TextView) findViewById(R.id.time_lock_value_txt);
        timeLockRemainText = (TextView) findViewById(R.id.time_lock_remain_time_txt);

        applyOneLayout = (LinearLayout) findViewById(R.id.time_lock_apply_one_layout);

        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        timeLockButton = (Button) findViewById(R.id.lock_setting_setting_time_lock_btn);
        changePwButton = (Button) findViewById(R.id.lock_setting_setting_change_pw_btn);
        emergencyContactButton = (Button) findViewById(R.id.lock_setting_setting_emergency_contact_btn);
        emailText = (TextView) findViewById(R.id.lock_setting_email_txt);
        emailButton = (Button) findViewById(R.id.lock_setting_email_btn);

        applyOneLayout = (LinearLayout) findViewById(R.id.time_lock_apply_one_layout);
        applyOneCheckBox = (CheckBox) findViewById(R.id.apply_one_check_box);
        // The box is set before setListeners attaches its change listener, so this initial state
        // is not written back to the preference.
        applyOneCheckBox.setChecked(!AppLockUtil.getInstance().isApplyAlwaysLockTime());   // opposite logic of preference

        // The stored delay is shown even in direct mode, where updateLockTypeUi only greys it out.
        updateTimeValue(AppLockUtil.getInstance().getAlarmTime());
        updateEmailText();

        // setTextSize(12) is in scaled pixels; non-Korean text gets this smaller size on the time
        // button.
        if(Utils.isKorean(this) == false){
            timeLockButton.setTextSize(12);
        }
    }

    private void setListeners() {
        directLockLayout.setOnClickListener(this);
        timeLockLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        timeLockButton.setOnClickListener(this);
        changePwButton.setOnClickListener(this);
        emergencyContactButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);

        // Tapping the row toggles the box through onClick. onClick has no case for the box itself,
        // so a direct tap only toggles it natively. Either way, onCheckedChanged saves the new
        // state.
        applyOneLayout.setOnClickListener(this);
        applyOneCheckBox.setOnClickListener(this);
        applyOneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.log(logTag, "ApplyOneCheckBox hasFocus: "+isChecked);
                // Stored inverted: a checked box saves false for the apply-always setting,
                // matching the inversion in bindViews.
                AppLockUtil.getInstance().setApplyAlwaysLockTime(!isChecked);
            }
        });
    }

    /**
     * Not private, so it can be called from outside this class as well as from onCreate and
     * onClick. Direct mode greys out and disables the time controls and hides the remaining-time
     * and apply_one rows. Timed mode does the reverse.
     */
    final void updateLockTypeUi() {
        String mode = AppLockUtil.getInstance().getLockType();

        Logger.log(logTag, "updateLockType() LockType: " + mode);

        if (LOCK_TYPE_DIRECTLY.equals(mode)) {
            directLockText.setTextColor(Color.BLACK);
            timeLockValueText.setTextColor(getResources().getColor(R.color.lock_setting_disable_color));
            timeLockButton.setTextColor(getResources().getColor(R.color.lock_setting_disable_color));
            timeLockButton.setBackgroundResource(R.drawable.lock_bt_dis);
            timeLockButton.setEnabled(false);

            directLockCheck.setBackgroundResource(R.drawable.radio_on);
            timeLockCheck.setBackgroundResource(R.drawable.radio_off);

            timeLockRemainText.setVisibility(View.GONE);
            applyOneLayout.setVisibility(View.GONE);
        } else if (LOCK_TYPE_TIME.equals(mode)) {
            directLockText.setTextColor(getResources().getColor(R.color.lock_setting_disable_color));
            timeLockValueText.setTextColor(Color.BLACK);
            timeLockButton.setTextColor(Color.BLACK);
            timeLockButton.setBackgroundResource(R.drawable.lock_bt);
            timeLockButton.setEnabled(true);

            directLockCheck.setBackgroundResource(R.drawable.radio_off);
            timeLockCheck.setBackgroundResource(R.drawable.radio_on);

            timeLockRemainText.setVisibility(View.VISIBLE);
            applyOneLayout.setVisibility(View.VISIBLE);
        }
    }

    private void openTimeDialog() {
        Intent dialogIntent = new Intent(this, LockTimeSettingDialogActivity.class);
        // The current delay is passed so the dialog opens on it; the new value comes back in
        // onActivityResult under the same key.
        dialogIntent.putExtra("lock_time_value", AppLockUtil.getInstance().getAlarmTime());
        startActivityForResult(dialogIntent, REQUEST_CODE_TIME_DIALOG);
    }

    private void openChangePw() {
        Intent intent = new Intent(this, LockSettingStepActivity.class);
        intent.putExtra("is_change_pw_mode", true);
        // The origin flags are copied from this screen's own intent onto the next one unchanged,
        // and are false when absent.
        intent.putExtra("is_from_app_lock", getIntent().getBooleanExtra("is_from_app_lock", false));
        intent.putExtra("is_from_setting_dialog_of_lockScreen", getIntent().getBooleanExtra("is_from_setting_dialog_of_lockScreen", false));
        startActivityForResult(intent, REQUEST_CODE_CHANGE_PW);
    }

    private void openEmergencyContact() {
        Intent intent = new Intent(this, EmergencyContactActivity.class);
        intent.putExtra("is_from_app_lock", getIntent().getBooleanExtra("is_from_app_lock", false));
        intent.putExtra("is_from_setting_dialog_of_lockScreen", getIntent().getBooleanExtra("is_from_setting_dialog_of_lockScreen", false));
        intent.putExtra("is_from_app_lock_detail", getIntent().getBooleanExtra("is_from_app_lock_detail", false));
        // Started without asking for a result, so nothing on this screen is refreshed when it
        // returns.
        startActivity(intent);
     }

    private void openEmailSetup() {
        Intent intent = new Intent(this, LockSettingStepActivity.class);
        // Opens the step flow directly at the email step; on RESULT_OK the email line is read
        // again.
        intent.putExtra("goto_step", LockSettingStep.Step4_SendEmail);
        intent.putExtra("is_from_app_lock", getIntent().getBooleanExtra("is_from_app_lock", false));
        intent.putExtra("is_from_setting_dialog_of_lockScreen", getIntent().getBooleanExtra("is_from_setting_dialog_of_lockScreen", false));
        startActivityForResult(intent, REQUEST_CODE_SEND_EMAIL);
    }

    private void updateEmailText() {
        String email = SharedpreferenceUtils.getInstance().getStringValue("email_address");
        // A null or empty stored address is shown as the "none" string instead.
        if (email == null || email.isEmpty()) {
            email = getString(R.string.lock_setting_email_none);
        }
        emailText.setText(email);
    }

    private void startRemainingCountdown() {
        // 자동잠금모드가 아니면  시작 계산 필요 없음
        if (!AppLockUtil.getInstance().isEnableAppLock()
                || LOCK_TYPE_DIRECTLY.equals(AppLockUtil.getInstance().getLockType())) {
            return;
        }
        final TextView remainView = (TextView) findViewById(R.id.time_lock_remain_time_txt);

        long ms = AppLockUtil.getInstance().getRemainAppLockTime();

        // Zero or negative time left means the timed lock is already due, so the running message
        // replaces the countdown.
        if (ms <=0 ) {
            remainView.setText(R.string.lock_setting_current_app_lock_running);
            if(AppLockUtil.getInstance().isEnableAppLock()){
                remainView.setTextColor(Color.RED);
            }else {
                remainView.setTextColor(getResources().getColor(R.color.setting_description_txt_color));
            }
        } else {
            // Any earlier timer is cancelled, so repeated calls from onClick or onActivityResult
            // do not leave two timers writing to the same view.
            cancelCountdown();


            //countDownTimer 를 취소한뒤 시작시 초를 설정한다.
            remainView.setVisibility(View.VISIBLE);
            // Rounds to whole seconds, e.g. ms 90600 gives 90 + 1 = 91 and ms 90400 gives 90.
            remainingSeconds = (int)(ms/1000);
            remainingSeconds += ms % 1000 >= 500 ? 1 : 0;          //0.5 초 이상인 경우 반올림
            // ms below 500 rounds to 0, so no timer starts and the view keeps its earlier text.
            if(remainingSeconds > 0) {
                remainView.setTextColor(getResources().getColor(R.color.app_lock_remain_time_info_color));
                showRemainingTime(remainView, ms);

                // The timer runs for the rounded number of whole seconds and ticks once a second;
                // showRemainingTime above has already drawn the starting value from the unrounded
                // ms.
                countDownTimer = new CountDownTimer(remainingSeconds * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Follows millisUntilFinished, rounded like the start value, so the first
                        // tick does not show one second less and skipped ticks do not lag.
                        remainingSeconds = (int) ((millisUntilFinished + 500) / 1000);
                        showRemainingTime(remainView, remainingSeconds * 1000);
                    }

                    @Override
                    public void onFinish() {
                        // When the countdown runs out, the same running message as in the ms <= 0
                        // case is shown, but in the description color instead of red.
                        remainView.setText(R.string.lock_setting_current_app_lock_running);
                        remainView.setTextColor(getResources().getColor(R.color.setting_description_txt_color));
                    }
                };

                countDownTimer.start();
            }
        }
    }

    private void cancelCountdown() {
        // The timer is only created on the timed path when time is left, so it may still be null
        // here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void registerLockReceiver() {
        try {
            lockTypeReceiver = new LockTypeChangeReceiver(this);
            IntentFilter filter = new IntentFilter(ACTION_LOCK_TYPE_CHANGED);
            // RECEIVER_NOT_EXPORTED stops other apps from sending this action to the receiver. A
            // failure here is only logged, and the screen then runs without the receiver.
            registerReceiver(lockTypeReceiver, filter, RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterLockReceiver() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException;
            // the catch keeps onDestroy from failing in that case.
            unregisterReceiver(lockTypeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ================================================= Result ==================================================== //


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CHANGE_PW) {
            if (resultCode == RESULT_OK) {
                // After a successful password change the stored email is read again, the same
                // refresh as after the email step.
                updateEmailText();
            }
        } else if (requestCode == REQUEST_CODE_TIME_DIALOG) {
            if (resultCode == RESULT_OK && data != null) {
                // The dialog always sends this extra on OK; 0 is only the fallback.
                long timeMs = data.getLongExtra("lock_time_value", 0);
                AppLockUtil.getInstance().setAlarmTime(timeMs);
                updateTimeValue(timeMs);

                if (AppLockUtil.getInstance().isEnableAppLock() == true) {
                    // The delay is always stored, but the lock timer is restarted with it only
                    // while the app lock is enabled.
                    AppLockUtil.getInstance().startLockTimer(this, timeMs);
                }
                AppLockUtil.getInstance().setLockTimeIndex(4);
                // Restarting the countdown replaces any running timer with one for the new
                // remaining time.
                startRemainingCountdown();

            }
        } else if (requestCode == REQUEST_CODE_SEND_EMAIL) {
            if (resultCode == RESULT_OK) {
                updateEmailText();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.lock_setting_setting_time_lock_layout:
                // Selecting the mode that is already active does nothing: no timer restart and no
                // toast.
                if (LOCK_TYPE_TIME.equals(AppLockUtil.getInstance().getLockType()) == false) {
                    AppLockUtil.getInstance().setLockType("lock_type_time");
                    // The timer starts from the stored delay. The countdown starts after
                    // updateLockTypeUi has made the remaining-time line visible.
                    AppLockUtil.getInstance().startLockTimer(this, AppLockUtil.getInstance().getAlarmTime());

                    updateLockTypeUi();
                    startRemainingCountdown();

                    ToastMsgUtils.showMsg(getBaseContext(), R.string.applied_msg);
                }
                break;
            case R.id.time_lock_apply_one_layout:
                applyOneCheckBox.setChecked(!applyOneCheckBox.isChecked());
                break;
            case R.id.lock_setting_setting_directly_lock_layout:
                String lockMode = AppLockUtil.getInstance().getLockType();
                if (LOCK_TYPE_DIRECTLY.equals(lockMode) == false) {
                    AppLockUtil.getInstance().setLockType(LOCK_TYPE_DIRECTLY);
                    // Switching to direct mode stops the lock timer and turns the lock on. It then
                    // sends the enable action and the service start action to the app lock
                    // service, in that order.
                    AppLockUtil.getInstance().stopLockTimer(this);
                    AppLockUtil.getInstance().setAppLockOn(true);

                    AppLockUtil.getInstance().startAppLockService(this, "action_app_lock_enable");
                    AppLockUtil.getInstance().startAppLockService(this, "action_app_lock_service_start");

                    updateLockTypeUi();
                    ToastMsgUtils.showMsg(getBaseContext(), R.string.applied_msg);
                }
                break;
            case R.id.lock_setting_setting_time_lock_btn:
                openTimeDialog();
                break;
            case R.id.lock_setting_setting_change_pw_btn:
                openChangePw();
                break;
            case R.id.lock_setting_setting_emergency_contact_btn:
                openEmergencyContact();
                break;
            case R.id.lock_setting_email_btn:
                openEmailSetup();
                break;
        }
    }


    // 자동잠금 실행중 남은 시간을 실시간으로 보여주기 위해 남은 시간의 초값을 넣고 도는 변수로 씀
    int remainingSeconds = -1;
}
