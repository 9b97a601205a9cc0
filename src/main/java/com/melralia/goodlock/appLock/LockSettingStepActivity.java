/*
 * Each press of OK passes through onClick into onNext, which checks the current step's input. On
 * success it keeps the value in a field and calls showStep for the next step; on failure it
 * replaces the message and stays on the same step. The password, question and answer fields carry
 * values across steps until the last step hands them to save, which writes them to
 * SharedpreferenceUtils. If an e-mail address is given, save also mails the stored values through
 * AppLockUtil.
 */
package com.melralia.goodlock.appLock;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;

/**
 * Sets the app lock password (four digits, entered twice), the security question with its answer,
 * and the e-mail address they are sent to, one step at a time. "goto_step" starts at a later step.
 * Everything is saved on the last step, which returns RESULT_OK.
 */
public class LockSettingStepActivity extends BaseActivity implements View.OnClickListener {

    private TextView msgText;
    private EditText inputEdit;
    private EditText answerEdit;

    /**
     * The current step, written only by showStep; onNext uses it to decide which check to run.
     */
    private LockSettingStep step;
    /**
     * These are held only in memory until save. password stays null unless step 1 was passed
     * during this run of the activity.
     */
    private String password, question, answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setting_step);

        msgText = (TextView) findViewById(R.id.step_msg_txt);
        inputEdit = (EditText) findViewById(R.id.step_input_et);
        answerEdit = (EditText) findViewById(R.id.step_answer_et);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);

        // When the extra is absent this is null, and the wizard starts at step 1.
        LockSettingStep firstStep = (LockSettingStep) getIntent().getSerializableExtra("goto_step");
        showStep(firstStep != null ? firstStep : LockSettingStep.Step1_InputPw);
    }

    private void showStep(LockSettingStep nextStep) {
        step = nextStep;
        // Both fields are cleared so a previous step's entry, such as the password, does not show
        // on the next step.
        inputEdit.setText("");
        answerEdit.setText("");
        answerEdit.setVisibility(step == LockSettingStep.Step3_Question ? View.VISIBLE : View.GONE);

        switch (step) {
            case Step1_InputPw:
                msgText.setText(R.string.lock_setting_step_pw_msg);
                // Step 2 sets no input type of its own, so when it is reached from step 1 it keeps
                // this numeric password type.
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case Step2_ConfirmPw:
                msgText.setText(R.string.lock_setting_step_pw_confirm_msg);
                break;
            case Step3_Question:
                msgText.setText(R.string.lock_setting_step_question_msg);
                inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case Step4_SendEmail:
                msgText.setText(R.string.lock_setting_step_email_msg);
                inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }
    }

    private void onNext() {
        String input = inputEdit.getText().toString().trim();

        switch (step) {
            case Step1_InputPw:
                // The input must be exactly four ASCII digits after trimming. For example " 1234 "
                // passes, while "123", "12345" and "12a4" show the invalid message and keep the
                // user on step 1.
                if (!input.matches("[0-9]{4}")) {
                    msgText.setText(R.string.lock_setting_step_pw_invalid_msg);
                    return;
                }
                password = input;
                showStep(LockSettingStep.Step2_ConfirmPw);
                break;
            case Step2_ConfirmPw:
                if (!input.equals(password)) {
                    // showStep sets the step 1 prompt, so the mismatch message has to be set after
                    // it or it would be overwritten. The old password stays in the field until
                    // step 1 is passed again.
                    showStep(LockSettingStep.Step1_InputPw);
                    msgText.setText(R.string.lock_setting_step_pw_mismatch_msg);
                    return;
                }
                showStep(LockSettingStep.Step3_Question);
                break;
            case Step3_Question:
                String inputAnswer = answerEdit.getText().toString().trim();
                // Both the question and its answer are required; either one left blank keeps the
                // user on step 3.
                if (input.isEmpty() || inputAnswer.isEmpty()) {
                    msgText.setText(R.string.lock_setting_step_question_empty_msg);
                    return;
                }
                question = input;
                answer = inputAnswer;
                showStep(LockSettingStep.Step4_SendEmail);
                break;
            case Step4_SendEmail:
                // The address may be left empty; a given one must be valid.
                if (!input.isEmpty() && !Utils.isValidEmail(input)) {
                    msgText.setText(R.string.lock_setting_step_email_invalid_msg);
                    return;
                }
                // Saving happens before setResult and finish, so the caller only gets RESULT_OK
                // once the values are written.
                save(input);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    private void save(String email) {
        SharedpreferenceUtils prefs = SharedpreferenceUtils.getInstance();
        // Started at the e-mail step, the password and question stay as they are.
        if (password != null) {
            Utils.setEnableLockSetting(true, password);
            prefs.setValue("security_question", question);
            prefs.setValue("security_answer", answer);
        }

        if (!email.isEmpty()) {
            prefs.setValue("email_address", email);
            // The values are read back from preferences rather than from the fields. A run that
            // began at the e-mail step therefore still mails the password, question and answer
            // already stored.
            String contents = AppLockUtil.getInstance().createHtmlFormat(this, prefs.getStringValue("lock_screen_pw"),
                    prefs.getStringValue("security_question"), prefs.getStringValue("security_answer"), email);
            AppLockUtil.getInstance().sendEmail(this, email, contents);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                onNext();
                break;
            case R.id.cancel_btn:
                // Cancel finishes without calling setResult, so the caller gets the default
                // RESULT_CANCELED.
                finish();
                break;
        }
    }
}
