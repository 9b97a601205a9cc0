/*
 * Shows a dialog that asks where a chosen wallpaper is applied, home and lock screen together or
 * lock screen only, and passes that choice to WallpaperRandomProgressActivity. onCreate reads the
 * intent extras, binds the views and wires the clicks in that order, because updateRadioState in
 * initView already reads applyMode and appliedWallpaperType. The radio clicks change applyMode and
 * redraw the controls, and the apply button sends the wallpaper, the filter and both flags in a
 * new intent. When the progress screen reports success, this dialog returns its own result code to
 * its caller and closes.
 */
package com.melralia.goodlock.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.dialog.BaseDialogActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;

import java.util.ArrayList;

public class WallpaperConfirmActivity extends BaseDialogActivity implements View.OnClickListener {

    private static final String logTag = "WallpaperConfirmActivity";

    private ImageButton applyInHomescreenBtn;
    private ImageButton applyOnlyLockscreenBtn;
    private Button applyBtn;
    private LinearLayout homescreenClearLayout;
    private CheckBox applyClearInHomescreenChk;
    private TextView applyAlsoHomeScreenTxt;
    // 0: nothing selected, 1: home screen and lock screen, 2: lock screen only
    private int applyMode = 2;
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private String filterType;
    private WallpaperDBData wallpaper;
    private String appliedWallpaperType;

    private String[] filterImageNames = new String[] {

            "myPhotoFileter1.png", "blur_myPhotoFileter1.png",
            "myPhotoFileter2.png", "blur_myPhotoFileter2.png",
            "myPhotoFileter3.png", "blur_myPhotoFileter3.png",
            "myPhotoFileter4.png", "blur_myPhotoFileter4.png"
    };

