/*
 * Abstract widget fragment that shows a vertical clock and date, picking between an OS-font and an
 * angled-font time layout from the widget's stored options. mWidgetData comes from saved state or,
 * failing that, from AppDataMgr by getWidgetClassName(), so initValue has to run before initViews,
 * whose font check reads it. The widget database connector reports updates; an Update for this
 * widget class replaces mWidgetData and reapplies the font choice. Bottom-info preference changes
 * recompute the widget's bottom margin, and subclasses supply the Korean date pattern, the
 * non-Korean month text and the widget class name.
 */
package com.melralia.goodlock.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class BaseVerticalClockFragment extends BaseWidgetFragment {

    /**
     * Alternative time layouts; once views are bound, updateFontVisibility leaves exactly one of
     * them visible.
     */
    protected LinearLayout mTimeOsFontLayout, mTimeAngledFontLayout;
    /**
     * Fields of the OS-font layout only, filled by updateTime.
     */
    private TextView hourOsFontTxt, minuteOsFontTxt, secondOsFontTxt, ampmOsFontTxt;
    protected TextView mDateTxt;
    protected WidgetData mWidgetData;

    protected int getBottomMargin() {
        return 0;
    }

    protected abstract String getKoreaDatePattern();

    protected abstract String getEtcMonth();

    protected abstract String getWidgetClassName();

    private void updateFontVisibility() {
        // Guards calls that arrive before initViews has bound the layouts.
        if (mTimeAngledFontLayout == null) {
            return;
        }
        if (isOsFont()) {
            mTimeAngledFontLayout.setVisibility(View.GONE);
            mTimeOsFontLayout.setVisibility(View.VISIBLE);
        } else {
            mTimeAngledFontLayout.setVisibility(View.VISIBLE);
            mTimeOsFontLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A restored copy wins over the stored one; the "widget_data" key matches the one written in
     * onSaveInstanceState.
     */
    protected void initValue(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mWidgetData = savedInstanceState.getParcelable("widget_data");
        } else {
            mWidgetData = AppDataMgr.getInstance().getWidgetData(getWidgetClassName());
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTimeAngledFontLayout = (LinearLayout) mMainView.findViewById(R.id.time_angled_font_layout);
        mTimeOsFontLayout = (LinearLayout) mMainView.findViewById(R.id.time_os_font_layout);
        hourOsFontTxt = (TextView) mMainView.findViewById(R.id.time_hour_os_font_txt);
        minuteOsFontTxt = (TextView) mMainView.findViewById(R.id.time_minute_os_font_txt);
        secondOsFontTxt = (TextView) mMainView.findViewById(R.id.time_second_os_font_txt);
        ampmOsFontTxt = (TextView) mMainView.findViewById(R.id.time_ampm_os_font_txt);
        mDateTxt = (TextView) mMainView.findViewById(R.id.date_txt);
        updateFontVisibility();
    }

    /**
     * True when both bottom areas are globally disabled, or when the widget turns off both
     * weather/slogan and settings thumbnail; for example left disabled, right enabled, weather on
     * and thumbnail off gives false.
     */
    protected boolean isDisableBothBottomInfo() {
        boolean isDisableLeft = AppDataMgr.getInstance().isDisableLeftBottomInfo();
        boolean isDisableRight = AppDataMgr.getInstance().isDisableRightBottomInfo();
        if (isDisableLeft && isDisableRight) {
            return true;
        }
        boolean isShowWeatherOrSlogan = WidgetUtils.getCurrentValue(mWidgetData.getOption(), "isShowWeatherOrSlogan");
        boolean isShowSettingThumb = WidgetUtils.getCurrentValue(mWidgetData.getOption(), "isShowSettingThumb");
        if (!isShowWeatherOrSlogan && !isShowSettingThumb) {
            return true;
        }
        return false;
    }

    protected boolean isOsFont() {
        // Only the exact value "os" selects the OS font; any other value uses the angled layout.
        if ("os".equals(WidgetUtils.getCurrentStringValue(mWidgetData.getOption(), "vertical_time_font"))) {
            return true;
        }
        return false;
    }

    @Override
    public void onChanged(String key, Object value) {
        super.onChanged(key, value);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Only the two bottom-info keys cause a relayout; other keys are ignored here.
        if ("is_disable_left_bottom_info".equals(key) || "is_disable_right_bottom_info".equals(key)) {
            updateBottomMargin();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable("widget_data", mWidgetData);
    }

    @Override
    protected void registerDBListener() {
        DBMgr.getInstance().getWidgetDBConnector().addListener(this);
    }

    @Override
    protected void unregisterDBListener() {
        DBMgr.getInstance().getWidgetDBConnector().removeListener(this);
    }

    @Override
    protected void updateBottomMargin() {
        // Assumes widget_layout is a LinearLayout placed in a FrameLayout, since its params are
        // cast to FrameLayout.LayoutParams.
        LinearLayout widgetLayout = (LinearLayout) mMainView.findViewById(R.id.widget_layout);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) widgetLayout.getLayoutParams();
        // The margin is -20 dip when both bottom areas are hidden and 12 dip otherwise, converted
        // to pixels by Utils.getDipValue.
        if (isDisableBothBottomInfo()) {
            params.bottomMargin = Utils.getDipValue(getActivity(), -20);
        } else {
            params.bottomMargin = Utils.getDipValue(getActivity(), 12);
        }
        widgetLayout.setLayoutParams(params);

    }

    protected void updateDate() {
        String dateStr = "";
        try {
            Calendar calendar = Calendar.getInstance();
            // Korean output is the pattern date, a newline, then the weekday. Other locales get
            // the weekday, a newline, getEtcMonth(), a space and the unpadded day of month,
            // e.g. "…\n… 5".
            if (Utils.isKorean(getActivity())) {
                SimpleDateFormat format = new SimpleDateFormat(getKoreaDatePattern());
                dateStr = format.format(calendar.getTime()) + "\n" + DateUtils.getDayOfWeek(getActivity(), calendar.get(Calendar.DAY_OF_WEEK));
            } else {
                dateStr = DateUtils.getDayOfWeek(getActivity(), calendar.get(Calendar.DAY_OF_WEEK)) + "\n" + getEtcMonth() + " " + calendar.get(Calendar.DAY_OF_MONTH);
            }

            mDateTxt.setText(dateStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void updateTime(long timeInMillis) {
        try {
            // The string is split into three two-character fields, so "093015" shows "09", "30"
            // and "15"; a shorter string throws, is caught below, and leaves the fields after the
            // failure unchanged.
            String hourMinute = DateUtils.getHourMinute(getActivity(), timeInMillis);
            hourOsFontTxt.setText(hourMinute.substring(0, 2));
            minuteOsFontTxt.setText(hourMinute.substring(2, 4));
            secondOsFontTxt.setText(hourMinute.substring(4, 6));
            int amPm = DateUtils.getAmPm(timeInMillis);
            // Only Calendar.AM gives "AM"; every other value gives "PM".
            if (amPm == Calendar.AM) {
                ampmOsFontTxt.setText("AM");
            } else {
                ampmOsFontTxt.setText("PM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {
        super.onChanged(type, data);
        if (data instanceof WidgetData) {
            WidgetData widgetData = (WidgetData) data;
            // Only updates to the widget with this fragment's class name replace the data; other
            // notify types and other widgets are ignored.
            if (type == BaseDBConnector.NotifyType.Update && getWidgetClassName().equals(widgetData.getClassName())) {
                mWidgetData = widgetData;
                updateFontVisibility();
            }
        }
    }
}
