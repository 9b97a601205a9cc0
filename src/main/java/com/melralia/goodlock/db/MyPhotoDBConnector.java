/*
 * Stores a list of apps in the SQLite table My_photo and reads it back as AppInfo objects.
 * createTable works on a database handle the caller supplies and leaves it open. addItems, both
 * deleteItem overloads, deleteItems and getItems each open their own handle through openDatabase
 * and release it with closeDatabase in a finally block, so beyond the table existing they need no
 * call order. Failures are printed or logged and swallowed rather than thrown, so callers get a
 * partial or empty result instead of an exception.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class MyPhotoDBConnector extends BaseDBConnector {

    private static final String logTag = MyPhotoDBConnector.class.getSimpleName();

    public static final String TABLE_NAME = "My_photo";
    public static final String COLUMN_ROWID = "file_name";
    public static final String COLUMN_APP_NAME = "app_name";
    public static final String COLUMN_CLASS_NAME = "class_name";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_ICON_IMAGE = "icon_image";
    public static final String COLUMN_IS_DOWNLOAD = "isDownload";
    public static final String COLUMN_IS_EXTERNAL = "isExternal";

    /**
     * Copies one cursor row into a new AppInfo, so the cursor must already sit on a row. If a
     * column is absent, getColumnIndex gives -1 and the getter throws. The catch then returns the
     * object with only the fields set before the failure.
     */
    private AppInfo readAppInfo(Cursor cursor) {
        AppInfo appInfo = new AppInfo();

        try {
            appInfo.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ROWID)));
            appInfo.mAppName = cursor.getString(cursor.getColumnIndex(COLUMN_APP_NAME));
            appInfo.mAppPackge = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));
            appInfo.mClassName = cursor.getString(cursor.getColumnIndex(COLUMN_CLASS_NAME));

            // The boolean columns hold 1 or 0 after addItems stores a Java boolean, so any
            // positive value reads back as true.
            appInfo.mIsDownloadApp = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DOWNLOAD)) > 0 ? true : false;
            appInfo.mIsExternalApp = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_EXTERNAL)) > 0 ? true : false;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    public void createTable(SQLiteDatabase db) {
        try {
            // There is no IF NOT EXISTS clause, so running this on a database that already has the
            // table raises SQLException, which is logged and ignored.
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE ");
            builder.append(TABLE_NAME);
            builder.append(" ( ");
            // file_name is the integer rowid key. AUTOINCREMENT keeps SQLite from reusing ids of
            // deleted rows, even after deleteItems empties the table.
            builder.append(COLUMN_ROWID);
            builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT,"); // 공통 primary key
            builder.append(COLUMN_APP_NAME);
            builder.append(" TEXT,");
            builder.append(COLUMN_PACKAGE_NAME);
            builder.append(" TEXT,");
            builder.append(COLUMN_CLASS_NAME);
            builder.append(" TEXT,");
            builder.append(COLUMN_ICON_IMAGE);
            builder.append(" BLOB,");
            builder.append(COLUMN_IS_DOWNLOAD);
            builder.append(" BOOLEAN ,");
            builder.append(COLUMN_IS_EXTERNAL);
            builder.append(" BOOLEAN");
            builder.append(");");
            db.execSQL(builder.toString());

        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(logTag, "== SQLException : " + e.getMessage());
        }

    }

    public void addItems(ArrayList<AppInfo> apps) {
        try {
            // All inserts share one handle but no transaction, so each row is committed on its
            // own. A failed insert is only logged and the loop goes on. An exception, such as
            // toString on a null mAppName, stops the loop and leaves the earlier rows in place.
            SQLiteDatabase db = openDatabase(true);
            for (AppInfo info : apps) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_APP_NAME, info.mAppName.toString());
                values.put(COLUMN_PACKAGE_NAME, info.mAppPackge);
                values.put(COLUMN_CLASS_NAME, info.mClassName);
                values.put(COLUMN_IS_DOWNLOAD, info.mIsDownloadApp);
                values.put(COLUMN_IS_EXTERNAL, info.mIsExternalApp);
                long id = db.insert(TABLE_NAME, null, values);

                if (id == -1) {
                    Logger.e(logTag, "DB insert error appName: " + info.mAppName);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            closeDatabase();
        }
    }

    public void deleteItem(String packageName) {
        try {
            SQLiteDatabase db = openDatabase(true);
            // Removes every row with this package name. String.valueOf turns a null name into the
            // text "null", which matches only rows that store that text.
            db.delete(TABLE_NAME, COLUMN_PACKAGE_NAME + "=?", new String[]{String.valueOf(packageName)});

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            closeDatabase();
        }
    }

    public ArrayList<AppInfo> getItems() {
        Cursor cursor = null;
        ArrayList<AppInfo> list = new ArrayList<>();
        try {
            SQLiteDatabase db = openDatabase(false);
            // Reads all columns sorted by app name A to Z. An empty table or any error returns an
            // empty list, never null.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_APP_NAME + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    list.add(readAppInfo(cursor));
                } while (cursor.moveToNext()); //반복문을 추가해서 cursor에 있는 내용을 전부 다 가져온다.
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

    public void deleteItem(long rowId) {
        try {
            SQLiteDatabase db = openDatabase(true);
            // Deletes at most one row, since the id is the primary key.
            db.delete(TABLE_NAME, COLUMN_ROWID + "=?", new String[]{String.valueOf(rowId)});

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            closeDatabase();
        }
    }

    public void deleteItems() {
        try {
            SQLiteDatabase db = openDatabase(true);
            db.delete(TABLE_NAME, null, null);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            closeDatabase();
        }
    }


}
