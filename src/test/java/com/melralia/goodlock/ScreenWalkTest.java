/*
 * Walks from the splash through the intro, the lock screen and its settings, store and mini home
 * screens, checking controls with onScreen and pressing them with touch. touch sends a down and an
 * up event at the control's centre through its window's decor view, so the tap lands on whatever
 * view is at that point, not straight on the control as performClick would. The main looper is
 * idled after each tap so the next started activity or state change can be read with
 * TestSupport.openNext and asserted.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.melralia.goodlock.event.SlidingDrawer;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.store.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The walk from the program's start on a phone of 360 x 740 dp, drawn with native graphics: each control it touches is
 * shown, not 0 px, on the screen, and takes a tap sent to its window at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class ScreenWalkTest {

    @Test
    public void controlsOnTheWayInFromTheStartAreOnScreenAndTakeATouch() {
        TestSupport.grantAllPermissions();
        InitialInfoActivity intro = TestSupport.openNext(Robolectric.buildActivity(SplashActivity.class).setup().get());
        onScreen(intro, intro.findViewById(R.id.view_pager_navigation));
        touch(intro, R.id.close_btn);
        assertTrue(intro.isFinishing());

        GoodLockActivity lock = TestSupport.launchToLockScreen();
        touch(lock, R.id.slogan_txt);
        InputSloganActivity slogan = TestSupport.openNext(lock);
        onScreen(slogan, slogan.findViewById(R.id.ok_btn));
        touch(slogan, R.id.cancel_btn);
        assertTrue(slogan.isFinishing());

        touch(lock, R.id.quick_hub_4button_search);
        SearchActivity search = TestSupport.openNext(lock);
        touch(search, R.id.back_layout);
        assertTrue(search.isFinishing());

        touch(lock, R.id.bottom_setting_img_btn);
        LockScreenDecorationActivity decoration = TestSupport.openNext(lock);
        // Taps the grid's first child, which opens the detail settings screen.
        touch(decoration, ((ViewGroup) decoration.findViewById(R.id.grid_view)).getChildAt(0));
        DetailSettingActivity detail = TestSupport.openNext(decoration);
        touch(detail, R.id.back_layout);
        assertTrue(detail.isFinishing());
        touch(decoration, R.id.title_more_btn);
        // The more menu is a dialog with its own window, so its row is touched through that
        // window.
        Dialog more = ShadowDialog.getLatestDialog();
        touch(more.getWindow(), more.findViewById(R.id.dm_privacy_layout));
        // The privacy row must start an ACTION_VIEW intent from the decoration screen.
        assertEquals(Intent.ACTION_VIEW, shadowOf(decoration).getNextStartedActivity().getAction());
        // Visits tabs 2, 3 and 4 and ends on tab 1, checking only that each tab control is on
        // screen and takes a tap.
        for (int tab : new int[]{R.id.tab_2_layout, R.id.tab_3_layout, R.id.tab_4_layout, R.id.tab_1_layout}) {
            touch(decoration, tab);
        }
        touch(decoration, R.id.title_store_btn);
        StoreActivity store = TestSupport.openNext(decoration);
        touch(store, R.id.tab2_layout);
        touch(store, R.id.back_layout);
        assertTrue(store.isFinishing());

        // The drawer is opened by its handle and closed by the mini home menu text; its state is
        // read after each tap.
        SlidingDrawer drawer = lock.findViewById(R.id.quick_hub_sliding_drawer);
        touch(lock, R.id.handle_mini_home_close_type_layout);
        assertTrue(drawer.isOpened());
        onScreen(lock, lock.findViewById(R.id.minihome_viewpager));
        touch(lock, R.id.minihome_menu_txt);
        assertEquals(false, drawer.isOpened());
    }

    private static void touch(Activity screen, int id) {
        touch(screen, screen.findViewById(id));
    }

    private static void touch(Activity screen, View control) {
        touch(screen.getWindow(), control);
    }

    /** Taps {@code control} as a finger would, after checking that it can be seen where the finger goes. */
    private static void touch(Window window, View control) {
        onScreen(window, control);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        // Centre in window coordinates, e.g. a 300 x 120 px control at (30, 600) is tapped at
        // (180, 660).
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        // Both events share one down time and the up comes 50 ms later, so the pair reads as a
        // short tap.
        long now = SystemClock.uptimeMillis();
        window.getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // One second of main looper time lets click handlers, posted work and started activities
        // take effect before the caller checks them.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void onScreen(Activity screen, View control) {
        onScreen(screen.getWindow(), control);
    }

    /**
     * Draws the window, then checks that {@code control} is shown, not 0 px and wholly inside the window, and the
     * window inside the 360 x 740 dp screen.
     */
    private static void onScreen(Window window, View control) {
        // Idles first so pending layout passes run before sizes are read.
        ShadowLooper.idleMainLooper();
        View root = window.getDecorView();
        // Drawing into a bitmap of the window's size runs the draw pass under native graphics; a
        // window of 0 width or height makes createBitmap throw.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        DisplayMetrics screen = root.getResources().getDisplayMetrics();
        // Uses the resource entry name for failure messages when the control has an id, else its
        // toString.
        String name = control.getId() == View.NO_ID ? control.toString() : root.getResources().getResourceEntryName(control.getId());
        assertTrue(name + " is not shown", control.isShown());
        assertTrue(name + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        // At xxhdpi the configured 360 x 740 dp screen is 1080 x 2220 px, and the window may not
        // exceed it.
        assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0 && at[0] + control.getWidth() <= root.getWidth()
                && at[1] + control.getHeight() <= root.getHeight() && root.getWidth() <= screen.widthPixels
                && root.getHeight() <= screen.heightPixels);
    }
}
