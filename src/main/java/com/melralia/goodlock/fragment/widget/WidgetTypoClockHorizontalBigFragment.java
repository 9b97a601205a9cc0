/*
 * Draws a large horizontal clock: hour and minute, an AM/PM label, and a date split across
 * separate views, with one date layout for Korean users and another for everyone else.
 * onCreateView inflates the layout, loads widgetData through initValue and draws the current time
 * in initViews, and a time receiver registered in onResume and removed in onPause redraws the
 * clock each minute. widgetData comes from saved state or from AppDataMgr, keyed by this class's
 * simple name. It is replaced when the widget DB connector reports a matching record, and an
 * Update also triggers a redraw.
 */
package com.melralia.goodlock.fragment.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.BaseWidgetFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.util.Calendar;

public class WidgetTypoClockHorizontalBigFragment extends BaseWidgetFragment {
    private final static String logTag = "WidgetTypoClockHorizontalBigFragment";

    private TextView hourText, minuteText;

    private LinearLayout dayInfoLayout;
    private TextView dayOfWeekText, monthOfYearText, dayText, yearText;

    private LinearLayout dayInfoKorLayout;
    private TextView yearKorText, monthOfYearKorText, dayKorText, dayOfWeekKorText;

    private TextView amPmText;

    private WidgetData widgetData;

    /**
     * Context.unregisterReceiver throws IllegalArgumentException when the receiver is not
     * registered; that case is caught and logged.
     */
    private void unregisterTimeReceiver(){
        try {
            getActivity().unregisterReceiver(timeTickReceiver);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void initListener(){
    }

    /**
     * Saved state takes priority and holds the object written by onSaveInstanceState under
     * "widget_data"; on a fresh start the record is looked up by simple class name.
     */
    private void initValue(Bundle savedInstanceState){
        if(savedInstanceState != null){
            widgetData = (WidgetData) savedInstanceState.getParcelable("widget_data");
        }else{
            // onChanged compares this same simple name against getClassName, so the lookup and the
            // change filter agree on which record belongs to this widget.
            String widgetClassName = getClass().getSimpleName();
            widgetData = AppDataMgr.getInstance().getWidgetData(widgetClassName);
        }
    }

    /**
     * Redraws on the minute tick or a manual clock change; other actions and a null intent are
     * ignored.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null){
                return;
            }

            String action = intent.getAction();
            Logger.d(logTag, "onReceive() action: " + action);

            if(Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)){
                updateDateIfChangeDate();
            }
        }
    };

    private void registerReceiver(){
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        getActivity().registerReceiver(timeTickReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Redraws with the current instant on every call, whether or not the date has changed.
     */
    private void updateDateIfChangeDate(){
        updateTime(Calendar.getInstance().getTimeInMillis());
    }

    @Override
    protected void initViews(){
        hourText = mMainView.findViewById(R.id.time_hh_txt);
        minuteText = mMainView.findViewById(R.id.time_mm_txt);

        dayInfoLayout = mMainView.findViewById(R.id.day_info_layout);
        dayOfWeekText = mMainView.findViewById(R.id.day_of_week_txt);
        monthOfYearText = mMainView.findViewById(R.id.month_of_year_txt);
        dayText = mMainView.findViewById(R.id.day_txt);
        yearText = mMainView.findViewById(R.id.year_txt);

        dayInfoKorLayout = mMainView.findViewById(R.id.day_info_kor_layout);
        yearKorText = mMainView.findViewById(R.id.year_kor_txt);
        monthOfYearKorText = mMainView.findViewById(R.id.month_of_year_kor_txt);
        dayKorText = mMainView.findViewById(R.id.day_kor_txt);
        dayOfWeekKorText = mMainView.findViewById(R.id.day_of_week_kor_txt);

        amPmText = mMainView.findViewById(R.id.am_pm_txt);

        // onChanged also calls updateWidget on a matching Update, so creation and database updates
        // redraw the same way.
        updateWidget();
        super.initViews();
    }

    private void updateWidget(){
        updateTime(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Only WidgetData whose class name matches this class replaces widgetData. Only an Update
     * whose class name matches this class redraws.
     */
    @Override
    public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {
        super.onChanged(type, data);
        if(data instanceof WidgetData && getClass().getSimpleName().equals(((WidgetData)data).getClassName())){
            widgetData = (WidgetData)data;
            if(type == BaseDBConnector.NotifyType.Update){
                updateWidget();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(logTag, "kht onCreateView()");

        mMainView = inflater.inflate(R.layout.gl_widget_typo_clock_horizontal_big_fragment, container, false);

        initValue(savedInstanceState);
        initViews();
        initListener();

        return mMainView;
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterTimeReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateDateIfChangeDate();
        registerReceiver();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores widgetData under the key that initValue reads back.
        outState.putParcelable("widget_data", widgetData);
    }

    @Override
    protected void registerDBListener(){
        super.registerDBListener();
        // Registering with the widget connector is what delivers widget record changes to
        // onChanged; unregisterDBListener removes this listener again.
        DBMgr.getInstance().getWidgetDBConnector().addListener(this);
    }

    @Override
    protected void unregisterDBListener(){
        super.unregisterDBListener();
        DBMgr.getInstance().getWidgetDBConnector().removeListener(this);
    }


    /**
     * Hour and minute come from the first four characters of getHourMinute's result, and the date
     * and AM/PM are read from a Calendar set to the same instant, so all fields agree. Any
     * exception is caught and logged, and the earlier text stays.
     */
    public void updateTime(long updateTime){
        try {
            String timeStr = DateUtils.getHourMinute(getActivity(), updateTime);
            hourText.setText(timeStr.substring(0, 2));
            minuteText.setText(timeStr.substring(2, 4));

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(updateTime);

            // Only one of the two date layouts is visible at a time; each branch shows its own
            // layout and hides the other.
            if(Utils.isKorean(getActivity())){
                dayInfoKorLayout.setVisibility(View.VISIBLE);
                dayInfoLayout.setVisibility(View.GONE);
                yearKorText.setText( String.valueOf(cal.get(Calendar.YEAR)) );
                // Calendar.MONTH is zero-based, so 1 is added and the result is padded to two
                // digits: MONTH 2 gives "03".
                monthOfYearKorText.setText( String.format("%02d", (cal.get(Calendar.MONTH)+1)) );
                dayKorText.setText( String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) );
                dayOfWeekKorText.setText( DateUtils.getDayOfWeek(getActivity(), cal.get(Calendar.DAY_OF_WEEK)) );
            }else{
                dayInfoKorLayout.setVisibility(View.GONE);
                dayInfoLayout.setVisibility(View.VISIBLE);
                String dayOfWeek = DateUtils.getDayOfWeekForceEnglish( cal.get(Calendar.DAY_OF_WEEK) );
                // Keeps the first three letters of the English weekday; a name shorter than three
                // characters would throw and land in the catch.
                dayOfWeekText.setText( dayOfWeek.substring(0, 3) );
                String month = DateUtils.getMonth(getActivity(),  cal.get(Calendar.MONTH), 3 );
                monthOfYearText.setText( month );
                dayText.setText( String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) );
                yearText.setText( String.valueOf(cal.get(Calendar.YEAR)) );
            }

            // The value is read from the Calendar, so the label is set even when the time is shown
            // in 24-hour form; its visibility is not changed here.
            amPmText.setText( cal.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM" );
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
