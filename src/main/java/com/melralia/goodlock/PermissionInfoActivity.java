/*
 * Walks the user through the app's missing permissions one step at a time. resolveStep checks the
 * current grants and returns the first step still missing, or null when nothing is missing.
 * updateStep shows the layout for that step, colors part of its text and stores it in currentStep;
 * on null it finishes with RESULT_OK. The buttons either request runtime permissions with request
 * code 1103 or open system settings, and every result path calls resolveStep again. On API 33 and
 * above, a bottom sheet asking for notification permission can appear first, and its answer also
 * leads back to resolveStep.
 */
package com.melralia.goodlock;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

public class PermissionInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PermissionInfoActivity";

    private enum PermissionStep {
        EtcOn,
        EtcOn_Include_Audio,
        CanDrawOn,
        UsageState
    }

    /**
     * Read from the launch intent in initValue. When true, the contact permissions are added both
     * to what resolveStep checks and to what requestMissingPermissions asks for.
     */
    private boolean needContact = false;
    /**
     * Read from preferences in initValue. While false, a missing overlay grant on API 29 and above
     * always yields CanDrawOn; once true, it does so only while the lock screen is enabled.
     */
    private boolean seenFirstRun = false;

    private LinearLayout canDrawOnLayout;
    private LinearLayout etcPermissionLayout;
    private TextView permissionInfoTxt;
    private TextView permissionInfoBelowTxt;
    private TextView etcPermissionInfoSubTitleTxt;
    private Button settingBtn;
    private Button etcPermissionSettingBtn;

    /**
     * Stays null until updateStep receives a non-null step; while it is null, setting_btn clicks
     * do nothing.
     */
    private PermissionStep currentStep;

    /**
     * The text is rebuilt from getText().toString(), which drops any earlier spans, so calling
     * this again recolors the range instead of stacking spans. The offsets are fixed character
     * positions in the current localized strings. If a string becomes shorter than its end offset,
     * setSpan throws IndexOutOfBoundsException.
     */
    private void highlightStepText(PermissionStep step) {
        // 1. 텍스트 스타일 설정 (step에 따라 다른 View 객체 사용)
        String fullText;
        if(step == PermissionStep.CanDrawOn) {
            fullText = permissionInfoTxt.getText().toString();
        } else {
            fullText = etcPermissionInfoSubTitleTxt.getText().toString();
        }

        SpannableStringBuilder spannableString = new SpannableStringBuilder(fullText);

        int startIndex = 0;
        int endIndex = 0;

        // 2. 색상/스타일 적용할 문자열 범위 설정
        if(step == PermissionInfoActivity.PermissionStep.EtcOn) {
            if (Utils.isKorean(this)) {
                startIndex = 13;
                endIndex = spannableString.length();
            } else {
                startIndex = 19;
                endIndex = spannableString.length();
            }
        } else if(step == PermissionStep.CanDrawOn) {
            if (Utils.isKorean(this)) {
                startIndex = 0;
                endIndex = 12 ;
            } else {
                startIndex = 25;
                endIndex = 41;
            }
        } else if(step == PermissionStep.UsageState) {
            if (Utils.isKorean(this)) {
                startIndex = 4;
                endIndex = 16;
            } else {
                startIndex = 26;
                endIndex = 45;
            }
        }

        // 3. 색상/스타일 적용 (CanDrawOn 단계는 초록색)
        if(step == PermissionStep.CanDrawOn) {
            spannableString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.initial_info_green_color)),
                    startIndex,
                    endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            permissionInfoTxt.setText(spannableString);
        } else {
            spannableString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#ffd544")),
                    startIndex,
                    endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            etcPermissionInfoSubTitleTxt.setText(spannableString);
        }

        // Only the overlay step has a second line of text. It gets its own yellow range, which
        // runs to the end of the text for Korean and covers a fixed 51 to 76 otherwise.
        if(step == PermissionStep.CanDrawOn) {
            SpannableStringBuilder spannableBelowTxtString = new SpannableStringBuilder(permissionInfoBelowTxt.getText().toString());
            if (Utils.isKorean(this)) {
                startIndex = 31;
                endIndex = spannableBelowTxtString.length();
            } else {
                startIndex = 51;
                endIndex = 76;
            }
            spannableBelowTxtString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#ffd544")),
                    startIndex,
                    endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            permissionInfoBelowTxt.setText(spannableBelowTxtString);
        }
    }

    /**
     * Returns only CanDrawOn, EtcOn or null. The overlay check comes first, so the
     * runtime-permission step appears only after the overlay is granted or is not required. Both
     * needContact and seenFirstRun must already be set by initValue.
     */
    private PermissionInfoActivity.PermissionStep resolveStep() {
        // 1) overlay permission (API 29+)
        boolean canDraw = PermissionUtil.isGrantedCanDrawOverlays(this);
        if (!seenFirstRun) {
            if (Build.VERSION.SDK_INT >= 29 && !canDraw) {
                return PermissionInfoActivity.PermissionStep.CanDrawOn;
            }
        } else {
            if (LockScreenUtil.getInstance().isEnableLockScreen() && Build.VERSION.SDK_INT >= 29) {
                if (!canDraw){
                    return PermissionInfoActivity.PermissionStep.CanDrawOn;
                }
            }
        }

        // 2) otherwise → ask the rest
        boolean store    = PermissionUtil.isGrantedStorage(this);
        boolean calendar = PermissionUtil.isGrantedReadCalendar(this);
        boolean phoneNumbers = PermissionUtil.isGrantedPhoneNumber(this);

        // Each API band checks a different set. On 33 and above, audio media access replaces
        // storage. From 30 up, phone numbers are also required. Below 30, storage and calendar
        // alone decide the step.
        if (Build.VERSION.SDK_INT >= 33) {
            boolean mediaAudio = PermissionUtil.isGrantedPermission(this, Manifest.permission.READ_MEDIA_AUDIO);
            if (!mediaAudio || !calendar || !phoneNumbers) return PermissionInfoActivity.PermissionStep.EtcOn;

        } else if (Build.VERSION.SDK_INT >= 30) {
            if (!store || !calendar || !phoneNumbers) return PermissionInfoActivity.PermissionStep.EtcOn;

        } else {  // API 29 and lower
            if (!store || !calendar) return PermissionInfoActivity.PermissionStep.EtcOn;
        }

        // 3) contact if needed
        if (needContact) {
            boolean readContact  = PermissionUtil.isGrantedReadContact(this);
            boolean writeContact = PermissionUtil.isGrantedWriteContact(this);
            if (!readContact || !writeContact) {
                return PermissionInfoActivity.PermissionStep.EtcOn;
            }
        }

        // 4) all granted → done
        return null;
    }

    /**
     * Returns true only when at least one permission is still denied and no denied permission
     * would show a rationale. Example: for {A, B} with A granted and B denied with a rationale,
     * the result is false. With both denied and neither showing a rationale, it is true. An empty
     * array leaves allGranted true, so the result is false.
     */
    private boolean isPermanentlyDenied(String[] permissions) {
        boolean allGranted = true;
        boolean noRationale = true;
        for (String p : permissions) {
            if (!PermissionUtil.isGrantedPermission(this, p)) {
                allGranted = false;
                // if any permission DOES show rationale, then it was NOT a "never ask"
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                    noRationale = false;
                }
            }
        }
        // permanently denied only if we haven't all been granted yet
        // AND no permission would show rationale
        return !allGranted && noRationale;
    }

    /**
     * Uses the same request code 1103 for both sets, so onRequestPermissionsResult handles them
     * the same way. The wider set is used only when needContact is true.
     */
    private void requestStepPermissions(String[] needAudioPermissions, String[] audioPermissions) {
        if (!needContact) {
            ActivityCompat.requestPermissions(this, audioPermissions, 1103);
        } else {
            ActivityCompat.requestPermissions(this, needAudioPermissions, 1103);
        }
    }

    /**
     * The sheet is dismissed right away. The system request fires 250 ms later on the main looper.
     * The result of code 1114 re-resolves the step in onRequestPermissionsResult.
     */
    private void requestNotificationPermission(final BottomSheetDialog bottomSheetDialog, View v) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 노티피케이션 권한 부여 시도
                ActivityCompat.requestPermissions(PermissionInfoActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1114);
            }
        }, 250);

        bottomSheetDialog.dismiss();
    }

    /**
     * The stored flag is read in onCreate and onActivityResult, and once it is set the
     * notification sheet is no longer offered.
     */
    private static void disallowNotification(final BottomSheetDialog bottomSheetDialog, View v) {
        AppDataMgr.getInstance().setNoNotificationPermission(true);
        bottomSheetDialog.dismiss();
    }

    private void exitGoodLock(View v) {
        Utils.finishGoodLock(PermissionInfoActivity.this);
    }

    private void openAppDetailsSettings(final BottomSheetDialog bottomSheetDialog, View v) {
        Utils.startInstalledAppDetailsActivity(PermissionInfoActivity.this);
        bottomSheetDialog.dismiss();
    }

    /**
     * The arrays follow the same API bands as resolveStep, and READ_PHONE_STATE is added next to
     * READ_PHONE_NUMBERS. The request is posted 250 ms later through a Handler on the calling
     * thread's looper. Its result arrives in onRequestPermissionsResult under code 1103.
     */
    private void requestMissingPermissions() {
        if (currentStep == PermissionStep.EtcOn) {
            String[] needAudioPermissions;
            String[] audioPermissions;
            if (Build.VERSION.SDK_INT >= 33) {
                needAudioPermissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALENDAR, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE};
                audioPermissions = new String[]{ Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_CALENDAR, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE};
            } else if (Build.VERSION.SDK_INT >= 30) {
                needAudioPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALENDAR, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE};
                audioPermissions = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE};
            } else {
                needAudioPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALENDAR};
                audioPermissions = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR};
            }

            new Handler().postDelayed(() -> requestStepPermissions(needAudioPermissions, audioPermissions), 250L);

        } else if (currentStep == PermissionStep.EtcOn_Include_Audio) {
            String[] needAudioPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALENDAR};
            String[] audioPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR, Manifest.permission.RECORD_AUDIO};
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(PermissionInfoActivity.this, needContact ? needAudioPermissions : audioPermissions, 1103);
                }
            }, 250L);
        }

        // 인스톨러 앱 예외처리 추가
        if(LockScreenUtil.getInstance().isEnableAllLock() && !LockScreenUtil.getInstance().isReleaseAllLock()) {
            AppInfo appInfo = new AppInfo(Constants.ItemType.WhiteList);
            appInfo.setAppPackge("com.google.android.packageinstaller");
            AppDataMgr.getInstance().addWhiteApp(appInfo);
        }
    }

    /**
     * The sheet cannot be cancelled by back or by touching outside it. Skipping the collapsed
     * state and turning off hiding keeps it from being dragged away. The parent container is made
     * transparent so the layout's own background shows through.
     */
    private void showNotificationPermissionSheet() {
        final View noticeSheetDialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_notification_permission, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(noticeSheetDialogView);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.show();
        ((ViewGroup) noticeSheetDialogView.getParent()).setBackgroundColor(Color.parseColor("#00000000"));

        BottomSheetBehavior bsb1 = BottomSheetBehavior.from((View) noticeSheetDialogView.getParent());
        bsb1.setSkipCollapsed(true);
        bsb1.setHideable(false);

        ImageView infoImg = noticeSheetDialogView.findViewById(R.id.noti_info_img);
        TextView titleTxt = noticeSheetDialogView.findViewById(R.id.title_txt);

        // The red span starts at a fixed offset for each language, 30 or 52, and runs to the end
        // of the title. The offset must stay within the title's length.
        int startIdx = 0;
        int endIdx = 0;
        if(Utils.isKorean(this)) {
            infoImg.setImageResource(R.drawable.intro_sample_ko);
            startIdx = 30;
            endIdx = titleTxt.getText().toString().length();
        } else {
            infoImg.setImageResource(R.drawable.intro_sample_en);
            startIdx = 52;
            endIdx = titleTxt.getText().toString().length();
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(titleTxt.getText().toString());
        builder.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.red)),
                startIdx, endIdx,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleTxt.setText(builder);

        noticeSheetDialogView.findViewById(R.id.allow_btn).setOnClickListener(v -> requestNotificationPermission(bottomSheetDialog, v));
        // Declining stores the flag and then calls resolveStep again. When nothing else is
        // missing, updateStep finishes the activity at this point.
        noticeSheetDialogView.findViewById(R.id.not_allow_btn).setOnClickListener(v -> {
            disallowNotification(bottomSheetDialog, v);
            updateStep(resolveStep());
        });
    }

    /**
     * Shown only after a permanent denial. The cancel button ends the app, and the settings button
     * opens this app's details page and dismisses the sheet. Neither button calls resolveStep.
     */
    private void showPermissionDeniedSheet() {
        final View cancelSheetDialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_permission_when_denied, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(cancelSheetDialogView);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.show();
        ((ViewGroup) cancelSheetDialogView.getParent()).setBackgroundColor(Color.parseColor("#00000000"));

        BottomSheetBehavior bsb1 = BottomSheetBehavior.from((View) cancelSheetDialogView.getParent());
        bsb1.setSkipCollapsed(true);
        bsb1.setHideable(false);

        int startIdx = 0;
        int endIdx = 0;
        // These are fixed start and end offsets into the description text for each language, and
        // both must lie within its length.
        if(Utils.isKorean(this)) {
            startIdx = 21;
            endIdx = 43;
        } else {
            startIdx = 45;
            endIdx = 88;
        }

        // highlight part of the description in red
        TextView descriptionTxt = cancelSheetDialogView.findViewById(R.id.description_txt);
        SpannableStringBuilder builder = new SpannableStringBuilder(descriptionTxt.getText().toString());
        builder.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.red)),
                startIdx, endIdx,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descriptionTxt.setText(builder);

        cancelSheetDialogView.findViewById(R.id.cancel_btn).setOnClickListener(this::exitGoodLock);
        cancelSheetDialogView.findViewById(R.id.go_setting_btn).setOnClickListener(v -> openAppDetailsSettings(bottomSheetDialog, v));
    }

    /**
     * The settings screen is opened for this package only. When it returns, onActivityResult calls
     * resolveStep whatever the request code is.
     */
    private void openOverlaySettings() {
        Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(i, 1103);

    }

    private void openPermissionDetailDialog() {
        Logger.d(TAG, "startPermissionInfoDetailDialogActivity()");
        // Request code 1 is handled like the others: on return, onActivityResult calls resolveStep
        // again.
        startActivityForResult(new Intent(this, PermissionInfoDetailDialogActivity.class), 1);
    }

    private void openUsageAccessSettings() {
        startActivityForResult(
                new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
                1103);
    }

    /**
     * With null, the activity finishes with RESULT_OK and currentStep stays as it was. For
     * CanDrawOn, the main text is reset from its resource before highlighting, so the fixed
     * offsets apply to fresh text. currentStep is assigned last.
     */
    private void updateStep(PermissionInfoActivity.PermissionStep step) {
        Logger.d(TAG, "updateStep() step: " + step);
        if (step == null) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        if (step == PermissionInfoActivity.PermissionStep.CanDrawOn) {
            canDrawOnLayout.setVisibility(View.VISIBLE);
            etcPermissionLayout.setVisibility(View.GONE);
            permissionInfoTxt.setText(R.string.permission_info_txt_2_2);
        } else {
            canDrawOnLayout.setVisibility(View.GONE);
            etcPermissionLayout.setVisibility(View.VISIBLE);
        }
        highlightStepText(step);

        currentStep = step;
    }

    /**
     * All three views share this activity's onClick, which branches on the view id.
     */
    private void initListener() {
        settingBtn.setOnClickListener(this);
        etcPermissionSettingBtn.setOnClickListener(this);

        findViewById(R.id.permission_description_layout).setOnClickListener(this);
    }

    /**
     * The values are read only here, from onCreate. onNewIntent does not call it again, so a later
     * intent's extra leaves needContact unchanged.
     */
    private void initValue() {
        needContact = getIntent().getBooleanExtra("is_need_contact", false);
        seenFirstRun = SharedpreferenceUtils.getInstance().getBooleanValue("is_see_first_run");
    }

    @Override
    public void finish() {
        // Turns off the exit animation; it has to run before super.finish takes effect.
        overridePendingTransition(0, 0);
        super.finish();
    }

    @Override
    protected void initView() {
        super.initView();

        canDrawOnLayout = findViewById(R.id.can_draw_on_layout);
        etcPermissionLayout = findViewById(R.id.etc_permission_layout);

        permissionInfoTxt = findViewById(R.id.permission_info_txt);
        permissionInfoBelowTxt = findViewById(R.id.permission_info_below_txt);
        etcPermissionInfoSubTitleTxt = findViewById(R.id.etc_permission_info_sub_title_txt);

        settingBtn = findViewById(R.id.setting_btn);
        etcPermissionSettingBtn = findViewById(R.id.etc_permission_setting_btn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult() requestCode: " + requestCode + ", resultCode: " + resultCode);

        // This also runs after the detail dialog returns with request code 1. The notification
        // sheet is shown before updateStep. When the step is null, updateStep waits for the
        // sheet's answer so the activity does not finish under it.
        PermissionInfoActivity.PermissionStep step = resolveStep();
        // The notification sheet is offered only when the step is not the overlay step, on API 33
        // and above, before the first-run flag is set, when the user has not declined it earlier
        // and when the permission is missing. Example: with all permissions granted except
        // notifications, step is null, so the sheet is shown and the method returns.
        if (step != PermissionInfoActivity.PermissionStep.CanDrawOn) {
            if (Build.VERSION.SDK_INT >= 33) {
                if (!SharedpreferenceUtils.getInstance().getBooleanValue("is_see_first_run") && !AppDataMgr.getInstance().isNoNotificationPermission() && !PermissionUtil.isGrantedPermission(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    showNotificationPermissionSheet();
                    if (step == null) {
                        return;
                    }
                }
            }
        }

        updateStep(step);
    }

    @Override
    public void onClick(View v) {
        // etc_permission_setting_btn always requests the missing permissions. setting_btn branches
        // on currentStep.
        switch (v.getId()) {
            case R.id.etc_permission_setting_btn: {
                requestMissingPermissions();
                break;
            }
            case R.id.permission_description_layout: {
                openPermissionDetailDialog();
                break;
            }
            case R.id.setting_btn: {
                // resolveStep never returns UsageState or EtcOn_Include_Audio, so in practice only
                // the EtcOn and CanDrawOn branches are reached.
                if(currentStep == PermissionStep.EtcOn || currentStep == PermissionStep.EtcOn_Include_Audio) {
                    requestMissingPermissions();
                } else if (currentStep == PermissionStep.CanDrawOn){
                    openOverlaySettings();
                } else if (currentStep == PermissionStep.UsageState){
                    openUsageAccessSettings();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_info);

        // Must come before resolveStep, which reads needContact and seenFirstRun.
        initValue();
        // Views must be bound before updateStep touches them.
        initView();
        initListener();

        PermissionInfoActivity.PermissionStep step = resolveStep();
        // Same check as in onActivityResult. When a step is still missing, the sheet is shown and
        // the step's layout is filled in beneath it.
        if (step != PermissionInfoActivity.PermissionStep.CanDrawOn) {
            if (Build.VERSION.SDK_INT >= 33) {
                if (!SharedpreferenceUtils.getInstance ().getBooleanValue ("is_see_first_run") && !AppDataMgr.getInstance().isNoNotificationPermission() && !PermissionUtil.isGrantedPermission(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    showNotificationPermissionSheet();
                    if (step == null) {
                        return;
                    }
                }
            }
        }
        updateStep(step);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Calls resolveStep again without offering the notification sheet. A null step finishes
        // the activity.
        PermissionInfoActivity.PermissionStep step = resolveStep();
        updateStep(step);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d(TAG, "kht requestCode: " + requestCode);

        // Both request codes are handled here: 1103 for the step's permission set and 1114 for the
        // notification request.
        switch (requestCode) {
            case 1103:
                Logger.d(TAG, "kht shouldShowRequestPermissionRationale? " + isPermanentlyDenied(permissions));
                // A permanent denial shows the settings sheet and returns without calling
                // resolveStep, so the current layout stays on screen.
                if (isPermanentlyDenied(permissions)) {
                    showPermissionDeniedSheet();
                    return;
                }

                PermissionInfoActivity.PermissionStep step = resolveStep();
                // The views are refreshed only when the step changed. A null step finishes inside
                // updateStep.
                if (currentStep != step) {
                    updateStep(step);
                }
                // Checks only the permissions in this request. Example: on API 33 without
                // contacts, granting all four requested permissions finishes with RESULT_OK, while
                // denying calendar with a rationale shows the toast and keeps the step.
                if (PermissionUtil.isAllPermission(this, permissions)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastMsgUtils.showCustom(this, R.string.permission_disallow_msg);
                }
                break;
            case 1114:
                // Runs whether or not notifications were granted, so either answer moves to the
                // next step or finishes.
                updateStep(resolveStep());
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart()");
    }
}
