/*
 * Shows a settings screen where the user picks one of four viewer styles, flips a keep-last-status
 * option, and opens the decoration screen on a set tab. AppDataMgr holds the settings; the screen
 * keeps no copy of its own. It reads the stored values each time it redraws. onCreate inflates the
 * layout, initView binds the views, rounds the four thumbnails and draws the stored state, and
 * initListener then routes every click to onClick. onClick writes the new value to AppDataMgr
 * first and then calls the matching update method, so the screen always shows what was stored.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BitmapUtils;
import com.melralia.goodlock.util.ToastMsgUtils;

public class GoodLockViewerSettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;

    private LinearLayout gvType1Layout;
    private LinearLayout gvType2Layout;
    private LinearLayout gvType3Layout;
    private LinearLayout gvType4Layout;
    private ImageView gvType1Image;
    private ImageView gvType2Image;
    private ImageView gvType3Image;
    private ImageView gvType4Image;
    /**
     * Each style has a focus view; after updateStyleSelection runs for a stored style from 1 to 4,
     * only that style's focus view is visible.
     */
    private View gvType1FocusView;
    private View gvType2FocusView;
    private View gvType3FocusView;
    private View gvType4FocusView;

    /**
     * Its background shows the inverse of AppDataMgr's not-keep flag: on means the last status is
     * kept.
     */
    private ImageButton keepStatusToggleButton;

    private LinearLayout profileEditLayout;

    /**
     * Swaps the image's drawable for a rounded copy with an 8dp corner radius. The cast means the
     * view must already hold a BitmapDrawable, or a ClassCastException is thrown; initView calls
     * it once per thumbnail, right after binding.
     */
    private void roundImage(ImageView imageView) {
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        imageView.setImageDrawable(BitmapUtils.getRoundedBitmapDrawable(this, bitmap, getResources().getDimensionPixelSize(R.dimen.dimen_8dp)));
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses the decoration screen if it is already on top instead of
     * stacking a second copy. The tab index travels under the "tab_index_for_decore" extra key.
     */
    private void openDecorationTab(int tabIndex) {
        Intent intent = new Intent(this, LockScreenDecorationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tab_index_for_decore", tabIndex);
        startActivityChecked(this, intent);
    }

    /**
     * Highlights the thumbnail whose number matches the stored style with the blue background and
     * shows only its focus view. For example, a stored 3 gives gvType3Image the blue background
     * and hides focus views 1, 2 and 4. A stored value outside 1 to 4 matches no branch and leaves
     * every view as it was.
     */
    private void updateStyleSelection() {
        int gvStyle = AppDataMgr.getInstance().getGVStyle();
        if (gvStyle == 1) {
            gvType1Image.setBackgroundResource(R.drawable.gv_setting_blue_bg);
            gvType2Image.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
            gvType3Image.setBackgroundResource(ContextCompat.getColor(this, R.color.transparent));
            gvType4Image.setBackgroundResource(ContextCompat.getColor(this, R.color.transparent));

            gvType1FocusView.setVisibility(View.VISIBLE);
            gvType2FocusView.setVisibility(View.GONE);
            gvType3FocusView.setVisibility(View.GONE);
            gvType4FocusView.setVisibility(View.GONE);
        } else if (gvStyle == 2) {
            gvType1Image.setBackgroundResource(ContextCompat.getColor(this, R.color.transparent));
            gvType2Image.setBackgroundResource(R.drawable.gv_setting_blue_bg);
            gvType3Image.setBackgroundResource(ContextCompat.getColor(this, R.color.transparent));
            gvType4Image.setBackgroundResource(ContextCompat.getColor(this, R.color.transparent));

            gvType1FocusView.setVisibility(View.GONE);
            gvType2FocusView.setVisibility(View.VISIBLE);
            gvType3FocusView.setVisibility(View.GONE);
            gvType4FocusView.setVisibility(View.GONE);
        } else if (gvStyle == 3) {
            gvType1Image.setBackgroundResource(ContextCompat.getColor(this, R.color.transparent));
            gvType2Image.setBackgroundResource(ContextCompat.getColor(this, R.color.transparent));
            gvType3Image.setBackgroundResource(R.drawable.gv_setting_blue_bg);
            gvType4Image.setBackgroundResource(ContextCompat.getColor(this, R.color.transparent));

            gvType1FocusView.setVisibility(View.GONE);
            gvType2FocusView.setVisibility(View.GONE);
            gvType3FocusView.setVisibility(View.VISIBLE);
            gvType4FocusView.setVisibility(View.GONE);
        } else if (gvStyle == 4) {
            gvType1Image.setBackgroundResource(ContextCompat.getColor(this, R.color.transparent));
            gvType2Image.setBackgroundResource(ContextCompat.getColor(this, R.color.transparent));
            gvType3Image.setBackgroundResource(ContextCompat.getColor(this, R.color.transparent));
            gvType4Image.setBackgroundResource(R.drawable.gv_setting_blue_bg);

            gvType1FocusView.setVisibility(View.GONE);
            gvType2FocusView.setVisibility(View.GONE);
            gvType3FocusView.setVisibility(View.GONE);
            gvType4FocusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A true not-keep flag maps to the off image and false maps to the on image, so the button
     * reads as "keep last status".
     */
    private void updateKeepStatusButton() {
        boolean isNotKeepGVStatus = AppDataMgr.getInstance().isNotKeepGVStatus();
        if (isNotKeepGVStatus) {
            keepStatusToggleButton.setBackgroundResource(R.drawable.popup_onoff_off);
        } else {
            keepStatusToggleButton.setBackgroundResource(R.drawable.popup_onoff_on);
        }
    }

    private void applyTitle() {
        titleText.setText(R.string.setting_txt);
    }

    /**
     * Every listener is this activity, so all clicks end in onClick's switch on view id. This must
     * run after initView, because the fields it uses are null until then.
     */
    private void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(this); // 뒤로가기 버튼 클릭
        keepStatusToggleButton.setOnClickListener(this);
        gvType1Layout.setOnClickListener(this);
        gvType2Layout.setOnClickListener(this);
        gvType3Layout.setOnClickListener(this);
        gvType4Layout.setOnClickListener(this);
        profileEditLayout.setOnClickListener(this);
    }

    private void initValue() {

    }

    @Override
    protected void initView() {
        super.initView();

        titleText = (TextView) findViewById(R.id.title_txt);

        gvType1Layout = (LinearLayout) findViewById(R.id.gv_type_1_layout);
        gvType2Layout = (LinearLayout) findViewById(R.id.gv_type_2_layout);
        gvType3Layout = (LinearLayout) findViewById(R.id.gv_type_3_layout);
        gvType4Layout = (LinearLayout) findViewById(R.id.gv_type_4_layout);
        gvType1Image = (ImageView) findViewById(R.id.gv_type_1_img);
        gvType2Image = (ImageView) findViewById(R.id.gv_type_2_img);
        gvType3Image = (ImageView) findViewById(R.id.gv_type_3_img);
        gvType4Image = (ImageView) findViewById(R.id.gv_type_4_img);
        gvType1FocusView = findViewById(R.id.gv_type_1_focus_view);
        gvType2FocusView = findViewById(R.id.gv_type_2_focus_view);
        gvType3FocusView = findViewById(R.id.gv_type_3_focus_view);
        gvType4FocusView = findViewById(R.id.gv_type_4_focus_view);

        keepStatusToggleButton = (ImageButton) findViewById(R.id.gv_setting_keep_last_status_toggle_btn);

        profileEditLayout = (LinearLayout) findViewById(R.id.profile_edit_layout);

        roundImage(gvType1Image);
        roundImage(gvType2Image);
        roundImage(gvType3Image);
        roundImage(gvType4Image);

        applyTitle();
        updateKeepStatusButton();
        updateStyleSelection();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.gv_setting_keep_last_status_toggle_btn:
                boolean isNotKeepGVStatus = AppDataMgr.getInstance().isNotKeepGVStatus();
                AppDataMgr.getInstance().setNotKeepGVStatus(!isNotKeepGVStatus);
                updateKeepStatusButton();
                ToastMsgUtils.showCustom(this, R.string.applied_msg);
                break;
            case R.id.gv_type_1_layout:
                AppDataMgr.getInstance().setGVStyle(1);
                updateStyleSelection();
                ToastMsgUtils.showCustom(this, R.string.applied_msg);
                break;
            case R.id.gv_type_2_layout:
                AppDataMgr.getInstance().setGVStyle(2);
                updateStyleSelection();
                ToastMsgUtils.showCustom(this, R.string.applied_msg);
                break;
            case R.id.gv_type_3_layout:
                AppDataMgr.getInstance().setGVStyle(3);
                updateStyleSelection();
                ToastMsgUtils.showCustom(this, R.string.applied_msg);
                break;
            case R.id.gv_type_4_layout:
                AppDataMgr.getInstance().setGVStyle(4);
                updateStyleSelection();
                ToastMsgUtils.showCustom(this, R.string.applied_msg);
                break;
            case R.id.profile_edit_layout:
                // Opens the decoration screen on tab index 3 for profile editing.
                openDecorationTab(3);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initView, or every findViewById there returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gv_setting);

        initValue();
        initView();
        initListener();
    }

    // Logs the call and starts the activity unless the intent is null
    public static void startActivityChecked(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // The log call runs even when the intent is null; only the start is skipped.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
