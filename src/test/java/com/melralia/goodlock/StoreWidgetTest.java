/*
 * Each test opens the store through StoreTest.openStore, switches to the widget tab, and waits for
 * its three widgets. One test checks that a picked category survives leaving the tab and coming
 * back. The others follow a free widget from detail through preview and banner to enabling, and a
 * paid widget through login to a cancelled purchase. The widget database, read through downloaded,
 * shows which widgets each flow saved.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.data.StoreWidget;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.store.LoginActivity;
import com.melralia.goodlock.store.StoreActivity;
import com.melralia.goodlock.store.StoreTabWidgetFragment;
import com.melralia.goodlock.store.WallpaperRandomProgressActivity;
import com.melralia.goodlock.store.WidgetDetailInfoActivity;
import com.melralia.goodlock.store.WidgetPreviewActivity;
import com.melralia.goodlock.stubserver.StubServer;

import com.onestore.iap.api.IapResult;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** The store's widget tab: a widget's detail and preview, a free download, a paid one left unpaid. */
@RunWith(RobolectricTestRunner.class)
public class StoreWidgetTest {
    @BeforeClass
    public static void startServer() {
        StubServer.getInstance().start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.getInstance().stop();
    }

    @Before
    public void noMember() {
        StoreAccountTest.noMemberOnTheDevice();
    }

    /**
     * Tapping the second tab and idling shows the widget fragment. The helper then waits for all
     * three widgets before returning the grid.
     */
    private static GridView widgetGrid(StoreActivity store) {
        store.findViewById(R.id.tab2_layout).performClick();
        ShadowLooper.idleMainLooper();
        for (androidx.fragment.app.Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (f instanceof StoreTabWidgetFragment && f.getView() != null) {
                GridView grid = f.getView().findViewById(R.id.grid_view);
                TestSupport.waitFor(() -> grid.getAdapter() != null && items(grid).getCount() == 3);
                return grid;
            }
        }
        throw new AssertionError("no widget tab");
    }

    private static ListAdapter items(GridView grid) {
        ListAdapter adapter = grid.getAdapter();
        return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Taps the widget with that id in the grid and opens its detail screen. */
    private static WidgetDetailInfoActivity openWidget(StoreActivity store, GridView grid, long widgetId) {
        // Scans raw grid positions, header cells included, and skips any cell that is not a
        // StoreWidget, so the click goes to the position the user would tap.
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            Object item = grid.getAdapter().getItem(p);
            if (item instanceof StoreWidget && ((StoreWidget) item).getId() == widgetId) {
                grid.performItemClick(null, p, 0);
                return TestSupport.openNext(store);
            }
        }
        throw new AssertionError("no widget " + widgetId);
    }

    /**
     * Returns the first saved widget row with that id, or null when none exists, so assertNull
     * means not downloaded.
     */
    private static WidgetData downloaded(long widgetId) {
        for (WidgetData w : DBMgr.getInstance().getDBConnector().getWidgetDBConnector().getItems()) {
            if (w.getWidgetId() == widgetId) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void pickedCategoryStaysWhenTheTabIsLeftAndShownAgainBeforeItsListArrives() {
        StoreActivity store = StoreTest.openStore();
        GridView grid = widgetGrid(store);
        RecyclerView categories = ((View) grid.getParent().getParent()).findViewById(R.id.category_recycler_view);
        TestSupport.waitFor(() -> categories.getChildCount() > 0);
        View typo = null;
        for (int i = 0; i < categories.getChildCount(); i++) {
            Button button = categories.getChildAt(i).findViewById(R.id.category_btn);
            if ("Typography clock".contentEquals(button.getText())) {
                typo = button;
            }
        }
        // The tab is left and shown again with no idling in between, so the category's list can
        // only arrive after the return.
        typo.performClick();
        // to the wallpaper tab and back at once, before the server's answer is taken
        store.findViewById(R.id.tab1_layout).performClick();
        store.findViewById(R.id.tab2_layout).performClick();
        TestSupport.waitFor(() -> items(grid).getCount() > 0);
        // Exactly one widget, id 203, must show: the picked category's list, not all three.
        assertEquals(1, items(grid).getCount());
        assertEquals(203, ((StoreWidget) items(grid).getItem(0)).getId());
    }

    @Test
    public void freeWidgetDownloadsAfterTheBannerAndJoinsTheWidgetList() {
        StoreActivity store = StoreTest.openStore();
        WidgetDetailInfoActivity detail = openWidget(store, widgetGrid(store), 201);

        detail.findViewById(R.id.preview_btn).performClick();
        WidgetPreviewActivity preview = TestSupport.openNext(detail);
        // The preview screen must be given the widget's image URI.
        assertNotNull(preview.getIntent().getStringExtra("image_uri"));

        assertNull(downloaded(201));
        // the ad stand-in has no fill, so the banner screen runs; it closes after its count-down
        detail.findViewById(R.id.purchase_btn).performClick();
        TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ThreeBannerActivity banner = TestSupport.openNext(detail);
        ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
        banner.findViewById(R.id.close_layout).performClick();
        StoreAccountTest.hand(detail, banner);

        // Once the banner closes, the apply screen opens, and widget 201 is already saved. Tapping
        // its right button must enable the widget and record the class name
        // WidgetClockNeonFragment.
        WallpaperRandomProgressActivity apply = TestSupport.openNext(detail);
        assertNotNull(downloaded(201));
        TestSupport.waitFor(() -> apply.findViewById(R.id.right_btn).isShown());
        apply.findViewById(R.id.right_btn).performClick();
        assertTrue(downloaded(201).isEnable());
        assertEquals("WidgetClockNeonFragment", downloaded(201).getClassName());
    }

    @Test
    public void paidWidgetAsksForLoginThenThePurchaseStaysUnpaid() {
        StoreActivity store = StoreTest.openStore();
        GridView grid = widgetGrid(store);
        WidgetDetailInfoActivity detail = openWidget(store, grid, 202);

        detail.findViewById(R.id.purchase_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping purchase on the paid widget 202 shows the login_info dialog. Idling first
        // commits it so it can be found by tag.
        DialogFragment loginInfo = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("login_info");
        loginInfo.getView().findViewById(R.id.login_btn_txt).performClick();
        LoginActivity login = TestSupport.openNext(detail);
        StoreAccountTest.joinOn(login);
        StoreAccountTest.hand(detail, login);
        // After joining and handing the login result back, the detail screen must be closing.
        assertTrue(detail.isFinishing());

        // logged in now: the purchase goes to the billing stand-in, which answers unpaid
        WidgetDetailInfoActivity again = openWidget(store, grid, 202);
        again.findViewById(R.id.purchase_btn).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(IapResult.RESULT_USER_CANCELED.getDescription(), toast.getText().toString());
        // A cancelled purchase keeps the detail screen open, saves no widget 202, and leaves the
        // button reading the purchase text.
        assertFalse(again.isFinishing());
        assertNull(downloaded(202));
        assertEquals(again.getString(R.string.purchase_txt),
                ((TextView) again.findViewById(R.id.purchase_btn)).getText().toString());
    }
}
