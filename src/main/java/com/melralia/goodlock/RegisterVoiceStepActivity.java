/*
 * Runs a multi-step voice-lock registration. The user speaks a phrase and accepts the recognized
 * text, then enters a backup PIN twice, after which the phrase, its language-country tag and the
 * PIN are saved through AppDataMgr. The single field step holds the current stage, and each
 * transition assigns step and then calls updateStepView, which swaps layouts, highlights the
 * indicator and starts or stops speech recognition. Recognizer callbacks in recognitionListener
 * move step to the result stage or back to the start. Record-audio permission is requested at
 * creation, and again on a mic tap if it is still missing; while the lock is active, the package
 * installer is white-listed around that request.
 */
package com.melralia.goodlock;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.PermissionHelper;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.PinNumberView;
import com.melralia.goodlock.view.VoiceMicView;

import java.util.ArrayList;

/**
 * Handles taps on the retry/apply buttons, the do-not-show button, the two existing-PIN buttons
 * and the four step labels through onClick, and handles mic taps through onClickMicBtn.
 */
public class RegisterVoiceStepActivity extends BaseActivity implements View.OnClickListener, VoiceMicView.OnVoiceMicListener {

    private static final String TAG = RegisterVoiceStepActivity.class.getSimpleName();

    /**
     * Both Step2 values share indicator number 2, so the indicator shows four positions for five
     * stages; goToStep tests explicit pairs of these values rather than their declaration order.
     */
    enum VoiceStep {
        Step1_Voice_Info, Step2_Voice_Listening, Step2_Voice_Result, Step3_Pin_Number, Step4_Confirm_Pin_Number
    }

    private LinearLayout stepTopLayout;
    /**
     * Four indicator labels: index 0..3 matches indicator numbers 1..4 in updateStepIndicator, and
     * tapping a label calls goToStep.
     */
    private TextView[] stepTexts;
    private RelativeLayout step12Layout;
    private TextView voiceInfoTxt;
    private TextView voiceInfoTxt2;
    private VoiceMicView voiceMicView;
    private LinearLayout voiceApplyLayout;
    private Button voiceRetryBtn;
    private Button voiceApplyBtn;
    private RelativeLayout voiceInfoLayout;
    private Button doNotShowBtn;

    private FrameLayout step34Layout;
    private PinNumberView pinNumberView;
    private FrameLayout pinNumberExistLayout;
    private Button editPinNumberBtn;
    private Button notEditPinNumberBtn;

    /**
     * Each stage change writes this field and then re-renders through updateStepView; the activity
     * opens on the info stage without starting recognition.
     */
    private VoiceStep step = VoiceStep.Step1_Voice_Info;
    /**
     * Holds the first PIN entry from Step3 until Step4 compares against it; showing Step3 resets
     * it to null, so an empty value here means no new PIN was chosen.
     */
    private String pinNumber;
    /**
     * Makes the "PIN already exists" prompt appear once per pass through Step3; rendering any
     * Step1 or Step2 stage sets it back to false.
     */
    private boolean pinNumberExistShown = false;
    private PermissionHelper permissionHelper;

