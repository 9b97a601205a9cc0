/*
 * Robolectric tests drive the all-lock from start to finish. They register a voice phrase with a
 * backup PIN through the settings screens. They then release the lock three ways: on the lock
 * screen, from the search screen's history delete, and through a floating view drawn while another
 * package's process is running. Speech is simulated by taking the latest shadow SpeechRecognizer
 * and firing its ready and results callbacks. PINs are typed by clicking keypad digit views and
 * idling the main looper. Service commands are read back from the application shadow's
 * started-service intents, and the LockScreenUtil flags are cleared before each test because the
 * singletons carry state between tests.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralia.goodlock.alllock.AllLockFloatingView;
import com.melralia.goodlock.data.SearchKeyword;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.receiver.GoodLockReceiver;
import com.melralia.goodlock.service.AllLockService;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The all-lock: registering it, and releasing it by phrase or backup PIN, in screens and over other apps. */
@RunWith(RobolectricTestRunner.class)
public class AllLockTest {

    /** A new process: the lock-screen flags kept in memory start cleared (screens of earlier tests stay open). */
    @Before
    public void freshProcess() {
        // Each flag is cleared so a value left in the LockScreenUtil singleton cannot decide the
        // next test's checks, such as isReleaseAllLock reading true before any phrase is heard.
        LockScreenUtil.getInstance().setShowLockScreen(false);
        LockScreenUtil.getInstance().setReleaseAllLock(false);
        LockScreenUtil.getInstance().setRunLockScreen(false);
    }

    @Test
    public void patternRegistrationStopsAtItsFirstStep() {
        LockScreenSettingActivity setting = openSettingAsHome();
        setting.findViewById(R.id.pattern_lock_setting_toggle_txt).performClick();
        // The pattern toggle's click is expected to start RegisterPatternStepActivity, which
        // openNext returns as the next screen.
        RegisterPatternStepActivity register = TestSupport.openNext(setting);
        TextView info = register.findViewById(R.id.pattern_info_txt);
        assertEquals(getString(R.string.please_register_pattern_txt), info.getText().toString());

        // The PIN steps open only after a pattern, which this version has no view to draw.
        register.findViewById(R.id.step3_txt).performClick();
        // Tapping step 3 leaves the PIN layout hidden, and the not-edit button neither finishes
        // the screen nor enables the pattern lock.
        assertEquals(View.GONE, register.findViewById(R.id.register_pattern_step_3_and_4_layout).getVisibility());
        register.findViewById(R.id.not_edit_pin_number_btn).performClick();
        assertFalse(register.isFinishing());
        assertFalse(AppDataMgr.getInstance().isEnablePatternLock());
    }

    @Test
    public void voiceRegistersWithBackupPin() {
        LockScreenSettingActivity setting = openSettingAsHome();
        setting.findViewById(R.id.voice_lock_setting_toggle_txt).performClick();
        // The started intent is peeked, not consumed, so it can later be handed back to
        // receiveResult as the request the setting screen is waiting on.
        Intent started = shadowOf(setting).peekNextStartedActivity();
        RegisterVoiceStepActivity register = TestSupport.openNext(setting);

        register.findViewById(R.id.voice_mic_view).performClick();
        hear("open sesame");
        // The recognized phrase is shown wrapped in double quotes.
        assertEquals("\"open sesame\"", ((TextView) register.findViewById(R.id.voice_info_txt)).getText().toString());
        register.findViewById(R.id.voice_apply_btn).performClick();
        // The PIN is typed twice, once to enter it and once to confirm it; matching entries finish
        // the screen with RESULT_OK and store the voice phrase and PIN.
        typePin(register, "1234");
        typePin(register, "1234");

        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(AppDataMgr.getInstance().isEnableVoiceLock());
        assertEquals("open sesame", AppDataMgr.getInstance().getLockValueVoice());
        assertEquals("1234", AppDataMgr.getInstance().getLockValuePinNumber());
        // The result is delivered to the setting screen by hand, after which its voice toggle
        // reads as on.
        shadowOf(setting).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(getString(R.string.toggle_on_txt),
                ((TextView) setting.findViewById(R.id.voice_lock_setting_toggle_txt)).getText().toString());
    }

