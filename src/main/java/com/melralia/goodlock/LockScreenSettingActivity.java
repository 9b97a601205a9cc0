/*
 * Drives the lock screen settings screen: it reads the stored lock type from LockScreenUtil and
 * the flags kept in AppDataMgr, shows the matching layout, and lets the user start, switch or stop
 * the lock and turn pattern or voice locks on or off. onCreate calls initLayout, which binds views
 * in initView, renders them through updateView and then attaches click handlers. When an all-lock
 * is enabled, an AllLockView overlay covers the screen until it is released. Clicks either act at
 * once or open dialogs whose answers return through onEtcButtonClick, and launched screens report
 * back through onActivityResult, keyed by request code. Switching to launcher type runs through
 * selectLauncher and the system home chooser, and previousLauncherInfo and isChangeToFullVersion
 * carry state across that round trip.
 */
package com.melralia.goodlock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.constants.Constants.LockScreenState;
import com.melralia.goodlock.dialog.SelectHomeAfterUnlockLauncherDialogActivity;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.AllLockView;
import com.melralia.goodlock.view.LockscreenSettingFooter;

/**
 * The activity is its own click listener for every button wired in initListener, and onClick
 * dispatches on the view id.
 */
public class LockScreenSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LockScreenSettingActivity.class.getSimpleName();

    // components - layout
    private LinearLayout backLayout;
    private LinearLayout radioLayout; // 런쳐타입 or 일반보안앱타입 설정 layout.

    // components - button
    private ImageButton lockscreenUseOnBtn; // 런쳐타입 사용/런쳐타입 종료 버튼.
    private Button lockscreenStartBtn; // 잠금기능이 비활성화되어 있는 경우 표시되는 시작 버튼.
    private Button versionDescriptionBtn; // 버전별 기능설명 안내 팝업 버튼.

    // components - radio_btn
    private RadioButton launcherTypeRadio; // 라디오 버튼 - Launcher type.
    private RadioButton normalTypeRadio; // 라디오 버튼 - Normal type.

    // components - view
    private FrameLayout pieInfoLayout; // 안드로이드 9(Pie) 이후 버전에서만 사용.
    private FrameLayout lightVersionInfoLayout; // 일반보안앱타입 정보.
    private FrameLayout lockSettingLayout; // all-lock 설정
    private TextView useHomeSelectTxt; // select_home_after_unlock 정보 텍스트.
    private Button useHomeSelectBtn; // select_home_after_unlock 변경 버튼.
    private TextView lightVersionInfoTxt; // 일반보안앱타입 정보 텍스트.
    private LinearLayout addFeatureLayout; // 추가 기능 레이아웃
    private LinearLayout whiteAppListLayout; // white-app-list Layout
    private TextView patternLockToggleTxt; // 패턴보안 설정 토글 버튼.
    private TextView voiceLockToggleTxt; // 음성보안 설정 토글 버튼.
    private TextView lockSettingTitleTxt; // all lock setting title txt.
    private TextView addFeatureTitleTxt; // add feature title txt.
    private TextView patternLockTitleTxt; // pattern lock title txt.
    private TextView patternLockDescriptionTxt; // pattern lock description txt.
    private TextView voiceLockTitleTxt; // voice lock title txt.
    private TextView voiceLockDescriptionTxt; // voice lock description txt.
    private TextView whiteAppListTitleTxt; // WhiteApp 리스트 타이틀.
    private LockscreenSettingFooter settingFooter; // 잠금화면 설정 footer
    private LinearLayout whiteAppInfoLayout;  // white-app-list-info-layout.

    /**
     * Read from the "is_show_white_app_info_popup" intent extra in initValue; when true,
     * initLayout opens the "first_lock_setting" dialog once the views are ready.
     */
    private boolean isShowWhiteAppInfoPopup = false; // First lock-setting.
    /**
     * Set only when the launcher-type radio popup has to send the user through the home chooser.
     * It is consumed and reset when the request 1100 result shows this app as the launcher, where
     * it picks the "changed" toast over the "applied" toast.
     */
    private boolean isChangeToFullVersion; // Launcher 접근권한 체크 후, 런쳐타입 시작.
    /**
     * Captured by selectLauncher before the home chooser opens. It is null when no launcher could
     * be resolved, and onActivityResult then asks the user to pick a home app instead of storing
     * this one.
     */
    private ActivityInfo previousLauncherInfo;
    /**
     * Records the last state rendered by updateView; it is assigned as the last step of every
     * updateView call.
     */
    private LockScreenState currentState;
    /**
     * Full-screen unlock overlay bound in initView; its listener, set in initListener, hides it on
     * success or closes the activity on finish.
     */
    private AllLockView allLockView; // 전체보안 뷰

    /**
     * Bolds a fixed-length prefix of the light-version info text, 24 characters when the device
     * language is Korean and 51 otherwise. The text must hold at least that many characters,
     * because setSpan rejects an end past the string length.
     */
    private void applyBoldToLightVersionInfo() {
        String s = lightVersionInfoTxt.getText().toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        int spanEnd;
        if (Utils.isKorean(this)) {
            spanEnd = 24;
        } else {
            spanEnd = 51;
        }
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lightVersionInfoTxt.setText(ssb);
    }

    /**
     * Inflates the layout and then binds, reads and wires in this order: initListener dereferences
     * the fields that initView fills, so it must run after it. Any exception is printed and
     * swallowed, which leaves the steps after the failing one undone.
     */
    private void initLayout() {
        super.setContentView(R.layout.activity_lockscreen_setting);
        try {
            initValue();
            initView();
            initListener();
            // With an all-lock enabled, the overlay hides the settings until the user passes the
            // lock check.
            if (LockScreenUtil.getInstance().isEnableAllLock()) {
                showAllLockView(true);
            }
            if (isShowWhiteAppInfoPopup) {
                String msg = getString(R.string.first_lock_setting_for_whiteapp_msg);
                String[] msgArr = {msg};
                int[] msgTypeArr = {R.string.close_txt, R.string.do_lock_setting_txt};
                // The button array is {close, do lock setting}; onEtcButtonClick reacts only to
                // index 1, which starts pattern registration.
                showDialog(msgArr, msgTypeArr, "first_lock_setting");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the lock service, redraws the screen as launcher type and persists the run type by
     * its enum name, so the start button can read it back later with valueOf. isShowMessage is
     * true when the user switched from the other type, which selects the "changed to launcher
     * type" toast; otherwise the generic "applied" toast is shown.
     */
    private void startLauncherType(boolean isShowMessage) {
        LockScreenUtil.getInstance().startGoodLockService(this);
        updateView(Constants.LockScreenState.LauncherType);
        AppDataMgr.getInstance().setLockscreenRunType(LockScreenState.LauncherType.toString());
        if (isShowMessage) {
            ToastMsgUtils.showCustom(this, R.string.lockscreen_changed_launcher_type_msg);
        } else {
            ToastMsgUtils.showCustom(this, R.string.lockscreen_apply_toast_msg);
        }
        // RESULT_OK tells the caller that the lock configuration changed.
        setResult(Activity.RESULT_OK);
        sendEvent("lockscreen", "event_type", "Full-version");
    }

    /**
     * Switching to normal type hands the home role back first, then clears both the pattern and
     * the voice lock with their stored values, and only then restarts the service. Normal type
     * thus always runs with no all-lock set, and updateView renders the toggles as off.
     */
    private void startNormalType(boolean isShowMessage) {
        LockScreenUtil.getInstance().releaseLauncher(this);
        AppDataMgr.getInstance().setEnablePatternLock(false);
        AppDataMgr.getInstance().setLockValuePattern("");
        AppDataMgr.getInstance().setEnableVoiceLock(false);
        AppDataMgr.getInstance().setLockValueVoice("", "");
        LockScreenUtil.getInstance().startGoodLockService(this);
        updateView(LockScreenState.NormalType);
        AppDataMgr.getInstance().setLockscreenRunType(LockScreenState.NormalType.toString());
        if (isShowMessage) {
            ToastMsgUtils.showCustom(this, R.string.lockscreen_changed_normal_type_msg);
        } else {
            ToastMsgUtils.showCustom(this, R.string.lockscreen_apply_toast_msg);
        }
        setResult(Activity.RESULT_OK);
        sendEvent("lockscreen", "event_type", "Light-version");
    }

    /**
     * Logs "lockscreen_release" with the mode that unlocked the overlay. Any mode other than
     * pattern, voice or PIN is logged with an empty bundle.
     */
    private void sendReleaseEvent(AllLockView.ViewMode type) {
        FirebaseAnalytics mFirebaseAnalytics = GoodLockApplication.getFirebaseAnalytics();
        Bundle bundle = new Bundle();
        if (type == AllLockView.ViewMode.PATTERN) {
            bundle.putString("event_type", "pattern");
        } else if (type == AllLockView.ViewMode.VOICE) {
            bundle.putString("event_type", "voice");
        } else if (type == AllLockView.ViewMode.PIN) {
            bundle.putString("event_type", "pin");
        }
        mFirebaseAnalytics.logEvent("lockscreen_release", bundle);
    }

    /**
     * Shows the overlay with VISIBLE and removes it from layout with GONE, not INVISIBLE, so it no
     * longer takes space or touches.
     */
    private void showAllLockView(boolean vis) {
        int visible;
        if (vis == true) {
            visible = View.VISIBLE;
        } else {
            visible = View.GONE;
        }
        allLockView.setVisibility(visible);
    }

    /**
     * The Android 9 info box shows only on OS versions from Pie on, and only until the user taps
     * its do-not-show button, which sets the flag this reads.
     */
    private void updatePieInfoLayout() {
        int value;
        if (OSVersion.isAfterP()) {
            if (AppDataMgr.getInstance().isDoNotShowAndroidPieInfo()) {
                value = View.GONE;
            } else {
                value = View.VISIBLE;
            }
        } else {
            value = View.GONE;
        }
        pieInfoLayout.setVisibility(value);
    }

    /**
     * Remembers the current default launcher, then enables the FakeHome and FakeLockScreen
     * components so this app appears as a home candidate, and fires a HOME intent so the system
     * asks which home to use. DONT_KILL_APP keeps this process alive while component states
     * change.
     */
    private void selectLauncher() {
        previousLauncherInfo = Utils.getLauncherActivityInfo(this);

        // FakeHome을 잠시 활성화해 홈 선택 화면을 띄운다.
        PackageManager pm = this.getPackageManager();
        final int disable = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        final int enable = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        ComponentName homeComponentName = new ComponentName(this, FakeHome.class);
        ComponentName lockComponentName = new ComponentName(this, FakeLockScreen.class);
        pm.setComponentEnabledSetting(homeComponentName, enable, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(lockComponentName, enable, PackageManager.DONT_KILL_APP);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Request code 1100 is handled in onActivityResult, which checks whether this app became
        // the launcher.
        safeStartActivityForResult(this, intent, 1100);
        // FakeHome is disabled again as soon as the launch call returns, while FakeLockScreen
        // stays enabled.
        pm.setComponentEnabledSetting(homeComponentName, disable, PackageManager.DONT_KILL_APP);
        // This flag stays set while the chooser is open and is cleared on every 1100 result.
        LockScreenUtil.getInstance().setFromLockScreenSetting(true);
    }

    /**
     * The white-app info box shows only when the user has not dismissed it and a pattern or voice
     * lock is on. When it shows, its top margin is computed after layout so that its bottom edge
     * sits on the white-app list row.
     */
    private void updateWhiteAppInfoLayout() {
        if (AppDataMgr.getInstance().isDoNotShowWhiteAppListInfo()) {
            whiteAppInfoLayout.setVisibility(View.GONE);
        } else {
            // AllLock 설정 이 되었을 때에만 표시.
            if (AppDataMgr.getInstance().isEnablePatternLock() || AppDataMgr.getInstance().isEnableVoiceLock()) {
                whiteAppInfoLayout.setVisibility(View.VISIBLE);
                // Positions read before the first layout pass are zero, so the margin is set
                // inside a global layout callback.
                whiteAppListLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Logger.d(TAG, "abc posY: " + addFeatureLayout.getY());
                        Logger.d(TAG, "abc posY: " + whiteAppListLayout.getY());
                        Logger.d(TAG, "abc white app info height: " + whiteAppInfoLayout.getHeight());
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) whiteAppInfoLayout.getLayoutParams();
                        // For example, with addFeatureLayout at y=800, the list row at y=300
                        // inside it and a box 150 px tall, the top margin becomes 800+300-150 =
                        // 950.
                        layoutParams.topMargin = (int) (addFeatureLayout.getY() + whiteAppListLayout.getY() - whiteAppInfoLayout.getHeight());
                        whiteAppInfoLayout.setLayoutParams(layoutParams);
                        // The callback removes itself after one pass; otherwise changing the
                        // margin would trigger another layout and call it again.
                        whiteAppListLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            } else {
                whiteAppInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the app list in white-list mode, with title and header passed as string resource ids.
     * "is_not_need_all_lock_view" is passed as true, and its OK result (1061) redraws this screen
     * so the app count updates.
     */
    private void startWhiteAppList() {
        Intent intent = new Intent(this, ApplicationListActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing list screen on the task stack instead of
        // stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("screen_type", ApplicationListActivity.ScreenType.WhiteList);
        intent.putExtra("title_txt", R.string.white_app_list_txt);
        intent.putExtra("header_txt", R.string.white_app_list_header_txt);
        intent.putExtra("is_not_need_all_lock_view", true);
        safeStartActivityForResult(this, intent, 1061);
    }

    /**
     * Opens pattern registration; an OK result (1060) redraws the toggles and calls
     * setReleaseAllLock(false).
     */
    private void startRegisterPattern(RegisterPatternStepActivity.RegisterType type) {
        Intent intent = new Intent(this, RegisterPatternStepActivity.class);
        intent.putExtra("register_type", type);
        safeStartActivityForResult(this, intent, 1060);
    }

    /**
     * The voice register activity receives the pattern activity's RegisterType enum; an OK result
     * (1064) is handled the same way as a pattern result.
     */
    private void startRegisterVoice(RegisterPatternStepActivity.RegisterType type) {
        Intent intent = new Intent(this, RegisterVoiceStepActivity.class);
        intent.putExtra("register_type", type);
        safeStartActivityForResult(this, intent, 1064);
    }

    /**
     * Opens the home picker and, when a package is already stored, passes it so the dialog can
     * preselect it. The chosen app name, package and activity return on request 1101 and are saved
     * in onActivityResult.
     */
    private void startSelectHomeAfterUnlock() {
        String prePkgName = SharedpreferenceUtils.getInstance().getStringValue("use_launcher_package_name_after_release_lock");
        Intent intent = new Intent(this, SelectHomeAfterUnlockLauncherDialogActivity.class);
        if (!Utils.getString(prePkgName).isEmpty()) {
            intent.putExtra("use_launcher_package_name_after_release_lock", prePkgName);
        }
        safeStartActivityForResult(this, intent, 1101);
    }

    private void showVersionDescription() {
        Intent intent = new Intent(this, VersionDescriptionDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        safeStartActivity(this, intent);
    }

    /**
     * Renders the whole screen from one LockScreenState: None shows only the start button, while
     * the other states show the stop button, the radio pair and the type-specific section.
     * Afterwards, whatever the state, it redraws the pattern and voice toggles and the white-app
     * title from AppDataMgr. Every change of lock data in this class calls it again.
     */
    private void updateView(LockScreenState viewState) {
        // This lookup is never read in the method.
        LinearLayout parentContent = (LinearLayout) findViewById(R.id.scroll_content_layout);
        if (viewState == LockScreenState.None) {
            lockscreenUseOnBtn.setVisibility(View.GONE);
            lockscreenStartBtn.setVisibility(View.VISIBLE);

            // radio-layout 영역 숨김 처리.
            radioLayout.setVisibility(View.GONE);

            // 잠금종료 관련 정보 숨김.
            pieInfoLayout.setVisibility(View.GONE);
            lightVersionInfoLayout.setVisibility(View.GONE);
            lockSettingLayout.setVisibility(View.GONE);

            // footer padding  처리.
            settingFooter.setPadding(0, Utils.getDipValue(this, 100), 0, Utils.getDipValue(this, 30));

            // 버전별 기능보기 버튼 숨김.
            versionDescriptionBtn.setVisibility(View.GONE);
        } else {
            lockscreenUseOnBtn.setVisibility(View.VISIBLE);
            lockscreenStartBtn.setVisibility(View.GONE);

            // radio-layout 영역 표시 처리.
            radioLayout.setVisibility(View.VISIBLE);

            // 잠금종료 관련 정보 표시.
            updatePieInfoLayout();

            // Only launcher type shows the all-lock settings section with the home-after-unlock
            // text and the white-app info; normal type shows the light-version info in its place.
            if (viewState == LockScreenState.LauncherType) {
                launcherTypeRadio.setChecked(true);
                lockSettingLayout.setVisibility(View.VISIBLE);
                lightVersionInfoLayout.setVisibility(View.GONE);
                updateUseHomeSelectTxt();
                updateWhiteAppInfoLayout(); // white-app-info
            } else {
                normalTypeRadio.setChecked(true);
                lockSettingLayout.setVisibility(View.GONE);
                lightVersionInfoLayout.setVisibility(View.VISIBLE);
            }
            // The radio colours are refreshed after setChecked so that they follow the state just
            // applied.
            updateRadioButtons();

            // footer padding  처리.
            settingFooter.setPadding(0, Utils.getDipValue(this, 120), 0, Utils.getDipValue(this, 100));

            // 버전별 기능보기 버튼 표시.
            versionDescriptionBtn.setVisibility(View.VISIBLE);
        }

        boolean isPatternEnable = AppDataMgr.getInstance().isEnablePatternLock();
        if (isPatternEnable) {
            patternLockToggleTxt.setText(R.string.toggle_on_txt);
            patternLockToggleTxt.setTextColor(Utils.getColor(this, R.color.toggle_on_color));
            patternLockToggleTxt.setBackgroundResource(R.drawable.setting_on_rectangle_radius_stroke);
        } else {
            patternLockToggleTxt.setText(R.string.toggle_off_txt);
            patternLockToggleTxt.setTextColor(Utils.getColor(this, R.color.toggle_off_color));
            patternLockToggleTxt.setBackgroundResource(R.drawable.setting_off_rectangle_radius_stroke);
        }

        boolean isVoiceEnable = AppDataMgr.getInstance().isEnableVoiceLock();
        if (isVoiceEnable) {
            voiceLockToggleTxt.setText(R.string.toggle_on_txt);
            voiceLockToggleTxt.setTextColor(Utils.getColor(this, R.color.toggle_on_color));
            voiceLockToggleTxt.setBackgroundResource(R.drawable.setting_on_rectangle_radius_stroke);
        } else {
            voiceLockToggleTxt.setText(R.string.toggle_off_txt);
            voiceLockToggleTxt.setTextColor(Utils.getColor(this, R.color.toggle_off_color));
            voiceLockToggleTxt.setBackgroundResource(R.drawable.setting_off_rectangle_radius_stroke);
        }

        // The descriptions and the white-app title are greyed out through setEnabled when their
        // lock is off; the white-app title stays enabled while either lock is on.
        patternLockDescriptionTxt.setEnabled(isPatternEnable);
        voiceLockDescriptionTxt.setEnabled(isVoiceEnable);
        whiteAppListTitleTxt.setEnabled(isPatternEnable || isVoiceEnable);

        // With a non-empty white list, the title shows its size, for example "<label> (3)" for
        // three apps; otherwise it shows the plain label.
        if (!Utils.isEmpty(AppDataMgr.getInstance().getWhiteAppList())) {
            int count = AppDataMgr.getInstance().getWhiteAppList().size();
            String txt = getString(R.string.white_app_list_txt) + " " + "(" + count + ")";
            whiteAppListTitleTxt.setText(txt);
        } else {
            whiteAppListTitleTxt.setText(R.string.white_app_list_txt);
        }

        currentState = viewState;
    }

    /**
     * The checked radio gets white text on the blue background and the other gets the base text
     * colour on grey; the two are always styled as opposites.
     */
    private void updateRadioButtons() {
        if (launcherTypeRadio.isChecked()) {
            launcherTypeRadio.setTextColor(Utils.getColor(this, R.color.white));
            normalTypeRadio.setTextColor(Utils.getColor(this, R.color.txt_base_color));
            launcherTypeRadio.setBackgroundResource(R.drawable.radius_blue_bg_23);
            normalTypeRadio.setBackgroundResource(R.drawable.radius_gray_bg_23);
        } else {
            launcherTypeRadio.setTextColor(Utils.getColor(this, R.color.txt_base_color));
            normalTypeRadio.setTextColor(Utils.getColor(this, R.color.white));
            launcherTypeRadio.setBackgroundResource(R.drawable.radius_gray_bg_23);
            normalTypeRadio.setBackgroundResource(R.drawable.radius_blue_bg_23);
        }
    }

    /**
     * Shows the stored home-after-unlock app name, or a "no selection" text when that name is
     * empty.
     */
    private void updateUseHomeSelectTxt() {
        String appName = SharedpreferenceUtils.getInstance().getStringValue("use_launcher_app_name_after_release_lock");
        if (Utils.getString(appName).isEmpty()) {
            useHomeSelectTxt.setText(getString(R.string.no_select_home_after_unlock_txt));
        } else {
            useHomeSelectTxt.setText(appName);
        }
    }

    private void initListener() {
        backLayout.setOnClickListener(this);
        lockscreenUseOnBtn.setOnClickListener(this);
        lockscreenStartBtn.setOnClickListener(this);
        versionDescriptionBtn.setOnClickListener(this);
        launcherTypeRadio.setOnClickListener(this);
        normalTypeRadio.setOnClickListener(this);
        useHomeSelectBtn.setOnClickListener(this);
        findViewById(R.id.pattern_lock_edit_layout).setOnClickListener(this);
        findViewById(R.id.voice_lock_layout).setOnClickListener(this);
        whiteAppListLayout.setOnClickListener(this); // whiteApp list
        patternLockToggleTxt.setOnClickListener(this);
        voiceLockToggleTxt.setOnClickListener(this);

        // Overlay callbacks: success hides the overlay and logs the release mode; a wrong attempt
        // hides the second info line and reveals the PIN button as a fallback; finish closes the
        // settings screen. The logo and register-white-app callbacks do nothing here.
        allLockView.setListener(new AllLockView.OnAllLockResultListener() {
            @Override
            public void onSuccess(AllLockView.ViewMode type) {
                showAllLockView(false);
                sendReleaseEvent(type);
            }

            @Override
            public void onWrong() {
                allLockView.showReleaseLockInfoTxt2(false);
                allLockView.showPinNumberBtn(true);
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onClickLogo() {
            }

            @Override
            public void onClickRegisterWhiteApp() {
            }
        });

        findViewById(R.id.android_pie_version_info_not_show_btn).setOnClickListener(this);
        findViewById(R.id.info_do_not_show_btn_txt).setOnClickListener(this);
        findViewById(R.id.info_register_btn_txt).setOnClickListener(this);
    }

    /**
     * Reads the launch intent; the extra defaults to false when the caller did not set it.
     */
    private void initValue() {
        isShowWhiteAppInfoPopup = getIntent().getBooleanExtra("is_show_white_app_info_popup", false);
    }

    /**
     * Shows an AlertDialogFragment under the given tag. Only "launcher_setting_info" gets a custom
     * layout, whose buttons are wired in onCompleteInflateCustomDialog once it is inflated.
     */
    private void showPopup(String tag) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        if ("launcher_setting_info".equals(tag)) {
            builder.setCustomContentId(R.layout.dialog_launcher_setting_info);
        }
        builder.showDialog(getSupportFragmentManager(), tag);
    }

    /**
     * Binds every view field, styles the overlay black with its logo and second info line, and
     * ends with updateView. The bold span is applied last, after the layout text is in place.
     */
    @Override
    protected void initView() {
        super.initView();
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        radioLayout = (LinearLayout) findViewById(R.id.lockscreen_radio_layout);
        lockscreenUseOnBtn = (ImageButton) findViewById(R.id.lockscreen_use_on_btn);
        lockscreenStartBtn = (Button) findViewById(R.id.lockscreen_start_btn);
        versionDescriptionBtn = (Button) findViewById(R.id.version_description_btn);
        launcherTypeRadio = (RadioButton) findViewById(R.id.radio_1_launcher_type);
        normalTypeRadio = (RadioButton) findViewById(R.id.radio_2_normal_type);
        pieInfoLayout = (FrameLayout) findViewById(R.id.lockscreen_info_for_pie_layout);
        lightVersionInfoLayout = (FrameLayout) findViewById(R.id.lockscreen_info_for_light_version_layout);
        lockSettingLayout = (FrameLayout) findViewById(R.id.lockscreen_lock_setting_layout);
        useHomeSelectTxt = (TextView) findViewById(R.id.use_home_select_txt);
        useHomeSelectBtn = (Button) findViewById(R.id.use_home_select_btn);
        lightVersionInfoTxt = (TextView) findViewById(R.id.lockscreen_light_version_info_txt);
        addFeatureLayout = (LinearLayout) findViewById(R.id.add_feature_layout);
        whiteAppListLayout = (LinearLayout) findViewById(R.id.white_app_list_layout);
        patternLockToggleTxt = (TextView) findViewById(R.id.pattern_lock_setting_toggle_txt);
        voiceLockToggleTxt = (TextView) findViewById(R.id.voice_lock_setting_toggle_txt);
        lockSettingTitleTxt = (TextView) findViewById(R.id.lock_setting_title_txt);
        addFeatureTitleTxt = (TextView) findViewById(R.id.add_feature_title_txt);
        patternLockTitleTxt = (TextView) findViewById(R.id.pattern_lock_title_txt);
        voiceLockTitleTxt = (TextView) findViewById(R.id.voice_lock_title_txt);
        patternLockDescriptionTxt = (TextView) findViewById(R.id.pattern_lock_description_txt);
        voiceLockDescriptionTxt = (TextView) findViewById(R.id.voice_lock_description_txt);
        whiteAppListTitleTxt = (TextView) findViewById(R.id.white_app_list_title_txt);
        settingFooter = (LockscreenSettingFooter) findViewById(R.id.lockscreen_setting_footer);
        whiteAppInfoLayout = (LinearLayout) findViewById(R.id.white_app_list_info_layout);
        allLockView = (AllLockView) findViewById(R.id.all_lock_view);
        allLockView.updateColorType(Constants.ColorType.Black);
        allLockView.updateLockUi();
        allLockView.showReleaseLockInfoTxt2(true);
        allLockView.showLogo();

        // With only a voice lock set, the overlay swaps in a voice-specific info string and hides
        // the second line shown above.
        if (!AppDataMgr.getInstance().isEnablePatternLock() && AppDataMgr.getInstance().isEnableVoiceLock()) {
            allLockView.updateVoiceInfoTxt2(R.string.release_info_2_txt);
            allLockView.showReleaseLockInfoTxt2(false);
        }

        LockScreenState state = LockScreenUtil.getInstance().getLockScreenType(this);
        updateView(state);

        applyBoldToLightVersionInfo();
    }

    /**
     * Dispatches the results of screens launched from here by request code. 1100 is the home
     * chooser, 1101 the home-after-unlock picker, 1060 and 1064 pattern and voice registration,
     * 1061 the white list, and a canceled 1026 result closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, " onActivityResult() requestCode: " + requestCode + " , resultCode: " + resultCode);
        if (requestCode == 1100) {
            String pkgName = Utils.getLauncherPackage(this);
            Logger.d(TAG, " onActivityResult() launcherPackage: " + pkgName);
            // Launcher type starts only if this app is now the default home. If the user chose
            // another home, nothing is started and isChangeToFullVersion keeps its value.
            if (pkgName != null && pkgName.equals(getPackageName())) {
                // With no earlier launcher recorded, the user is asked which home to open after
                // unlock.
                if (previousLauncherInfo == null) {
                    startSelectHomeAfterUnlock();
                } else if (previousLauncherInfo != null) {
                    String appName = this.getPackageManager().getApplicationLabel(previousLauncherInfo.applicationInfo).toString();
                    String pkg = previousLauncherInfo.packageName;
                    String cls = previousLauncherInfo.name;
                    Logger.d(TAG, " previous launcher appname: " + appName);
                    Logger.d(TAG, " previous launcher package: " + pkg);
                    Logger.d(TAG, " previous launcher activity name: " + cls);
                    // The launcher that was default before this app took over is saved as the home
                    // to open after unlock.
                    SharedpreferenceUtils.getInstance().setValue("use_launcher_app_name_after_release_lock", appName);
                    SharedpreferenceUtils.getInstance().setValue("use_launcher_package_name_after_release_lock", pkg);
                    SharedpreferenceUtils.getInstance().setValue("use_launcher_activity_name_after_release_lock", cls);
                }
                startLauncherType(isChangeToFullVersion);
                isChangeToFullVersion = false;
            }
            LockScreenUtil.getInstance().setFromLockScreenSetting(false);
        } else if (requestCode == 1101) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the chosen home's app name, package and activity name from the result
                // intent; data is dereferenced without a check, so this path expects the picker to
                // always attach it on RESULT_OK.
                String appName = data.getStringExtra("use_launcher_app_name_after_release_lock");
                String pkg = data.getStringExtra("use_launcher_package_name_after_release_lock");
                String cls = data.getStringExtra("use_launcher_activity_name_after_release_lock");
                SharedpreferenceUtils.getInstance().setValue("use_launcher_app_name_after_release_lock", appName);
                SharedpreferenceUtils.getInstance().setValue("use_launcher_package_name_after_release_lock", pkg);
                SharedpreferenceUtils.getInstance().setValue("use_launcher_activity_name_after_release_lock", cls);
                updateUseHomeSelectTxt();
            }
        } else if (requestCode == 1060) {
            if (resultCode == Activity.RESULT_OK) {
                updateView(LockScreenUtil.getInstance().getLockScreenType(this));
                // Pattern registration succeeded and the toggles were redrawn; the release flag
                // for the all-lock is then set to false.
                LockScreenUtil.getInstance().setReleaseAllLock(false);
            }
        } else if (requestCode == 1064) {
            if (resultCode == Activity.RESULT_OK) {
                updateView(LockScreenUtil.getInstance().getLockScreenType(this));
                LockScreenUtil.getInstance().setReleaseAllLock(false);
            }
        } else if (requestCode == 1026) {
            // Only a canceled result closes the screen; other results for this code are ignored.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 1061) {
            if (resultCode == Activity.RESULT_OK) {
                updateView(LockScreenUtil.getInstance().getLockScreenType(this));
            }
        }
    }

    /**
     * Routes every click by view id; each case either acts at once, opens another screen or opens
     * a tagged dialog whose answer arrives in onEtcButtonClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.lockscreen_use_on_btn:
                String msg = getString(R.string.not_use_good_lock_txt);
                String detail_msg = getString(R.string.not_use_good_lock_description_txt);
                String[] msgArr = {msg, detail_msg};
                int[] msgTypeArr = {R.string.lock_screen_off_txt};
                // The only button, index 0, stops the lock through the "good_lock_off" branch of
                // onEtcButtonClick.
                showDialog(msgArr, msgTypeArr, "good_lock_off");
                break;
            // Resumes the last stored run type, defaulting to launcher type when none is stored.
            // Launcher type starts at once only when this app is already the default home;
            // otherwise the setup popup leads to selectLauncher. isChangeToFullVersion stays false
            // on this path, so the later toast reads "applied".
            case R.id.lockscreen_start_btn: {
                String runType = AppDataMgr.getInstance().getLockscreenRunType();
                LockScreenState state;
                if (TextUtils.isEmpty(runType)) {
                    state = LockScreenState.LauncherType;
                } else {
                    state = LockScreenState.valueOf(runType);
                    if (state == null) {
                        state = LockScreenState.LauncherType;
                    }
                }

                if (state == LockScreenState.LauncherType) {
                    String pkgname = Utils.getLauncherPackage(this);
                    if (pkgname != null && pkgname.equals(getPackageName())) {
                        startLauncherType(false);
                    } else {
                        showPopup("launcher_setting_info");
                    }
                } else {
                    startNormalType(false);
                }
                break;
            }
            case R.id.radio_1_launcher_type:
                // Tapping the type already running does nothing.
                if (LockScreenUtil.getInstance().getLockScreenType(this) == LockScreenState.LauncherType) {
                    Logger.d(TAG, "Already running.");
                    return;
                }
                // Redraws from the stored type before asking, so the radios keep showing the
                // running type until the user confirms in the dialog.
                updateView(LockScreenUtil.getInstance().getLockScreenType(this));
                String l_msg1 = getString(R.string.lockscreen_change_to_full_version_popup_txt1);
                String l_msg2 = getString(R.string.lockscreen_change_to_full_version_popup_txt2);
                String[] l_msgArr = {l_msg1, l_msg2};
                int[] l_btnArr = {R.string.cancel_txt, R.string.lockscreen_full_version_popup_btn_txt};
                showDialog(l_msgArr, l_btnArr, "full_version_run_popup");
                break;
            case R.id.radio_2_normal_type:
                if (LockScreenUtil.getInstance().getLockScreenType(this) == LockScreenState.NormalType) {
                    Logger.d(TAG, "Already running.");
                    return;
                }
                updateView(LockScreenUtil.getInstance().getLockScreenType(this));
                String n_msg1 = getString(R.string.lockscreen_change_to_light_version_popup_txt1);
                String n_msg2 = getString(R.string.lockscreen_change_to_light_version_popup_txt2);
                String[] n_msgArr = {n_msg1, n_msg2};
                int[] n_btnArr = {R.string.cancel_txt, R.string.lockscreen_light_version_popup_btn_txt};
                showDialog(n_msgArr, n_btnArr, "light_version_run_popup");
                break;
            // Toggle and row share one action: with the lock off, registration opens, but only if
            // the lock screen is already running; with it on, a confirm dialog offers to turn it
            // off.
            case R.id.pattern_lock_setting_toggle_txt:
            case R.id.pattern_lock_edit_layout:
                Logger.d(TAG, "pattern_lock_setting_btn click~");
                if (!AppDataMgr.getInstance().isEnablePatternLock()) {
                    if (!LockScreenUtil.getInstance().isEnableLockScreen()) {
                        ToastMsgUtils.showCustom(this, R.string.first_run_lockscreen_msg);
                        return;
                    }
                    startRegisterPattern(RegisterPatternStepActivity.RegisterType.Init);
                } else {
                    String title = getString(R.string.not_use_pattern_lock_txt);
                    String description = getString(R.string.not_use_lock_description_txt);
                    String[] msgArray = {title, description};
                    int[] typeArray = {R.string.all_lock_off_txt};
                    showDialog(msgArray, typeArray, "pattern_lock_off");
                }
                break;
            case R.id.voice_lock_setting_toggle_txt:
            case R.id.voice_lock_layout:
                Logger.d(TAG, "voice_lock_setting_btn click~");
                if (!AppDataMgr.getInstance().isEnableVoiceLock()) {
                    if (!LockScreenUtil.getInstance().isEnableLockScreen()) {
                        ToastMsgUtils.showCustom(this, R.string.first_run_lockscreen_msg);
                        return;
                    }
                    startRegisterVoice(RegisterPatternStepActivity.RegisterType.Init);
                } else {
                    String title = getString(R.string.not_use_voice_lock_txt);
                    String description = getString(R.string.not_use_lock_description_txt);
                    String[] msgArray = {title, description};
                    int[] typeArray = {R.string.all_lock_off_txt};
                    showDialog(msgArray, typeArray, "voice_lock_off");
                }
                break;
            case R.id.use_home_select_btn:
                Logger.d(TAG, "use home select click~");
                startSelectHomeAfterUnlock();
                break;
            case R.id.white_app_list_layout: {
                // The white list can be edited only after a pattern or voice lock exists;
                // otherwise a toast asks for lock setup first.
                if (!LockScreenUtil.getInstance().isEnableAllLock()) {
                    Logger.d(TAG, "not enable allLock click~");
                    ToastMsgUtils.showCustom(this, R.string.first_run_lock_setting_msg);
                    return;
                }
                startWhiteAppList();
            }
            break;
            case R.id.version_description_btn:
                showVersionDescription();
                break;
            case R.id.android_pie_version_info_not_show_btn:
                AppDataMgr.getInstance().setDoNotShowAndroidPieInfo(true);
                updatePieInfoLayout();
                break;
            case R.id.info_do_not_show_btn_txt:
                Logger.d(TAG, "info_do_not_show_btn_txt click~");
                AppDataMgr.getInstance().setDoNotShowWhiteAppListInfo(true);
                updateWhiteAppInfoLayout();
                break;
            // Opens the white list and also dismisses the info box for good, so it does not show
            // again on return.
            case R.id.info_register_btn_txt:
                Logger.d(TAG, "info_register_btn_txt click~");
                startWhiteAppList();
                AppDataMgr.getInstance().setDoNotShowWhiteAppListInfo(true);
                updateWhiteAppInfoLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Wires the custom buttons of the launcher setup popup once its layout is inflated: OK starts
     * the home chooser through selectLauncher and dismisses the popup, while cancel only dismisses
     * it.
     */
    @Override
    public void onCompleteInflateCustomDialog(View contentView, DialogFragment dialogFragment) {
        super.onCompleteInflateCustomDialog(contentView, dialogFragment);

        if ("launcher_setting_info".equals(dialogFragment.getTag())) {
            TextView okBtn = (TextView) contentView.findViewById(R.id.ok_btn_txt);
            TextView cancelBtn = (TextView) contentView.findViewById(R.id.cancel_btn_txt);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLauncher();
                    dialogFragment.dismiss();
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogFragment.dismiss();
                }
            });
        }
    }

    /**
     * All screen setup runs in initLayout after the base class has been created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    /**
     * Handles dialog buttons by fragment tag. idx is the position in the button array that was
     * passed to showDialog: index 0 for the single-button off dialogs, and index 1 for the confirm
     * button where the array is {cancel, confirm}.
     */
    @Override
    public void onEtcButtonClick(int idx, DialogFragment fragment) {
        super.onEtcButtonClick(idx, fragment);
        String tag = fragment.getTag();
        if ("good_lock_off".equals(tag)) {
            if (idx == 0) {
                // Turning the lock off stops the service, gives up the home role, restores every
                // do-not-show and shown flag to its initial value and clears both locks, then
                // redraws from the type LockScreenUtil now reports.
                LockScreenUtil.getInstance().stopGoodLockService(getBaseContext());
                Utils.releaseLauncher(this);
                AppDataMgr.getInstance().setShownSystemLockInfoPopup(false);
                AppDataMgr.getInstance().setShownWhiteAppListHeader(false);
                AppDataMgr.getInstance().setDoNotShowAndroidPieInfo(false);
                AppDataMgr.getInstance().setDoNotShowWhiteAppListInfo(false);
                AppDataMgr.getInstance().setEnablePatternLock(false);
                AppDataMgr.getInstance().setLockValuePattern("");
                AppDataMgr.getInstance().setEnableVoiceLock(false);
                AppDataMgr.getInstance().setLockValueVoice("", "");
                updateView(LockScreenUtil.getInstance().getLockScreenType(this));
                ToastMsgUtils.showCustom(this, R.string.cover_star_off_txt);
                sendEvent("lockscreen", "event_type", "Off");
            }
        } else if ("pattern_lock_off".equals(tag)) {
            if (idx == 0) {
                AppDataMgr.getInstance().setEnablePatternLock(false);
                AppDataMgr.getInstance().setLockValuePattern("");
                updateView(LockScreenUtil.getInstance().getLockScreenType(this));
            }
        } else if ("voice_lock_off".equals(tag)) {
            if (idx == 0) {
                AppDataMgr.getInstance().setEnableVoiceLock(false);
                AppDataMgr.getInstance().setLockValueVoice("", "");
                updateView(LockScreenUtil.getInstance().getLockScreenType(this));
            }
        } else if ("first_lock_setting".equals(tag)) {
            if (idx == 1) {
                startRegisterPattern(RegisterPatternStepActivity.RegisterType.Init);
            }
        } else if ("light_version_run_popup".equals(tag)) {
            if (idx == 1) {
                startNormalType(true);
            }
        } else if ("full_version_run_popup".equals(tag)) {
            // Only the confirm button, index 1, proceeds.
            if (idx != 1) {
                return;
            }
            String pkgname = Utils.getLauncherPackage(this);
            if (pkgname != null && pkgname.equals(getPackageName())) {
                startLauncherType(true);
            } else {
                // This app is not the default home yet, so the flag is set and the setup popup is
                // shown; the "changed" toast follows once the 1100 result confirms the switch.
                isChangeToFullVersion = true;
                showPopup("launcher_setting_info");
            }
        }
    }

    /**
     * Logs one analytics event carrying a single string parameter, for example "lockscreen" with
     * event_type "Off".
     */
    public void sendEvent(String eventName, String keyName, String keyValue) {
        FirebaseAnalytics mFirebaseAnalytics = GoodLockApplication.getFirebaseAnalytics();
        Bundle bundle = new Bundle();
        bundle.putString(keyName, keyValue);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Writes a log line, then starts the activity for a result with the given request code; a null
     * intent returns without starting anything.
     */
    public static void safeStartActivityForResult(ComponentActivity componentActivity, Intent intent, int i) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        componentActivity.startActivityForResult(intent, i);
    }

    /**
     * Writes a log line, then starts the activity without expecting a result; a null intent is
     * ignored.
     */
    public static void safeStartActivity(Context context, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
