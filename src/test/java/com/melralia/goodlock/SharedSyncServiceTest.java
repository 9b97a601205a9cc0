/*
 * Exercises GoodLockSyncService actions on a launched lock screen: deleting favourite apps and
 * contacts, marking random wallpapers as shown, and creating random wallpapers from a selection.
 * The LockScreenUtil calls are expected to start the service, and runStartedService takes the
 * started intent and runs it in a service built here. The creation action is sent directly, and
 * the test waits for its success broadcast. Helpers insert apps, contacts and wallpaper rows
 * through DBMgr's connectors, and the checks read those rows back.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.data.RandomWallpaperData;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.DBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.service.GoodLockSyncService;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** GoodLockSyncService runs the background actions its callers send. */
@RunWith(RobolectricTestRunner.class)
public class SharedSyncServiceTest {

    @Test
    public void deleteAndShownActionsChangeTheDatabase() {
        TestSupport.launchToLockScreen();
        Application app = RuntimeEnvironment.getApplication();
        DBConnector db = DBMgr.getInstance().getDBConnector();
        // After this, runStartedService reads exactly the intent that the next LockScreenUtil call
        // starts.
        shadowOf(app).clearStartedServices();

        // Mini home: two favourite apps, the user removes one.
        ArrayList<AppInfo> apps = new ArrayList<>();
        apps.add(app("Mail", "com.example.mail"));
        apps.add(app("Maps", "com.example.maps"));
        db.getFavoriteAppDBConnector().addItems(apps);
        // The delete is given rows read back from the database, not the objects built above.
        ArrayList<AppInfo> stored = db.getFavoriteAppDBConnector().getItems();
        // subList returns a List view, so it is copied into an ArrayList for the call. Only the
        // first stored app is passed.
        LockScreenUtil.startDeleteApp(app, new ArrayList<>(stored.subList(0, 1)));
        runStartedService(app);
        // One app remains, and it is the second one stored.
        assertEquals(stored.get(1).getAppPackge(), db.getFavoriteAppDBConnector().getItems().get(0).getAppPackge());
        assertEquals(1, db.getFavoriteAppDBConnector().getItems().size());

        // Mini home: two contacts, the user removes one (by its contact id).
        db.getOrgContactDBConnector().addItem(contact(11, "Ann"));
        db.getOrgContactDBConnector().addItem(contact(12, "Bob"));
        // A newly built object, not a stored row, is passed. The check below shows that contact 11
        // was removed and 12 kept.
        LockScreenUtil.startDeleteContact(app, new ArrayList<>(Collections.singletonList(contact(11, "Ann"))));
        runStartedService(app);
        ArrayList<OrgContactData> contacts = db.getOrgContactDBConnector().getItems();
        assertEquals(1, contacts.size());
        assertEquals(12, contacts.get(0).getContactId());

        // Random wallpapers: the lock screen shows the last unshown one; a new round starts with it counted.
        long member = AppDataMgr.getInstance().getLoginMemberId();
        RandomWallpaperData first = randomWallpaper(1001, member);
        RandomWallpaperData last = randomWallpaper(1002, member);
        // Before the action, first is already marked shown and saved; last is then passed with
        // true.
        first.setShown(true);
        db.getRandomWallpaperDBConnector().updateItem(first);
        LockScreenUtil.getInstance().startSaveRandomWallpaperShown(app, last, true);
        runStartedService(app);
        // Every row of the member is checked: only last is shown, and first's flag has been
        // cleared.
        for (RandomWallpaperData item : db.getRandomWallpaperDBConnector().getItems(member)) {
            assertEquals(item.getWallpaperRowId() == last.getWallpaperRowId(), item.isShown());
        }
    }

    @Test
    public void createRandomWallpaperMakesFilteredImagesAndReportsSuccess() {
        TestSupport.launchToLockScreen();
        Application app = RuntimeEnvironment.getApplication();
        long member = AppDataMgr.getInstance().getLoginMemberId();
        // A one-element array lets the anonymous receiver set a flag, because captured locals must
        // be effectively final.
        final boolean[] done = {false};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = true;
            }
        }, new IntentFilter("success_wallpaper_creation"), Context.RECEIVER_NOT_EXPORTED);

        // As the random wallpaper screen sends it.
        ArrayList<WallpaperDBData> selected = new ArrayList<>();
        selected.add(wallpaper(2001, member));
        Intent intent = new Intent(app, GoodLockSyncService.class);
        intent.setAction("create_random_wallpaper");
        intent.putParcelableArrayListExtra("selected_wallpaper_list", selected);
        // An empty applied list means no earlier random wallpapers are passed in.
        intent.putParcelableArrayListExtra("applied_wallpaper_list", new ArrayList<RandomWallpaperData>());
        intent.putExtra("filter_type", "gradation_black");
        // The service is built from this intent directly instead of through a LockScreenUtil call.
        Robolectric.buildService(GoodLockSyncService.class, intent).create().startCommand(0, 1);
        // waitFor polls until the "success_wallpaper_creation" broadcast has been received.
        TestSupport.waitFor(() -> done[0]);

        ArrayList<RandomWallpaperData> created = DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getItems(member);
        // One selected wallpaper gives one random wallpaper row. Its image and blurred image exist
        // as files, and it starts out not shown.
        assertEquals(1, created.size());
        assertTrue(new File(created.get(0).getImagePath()).isFile());
        assertTrue(new File(created.get(0).getBlurImagePath()).isFile());
        assertFalse(created.get(0).isShown());
    }

    /**
     * Fails if the next started service is not GoodLockSyncService, then runs that intent with
     * start flags 0 and start id 1.
     */
    private static void runStartedService(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GoodLockSyncService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GoodLockSyncService.class, started).create().startCommand(0, 1);
    }

    private static AppInfo app(String name, String packageName) {
        // The AppInfo gets the package name and, as its second argument, the package name plus
        // ".Main".
        AppInfo info = new AppInfo(packageName, packageName + ".Main");
        info.setAppName(name);
        return info;
    }

    private static OrgContactData contact(long contactId, String name) {
        OrgContactData contact = new OrgContactData();
        contact.setContactId(contactId);
        contact.setName(name);
        contact.setRandomColor("#3366cc");
        return contact;
    }

    private static WallpaperDBData wallpaper(long wallpaperId, long member) {
        WallpaperDBData wallpaper = new WallpaperDBData();
        wallpaper.setType("wallpaper");
        wallpaper.setWallpaperId(wallpaperId);
        wallpaper.setWallpaperImgUrl("drawable://" + R.drawable.default_wallpaper);
        wallpaper.setMemberId(member);
        // The row is inserted as it is built, so callers get an object that is already stored.
        DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().addItem(wallpaper);
        return wallpaper;
    }

    private static RandomWallpaperData randomWallpaper(long wallpaperId, long member) {
        RandomWallpaperData random = new RandomWallpaperData();
        // A wallpaper row is inserted first, then the random wallpaper row that holds it.
        random.setWallpaper(wallpaper(wallpaperId, member));
        random.setMemberId(member);
        DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().addItem(random);
        return random;
    }
}
