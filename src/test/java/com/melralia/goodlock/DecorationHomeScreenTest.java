/*
 * Applies a store wallpaper to both the home screen and the lock screen. It picks a grid item on
 * the decoration screen's first wallpaper tab, turns on the home-screen option in the confirm
 * screen and applies. It then waits for AppDataMgr to record the wallpaper as applied to the home
 * screen under the picked id. It checks that the shadowed system WallpaperManager now holds a
 * bitmap, and that the lock screen reached through the progress screen shows an image.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.store.LDWallpaperTab1Fragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.store.WallpaperConfirmActivity;
import com.melralia.goodlock.store.WallpaperRandomProgressActivity;
import com.melralia.goodlock.stubserver.StubServer;
import com.melralia.goodlock.util.AppDataMgr;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A wallpaper applied to the home and the lock screen: the system wallpaper is set, the lock screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class DecorationHomeScreenTest {
    /**
     * One stub server serves every test in the class. It starts before the first test and stops
     * after the last.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.getInstance().start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.getInstance().stop();
    }

    @Test
    public void appliedToHomeAndLockSetsTheSystemWallpaper() {
        StoreTest.bindDownloadService();
        LockScreenDecorationActivity decoration = DecorationHubTest.openDecoration();
        GridView grid = DecorationWallpaperTest.fragmentOf(decoration, LDWallpaperTab1Fragment.class)
                .getView().findViewById(R.id.grid_view);
        // Waits until the adapter is set and the grid has more than three items, so the item
        // clicked below exists.
        TestSupport.waitFor(() -> grid.getAdapter() != null && DecorationWallpaperTest.items(grid).getCount() > 3);
        // Clicks the item two from the end. With five items that is position 3.
        grid.performItemClick(null, DecorationWallpaperTest.items(grid).getCount() - 2, 0);
        WallpaperConfirmActivity confirm = TestSupport.openNext(decoration);
        // The confirm screen's intent carries the wallpaper that was picked, and its id is
        // compared once the apply finishes.
        WallpaperDBData picked = confirm.getIntent().getParcelableExtra("wallpaper");

        // Turns on the home-screen option before applying. Without it, the isAppliedHomeScreen
        // wait below would not be expected to end.
        confirm.findViewById(R.id.apply_in_homescreen_btn).performClick();
        confirm.findViewById(R.id.apply_btn).performClick();
        WallpaperRandomProgressActivity progress = TestSupport.openNext(confirm);
        TestSupport.waitFor(() -> AppDataMgr.getInstance().isAppliedHomeScreen());
        assertEquals(picked.getId(), AppDataMgr.getInstance().getAppliedWallpaperId());
        WallpaperManager system = WallpaperManager.getInstance(progress);
        // The shadow WallpaperManager holds a bitmap for FLAG_SYSTEM only once something has set
        // the system wallpaper.
        assertNotNull(shadowOf(system).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // The progress screen's right button is waited for until it shows. Clicking it opens the
        // lock screen, whose main image must then get a drawable.
        TestSupport.waitFor(() -> progress.findViewById(R.id.right_btn).isShown());
        progress.findViewById(R.id.right_btn).performClick();
        GoodLockActivity lock = TestSupport.openNext(progress);
        ImageView wallpaper = lock.findViewById(R.id.activity_main_image);
        TestSupport.waitFor(() -> wallpaper.getDrawable() != null);
    }
}
