/*
 * Asks the stored security question and compares the typed answer with the stored answer. A
 * correct answer opens QuestionOkDialogActivity for result (1023); its choice either starts
 * LockSettingStepActivity (1025) or closes this screen. Five wrong answers record a lock flag and
 * time through AppLockUtil and hand over to QuestionFailActivity. The screen binds AppLockService
 * in onCreate and unbinds in onDestroy. When launched from the app lock, each closing path calls
 * releaseAppLock, which does nothing until the service connection has arrived.
 */
package com.melralia.goodlock.appLock;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.service.AppLockService;

import java.util.Calendar;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = QuestionActivity.class.getSimpleName();

    private TextView questionTxt, questionMsgTxt;
    private EditText answerEt;
    private Button cancelBtn, okBtn;
    /**
     * Wrong submissions in this instance; values 1 to 4 drive showAttemptMessage, and the fifth
     * switches to the fail screen.
     */
    private int wrongCount = 0;
    private String securityQuestion, securityAnswer;
    /**
     * Comes from the launching intent and decides whether the finishing paths in onActivityResult
     * call releaseAppLock.
     */
    private boolean isFromAppLock = false;

    /**
     * Usable only while bound is true; both fields are written by serviceConnection's callbacks.
     */
    AppLockService service;
    boolean bound = false;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binderService) {
            // Bound to AppLockService; take its instance from the binder
            Logger.log(TAG, "ServiceConnection onServiceConnected");


            AppLockService.LocalBinder binder = (AppLockService.LocalBinder) binderService;
            service = binder.getInstance();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Logger.log(TAG, "ServiceConnection onServiceDisconnected");
            bound = false;
        }
    };

    /**
     * Count 0 clears the text; counts 1 to 3 report failures so far in the first colour; count 4
     * and above report tries left in the second colour. An English singular string is chosen when
     * the shown number is 1.
     */
    private void showAttemptMessage(int count) {
        if (count == 0) questionMsgTxt.setText("");
        else if (count < 4) {
            if (Utils.isEnglish(QuestionActivity.this) && count == 1) {
                questionMsgTxt.setText(getString(R.string.app_lock_question_msg_one_txt1, count));
            } else {
                questionMsgTxt.setText(getString(R.string.app_lock_question_msg_txt1, count));
            }
            questionMsgTxt.setTextColor(getResources().getColor(R.color.app_lock_input_pw_msg_txt_color1));
        } else {
            // With five tries in all, count 4 gives 5 - 4 = 1 try left, which picks the singular
            // English string.
            int remains = 5 - count;

            if (Utils.isEnglish(QuestionActivity.this) && remains == 1) {
                questionMsgTxt.setText(getString(R.string.app_lock_question_msg_one_txt2, remains));
            } else {
                questionMsgTxt.setText(getString(R.string.app_lock_question_msg_txt2, remains));
            }

            questionMsgTxt.setTextColor(getResources().getColor(R.color.app_lock_input_pw_msg_txt_color2));
        }
    }

    /**
     * Must run before initViews, which puts securityQuestion on screen.
     */
    private void loadSecurityInfo() {
        securityQuestion = SharedpreferenceUtils.getInstance().getStringValue("security_question");
        securityAnswer = SharedpreferenceUtils.getInstance().getStringValue("security_answer");
        isFromAppLock = getIntent().getBooleanExtra("is_from_app_lock", false);
    }

    private void initViews() {
        questionTxt = findViewById(R.id.app_lock_question_txt);
        answerEt = findViewById(R.id.app_lock_answer_et_txt);
        questionMsgTxt = findViewById(R.id.question_msg_txt);
        cancelBtn = findViewById(R.id.cancel_btn);
        okBtn = findViewById(R.id.ok_btn);

        questionTxt.setText(securityQuestion);
    }

    private void setListeners() {
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    /**
     * String.equals makes this an exact, case-sensitive match with no trimming, so "Blue " does
     * not match "Blue".
     */
    private boolean checkAnswer() {
        String answer = answerEt.getText().toString();

        if (securityAnswer.equals(answer)) return true;

        return false;
    }

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT passes the fail screen's result to whoever started this
     * activity, since this one finishes straight after. Both launch flags are copied across so the
     * fail screen's finish can report the same way.
     */
    private void goToFailActivity() {
        Intent intent = new Intent(QuestionActivity.this, QuestionFailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("is_from_app_lock", isFromAppLock);
        intent.putExtra("is_from_setting", getIntent().getBooleanExtra("is_from_setting", false));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        this.finish();
    }

    private void showOkDialog() {
        // Request code 1023 is handled in onActivityResult.
        startActivityForResult(new Intent(QuestionActivity.this, QuestionOkDialogActivity.class), 1023);
    }

    /**
     * Returns without effect if the service has not connected yet; both lock types end in
     * lockDisableAll.
     */
    private void releaseAppLock() {
        if (!bound) return;

        // 잠금 컨트롤

        String locktype = AppLockUtil.getInstance().getLockType();
        if ("lock_type_directly".equals(locktype)) {
            service.lockDisableAll();
        } else {
            service.lockDisableAll();
        }
    }

    private void bindAppLockService() {
        try {
            Intent intent = new Intent(QuestionActivity.this, AppLockService.class);
            // Flags 0 omits BIND_AUTO_CREATE, so this binding does not start AppLockService
            // itself; onServiceConnected fires only once the service exists.
            bindService(intent, serviceConnection, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unbindAppLockService() {
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings up the home screen in a new task rather than returning to the previous app.
     */
    private void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void startLockSettingStep() {
        Intent intent = new Intent(QuestionActivity.this, LockSettingStepActivity.class);
        // Request code 1025 is handled in onActivityResult.
        startActivityForResult(intent, 1025);
    }

    @Override
    public void finish() {
        // RESULT_OK is set only when is_from_setting is present and true, so the settings caller
        // sees OK from every finish path, including back and cancel.
        if (getIntent().hasExtra("is_from_setting") && getIntent().getBooleanExtra("is_from_setting", false)) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    public void goHomeAndFinish() {
        goHome();
        this.setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1015 sends the user home and closes with RESULT_OK.
        if (requestCode == 1015) {
            goHomeAndFinish();
        } else if (requestCode == 1023) {
            // An OK result with a type either starts the setting step, keeping this screen open,
            // or releases the lock and finishes. An OK result with no data or an unknown type
            // leaves the screen open.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String type = data.getStringExtra("question_ok_type");
                    Logger.log(TAG, "QUESTION_OK value: " + type);
                    if (type != null) {
                        if (type.equals("question_ok_change_pw")) {
                            startLockSettingStep();
                        } else if (type.equals("question_ok_after")) {
                            if (isFromAppLock) {
                                releaseAppLock();
                            }

                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            } else {
                // Any non-OK result, such as the dialog closed by a background tap without setting
                // a result, releases and finishes as well.
                if (isFromAppLock) {
                    releaseAppLock();
                }

                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 1025) {
            // Both outcomes of the setting step release the lock and close this screen with
            // RESULT_OK.
            if (resultCode == RESULT_OK) {
                if (isFromAppLock) {
                    releaseAppLock();
                }
            } else {
                if (isFromAppLock) {
                    releaseAppLock();
                }
            }

            this.setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes back through the overridden finish so a settings caller still gets its result.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                if (checkAnswer()) {
                    showOkDialog();
                } else {
                    wrongCount++;
                    if (wrongCount < 5) {
                        showAttemptMessage(wrongCount);
                    } else {
                        // The lock flag and the current time in milliseconds are stored before
                        // leaving, so other screens can tell when the lock began.
                        AppLockUtil.getInstance().setLockLock(true);
                        AppLockUtil.getInstance().setLockLockTime(Calendar.getInstance().getTimeInMillis());

                        goToFailActivity();
                    }
                }
                break;
            case R.id.cancel_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_question_answer_v2);
        // Matches the slide animation used when moving on to the fail screen.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        // Loading precedes initViews because the question text is set there.
        loadSecurityInfo();

        initViews();
        setListeners();

        // Binding is only requested here; service stays null until the asynchronous connection
        // callback runs.
        bindAppLockService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy()");

        // Unbinds whenever the binding was registered, connected or not; unbindAppLockService catches the throw if it was not.
        if (serviceConnection != null) unbindAppLockService();
    }
}
