/*
 * Robolectric tests cover the app lock. They set a password and security question and then change
 * them, unlock with the password, fall back to the question, and hit a lockout after repeated
 * wrong answers. They also cover emergency contacts, the update notice, the time lock's alarm and
 * the check service. Each screen is built by start(), which aims the given intent at the class and
 * runs the activity through setup. Screens opened by others are reached with TestSupport.openNext,
 * and their results are delivered by hand with receiveResult. State lives in singletons
 * (SharedpreferenceUtils, AppLockUtil, AppLockSharedPrefUtils, DBMgr), so each test first sets the
 * values it relies on.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralia.goodlock.appLock.AppLockScreenActivity;
import com.melralia.goodlock.appLock.EmergencyContactActivity;
import com.melralia.goodlock.appLock.EmergencyContactAddActivity;
import com.melralia.goodlock.appLock.LockSettingActivity;
import com.melralia.goodlock.appLock.LockSettingSettingActivity;
import com.melralia.goodlock.appLock.LockSettingStepActivity;
import com.melralia.goodlock.appLock.QuestionActivity;
import com.melralia.goodlock.appLock.QuestionFailActivity;
import com.melralia.goodlock.appLock.QuestionOkDialogActivity;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.dialog.DeleteDialogActivityV2;
import com.melralia.goodlock.service.AppLockService;
import com.melralia.goodlock.service.GoodLockCheckService;
import com.melralia.goodlock.service.GoodLockService;
import com.melralia.goodlock.util.AppLockSharedPrefUtils;
import com.melralia.goodlock.util.AppLockUtil;
import com.melralia.goodlock.util.SharedpreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** App lock screens of the other version, each started by intent as Android would. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * Index i holds the view id of digit i, so '3' - '0' = 3 selects R.id.number_3.
     */
    private static final int[] DIGITS = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
            R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass keeps the intent's extras and aims it at the requested type; setup drives the
        // activity through its lifecycle up to visible.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Clicks are not followed by looper idling, so each check of the typed digits must happen
     * during the clicks themselves.
     */
    private static void typeOnKeypad(Activity screen, String digits) {
        for (char c : digits.toCharArray()) {
            screen.findViewById(R.id.keypad).findViewById(DIGITS[c - '0']).performClick();
        }
    }

    private static String message(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    /** Goes through LockSettingStepActivity: password, its confirmation, question and answer, no e-mail. */
    private static void setUpSteps(LockSettingStepActivity step, String pw, String question, String answer) {
        // One input field takes each step in turn: the password, its confirmation, then the
        // question with the answer in its own field. The fourth OK passes the e-mail step empty.
        EditText input = step.findViewById(R.id.step_input_et);
        input.setText(pw);
        step.findViewById(R.id.ok_btn).performClick();
        input.setText(pw);
        step.findViewById(R.id.ok_btn).performClick();
        input.setText(question);
        ((EditText) step.findViewById(R.id.step_answer_et)).setText(answer);
        step.findViewById(R.id.ok_btn).performClick();
        step.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
    }

    private static List<String> startedServices(Application app) {
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            // Explicit intents are listed by class name and implicit ones by action, so both kinds
            // can be looked up in one list.
            names.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        return names;
    }

    /** The time lock's alarm, or null; GoodLockCheckService keeps a repeating check alarm beside it. */
    private static ShadowAlarmManager.ScheduledAlarm lockAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The alarm is recognized by its saved intent's action because the check service's
            // repeating alarm is scheduled alongside it.
            if ("action_lock_start_by_alarm".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void passwordAndQuestionAreSetThenThePasswordIsChanged() {
        Application app = RuntimeEnvironment.getApplication();
        SharedpreferenceUtils prefs = SharedpreferenceUtils.getInstance();
        // Setting the cover flag to false is what makes the app lock start GoodLockCheckService
        // itself, as checked after setup.
        prefs.setValue("IS_RUN_COVER_STAR", Boolean.FALSE);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        // One installed package with a label, an icon and a launcher activity gives the app list
        // exactly one entry.
        PackageInfo chatApp = new PackageInfo();
        chatApp.packageName = "com.example.chat";
        chatApp.applicationInfo = new ApplicationInfo();
        chatApp.applicationInfo.packageName = chatApp.packageName;
        chatApp.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(chatApp);
        shadowOf(app.getPackageManager()).setApplicationIcon(chatApp.packageName, new ColorDrawable(Color.BLUE));
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, launcher);

        LockSettingActivity setting = start(LockSettingActivity.class, new Intent());
        setting.findViewById(R.id.app_lock_run_btn).performClick();
        LockSettingStepActivity step = TestSupport.openNext(setting);
        setUpSteps(step, "2580", "First pet?", "Rex");
        // The step screen's result is handed back by hand so the setting screen can apply the new
        // lock.
        shadowOf(setting).receiveResult(step.getIntent(), Activity.RESULT_OK, null);

        assertEquals("2580", prefs.getStringValue("lock_screen_pw"));
        assertEquals("First pet?", prefs.getStringValue("security_question"));
        assertEquals("Rex", prefs.getStringValue("security_answer"));
        assertTrue(AppLockUtil.getInstance().isInitLockSetting());
        assertTrue(prefs.getBooleanValue("is_app_lock_enable"));
        // With the lock screen off, the app lock keeps its own watcher running.
        assertTrue(startedServices(app).contains(GoodLockCheckService.class.getName()));

        // The list of installed apps loads; tapping one locks it.
        ListView apps = setting.findViewById(R.id.app_list);
        // The app list fills later, so the test polls until the adapter exists and holds the
        // single app.
        TestSupport.waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 1);
        // Clicking position 0 marks "com.example.chat" as locked in AppLockSharedPrefUtils.
        apps.performItemClick(null, 0, 0);
        assertEquals(Boolean.TRUE, AppLockSharedPrefUtils.getInstance().getLockedApps().get("com.example.chat"));

        LockSettingSettingActivity settings = start(LockSettingSettingActivity.class,
                new Intent().putExtra("is_from_app_lock_detail", true));
        settings.findViewById(R.id.lock_setting_setting_change_pw_btn).performClick();
        step = TestSupport.openNext(settings);
        // A confirmation that differs sends the user back to the first step.
        EditText input = step.findViewById(R.id.step_input_et);
        // "1379" then "1111" form a mismatching confirmation.
        input.setText("1379");
        step.findViewById(R.id.ok_btn).performClick();
        input.setText("1111");
        step.findViewById(R.id.ok_btn).performClick();
        assertEquals(app.getString(R.string.lock_setting_step_pw_mismatch_msg), message(step, R.id.step_msg_txt));
        // After the mismatch the flow is back at its first step, so setUpSteps can run the whole
        // sequence and overwrite the password and question.
        setUpSteps(step, "1379", "Street?", "Main");
        assertEquals("1379", prefs.getStringValue("lock_screen_pw"));
        assertEquals("Street?", prefs.getStringValue("security_question"));
    }

    @Test
    public void lockScreenLetsTheRightPasswordThroughAndRefusesAWrongOne() {
        Application app = RuntimeEnvironment.getApplication();
        SharedpreferenceUtils.getInstance().setValue("lock_screen_pw", "4826");
        // Lockout is cleared with a zero lock time so the keypad accepts entries.
        AppLockUtil.getInstance().setLockLock(false);
        AppLockUtil.getInstance().setLockLockTime(0L);

        AppLockScreenActivity lock = start(AppLockScreenActivity.class, new Intent());
        typeOnKeypad(lock, "4827");
        assertFalse(lock.isFinishing());
        // After one wrong four-digit entry, the message is the format string filled with 1.
        assertEquals(app.getString(R.string.app_lock_input_pw_one_txt2, 1), message(lock, R.id.input_pw_msg_txt));

        typeOnKeypad(lock, "4826");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    @Test
    public void forgottenPasswordGoesToTheQuestionWhichLocksAfterFiveWrongAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        SharedpreferenceUtils prefs = SharedpreferenceUtils.getInstance();
        prefs.setValue("lock_screen_pw", "4826");
        prefs.setValue("security_question", "First pet?");
        prefs.setValue("security_answer", "Rex");
        AppLockUtil.getInstance().setLockLock(false);
        AppLockUtil.getInstance().setLockLockTime(0L);
        // Bound in this process, the app lock service hands its own binder back, as Android does.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppLockService.class),
                Robolectric.setupService(AppLockService.class).onBind(null));

        // The fifth wrong password opens the question.
        AppLockScreenActivity lock = start(AppLockScreenActivity.class, new Intent());
        // Each "0000" is one full wrong entry; the fifth finishes the lock screen and opens
        // QuestionActivity.
        for (int i = 0; i < 5; i++) {
            typeOnKeypad(lock, "0000");
        }
        assertTrue(lock.isFinishing());
        QuestionActivity question = TestSupport.openNext(lock);
        assertEquals("First pet?", message(question, R.id.app_lock_question_txt));

        // The right answer offers to change the password or decide later.
        EditText answer = question.findViewById(R.id.app_lock_answer_et_txt);
        answer.setText("Rex");
        question.findViewById(R.id.ok_btn).performClick();
        Intent ok = shadowOf(question).getNextStartedActivity();
        assertEquals(QuestionOkDialogActivity.class.getName(), ok.getComponent().getClassName());
        // A dialog result carrying "question_ok_after" makes the question screen finish with
        // RESULT_OK without changing the password.
        shadowOf(question).receiveResult(ok, Activity.RESULT_OK, new Intent().putExtra("question_ok_type", "question_ok_after"));
        assertTrue(question.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(question).getResultCode());

        // Five wrong answers lock the password entry for a minute.
        question = start(QuestionActivity.class, new Intent());
        answer = question.findViewById(R.id.app_lock_answer_et_txt);
        // The lowercase "rex" counts as wrong against the stored "Rex", so case matters.
        answer.setText("rex");
        // Four wrong submissions (i from 1 to 4) leave the message filled with 1. The fifth opens
        // QuestionFailActivity and sets the lockout.
        for (int i = 1; i < 5; i++) {
            question.findViewById(R.id.ok_btn).performClick();
        }
        assertEquals(app.getString(R.string.app_lock_question_msg_one_txt2, 1), message(question, R.id.question_msg_txt));
        question.findViewById(R.id.ok_btn).performClick();
        QuestionFailActivity fail = TestSupport.openNext(question);
        assertTrue(AppLockUtil.getInstance().isLockLcok());

        // While locked out, even the right password does not finish the screen.
        lock = start(AppLockScreenActivity.class, new Intent());
        typeOnKeypad(lock, "4826");
        assertFalse(lock.isFinishing());

        // Advancing the clock 61 seconds passes the one-minute lockout, and the fail screen
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(fail.isFinishing());
    }

    @Test
    public void emergencyContactIsAddedAndRemoved() {
        // The count is taken first because the database may already hold contacts, so every later
        // check is relative to it.
        int before = DBMgr.getInstance().getEmergencyContactList().size();
        EmergencyContactActivity list = start(EmergencyContactActivity.class,
                new Intent().putExtra("is_from_app_lock_detail", true));
        ListView contacts = list.findViewById(R.id.contact_list);

        list.findViewById(R.id.contact_add_btn).performClick();
        EmergencyContactAddActivity add = TestSupport.openNext(list);
        ((EditText) add.findViewById(R.id.name_et)).setText("Mom");
        add.findViewById(R.id.ok_btn).performClick();
        assertFalse(add.isFinishing()); // no number, nothing saved
        ((EditText) add.findViewById(R.id.number_et)).setText("01012345678");
        add.findViewById(R.id.ok_btn).performClick();
        // The add screen's result is handed back so the list reloads from the database.
        shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        assertEquals(before + 1, DBMgr.getInstance().getEmergencyContactList().size());
        assertEquals(before + 1, contacts.getAdapter().getCount());

        // In edit mode the new contact's row sits at index before, after the existing ones, and
        // carries the delete button.
        list.findViewById(R.id.contact_edit_btn).performClick();
        View row = contacts.getAdapter().getView(before, null, contacts);
        assertEquals("01012345678", ((TextView) row.findViewById(R.id.number_txt)).getText().toString());
        row.findViewById(R.id.delete_btn).performClick();
        DeleteDialogActivityV2 delete = TestSupport.openNext(list);
        // Tapping the dialog's delete area confirms; its result, handed back, removes the contact
        // from the database and the list.
        delete.findViewById(R.id.delete_layout).performClick();
        shadowOf(list).receiveResult(delete.getIntent(), shadowOf(delete).getResultCode(), null);
        assertEquals(before, DBMgr.getInstance().getEmergencyContactList().size());
        assertEquals(before, contacts.getAdapter().getCount());
    }

    @Test
    public void updateNoticeOpensTheAppLockSettings() {
        UpdateActivity update = start(UpdateActivity.class, new Intent());
        update.findViewById(R.id.setting_touch_area).performClick();
        assertEquals(LockSettingActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        assertTrue(update.isFinishing());
    }

    @Test
    public void timeLockAlarmTurnsIntoDirectLockThroughTheCheckReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        AppLockUtil util = AppLockUtil.getInstance();
        // The test starts from direct lock with a 30-minute alarm time applied only once.
        util.setLockType("lock_type_directly");
        util.setAlarmTime(30 * 60 * 1000L);
        util.setApplyAlwaysLockTime(false);
        // The check service is created first so its repeating check alarm and receiver exist
        // before the time lock is chosen.
        Robolectric.buildService(GoodLockCheckService.class).create();

        LockSettingSettingActivity settings = start(LockSettingSettingActivity.class, new Intent());
        // The time is taken before the click, so a trigger of at least before plus 1,800,000 ms
        // shows the alarm was set a full 30 minutes ahead.
        long before = System.currentTimeMillis();
        settings.findViewById(R.id.lock_setting_setting_time_lock_layout).performClick();
        assertEquals("lock_type_time", util.getLockType());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(lockAlarm(alarms).getTriggerAtMs() >= before + 30 * 60 * 1000L);
        // The remaining time must fall within (0, 1,800,000] ms once the alarm is set.
        assertTrue(util.getRemainAppLockTime() > 0 && util.getRemainAppLockTime() <= 30 * 60 * 1000L);

        // The alarm reaches GoodLockCheckReceiver, which turns a one-time time lock into direct lock.
        app.sendBroadcast(new Intent("action_lock_start_by_alarm"));
        ShadowLooper.idleMainLooper();
        assertEquals("lock_type_directly", util.getLockType());
        // After the revert to direct lock, the remaining-time text is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.time_lock_remain_time_txt).getVisibility());

        // Chosen again and set to apply always, the time lock stays when the alarm comes.
        settings.findViewById(R.id.lock_setting_setting_time_lock_layout).performClick();
        ((CheckBox) settings.findViewById(R.id.apply_one_check_box)).setChecked(false);
        // With the apply-once box unchecked, the time lock applies always, so the same broadcast
        // leaves the lock type unchanged.
        app.sendBroadcast(new Intent("action_lock_start_by_alarm"));
        ShadowLooper.idleMainLooper();
        assertEquals("lock_type_time", util.getLockType());

        settings.findViewById(R.id.lock_setting_setting_directly_lock_layout).performClick();
        assertEquals("lock_type_directly", util.getLockType());
        // Choosing direct lock cancels the time lock's alarm.
        assertNull(lockAlarm(alarms));
    }

    @Test
    public void releasingTheAppLockCancelsTheTimeLockChosenInItsSettings() {
        Application app = RuntimeEnvironment.getApplication();
        AppLockUtil util = AppLockUtil.getInstance();
        util.setInitLockSetting(true);
        util.setLockType("lock_type_directly");
        util.setAlarmTime(30 * 60 * 1000L);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        LockSettingActivity setting = start(LockSettingActivity.class, new Intent());
        setting.findViewById(R.id.app_lock_run_btn).performClick();
        LockSettingSettingActivity settings = start(LockSettingSettingActivity.class,
                new Intent().putExtra("is_from_app_lock_detail", true));
        settings.findViewById(R.id.lock_setting_setting_time_lock_layout).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Choosing the time lock from the detail settings schedules the alarm.
        assertNotNull(lockAlarm(alarms));

        settings.finish();
        setting.findViewById(R.id.app_lock_release_btn).performClick();
        // Releasing the app lock from the list screen cancels the pending time-lock alarm.
        assertNull(lockAlarm(alarms));
    }

    @Test
    public void timeNewlyPickedOnTheLockScreenIsSavedWithTheRightPassword() {
        AppLockUtil util = AppLockUtil.getInstance();
        SharedpreferenceUtils.getInstance().setValue("lock_screen_pw", "4826");
        util.setLockLock(false);
        util.setLockLockTime(0L);
        util.setLockType("lock_type_time");
        util.setAlarmTime(30 * 60 * 1000L);
        // Index 1 is the stored choice before the screen changes it.
        util.setLockTimeIndex(1);
        util.setApplyAlwaysLockTime(false);

        AppLockScreenActivity lock = start(AppLockScreenActivity.class, new Intent());
        // Direct lock is tapped, then time lock twice, then the two-hour option. These choices are
        // saved only once the right password is typed.
        lock.findViewById(R.id.direct_lock_btn).performClick();
        lock.findViewById(R.id.time_lock_btn).performClick();
        lock.findViewById(R.id.time_lock_btn).performClick();
        lock.findViewById(R.id.lock_time_2_hour_txt).performClick();
        typeOnKeypad(lock, "4826");

        assertTrue(lock.isFinishing());
        assertEquals("lock_type_time", util.getLockType());
        // Two hours is 2 × 60 × 60 × 1000 = 7,200,000 ms, stored with index 3.
        assertEquals(2 * 60 * 60 * 1000L, util.getAlarmTime());
        assertEquals(3, util.getLockTimeIndex());
    }

    @Test
    public void checkServiceRestartsTheLockScreenAndLeavesAnOffAppLockAlone() {
        Application app = RuntimeEnvironment.getApplication();
        // With the cover flag on, starting the check service also starts GoodLockService and
        // schedules itself again.
        SharedpreferenceUtils.getInstance().setValue("IS_RUN_COVER_STAR", Boolean.TRUE);
        AppLockUtil.getInstance().setAppLockOn(false);
        shadowOf(app).clearStartedServices();

        Robolectric.buildService(GoodLockCheckService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        List<String> started = startedServices(app);
        assertTrue(started.contains(GoodLockService.class.getName()));
        assertTrue(started.contains(GoodLockCheckService.class.getName()));

        // This version keeps the app lock switched off (AppLockUtil.isEnableAppLock()), so screen
        // events start nothing and lock nothing.
        shadowOf(app).clearStartedServices();
        // Sending the broadcasts reaches every registered receiver, unlike calling onReceive
        // directly.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertTrue(startedServices(app).isEmpty());
        // The app-lock-on flag stays false after the screen events.
        assertFalse(SharedpreferenceUtils.getInstance().getBooleanValue("is_app_lock_on"));
    }
}
