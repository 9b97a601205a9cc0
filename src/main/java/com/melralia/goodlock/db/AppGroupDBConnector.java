/*
 * Stores app groups (name, image path, display order, creation time) in the app_group table. When
 * listing them, it attaches each group's app rows and summed badge count through DBMgr and the app
 * connector. Public methods open the shared database, do their work and close it in finally,
 * printing exceptions instead of throwing. Writes that change rows send Add, Delete, Update or
 * UpdateAll to listeners. deleteItem(long), deleteItems and addItem with a caller's handle notify
 * nobody.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.AppData;
import com.melralia.goodlock.data.AppGroupData;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class AppGroupDBConnector extends BaseDBConnector {

    public static final String TABLE_NAME = "app_group";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_IMAGE_PATH = "image_path";
    public static final String COLUMN_ORDER_INDEX = "order_index";
    public static final String COLUMN_CREATE_TIME = "create_time";
    private static final String TAG = "AppGroupDBConnector";


    /**
     * The app table's foreign key refers to this table's _id, so deleting a group here also
     * deletes its app rows on a connection with foreign keys on.
     */
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        StringBuilder createQuery = new StringBuilder();
        createQuery.append("CREATE TABLE ")
                .append(TABLE_NAME)
                .append(" ( ")
                .append(COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(COLUMN_NAME + " TEXT,")
                .append(COLUMN_IMAGE_PATH + " TEXT,")
                .append(COLUMN_ORDER_INDEX + " INTEGER,")
                .append(COLUMN_CREATE_TIME + " INTEGER);");

        try {
            sqLiteDatabase.execSQL(createQuery.toString());
        } catch (android.database.SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * _id is left for SQLite to assign. create_time is written only here, on insert.
     */
    private ContentValues toContentValues(AppGroupData appGroupData) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME, appGroupData.getName());
        values.put(COLUMN_IMAGE_PATH, appGroupData.getImagePath());
        values.put(COLUMN_ORDER_INDEX, appGroupData.getOrderIndex());
        values.put(COLUMN_CREATE_TIME, appGroupData.getCreateTime());

        return values;
    }

    /**
     * Expects a cursor positioned on a row. A failed column read is caught, leaving the remaining
     * fields at their defaults.
     */
    private AppGroupData cursorToAppGroupData(Cursor cursor) {
        AppGroupData appGroupData = new AppGroupData();

        try {
            appGroupData.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            appGroupData.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            appGroupData.setImagePath(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_PATH)));
            appGroupData.setOrderIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_INDEX)));
            appGroupData.setCreateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appGroupData;
    }

    /**
     * Deletes by id without notifying. With foreign keys on, the group's app rows go with it.
     */
    public void deleteItem(long id) {
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase(BaseDBConnector.WRITE_MODE);
            String whereClause = COLUMN_ID + "=?";
            String[] whereArgs = new String[]{String.valueOf(id)};
            sqLiteDatabase.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns true only when a row was deleted and Delete was sent. No matching row or an
     * exception gives false, and closeDatabase still runs on each return path.
     */
    public boolean deleteItem(AppGroupData appGroupData) {
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase(BaseDBConnector.WRITE_MODE);
            String whereClause = COLUMN_ID + "=?";
            String[] whereArgs = new String[]{String.valueOf(appGroupData.getId())};
            int deleteCount = sqLiteDatabase.delete(TABLE_NAME, whereClause, whereArgs);
            if(deleteCount > 0) {
                notify(NotifyType.Delete, appGroupData);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }

    public void deleteItems() {
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase(BaseDBConnector.WRITE_MODE);
            sqLiteDatabase.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Writes name, image path and order index but never create_time. Returns the number of rows
     * changed: 0 for an unknown id, or -1 when an exception came before the update. Update is sent
     * only when a row changed.
     */
    public int updateItem(AppGroupData appGroupData) {
        int result = -1;
        try {
            String whereClause = COLUMN_ID + "=?";
            String[] whereArgs = new String[]{String.valueOf(appGroupData.getId())};
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME, appGroupData.getName());
            values.put(COLUMN_IMAGE_PATH, appGroupData.getImagePath());
            values.put(COLUMN_ORDER_INDEX, appGroupData.getOrderIndex());
            result = db.update(TABLE_NAME, values, whereClause, whereArgs);
            Logger.d(TAG, "Update result is " + result);
            if (result > 0) {
                notify(NotifyType.Update, appGroupData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        return result;
    }

    /**
     * Updates every group in one transaction and commits only if each update matched a row;
     * otherwise all roll back. The returned value is the last update's count, not a total, so
     * three groups give 1, and an empty list gives -1 while still committing and notifying.
     */
    public int updateItems(ArrayList<AppGroupData> appGroupDataArrayList) {
        int result = -1;
        SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
        try {
            db.beginTransaction();
            int resultCount = 0;
            for (AppGroupData appGroupData : appGroupDataArrayList) {
                String whereClause = COLUMN_ID + "=?";
                String[] whereArgs = new String[]{String.valueOf(appGroupData.getId())};
                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME, appGroupData.getName());
                values.put(COLUMN_IMAGE_PATH, appGroupData.getImagePath());
                values.put(COLUMN_ORDER_INDEX, appGroupData.getOrderIndex());
                result = db.update(TABLE_NAME, values, whereClause, whereArgs);
                Logger.d(TAG, "Update result is " + result);
                if (result > 0) {
                    resultCount++;
                }
            }
            if (resultCount == appGroupDataArrayList.size()) {
                Logger.d(TAG, "Update success");
                db.setTransactionSuccessful();
                // UpdateAll carries a new, empty AppGroupData rather than the changed list, so
                // listeners get no changed values from it.
                notify(NotifyType.UpdateAll, new AppGroupData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            closeDatabase();
        }
        return result;
    }

    /**
     * Returns groups sorted by order_index. For each row it loads the group's apps and their badge
     * total; getBadgeCount opens and closes the database again while this cursor is still open.
     * The total is summed by package name across all groups, as AppDBConnector.getBadgeCount does.
     */
    public ArrayList<AppGroupData> getItems() {
        ArrayList<AppGroupData> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ORDER_INDEX + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppGroupData appGroupData = cursorToAppGroupData(cursor);
                    ArrayList<AppData> appList = DBMgr.getInstance().getAppDataList(appGroupData.getId());
                    appGroupData.setAppDataList(appList);
                    appGroupData.setBadgeCount(
                            DBMgr.getInstance().getAppDBConnector().getBadgeCount(appList)
                    );
                    list.add(appGroupData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * Sets the new id on the object and sends Add only when insert returned a positive row id.
     * Returns -1 on an exception.
     */
    public long addItem(AppGroupData appGroupData) {
        long rowId = -1;
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase(BaseDBConnector.WRITE_MODE);
            rowId = sqLiteDatabase.insert(TABLE_NAME, null, toContentValues(appGroupData));
            Logger.d(TAG, "insert result is " + rowId);
            if (rowId > 0) {
                appGroupData.setId(rowId);
                notify(NotifyType.Add, appGroupData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        } finally {
            closeDatabase();
        }
        return rowId;
    }

    /**
     * Runs the same insert on the caller's handle with no open, close or notify, so it can run
     * inside a transaction the caller holds.
     */
    public long addItem(SQLiteDatabase sqLiteDatabase, AppGroupData appGroupData) {
        long rowId = -1;
        try {
            rowId = sqLiteDatabase.insert(TABLE_NAME, null, toContentValues(appGroupData));
            Logger.d(TAG, "insert result is " + rowId);
            if (rowId > 0) {
                appGroupData.setId(rowId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
        return rowId;
    }
}
