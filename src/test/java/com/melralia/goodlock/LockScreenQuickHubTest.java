/*
 * Tests the quick-hub SlidingDrawer by dispatching synthetic touch events in drawer coordinates
 * rather than calling performClick. After each gesture the main looper runs one second of
 * simulated time so animations finish. One test opens the drawer from its handle and closes it
 * from the mini-home menu. Another locks the drawer mid-drag, unlocks it and closes it. The last
 * registers a camera with a flash and checks the four buttons: flash turns the torch on, and
 * camera turns it off and starts a secure capture. Call starts a dial and search opens
 * SearchActivity.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.event.SlidingDrawer;
import com.melralia.goodlock.util.CameraFlashMng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The quick-hub drawer over the lock screen and its flash, camera, dial and search buttons. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenQuickHubTest {

    @Test
    public void tapOnHandleOpensDrawerWithMiniHomePagesAndClosesAgain() {
        GoodLockActivity activity = TestSupport.launchToLockScreen();
        SlidingDrawer drawer = activity.findViewById(R.id.quick_hub_sliding_drawer);
        assertFalse(drawer.isOpened());

        // The tap goes through the drawer's own touch handling, hitting the closed-state handle.
        tap(drawer, activity.findViewById(R.id.handle_mini_home_close_type_layout));
        // One second of simulated looper time lets the open animation run to its end.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(drawer.isOpened());
        // The open-type handle shows while the drawer is open, and the close-type handle while it
        // is closed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.handle_mini_home_open_type_layout).getVisibility());
        ViewPager miniHome = activity.findViewById(R.id.minihome_viewpager);
        assertTrue(miniHome.getAdapter().getCount() > 0);

        tap(drawer, activity.findViewById(R.id.minihome_menu_txt));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(drawer.isOpened());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.handle_mini_home_close_type_layout).getVisibility());
    }

    @Test
    public void drawerLockedDuringADragStillClosesAfterwards() {
        GoodLockActivity activity = TestSupport.launchToLockScreen();
        SlidingDrawer drawer = activity.findViewById(R.id.quick_hub_sliding_drawer);
        tap(drawer, activity.findViewById(R.id.handle_mini_home_close_type_layout));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(drawer.isOpened());

        // The user drags the open drawer's handle down a little; the drawer is locked mid-drag.
        View handle = drawer.getHandle();
        // getLeft and getTop are relative to the handle's parent; these coordinates treat them as
        // the drawer's own.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = handle.getTop() + handle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two moves, 60 and then 120 pixels down with no ACTION_UP, leave the drag in progress
        // when lock() is called.
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y + 60, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y + 120, 0));
        drawer.lock();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.unlock();

        // After unlocking, a close animation must still close the drawer, so a lock taken mid-drag
        // must not leave it stuck open.
        drawer.animateClose();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(drawer.isOpened());
    }

    @Test
    public void flashCameraDialAndSearchButtonsDoTheirWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowFlash = Shadow.extract(flash);
        // Camera "0" reports a flash, so CameraFlashMng has a torch to drive.
        shadowFlash.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        // Init runs after the camera is registered, so CameraFlashMng finds the camera with a
        // flash.
        CameraFlashMng.getInstance().init(app); // as GoodLockApplication does on a device with a flash

        GoodLockActivity activity = TestSupport.launchToLockScreen();
        activity.findViewById(R.id.quick_hub_4button_flash).performClick();
        assertTrue(CameraFlashMng.getInstance().isFlashing());
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        activity.findViewById(R.id.quick_hub_4button_camera).performClick();
        // The camera button turns the torch off before it starts the capture.
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        // ACTION_IMAGE_CAPTURE_SECURE is the capture action meant for use while the device is
        // locked.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE_SECURE, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.quick_hub_4button_call).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.quick_hub_4button_search).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void tap(View parent, View target) {
        int[] p = new int[2];
        int[] t = new int[2];
        parent.getLocationOnScreen(p);
        target.getLocationOnScreen(t);
        // Converts the target's centre to parent coordinates by subtracting screen positions: with
        // the parent at (0,100) and a 40x20 target at (20,400), the tap lands at (40,310).
        float x = t[0] - p[0] + target.getWidth() / 2f;
        float y = t[1] - p[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart form a tap, not a drag, and the parent decides
        // which child gets it.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
