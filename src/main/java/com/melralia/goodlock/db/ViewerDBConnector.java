/*
 * Persists viewer entries, each pointing to content by a type string and an id, in an SQLite table
 * ordered by order_index. Every write opens the database in write mode and closes it in finally.
 * Batch writes run inside one transaction, so a partial failure rolls back every row, and
 * successful changes are reported through notify with a matching NotifyType. Reads map rows to
 * ViewerData with readViewerData and sort by order_index ascending, except getLastItem, which
 * takes the highest.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.ViewerData;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class ViewerDBConnector extends BaseDBConnector {
	private static final String logTag = ViewerDBConnector.class.getSimpleName();

    public static final String TABLE_NAME               = "viewer";
	public static final String COLUMN_ID 		        = "_id";
	public static final String COLUMN_TITLE             = "title";
	public static final String COLUMN_SUB_TITLE         = "sub_title";
	public static final String COLUMN_CONTENT_TYPE      = "content_type";
	public static final String COLUMN_COLOR_TYPE        = "color_type";
	public static final String COLUMN_CONTENT_ID        = "content_id";
	public static final String COLUMN_ORDER_INDEX       = "order_index";
	public static final String COLUMN_CREATE_TIME       = "create_time";
	public static final String COLUMN_UPDATE_TIME       = "update_time";

    public ViewerDBConnector() {
    }

	/**
	 * Fills fields from the current cursor row; a missing column stops the remaining fields from
	 * being set, prints the trace and returns the partly filled object.
	 */
	private ViewerData readViewerData(Cursor c) {
		ViewerData data = new ViewerData();
		try {
			data.setId(c.getLong(c.getColumnIndex(COLUMN_ID)));
			data.setTitle(c.getString(c.getColumnIndex(COLUMN_TITLE)));
            data.setSubtitle(c.getString(c.getColumnIndex(COLUMN_SUB_TITLE)));
            data.setContentType(c.getString(c.getColumnIndex(COLUMN_CONTENT_TYPE)));
            data.setContentId(c.getLong(c.getColumnIndex(COLUMN_CONTENT_ID)));
            data.setColorType(c.getInt(c.getColumnIndex(COLUMN_COLOR_TYPE)));
            data.setOrderIndex(c.getInt(c.getColumnIndex(COLUMN_ORDER_INDEX)));
            data.setCreateTime(c.getLong(c.getColumnIndex(COLUMN_CREATE_TIME)));
            data.setUpdateTime(c.getLong(c.getColumnIndex(COLUMN_UPDATE_TIME)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	@Override
	public void createTable(SQLiteDatabase db) {
        try {
            // create_time defaults to the current timestamp and update_time to 0, but
            // toContentValues always writes both, so these defaults apply only to inserts made
            // without it.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ( " +
                    COLUMN_ID       + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_TITLE   + " TEXT," +
                    COLUMN_SUB_TITLE + " TEXT," +
                    COLUMN_CONTENT_TYPE + " TEXT," +
                    COLUMN_COLOR_TYPE + " INTEGER," +
                    COLUMN_CONTENT_ID + " INTEGER," +
                    COLUMN_ORDER_INDEX + " INTEGER," +

                    COLUMN_CREATE_TIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                    COLUMN_UPDATE_TIME + " TIMESTAMP DEFAULT 0" +
                    ");");
        } catch (SQLException e) {
			e.printStackTrace();
			Logger.e(logTag, "== SQLException : " + e.getMessage());
		}
	}

    /**
     * _id is never written, so inserts get a fresh autoincrement id and updates keep the existing
     * one.
     */
    private ContentValues toContentValues(ViewerData item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE , item.getTitle());
        values.put(COLUMN_SUB_TITLE , item.getSubtitle());
        values.put(COLUMN_CONTENT_TYPE , item.getContentType());
        values.put(COLUMN_COLOR_TYPE , item.getColorType());
        values.put(COLUMN_CONTENT_ID , item.getContentId());
        values.put(COLUMN_ORDER_INDEX , item.getOrderIndex());
        values.put(COLUMN_CREATE_TIME , item.getCreateTime());
        values.put(COLUMN_UPDATE_TIME , item.getUpdateTime());
        return values;
    }

	public boolean addItem (ViewerData item) {
    	SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
    	try {
            db.beginTransaction();

            // On -1 the method returns before setTransactionSuccessful, so endTransaction in
            // finally rolls the insert back; on success the new row id is copied into the caller's
            // item so it can later be updated or deleted by id.
            long result = db.insert(TABLE_NAME, null, toContentValues(item));
            if (result == -1) {
                return false;
            } else {
                item.setId(result);
            }
            db.setTransactionSuccessful();
            // notify runs after the transaction is marked successful but before endTransaction in
            // finally commits it.
            notify(NotifyType.Add, item);
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		} finally {
            if (db != null) {
                db.endTransaction();
            }
        	closeDatabase();
		}

        return true;
	}

	/**
	 * Inserts every item in addItems, then deletes the rows matching each item of deleteItems by
	 * content type and content id, all in one transaction; a failed insert, or a delete list that
	 * removes no rows, returns false and rolls back everything, including the inserts.
	 */
	public boolean addAndDeleteItems (ArrayList<ViewerData> addItems, ArrayList<ViewerData> deleteItems) {
		SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
		try {
            db.beginTransaction();
			
			int insertCnt = 0;
			for (ViewerData item : addItems) {
				long result = db.insert(TABLE_NAME, null, toContentValues(item));
				Logger.e(logTag, "DB insert result: " + result);
				if (result !=  -1) {
                    item.setId(result);
					insertCnt++;
				}
			}
			
			// For example, three items with one failed insert give insertCnt 2, not 3, so false is
			// returned and the two inserted rows are rolled back, though their items keep the ids
			// set above.
			if (insertCnt != addItems.size())
				return false;

            if (deleteItems.size() > 0) {
                // Each deleted item is matched by its content type and content id
                StringBuffer whereClause = new StringBuffer();
                whereClause.append("(");
                // Two placeholders per item: with two items the clause becomes ((content_type=?
                // AND content_id=?) OR (content_type=? AND content_id=?)) and whereArgs is [type0,
                // id0, type1, id1].
                String[] whereArgs = new String[deleteItems.size() * 2];
                int i = 0;
                for(ViewerData d : deleteItems) {
                    whereArgs[i * 2] = String.valueOf(d.getContentType());
                    whereArgs[i * 2 + 1] = String.valueOf(d.getContentId());
                    whereClause.append("(")
                            .append(COLUMN_CONTENT_TYPE)
                            .append("=? AND ")
                            .append(COLUMN_CONTENT_ID)
                            .append("=?)");
                    // The last item closes the outer parenthesis instead of adding OR, which keeps
                    // the clause balanced.
                    if (i < deleteItems.size() - 1)
                        whereClause.append(" OR ");
                    else
                        whereClause.append(")");
                    i++;
                }

                // Only the total count is checked: if at least one listed item matched, the batch
                // commits even when others matched nothing.
                if (db.delete(TABLE_NAME, whereClause.toString(), whereArgs) <= 0) {
                    return false;
                }
                db.setTransactionSuccessful();
                notify(NotifyType.AddAndDelete, -1L, addItems, deleteItems);
            } else {
                // With no deletions the inserts alone commit, and notify still receives the empty
                // delete list.
                db.setTransactionSuccessful();
                notify(NotifyType.AddAndDelete, -1L, addItems, deleteItems);
            }
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		} finally {
            db.endTransaction();
			closeDatabase();
		}
		return true;
	}
	
	/**
	 * Deletes by row id, so the item must carry the id set by addItem or read from the table;
	 * notify fires only when a row was removed.
	 */
	public boolean deleteItem (ViewerData item) {
    	SQLiteDatabase db = null;
    	try {
    		db = openDatabase(BaseDBConnector.WRITE_MODE);
            if (db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(item.getId())}) <= 0) {
                return false;
            }
            notify(NotifyType.Delete, item);
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		} finally {
        	closeDatabase();
		}
        return true;
	}

    /**
     * Clears the whole table; returns false when it was already empty and sends no notification.
     */
    public boolean deleteItem () {
        SQLiteDatabase db = null;
        try {
            db = openDatabase(BaseDBConnector.WRITE_MODE);
            if (db.delete(TABLE_NAME, null, null) <= 0) {
                return false;
            }

        } catch(Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }

    /**
     * Updates each item by its _id in one transaction; if any item matches no row, false is
     * returned and every update in the batch is rolled back. On success a single UpdateAll
     * notification carries a blank ViewerData rather than the changed items.
     */
    public boolean updateItems(ArrayList<ViewerData> items) {
        SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
        try {
            db.beginTransaction();

            int cnt = 0;
            for (ViewerData item : items) {
                int result = db.update(TABLE_NAME, toContentValues(item),
                        COLUMN_ID + "=?",
                        new String[]{String.valueOf(item.getId())});
                if (result > 0) {
                    cnt++;
                }
            }

            if (cnt != items.size()) {
                return false;
            }
            Logger.d(logTag, "Update success");

            db.setTransactionSuccessful();
            notify(NotifyType.UpdateAll, new ViewerData());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            closeDatabase();
        }
        return true;
    }

	public boolean updateItem (ViewerData item) {
		SQLiteDatabase db = null;
		try {	
			db = openDatabase(BaseDBConnector.WRITE_MODE);
			// Every column except _id is overwritten from the item, so the item must hold all its
			// fields, not only the changed ones.
			int result = db.update(TABLE_NAME,
                    toContentValues(item),
                    COLUMN_ID + "=?", 
                    new String[]{String.valueOf(item.getId())});
            Logger.d(logTag, "Update result is " + result);
            if (result > 0) {
                notify(NotifyType.Update, item);
            } else {
                return false;
            }
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDatabase();
		}
        return true;
	}

	public ViewerData getItem(long id) {
		ViewerData userData = null;
		Cursor c = null;
		try {
			// _id is unique, so at most one row matches and the ordering has no effect; null is
			// returned when no row has this id.
			c = openDatabase(SQLiteDatabase.OPEN_READWRITE).query(
                    TABLE_NAME,
                    null,
                    COLUMN_ID + "=?",
                    new String[] { String.valueOf(id)},
                    null,
                    null,
                    COLUMN_ORDER_INDEX + " ASC"
            );
			if (c != null && c.moveToFirst()) {
                userData = readViewerData(c);
			}			
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
            closeDatabase();
		}
		return userData;
	}

    public ViewerData getItem(String contentType, long contentId) {
        ViewerData userData = null;
        Cursor c = null;
        try {
            // If several rows share the content type and id, the one with the lowest order_index
            // is returned; null when none match.
            c = openDatabase(SQLiteDatabase.OPEN_READWRITE).query(
                    TABLE_NAME,
                    null,
                    COLUMN_CONTENT_TYPE + "=? and " + COLUMN_CONTENT_ID + "=?",
                    new String[] { contentType, String.valueOf(contentId)},
                    null,
                    null,
                    COLUMN_ORDER_INDEX + " ASC"
            );
            if (c != null && c.moveToFirst()) {
                userData = readViewerData(c);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
            closeDatabase();
        }
        return userData;
    }
     
	public ArrayList<ViewerData> getItems() {
		ArrayList<ViewerData> arrayList = new ArrayList<ViewerData>();

    	Cursor c = null;
    	try {

    		// Returns every row in ascending order_index; an empty table gives an empty list, and
    		// a failure partway through yields the rows read before it.
    		c = openDatabase(SQLiteDatabase.OPEN_READWRITE).query(
                    TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    COLUMN_ORDER_INDEX + " ASC"
            );
    		if (c != null && c.moveToFirst()) {
    			do {
    				arrayList.add(readViewerData(c));
    			} while (c.moveToNext());
    		}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
            closeDatabase();
		}
    	return arrayList;
	}

    public ViewerData getLastItem() {
        Cursor c = null;
        try {
            // "limit 1" rides on the order-by string, so the query returns only the row with the
            // highest order_index, or null for an empty table.
            c = openDatabase(SQLiteDatabase.OPEN_READWRITE).query(
                    TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    COLUMN_ORDER_INDEX + " desc limit 1"
            );
            if (c != null && c.moveToFirst()) {
                return readViewerData(c);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
            closeDatabase();
        }
        return null;
    }
}
