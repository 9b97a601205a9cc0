/*
 * Keeps a list of apps in the SQLite table White_App, each stored as an app name, a package name
 * and a class name. toContentValues and fromCursor convert between AppInfo and a row. Most methods
 * open the database through the inherited openDatabase and close it in their finally block. The
 * overloads that take a SQLiteDatabase let a caller pass in its own handle. addAndDeleteItems and
 * deleteItem(AppInfo) also report their changes through the inherited notify.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class WhiteAppDBConnector extends BaseDBConnector {
	private static final String logTag = WhiteAppDBConnector.class.getSimpleName();

	/* table & columns */
	public static final String TABLE_NAME = "White_App";
	public static final String COLUMN_ROWID = BaseColumns._ID;
	public static final String COLUMN_APP_NAME = "app_name";
	public static final String COLUMN_PACKAGE_NAME = "package_name";
	public static final String COLUMN_CLASS_NAME = "class_name";

	/**
	 * Reads the current row by column name. On any exception it returns the AppInfo with only the
	 * fields set so far.
	 */
	private AppInfo fromCursor(Cursor cursor) {
		AppInfo app = new AppInfo();

		try {
			app.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ROWID)));
			app.setAppName(cursor.getString(cursor.getColumnIndex(COLUMN_APP_NAME)));
			app.setAppPackge(cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME)));
			app.setClassName(cursor.getString(cursor.getColumnIndex(COLUMN_CLASS_NAME)));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return app;
	}

	/**
	 * Leaves out the row id so SQLite assigns one. The app name goes through toString, so a null
	 * name throws before any insert.
	 */
	private ContentValues toContentValues(AppInfo app) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_APP_NAME, app.getAppName().toString());
		values.put(COLUMN_PACKAGE_NAME, app.getAppPackge());
		values.put(COLUMN_CLASS_NAME, app.getClassName());

		return values;
	}

	// add와 delete를 하나의 트랜잭션으로 처리함.
	public void addAndDeleteItems(ArrayList<AppInfo> adds, ArrayList<AppInfo> deletes) {
		SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
		try {
			db.beginTransaction();

			ArrayList<AppInfo> addAppInfos = new ArrayList<AppInfo>();

			// db insert process
			int addedCount = 0;
			long result = -1;
			// Every item is added to the notification list whether or not its insert works. Each
			// successful insert writes the new row id back into the caller's AppInfo.
			for (AppInfo item : adds) {
				addAppInfos.add(item);
				result = db.insert(TABLE_NAME, null, toContentValues(item));
				Logger.d(logTag, "DB insert result: " + result);
				if (result != -1) {
					item.setId(result);
					addedCount++;
				}
			}

			// The transaction is marked successful only when every insert succeeded; otherwise
			// endTransaction rolls them all back and nothing is notified. For example, with three
			// adds of which one returns -1, addedCount is 2, the deletes are skipped and no row is
			// kept.
			if (addedCount == adds.size()) {

				if (deletes.size() > 0) {
					/* db delete process **/
					StringBuffer whereString = new StringBuffer();
					// Builds one OR-ed clause with a placeholder per row id. Ids 5 and 9 give
					// "_id=? OR _id=?" with the arguments "5" and "9".
					String[] whereValues = new String[deletes.size()];
					int itemCount = 0;
					for (AppInfo item : deletes) {
						whereValues[itemCount] = String.valueOf(item.getId());
						whereString.append(COLUMN_ROWID);
						whereString.append("=?");

						if (itemCount < deletes.size() - 1)
							whereString.append(" OR ");
						itemCount++;
					}
					int deletedCount = db.delete(TABLE_NAME, whereString.toString(), whereValues);

					// A removed row that is already gone is no failure, so the inserts commit even
					// when none was deleted. notify runs before endTransaction has actually committed.
					if (deletedCount >= 0) {
						// 트랜잭션 최종 성공
						db.setTransactionSuccessful();

						notify(NotifyType.AddAndDelete, -1, addAppInfos, deletes);
					}

				} else {
					// 트랜잭션 최종 성공
					db.setTransactionSuccessful();

					notify(NotifyType.AddAndDelete, -1, addAppInfos, deletes);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Commits if setTransactionSuccessful was reached and rolls back otherwise, including
			// after a caught exception.
			db.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * A null handle makes the overload open the database itself.
	 */
	public void addItems(ArrayList<AppInfo> apps) {
		addItems(null, apps);
	}

	/**
	 * Works on a handle the caller owns. A SQLException is logged and swallowed.
	 */
	public void createTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ( " + COLUMN_ROWID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_APP_NAME + " TEXT,"
					+ COLUMN_PACKAGE_NAME + " TEXT," + COLUMN_CLASS_NAME + " TEXT);");
		} catch (SQLException e) {
			e.printStackTrace();
			Logger.e(logTag, "== SQLException : " + e.getMessage());
		}
	}

	/**
	 * Removes the row by id without calling notify, unlike deleteItem(AppInfo).
	 */
	public void deleteItem(long id) {
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
			db.delete(TABLE_NAME, COLUMN_ROWID + "=?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	public void deleteItems() {
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
			db.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Returns every row in whatever order SQLite gives them, since the query has no ORDER BY. The
	 * list is empty when the table is empty or an error occurs.
	 */
	public ArrayList<AppInfo> getItems() {
		ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					appList.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			closeDatabase();
		}
		return appList;
	}

	/**
	 * Inserts the rows one by one without a transaction and logs each -1 result. closeDatabase
	 * runs in finally even when the caller supplied db, whereas deleteItem(SQLiteDatabase, String)
	 * closes only a handle it opened itself.
	 */
	public void addItems(SQLiteDatabase db, ArrayList<AppInfo> apps) {
		try {
			if (db == null)
				db = openDatabase(BaseDBConnector.WRITE_MODE);

			for (AppInfo item : apps) {
				if (db.insert(TABLE_NAME, null, toContentValues(item)) == -1) {
					Logger.e(logTag, "DB insert error appName: " + item.mAppName);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	public void deleteItem(AppInfo app) {
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
			int num = db.delete(TABLE_NAME, COLUMN_ROWID + "=?",
					new String[] { String.valueOf(app.getId()) });

			// Notifies only when a row was actually removed, so deleting an unknown id stays
			// silent.
			if (num > 0) {
				notify(NotifyType.Delete, app);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Removes every row with that package name. isClose records whether this call opened the
	 * database, so a handle the caller supplied stays open. String.valueOf turns a null name into
	 * "null", which matches only rows holding that literal text.
	 */
	public void deleteItem(SQLiteDatabase db, String pkgName) {
		boolean isClose = false;
		try {
			if (db == null) {
				db = openDatabase(BaseDBConnector.WRITE_MODE);
				isClose = true;
			}

			db.delete(TABLE_NAME, COLUMN_PACKAGE_NAME + "=?", new String[] { String.valueOf(pkgName) });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isClose)
				closeDatabase();
		}
	}
}
