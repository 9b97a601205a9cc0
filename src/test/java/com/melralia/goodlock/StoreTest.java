package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import androidx.fragment.app.Fragment;

import com.melralia.goodlock.data.StoreWallpaper;
import com.melralia.goodlock.service.DownloadService;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.store.StoreActivity;
import com.melralia.goodlock.store.StoreTabWallpaperFragment;
import com.melralia.goodlock.store.StoreTabWidgetFragment;
import com.melralia.goodlock.store.WallpaperPagerActivity;
import com.melralia.goodlock.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The store, opened from the decoration screen's store button, listing from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @BeforeClass
    public static void startServer() {
        StubServer.getInstance().start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.getInstance().stop();
    }

    /** The store's screens bind DownloadService: hands them its own binder, as Android does. */
    static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadService.class),
                new ComponentName(app, DownloadService.class), Robolectric.setupService(DownloadService.class).onBind(null));
    }

    static StoreActivity openStore() {
        bindDownloadService();
        LockScreenDecorationActivity decoration = DecorationHubTest.openDecoration();
        decoration.findViewById(R.id.title_store_btn).performClick();
        return TestSupport.openNext(decoration);
    }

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
        return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The grid's position of its first item (after the header row), as a tap on it gives. */
    private static int firstItemPosition(GridView grid) {
        Object first = items(grid).getItem(0);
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
        TestSupport.waitFor(() -> grid.getAdapter() != null && items(grid).getCount() == 5);
        assertEquals(105, ((StoreWallpaper) items(grid).getItem(0)).getId());

        grid.performItemClick(null, firstItemPosition(grid), 0);
        Intent pager = shadowOf(store).getNextStartedActivity();
        assertEquals(WallpaperPagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(105, pager.getLongExtra("selected_wallpaper_id", -1));
    }

    @Test
    public void widgetTabListsTheServersWidgets() {
        StoreActivity store = openStore();
        store.findViewById(R.id.tab2_layout).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = grid(store, StoreTabWidgetFragment.class);
        TestSupport.waitFor(() -> grid.getAdapter() != null && items(grid).getCount() == 3);
    }
}
