/*
 * Stores the ordered list of quick menu entries in an SQLite table whose rows get an
 * autoincremented _id. Reads come back sorted by order_index. Reordering goes through updateItems,
 * which rewrites a whole list in one transaction and commits only when every entry matched a row.
 * addItem and both deleteItem methods open and close their own connection. addItems and
 * addDefaultItemFor26 can instead run on a database the caller supplies and then leave it open. A
 * successful addItem, deleteItem(QuickMenuData) or updateItems passes the changed data to the
 * inherited notify.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.QuickMenuData;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class QuickMenuDBConnector extends BaseDBConnector {

    public static final String TABLE_NAME = "quick_menu";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_APP_NAME = "app_name";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_CLASS_NAME = "class_name";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_ORDER_INDEX = "order_index";

    private static final String TAG = QuickMenuDBConnector.class.getSimpleName();

    @Override
    public void createTable(SQLiteDatabase sqliteDatabase) {

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE " + TABLE_NAME + " ( ");
            // With AUTOINCREMENT, SQLite does not reuse the ids of deleted rows, so a stale _id
            // held in memory cannot match a newer row.
            sb.append(COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
            sb.append(COLUMN_APP_NAME + " TEXT,");
            sb.append(COLUMN_PACKAGE_NAME + " TEXT,");
            sb.append(COLUMN_CLASS_NAME + " TEXT,");
            sb.append(COLUMN_TYPE + " TEXT,");
            // order_index has no uniqueness constraint, so entries that share an index come back
            // from getItems in no guaranteed relative order.
            sb.append(COLUMN_ORDER_INDEX + " INTEGER");
            sb.append(");");
            sqliteDatabase.execSQL(sb.toString());
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * Inserts the default entries supplied by DBMgr into the given database; a null database lets
     * addItems open its own. Only SQLException is caught here, and addItems already swallows its
     * own exceptions.
     */
    public void addDefaultItemFor26(SQLiteDatabase outDatabase) {
        try {
            ArrayList<QuickMenuData> list = DBMgr.getInstance().getDefaultQuickMenuData();

            addItems(outDatabase, list);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * Inserts one entry, stores the new _id on the object and calls notify with NotifyType.Add.
     * When insert returns -1, the method returns false before setId and notify run, and the
     * finally block still closes the connection.
     */
    public boolean addItem(QuickMenuData quickMenuData) {
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase(BaseDBConnector.WRITE_MODE);

            long id = sqLiteDatabase.insert(TABLE_NAME, null, toContentValues(quickMenuData));

            if(id == -1) {
                return false;
            }

            quickMenuData.setId(id);

            notify(NotifyType.Add, quickMenuData);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }  finally {
            closeDatabase();
        }
        return true;
    }

    /**
     * A null where clause makes delete match every row, so this empties the table without calling
     * notify.
     */
    public void deleteItems() {
        try {
            SQLiteDatabase sqliteDatabase = openDatabase(BaseDBConnector.WRITE_MODE);
            sqliteDatabase.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }


    /**
     * The list is empty, never null, when the table has no rows or the query throws. Rows read
     * before an exception stay in the list.
     */
    public ArrayList<QuickMenuData> getItems() {
        Cursor cursor = null;
        ArrayList<QuickMenuData> list = new ArrayList<>();
        try {

            SQLiteDatabase sqLiteDatabase = openDatabase(BaseDBConnector.READ_MODE);
            cursor = sqLiteDatabase.query(TABLE_NAME, null,
                    null,
                    null,
                    null, null, COLUMN_ORDER_INDEX + " ASC");

            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    QuickMenuData quickMenuData = readQuickMenuData(cursor);
                    list.add(quickMenuData);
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
     * Removes every row with this package name, possibly several. The count returned by delete is
     * dropped and notify is not called.
     */
    public void deleteItem(String packageName) {
        try {
            SQLiteDatabase sqliteDatabase = openDatabase(BaseDBConnector.WRITE_MODE);

            sqliteDatabase.delete(TABLE_NAME, COLUMN_PACKAGE_NAME + "=?", new String[]{String.valueOf(packageName)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Deletes by _id rather than by package name, so only the exact stored entry goes. It returns
     * false without notifying when no row had that id, for example an entry that was already
     * deleted.
     */
    public boolean deleteItem(QuickMenuData quickMenuData) {
        try {
            SQLiteDatabase sqliteDatabase = openDatabase(BaseDBConnector.WRITE_MODE);

            int result = sqliteDatabase.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(quickMenuData.getId())});

            Logger.d(TAG, "delete result is " + result);

            if(result <= 0) {
                return false;
            }

            notify(NotifyType.Delete, quickMenuData);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Rewrites each entry by its _id inside one transaction. A null or empty list counts as
     * success and does no database work.
     */
    public boolean updateItems(ArrayList<QuickMenuData> list) {
        if(list == null || list.isEmpty()) {
            return true;
        }
        SQLiteDatabase db = null;
        try {
            db = openDatabase(BaseDBConnector.WRITE_MODE);

            db.beginTransaction();

            int successCount = 0;
            for(QuickMenuData quickMenuData : list) {
                long dbResult = db.update(TABLE_NAME, toContentValues(quickMenuData), COLUMN_ID + "=?",
                        new String[]{
                                String.valueOf(quickMenuData.getId())
                        });
                if(dbResult > 0) {
                    successCount++;
                }
            }
            // Commit only when every row was updated
            if(successCount == list.size()) {
                db.setTransactionSuccessful();
            } else {
                // Returning here skips setTransactionSuccessful, so endTransaction in finally
                // rolls back every update made in this call. For example, with three entries where
                // one _id no longer exists, successCount is 2 and none of the three rows change.
                return false;
            }

            // notify runs before the finally block's endTransaction commits the changes.
            notify(NotifyType.Update, list);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(db != null) {
                // Without setTransactionSuccessful this ends the transaction with a rollback; once
                // it has been called, the updates are committed here.
                db.endTransaction();
            }
            closeDatabase();
        }
        // Reached only when an exception was thrown inside the try.
        return false;
    }

    /**
     * Reads the current row by column name. If a getter throws, the partly filled entry is still
     * returned.
     */
    private QuickMenuData readQuickMenuData(Cursor cursor) {
        QuickMenuData quickMenuData = new QuickMenuData();
        try {
            quickMenuData.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            quickMenuData.setAppName(cursor.getString(cursor.getColumnIndex(COLUMN_APP_NAME)));
            quickMenuData.setPackageName(cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME)));
            quickMenuData.setClassName(cursor.getString(cursor.getColumnIndex(COLUMN_CLASS_NAME)));
            quickMenuData.setType(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE)));
            quickMenuData.setOrderIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_INDEX)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quickMenuData;
    }

    /**
     * _id is left out, so insert lets AUTOINCREMENT choose it and update never changes it.
     */
    private ContentValues toContentValues(QuickMenuData quickMenuData) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_APP_NAME, quickMenuData.getAppName());
        contentValues.put(COLUMN_PACKAGE_NAME, quickMenuData.getPackageName());
        contentValues.put(COLUMN_CLASS_NAME, quickMenuData.getClassName());
        contentValues.put(COLUMN_TYPE, quickMenuData.getType());
        contentValues.put(COLUMN_ORDER_INDEX, quickMenuData.getOrderIndex());
        return contentValues;
    }

    @Override
    public void dropTable(SQLiteDatabase sqliteDatabase) {
        try {
            sqliteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * Inserts the entries one at a time with no transaction and without setId or notify. A failed
     * insert is logged by app name and the loop continues, so only some of the entries may be
     * stored. A null outDatabase makes the method open and later close its own connection; a
     * supplied one is left open.
     */
    public void addItems(SQLiteDatabase outDatabase, ArrayList<QuickMenuData> list) {
        if(list == null || list.size() == 0) {
            return;
        }
        boolean needCloseDB = false;
        try {
            SQLiteDatabase inDB = outDatabase;
            if(outDatabase == null) {
                inDB = openDatabase(BaseDBConnector.WRITE_MODE);
                needCloseDB = true;
            }

            for(QuickMenuData item : list) {
                long id = inDB.insert(TABLE_NAME, null, toContentValues(item));
                if(id == -1) {
                    Logger.e(TAG, "DB insert error app: " + item.getAppName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if(needCloseDB) {
                closeDatabase();
            }
        }
    }
}
