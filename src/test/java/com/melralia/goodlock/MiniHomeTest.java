/*
 * Robolectric tests that drive the quick-hub drawer's mini-home pages (memos, favourite sites,
 * favourite apps) and the search screen from the lock screen, clicking real views and then
 * checking rows stored through DBMgr and the intents that were started. Each test begins on a
 * fresh database, reaches the lock screen with TestSupport.launchToLockScreen, opens the drawer
 * with a synthetic touch in openPage, and walks from screen to screen with TestSupport.openNext.
 * The helpers stand in for what a finger, the drag library or the system would do: ending a drag,
 * laying out list rows, finding a page's dialog, installing launcher apps and tapping a view's
 * centre. The main looper is idled after most clicks so that posted work has run before views or
 * tables are read.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.FavoriteSite;
import com.melralia.goodlock.data.MemoData;
import com.melralia.goodlock.data.ViewerData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.event.SlidingDrawer;
import com.melralia.goodlock.fragment.minihome.MiniHomeAppFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeFavoriteSiteFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeMemoFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomePagerAdapter;

import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The mini-home pages of the quick-hub drawer, run from the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class MiniHomeTest {

    /** A new install: DBMgr keeps its open database in statics, which would carry earlier tests' rows. */
    @Before
    public void freshDatabase() {
        TestSupport.freshDatabase();
    }

    /**
     * Walks one memo from the empty memo page to the lock-screen viewer, then shares it, adds a
     * second memo, swaps their order and edits the first, checking that the viewer row follows
     * each change.
     */
    @Test
    public void memoPageWritesMemoShowsItOnTheViewerSharesAndReorders() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeMemoFragment page = openPage(lock, MiniHomeMemoFragment.class);
        page.getView().findViewById(R.id.empty_add_btn_layout).performClick();
        MemoManageActivity manage = TestSupport.openNext(lock);
        DragListView list = manage.findViewById(R.id.list);
        // The list must have an adapter before the test can count its items later on, so the test
        // waits for it.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        manage.findViewById(R.id.memo_empty_add_btn).performClick();
        MemoInputActivity input = TestSupport.openNext(manage);
        ((EditText) input.findViewById(R.id.memo_content_et_txt)).setText("buy milk");
        // This button saves the memo and also shows it on the lock screen, which is why a viewer
        // row keyed by the memo's id must exist afterwards.
        input.findViewById(R.id.memo_display_txt).performClick();
        // Runs the work posted by the click before the tables are read.
        ShadowLooper.idleMainLooper();

        // The lock-screen viewer reads its rows from the viewer table (GoodLockViewer).
        ArrayList<MemoData> memos = DBMgr.getInstance().getDBConnector().getMemoDBConnector().getItems();
        assertEquals(1, memos.size());
        // The viewer row is looked up by the type "memo" together with the memo's database id, so
        // it ties directly to the stored memo.
        ViewerData shown = DBMgr.getInstance().getDBConnector().getViewerDBConnector().getItem("memo", memos.get(0).getId());
        assertNotNull(shown);
        assertEquals("buy milk", shown.getSubtitle());
        // Takes the viewer's screen off the queue of started activities, so the share intent read
        // a few lines below is the next one and not this one.
        shadowOf(input).getNextStartedActivity(); // the viewer's apply screen

        input.findViewById(R.id.more_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The "more" button shows its menu as a dialog fragment under the tag "memo_more" in the
        // activity's own fragment manager.
        DialogFragment more = (DialogFragment) input.getSupportFragmentManager().findFragmentByTag("memo_more");
        more.getDialog().findViewById(R.id.dm_memo_share_layout).performClick();
        Intent share = shadowOf(input).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("buy milk", share.getStringExtra("content_txt"));
        // Closing the first editor leaves the memo list as the screen that the next add opens
        // from.
        input.finish();

        manage.findViewById(R.id.title_add_btn).performClick();
        MemoInputActivity second = TestSupport.openNext(manage);
        ((EditText) second.findViewById(R.id.memo_content_et_txt)).setText("call mum");
        second.findViewById(R.id.memo_save_txt).performClick();
        ShadowLooper.idleMainLooper();
        // Both saved memos are listed, so the adapter count reaches 2.
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows start as ["buy milk", "call mum"]; dropping row 0 on row 1 gives ["call mum", "buy
        // milk"], and the stored order must follow, so the first stored memo becomes "call mum".
        drag(list, 0, 1);
        assertEquals("call mum", DBMgr.getInstance().getDBConnector().getMemoDBConnector().getItems().get(0).getContent());

        // After the swap, row 1 holds "buy milk", the memo that was put on the viewer, so editing
        // it must rewrite the viewer's subtitle too.
        row(list, 1).performClick(); // edit the shown memo: the viewer follows
        MemoInputActivity edit = TestSupport.openNext(manage);
        ((EditText) edit.findViewById(R.id.memo_content_et_txt)).setText("buy oat milk");
        edit.findViewById(R.id.memo_save_txt).performClick();
        assertEquals("buy oat milk", DBMgr.getInstance().getDBConnector().getViewerDBConnector()
                .getItem("memo", memos.get(0).getId()).getSubtitle());
    }

    /**
     * Saves eight memos one by one, then checks that a ninth tap on the add button opens no editor
     * and that the table still holds eight.
     */
    @Test
    public void memoManageKeepsAtMostEight() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeMemoFragment page = openPage(lock, MiniHomeMemoFragment.class);
        page.getView().findViewById(R.id.empty_add_btn_layout).performClick();
        MemoManageActivity manage = TestSupport.openNext(lock);
        DragListView list = manage.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < 8; i++) {
            manage.findViewById(R.id.title_add_btn).performClick();
            MemoInputActivity input = TestSupport.openNext(manage);
            ((EditText) input.findViewById(R.id.memo_content_et_txt)).setText("memo " + i);
            input.findViewById(R.id.memo_save_txt).performClick();
            ShadowLooper.idleMainLooper();
        }
        manage.findViewById(R.id.title_add_btn).performClick();
        // A null result means the ninth tap started no activity at all.
        assertNull(shadowOf(manage).getNextStartedActivity());
        assertEquals(8, DBMgr.getInstance().getDBConnector().getMemoDBConnector().getItems().size());
    }

    /**
     * Leaving a new memo's editor and coming back must not store it early: only the final save
     * writes it, so exactly one row exists.
     */
    @Test
    public void newMemoLeftAndReopenedIsSavedOnce() {
        ActivityController<MemoInputActivity> input = openNewMemo();
        ((EditText) input.get().findViewById(R.id.memo_content_et_txt)).setText("water plants");
        // Pausing and resuming through the controller is the reason openNewMemo returns an
        // ActivityController and not a bare activity.
        input.pause().resume(); // the user looks at another app and comes back
        input.get().findViewById(R.id.memo_save_txt).performClick();
        ShadowLooper.idleMainLooper();

        ArrayList<MemoData> memos = DBMgr.getInstance().getDBConnector().getMemoDBConnector().getItems();
        assertEquals(1, memos.size());
        assertEquals("water plants", memos.get(0).getContent());
    }

    /**
     * Content of only spaces counts as blank: showing it on the lock screen stores nothing, and
     * the editor stays open.
     */
    @Test
    public void blankNewMemoShownOnLockScreenIsNotSaved() {
        ActivityController<MemoInputActivity> input = openNewMemo();
        ((EditText) input.get().findViewById(R.id.memo_content_et_txt)).setText("   ");
        input.get().findViewById(R.id.memo_display_txt).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, DBMgr.getInstance().getDBConnector().getMemoDBConnector().getItems().size());
        assertFalse(input.get().isFinishing());
    }

    /** Lock screen, memo page, memo list, then its add button: the editor for a new memo. */
    private static ActivityController<MemoInputActivity> openNewMemo() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeMemoFragment page = openPage(lock, MiniHomeMemoFragment.class);
        page.getView().findViewById(R.id.empty_add_btn_layout).performClick();
        MemoManageActivity manage = TestSupport.openNext(lock);
        DragListView list = manage.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        manage.findViewById(R.id.title_add_btn).performClick();
        ActivityController<MemoInputActivity> input = Robolectric.buildActivity(MemoInputActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        return input;
    }

    @Test
    public void favoriteSitePageAddsSiteAndOpensIt() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeFavoriteSiteFragment page = openPage(lock, MiniHomeFavoriteSiteFragment.class);
        GridView grid = page.getView().findViewById(R.id.grid_view);
        // The count includes the trailing "+" tile, so the last position, tiles - 1, is that tile.
        int tiles = grid.getAdapter().getCount();
        grid.performItemClick(null, tiles - 1, 0); // the "+" tile
        ShadowLooper.idleMainLooper();
        // Tapping "+" shows the bookmark menu as a child dialog of the page under
        // "minihome_bookmark_more".
        dialog(page, "minihome_bookmark_more").findViewById(R.id.dm_add_bookmark_layout).performClick();
        FavoriteSiteAddActivity add = TestSupport.openNext(lock);
        ((EditText) add.findViewById(R.id.favorite_site_name_et)).setText("Example");
        ((EditText) add.findViewById(R.id.favorite_site_url_et)).setText("example.com");
        add.findViewById(R.id.right_btn_txt).performClick();
        // The add screen reports RESULT_OK to the lock screen when the site is saved.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        ShadowLooper.idleMainLooper();

        // For example, with three sites and "+" (tiles = 4), the new site takes index 3 and "+"
        // moves to index 4.
        assertEquals(tiles + 1, grid.getAdapter().getCount());
        FavoriteSite added = (FavoriteSite) grid.getAdapter().getItem(tiles - 1);
        assertEquals("http://example.com", added.getUrl());
        grid.performItemClick(null, tiles - 1, 0);
        // Tapping the new tile starts an ACTION_VIEW intent whose data is the stored URL.
        Intent browser = shadowOf(lock).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com", browser.getDataString());
    }

    @Test
    public void favoriteSiteManageReordersEditsAndDeletes() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeFavoriteSiteFragment page = openPage(lock, MiniHomeFavoriteSiteFragment.class);
        GridView grid = page.getView().findViewById(R.id.grid_view);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        ShadowLooper.idleMainLooper();
        dialog(page, "minihome_bookmark_more").findViewById(R.id.dm_edit_layout).performClick();
        FavoriteSiteManageActivity manage = TestSupport.openNext(lock);
        DragListView list = manage.findViewById(R.id.list);
        // A snapshot taken before any change, used to follow each site's id through the swap, the
        // rename and the delete.
        ArrayList<FavoriteSite> before = DBMgr.getInstance().getFavoriteSiteList();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == before.size());

        drag(list, 0, 1);
        ArrayList<FavoriteSite> moved = DBMgr.getInstance().getFavoriteSiteList();
        // Sites [A, B, C] become [B, A, C] after the drop, so the stored first and second ids
        // trade places.
        assertEquals(before.get(1).getId(), moved.get(0).getId());
        assertEquals(before.get(0).getId(), moved.get(1).getId());

        row(list, 0).performClick();
        FavoriteSiteAddActivity edit = TestSupport.openNext(manage);
        ((EditText) edit.findViewById(R.id.favorite_site_name_et)).setText("Renamed");
        edit.findViewById(R.id.right_btn_txt).performClick();
        // The rename is already stored when the edit screen saves, before its result reaches the
        // list.
        assertEquals("Renamed", DBMgr.getInstance().getFavoriteSiteList().get(0).getName());
        // Hands the edit screen's result back to the list activity as the system would, and the
        // test then waits for the list to show the full count again.
        shadowOf(manage).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == before.size());

        row(list, 0).findViewById(R.id.delete_btn).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment delete = (DialogFragment) manage.getSupportFragmentManager().findFragmentByTag("delete_favorite");
        // The click on this view of the confirm dialog is what removes the row, as the size check
        // that follows shows.
        delete.getDialog().findViewById(2002 + 1).performClick();
        ArrayList<FavoriteSite> after = DBMgr.getInstance().getFavoriteSiteList();
        assertEquals(before.size() - 1, after.size());
        // Row 0 was B after the swap, so deleting it leaves [A, C], and A, the original first
        // site, is first again.
        assertEquals(before.get(0).getId(), after.get(0).getId());
    }

    @Test
    public void editingTheLastFavoriteSiteRenamesItsOwnTile() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeFavoriteSiteFragment page = openPage(lock, MiniHomeFavoriteSiteFragment.class);
        GridView grid = page.getView().findViewById(R.id.grid_view);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        ShadowLooper.idleMainLooper();
        dialog(page, "minihome_bookmark_more").findViewById(R.id.dm_edit_layout).performClick();
        FavoriteSiteManageActivity manage = TestSupport.openNext(lock);
        DragListView list = manage.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3); // the three first-run sites

        // Row 2 is the last of the three first-run sites.
        row(list, 2).performClick();
        FavoriteSiteAddActivity edit = TestSupport.openNext(manage);
        ((EditText) edit.findViewById(R.id.favorite_site_name_et)).setText("Renamed");
        edit.findViewById(R.id.right_btn_txt).performClick();
        // Lets the page refresh its grid before the tiles are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Good Lock", ((FavoriteSite) grid.getAdapter().getItem(0)).getName());
        assertEquals("Renamed", ((FavoriteSite) grid.getAdapter().getItem(2)).getName());
    }

    @Test
    public void firstRunFavouriteSitesShowTheirTilesLaidOut() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeFavoriteSiteFragment page = openPage(lock, MiniHomeFavoriteSiteFragment.class);
        GridView grid = page.getView().findViewById(R.id.grid_view);
        // A GridView only has child views after layout, so without this step getChildAt(0) would
        // be null.
        TestSupport.layOut(lock.getWindow().getDecorView());
        ImageView tile = grid.getChildAt(0).findViewById(R.id.favorite_img); // "@drawable/bookmark_0_goodlock"
        assertTrue(tile.getDrawable() instanceof RoundedBitmapDrawable);

        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        ShadowLooper.idleMainLooper();
        dialog(page, "minihome_bookmark_more").findViewById(R.id.dm_edit_layout).performClick();
        FavoriteSiteManageActivity manage = TestSupport.openNext(lock);
        DragListView list = manage.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3); // the three first-run sites
        TestSupport.layOut(manage.getWindow().getDecorView());
        // The RecyclerView only holds view holders for rows it has laid out, which is why the
        // layout step runs before this lookup.
        ImageView thumbnail = list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail_img);
        assertTrue(thumbnail.getDrawable() instanceof RoundedBitmapDrawable);
    }

    @Test
    public void appPageAddsFavouriteAppsLaunchesAndReordersThem() throws Exception {
        ComponentName notes = installApp("com.example.notes");
        installApp("com.example.clock");
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeAppFragment page = openPage(lock, MiniHomeAppFragment.class);
        page.getView().findViewById(R.id.empty_add_btn_layout).performClick();
        ApplicationListActivity list = TestSupport.openNext(lock);
        ListView apps = list.findViewById(R.id.app_info_list);
        TestSupport.waitFor(() -> apps.getAdapter() != null);
        // Rows are found by package name, so the test does not depend on the order in which the
        // list shows apps.
        apps.performItemClick(null, position(apps, "com.example.notes"), 0);
        apps.performItemClick(null, position(apps, "com.example.clock"), 0);
        list.findViewById(R.id.right_btn_txt).performClick();
        // Confirming the picks returns RESULT_OK to the lock screen, which then reloads the page.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        ShadowLooper.idleMainLooper();

        GridView grid = page.getView().findViewById(R.id.favorite_app_grid);
        assertEquals(3, grid.getAdapter().getCount()); // two apps and the "+" tile
        // The test does not fix the order of the two tiles: if tile 0 is the notes app then at =
        // 0, otherwise notes is at 1.
        int at = ((AppInfo) grid.getAdapter().getItem(0)).mAppPackge.equals("com.example.notes") ? 0 : 1;
        grid.performItemClick(null, at, 0);
        assertEquals(notes, shadowOf(lock).getNextStartedActivity().getComponent());

        // With two apps, positions 0 and 1 are the apps and position 2 is the "+" tile, which
        // shows the app menu.
        grid.performItemClick(null, 2, 0);
        ShadowLooper.idleMainLooper();
        dialog(page, "minihome_app_more").findViewById(R.id.delete_and_change_order_layout).performClick();
        ApplicationManageActivity manage = TestSupport.openNext(lock);
        DragListView order = manage.findViewById(R.id.list);
        // Waits until the manage list has loaded both stored favourites.
        TestSupport.waitFor(() -> order.getAdapter() != null && order.getAdapter().getItemCount() == 2);
        String first = DBMgr.getInstance().getFavoriteApps(null).get(0).mAppPackge;
        drag(order, 0, 1);
        // The app that was stored first must be second after dropping row 0 on row 1.
        assertEquals(first, DBMgr.getInstance().getFavoriteApps(null).get(1).mAppPackge);

        // the clock app is uninstalled: the system's broadcast takes it off the favourites. Robolectric hands
        // manifest receivers only intents without data, so the receiver the manifest resolves gets it here.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).removePackage("com.example.clock");
        Intent removed = new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.fromParts("package", "com.example.clock", null));
        // Finds the receiver that the manifest registers for a package-removed broadcast carrying
        // that package URI.
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(removed, 0);
        // Exactly one receiver must match, so the one built below is the app's own.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(RuntimeEnvironment.getApplication(), removed);
        ArrayList<AppInfo> kept = DBMgr.getInstance().getFavoriteApps(null);
        // Only the notes favourite survives the removal broadcast.
        assertEquals(1, kept.size());
        assertEquals("com.example.notes", kept.get(0).mAppPackge);
    }

    @Test
    public void appListSavesItsAddedAppWhenTheAppItRemovesWasUninstalledMeanwhile() throws Exception {
        installApp("com.example.notes");
        installApp("com.example.clock");
        // Seeds the notes app as the one stored favourite straight into the table, before the lock
        // screen loads it.
        AppInfo stored = new AppInfo("com.example.notes", "com.example.notes.MainActivity");
        stored.mAppName = "Notes";
        ArrayList<AppInfo> favourites = new ArrayList<>();
        favourites.add(stored);
        DBMgr.getInstance().getDBConnector().getFavoriteAppDBConnector().addItems(favourites);
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeAppFragment page = openPage(lock, MiniHomeAppFragment.class);
        GridView grid = page.getView().findViewById(R.id.favorite_app_grid);
        // With one stored app, position 1 is the "+" tile.
        grid.performItemClick(null, 1, 0); // the "+" tile
        ShadowLooper.idleMainLooper();
        dialog(page, "minihome_app_more").findViewById(R.id.add_app_layout).performClick();
        ApplicationListActivity list = TestSupport.openNext(lock);
        ListView apps = list.findViewById(R.id.app_info_list);
        TestSupport.waitFor(() -> apps.getAdapter() != null);
        // Notes starts out checked since it is stored, so this tap unchecks it, while the next tap
        // checks the clock app.
        apps.performItemClick(null, position(apps, "com.example.notes"), 0); // remove
        apps.performItemClick(null, position(apps, "com.example.clock"), 0); // add

        // Meanwhile the notes app is uninstalled, and the system's broadcast takes it off the favourites.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).removePackage("com.example.notes");
        Intent removed = new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.fromParts("package", "com.example.notes", null));
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(removed, 0);
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(RuntimeEnvironment.getApplication(), removed);
        // Confirming now has to remove a notes row that the broadcast has already deleted, and
        // still add clock.
        list.findViewById(R.id.right_btn_txt).performClick();

        ArrayList<AppInfo> kept = DBMgr.getInstance().getFavoriteApps(null);
        assertEquals(1, kept.size());
        assertEquals("com.example.clock", kept.get(0).mAppPackge);
    }

    @Test
    public void appListKeepsAtMostFifteenFavourites() {
        for (int i = 0; i < 16; i++) {
            installApp("com.example.app" + i);
        }
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeAppFragment page = openPage(lock, MiniHomeAppFragment.class);
        page.getView().findViewById(R.id.empty_add_btn_layout).performClick();
        ApplicationListActivity list = TestSupport.openNext(lock);
        ListView apps = list.findViewById(R.id.app_info_list);
        TestSupport.waitFor(() -> apps.getAdapter() != null);
        for (int i = 0; i < 16; i++) {
            apps.performItemClick(null, position(apps, "com.example.app" + i), 0);
        }
        // Row positions are found by package name, so "com.example.app15" is the sixteenth app
        // tapped, whatever its place in the list.
        AppInfo last = (AppInfo) apps.getAdapter().getItem(position(apps, "com.example.app15"));
        assertFalse(last.isCheck());
        list.findViewById(R.id.right_btn_txt).performClick();
        assertEquals(15, DBMgr.getInstance().getFavoriteApps(null).size());
    }

    @Test
    public void appListOpensTheAppWhoseIconIsTapped() {
        ComponentName notes = installApp("com.example.notes");
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeAppFragment page = openPage(lock, MiniHomeAppFragment.class);
        page.getView().findViewById(R.id.empty_add_btn_layout).performClick();
        ApplicationListActivity list = TestSupport.openNext(lock);
        ListView apps = list.findViewById(R.id.app_info_list);
        TestSupport.waitFor(() -> apps.getAdapter() != null);
        // The row is built directly through the adapter's getView, so the icon's click listener
        // exists without the list being laid out.
        apps.getAdapter().getView(position(apps, "com.example.notes"), null, apps).findViewById(R.id.icon_img).performClick();
        assertEquals(notes, shadowOf(list).getNextStartedActivity().getComponent());
    }

    @Test
    public void searchRunsWebSearchKeepsKeywordAndListsFavouriteSites() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        lock.findViewById(R.id.quick_hub_4button_search).performClick();
        SearchActivity search = TestSupport.openNext(lock);
        EditText input = search.findViewById(R.id.search_input_et_txt);
        input.setText("weather");
        search.findViewById(R.id.search_btn).performClick();
        Intent web = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
        // The typed text travels as the SearchManager.QUERY extra of an ACTION_WEB_SEARCH intent.
        assertEquals("weather", web.getStringExtra(SearchManager.QUERY));

        input.setText("wea"); // the history offers the kept keyword
        ListView keywords = search.findViewById(R.id.keyword_list);
        // After one search, typing the prefix "wea" lists exactly one kept keyword, "weather".
        assertEquals(1, keywords.getAdapter().getCount());
        input.setText("");
        ListView sites = search.findViewById(R.id.favorite_site_list);
        // The list can hold header views, so it only has site rows once its count passes the
        // number of headers.
        TestSupport.waitFor(() -> sites.getAdapter() != null && sites.getAdapter().getCount() > sites.getHeaderViewsCount());
        FavoriteSite first = DBMgr.getInstance().getFavoriteSiteDBConnector().getItems().get(0);
        // Header views come first in a ListView, so the position equal to the header count is the
        // first site row.
        View row = sites.getAdapter().getView(sites.getHeaderViewsCount(), null, sites);
        row.findViewById(R.id.content_layout).performClick();
        // The first site row opens the URL of the first stored favourite site.
        assertEquals(first.getUrl(), shadowOf(search).getNextStartedActivity().getDataString());
    }

    /** Drops the row at {@code from} on {@code to}, as DragListView does when a drag by the handle ends. */
    static void drag(DragListView list, int from, int to) {
        // Moves the item within the adapter's data the way the library does when a row is dropped.
        list.getAdapter().changeItemPosition(from, to);
        list.getAdapter().notifyDataSetChanged(); // as the library does when the dragged row lands
        // The listener that the screen registered is a private field of DragListView, so
        // reflection reads it; calling its onItemDragEnded is what makes the screen store the new
        // order.
        DragListView.DragListListener listener = ReflectionHelpers.getField(list, "mDragListListener");
        listener.onItemDragEnded(from, to);
    }

    /**
     * Gives the RecyclerView row view at an adapter position after idling and laying it out;
     * findViewHolderForAdapterPosition gives null for rows that are not laid out, so the layout
     * step is needed.
     */
    static View row(DragListView list, int position) {
        ShadowLooper.idleMainLooper();
        RecyclerView recycler = list.getRecyclerView();
        TestSupport.layOut(recycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Puts a launcher app on the device. */
    private static ComponentName installApp(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Adds the activity to the package manager only if it is not already there, so installing
        // the same package twice does not fail.
        pm.addActivityIfNotPresent(main);
        // A MAIN plus LAUNCHER filter makes the activity show up in launcher queries, which is how
        // the app list finds it.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // The component is returned so tests can compare it with the component of a started
        // intent.
        return main;
    }

    /**
     * Scans the adapter for the AppInfo row of a package and skips rows of any other type; if none
     * matches, it fails the test, naming the package.
     */
    private static int position(ListView list, String packageName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof AppInfo && packageName.equals(((AppInfo) row).mAppPackge)) {
                return i;
            }
        }
        throw new AssertionError("no row " + packageName);
    }

    /** The view of the dialog that {@code page} showed under {@code tag}. */
    static View dialog(Fragment page, String tag) {
        // The page shows its dialogs through its child fragment manager, so the tag is looked up
        // there and not in the activity.
        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        // The decor view holds the whole dialog, so findViewById on it reaches every row of the
        // menu.
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Opens the drawer with a tap on its handle and shows the page of {@code type}. */
    static <T extends Fragment> T openPage(GoodLockActivity lock, Class<T> type) {
        SlidingDrawer drawer = lock.findViewById(R.id.quick_hub_sliding_drawer);
        // The drawer is opened by a touch on its handle, the way a user would open it.
        tap(drawer, lock.findViewById(R.id.handle_mini_home_close_type_layout));
        // Lets the drawer's opening run for a second of looper time, so isOpened is true when it
        // is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(drawer.isOpened());
        ViewPager pager = lock.findViewById(R.id.minihome_viewpager);
        MiniHomePagerAdapter pages = (MiniHomePagerAdapter) pager.getAdapter();
        // Visits each page in turn without a smooth scroll; a page's fragment may not exist or
        // have a view until it has been shown, so a page is returned only once it is of the asked
        // type and its view exists.
        for (int i = 0; i < pages.getCount(); i++) {
            pager.setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            Fragment page = pages.getFragment(i);
            if (type.isInstance(page) && page.getView() != null) {
                return type.cast(page);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Sends a down and an up at the centre of target to parent, in parent coordinates: for
     * example, parent at (0, 100) and an 80x60 target at (40, 700) give x = 40 - 0 + 40 = 80 and y
     * = 700 - 100 + 30 = 630.
     */
    static void tap(View parent, View target) {
        int[] p = new int[2];
        int[] t = new int[2];
        parent.getLocationOnScreen(p);
        target.getLocationOnScreen(t);
        float x = t[0] - p[0] + target.getWidth() / 2f;
        float y = t[1] - p[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down after 50 ms at the same point, so the two events read as a tap
        // and not as a drag.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
