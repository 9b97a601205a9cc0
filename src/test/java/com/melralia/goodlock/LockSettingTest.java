/*
 * Drives the lock-screen settings through Robolectric and checks what gets stored. Each test
 * reaches a setting screen by clicking through the app's own screens and then acts on its buttons,
 * radios and dialog fragments. It then checks the state persisted in LockScreenUtil, AppDataMgr
 * and SharedpreferenceUtils, plus the services and activities recorded on the shadow application.
 * openSettingFromDeleteNotice is the base path to the setting screen, and openSettingAsHome builds
 * on it to switch to launcher type first. dialog and clickDialogButton idle the main looper before
 * and after working with dialog fragments found by tag. Results of child activities are handed
 * back by hand with receiveResult, so each step must run in the order shown.
 */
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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.melralia.goodlock.appLock.LockSettingSettingActivity;
import com.melralia.goodlock.appLock.LockTimeSettingDialogActivity;
import com.melralia.goodlock.constants.Constants.LockScreenState;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.dialog.SelectHomeAfterUnlockLauncherDialogActivity;
import com.melralia.goodlock.receiver.GoodLockReceiver;
import com.melralia.goodlock.service.GoodLockService;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.SharedpreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

/** Lock-screen settings: on/off, launcher or normal type, white-app list, home app after unlock. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingTest {

    /**
     * Walks the on/off button both ways. Turning off goes through a confirm dialog and stops
     * GoodLockService. Turning on takes a single click, starts the service again and leaves the
     * run type at normal.
     */
    @Test
    public void lockScreenTurnsOffAndOn() {
        Application app = RuntimeEnvironment.getApplication();
        // With the service started first, isEnableLockScreen is already true, so the info text
        // starts in the on state and the first click below takes the off path.
        LockScreenUtil.getInstance().startGoodLockService(app); // as the first-run intro leaves it
        com.melralia.goodlock.store.LockScreenDecorationActivity settings = LockSettingExtrasTest.openSettingsTab();
        settings.findViewById(R.id.lockscreen_setting_layout).performClick();
        LockScreenSettingActivityV2 setting = TestSupport.openNext(settings);
        TextView info = setting.findViewById(R.id.lockscreen_onoff_info_txt);
        // The info text is compared against the string resource, so a change to that resource
        // still passes.
        assertEquals(app.getString(R.string.lockscreen_on_info_txt), info.getText().toString());

        // Turning it off asks first; the dialog's only button confirms.
        setting.findViewById(R.id.lockscreen_onoff_btn).performClick();
        // The first click only shows the confirm dialog, so the lock screen must still be on until
        // the dialog's button is pressed.
        assertTrue(LockScreenUtil.getInstance().isEnableLockScreen());
        // Index 0 is the dialog's single button, which gets id 2002.
        clickDialogButton(setting, "good_lock_off", 0);
        assertFalse(LockScreenUtil.getInstance().isEnableLockScreen());
        // getNextStoppedService pops the earliest stop recorded on the shadow application, which
        // must be GoodLockService.
        assertEquals(GoodLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.lockscreen_off_info_txt), info.getText().toString());

        // Drops the start recorded by the setup call at the top, so getNextStartedService below
        // returns the start caused by this click and not the earlier one.
        shadowOf(app).clearStartedServices();
        setting.findViewById(R.id.lockscreen_onoff_btn).performClick();
        assertTrue(LockScreenUtil.getInstance().isEnableLockScreen());
        assertEquals(GoodLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // After switching back on, the stored run type is normal.
        assertEquals(LockScreenState.NormalType.toString(), AppDataMgr.getInstance().getLockscreenRunType());
        assertEquals(app.getString(R.string.lockscreen_on_info_txt), info.getText().toString());
    }

    /**
     * Choosing launcher type asks for confirmation, then shows an info dialog. It then enables the
     * app's own home component and opens the home chooser for a result. Going back to normal type
     * confirms again and disables that component.
     */
    @Test
    public void launcherTypeMakesThisAppHomeAndNormalTypeGivesItBack() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName otherHome = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        // A second home activity is registered so the chooser has another launcher, and so there
        // is a launcher to remember for after unlock.
        pm.addActivityIfNotPresent(otherHome);
        pm.addIntentFilterForActivity(otherHome, homeFilter());
        LockScreenSettingActivity setting = openSettingFromDeleteNotice();
        RadioButton launcherRadio = setting.findViewById(R.id.radio_1_launcher_type);
        // The path through the delete notice lands with normal type checked.
        assertTrue(((RadioButton) setting.findViewById(R.id.radio_2_normal_type)).isChecked());

        launcherRadio.performClick();
        // Index 1 is the second button of the confirm dialog, id 2003.
        clickDialogButton(setting, "full_version_run_popup", 1);
        DialogFragment info = dialog(setting, "launcher_setting_info");
        info.getDialog().findViewById(R.id.ok_btn_txt).performClick();
        // The component whose enabled state is switched by the run type is FakeLockScreen.
        ComponentName lockHome = new ComponentName(app, FakeLockScreen.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(lockHome));
        // The chooser was started for result. Its intent is kept so the result can be handed back
        // to the same request below.
        Intent chooser = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));

        // The user picks this app as home: the launcher that was home before opens after unlock.
        pm.removeActivity(otherHome);
        // The result code here is RESULT_CANCELED, and launcher type is still expected to be
        // applied afterwards.
        shadowOf(setting).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(LockScreenState.LauncherType.toString(), AppDataMgr.getInstance().getLockscreenRunType());
        assertTrue(launcherRadio.isChecked());
        // The stored package is that of the launcher registered before this app took the home
        // role.
        assertEquals("com.example.launcher",
                SharedpreferenceUtils.getInstance().getStringValue("use_launcher_package_name_after_release_lock"));

        setting.findViewById(R.id.radio_2_normal_type).performClick();
        // Going back to normal type has its own confirm dialog, and index 1 confirms it again.
        clickDialogButton(setting, "light_version_run_popup", 1);
        assertEquals(LockScreenState.NormalType.toString(), AppDataMgr.getInstance().getLockscreenRunType());
        // Normal type disables the app's home component again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(lockHome));
    }

    /**
     * The white-app list is gated on an all-lock being set. Once one is set, a first tap on a
     * package adds it and a second tap removes it.
     */
    @Test
    public void whiteAppIsAddedAndRemovedInItsList() {
        Application app = RuntimeEnvironment.getApplication();
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launchable app is added so the list has a row for it.
        addActivity(new ComponentName("com.example.notes", "com.example.notes.Main"), "Notes", launcher);
        LockScreenSettingActivity setting = openSettingAsHome();
        setting.findViewById(R.id.white_app_list_layout).performClick();
        // Without an all-lock registered, the tap must start no activity.
        assertNull("the list needs the all-lock first", shadowOf(setting).getNextStartedActivity());
        // These two calls store a voice lock value and enable it, which satisfies the all-lock
        // requirement the next tap checks.
        AppDataMgr.getInstance().setLockValueVoice("open sesame", "en-US"); // registered as in AllLockTest
        AppDataMgr.getInstance().setEnableVoiceLock(true);

        toggleWhiteApp(setting, "com.example.notes");
        assertTrue(whitePackages().contains("com.example.notes"));
        // The title shows the list size in parentheses, for example "(1)" when notes is the only
        // white app. It is built from whitePackages, so other stored entries are counted too.
        assertEquals(app.getString(R.string.white_app_list_txt) + " (" + whitePackages().size() + ")",
                ((TextView) setting.findViewById(R.id.white_app_list_title_txt)).getText().toString());

        // The same toggle again unticks notes, and confirming removes it.
        toggleWhiteApp(setting, "com.example.notes");
        assertFalse(whitePackages().contains("com.example.notes"));
    }

    /**
     * Covers a race. While the list screen is open with notes unticked and clock ticked, notes is
     * uninstalled and the receiver drops it from the white list. Confirming must then save clock
     * and must not bring notes back.
     */
    @Test
    public void whiteAppListSavesItsAddedAppWhenTheAppItRemovesWasUninstalledMeanwhile() {
        Application app = RuntimeEnvironment.getApplication();
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity(new ComponentName("com.example.notes", "com.example.notes.Main"), "Notes", launcher);
        addActivity(new ComponentName("com.example.clock", "com.example.clock.Main"), "Clock", launcher);
        LockScreenSettingActivity setting = openSettingAsHome();
        AppDataMgr.getInstance().setLockValueVoice("open sesame", "en-US"); // registered as in AllLockTest
        AppDataMgr.getInstance().setEnableVoiceLock(true);
        // Puts notes on the white list first, so the later tap on it unticks it.
        toggleWhiteApp(setting, "com.example.notes");

        setting.findViewById(R.id.white_app_list_layout).performClick();
        ApplicationListActivity list = TestSupport.openNext(setting);
        ListView apps = list.findViewById(R.id.app_info_list);
        // The adapter is set only after a background load, so the test polls until it appears.
        TestSupport.waitFor(() -> apps.getAdapter() != null);
        for (int i = 0; i < apps.getCount(); i++) {
            Object item = apps.getItemAtPosition(i);
            // Both example packages are tapped once each: notes was on and goes off, clock goes
            // on.
            if (item instanceof AppInfo && ((AppInfo) item).getAppPackge().startsWith("com.example.")) {
                apps.performItemClick(null, i, i); // notes off, clock on
            }
        }
        // Meanwhile the notes app is uninstalled, and the system's broadcast takes it off the white list.
        shadowOf(app.getPackageManager()).removePackage("com.example.notes");
        // Calls the receiver directly with a full-removal broadcast for notes, as the system sends
        // after an uninstall.
        new GoodLockReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED,
                Uri.fromParts("package", "com.example.notes", null)));
        // Confirming happens after the removal, so the list screen's picture of the white list is
        // older than the stored one.
        list.findViewById(R.id.right_btn_txt).performClick();

        assertTrue(whitePackages().contains("com.example.clock"));
        assertFalse(whitePackages().contains("com.example.notes"));
    }

    /**
     * The home-after-unlock picker lists the other launchers. Picking one stores its package and
     * activity names and shows its label on the setting screen.
     */
    @Test
    public void homeAfterUnlockIsChosenWithItsButton() {
        LockScreenSettingActivity setting = openSettingAsHome();
        // The launcher is registered after the setting screen is reached, so it exists when the
        // picker loads its list.
        addActivity(new ComponentName("com.example.launcher", "com.example.launcher.Home"), "Other Home", homeFilter());
        setting.findViewById(R.id.use_home_select_btn).performClick();
        SelectHomeAfterUnlockLauncherDialogActivity select = TestSupport.openNext(setting);
        ListView list = select.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getCount()); // the other launcher between the two spacer rows; this app is left out

        // Position 1 is the other launcher, between the two spacer rows.
        list.performItemClick(null, 1, 0);
        assertTrue(select.isFinishing());
        // The picker finishes with a result. Its code and intent are handed back to the setting
        // screen, which updates its label and preferences from them.
        shadowOf(setting).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("Other Home", ((TextView) setting.findViewById(R.id.use_home_select_txt)).getText().toString());
        assertEquals("com.example.launcher",
                SharedpreferenceUtils.getInstance().getStringValue("use_launcher_package_name_after_release_lock"));
        assertEquals("com.example.launcher.Home",
                SharedpreferenceUtils.getInstance().getStringValue("use_launcher_activity_name_after_release_lock"));
    }

    /**
     * With the time lock at 99 hours, pressing the hour's increase button and then OK must leave
     * the stored alarm time unchanged.
     */
    @Test
    public void lockTimeHourStaysAtItsMaximumWhenIncreased() {
        // 99 hours in milliseconds: 99 × 3,600,000 = 356,400,000.
        long maxHours = 99 * 3600_000L;
        AppLockUtil.getInstance().setAlarmTime(maxHours);
        LockSettingSettingActivity settings = Robolectric.buildActivity(LockSettingSettingActivity.class).setup().get();
        settings.findViewById(R.id.lock_setting_setting_time_lock_btn).performClick();
        LockTimeSettingDialogActivity dialog = TestSupport.openNext(settings);
        // The button is looked up inside the hour view, so the click reaches the hour's increase
        // button.
        dialog.findViewById(R.id.time_setting_hour_view).findViewById(R.id.time_increase_btn).performClick();
        dialog.findViewById(R.id.ok_btn).performClick();
        shadowOf(settings).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // Equal to the start value, so the hour stayed at 99 through the dialog and its result.
        assertEquals(maxHours, AppLockUtil.getInstance().getAlarmTime());
    }

    /**
     * The program's start after an update, with the lock screen on in normal type: the notice that this
     * type goes away opens the lock-screen settings with its button.
     */
    static LockScreenSettingActivity openSettingFromDeleteNotice() {
        // The lock screen is switched on before launch.
        LockScreenUtil.getInstance().startGoodLockService(RuntimeEnvironment.getApplication());
        ShadowSettings.setCanDrawOverlays(true);
        // A true IS_FIRST_LAUNCH marks a program that was launched before, which is the case the
        // notice handles.
        SharedpreferenceUtils.getInstance().setValue("IS_FIRST_LAUNCH", Boolean.TRUE); // launched before the update
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        LockscreenBTypeDeleteInfoActivity notice = TestSupport.openNext(lock);
        // The notice's button finishes it, and the next line checks that it did.
        notice.findViewById(R.id.ok_btn).performClick();
        assertTrue(notice.isFinishing());
        // The notice returns no data, so only its result code is passed to the lock activity,
        // which then starts the setting screen.
        shadowOf(lock).receiveResult(notice.getIntent(), shadowOf(notice).getResultCode(), null);
        return TestSupport.openNext(lock);
    }

    /** Then launcher type: the user confirms it and picks this app in the home chooser. */
    static LockScreenSettingActivity openSettingAsHome() {
        LockScreenSettingActivity setting = openSettingFromDeleteNotice();
        setting.findViewById(R.id.radio_1_launcher_type).performClick();
        clickDialogButton(setting, "full_version_run_popup", 1);
        dialog(setting, "launcher_setting_info").getDialog().findViewById(R.id.ok_btn_txt).performClick();
        Intent chooser = shadowOf(setting).getNextStartedActivityForResult().intent;
        // This path returns RESULT_OK from the chooser, and the type check below confirms launcher
        // type is active.
        shadowOf(setting).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(LockScreenState.LauncherType, LockScreenUtil.getInstance().getLockScreenType(setting));
        // Clears the chooser and every other start recorded so far, so a caller's
        // getNextStartedActivity sees only what it triggers itself; the null check in the
        // white-list test relies on this.
        shadowOf(setting).clearNextStartedActivities();
        return setting;
    }

    /** Opens the white-app list from the settings, ticks {@code pkg} on or off and applies it. */
    private static void toggleWhiteApp(LockScreenSettingActivity setting, String pkg) {
        setting.findViewById(R.id.white_app_list_layout).performClick();
        ApplicationListActivity list = TestSupport.openNext(setting);
        // The list must have been opened in white-list mode, read from its screen_type extra.
        assertEquals(ApplicationListActivity.ScreenType.WhiteList, list.getIntent().getSerializableExtra("screen_type"));
        ListView apps = list.findViewById(R.id.app_info_list);
        TestSupport.waitFor(() -> apps.getAdapter() != null);
        for (int i = 0; i < apps.getCount(); i++) {
            Object item = apps.getItemAtPosition(i);
            if (item instanceof AppInfo && pkg.equals(((AppInfo) item).getAppPackge())) {
                // Each matching row is tapped once, which flips its tick.
                apps.performItemClick(null, i, i);
            }
        }
        list.findViewById(R.id.right_btn_txt).performClick();
        // Confirming finishes the list. Its result code is handed to the setting screen, which
        // then refreshes things such as the title count.
        assertTrue(list.isFinishing());
        shadowOf(setting).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), null);
    }

    /**
     * Package names of the stored white list, read fresh from AppDataMgr on each call, so they
     * reflect changes made after the screen opened.
     */
    private static java.util.List<String> whitePackages() {
        java.util.List<String> packages = new java.util.ArrayList<>();
        for (AppInfo white : AppDataMgr.getInstance().getWhiteAppList()) {
            packages.add(white.getAppPackge());
        }
        return packages;
    }

    /**
     * Registers an activity with a fixed label and intent filter in the shadow package manager.
     * addOrUpdateActivity writes the edited ActivityInfo back so the label is stored.
     */
    private static void addActivity(ComponentName name, String label, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ActivityInfo info = pm.addActivityIfNotPresent(name);
        info.nonLocalizedLabel = label;
        pm.addOrUpdateActivity(info);
        pm.addIntentFilterForActivity(name, filter);
    }

    /**
     * Matches home launchers: MAIN with HOME, plus DEFAULT, which an activity needs to be resolved
     * from an implicit intent.
     */
    static IntentFilter homeFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /**
     * A shown dialog fragment is added through a fragment transaction on the main looper, so the
     * looper is idled before the lookup by tag. The activity must be a FragmentActivity or the
     * cast fails.
     */
    static DialogFragment dialog(Activity activity, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        return dialog;
    }

    /** Buttons of the app's dialogs carry ids from 2002 on, in the order they were given. */
    static void clickDialogButton(Activity activity, String tag, int index) {
        // Idled after the click so work posted by the button, such as dismissal or a follow-up
        // dialog, runs before the caller checks state.
        dialog(activity, tag).getDialog().findViewById(2002 + index).performClick();
        ShadowLooper.idleMainLooper();
    }
}
