/*
 * Each test builds its screen through Robolectric, then taps views and checks the views and the
 * intents that screen starts. Posted work only runs when the main looper is idled, so most steps
 * idle it before reading results. The old store test first saves a downloaded-wallpaper row
 * through DBMgr and then reads the store's grid. That grid also holds a header row, so its
 * positions differ from the store's list indices and the test maps between them by object
 * identity.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.aos.CacheFragmentStatePagerAdapter;
import com.melralia.goodlock.data.StoreWallpaper;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.data.WallpaperFactory;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.MiniHomeWallpaperFragment;
import com.melralia.goodlock.store.WallpaperManageActivityV2;
import com.melralia.goodlock.store.WallpaperPagerActivity;
import com.melralia.goodlock.store.WallpaperStoreActivity;
import com.melralia.goodlock.util.AppDataMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens of another version, started by intent as Android would: the old wallpaper store, the tabbed wallpaper manager, the mini home wallpaper page. */
@RunWith(RobolectricTestRunner.class)
public class StoreOldVersionTest {

    /**
     * Permissions are granted before setup, so the activity is created already holding them.
     * Idling the main looper afterwards runs whatever the activity posted during setup, so the
     * grid is filled before the caller reads it.
     */
    private static WallpaperStoreActivity openOldStore() {
        TestSupport.grantAllPermissions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperStoreActivity.class);
        WallpaperStoreActivity store = Robolectric.buildActivity(WallpaperStoreActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    /**
     * The grid's own adapter wraps the list to add its header cells, so the wrapped adapter's
     * index 0 is the first wallpaper rather than a header cell. The cast throws ClassCastException
     * if the adapter is not a wrapper.
     */
    private static ListAdapter items(GridView grid) {
        return ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void oldStoreMarksDownloadedWallpapersAndOpensThePickedOneInThePager() {
        // Wallpaper 3 is recorded as owned by the logged-in member before the store opens, so the
        // store's list is built with it marked.
        WallpaperDBData owned = new WallpaperDBData();
        owned.setType("wallpaper");
        owned.setWallpaperId(3);
        owned.setMemberId(AppDataMgr.getInstance().getLoginMemberId());
        DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().addItem(owned);

        WallpaperStoreActivity store = openOldStore();
        GridView grid = store.findViewById(R.id.grid_view);
        ListAdapter items = items(grid);
        assertEquals(8, items.getCount());
        // Every item's price label is checked. Id 3 must show the download-complete text and any
        // other id the free text, so an item with id 5 expects R.string.free_txt.
        for (int i = 0; i < items.getCount(); i++) {
            long id = ((StoreWallpaper) items.getItem(i)).getId();
            TextView price = items.getView(i, null, grid).findViewById(R.id.price_txt);
            assertEquals(store.getString(id == 3 ? R.string.download_complete_short_txt : R.string.free_txt),
                    price.getText().toString());
        }

        // The grid's positions count the header row first; the pager's pages follow the store's list.
        StoreTest.bindDownloadService();
        // List index 4 is picked, then 1, so the pager is checked both away from and back toward
        // its start. Each time the grid position holding the same object is clicked. The pager
        // built from that intent must open on page 4, then page 1.
        for (int index : new int[] {4, 1}) {
            StoreWallpaper picked = (StoreWallpaper) items.getItem(index);
            int position = 0;
            while (grid.getAdapter().getItem(position) != picked) {
                position++;
            }
            grid.performItemClick(null, position, 0);
            // Reading the next started-for-result intent consumes it, so the second pass sees the
            // second click's intent, not the first.
            Intent intent = shadowOf(store).getNextStartedActivityForResult().intent;
            assertEquals(WallpaperPagerActivity.class.getName(), intent.getComponent().getClassName());
            WallpaperPagerActivity pager = Robolectric.buildActivity(WallpaperPagerActivity.class, intent).setup().get();
            // The decor view is laid out so the ViewPager has added its page views before its
            // children are counted.
            TestSupport.layOut(pager.getWindow().getDecorView());
            ViewPager pages = pager.findViewById(R.id.view_pager);
            assertTrue(pages.getChildCount() > 0);
            assertEquals(index, pages.getCurrentItem());
        }
    }

    @Test
    public void categoryBarHighlightsThePickedCategoryOnly() {
        WallpaperStoreActivity store = openOldStore();
        ViewGroup bar = store.findViewById(R.id.category_view);
        // The buttons are listed in bar order. The loop below expects each tag to be a Long equal
        // to its 1-based position, so ids[5] must carry 6L.
        int[] ids = {R.id.category_1_btn, R.id.category_2_btn, R.id.category_3_btn, R.id.category_4_btn,
                R.id.category_5_btn, R.id.category_6_btn, R.id.category_7_btn, R.id.category_8_btn};
        int white = store.getColor(R.color.white);
        // Before any tap the first category is the highlighted one, shown by white text.
        assertEquals(white, ((Button) bar.findViewById(ids[0])).getCurrentTextColor());

        // Tapping the sixth button must make it the only white one; each of the other seven must
        // have a text colour other than white.
        bar.findViewById(ids[5]).performClick();
        for (int i = 0; i < ids.length; i++) {
            Button category = bar.findViewById(ids[i]);
            assertEquals((long) (i + 1), category.getTag());
            assertEquals(i == 5, category.getCurrentTextColor() == white);
        }
    }

    @Test
    public void wallpaperManagerTabsShowEachTabsPage() {
        TestSupport.grantAllPermissions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperManageActivityV2.class);
        WallpaperManageActivityV2 manager = Robolectric.buildActivity(WallpaperManageActivityV2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = manager.findViewById(R.id.pager);
        CacheFragmentStatePagerAdapter pages = (CacheFragmentStatePagerAdapter) pager.getAdapter();
        // The sliding tab view's first child is the strip that holds one tab view per page, so its
        // child count must equal the adapter's page count.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) manager.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(pages.getCount(), tabs.getChildCount());

        // Tab 1 is tapped and then tab 0. The 1 - tab expressions name the other tab, so this loop
        // assumes exactly two pages. After each tap the pager, the selection state and the
        // fragments' menu visibility must all follow the tapped tab.
        for (int tab : new int[] {1, 0}) {
            tabs.getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, pager.getCurrentItem());
            assertEquals(pages.getPageTitle(tab), ((TextView) tabs.getChildAt(tab)).getText());
            assertTrue(tabs.getChildAt(tab).isSelected());
            assertFalse(tabs.getChildAt(1 - tab).isSelected());
            Fragment page = pages.getItemAt(tab);
            assertTrue(page.isMenuVisible());
            assertFalse(pages.getItemAt(1 - tab).isMenuVisible());
            ListView list = page.getView().findViewById(R.id.scroll);
            // Skipping the header views points at the first data row, which must read "Item 1".
            assertEquals("Item 1", list.getItemAtPosition(list.getHeaderViewsCount()));
        }
    }

    @Test
    public void miniHomeWallpaperPageOpensThePickerAtTheTappedCategory() {
        // The fragment is hosted in a bare FragmentActivity. commitNow adds it at once, so getView
        // is non-null on the next line.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MiniHomeWallpaperFragment page = new MiniHomeWallpaperFragment();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        Button image = page.getView().findViewById(R.id.wallpaper_type_image_btn);
        // The image category button shows its category label with a "#" in front.
        assertEquals("#" + screen.getString(R.string.wallpaper_category_image), image.getText().toString());
        image.performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), picker.getComponent().getClassName());
        // The -1 default makes a missing index fail the check. A present index must equal the
        // Image type's index from WallpaperFactory.
        assertTrue(picker.getBooleanExtra("is_from_lockscreen", false));
        assertEquals(WallpaperFactory.getInstance().getTypeIndex(WallpaperFactory.WallpaperType.Image),
                picker.getIntExtra("selected_wallpaper_index", -1));

        // Tapping the background image also opens the picker, but without any category index.
        page.getView().findViewById(R.id.wallpaper_bg_img).performClick();
        assertFalse(shadowOf(screen).getNextStartedActivity().hasExtra("selected_wallpaper_index"));
    }
}
