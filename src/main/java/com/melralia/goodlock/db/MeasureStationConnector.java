/*
 * Stores measuring-station rows (name, address, X/Y position as text, registration time) in one
 * SQLite table and maps them to and from MeasureStationData. Each public method opens the database
 * itself through the inherited openDatabase in read or write mode and calls closeDatabase in its
 * finally block, so no cursor or handle is kept between calls. readItem and toContentValues are
 * the only mapping points. toContentValues leaves out _id so the table assigns it, and inserts
 * copy the new id back onto the passed object. Errors are printed and swallowed, so callers see
 * failure only as null, an empty list, false or an unchanged id.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melralia.goodlock.data.MeasureStationData;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

public class MeasureStationConnector extends BaseDBConnector {

	/**
	 * Table and column names are shared by createTable, both mappers and every query, so a change
	 * here moves the schema and all lookups together.
	 */
	public static final String TABLE_NAME	= "measure_station";
	
	public static final String COLUMN_ID 			= "_id";
	public static final String COLUMN_STATION_NM 	= "stationNm";
	public static final String COLUMN_ADDR			= "addr";
	public static final String COLUMN_POS_X			= "posX";
	public static final String COLUMN_POS_Y			= "posY";
	public static final String COLUMN_REG_TIME		= "reg_time";
	
	private static final String logTag = MeasureStationConnector.class.getSimpleName();

	/**
	 * Reads the current cursor row by column name, so it works for any query that selects these
	 * columns. Any exception part way leaves later fields at their defaults, and the partly filled
	 * object is still returned.
	 */
	private MeasureStationData readItem(Cursor cursor) {
		MeasureStationData data = new MeasureStationData();
		try {
			data.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
			data.setStationNm(cursor.getString(cursor.getColumnIndex(COLUMN_STATION_NM)));
			data.setAddr(cursor.getString(cursor.getColumnIndex(COLUMN_ADDR)));
			data.setPosX(cursor.getString(cursor.getColumnIndex(COLUMN_POS_X)));
			data.setPosY(cursor.getString(cursor.getColumnIndex(COLUMN_POS_Y)));
			data.setRegTime(cursor.getLong(cursor.getColumnIndex(COLUMN_REG_TIME)));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	/**
	 * _id is left out, so inserts get an id from AUTOINCREMENT and updates never change the key,
	 * which is passed separately in the where clause.
	 */
	private ContentValues toContentValues(MeasureStationData data) {
		
		ContentValues values = new ContentValues();
		
		values.put(COLUMN_STATION_NM, data.getStationNm());
		values.put(COLUMN_ADDR, data.getAddr());
		values.put(COLUMN_POS_X, data.getPosX());
		values.put(COLUMN_POS_Y, data.getPosY());
		values.put(COLUMN_REG_TIME, data.getRegTime());
		
		return values;
	}
	
	@Override
	public void createTable(SQLiteDatabase db) {
		// Plain CREATE TABLE without IF NOT EXISTS, so calling it on a database that already has
		// the table fails. The SQLException is logged and swallowed, not rethrown.
		try{			
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ").append(TABLE_NAME).append(" ( ")
				.append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(COLUMN_STATION_NM).append(" TEXT,")
				.append(COLUMN_ADDR).append(" TEXT,")
				.append(COLUMN_POS_X).append(" TEXT,")
				.append(COLUMN_POS_Y).append(" TEXT,")
				.append(COLUMN_REG_TIME).append(" TEXT")
				.append(");");
			db.execSQL(sb.toString());
	    }catch(SQLException e){
	        e.printStackTrace();
	        Logger.e(logTag, "== SQLException : " + e.getMessage());
	    }
	}

	/**
	 * Runs a single insert in a transaction that is marked successful only when insert returns a
	 * row id. On -1 or an exception, endTransaction rolls back and data keeps its previous id.
	 */
	public void addItem(MeasureStationData data) {
		SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
		
		try {
			db.beginTransaction();
			
			long id = db.insert(TABLE_NAME, null, toContentValues(data));
			if(id != -1) {
				data.setId(id);
				db.setTransactionSuccessful();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			db.endTransaction();
			
			closeDatabase();
		}
	}

	/**
	 * All inserts share one transaction, committed only if the count of returned ids equals the
	 * list size. For example, with 3 items of which 2 insert, added is 2, not 3, so endTransaction
	 * rolls back all three. An empty list gives 0 == 0 and commits nothing but still logs success.
	 */
	public void addItems(ArrayList<MeasureStationData> dataList) {
		SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
		
		try {
			db.beginTransaction();
			
			int added = 0;
			for(MeasureStationData data : dataList) {
				
				long id = db.insert(TABLE_NAME, null, toContentValues(data));
				
				if(id != -1) {
					data.setId(id);
					added++;
				}
			}
			
			// Commit only when every row was inserted
			if(added == dataList.size()) {
				Logger.d(logTag, "Add success");
				db.setTransactionSuccessful();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			db.endTransaction();
			
			closeDatabase();
		}
	}

	/**
	 * A null where clause deletes every row in the table. No transaction is used.
	 */
	public void deleteItems() {
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
			
			db.delete(TABLE_NAME, null, null);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			closeDatabase();
		}
	}
	
	/**
	 * A null or empty name returns null without opening the database. The match is exact on
	 * stationNm, and if several rows share the name only the first cursor row is read.
	 */
	public MeasureStationData getItem(String stationName) {
		
		if(TextUtils.isEmpty(stationName))
			return null;
		
		MeasureStationData data = null;
		
		Cursor cursor = null;
		
		try {
			String whereClause = COLUMN_STATION_NM + "=?";
			String[] whereArgs = { stationName };
			
			cursor = openDatabase(BaseDBConnector.READ_MODE).query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
			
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
	 * Orders by reg_time descending with limit "1", so the single row with the latest registration
	 * time is returned, or null when the table is empty.
	 */
	public MeasureStationData getRecentItem() {
		MeasureStationData data = null;
		
		Cursor cursor = null;
		
		try {
			String orderClause	= COLUMN_REG_TIME + " DESC";
			String limitClause	= String.valueOf(1);
			
			cursor = openDatabase(BaseDBConnector.READ_MODE).query(TABLE_NAME, null, null, null, null, null, orderClause, limitClause);
			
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
	 * Returns every row, newest reg_time first, with rows of equal time ordered by station name.
	 * The result is an empty list, never null, when there are no rows or the query fails.
	 */
	public ArrayList<MeasureStationData> getItems() {
		
		ArrayList<MeasureStationData> dataList = new ArrayList<MeasureStationData>();
		
		Cursor cursor = null;
		try {
			String orderClause = COLUMN_REG_TIME + " DESC" + ", " + COLUMN_STATION_NM + " ASC";
			cursor = openDatabase(BaseDBConnector.READ_MODE).query(TABLE_NAME, null, null, null, null, null, orderClause);
			
			if(cursor != null && cursor.moveToFirst()) {
				do {
					MeasureStationData data	= readItem(cursor);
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
	 * When Utils.isEmpty reports the array empty, an empty list is returned before the database is
	 * opened.
	 */
	public ArrayList<MeasureStationData> getItems(String[] addrs) {
		
		ArrayList<MeasureStationData> dataList = new ArrayList<MeasureStationData>();
		
		if(Utils.isEmpty(addrs))
			return dataList;
		
		Cursor cursor = null;
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
			
			String whereClause	= "";
			int countOfAddr		= addrs.length;
			String[] whereArgs	= new String[countOfAddr];
			int searchCount		= 0;
			
			// Match stations whose address contains any of the given parts
			for(String addr : addrs) {
				whereClause += COLUMN_ADDR + " like ?";
				whereArgs[searchCount] = "%" + addr + "%";
				
				// For {"North","Park"} the loop builds "addr like ? or addr like ?" with args
				// "%North%" and "%Park%". The " or " is skipped after the last index so the clause
				// never ends in an operator. The terms are bound as arguments, not pasted into the
				// SQL.
				if(searchCount != countOfAddr -1) {
					whereClause += " or ";
				}
				
				searchCount++;
			}
			
			String orderClause = COLUMN_STATION_NM + " ASC";
			// The results are sorted by station name, not by time as in the no-argument getItems.
			cursor = db.query(TABLE_NAME, null, whereClause, whereArgs, null, null, orderClause);
			
			if(cursor != null && cursor.moveToFirst()) {
				do {
					MeasureStationData data	= readItem(cursor);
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
	 * Overwrites every non-key column with the values in data, matched on data's id. It returns
	 * true when at least one row changed, so an id not in the table gives false.
	 */
	public boolean updateItem(MeasureStationData data) {
		boolean result = false;
		
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
			
			ContentValues values	= toContentValues(data);
			
			String whereClause	= COLUMN_ID + "=?";
			String[] whereArgs	= { String.valueOf(data.getId()) };
			
			int updated = db.update(TABLE_NAME, values, whereClause, whereArgs);
			
			Logger.d(logTag, "Update result is " + updated);
			
			if(updated > 0)
				result = true;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			closeDatabase();
		}
		
		return result;
	}
}
