/*
 * Covers what the lock screen opens on launch and where notification taps lead.
 * SharedpreferenceUtils values set before launch decide the notice. With lock screen on and the
 * first-launch flag set, the B-type deletion notice (request 1054) appears and then leads to
 * settings. With the deletion flag already set, the all-lock update notice appears once. Two faked
 * home activities make the lock screen ask, with request 1101, which launcher to use after unlock.
 * Push messages and the foreground service notification carry intents; each test replays them into
 * GatewayActivity or PendingIntentActivity and follows the next started screen.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.dialog.NoticeDialogActivity;
import com.melralia.goodlock.dialog.SelectHomeAfterUnlockLauncherDialogActivity;
import com.melralia.goodlock.service.GoodLockService;
import com.melralia.goodlock.service.MyFirebaseMessagingService;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.SharedpreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/** Notices and entry points around the lock screen: update notices, home after unlock, push and notification taps. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenNoticeTest {

    @Test
    public void updateFromBTypeVersionShowsDeletionNoticeThatLeadsToSettings() {
        // Puts the lock screen in normal mode with the overlay permission and the service started,
        // as after an earlier install.
        lockScreenTurnedOn();
        SharedpreferenceUtils.getInstance().setValue("IS_FIRST_LAUNCH", Boolean.TRUE); // an older version ran
        GoodLockActivity lock = TestSupport.launchToLockScreen();

        ShadowActivity.IntentForResult notice = shadowOf(lock).getNextStartedActivityForResult();
        // The notice is started for a result, so the lock screen can react to the user's answer.
        assertEquals(LockscreenBTypeDeleteInfoActivity.class.getName(), notice.intent.getComponent().getClassName());
        assertEquals(1054, notice.requestCode);
        LockscreenBTypeDeleteInfoActivity info = Robolectric.buildActivity(LockscreenBTypeDeleteInfoActivity.class,
                notice.intent).setup().get();
        info.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        // Separately built activities are not linked by Robolectric, so the notice's OK is
        // delivered to the lock screen by hand.
        shadowOf(lock).receiveResult(notice.intent, Activity.RESULT_OK, null);
        assertEquals(LockScreenSettingActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        // After handling that result, the deletion notice is recorded as seen under this key.
        assertTrue(SharedpreferenceUtils.getInstance().getBooleanValue("is_first_launch_delete_b_type_version"));
    }

    @Test
    public void updateShowsAllLockNoticeOnce() {
        SharedpreferenceUtils.getInstance().setValue("IS_FIRST_LAUNCH", Boolean.TRUE);
        // The deletion notice is marked as already seen, leaving only the all-lock notice; the
        // lock screen run type is not set here.
        SharedpreferenceUtils.getInstance().setValue("is_first_launch_delete_b_type_version", Boolean.TRUE);
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        NoticeDialogActivity notice = TestSupport.openNext(lock);
        TextView title = notice.findViewById(R.id.title_msg_txt);
        assertEquals(notice.getString(R.string.notice_all_lock_update_txt1), title.getText().toString());
        notice.findViewById(R.id.ok_btn_txt).performClick();
        assertTrue(notice.isFinishing());

        // A second launch with the same preferences starts nothing, so the notice is shown once.
        GoodLockActivity again = TestSupport.launchToLockScreen();
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void goodLockAsLauncherAsksWhichHomeOpensAfterUnlock() {
        Application app = RuntimeEnvironment.getApplication();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Two home activities answer ACTION_MAIN with CATEGORY_HOME: one in this app's own package
        // and one other launcher.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, homeInfo(app.getPackageName(), FakeLockScreen.class.getName()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, homeInfo("com.example.launcher", "com.example.launcher.Home"));

        GoodLockActivity lock = TestSupport.launchToLockScreen();
        ShadowActivity.IntentForResult ask = shadowOf(lock).getNextStartedActivityForResult();
        assertEquals(1101, ask.requestCode);
        SelectHomeAfterUnlockLauncherDialogActivity dialog = Robolectric.buildActivity(
                SelectHomeAfterUnlockLauncherDialogActivity.class, ask.intent).setup().get();
        ListView list = dialog.findViewById(R.id.listView);
        // Three rows are header, the other launcher and footer; this app's own home entry is not
        // listed.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(null, 1, 1); // the one other launcher, between header and footer

        // The dialog's result code and intent are handed back to the lock screen, which stores the
        // chosen package and activity names.
        shadowOf(lock).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals("com.example.launcher",
                SharedpreferenceUtils.getInstance().getStringValue("use_launcher_package_name_after_release_lock"));
        assertEquals("com.example.launcher.Home",
                SharedpreferenceUtils.getInstance().getStringValue("use_launcher_activity_name_after_release_lock"));
    }

    @Test
    public void pushLinkOpensTheWidgetStoreTabThroughGateway() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        Bundle push = new Bundle();
        push.putString("title", "New widgets");
        push.putString("body", "Three new clocks");
        // linkType selects the destination; the widget store link needs no value, so linkValue is
        // empty.
        push.putString("linkType", "goodlock_widget_store");
        push.putString("linkValue", "");
        // onMessageReceived is called on a created service instead of going through Firebase
        // delivery; RemoteMessage is built straight from the bundle.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));

        Notification shown = lastNotification();
        // getSavedIntent yields the intent inside the PendingIntent, so a tap is replayed by
        // building the target activity with it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        GatewayActivity gateway = Robolectric.buildActivity(GatewayActivity.class, tap).setup().get();
        // The gateway finishes at once after forwarding to the lock screen.
        assertTrue(gateway.isFinishing());
        Intent toLock = shadowOf(gateway).getNextStartedActivity();
        assertEquals(GoodLockActivity.class.getName(), toLock.getComponent().getClassName());

        GoodLockActivity linked = Robolectric.buildActivity(GoodLockActivity.class, toLock).setup().get();
        Intent decoration = shadowOf(linked).getNextStartedActivity();
        assertEquals(LockScreenDecorationActivity.class.getName(), decoration.getComponent().getClassName());
        // link_type travels from the push through the gateway and lock screen to the decoration
        // screen.
        assertEquals("goodlock_widget_store", decoration.getStringExtra("link_type"));
    }

    @Test
    public void pushLinkToAnAppMissingWithNoStoreClosesTheGateway() {
        TestSupport.launchToLockScreen();
        Bundle push = new Bundle();
        push.putString("title", "New reader");
        push.putString("body", "Try the reader");
        push.putString("linkType", "other_app");
        // The link value holds two parts joined by "|".
        push.putString("linkValue", "com.example.reader.OPEN|com.example.reader");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));

        Intent tap = shadowOf(lastNotification().contentIntent).getSavedIntent();
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
        // nothing resolves. Here nothing is registered, and the gateway is still expected to
        // finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // neither the app nor a store is installed
        GatewayActivity gateway = Robolectric.buildActivity(GatewayActivity.class, tap).setup().get();
        assertTrue(gateway.isFinishing());
    }

    @Test
    public void tapOnTheOlderOfTwoPushNoticesOpensItsOwnLink() {
        TestSupport.launchToLockScreen();
        MyFirebaseMessagingService messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle first = new Bundle();
        first.putString("title", "New widgets");
        first.putString("linkType", "goodlock_widget_store");
        first.putString("linkValue", "");
        messaging.onMessageReceived(new RemoteMessage(first));
        // The older notification is captured before the second message is posted, so its intent is
        // read after the newer notice exists.
        Notification older = lastNotification();
        Bundle second = new Bundle();
        second.putString("title", "New reader");
        second.putString("linkType", "other_app");
        second.putString("linkValue", "com.example.reader.OPEN|com.example.reader");
        messaging.onMessageReceived(new RemoteMessage(second));

        Intent tap = shadowOf(older.contentIntent).getSavedIntent();
        GatewayActivity gateway = Robolectric.buildActivity(GatewayActivity.class, tap).setup().get();
        Intent toLock = shadowOf(gateway).getNextStartedActivity();
        // The tap on the older notice must still carry the first link, so the second notice must
        // not replace its intent's extras.
        assertEquals("goodlock_widget_store", toLock.getStringExtra("link_type"));
    }

    @Test
    public void tapOnTheServiceNotificationBringsTheLockScreen() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.grantAllPermissions();
        lockScreenTurnedOn();
        // lockScreenTurnedOn recorded a start of GoodLockService; that intent is replayed into a
        // built service with flags 0 and start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        GoodLockService service = Robolectric.buildService(GoodLockService.class, start).create().startCommand(0, 1).get();
        Notification foreground = shadowOf(service).getLastForegroundNotification();

        Intent tap = shadowOf(foreground.contentIntent).getSavedIntent();
        // The foreground notification's tap opens PendingIntentActivity, which must forward to the
        // lock screen and finish.
        PendingIntentActivity pending = Robolectric.buildActivity(PendingIntentActivity.class, tap).setup().get();
        assertTrue(pending.isFinishing());
        assertEquals(GoodLockActivity.class.getName(),
                shadowOf(pending).getNextStartedActivity().getComponent().getClassName());
    }

    /** The lock screen was turned on in an earlier run, as the intro's start button does. */
    private static void lockScreenTurnedOn() {
        // Overlay drawing is reported as granted.
        ShadowSettings.setCanDrawOverlays(true); // the permission the lock screen asks for was granted then
        AppDataMgr.getInstance().setLockscreenRunType(Constants.LockScreenState.NormalType.toString());
        // Under Robolectric, this only records the service start intent in the shadow application,
        // where a test can pick it up.
        LockScreenUtil.getInstance().startGoodLockService(RuntimeEnvironment.getApplication());
    }

    private static Notification lastNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<Notification> all = shadowOf(manager).getAllNotifications();
        // Takes the last entry of the shadow's list; an empty list throws
        // IndexOutOfBoundsException.
        return all.get(all.size() - 1);
    }

    private static ResolveInfo homeInfo(String packageName, String activityName) {
        // Only package and activity names are filled in, together with an application info
        // carrying the package name; label, icon and priority keep their defaults.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }
}
