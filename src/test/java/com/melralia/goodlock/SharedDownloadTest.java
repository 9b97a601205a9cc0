/*
 * Runs a wallpaper download from start to finish through DownloadServiceMgr and DownloadService
 * under Robolectric, with StubServer serving the image. Each test first enqueues an unrelated
 * earlier request, then starts the service with a DownloadData built the way the wallpaper screen
 * builds it. The test then acts as the system download manager: it writes the file or marks the
 * request failed, and broadcasts ACTION_DOWNLOAD_COMPLETE with the row's id. The checks follow the
 * app's status broadcasts and the download and wallpaper rows in DBMgr's database. The server runs
 * for the whole class, and the database and cached profile are reset before each test.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.melralia.goodlock.data.DownloadData;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.service.DownloadService;
import com.melralia.goodlock.stubserver.StubServer;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DownloadServiceMgr;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** DownloadService through DownloadServiceMgr: a store wallpaper from the server lands in the app's folder. */
@RunWith(RobolectricTestRunner.class)
public class SharedDownloadTest {

    @BeforeClass
    public static void startServer() {
        StubServer.getInstance().start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.getInstance().stop();
    }

    /** A new install: DBMgr keeps its open database in statics, and AppDataMgr the profile read from it. */
    @Before
    public void freshDatabase() {
        // A new database for each test means lookups by member, type and product id find only the
        // row this test created.
        TestSupport.freshDatabase();
        // The cached profile is dropped so the launch reads it from the new database instead of
        // keeping one from an earlier test.
        AppDataMgr.getInstance().setProfile(null);
    }

    @Test
    public void wallpaperDownloadLandsInAppFolderAndItsRowFollows() throws Exception {
        TestSupport.launchToLockScreen();
        Application app = RuntimeEnvironment.getApplication();
        // Services started during the launch are discarded, so getNextStartedService below returns
        // the intent that startDownloadService starts.
        shadowOf(app).clearStartedServices();
        List<String> broadcasts = new ArrayList<>();
        // Each status broadcast is recorded in the order it arrives, and the whole list is
        // compared at the end, so an extra or out-of-order action fails the test.
        IntentFilter filter = new IntentFilter("action_status_start_download");
        filter.addAction("action_status_success_download");
        filter.addAction("action_status_success_final");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_EXPORTED);

        // The device's download manager numbers downloads from 1 (the shadow from 0): an earlier one takes 0.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // This request is never completed. It only takes id 0, so the wallpaper's request gets 1,
        // and the shadow then holds two requests.
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:1/earlier.bin")));

        // As the wallpaper screen sends it.
        DownloadData data = new DownloadData();
        data.setProductType("wallpaper");
        data.setProductId(101);
        data.setUrl(NetworkConstants.getServerUrl() + "/upload/wallpaper/wp_1.png");
        data.setMemberId(AppDataMgr.getInstance().getLoginMemberId());
        // startDownloadService only starts the service. The intent is taken from the shadow
        // application and run in a service built here, with start flags 0 and start id 1.
        DownloadServiceMgr.getInstance().startDownloadService(app, "action_download_start", data);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        // Idling the main looper runs the work the service posted there before the checks read the
        // shadow and the database.
        ShadowLooper.idleMainLooper();

        ShadowDownloadManager shadowManager = shadowOf(manager);
        // Two requests: the earlier one and the wallpaper's.
        assertEquals(2, shadowManager.getRequestCount());
        // The row is found by member, type and product id. Its id is then used as the download
        // manager's request id, so the test depends on the row storing the id that enqueue
        // returned.
        long id = DBMgr.getInstance().getDBConnector().getDownloadDBConnector()
                .getItem(AppDataMgr.getInstance().getLoginMemberId(), "wallpaper", 101).getId();
        DownloadManager.Request request = shadowManager.getRequest(id);
        // The title is the app name, one space, then the text of the first decoration tab.
        assertEquals(app.getString(R.string.app_name) + " " + app.getString(R.string.lockscreen_decoration_tab1_txt),
                shadowOf(request).getTitle().toString());
        // Until the download is reported complete, the row's status stays 0.
        assertEquals(0, DBMgr.getInstance().getDBConnector().getDownloadDBConnector().getItem(id).getStatus());

        // The system's download manager fetches the file into the destination the app chose, then reports it.
        File file = new File(shadowOf(request).getDestination().getPath());
        // The destination the app chose lies under Android/data/<package>/wallpaper.
        assertTrue(file.getPath().contains("Android/data/" + app.getPackageName() + "/wallpaper"));
        // The shadow writes no file, so the test creates the folder and writes the bytes it
        // fetches from the request's URL on StubServer.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the same id, which the app's receiver uses to find both
        // the request and the row.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();

        // Exactly three actions, in this order: start, file downloaded, then final success.
        assertEquals(List.of("action_status_start_download", "action_status_success_download", "action_status_success_final"), broadcasts);
        DownloadData row = DBMgr.getInstance().getDBConnector().getDownloadDBConnector().getItem(id);
        // After a successful completion the row's status becomes 10, and its local filename is the
        // file written above.
        assertEquals(10, row.getStatus());
        assertEquals(file.getAbsolutePath(), row.getLocalFilename());
        WallpaperDBData wallpaper = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector()
                .getItem("wallpaper", 101, AppDataMgr.getInstance().getLoginMemberId());
        // The wallpaper row for product 101 points at the same file.
        assertEquals(file.getAbsolutePath(), wallpaper.getWallpaperImgPath());
        // Byte-for-byte comparison with the source file that StubServer serves from
        // stubs/stubserver-data.
        assertArrayEquals(Files.readAllBytes(new File("stubs/stubserver-data/upload/wallpaper/wp_1.png").toPath()),
                Files.readAllBytes(new File(wallpaper.getWallpaperImgPath()).toPath()));
    }

    @Test
    public void wallpaperDownloadThatEndsFailedIsReportedAsFailed() {
        TestSupport.launchToLockScreen();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        List<String> broadcasts = new ArrayList<>();
        // Only the success and failure actions are registered, so the single-item list below shows
        // a failure with no success before it.
        IntentFilter filter = new IntentFilter("action_status_success_download");
        filter.addAction("action_status_fail_download");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_EXPORTED);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:1/earlier.bin")));

        DownloadData data = new DownloadData();
        data.setProductType("wallpaper");
        data.setProductId(102);
        data.setUrl(NetworkConstants.getServerUrl() + "/upload/wallpaper/wp_2.png");
        data.setMemberId(AppDataMgr.getInstance().getLoginMemberId());
        DownloadServiceMgr.getInstance().startDownloadService(app, "action_download_start", data);
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        long id = DBMgr.getInstance().getDBConnector().getDownloadDBConnector()
                .getItem(AppDataMgr.getInstance().getLoginMemberId(), "wallpaper", 102).getId();

        // The system's download manager gives up on it, then reports it as complete.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        // This is the same completion broadcast as in the first test. Only the request's status
        // differs, and no file is written.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("action_status_fail_download"), broadcasts);
        // A failed download leaves status 16 in the row.
        assertEquals(16, DBMgr.getInstance().getDBConnector().getDownloadDBConnector().getItem(id).getStatus());
    }
}
