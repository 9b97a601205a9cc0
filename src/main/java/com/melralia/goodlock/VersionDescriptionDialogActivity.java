package com.melralia.goodlock;

import android.os.Bundle;
import android.view.View;

import com.melralia.goodlock.dialog.BaseDialogActivity;

/**
 * Opened from LockScreenSettingActivity's version button: tells the full version (the lock screen
 * runs as the home app, launcher type) from the light version (normal type). The close button or a
 * tap on the backdrop closes it.
 */
public class VersionDescriptionDialogActivity extends BaseDialogActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_description_dialog);

        initView();
        mMainLayout.setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_layout:
            case R.id.close_btn:
                finish();
                break;
        }
    }
}
