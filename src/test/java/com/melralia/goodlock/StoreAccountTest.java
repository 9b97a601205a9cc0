/*
 * Drives the account flows reached from the store: joining as a new member, logging out and back
 * in, Kakao sign-in and the older join screen, withdrawal and its cancellation at the next login,
 * and the purchased-items list. StubServer is restarted for each test and NetworkManager is
 * pointed at it. noMemberOnTheDevice clears the profile table and AppDataMgr's login state,
 * because the database and singletons persist between tests. Static helpers open the login screen,
 * sign in, fill in the join screen, and pass a child screen's result back to its opener with hand.
 * Where a step needs a server reply, the test waits for it with TestSupport.waitFor.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.data.SnsProfile;
import com.melralia.goodlock.data.StoreWidget;
import com.melralia.goodlock.db.DBMgr;
import com.melbetix.network.NetworkManager;
import com.melralia.goodlock.store.CountrySelectPopupActivity;
import com.melralia.goodlock.store.JoinMemberActivity;
import com.melralia.goodlock.store.JoinMemberInfoActivity;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.store.LoginActivity;
import com.melralia.goodlock.store.MyItemActivity;
import com.melralia.goodlock.store.StoreActivity;
import com.melralia.goodlock.store.WallpaperRandomProgressActivity;
import com.melralia.goodlock.stubserver.StubServer;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.sns.KakaoSns;
import com.melralia.goodlock.util.sns.Sns;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Login and join from the store's "more" menu, with the sign-in stand-in and the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StoreAccountTest {
    /** A server of its own for each test (it knows no member yet), with the app pointed at it. */
    @Before
    public void startServer() {
        StubServer.getInstance().start();
        GoodLockApplication app = (GoodLockApplication) RuntimeEnvironment.getApplication();
        // NetworkManager is initialised again with the application's server info, so requests go
        // to the server just started.
        NetworkManager.getInstance().init(app, app.createServerApiInfo());
        noMemberOnTheDevice();
    }

    /** As on a new install: no member kept (the app's database and singletons outlive a test in this JVM). */
    static void noMemberOnTheDevice() {
        // The stored profiles are deleted, then the cached profile, the login flag, the member id
        // (set to -1) and the token are reset.
        DBMgr.getInstance().getDBConnector().getProfileDBConnector().deleteItems();
        AppDataMgr.getInstance().setProfile(null);
        AppDataMgr.getInstance().setLogin(false);
        AppDataMgr.getInstance().setLoginMemberId(-1);
        AppDataMgr.getInstance().initToken();
    }

    @After
    public void stopServer() {
        StubServer.getInstance().stop();
    }

    /** Store → more → "join or login" → the login screen. */
    static LoginActivity openLogin(StoreActivity store) {
        store.findViewById(R.id.title_more_btn).performClick();
        // Idling lets the "store_more" dialog fragment attach before it is looked up by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment more = (DialogFragment) store.getSupportFragmentManager().findFragmentByTag("store_more");
        // With no member logged in, this entry leads to LoginActivity. The purchased-items test
        // uses the same entry after joining and gets MyItemActivity.
        more.getView().findViewById(R.id.dm_myitem_layout).performClick();
        return TestSupport.openNext(store);
    }

    /** Taps Google on the login screen and hands it what the sign-in screen returns (none while signed in). */
    static void signInWithGoogle(LoginActivity login) {
        GridView sns = login.findViewById(R.id.grid_view);
        // Position 0 of the login screen's grid is Google.
        sns.performItemClick(null, 0, 0);
        // If a session is already held, no screen is started, so the sign-in screen is opened and
        // answered only when one was started.
        if (shadowOf(login).peekNextStartedActivity() != null) {
            Activity signIn = TestSupport.openNext(login);
            hand(login, signIn);
        }
    }

    static void hand(Activity from, Activity to) {
        // Delivers the child's result code and data to the opener's pending for-result request, as
        // the system does when the child finishes. The child must already have set its result.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** A new member: login says unknown, so the join screen asks gender, age and country, then joins. */
    static void joinOn(LoginActivity login) {
        signInWithGoogle(login);
        // The login reply for an unknown member is what starts the join screen, so the test waits
        // for a started activity.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        completeJoin(login);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** The join screen that {@code from} opened: gender, age and country, then Complete; its result goes back. */
    static void completeJoin(Activity from) {
        JoinMemberInfoActivity info = TestSupport.openNext(from);

        // Choices: female, age grid position 3, and the country list's first row;
        // joinThenLogInAgainKeepsTheProfile expects gender "F" and age range "30".
        info.findViewById(R.id.gender_female_layout).performClick();
        GridView ages = info.findViewById(R.id.age_area_grid);
        ages.performItemClick(null, 3, 0);
        info.findViewById(R.id.country_layout).performClick();
        CountrySelectPopupActivity countries = TestSupport.openNext(info);
        ListView list = countries.findViewById(R.id.list);
        // Offsetting by the header count makes the click land on the first real row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        hand(info, countries);

        info.findViewById(R.id.complete_btn).performClick();
        // Complete sends the join request; the screen finishes only after the reply, so the test
        // waits for that.
        TestSupport.waitFor(info::isFinishing);
        hand(from, info);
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
        // 1001 is the member number StubServer gives its first member, since each test starts with
        // a new server.
        assertEquals(1001, joined.getMemberId());
        assertNotNull(AppDataMgr.getInstance().getToken());
        // The country is whatever the first row was, so it is saved here and compared after
        // logging in again.
        String country = joined.getCountry();

        // log out on the login screen, then log in: the server now knows the member
        login.findViewById(R.id.log_out_btn).performClick();
        assertFalse(AppDataMgr.getInstance().isLogin());
        ((GridView) login.findViewById(R.id.grid_view)).performItemClick(null, 0, 0); // Google keeps its session
        TestSupport.waitFor(() -> AppDataMgr.getInstance().isLogin());
        // The profile read from the database by member id still holds the answers from the join.
        Profile kept = DBMgr.getInstance().getDBConnector().getProfileDBConnector().getItem(1001);
        assertEquals("F", kept.getGender());
        assertEquals(country, kept.getCountry());
        assertEquals(1001, AppDataMgr.getInstance().getLoginMemberId());
    }

    @Test
    public void kakaoSignInOfANewMemberOpensTheJoinScreen() {
        LoginActivity login = openLogin(StoreTest.openStore());
        ((GridView) login.findViewById(R.id.grid_view)).performItemClick(null, 1, 0);
        // Position 1 of the login grid is Kakao. For an unknown member the reply starts the join
        // screen.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent join = shadowOf(login).getNextStartedActivity();
        assertEquals(JoinMemberInfoActivity.class.getName(), join.getComponent().getClassName());
        // The join screen receives the profile under "profile_data", carrying Kakao's join type.
        Profile profile = join.getParcelableExtra("profile_data");
        assertEquals(Sns.SnsType.KAKAO.type, profile.getJoinType());
    }

    @Test
    public void kakaoJoinOnTheOldJoinScreenShowsTheSignedInName() {
        // The test expects this name to be shown after joining. The property is cleared in finally
        // so later tests do not see it.
        System.setProperty("standin.account.name", "Kakao Joiner");
        try {
            TestSupport.grantAllPermissions();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinMemberActivity.class);
            JoinMemberActivity join = Robolectric.buildActivity(JoinMemberActivity.class, intent).setup().get();
            TestSupport.layOut(join.getWindow().getDecorView());
            ((GridView) join.findViewById(R.id.grid_view)).performItemClick(null, 4, 0); // Kakao
            // On the older join screen, Kakao is at grid position 4.
            TestSupport.waitFor(() -> shadowOf(join).peekNextStartedActivity() != null);
            completeJoin(join);
            // After joining, the logged-in section is visible and shows the signed-in name.
            assertEquals(View.VISIBLE, join.findViewById(R.id.login_after_layout).getVisibility());
            assertEquals("Kakao Joiner", ((TextView) join.findViewById(R.id.login_user_name_txt)).getText().toString());
            assertEquals(1001, AppDataMgr.getInstance().getLoginMemberId()); // the server's first member
        } finally {
            System.clearProperty("standin.account.name");
        }
    }

    @Test
    public void kakaoProfileAskedAfterSigningOutAnswersNoProfile() {
        List<SnsProfile> answers = new ArrayList<>();
        // answers::add records every SnsProfile passed to the callback.
        KakaoSns kakao = new KakaoSns(RuntimeEnvironment.getApplication(),
                new com.kakao.usermgmt.LoginButton(RuntimeEnvironment.getApplication()), answers::add);
        try {
            kakao.signOut();
            ShadowLooper.idleMainLooper();
            kakao.requestMe(); // the session is closed now
            ShadowLooper.idleMainLooper();
            // Exactly one answer, and it is null rather than a profile.
            assertEquals(1, answers.size());
            assertNull(answers.get(0));
        } finally {
            // The callback is removed even when an assertion fails.
            kakao.removeCallback();
        }
    }

    @Test
    public void oldJoinScreenRebuiltWhileTheProfileScreenIsOpenTakesItsAnswer() {
        TestSupport.grantAllPermissions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinMemberActivity.class);
        ActivityController<JoinMemberActivity> controller = Robolectric.buildActivity(JoinMemberActivity.class, intent).setup();
        JoinMemberActivity join = controller.get();
        TestSupport.layOut(join.getWindow().getDecorView());
        ((GridView) join.findViewById(R.id.grid_view)).performItemClick(null, 4, 0); // Kakao
        TestSupport.waitFor(() -> shadowOf(join).peekNextStartedActivityForResult() != null);
        // The request code is saved so the result can be delivered to the recreated instance.
        int profileScreen = shadowOf(join).getNextStartedActivityForResult().requestCode;

        // the screen is rebuilt (the phone turned) while the profile screen is open; the user backs out of it
        controller.recreate();
        JoinMemberActivity again = controller.get();
        // A cancelled result with that request code, delivered to the new instance, must leave it
        // open with the grid visible.
        shadowOf(again).callOnActivityResult(profileScreen, Activity.RESULT_CANCELED, null);
        assertFalse(again.isFinishing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.grid_view).getVisibility());
    }

    @Test
    public void withdrawalFromTheSettingsMenuAndItsCancelAtTheNextLogin() {
        StoreActivity store = StoreTest.openStore();
        // A member joins first, so a logged-in member exists to withdraw.
        joinOn(openLogin(store));

        LockScreenDecorationActivity decoration = DecorationHubTest.openDecoration();
        // Tab 4's more menu is the fragment tagged "setting_more", which holds the
        // cancel-membership entry.
        decoration.findViewById(R.id.tab_4_layout).performClick();
        ShadowLooper.idleMainLooper();
        decoration.findViewById(R.id.title_more_btn).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment more = (DialogFragment) decoration.getSupportFragmentManager().findFragmentByTag("setting_more");
        more.getView().findViewById(R.id.dm_cancel_membership_layout).performClick();
        WithdrawalActivity withdrawal = TestSupport.openNext(decoration);
        // All three confirmations are checked. The next test shows that with two checked, no
        // "withdrawal" dialog appears.
        withdrawal.findViewById(R.id.withdrawal_1_chk).performClick();
        withdrawal.findViewById(R.id.withdrawal_2_chk).performClick();
        withdrawal.findViewById(R.id.withdrawal_3_chk).performClick();
        withdrawal.findViewById(R.id.withdrawal_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Button 0 of the "withdrawal" dialog confirms. The test waits until the login state
        // clears, and WallpaperRandomProgressActivity is then the screen started.
        dialogButton(withdrawal, "withdrawal", 0).performClick();
        TestSupport.waitFor(() -> !AppDataMgr.getInstance().isLogin());
        assertEquals(WallpaperRandomProgressActivity.class.getName(),
                shadowOf(withdrawal).getNextStartedActivity().getComponent().getClassName());

        // the next login finds the member withdrawn and offers to cancel it
        LoginActivity login = openLogin(store);
        // Signing in again gets a reply that the member has withdrawn, shown as the
        // "withdrawal_cancel" dialog.
        signInWithGoogle(login);
        TestSupport.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("withdrawal_cancel") != null);
        ShadowLooper.idleMainLooper();
        dialogButton(login, "withdrawal_cancel", 0).performClick();
        String cancelled = login.getString(R.string.withdrawal_cacnel_complete_msg);
        // The toast's text is read from its view's R.id.text and polled until it equals the
        // cancel-complete message.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null && cancelled.equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString()));
        // Cancelling the withdrawal does not log the member in; the sign-in that follows does.
        assertFalse(AppDataMgr.getInstance().isLogin());
        signInWithGoogle(login);
        TestSupport.waitFor(() -> AppDataMgr.getInstance().isLogin());
    }

    @Test
    public void withdrawalIsNotOfferedWhileAConfirmationIsUnchecked() {
        TestSupport.grantAllPermissions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawalActivity.class);
        WithdrawalActivity withdrawal = Robolectric.buildActivity(WithdrawalActivity.class, intent).setup().get();
        withdrawal.findViewById(R.id.withdrawal_1_chk).performClick();
        withdrawal.findViewById(R.id.withdrawal_2_chk).performClick();
        withdrawal.findViewById(R.id.withdrawal_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(withdrawal.getSupportFragmentManager().findFragmentByTag("withdrawal"));
    }

    @Test
    public void myItemsListsWhatTheServerSaysTheMemberPaidFor() throws Exception {
        StoreActivity store = StoreTest.openStore();
        joinOn(openLogin(store));
        // the shop's record of a purchase made elsewhere (the billing stand-in here answers unpaid)
        recordPayment(AppDataMgr.getInstance().getLoginMemberId(), 202, 2021);

        store.findViewById(R.id.title_more_btn).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment more = (DialogFragment) store.getSupportFragmentManager().findFragmentByTag("store_more");
        more.getView().findViewById(R.id.dm_myitem_layout).performClick();
        MyItemActivity myItems = TestSupport.openNext(store);
        ListView list = myItems.findViewById(R.id.list);
        // The list fills once the server replies, and must hold exactly the one widget recorded as
        // paid, 202.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(202, ((StoreWidget) list.getAdapter().getItem(0)).getId());
    }

    private static void recordPayment(long memberSeq, long widgetSeq, long priceSeq) throws Exception {
        // Posts a JSON payment record, with the member's token in a header, straight to
        // StubServer's payment endpoint.
        HttpURLConnection http = (HttpURLConnection) new URL(StubServer.getInstance().getBaseUrl() + "/api/payment/save.do").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.setRequestProperty("token", AppDataMgr.getInstance().getToken());
        // Locale.US keeps the %d digits in ASCII whatever the default locale is.
        http.getOutputStream().write(String.format(Locale.US,
                "{\"memberSeq\":%d,\"productCd\":\"widget_image\",\"productSeq\":%d,\"inappPriceSeq\":%d}",
                memberSeq, widgetSeq, priceSeq).getBytes(StandardCharsets.UTF_8));
        // The reply must contain a ResultCode of "0".
        assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"ResultCode\":\"0\""));
    }

    /** An AlertDialogFragment's button by its index (its views are numbered from 2002). */
    static View dialogButton(FragmentActivity activity, String tag, int index) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Index 0 maps to view id 2002, index 1 to 2003, and so on.
        return dialog.getView().findViewById(2002 + index);
    }
}
