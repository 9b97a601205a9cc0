/*
 * Tests random wallpapers from start to end: the empty state, choosing two wallpapers, the sync
 * service building the random set, picking a one-second change interval, and the lock screen
 * changing its random wallpaper. Robolectric does not run started services by itself, so the test
 * runs GoodLockSyncService by hand. runSyncService runs one start with a given action, and
 * runStartedSyncServices runs every queued sync start. A stub server runs for the whole class.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.data.RandomWallpaperData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.service.GoodLockSyncService;
import com.melralia.goodlock.store.LDWallpaperTab1Fragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.store.WallpaperRandomActivity;
import com.melralia.goodlock.store.WallpaperRandomEmptyActivity;
import com.melralia.goodlock.store.WallpaperRandomProgressActivity;
import com.melralia.goodlock.store.WallpaperSelectActivity;
import com.melralia.goodlock.store.WallpaperSelectTab1Fragment;
import com.melralia.goodlock.stubserver.StubServer;
import com.melralia.goodlock.util.AppDataMgr;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Random wallpapers: the empty state, choosing, building, the change interval, and the lock screen's change. */
@RunWith(RobolectricTestRunner.class)
public class DecorationRandomTest {
    @BeforeClass
    public static void startServer() {
        StubServer.getInstance().start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.getInstance().stop();
    }

    /** Runs the sync service with the action it was started for, as Android would. */
    private static void runSyncService(String action) {
        // Takes started services off the queue until one with the given action is found. Starts
        // queued before it are dropped. It then builds the service with that intent and calls
        // startCommand with flags 0 and startId 1.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!action.equals(intent.getAction()));
        assertEquals(GoodLockSyncService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(GoodLockSyncService.class, intent).create().startCommand(0, 1);
    }

    private static GridView randomTileGrid(LockScreenDecorationActivity decoration) {
        GridView grid = DecorationWallpaperTest.fragmentOf(decoration, LDWallpaperTab1Fragment.class).getView().findViewById(R.id.grid_view);
        // Waits until the first tab's grid has an adapter and more than three items, so position 0
        // can be clicked.
        TestSupport.waitFor(() -> grid.getAdapter() != null && DecorationWallpaperTest.items(grid).getCount() > 3);
        return grid;
    }

    @Test
    public void chosenWallpapersBecomeTheRandomSetAndChangeOnTheLockScreen() {
        StoreTest.bindDownloadService();
        LockScreenDecorationActivity decoration = DecorationHubTest.openDecoration();
        // Position 0 is the random tile. With no random set yet, it opens the empty-state screen.
        randomTileGrid(decoration).performItemClick(null, 0, 0);
        WallpaperRandomEmptyActivity empty = TestSupport.openNext(decoration);

        empty.findViewById(R.id.wallpaper_random_register_btn).performClick();
        WallpaperSelectActivity select = TestSupport.openNext(empty);
        GridView choices = DecorationWallpaperTest.fragmentOf(select, WallpaperSelectTab1Fragment.class)
                .getView().findViewById(R.id.grid_view);
        // Waits until the selection grid has at least two child views laid out, then ticks the
        // check boxes of the first two.
        TestSupport.waitFor(() -> choices.getChildCount() >= 2);
        for (int i = 0; i < 2; i++) {
            choices.getChildAt(i).findViewById(R.id.check_box).performClick();
        }
        select.findViewById(R.id.title_right_txt).performClick();
        WallpaperRandomProgressActivity progress = TestSupport.openNext(select);
        // Runs the service start requested for "create_random_wallpaper", so the random set is
        // built before the progress text is checked.
        runSyncService("create_random_wallpaper");
        TextView progressTitle = progress.findViewById(R.id.wallpaper_random_progress_info_txt);
        String complete = progress.getString(R.string.wallpaper_random_complete_txt);
        TestSupport.waitFor(() -> complete.contentEquals(progressTitle.getText()));
        // Two random wallpaper rows for the logged-in member, one for each wallpaper ticked above.
        assertEquals(2, DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector()
                .getItems(AppDataMgr.getInstance().getLoginMemberId()).size());
        // Advances the main looper by three seconds before the right button is clicked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        progress.findViewById(R.id.right_btn).performClick();
        assertEquals("random", AppDataMgr.getInstance().getAppliedWallpaperType());

        // the random tile now opens the random screen: change every second
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        lock.findViewById(R.id.wallpaper_thumb_layout).performClick();
        LockScreenDecorationActivity again = TestSupport.openNext(lock);
        randomTileGrid(again).performItemClick(null, 0, 0);
        WallpaperRandomActivity random = TestSupport.openNext(again);
        random.findViewById(R.id.auto_change_option_layout).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment times = (DialogFragment) random.getSupportFragmentManager().findFragmentByTag("auto_change_wallpaper_time_set");
        // Option 1 of the interval dialog stores 1000 ms.
        times.getView().findViewById(R.id.dm_option_1_layout).performClick();
        assertEquals(1000, AppDataMgr.getInstance().getAutoChangeWallpaperTime());

        TestSupport.launchToLockScreen();
        // Snapshot of the current random wallpaper. The wait below ends only when AppDataMgr
        // returns data that is not equal to it.
        RandomWallpaperData first = AppDataMgr.getInstance().getRandomWallpaperData();
        // the system runs each start of the sync service (the shown state of every wallpaper on show)
        TestSupport.waitFor(() -> {
            // Each poll runs every queued sync service start, so the changes the lock screen asks
            // for are carried out.
            runStartedSyncServices();
            return !first.equals(AppDataMgr.getInstance().getRandomWallpaperData());
        });
    }

    /**
     * Takes every queued started service off the queue. It runs only the ones aimed at
     * GoodLockSyncService and drops the rest.
     */
    private static void runStartedSyncServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (GoodLockSyncService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(GoodLockSyncService.class, intent).create().startCommand(0, 1);
            }
        }
    }
}
