/*
 * Opens settings screens the way a user reaches them from the lock screen. The helpers
 * openSettingsTab and openQuickMenu click through each screen and take the activity it starts
 * next. The tests turn knock on and off and store a picked app, and keep the chosen knock type
 * across recreation. Others fill the quick menu until its add button disables, persist a row
 * dragged by its handle, and save the slogan. Picked apps come back as result intents built by
 * appPicked, and packages are installed with the shadow package manager before they are offered.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.QuickMenuData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Utils;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Knock settings, the quick menu and the slogan, each opened from the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingExtrasTest {

    @Test
    public void knockTurnsOnWithChosenAppAndOff() {
        LockScreenDecorationActivity settings = openSettingsTab();
        ((android.widget.AdapterView<?>) settings.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
        // Grid position 1 on the settings tab opens knock settings; openQuickMenu uses position 0
        // for detail settings.
        KnockSettingActivity knock = TestSupport.openNext(settings);
        assertFalse(AppDataMgr.getInstance().isKnockEnable());

        knock.findViewById(R.id.knock_disable_click_layout).performClick();
        assertTrue(AppDataMgr.getInstance().isKnockEnable());
        // Slot 1's add button starts the app picker for a result; the picker never runs, and its
        // result is fed back directly.
        knock.findViewById(R.id.knock_tap_1_add_btn).performClick();
        Intent picker = shadowOf(knock).getNextStartedActivity();
        assertEquals(ApplicationListActivity.ScreenType.AppListForKnock, picker.getSerializableExtra("screen_type"));
        // receiveResult delivers this intent to the activity's result handling as if the picker
        // had returned it.
        shadowOf(knock).receiveResult(picker, Activity.RESULT_OK, appPicked("com.android.settings", "com.android.settings.Settings"));

        // Indexed by type, then slot: the first slot of tap 1 here, and get(1)[1] for the second
        // add button of tap 2 below.
        AppInfo saved = Utils.getAllKnockAppData().get(0)[0];
        assertEquals("com.android.settings", saved.getAppPackge());
        LinearLayout slot = knock.findViewById(R.id.knock_tap_1_layout).findViewById(R.id.container);
        assertEquals(1, slot.getChildCount());
        // The add button hides once the slot is filled.
        assertEquals(android.view.View.GONE, knock.findViewById(R.id.knock_tap_1_add_btn).getVisibility());

        knock.findViewById(R.id.knock_on_off_btn).performClick();
        assertFalse(AppDataMgr.getInstance().isKnockEnable());
    }

    @Test
    public void knockTypeChosenBeforeRotationStaysShownAndTakesTheApp() {
        LockScreenDecorationActivity settings = openSettingsTab();
        ((android.widget.AdapterView<?>) settings.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
        // Built through a controller instead of openNext so the same activity can be recreated
        // later.
        ActivityController<KnockSettingActivity> controller = Robolectric.buildActivity(KnockSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        controller.get().findViewById(R.id.knock_disable_click_layout).performClick();
        controller.get().findViewById(R.id.knock_tap_2_btn).performClick();

        controller.recreate(); // the device is turned
        KnockSettingActivity knock = controller.get();
        // The layout chosen before recreation must still be the visible one.
        assertEquals(View.VISIBLE, knock.findViewById(R.id.knock_tap_2_layout).getVisibility());
        assertEquals(View.GONE, knock.findViewById(R.id.knock_tap_1_layout).getVisibility());
        // Second add button of tap 2; its result is expected at get(1)[1].
        knock.findViewById(R.id.knock_tap_2_add_btn2).performClick();
        shadowOf(knock).receiveResult(shadowOf(knock).getNextStartedActivity(), Activity.RESULT_OK,
                appPicked("com.android.settings", "com.android.settings.Settings"));
        assertEquals("com.android.settings", Utils.getAllKnockAppData().get(1)[1].getAppPackge());
    }

    @Test
    public void quickMenuTakesUpToFiveApps() {
        QuickMenuManageActivityV2 quick = openQuickMenu();

        // Five packages for the expected limit; a sixth pass through the loop would index past the
        // array and fail.
        String[] apps = {"com.example.a", "com.example.b", "com.example.c", "com.example.d", "com.example.e"};
        int i = 0;
        // Loops until the add button disables, so the button enforces the limit, and the five
        // stored rows below confirm it.
        while (quick.findViewById(R.id.title_add_btn).isEnabled()) {
            quick.findViewById(R.id.title_add_btn).performClick();
            Intent picker = shadowOf(quick).getNextStartedActivity();
            assertEquals(ApplicationListActivity.ScreenType.QuickMunu, picker.getSerializableExtra("screen_type"));
            // Installed before its result is delivered so the new entry is kept.
            install(apps[i]);
            shadowOf(quick).receiveResult(picker, Activity.RESULT_OK, appPicked(apps[i], apps[i] + ".Main"));
            i++;
        }
        ArrayList<QuickMenuData> stored = DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().getItems();
        assertEquals(5, stored.size());
        // The title is expected to read 5 of 5.
        assertEquals(quick.getString(R.string.quick_menu_edit_title_txt, 5, 5),
                ((TextView) quick.findViewById(R.id.title_txt)).getText().toString());
    }

    @Test
    public void quickMenuRowDraggedByItsHandleKeepsItsNewPlace() {
        // The database outlives a test: apps that earlier tests put on the menu are on the device.
        for (QuickMenuData item : DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().getItems()) {
            // Only entries of type "user" get a package installed here.
            if ("user".equals(item.getType())) {
                install(item.getPackageName());
            }
        }
        QuickMenuManageActivityV2 quick = openQuickMenu();
        ShadowLooper.idleMainLooper();
        ArrayList<String> order = names(DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().getItems());
        // Expected order: the first entry moves to index 2, so [A, B, C, D] becomes [B, C, A, D].
        order.add(2, order.remove(0));

        dragFirstRowOntoThird(quick.findViewById(R.id.list));
        // The stored order is checked right after the drop, then again in a freshly opened screen.
        assertEquals(order, names(DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().getItems()));
        QuickMenuManageActivityV2 again = openQuickMenu();
        assertEquals(order, names(((DragListView) again.findViewById(R.id.list)).getAdapter().getItemList()));
    }

    @Test
    public void sloganIsSavedAndShownOnLockScreen() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        lock.findViewById(R.id.slogan_txt).performClick();
        InputSloganActivity input = TestSupport.openNext(lock);
        // OK is disabled before any text is entered.
        assertFalse(input.findViewById(R.id.ok_btn).isEnabled());

        ((EditText) input.findViewById(R.id.slogan_edit_txt)).setText("Carpe diem");
        input.findViewById(R.id.ok_btn).performClick();
        assertEquals("Carpe diem", AppDataMgr.getInstance().getSlogan());
        // Saving also finishes the input screen.
        assertTrue(input.isFinishing());
        // Idling lets the lock screen refresh its slogan view.
        ShadowLooper.idleMainLooper();
        assertEquals("Carpe diem", ((TextView) lock.findViewById(R.id.slogan_txt)).getText().toString());
    }

    /** Lock screen, then its settings button: the decoration screen on its settings tab. */
    static LockScreenDecorationActivity openSettingsTab() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        // The settings button starts the decoration screen, which openNext returns.
        lock.findViewById(R.id.bottom_setting_img_btn).performClick();
        return TestSupport.openNext(lock);
    }

    /** Settings tab, detail settings, then its quick-menu row. */
    private static QuickMenuManageActivityV2 openQuickMenu() {
        LockScreenDecorationActivity settings = openSettingsTab();
        ((android.widget.AdapterView<?>) settings.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        DetailSettingActivity detail = TestSupport.openNext(settings);
        detail.findViewById(R.id.quick_menu_edit_layout).performClick();
        QuickMenuManageActivityV2 quick = TestSupport.openNext(detail);
        // The drag list's adapter is set after the screen opens, so it is polled before returning.
        TestSupport.waitFor(() -> ((DragListView) quick.findViewById(R.id.list)).getAdapter() != null);
        return quick;
    }

    /** A finger presses the first row's order handle, moves down onto the third row and lifts. */
    private static void dragFirstRowOntoThird(DragListView list) {
        // Touches go to the DragListView itself, so positions are made relative to it.
        RecyclerView rows = list.getRecyclerView();
        View handle = rows.getChildAt(0).findViewById(R.id.change_order_img);
        int[] origin = new int[2];
        int[] at = new int[2];
        list.getLocationOnScreen(origin);
        handle.getLocationOnScreen(at);
        // Screen positions are subtracted to get the handle's centre in list coordinates: a list
        // at y 100 and a handle at y 160 with height 40 give y 80.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // Two pixels above the third row's bottom edge, so the finger ends inside that row.
        float endY = rows.getChildAt(2).getBottom() - 2;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves, 20 ms apart in both event time and looper time, let the drag start and
        // rows swap between steps; step i sits at y + (endY - y) * i / 20.
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + (endY - y) * i / 20, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // The lift comes at 500 ms, and the one-second idle lets the drop finish before the stored
        // order is read.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, endY, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Entries by their names (the default ones) or packages. */
    private static ArrayList<String> names(java.util.List<?> items) {
        ArrayList<String> names = new ArrayList<>();
        for (Object o : items) {
            QuickMenuData item = (QuickMenuData) o;
            names.add("default".equals(item.getType()) ? item.getAppName() : item.getPackageName());
        }
        return names;
    }

    /** An app on the device (the quick menu drops entries whose app is gone). */
    private static void install(String pkg) {
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = pkg;
        // Registered with the shadow package manager so lookups by package name find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    private static Intent appPicked(String pkg, String cls) {
        // Extras named package_name and class_name, the keys these tests give to the result
        // handlers.
        return new Intent().putExtra("package_name", pkg).putExtra("class_name", cls);
    }
}
