/*
 * Dialog that edits the lock delay as hours and minutes. onCreate splits the "lock_time_value"
 * extra into hours and minutes with AppLockUtil.getTimeInfo and fills the two pickers. OK converts
 * the picked values back to milliseconds and returns them under the same key with RESULT_OK.
 * Cancel finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.melralia.goodlock.appLock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melralia.goodlock.R;
import com.melralia.goodlock.dialog.BaseDialogActivity;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.view.TimeSettingView;

public class LockTimeSettingDialogActivity extends BaseDialogActivity implements View.OnClickListener {

    private static String logTag = LockTimeSettingDialogActivity.class.getSimpleName();

    private TimeSettingView hourView;
    private TimeSettingView minuteView;
    private Button cancelButton;
    private Button okButton;

    // From AppLockUtil.getInstance().getTimeInfo()
    private int savedTime[];

    // ========================================== Overriden Methods ========================================= //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_time_setting_dialog);

        // Must run before bindViews, which reads savedTime to preset the pickers.
        loadInitialTime();

        bindViews();
        setListeners();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_btn:
                Intent dataIntent = new Intent();
                dataIntent.putExtra("lock_time_value", computeTimeMillis());

                setResult(RESULT_OK, dataIntent);
                finish();
                break;
            case R.id.cancel_btn:
                finish();
                break;
        }
    }

    // ============================================ Configure =================================================== //

    private void loadInitialTime() {
        // A missing extra is read as 0 ms.
        long ms = getIntent().getLongExtra("lock_time_value", 0);
        savedTime = AppLockUtil.getInstance().getTimeInfo(ms);
    }

    private void bindViews() {
        hourView = (TimeSettingView) findViewById(R.id.time_setting_hour_view);
        minuteView = (TimeSettingView) findViewById(R.id.time_setting_minute_view);

        hourView.setTimeType(TimeSettingView.TimeType.Hour);
        minuteView.setTimeType(TimeSettingView.TimeType.Minute);

        cancelButton = (Button) findViewById(R.id.cancel_btn);
        okButton = (Button) findViewById(R.id.ok_btn);

        // If getTimeInfo returned null, the pickers keep their own initial values.
        if (savedTime != null) {
            hourView.setValue(savedTime[0]);
            minuteView.setValue(savedTime[1]);
        }
    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    // ============================================ Events and Result =============================================== //

    private long computeTimeMillis() {
        Logger.log(logTag, "input time value hour: "+hourView.getCurrentValue()+" , minute: "+minuteView.getCurrentValue());
        int hour = hourView.getCurrentValue();
        int minute = minuteView.getCurrentValue();

        // Converts to milliseconds, e.g. 1 hour 30 minutes gives (1*60+30)*60*1000 = 5,400,000;
        // the product is computed in int and widened to long on return.
        return (hour*60+minute)*60*1000;
    }
}
