/*
 * Stores search keywords in an SQLite table, one row per distinct keyword with its search time,
 * and reads them back filtered by substring. Writes go through addItem and deleteItem, and each
 * opens the database in write mode and closes it in finally. getItems maps each matching row to a
 * SearchKeyword via readKeyword and closes both cursor and database, while getCursor hands back an
 * open cursor. Results come back newest search time first.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.SearchKeyword;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class SearchKeywordDBConnector extends BaseDBConnector {
	
	private static final String logTag = SearchKeywordDBConnector.class.getSimpleName();

    public static final String TABLE_NAME 		= "SearchKeyword";
	public static final String COLUMN_ROWID 	= "_id";
	public static final String COLUMN_KEYWORD	= "keyword";
	public static final String COLUMN_SEARCH_TIME	= "search_time";

	/**
	 * Only keyword and search time are written; the row id is left for SQLite to assign.
	 */
	private ContentValues toContentValues(SearchKeyword item) { 
		ContentValues values = new ContentValues(); 		
		values.put(COLUMN_KEYWORD , item.getKeyword());
		values.put(COLUMN_SEARCH_TIME , item.getSearchTime());
		return values;
	}

	/**
	 * Reads the row at the cursor's current position; if any column lookup fails, the trace is
	 * printed and the partly filled item is still returned.
	 */
	private SearchKeyword readKeyword(Cursor c) {
		SearchKeyword item = new SearchKeyword();

		try {
			item.setId(c.getLong(c.getColumnIndex(COLUMN_ROWID)));
			item.setKeyword(c.getString(c.getColumnIndex(COLUMN_KEYWORD)));
			item.setSearchTime(c.getLong(c.getColumnIndex(COLUMN_SEARCH_TIME)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return item;
	}
	
	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.e(logTag, "createTable()");
		try {
			// The UNIQUE keyword column makes a second insert of the same keyword fail, so addItem
			// logs an error instead of adding a duplicate.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ( " +
					COLUMN_ROWID    	+ " INTEGER PRIMARY KEY AUTOINCREMENT," +
					COLUMN_KEYWORD  	+ " TEXT unique," +
					COLUMN_SEARCH_TIME  + " INTEGER);");
		} catch (SQLException e) {
			e.printStackTrace();
			Logger.e(logTag, "== SQLException : " + e.getMessage());
		}
	}

	public void addItem(SearchKeyword item) {
		SQLiteDatabase db = null;
		try {				
			db = openDatabase(BaseDBConnector.WRITE_MODE);
			// insert returns -1 on failure, including a duplicate keyword, and the existing row's
			// search time is then left unchanged.
			long result = db.insert(TABLE_NAME, null, toContentValues(item));
			if (result == -1) 
				Logger.e(logTag, "DB insert error SearchKeyword");
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
        	closeDatabase();
		}
	}

	public void deleteItem(long rowId) {
		SQLiteDatabase db = null;
		try {
			db = openDatabase(BaseDBConnector.WRITE_MODE);
			db.delete(TABLE_NAME, COLUMN_ROWID + "=?", new String[]{String.valueOf(rowId)});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
        	closeDatabase();
		}
	}
	
	public Cursor getCursor(String keyword) {
		
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try {
			db = openDatabase(BaseDBConnector.READ_MODE);
				
			// The argument is wrapped as %keyword%, so "lock" matches "goodlock"; an empty string
			// matches every non-null keyword, and % or _ in the input act as wildcards. The
			// returned cursor stays open along with the database, so the caller must close it.
			cursor = db.query(
		            TABLE_NAME,
		            null,
		            COLUMN_KEYWORD + " like ?",
		            new String[]{"%" + keyword + "%"},
		            null,
		            null,
		            COLUMN_SEARCH_TIME + " DESC"
		    );
			
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return cursor; 
	}

	
	public ArrayList<SearchKeyword> getItems(String keyword) {
		ArrayList<SearchKeyword> arrayList = new ArrayList<SearchKeyword>();
		Cursor cursor = null;
		
		try {
			cursor = openDatabase(BaseDBConnector.READ_MODE).query(
					TABLE_NAME,
		            null,
		            COLUMN_KEYWORD + " like ?",
		            new String[]{"%" + keyword + "%"},
		            null,
		            null,
		            COLUMN_SEARCH_TIME + " DESC"
		    );
			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					arrayList.add(readKeyword(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
        	closeDatabase();
		}
		return arrayList;
	}
}
