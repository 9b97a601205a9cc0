/*
 * Lets the user choose one of three knock types (0, 1, 2) and assign an app to each of that type's
 * slots: one, two and four slots respectively, as laid out by getKnockContainer. onCreate loads
 * the stored type and a per-type table of AppInfo arrays, draws every filled slot, then shows the
 * selected type and the on/off state. Tapping an empty add button or a filled slot records the
 * slot in selectedKnockIndex and opens ApplicationListActivity with request 1034. onActivityResult
 * writes the picked app into the table under knockType, redraws that slot and saves it. Selecting
 * a type or switching knock on goes through setKnockEnabled, which stores the flag and then saves
 * the current type's apps.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.fragment.GoodLockScreenFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeSettingFragment;
import com.melralia.goodlock.receiver.ShutdownConfigAdminReceiver;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

public class KnockSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = KnockSettingActivity.class.getSimpleName() ;

    /**
     * Selected knock type and the key into knockAppsByType; a stored -1 is turned into 0 by
     * initValue, so the screen always opens on a real type.
     */
    private int knockType = 0;
    private LinearLayout backLayout ;
    private LinearLayout knockEnableLayout ;
    private LinearLayout knockDisableLayout ;

    private ImageButton onOffButton ;
    private ImageView tap1Button ;
    private ImageView tap2Button ;
    private ImageView tap3Button ;
    private LinearLayout tap1Layout ;
    private LinearLayout tap2Layout ;
    private LinearLayout tap3Layout ;
    private ImageButton tap1AddButton;
    private ImageButton tap2AddButton;
    private ImageButton tap2AddButton2;
    private ImageButton tap3AddButton;
    private ImageButton tap3AddButton2;
    private ImageButton tap3AddButton3;
    private ImageButton tap3AddButton4;

    private LayoutInflater inflater;
    /**
     * Slot apps per knock type, loaded once in initValue; onActivityResult replaces entries in
     * place, so later redraws and saveKnockApps see the picked app without reloading.
     */
    private SparseArray<AppInfo[]> knockAppsByType;
    /**
     * Slot that a pending picker result belongs to; -1 until a slot is chosen, and kept in the
     * instance state so it survives recreation while the picker is open.
     */
    private int selectedKnockIndex = -1;

    /**
     * The enable flag is stored first in every case; when disabling, && skips saveKnockApps, so
     * the result is true only when enabling and the current type has at least one app, which is
     * when callers show the applied toast.
     */
    private boolean setKnockEnabled(boolean enable) {
        AppDataMgr.getInstance().setKnockEnable(enable);
        return enable && saveKnockApps();
    }

    /**
     * Maps a (type, index) pair to its slot container and hides that slot's add button, since the
     * caller is about to place an item there; pairs outside the layout, such as (1, 2) or (0, 1),
     * return null and hide nothing.
     */
    private LinearLayout getKnockContainer(int type, int index) {
        LinearLayout container = null;
        if(type == 0) {
            tap1AddButton.setVisibility(View.GONE);
            container = tap1Layout.findViewById(R.id.container);
        } else if(type == 1) {
            if(index==0) {
                tap2AddButton.setVisibility(View.GONE);
                container = tap2Layout.findViewById(R.id.container);
            } else if(index==1) {
                tap2AddButton2.setVisibility(View.GONE);
                container = tap2Layout.findViewById(R.id.container_2);
            }
        } else if(type == 2) {
            if(index==0) {
                tap3AddButton.setVisibility(View.GONE);
                container = tap3Layout.findViewById(R.id.container);
            } else if(index==1) {
                tap3AddButton2.setVisibility(View.GONE);
                container = tap3Layout.findViewById(R.id.container_2);
            } else if(index==2) {
                tap3AddButton3.setVisibility(View.GONE);
                container = tap3Layout.findViewById(R.id.container_3);
            } else if(index==3) {
                tap3AddButton4.setVisibility(View.GONE);
                container = tap3Layout.findViewById(R.id.container_4);
            }
        }

        return container ;
    }

    /**
     * The inflater is fetched from the system once and cached for every later slot redraw.
     */
    private LayoutInflater getInflater() {
        if(inflater == null) {
            inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater ;
    }

    // Saves the apps of the current knock type, but only if at least one app is set.
    private boolean saveKnockApps() {
        // A slot counts only when both its package and class names are non-empty; for example, an
        // array whose entries all have empty names returns false and nothing is saved.
        AppInfo[] appInfos = knockAppsByType.get(knockType);
        boolean hasApp = false;
        for (AppInfo appInfo : appInfos) {
            if (!TextUtils.isEmpty(appInfo.getAppPackge()) && !TextUtils.isEmpty(appInfo.getClassName())) {
                hasApp = true;
                break;
            }
        }
        if (!hasApp) {
            return false;
        }
        // Saves the whole array for the type, whereas onActivityResult saves a single slot.
        AppDataMgr.getInstance().saveKnockData(knockType, appInfos);
        return true;
    }

    @Override
    protected void initView() {
        super.initView();

        // Every view field is looked up here; onCreate calls this after setContentView and before
        // initListener, refreshKnockItems and updateKnockTypeView, which all dereference these
        // fields.
        backLayout = findViewById(R.id.back_layout);
        knockEnableLayout = findViewById(R.id.knock_enable_layout);
        knockDisableLayout = findViewById(R.id.knock_disable_layout);
        onOffButton = findViewById(R.id.knock_on_off_btn);
        tap1Button = findViewById(R.id.knock_tap_1_btn);
        tap2Button = findViewById(R.id.knock_tap_2_btn);
        tap3Button = findViewById(R.id.knock_tap_3_btn);
        tap1Layout = findViewById(R.id.knock_tap_1_layout);
        tap2Layout = findViewById(R.id.knock_tap_2_layout);
        tap3Layout = findViewById(R.id.knock_tap_3_layout);
        tap1AddButton = findViewById(R.id.knock_tap_1_add_btn);
        tap2AddButton = findViewById(R.id.knock_tap_2_add_btn);
        tap2AddButton2 = findViewById(R.id.knock_tap_2_add_btn2);
        tap3AddButton = findViewById(R.id.knock_tap_3_add_btn);
        tap3AddButton2 = findViewById(R.id.knock_tap_3_add_btn2);
        tap3AddButton3 = findViewById(R.id.knock_tap_3_add_btn3);
        tap3AddButton4 = findViewById(R.id.knock_tap_3_add_btn4);

        TextView textView = findViewById(R.id.knock_setting_txt);
        textView.setText(Utils.getUnderlineStr(getString(R.string.knock_setting_txt)));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d(TAG, "dev onSaveInstanceState() " + selectedKnockIndex);
        // Both values are needed to place a picker result after recreation: the slot index and the
        // type whose array receives it.
        outState.putInt("selected_knock_index", selectedKnockIndex);
        outState.putInt("current_knock_type", knockType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart, so onCreate has already drawn the screen from stored
        // data. The restored type is redrawn here, and the restored values serve later steps such
        // as onActivityResult.
        super.onRestoreInstanceState(savedInstanceState);
        Logger.d(TAG, "dev onRestoreInstanceState() " + selectedKnockIndex);
        if (savedInstanceState != null) {
            // A missing key falls back to -1, meaning no slot is pending.
            selectedKnockIndex = savedInstanceState.getInt("selected_knock_index", -1);
            knockType = savedInstanceState.getInt("current_knock_type");
            updateKnockTypeView(knockType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "dev onActivityResult() " + selectedKnockIndex);

        // 1034 is the request code sent by startAppPicker; other codes, a cancelled picker or a
        // null intent leave the table and storage unchanged.
        if(requestCode == 1034) {
            if(resultCode == RESULT_OK) {
                if(data != null) {
                    String packageName = data.getStringExtra("package_name");
                    String className = data.getStringExtra("class_name");
                    // The new AppInfo replaces the slot in the shared table and is kept for the
                    // single-slot save below; selectedKnockIndex must be within the array for
                    // knockType, which holds because it was set when the picker was opened or
                    // restored after recreation.
                    AppInfo appInfo = knockAppsByType.get(knockType)[selectedKnockIndex] = new AppInfo(packageName, className) ;
                    updateKnockAppItem(knockType, selectedKnockIndex);
                    updateKnockTypeView(knockType);

                    AppDataMgr.getInstance().saveKnockData(knockType, selectedKnockIndex, appInfo);

                    ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);

                }
            }
        }
    }

    /**
     * The index is stored before launch so onActivityResult, which gets only package and class
     * names back, knows which slot to fill.
     */
    private void startAppPicker(int type, final int index) {
        selectedKnockIndex = index ;
        Intent intent = new Intent(KnockSettingActivity.this, ApplicationListActivity.class);
        intent.putExtra("screen_type", ApplicationListActivity.ScreenType.AppListForKnock);
        KnockSettingActivity.this.startActivityForResult(intent, 1034);
    }

    /**
     * Draws a slot only if it has a package or class name, so an empty slot keeps its add button.
     * Each call inflates a fresh item and replaces the container's children, so repeated redraws
     * never stack items. The icon is a fixed drawable for the ShutdownConfigAdminReceiver entry,
     * otherwise the package icon with the launcher icon as fallback; the label is a fixed string
     * for the two in-app fragment entries, otherwise the package label.
     */
    private void updateKnockAppItem(final int type, final int index) {

        AppInfo appInfo = knockAppsByType.get(type)[index];
        String packageName = appInfo.getAppPackge() ;
        String className = appInfo.getClassName() ;
        Logger.d(TAG, "updateKnockAppItem() packageName: " + packageName + " , className: " + className );

        if((packageName != null && !packageName.isEmpty()) || (className != null && !className.isEmpty())) {
            View view = getInflater().inflate(R.layout.knock_app_item, null);
            FrameLayout frameLayout = view.findViewById(R.id.knock_item_layout) ;
            ImageView appIconImg = view.findViewById(R.id.app_icon_img);
            TextView appNameTxt = view.findViewById(R.id.app_name_txt);
            ImageButton changeButton = view.findViewById(R.id.change_btn);
            // The change button does not take taps itself; reopening the picker is handled by the
            // item frame's listener below.
            changeButton.setClickable(false);

            LinearLayout container = getKnockContainer(type, index) ;
            container.removeAllViews();
            container.addView(view);

            if (className.equals(ShutdownConfigAdminReceiver.class.getCanonicalName())) {
                appIconImg.setImageResource(R.drawable.player_playlist_dele);
            } else {
                Drawable appIcon = Utils.getAppIcon(this, packageName) ;
                if (appIcon != null) {
                    appIconImg.setImageDrawable(appIcon);
                } else {
                    appIconImg.setImageResource(R.drawable.ic_launcher);
                }
            }

            if (className.equals(MiniHomeSettingFragment.class.getCanonicalName())) {
                appNameTxt.setText(R.string.knock_goodlock_item_mini_home_txt);
            } else if (className.equals(GoodLockScreenFragment.class.getCanonicalName())) {
                appNameTxt.setText(R.string.knock_goodlock_item_finish_txt);
            } else {
                appNameTxt.setText(Utils.getAppLabel(getPackageManager(), packageName));
            }

            // Tapping a filled slot reopens the picker for the same slot, so its app can be
            // replaced.
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAppPicker(type, index);
                }
            });
        }
    }

    /**
     * Walks types 0 to 2 and, for each, the slot count from Utils.getKnockTypeCount; that count
     * must not exceed the type's array length or the containers in getKnockContainer.
     */
    private void refreshKnockItems() {
        for (int type =0; type < 3; type++) {
            int typeCount = Utils.getKnockTypeCount(type);

            for (int i = 0; i < typeCount; i++) {
                updateKnockAppItem(type, i);
            }
        }
    }

    /**
     * On shows the slot settings and hides the disabled panel; off does the reverse, and the
     * button drawable follows.
     */
    private void updateOnOffView(boolean isOn) {
        if(isOn) {
            onOffButton.setBackgroundResource(R.drawable.popup_onoff_on);
            knockEnableLayout.setVisibility(View.VISIBLE);
            knockDisableLayout.setVisibility(View.GONE);

        } else {
            onOffButton.setBackgroundResource(R.drawable.popup_onoff_off);
            knockEnableLayout.setVisibility(View.GONE);
            knockDisableLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        backLayout.setOnClickListener(this);
        tap1Button.setOnClickListener(this);
        tap2Button.setOnClickListener(this);
        tap3Button.setOnClickListener(this);

        tap1AddButton.setOnClickListener(this);
        tap2AddButton.setOnClickListener(this);
        tap2AddButton2.setOnClickListener(this);
        tap3AddButton.setOnClickListener(this);
        tap3AddButton2.setOnClickListener(this);
        tap3AddButton3.setOnClickListener(this);
        tap3AddButton4.setOnClickListener(this);

        onOffButton.setOnClickListener(this);

        // The disabled panel is itself clickable and turns knock on when tapped.
        findViewById(R.id.knock_disable_click_layout).setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(TAG, "onCreate()");

        // Layout must be set before initView looks up views, and initValue must run before
        // refreshKnockItems, which reads knockAppsByType.
        setContentView(R.layout.activity_knock_setting);

        initValue();

        initView();

        initListener();

        refreshKnockItems();

        updateKnockTypeView(knockType);

        boolean knockEnable = AppDataMgr.getInstance().isKnockEnable();
        updateOnOffView(knockEnable);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.knock_on_off_btn:
                // The current state is read from whether the enabled panel is showing, not from
                // storage, so the toggle always flips what the user sees.
                boolean isOn = knockEnableLayout.isShown() ;
                updateOnOffView(!isOn);
                // RESULT_OK and the toast happen only when enabling with at least one app set;
                // switching off stores the flag without setting a result.
                if(setKnockEnabled(!isOn)) {
                    setResult(RESULT_OK);
                    ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                }
                break ;
            case R.id.knock_disable_click_layout:
                updateOnOffView(true);
                // Unlike the on/off button, this path stores the flag without saving the type's
                // apps and always sets RESULT_OK.
                AppDataMgr.getInstance().setKnockEnable(true);
                setResult(RESULT_OK);
                break;
            case R.id.knock_tap_1_add_btn:
                startAppPicker(0, 0);
                selectedKnockIndex = 0 ;
                break;
            case R.id.knock_tap_1_btn:
                // Choosing a type shows its slots, switches knock on and saves that type's apps;
                // the toast appears only if the type has at least one app.
                knockType = 0;
                updateKnockTypeView(knockType);
                if(setKnockEnabled(true)) {
                    ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                }
                break;
            case R.id.knock_tap_2_add_btn:
                startAppPicker(1, 0);
                selectedKnockIndex = 0 ;
                break;
            case R.id.knock_tap_2_add_btn2:
                startAppPicker(1, 1);
                selectedKnockIndex = 1 ;
                break;
            case R.id.knock_tap_2_btn:
                knockType = 1;
                updateKnockTypeView(knockType);
                if(setKnockEnabled(true)) {
                    ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                }
                break;
            case R.id.knock_tap_3_add_btn:
                startAppPicker(2, 0);
                selectedKnockIndex = 0;
                break;
            case R.id.knock_tap_3_add_btn2:
                startAppPicker(2, 1);
                selectedKnockIndex = 1;
                break;
            case R.id.knock_tap_3_add_btn3:
                startAppPicker(2, 2);
                selectedKnockIndex = 2;
                break;
            case R.id.knock_tap_3_add_btn4:
                startAppPicker(2, 3);
                selectedKnockIndex = 3;
                break;
            case R.id.knock_tap_3_btn:
                knockType = 2;
                updateKnockTypeView(knockType);
                if(setKnockEnabled(true)) {
                    ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                }
                break;
        }
    }

    private void initValue() {

        // Type -1 from storage is mapped to 0 so the table lookup and the view always have a valid
        // type.
        knockType = Utils.getKnockType() ;
        if(knockType == -1) {
            knockType = 0;
        }

        knockAppsByType = Utils.getAllKnockAppData() ;
    }

    /**
     * A -1 type is shown as type 0; any value other than 0, 1 or 2 leaves the buttons and layouts
     * as they were.
     */
    private void updateKnockTypeView(int type) {
        if(type == -1) {
            type = 0;
        }

        switch (type) {
            case 0:
                tap1Button.setBackgroundResource(R.drawable.knock_tap_1_on);
                tap2Button.setBackgroundResource(R.drawable.knock_tap_2_off);
                tap3Button.setBackgroundResource(R.drawable.knock_tap_3_off);

                tap1Layout.setVisibility(View.VISIBLE);
                tap2Layout.setVisibility(View.GONE);
                tap3Layout.setVisibility(View.GONE);
                break;
            case 1:
                tap1Button.setBackgroundResource(R.drawable.knock_tap_1_off);
                tap2Button.setBackgroundResource(R.drawable.knock_tap_2_on);
                tap3Button.setBackgroundResource(R.drawable.knock_tap_3_off);

                tap1Layout.setVisibility(View.GONE);
                tap2Layout.setVisibility(View.VISIBLE);
                tap3Layout.setVisibility(View.GONE);
                break;
            case 2:
                tap1Button.setBackgroundResource(R.drawable.knock_tap_1_off);
                tap2Button.setBackgroundResource(R.drawable.knock_tap_2_off);
                tap3Button.setBackgroundResource(R.drawable.knock_tap_3_on);

                tap1Layout.setVisibility(View.GONE);
                tap2Layout.setVisibility(View.GONE);
                tap3Layout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
