/*
 * Follows one path from the lock screen to decoration settings and into slogan input, where a
 * special code opens TestActivity instead of saving a slogan, then presses its buttons in turn.
 * Each block reads the effect of one button from AppDataMgr, shared preferences, files,
 * FirebaseAuth, NetworkManager or Robolectric shadows. The stub server runs for the whole class,
 * so after the server switch the registered URLs can be checked against its base URL.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.widget.EditText;
import android.widget.VideoView;

import com.google.firebase.auth.FirebaseAuth;
import com.melbetix.network.NetworkManager;
import com.melbetix.network.data.ServerApiInfo;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.stubserver.StubServer;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.SharedpreferenceUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** The hidden test screen, opened by typing its code as the slogan: its switches and dumps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHiddenScreenTest {

    @BeforeClass
    public static void startServer() {
        StubServer.getInstance().start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.getInstance().stop();
    }

    @Test
    public void sloganCodeOpensTestScreenWhoseSwitchesDumpsAndServerModeRun() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        lock.findViewById(R.id.bottom_setting_img_btn).performClick();
        LockScreenDecorationActivity decoration = TestSupport.openNext(lock);
        decoration.findViewById(R.id.slogan_txt).performClick();
        InputSloganActivity input = TestSupport.openNext(decoration);
        ((EditText) input.findViewById(R.id.slogan_edit_txt)).setText("#1234567890#");
        input.findViewById(R.id.ok_btn).performClick();
        TestActivity test = TestSupport.openNext(input);
        // The code must not be stored as the slogan.
        assertFalse("#1234567890#".equals(AppDataMgr.getInstance().getSlogan()));

        // The weather switch is compared with its earlier value, so the check holds whether it
        // starts on or off.
        boolean weather = AppDataMgr.getInstance().isShowWeatherOnSloganArea();
        test.findViewById(R.id.slogan_area_mode_btn).performClick();
        assertEquals(!weather, AppDataMgr.getInstance().isShowWeatherOnSloganArea());
        test.findViewById(R.id.group_f_rb).performClick();
        assertTrue(SharedpreferenceUtils.getInstance().getBooleanValue("is_temperature_fahrenheit"));
        test.findViewById(R.id.phone_info_btn).performClick();
        // Phone info and lyric only need to run without throwing; nothing is asserted after them.
        test.findViewById(R.id.lyric_btn).performClick();
        test.findViewById(R.id.is_notification_access_btn).performClick(); // no listener ever enabled
        test.findViewById(R.id.backup_db_btn).performClick();
        // The backup must leave exactly one file whose name starts with GoodLock.db_ in the Db
        // folder under the root directory.
        File[] dumps = new File(Constants.File.DIR_GOOD_LOCK_ROOT + "/Db/").listFiles((dir, name) -> name.startsWith("GoodLock.db_"));
        assertNotNull(dumps);
        assertEquals(1, dumps.length);

        // Google login: the sign-in screen's account becomes the signed-in user; log out clears it
        TestSupport.layOut(test.getWindow().getDecorView());
        test.findViewById(R.id.google_login_btn).performClick();
        Activity signIn = TestSupport.openNext(test);
        // The sign-in screen's result code and intent are handed back to the test screen for the
        // request it started, as the system would.
        shadowOf(test).receiveResult(shadowOf(test).getNextStartedActivityForResult().intent,
                shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The signed-in user's display name must equal the account name in the sign-in screen's
        // result.
        assertEquals(shadowOf(signIn).getResultIntent().getStringExtra("standin.account.name"),
                FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        test.findViewById(R.id.logout_google_btn).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // the server switch: dev mode, the app starts again, its requests still go to the local server
        test.findViewById(R.id.server_mode_btn).performClick();
        assertTrue(AppDataMgr.getInstance().isDevServer());
        // Dev mode restarts the app from SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
        boolean login = false;
        // No registered URL may start with the dev base URL, and one must be the login token URL
        // under the stub server's base.
        for (ServerApiInfo info : NetworkManager.getInstance().getServerInfos().values()) {
            assertFalse(info.getUrl(), info.getUrl().startsWith(NetworkConstants.DEV_SERVER_BASE_URL));
            login |= info.getUrl().equals(StubServer.getInstance().getBaseUrl() + "/api/login/token");
        }
        assertTrue(login);

        // the video player plays what it is given
        test.findViewById(R.id.video_play_btn).performClick();
        VideoPlayActivity video = TestSupport.openNext(test);
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.video_view));
        assertEquals(video.getIntent().getStringExtra("video_path"), player.getVideoPath());
        // The prepared callback is fired by hand with a new MediaPlayer, after which the player
        // must be started.
        player.getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // sound on takes the audio focus, sound off gives it back
        video.findViewById(R.id.volume_btn).performClick();
        // Two taps: sound on, then sound off.
        video.findViewById(R.id.volume_btn).performClick();
        ShadowAudioManager audio = shadowOf(video.getSystemService(AudioManager.class));
        // The focus request given up must be the very one last requested.
        assertSame(audio.getLastAudioFocusRequest().audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());
    }
}
