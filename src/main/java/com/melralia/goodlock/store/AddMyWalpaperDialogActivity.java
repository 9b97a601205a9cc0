/*
 * Shows a dialog with two options for adding a wallpaper and reports the user's choice to the
 * calling activity through the result code. onCreate sets the layout, reads the edit flag, finds
 * the camera and gallery views, and then attaches this activity as their click listener. initView
 * must run before initListener, because the listeners are set on the views that initView finds.
 * Tapping the outer layout closes the dialog without setting a result.
 */
package com.melralia.goodlock.store;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melralia.goodlock.R;
import com.melralia.goodlock.dialog.BaseDialogActivity;

/**
 * 내 배경화면 추가 팝업창
 */

public class AddMyWalpaperDialogActivity extends BaseDialogActivity implements View.OnClickListener
{
    private LinearLayout cameraLayout;
    private LinearLayout galleryLayout;

    private boolean isEdit = false;

    private void initListener()
    {
        mMainLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
    }

    private void initValue()
    {
        isEdit = getIntent().getBooleanExtra("is_edit", false);
    }

    @Override
    protected void initView()
    {
        super.initView();

        cameraLayout = (LinearLayout)findViewById(R.id.dm_camera_layout);
        galleryLayout = (LinearLayout)findViewById(R.id.dm_gallery_layout);

    }

    @Override
    public void onClick(View v)
    {
        // The camera option returns 1015 and the gallery option returns 1016, so the caller tells
        // the choices apart by these codes; any other view id is ignored.
        switch(v.getId())
        {
            case R.id.main_layout:
                finish();
                break;
            case R.id.dm_camera_layout:
                setResult(1015);
                finish();
                break;
            case R.id.dm_gallery_layout:
                setResult(1016);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dialog_wallpaper_create);
        initValue();
        initView();
        initListener();
    }
}
