/*
 * Stores widget entries in one SQLite table and converts each row to a WidgetData object and back.
 * Every read goes through readWidgetData and every write goes through toContentValues, so a new
 * column must be added to both, to createTable and to an upgrade step. Methods without a
 * SQLiteDatabase parameter open the database through the base connector and close it in finally.
 * Overloads that take a handle use the caller's handle and leave it open, which lets the upgrade
 * steps run on the handle they are given. addItem, updateItem(WidgetData) and
 * deleteItem(WidgetData) call notify only after the row change succeeds; the batch methods and
 * deletes by id or name never notify.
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
import com.melralia.goodlock.fragment.widget.WidgetFlipClockFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;

import java.util.ArrayList;

public class WidgetDBConnector extends BaseDBConnector {
    private static final String LOG_TAG = "WidgetDBConnector";

    public static final String TABLE_NAME = "widget";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ORDER = "order_index";
    public static final String COLUMN_ENABLE = "enable";
    /**
     * Row id column from BaseColumns. Every update and delete by id matches on this column, not on
     * widget_id.
     */
    public static final String COLUMN_ROWID = BaseColumns._ID;
    /**
     * Not unique on its own; getItem pairs it with the class name to find a row.
     */
    public static final String COLUMN_WIDGET_ID = "widget_id";
    public static final String COLUMN_THUMB_IMAGE_URL = "thumb_image_url";
    public static final String COLUMN_THUMB_IMAGE_URL2 = "thumb_image_url2";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_CLASS_NAME = "class_name";
    public static final String COLUMN_IS_CLIP = "is_clip";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_OPTION = "option";

    /**
     * Fills a WidgetData from the cursor's current row, so the caller must position the cursor
     * first. If a column is absent from the cursor, getColumnIndex gives -1 and that read throws.
     * The catch then returns the item with only the fields set before that column.
     */
    private WidgetData readWidgetData(Cursor cursor) {
        WidgetData item = new WidgetData();
        try {
            item.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ROWID)));
            item.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            item.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)));
            item.setWidgetId(cursor.getLong(cursor.getColumnIndex(COLUMN_WIDGET_ID)));
            item.setThumbImgUrl(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_IMAGE_URL)));
            item.setThumbImgUrl2(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_IMAGE_URL2)));
            item.setClassName(cursor.getString(cursor.getColumnIndex(COLUMN_CLASS_NAME)));
            item.setOrder(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER)));
            // Enable and clip count as true for any stored value above zero, which matches the 1
            // or 0 written when toContentValues puts a Boolean.
            item.setEnable(cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLE)) > 0);
            item.setClip(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_CLIP)) > 0);
            item.setVersion(cursor.getString(cursor.getColumnIndex(COLUMN_VERSION)));
            item.setOption(cursor.getString(cursor.getColumnIndex(COLUMN_OPTION)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * The row id is left out of the map. Inserts therefore get a fresh AUTOINCREMENT id, and
     * updates keep the existing id, which appears only in their where clause.
     */
    private ContentValues toContentValues(WidgetData item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, item.getName());
        values.put(COLUMN_DESCRIPTION, item.getDescription());
        values.put(COLUMN_WIDGET_ID, item.getWidgetId());
        values.put(COLUMN_THUMB_IMAGE_URL, item.getThumbImgUrl());
        values.put(COLUMN_THUMB_IMAGE_URL2, item.getThumbImgUrl2());
        values.put(COLUMN_CLASS_NAME, item.getClassName());
        values.put(COLUMN_ORDER, item.getOrder());
        values.put(COLUMN_ENABLE, item.isEnable());
        values.put(COLUMN_IS_CLIP, item.isClip());
        values.put(COLUMN_VERSION, item.getVersion());
        values.put(COLUMN_OPTION, item.getOption());
        return values;
    }

    /**
     * Runs on the handle passed in while the database is being created. An SQLException is logged
     * and not thrown. The column names after enable are written as literals and must stay equal to
     * the constants above.
     */
    public void createTable(SQLiteDatabase db) {
        Logger.e(LOG_TAG, "createTable()");
        try {
            db.execSQL("CREATE TABLE " + TABLE_NAME +
                    " (" +
                    COLUMN_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_NAME + " TEXT," +
                    COLUMN_ORDER + " INTEGER," +
                    COLUMN_ENABLE + " INTEGER," +

                    "widget_id INTEGER, " +
                    "thumb_image_url TEXT, " +
                    "thumb_image_url2 TEXT, " +
                    "description TEXT, " +
                    "is_clip TEXT, " +
                    "class_name TEXT, " +
                    "version TEXT, " +
                    "option TEXT" +
                    ");");
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(LOG_TAG, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * Deletes every row whose name column equals the given string. It uses the given handle or
     * opens its own, and closes only a handle it opened itself (isClose), so the caller's handle
     * stays usable.
     */
    public void deleteItem(SQLiteDatabase database, String packageName) {
        SQLiteDatabase db = database;
        boolean isClose = false;
        try {
            if (db == null) {
                db = openDatabase(BaseDBConnector.WRITE_MODE);
                isClose = true;
            }
            db.delete(TABLE_NAME, COLUMN_NAME + "=?", new String[]{packageName});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isClose)
                closeDatabase();
        }
    }

    /**
     * update returns the number of rows changed, which is zero when no row has this item's id.
     * notify fires only after a row has really changed.
     */
    public boolean updateItem(WidgetData item) {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            ContentValues values = toContentValues(item);
            long result = db.update(TABLE_NAME, values, COLUMN_ROWID + "=?", new String[]{String.valueOf(item.getId())});
            if (result <= 0)
                return false;

            notify(NotifyType.Update, item);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return false;
    }

    /**
     * A null or empty list returns true without opening the database. Example: with three items
     * where one id has no row, the count reaches 2, which is less than 3. setTransactionSuccessful
     * is skipped, endTransaction rolls back the two updates that matched, and the method returns
     * false.
     */
    public boolean updateItem(ArrayList<WidgetData> items) {
        if (null == items || items.isEmpty())
            return true;

        SQLiteDatabase db = null;
        try {
            db = openDatabase(BaseDBConnector.WRITE_MODE);
            db.beginTransaction();

            int dbResultCount = 0;
            for (WidgetData item : items) {
                ContentValues values = toContentValues(item);
                long result = db.update(WidgetDBConnector.TABLE_NAME, values, WidgetDBConnector.COLUMN_ROWID + "=?", new String[]{"" + item.getId()});
                if (result > 0) {
                    dbResultCount++;
                }
            }

            // Commit only when every row was updated
            if (dbResultCount >= items.size()) {
                db.setTransactionSuccessful();
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction must run before closeDatabase because it commits or rolls back on the
            // still-open handle.
            if(db != null)
                db.endTransaction();

            closeDatabase();
        }

        return false;
    }

    /**
     * Applies the same all-or-nothing rule as the previous overload. It uses the caller's handle
     * when one is given and closes the database only when closeDB shows this method opened it.
     */
    public boolean updateItem(ArrayList<WidgetData> items, SQLiteDatabase database) {
        if (items == null || items.isEmpty()) {
            return true;
        }

        SQLiteDatabase db = database;
        boolean closeDB = false;
        try {
            if (db == null) {
                db = openDatabase(BaseDBConnector.WRITE_MODE);
                closeDB = true;
            }
            db.beginTransaction();

            int dbResultCount = 0;
            for (WidgetData item : items) {
                ContentValues values = toContentValues(item);
                long result = db.update(WidgetDBConnector.TABLE_NAME, values, WidgetDBConnector.COLUMN_ROWID + "=?", new String[]{"" + item.getId()});
                if (result > 0) {
                    dbResultCount++;
                }
            }

            // Commit only when every row was updated
            if (dbResultCount >= items.size()) {
                db.setTransactionSuccessful();
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.endTransaction();
            if(closeDB)
                closeDatabase();
        }
        return false;
    }

    /**
     * Deletes by row id and reports no result.
     */
    public void deleteItem(long id) {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            db.delete(TABLE_NAME, COLUMN_ROWID + "=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns true and sends a Delete notification only when a row was actually removed.
     */
    public boolean deleteItem(WidgetData item) {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            int result = db.delete(TABLE_NAME, COLUMN_ROWID + "=?", new String[]{String.valueOf(item.getId())});
            if (result <= 0)
                return false;

            notify(BaseDBConnector.NotifyType.Delete, item);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return false;
    }

    /**
     * insert returns -1 on failure. On success, the new row id is written into the item before
     * notify, so listeners see the assigned id.
     */
    public boolean addItem(WidgetData item) {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            ContentValues values = toContentValues(item);
            long rowId = db.insert(TABLE_NAME, null, values);
            if (rowId == -1) {
                return false;
            } else {
                item.setId(rowId);
                notify(BaseDBConnector.NotifyType.Add, item);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return false;
    }

    /**
     * Works only on the caller's handle and never closes it. A null database throws inside the
     * try, and the method returns false.
     */
    public boolean addItem(WidgetData item, SQLiteDatabase database) {
        try {
            ContentValues values = toContentValues(item);
            long rowId = database.insert(TABLE_NAME, null, values);
            if (rowId == -1) {
                return false;
            } else {
                item.setId(rowId);
                notify(BaseDBConnector.NotifyType.Add, item);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Inserts rows one at a time without a transaction, so rows inserted earlier stay when a later
     * insert fails. A failed insert is logged by name and the loop continues. Unlike addItem, the
     * new ids are not written back into the items.
     */
    public void addItems(ArrayList<WidgetData> items) {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            for (WidgetData item : items) {
                ContentValues values = toContentValues(item);
                long rowID = db.insert(TABLE_NAME, null, values);
                if (rowID == -1) {
                    Logger.e(LOG_TAG, "DB insert error appName: " + item.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }

    /**
     * Uses the caller's handle and never closes it. A null list or handle throws inside the try
     * and is only printed.
     */
    public void addItems(ArrayList<WidgetData> list, SQLiteDatabase database) {
        try {
            for(WidgetData item : list) {
                ContentValues values = toContentValues(item);
                long rowID = database.insert(TABLE_NAME, null, values);
                if (rowID == -1) {
                    Logger.e(LOG_TAG, "DB insert error appName: " + item.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up a row by widget id and class name. When several rows match, the row with the lowest
     * order index is returned. Returns null when nothing matches or the query fails. The cursor is
     * closed before the database.
     */
    public WidgetData getItem(long widgetId, String className) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(BaseDBConnector.READ_MODE);
            String selection = COLUMN_WIDGET_ID + "=? and " + COLUMN_CLASS_NAME + "=?";
            String[] selectionArgs = { String.valueOf(widgetId), className };

            cursor = database.query(TABLE_NAME, null, selection, selectionArgs, null, null, COLUMN_ORDER + " ASC");
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return readWidgetData(cursor);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(null != cursor)
                cursor.close();

            closeDatabase();
        }
        return null;
    }

    /**
     * Passing null makes the overload open and close its own read handle.
     */
    public ArrayList<WidgetData> getItems() {
        return getItems(null);
    }

    /**
     * Enabled rows come first, then rows by ascending order index, and ties put the newest row id
     * first. Example: rows (id 1, enable 0, order 0), (id 2, enable 1, order 1) and (id 3, enable
     * 1, order 1) come back as 3, 2, 1. The result is an empty list, never null, when there are no
     * rows or an error occurs.
     */
    public ArrayList<WidgetData> getItems(SQLiteDatabase database) {
        ArrayList<WidgetData> list = new ArrayList<>();
        Cursor cursor = null;
        boolean isClose = false;

        try {
            SQLiteDatabase db = database;
            if(database == null) {
                db = openDatabase(BaseDBConnector.READ_MODE);
                isClose = true;
            }
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ENABLE + " DESC, " + COLUMN_ORDER + " ASC, " + COLUMN_ROWID + " DESC");
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    list.add(readWidgetData(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();

            if(isClose)
                closeDatabase();
        }

        return list;
    }

    /**
     * Only rows whose enable value equals 1 are returned. They are sorted by ascending order
     * index, with the newest row id first on ties.
     */
    public ArrayList<WidgetData> getEnableItems() {
        ArrayList<WidgetData> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(BaseDBConnector.READ_MODE);
            String selection = COLUMN_ENABLE + "=?";
            String[] selectionArgs = {String.valueOf(1)};

            cursor = database.query(TABLE_NAME, null, selection, selectionArgs, null, null, COLUMN_ORDER + " ASC, " + COLUMN_ROWID + " DESC");
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    list.add(readWidgetData(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor)
                cursor.close();

            closeDatabase();
        }

        return list;
    }

    /**
     * Upgrade step: adds six columns, then backfills every existing row from its stored name. Only
     * SQLException is caught, so any other exception reaches the caller.
     */
    public void addColumnsFor21( Context context, SQLiteDatabase database) {
        try {
            database.execSQL("Alter table widget Add Column widget_id INTEGER;");
            database.execSQL("Alter table widget Add Column thumb_image_url TEXT;");
            database.execSQL("Alter table widget Add Column description TEXT;");
            database.execSQL("Alter table widget Add Column class_name TEXT;");
            database.execSQL("Alter table widget Add Column is_clip INTEGER;");
            database.execSQL("Alter table widget Add Column version TEXT;");

            // The row whose name equals this stored clip widget value gets its clip flag set. When
            // the stored value is empty, no row is flagged.
            String clipWidget = AppDataMgr.getInstance().getClipWidget();
            // Reads through the caller's handle, so the read sees the columns just added and the
            // upgrade handle stays open.
            ArrayList<WidgetData> items = getItems(database);

            Utils.getSystemLanguage(context);

            for(WidgetData item : items) {
                // The old name is captured before setName replaces it with info[0]. The class name
                // and thumb2 are derived from this captured value, so calling setName earlier
                // would derive them from the new name instead.
                String packageName = item.getName();
                if(!TextUtils.isEmpty(clipWidget)) {
                    if(clipWidget.equals(packageName))
                        item.setClip(true);
                }

                item.setClassName(WidgetUtils.getClassName(packageName));

                String[] info = WidgetUtils.getWidgetInfo(context, packageName);
                item.setName(info[0]);
                item.setDescription(info[1]);
                item.setThumbImgUrl2(WidgetUtils.getWidgetThumbImgUrl2(packageName));
                item.setVersion("1.0.0");
            }

            // A second pass writes each row back by row id after all values are computed. Each
            // update writes every mapped column, not only the new ones.
            for(WidgetData item : items) {
                String selection = COLUMN_ROWID + "=?";
                String[] selectionArgs = new String[] { String.valueOf(item.getId()) };

                long result = database.update(TABLE_NAME, toContentValues(item), selection, selectionArgs);
                Logger.d(LOG_TAG, "Update widget : " + result );
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(LOG_TAG, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * Upgrade step: adds the thumb2 column. It then recomputes thumb2 for every row from its class
     * name, where step 21 derived it from the name.
     */
    public void addColumnsFor22(SQLiteDatabase database) {
        try {
            database.execSQL("Alter table widget Add Column thumb_image_url2 TEXT;");

            ArrayList<WidgetData> items = getItems(database);
            for(WidgetData item : items) {
                String className = item.getClassName();
                String thumbImgUrlParts = WidgetUtils.getWidgetThumbImgUrl2(className);
                item.setThumbImgUrl2(thumbImgUrlParts);
            }

            for(WidgetData item : items) {
                String selection = COLUMN_ROWID + "=?";
                String[] selectionArgs = new String[] { String.valueOf(item.getId()) };

                long result = database.update(TABLE_NAME, toContentValues(item), selection, selectionArgs);
                Logger.d(LOG_TAG, "Update widget : " + result );
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(LOG_TAG, "== SQLException : " + e.getMessage());
        }

    }

    /**
     * Upgrade step: adds the option column. Existing rows read back null for a column just added.
     * So the flip-clock row passes a null option, with true, to the hide-schedule helper, and
     * every other row keeps a null option. thumb2 is recomputed from the class name as in step 22.
     */
    public void addColumnsFor23(SQLiteDatabase database){
        try {
            database.execSQL("Alter table widget Add Column option TEXT;");

            ArrayList<WidgetData> items = getItems(database);
            for (WidgetData item : items) {
                String className = item.getClassName();
                String thumbImgUrlParts = WidgetUtils.getWidgetThumbImgUrl2(className);
                item.setThumbImgUrl2(thumbImgUrlParts);
                if(WidgetFlipClockFragment.class.getSimpleName().equals(className)){
                    item.setOption(WidgetUtils.getOptionAppliedHideSchedule(item.getOption(), true));
                }
            }

            for (WidgetData item : items) {
                String selection = COLUMN_ROWID + "=?";
                String[] selectionArgs = new String[]{String.valueOf(item.getId())};

                long result = database.update(TABLE_NAME, toContentValues(item), selection, selectionArgs);
                Logger.d(LOG_TAG, "Update widget : " + result);
            }
        }catch (SQLException e){
            e.printStackTrace();
            Logger.e(LOG_TAG, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * No schema change here. The step loads all rows and passes the list to WidgetUtils. Whatever
     * that helper changes on the items is then written back, row by row, with full updates by row
     * id.
     */
    public void updateItemFor25(SQLiteDatabase database) {
        try {
            ArrayList<WidgetData> items = getItems(database);
            WidgetUtils.updateWidgetOptionScheduleShowType(items);

            for (WidgetData item : items) {
                String selection = COLUMN_ROWID + "=?";
                String[] selectionArgs = new String[]{String.valueOf(item.getId())};

                long result = database.update(TABLE_NAME, toContentValues(item), selection, selectionArgs);
                Logger.d(LOG_TAG, "Update widget : " + result);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(LOG_TAG, "== SQLException : " + e.getMessage());
        }
    }
}
