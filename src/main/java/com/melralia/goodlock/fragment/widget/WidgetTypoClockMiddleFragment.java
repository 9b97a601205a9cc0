/*
 * Shows the hour and minutes as text with a two-line date below, in Korean or English by locale. A
 * runtime receiver for time ticks and time changes is registered in onResume and removed in
 * onPause, and each broadcast redraws the clock from the current time. widgetData comes from saved
 * state or from AppDataMgr by class name. It is replaced whenever the widget database reports a
 * change for this class.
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

public class WidgetTypoClockMiddleFragment extends BaseWidgetFragment {
    private final static String TAG = WidgetTypoClockMiddleFragment.class.getSimpleName();

    private TextView hourText;
    private TextView minuteText;
    private TextView dateText;
    private LinearLayout timeAndDateLayout;
    private WidgetData widgetData;

    /**
     * ACTION_TIME_TICK is delivered only to receivers registered at runtime, so this receiver is
     * registered in code, once a minute being the tick rate.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();
            Logger.d(TAG, "onReceive() action: " + action);
            if (Intent.ACTION_TIME_TICK.equals(action) ||
                    Intent.ACTION_TIME_CHANGED.equals(action)) {
                updateDateIfChangeDate();
            }
        }
    };

    private void unregisterTimeReceiver() {
        try {
            // Throws if the receiver is not currently registered; the catch lets onPause finish
            // either way.
            getActivity().unregisterReceiver(timeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {
    }

    private void initValue(Bundle savedInstanceState) {
        // Saved state takes priority over stored data; the "widget_data" key is shared with
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            widgetData = savedInstanceState.getParcelable("widget_data");
        } else {
            // Looked up by this class's simple name, the same key onChanged compares against.
            widgetData = AppDataMgr.getInstance().getWidgetData(getClass().getSimpleName());
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        getActivity().registerReceiver(timeReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Redraws from the current time; updateTime rebuilds the date line on every call, so a day
     * change needs no separate check.
     */
    private void updateDateIfChangeDate() {
        Calendar now = Calendar.getInstance();
        updateTime(now.getTimeInMillis());
    }

    /**
     * Same redraw as updateDateIfChangeDate, used at view setup and after a database update.
     */
    private void updateWidget() {
        Calendar now = Calendar.getInstance();
        updateTime(now.getTimeInMillis());
    }


    @Override
    protected void initViews() {
        timeAndDateLayout = (LinearLayout) mMainView.findViewById(R.id.time_and_date_layout);
        hourText = (TextView) mMainView.findViewById(R.id.time_hh_txt);
        minuteText = (TextView) mMainView.findViewById(R.id.time_mm_txt);
        dateText = (TextView) mMainView.findViewById(R.id.date_txt);
        // Filled before super.initViews() so the clock has text from the start.
        updateWidget();
        super.initViews();
    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType type, BaseData baseData) {
        super.onChanged(type, baseData);
        if (baseData instanceof WidgetData) {
            WidgetData data = (WidgetData) baseData;
            // Data is adopted only for this widget class, and a redraw follows only for Update
            // notifications.
            if (getClass().getSimpleName().equals(data.getClassName())) {
                widgetData = data;
            }

            if (type == BaseDBConnector.NotifyType.Update) {
                if (getClass().getSimpleName().equals(data.getClassName())) {
                    updateWidget();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "abc onCreateView()");

        mMainView = inflater.inflate(R.layout.gl_widget_typo_clock_middle_fragment, container, false);
        initValue(savedInstanceState);
        initViews();
        initListener();
        return mMainView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ticks while paused; onResume catches up on any missed time.
        unregisterTimeReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws first so time that passed while paused shows at once, then starts listening for
        // ticks.
        updateDateIfChangeDate();
        registerReceiver();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores under the key that initValue reads back.
        outState.putParcelable("widget_data", widgetData);
    }

    @Override
    protected void registerDBListener() {
        super.registerDBListener();
        // Adds the widget connector on top of the base listeners, so WidgetData changes reach
        // onChanged.
        DBMgr.getInstance().getWidgetDBConnector().addListener(this);
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();
        DBMgr.getInstance().getWidgetDBConnector().removeListener(this);
    }

    public void updateTime(long time) {
        try {
            String currentTimeStr = DateUtils.getHourMinute(getActivity(), time);
            // Characters 0-1 are the hours and 2-3 the minutes.
            hourText.setText(currentTimeStr.substring(0, 2));
            minuteText.setText(currentTimeStr.substring(2, 4));

            // Korean: month and day on the first line, weekday on the second. Otherwise: full
            // weekday first, then abbreviated month, two-digit day and year.
            if (Utils.isKorean(getActivity())) {
                dateText.setText(DateUtils.getDateFormat(time, "M월 dd일\nEEEE"));
            } else {
                dateText.setText(DateUtils.getDateFormat(time, "EEEE\nMMM dd yyyy"));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChanged(final String key, final Object value) {
        super.onChanged(key, value);

        // Posted to the UI thread because layout changes must happen there; only the two
        // bottom-info keys trigger a margin update.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("is_disable_left_bottom_info".equals(key) ||
                        "is_disable_right_bottom_info".equals(key)) {
                    updateBottomMargin();
                }
            }
        });

    }
}
