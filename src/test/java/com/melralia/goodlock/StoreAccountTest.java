package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.store.CountrySelectPopupActivity;
import com.melralia.goodlock.store.JoinMemberInfoActivity;
import com.melralia.goodlock.store.LoginActivity;
import com.melralia.goodlock.store.StoreActivity;
import com.melralia.goodlock.stubserver.StubServer;
import com.melralia.goodlock.util.AppDataMgr;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Login and join from the store's "more" menu, with the sign-in stand-in and the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StoreAccountTest {
    @BeforeClass
    public static void startServer() {
        StubServer.getInstance().start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.getInstance().stop();
    }

    /** Store → more → "join or login" → the login screen. */
    static LoginActivity openLogin(StoreActivity store) {
        store.findViewById(R.id.title_more_btn).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment more = (DialogFragment) store.getSupportFragmentManager().findFragmentByTag("store_more");
        more.getView().findViewById(R.id.dm_myitem_layout).performClick();
        return TestSupport.openNext(store);
    }

    /** Taps Google on the login screen and hands it what the sign-in screen returns (none while signed in). */
    static void signInWithGoogle(LoginActivity login) {
        GridView sns = login.findViewById(R.id.grid_view);
        sns.performItemClick(null, 0, 0);
        if (shadowOf(login).peekNextStartedActivity() != null) {
            Activity signIn = TestSupport.openNext(login);
            hand(login, signIn);
        }
    }

    static void hand(Activity from, Activity to) {
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** A new member: login says unknown, so the join screen asks gender, age and country, then joins. */
    static void joinOn(LoginActivity login) {
        signInWithGoogle(login);
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        JoinMemberInfoActivity info = TestSupport.openNext(login);

        info.findViewById(R.id.gender_female_layout).performClick();
        GridView ages = info.findViewById(R.id.age_area_grid);
        ages.performItemClick(null, 3, 0);
        info.findViewById(R.id.country_layout).performClick();
        CountrySelectPopupActivity countries = TestSupport.openNext(info);
        ListView list = countries.findViewById(R.id.list);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        hand(info, countries);

        info.findViewById(R.id.complete_btn).performClick();
        TestSupport.waitFor(info::isFinishing);
        hand(login, info);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void joinThenLogInAgainKeepsTheProfile() {
        StoreActivity store = StoreTest.openStore();
        LoginActivity login = openLogin(store);
        joinOn(login);
        Profile joined = AppDataMgr.getInstance().getProfile();
        assertTrue(AppDataMgr.getInstance().isLogin());
        assertEquals("F", joined.getGender());
        assertEquals("30", joined.getAgeRange());
        assertEquals(1001, joined.getMemberId());
        assertNotNull(AppDataMgr.getInstance().getToken());
        String country = joined.getCountry();

        // log out on the login screen, then log in: the server now knows the member
        login.findViewById(R.id.log_out_btn).performClick();
        assertFalse(AppDataMgr.getInstance().isLogin());
        ((GridView) login.findViewById(R.id.grid_view)).performItemClick(null, 0, 0); // Google keeps its session
        TestSupport.waitFor(() -> AppDataMgr.getInstance().isLogin());
        Profile kept = DBMgr.getInstance().getDBConnector().getProfileDBConnector().getItem(1001);
        assertEquals("F", kept.getGender());
        assertEquals(country, kept.getCountry());
        assertEquals(1001, AppDataMgr.getInstance().getLoginMemberId());
    }
}
