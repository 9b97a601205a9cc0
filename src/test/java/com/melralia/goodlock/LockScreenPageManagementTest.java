/*
 * Exercises page management on the decoration screen, reached through the lock screen's wallpaper
 * thumbnail. On the widget tab, a drag in the sort screen must be saved to DBMgr with result code
 * 1011. A flip clock option change must also land in the stored option string. A second test taps
 * a checkbox on the old adapter while the tab reloads after the sort result. The mini-home tab
 * must list every stored page plus one footer.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;


import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.PageManagementTab1Fragment;
import com.melralia.goodlock.fragment.PageManagementTab2Fragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.WidgetUtils;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** Page management: the widget and mini-home tabs of the decoration screen, widget order and options. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenPageManagementTest {

    @Test
    public void widgetTabReordersWidgetsAndEditsAClockOption() {
        LockScreenDecorationActivity decoration = openDecoration();
        // The second tab holds the widget list; idling attaches its fragment before the search
        // below.
        decoration.findViewById(R.id.tab_2_layout).performClick();
        ShadowLooper.idleMainLooper();
        PageManagementTab1Fragment tab1 = fragment(decoration, PageManagementTab1Fragment.class);
        assertNotNull(tab1);

        // Sort: the first widget is dragged to the second place and saved.
        ArrayList<WidgetData> before = DBMgr.getInstance().getEnableWidgetList();
        decoration.findViewById(R.id.title_sort_btn).performClick();
        WidgetSortActivity sort = TestSupport.openNext(decoration);
        DragListView list = sort.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        ((DragItemAdapter<?, ?>) list.getAdapter()).changeItemPosition(0, 1);
        sort.findViewById(R.id.right_btn_txt).performClick();
        assertTrue(sort.isFinishing());
        // 1011 is the result code the decoration screen receives from the sort screen.
        assertEquals(1011, shadowOf(sort).getResultCode());
        ArrayList<WidgetData> after = DBMgr.getInstance().getEnableWidgetList();
        // The first two entries must have swapped, for example [A, B, C] becoming [B, A, C].
        assertEquals(before.get(0).getClassName(), after.get(1).getClassName());
        assertEquals(before.get(1).getClassName(), after.get(0).getClassName());

        // Options of the flip clock: only today's schedule becomes the weekly schedule.
        ListView widgets = tab1.getView().findViewById(R.id.list);
        TestSupport.waitFor(() -> widgets.getAdapter() != null);
        int flip = indexOf(widgets, "WidgetFlipClockFragment");
        // The row view comes from the adapter, so its thumbnail can be clicked whether or not the
        // list has laid that row out.
        View row = widgets.getAdapter().getView(flip, null, widgets);
        row.findViewById(R.id.thumbnail_layout).performClick();
        WidgetOptionSettingActivity option = TestSupport.openNext(decoration);
        // Toggling the weekly schedule box and pressing the title's right button saves the option;
        // scheduleShowType is then expected to be 1.
        option.findViewById(R.id.weekly_schedule_chk).performClick();
        option.findViewById(R.id.title_right_btn_txt).performClick();
        WidgetData saved = null;
        // Scans the stored list again, so the check reads what was saved rather than the option
        // screen's copy; the last matching entry wins.
        for (WidgetData data : DBMgr.getInstance().getEnableWidgetList()) {
            if ("WidgetFlipClockFragment".equals(data.getClassName())) {
                saved = data;
            }
        }
        assertEquals(1, WidgetUtils.getCurrentIntValue(saved.getOption(), "scheduleShowType"));
    }

    @Test
    public void widgetTabTakesACheckboxTapWhileItReloadsTheSortedList() {
        LockScreenDecorationActivity decoration = openDecoration();
        decoration.findViewById(R.id.tab_2_layout).performClick();
        ShadowLooper.idleMainLooper();
        PageManagementTab1Fragment tab1 = fragment(decoration, PageManagementTab1Fragment.class);
        ListView widgets = tab1.getView().findViewById(R.id.list);
        TestSupport.waitFor(() -> widgets.getAdapter() != null);
        decoration.findViewById(R.id.title_sort_btn).performClick();
        WidgetSortActivity sort = TestSupport.openNext(decoration);
        DragListView list = sort.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        sort.findViewById(R.id.right_btn_txt).performClick();
        // Keeps the adapter shown before the result, so the tap below lands on the old list while
        // the reload runs.
        ListAdapter shown = widgets.getAdapter();
        // Delivering the sort screen's result to the decoration screen reloads the widget tab.
        shadowOf(decoration).receiveResult(sort.getIntent(), shadowOf(sort).getResultCode(), null); // reloads the tab

        WidgetData first = (WidgetData) shown.getItem(0);
        boolean enabled = first.isEnable();
        // A tap on a row of the old adapter must still flip that item's enable flag.
        shown.getView(0, null, widgets).findViewById(R.id.check_box).performClick();
        assertEquals(!enabled, first.isEnable());
        // The list must end up with a new adapter, meaning the reload finished after the tap.
        TestSupport.waitFor(() -> widgets.getAdapter() != shown);
    }

    @Test
    public void miniHomeTabListsTheDrawerPages() {
        LockScreenDecorationActivity decoration = openDecoration();
        decoration.findViewById(R.id.tab_3_layout).performClick();
        ShadowLooper.idleMainLooper();
        PageManagementTab2Fragment tab2 = fragment(decoration, PageManagementTab2Fragment.class);
        assertNotNull(tab2);
        AbsListView pages = tab2.getView().findViewById(R.id.list);
        TestSupport.waitFor(() -> pages.getAdapter() != null);
        // Every mini-home page (on or off) and the list footer.
        assertEquals(DBMgr.getInstance().getMiniHomeWidgetList().size() + 1, pages.getAdapter().getCount());
    }

    private static LockScreenDecorationActivity openDecoration() {
        // Reaches the decoration screen through the lock screen's wallpaper thumbnail.
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        lock.findViewById(R.id.wallpaper_thumb_layout).performClick();
        return TestSupport.openNext(lock);
    }

    private static int indexOf(ListView list, String className) {
        // Non-WidgetData items such as headers are skipped; the first row with that class name
        // wins, and none found fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof WidgetData && className.equals(((WidgetData) item).getClassName())) {
                return i;
            }
        }
        throw new AssertionError(className + " not listed");
    }

    private static <T> T fragment(LockScreenDecorationActivity activity, Class<T> type) {
        // Searches only top-level fragments, without requiring a view; returns null when none
        // matches.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }
}
