/*
 * Keeps posted notifications (id, package, title, text, icon bytes, time) in the SQLite table
 * Notification and reads the newest back as NotificationData. createTable uses the caller's
 * handle. addItem, deleteItem, deleteItems and getItems each open a handle, close it in finally
 * and swallow errors after printing them. The table has no primary key, so the same notification
 * id and package can be stored more than once.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.NotificationData;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class NotificationDBConnector extends BaseDBConnector {

    private static final String logTag = NotificationDBConnector.class.getSimpleName();


    public static final String TABLE_NAME = "Notification";
    public static final String COLUMN_NOTIFICATION_ID = "notification_id";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TEXT = "text";
    public static final String COLUMN_NOTIFICATION_ICON = "notification_icon";
    public static final String COLUMN_TIME = "time";

    /**
     * setId receives the stored notification id, not SQLite's rowid. On a read error the partly
     * filled object is returned.
     */
    private NotificationData readNotificationData(Cursor cursor) {
        NotificationData data = new NotificationData();

        try {
            data.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_NOTIFICATION_ID)));
            data.setPackageName(cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME)));
            data.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
            data.setText(cursor.getString(cursor.getColumnIndex(COLUMN_TEXT)));
            data.setNotiIcon(cursor.getBlob(cursor.getColumnIndex(COLUMN_NOTIFICATION_ICON)));
            data.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public void createTable(SQLiteDatabase db) {
        try {
            // There is no IF NOT EXISTS clause, so calling this when the table exists raises
            // SQLException, which is logged and dropped.
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE ");
            builder.append(TABLE_NAME);
            builder.append(" ( ");
            builder.append(COLUMN_NOTIFICATION_ID);
            builder.append(" INTEGER,");
            builder.append(COLUMN_PACKAGE_NAME);
            builder.append(" TEXT,");
            builder.append(COLUMN_TITLE);
            builder.append(" TEXT,");
            builder.append(COLUMN_TEXT);
            builder.append(" TEXT,");
            builder.append(COLUMN_NOTIFICATION_ICON);
            builder.append(" BLOB,");
            builder.append(COLUMN_TIME);
            builder.append(" INTEGER");
            builder.append(");");
            db.execSQL(builder.toString());

        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(logTag, "== SQLException : " + e.getMessage());
        }

    }

    public void addItem(NotificationData noti) {
        try {
            SQLiteDatabase db = openDatabase(true);
            ContentValues values = new ContentValues();
            values.put(COLUMN_NOTIFICATION_ID, noti.getId());
            values.put(COLUMN_PACKAGE_NAME, noti.getPackageName());
            // toString on the title and text throws if either is null. The catch then skips the
            // insert, and finally still closes the database.
            values.put(COLUMN_TITLE, noti.getTitle().toString());
            values.put(COLUMN_TEXT, noti.getText().toString());
            // The icon goes into the BLOB column as raw bytes; a null array stores NULL.
            values.put(COLUMN_NOTIFICATION_ICON, noti.getNotiIcon());
            values.put(COLUMN_TIME, noti.getTime());

            long id = db.insert(TABLE_NAME, null, values);
            if (id == -1) {
                Logger.e(logTag, "DB insert error notification");
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            closeDatabase();
        }
    }

    /**
     * Removes every row of this package carrying this notification id, not just one.
     */
    public void deleteItem(long id, String packageName) {
        // Both conditions must hold, so a row with the same id under another package is kept.
        try {
            SQLiteDatabase db = openDatabase(true);
            db.delete(TABLE_NAME, COLUMN_NOTIFICATION_ID + "=? AND " + COLUMN_PACKAGE_NAME + "=?", new String[]{String.valueOf(id), packageName});

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            closeDatabase();
        }
    }

    public void deleteItems() {
        try {
            SQLiteDatabase db = openDatabase(true);
            // Clears every stored notification; the table itself stays.
            db.delete(TABLE_NAME, null, null);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            closeDatabase();
        }
    }

    // Returns at most the three most recent notifications
    public ArrayList<NotificationData> getItems() {
        Cursor cursor = null;
        ArrayList<NotificationData> list = new ArrayList<>();
        try {
            SQLiteDatabase db = openDatabase(false);
            // Rows are sorted newest first. On an empty result moveToFirst returns false, so an
            // empty table yields an empty list without entering the loop.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_TIME + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The size check runs before each add, so with five rows the loop stores rows
                    // one to three and breaks on the fourth. Rows with equal time come in no fixed
                    // order.
                    if (list.size() >= 3) {
                        break;
                    }
                    list.add(readNotificationData(cursor));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }
        return list;
    }

}
