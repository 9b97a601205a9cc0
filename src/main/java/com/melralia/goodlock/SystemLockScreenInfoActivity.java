/*
 * Full-screen popup that slides up and offers three exits: opening the system lock-screen
 * selection, suppressing the popup for good, or tapping the background. The suppress choice is
 * recorded twice, once in AppDataMgr and once under a preference key. finish is overridden so
 * every exit slides the popup down. initView colors a fixed character range of the info text
 * depending on the UI language.
 */
package com.melralia.goodlock;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;

public class SystemLockScreenInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView infoText = null;
    private Button settingPageButton = null;
    private Button doNotShowButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the popup opens without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_system_lockscreen_info_popup);
        // The popup slides in while the outgoing screen gets no animation (0).
        overridePendingTransition(R.anim.slide_up_in_system_lockscreen_release, 0);

        initView();
        initListener();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_down_out_system_lockscreen_release);
    }

    @Override
    protected void initView() {
        super.initView();
        // infoText must be assigned before applyHighlightSpan reads its text, which fixes this
        // order.
        this.infoText = this.findViewById(R.id.system_lockscreen_disable_info_txt);
        this.settingPageButton = this.findViewById(R.id.go_setting_page_btn);
        this.doNotShowButton = this.findViewById(R.id.do_not_show_btn);

        //하이라이트 처리
        this.applyHighlightSpan();
    }

    private void initListener() {
        // Buttons consume their own clicks, so only taps elsewhere on the layout reach the
        // main_layout case.
        this.findViewById(R.id.main_layout).setOnClickListener(this);
        this.settingPageButton.setOnClickListener(this);
        this.doNotShowButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_setting_page_btn:
                // Uses the base context to open the system lock-screen selection, then closes the
                // popup.
                LockScreenUtil.getInstance().startSelectSystemLockScreen(this.getBaseContext());
                finish();
                break;
            case R.id.do_not_show_btn:
                // Both the AppDataMgr flag and the preference key are set; they are separate
                // stores.
                AppDataMgr.getInstance().setShownSystemLockInfoPopup(true);
                SharedpreferenceUtils.getInstance().setValue("is_see_system_lockscreen_popup_of_mini_home_setting", Boolean.TRUE);
                finish();
                break;
            case R.id.main_layout:
                finish();
                break;
            default:
                break;
        }
    }

    private void applyHighlightSpan() {
        String text = infoText.getText().toString();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // Offsets are character indexes with an exclusive end. Korean colors characters 10 to 20
        // (11 characters) and English colors 7 to 14 (8 characters). The localized text must be at
        // least that long, or setSpan throws IndexOutOfBoundsException.
        if (Utils.isKorean(this)) {
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.turn_off_system_lock_primary_color))
                    ,10
                    ,21
                    ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } else if (Utils.isEnglish(this)) {
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.turn_off_system_lock_primary_color))
                    ,7
                    ,15
                    ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        // Applied for every language; for languages other than Korean and English the text is set
        // back without a span.
        infoText.setText(spannableStringBuilder);
    }


}
