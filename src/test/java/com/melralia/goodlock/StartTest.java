/*
 * Walks through the app's start-up under Robolectric, building each screen from the intent the
 * previous one started. On a first run the path is splash, then the intro pager, then the lock
 * screen, with the lock service started and the first-run flag saved. When "is_see_first_run" is
 * already set, the splash goes straight to GoodLockActivity and finishes. Without permissions the
 * intro opens PermissionInfoActivity. That screen finishes with RESULT_OK once the overlay and
 * runtime permissions are granted, or, if notifications stay denied, only after its notification
 * sheet is answered.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.service.GoodLockService;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.view.VerticalPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/** The program's start: launcher, first-run intro, lock screen on; a later start goes straight to the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallRunsIntroThenShowsLockScreen() {
        // Granting everything first keeps the intro from opening the permission screen, which is
        // the path the third test takes.
        TestSupport.grantAllPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent introIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(InitialInfoActivity.class.getName(), introIntent.getComponent().getClassName());
        // On a first run the splash has already stored the default slogan from resources.
        assertEquals(getString(R.string.words_default_txt), AppDataMgr.getInstance().getSlogan());

        InitialInfoActivity intro = Robolectric.buildActivity(InitialInfoActivity.class, introIntent).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        // The pager has five pages. The looper is idled after moving to the last one (index 4) and
        // before the start button is clicked.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        intro.findViewById(R.id.start_btn).performClick();

        // Clicking start finishes the intro with RESULT_OK, sets the Normal run type, saves the
        // first-run flag and starts GoodLockService.
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertEquals(Constants.LockScreenState.NormalType.toString(), AppDataMgr.getInstance().getLockscreenRunType());
        assertTrue(SharedpreferenceUtils.getInstance().getBooleanValue("is_see_first_run"));
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(GoodLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The intro's result is passed back to the splash by hand, and the splash then starts
        // GoodLockActivity.
        shadowOf(splash).receiveResult(introIntent, Activity.RESULT_OK, null);
        Intent mainIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(GoodLockActivity.class.getName(), mainIntent.getComponent().getClassName());
        GoodLockActivity main = Robolectric.buildActivity(GoodLockActivity.class, mainIntent).setup().get();
        ShadowLooper.idleMainLooper();
        VerticalPager vertical = main.findViewById(R.id.activity_main_vertical_pager);
        // The vertical pager opens on item 1.
        assertEquals(1, vertical.getCurrentItem());
    }

    @Test
    public void laterStartGoesStraightToLockScreen() {
        TestSupport.grantAllPermissions();
        // Setting the flag before the splash is built is what skips the intro.
        SharedpreferenceUtils.getInstance().setValue("is_see_first_run", Boolean.TRUE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(GoodLockActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void missingPermissionOpensPermissionInfoWhichReturnsOnceGranted() {
        // No permissions are granted here, so the intro starts the permission screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        InitialInfoActivity intro = TestSupport.openNext(splash);
        Intent permissionIntent = shadowOf(intro).getNextStartedActivity();
        assertEquals(PermissionInfoActivity.class.getName(), permissionIntent.getComponent().getClassName());

        PermissionInfoActivity permission = Robolectric.buildActivity(PermissionInfoActivity.class, permissionIntent)
                .setup().get();
        // With overlays not allowed, the overlay section is visible, and its settings button opens
        // the system's overlay permission page.
        assertEquals(View.VISIBLE, permission.findViewById(R.id.can_draw_on_layout).getVisibility());
        permission.findViewById(R.id.setting_btn).performClick();
        Intent overlaySettings = shadowOf(permission).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());

        // Both the overlay permission and the runtime permissions must be granted before the
        // result comes back for the screen to finish.
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport.grantAllPermissions();
        shadowOf(permission).receiveResult(overlaySettings, Activity.RESULT_OK, null);
        assertTrue(permission.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(permission).getResultCode());
    }

    @Test
    public void permissionInfoStaysOpenUntilTheNotificationSheetIsAnswered() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        InitialInfoActivity intro = TestSupport.openNext(splash);
        Intent permissionIntent = shadowOf(intro).getNextStartedActivity();
        PermissionInfoActivity permission = Robolectric.buildActivity(PermissionInfoActivity.class, permissionIntent)
                .setup().get();
        permission.findViewById(R.id.setting_btn).performClick();
        Intent overlaySettings = shadowOf(permission).getNextStartedActivity();

        // everything is granted but notifications
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport.grantAllPermissions();
        // Everything is granted first, then only POST_NOTIFICATIONS is denied again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(permission).receiveResult(overlaySettings, Activity.RESULT_OK, null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertFalse(permission.isFinishing());

        // Answering "not allow" closes the sheet and still finishes the screen with RESULT_OK.
        sheet.findViewById(R.id.not_allow_btn).performClick();
        assertFalse(sheet.isShowing());
        assertTrue(permission.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(permission).getResultCode());
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
