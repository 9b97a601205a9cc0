/*
 * Keeps one stored long value for each pair of content type and content id in the glide_signature
 * table. addOrUpdateItem looks the pair up and then overwrites or inserts it in one transaction.
 * getItem reads one pair back, and getItems lists every entry of one content type. Each public
 * method opens the database and closes it in finally. Exceptions inside the try are printed, not
 * thrown. Writes that change a row notify listeners.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.GlideSignatureData;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class GlideSignatureDBConnector extends BaseDBConnector {
    private static final String logTag = "GlideSignatureDBConnector";

    public static final String TABLE_NAME = "glide_signature";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CONTENT_TYPE = "content_type";
    public static final String COLUMN_CONTENT_ID = "content_id";
    public static final String COLUMN_VALUE = "value";

    /**
     * The table has no unique constraint on the pair. Duplicates are kept out only by
     * addOrUpdateItem, which updates a pair it finds instead of inserting it.
     */
    public void createTable(SQLiteDatabase db) {
        StringBuilder s = new StringBuilder();

        s.append("CREATE TABLE ");
        s.append(TABLE_NAME);
        s.append(" ( ");
        s.append(COLUMN_ID);
        s.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        s.append(COLUMN_CONTENT_TYPE);
        s.append(" TEXT,");
        s.append(COLUMN_CONTENT_ID);
        s.append(" INTEGER,");
        s.append(COLUMN_VALUE);
        s.append(" INTEGER");
        s.append(");");
        try {
            db.execSQL(s.toString());
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(logTag, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * Columns are read by name. On a failure the exception is printed and the partly filled item
     * is returned.
     */
    private GlideSignatureData cursorToGlideSignatureData(Cursor cursor) {
        GlideSignatureData item = new GlideSignatureData();
        try {
            item.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            item.setContentType(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_TYPE)));
            item.setContentId(cursor.getLong(cursor.getColumnIndex(COLUMN_CONTENT_ID)));
            item.setValue(cursor.getLong(cursor.getColumnIndex(COLUMN_VALUE)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * _id is left out, so inserts get a fresh id and updates leave it alone.
     */
    private ContentValues toContentValues(GlideSignatureData item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENT_TYPE, item.getContentType());
        values.put(COLUMN_CONTENT_ID, item.getContentId());
        values.put(COLUMN_VALUE, item.getValue());

        return values;
    }



    /**
     * Upsert by pair: a row with the same content type and content id is overwritten, otherwise a
     * new row is inserted, and listeners get Update or Add to match. The lookup and the write
     * share one transaction. Unlike FavoriteSiteDBConnector.addItem, the new row id is not copied
     * into the item.
     */
    public void addOrUpdateItem(GlideSignatureData item) {
        Cursor c = null;
        long resultRowId = -1;
        SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
        try {
            db.beginTransaction();

            // The content id is passed as a string. Because the column is declared INTEGER, SQLite
            // converts the argument to a number before comparing, so 42L matches a stored 42.
            String selection = COLUMN_CONTENT_TYPE + "=? AND " + COLUMN_CONTENT_ID + "=?";
            String[] selectionArgs = new String[] {item.getContentType(), String.valueOf(item.getContentId())};

            c = db.query(TABLE_NAME
                    , null
                    , selection
                    , selectionArgs
                    , null
                    , null
                    , null
            );

            if (c != null && c.getCount() > 0) {
                // The lookup's selection is reused as the where clause, so every row with this
                // pair is rewritten. update returns the count of rows changed, which is what
                // resultRowId holds here.
                resultRowId = db.update(TABLE_NAME, toContentValues(item), selection, selectionArgs);
                Logger.d(logTag, "DB update result: " + resultRowId);
                if (resultRowId > 0) {
                    notify(NotifyType.Update, item);
                }
            } else {
                resultRowId = db.insert(TABLE_NAME, null, toContentValues(item));
                Logger.d(logTag, "DB insert result: " + resultRowId);
                if (resultRowId != -1) {
                    notify(NotifyType.Add, item);
                }
            }

            // Reached after either branch, even when the write returned 0 or -1. An exception
            // skips this line, and endTransaction then rolls back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Returns the first row for the pair, or null when none exists or the query throws. The return
     * inside try still runs finally, so the cursor and database are closed before the caller gets
     * the value.
     */
    public GlideSignatureData getItem(String contentType, long contentId) {
        Cursor cursor = null;

        try {
            cursor = openDatabase(BaseDBConnector.READ_MODE).query(TABLE_NAME
                    , null
                    , COLUMN_CONTENT_TYPE + "=? and " + COLUMN_CONTENT_ID + "=?"
                    , new String[] {contentType, String.valueOf(contentId)}
                    , null
                    , null
                    , null
            );

            if (cursor != null && cursor.moveToFirst()) {
                return cursorToGlideSignatureData(cursor);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return null;
    }

    /**
     * Returns every row of the content type in no set order, or an empty list. moveToFirst returns
     * false on an empty cursor, so the do-while does not run.
     */
    public ArrayList<GlideSignatureData> getItems(String contentType) {
        Cursor cursor = null;
        ArrayList<GlideSignatureData> items = new ArrayList<>();
        try {
            cursor = openDatabase(BaseDBConnector.READ_MODE).query(TABLE_NAME
                    , null
                    , COLUMN_CONTENT_TYPE + "=?"
                    , new String[] {contentType}
                    , null
                    , null
                    , null
            );

            if (cursor != null && cursor.moveToFirst() ) {
                do {
                    items.add(cursorToGlideSignatureData(cursor));
                } while(cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return items;
    }
}
