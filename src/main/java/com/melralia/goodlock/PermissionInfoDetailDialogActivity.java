package com.melralia.goodlock;

import android.os.Bundle;
import android.view.View;

import com.melralia.goodlock.dialog.BaseDialogActivity;

/**
 * Opened from PermissionInfoActivity's detail link: says what each permission the lock screen
 * asks for is used for. The close button or a tap on the backdrop closes it.
 */
public class PermissionInfoDetailDialogActivity extends BaseDialogActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_info_detail_dialog);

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
