/*
 * Shows a two-option dialog and returns the tapped option to the calling activity as an integer
 * "position" extra with RESULT_OK. The first option gives 0 and the second gives 1. Tapping the
 * main layout closes the dialog without setting a result. onCreate sets the layout, then initView
 * looks up the option views, and only then can setClickListeners attach listeners to them.
 */
package com.melralia.goodlock.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melralia.goodlock.R;

public class MoreDialogActivity extends BaseDialogActivity implements View.OnClickListener {
    private static final String TAG = MoreDialogActivity.class.getSimpleName();

    private TextView widgetSettingTxt;
    private TextView wordsTxt;

    private void initData() {
    }

    private void setClickListeners() {
        mMainLayout.setOnClickListener(this);

        widgetSettingTxt.setOnClickListener(this);
        wordsTxt.setOnClickListener(this);
    }

    protected void initView() {
        super.initView();

        // These fields are null until this runs, so setClickListeners and onClick depend on
        // initView having been called first.
        widgetSettingTxt = (TextView) findViewById(R.id.widget_setting_txt);
        wordsTxt = (TextView) findViewById(R.id.words_txt);

        widgetSettingTxt.setTextSize(18.0F);
        wordsTxt.setTextSize(18.0F);
    }

    /**
     * A fresh empty Intent is built on every click, but only the two option branches attach it as
     * a result.
     */
    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.main_layout:
                // No setResult here, so the caller receives the default canceled result and no
                // intent data.
                finish();
                break;

            case R.id.widget_setting_txt:
                intent.putExtra("position", 0);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;

            case R.id.words_txt:
                intent.putExtra("position", 1);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mini_home_setting_more_dialog);

        initData();
        initView();

        // This must come after initView, or the option fields would still be null when listeners
        // are attached.
        setClickListeners();
    }
}
