/*
 * Stores contact groups in the SQLite table contact_group and reads them back, with one row per
 * ContactGroupData and the id assigned by SQLite. Methods that open their own connection pair the
 * inherited openDatabase with closeDatabase in a finally block, so the connection is released even
 * when a call fails. Methods that take a SQLiteDatabase argument run on the caller's connection
 * and leave it open. Single add, delete and update calls pass a NotifyType to the inherited notify
 * only when rows actually changed. The bulk update does so only after its whole transaction
 * commits. getItems also fills each group's contact list through DBMgr, so it costs one extra
 * lookup per group.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class ContactGroupDBConnector extends BaseDBConnector {
    private static final String logTag = ContactGroupDBConnector.class
            .getSimpleName();

    public static final String TABLE_NAME = "contact_group"; // 테이블 이름

    /**
     * BaseColumns._ID is "_id", so the key column is named _id.
     */
    public static final String COLUMN_ID = BaseColumns._ID;
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_IMAGE_PATH = "image_path";
    public static final String COLUMN_ORDER_INDEX = "order_index";
    public static final String COLUMN_CREATE_TIME = "create_time";


    /**
     * Copies the cursor's current row into a new object. If any column lookup or read throws, the
     * remaining setters are skipped and the partly filled object is still returned, not null.
     */
    private ContactGroupData cursorToData(Cursor cursor) {
        ContactGroupData data = new ContactGroupData();

        try {
            data.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            data.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            data.setImagePath(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_PATH)));
            data.setOrderIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_INDEX)));
            data.setCreateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * The id is left out, so an insert lets AUTOINCREMENT pick it and an update never rewrites the
     * key.
     */
    private ContentValues toValues(ContactGroupData data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, data.getName());
        values.put(COLUMN_IMAGE_PATH, data.getImagePath());
        values.put(COLUMN_ORDER_INDEX, data.getOrderIndex());
        values.put(COLUMN_CREATE_TIME, data.getCreateTime());

        return values;
    }

    // 새 항목 추가
    public long addItem(ContactGroupData mdata) {
        // Kept at -1 on any failure, which matches the error value SQLiteDatabase.insert returns.
        long result = -1;
        SQLiteDatabase db = null;

        try {
            db = openDatabase(BaseDBConnector.WRITE_MODE);

            result = db.insert(TABLE_NAME, null,
                    toValues(mdata));
            Logger.d(logTag, "insert result is " + String.valueOf(result));

            // Only a real row id (greater than 0) is written back into the caller's object and
            // notified as Add. Otherwise the object keeps its old id.
            if (result > 0) {
                mdata.setId(result);
                notify(NotifyType.Add, mdata);
            }

        } catch (Exception e) {
            result = -1;
            e.printStackTrace();

        } finally {
            closeDatabase();
        }

        return result;
    }

    /**
     * Inserts on a connection the caller already holds. It neither opens nor closes it and sends
     * no notification, so the caller owns the connection's lifetime and any change events.
     */
    public long addItem(SQLiteDatabase db, ContactGroupData mdata) {
        long result = -1;

        try {
            result = db.insert(TABLE_NAME, null,
                    toValues(mdata));
            Logger.d(logTag, "insert result is " + String.valueOf(result));

            if (result > 0) {
                mdata.setId(result);
            }

        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }

        return result;
    }

    public void createTable(SQLiteDatabase db) {
        try {
            // Builds "CREATE TABLE contact_group ( _id INTEGER PRIMARY KEY AUTOINCREMENT,name
            // TEXT,image_path TEXT,order_index INTEGER,create_time INTEGER);". There is no IF NOT
            // EXISTS, so an existing table raises SQLException, which is logged here and not
            // passed up.
            db.execSQL(
                    "CREATE TABLE "
                            + TABLE_NAME
                            + " ( "
                            + COLUMN_ID
                            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + COLUMN_NAME
                            + " TEXT,"
                            + COLUMN_IMAGE_PATH
                            + " TEXT,"
                            + COLUMN_ORDER_INDEX
                            + " INTEGER,"
                            + COLUMN_CREATE_TIME
                            + " INTEGER"
                            + ");");
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(logTag, "== SQLException : " + e.getMessage());
        }
    }


    // 데이터 삭제1(ID기반)
    public void deleteItem(ContactGroupData data) {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            String whereClause = COLUMN_ID + "=?";
            String[] whereArgs = {String.valueOf(data.getId())}; // 인자값 설정
            // Only the id is matched. A data object whose id was never set therefore deletes
            // nothing, and no Delete notification follows.
            int res = db.delete(TABLE_NAME, whereClause, whereArgs);
            if (res > 0) {
                notify(NotifyType.Delete, data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    // 전체 데이터 삭제
    public void deleteItems() {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            // A null where clause removes every row. No notification is sent for this.
            db.delete(TABLE_NAME, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public ArrayList<ContactGroupData> getItems() {
        Cursor cursor = null;
        SQLiteDatabase db = null;

        ArrayList<ContactGroupData> list = new ArrayList<ContactGroupData>();

        try {
            db = openDatabase(BaseDBConnector.READ_MODE);

            String orderBy = COLUMN_ORDER_INDEX + " ASC";
            // Rows come back sorted by order_index ascending. Rows with equal index have no
            // defined order.
            cursor = db.query(TABLE_NAME, null, null, null, null, null,
                    orderBy);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ContactGroupData data = cursorToData(cursor);
                        // Each group's contacts are loaded by its id while the cursor is still
                        // open.
                        data.setContactDataList(DBMgr.getInstance().getContactDataList(data.getId()));

                        list.add(data);
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            // On failure the list holds the rows read so far, or is empty, and is never null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return list;
    }

    public int updateItem(ContactGroupData data) {
        // Returns -1 if an exception occurs, 0 if no row has that id, otherwise the count of
        // updated rows (at most 1, since _id is the key).
        int row = -1;

        try {
            String whereClause = COLUMN_ID + "=?";
            String[] whereArgs = {String.valueOf(data.getId())}; // 인자값 설정
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME, data.getName());
            values.put(COLUMN_IMAGE_PATH, data.getImagePath());
            // create_time is not written, so an update keeps the time stored at insert.
            values.put(COLUMN_ORDER_INDEX, data.getOrderIndex());

            row = db.update(TABLE_NAME, values, whereClause, whereArgs);
            Logger.d(logTag, "Update result is " + String.valueOf(row));

            if (row > 0) {
                notify(NotifyType.Update, data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        return row;
    }

    /**
     * Updates all groups in one transaction, which commits only if every id matched a row. With
     * three groups where the second id is missing, success_cnt ends at 2, not 3, so the
     * transaction is rolled back and no notification is sent. The return value is the row count of
     * the last update only, or -1 if the list is empty or the first update throws.
     */
    public int updateItems(ArrayList<ContactGroupData> list) {
        int row = -1;

        // This is opened outside the try, so a failure here is thrown to the caller instead of
        // being caught.
        SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
        ContentValues values = null;

        try {
            db.beginTransaction();

            int total_size = list.size();
            int success_cnt = 0;
            for (ContactGroupData data : list) {
                String whereClause = COLUMN_ID + "=?";
                String[] whereArgs = {String.valueOf(data.getId())}; // 인자값 설정
                values = new ContentValues();
                values.put(COLUMN_NAME, data.getName());
                values.put(COLUMN_IMAGE_PATH, data.getImagePath());
                values.put(COLUMN_ORDER_INDEX, data.getOrderIndex());

                row = db.update(TABLE_NAME, values, whereClause, whereArgs);
                Logger.d(logTag, "Update result is " + String.valueOf(row));

                if (row > 0) {
                    success_cnt++;
                }
            }

            // An empty list gives 0 == 0, so the transaction commits and UpdateAll is still
            // notified.
            if (success_cnt == total_size) {
                Logger.d(logTag, "Update success");
                db.setTransactionSuccessful();

                // UpdateAll is sent with an empty ContactGroupData, not with any of the updated
                // items.
                notify(NotifyType.UpdateAll, new ContactGroupData());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction rolls back unless setTransactionSuccessful was reached, and it runs
            // before the connection is closed.
            db.endTransaction();
            closeDatabase();
        }

        return row;
    }

    /**
     * Deletes the listed groups with one statement and sends no notification. A null or empty list
     * is logged and returns before any database is opened.
     */
    public void deleteItem(ArrayList<ContactGroupData> list) {
        if ((list == null) || (list.size() == 0)) {
            Logger.e(logTag, "delete items is null or empty");
            return;
        }

        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

            String[] whereArgs = new String[list.size()];
            StringBuffer buffer = new StringBuffer();

            int i = 0;
            for (ContactGroupData data : list) {

                whereArgs[i] = data.getId() + "";


                // For three items this builds "_id=? OR _id=? OR _id=?", and whereArgs holds the
                // three ids in the same order.
                buffer.append(COLUMN_ID);
                buffer.append("=?");

                if (i < list.size() - 1) {
                    buffer.append(" OR ");
                }

                i++;
            }

            db.delete(TABLE_NAME, buffer.toString(), whereArgs);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }
}
