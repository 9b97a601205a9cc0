/*
 * Edits the option string of one home-screen widget and saves it. The caller passes an option type
 * and a WidgetData. onCreate copies the saved option into a working string, and initView shows the
 * one settings panel that matches the type. Every control click rewrites the working string, and
 * the apply button is enabled only while that string differs from the saved one. Applying writes
 * the string to the database, refreshes the in-memory widget list and hands the widget to a
 * progress screen; a successful result from that screen ends this one.
 */
package com.melralia.goodlock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melralia.goodlock.adpater.CustomSpinnerAdapter;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.fragment.widget.WidgetPhotoSloganFragment;
import com.melralia.goodlock.store.WallpaperRandomProgressActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MyTextWatcher;
import com.melralia.goodlock.util.MyWallpaperHelper;
import com.melralia.goodlock.util.PermissionHelper;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;
import com.melralia.goodlock.view.ListFooterTerm;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the saved option in widgetData and the pending edit in option, and compares the two with
 * hasOptionChanged after each edit. The activity is itself the click listener and the
 * wallpaper-result listener, so every panel control and dialog row registered here is handled by
 * onClick or onResultFile.
 */
public class WidgetOptionSettingActivity extends BaseActivity implements View.OnClickListener, MyWallpaperHelper.OnResultListener {
    private static final String TAG = "WidgetOptionSettingActivity";

    /**
     * Values of the widget_option_type extra. Each value picks one panel in updateLayoutVisibility
     * and one setup method in initView. Type 30 reuses the photo-slogan panel with the photo rows
     * hidden and the font-style row shown.
     */
    public static final int OPTION_CALENDAR_SCHEDULE = 1;
    public static final int OPTION_FOR_VERTICAL_WEEKLY = 2;
    public static final int OPTION_FOR_PHOTO_SLOGAN = 3;
    public static final int OPTION_FOR_VERTICAL_CLOCK = 4;
    public static final int OPTION_FOR_BIG_CLOCK = 5;
    public static final int OPTION_FOR_TYPO_CLOCK_VERTICAL = 6;
    public static final int OPTION_FOR_NO_PHOTO_SLOGAN = 30;

    /**
     * Read from the intent. It is -1 when the extra is absent, and onCreate then finishes before
     * any view setup.
     */
    private int optionType;
    /**
     * Working copy of the option string. Every control writes here, and nothing reaches widgetData
     * until the apply button succeeds. It is null only when widgetData was missing, and onCreate
     * then finishes.
     */
    private String option;
    /**
     * Holds the last saved option and is the baseline for hasOptionChanged. It is changed in place
     * on save and by the vertical-weekly and vertical-clock setup when they fill in defaults.
     */
    private WidgetData widgetData;


    private TextView titleText;
    private TextView titleRightBtnText;

    private LinearLayout calendarScheduleLayout;
    private LinearLayout verticalWeeklyLayout;
    private LinearLayout photoSloganLayout;
    private LinearLayout verticalClockLayout;
    private LinearLayout bigClockLayout;
    private LinearLayout typoClockVerticalLayout;

    /**
     * Written by setupScheduleOptions from the saved option. The schedule click handlers work from
     * option and do not read this field.
     */
    private int scheduleShowType;

    /**
     * Created by the first photo request and then kept, so onActivityResult can pass results to
     * it. It is null until then.
     */
    private MyWallpaperHelper wallpaperHelper;

    private ListFooterTerm listFooter;

    /**
     * Replaced with a new helper on each camera permission request.
     */
    private PermissionHelper permissionHelper;

    /**
     * Builds the helper on first use with this activity as its listener, so a picked image arrives
     * through onResultFile. The add_photo chooser dialog is dismissed after the album request
     * starts.
     */
    private void pickPhotoFromAlbum() {
        if (wallpaperHelper == null) {
            wallpaperHelper = new MyWallpaperHelper(this, MyWallpaperHelper.Type.WidgetPhoto);
            wallpaperHelper.setListener(this);
        }

        wallpaperHelper.takePhotoFromAlbum();
        dismissAlertDialog("add_photo");
    }

    /**
     * Uses the same first-use helper setup as pickPhotoFromAlbum, then starts the camera. It is
     * reached directly when the camera permission is already held, or from the permission callback
     * once it is granted.
     */
    private void takePhotoWithCamera() {
        if (wallpaperHelper == null) {
            wallpaperHelper = new MyWallpaperHelper(this, MyWallpaperHelper.Type.WidgetPhoto);
            wallpaperHelper.setListener(this);
        }

        wallpaperHelper.startCameraIntent();
        dismissAlertDialog("add_photo");
    }

    /**
     * The footer ad area is used only by the photo-slogan widget. For that widget initView hides
     * the box banner instead, so each screen shows a single ad slot.
     */
    private void setupFooterAd() {

        if (isNotPhotoSloganWidget()) {
            return;
        }

        listFooter.showBottomLayout(true);
        listFooter.showMoreSeeBtn(false);
        // When the first ad arrives, the footer is resized again with the last height argument set
        // to true. The more-see button is hidden, so its click callback does nothing.
        listFooter.setOnClickMoreSeeListener(new ListFooterTerm.OnClickMoreSeeListener() {
            @Override
            public void onLoadedFirstAd() {
                listFooter.setHeight(GLUtils.getFooterHeight(false, true, true));
            }

            @Override
            public void onClickMoreSee() {
            }
        });


        // Posted so the first height is applied after the footer has been laid out, before any ad
        // has loaded.
        listFooter.post(new Runnable() {
            @Override
            public void run() {
                listFooter.setHeight(GLUtils.getFooterHeight(false, true, false));
            }
        });
        listFooter.showAdAndLoad();
    }

    /**
     * Checks exactly one of the three schedule boxes from the saved option; a stored value that
     * matches none of the three leaves all of them unchecked. Clicks then go to onClick, which
     * keeps the three boxes mutually exclusive.
     */
    private void setupScheduleOptions() {
        CheckBox weeklyChk = (CheckBox) findViewById(R.id.weekly_schedule_chk);
        CheckBox onlyTodayChk = (CheckBox) findViewById(R.id.only_today_schedule_chk);
        CheckBox disableChk = (CheckBox) findViewById(R.id.disable_schedule_chk);

        scheduleShowType = WidgetUtils.getCurrentIntValue(widgetData.getOption(), "scheduleShowType");
        if (scheduleShowType == WidgetUtils.SHOW_WEEKLY_CALENDAR) {
            weeklyChk.setChecked(true);
            onlyTodayChk.setChecked(false);
            disableChk.setChecked(false);
        } else if (scheduleShowType == WidgetUtils.SHOW_TODAY_CALENDAR) {
            weeklyChk.setChecked(false);
            onlyTodayChk.setChecked(true);
            disableChk.setChecked(false);
        } else if (scheduleShowType == WidgetUtils.NOT_SHOW_CALENDAR) {
            weeklyChk.setChecked(false);
            onlyTodayChk.setChecked(false);
            disableChk.setChecked(true);
        }

        weeklyChk.setOnClickListener(this);
        onlyTodayChk.setOnClickListener(this);
        disableChk.setOnClickListener(this);

    }

    /**
     * Maps a stored darkBgValue of 0, 30, 60 or 80 to the matching button. Any other stored number
     * selects nothing, and an option without the value form selects none.
     */
    private void setupClockDarkBgOptions() {
        ImageButton bgOptionNoneBtn = (ImageButton) findViewById(R.id.clock_dark_bg_option_none);
        ImageButton bgOption30Btn = (ImageButton) findViewById(R.id.clock_dark_bg_option_30);
        ImageButton bgOption60Btn = (ImageButton) findViewById(R.id.clock_dark_bg_option_60);
        ImageButton bgOption80Btn = (ImageButton) findViewById(R.id.clock_dark_bg_option_80);

        bgOptionNoneBtn.setOnClickListener(this);
        bgOption30Btn.setOnClickListener(this);
        bgOption60Btn.setOnClickListener(this);
        bgOption80Btn.setOnClickListener(this);

        if (WidgetUtils.isDarkBgValueMethod(option)) {

            int darkBgValue = WidgetUtils.getCurrentIntValue(option, "darkBgValue");
            if (darkBgValue == 0) {
                updateClockDarkBgSelection(R.id.clock_dark_bg_option_none);
            } else if (darkBgValue == 30) {
                updateClockDarkBgSelection(R.id.clock_dark_bg_option_30);
            } else if (darkBgValue == 60) {
                updateClockDarkBgSelection(R.id.clock_dark_bg_option_60);
            } else if (darkBgValue == 80) {
                updateClockDarkBgSelection(R.id.clock_dark_bg_option_80);
            }

        } else {
            updateClockDarkBgSelection(R.id.clock_dark_bg_option_none);
        }

    }