    private SpeechRecognizer speechRecognizer;
    /**
     * First recognition alternative from onResults; it is displayed in quotes on the result stage
     * and saved by finishRegistration.
     */
    private String recognizedText;
    /**
     * Rebuilt on every recognition start and saved with the phrase, so the stored phrase carries
     * the locale it was recognized in.
     */
    private String languageCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_voice_step);

        // Any exception during setup is printed and swallowed, so the activity stays open in
        // whatever state setup reached.
        try {
            initValue();
            initView();
            initListener();

            // With permission already granted, no helper is created and the mic works on the first
            // tap.
            if(!PermissionUtil.isGrantedRecordAudio(this)) {
                requestRecordPermission();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops and destroys any live recognizer so it does not keep listening or call back after
        // the activity is gone.
        stopSpeechRecognizer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Logger.d(TAG, "kht requestCode: " + requestCode);
        // permissionHelper exists only after requestRecordPermission ran, so it is null when
        // permission was already granted at creation.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // For request code 1103 the grant state is only logged; the package installer's white-list
        // entry is removed again when the all-apps lock is enabled.
        if (requestCode == 1103) {
            boolean hasPermission = PermissionUtil.isGrantedRecordAudio(this);

            Logger.d(TAG, "kht Has permission? " + hasPermission);

            if(LockScreenUtil.getInstance().isEnableAllLock()) {
                AppInfo whiteApp = new AppInfo(Constants.ItemType.WhiteList);
                whiteApp.setAppPackge("com.google.android.packageinstaller");
                AppDataMgr.getInstance().removeWhiteApp(whiteApp);
            }
        }
    }

    private void initValue() {
    }

    @Override
    protected void initView() {
        super.initView();

        stepTopLayout = findViewById(R.id.step_top_layout);
        // Shows the lock-setting header variant and hides the change-password one inside the
        // shared top layout.
        stepTopLayout.findViewById(R.id.lock_setting_layout).setVisibility(View.VISIBLE);
        stepTopLayout.findViewById(R.id.chang_pw_layout).setVisibility(View.GONE);

        stepTexts = new TextView[4];
        stepTexts[0] = findViewById(R.id.step1_txt);
        stepTexts[1] = findViewById(R.id.step2_txt);
        stepTexts[2] = findViewById(R.id.step3_txt);
        stepTexts[3] = findViewById(R.id.step4_txt);

        step12Layout = findViewById(R.id.register_pattern_step_1_and_2_layout);
        voiceInfoTxt = findViewById(R.id.voice_info_txt);
        voiceInfoTxt2 = findViewById(R.id.voice_info_txt_2);

        voiceMicView = findViewById(R.id.voice_mic_view);
        voiceMicView.updateColorType(Constants.ColorType.Black);

        voiceApplyLayout = findViewById(R.id.voice_apply_layout);
        voiceRetryBtn = findViewById(R.id.voice_retry_btn);
        voiceApplyBtn = findViewById(R.id.voice_apply_btn);

        voiceInfoLayout = findViewById(R.id.voice_info_layout);
        doNotShowBtn = findViewById(R.id.do_not_show_btn);

        step34Layout = findViewById(R.id.register_pattern_step_3_and_4_layout);
        pinNumberView = findViewById(R.id.pin_number_view);
        pinNumberExistLayout = findViewById(R.id.pin_number_exist_layout);
        editPinNumberBtn = findViewById(R.id.edit_pin_number_btn);
        notEditPinNumberBtn = findViewById(R.id.not_edit_pin_number_btn);

        pinNumberView.showCloseBtn(false);

        // Renders the initial Step1 stage; Step1 turns off the mic's listening look and never
        // starts recognition.
        updateStepView();

        // The info panel stays visible until the do-not-show button stores the flag, and after
        // that it is hidden on every later launch.
        voiceInfoLayout.setVisibility(AppDataMgr.getInstance().isShownVoiceInfoLayout() ? View.GONE : View.VISIBLE);
    }

    private void initListener() {

        voiceMicView.setListener(this);
        voiceRetryBtn.setOnClickListener(this);
        voiceApplyBtn.setOnClickListener(this);
        doNotShowBtn.setOnClickListener(this);

        pinNumberView.setPinNumberListener(new PinNumberView.OnPinNumberListener() {

            @Override
            public void onClickBack() {

            }

            @Override
            public void onResultNumber(String number) {

                if (step == VoiceStep.Step3_Pin_Number) {

                    pinNumber = number;
                    step = VoiceStep.Step4_Confirm_Pin_Number;
                    updateStepView();

                } else if (step == VoiceStep.Step4_Confirm_Pin_Number) {

                    if(pinNumber.equals(number)) {

                        finishRegistration();

                    } else {

                        pinNumberView.setPinNumberInfoTxt(R.string.please_register_pin_number_wrong_txt);
                        pinNumberView.setPinNumberInfoTxtColor(R.color.info_red_color);
                        pinNumberView.initInputNumber();
                    }
                }
            }
        });

        editPinNumberBtn.setOnClickListener(this);
        notEditPinNumberBtn.setOnClickListener(this);

        for(TextView textView : stepTexts) {
            textView.setOnClickListener(this);
        }
    }

    /**
     * A new helper replaces any earlier one on each call; request code 1106 routes the result to
     * the listener below, which is also reached through onRequestPermissionsResult.
     */
    private void requestRecordPermission() {

        permissionHelper = new PermissionHelper(this);
        permissionHelper.setListener(new PermissionHelper.OnPermissionResult() {
            @Override
            public void onAllowed(int requestCode, int permissionState) {

                if (requestCode == 1106) {
                    // The toast appears only for permissionState 2 or 3. The permissionState != 1
                    // test adds nothing beyond that.
                    if (permissionState != PermissionHelper.STATE_ALLOW && (permissionState == PermissionHelper.STATE_DISALLOW || permissionState == PermissionHelper.STATE_DO_NOT_SHOW)) {
                        ToastMsgUtils.showCustom(getBaseContext(), R.string.permission_disallow_msg);
                    }

                    // Removes the package installer's white-list entry that was added after the
                    // request below, once a result for 1106 arrives.
                    if(LockScreenUtil.getInstance().isEnableAllLock()) {
                        AppInfo whiteApp = new AppInfo(Constants.ItemType.WhiteList);
                        whiteApp.setAppPackge("com.google.android.packageinstaller");
                        AppDataMgr.getInstance().removeWhiteApp(whiteApp);
                    }
                }
            }
        });

        permissionHelper.requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 1106);

        // While the all-apps lock is on and not released, the package installer is white-listed so
        // the runtime permission dialog can appear; the callback above removes the entry again.
        if(LockScreenUtil.getInstance().isEnableAllLock() && !LockScreenUtil.getInstance().isReleaseAllLock()) {
            AppInfo whiteApp = new AppInfo(Constants.ItemType.WhiteList);
            whiteApp.setAppPackge("com.google.android.packageinstaller");
            AppDataMgr.getInstance().addWhiteApp(whiteApp);
        }
    }

    @Override
    public void onBackPressed() {

        // Back steps one stage: Step1 leaves the activity, Step4 returns to Step3 (which clears
        // the first PIN and the pad), Step3 returns to listening (which starts a new recognition),
        // and either Step2 stage returns to Step1 and stops the recognizer.
        if(step == VoiceStep.Step1_Voice_Info) {
            super.onBackPressed();

        } else {

            if (step == VoiceStep.Step4_Confirm_Pin_Number) {
                step = VoiceStep.Step3_Pin_Number;
                updateStepView();

            } else if(step == VoiceStep.Step3_Pin_Number) {
                step = VoiceStep.Step2_Voice_Listening;

            } else if(step == VoiceStep.Step2_Voice_Listening || step == VoiceStep.Step2_Voice_Result) {
                step = VoiceStep.Step1_Voice_Info;
                stopSpeechRecognizer();
            }

            updateStepView();
        }
    }

    /**
     * Indicator taps can only move backward or sideways. Forward jumps return early: from
     * Step2_Voice_Result, tapping label 3 does nothing, while label 2 restarts listening and label
     * 1 goes to Step1. Step1 cannot jump to listening, so recognition starts only from the mic
     * button.
     */
    private void goToStep(VoiceStep step) {

        // Tapping the current stage's label is ignored, so the stage is not re-rendered; a
        // re-render would restart recognition or clear the PIN pad.
        if (this.step != step) {

            if((this.step == VoiceStep.Step1_Voice_Info && (step == VoiceStep.Step2_Voice_Listening || step == VoiceStep.Step3_Pin_Number || step == VoiceStep.Step4_Confirm_Pin_Number)) ||
                    (this.step == VoiceStep.Step2_Voice_Listening &&
                            (step == VoiceStep.Step3_Pin_Number || step == VoiceStep.Step4_Confirm_Pin_Number)) ||
                    (this.step == VoiceStep.Step2_Voice_Result &&
                            (step == VoiceStep.Step3_Pin_Number || step == VoiceStep.Step4_Confirm_Pin_Number)) ||
                    (this.step == VoiceStep.Step3_Pin_Number &&
                            step == VoiceStep.Step4_Confirm_Pin_Number)) return;

            this.step = step;

            if(this.step == VoiceStep.Step1_Voice_Info) {
                stopSpeechRecognizer();
            }

            updateStepView();
        }
    }

    /**
     * Rendering has side effects: the listening stage starts a fresh recognizer, and Step3 clears
     * pinNumber and the pad, so each call re-enters the stage from scratch.
     */
    private void updateStepView() {

        if (step == VoiceStep.Step1_Voice_Info) {

            step12Layout.setVisibility(View.VISIBLE);
            step34Layout.setVisibility(View.GONE);

            voiceMicView.setVisibility(View.VISIBLE);
            voiceApplyLayout.setVisibility(View.GONE);

            voiceInfoTxt.setTextSize(16);

            updateStepIndicator(1);
            updateInfoText(1);

            setMicListening(false);

            pinNumberExistShown = false;

        } else if (step == VoiceStep.Step2_Voice_Listening) {

            step12Layout.setVisibility(View.VISIBLE);
            step34Layout.setVisibility(View.GONE);

            voiceMicView.setVisibility(View.VISIBLE);
            voiceApplyLayout.setVisibility(View.GONE);

            voiceInfoTxt.setTextSize(16);

            updateStepIndicator(2);
            updateInfoText(2);

            // startSpeechRecognizer destroys any previous instance first, so re-rendering this
            // stage replaces the recognizer rather than adding another.
            startSpeechRecognizer();

            pinNumberExistShown = false;

        } else if (step == VoiceStep.Step2_Voice_Result) {

            step12Layout.setVisibility(View.VISIBLE);
            step34Layout.setVisibility(View.GONE);

            voiceMicView.setVisibility(View.GONE);
            voiceApplyLayout.setVisibility(View.VISIBLE);

            voiceInfoTxt.setTextSize(22);

            updateStepIndicator(2);
            updateInfoText(3);

            setMicListening(false);

            pinNumberExistShown = false;

        } else if (step == VoiceStep.Step3_Pin_Number) {

            step12Layout.setVisibility(View.GONE);
            step34Layout.setVisibility(View.VISIBLE);

            pinNumberExistLayout.setVisibility(View.GONE);

            pinNumberView.initInputNumber();

            pinNumber = null;
            pinNumberView.setPinNumberInfoTxt(R.string.please_register_pin_number_txt);

            // Shown only when a PIN is already stored, and only on the first Step3 render of this
            // pass. Edit hides the prompt so a new PIN can be typed; not-edit finishes with
            // pinNumber still null, which keeps the stored PIN.
            if (!TextUtils.isEmpty(AppDataMgr.getInstance().getLockValuePinNumber()) && (pinNumberExistShown == false)) {

                pinNumberExistLayout.setVisibility(View.VISIBLE);
                pinNumberExistShown = true;
            }

            // Resets the info color, because a Step4 mismatch may have left it red before back
            // returned here.
            pinNumberView.setPinNumberInfoTxtColor(R.color.black);

            updateStepIndicator(3);

        } else if (step == VoiceStep.Step4_Confirm_Pin_Number) {

            step12Layout.setVisibility(View.GONE);
            step34Layout.setVisibility(View.VISIBLE);

            pinNumberView.setPinNumberInfoTxt(R.string.please_register_pin_number_again_txt);
            pinNumberView.setPinNumberInfoTxtColor(R.color.black);

            pinNumberView.initInputNumber();

            updateStepIndicator(4);
        }
    }

    /**
     * The indicator number is 1-based and idx follows the label position; for example, step 3
     * makes stepTexts[2] black and bold and the other three grey and normal.
     */
    private void updateStepIndicator(int step) {

        int idx = 1;

        for(TextView textView : stepTexts) {

            if(step == idx) {
                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setTypeface(null, Typeface.BOLD);

            } else {
                textView.setTextColor(getResources().getColor(R.color.lock_setting_step_disable_color));
                textView.setTypeface(null, Typeface.NORMAL);
            }

            idx++;
        }
    }

    /**
     * Key 3 is the result stage, not indicator 3: it shows the recognized phrase in quotes instead
     * of a fixed string.
     */
    private void updateInfoText(int step) {

        if (step == 1) {
            voiceInfoTxt.setText(R.string.voice_step_1_info_txt);
            voiceInfoTxt2.setText(R.string.voice_step_1_info_txt2);

        } else if (step == 2) {
            voiceInfoTxt.setText(R.string.voice_step_2_info_txt);
            voiceInfoTxt2.setText(R.string.voice_step_2_info_txt2);

        } else if (step == 3) {
            voiceInfoTxt.setText("\"" + recognizedText + "\"");
            voiceInfoTxt2.setText(R.string.voice_step_2_2_info_txt);
        }
    }

    private void setMicListening(boolean listening) {
        voiceMicView.setListeningMode(listening);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch (id) {
            case R.id.voice_retry_btn :
                // Retry re-enters listening, which starts a new recognition and replaces the shown
                // phrase once results arrive.
                step = VoiceStep.Step2_Voice_Listening;
                updateStepView();
                break;

            case R.id.voice_apply_btn :
                // Accepting keeps recognizedText and moves on to PIN entry, which resets
                // pinNumber.
                step = VoiceStep.Step3_Pin_Number;
                updateStepView();
                break;

            case R.id.do_not_show_btn :
                // The flag is saved before the panel is hidden, so initView keeps the panel hidden
                // on later launches.
                AppDataMgr.getInstance().setShownVoiceInfoLayout(true);
                voiceInfoLayout.setVisibility(View.GONE);
                break;

            case R.id.edit_pin_number_btn :
                pinNumberExistLayout.setVisibility(View.GONE);
                break;

            case R.id.not_edit_pin_number_btn :
                // Finishes only when a phrase was recognized; pinNumber is null at this point, so
                // finishRegistration leaves the stored PIN unchanged.
                if(!TextUtils.isEmpty(recognizedText)) {
                    finishRegistration();
                }
                break;

            case R.id.step1_txt:
                goToStep(VoiceStep.Step1_Voice_Info);
                break;
            case R.id.step2_txt:
                goToStep(VoiceStep.Step2_Voice_Listening);
                break;
            case R.id.step3_txt:
                goToStep(VoiceStep.Step3_Pin_Number);
                break;
            case R.id.step4_txt:
                goToStep(VoiceStep.Step4_Confirm_Pin_Number);
                break;
        }
    }

    /**
     * Saves the phrase and locale, stores the PIN only when a new one was entered, turns the voice
     * lock on and returns RESULT_OK to the caller.
     */
    private void finishRegistration() {

        AppDataMgr.getInstance().setLockValueVoice(recognizedText, languageCountry);
        if (!TextUtils.isEmpty(pinNumber)) {
            AppDataMgr.getInstance().setLockValuePinNumber(pinNumber);
        }

        AppDataMgr.getInstance().setEnableVoiceLock(true);

        setResult(RESULT_OK);
        finish();
        ToastMsgUtils.showCustom(getBaseContext(), R.string.complete_lock_setting_msg);
    }

    @Override
    public void onClickMicBtn() {

        // A tap while listening is ignored, so a running recognition is not restarted.
        if (step == VoiceStep.Step2_Voice_Listening) {
            Logger.d(TAG, "Already voice listening.");
            return;

        } else {

            //음성권한 여부 확인
            if(!PermissionUtil.isGrantedRecordAudio(this)) {
                // When permission is missing, the tap only requests it and the stage does not
                // change, so the user must tap again after granting.
                requestRecordPermission();

            } else {
                step = VoiceStep.Step2_Voice_Listening;
                updateStepView();
            }
        }
    }

    // stt
    private void startSpeechRecognizer() {
        try {
            // 언어-국가 형식 (예: ko-KR)
            languageCountry = Utils.getSystemLanguage(this) + "-" + Utils.getCountry(this);

            //음성인식 intent 생성
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCountry);

            // Tears down the old recognizer before the field is overwritten, so no earlier
            // instance keeps listening unreferenced.
            stopSpeechRecognizer();
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            speechRecognizer.setRecognitionListener(recognitionListener);

            //stt start
            speechRecognizer.startListening(intent);
        } catch (SecurityException e) {
            // A missing record-audio permission here leaves the stage at listening and only shows
            // a toast.
            e.printStackTrace();
            ToastMsgUtils.showCustom(this, R.string.check_permission_msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopSpeechRecognizer() {
        try
        {
            // The field stays null until the first start, so a stop on destroy or back before any
            // recognition does nothing.
            if (speechRecognizer != null) {
                speechRecognizer.stopListening();
                speechRecognizer.destroy();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private RecognitionListener recognitionListener = new RecognitionListener() {

        @Override
        public void onReadyForSpeech(Bundle params) {
            Logger.d(TAG,"[stt] onReadyForSpeech() ");
            // The mic switches to its listening look only once the recognizer is ready, not when
            // the stage changes.
            setMicListening(true);
        }

        @Override
        public void onBeginningOfSpeech() {
            Logger.d(TAG,"[stt] onBeginningOfSpeech() ");
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            Logger.d(TAG,"[stt] onBufferReceived() " + buffer.toString());
        }

        @Override
        public void onEndOfSpeech() {
            Logger.d(TAG,"[stt] onEndOfSpeech() ");
        }

        @Override
        public void onError(int error) {
            Logger.d(TAG,"[stt] onError() " + error);

            // Every error returns to Step1, which also stops the mic animation; only a timeout or
            // no-match adds a failure toast.
            if(error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {// 권한이 없는 경우

                step = VoiceStep.Step1_Voice_Info;
                updateStepView();

            } else if(error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || error == SpeechRecognizer.ERROR_NO_MATCH) {

                step = VoiceStep.Step1_Voice_Info;
                updateStepView();
                ToastMsgUtils.showCustom(getBaseContext(), R.string.voice_fail_lock_info_msg2);

            } else {

                step = VoiceStep.Step1_Voice_Info;
                updateStepView();
            }

            setMicListening(false);
        }

        @Override
        public void onResults(Bundle results) {
            // Only the first alternative is used, and it is taken as the recognized phrase.
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            String[] texts = new String[matches.size()];
            matches.toArray(texts);

            recognizedText = texts[0];
            Logger.d(TAG,"[stt] onResults() " + recognizedText);

            // Accepts phrases of at least two characters and at most five words; for example,
            // "open the door please" (4 words) is accepted, "a" is rejected and a six-word phrase
            // is rejected, each rejection returning to Step1 with a toast.
            if(!TextUtils.isEmpty(recognizedText) && recognizedText.length() >= 2) { // 2글자 이상만 인식되게끔

                // Splits on single spaces, so two spaces in a row produce an empty element that
                // also counts toward the five-word limit.
                String[] words = recognizedText.split(" ");

                if(words.length > 5) { // 단어가 5개를 넘으면 등록 불가

                    ToastMsgUtils.showCustom(getBaseContext(), R.string.voice_fail_register_msg);

                    step = VoiceStep.Step1_Voice_Info;
                    updateStepView();
                    return;

                } else {

                    step = VoiceStep.Step2_Voice_Result;
                    updateStepView();
                }

            } else {

                ToastMsgUtils.showCustom(getBaseContext(), R.string.voice_fail_register_msg);

                step = VoiceStep.Step1_Voice_Info;
                updateStepView();
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            Logger.d(TAG,"[stt] onPartialResults() ");
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Logger.d(TAG,"[stt] onEvent() " + eventType);
        }
    };
}