    /**
     * Skips null and already recycled entries, so calling it twice or with null items does no
     * harm; a null or empty list does nothing.
     */
    private void recycleBitmaps() {
        if(bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    Logger.d(logTag, "Bitmap recycle~");
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Starts the progress screen with request code 1076, which onActivityResult checks for.
     * where_from is relayed from this dialog's own intent and is -1 when absent. CLEAR_TOP with
     * SINGLE_TOP reuses a progress activity already on the back stack instead of stacking a second
     * one.
     */
    private void launchProgressActivity(boolean isApplyHomescreen, boolean isApplyClearInHomescreen) {

        Intent intent = new Intent(this, WallpaperRandomProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("screen_type", WallpaperRandomProgressActivity.ScreenType.ConfirmWallpaper);
        intent.putExtra("wallpaper", wallpaper);
        intent.putExtra("filter_type", filterType);
        intent.putExtra("is_apply_homescreen", isApplyHomescreen);
        intent.putExtra("is_apply_clear_in_homescreen", isApplyClearInHomescreen);
        intent.putExtra("where_from", getIntent().getIntExtra("where_from", -1));
        intent.putExtra("first_ad_type", Constants.ADType.Applovin);
        startActivityForResult(intent, 1076);

    }

    /**
     * Sets the two radio images, the clear option and the apply button from applyMode. The clear
     * option is visible only in mode 1, and the button is disabled only in mode 0. A mode value
     * other than 0, 1 or 2 leaves these four views unchanged.
     */
    private void updateRadioState() {

        if(applyMode == 0) {
            applyInHomescreenBtn.setImageResource(R.drawable.radio_off);
            applyOnlyLockscreenBtn.setImageResource(R.drawable.radio_off);
            homescreenClearLayout.setVisibility(View.GONE);
            applyBtn.setEnabled(false);
        } else if(applyMode == 1) {
            applyInHomescreenBtn.setImageResource(R.drawable.radio_on);
            applyOnlyLockscreenBtn.setImageResource(R.drawable.radio_off);
            homescreenClearLayout.setVisibility(View.VISIBLE);
            applyBtn.setEnabled(true);
        } else if(applyMode == 2) {
            applyInHomescreenBtn.setImageResource(R.drawable.radio_off);
            applyOnlyLockscreenBtn.setImageResource(R.drawable.radio_on);
            homescreenClearLayout.setVisibility(View.GONE);
            applyBtn.setEnabled(true);
        }

        // When the applied type is "random", only the label's color changes and the radio still
        // accepts clicks. Because the constant comes first, a missing extra gives the base color
        // without throwing.
        if("random".equals(appliedWallpaperType)) applyAlsoHomeScreenTxt.setTextColor(Utils.getColor(this,R.color.txt_disable_color));
        else applyAlsoHomeScreenTxt.setTextColor(Utils.getColor(this,R.color.txt_base_color));

    }

    @Override
    protected String getAdFitClientId() {
        return AppDataMgr.getInstance().isDevMode()
                ? getString(R.string.adfit_dev_top_banner_id)
                : getString(R.string.adfit_top_banner_id);
    }

    @Override
    protected AdSize getFacebookAdSize() {
        return AdSize.RECTANGLE_HEIGHT_250;
    }

    @Override
    protected String getFacebookPlaceId() {
        return getString(R.string.audience_network_placement_id_for_big_banner);
    }

    @Override
    protected void initAdValue() {
        super.initAdValue();
    }

    private void initListener() {
        applyInHomescreenBtn.setOnClickListener(this);
        applyOnlyLockscreenBtn.setOnClickListener(this);
        applyClearInHomescreenChk.setOnClickListener(this);
        applyBtn.setOnClickListener(this);
    }

    private void initValue() {
        Intent intent = getIntent();
        wallpaper = intent.getParcelableExtra("wallpaper");
        appliedWallpaperType = intent.getStringExtra("applied_wallpaper_type");
        filterType = intent.getStringExtra("filter_type");
        // A missing or empty filter extra becomes "none", so the progress screen gets a non-empty
        // filter type.
        if(TextUtils.isEmpty(filterType)) filterType = "none";
        applyMode = 2;
    }

    @Override
    protected void initView() {
        super.initView();

        applyAlsoHomeScreenTxt = findViewById(R.id.apply_also_home_screen_txt);
        applyInHomescreenBtn = findViewById(R.id.apply_in_homescreen_btn);
        applyOnlyLockscreenBtn = findViewById(R.id.apply_only_lockscreen_btn);
        homescreenClearLayout = findViewById(R.id.homescreen_clear_layout);
        applyClearInHomescreenChk = findViewById(R.id.apply_clear_in_homescreen_chk);
        applyBtn = findViewById(R.id.apply_btn);

        // Needs the views above to be bound first, because updateRadioState writes to them.
        updateRadioState();

        LinearLayout itemLayout = findViewById(R.id.apply_item_layout);
        itemLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // getY나 getHeight는 layout 이후에야 정확한 값을 가져오므로 layout 이벤트에서 계산한다.
                        Logger.d(logTag, "kht posY1: " + itemLayout.getY());
                        Logger.d(logTag, "kht posY2: " + itemLayout.getChildAt(0).getY());
                        Logger.d(logTag, "kht height: " + itemLayout.getChildAt(0).getHeight());

                        // Lines the clear option up with the item layout's third child: the
                        // layout's Y, plus that child's Y inside it, minus what Utils.getDipValue
                        // returns for 65. For example, layout Y 400, child Y 120 and a returned
                        // 130 give an offset of 390 pixels. The item layout must have at least
                        // three children here.
                        homescreenClearLayout.setTranslationY(itemLayout.getY() + itemLayout.getChildAt(2).getY() - Utils.getDipValue(getBaseContext(), 65));

                        // Remove the listener so the position is only calculated once.
                        itemLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful run of the request from launchProgressActivity closes the dialog,
        // reporting 1014; any other result leaves it open so the user can choose again.
        if(requestCode == 1076 && resultCode == RESULT_OK) {
            setResult(1014);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply_in_homescreen_btn:
                applyMode = 1;
                updateRadioState();
                break;
            case R.id.apply_only_lockscreen_btn:
                applyMode = 2;
                updateRadioState();
                break;
            case R.id.apply_btn:
                // With nothing selected the button does nothing; mode 1 means the home screen is
                // changed too.
                if(applyMode == 0) return;
                // The clear flag sent is the opposite of the checkbox, so an unchecked box sends
                // true.
                launchProgressActivity(applyMode == 1, !applyClearInHomescreenChk.isChecked());
                WallpaperUtils.sendEvent(wallpaper.getType());
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.wallpaper_confirm_dialog);

        initValue();
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmaps();
    }

}
