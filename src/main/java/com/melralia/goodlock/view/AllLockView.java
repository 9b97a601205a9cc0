/*
 * Hosts a lock-screen overlay that inflates all_lock_view and switches between a pattern area, a
 * PIN entry view and a voice lock view, reporting taps and unlock results through
 * OnAllLockResultListener. The constructor reads the styled attribute, inflates and looks up the
 * children, applies which lock types AppDataMgr enables, sets default prompts and then wires click
 * listeners. The PIN and voice views are created lazily, added into pinNumberLayout while
 * patternLayout is hidden, and removed and dropped when closed, with viewMode following each
 * switch. The current colorType is kept so sub-views created later are styled to match.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.util.AllLockUtil;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

public class AllLockView extends FrameLayout implements View.OnClickListener{
    private final static String logTag = AllLockView.class.getName();

    /**
     * Callback contract: onSuccess receives PIN or VOICE depending on which sub-view verified the
     * user, onWrong is raised only by a failed voice attempt, onFinish by a tap on the background
     * layout, and the other two by the logo and allow-list taps.
     */
    public interface OnAllLockResultListener{
        void onClickLogo();
        void onClickRegisterWhiteApp();
        void onSuccess(ViewMode viewMode);
        void onWrong();
        void onFinish();

    }

    /**
     * Tracks which input is on screen; PATTERN is the start value and is restored whenever the PIN
     * or voice view is closed.
     */
    public enum ViewMode{
        PATTERN, PIN, VOICE;
    }

    private Context context;

    private FrameLayout mainLayout;
    private RelativeLayout patternLayout;
    private TextView lockReleaseInfoTxt;
    private TextView lockReleaseInfoTxt2;
    private OnAllLockResultListener listener;
    private ViewMode viewMode = ViewMode.PATTERN;
    private FrameLayout pinNumberLayout;
    private Button pinNumberBtn;
    private RelativeLayout logoLayout;
    private LinearLayout whiteAppLayout;

    private VoiceLockView voiceLockView;
    private PinNumberView pinNumberView;

    /**
     * Starts as White; initViews passes it to voiceMicView, and updateColorType replaces it so
     * that sub-views created afterwards use the new scheme.
     */
    private Constants.ColorType colorType = Constants.ColorType.White;
    private VoiceMicView voiceMicView;
    private ImageView logoImg;

    private TextView voiceInfoTxt;
    private TextView voiceInfoTxt2;
    /**
     * Read once from the allLockStyled XML attribute in the constructor and defaults to false.
     */
    private boolean styledFlag = false;

    public AllLockView(Context context) {
        this(context, null);
    }

    /**
     * 전달받은 AttributeSet에서 스타일 플래그 값을 읽는다.(R.styleable.AllLockView);
     */
    public AllLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // With the one-argument constructor attrs is null, so the flag keeps false; the TypedArray
        // is recycled right after reading.
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AllLockView, 0, 0);
            styledFlag = a.getBoolean(R.styleable.AllLockView_allLockStyled, false);
            a.recycle();
        }
        // initViews must come first because bindListeners uses fields that initViews assigns; the
        // reverse order would dereference null views.
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        mainLayout.setOnClickListener(this);
        findViewById(R.id.logo_img).setOnClickListener(this);
        pinNumberBtn.setOnClickListener(this);
        whiteAppLayout.setOnClickListener(this);

        // Tapping the microphone opens the voice lock view in place of the pattern area.
        voiceMicView.setListener(new VoiceMicView.OnVoiceMicListener() {
            @Override
            public void onClickMicBtn() {
                showVoiceLockView(true);
            }
        });
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children here, which is what lets
        // the findViewById calls below resolve.
        View.inflate(context, R.layout.all_lock_view, this);

        mainLayout = (FrameLayout)this.findViewById(R.id.main_layout);
        mainLayout.setBackgroundColor(Utils.getColor(context, R.color.transparent));

        patternLayout = (RelativeLayout)this.findViewById(R.id.pattern_layout);
        pinNumberBtn = (Button)this.findViewById(R.id.pin_number_btn);
        lockReleaseInfoTxt = (TextView)this.findViewById(R.id.lock_release_info_txt);
        lockReleaseInfoTxt2 = (TextView)this.findViewById(R.id.lock_release_info_txt_2);

        pinNumberLayout = (FrameLayout)this.findViewById(R.id.pin_number_layout);
        logoLayout = (RelativeLayout)this.findViewById(R.id.logo_layout);
        logoImg = (ImageView)this.findViewById(R.id.logo_img);
        whiteAppLayout = (LinearLayout)findViewById(R.id.registger_white_app_layout);
        // Optional parts start hidden; callers reveal them with showPinNumberBtn, showLogo,
        // showWhiteAppLayout and showReleaseLockInfoTxt2.
        pinNumberBtn.setVisibility(View.GONE);
        logoLayout.setVisibility(View.GONE);
        whiteAppLayout.setVisibility(View.GONE);
        lockReleaseInfoTxt2.setVisibility(View.GONE);

        voiceMicView = (VoiceMicView)this.findViewById(R.id.voice_mic_view);
        // At this point colorType is still the default White, since updateColorType cannot have
        // run during construction.
        voiceMicView.updateColorType(colorType);

        voiceInfoTxt = (TextView)this.findViewById(R.id.voice_info_txt);
        voiceInfoTxt2 = (TextView)this.findViewById(R.id.voice_info_txt_2);

        // Visibility depends on the pattern and voice flags in AppDataMgr, so the flags must be
        // set before the view is built or updateLockUi called again.
        updateLockUi();

        // 1: 기본 안내 문구
        updatePatternInfo(1);
        updateVoiceInfo();
    }

    private Handler handler;
    private Runnable noopTask = new Runnable() {
        @Override
        public void run() { }
    };

    /**
     * Removes noopTask from handler when the view leaves the window; while handler is null nothing
     * happens.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelPendingCallbacks();
    }
    private void cancelPendingCallbacks() {
        if(handler != null) {
            handler.removeCallbacks(noopTask);
        }
    }
    public ViewMode getViewMode(){
        return viewMode;
    }
    public void hideLogo(){
        logoLayout.setVisibility(GONE);
    }
    /**
     * Resets the pattern prompt to the default text at 0.4 alpha (mode 1).
     */
    public void initPatternView(){
        updatePatternInfo(1);
    }

    /**
     * 클릭 이벤트 처리
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the PIN button is handled locally, the other three targets
        // are forwarded to the listener when one is set.
        switch(v.getId()){
            case R.id.main_layout:{
                Logger.d(logTag, "main_layout click~");
                if(listener!=null){
                    listener.onFinish();
                }
            }
            break;
            case R.id.pin_number_btn:
                Logger.d(logTag, "Pin number btn click~");
                showPinNumberView(true);
                break;
            case R.id.registger_white_app_layout:{
                Logger.d(logTag, "registger_white_app_layout click~");
                if(listener!=null){
                    listener.onClickRegisterWhiteApp();
                }
            }
            break;
            case R.id.logo_img:{
                Logger.d(logTag, "logo_img click~");
                if(listener!=null){
                    listener.onClickLogo();
                }
            }
            break;
        }
    }
    public void setListener(OnAllLockResultListener listener) {
        this.listener = listener;
    }
    public void setLockReleaseInfoTxtSize(float size){
        lockReleaseInfoTxt.setTextSize(size);
    }
    public void showLogo(){
        logoLayout.setVisibility(VISIBLE);
    }

    /**
     * 핀번호 버튼 여백을 조정하고 로고 영역을 노출한다.
     */
    public void showLogoLayout(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)pinNumberBtn.getLayoutParams();
        params.bottomMargin = Utils.getDipValue(context, 50);
        pinNumberBtn.setLayoutParams(params);

        AppDataMgr appDataMgr = AppDataMgr.getInstance();
        if(appDataMgr.isEnablePatternLock()){
            appDataMgr.isEnableVoiceLock();
        }

        showLogo();
    }
    /**
     * Visibility toggle for the PIN button; false uses GONE so it also gives up its layout space.
     */
    public void showPinNumberBtn(boolean flag){
        pinNumberBtn.setVisibility(flag ? VISIBLE : GONE);
    }
    /**
     * Opening adds the PIN view to pinNumberLayout; closing removes it and nulls the reference, so
     * each opening builds a fresh view with empty input and the current colorType. Callers must
     * close before opening again, because addView throws IllegalStateException for a view that
     * already has a parent.
     */
    public void showPinNumberView(boolean flag){
        if(flag){
            // 핀번호 입력모드 노출
            if(pinNumberView==null){
                pinNumberView = new PinNumberView(context);
                pinNumberView.updateColorType(colorType);
                pinNumberView.setPinNumberListener(new PinNumberView.OnPinNumberListener() {
                    @Override
                    public void onClickBack() {
                        showPinNumberView(false);
                    }
                    @Override
                    public void onResultNumber(String number) {
                        // The stored PIN is the receiver of equals, so it must be non-null; the
                        // entered string is compared as-is.
                        if(AppDataMgr.getInstance().getLockValuePinNumber().equals(number)){
                            if(listener!=null){
                                listener.onSuccess(ViewMode.PIN);
                            }
                        }else{
                            if(pinNumberView!=null){
                                // On a mismatch the warning text is shown at full opacity and the
                                // input cleared for another try; the listener is not told about a
                                // wrong PIN.
                                pinNumberView.setPinNumberInfoTxt(R.string.wrong_pin_number_txt);
                                pinNumberView.setPinNumberInfoTxtAlpha(1f);
                                pinNumberView.initInputNumber();
                            }else{
                                Logger.d(logTag, "PinNumberView is null~");
                            }
                        }
                    }
                });
            }
            pinNumberLayout.addView(pinNumberView);
            patternLayout.setVisibility(GONE);
            viewMode = ViewMode.PIN;
            // Resets the pattern prompt so a return to pattern mode shows the default text rather
            // than a stale wrong-pattern message.
            initPatternView();
            pinNumberView.showCloseBtn(false);
            // The PIN prompt starts dimmed at 0.4 and goes to 1 only after a wrong entry.
            pinNumberView.setPinNumberInfoTxtAlpha(0.4f);
        }else{
            // 해당 VIEW 삭제
            pinNumberLayout.removeView(pinNumberView);
            pinNumberView = null;
            patternLayout.setVisibility(View.VISIBLE);
            viewMode = ViewMode.PATTERN;
        }
    }

    /**
     * 잠금 해제 안내 문구2 노출 여부
     */
    public void showReleaseLockInfoTxt2(boolean flag){
        lockReleaseInfoTxt2.setVisibility(flag ? VISIBLE : GONE);
    }

    /**
     * 음성인식 잠금 UI 처리
     */
    public void showVoiceLockView(boolean flag){
        if(flag){
            // 음성인식 잠금 UI 처리
            if(voiceLockView==null){
                voiceLockView = new VoiceLockView(context);
                voiceLockView.updateColorType(colorType);
                voiceLockView.setListener(new VoiceLockView.OnVoiceLockListener() {
                    @Override public void onClickBack() {
                        // Closing returns to the pattern area; when the voice language code has
                        // changed, the logo and second release text are also hidden and the PIN
                        // button shown as the fallback.
                        showVoiceLockView(false);
                        // 언어 설정 예외로 인한 처리..
                        if(AllLockUtil.isChangeVoiceLangCode()){
                            hideLogo();
                            showPinNumberBtn(true);
                            showReleaseLockInfoTxt2(false);
                        }
                    }
                    @Override public void onFail() {
                        // Every failure closes the voice view and offers the PIN button; the toast
                        // and onWrong only happen when the voice language code has not changed.
                        showVoiceLockView(false);
                        hideLogo();
                        showPinNumberBtn(true);
                        // 언어 설정 예외로 인한 처리..
                        if(AllLockUtil.isChangeVoiceLangCode()){

                        }else{
                            ToastMsgUtils.showCustom(context, R.string.voice_fail_lock_info_msg);
                            if(listener!=null){
                                listener.onWrong();
                            }
                        }
                    }
                    @Override public void onSuccess() {
                        if(listener!=null){
                            listener.onSuccess(ViewMode.VOICE);
                        }
                    }
                });
            }
            pinNumberLayout.addView(voiceLockView);
            patternLayout.setVisibility(GONE);
            viewMode = ViewMode.VOICE;
            initPatternView();
        }else{
            pinNumberLayout.removeView(voiceLockView);
            voiceLockView = null;
            patternLayout.setVisibility(View.VISIBLE);
            viewMode = ViewMode.PATTERN;
        }
    }
    public void showWhiteAppLayout(){
        whiteAppLayout.setVisibility(VISIBLE);
    }
    /**
     * 전달받은 ColorType에 적용된 스타일로 UI를 변경한다.
     */
    public void updateColorType(Constants.ColorType colorType) {
        if(colorType == Constants.ColorType.Black){
            this.setBackgroundColor(Utils.getColor(context, R.color.white));
            pinNumberBtn.setTextColor(Utils.getColor(context, R.color.black));
            pinNumberBtn.setBackgroundResource(R.drawable.radius_black_line);
            lockReleaseInfoTxt.setTextColor(Utils.getColor(context, R.color.black));
            lockReleaseInfoTxt.setTextSize(16);
            logoImg.setImageResource(R.drawable.widget_guide_logo2);
            voiceInfoTxt.setTextColor(Utils.getColor(context, R.color.black));
            voiceInfoTxt2.setTextColor(Utils.getColor(context, R.color.black));
        }else if(colorType==Constants.ColorType.White || colorType==Constants.ColorType.White_trans){
            pinNumberBtn.setTextColor(Utils.getColor(context, R.color.white));
            pinNumberBtn.setBackgroundResource(R.drawable.radius_white_line);
            lockReleaseInfoTxt.setTextColor(Utils.getColor(context, R.color.white));
            logoImg.setImageResource(R.drawable.widget_guide_logo);
            voiceInfoTxt.setTextColor(Utils.getColor(context, R.color.white));
            voiceInfoTxt2.setTextColor(Utils.getColor(context, R.color.white));
        }
        // Applied in every branch, so the second voice line always ends at 0.4 opacity.
        voiceInfoTxt2.setAlpha(0.4f);

        voiceMicView.updateColorType(colorType);
        // Stored for sub-views created later; a PIN or voice view already on screen is not
        // restyled here.
        this.colorType = colorType;
    }

    /**
     * Pattern plus voice shows the release text and microphone; pattern only hides all voice
     * parts; voice only hides the release text and shows the voice texts and microphone. With
     * neither enabled no visibility is changed here.
     */
    public void updateLockUi(){
        boolean enablePatternLock = AppDataMgr.getInstance().isEnablePatternLock();
        boolean enableVoiceLock = AppDataMgr.getInstance().isEnableVoiceLock();
        RelativeLayout.LayoutParams params = null;
        //패턴잠금과 음성잠금 모두 설정된 경우
        if(enablePatternLock && enableVoiceLock){
            lockReleaseInfoTxt.setVisibility(View.VISIBLE);
            voiceInfoTxt.setVisibility(View.GONE);
            voiceInfoTxt2.setVisibility(View.GONE);
            voiceMicView.setVisibility(View.VISIBLE);
        }else if(enablePatternLock && !enableVoiceLock){
            lockReleaseInfoTxt.setVisibility(View.VISIBLE);
            voiceInfoTxt.setVisibility(View.GONE);
            voiceInfoTxt2.setVisibility(View.GONE);
            voiceMicView.setVisibility(View.GONE);
        }else if(!enablePatternLock && enableVoiceLock){
            lockReleaseInfoTxt.setVisibility(View.GONE);
            voiceInfoTxt.setVisibility(View.VISIBLE);
            voiceInfoTxt2.setVisibility(View.VISIBLE);
            voiceMicView.setVisibility(View.VISIBLE);

            // In voice-only mode the logo is stacked above the PIN button and the PIN button above
            // the voice text; addRule keeps the rule, so repeated calls set the same anchors
            // again.
            params = (RelativeLayout.LayoutParams)logoLayout.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.pin_number_btn);
            logoLayout.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams)pinNumberBtn.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.voice_info_txt);
            pinNumberBtn.setLayoutParams(params);
        }

        // The microphone uses rectangle mode only when pattern and voice are both enabled.
        boolean rectangleFlag = false;
        if(enablePatternLock && enableVoiceLock){
            rectangleFlag = true;
        }
        voiceMicView.setRectangleMode(rectangleFlag);
    }
    // mode 1: 기본 안내, 2: 잘못된 패턴 안내
    private void updatePatternInfo(int mode){
        if(mode == 1){
            lockReleaseInfoTxt.setText(R.string.please_pattern_txt);
            lockReleaseInfoTxt.setAlpha(0.4f);
        }else if(mode == 2){
            lockReleaseInfoTxt.setText(R.string.wrong_pattern_txt);
            lockReleaseInfoTxt.setAlpha(1f);
        }
        //행간사이 크기 줄이기
        String lockReleaseText = lockReleaseInfoTxt.getText().toString();
        int index = lockReleaseText.indexOf("\n");
        if ( index != -1) {
            SpannableStringBuilder str= new SpannableStringBuilder(lockReleaseText);
            // 작은 글씨로 변경(기준선 이전부분)
            str.setSpan(new AbsoluteSizeSpan(12, true), 0, index, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            lockReleaseInfoTxt.setText(str);
        }
    }

    /**
     * Sets the first-step voice prompts; called once from initViews.
     */
    private void updateVoiceInfo(){
        voiceInfoTxt.setText(R.string.voice_step_1_info_txt);
        voiceInfoTxt2.setText(R.string.voice_step_1_info_txt2);
    }

    public void updateVoiceInfoTxt2(@StringRes int stringId){
        // When the voice language code has changed, the second voice line keeps its current text
        // and the requested string is ignored.
        if(AllLockUtil.isChangeVoiceLangCode()){
            return;
        }
        voiceInfoTxt2.setText(stringId);
    }
}
