/*
 * Shows the playlist title-input alert layout as a dialog. Tapping either the alert text or the
 * main layout only finishes the activity, with no result set. Views are looked up in initView
 * before setClickListeners uses them.
 */
package com.melralia.goodlock.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melralia.goodlock.R;

public class MusicPlaylistInputTitleDialogActivity extends BaseDialogActivity implements View.OnClickListener {
    private static final String TAG = MusicPlaylistInputTitleDialogActivity.class.getSimpleName();

    private TextView titleAlertTxt;

    private void initData() {
    }

    private void setClickListeners() {
        mMainLayout.setOnClickListener(this);
        titleAlertTxt.setOnClickListener(this);
    }

    protected void initView() {
        super.initView();

        titleAlertTxt = (TextView) findViewById(R.id.title_alert_txt);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The two cases fall through on purpose, so both views share the same close action.
            case R.id.title_alert_txt:
            case R.id.main_layout:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.music_play_list_input_title_dialog);

        initData();
        // initView runs before setClickListeners because titleAlertTxt is null until it is looked
        // up.
        initView();

        setClickListeners();
    }
}
