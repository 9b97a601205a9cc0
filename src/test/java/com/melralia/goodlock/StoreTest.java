/*
 * Opens StoreActivity through the decoration screen, with StubServer serving the default data, and
 * checks the wallpaper and widget tabs, a category filter and a full wallpaper download. openStore
 * and bindDownloadService are shared with the other store tests in this document. The download
 * test takes Android's part itself. It starts DownloadService with the intents the app recorded,
 * and it fulfils the queued DownloadManager request by fetching its URL from the server into the
 * request's destination file. Its steps must run in order, because each service action depends on
 * the state the previous step left.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.data.StoreWallpaper;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.service.DownloadService;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.store.StoreActivity;
import com.melralia.goodlock.store.StoreTabWallpaperFragment;
import com.melralia.goodlock.store.StoreTabWidgetFragment;
import com.melralia.goodlock.store.WallpaperConfirmActivity;
import com.melralia.goodlock.store.WallpaperPagerActivity;
import com.melralia.goodlock.store.WallpaperRandomProgressActivity;
import com.melralia.goodlock.stubserver.StubServer;
import com.melralia.goodlock.util.AppDataMgr;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The store, opened from the decoration screen's store button, listing from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @BeforeClass
    public static void startServer() {
        // Serves the default data set for every test in the class.
        StubServer.getInstance().start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.getInstance().stop();
    }

    /** The store's screens bind DownloadService: hands them its own binder, as Android does. */
    static void bindDownloadService() {
        // Builds a DownloadService with Robolectric and registers the binder its onBind returns,
        // so a bindService call with that intent connects to this instance.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadService.class),
                new ComponentName(app, DownloadService.class), Robolectric.setupService(DownloadService.class).onBind(null));
    }

    /**
     * The binder is registered before the store opens, so the store's bind already finds it. The
     * store is then opened the way a user opens it, from the decoration screen's store button.
     */
    static StoreActivity openStore() {
        bindDownloadService();
        LockScreenDecorationActivity decoration = DecorationHubTest.openDecoration();
        decoration.findViewById(R.id.title_store_btn).performClick();
        return TestSupport.openNext(decoration);
    }

    /**
     * Returns the grid of the first fragment of that class that has a view. If no such fragment
     * exists it throws, naming the missing fragment class.
     */
    private static GridView grid(StoreActivity store, Class<? extends Fragment> tab) {
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.grid_view);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private static ListAdapter items(GridView grid) {
        ListAdapter adapter = grid.getAdapter();
        // Unwraps only when the grid added header cells; otherwise the grid's adapter is itself
        // the list.
        return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The grid's position of its first item (after the header row), as a tap on it gives. */
    private static int firstItemPosition(GridView grid) {
        Object first = items(grid).getItem(0);
        // Compared by identity, so the found position is the exact cell holding that object.
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            if (grid.getAdapter().getItem(p) == first) {
                return p;
            }
        }
        throw new AssertionError("first item not in the grid");
    }

    @Test
    public void wallpaperTabListsTheServersWallpapersNewestFirstAndOpensThePager() {
        StoreActivity store = openStore();
        GridView grid = grid(store, StoreTabWallpaperFragment.class);
        // The default data has five wallpapers. Newest first, id 105 must head the list.
        TestSupport.waitFor(() -> grid.getAdapter() != null && items(grid).getCount() == 5);
        assertEquals(105, ((StoreWallpaper) items(grid).getItem(0)).getId());

        grid.performItemClick(null, firstItemPosition(grid), 0);
        Intent pager = shadowOf(store).getNextStartedActivity();
        assertEquals(WallpaperPagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager must receive id 105; the -1 default makes a missing extra fail.
        assertEquals(105, pager.getLongExtra("selected_wallpaper_id", -1));
    }

    @Test
    public void categoryButtonListsThatCategoryOnly() {
        StoreActivity store = openStore();
        GridView grid = grid(store, StoreTabWallpaperFragment.class);
        TestSupport.waitFor(() -> grid.getAdapter() != null && items(grid).getCount() == 5);
        // The category bar sits in the grid's grandparent view.
        RecyclerView categories = ((View) grid.getParent().getParent()).findViewById(R.id.category_recycler_view);
        TestSupport.waitFor(() -> categories.getChildCount() > 0);
        View city = null;
        for (int i = 0; i < categories.getChildCount(); i++) {
            Button button = categories.getChildAt(i).findViewById(R.id.category_btn);
            if ("City".contentEquals(button.getText())) {
                city = button;
            }
        }
        city.performClick();
        // Tapping City must leave two wallpapers, 104 ahead of 103, still newest first.
        TestSupport.waitFor(() -> items(grid).getCount() == 2);
        assertEquals(104, ((StoreWallpaper) items(grid).getItem(0)).getId());
        assertEquals(103, ((StoreWallpaper) items(grid).getItem(1)).getId());
    }

    @Test
    public void widgetTabListsTheServersWidgets() {
        StoreActivity store = openStore();
        // Switches to the widget tab; idling runs the fragment change it posts.
        store.findViewById(R.id.tab2_layout).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = grid(store, StoreTabWidgetFragment.class);
        TestSupport.waitFor(() -> grid.getAdapter() != null && items(grid).getCount() == 3);
    }

    @Test
    public void wallpaperDownloadsAfterTheBannerAndOpensItsApplyScreen() throws Exception {
        StoreActivity store = openStore();
        GridView grid = grid(store, StoreTabWallpaperFragment.class);
        TestSupport.waitFor(() -> grid.getAdapter() != null && items(grid).getCount() == 5);
        grid.performItemClick(null, firstItemPosition(grid), 0);
        WallpaperPagerActivity pager = TestSupport.openNext(store);

        // the ad stand-in has no fill, so the banner screen runs; it closes after its count-down
        pager.findViewById(R.id.download_after_ad_btn).performClick();
        // The wait ends only once the pager has started its next screen, the banner.
        TestSupport.waitFor(() -> shadowOf(pager).peekNextStartedActivity() != null);
        ThreeBannerActivity banner = TestSupport.openNext(pager);
        // Advances main-looper time by 11 seconds so the banner's count-down has ended before
        // close is tapped.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        banner.findViewById(R.id.close_layout).performClick();
        StoreAccountTest.hand(pager, banner);
        // Android's download manager numbers downloads from 1, Robolectric's from 0: use up id 0
        DownloadManager manager = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        // Removing the dummy request again leaves the app's download as the only queued request,
        // which completeDownload asserts.
        manager.remove(manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/"))));
        WallpaperRandomProgressActivity progress = TestSupport.openNext(pager);

        // The start action runs first, and the file is fetched only after it. After two idle
        // seconds the success action runs, and the test then waits until wallpaper 105 is saved
        // for the logged-in member.
        runDownloadService("action_download_start");
        File file = completeDownload();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        runDownloadService("action_success_download");
        TestSupport.waitFor(() -> DBMgr.getInstance().getDBConnector().getWallpaperDBConnector()
                .getItem("wallpaper", 105, AppDataMgr.getInstance().getLoginMemberId()) != null);
        assertTrue(file.length() > 0);
        // Three more seconds let the progress screen's timed steps run. Its right button must then
        // open WallpaperConfirmActivity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        progress.findViewById(R.id.right_btn).performClick();
        assertEquals(WallpaperConfirmActivity.class.getName(),
                shadowOf(progress).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs DownloadService with the action it was last started for, as Android would. */
    private static void runDownloadService(String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains the recorded started-service intents until it reaches one for DownloadService
        // with that action; any intents before it are discarded.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!(DownloadService.class.getName().equals(intent.getComponent().getClassName())
                && action.equals(intent.getAction())));
        // A fresh service instance is created with that intent and sent one start command, with
        // flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    /** Plays the system's download manager: fetches the one queued request from the server into its file. */
    private static File completeDownload() throws Exception {
        DownloadManager manager = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        // The request must be number 1, because the test used up id 0 before the app enqueued its
        // download.
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(1);
        ShadowDownloadManager.ShadowRequest queued = shadowOf(request);
        File file = new File(queued.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(queued.getUri().toString()).openStream()) {
            // Files.copy without REPLACE_EXISTING throws if the destination file already exists.
            Files.copy(in, file.toPath());
        }
        // Setting the sizes equal and marking the request successful is what makes the app see the
        // download as complete.
        queued.setTotalSize(file.length());
        queued.setBytesSoFar(file.length());
        queued.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return file;
    }
}
