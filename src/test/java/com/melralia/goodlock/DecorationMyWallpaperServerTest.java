/*
 * Loads the member's wallpapers kept on the server into the "my wallpaper" tab with its footer
 * "more" button. It also checks what that button does when the session is stale. Before each test
 * the stub server is started and the network layer is set up with the app's server info. Any
 * member is then cleared from the device. Each test joins a new member through the store screens,
 * then opens the tab on the decoration screen. In the first test the stub server gives the member
 * two wallpapers in one page, after which the footer hides. In the second, an unknown token makes
 * the server's answer show an "invalid_session" dialog, and its login button logs the member out.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.store.LDWallpaperFragment;
import com.melralia.goodlock.store.LDWallpaperTab2Fragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.store.LoginActivity;
import com.melralia.goodlock.stubserver.StubServer;
import com.melralia.goodlock.util.AppDataMgr;
import com.melbetix.network.NetworkManager;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** My wallpapers kept on the server: the decoration screen's "my wallpaper" tab loads them with its "more" button. */
@RunWith(RobolectricTestRunner.class)
public class DecorationMyWallpaperServerTest {
    /**
     * Runs before each test, unlike the class-level setup in the other decoration tests. Each test
     * therefore gets a started server, an initialised NetworkManager and no member left on the
     * device.
     */
    @Before
    public void startServer() {
        StubServer.getInstance().start();
        GoodLockApplication app = (GoodLockApplication) RuntimeEnvironment.getApplication();
        NetworkManager.getInstance().init(app, app.createServerApiInfo());
        StoreAccountTest.noMemberOnTheDevice();
    }

    @After
    public void stopServer() {
        StubServer.getInstance().stop();
    }

    /** The "more" button of the grid's footer row. */
    private static View footerButton(GridView grid) {
        // Walks the adapter from its last position to its first, building each view with no
        // convertView. It returns the first view that holds more_see_btn, and throws if no
        // position has one.
        for (int i = grid.getAdapter().getCount() - 1; i >= 0; i--) {
            View more = grid.getAdapter().getView(i, null, grid).findViewById(R.id.more_see_btn);
            if (more != null) {
                return more;
            }
        }
        throw new AssertionError("no more button");
    }

    @Test
    public void moreLoadsTheMembersWallpapersFromTheServer() {
        // a new member (the server gives it two sample wallpapers)
        StoreAccountTest.joinOn(StoreAccountTest.openLogin(StoreTest.openStore()));

        LockScreenDecorationActivity decoration = DecorationHubTest.openDecoration();
        DecorationWallpaperTest.fragmentOf(decoration, LDWallpaperFragment.class).getView()
                .findViewById(R.id.tab2_layout).performClick();
        ShadowLooper.idleMainLooper();
        LDWallpaperTab2Fragment mine = DecorationWallpaperTest.fragmentOf(decoration, LDWallpaperTab2Fragment.class);
        GridView grid = mine.getView().findViewById(R.id.grid_view);
        // Before "more" is pressed the grid adapter reports zero items, because the member's
        // wallpapers are on the server only.
        assertEquals(0, DecorationWallpaperTest.items(grid).getCount()); // none on the device yet

        View more = footerButton(grid);
        // The visibility of the footer row is read from the button's parent view.
        assertEquals(View.VISIBLE, ((View) more.getParent()).getVisibility());
        more.performClick();
        // the random cell, the member's two wallpapers, the "add" cell
        TestSupport.waitFor(() -> DecorationWallpaperTest.items(grid).getCount() == 4);

        ArrayList<WallpaperDBData> kept = DecorationMyPhotoTest.myWallpapers();
        assertEquals(2, kept.size());
        for (WallpaperDBData wallpaper : kept) {
            // Each stored URL must match the stub server's base URL followed by
            // /upload/member/my_1.png or my_2.png.
            assertTrue(wallpaper.getWallpaperImgUrl(), wallpaper.getWallpaperImgUrl().matches(
                    StubServer.getInstance().getBaseUrl() + "/upload/member/my_[12]\\.png"));
        }
        // all of them came in one page: the button goes
        assertEquals(View.GONE, ((View) more.getParent()).getVisibility());
    }

    @Test
    public void staleSessionsLoginButtonDropsTheLoginAndOpensTheLoginScreen() {
        StoreAccountTest.joinOn(StoreAccountTest.openLogin(StoreTest.openStore()));
        // The member id is kept so the test can later check that its profile row is gone.
        long member = AppDataMgr.getInstance().getLoginMemberId();
        AppDataMgr.getInstance().initToken();
        // Replaces the login token with one the stub server does not know, so the "more" request
        // fails as a stale session.
        AppDataMgr.getInstance().setToken("stale-token"); // one the server does not know

        LockScreenDecorationActivity decoration = DecorationHubTest.openDecoration();
        DecorationWallpaperTest.fragmentOf(decoration, LDWallpaperFragment.class).getView()
                .findViewById(R.id.tab2_layout).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = DecorationWallpaperTest.fragmentOf(decoration, LDWallpaperTab2Fragment.class).getView().findViewById(R.id.grid_view);
        footerButton(grid).performClick();
        TestSupport.waitFor(() -> decoration.getSupportFragmentManager().findFragmentByTag("invalid_session") != null);
        ShadowLooper.idleMainLooper();
        // Button 0 of the "invalid_session" dialog is the login button.
        StoreAccountTest.dialogButton(decoration, "invalid_session", 0).performClick(); // "Login"

        assertFalse(AppDataMgr.getInstance().isLogin());
        assertNull(DBMgr.getInstance().getDBConnector().getProfileDBConnector().getItem(member));
        // The token is now the empty string, not null.
        assertEquals("", AppDataMgr.getInstance().getToken()); // no token kept
        assertEquals(LoginActivity.class.getName(), shadowOf(decoration).getNextStartedActivity().getComponent().getClassName());
    }
}
