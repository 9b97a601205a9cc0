/*
 * Draws a large clock with a date line whose fields are set in bold. onCreateView inflates the
 * layout and initViews draws the current time, and a time receiver registered in onResume and
 * removed in onPause redraws it on every minute tick or clock change. Each redraw writes the plain
 * date string, then applyBoldSpans reads it back from dateText and adds bold spans at fixed
 * offsets, so the two steps must stay in that order.
 */
package com.melralia.goodlock.fragment.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.fragment.BaseWidgetFragment;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.util.Calendar;

public class WidgetTypoClockBigFragment extends BaseWidgetFragment {
    private final static String logTag = "WidgetTypoClockBigFragment";

    private TextView hourText, minuteText, dateText;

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
     * Redraws with the current time on the minute tick or a manual clock change; other actions and
     * a null intent are ignored.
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
        // Paired with unregisterTimeReceiver in onPause, so ticks arrive only while the fragment
        // is resumed.
        getActivity().registerReceiver(timeTickReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    private void updateDateIfChangeDate(){
        updateTime(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * The offsets match the patterns in updateTime. The Korean pattern "yyyy / MM / dd / EEEE"
     * puts the year at 0-3, the month at 7-8, the day at 12-13 and the weekday from 17, and end 20
     * bolds three weekday characters. The other pattern "E / MMM / dd / yyyy" puts the weekday at
     * 0-2, the month at 6-8, the day at 12-13 and the year at 17-20. A weekday or month of another
     * length shifts these fields, and a string shorter than an end offset makes setSpan throw,
     * which is absorbed by the catch in updateTime.
     */
    private void applyBoldSpans(){
        // 고정된 날짜 패턴의 위치를 기준으로 만들었으므로 수정할 때 반드시 확인!!

        if(Utils.isKorean(getActivity())){
            // 2021 / 10 / 04 / 월요일
            String dateStr = dateText.getText().toString();
            SpannableStringBuilder ssb = new SpannableStringBuilder(dateStr);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 12, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 17, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateText.setText(ssb);
        }else{
            // Mon / Oct / 04 / 2021
            String dateStr = dateText.getText().toString();
            SpannableStringBuilder ssb = new SpannableStringBuilder(dateStr);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 6, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 12, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 17, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateText.setText(ssb);
        }
    }

    @Override
    protected void initViews(){
        hourText = mMainView.findViewById(R.id.time_hh_txt);
        minuteText = mMainView.findViewById(R.id.time_mm_txt);
        dateText = mMainView.findViewById(R.id.date_txt);

        // Draws once at creation so the views are filled before the first resume.
        updateTime(Calendar.getInstance().getTimeInMillis());

        super.initViews();
    }

    @Override
    public void onChanged(final String key, Object value) {
        super.onChanged(key, value);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if("is_disable_left_bottom_info".equals(key)){
                    updateBottomMargin();
                }else if("is_disable_right_bottom_info".equals(key)){
                    updateBottomMargin();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(logTag, "kht onCreateView()");

        mMainView = inflater.inflate(R.layout.gl_widget_big_time_fragment, container, false);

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


    /**
     * Takes an explicit instant; hour and minute come from the first four characters of
     * getHourMinute's result, so a shorter string throws and the catch keeps the earlier text.
     */
    public void updateTime(long updateTime){
        try {
            String timeStr = DateUtils.getHourMinute(getActivity(), updateTime);
            hourText.setText(timeStr.substring(0, 2));
            minuteText.setText(timeStr.substring(2, 4));

            if(Utils.isKorean(getActivity())){
                String dateStr = DateUtils.getDateFormat(updateTime, "yyyy / MM / dd / EEEE");
                dateText.setText(dateStr);
            }else{
                String dateStr = DateUtils.getDateFormat(updateTime, "E / MMM / dd / yyyy");
                dateText.setText(dateStr);
            }

            // Must come after the setText above, because it reads the text back from dateText.
            applyBoldSpans();
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
