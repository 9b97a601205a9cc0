/*
 * Shows a notice dialog whose only action opens WallpaperSelectActivity in its
 * register-random-image mode and relays that screen's results. Whether Utils.isKorean holds
 * decides the text size and whether two images are shown. Results 1020 and RESULT_OK from the
 * selection screen close this dialog with the same code, and the back key closes it with 1019.
 */
package com.melralia.goodlock.store;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.dialog.BaseDialogActivity;
import com.melralia.goodlock.util.Utils;

public class WallpaperRandomEmptyActivity extends BaseDialogActivity implements View.OnClickListener {

    private ImageView randomIconImg;
    private ImageView randomAutoImg;
    private TextView randomTxt2;
    private TextView randomTxt4;

    /**
     * onActivityResult checks for request code 1082. where_from is relayed from this dialog's own
     * intent, with -1 as the default.
     */
    private void launchRegisterRandomImage() {
        Intent intent = new Intent(this, WallpaperSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("screen_type", WallpaperSelectActivity.WallpaperSelectScreenType.RegisterRandomImage);
        intent.putExtra("where_from", getIntent().getIntExtra("where_from", -1));
        startActivityForResult(intent, 1082);
    }

    private void initListener() {
        findViewById(R.id.wallpaper_random_register_btn).setOnClickListener(this);
    }

    private void initValue() {
        
    }

    @Override
    protected void initView() {
        super.initView();

        randomIconImg = findViewById(R.id.random_icon_img);
        randomAutoImg = findViewById(R.id.random_auto_img);
        randomTxt2 = findViewById(R.id.wallpaper_random_txt_2);
        randomTxt4 = findViewById(R.id.wallpaper_random_txt_4);

        // In the Korean case both images are shown with 14dip text; otherwise both are hidden and
        // the two texts drop to 12dip.
        if(Utils.isKorean(this)) {
            randomIconImg.setVisibility(View.VISIBLE);
            randomAutoImg.setVisibility(View.VISIBLE);
            randomTxt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            randomTxt4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        }
        else {
            randomIconImg.setVisibility(View.GONE);
            randomAutoImg.setVisibility(View.GONE);
            randomTxt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            randomTxt4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code from the selection screen, such as a cancel, keeps this dialog
        // open.
        if(requestCode == 1082) {

            if(resultCode == 1020) {
                setResult(1020);
                finish();
            } else if(resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The code is set before super, because the default back handling finishes the activity
        // and the result has to be in place by then.
        setResult(1019);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wallpaper_random_register_btn:
                launchRegisterRandomImage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_random_empty);

        initValue();
        initView();
        initListener();
    }

}
