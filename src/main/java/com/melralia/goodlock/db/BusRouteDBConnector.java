/*
 * Keeps bus routes in a table tied to stations by arsId, through a foreign key on bus_station that
 * cascades deletes. BusRoute objects become ContentValues for writes and are rebuilt from cursors
 * for reads, both by column name. Write methods open and close their own connection. They report
 * changes through the base connector's notify, so listeners hear of single deletes and of batched
 * add-and-delete saves. getItems can borrow a caller's open database and then leaves closing it to
 * the caller.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.net.data.BusRouteSearchRequest.BusRoute;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class BusRouteDBConnector extends BaseDBConnector {

	private static final String TAG = BusRouteDBConnector.class.getSimpleName();

	public static final String TABLE_NAME = "bus_route";

	public static final String COLUMN_ROWID = "_id";
	public static final String COLUMN_ARSID = "arsId";
	public static final String COLUMN_STID = "stId";
	public static final String COLUMN_STNM = "stNm";
	public static final String COLUMN_RTID = "busRouteId";
	public static final String COLUMN_RTNM = "rtNm";
	public static final String COLUMN_ROUTE_TYPE = "routeType";
	public static final String COLUMN_DIRECTION = "direction";
	public static final String COLUMN_TERM = "term";

	/**
	 * Reads every column by name. If any read fails, the BusRoute is returned with only the fields
	 * set before the failure.
	 */
	private BusRoute readBusRoute(Cursor cursor) {
		BusRoute  row = new BusRoute();
		try {
			row.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ROWID)));
			row.setArsId(cursor.getString(cursor.getColumnIndex(COLUMN_ARSID)));
			row.setStId(cursor.getString(cursor.getColumnIndex(COLUMN_STID)));
			row.setStNm(cursor.getString(cursor.getColumnIndex(COLUMN_STNM)));
			row.setBusRouteId(cursor.getLong(cursor.getColumnIndex(COLUMN_RTID)));
			row.setRtNm(cursor.getString(cursor.getColumnIndex(COLUMN_RTNM)));
			row.setRouteType(cursor.getInt(cursor.getColumnIndex(COLUMN_ROUTE_TYPE)));
			row.setDirection(cursor.getString(cursor.getColumnIndex(COLUMN_DIRECTION)));
			row.setTerm(cursor.getInt(cursor.getColumnIndex(COLUMN_TERM)));

		} catch(Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * Leaves out _id so that SQLite assigns it on insert.
	 */
	private ContentValues toContentValues(BusRoute busRoute) {
		ContentValues values = new ContentValues();
		values.put(BusRouteDBConnector.COLUMN_ARSID, busRoute.getArsId());
		values.put(BusRouteDBConnector.COLUMN_STID, busRoute.getStId());
		values.put(BusRouteDBConnector.COLUMN_STNM, busRoute.getStNm());
		values.put(BusRouteDBConnector.COLUMN_RTID, busRoute.getBusRouteId());
		values.put(BusRouteDBConnector.COLUMN_RTNM, busRoute.getRtNm());
		values.put(BusRouteDBConnector.COLUMN_ROUTE_TYPE, busRoute.getRouteType());
		values.put(BusRouteDBConnector.COLUMN_DIRECTION, busRoute.getDirection());
		values.put(BusRouteDBConnector.COLUMN_TERM, busRoute.getTerm());
		return values;
	}

	public void createTable(SQLiteDatabase db) {
		Logger.e(TAG, "createTable()");
		try {
			// The foreign key and its ON DELETE CASCADE only act when SQLite foreign key
			// enforcement is enabled on the connection.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ( " +
					COLUMN_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					COLUMN_ARSID + " TEXT," +
					COLUMN_STID + " TEXT," +
					COLUMN_STNM + " TEXT, " +
					COLUMN_RTID + " INTEGER," +
					COLUMN_RTNM + " TEXT," +
					COLUMN_ROUTE_TYPE + " INTEGER," +
					COLUMN_DIRECTION + " TEXT," +
					COLUMN_TERM + " INTEGER," +
					"FOREIGN KEY("+COLUMN_ARSID+") REFERENCES bus_station(arsId) ON DELETE CASCADE" +
					");");
		} catch (SQLException ex) {
			ex.printStackTrace();
			Logger.e(TAG, "== SQLException : "+ex.getMessage());
		}
	}

	/**
	 * Returns the routes of one station. When sqLiteDatabase is null, the method opens and closes
	 * its own read connection. Otherwise it borrows the caller's handle and leaves it open;
	 * isExternalDB records which case applies.
	 */
	public ArrayList<BusRoute> getItems(SQLiteDatabase sqLiteDatabase, String arsId) {
		ArrayList<BusRoute>  items = new ArrayList<BusRoute>();
		Cursor cursor = null;
		boolean isExternalDB = true;
		try {
			SQLiteDatabase db = sqLiteDatabase;
			if(db == null) {
				db = openDatabase(BaseDBConnector.READ_MODE);
				isExternalDB = false;
			}
			cursor = db.query(TABLE_NAME, null, COLUMN_ARSID + "=?",
					new String[]{arsId}, null, null, null);
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						items.add(readBusRoute(cursor));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			if(!isExternalDB) {
				closeDatabase();
			}
		}
		return items;
	}

	/**
	 * Deletes by row id and notifies listeners only when a row was actually removed. A route with
	 * no matching id returns false and sends no notification.
	 */
	public boolean deleteItem(BusRoute busRoute) {
		try {
			SQLiteDatabase  db  = openDatabase(BaseDBConnector.WRITE_MODE);
			int size = db.delete(TABLE_NAME, COLUMN_ROWID +"=?",
					new String[] {String.valueOf(busRoute.getId())});
			if(size > 0) {
				notify(NotifyType.Delete, busRoute);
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
	 * Deletes by id the same way but never notifies listeners, unlike the BusRoute overload.
	 */
	public void deleteItem(long rowid) {
		try {
			SQLiteDatabase  db  = openDatabase(BaseDBConnector.WRITE_MODE);
			db.delete(TABLE_NAME, COLUMN_ROWID +"=?",
					new String[] {String.valueOf(rowid)});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Inserts newBusRoutes and removes every row whose busRouteId matches one in deleteBusRoutes,
	 * all in one transaction. It commits only if every insert succeeded and, when there are
	 * deletions, at least one row was deleted. Otherwise the transaction rolls back and no
	 * notification is sent.
	 */
	public void saveItems(ArrayList<BusRoute> newBusRoutes, ArrayList<BusRoute> deleteBusRoutes) {
		SQLiteDatabase  db  = openDatabase(BaseDBConnector.WRITE_MODE);
		try {
			int count = 0;
			db.beginTransaction();
			for(BusRoute busRoute : newBusRoutes) {
				long rowId = db.insert(TABLE_NAME, null, toContentValues(busRoute));
				if(rowId != -1) {
					// Writes the generated id back onto the object so listeners and later
					// deleteItem calls can match the row.
					busRoute.setId(rowId);
					count++;
				}
			}

			if(count == newBusRoutes.size()) {
				if(deleteBusRoutes.size() > 0) {
					int idx = 0;
					// Builds one OR clause with a placeholder for each route. For two routes the
					// clause is busRouteId=? OR busRouteId=?, with both ids passed as arguments.
					StringBuffer where = new StringBuffer();
					String[] whereargs = new String[deleteBusRoutes.size()];
					for(BusRoute busRoute : deleteBusRoutes) {
						whereargs[idx] = String.valueOf(busRoute.getBusRouteId());
						where.append(COLUMN_RTID);
						where.append("=?");
						if(idx < deleteBusRoutes.size() - 1) {
							where.append(" OR ");
						}
						idx++;
					}
					int deleteCount = db.delete(TABLE_NAME, where.toString(), whereargs);
					if(deleteCount > 0) {
						db.setTransactionSuccessful();
						notify(NotifyType.AddAndDelete, -1L, newBusRoutes, deleteBusRoutes);
					}
				} else {
					db.setTransactionSuccessful();
					notify(NotifyType.AddAndDelete, -1L, newBusRoutes, deleteBusRoutes);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even after an exception, so a transaction that never reached
			// setTransactionSuccessful is rolled back before the database closes.
			db.endTransaction();
			closeDatabase();
		}
	}
}
