/*
 * Settings screen that shows stored lock-screen preferences as toggles, check boxes and links, and
 * writes them back when the user changes them. onCreate inflates the layout, then looks up the
 * views and paints them from the shared AppDataMgr values, then registers this activity as the one
 * click listener; onResume refreshes the notification row. A click either writes a preference and
 * repaints from storage, opens another screen, or shows a dialog whose button press comes back
 * through onEtcButtonClick, keyed by the dialog tag. Turning direct calling on goes through a
 * dialog and a CALL_PHONE permission request; the result is forwarded to a PermissionHelper, and
 * the flag is stored only after the permission is granted.
 */
package com.melralia.goodlock;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import com.safedk.android.utils.Logger;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.NotificationChannelMgr;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.PermissionHelper;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

public class DetailSettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private TextView titleText;

    private LinearLayout notificationLayout;
    private TextView notificationOnOffText;
    private ImageButton callDirectlyToggleButton;

    private LinearLayout quickMenuEditLayout;
    private ImageButton quickMenuEditLinkButton;

    private LinearLayout widgetSettingLayout;
    private ImageButton widgetSettingLinkButton;

    // 왼쪽 하단 메뉴 셋팅
    private CheckBox leftBottomMenu1Check;
    private CheckBox leftBottomMenu2Check;
    private CheckBox leftBottomMenu3Check;

    // 오른쪽 하단 메뉴 셋팅
    private CheckBox rightBottomMenu1Check;
    private CheckBox rightBottomMenu2Check;

    /**
     * Created anew by each permission request and null until the first one, which is why
     * onRequestPermissionsResult checks it before forwarding.
     */
    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent();
    }

    private void initContent(){
        // Must run before initView, because findViewById only finds views in the inflated layout.
        setContentView(R.layout.activity_detail_setting);

        // Any exception in these three steps is only printed, so the screen still opens; if
        // initView throws, initListener is skipped and the views after the failure stay unassigned
        // and unclickable.
        try {
            initValue();
            initView();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initValue(){

    }

    private void requestCallPhonePermission() {
        // A new helper replaces any earlier one on each call, so only the latest request's
        // listener receives results.
        permissionHelper = new PermissionHelper(this);
        permissionHelper.setListener(new PermissionHelper.OnPermissionResult() {
            @Override
            public void onAllowed(int requestCode, int permissionState) {
                // 1108 matches the code passed to requestPermissions below; results for any other
                // request code are ignored.
                if (requestCode == 1108) {
                    if (permissionState == PermissionHelper.STATE_ALLOW) {
                        // This is the only place the call-directly flag is set to true: it happens
                        // after the permission is granted, and then the toggle icon is repainted.
                        AppDataMgr.getInstance().setEnablleCallDirectly(true);
                        updateCallDirectlyToggle();

                        ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                    } else if (permissionState == PermissionHelper.STATE_DISALLOW ||
                            permissionState == PermissionHelper.STATE_DO_NOT_SHOW) {
                        // Denial, and denial with never-ask-again, both show the same message and
                        // leave the flag off.
                        ToastMsgUtils.showCustom(getBaseContext(), R.string.permission_disallow_msg);
                    }
                }
            }
        });

        permissionHelper.requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                1108);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionHelper != null) {
            // Hands the system result to the helper, which reports back through the listener set
            // in requestCallPhonePermission; before any request the helper is null and the result
            // only reaches the superclass.
            permissionHelper.onRequestPermissionsResult(requestCode,
                    permissions, grantResults);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        backLayout = (LinearLayout)findViewById(R.id.back_layout);
        titleText = (TextView)findViewById(R.id.title_txt);

        notificationLayout = (LinearLayout)findViewById(R.id.notification_layout_for_26);
        notificationOnOffText = (TextView)findViewById(R.id.notification_on_off_txt);
        callDirectlyToggleButton = (ImageButton)findViewById(R.id.call_directly_toggle_btn);

        quickMenuEditLayout = (LinearLayout)findViewById(R.id.quick_menu_edit_layout);
        quickMenuEditLinkButton = (ImageButton)findViewById(R.id.quick_menu_edit_link_btn);

        //왼쪽 하단 메뉴 셋팅
        leftBottomMenu1Check = (CheckBox)findViewById(R.id.setting_left_bottom_menu_1_chk);
        leftBottomMenu2Check = (CheckBox)findViewById(R.id.setting_left_bottom_menu_2_chk);
        leftBottomMenu3Check = (CheckBox)findViewById(R.id.setting_left_bottom_menu_3_chk);

        //오른쪽 하단 메뉴 셋팅
        rightBottomMenu1Check = (CheckBox)findViewById(R.id.setting_right_bottom_menu_1_chk);
        rightBottomMenu2Check = (CheckBox)findViewById(R.id.setting_right_bottom_menu_2_chk);

        widgetSettingLayout = (LinearLayout)findViewById(R.id.widget_setting_layout);
        widgetSettingLinkButton = (ImageButton)findViewById(R.id.widget_setting_link_btn);

        // Paints every control from stored values once the views exist; the notification row is
        // painted in onResume instead.
        updateTitle();
        updateLeftBottomMenuChecks();
        updateWallpaperThumbChecks();
        updateCallDirectlyToggle();
    }

    private void initListener(){
        // All clickable views share this activity as their listener, and onClick tells them apart
        // by view id.
        backLayout.setOnClickListener(this);

        notificationOnOffText.setOnClickListener(this);
        callDirectlyToggleButton.setOnClickListener(this);

        quickMenuEditLayout.setOnClickListener(this);
        quickMenuEditLinkButton.setOnClickListener(this);

        widgetSettingLayout.setOnClickListener(this);
        widgetSettingLinkButton.setOnClickListener(this);

        leftBottomMenu1Check.setOnClickListener(this);
        leftBottomMenu2Check.setOnClickListener(this);
        leftBottomMenu3Check.setOnClickListener(this);

        rightBottomMenu1Check.setOnClickListener(this);
        rightBottomMenu2Check.setOnClickListener(this);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from the system notification settings opened in
        // onClick shows the current channel state. Below Android O the row is hidden.
        if (OSVersion.isAfterO()){
            notificationLayout.setVisibility(View.VISIBLE);
            updateNotificationStatus();
        }else{
            notificationLayout.setVisibility(View.GONE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void updateNotificationStatus() {
        // Repeats the version check so that a call on an older system does nothing.
        if (!OSVersion.isAfterO()){
            return;
        }
        // Reads the state of the channel with id "common", the same id passed when its settings
        // are opened in onClick.
        boolean isEnable = NotificationChannelMgr.getInstance().isEnableStatus("common");
        if (isEnable){
            notificationOnOffText.setText(R.string.toggle_on_txt);
            notificationOnOffText.setTextColor(Utils.getColor(this, R.color.toggle_on_color));
            notificationOnOffText.setBackgroundResource(R.drawable.setting_on_rectangle_radius_stroke);
        }else{
            notificationOnOffText.setText(R.string.toggle_off_txt);
            notificationOnOffText.setTextColor(Utils.getColor(this, R.color.toggle_off_color));
            notificationOnOffText.setBackgroundResource(R.drawable.setting_off_rectangle_radius_stroke);
        }
    }

    // 전화번호 바로걸기 토글 변경
    private void updateCallDirectlyToggle() {
        boolean isEnableToggle = AppDataMgr.getInstance().isEnablleCallDirectly();

        // On selects the on image and off selects the off image; the button's background is its
        // only state indicator.
        int resId = isEnableToggle? R.drawable.popup_onoff_on : R.drawable.popup_onoff_off;

        callDirectlyToggleButton.setBackgroundResource(resId);
    }

    // 왼쪽 하단 체크박스 업데이트
    private void updateLeftBottomMenuChecks() {
        boolean isDisableLeftBottomInfo = AppDataMgr.getInstance().isDisableLeftBottomInfo();
        boolean isShowWeatherOnSloganArea = AppDataMgr.getInstance().isShowWeatherOnSloganArea();

        // All three are cleared first so that exactly one ends up checked. The disable flag wins
        // over the weather flag: with disabled true and weather true only box 3 is checked; with
        // disabled false, weather true checks box 1 and weather false checks box 2.
        leftBottomMenu1Check.setChecked(false);
        leftBottomMenu2Check.setChecked(false);
        leftBottomMenu3Check.setChecked(false);

        if (isDisableLeftBottomInfo) {
            leftBottomMenu3Check.setChecked(true);

        } else {
            if (isShowWeatherOnSloganArea) {
                leftBottomMenu1Check.setChecked(true);
            } else {
                leftBottomMenu2Check.setChecked(true);
            }
        }
    }

    // 오늘의 배경화면 썸네일 체크박스 업데이트
    private void updateWallpaperThumbChecks() {
        boolean isHideWallpaperThumb = AppDataMgr.getInstance().isHideWallpaperThumb();

        // Same pattern for two boxes: hide true checks box 2, and hide false checks box 1.
        rightBottomMenu1Check.setChecked(false);
        rightBottomMenu2Check.setChecked(false);

        if (isHideWallpaperThumb) {
            rightBottomMenu2Check.setChecked(true);
        } else {
            rightBottomMenu1Check.setChecked(true);
        }
    }

    @Override
    public void onEtcButtonClick(int etcIndex, DialogFragment dialog) {
        super.onEtcButtonClick(etcIndex, dialog);

        // Dialogs are told apart by the tag given to showDialog; "directly_call_off" is the one
        // shown from the call-directly toggle.
        String tag = dialog.getTag();
        if ("weather_info_off".equals(tag)) {
            // Stores the opposite of the current weather flag, then confirms with a toast.
            AppDataMgr.getInstance().setShowWeatherOnSloganArea(
                    !AppDataMgr.getInstance().isShowWeatherOnSloganArea());

            onWeatherInfoToggled();

            ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);

        } else if ("wallpaper_thumb_off".equals(tag)) {
            AppDataMgr.getInstance().setHideWallpaperThumb(
                    !AppDataMgr.getInstance().isHideWallpaperThumb());

            onWallpaperThumbToggled();

            ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);

        } else if ("directly_call_off".equals(tag)) {
            // No flag is written here; it is turned on only by the permission callback after
            // CALL_PHONE is granted.
            requestCallPhonePermission();

        } else if ("first_release_lockscreen".equals(tag)) {

            // Only button index 0 ends the app through Utils.finishGoodLock; any other index does
            // nothing.
            if (etcIndex == 0) {
                Utils.finishGoodLock(DetailSettingActivity.this);
            }
        }
    }

    private void onWeatherInfoToggled() {

    }

    private void onWallpaperThumbToggled() {

    }

    private void updateTitle() {
        titleText.setText(R.string.detail_setting_title_txt);
    }

    private void openLockScreenDecoration(int tabIndexForDecore) {
        // The tab index travels as the "tab_index_for_decore" extra; the widget row passes 1.
        Intent newIntent = new Intent(this,
                LockScreenDecorationActivity.class);

        // SINGLE_TOP reuses the decoration screen if it is already on top instead of stacking a
        // second copy.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        newIntent.putExtra("tab_index_for_decore", tabIndexForDecore);

        startActivityWithLog(this, newIntent);
    }

    // 퀵메뉴 설정 열기
    private void openQuickMenuManage() {
        Intent intent = new Intent(this, QuickMenuManageActivityV2.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing quick menu screen forward and drops the
        // activities above it, rather than starting a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityWithLog(this, intent);
    }

    @Override
    public void onClick(View view) {
        // Each row and its link button map to the same case, so tapping either one opens the same
        // screen.
        switch (view.getId()){

            case R.id.back_layout:
                finish();
                break;

            case R.id.notification_on_off_txt:
                // When the device is locked a hint toast is shown, but the system notification
                // settings are opened in both cases.
                if (Utils.isLockScreen(this)){
                    ToastMsgUtils.showCustom(this, R.string.fist_release_lock);
                }

                NotificationChannelMgr.getInstance().startNotificationSetting(this, "common");
                break;

            case R.id.call_directly_toggle_btn:
                // Turning the option on always goes through the confirmation dialog; its button
                // press comes back in onEtcButtonClick with the tag "directly_call_off".
                if (!AppDataMgr.getInstance().isEnablleCallDirectly()) {
                    showDialog(
                            new String[]{getString(R.string.setting_directly_call_on_msg), getString(R.string.detail_setting_off_description_msg)},
                            new int[]{R.string.cancel_txt, R.string.apply_txt},
                            "directly_call_off");

                } else {
                    // In this branch the flag is already on, so the first test is false and the
                    // else part runs, switching the flag off and repainting the icon.
                    if (!AppDataMgr.getInstance().isEnablleCallDirectly()
                            && !PermissionUtil.isGrantedCallPhone(getBaseContext())) {
                        requestCallPhonePermission();

                    } else {
                        AppDataMgr.getInstance().setEnablleCallDirectly(
                                !AppDataMgr.getInstance().isEnablleCallDirectly());

                        updateCallDirectlyToggle();

                        ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                    }
                }
                break;

            case R.id.widget_setting_layout:
            case R.id.widget_setting_link_btn:
                openLockScreenDecoration(1);
                break;

            case R.id.quick_menu_edit_layout:
            case R.id.quick_menu_edit_link_btn:
                openQuickMenuManage();
                break;

            // 왼쪽 하단 문구 - 날씨 정보
            case R.id.setting_left_bottom_menu_1_chk:
                // A check box toggles itself before this listener runs; repainting from the stored
                // flags puts the boxes back in sync, so clicking a box that is already checked
                // leaves it checked.
                AppDataMgr.getInstance().setDisableLeftBottomInfo(false);
                AppDataMgr.getInstance().setShowWeatherOnSloganArea(true);
                updateLeftBottomMenuChecks();

                ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                break;

            // 왼쪽 하단 문구 - 슬로건
            case R.id.setting_left_bottom_menu_2_chk:
                // Same as the weather case but with the weather flag off, which leaves box 2
                // checked.
                AppDataMgr.getInstance().setDisableLeftBottomInfo(false);
                AppDataMgr.getInstance().setShowWeatherOnSloganArea(false);
                updateLeftBottomMenuChecks();

                ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                break;

            // 문구 안보이기(왼쪽)
            case R.id.setting_left_bottom_menu_3_chk:
                // The weather flag is left as it was, which is why choosing box 1 or box 2 later
                // sets it explicitly.
                AppDataMgr.getInstance().setDisableLeftBottomInfo(true);
                updateLeftBottomMenuChecks();

                ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                break;

            // 오늘의 배경화면 썸네일 보이기/숨기기
            case R.id.setting_right_bottom_menu_1_chk:
            case R.id.setting_right_bottom_menu_2_chk:
                // "Show" (1) clears the hide value and "hide" (2) sets it.
                AppDataMgr.getInstance().setHideWallpaperThumb(
                        view.getId() == R.id.setting_right_bottom_menu_2_chk);

                // Runs after the choice, so the right-bottom flag copies the new hide value.
                AppDataMgr.getInstance().setDisableRightBottomInfo(
                        AppDataMgr.getInstance().isHideWallpaperThumb());

                updateWallpaperThumbChecks();

                ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                break;
        }
    }

    // SafeDK 로그를 남기고 액티비티 시작
    public static void startActivityWithLog(Context context, Intent intent) {
        // Logs a fixed call marker, then starts the activity; a null intent is logged but never
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
