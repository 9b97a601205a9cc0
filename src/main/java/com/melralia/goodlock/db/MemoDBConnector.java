/*
 * Keeps user memos in a SQLite table and maps them to and from MemoData, reporting adds, deletes
 * and updates through the inherited notify. Every read joins the viewer table on content_type
 * 'memo' and the memo id, and readItem copies the joined viewer_id onto the item when that column
 * is present. Writes store the lock-screen flag as 1 or 0 from isViewer, and getViewerItems
 * selects on it. Each public method opens and closes the database itself. The multi-row update
 * runs in one transaction that commits only when every row changes, and notify fires only after a
 * write that changed rows.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.MemoData;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class MemoDBConnector extends BaseDBConnector {

	public static final String TABLE_NAME = "memo";
	
	public static final String COLUMN_ID				= "_id";
	public static final String COLUMN_TITLE				= "title";
	public static final String COLUMN_CONTENT			= "content";
	public static final String COLUMN_COLOR_TYPE		= "COLOR_TYPE";
	public static final String COLUMN_ORDER_INDEX		= "order_index";
	public static final String COLUMN_IS_SHOW_ON_LOCKSCREEN	= "is_show_on_lockscreen";
	public static final String COLUMN_CREATE_TIME		= "create_time";
	public static final String COLUMN_UPDATE_TIME		= "update_time";

	private final static String logTag = MemoDBConnector.class.getSimpleName();

	/**
	 * The lock-screen column is not read here, so the item gets its id, text, color, order and
	 * times, and viewer_id only when the query selects it. An exception part way still returns the
	 * partly filled object.
	 */
	private MemoData readItem(Cursor cursor) {
		MemoData data = new MemoData();
		try {
			data.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
			data.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
			data.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
			data.setColorType(cursor.getInt(cursor.getColumnIndex(COLUMN_COLOR_TYPE)));
			data.setOrderIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_INDEX)));
			data.setCreateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
			data.setUpdateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_TIME)));

			// viewer_id only exists in the joined queries
			int viewerId = cursor.getColumnIndex("viewer_id");
			if(viewerId != -1)
			{
				data.setViewerId(cursor.getLong(viewerId));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	/**
	 * _id is omitted so the key comes from AUTOINCREMENT on insert and from the where clause on
	 * update. The flag is written as integer 1 or 0 from isViewer.
	 */
	private ContentValues toContentValues(MemoData data) {
		
		ContentValues values = new ContentValues();
		
		values.put(COLUMN_TITLE, data.getTitle());
		values.put(COLUMN_CONTENT,  data.getContent());
		values.put(COLUMN_COLOR_TYPE, data.getColorType());
		values.put(COLUMN_ORDER_INDEX, data.getOrderIndex());
		values.put(COLUMN_IS_SHOW_ON_LOCKSCREEN, data.isViewer() ? 1 : 0);
		values.put(COLUMN_CREATE_TIME, data.getCreateTime());
		values.put(COLUMN_UPDATE_TIME, data.getUpdateTime());
		
		return values;
	}
	
	@Override
	public void createTable(SQLiteDatabase db) {
		// Plain CREATE TABLE, so running it again on an existing table raises an SQLException that
		// is logged and swallowed.
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ").append(TABLE_NAME).append(" ( ")
				.append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(COLUMN_TITLE).append(" TEXT,")
				.append(COLUMN_CONTENT).append(" TEXT,")
				.append(COLUMN_COLOR_TYPE).append(" INTEGER,")
				.append(COLUMN_IS_SHOW_ON_LOCKSCREEN).append(" INTEGER,")
				.append(COLUMN_ORDER_INDEX).append(" INTEGER,")
				.append(COLUMN_CREATE_TIME).append(" INTEGER,")
				.append(COLUMN_UPDATE_TIME).append(" INTEGER")
				.append(");");
			db.execSQL(sb.toString());
	    }catch(SQLException e){
	        e.printStackTrace();
	        Logger.e(logTag, "== SQLException : " + e.getMessage());
	    }
	}
	
	/**
	 * The insert, id assignment and notify happen inside one transaction. The result becomes true
	 * only after all three succeed.
	 */
	public boolean addItem(MemoData data) {
		boolean result = false;
		
		SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
		try {
			db.beginTransaction();
			
			ContentValues values = toContentValues(data);
			long id = db.insert(TABLE_NAME, null, values);
			
			// The early return still runs the finally block, and because setTransactionSuccessful
			// was not called, endTransaction rolls the insert back.
			if(id == -1)
				return result;
			
			data.setId(id);
			
			db.setTransactionSuccessful();

			// notify runs before endTransaction in finally, so it is called while the transaction
			// is still open.
			notify(NotifyType.Add, data);
			
			result = true;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			db.endTransaction();
			closeDatabase();
		}
		
		return result;
	}
	
	/**
	 * Deletes by id only and uses no transaction. notify and a true result follow only when a row
	 * was actually removed, so an unknown id returns false without notifying.
	 */
	public boolean deleteItem(MemoData data) {
		boolean result = false;
		
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
			
			String whereClause = COLUMN_ID + "=?";
			String[] whereArgs = { String.valueOf(data.getId()) };
			
			int deleted = db.delete(TABLE_NAME, whereClause, whereArgs);
			if(deleted > 0) {

				notify(NotifyType.Delete, data);
				
				result = true;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			closeDatabase();
		}
		
		return result;
	}
	
	/**
	 * The id is a long, so concatenating it yields a plain number in the SQL. The left outer join
	 * still returns a memo that has no viewer row, and null is returned when no memo has that id.
	 */
	public MemoData getItem(long id) {
		
		MemoData data = null;
		
		Cursor cursor = null;
		try {
			String query = "SELECT a.*, b._id as viewer_id FROM memo a left outer join viewer b " +
					"on b.content_type='memo' and a._id=b.content_id where a._id="+id+";";
			
			cursor = openDatabase(BaseDBConnector.READ_MODE).rawQuery(query, null);
			
			if(cursor != null && cursor.moveToFirst()) {
				data = readItem(cursor);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
			
			closeDatabase();
		}
		
		return data;
	}
	
	/**
	 * Memos flagged for the lock screen, sorted by order_index. Joined with viewer as the other
	 * reads are, so each item carries its viewer id and an update keeps the flag.
	 */
	public ArrayList<MemoData> getViewerItems() {
		
		ArrayList<MemoData> dataList = new ArrayList<MemoData>();
		
		Cursor cursor = null;
		try {
			String tables = TABLE_NAME + " a left outer join viewer b on b.content_type='memo' and a._id=b.content_id";
			String[] columns = { "a.*", "b._id as viewer_id" };
			String whereClause = "a." + COLUMN_IS_SHOW_ON_LOCKSCREEN + "=?";
			// toContentValues stores the flag as integer 1. The bound string "1" still matches
			// because SQLite applies the column's INTEGER affinity to the text operand before
			// comparing.
			String[] whereArgs = { "1" };
			
			String orderClause = "a." + COLUMN_ORDER_INDEX + " ASC";
			cursor = openDatabase(BaseDBConnector.READ_MODE).query(tables, columns, whereClause, whereArgs, null, null, orderClause);
			
			if(cursor != null && cursor.moveToFirst()) {
				do {
					MemoData data = readItem(cursor);;
					dataList.add(data);
				}
				while(cursor.moveToNext());
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
			
			closeDatabase();
		}
		
		return dataList;
	}
	
	/**
	 * Lists all memos in ascending order_index with their viewer id. The result is an empty list,
	 * never null, when the table is empty or the query fails.
	 */
	public ArrayList<MemoData> getItems() {
		
		ArrayList<MemoData> dataList = new ArrayList<MemoData>();
		
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT a.*, b._id as viewer_id FROM " + TABLE_NAME + " a left outer join viewer b " +
					"on b.content_type='memo' and a._id=b.content_id "+
					"order by a." + COLUMN_ORDER_INDEX + " asc;";
			
			cursor = openDatabase(BaseDBConnector.READ_MODE).rawQuery(selectQuery, null);
			
			if(cursor != null && cursor.moveToFirst()) {
				do {
					MemoData data = readItem(cursor);;
					dataList.add(data);
				}
				while(cursor.moveToNext());
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
			
			closeDatabase();
		}
		
		return dataList;
	}
	
	/**
	 * Sorting order_index descending with limit 1 returns the memo with the highest order index,
	 * or null when there are no memos.
	 */
	public MemoData getLastItem() {
		MemoData data = null;
		
		Cursor cursor = null;
		try {
			String query = "SELECT a.*, b._id as viewer_id FROM memo a left outer join viewer b " +
					"on b.content_type='memo' and a._id=b.content_id "+
				"order by a." + COLUMN_ORDER_INDEX + " desc limit 1;";
			
			cursor = openDatabase(BaseDBConnector.READ_MODE).rawQuery(query, null);
			
			if(cursor != null && cursor.moveToFirst()) {
				data = readItem(cursor);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
			
			closeDatabase();
		}
		
		return data;
	}
	
	/**
	 * Rewrites every column but _id, including the lock-screen flag taken from isViewer, for the
	 * row with data's id. notify(Update) and a true result happen only when a row changed.
	 */
	public boolean updateItem(MemoData data) {
		boolean result = false;
		
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
			
			ContentValues values	= toContentValues(data);
			
			String whereClause	= COLUMN_ID + "=?";
			String[] whereArgs	= { String.valueOf(data.getId()) };
			
			int updated = db.update(TABLE_NAME, values, whereClause, whereArgs);
			
			Logger.d(logTag, "Update result is " + updated);
			
			if(updated > 0) {

				notify(NotifyType.Update, data);
				
				result = true;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			closeDatabase();
		}
		
		return result;
	}
	
	/**
	 * All updates share one transaction. For example, with 4 memos of which one id is not in the
	 * table, updateCount is 3, not 4, so nothing is committed, no notification is sent and false
	 * is returned.
	 */
	public boolean updateItems(ArrayList<MemoData> dataList) {
		boolean result = false;
		
		SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
		
		try {
			db.beginTransaction();
			int updateCount = 0;
			
			for(MemoData data : dataList) {
				ContentValues values	= toContentValues(data);
				
				String whereClause	= COLUMN_ID + "=?";
				String[] whereArgs	= { String.valueOf(data.getId()) };
				
				int updated = db.update(TABLE_NAME, values, whereClause, whereArgs);
				
				if(updated > 0) {
					updateCount++;
				}
			}
			
			// Commit only when every row was updated
			if(updateCount == dataList.size()) {
				result = true;
				
				Logger.d(logTag, "Update success");
				
				db.setTransactionSuccessful();
				
				// One UpdateAll notification is sent for the whole batch, carrying a new empty
				// MemoData rather than any of the updated items. An empty list gives 0 == 0, so it
				// commits, returns true and still notifies.
				notify(NotifyType.UpdateAll, new MemoData());
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			db.endTransaction();
			closeDatabase();
		}
		
		return result;
	}
}
