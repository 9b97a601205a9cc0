/*
 * Asks for the stored four-digit lock password on a keypad and reports success to the caller.
 * onCreate reads the stored password and launch extras, binds the dots, keypad and title, and then
 * attaches listeners. Each key edits inputBuffer and redraws the dots. At four digits the entry is
 * compared with correctPassword: a match is recorded through AppLockUtil and returns RESULT_OK, a
 * mismatch clears the entry and counts the failure, and the fifth failure hands over to
 * QuestionActivity. Both back paths go through onBackPressed, which may close more of the app
 * depending on launch extras.
 */
package com.melralia.goodlock.appLock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.KeypadLayout;

public class LockSettingConfirmPwActivity extends BaseActivity implements View.OnClickListener, KeypadLayout.OnClickKeypadListener {

    private static final String logTag = LockSettingConfirmPwActivity.class.getSimpleName();

    private TextView messageText;
    private View firstPwDot;
    private View secondPwDot;
    private View thirdPwDot;
    private View fourthPwDot;
    private KeypadLayout keypad;

    /**
     * Digits typed so far. It is null until the first key press and is set back to null by
     * resetInput, so onClick recreates it when needed.
     */
    private StringBuffer inputBuffer;
    /**
     * Failed attempts since this activity instance was created; nothing here resets it, so later
     * attempts keep counting toward the limit of five.
     */
    private int wrongCount = 0;

    /**
     * Replaced in loadSettings from the "lock_screen_pw" preference before any key can be pressed.
     */
    private String correctPassword = "1234";
    private boolean fromAppLock = false;

    /**
     * Drawable and string resource ids taken from the launch extras; -1 means the extra was
     * absent, and setupTitle then keeps the default title.
     */
    private int titleIcon = -1;
    private int titleTextId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(logTag, "onCreate()");

        setContentView(R.layout.activity_lock_setting_confrim_pw);

        // loadSettings must run before bindViews, because bindViews calls setupTitle, which reads
        // titleIcon and titleTextId.
        loadSettings();
        bindViews();
        // Listeners are attached last because setupListeners uses the keypad field that bindViews
        // assigns.
        setupListeners();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.log(logTag, "onNewIntent()");

