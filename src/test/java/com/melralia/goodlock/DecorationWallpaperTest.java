/*
 * Checks that a wallpaper picked on the decoration screen's wallpaper tab is applied to the lock
 * screen only and then shown there. A stub server runs for the whole class. confirmLastWallpaper
 * finds the tab fragment, waits for its grid, taps the last real wallpaper and opens the confirm
 * screen. The test chooses lock screen only and applies. It then polls AppDataMgr until the picked
 * id is recorded and checks the type, home-screen flag and saved photo file. Finally it continues
 * from the progress screen to GoodLockActivity and waits for the image.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.store.LDWallpaperTab1Fragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.store.WallpaperConfirmActivity;
import com.melralia.goodlock.store.WallpaperRandomProgressActivity;
import com.melralia.goodlock.stubserver.StubServer;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.SharedpreferenceUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The decoration screen's wallpaper tab: pick a wallpaper, apply it, and the lock screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class DecorationWallpaperTest {
    /**
     * Started once before any test of the class and stopped once after all of them, not per test.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.getInstance().start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.getInstance().stop();
    }

    /** The shown fragment of that type, on the screen or inside one of its fragments. */
    static <T extends Fragment> T fragmentOf(FragmentActivity activity, Class<T> type) {
        // Searches top-level fragments, then one level of children of each added fragment; deeper
        // nesting is not searched. A match counts only once it has a view, so a tab that exists
        // but is not displayed is skipped. The first match in manager order wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
            // A fragment's child manager is queried only once the fragment is added.
            if (f.isAdded()) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(c) && c.getView() != null) {
                        return type.cast(c);
                    }
                }
            }
        }
        // A missing fragment fails the test with the type's name in the message.
        throw new AssertionError("no " + type.getSimpleName());
    }

    static ListAdapter items(GridView grid) {
        // Unwraps one level: counts and items come from the grid's inner adapter, and a grid whose
        // adapter is not a wrapper throws ClassCastException.
        return ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
    }

    /** Decoration screen → wallpaper tab → the last wallpaper before the "add" tile → its apply screen. */
    private static WallpaperConfirmActivity confirmLastWallpaper() {
        LockScreenDecorationActivity decoration = DecorationHubTest.openDecoration();
        GridView grid = fragmentOf(decoration, LDWallpaperTab1Fragment.class).getView().findViewById(R.id.grid_view);
        // More than 3 items are required. The "add" tile sits at count - 1 and the clicked
        // wallpaper at count - 2, so with 5 items position 3 is tapped.
        TestSupport.waitFor(() -> grid.getAdapter() != null && items(grid).getCount() > 3);
        grid.performItemClick(null, items(grid).getCount() - 2, 0);
        return TestSupport.openNext(decoration);
    }

    @Test
    public void appliedWallpaperShowsOnTheLockScreen() {
        StoreTest.bindDownloadService();
        WallpaperConfirmActivity confirm = confirmLastWallpaper();
        // The wallpaper the confirm screen received as its "wallpaper" extra; its id and type are
        // what the applied state is compared with.
        WallpaperDBData picked = confirm.getIntent().getParcelableExtra("wallpaper");
        // Lock screen only is chosen before applying, which is why isAppliedHomeScreen is expected
        // to be false below.
        confirm.findViewById(R.id.apply_only_lockscreen_btn).performClick();
        confirm.findViewById(R.id.apply_btn).performClick();
        WallpaperRandomProgressActivity progress = TestSupport.openNext(confirm);
        // Applying finishes after the progress screen opens, so the recorded id is polled rather
        // than read once.
        TestSupport.waitFor(() -> AppDataMgr.getInstance().getAppliedWallpaperId() == picked.getId());
        assertEquals(picked.getType(), AppDataMgr.getInstance().getAppliedWallpaperType());
        assertFalse(AppDataMgr.getInstance().isAppliedHomeScreen());
        // The applied image must exist as a regular file at the path stored under "my_photo_file".
        assertTrue(new File(SharedpreferenceUtils.getInstance().getStringValue("my_photo_file")).isFile());

        // The progress screen's right button is usable only once shown; its click leads on to the
        // lock screen.
        TestSupport.waitFor(() -> progress.findViewById(R.id.right_btn).isShown());
        progress.findViewById(R.id.right_btn).performClick();
        GoodLockActivity lock = TestSupport.openNext(progress);
        ImageView wallpaper = lock.findViewById(R.id.activity_main_image);
        // The lock screen's main image gets its drawable only after loading, so it is polled.
        TestSupport.waitFor(() -> wallpaper.getDrawable() != null);
    }
}
