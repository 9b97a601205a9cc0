/*
 * Shows whether the app's lock screen is running and switches it on or off, plus footer links to a
 * web page, the store listing, a social page and email. onCreate calls initContent, which sets the
 * layout and runs the init steps inside a try, so an exception there is only printed. initView
 * reads the current state from LockScreenUtil, and updateLockScreenState redraws the info text,
 * button and text size to match. Switching on goes straight to enableLockScreen; switching off
 * first shows the "good_lock_off" dialog, and releaseLockScreen runs only when onEtcButtonClick
 * reports button 0 for that tag. Both paths log a Firebase Analytics event.
 */
package com.melralia.goodlock;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melralia.goodlock.constants.Constants.LockScreenState;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

public class LockScreenSettingActivityV2 extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout ;
    private TextView infoText ;
    private Button onOffButton ;
    private ImageView storeIcon;
    private TextView storeName;

    /**
     * Rewraps the text already in infoText and sets a 20 dip size (true selects dip units) on
     * [start, end); it must run after the text is set, and setSpan throws if end exceeds the text
     * length or start exceeds end.
     */
    private void applyTextSizeSpan(int start, int end) {
        SpannableString spannableString = new SpannableString(infoText.getText());

        AbsoluteSizeSpan sizeSpan =  new AbsoluteSizeSpan(20, true);
        spannableString.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoText.setText(spannableString);
    }
    @Override
    protected void initView() {
        super.initView();

        backLayout = findViewById(R.id.back_layout) ;
        infoText = findViewById(R.id.lockscreen_onoff_info_txt);
        onOffButton = findViewById(R.id.lockscreen_onoff_btn) ;

        storeIcon = findViewById(R.id.store_icon_img);
        storeName = findViewById(R.id.store_name_txt);
        // The stored market type picks which store icon and label the second footer link shows;
        // any other value, including null, gets the default pair.
        if("oneStore".equals(AppDataMgr.getInstance().getMarketType())) {
            storeIcon.setImageResource(R.drawable.goodlock_link_2_one);
            storeName.setText(R.string.lockscreen_bottom_link_2_one_txt);
        } else {
            storeIcon.setImageResource(R.drawable.goodlock_link_2);
            storeName.setText(R.string.lockscreen_bottom_link_2_txt);
        }

        // The state is queried at startup so the button reads "not use" when the lock screen is
        // already active.
        LockScreenState lockScreenType = LockScreenUtil.getInstance().getLockScreenType(this);
        updateLockScreenState(lockScreenType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After request 1102 the toast appears only if the lock screen is now enabled and, on
        // Android Q and later, overlay drawing has been granted.
        if(requestCode == 1102) {

            if(LockScreenUtil.getInstance().isEnableLockScreen()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (PermissionUtil.isGrantedCanDrawOverlays(this)) {
                        ToastMsgUtils.showCustom(this, R.string.cover_star_on_txt);
                    }
                } else {
                    ToastMsgUtils.showCustom(this, R.string.cover_star_on_txt);
                }
            }
        }
    }

    /**
     * Any state other than None counts as active: a gray outlined "not use" button; None gets a
     * blue filled "use" button. Both branches enlarge the newly set info text from a
     * locale-dependent offset (10 for Korean, 29 otherwise) to its end, so each translated string
     * must be at least that long.
     */
    private void updateLockScreenState(LockScreenState lockScreenType) {
        if(lockScreenType != LockScreenState.None) {
            infoText.setText(R.string.lockscreen_on_info_txt);
            onOffButton.setText(R.string.lockscreen_not_use_btn_txt);
            onOffButton.setTextColor(ContextCompat.getColor(this, R.color.tab_off_color));
            onOffButton.setBackgroundResource(R.drawable.radius_gray_line_20);

            int startIndex = 0;
            int endIndex = 0;
            if(Utils.isKorean(this)) {
                startIndex = 10;
                endIndex = infoText.getText().toString().length();
            } else {
                startIndex = 29;
                endIndex = infoText.getText().toString().length();
            }
            applyTextSizeSpan(startIndex, endIndex);

        } else {
            infoText.setText(R.string.lockscreen_off_info_txt);
            onOffButton.setText(R.string.lockscreen_use_btn_txt);
            onOffButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            onOffButton.setBackgroundResource(R.drawable.radius_blue_bg_20);


            int startIndex = 0;
            int endIndex = 0;
            if(Utils.isKorean(this)) {
                startIndex = 10;
                endIndex = infoText.getText().toString().length();
            } else {
                startIndex = 29;
                endIndex = infoText.getText().toString().length();
            }
            applyTextSizeSpan(startIndex, endIndex);
        }
    }

    private void initListener() {
        backLayout.setOnClickListener(this);
        onOffButton.setOnClickListener(this);

        findViewById(R.id.bottom_link_1_layout).setOnClickListener(this);
        findViewById(R.id.bottom_link_2_layout).setOnClickListener(this);
        findViewById(R.id.bottom_link_3_layout).setOnClickListener(this);
        findViewById(R.id.bottom_link_5_layout).setOnClickListener(this);
    }

    private void initValue() {
    }

    private void initContent() {
        setContentView(R.layout.activity_lockscreen_setting_v2);

        // A failure in any init step is printed and the remaining steps are skipped, leaving the
        // screen partly set up instead of crashing.
        try {

            initValue();

            initView();

            initListener();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent();
    }

    /**
     * Clears pattern and voice lock values and releases the launcher before starting the service,
     * then redraws as NormalType directly instead of re-querying. The run type is stored as the
     * enum's string form. The toast follows the same overlay-permission rule as onActivityResult,
     * and checkPermission runs last, after RESULT_OK is set and the event is logged.
     */
    private void enableLockScreen() {
        LockScreenUtil.getInstance().releaseLauncher(this);
        AppDataMgr.getInstance().setEnablePatternLock(false);
        AppDataMgr.getInstance().setLockValuePattern("");
        AppDataMgr.getInstance().setEnableVoiceLock(false);
        AppDataMgr.getInstance().setLockValueVoice("", "");

        LockScreenUtil.getInstance().startGoodLockService(this);
        updateLockScreenState(LockScreenState.NormalType);

        AppDataMgr.getInstance().setLockscreenRunType(LockScreenState.NormalType.toString());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (PermissionUtil.isGrantedCanDrawOverlays(this)) {
                ToastMsgUtils.showCustom(this, R.string.cover_star_on_txt);
            }

        } else {
            ToastMsgUtils.showCustom(this, R.string.cover_star_on_txt);
        }
        setResult(RESULT_OK);

        sendEvent("lockscreen", "event_type", "Light-version");

        checkPermission();
    }

    @Override
    public void onEtcButtonClick(int clickedBtnType, DialogFragment dialogFragment) {
        super.onEtcButtonClick(clickedBtnType, dialogFragment);

        // The tag identifies the confirmation dialog shown from onClick, and 0 is the index of its
        // only button, the lock-screen-off text.
        if("good_lock_off".equals(dialogFragment.getTag())) {
            if(clickedBtnType == 0) {
                releaseLockScreen();
            }
        }
    }

    /**
     * Stops the service and releases the launcher, resets the info-popup and do-not-show flags to
     * false and clears the lock values. The state is then re-queried rather than assumed to be
     * None, so the button shows whatever LockScreenUtil now reports.
     */
    private void releaseLockScreen() {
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

        LockScreenState lockscreenType = LockScreenUtil.getInstance().getLockScreenType(this);
        updateLockScreenState(lockscreenType);

        ToastMsgUtils.showCustom(this, R.string.cover_star_off_txt);

        sendEvent("lockscreen", "event_type", "Off");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout :
                finish();
                break;
            case R.id.bottom_link_1_layout:
                Utils.startBrowser(LockScreenSettingActivityV2.this, "http://www.product-home.example");
                break;
            case R.id.bottom_link_2_layout:
                Utils.goMarket(LockScreenSettingActivityV2.this, getPackageName());
                break;
            case R.id.bottom_link_3_layout:
                Utils.startBrowser(LockScreenSettingActivityV2.this, getString(R.string.goodlock_instagram_url));
                break;
            case R.id.bottom_link_5_layout:
                Utils.startEmail(LockScreenSettingActivityV2.this, getString(R.string.public_email)
                        , getString(R.string.store_all_footer_txt2)
                        , Utils.getEmailBaseString(LockScreenSettingActivityV2.this), getString(R.string.store_all_footer_txt2));
                break;

            case R.id.lockscreen_onoff_btn :
                // The state is read on every tap rather than cached, so the button acts on the
                // current service state even if it changed while this screen was open.
                LockScreenState lockscreenType = LockScreenUtil.getInstance().getLockScreenType(this);
                if(lockscreenType == LockScreenState.None) {
                    enableLockScreen();
                } else {

                    // The dialog gets a title and a description string and a single button; its
                    // tag routes the answer back through onEtcButtonClick.
                    String[] titleList = {getString(R.string.not_use_good_lock_txt), getString(R.string.not_use_good_lock_description_txt_v2)};
                    int[] buttonTexts = new int[] { R.string.lock_screen_off_txt };
                    showDialog(titleList, buttonTexts, "good_lock_off");
                }
                break;
        }
    }

    /**
     * Logs one event with a single string parameter; the application object must be a
     * GoodLockApplication or the cast throws.
     */
    public void sendEvent(String eventName, String paramName, String paramValue) {
        GoodLockApplication app = (GoodLockApplication) getApplication();
        FirebaseAnalytics mFirebaseAnalytics = app.getFirebaseAnalytics();
        Bundle bundle = new Bundle();
        bundle.putString(paramName, paramValue);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

}
