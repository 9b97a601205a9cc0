/*
 * Checks the lock screen's viewer strip after launchWithMemoAndBus has put one memo entry and one
 * bus entry in the viewer table. Tapping an entry toggles its detail pane, and position 1 opens
 * the manage screen, with its sort and setting screens. The memo tip stays closed once confirmed,
 * and taking off an entry before the selected one keeps the selection. A memo stays listed after
 * it is reordered. Rows are reached through MiniHomeBusTest.row, and each test starts from a reset
 * database.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.data.MemoData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.db.MemoDBConnector;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.ViewerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The viewer strip of the lock screen: memo and bus entries, and its manage, sort and setting screens. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenViewerTest {

    @Before
    public void freshDatabase() {
        TestSupport.freshDatabase();
    }

    @Test
    public void viewerShowsMemoAndBusEntriesAndOpensItsScreens() {
        GoodLockActivity activity = launchWithMemoAndBus();
        RecyclerView list = activity.findViewById(R.id.goodlock_viewer_h_list);

        // The strip holds four items; here position 2 is the memo, 3 is the bus entry and 1 opens
        // the manage screen.
        item(list, 2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gv_detail_memo_view).getVisibility());
        assertEquals("milk, bread", ((TextView) activity.findViewById(R.id.memo_content_txt)).getText().toString());

        item(list, 3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.gv_detail_memo_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gv_detail_bus_view).getVisibility());

        item(list, 1).performClick();
        GoodLockViewerManageActivity manage = TestSupport.openNext(activity);
        RecyclerView managed = manage.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> managed.getAdapter() != null); // the list loads on a background thread
        assertEquals(2 + 1, managed.getAdapter().getItemCount()); // the two entries and the add footer

        // Both buttons are on the manage screen, so each screen is opened from it in turn.
        manage.findViewById(R.id.title_sort_btn).performClick();
        GoodLockViewerSortActivity sort = TestSupport.openNext(manage);
        assertEquals(GoodLockViewerSortActivity.class, sort.getClass());

        manage.findViewById(R.id.title_setting_btn).performClick();
        GoodLockViewerSettingActivity setting = TestSupport.openNext(manage);
        assertEquals(GoodLockViewerSettingActivity.class, setting.getClass());
    }

    @Test
    public void memoTipClosedWithOkStaysClosedWhenTheMemoIsShownAgain() {
        GoodLockActivity activity = launchWithMemoAndBus();
        RecyclerView list = activity.findViewById(R.id.goodlock_viewer_h_list);
        View tip = activity.findViewById(R.id.goodlock_viewer_detail_memo_info_dialog_view);
        item(list, 2).performClick();
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The tip's confirm button; the later check shows that this choice is remembered across
        // switching entries.
        activity.findViewById(R.id.confirm_btn_txt).performClick();

        // Switching to the bus entry and back shows the memo detail again, which is when the tip
        // could reappear.
        item(list, 3).performClick();
        item(list, 2).performClick();
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void entryTakenOffBeforeTheSelectedOneKeepsTheSelection() {
        GoodLockActivity activity = launchWithMemoAndBus();
        RecyclerView list = activity.findViewById(R.id.goodlock_viewer_h_list);
        item(list, 3).performClick(); // the bus entry
        ShadowLooper.idleMainLooper();

        item(list, 1).performClick();
        GoodLockViewerManageActivity manage = TestSupport.openNext(activity);
        RecyclerView managed = manage.findViewById(R.id.recycler_view);
        // Three items: the two entries plus the add footer.
        TestSupport.waitFor(() -> managed.getAdapter() != null && managed.getAdapter().getItemCount() == 3);
        // Unchecking the memo takes it off the viewer, so the strip drops from four items to
        // three.
        item(managed, 0).findViewById(R.id.check_box).performClick(); // the memo
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getAdapter().getItemCount());

        // The bus entry moved from position 3 to 2; tapping the already selected entry closes its
        // detail, which works only if the selection followed it.
        item(list, 2).performClick(); // the selected bus entry again closes its detail
        assertEquals(View.GONE, activity.findViewById(R.id.goodlock_viewer_detail).getVisibility());
    }

    @Test
    public void memoListedForTheLockScreenStaysThereWhenReordered() {
        // Works on the database directly, without launching any screen.
        MemoDBConnector memos = DBMgr.getInstance().getDBConnector().getMemoDBConnector();
        MemoData memo = new MemoData();
        memo.setTitle("Shopping");
        memo.setContent("milk, bread");
        memos.addItem(memo);
        DBMgr.getInstance().getDBConnector().getViewerDBConnector().addItem(ViewerUtils.createViewerData(memo));
        // Saving the memo again while it is on the viewer must keep it listed there, which the
        // size check confirms.
        memos.updateItem(memos.getItem(memo.getId())); // saved again while it is on the viewer
        ArrayList<MemoData> shown = memos.getViewerItems();
        assertEquals(1, shown.size());

        // 3 is just a new place; updateItems writes the list back.
        shown.get(0).setOrderIndex(3);
        memos.updateItems(shown);

        assertEquals(1, memos.getViewerItems().size());
    }

    /** A memo and the bus stops were put on the viewer (as the memo and bus screens do); then the lock screen. */
    private static GoodLockActivity launchWithMemoAndBus() {
        // The viewer is switched on first so the lock screen shows the strip.
        AppDataMgr.getInstance().setEnableGoodLockViewer(true);
        MemoData memo = new MemoData();
        memo.setTitle("Shopping");
        memo.setContent("milk, bread");
        memo.setColorType(2);
        DBMgr.getInstance().getDBConnector().getMemoDBConnector().addItem(memo);
        DBMgr.getInstance().getDBConnector().getViewerDBConnector().addItem(ViewerUtils.createViewerData(memo));
        // The memo is added before the bus entry, matching positions 2 and 3 that the tests tap.
        DBMgr.getInstance().getDBConnector().getViewerDBConnector().addItem(ViewerUtils.createBusViewerData());

        GoodLockActivity activity = TestSupport.launchToLockScreen();
        RecyclerView list = activity.findViewById(R.id.goodlock_viewer_h_list);
        // Four items for the two entries plus two further ones; the adapter is filled off the main
        // thread, so it is polled.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View item(RecyclerView list, int position) {
        // Delegates to the row lookup that MiniHomeBusTest provides.
        return MiniHomeBusTest.row(list, position);
    }
}
