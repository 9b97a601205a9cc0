/*
 * Stores favorite sites in an SQLite table whose rows hold a name, URL, image path, an order index
 * that sets list order, and a creation time. FavoriteSite objects go in through toContentValues
 * and come back through cursorToFavoriteSite, so those two and the column constants must stay in
 * step. Methods that take no database open one with openDatabase, close it with closeDatabase in
 * finally, and report successful changes through notify. Methods handed a non-null database work
 * on it as given, inside the caller's transaction, and neither close it nor notify. Most errors
 * are printed rather than thrown, so callers get a default or empty result instead of an
 * exception.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.FavoriteSite;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class FavoriteSiteDBConnector extends BaseDBConnector {
    private static final String logTag = "FavoriteSiteDBConnector";

    public static final String TABLE_NAME = "FavoriteSite";

    /**
     * The autoincrement primary key; every single-row update and delete in this class matches on
     * it.
     */
    public static final String COLUMN_ROWID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_IMAGE_PATH = "image_path";
    public static final String COLUMN_ORDER_INDEX = "order_index";
    public static final String COLUMN_CREATE_TIME = "create_time";

    /**
     * Builds a CREATE TABLE with six columns, order_index and create_time as INTEGER. There is no
     * IF NOT EXISTS, so running it on a file that already has the table raises SQLException, which
     * is logged and swallowed, and the caller's transaction carries on.
     */
    public void createTable(SQLiteDatabase db) {
        Logger.e(logTag, "createTable()");
        StringBuilder s = new StringBuilder();

        s.append("CREATE TABLE ");
        s.append(TABLE_NAME);
        s.append(" ( ");
        s.append(COLUMN_ROWID);
        s.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        s.append(COLUMN_NAME);
        s.append(" TEXT,");
        s.append(COLUMN_URL);
        s.append(" TEXT,");
        s.append(COLUMN_IMAGE_PATH);
        s.append(" TEXT,");
        s.append(COLUMN_ORDER_INDEX);
        s.append(" INTEGER,");
        s.append(COLUMN_CREATE_TIME);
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
     * Reads each column by name, so the order of columns the query returns does not matter. If a
     * column is missing or unreadable, the exception is printed and the partly filled object is
     * still returned, never null.
     */
    private FavoriteSite cursorToFavoriteSite(Cursor cursor) {
        FavoriteSite site = new FavoriteSite();
        try {
            site.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ROWID)));
            site.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            site.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
            site.setImagePath(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_PATH)));
            site.setCreateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
            site.setOrderIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_INDEX)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return site;
    }

    /**
     * _id is left out, so an insert lets SQLite assign the row id and an update never changes it.
     * Every other column is written, so an update through these values replaces all of them.
     */
    private ContentValues toContentValues(FavoriteSite content) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, content.getName());
        values.put(COLUMN_URL, content.getUrl());
        values.put(COLUMN_IMAGE_PATH, content.getImagePath());
        values.put(COLUMN_CREATE_TIME, content.getCreateTime());
        values.put(COLUMN_ORDER_INDEX, content.getOrderIndex());

        return values;
    }

    /**
     * Adds order_index to an existing table, then numbers the current rows 0, 1, 2 and so on in
     * _id order, so the earliest-added site comes first. For rows with _id 3, 7 and 9 the indexes
     * become 0, 1 and 2. Works on the caller's database inside its upgrade transaction and leaves
     * it open.
     */
    public void addColumnOrderIndex(Context context, SQLiteDatabase db) {
        StringBuilder b = new StringBuilder();
        b.append("Alter table ");
        b.append(TABLE_NAME);
        b.append(" Add ");
        b.append(COLUMN_ORDER_INDEX);
        b.append(" ");
        b.append("Integer");
        b.append(";");

        Cursor cursor = null;
        try {
            db.execSQL(b.toString());

            // Ascending _id is insertion order, which becomes the new display order.
            cursor = db.query(TABLE_NAME
                    , null
                    , null
                    , null
                    , null
                    , null
                    , COLUMN_ROWID + " ASC"
            );


            ArrayList<FavoriteSite> items = null;
            if (cursor != null && cursor.getCount() > 0 ) {
                cursor.moveToFirst();
                items = new ArrayList<>();
                int count = 0;
                do {
                    FavoriteSite item = cursorToFavoriteSite(cursor);
                    // count is the row's position in _id order and becomes its order_index.
                    item.setOrderIndex(count);
                    items.add(item);
                    count++;
                } while(cursor.moveToNext());
            }

            for (FavoriteSite item : items) {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_ORDER_INDEX, item.getOrderIndex());

                // Each row is updated on its own by _id with only order_index set, so its other
                // columns keep their values.
                String selection = COLUMN_ROWID + "=?";
                String[] selectionArgs = new String[] {String.valueOf(item.getId())};

                long succRow = db.update(TABLE_NAME, cv, selection, selectionArgs);
                Logger.d(logTag, "update result: " + succRow);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Inserts the site and, when insert returns a row id rather than -1, copies that id into the
     * site before notifying listeners with NotifyType.Add, so listeners see the stored id. The
     * database is closed on every path.
     */
    public void addItem(FavoriteSite site) {
        SQLiteDatabase db = null;

        try {
            db = openDatabase(BaseDBConnector.WRITE_MODE);
            ContentValues values = toContentValues(site);
            long rowId = db.insert(TABLE_NAME, null, values);

            if (rowId != -1) {
                Logger.e(logTag, "DB insert error contact: " + site.getName());
                site.setId(rowId);
                notify(NotifyType.Add, site);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Insert on a database the caller owns and keeps open. Returns the new row id, or -1 when
     * insert fails or throws. The site's id is not set and no listener is told.
     */
    public long addItem(SQLiteDatabase db, FavoriteSite site) {
        long rowId = -1;

        try {
            ContentValues values = toContentValues(site);
            rowId = db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowId;
    }

    /**
     * A null or empty list does nothing. A row whose insert returns -1 is only logged and the loop
     * goes on, but an exception ends the loop, leaving earlier rows in place unless the caller's
     * transaction rolls them back.
     */
    public void addItems(SQLiteDatabase db, ArrayList<FavoriteSite> items) {
        if ( items == null || items.size() == 0) {
            return;
        }

        try {
            for (FavoriteSite site : items) {
                ContentValues values = toContentValues(site);
                long rowId = db.insert(TABLE_NAME, null, values);
                if (rowId == -1) {
                    Logger.e(logTag, "DB insert error contact: " + site.getName());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when at least one row with the site's _id was deleted and listeners were
     * told with NotifyType.Delete. No matching row, or an exception, gives false. The early
     * returns still pass through finally, so the database is closed either way.
     */
    public boolean deleteItem(FavoriteSite site) {
        SQLiteDatabase db = null;
        try {
            db = openDatabase(BaseDBConnector.WRITE_MODE);
            String selection = COLUMN_ROWID + "=?";
            String[] selectionArgs = new String[] {String.valueOf(site.getId())};

            int rowNum = db.delete(TABLE_NAME, selection, selectionArgs);
            if (rowNum > 0) {
                notify(NotifyType.Delete, site);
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

    /**
     * Returns all sites by ascending order_index, or an empty list when the table is empty or the
     * read fails. The cursor is closed before the database.
     */
    public ArrayList<FavoriteSite> getItems() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<FavoriteSite> list = new ArrayList<FavoriteSite>();
        try {
            db = openDatabase(BaseDBConnector.READ_MODE);
            cursor = db.query(TABLE_NAME
                    , null
                    , null
                    , null
                    , null
                    , null
                    , COLUMN_ORDER_INDEX + " ASC"
            );

            // getCount is checked before moveToFirst so the do-while never reads from an empty
            // cursor.
            if (cursor != null && cursor.getCount() > 0 ) {
                cursor.moveToFirst();
                do {
                    list.add(cursorToFavoriteSite(cursor));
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
        return list;
    }

    /**
     * Same read as getItems(), but on the caller's database when one is given, so it can run
     * inside an open transaction. With null it opens, and afterwards closes, its own.
     */
    public ArrayList<FavoriteSite> getItems(SQLiteDatabase db) {
        Cursor cursor = null;
        ArrayList<FavoriteSite> list = new ArrayList<FavoriteSite>();
        // Only a database opened here is closed here
        boolean isTransaction = false;
        try {
            if (db == null) {
                db = openDatabase(BaseDBConnector.READ_MODE);
                isTransaction = true;
            }

            cursor = db.query(TABLE_NAME
                    , null
                    , null
                    , null
                    , null
                    , null
                    , COLUMN_ORDER_INDEX + " ASC"
            );

            if (cursor != null && cursor.getCount() > 0 ) {
                cursor.moveToFirst();
                do {
                    list.add(cursorToFavoriteSite(cursor));
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (isTransaction) {
                closeDatabase();
            }
        }
        return list;
    }

    /**
     * Writes every column of the site over the row with the same _id. Returns the number of rows
     * changed: 0 when none match, or -1 when an exception comes before update returns. Listeners
     * are told only when a row changed.
     */
    public long updateItem(FavoriteSite site) {
        long updateRowId = -1;
        SQLiteDatabase db = null;
        try {
            String selection = COLUMN_ROWID + "=?";
            String[] selectionArgs = new String[] {String.valueOf(site.getId())};

            db = openDatabase(BaseDBConnector.WRITE_MODE);
            updateRowId = db.update(TABLE_NAME, toContentValues(site), selection, selectionArgs);
            if(updateRowId > 0) {
                notify(NotifyType.Update, site);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        return updateRowId;
    }

    /**
     * Updates all sites in one transaction, which commits only when every site matched a row. On
     * success a single UpdateAll notification goes out, carrying a new empty FavoriteSite rather
     * than any one of the items.
     */
    public boolean updateItems(ArrayList<FavoriteSite> items) {
        SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
        boolean result = true;
        try {
            db.beginTransaction();
            int successCount = 0;

            for (FavoriteSite site : items) {
                String selection = COLUMN_ROWID + "=?";
                String[] selectionArgs = new String[] {String.valueOf(site.getId())};

                int updateRow = db.update(TABLE_NAME, toContentValues(site), selection, selectionArgs);
                if (updateRow > 0) {
                    successCount++;
                }
            }

            // For three sites where only two rows match, successCount is 2, not 3. The return
            // false still runs finally, where endTransaction without setTransactionSuccessful
            // rolls back every update in the batch.
            if (successCount != items.size()) {
                return false;
            }

            Logger.d(logTag, "Update success");
            db.setTransactionSuccessful();
            notify(NotifyType.UpdateAll, new FavoriteSite());
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            db.endTransaction();
            closeDatabase();
        }
        return result;
    }
}
