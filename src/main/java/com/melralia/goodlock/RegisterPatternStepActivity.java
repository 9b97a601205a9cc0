/*
 * Runs a four-step lock setup screen (pattern, pattern confirmation, PIN, PIN confirmation), with
 * currentStep as the shared state that decides which layout, header highlight and prompt
 * updateStepView shows. The register_type intent extra picks the mode, and Edit_Pin_Number starts
 * directly at the PIN step with the step header hidden. The step 3 to step 4 move happens in the
 * PinNumberView result callback, while the back key and the step labels only move to earlier
 * steps. When the confirmation PIN matches, or when the user keeps an existing PIN, values go to
 * AppDataMgr, pattern lock is enabled and the activity finishes with RESULT_OK.
 */
package com.melralia.goodlock;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.view.PinNumberView;

/**
 잠금화면 패턴 설정
 */
public class RegisterPatternStepActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Steps in the order the user walks them; setStep relies on this order, and step N is drawn by
     * stepTextViews[N-1].
     */
    static enum RegisterStep{
        Step1_Pattern,
        Step2_Confirm_Pattern,
        Step3_Pin_Number,
        Step4_Confirm_Pin_Number
    }
    /**
     * Init walks all four steps; Edit_Pin_Number starts at Step3_Pin_Number (see initView) and
     * lets the back key leave from there.
     */
    enum RegisterType{
        Init,
        Edit_Pin_Number
    }

    /**
     * Position in the flow, read by every handler to decide what the screen shows and what a PIN
     * result means.
     */
    private RegisterStep currentStep = RegisterStep.Step1_Pattern;
    private RegisterType registerType = RegisterType.Init;

    /**
     * Pattern written to AppDataMgr together with the PIN; the keep-existing-PIN button does
     * nothing while it is empty.
     */
    private String patternValue;
    /**
     * First PIN entered at step 3, compared with the step-4 entry; reset to null each time step 3
     * is drawn.
     */
    private String pinNumber;

    private LinearLayout stepTopLayout;
    private RelativeLayout patternLayout;
    private TextView patternInfoTxt;

    private FrameLayout pinLayout;
    private PinNumberView pinNumberView;

    private FrameLayout pinNumberExistLayout;
    private Button editPinNumberBtn;
    private Button notEditPinNumberBtn;

    private TextView[] stepTextViews;
    /**
     * Set once the existing-PIN layer has been shown during a visit to step 3, so coming back from
     * step 4 does not show it again; cleared on steps 1 and 2.
     */
    private boolean pinNumberExistShown = false;

    private Handler handler;
    /**
     * Removed from handler by cancelPendingCallbacks when the activity is destroyed.
     */
    private Runnable pendingRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_pattern_step);

        // initValue must run first because initView picks the starting step from registerType, and
        // initListener needs the views found by initView. Any exception is only printed, leaving
        // the screen partly set up.
        try {
            initValue();
            initView();
            initListener();
        }catch (Exception e){
			e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued pendingRunnable so it cannot run against a destroyed activity.
        cancelPendingCallbacks();
    }

    /**
     * Only moves backward: a target later than currentStep is ignored and the same step does
     * nothing. E.g. on Step2, tapping step 4 returns at once, while tapping step 1 sets Step1 and
     * redraws.
     */
    private void setStep(RegisterStep step){
        if(currentStep != step) {
            if (currentStep == RegisterStep.Step1_Pattern) {
                if (step == RegisterStep.Step2_Confirm_Pattern ||
                        step == RegisterStep.Step3_Pin_Number ||
                        step == RegisterStep.Step4_Confirm_Pin_Number) {
                    return;
                }
            }else if (currentStep == RegisterStep.Step2_Confirm_Pattern) {
                if (step == RegisterStep.Step3_Pin_Number ||
                        step == RegisterStep.Step4_Confirm_Pin_Number) {
                    return;
                }
            }else if (currentStep == RegisterStep.Step3_Pin_Number) {
                if (step == RegisterStep.Step4_Confirm_Pin_Number) {
                    return;
                }
            }

            currentStep = step;

            updateStepView();
        }
    }

    private void cancelPendingCallbacks() {
        // Skipped while handler is null.
        if(handler != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    /**
     * Values 1 to 4 pick the register, edit, repeat and mismatch prompts; any other value keeps
     * the current text but still restyles it below.
     */
    private void showPatternInfo(int nPatternStep){
        if(nPatternStep == 1){
            patternInfoTxt.setText(R.string.please_register_pattern_txt);
        }else if(nPatternStep == 2){
            patternInfoTxt.setText(R.string.please_edit_pattern_txt);
        }else if(nPatternStep == 3){
            patternInfoTxt.setText(R.string.please_register_pattern_again_txt);
        }else if(nPatternStep == 4){
            patternInfoTxt.setText(R.string.please_register_pattern_wrong_txt);
        }

        // Reads back the resolved string so the part before the first newline can be shrunk; e.g.
        // "AB\nCD" gives nFind 2 and the span covers "AB". Text without a newline keeps its plain
        // style.
        String text = patternInfoTxt.getText().toString();
        int nFind = text.indexOf("\n");

        if(nFind != -1){
            SpannableStringBuilder sb = new SpannableStringBuilder(text);

            // The true flag makes 12 a dip size rather than pixels.
            AbsoluteSizeSpan abs = new AbsoluteSizeSpan(12, true);
            sb.setSpan(abs, 0, nFind, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            patternInfoTxt.setText(sb);
        }
    }
    /**
     * nStep is 1-based: with nStep 3 the third label turns black and bold and the others get the
     * disabled color and normal weight; a value outside 1 to 4 greys all of them.
     */
    private void highlightStep(int nStep){
        int nLoop = 1;
        for(TextView textView : stepTextViews){
            if(nStep == nLoop){
                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setTypeface(null, Typeface.BOLD);
            }else{
                textView.setTextColor(getResources().getColor(R.color.lock_setting_step_disable_color));
                textView.setTypeface(null, Typeface.NORMAL);
            }

            ++nLoop;
        }
    }

    /**
     * Steps 1 and 2 share patternLayout, steps 3 and 4 share pinLayout, and each branch resets its
     * prompt and header highlight.
     */
    private void updateStepView(){
        if(currentStep == RegisterStep.Step1_Pattern){
            patternLayout.setVisibility(View.VISIBLE);
            pinLayout.setVisibility(View.GONE);

            highlightStep(1);
            // Init gets the register prompt; any other registerType gets the edit prompt.
            showPatternInfo(registerType == RegisterType.Init ? 1 : 2);

            // Leaving the PIN steps clears the flag, so the existing-PIN layer can appear again on
            // the next arrival at step 3.
            pinNumberExistShown = false;

        }else if(currentStep == RegisterStep.Step2_Confirm_Pattern){
            patternLayout.setVisibility(View.VISIBLE);
            pinLayout.setVisibility(View.GONE);

            highlightStep(2);
            showPatternInfo(3);

            pinNumberExistShown = false;

        }else if(currentStep == RegisterStep.Step3_Pin_Number){
            patternLayout.setVisibility(View.GONE);
            pinLayout.setVisibility(View.VISIBLE);
            // Hidden first, then shown below only if a stored PIN exists and the layer was not yet
            // shown on this visit.
            pinNumberExistLayout.setVisibility(View.GONE);
            pinNumberView.initInputNumber();
            // Entering step 3 discards any earlier first entry, so step 4 compares against a PIN
            // typed after this reset.
            pinNumber = null;

            if(registerType == RegisterType.Init) {
                pinNumberView.setPinNumberInfoTxt(R.string.please_register_pin_number_txt);

                //기존 PIN 설정값이 있으면 수정/유지 레이어를 보여줌
                if(!TextUtils.isEmpty(AppDataMgr.getInstance().getLockValuePinNumber())) {
                    if(!pinNumberExistShown){
                        pinNumberExistLayout.setVisibility(View.VISIBLE);
                        pinNumberExistShown = true;
                    }
                }

            }else if(registerType == RegisterType.Edit_Pin_Number){
                pinNumberView.setPinNumberInfoTxt(R.string.please_eidt_pin_number_txt);
            }

            pinNumberView.setPinNumberInfoTxtColor(R.color.black);
            highlightStep(3);

        }else if(currentStep == RegisterStep.Step4_Confirm_Pin_Number){
            patternLayout.setVisibility(View.GONE);
            pinLayout.setVisibility(View.VISIBLE);

            pinNumberView.setPinNumberInfoTxt(R.string.please_register_pin_number_again_txt);
            pinNumberView.setPinNumberInfoTxtColor(R.color.black);
            // Clears the digits typed at step 3 so the confirmation starts empty.
            pinNumberView.initInputNumber();

            highlightStep(4);
        }
    }

    private void initListener(){
        pinNumberView.setPinNumberListener(new PinNumberView.OnPinNumberListener() {
            @Override
            public void onResultNumber(String number) {

                // Step 3 to 4 is set directly rather than through setStep, which refuses forward
                // moves.
                if(currentStep == RegisterStep.Step3_Pin_Number){
                    pinNumber = number;

                    currentStep = RegisterStep.Step4_Confirm_Pin_Number;
                    updateStepView();

                }else if(currentStep == RegisterStep.Step4_Confirm_Pin_Number){
                    // Step 4 is reached only from the step-3 branch above, which sets pinNumber,
                    // so it is not null here.
                    if(pinNumber.equals(number)){
                        // Pattern, PIN and the enable flag are stored before finish, so the caller
                        // gets RESULT_OK with the values saved.
                        AppDataMgr.getInstance().setLockValuePattern(patternValue);
                        AppDataMgr.getInstance().setLockValuePinNumber(pinNumber);
                        AppDataMgr.getInstance().setEnablePatternLock(true);

                        setResult(RESULT_OK);
                        finish();

                        if(registerType == RegisterType.Init){
                            ToastMsgUtils.showCustom(getBaseContext(), R.string.complete_lock_setting_msg);
                        }else if(registerType == RegisterType.Edit_Pin_Number){
                            ToastMsgUtils.showCustom(getBaseContext(), R.string.updated_msg);
                        }

                    }else{
                        // On a mismatch the user stays on step 4 with the first PIN kept; the
                        // prompt turns red and the input is cleared.
                        pinNumberView.setPinNumberInfoTxt(R.string.please_register_pin_number_wrong_txt);
                        pinNumberView.setPinNumberInfoTxtColor(R.color.info_red_color);
                        pinNumberView.initInputNumber();
                    }
                }
            }

            @Override
            public void onClickBack() {
            }
        });

        // Both existing-PIN buttons and the four step labels are handled in onClick.
        editPinNumberBtn.setOnClickListener(this);
        notEditPinNumberBtn.setOnClickListener(this);
        for(TextView textView : stepTextViews){
            textView.setOnClickListener(this);
        }
    }

    private void initValue(){
        // The caller's register_type extra sets the mode that initView and updateStepView branch
        // on.
        registerType = (RegisterType)getIntent().getSerializableExtra("register_type");
    }

    @Override
    protected void initView(){
        super.initView();

        stepTopLayout = findViewById(R.id.step_top_layout);
        // The shared header holds two variants; this screen shows the lock-setting one.
        stepTopLayout.findViewById(R.id.lock_setting_layout).setVisibility(View.VISIBLE);
        stepTopLayout.findViewById(R.id.chang_pw_layout).setVisibility(View.GONE);
        // Index i holds the label for step i+1, the order highlightStep walks.
        stepTextViews = new TextView[4];
        stepTextViews[0] = findViewById(R.id.step1_txt);
        stepTextViews[1] = findViewById(R.id.step2_txt);
        stepTextViews[2] = findViewById(R.id.step3_txt);
        stepTextViews[3] = findViewById(R.id.step4_txt);

        patternLayout = findViewById(R.id.register_pattern_step_1_and_2_layout);
        patternInfoTxt = findViewById(R.id.pattern_info_txt);

        pinLayout = findViewById(R.id.register_pattern_step_3_and_4_layout);
        pinNumberView = findViewById(R.id.pin_number_view);

        pinNumberExistLayout = findViewById(R.id.pin_number_exist_layout);
        editPinNumberBtn = findViewById(R.id.edit_pin_number_btn);
        notEditPinNumberBtn = findViewById(R.id.not_edit_pin_number_btn);

        pinNumberView.showCloseBtn(false); //PIN 설정 시 각 단계마다 닫기 버튼은 활성화하지 않음.

        // Editing only the PIN skips the pattern steps and the step header.
        if(registerType == RegisterType.Edit_Pin_Number){
            currentStep = RegisterStep.Step3_Pin_Number;
            stepTopLayout.setVisibility(View.GONE);
        }

        updateStepView();
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen from the first step of its mode: step 1, or step 3 when only the PIN
        // is edited; anywhere else the back key goes one step back.
        if(currentStep == RegisterStep.Step1_Pattern ||
                (registerType == RegisterType.Edit_Pin_Number && currentStep == RegisterStep.Step3_Pin_Number)){
            super.onBackPressed();
        }else{
            if(currentStep == RegisterStep.Step4_Confirm_Pin_Number){
                // Redrawing step 3 clears pinNumber, so the PIN must be entered twice again.
                currentStep = RegisterStep.Step3_Pin_Number;
                updateStepView();
            }else if(currentStep == RegisterStep.Step3_Pin_Number){
                currentStep = RegisterStep.Step2_Confirm_Pattern;
            }else if(currentStep == RegisterStep.Step2_Confirm_Pattern){
                currentStep = RegisterStep.Step1_Pattern;
            }

            updateStepView();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Step labels go through setStep, so tapping a step later than the current one does
            // nothing.
            case R.id.step1_txt:
                setStep(RegisterStep.Step1_Pattern);
                break;
            case R.id.step2_txt:
                setStep(RegisterStep.Step2_Confirm_Pattern);
                break;
            case R.id.step3_txt:
                setStep(RegisterStep.Step3_Pin_Number);
                break;
            case R.id.step4_txt:
                setStep(RegisterStep.Step4_Confirm_Pin_Number);
                break;
            case R.id.edit_pin_number_btn:
                // Hides the existing-PIN layer so a new PIN can be typed at step 3.
                pinNumberExistLayout.setVisibility(View.GONE);
                break;
            case R.id.not_edit_pin_number_btn: {
                // Keeps the stored PIN and saves only the pattern; with an empty patternValue the
                // tap does nothing and the layer stays.
                if(!TextUtils.isEmpty(patternValue)) {
                    AppDataMgr.getInstance().setLockValuePattern(patternValue);
                    AppDataMgr.getInstance().setEnablePatternLock(true);

                    setResult(RESULT_OK);
                    finish();

                    ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                }
                break;
            }
        }
    }
}
