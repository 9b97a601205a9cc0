package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.melralia.goodlock.constants.Constants.LockScreenState;
import com.melralia.goodlock.service.GoodLockService;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.SharedpreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** Lock-screen settings: on/off, launcher or normal type, white-app list, home app after unlock. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingTest {

    @Test
    public void lockScreenTurnsOffAndOn() {
        Application app = RuntimeEnvironment.getApplication();
        LockScreenUtil.getInstance().startGoodLockService(app); // as the first-run intro leaves it
        com.melralia.goodlock.store.LockScreenDecorationActivity settings = LockSettingExtrasTest.openSettingsTab();
        settings.findViewById(R.id.lockscreen_setting_layout).performClick();
        LockScreenSettingActivityV2 setting = TestSupport.openNext(settings);
        TextView info = setting.findViewById(R.id.lockscreen_onoff_info_txt);
        assertEquals(app.getString(R.string.lockscreen_on_info_txt), info.getText().toString());

        // Turning it off asks first; the dialog's only button confirms.
        setting.findViewById(R.id.lockscreen_onoff_btn).performClick();
        assertTrue(LockScreenUtil.getInstance().isEnableLockScreen());
        clickDialogButton(setting, "good_lock_off", 0);
        assertFalse(LockScreenUtil.getInstance().isEnableLockScreen());
        assertEquals(GoodLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.lockscreen_off_info_txt), info.getText().toString());

        shadowOf(app).clearStartedServices();
        setting.findViewById(R.id.lockscreen_onoff_btn).performClick();
        assertTrue(LockScreenUtil.getInstance().isEnableLockScreen());
        assertEquals(GoodLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LockScreenState.NormalType.toString(), AppDataMgr.getInstance().getLockscreenRunType());
        assertEquals(app.getString(R.string.lockscreen_on_info_txt), info.getText().toString());
    }

    @Test
    public void launcherTypeMakesThisAppHomeAndNormalTypeGivesItBack() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName otherHome = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        pm.addActivityIfNotPresent(otherHome);
        pm.addIntentFilterForActivity(otherHome, homeFilter());
        LockScreenUtil.getInstance().startGoodLockService(app);
        LockScreenSettingActivity setting = open(LockScreenSettingActivity.class);
        RadioButton launcherRadio = setting.findViewById(R.id.radio_1_launcher_type);
        assertTrue(((RadioButton) setting.findViewById(R.id.radio_2_normal_type)).isChecked());

        launcherRadio.performClick();
        clickDialogButton(setting, "full_version_run_popup", 1);
        DialogFragment info = dialog(setting, "launcher_setting_info");
        info.getDialog().findViewById(R.id.ok_btn_txt).performClick();
        ComponentName lockHome = new ComponentName(app, FakeLockScreen.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(lockHome));
        Intent chooser = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));

        // The user picks this app as home: the launcher that was home before opens after unlock.
        pm.removeActivity(otherHome);
        shadowOf(setting).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(LockScreenState.LauncherType.toString(), AppDataMgr.getInstance().getLockscreenRunType());
        assertTrue(launcherRadio.isChecked());
        assertEquals("com.example.launcher",
                SharedpreferenceUtils.getInstance().getStringValue("use_launcher_package_name_after_release_lock"));

        setting.findViewById(R.id.radio_2_normal_type).performClick();
        clickDialogButton(setting, "light_version_run_popup", 1);
        assertEquals(LockScreenState.NormalType.toString(), AppDataMgr.getInstance().getLockscreenRunType());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(lockHome));
    }

    static IntentFilter homeFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    static <T extends Activity> T open(Class<T> type) {
        TestSupport.grantAllPermissions();
        T activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static DialogFragment dialog(Activity activity, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        return dialog;
    }

    /** Buttons of the app's dialogs carry ids from 2002 on, in the order they were given. */
    static void clickDialogButton(Activity activity, String tag, int index) {
        dialog(activity, tag).getDialog().findViewById(2002 + index).performClick();
        ShadowLooper.idleMainLooper();
    }
}