    /**
     * Builds the photo-slogan panel for both OPTION_FOR_PHOTO_SLOGAN and
     * OPTION_FOR_NO_PHOTO_SLOGAN, reading every initial state from the saved option. Each toggle's
     * background and its label colour come from the same boolean, and onClick repeats that pairing
     * when the toggle flips.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupPhotoSloganOptions() {

        FrameLayout photoLayout = (FrameLayout) photoSloganLayout.findViewById(R.id.photo_layout);
        LinearLayout photoToggleLayout = (LinearLayout) photoSloganLayout.findViewById(R.id.photo_toggle_layout);
        ImageView photoImg = (ImageView) photoSloganLayout.findViewById(R.id.photo_img);

        FrameLayout sloganLayout = (FrameLayout) photoSloganLayout.findViewById(R.id.slogan_layout);
        TextView sloganTxt = (TextView) photoSloganLayout.findViewById(R.id.slogan_txt);

        LinearLayout todayScheduleLayout = (LinearLayout) photoSloganLayout.findViewById(R.id.widget_option_today_schedule_layout);
        LinearLayout fontStyleLayout = (LinearLayout) photoSloganLayout.findViewById(R.id.widget_option_font_style_layout);

        ImageButton hidePhotoToggleBtn = (ImageButton) findViewById(R.id.hide_photo_toggle_btn);
        ImageButton sloganToggleBtn = (ImageButton) photoSloganLayout.findViewById(R.id.dm_slogan_toggle_btn);
        ImageButton todayScheduleToggleBtn = (ImageButton) photoSloganLayout.findViewById(R.id.dm_today_schedule_show_toggle_btn);
        ImageButton fontBoldToggleBtn = (ImageButton) photoSloganLayout.findViewById(R.id.widget_option_font_bold_toggle_btn);

        TextView photoDisplayTxt = (TextView) photoSloganLayout.findViewById(R.id.photo_display_txt);
        TextView sloganTitleTxt = (TextView) photoSloganLayout.findViewById(R.id.dm_slogan_title_txt);
        TextView todayScheduleTitleTxt = (TextView) photoSloganLayout.findViewById(R.id.dm_today_schedule_title_txt);

        if (optionType == OPTION_FOR_PHOTO_SLOGAN) {
            photoLayout.setVisibility(View.VISIBLE);
            photoToggleLayout.setVisibility(View.VISIBLE);
            fontStyleLayout.setVisibility(View.GONE);

            String photoPath = WidgetUtils.getCurrentStringValue(widgetData.getOption(), "photo");
            boolean isMyPhoto = WidgetUtils.getCurrentValue(widgetData.getOption(), "isMyPhoto");
            // Only a user-picked photo is loaded from its stored path. Otherwise the built-in
            // placeholder is shown, even if a path is stored.
            if (isMyPhoto) {
                GLUtils.displayImg(photoPath, photoImg);
            } else {
                photoImg.setImageResource(R.drawable.photo_basic);
            }

            LinearLayout.LayoutParams todayScheduleLayoutParams = (LinearLayout.LayoutParams) todayScheduleLayout.getLayoutParams();
            // Layout margins are in pixels. The today-schedule row sits lower (180) when the photo
            // block is above it than without the photo block (90). The params are changed in place
            // during initView, before the first layout pass.
            todayScheduleLayoutParams.topMargin = 180;

        } else {
            photoLayout.setVisibility(View.GONE);
            photoToggleLayout.setVisibility(View.GONE);
            fontStyleLayout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams todayScheduleLayoutParams = (LinearLayout.LayoutParams) todayScheduleLayout.getLayoutParams();
            todayScheduleLayoutParams.topMargin = 90;
        }

        // The watcher is attached before setText, so the stored slogan also goes through it.
        MyTextWatcher sloganWatcher = new MyTextWatcher(WidgetOptionSettingActivity.this, sloganTxt);
        sloganWatcher.setMaxLines(7);
        sloganWatcher.setMaxByte(140);
        sloganTxt.addTextChangedListener(sloganWatcher);
        sloganTxt.setText(WidgetUtils.getCurrentStringValue(widgetData.getOption(), "slogan"));

        int scheduleShowType = WidgetUtils.getCurrentIntValue(widgetData.getOption(), "scheduleShowType");

        boolean isPhotoEnable = WidgetUtils.getCurrentValue(widgetData.getOption(), "isPhoto");
        boolean isSloganEnable = WidgetUtils.getCurrentValue(widgetData.getOption(), "isSlogan");
        // The photo-slogan panel has no separate flag for today's schedule. It counts as on only
        // when scheduleShowType equals SHOW_TODAY_CALENDAR, so a weekly value and a hidden value
        // both show as off.
        boolean isTodayScheduleEnable = scheduleShowType == WidgetUtils.SHOW_TODAY_CALENDAR;
        boolean isFontBold = WidgetUtils.getCurrentValue(widgetData.getOption(), "isBold");

        hidePhotoToggleBtn.setBackgroundResource(!isPhotoEnable ? R.drawable.popup_onoff_off : R.drawable.popup_onoff_on);
        sloganToggleBtn.setBackgroundResource(!isSloganEnable ? R.drawable.popup_onoff_off : R.drawable.popup_onoff_on);
        todayScheduleToggleBtn.setBackgroundResource(!isTodayScheduleEnable ? R.drawable.popup_onoff_off : R.drawable.popup_onoff_on);
        fontBoldToggleBtn.setBackgroundResource(!isFontBold ? R.drawable.popup_onoff_off : R.drawable.popup_onoff_on);

        photoDisplayTxt.setTextColor(Utils.getColor(WidgetOptionSettingActivity.this, !isPhotoEnable ? R.color.list_sub_title_txt_color : R.color.txt_base_color));
        sloganTitleTxt.setTextColor(Utils.getColor(WidgetOptionSettingActivity.this, !isSloganEnable ? R.color.list_sub_title_txt_color : R.color.txt_base_color));
        sloganTxt.setTextColor(Utils.getColor(WidgetOptionSettingActivity.this, !isSloganEnable ? R.color.list_sub_title_txt_color : R.color.txt_base_color));
        todayScheduleTitleTxt.setTextColor(Utils.getColor(WidgetOptionSettingActivity.this, !isTodayScheduleEnable ? R.color.list_sub_title_txt_color : R.color.txt_base_color));

        hidePhotoToggleBtn.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        sloganToggleBtn.setOnClickListener(this);
        todayScheduleToggleBtn.setOnClickListener(this);
        fontBoldToggleBtn.setOnClickListener(this);
        // The slogan row opens the input dialog only while the slogan is enabled. The slogan
        // toggle in onClick sets this listener again whenever it flips.
        sloganLayout.setOnClickListener(isSloganEnable ? this : null);

    }

    /**
     * Sets up the vertical weekly panel: font size, dark background, the today-schedule switch and
     * the first day of the week, all read from option. A stored font size other than medium or
     * large shows as normal.
     */
    private void setupWeeklyOptions() {
        CheckBox normalChk = (CheckBox) findViewById(R.id.font_size_normal_chk);
        CheckBox mediumChk = (CheckBox) findViewById(R.id.font_size_medium_chk);
        CheckBox largeChk = (CheckBox) findViewById(R.id.font_size_large_chk);

        normalChk.setOnClickListener(this);
        mediumChk.setOnClickListener(this);
        largeChk.setOnClickListener(this);

        normalChk.setChecked(false);
        mediumChk.setChecked(false);
        largeChk.setChecked(false);

        int fontSize = WidgetUtils.getCurrentIntValue(option, "font_size_of_vertical_schedule");
        if (fontSize == WidgetUtils.FONT_SIZE_MEDIUM) {
            mediumChk.setChecked(true);
        } else if (fontSize == WidgetUtils.FONT_SIZE_LARGE) {
            largeChk.setChecked(true);
        } else {
            normalChk.setChecked(true);
        }

        ImageButton bgOptionNoneBtn = (ImageButton) findViewById(R.id.dark_bg_option_none);
        ImageButton bgOption10Btn = (ImageButton) findViewById(R.id.dark_bg_option_10);
        ImageButton bgOption30Btn = (ImageButton) findViewById(R.id.dark_bg_option_30);
        ImageButton bgOption70Btn = (ImageButton) findViewById(R.id.dark_bg_option_70);

        bgOptionNoneBtn.setOnClickListener(this);
        bgOption10Btn.setOnClickListener(this);
        bgOption30Btn.setOnClickListener(this);
        bgOption70Btn.setOnClickListener(this);

        // The value form is used when present. Otherwise the older boolean maps to 30 or none, the
        // same mapping the apply handler uses when it carries the flag over. A stored value
        // outside 0, 10, 30 and 70 selects no button.
        if (WidgetUtils.isDarkBgValueMethod(option)) {

            int darkBgValue = WidgetUtils.getCurrentIntValue(option, "darkBgValue");
            if (darkBgValue == 0) {
                updateDarkBgSelection(R.id.dark_bg_option_none);
            } else if (darkBgValue == 10) {
                updateDarkBgSelection(R.id.dark_bg_option_10);
            } else if (darkBgValue == 30) {
                updateDarkBgSelection(R.id.dark_bg_option_30);
            } else if (darkBgValue == 70) {
                updateDarkBgSelection(R.id.dark_bg_option_70);
            }

        } else {
            updateDarkBgSelection(WidgetUtils.isDarkBg(option) ? R.id.dark_bg_option_30 : R.id.dark_bg_option_none);
        }

        ImageButton enableTodayScheduleToggleBtn = (ImageButton) findViewById(R.id.dm_enable_today_schedule_toggle_btn);
        if (WidgetUtils.isEnableTodaySchedule(option)) {
            enableTodayScheduleToggleBtn.setBackgroundResource(R.drawable.popup_onoff_on);
        } else {
            enableTodayScheduleToggleBtn.setBackgroundResource(R.drawable.popup_onoff_off);
        }
        enableTodayScheduleToggleBtn.setOnClickListener(this);

        Spinner startDayOfWeekSpinner = (Spinner) findViewById(R.id.start_day_of_week_spinner);
        startDayOfWeekSpinner.setAdapter(new CustomSpinnerAdapter(this, getResources().getStringArray(R.array.start_day_of_week_list)));

        // The resolved start day is written into the saved baseline through widgetData, and option
        // is not reassigned here. Spinner position 0 stands for stored value 2 and position 1 for
        // stored value 1; any other value leaves the spinner on its default row.
        int startDayOfWeek = WidgetUtils.getStartDayOfWeek(option);
        widgetData.setOption(WidgetUtils.getOptionAfterApply(option, "startDayOfWeek", startDayOfWeek));

        if (startDayOfWeek == 2) {
            startDayOfWeekSpinner.setSelection(0);
        } else if (startDayOfWeek == 1) {
            startDayOfWeekSpinner.setSelection(1);
        }

        // Selecting a row rewrites startDayOfWeek in option, using the same 2 and 1 mapping as
        // above, and refreshes the apply button. Positions past 1 change nothing.
        startDayOfWeekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.d(TAG, "dbg onItemSelected() " + position);
                if (position == 0) {
                    option = WidgetUtils.getOptionAfterApply(option, "startDayOfWeek", 2);
                } else if (position == 1) {
                    option = WidgetUtils.getOptionAfterApply(option, "startDayOfWeek", 1);
                }
                updateApplyButton(hasOptionChanged());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.d(TAG, "dbg onNothingSelected() ");
            }
        });
    }

    /**
     * Sets up the vertical clock panel. A stored font of os checks the second box; anything else,
     * including a missing value, checks the first.
     */
    private void setupTimeFontOptions() {
        CheckBox fontStyle1Chk = (CheckBox) findViewById(R.id.time_number_font_style_1_chk);
        CheckBox fontStyle2Chk = (CheckBox) findViewById(R.id.time_number_font_style_2_chk);
        TextView displaySloganOrWeatherTxt = (TextView) findViewById(R.id.dm_display_slogan_or_weather_txt);
        TextView displaySloganOrWeatherDescriptionTxt = (TextView) findViewById(R.id.dm_display_slogan_or_weather_description_txt);
        ImageButton displaySloganOrWeatherToggleBtn = (ImageButton) findViewById(R.id.dm_display_slogan_or_weather_toggle_btn);
        ImageButton displaySettingThumbToggleBtn = (ImageButton) findViewById(R.id.dm_display_setting_thumb_toggle_btn);

        // The global weather-on-slogan-area setting changes only the label wording. The stored key
        // is isShowWeatherOrSlogan either way.
        if (AppDataMgr.getInstance().isShowWeatherOnSloganArea()) {
            displaySloganOrWeatherTxt.setText(R.string.dm_display_weather_txt);
            displaySloganOrWeatherDescriptionTxt.setText(R.string.dm_display_weather_description_txt);
        } else {
            displaySloganOrWeatherTxt.setText(R.string.dm_display_slogan_txt);
            displaySloganOrWeatherDescriptionTxt.setText(R.string.dm_display_slogan_description_txt);
        }

        boolean needsUpdate = false;

        // Defaults are copied into the saved baseline as well, so they do not count as an unsaved
        // change. Example: an empty saved option gets isShowWeatherOrSlogan and isShowSettingThumb
        // set to true and vertical_time_font set to angled, in both option and widgetData, so the
        // apply button stays disabled.
        if (TextUtils.isEmpty(widgetData.getOption())) {
            needsUpdate = true;
            option = WidgetUtils.getOptionAfterApply(option, "isShowWeatherOrSlogan", true);
            option = WidgetUtils.getOptionAfterApply(option, "isShowSettingThumb", true);
        }

        if (TextUtils.isEmpty(WidgetUtils.getCurrentStringValue(option, "vertical_time_font"))) {
            needsUpdate = true;
            option = WidgetUtils.getOptionAfterApply(option, "vertical_time_font", "angled");
        }

        if (needsUpdate) {
            widgetData.setOption(option);
        }

        String timeNumberFont = WidgetUtils.getCurrentStringValue(option, "vertical_time_font");

        boolean isShowWeatherOrSlogan = WidgetUtils.getCurrentValue(option, "isShowWeatherOrSlogan");
        boolean isShowSettingThumb = WidgetUtils.getCurrentValue(option, "isShowSettingThumb");

        fontStyle1Chk.setChecked(false);
        fontStyle2Chk.setChecked(false);

        if ("os".equals(timeNumberFont)) {
            fontStyle2Chk.setChecked(true);
        } else {
            fontStyle1Chk.setChecked(true);
        }

        displaySloganOrWeatherToggleBtn.setBackgroundResource(!isShowWeatherOrSlogan ? R.drawable.popup_onoff_off : R.drawable.popup_onoff_on);
        displaySettingThumbToggleBtn.setBackgroundResource(!isShowSettingThumb ? R.drawable.popup_onoff_off : R.drawable.popup_onoff_on);

        fontStyle1Chk.setOnClickListener(this);
        fontStyle2Chk.setOnClickListener(this);
        displaySloganOrWeatherToggleBtn.setOnClickListener(this);
        displaySettingThumbToggleBtn.setOnClickListener(this);

    }

    /**
     * Checks the top or center box from the stored position. Any other value leaves both boxes
     * unchecked until the user picks one.
     */
    private void setupVerticalOptions() {
        CheckBox position1Chk = (CheckBox) findViewById(R.id.position_type_1_chk);
        CheckBox position2Chk = (CheckBox) findViewById(R.id.position_type_2_chk);

        position1Chk.setOnClickListener(this);
        position2Chk.setOnClickListener(this);

        position1Chk.setChecked(false);
        position2Chk.setChecked(false);

        int type = WidgetUtils.getCurrentIntValue(option, "position");
        if (type == WidgetUtils.OV_POSITION_TOP) {
            position1Chk.setChecked(true);
        } else if (type == WidgetUtils.OV_POSITION_CENTER) {
            position2Chk.setChecked(true);
        }
    }

    /**
     * Compares the two strings by content. An edit that is then undone disables the apply button
     * again only when the rewritten option text exactly matches the saved text.
     */
    private boolean hasOptionChanged() {
        return !widgetData.getOption().equals(option);
    }

    /**
     * Decides by the widget's stored class name, compared with the simple name of the photo-slogan
     * fragment class, not by optionType. The result drives the footer ad, the box banner and the
     * footer lifecycle calls.
     */
    private boolean isNotPhotoSloganWidget() {
        String targetWidgetClassName = widgetData.getClassName();
        String widgetForPhotoSloganFragmentClassName = WidgetPhotoSloganFragment.class.getSimpleName();
        return !widgetForPhotoSloganFragmentClassName.equals(targetWidgetClassName);
    }

    /**
     * Marks exactly one of the four weekly dark-background buttons as selected; an id outside
     * those four leaves the selection unchanged. onClick also calls this for the shared none and
     * 30 cases when the clock panel is the one shown.
     */
    private void updateDarkBgSelection(int selectedId) {
        ImageButton noneBtn = (ImageButton) findViewById(R.id.dark_bg_option_none);
        ImageButton bgOption10Btn = (ImageButton) findViewById(R.id.dark_bg_option_10);
        ImageButton bgOption30Btn = (ImageButton) findViewById(R.id.dark_bg_option_30);
        ImageButton bgOption70Btn = (ImageButton) findViewById(R.id.dark_bg_option_70);

        switch (selectedId) {
            case R.id.dark_bg_option_10:
                noneBtn.setSelected(false);
                bgOption10Btn.setSelected(true);
                bgOption30Btn.setSelected(false);
                bgOption70Btn.setSelected(false);
                break;

            case R.id.dark_bg_option_30:
                noneBtn.setSelected(false);
                bgOption10Btn.setSelected(false);
                bgOption30Btn.setSelected(true);
                bgOption70Btn.setSelected(false);

                break;

            case R.id.dark_bg_option_70:

                noneBtn.setSelected(false);
                bgOption10Btn.setSelected(false);
                bgOption30Btn.setSelected(false);
                bgOption70Btn.setSelected(true);
                break;

            case R.id.dark_bg_option_none:
                noneBtn.setSelected(true);
                bgOption10Btn.setSelected(false);
                bgOption30Btn.setSelected(false);
                bgOption70Btn.setSelected(false);
                break;

            default:
                break;
        }

    }

    /**
     * Clock-panel version of updateDarkBgSelection for the 0, 30, 60 and 80 buttons. An unknown id
     * changes nothing.
     */
    private void updateClockDarkBgSelection(int selectedId) {
        ImageButton noneBtn = (ImageButton) findViewById(R.id.clock_dark_bg_option_none);
        ImageButton bgOption30Btn = (ImageButton) findViewById(R.id.clock_dark_bg_option_30);
        ImageButton bgOption60Btn = (ImageButton) findViewById(R.id.clock_dark_bg_option_60);
        ImageButton bgOption80Btn = (ImageButton) findViewById(R.id.clock_dark_bg_option_80);

        switch (selectedId) {

            case R.id.clock_dark_bg_option_30:
                noneBtn.setSelected(false);
                bgOption30Btn.setSelected(true);
                bgOption60Btn.setSelected(false);
                bgOption80Btn.setSelected(false);
                break;

            case R.id.clock_dark_bg_option_60:
                noneBtn.setSelected(false);
                bgOption30Btn.setSelected(false);
                bgOption60Btn.setSelected(true);
                bgOption80Btn.setSelected(false);
                break;

            case R.id.clock_dark_bg_option_80:
                noneBtn.setSelected(false);
                bgOption30Btn.setSelected(false);
                bgOption60Btn.setSelected(false);
                bgOption80Btn.setSelected(true);
                break;

            case R.id.clock_dark_bg_option_none:
                noneBtn.setSelected(true);
                bgOption30Btn.setSelected(false);
                bgOption60Btn.setSelected(false);
                bgOption80Btn.setSelected(false);
                break;

            default:
                break;
        }

    }

    /**
     * Runs after initView, so the apply button already carries its 0 tag before it can be clicked.
     * onClick casts that tag to int.
     */
    private void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        titleRightBtnText.setOnClickListener(this);
    }

    /**
     * widgetData is null if the extra is missing; option then stays null and onCreate finishes.
     */
    private void initValue() {
        Intent i = getIntent();
        optionType = i.getIntExtra("widget_option_type", -1);
        widgetData = i.getParcelableExtra("widget_data");
        option = widgetData != null ? widgetData.getOption() : null;

    }

    /**
     * The permission result comes back through the helper's listener. A grant opens the camera, a
     * denial or do-not-show state shows a toast, and any other state does nothing. 1104 is the
     * request code passed to the helper.
     */
    private void requestCameraPermission() {
        permissionHelper = new PermissionHelper(WidgetOptionSettingActivity.this);
        permissionHelper.setListener(new PermissionHelper.OnPermissionResult() {
            @Override
            public void onAllowed(int key, int permissionState) {
                if (permissionState == PermissionHelper.STATE_ALLOW) {
                    takePhotoWithCamera();
                } else if (permissionState == PermissionHelper.STATE_DISALLOW || permissionState == PermissionHelper.STATE_DO_NOT_SHOW) {
                    ToastMsgUtils.showCustom(getBaseContext(), R.string.permission_disallow_msg);
                }
            }
        });

        permissionHelper.requestPermissions(new String[]{"android.permission.CAMERA"}, 1104);
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses a progress screen already in the task instead of
     * stacking a new one. Its result returns under request code 1076, which onActivityResult
     * handles.
     */
    private void applyWidgetOption(WidgetData wd) {
        Intent intent = new Intent(WidgetOptionSettingActivity.this, WallpaperRandomProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("screen_type", WallpaperRandomProgressActivity.ScreenType.ApplyWidgetOption);
        intent.putExtra("widget_data", wd);
        startActivityForResult(intent, 1076);
    }

    /**
     * Hides all six panels, then shows at most one. An unknown option type leaves every panel
     * hidden.
     */
    private void updateLayoutVisibility() {
        calendarScheduleLayout.setVisibility(View.GONE);
        verticalWeeklyLayout.setVisibility(View.GONE);
        photoSloganLayout.setVisibility(View.GONE);
        verticalClockLayout.setVisibility(View.GONE);
        bigClockLayout.setVisibility(View.GONE);
        typoClockVerticalLayout.setVisibility(View.GONE);

        if (optionType == OPTION_CALENDAR_SCHEDULE) {
            calendarScheduleLayout.setVisibility(View.VISIBLE);

        } else if (optionType == OPTION_FOR_VERTICAL_WEEKLY) {
            verticalWeeklyLayout.setVisibility(View.VISIBLE);

        } else if (optionType == OPTION_FOR_PHOTO_SLOGAN || optionType == OPTION_FOR_NO_PHOTO_SLOGAN) {
            photoSloganLayout.setVisibility(View.VISIBLE);

        } else if (optionType == OPTION_FOR_VERTICAL_CLOCK) {
            verticalClockLayout.setVisibility(View.VISIBLE);

        } else if (optionType == OPTION_FOR_BIG_CLOCK) {
            bigClockLayout.setVisibility(View.VISIBLE);

        } else if (optionType == OPTION_FOR_TYPO_CLOCK_VERTICAL) {
            typoClockVerticalLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setTitle() {
        titleText.setText(R.string.widget_setting_title_txt);
    }

    /**
     * The tag is the only enabled flag the apply handler checks: 1 lets a click save, and 0 makes
     * onClick skip it. The button stays clickable either way; only its colour changes.
     */
    private void updateApplyButton(boolean isEnable) {
        if (isEnable) {
            titleRightBtnText.setTextColor(Utils.getColor(WidgetOptionSettingActivity.this, R.color.knock_setting_txt_color));
            titleRightBtnText.setTag(1);
        } else {
            titleRightBtnText.setTextColor(Utils.getColor(WidgetOptionSettingActivity.this, R.color.txt_base_disable_color));
            titleRightBtnText.setTag(0);
        }
    }

    /**
     * Writes the size to option first, then rebuilds the three boxes from the argument so exactly
     * one is checked. A value other than medium or large checks normal.
     */
    private void applyVerticalFontSize(int fontSize) {

        option = WidgetUtils.getOptionAfterApply(option, "font_size_of_vertical_schedule", fontSize);

        CheckBox normalChk = (CheckBox) findViewById(R.id.font_size_normal_chk);
        CheckBox mediumChk = (CheckBox) findViewById(R.id.font_size_medium_chk);
        CheckBox largeChk = (CheckBox) findViewById(R.id.font_size_large_chk);

        normalChk.setChecked(false);
        mediumChk.setChecked(false);
        largeChk.setChecked(false);

        if (fontSize == WidgetUtils.FONT_SIZE_MEDIUM) {
            mediumChk.setChecked(true);
        } else if (fontSize == WidgetUtils.FONT_SIZE_LARGE) {
            largeChk.setChecked(true);
        } else {
            normalChk.setChecked(true);
        }

        updateApplyButton(hasOptionChanged());
    }

    /**
     * Does nothing when no fragment has that tag or the fragment is not an AlertDialogFragment,
     * since getAlertDialogFragment returns null in both cases.
     */
    public void dismissAlertDialog(String tag) {
        AlertDialogFragment dialog = getAlertDialogFragment(tag);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public AlertDialogFragment getAlertDialogFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof AlertDialogFragment) {
            return (AlertDialogFragment) fragment;
        }

        return null;
    }

    /**
     * Order matters here. The apply tag is set to 0 and the matching panel made visible before its
     * setup runs, and the setup methods read option and widgetData, so initValue must already have
     * run. Photo-slogan widgets lose the box banner because they use the footer ad instead.
     */
    @Override
    protected void initView() {
        super.initView();

        titleText = (TextView) findViewById(R.id.title_txt);
        titleRightBtnText = (TextView) findViewById(R.id.title_right_btn_txt);

        calendarScheduleLayout = (LinearLayout) findViewById(R.id.widget_option_calendar_schedule_layout);
        verticalWeeklyLayout = (LinearLayout) findViewById(R.id.widget_option_for_vertical_weekly_layout);
        photoSloganLayout = (LinearLayout) findViewById(R.id.widget_option_for_photo_slogan_layout);
        verticalClockLayout = (LinearLayout) findViewById(R.id.widget_option_for_vertical_clock_layout);
        bigClockLayout = (LinearLayout) findViewById(R.id.widget_option_for_big_clock_layout);
        typoClockVerticalLayout = (LinearLayout) findViewById(R.id.widget_option_for_typo_clock_vertical_layout);

        listFooter = (ListFooterTerm) findViewById(R.id.list_footer);

        setTitle();
        updateApplyButton(false);
        updateLayoutVisibility();
        setupFooterAd();

        if (optionType == OPTION_CALENDAR_SCHEDULE) {
            setupScheduleOptions();

        } else if (optionType == OPTION_FOR_VERTICAL_WEEKLY) {
            setupWeeklyOptions();

        } else if (optionType == OPTION_FOR_PHOTO_SLOGAN || optionType == OPTION_FOR_NO_PHOTO_SLOGAN) {
            setupPhotoSloganOptions();

        } else if (optionType == OPTION_FOR_VERTICAL_CLOCK) {
            setupTimeFontOptions();

        } else if (optionType == OPTION_FOR_BIG_CLOCK) {
            setupClockDarkBgOptions();

        } else if (optionType == OPTION_FOR_TYPO_CLOCK_VERTICAL) {
            setupVerticalOptions();
        }

        if (!isNotPhotoSloganWidget()) {
            findViewById(R.id.box_banner_ad_view).setVisibility(View.GONE);
        }
    }

    /**
     * The wallpaper helper sees every result first, because it shares this callback with the
     * progress screen. A successful apply (request 1076) ends this screen with result code 1014.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (wallpaperHelper != null) {
            wallpaperHelper.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 1076
                && resultCode == RESULT_OK) {
            setResult(1014);
            finish();
        }
    }

    /**
     * These wallpaper-list callbacks come from the listener interface; this screen reacts only to
     * onResultFile.
     */
    @Override
    public void onAddedAndUpdatedWallpaper(WallpaperDBData dbData) {
    }

    /**
     * With unsaved changes, the back key opens the not_apply_exit dialog instead of leaving.
     * Without changes it returns RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (hasOptionChanged()) {
            showDialog(new String[]{
                    getString(R.string.not_apply_finish_alert_msg), getString(R.string.not_apply_finish_alert_msg_2)},
                    new int[]{R.string.exit_txt, R.string.apply_txt},
                    "not_apply_exit");
        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The on-screen back arrow finishes without setting a result, while the no-change path
            // of onBackPressed sets RESULT_OK.
            case R.id.back_layout:

                if (hasOptionChanged()) {
                    showDialog(new String[]{
                            getString(R.string.not_apply_finish_alert_msg), getString(R.string.not_apply_finish_alert_msg_2)},
                            new int[]{R.string.exit_txt, R.string.apply_txt},
                            "not_apply_exit");
                } else {
                    finish();
                }

                break;

            case R.id.title_right_btn_txt:

                // A tag of 0 means there is no pending change, so the click is ignored.
                if ((int) titleRightBtnText.getTag() == 0) {
                    break;
                }

                // The older boolean isDarkBg key is dropped on every save, so only darkBgValue is
                // stored from then on. setupWeeklyOptions falls back to isDarkBg only when
                // isDarkBgValueMethod says the value form is absent. A weekly widget's older flag
                // is first carried over as darkBgValue 30, matching setupWeeklyOptions.
                if (optionType == OPTION_FOR_VERTICAL_WEEKLY && !WidgetUtils.isDarkBgValueMethod(option) && WidgetUtils.isDarkBg(option)) {
                    option = WidgetUtils.getOptionAppliedDarkBgValue(option, 30);
                }
                option = WidgetUtils.getOptionAfterRemove(option, "isDarkBg");
                // The saved option is restored when the database update fails, so hasOptionChanged
                // stays true and the user can try again. The in-memory widget list is refreshed
                // and the progress screen started only after a successful write.
                String prevOption = widgetData.getOption();
                widgetData.setOption(option);

                boolean isWidgetUpdated = DBMgr.getInstance().updateWidget(widgetData);
                if (isWidgetUpdated) {
                    AppDataMgr.getInstance().replaceWidgetData(widgetData);
                    applyWidgetOption(widgetData);
                } else {
                    widgetData.setOption(prevOption);
                }
                break;

            // Each schedule box sets the full three-way state itself instead of relying on the
            // checkbox toggling, so tapping a box that is already checked leaves it checked.
            case R.id.weekly_schedule_chk:
                CheckBox weeklyChk = (CheckBox) findViewById(R.id.weekly_schedule_chk);
                CheckBox onlyTodayScheduleChk = (CheckBox) findViewById(R.id.only_today_schedule_chk);
                CheckBox disableShowScheduleChk = (CheckBox) findViewById(R.id.disable_schedule_chk);

                weeklyChk.setChecked(true);
                onlyTodayScheduleChk.setChecked(false);
                disableShowScheduleChk.setChecked(false);

                option = WidgetUtils.getOptionAfterApply(option, "scheduleShowType", WidgetUtils.SHOW_WEEKLY_CALENDAR);
                updateApplyButton(hasOptionChanged());

                break;

            case R.id.only_today_schedule_chk:
                weeklyChk = (CheckBox) findViewById(R.id.weekly_schedule_chk);
                onlyTodayScheduleChk = (CheckBox) findViewById(R.id.only_today_schedule_chk);
                disableShowScheduleChk = (CheckBox) findViewById(R.id.disable_schedule_chk);

                weeklyChk.setChecked(false);
                onlyTodayScheduleChk.setChecked(true);
                disableShowScheduleChk.setChecked(false);

                option = WidgetUtils.getOptionAfterApply(option, "scheduleShowType", WidgetUtils.SHOW_TODAY_CALENDAR);
                updateApplyButton(hasOptionChanged());

                break;

            case R.id.disable_schedule_chk:
                weeklyChk = (CheckBox) findViewById(R.id.weekly_schedule_chk);
                onlyTodayScheduleChk = (CheckBox) findViewById(R.id.only_today_schedule_chk);
                disableShowScheduleChk = (CheckBox) findViewById(R.id.disable_schedule_chk);


                weeklyChk.setChecked(false);
                onlyTodayScheduleChk.setChecked(false);
                disableShowScheduleChk.setChecked(true);

                option = WidgetUtils.getOptionAfterApply(option, "scheduleShowType", WidgetUtils.NOT_SHOW_CALENDAR);
                updateApplyButton(hasOptionChanged());

                break;

            // The lock-screen toast only informs the user; the album opens either way.
            case R.id.dm_gallery_layout:
                Logger.d(TAG, "dm_gallery_layout click~");
                if (Utils.isLockScreen(WidgetOptionSettingActivity.this)) {
                    ToastMsgUtils.showCustom(WidgetOptionSettingActivity.this, R.string.fist_release_lock);
                }

                pickPhotoFromAlbum();
                break;

            // Without the camera permission, the request is made and the click ends here. The
            // camera opens later from the permission callback.
            case R.id.dm_camera_layout:
                Logger.d(TAG, "dm_camera_layout click~");

                if (!PermissionUtil.isGrantedCamera(WidgetOptionSettingActivity.this)) {
                    requestCameraPermission();
                    break;
                }

                takePhotoWithCamera();

                break;

            case R.id.dm_schedule_show_toggle_btn:
                ImageButton toggleBtn = (ImageButton) findViewById(R.id.dm_schedule_show_toggle_btn);
                weeklyChk = (CheckBox) findViewById(R.id.weekly_schedule_chk);
                onlyTodayScheduleChk = (CheckBox) findViewById(R.id.only_today_schedule_chk);
                TextView scheduleType1Txt = (TextView) findViewById(R.id.dl_schedule_type_1_txt);
                TextView scheduleType2Txt = (TextView)findViewById(R.id.dl_schedule_type_2_txt);

                // isToggleOn holds the new state. A weekly or today value counts as currently
                // shown and turns off; any other value turns on. Turning off subtracts 10 from the
                // stored type and turning on adds 10. Example: a stored SHOW_WEEKLY_CALENDAR
                // becomes that value minus 10, and the next tap adds the 10 back.
                boolean isToggleOn;
                int scheduleShowType = WidgetUtils.getCurrentIntValue(option, "scheduleShowType");
                if (scheduleShowType == WidgetUtils.SHOW_WEEKLY_CALENDAR
                        || scheduleShowType == WidgetUtils.SHOW_TODAY_CALENDAR) {
                    isToggleOn = false;
                } else {
                    isToggleOn = true;

                }

                if (isToggleOn) {
                    scheduleType1Txt.setTextColor(Utils.getColor(WidgetOptionSettingActivity.this, R.color.txt_base_color));
                    scheduleType2Txt.setTextColor(Utils.getColor(WidgetOptionSettingActivity.this, R.color.txt_base_color));
                    toggleBtn.setBackgroundResource(R.drawable.popup_onoff_on);
                    weeklyChk.setEnabled(isToggleOn);
                    onlyTodayScheduleChk.setEnabled(isToggleOn);

                    scheduleShowType += 10;

                } else {
                    scheduleType1Txt.setTextColor(Utils.getColor(WidgetOptionSettingActivity.this, R.color.list_sub_title_txt_color));
                    scheduleType2Txt.setTextColor(Utils.getColor(WidgetOptionSettingActivity.this, R.color.list_sub_title_txt_color));
                    toggleBtn.setBackgroundResource(R.drawable.popup_onoff_off);
                    weeklyChk.setEnabled(isToggleOn);
                    onlyTodayScheduleChk.setEnabled(isToggleOn);

                    scheduleShowType -= 10;
                }

                option = WidgetUtils.getOptionAfterApply(option, "scheduleShowType", scheduleShowType);
                updateApplyButton(hasOptionChanged());

                break;

            // Flips isEnableTodaySchedule, then reads it back from option to choose the
            // background, so the icon matches what was stored.
            case R.id.dm_enable_today_schedule_toggle_btn:
                boolean isToggleOnlyTodayTypeOn = WidgetUtils.getCurrentValue(option, "isEnableTodaySchedule");
                isToggleOnlyTodayTypeOn = !isToggleOnlyTodayTypeOn;
                option = WidgetUtils.getOptionAfterApply(option, "isEnableTodaySchedule", isToggleOnlyTodayTypeOn);

                toggleBtn = (ImageButton) v;

                if (WidgetUtils.getCurrentValue(option, "isEnableTodaySchedule")) {
                    toggleBtn.setBackgroundResource(R.drawable.popup_onoff_on);
                } else {
                    toggleBtn.setBackgroundResource(R.drawable.popup_onoff_off);
                }

                updateApplyButton(hasOptionChanged());

                break;

            // The none and 30 buttons exist in both panels and share one case. Both selection
            // groups are updated, so whichever panel is visible shows the choice. Values 10 and 70
            // belong only to the weekly panel, and 60 and 80 only to the clock panel.
            case R.id.clock_dark_bg_option_none:
            case R.id.dark_bg_option_none:

                option = WidgetUtils.getOptionAppliedDarkBgValue(option, 0);
                updateDarkBgSelection(R.id.dark_bg_option_none);
                updateClockDarkBgSelection(R.id.clock_dark_bg_option_none);

                updateApplyButton(hasOptionChanged());
                break;

            case R.id.dark_bg_option_10:

                option = WidgetUtils.getOptionAppliedDarkBgValue(option, 10);
                updateDarkBgSelection(R.id.dark_bg_option_10);

                updateApplyButton(hasOptionChanged());
                break;

            case R.id.clock_dark_bg_option_30:
            case R.id.dark_bg_option_30:

                option = WidgetUtils.getOptionAppliedDarkBgValue(option, 30);
                updateDarkBgSelection(R.id.dark_bg_option_30);
                updateClockDarkBgSelection(R.id.clock_dark_bg_option_30);

                updateApplyButton(hasOptionChanged());
                break;

            case R.id.dark_bg_option_70:
                option = WidgetUtils.getOptionAppliedDarkBgValue(option, 70);
                updateDarkBgSelection(R.id.dark_bg_option_70);

                updateApplyButton(hasOptionChanged());
                break;

            case R.id.clock_dark_bg_option_60:

                option = WidgetUtils.getOptionAppliedDarkBgValue(option, 60);
                updateClockDarkBgSelection(R.id.clock_dark_bg_option_60);

                updateApplyButton(hasOptionChanged());
                break;

            case R.id.clock_dark_bg_option_80:

                option = WidgetUtils.getOptionAppliedDarkBgValue(option, 80);
                updateClockDarkBgSelection(R.id.clock_dark_bg_option_80);

                updateApplyButton(hasOptionChanged());
                break;

            // Flips the isPhoto flag and dims the photo label when it is off. The stored photo
            // path is not touched.
            case R.id.hide_photo_toggle_btn:

                toggleBtn = (ImageButton) v;

                boolean isShowingPhoto = WidgetUtils.getCurrentValue(option, "isPhoto");
                isShowingPhoto = !isShowingPhoto;

                option = WidgetUtils.applyBoolenaOption(option, isShowingPhoto, "isPhoto");
                toggleBtn.setBackgroundResource(!isShowingPhoto ? R.drawable.popup_onoff_off : R.drawable.popup_onoff_on);

                ((TextView) photoSloganLayout.findViewById(R.id.photo_display_txt)).setTextColor(Utils.getColor(WidgetOptionSettingActivity.this, !isShowingPhoto ? R.color.list_sub_title_txt_color : R.color.txt_base_color));
                updateApplyButton(hasOptionChanged());

                break;

            // Besides the colours, enabling the slogan attaches the row's click listener again so
            // the row opens the input dialog; disabling the slogan removes it.
            case R.id.dm_slogan_toggle_btn:
                Logger.d(TAG, "dm_slogan_toggle_btn click~");
                boolean isSloganEnable = WidgetUtils.getCurrentValue(option, "isSlogan");
                isSloganEnable = !isSloganEnable;

                option = WidgetUtils.applyBoolenaOption(option, isSloganEnable, "isSlogan");
                toggleBtn = (ImageButton) v;
                toggleBtn.setBackgroundResource(!isSloganEnable ? R.drawable.popup_onoff_off : R.drawable.popup_onoff_on);

                TextView sloganTitleTxt = (TextView) photoSloganLayout.findViewById(R.id.dm_slogan_title_txt);
                TextView sloganTxt = (TextView) photoSloganLayout.findViewById(R.id.slogan_txt);
                FrameLayout sloganLayout = (FrameLayout) photoSloganLayout.findViewById(R.id.slogan_layout);

                sloganTitleTxt.setTextColor(Utils.getColor(WidgetOptionSettingActivity.this, !isSloganEnable ? R.color.list_sub_title_txt_color : R.color.txt_base_color));
                sloganTxt.setTextColor(Utils.getColor(WidgetOptionSettingActivity.this, !isSloganEnable ? R.color.list_sub_title_txt_color : R.color.txt_base_color));
                sloganLayout.setOnClickListener(isSloganEnable ? this : null);
                updateApplyButton(hasOptionChanged());

                break;

            // Alternates between SHOW_TODAY_CALENDAR and NOT_SHOW_CALENDAR. Any other stored
            // value, such as the weekly type, becomes SHOW_TODAY_CALENDAR on the first tap.
            case R.id.dm_today_schedule_show_toggle_btn:
                Logger.d(TAG, "dm_today_schedule_show_toggle_btn click~");

                int prevScheduleShowType = WidgetUtils.getCurrentIntValue(option, "scheduleShowType");
                int currentScheduleShowType = prevScheduleShowType == WidgetUtils.SHOW_TODAY_CALENDAR ? WidgetUtils.NOT_SHOW_CALENDAR : WidgetUtils.SHOW_TODAY_CALENDAR;
                option = WidgetUtils.getOptionAppliedScheduleShowType(option, currentScheduleShowType);

                ImageButton todayScheduleToggleBtn = (ImageButton) v;
                todayScheduleToggleBtn.setBackgroundResource(currentScheduleShowType == WidgetUtils.SHOW_TODAY_CALENDAR ? R.drawable.popup_onoff_on : R.drawable.popup_onoff_off);

                TextView todayScheduleTitleTxt = (TextView) photoSloganLayout.findViewById(R.id.dm_today_schedule_title_txt);
                todayScheduleTitleTxt.setTextColor(Utils.getColor(WidgetOptionSettingActivity.this, currentScheduleShowType == WidgetUtils.SHOW_TODAY_CALENDAR ? R.color.txt_base_color : R.color.list_sub_title_txt_color));
                updateApplyButton(hasOptionChanged());

                break;

            // Both display toggles flip the boolean, store it, and read it back from option to
            // choose the icon.
            case R.id.dm_display_slogan_or_weather_toggle_btn:
                Logger.d(TAG, "dm_display_slogan_or_weather_toggle_btn click~");

                boolean isShowWeatherOrSlogan = WidgetUtils.getCurrentValue(option, "isShowWeatherOrSlogan");
                isShowWeatherOrSlogan = !isShowWeatherOrSlogan;

                option = WidgetUtils.getOptionAfterApply(option, "isShowWeatherOrSlogan", isShowWeatherOrSlogan);

                toggleBtn = (ImageButton) findViewById(R.id.dm_display_slogan_or_weather_toggle_btn);
                isShowWeatherOrSlogan = WidgetUtils.getCurrentValue(option, "isShowWeatherOrSlogan");
                toggleBtn.setBackgroundResource(!isShowWeatherOrSlogan ? R.drawable.popup_onoff_off : R.drawable.popup_onoff_on);
                updateApplyButton(hasOptionChanged());
                break;

            case R.id.dm_display_setting_thumb_toggle_btn:
                Logger.d(TAG, "dm_display_setting_thumb_toggle_btn click~");

                boolean isShowSettingThumb = WidgetUtils.getCurrentValue(option, "isShowSettingThumb");
                isShowSettingThumb = !isShowSettingThumb;

                option = WidgetUtils.getOptionAfterApply(option, "isShowSettingThumb", isShowSettingThumb);

                toggleBtn = (ImageButton) findViewById(R.id.dm_display_setting_thumb_toggle_btn);
                isShowSettingThumb = WidgetUtils.getCurrentValue(option, "isShowSettingThumb");
                toggleBtn.setBackgroundResource(!isShowSettingThumb ? R.drawable.popup_onoff_off : R.drawable.popup_onoff_on);
                updateApplyButton(hasOptionChanged());
                break;

            case R.id.widget_option_font_bold_toggle_btn:
                Logger.d(TAG, "widget_option_font_bold_toggle_btn click~");

                boolean isFontBold = WidgetUtils.getCurrentValue(option, "isBold");
                isFontBold = !isFontBold;

                option = WidgetUtils.getOptionAfterApply(option, "isBold", isFontBold);

                ImageButton fontBoldToggleBtn = (ImageButton) v;
                isFontBold = WidgetUtils.getCurrentValue(option, "isBold");
                fontBoldToggleBtn.setBackgroundResource(!isFontBold ? R.drawable.popup_onoff_off : R.drawable.popup_onoff_on);
                updateApplyButton(hasOptionChanged());
                break;

            // The box state is rebuilt from the stored value rather than from the click: top
            // checks the first box, and anything else checks the second.
            case R.id.position_type_1_chk:
                option = WidgetUtils.getOptionAfterApply(option, "position", WidgetUtils.OV_POSITION_TOP);

                CheckBox position1Chk = (CheckBox) findViewById(R.id.position_type_1_chk);
                CheckBox position2Chk = (CheckBox) findViewById(R.id.position_type_2_chk);
                position1Chk.setChecked(false);
                position2Chk.setChecked(false);

                int type = WidgetUtils.getCurrentIntValue(option, "position");
                if (type == WidgetUtils.OV_POSITION_TOP) {
                    position1Chk.setChecked(true);
                } else {
                    position2Chk.setChecked(true);
                }

                updateApplyButton(hasOptionChanged());
                break;

            case R.id.position_type_2_chk:

                option = WidgetUtils.getOptionAfterApply(option, "position", WidgetUtils.OV_POSITION_CENTER);

                position1Chk = (CheckBox) findViewById(R.id.position_type_1_chk);
                position2Chk = (CheckBox) findViewById(R.id.position_type_2_chk);
                position1Chk.setChecked(false);
                position2Chk.setChecked(false);

                type = WidgetUtils.getCurrentIntValue(option, "position");
                if (type == WidgetUtils.OV_POSITION_TOP) {
                    position1Chk.setChecked(true);
                } else {
                    position2Chk.setChecked(true);
                }

                updateApplyButton(hasOptionChanged());

                break;

            // Both rows open a custom dialog whose buttons are wired in
            // onCompleteInflateCustomDialog, matched by the same tag.
            case R.id.photo_layout:
                showMoreDialog("add_photo");
                break;

            case R.id.slogan_layout:
                showMoreDialog("input_slogan_of_photo_slogan_widget");
                break;

            // These font boxes reuse the position1Chk and position2Chk locals. The stored value os
            // checks the second box and anything else checks the first.
            case R.id.time_number_font_style_1_chk:
                Logger.d(TAG, "time_number_font_style_1_chk click~");

                option = WidgetUtils.getOptionAfterApply(option, "vertical_time_font", "angled");

                position1Chk = (CheckBox) findViewById(R.id.time_number_font_style_1_chk);
                position2Chk = (CheckBox) findViewById(R.id.time_number_font_style_2_chk);
                position1Chk.setChecked(false);
                position2Chk.setChecked(false);

                String verticalTimeFont = WidgetUtils.getCurrentStringValue(option, "vertical_time_font");

                if ("os".equals(verticalTimeFont)) {
                    position2Chk.setChecked(true);
                } else {
                    position1Chk.setChecked(true);
                }

                updateApplyButton(hasOptionChanged());

                break;

            case R.id.time_number_font_style_2_chk:
                Logger.d(TAG, "time_number_font_style_2_chk click~");

                option = WidgetUtils.getOptionAfterApply(option, "vertical_time_font", "os");

                position1Chk = (CheckBox) findViewById(R.id.time_number_font_style_1_chk);
                position2Chk = (CheckBox) findViewById(R.id.time_number_font_style_2_chk);

                position1Chk.setChecked(false);
                position2Chk.setChecked(false);

                verticalTimeFont = WidgetUtils.getCurrentStringValue(option, "vertical_time_font");
                if ("os".equals(verticalTimeFont)) {
                    position2Chk.setChecked(true);
                } else {
                    position1Chk.setChecked(true);
                }

                updateApplyButton(hasOptionChanged());


                break;

            // The three font sizes all go through applyVerticalFontSize, which stores the size and
            // rebuilds the boxes.
            case R.id.font_size_normal_chk:
                applyVerticalFontSize(WidgetUtils.FONT_SIZE_NORMAL);
                break;

            case R.id.font_size_medium_chk:
                applyVerticalFontSize(WidgetUtils.FONT_SIZE_MEDIUM);
                break;

            case R.id.font_size_large_chk:
                applyVerticalFontSize(WidgetUtils.FONT_SIZE_LARGE);
                break;

        }
    }

    /**
     * Wires the custom content of the dialogs opened by showMoreDialog, told apart by fragment
     * tag. The slogan dialog is prefilled from option rather than the saved value, so an edit that
     * has not been applied reappears.
     */
    @Override
    public void onCompleteInflateCustomDialog(View customView, final DialogFragment dialog) {
        super.onCompleteInflateCustomDialog(customView, dialog);

        String typeKey = dialog.getTag();
        if ("input_slogan_of_photo_slogan_widget".equals(typeKey)) {
            final EditText sloganEdit = (EditText) customView.findViewById(R.id.dm_slogan_et_txt);
            sloganEdit.setText(WidgetUtils.getCurrentStringValue(option, "slogan"));
            // The 50 ms delay gives the dialog time to attach its view before focus is requested
            // and the soft keyboard is asked for. The cursor is placed at the end of the text.
            sloganEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sloganEdit.requestFocus();
                    sloganEdit.setSelection(sloganEdit.length());
                    InputMethodManager imm = (InputMethodManager) WidgetOptionSettingActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(sloganEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 50L);

            // Saving stores the raw text in option and copies it to the panel label; an empty
            // string is stored as it is. Cancel closes the dialog without touching option.
            customView.findViewById(R.id.save_btn_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String inputTxt = sloganEdit.getText().toString();
                    option = WidgetUtils.applyStringOption(option, inputTxt, "slogan");
                    updateApplyButton(hasOptionChanged());

                    TextView sloganTxt = (TextView) findViewById(R.id.slogan_txt);
                    sloganTxt.setText(inputTxt);

                    dialog.dismiss();
                }
            });

            customView.findViewById(R.id.cancel_btn_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } else if ("add_photo".equals(typeKey)) {

            // The camera and gallery rows route to this activity's onClick, which starts the
            // picker and then dismisses this dialog.
            customView.findViewById(R.id.dm_camera_layout).setOnClickListener(this);
            customView.findViewById(R.id.dm_gallery_layout).setOnClickListener(this);

        }
    }

    /**
     * The content view is set before initValue. The activity finishes at once when either extra is
     * missing, before initView could read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_option_setting);
        initValue();

        if (optionType == -1
                || widgetData == null) {
            finish();
            return;
        }

        initView();
        initListener();

    }

    @Override
    public void onDeletedWallpaper(WallpaperDBData dbData) {
    }

    @Override
    public void onDeletedWallpaperList(ArrayList<WallpaperDBData> list) {
    }

    /**
     * widgetData is checked here because finishing inside onCreate skips onResume and onPause but
     * still reaches onDestroy, with widgetData possibly null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (widgetData != null && !isNotPhotoSloganWidget()) {
            if (listFooter != null) {
                listFooter.onDestroy();
            }
        }
    }

    /**
     * For not_apply_exit, button 0 leaves without saving by calling the inherited back handling
     * directly, which skips this class's change check. Button 1 runs the apply button's click with
     * its click sound turned off. The dialog is dismissed in every case.
     */
    @Override
    public void onEtcButtonClick(int index, DialogFragment dialog) {
        super.onEtcButtonClick(index, dialog);

        String typeKey = dialog.getTag();
        if ("not_apply_exit".equals(typeKey)) {
            if (index == 0) {
                setResult(RESULT_OK);
                super.onBackPressed();
            } else if (index == 1) {
                titleRightBtnText.setSoundEffectsEnabled(false);
                titleRightBtnText.performClick();
            }

        } else if ("first_release_lockscreen".equals(typeKey)) {
            if (index == 0) {
                Utils.finishGoodLock(WidgetOptionSettingActivity.this);
            }
        }

        dialog.dismiss();
    }

    /**
     * The footer lifecycle is passed on only for the photo-slogan widget, the only one that set up
     * and loaded the footer ad.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (!isNotPhotoSloganWidget()) {
            if (listFooter != null) {
                listFooter.onPause();
            }
        }
    }

    /**
     * Called by the wallpaper helper with the chosen or captured image; a null or missing file is
     * ignored. The file URI is both shown and stored as the photo, and isMyPhoto is set so
     * setupPhotoSloganOptions loads this photo instead of the placeholder next time.
     */
    @Override
    public void onResultFile(File file) {

        if (file == null || !file.exists()) {
            return;
        }

        ImageView photoImg = (ImageView) findViewById(R.id.photo_img);

        Uri uri = Uri.fromFile(file);
        GLUtils.displayImg(uri.toString(), photoImg);

        option = WidgetUtils.getOptionAppliedPhoto(option, uri.toString());
        option = WidgetUtils.applyBoolenaOption(option, true, "isMyPhoto");

        updateApplyButton(hasOptionChanged());

    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isNotPhotoSloganWidget()) {
            if (listFooter != null) {
                listFooter.onResume();
            }
        }
    }

    /**
     * An unknown tag still shows a dialog, just without custom content.
     */
    public void showMoreDialog(String tag) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();

        if ("input_slogan_of_photo_slogan_widget".equals(tag)) {
            builder.setCustomContentId(R.layout.dialog_photo_slogan_input_sloan);
        } else if ("add_photo".equals(tag)) {
            builder.setCustomContentId(R.layout.fragment_dialog_wallpaper_create);
        }

        builder.showDialog(getSupportFragmentManager(), tag);
    }

}
