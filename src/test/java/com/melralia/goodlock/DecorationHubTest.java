/*
 * Tests the decoration screen, which is opened by clicking the wallpaper thumbnail on the lock
 * screen. openDecoration is the shared way in for the other decoration tests. The tests check the
 * title of each tab, and that the wallpaper "more" menu starts the store on its first tab. A stub
 * server runs for the whole class.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.store.StoreActivity;
import com.melralia.goodlock.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The decoration screen, opened from the lock screen's wallpaper thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class DecorationHubTest {
    @BeforeClass
    public static void startServer() {
        StubServer.getInstance().start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.getInstance().stop();
    }

    /**
     * Launches to the lock screen, clicks the wallpaper thumbnail and returns the activity that
     * the click started. Other test classes call it as their starting point.
     */
    static LockScreenDecorationActivity openDecoration() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        lock.findViewById(R.id.wallpaper_thumb_layout).performClick();
        return TestSupport.openNext(lock);
    }

    @Test
    public void wallpaperTabAndItsMoreMenu() {
        LockScreenDecorationActivity decoration = openDecoration();
        TextView title = decoration.findViewById(R.id.title_txt);
        // The screen opens on the first tab, so the title shows that tab's text.
        assertEquals(decoration.getString(R.string.lockscreen_decoration_tab1_txt), title.getText().toString());

        decoration.findViewById(R.id.title_more_btn).performClick();
        // Lets the main looper run the pending fragment work, so the "wallpaper_more" dialog is
        // attached and can be found by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment more = (DialogFragment) decoration.getSupportFragmentManager().findFragmentByTag("wallpaper_more");
        more.getView().findViewById(R.id.dm_wallpaper_store_layout).performClick();
        // getNextStartedActivity takes the intent that the store entry started. It must name
        // StoreActivity with tab_index 0, and -1 means the extra is missing.
        Intent store = shadowOf(decoration).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(0, store.getIntExtra("tab_index", -1));
    }

    @Test
    public void fourTabs() {
        LockScreenDecorationActivity decoration = openDecoration();
        TextView title = decoration.findViewById(R.id.title_txt);
        // tabs and titles are parallel arrays: a click on tabs[i] must show titles[i]. The first
        // tab is not clicked because the screen opens on it.
        int[] tabs = {R.id.tab_2_layout, R.id.tab_3_layout, R.id.tab_4_layout};
        int[] titles = {R.string.lockscreen_decoration_tab2_txt, R.string.lockscreen_decoration_tab3_txt,
                R.string.lockscreen_decoration_tab4_txt};
        for (int i = 0; i < tabs.length; i++) {
            decoration.findViewById(tabs[i]).performClick();
            // Runs the fragment switch on the main looper before the title and the fragment
            // container are read.
            ShadowLooper.idleMainLooper();
            assertEquals(decoration.getString(titles[i]), title.getText().toString());
            assertNotNull(decoration.findViewById(R.id.fragment_layout));
        }
    }
}