    @Test
    public void voiceMicListensAgainAfterARecognizerError() {
        LockScreenSettingActivity setting = openSettingAsHome();
        setting.findViewById(R.id.voice_lock_setting_toggle_txt).performClick();
        RegisterVoiceStepActivity register = TestSupport.openNext(setting);

        register.findViewById(R.id.voice_mic_view).performClick();
        // Idling lets the screen create and start its recognizer before the latest one is fetched.
        ShadowLooper.idleMainLooper();
        SpeechRecognizer failed = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(failed).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        ShadowLooper.idleMainLooper();

        register.findViewById(R.id.voice_mic_view).performClick();
        ShadowLooper.idleMainLooper();
        // The second tap must create a fresh recognizer and destroy the failed one; the phrase is
        // then heard on the new recognizer.
        assertNotSame(failed, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertTrue(shadowOf(failed).isDestroyed());
        hear("open sesame");
        assertEquals("\"open sesame\"", ((TextView) register.findViewById(R.id.voice_info_txt)).getText().toString());
    }

    @Test
    public void releaseAsksForPhraseThenBackupPin() {
        registerVoiceLock();
        GoodLockActivity confirm = TestSupport.launchToLockScreen();
        View allLock = confirm.findViewById(R.id.all_lock_view);
        View pinButton = allLock.findViewById(R.id.pin_number_btn);
        ((com.melralia.goodlock.view.VerticalPager) confirm.findViewById(R.id.activity_main_vertical_pager)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, allLock.getVisibility());
        assertEquals(View.GONE, pinButton.getVisibility());

        // A wrong phrase is refused and offers the backup PIN.
        confirm.findViewById(R.id.voice_mic_view).performClick();
        // "open the door" differs from the registered "open sesame", so the screen stays and the
        // backup PIN button appears.
        hear("open the door");
        assertFalse(confirm.isFinishing());
        assertEquals(View.VISIBLE, pinButton.getVisibility());

        pinButton.performClick();
        // "0000" does not match the stored "1234", so the info text shows the wrong-PIN message
        // and the screen stays open.
        typePin(confirm, "0000");
        assertFalse(confirm.isFinishing());
        assertEquals(getString(R.string.wrong_pin_number_txt),
                ((TextView) confirm.findViewById(R.id.pin_number_info_txt)).getText().toString());
        typePin(confirm, "1234");
        // The release flag is set at once, but finishing comes later, so the looper is idled 200
        // ms before the screen is checked.
        assertTrue(LockScreenUtil.getInstance().isReleaseAllLock());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void rightPhraseReleasesTheSearchHistoryDelete() {
        registerVoiceLock();
        SearchKeyword earlier = new SearchKeyword();
        earlier.setKeyword("sesame street");
        // A stored keyword matching the typed prefix "sesame s" supplies row 0 of the history
        // list.
        DBMgr.getInstance().addKeyword(earlier);
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        lock.findViewById(R.id.quick_hub_4button_search).performClick();
        SearchActivity search = TestSupport.openNext(lock);
        ((EditText) search.findViewById(R.id.search_input_et_txt)).setText("sesame s");
        ListView history = search.findViewById(R.id.keyword_list);
        // Deleting a history row first opens ConfirmAllLockActivity instead of deleting right
        // away.
        history.getAdapter().getView(0, null, history).findViewById(R.id.delete_btn).performClick();

        ConfirmAllLockActivity confirm = TestSupport.openNext(search);
        confirm.findViewById(R.id.voice_mic_view).performClick();
        // "Open Sesame." differs from the stored phrase in case and a trailing period, yet it is
        // accepted.
        hear("Open Sesame.");
        assertTrue(confirm.isFinishing());
        assertTrue(LockScreenUtil.getInstance().isReleaseAllLock());
        // The keyword survives until the confirm screen's result reaches the search screen, which
        // performs the delete.
        assertEquals(1, DBMgr.getInstance().getKeywordCursor("sesame s").getCount());
        shadowOf(search).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), null);
        assertEquals(0, DBMgr.getInstance().getKeywordCursor("sesame s").getCount());
    }

