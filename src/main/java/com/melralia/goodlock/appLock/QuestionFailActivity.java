/*
 * Shows a one-minute lockout after too many wrong answers, updating a retry-time text each second
 * through a CountDownTimer and closing itself when it ends. The timer starts in onCreate after the
 * views exist and is cancelled in onDestroy, so no tick reaches a destroyed screen. While waiting,
 * the user can open EmergencyContactActivity. Like the question screen, finish reports RESULT_OK
 * to a settings caller.
 */
package com.melralia.goodlock.appLock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

public class QuestionFailActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = QuestionFailActivity.class.getSimpleName();

    private TextView retryTimeTxt, emergencyCallTxt;

    /**
     * Follows millisUntilFinished, rounded to the nearest second, so the first tick shows 60 and a
     * skipped tick does not make the display lag.
     */
    int remainingSeconds = 60;

    /**
     * 60,000 ms in all with a tick requested every 1,000 ms.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Adding 500 before the integer division rounds to the nearest second: 59,600 ms gives
            // 60,100 / 1000 = 60, and 58,400 ms gives 58.
            remainingSeconds = (int) ((millisUntilFinished + 500) / 1000);

            Logger.log(TAG, "onTick: " + remainingSeconds);

            showRetryTime(remainingSeconds);
        }

        @Override
        public void onFinish() {
            // Steps the display down from the last ticked value before the screen closes.
            remainingSeconds--;
            showRetryTime(remainingSeconds);

            finish();
        }
    };

    final void showRetryTime(int remainingSeconds) {
        // English uses a singular string when exactly one second is shown.
        if(Utils.isEnglish(QuestionFailActivity.this) && remainingSeconds == 1) {
            retryTimeTxt.setText(getString(R.string.confirm_fail_complete_one_msg3, remainingSeconds));
        } else {
            retryTimeTxt.setText(getString(R.string.confirm_fail_complete_msg3, remainingSeconds));
        }
    }

    private void startTimer() {
        try {
            timer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        retryTimeTxt = findViewById(R.id.retry_time_txt);
        emergencyCallTxt = findViewById(R.id.emergency_call_txt);

        // Placeholder text shown until the first tick overwrites it.
        retryTimeTxt.setText(getString(R.string.confirm_fail_complete_msg2, 1));
    }

    private void setListeners() {
        emergencyCallTxt.setOnClickListener(this);
    }

    private void openEmergencyContact() {
        Intent intent = new Intent(QuestionFailActivity.this, EmergencyContactActivity.class);
        startActivity(intent);
    }

    @Override
    public void finish() {
        // Reports RESULT_OK only when launched from settings with the flag true.
        if (getIntent().hasExtra("is_from_setting") && getIntent().getBooleanExtra("is_from_setting", false)) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emergency_call_txt:
                openEmergencyContact();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_question_answer_fail);

        initViews();
        setListeners();

        startTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so onTick and onFinish do not run after the screen is gone.
        cancelTimer();
    }
}
