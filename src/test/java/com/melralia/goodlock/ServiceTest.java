/*
 * Checks the app's background components under Robolectric, each test starting from a database
 * reset beforehand. The services and receiver are built or called directly, and what they start,
 * post or store is read back from Robolectric's shadows and from DBMgr. Notifications reach
 * NotificationService as StatusBarNotification objects made by posted, where only the package name
 * and flags vary.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.melralia.goodlock.data.AppData;
import com.melralia.goodlock.data.AppGroupData;
import com.melralia.goodlock.data.NotificationData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.receiver.GoodLockReceiver;
import com.melralia.goodlock.service.GoodLockService;
import com.melralia.goodlock.service.MyFirebaseMessagingService;
import com.melralia.goodlock.service.NotificationService;
import com.melralia.goodlock.util.LockScreenUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The background parts: the lock service and its receiver, boot, push notices, notification counts. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Before
    public void freshDatabase() {
        // Each test writes groups, apps or notifications, so the reset keeps one test's rows out
        // of another's counts.
        TestSupport.freshDatabase();
    }

    @Test
    public void lockServiceRunsInForegroundAndScreenOffOpensLockScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow application only records the start intent; the test then builds the service
        // itself from it.
        LockScreenUtil.getInstance().startGoodLockService(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GoodLockService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1, running the service's start path so
        // it enters the foreground.
        GoodLockService service = Robolectric.buildService(GoodLockService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast before the screen-off flag and the started
        // activity are read.
        ShadowLooper.idleMainLooper();
        assertTrue(LockScreenUtil.getInstance().isScreenOff());
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(GoodLockActivity.class.getName(), lock.getComponent().getClassName());
    }

    @Test
    public void bootAndUpdateRestartTheServiceOnlyWhenLockIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Before startGoodLockService has run, boot starts no service.
        new GoodLockReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        LockScreenUtil.getInstance().startGoodLockService(app);
        // Clears the start made by startGoodLockService, so the next started service read below is
        // the receiver's.
        shadowOf(app).clearStartedServices();
        new GoodLockReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(GoodLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A package replace restarts the service the same way boot does.
        new GoodLockReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(GoodLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pushShowsNoticeWhoseLinkOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The push arrives as a start intent to the messaging service, with title, body and link
        // type as extras.
        Intent push = new Intent(app, MyFirebaseMessagingService.class);
        push.putExtra("title", "New widgets");
        push.putExtra("body", "Three new clocks");
        push.putExtra("linkType", "goodlock_widget_store");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New widgets", notice.extras.getString(Notification.EXTRA_TITLE));
        // The content intent is a PendingIntent; its saved intent shows which activity a tap on
        // the notice would open.
        Intent gateway = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(GatewayActivity.class.getName(), gateway.getComponent().getClassName());

        // Building GatewayActivity from that intent must pass the link type on as link_type to the
        // lock screen and finish the gateway.
        GatewayActivity activity = Robolectric.buildActivity(GatewayActivity.class, gateway).setup().get();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodLockActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("goodlock_widget_store", opened.getStringExtra("link_type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void postedNotificationsCountOnTheirAppBadge() {
        AppGroupData group = new AppGroupData();
        group.setName("Work");
        // addAppGroupData returns the new group's id, under which the mail app is then stored.
        long groupId = DBMgr.getInstance().addAppGroupData(group);
        AppData mail = new AppData();
        mail.setPackageName("com.example.mail");
        mail.setClassName("com.example.mail.Main");
        mail.setAppName("Mail");
        ArrayList<AppData> apps = new ArrayList<>();
        apps.add(mail);
        DBMgr.getInstance().addAppDataList(groupId, apps);

        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // Two plain notifications and one ongoing one are posted for the same package; the
        // expected badge count of 2 means the ongoing one is not counted.
        service.onNotificationPosted(posted("com.example.mail", 0));
        service.onNotificationPosted(posted("com.example.mail", 0));
        service.onNotificationPosted(posted("com.example.mail", Notification.FLAG_ONGOING_EVENT));

        assertEquals(2, DBMgr.getInstance().getAppDataList(groupId).get(0).getBadgeCount());
    }

    @Test
    public void removedNotificationDropsOnlyTheStoredRowOfItsOwnApp() {
        // Both rows use id 1 and differ only in package, so the test tells apart a removal by
        // package from one by id alone.
        for (String packageName : new String[]{"com.example.mail", "com.example.chat"}) {
            NotificationData stored = new NotificationData();
            stored.setId(1);
            stored.setPackageName(packageName);
            stored.setTitle("New message");
            stored.setText("Hello");
            DBMgr.getInstance().addNotification(stored);
        }

        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // The removed notification carries id 1 and the mail package, as built by posted.
        service.onNotificationRemoved(posted("com.example.mail", 0));

        ArrayList<NotificationData> left = DBMgr.getInstance().getNotificationDatas();
        assertEquals(1, left.size());
        assertEquals("com.example.chat", left.get(0).getPackageName());
    }

    /**
     * Builds a notification from packageName, used also as the op package, with id 1, no tag, uid
     * and pid 0, the current user, the given flags and the current time as post time.
     */
    private static StatusBarNotification posted(String packageName, int flags) {
        Notification notification = new Notification();
        notification.flags = flags;
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
