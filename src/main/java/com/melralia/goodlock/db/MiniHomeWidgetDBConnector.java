/*
 * Stores mini-home widget entries in one SQLite table, turning WidgetData objects into rows with
 * toContentValues and rows back into objects with readFromCursor. createTable builds the full
 * schema, and addColumnsFor21 brings an older table up to it by adding columns and then filling
 * them in for existing rows. Methods that take an SQLiteDatabase work on the caller's handle and
 * leave it open, which lets them run during create or upgrade. The others open a handle through
 * BaseDBConnector and close it in finally. Errors are caught and printed, so callers see an empty
 * list, -1 or false instead of an exception.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;

import java.util.ArrayList;

public class MiniHomeWidgetDBConnector extends BaseDBConnector {

    private static final String TAG = "MiniHomeWidgetDBConnector";

    public static final String TABLE_NAME = "mini_home_widget";

    /**
     * Rows are matched by this "_id" column in update and delete by id; it is the column name
     * Android's cursor adapters expect.
     */
    public static final String COLUMN_ROWID = BaseColumns._ID;
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_THUMB_IMAGE_URL = "thumb_image_url";
    public static final String COLUMN_WIDGET_ID = "widget_id";
    public static final String COLUMN_CLASS_NAME = "class_name";
    public static final String COLUMN_ENABLE = "enable";
    /**
     * Named order_index rather than order, which is an SQL keyword and would need quoting in ORDER
     * BY clauses.
     */
    public static final String COLUMN_ORDER = "order_index";
    public static final String COLUMN_IS_CLIP = "is_clip";
    public static final String COLUMN_VERSION = "version";


    /**
     * Runs on the caller's handle and does not close it. A failure is only logged, so the table
     * can be missing afterwards, and later queries then fail inside their own catch blocks.
     */
    public void createTable(SQLiteDatabase db) {
        Logger.e(TAG, "createTable()");
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE " + TABLE_NAME + " ( ");
            builder.append(COLUMN_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
            builder.append(COLUMN_NAME + " TEXT,");
            builder.append(COLUMN_ORDER + " INTEGER,");
            builder.append(COLUMN_ENABLE + " INTEGER, ");
            builder.append(COLUMN_WIDGET_ID + " INTEGER, ");
            builder.append(COLUMN_THUMB_IMAGE_URL + " TEXT, ");
            builder.append(COLUMN_DESCRIPTION + " TEXT, ");
            builder.append(COLUMN_IS_CLIP + " TEXT, ");
            builder.append(COLUMN_CLASS_NAME + " TEXT, ");
            builder.append(COLUMN_VERSION + " TEXT);");

            db.execSQL(builder.toString());
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * All six ALTER statements share one try block. If one fails, for example because the column
     * already exists, the later columns and the whole backfill are skipped.
     */
    public void addColumnsFor21(Context context, SQLiteDatabase db) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("Alter table " + TABLE_NAME + " Add Column " + COLUMN_WIDGET_ID + " INTEGER;");
            db.execSQL(builder.toString());

            builder = new StringBuilder();
            builder.append("Alter table " + TABLE_NAME + " Add Column " + COLUMN_THUMB_IMAGE_URL + " TEXT;");
            db.execSQL(builder.toString());

            builder = new StringBuilder();
            builder.append("Alter table " + TABLE_NAME + " Add Column " + COLUMN_DESCRIPTION + " TEXT;");
            db.execSQL(builder.toString());

            builder = new StringBuilder();
            builder.append("Alter table " + TABLE_NAME + " Add Column " + COLUMN_CLASS_NAME + " TEXT;");
            db.execSQL(builder.toString());

            builder = new StringBuilder();
            builder.append("Alter table " + TABLE_NAME + " Add Column " + COLUMN_IS_CLIP + " INTEGER;");
            db.execSQL(builder.toString());

            builder = new StringBuilder();
            builder.append("Alter table " + TABLE_NAME + " Add Column " + COLUMN_VERSION + " TEXT;");
            db.execSQL(builder.toString());

            // Name of the widget marked as clipped, compared below with each row's stored name.
            String clipWidget = AppDataMgr.getInstance().getClipMiniHomeWidget();

            // Reads through the caller's handle; getItems only closes handles it opened itself, so
            // db stays usable for the updates that follow.
            ArrayList<WidgetData> items = getItems(db);

            Utils.getSystemLanguage(context);
            for (WidgetData wd : items) {
                // The old stored name is kept here because the clip match, the class-name lookup
                // and the info lookup all need it before setName overwrites it.
                String name = wd.getName();
                if (!TextUtils.isEmpty(clipWidget) && clipWidget.equals(name)) {
                    wd.setClip(true);
                }
                wd.setClassName(WidgetUtils.getMinihomeClassName(name));
                // The code reads index 0 as the new display name and index 1 as the description,
                // so it relies on an array of at least two entries.
                String[] strInfo = WidgetUtils.getMiniHomeWidgetInfo(context, name);
                wd.setName(strInfo[0]);
                wd.setDescription(strInfo[1]);

                wd.setVersion("1.0.0");
            }

            // Each row is rewritten in full from the object, so enable and order are written back
            // with the values just read, together with the new fields.
            for (WidgetData wd : items) {
                String whereClause = MiniHomeWidgetDBConnector.COLUMN_ROWID + "=?";
                String[] whereArgs = {String.valueOf(wd.getId())};
                long affectedRow = db.update(MiniHomeWidgetDBConnector.TABLE_NAME,
                        toContentValues(wd),
                        whereClause,
                        whereArgs);

                Logger.d(TAG, "Update widget : " + affectedRow);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * Updates every row with this name, not just one. The Boolean is stored as 1, which is the
     * value getEnableItems matches.
     */
    public void enableItem(SQLiteDatabase db, String name) {
        try {
            String whereClause = COLUMN_NAME + "=?";
            String[] whereArgs = {name};

            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_ENABLE, true);

            db.update(TABLE_NAME, contentValues, whereClause, whereArgs);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the caller's handle and leaves it open. toContentValues leaves out _id, so each insert
     * gets a fresh AUTOINCREMENT id, and nothing stops two rows from having the same name. A -1
     * result is logged and the loop goes on, but an exception stops the remaining inserts.
     */
    public void addItems(ArrayList<WidgetData> items, SQLiteDatabase db) {
        try {
            for (WidgetData wd : items) {
                long affectedRow = db.insert(TABLE_NAME, null, toContentValues(wd));

                if (affectedRow == -1) {
                    Logger.e(TAG, "DB insert error appName: " + wd.getName());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same inserts on its own handle. There is no transaction, so rows inserted before a failure
     * stay in the table.
     */
    public void addItems(ArrayList<WidgetData> items) {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            for (WidgetData wd : items) {
                long affectedRow = db.insert(TABLE_NAME, null, toContentValues(wd));

                if (affectedRow == -1) {
                    Logger.e(TAG, "DB insert error appName: " + wd.getName());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns the number of rows matched by id: 0 if no row has that id, or -1 if an exception was
     * thrown.
     */
    public long updateItem(WidgetData wd) {
        long affectedRow = -1;
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            String whereClause = MiniHomeWidgetDBConnector.COLUMN_ROWID + "=?";
            String[] whereArgs = {String.valueOf(wd.getId())};

            affectedRow = db.update(TABLE_NAME, toContentValues(wd), whereClause, whereArgs);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return affectedRow;
    }

    /**
     * Runs all updates in one transaction. A null or empty list returns true without opening the
     * database.
     */
    public boolean updateItem(ArrayList<WidgetData> items) {
        SQLiteDatabase db = null;
        boolean success = true;
        int affectedRows = 0;

        if (items == null || items.isEmpty()) {
            return true;
        }

        try {
            db = openDatabase(BaseDBConnector.WRITE_MODE);
            db.beginTransaction();

            for (WidgetData wd : items) {
                String whereClause = MiniHomeWidgetDBConnector.COLUMN_ROWID + "=?";
                String[] whereArgs = {String.valueOf(wd.getId())};
                long affectedRow = db.update(TABLE_NAME, toContentValues(wd), whereClause, whereArgs);

                if (affectedRow > 0) {
                    affectedRows++;
                }
            }

            // Any item that matched no row makes the whole batch fail. For example, with 3 items
            // and 2 matches, 2 < 3 returns false before setTransactionSuccessful, so
            // endTransaction in finally rolls back all three.
            if (affectedRows < items.size()) {
                return false;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            // db stays null if openDatabase threw, and then there is no transaction to end.
            if (db != null) {
                db.endTransaction();
            }
            closeDatabase();
        }

        return success;
    }

    /**
     * Deletes every row that has this name.
     */
    public void deleteItem(String name) {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

            String whereClause = MiniHomeWidgetDBConnector.COLUMN_NAME + "=?";
            String[] whereArgs = {name};

            db.delete(TABLE_NAME, whereClause, whereArgs);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * With a null db it opens and later closes its own handle. Otherwise the caller's handle is
     * left open.
     */
    public void deleteItem(SQLiteDatabase db, String name) {
        boolean needToClose = false;
        try {
            if (db == null) {
                db = openDatabase(BaseDBConnector.WRITE_MODE);
                needToClose = true;
            }

            String whereClause = MiniHomeWidgetDBConnector.COLUMN_NAME + "=?";
            String[] whereArgs = {name};

            db.delete(TABLE_NAME, whereClause, whereArgs);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (needToClose) {
                closeDatabase();
            }
        }
    }

    /**
     * Deletes by row id, so at most one row is removed.
     */
    public void deleteItem(long id) {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

            String whereClause = MiniHomeWidgetDBConnector.COLUMN_ROWID + "=?";
            String[] whereArgs = {String.valueOf(id)};

            db.delete(TABLE_NAME, whereClause, whereArgs);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns only enabled rows, ordered by order_index from lowest to highest.
     */
    public ArrayList<WidgetData> getEnableItems() {
        ArrayList<WidgetData> list = new ArrayList<WidgetData>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);

            String where = COLUMN_ENABLE + "=?";
            // The text '1' still matches stored integers, because SQLite applies the INTEGER
            // column's affinity to the argument before comparing.
            String[] whereArgs = {String.valueOf(1)};

            cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, MiniHomeWidgetDBConnector.COLUMN_ORDER + " ASC");

            // With no matching rows the list is returned empty, without calling moveToFirst.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    WidgetData item = readFromCursor(cursor);
                    list.add(item);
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
     * Uses its own read handle, which is closed before returning.
     */
    public ArrayList<WidgetData> getItems() {
        return getItems(null);
    }

    public ArrayList<WidgetData> getItems(SQLiteDatabase db) {
        ArrayList<WidgetData> list = new ArrayList<WidgetData>();
        Cursor cursor = null;
        boolean needToClose = false;

        try {
            if (db == null) {
                db = openDatabase(BaseDBConnector.READ_MODE);
                needToClose = true;
            }
            // Enabled rows (1) come before disabled ones (0), and each group is ordered by
            // order_index. Rows (enable 0, order 1), (1, 5) and (1, 2) come back as (1, 2), (1,
            // 5), (0, 1).
            cursor = db.query(TABLE_NAME, null, null, null, null, null, MiniHomeWidgetDBConnector.COLUMN_ENABLE + " DESC, " + MiniHomeWidgetDBConnector.COLUMN_ORDER + " ASC");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    WidgetData item = readFromCursor(cursor);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (needToClose) {
                closeDatabase();
            }
        }
        return list;
    }

    /**
     * If a column is missing, as in a table from before addColumnsFor21, getColumnIndex gives -1
     * and the getter throws. The exception is caught, so the object keeps only the fields set
     * before that column. A NULL integer reads as 0, so enable and clip then come out false.
     */
    private WidgetData readFromCursor(Cursor cursor) {
        WidgetData wd = new WidgetData();
        try {
            wd.setId(cursor.getLong(cursor.getColumnIndex(MiniHomeWidgetDBConnector.COLUMN_ROWID)));
            wd.setName(cursor.getString(cursor.getColumnIndex(MiniHomeWidgetDBConnector.COLUMN_NAME)));
            wd.setDescription(cursor.getString(cursor.getColumnIndex(MiniHomeWidgetDBConnector.COLUMN_DESCRIPTION)));
            wd.setWidgetId(cursor.getLong(cursor.getColumnIndex(MiniHomeWidgetDBConnector.COLUMN_WIDGET_ID)));
            wd.setThumbImgUrl(cursor.getString(cursor.getColumnIndex(MiniHomeWidgetDBConnector.COLUMN_THUMB_IMAGE_URL)));
            wd.setClassName(cursor.getString(cursor.getColumnIndex(MiniHomeWidgetDBConnector.COLUMN_CLASS_NAME)));
            wd.setOrder(cursor.getInt(cursor.getColumnIndex(MiniHomeWidgetDBConnector.COLUMN_ORDER)));
            wd.setEnable(cursor.getInt(cursor.getColumnIndex(MiniHomeWidgetDBConnector.COLUMN_ENABLE)) > 0 ? true : false);
            wd.setClip(cursor.getInt(cursor.getColumnIndex(MiniHomeWidgetDBConnector.COLUMN_IS_CLIP)) > 0 ? true : false);
            wd.setVersion(cursor.getString(cursor.getColumnIndex(MiniHomeWidgetDBConnector.COLUMN_VERSION)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wd;
    }

    /**
     * _id is left out, so inserts get a new id and updates never change a row's id. The Boolean
     * values for enable and clip are stored as 1 or 0.
     */
    private ContentValues toContentValues(WidgetData wd) {
        ContentValues values = new ContentValues();
        values.put(MiniHomeWidgetDBConnector.COLUMN_NAME, wd.getName());
        values.put(MiniHomeWidgetDBConnector.COLUMN_DESCRIPTION, wd.getDescription());
        values.put(MiniHomeWidgetDBConnector.COLUMN_WIDGET_ID, wd.getWidgetId());
        values.put(MiniHomeWidgetDBConnector.COLUMN_THUMB_IMAGE_URL, wd.getThumbImgUrl());
        values.put(MiniHomeWidgetDBConnector.COLUMN_CLASS_NAME, wd.getClassName());
        values.put(MiniHomeWidgetDBConnector.COLUMN_ORDER, wd.getOrder());
        values.put(MiniHomeWidgetDBConnector.COLUMN_ENABLE, wd.isEnable());
        values.put(MiniHomeWidgetDBConnector.COLUMN_IS_CLIP, wd.isClip());
        values.put(MiniHomeWidgetDBConnector.COLUMN_VERSION, wd.getVersion());
        return values;
    }


}
