/*
 * Checks that GoodLock.db comes out at schema version 33 both from a fresh install and from an
 * upgrade, and that the favourite-app move copies rows into the app table. Each test opens the
 * database through GoodLockDBHelper and then reads rows back with raw SQL, using the count and
 * tables helpers at the bottom. The upgrade test first builds a version-24 file by hand. It
 * creates the current schema with DBMgr, drops the later tables, stamps the file as version 24 and
 * closes it. Reopening it through the helper then has to run every later step.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.FavoriteSite;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.db.GoodLockDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** GoodLock.db: a fresh install builds version 33 with its default rows; an older file is stepped forward. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Every table the version-33 schema must hold. The tests check them with containsAll, so any
     * extra table in sqlite_master, Android's own included, does not fail them.
     */
    private static final String[] LIVE_TABLES = {"Notification", "MusicPlayList", "Music", "Weather",
            "Emergency_contact", "widget", "mini_home_widget", "FavoriteSite", "SearchKeyword", "Favorite_App",
            "Favorite_Contact", "contact_group", "contact", "app_group", "app", "org_contact", "org_contact_child",
            "White_App", "profile", "wallpaper", "download", "random_wallpaper", "notice", "quick_menu",
            "measure_station", "glide_signature", "memo", "viewer", "bus_station", "bus_route"};

    @Test
    public void freshInstallCreatesEveryTableAndDefaultRows() {
        Context app = RuntimeEnvironment.getApplication();
        // The helper opens the file and builds the schema if needed, so the version and the tables
        // can be read straight after.
        SQLiteDatabase db = new GoodLockDBHelper(app).getReadableDatabase();
        assertEquals(33, db.getVersion());
        assertTrue(tables(db).containsAll(java.util.Arrays.asList(LIVE_TABLES)));

        // Default rows (English locale: no bus mini-home widget, three favourite sites).
        DBMgr dbMgr = DBMgr.getInstance();
        ArrayList<WidgetData> widgets = dbMgr.getWidgetDBConnector().getItems(db);
        // Seven widget rows, of which the next line expects six to be enabled, so exactly one
        // default widget starts disabled.
        assertEquals(7, widgets.size());
        assertEquals(6, count(db, "SELECT * FROM widget WHERE enable=1"));
        assertEquals(4, count(db, "SELECT * FROM mini_home_widget"));
        ArrayList<FavoriteSite> sites = dbMgr.getFavoriteSiteDBConnector().getItems(db);
        assertEquals(3, sites.size());
        // getItems returns the sites in some fixed order, and this checks that the first of them
        // is named "Good Lock".
        assertEquals("Good Lock", sites.get(0).getName());
        assertEquals(3, count(db, "SELECT * FROM quick_menu WHERE type='default'"));
        db.close();
    }

    @Test
    public void upgradeFromVersion24RunsEveryLaterStep() {
        Context app = RuntimeEnvironment.getApplication();
        java.io.File file = app.getDatabasePath("GoodLock.db");
        // Starts from no file at all, so nothing left by another test leaks into the hand-built
        // version-24 state.
        SQLiteDatabase.deleteDatabase(file);
        // openOrCreateDatabase on a File does not create the missing folders, so they are made
        // here first.
        file.getParentFile().mkdirs();
        // A version-24 file: the tables of that time with their default rows.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Builds the current schema and its default rows. The loop below then removes what a
        // version-24 file did not have.
        DBMgr.getInstance().createTables(old);
        DBMgr.getInstance().insertDefaultData(app, old);
        // Drops the tables added after version 24. Music is dropped too, so it can be recreated
        // below in its older shape.
        for (String table : new String[]{"quick_menu", "measure_station", "glide_signature", "memo", "viewer",
                "bus_station", "bus_route", "Music"}) {
            old.execSQL("DROP TABLE " + table);
        }
        // Removes the widget row at order_index Integer.MAX_VALUE. The upgrade must add it back,
        // as the assertion after the upgrade checks.
        old.delete("widget", "order_index=?", new String[]{String.valueOf(Integer.MAX_VALUE)});
        // The older Music table has no order_index column. The upgrade has to add one.
        old.execSQL("CREATE TABLE Music (_id INTEGER, album_id INTEGER, album_name TEXT, artist_name TEXT,"
                + " music_title TEXT, music_path TEXT, play_list_id INTEGER)");
        old.execSQL("INSERT INTO MusicPlayList (_id, title) VALUES (7, 'mine')");
        // Two songs in playlist 7. After the upgrade they must carry order_index 0 and 1, one
        // each, as the checks below expect.
        old.execSQL("INSERT INTO Music (_id, music_title, play_list_id) VALUES (11, 'a', 7), (12, 'b', 7)");
        // Marks the file as version 24, so that opening it through the helper runs the upgrade
        // steps from 25 to 33.
        old.setVersion(24);
        // Closed so that the helper opens the file again on its own.
        old.close();

        SQLiteDatabase db = new GoodLockDBHelper(app).getWritableDatabase();
        assertEquals(33, db.getVersion());
        assertTrue(tables(db).containsAll(java.util.Arrays.asList(LIVE_TABLES)));
        assertEquals(3, count(db, "SELECT * FROM quick_menu"));
        // After the upgrade, exactly one mini-home widget sits at order_index 100.
        assertEquals(1, count(db, "SELECT * FROM mini_home_widget WHERE order_index=100"));
        assertEquals(1, count(db, "SELECT * FROM widget WHERE order_index=" + Integer.MAX_VALUE));
        assertEquals(1, count(db, "SELECT * FROM Music WHERE order_index=0 AND play_list_id=7"));
        assertEquals(1, count(db, "SELECT * FROM Music WHERE order_index=1 AND play_list_id=7"));
        db.close();
    }

    @Test
    public void favoriteAppsMoveToTheAppTableWithTheirNames() {
        Context app = RuntimeEnvironment.getApplication();
        // Deleted first, so the helper builds a fresh file with its default rows before the
        // favourite is inserted.
        SQLiteDatabase.deleteDatabase(app.getDatabasePath("GoodLock.db"));
        SQLiteDatabase db = new GoodLockDBHelper(app).getWritableDatabase();
        db.execSQL("INSERT INTO Favorite_App (app_name, package_name, class_name) VALUES"
                + " ('Notes', 'com.example.notes', 'com.example.notes.Main')");

        DBMgr.getInstance().getFavoriteAppDBConnector().moveToAppTable(app, db);

        try (Cursor c = db.rawQuery("SELECT app_name, package_name, class_name FROM app", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Notes", c.getString(0));
            assertEquals("com.example.notes", c.getString(1));
            assertEquals("com.example.notes.Main", c.getString(2));
            // Only the one favourite is in the app table, so the fresh defaults put no rows there.
            assertEquals(1, c.getCount());
        }
        db.close();
    }

    /**
     * Returns how many rows the query yields, taken from the cursor's count. try-with-resources
     * closes the cursor.
     */
    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    /**
     * Collects the names of every table in sqlite_master into a set. Only membership is checked,
     * so order and duplicates do not matter.
     */
    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }
}