    @Test
    public void floatingLockCoversAnotherAppUntilReleased() {
        Application app = RuntimeEnvironment.getApplication();
        registerVoiceLock();
        // Overlay permission is granted so the service can add its floating view to the window
        // manager.
        ShadowSettings.setCanDrawOverlays(true);
        // A single running process whose package is not this app's is what the screen-on check
        // sees in front.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.mail", 1, null);
        other.pkgList = new String[]{"com.example.mail"};
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));

        screenOffAndOn(app);
        // The screen-off/on pair makes the receiver start AllLockService with the show action.
        Intent show = nextAllLockCommand(app);
        assertEquals("action_show_all_lock_view", show.getAction());
        // The service is built with the show intent under start id 1; its window manager shadow
        // then lists the views it added.
        ServiceController<AllLockService> service = Robolectric.buildService(AllLockService.class, show).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, floatingViews(windows).size());

        AllLockFloatingView floating = floatingViews(windows).get(0);
        floating.findViewById(R.id.voice_mic_view).performClick();
        hear("open sesame");
        // The right phrase makes the floating view send the hide command; that intent goes to the
        // same service under start id 2, which removes the view.
        Intent hide = nextAllLockCommand(app);
        assertEquals("action_hide_all_lock_view", hide.getAction());
        service.withIntent(hide).startCommand(0, 2);
        assertTrue(floatingViews(windows).isEmpty());
    }

    @Test
    public void whiteListedAppIsNotCovered() {
        Application app = RuntimeEnvironment.getApplication();
        registerVoiceLock();
        ShadowSettings.setCanDrawOverlays(true);
        com.melralia.goodlock.data.AppInfo white = new com.melralia.goodlock.data.AppInfo(com.melralia.goodlock.constants.Constants.ItemType.WhiteList);
        white.setAppPackge("com.example.mail");
        AppDataMgr.getInstance().addWhiteApp(white);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.mail", 1, null);
        other.pkgList = new String[]{"com.example.mail"};
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));

        screenOffAndOn(app);
        // With the only running package on the white list, no command for AllLockService is
        // started.
        assertEquals(null, nextAllLockCommand(app));
    }

    /** The screen goes off and on again with another app in front (the all-lock asks again after screen-off). */
    private static void screenOffAndOn(Application app) {
        // onReceive is called directly, and idling one second lets any delayed work it posted run.
        GoodLockReceiver receiver = new GoodLockReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Drains started-service intents in order, discarding those for other services. It returns the
     * first one for AllLockService, or null when the queue empties.
     */
    private static Intent nextAllLockCommand(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (AllLockService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Keeps only the AllLockFloatingView instances among all views added to the window manager.
     */
    private static List<AllLockFloatingView> floatingViews(ShadowWindowManagerImpl windows) {
        List<AllLockFloatingView> views = new ArrayList<>();
        for (View view : windows.getViews()) {
            if (view instanceof AllLockFloatingView) {
                views.add((AllLockFloatingView) view);
            }
        }
        return views;
    }

    /** Lock screen on in launcher type (this app is home), then its settings screen. */
    private static LockScreenSettingActivity openSettingAsHome() {
        return LockSettingTest.openSettingAsHome();
    }

    /**
     * The service is started before the voice lock is stored. The started-service list is then
     * cleared, so nextAllLockCommand sees only intents caused later by the test.
     */
    private static void registerVoiceLock() {
        LockScreenUtil.getInstance().startGoodLockService(RuntimeEnvironment.getApplication());
        AppDataMgr.getInstance().setLockValueVoice("open sesame", "en-US");
        AppDataMgr.getInstance().setLockValuePinNumber("1234");
        AppDataMgr.getInstance().setEnableVoiceLock(true);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    /** The speech recognizer the screen started hears {@code phrase}. */
    private static void hear(String phrase) {
        // Idling first lets the click create its recognizer. Ready-for-speech fires before
        // results, and the final idle lets the screen handle them.
        ShadowLooper.idleMainLooper();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(phrase)));
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        shadowOf(recognizer).triggerOnResults(results);
        ShadowLooper.idleMainLooper();
    }

    private static void typePin(Activity activity, String pin) {
        View keypad = activity.findViewById(R.id.keypad);
        typePin(keypad, pin);
    }

    /**
     * Each character indexes the id table by c - '0', so '7' clicks R.id.number_7; the PIN must
     * hold only digits. The 300 ms idle lets delayed checking of the entry run.
     */
    static void typePin(View keypad, String pin) {
        int[] ids = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
                R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};
        for (char c : pin.toCharArray()) {
            keypad.findViewById(ids[c - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
