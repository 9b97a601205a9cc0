/*
 * Stores app entries (name, package, class, badge count) as rows of the app table, each tied to an
 * app_group row by app_group_id, and reports changes to listeners held by BaseDBConnector. Each
 * public method opens the shared database with openDatabase and releases it with closeDatabase in
 * a finally block. Exceptions are printed rather than thrown, so callers get an empty list, 0 or
 * no change. Multi-row writes on the connector's own handle run in one transaction that commits
 * only when every insert succeeded. The overload taking an SQLiteDatabase leaves opening, closing
 * and transactions to its caller.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.AppData;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class AppDBConnector extends BaseDBConnector {

    public static final String TABLE_NAME = "app";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_APP_NAME = "app_name";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_CLASS_NAME = "class_name";
    public static final String COLUMN_BADGE_COUNT = "badge_count";
    public static final String COLUMN_APP_GROUP_ID = "app_group_id";
    private static final String TAG = "AppDBConnector";


    /**
     * The foreign key removes a group's app rows when the group is deleted, but SQLite enforces it
     * only on a connection where setPragmaForeignKeyOn has run. A failing CREATE is logged and not
     * rethrown, so the caller cannot tell the table is missing.
     */
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        StringBuilder createQuery = new StringBuilder();
        createQuery.append("CREATE TABLE ")
                .append(TABLE_NAME)
                .append(" ( ")
                .append(COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(COLUMN_APP_NAME + " TEXT,")
                .append(COLUMN_PACKAGE_NAME + " TEXT,")
                .append(COLUMN_CLASS_NAME + " TEXT,")
                .append(COLUMN_BADGE_COUNT + " INTEGER,")
                .append(COLUMN_APP_GROUP_ID + " INTEGER,")
                .append("FOREIGN KEY(app_group_id) REFERENCES app_group(_id) ON DELETE CASCADE);");

        try {
            sqLiteDatabase.execSQL(createQuery.toString());
        } catch (android.database.SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * _id is left out so SQLite assigns it on insert. The group id is taken from the AppData, so
     * callers set it beforehand.
     */
    private ContentValues toContentValues(AppData appData) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_APP_NAME, appData.getAppName());
        values.put(COLUMN_PACKAGE_NAME, appData.getPackageName());
        values.put(COLUMN_CLASS_NAME, appData.getClassName());
        values.put(COLUMN_BADGE_COUNT, appData.getBadgeCount());
        values.put(COLUMN_APP_GROUP_ID, appData.getGroupId());

        return values;
    }

    /**
     * The cursor must already sit on a row. A missing column makes getColumnIndex return -1 and
     * the getter throw; that is caught, so the AppData comes back with only the fields read before
     * the failure.
     */
    private AppData cursorToAppData(Cursor cursor) {
        AppData appData = new AppData();

        try {
            appData.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            appData.setAppName(cursor.getString(cursor.getColumnIndex(COLUMN_APP_NAME)));
            appData.setPackageName(cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME)));
            appData.setClassName(cursor.getString(cursor.getColumnIndex(COLUMN_CLASS_NAME)));
            appData.setBadgeCount(cursor.getInt(cursor.getColumnIndex(COLUMN_BADGE_COUNT)));
            appData.setGroupId(cursor.getLong(cursor.getColumnIndex(COLUMN_APP_GROUP_ID)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appData;
    }

    /**
     * Deletes by _id and sends Delete with the passed object only when a row was removed. An id
     * with no stored row deletes nothing and notifies nobody.
     */
    public void deleteItem(AppData appData) {
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase(BaseDBConnector.WRITE_MODE);
            String whereClause = COLUMN_ID + "=?";
            String[] whereArgs = new String[]{String.valueOf(appData.getId())};
            int deleteCount = sqLiteDatabase.delete(TABLE_NAME, whereClause, whereArgs);
            Logger.d(TAG, "delete result is " + deleteCount);
            if (deleteCount > 0) {
                notify(NotifyType.Delete, appData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Removes rows with this package name in every group at once and tells no listener.
     * String.valueOf turns a null name into the text "null".
     */
    public void deleteItem(String appPackageName) {
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase(BaseDBConnector.WRITE_MODE);
            String whereClause = COLUMN_PACKAGE_NAME + "=?";
            String[] whereArgs = new String[]{String.valueOf(appPackageName)};
            sqLiteDatabase.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Empties the whole app table without notifying listeners.
     */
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
     * Reads the first row with this package, adds one to its count and writes that value to every
     * row with the package name. Example: rows in two groups with counts 3 and 7, first returned
     * is 3, so both become 4. Listeners get Update with the first row's data carrying the new
     * count. A package with no row changes nothing.
     */
    public void updateBadge(String packageName) {
        Cursor cursor = null;
        try {
            String whereClause = COLUMN_PACKAGE_NAME + "=?";
            String[] whereArgs = new String[]{packageName};
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            cursor = db.query(TABLE_NAME, null, COLUMN_PACKAGE_NAME + "=?", new String[]{packageName}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                AppData appData = cursorToAppData(cursor);
                appData.setBadgeCount(appData.getBadgeCount() + 1);
                ContentValues values = new ContentValues();
                values.put(COLUMN_BADGE_COUNT, appData.getBadgeCount());
                int result = db.update(TABLE_NAME, values, whereClause, whereArgs);
                Logger.d(TAG, "Update result is " + result);
                if (result > 0) {
                    notify(NotifyType.Update, appData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before closeDatabase releases the handle it came from.
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
    }

    /**
     * Returns all rows sorted by app_name in plain byte order. An empty table or a failure gives
     * an empty list, never null.
     */
    public ArrayList<AppData> getItems() {
        ArrayList<AppData> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_APP_NAME + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    list.add(cursorToAppData(cursor));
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
     * Returns only the given group's rows, sorted with COLLATE LOCALIZED (Android's collator for
     * the device locale), unlike the plain order of getItems().
     */
    public ArrayList<AppData> getItems(long appGroupId) {
        ArrayList<AppData> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
            cursor = db.query(TABLE_NAME, null, COLUMN_APP_GROUP_ID + "=?", new String[]{String.valueOf(appGroupId)}, null, null, COLUMN_APP_NAME + " COLLATE LOCALIZED ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursorToAppData(cursor));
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
     * Sums badge_count over all rows whose package name is in the list, in any group, so a package
     * stored in two groups counts twice. Null or empty input returns 0 without opening the
     * database, and a failure returns whatever was summed before it.
     */
    public int getBadgeCount(ArrayList<AppData> appList) {
        int badgeCount = 0;
        Cursor cursor = null;
        if(appList == null || appList.isEmpty()) {
            return badgeCount;
        }

        try {
            int length = appList.size();
            String selection = "";
            String[] selectionArgs = new String[length];
            int index = 0;
            // Builds one placeholder per app joined by OR. For three apps this gives
            // package_name=? OR package_name=? OR package_name=?, with the three names bound in
            // list order.
            for (AppData appData : appList) {
                selection = selection + COLUMN_PACKAGE_NAME + "=?";
                if (index != length - 1)
                    selection = selection + " OR ";
                selectionArgs[index] = appData.getPackageName();
                index++;
            }
            SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);

            cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    badgeCount += cursor.getInt(cursor.getColumnIndex(COLUMN_BADGE_COUNT));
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
        return badgeCount;
    }

    /**
     * Stamps every item with appGroupId, inserts them in one transaction and copies each new row
     * id into its AppData. Only when the count of successful inserts equals the list size is the
     * transaction marked successful and Add sent with the group id and list. Otherwise
     * endTransaction rolls all inserts back, while ids already set on the objects stay set. An
     * empty list counts as full success.
     */
    public void addItems(long appGroupId, ArrayList<AppData> list) {
        SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
        try {
            db.beginTransaction();
            int resultCount = 0;
            for (AppData appData : list) {
                appData.setGroupId(appGroupId);
                long rowId = db.insert(TABLE_NAME, null, toContentValues(appData));
                Logger.d(TAG, "DB insert result: " + rowId);
                if (rowId != -1L) {
                    appData.setId(rowId);
                    resultCount++;
                }
            }
            if (resultCount == list.size()) {
                Logger.d(TAG, "Add success");
                db.setTransactionSuccessful();
                // Listeners run after setTransactionSuccessful but before endTransaction in
                // finally commits.
                notify(NotifyType.Add, appGroupId, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Inserts on the caller's handle, inside whatever transaction the caller holds, keeping the
     * group id each AppData already has. A failed insert is only logged and the rest continue;
     * nothing is notified and row ids are not copied back.
     */
    public void addItems(SQLiteDatabase db, ArrayList<AppData> list) {
        if (list == null || list.size() == 0)
            return;
        try {
            for (AppData appData : list) {
                long rowId = db.insert(TABLE_NAME, null, toContentValues(appData));
                if (rowId == -1L) {
                    Logger.e(TAG, "DB insert error app: " + appData.getAppName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts addedList into the group and deletes deletedList's packages from that group in one
     * transaction, then sends AddAndDelete with both lists once it is marked successful. If any
     * insert fails, the delete is skipped and the inserts roll back. A null list throws inside the
     * try, which is caught and also rolls back.
     */
    public void addAndDeleteItems(long appGroupId, ArrayList<AppData> addedList, ArrayList<AppData> deletedList) {
        SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
        try {
            db.beginTransaction();
            int resultCount = 0;

            for (AppData appData : addedList) {
                appData.setGroupId(appGroupId);
                long rowId = db.insert(TABLE_NAME, null, toContentValues(appData));
                Logger.e(TAG, "DB insert result: " + rowId);
                if (rowId != -1L) {
                    appData.setId(rowId);
                    resultCount++;
                }
            }
            if (resultCount == addedList.size()) {
                if (deletedList.size() > 0) {
                    // Builds app_group_id=<id> AND (package_name=? OR ...), where the group id is
                    // a long written into the text and the names are bound. For group 5 and two
                    // packages: app_group_id=5 AND (package_name=? OR package_name=?). The AND
                    // keeps rows of the same packages in other groups.
                    StringBuffer selectionBuffer = new StringBuffer();
                    selectionBuffer.append(COLUMN_APP_GROUP_ID);
                    selectionBuffer.append("=");
                    selectionBuffer.append(appGroupId);
                    selectionBuffer.append(" AND (");

                    String[] whereArgs = new String[deletedList.size()];
                    int index = 0;
                    for(AppData appData : deletedList) {
                        whereArgs[index] = String.valueOf(appData.getPackageName());
                        selectionBuffer.append(COLUMN_PACKAGE_NAME).append("=?");
                        if(index < deletedList.size()  -1) {
                            selectionBuffer.append(" OR ");
                        } else {
                            selectionBuffer.append(")");
                        }
                        index++;
                    }
                    int deleteCount = db.delete(TABLE_NAME, selectionBuffer.toString(), whereArgs);
                    // A listed package whose row is already gone is no failure: the inserts are
                    // committed even when no row matched.
                    if(deleteCount >= 0) {
                        db.setTransactionSuccessful();
                        notify(NotifyType.AddAndDelete, appGroupId, addedList, deletedList);
                    }
                } else {
                    // With nothing to delete, the inserts alone decide the commit.
                    db.setTransactionSuccessful();
                    notify(NotifyType.AddAndDelete, appGroupId, addedList, deletedList);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            closeDatabase();
        }
    }
}
