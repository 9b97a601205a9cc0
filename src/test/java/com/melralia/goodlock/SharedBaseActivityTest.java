/*
 * Sends one base-activity request to a StubServer that refuses the session and checks how the
 * screen reacts. A fresh splash opens the intro screen, the app's token is replaced and the store
 * widget list URL is registered, and then requestData is called with its loading flag set. The
 * pending-request count and the loading dialog go up when the request is sent, and come back down
 * once the reply has added the "invalid_session" dialog. The server is started once for the class
 * and stopped after its tests.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.StoreWidgetListRequest;
import com.melralia.goodlock.stubserver.StubServer;
import com.melralia.goodlock.util.AppDataMgr;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** BaseActivity: loading dialog and request count, the invalid-session dialog. */
@RunWith(RobolectricTestRunner.class)
public class SharedBaseActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.getInstance().start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.getInstance().stop();
    }

    @Test
    public void invalidSessionReplyHidesLoadingAndShowsSessionDialog() {
        TestSupport.grantAllPermissions();
        // A fresh install opens the intro screen first.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        InitialInfoActivity screen = TestSupport.openNext(splash);
        // The token is cleared before it is set, so the only token sent is the one the server's
        // reply then treats as an invalid session.
        AppDataMgr.getInstance().initToken();
        AppDataMgr.getInstance().setToken("expired-token");
        // Registers the request class's canonical name with the widget list URL, with limitCount
        // 10 and page 1 in the query, before the request is sent.
        GoodLockApplication.updateServerInfo(StoreWidgetListRequest.class.getCanonicalName(), 0,
                new NetworkConstants.ServerConfig().STORE_WIDGET_LIST_URL + "?limitCount=10&page=1");

        screen.requestData(new StoreWidgetListRequest(), true);
        // These checks run before the reply is handled: one request is counted and the latest
        // dialog, the loading dialog, is showing.
        assertEquals(1, screen.mRequestCount);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // waitFor polls until the reply has been handled and the session dialog is attached under
        // its tag.
        TestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("invalid_session") != null);
        assertEquals(0, screen.mRequestCount);
        assertFalse(screen.getLoadingDialog().isShowing());
    }
}
