/*
 * Shows the app-lock screen with a run tab and a release tab and lets the user pick which apps are
 * locked. selectedRun mirrors AppLockUtil's enabled flag, and startLock and releaseLock change it
 * together with the tab styling, the stored settings and the AppLockService actions. If app lock
 * is enabled at creation, the app list is loaded, the service is started or the usage-access
 * dialog is shown, and the password screen is requested; a non-OK password result closes this
 * screen. The setup steps (1015), the password (1026) and usage-access guidance (1045) all report
 * back through onActivityResult. Tapping an app saves its state in AppLockSharedPrefUtils and
 * informs the service.
 */
package com.melralia.goodlock.appLock;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.adpater.SelectAppLockAdapter;
import com.melralia.goodlock.data.AppLockInfo;
import com.melralia.goodlock.dialog.PackageUsageSettingInfoDialogActivity;
import com.melralia.goodlock.service.AppLockService;
import com.melralia.goodlock.util.AppLockSharedPrefUtils;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.Set;

/**
 * 앱 잠금 설정창 > 앱 잠금 제거, 실행 탭이 있는 화면
 */
public class LockSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    final static String TAG = LockSettingActivity.class.getSimpleName();

    private LinearLayout backLayout;
    private Button settingButton;
    LinearLayout unlockLayout;
    ListView appList;

    private SelectAppLockAdapter adapter;
    private TextView stateText;

    private TextView tipText;
    private Button runButton;
    private Button releaseButton;

    private FrameLayout alertLayout;
    private TextView alertText1;
    private TextView alertText2;
    private CheckBox checkBox;

    Set<AppLockInfo> lockedApps;

    /**
     * Passed to SelectAppLockAdapter by setupAppList; releaseLock empties it when locking is
     * turned off.
     */
    ArrayList<AppLockInfo> appItems;

    private boolean selectedRun = false; // true: 실행 탭을 선택한 상태, false: 제거 탭 선택 상태

    /**
     * Cached from AppLockUtil in initData and read only in onCreate; other methods query the
     * current type again.
     */
    private String lockType = "lock_type_directly"; // 잠금 유형

    /**
     * 시스템 잠금 화면 안내
     */
    final void setAlertVisible (boolean isVisible) {
        // Hiding the overlay also hides its checkbox, which is how onBackPressed tells whether the
        // overlay is open.
        if (isVisible) {
            alertLayout.setVisibility(View.VISIBLE);
        } else {
            alertLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 잠글 앱 선택 해제 처리
     */
    private void saveAppLockState (boolean isSelected, String packageName) {
        // A locked app is stored as a true entry under its package name, while unlocking removes
        // the key rather than storing false; save runs after either change, so each tap is
        // persisted.
        if (isSelected) {
            AppLockSharedPrefUtils.getInstance().put(packageName, true);
        } else {
            AppLockSharedPrefUtils.getInstance().remove(packageName);
        }
        AppLockSharedPrefUtils.getInstance().save();
    }

    private void updateTabs (boolean isTab1) {
        // true highlights the run tab (on background, black bold text) and dims release, false
        // does the reverse; callers pass the new value of selectedRun.
        if (isTab1) {
            runButton.setBackgroundResource(R.drawable.lock_setting_tap_1_on);
            runButton.setTextColor(getResources().getColor(R.color.black));
            runButton.setTypeface(null, Typeface.BOLD);

            releaseButton.setBackgroundResource(R.drawable.lock_setting_tap_2_off);
            releaseButton.setTextColor(getResources().getColor(R.color.common_tab_disable_txt_color));
            releaseButton.setTypeface(null, Typeface.NORMAL);

        } else {
            runButton.setBackgroundResource(R.drawable.lock_setting_tap_1_off);
            runButton.setTextColor(getResources().getColor(R.color.common_tab_disable_txt_color));
            runButton.setTypeface(null, Typeface.NORMAL);

            releaseButton.setBackgroundResource(R.drawable.lock_setting_tap_2_on);
            releaseButton.setTextColor(getResources().getColor(R.color.black));
            releaseButton.setTypeface(null, Typeface.BOLD);
        }
    }

    private void initData () {

        iconSrc = R.drawable.lock_setting_title;
        titleId = R.string.lock_setting_title_txt;

        AppLockUtil.getInstance();
        // The run tab starts selected exactly when app lock is enabled in AppLockUtil.
        selectedRun = AppLockUtil.getInstance().isEnableAppLock();
        lockType = AppLockUtil.getInstance().getLockType();
    }

    private void findViews () {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        settingButton = (Button) findViewById(R.id.lock_setting_setting_btn);
        unlockLayout = (LinearLayout) findViewById(R.id.unlock_layout);
        stateText = (TextView) findViewById(R.id.current_lock_state_txt);

        appList = (ListView) findViewById(R.id.app_list);
        // With no items, the unlock layout holding the tip is shown instead of the list, as
        // happens after releaseLock clears it.
        appList.setEmptyView(unlockLayout);

        alertLayout = (FrameLayout) findViewById(R.id.system_lockscreen_alert_layout);
        alertText1 = (TextView) findViewById(R.id.system_lockscreen_alert_txt1);
        alertText2 = (TextView) findViewById(R.id.system_lockscreen_alert_txt2);
        checkBox = (CheckBox) findViewById(R.id.check_box);

        tipText = (TextView) findViewById(R.id.lock_setting_tip_txt3);

        String underlineText = getString(R.string.lock_setting_empty2_msg3);
        // The tip is underlined so it reads as a link; tapping it calls startLock.
        tipText.setText(Html.fromHtml("<u>" + underlineText + "<u>"));

        runButton = (Button) findViewById(R.id.app_lock_run_btn);
        releaseButton = (Button) findViewById(R.id.app_lock_release_btn);

        // Both updates run here because they need stateText, the alert texts and settingButton to
        // be found already.
        updateStateTexts();
        updateSettingButton();
    }

    private void startConfirmPwActivity () {
        Logger.log(TAG, "dev startConfirmPwActivity()");

        // CLEAR_TOP with SINGLE_TOP reuses an existing password screen in this task instead of
        // stacking another one, and this screen's title icon and text are passed along.
        Intent intent = new Intent(this, LockSettingConfirmPwActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("confirm_pw_title_icon", R.drawable.lock_setting_title);
        intent.putExtra("confirm_pw_title_id", R.string.lock_setting_title_txt);
        startActivityForResult(intent, 1026);
    }

    /**
     * '설정' 버튼 노출 처리
     */
    private void updateSettingButton () {

        boolean isEnable = AppLockUtil.getInstance().isEnableAppLock();
        // The setting button is visible only while app lock is enabled.
        settingButton.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    /**
     * 실행 중 ON/OFF 상태 안내 문구 설정
     */
    private void updateStateTexts () {
        {
            String state1Str = getString(R.string.lock_setting_empty_msg1);
            SpannableStringBuilder builder = new SpannableStringBuilder(state1Str);

            // The colored ranges are fixed character indexes into the localized strings, so
            // editing a string resource moves what gets colored, and each index must stay within
            // the string length or setSpan throws. In Korean the state message is colored from
            // index 2 to its end, in other languages from index 5.
            if (Utils.isKorean(this)) {
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lock_setting_lock_state_color)), 2, state1Str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lock_setting_lock_state_color)), 5, state1Str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            stateText.setText(builder);
        }

        {
            String alertStr1 = getString(R.string.lock_setting_system_lockscreen_alert_msg1); // 주의! TEXT 색상 변경이 있음.
            SpannableStringBuilder alertBuilder1 = new SpannableStringBuilder(alertStr1);

            if (Utils.isKorean(this)) {
                // Only the Korean text colors characters 0 to 15 of the first alert; other
                // languages leave it plain.
                alertBuilder1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_lock_lock_info_color)), 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            alertText1.setText(alertBuilder1);


            String alertStr2 = getString(R.string.lock_setting_system_lockscreen_alert_msg2);
            SpannableStringBuilder alertBuilder2 = new SpannableStringBuilder(alertStr2);

            if (Utils.isKorean(this)) {
                // The second alert text is the clickable one that opens the system lock-screen
                // selection; its colored and underlined range is 17 to 19 in Korean, 33 to the end
                // in English, and no range in other languages.
                alertBuilder2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_lock_lock_info_color)), 17, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                alertBuilder2.setSpan(new UnderlineSpan(), 17, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (Utils.isEnglish(this)) {
                alertBuilder2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_lock_lock_info_color)), 33, alertStr2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 끝 까지
                alertBuilder2.setSpan(new UnderlineSpan(), 33, alertStr2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            alertText2.setText(alertBuilder2);
        }
    }

    private void setListeners () {
        backLayout.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        runButton.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
        tipText.setOnClickListener(this);
        appList.setOnItemClickListener(this);
        alertLayout.setOnClickListener(this);
        alertText2.setOnClickListener(this);
        // 안내 문구 영역을 클릭해도 팝업이 닫히지 않도록 클릭을 소비함
        findViewById(R.id.system_lockscreen_alert_content_layout).setOnClickListener(null);
        // Tapping the no-see row flips the checkbox, which fires the checked-change listener below
        // and stores the choice.
        findViewById(R.id.system_lockscreen_alert_no_see_layout).setOnClickListener(this);

        // onClick has no case for the checkbox; the saved preference comes only from the
        // checked-change listener.
        checkBox.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                Logger.log(TAG, "onCheckedChanged isChecked: " + isChecked);
                // Stores the checked state under is_see_system_lockscreen_alert_msg on every
                // change, whether from a direct tap or from the row.
                SharedpreferenceUtils.getInstance().setValue("is_see_system_lockscreen_alert_msg", isChecked);
            }
        });
    }

    final void noOp () {
        // no operation
    }


    private void releaseLock () {

        // Acts only in the run state, so a second tap on the release tab does nothing. It switches
        // the tab, empties the list, disables and turns off app lock, and stops AppLockService.
        if (selectedRun) {
            updateTabs(false);
            selectedRun = false;

            if (appItems != null) {
                appItems.clear();
            }

            adapter.notifyDataSetChanged();

            AppLockUtil.getInstance().setEnableAppLock(false);
            updateSettingButton();
            AppLockUtil.getInstance().setAppLockOn(false);
            AppLockUtil.getInstance().startAppLockService(this, "action_app_lock_service_stop");

            // The lock type is read fresh from AppLockUtil, not from the cached lockType field.
            if ("lock_type_time".equals(AppLockUtil.getInstance().getLockType())) { // 시간 적용 잠금을 취소한 경우
                AppLockUtil.getInstance().stopLockTimer(this); // 잠금 알람 해제 처리
            }

            // The GoodLock check keeps running when LockScreenUtil reports the lock screen as
            // enabled.
            if (!LockScreenUtil.getInstance().isEnableLockScreen()) {
                Utils.stopGoodLockCheck(this);
            }
        }
    }

    private void startLock () {
        // Ignored when already in the run state. The tab and selectedRun switch before the setup
        // check, so a cancelled setup must switch them back, which onActivityResult does for
        // request 1015.
        if (!selectedRun) {
            updateTabs(true);
            selectedRun = true;

            if (AppLockUtil.getInstance().isInitLockSetting()) { // 이미 설정을 마친 사용자
                AppLockUtil.getInstance().setEnableAppLock(true);
                updateSettingButton();

                loadApps();

                // Starting from this screen resets the lock type to direct locking, then sends the
                // enable action before the service start action.
                AppLockUtil.getInstance().setLockType("lock_type_directly");
                AppLockUtil.getInstance().setAppLockOn(true);

                AppLockUtil.getInstance().startAppLockService(this, "action_app_lock_enable");
                AppLockUtil.getInstance().startAppLockService(this, "action_app_lock_service_start");

            } else { // 설정 전이면 설정 단계 화면으로 이동
                startLockSetup();
            }
        }
    }

    private void loadApps () {

        // A new ListLoadTask is created on each call, including each time locking is turned back
        // on.
        ListLoadTask task = new ListLoadTask(this);
        task.execute();
    }

    final void setupAppList () {
        // Binds a new SelectAppLockAdapter over appItems to the list; adapter is null until this
        // is called.
        adapter = new SelectAppLockAdapter(this, appItems);
        appList.setAdapter(adapter);
    }

    private void openSettings () {
        Intent intent = new Intent(this, LockSettingSettingActivity.class);
        // Marks the launch as coming from the app-lock detail screen and passes on this screen's
        // two origin flags, each defaulting to false.
        intent.putExtra("is_from_app_lock_detail", true);
        intent.putExtra("is_from_app_lock", getIntent().getBooleanExtra("is_from_app_lock", false));
        intent.putExtra("is_from_setting_dialog_of_lockScreen", getIntent().getBooleanExtra("is_from_setting_dialog_of_lockScreen", false));

        startActivity(intent);
    }

    private void startLockSetup () {
        Intent intent = new Intent(this, LockSettingStepActivity.class);
        startActivityForResult(intent, 1015);
    }

    /**
     * 사용 정보 접근 권한 안내 화면 호출
     */
    private void showUsageInfoDialog () {
        Intent intent = new Intent(this, PackageUsageSettingInfoDialogActivity.class);
        startActivityForResult(intent, 1045);
    }

    /**
     * 잠금 서비스 시작 또는 변경 알림
     */
    private void startLockService () {
        // A running AppLockService is told the locked set changed; otherwise the service is
        // started.
        if (Utils.isRunningService(this, AppLockService.class)) {
            AppLockUtil.getInstance().startAppLockService(this, "action_change_app_lock");
        } else {
            AppLockUtil.getInstance().startAppLockService(this, "action_app_lock_service_start");
        }
    }

    @Override
    public void finish() {

        // RESULT_OK is set only when the is_from_setting_dialog_of_lockScreen extra is present and
        // true.
        if (getIntent().hasExtra("is_from_setting_dialog_of_lockScreen")) {
            boolean isSettingDialog = getIntent().getBooleanExtra("is_from_setting_dialog_of_lockScreen", false);
            if (isSettingDialog) {
                setResult(RESULT_OK);
            }
        }

        super.finish();

    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "requestCode: " + requestCode + " , resultCode: " + resultCode);
        if (requestCode == 1015) {
            // A completed setup marks setup as done, enables app lock and turns it on before the
            // service receives its init-data action, then syncs the tab, selectedRun, the app list
            // and the setting button.
            if (resultCode == RESULT_OK) {

                AppLockUtil.getInstance().setInitLockSetting(true);
                AppLockUtil.getInstance().setEnableAppLock(true);
                AppLockUtil.getInstance().setAppLockOn(true);

                AppLockUtil.getInstance().startAppLockService(getBaseContext(), "action_INIT_data");

                // The GoodLock check is launched here only when LockScreenUtil reports the lock
                // screen as disabled.
                if (!LockScreenUtil.getInstance().isEnableLockScreen()) {
                    Utils.launchGoodLockCheck(this);
                }

                updateTabs(true);

                selectedRun = true;

                loadApps();

                updateSettingButton();

            } else {
                // A cancelled setup reverts the run tab that startLock had already selected.
                updateTabs(false);
                selectedRun = false;
            }
        }

        else if (requestCode == 1026) {
            // Any result other than RESULT_OK closes this screen, so the app list stays behind the
            // password.
            if (resultCode != RESULT_OK) {
                this.finish();
            }
        }

        else if (requestCode == 1045) {
            if (resultCode == RESULT_OK) {
                // After usage access is granted: if already running with direct locking the
                // service is started or notified, and if not running, locking starts now as from
                // the run tab.
                if (selectedRun) {
                    if ("lock_type_directly".equals(AppLockUtil.getInstance().getLockType())) {
                        startLockService();
                    }
                } else {
                    startLock();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // isShown is true only while the alert overlay and its parents are visible, so back first
        // closes the overlay and only a later back leaves the screen with RESULT_OK.
        if (checkBox.isShown()) {
            setAlertVisible(false);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.back_layout :
                finish();
                break;

            // The underlined tip starts locking directly, without the usage-access check the run
            // tab makes.
            case R.id.lock_setting_tip_txt3 :
                startLock();
                break;

            case R.id.system_lockscreen_alert_layout :
                setAlertVisible(false);
                break;

            case R.id.system_lockscreen_alert_txt2 :
                LockScreenUtil.getInstance().startSelectSystemLockScreen(getBaseContext());
                setAlertVisible(false);
                break;

            case R.id.system_lockscreen_alert_no_see_layout :
                checkBox.setChecked(!checkBox.isChecked());
                break;

            case R.id.lock_setting_setting_btn :
                openSettings();
                break;

            case R.id.app_lock_run_btn :
                // 사용 정보 접근이 허용된 경우에만 잠금을 실행함
                if (Utils.isGrantedUsageState(getBaseContext())) {
                    startLock();
                } else {
                    showUsageInfoDialog();
                }

                break;

            case R.id.app_lock_release_btn : // 앱 잠금 해제
                releaseLock();
                break;
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "dev onCreate()");

        setContentView(R.layout.activity_lock_setting);

        initData();
        findViews();
        setListeners();

        // The tabs are styled from the enabled state read in initData.
        updateTabs(selectedRun);
        if (selectedRun) {

            // When already enabled, the list is loaded and the service is started for direct
            // locking or the usage-access dialog is shown; the password screen is then requested
            // in either case, and a non-OK result finishes this screen.
            loadApps();

            if (Utils.isGrantedUsageState(getBaseContext())) { // 사용 정보 접근 허용이 되어있는가?

                // '직접적용잠금'일 경우만 호출함.
                if ("lock_type_directly".equals(lockType)) {
                    startLockService();
                }

            } else {
                showUsageInfoDialog();
            }

            startConfirmPwActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "dev onDestroy()");
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        try {
            // Toggles the tapped app, persists its new state and redraws the list before informing
            // the service.
            AppLockInfo appLockItem = (AppLockInfo) adapter.getItem(position);
            appLockItem.setLocked(!appLockItem.isLocked());
            saveAppLockState(appLockItem.isLocked(), appLockItem.getPackageName());
            adapter.notifyDataSetChanged();

            // The type is read again from AppLockUtil rather than from the cached field; direct
            // locking starts the service if needed, while time-based locking only notifies a
            // service that is already running.
            String lockType = AppLockUtil.getInstance().getLockType();
            if ("lock_type_directly".equals(lockType)) {
                startLockService();

            } else if ("lock_type_time".equals(lockType)) {
                if (Utils.isRunningService(this, AppLockService.class)) {// 서비스가 실행 중일 경우만
                    AppLockUtil.getInstance().startAppLockService(this, "action_change_app_lock");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.log(TAG, "dev onRestart()");

    }
}
