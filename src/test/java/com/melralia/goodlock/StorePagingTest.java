/*
 * Builds an enlarged catalogue once per class in a temporary folder and serves it with StubServer
 * for the single test. The test waits for the wallpaper tab's first page, scrolls to the grid's
 * end to show the footer, and taps its button to load the rest. With 125 wallpapers, the first
 * page holds 99 and the tap adds the remaining 26.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.WrapperListAdapter;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melralia.goodlock.store.StoreActivity;
import com.melralia.goodlock.store.StoreTabWallpaperFragment;
import com.melralia.goodlock.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** The store's wallpaper tab pages 99 wallpapers at a time from a catalogue longer than the shipped one. */
@RunWith(RobolectricTestRunner.class)
public class StorePagingTest {
    /**
     * A class rule creates the folder before startServer runs and deletes it after stopServer, so
     * the served files exist for the whole class.
     */
    @ClassRule
    public static final TemporaryFolder DATA = new TemporaryFolder();

    /** The shipped data with 120 more wallpapers (copies of the first, older, new ids): 125 in all. */
    @BeforeClass
    public static void startServer() throws Exception {
        // A relative path, resolved against the working directory of the test run.
        File shipped = new File("stubs/stubserver-data").getAbsoluteFile();
        File dir = DATA.getRoot();
        for (String name : new String[] {"weather.json", "bus.json"}) {
            Files.copy(new File(shipped, name).toPath(), new File(dir, name).toPath());
        }
        // Files.walk yields each directory before its contents. Copying a directory creates it
        // empty, so parent folders exist before their files are copied.
        try (Stream<Path> upload = Files.walk(new File(shipped, "upload").toPath())) {
            for (Path from : (Iterable<Path>) upload::iterator) {
                Files.copy(from, dir.toPath().resolve(shipped.toPath().relativize(from)));
            }
        }
        Gson gson = new Gson();
        JsonObject catalogue = gson.fromJson(new String(Files.readAllBytes(
                new File(shipped, "catalogue.json").toPath()), StandardCharsets.UTF_8), JsonObject.class);
        JsonArray wallpapers = catalogue.getAsJsonArray("wallpapers");
        JsonObject template = wallpapers.get(0).getAsJsonObject();
        for (int i = 0; i < 120; i++) {
            // Each copy is deep, so setting its fields never changes the template or any other
            // copy.
            JsonObject copy = template.deepCopy();
            // Ids run from 1000 to 1119, clear of the shipped ids. The timestamp's minute is i /
            // 60 and its second i % 60, so i = 75 gives minute 01, second 15, and no two copies
            // share a time.
            copy.addProperty("bgSeq", 1000 + i);
            copy.addProperty("cdate", String.format("2023-01-01 00:%02d:%02d", i / 60, i % 60));
            wallpapers.add(copy);
        }
        Files.write(new File(dir, "catalogue.json").toPath(), gson.toJson(catalogue).getBytes(StandardCharsets.UTF_8));
        StubServer.getInstance().start(dir);
    }

    @AfterClass
    public static void stopServer() {
        StubServer.getInstance().stop();
    }

    @Test
    public void moreLoadsTheNextPageUntilTheServerHasNoMore() {
        StoreActivity store = StoreTest.openStore();
        View tab = null;
        // Picks the wallpaper tab fragment that has a view; if several match, the last one wins.
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (f instanceof StoreTabWallpaperFragment && f.getView() != null) {
                tab = f.getView();
            }
        }
        GridView grid = tab.findViewById(R.id.grid_view);
        // count reads the wrapped adapter, so header and footer cells are not included in the 99.
        TestSupport.waitFor(() -> grid.getAdapter() != null && count(grid) == 99);
        // the user scrolls to the end, where the footer with its "more" button shows
        grid.setSelection(grid.getAdapter().getCount() - 1);
        // The scroll is handled through the main looper, so idling lets the footer's visibility
        // update before it is checked.
        ShadowLooper.idleMainLooper();
        View more = tab.findViewById(R.id.more_see_layout);
        assertEquals(View.VISIBLE, more.getVisibility());

        tab.findViewById(R.id.more_see_btn).performClick();
        // After the tap the list must reach 125, and the footer then hides because nothing is left
        // to load.
        TestSupport.waitFor(() -> count(grid) == 125);
        assertEquals(View.GONE, more.getVisibility());
    }

    private static int count(GridView grid) {
        return ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount();
    }
}
