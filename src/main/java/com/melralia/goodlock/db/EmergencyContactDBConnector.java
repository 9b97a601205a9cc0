/*
 * Keeps emergency contacts, each a name, a phone number and an integer description index, in the
 * SQLite table Emergency_contact and maps rows to and from ContactOldData. The item methods open
 * the database through the inherited openDatabase, run one insert, update, delete or full-table
 * query, and call closeDatabase in a finally block. Errors are printed or logged rather than
 * thrown; only updateItem reports failure, with -1, while addItems and deleteItem return nothing.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.ContactOldData;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

/**
 * 긴급 연락처에 대한 테이블 관련 작업을 정의합니다.
 *
 */
public class EmergencyContactDBConnector extends BaseDBConnector {

    public final static String TABLE_NAME = "Emergency_contact";    //여기서 접근할 테이블의 이름 입니다.
    public static final String COLUMN_ROWID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PHONE_NUMBER = "phone_number";
    public static final String COLUMN_DESCRIPTION_INDEX = "description_index";
    private static final String LOG_TAG = EmergencyContactDBConnector.class.getSimpleName();

    /**
     * Create Query 문으로 테이블의 필드들를 기술 합니다.
     */
    @Override
    public void createTable(SQLiteDatabase db) {

        Logger.e(LOG_TAG, "createTable()");
        try {
            // AUTOINCREMENT makes SQLite assign row ids that are not reused after deletes; this id
            // becomes the contact id read back by cursorToContactOldData.
            String sb = "CREATE TABLE " + TABLE_NAME + " ("
                    + " " + COLUMN_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_NAME + " TEXT,"
                    + COLUMN_PHONE_NUMBER + " TEXT,"
                    + COLUMN_DESCRIPTION_INDEX + " INTEGER"
                    + ");";
            db.execSQL(sb.toString());
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(LOG_TAG, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * 긴급 연락망에 데이터 아이템을 추가 합니다.
     *
     * @param data
     */
    public void addItems(ContactOldData data) {

        SQLiteDatabase db = null;
        try {
            db = openDatabase(BaseDBConnector.WRITE_MODE);
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_NAME, data.getName());
            cv.put(COLUMN_PHONE_NUMBER, data.getPhoneNumber());
            cv.put(COLUMN_DESCRIPTION_INDEX, data.getDescriptionIndex());
            // The contact id is not put, so the database picks the new row id, which is neither
            // returned nor stored back into data; an insert returning -1 is only logged.
            long rowId = db.insert(TABLE_NAME, null, cv);

            if (rowId == -1) {
                Logger.e(LOG_TAG, "DB insert error contact: " + data.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public void deleteItem(long rowId) {

        SQLiteDatabase db = null;
        try {
            db = openDatabase(BaseDBConnector.WRITE_MODE);
            String whereClause = COLUMN_ROWID + "=?";
            String[] args = {String.valueOf(rowId)};

            // The deleted-row count is discarded, so deleting an id that does not exist silently
            // does nothing.
            db.delete(TABLE_NAME, whereClause, args);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public ArrayList<ContactOldData> getItems() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<ContactOldData> alData = new ArrayList<>();

        try {
            db = openDatabase(BaseDBConnector.READ_MODE);

            // Reads every row with no selection and no ORDER BY, so the list order is whatever
            // SQLite returns.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    alData.add(cursorToContactOldData(cursor));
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

        return alData;
    }

    /**
     * @param cursor 현재 행의 데이터를 ContactOldData 로 변환해 반환 합니다.
     * @return ContactOldData
     */
    private ContactOldData cursorToContactOldData(Cursor cursor) {

        // A column read that throws is only printed, leaving the remaining fields at their
        // defaults.
        ContactOldData favoritesOneData = new ContactOldData();

        try {
            favoritesOneData.setContactId(cursor.getLong(cursor.getColumnIndex(COLUMN_ROWID)));
            favoritesOneData.setName((cursor.getString(cursor.getColumnIndex(COLUMN_NAME))));
            favoritesOneData.setPhoneNumber((cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_NUMBER))));
            favoritesOneData.setDescriptionIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_DESCRIPTION_INDEX)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return favoritesOneData;
    }

    public long updateItem(ContactOldData data) {

        SQLiteDatabase db = null;
        long messageId = -1;
        try {
            // Matches by contact id, so data should come from getItems; the return value is the
            // number of rows updated, 0 when no row has that id or -1 on an exception, despite the
            // variable name.
            String whereClause = COLUMN_ROWID + "=?";
            String[] args = {String.valueOf(data.getContactId())};

            db = openDatabase(BaseDBConnector.WRITE_MODE);
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_NAME, data.getName());
            cv.put(COLUMN_PHONE_NUMBER, data.getPhoneNumber());
            cv.put(COLUMN_DESCRIPTION_INDEX, data.getDescriptionIndex());
            messageId = db.update(TABLE_NAME, cv, whereClause, args);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return messageId;

    }
}