        // Storing the new intent lets onBackPressed read its extras; loadSettings is not run
        // again, so the password and title from the first launch stay in use.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.log(logTag, "onDestroy()");
    }

    // ============================================ Methods =============================================== //

    private void updateMessage(int wrongCount) {
        // wrongCount 0 shows the plain prompt; onWrongPassword only passes values from 1 to 4.
        if (wrongCount == 0) {
            messageText.setText(R.string.lock_setting_input_pw_msg);
            messageText.setTextColor(getResources().getColor(R.color.black));
        } else if (wrongCount < 4) {
            // English has a separate singular string for exactly one failure; other languages use
            // the same string for any count.
            if(Utils.isEnglish(this) && wrongCount == 1){
                messageText.setText(getString(R.string.app_lock_input_pw_one_txt2, wrongCount));
            }else{
                messageText.setText(getString(R.string.app_lock_input_pw_txt2, wrongCount));
            }
            messageText.setTextColor(getResources().getColor(R.color.app_lock_input_pw_msg_txt_color1));
        } else {
            // Reached only at four failures, so remainCount is 5 - 4 = 1 attempt left before the
            // question screen opens.
            int remainCount = 5 - wrongCount;
            if(Utils.isEnglish(this) && remainCount == 1){
                messageText.setText(getResources().getString(R.string.app_lock_input_pw_one_txt3, remainCount));
            }else{
                messageText.setText(getResources().getString(R.string.app_lock_input_pw_txt3, remainCount));
            }
            messageText.setTextColor(getResources().getColor(R.color.app_lock_input_pw_msg_txt_color2));
        }
    }

    /**
     * Lights the first inputDigit dots and turns off the rest, e.g. 2 gives on, on, off, off; any
     * value outside 0 to 4 leaves the dots unchanged.
     */
    private void updateDots(int inputDigit) {
        if (inputDigit == 0) {
            firstPwDot.setBackgroundResource(R.drawable.lock_input_off);
            secondPwDot.setBackgroundResource(R.drawable.lock_input_off);
            thirdPwDot.setBackgroundResource(R.drawable.lock_input_off);
            fourthPwDot.setBackgroundResource(R.drawable.lock_input_off);
        } else if (inputDigit == 1) {
            firstPwDot.setBackgroundResource(R.drawable.lock_input_on);
            secondPwDot.setBackgroundResource(R.drawable.lock_input_off);
            thirdPwDot.setBackgroundResource(R.drawable.lock_input_off);
            fourthPwDot.setBackgroundResource(R.drawable.lock_input_off);
        } else if (inputDigit == 2) {
            firstPwDot.setBackgroundResource(R.drawable.lock_input_on);
            secondPwDot.setBackgroundResource(R.drawable.lock_input_on);
            thirdPwDot.setBackgroundResource(R.drawable.lock_input_off);
            fourthPwDot.setBackgroundResource(R.drawable.lock_input_off);
        } else if (inputDigit == 3) {
            firstPwDot.setBackgroundResource(R.drawable.lock_input_on);
            secondPwDot.setBackgroundResource(R.drawable.lock_input_on);
            thirdPwDot.setBackgroundResource(R.drawable.lock_input_on);
            fourthPwDot.setBackgroundResource(R.drawable.lock_input_off);
        } else if (inputDigit == 4) {
            firstPwDot.setBackgroundResource(R.drawable.lock_input_on);
            secondPwDot.setBackgroundResource(R.drawable.lock_input_on);
            thirdPwDot.setBackgroundResource(R.drawable.lock_input_on);
            fourthPwDot.setBackgroundResource(R.drawable.lock_input_on);
        }

    }

    // ============================================ Configure =============================================== //

    private void loadSettings() {
        correctPassword = SharedpreferenceUtils.getInstance().getStringValue("lock_screen_pw");
        fromAppLock = getIntent().getBooleanExtra("is_from_app_lock", false);

        titleIcon = getIntent().getIntExtra("confirm_pw_title_icon", -1);
        titleTextId = getIntent().getIntExtra("confirm_pw_title_id", -1);
    }

    private void bindViews() {
        messageText = (TextView) findViewById(R.id.input_pw_msg_txt);
        firstPwDot = findViewById(R.id.input_pw_1_view);
        secondPwDot = findViewById(R.id.input_pw_2_view);
        thirdPwDot = findViewById(R.id.input_pw_3_view);
        fourthPwDot = findViewById(R.id.input_pw_4_view);
        keypad = (KeypadLayout) findViewById(R.id.keypad);

        messageText.setText(R.string.lock_setting_input_pw_msg);

        setupTitle();
    }

    private void setupTitle() {
        View iconView = findViewById(R.id.confirm_pw_title_icon);
        View backView = findViewById(R.id.confirm_pw_title_back);
        TextView textView = (TextView) findViewById(R.id.confirm_pw_title_txt);

        // A supplied icon replaces the back arrow in the title; without one the back view shows
        // and the icon is hidden.
        if (titleIcon != -1) {
            iconView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.GONE);
            iconView.setBackgroundResource(titleIcon);
        } else {
            iconView.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);
        }

        if (titleTextId != -1) {
            textView.setText(titleTextId);
        }

    }

    private void setupListeners() {
        keypad.setOnClickKeypadListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
    }

    /**
     * Clears the dots and drops the buffer, so the next key press starts a fresh four-digit entry.
     */
    private void resetInput() {
        updateDots(0);
        inputBuffer = null;
    }

    private void openQuestionScreen() {
        Intent intent = new Intent(this, QuestionActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT makes QuestionActivity deliver its result to whoever
        // started this activity, which is why this screen can finish right after starting it.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        finish();
    }

    private void onPasswordConfirmed() {
        // Success is recorded in AppLockUtil before RESULT_OK is returned to the caller.
        AppLockUtil.getInstance().setCorrectPw();
        setResult(RESULT_OK);
        finish();
    }

    private void onWrongPassword() {
        // The entry is cleared on every failure, including the fifth.
        resetInput();

        wrongCount++;

        // Attempts 1 to 4 only update the message; the fifth wrong entry opens the question screen
        // and finishes this one.
        if (wrongCount < 5) {
            updateMessage(wrongCount);
        } else {
            openQuestionScreen();
        }
    }

    // ================================================= Events =============================================== //
    @Override
    public void onClick(int key) {
        // Key -1 removes the last digit; any other key value is appended as its decimal text.
        if (inputBuffer == null) {
            inputBuffer = new StringBuffer();
        }

        // On an empty buffer deleteCharAt(-1) throws. The catch swallows it, so the buffer stays
        // empty and the dots stay off.
        try {
            if (key == -1) {
                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
            } else {
                inputBuffer.append(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateDots(inputBuffer.length());

        // The check runs as soon as four digits are present; e.g. keys 5, 0, 7, 9 give "5079",
        // which must equal correctPassword exactly.
        if (inputBuffer.length() >= 4) {
            if (correctPassword.equals(inputBuffer.toString())) {
                onPasswordConfirmed();
            } else {
                onWrongPassword();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first; the extras below then decide whether
        // more of the app is closed as well.
        super.onBackPressed();

        // These checks use getIntent, so they see the latest intent stored by onNewIntent. Nothing
        // more happens unless "lock_pw_confirm_when_foreground" is set. From app lock,
        // finishAffinity closes this activity and the activities below it in the task that share
        // its affinity. From the lock screen setting dialog, Utils.finishGoodLock runs, and
        // otherwise Utils.goHomeLauncher runs.
        if(getIntent().getBooleanExtra("lock_pw_confirm_when_foreground", false) == true){
            if(getIntent().getBooleanExtra("is_from_app_lock", false) == true) {
                finishAffinity();
            } else if(getIntent().getBooleanExtra("is_from_setting_dialog_of_lockScreen", false) == true){
                Utils.finishGoodLock(this);
            } else {
                Utils.goHomeLauncher(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The on-screen back layout reuses onBackPressed, so it follows the same exit rules as
            // the system back key.
            case R.id.back_layout:
                onBackPressed();
                break;
        }
    }

}
