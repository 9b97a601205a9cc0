/*
 * Opens the app's SQLite file through SQLiteOpenHelper at schema version 33 and builds or migrates
 * its tables by calling DBMgr and the table connectors. On a new file, onCreate makes the tables
 * and default rows in one transaction. On an older file, onUpgrade runs each migration step from
 * the stored version upward. On every open, onOpen turns on foreign key enforcement. The helper
 * passes its own db to each step, as with FavoriteSiteDBConnector.addColumnOrderIndex and
 * GlideSignatureDBConnector.createTable, so the steps share its transaction.
 */
package com.melralia.goodlock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

public class GoodLockDBHelper extends SQLiteOpenHelper {
    private static final String logTag = "GoodLockDBHelper";

    /**
     * Kept for the create and upgrade steps that need a Context.
     */
    private Context context;

    public GoodLockDBHelper(Context context) {
        // A file stored at a lower version goes through onUpgrade, and SQLiteOpenHelper records 33
        // once onUpgrade returns.
        super(context, "GoodLock.db", null, 33);
        this.context = context;
    }

    /**
     * Foreign key constraints go on as the file opens, before any other thread holds a connection: switched on
     * later (openDatabase in write mode), they throw while a background read is running.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * Runs on a file with no schema. If any step throws, the exception is printed and swallowed,
     * and endTransaction runs without setTransactionSuccessful, so nothing this call wrote is
     * committed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d(logTag, "onCreate()");

        try {
            db.beginTransaction();
            // Tables come first so the default rows inserted next have somewhere to go.
            DBMgr.getInstance().createTables(db);
            DBMgr.getInstance().insertDefaultData(context, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The cases have no break on purpose. Starting at oldVersion, every later step runs in order;
     * from 28, for example, the steps for 28 through 32 all run. Everything shares one
     * transaction, so one failing step rolls back the whole upgrade, and the exception is printed
     * and rethrown so the open fails.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logger.d(logTag, "kht onUpgrade() oldVersion: " + oldVersion + " , newVersion: " + newVersion);
        try {
            db.beginTransaction();
            // Each case holds the steps for upgrading from that version, and 12 and 14, like 26
            // and 27, share steps. An oldVersion with no case, such as 13, goes straight to
            // default and runs no step.
            switch (oldVersion) {
                case 1:
                    Logger.d(logTag, "create emergencyContact table");
                    DBMgr.getInstance().createEmergencyContactTables(db);
                case 2:
                    Logger.d(logTag, "create bookmark table");
                    DBMgr.getInstance().createBookmarkTables(db);
                case 3:
                    Logger.d(logTag, "create widget table");
                    DBMgr.getInstance().createWidgetTable(db);
                    DBMgr.getInstance().insertWidgetData(context, db);
                case 4:
                    Logger.d(logTag, "create miniHome widget table");
                    DBMgr.getInstance().createMiniHomeWidgetTable(db);
                    DBMgr.getInstance().insertMiniHomeWidgetData(context, db);
                case 5:
                    Logger.d(logTag, "Add widget - Flip Clock, Portrait Clock");
                    DBMgr.getInstance().insertAddedWidgetData(context, db);
                case 6:
                    Logger.d(logTag, "Create table - SearchKeyword");
                    // FavoriteSite must exist before the bookmark rows are moved into it, and the
                    // bookmark table is dropped only after that move.
                    DBMgr.getInstance().createFavoriteSiteTable(db);
                    DBMgr.getInstance().createSearchKeywordTable(db);

                    Logger.d(logTag, "Add minihome widget - FavoriteSite");
                    DBMgr.getInstance().insertAddedMiniHomeWidgetData(context, db);

                    Logger.d(logTag, "Data move -  move bookmark data to favorite site table, then drop bookmark table");
                    DBMgr.getInstance().moveBookmarkToFavoriteSiteTable(db);
                    DBMgr.getInstance().dropBookmarkTable(db);

                case 7:
                    Logger.d(logTag, "minihome favorite update to enable");
                    DBMgr.getInstance().enableMiniHomeWidget(db, "mini_home_widget_favorite");
                case 8:
                    Logger.d(logTag, "Add tables (contact_group, app_group, contact, app)");
                    DBMgr.getInstance().createConactAppGroupReferTable(db);

                    DBMgr.getInstance().getFavoriteContactDBConnector().moveToContactTable(context, db);
                    DBMgr.getInstance().getFavoriteAppDBConnector().moveToAppTable(context, db);
                    // Adds order_index to FavoriteSite and numbers its existing rows in _id order,
                    // on this db so the change is part of the upgrade transaction.
                    DBMgr.getInstance().getFavoriteSiteDBConnector().addColumnOrderIndex(context, db);

                    DBMgr.getInstance().insertAddedMiniHomeWidgetData(context, db);

                    Logger.d(logTag, "Previous favorite_contact, favorite_app data move to contact, app. - complete");
                case 9:
                    Logger.d(logTag, "Add table - org_contact, org_contact_child" );
                    DBMgr.getInstance().getDBConnector().getContactDBConnector().addColumnRandomColor(db);
                    DBMgr.getInstance().getDBConnector().getContactDBConnector().updateRandomColor(db);

                    DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().createTable(db);
                    DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().createTable(db);

                    DBMgr.getInstance().getDBConnector().getFavoriteContactDBConnector().moveToOrgContact(context, db);
                case 10:
                    DBMgr.getInstance().getFavoriteAppDBConnector().addColumnOrderIndex(db);
                    DBMgr.getInstance().getMiniHomeWidgetDBConnector().deleteItem(db, "mini_home_widget_contact_group");
                    DBMgr.getInstance().getMiniHomeWidgetDBConnector().deleteItem(db, "mini_home_widget_application_group");
                case 11:
                    DBMgr.getInstance().addFavoriteGoodLockSite(context, db);
                case 12:
                case 14:
                    DBMgr.getInstance().getDBConnector().getWhiteAppDBConnector().createTable(db);
                case 15:
                    DBMgr.getInstance().getDBConnector().getProfileDBConnector().createTable(db);
                    DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().createTable(db);
                    DBMgr.getInstance().getDBConnector().getDownloadDBConnector().createTable(db);
                case 16:
                    // Starting from 15 or earlier, the profile, wallpaper and download tables are
                    // created in step 15, dropped here and created again in step 18. Every path
                    // therefore ends with the tables step 18 builds.
                    DBMgr.getInstance().getDBConnector().getProfileDBConnector().dropTable(db);
                    DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().dropTable(db);
                    DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().dropTable(db);
                    DBMgr.getInstance().getDBConnector().getDownloadDBConnector().dropTable(db);
                case 17:
                    DBMgr.getInstance().getWidgetDBConnector()
                            .deleteItem(db, "widget_guide_page");
                    DBMgr.getInstance().getMiniHomeWidgetDBConnector()
                            .deleteItem(db, "mini_home_widget_wallpaper");
                case 18:
                    DBMgr.getInstance().getDBConnector().getProfileDBConnector().createTable(db);
                    DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().createTable(db);
                    DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().createTable(db);
                    DBMgr.getInstance().getDBConnector().getDownloadDBConnector().createTable(db);
                case 19:
                    DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().addColumnPhoneNumber(db);
                    DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().addColumnPhoneNumber(db);
                case 20:
                    DBMgr.getInstance().getDBConnector().getWidgetDBConnector().addColumnsFor21(context, db);
                    DBMgr.getInstance().getDBConnector().getMiniHomeWidgetDBConnector().addColumnsFor21(context, db);
                case 21:
                    DBMgr.getInstance().getDBConnector().getWidgetDBConnector().addColumnsFor22(db);
                case 22:
                    DBMgr.getInstance().getDBConnector().getWidgetDBConnector().addColumnsFor23(db);
                case 23:
                    DBMgr.getInstance().getDBConnector().getNoticeDBConnector().createTable(db);
                case 24:
                    DBMgr.getInstance().getDBConnector().getWidgetDBConnector().updateItemFor25(db);
                case 25:
                    DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().createTable(db);
                    DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().addDefaultItemFor26(db);
                case 26:
                case 27:
                    AppDataMgr.getInstance().setShowWeatherOnSloganArea(Utils.isKoreaLocation(context));
                    DBMgr.getInstance().getDBConnector().getMeasureStationDBConnector().createTable(db);
                case 28:
                    DBMgr.getInstance().getMusicDBConnector().addColumnOrderIndex(context, db);
                case 29:
                    DBMgr.getInstance().getDBConnector().getGlideSignatureDBConnector().createTable(db);
                case 30:
                    DBMgr.getInstance().getDBConnector().getMemoDBConnector().createTable(db);
                    DBMgr.getInstance().getDBConnector().getViewerDBConnector().createTable(db);

                    DBMgr.getInstance().insertMiniHomeMemo(context, db);
                case 31:
                    DBMgr.getInstance().getDBConnector().getBusStationDBConnector().createTable(db);
                    DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().createTable(db);

                    // The bus mini-home entry is added only when Utils.isKorean(context) is true,
                    // so upgraded files can differ by device. The bus tables above are created
                    // either way.
                    if (Utils.isKorean(context)) {
                        DBMgr.getInstance().insertMiniHome(context, db, "mini_home_widget_bus");
                    }
                case 32:
                    // An upgrade from 32 runs only this step.
                    DBMgr.getInstance().insertNoWidget(context, db);
                default:
                    break;
            }
            // Reached only when every step returned without throwing. It marks the single
            // transaction to commit at endTransaction.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }
}
