/*
 * Stores bookmarks in one SQLite table, mapping rows to Bookmark objects by column name. Each of
 * the public read and write methods opens the database through the base connector, runs one
 * statement and closes the database in a finally block. createTable, dropTable and
 * moveToFavoriteSiteTable instead work on a database handle the caller already holds and never
 * close it. Errors are printed or logged and not thrown, so callers see only empty results or -1.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.Bookmark;
import com.melralia.goodlock.data.FavoriteSite;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class BookmarkDBConnector extends BaseDBConnector {

	private static final String TAG = BookmarkDBConnector.class.getSimpleName();

	public static final String TABLE_NAME = "Bookmark";

	public static final String COLUMN_ROWID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_DUMMY1 = "dummy1";
	public static final String COLUMN_DUMMY2 = "dummy2";

	/**
	 * Looks each column up by name, so the column order in the table does not matter. If any read
	 * throws, the partly filled Bookmark is still returned.
	 */
	private Bookmark readBookmark(Cursor cursor) {
		Bookmark  row = new Bookmark();
		try {
			row.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ROWID)));
			row.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
			row.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
			row.setCreateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE)));
		} catch(Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * The row id comes from AUTOINCREMENT and is not written back to the bookmark. A failed insert
	 * (-1) is only logged, so the caller cannot tell it failed.
	 */
	public void addItems(Bookmark bookmark) {
		try {
			SQLiteDatabase  db  = openDatabase(BaseDBConnector.WRITE_MODE);
			ContentValues   values = new ContentValues();
			values.put(COLUMN_NAME, bookmark.getName());
			values.put(COLUMN_URL, bookmark.getUrl());
			values.put(COLUMN_DATE, bookmark.getCreateTime());

			long rowId = db.insert(TABLE_NAME, null, values);
			if(rowId == -1) {
				Logger.e(TAG, "DB insert error contact: " + bookmark.getName());
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Runs on a handle the caller owns. A SQLException is logged here and does not reach the
	 * caller.
	 */
	public void createTable(SQLiteDatabase db) {
		Logger.e(TAG, "createTable()");
		try {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ( " +
					COLUMN_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					COLUMN_NAME + " TEXT," +
					COLUMN_URL + " TEXT," +
					COLUMN_DATE + " INTEGER," +
					COLUMN_DUMMY1 + " TEXT" +
					COLUMN_DUMMY2 + " TEXT" +
					");");
		} catch (SQLException ex) {
			ex.printStackTrace();
			Logger.e(TAG, "== SQLException : "+ex.getMessage());
		}
	}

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

	public void dropTable(SQLiteDatabase db) {
		Logger.e(TAG, "dropTable()");
		try {
			db.execSQL("Drop TABLE " + TABLE_NAME + ";");
		} catch (SQLException ex) {
			ex.printStackTrace();
			Logger.e(TAG, "== SQLException : "+ex.getMessage());
		}
	}

	/**
	 * Returns every bookmark sorted by name. On an empty table the list is empty. On an error it
	 * holds the rows read before the error. It is never null.
	 */
	public ArrayList<Bookmark> getItems() {
		ArrayList<Bookmark>  items = new ArrayList<Bookmark>();
		Cursor cursor = null;
		try {
			SQLiteDatabase  db  = openDatabase(BaseDBConnector.READ_MODE);
			cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_NAME + " ASC");
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					// A new cursor sits before the first row, so moveToFirst must run before the
					// do-while reads a row.
					cursor.moveToFirst();
					do {
						items.add(readBookmark(cursor));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return items;
	}

	/**
	 * Copies at most 8 bookmarks, taken in name order, into favorite sites through DBMgr. It
	 * reuses the caller's handle, so both tables are used on one connection. The bookmark rows are
	 * left in place.
	 */
	public void moveToFavoriteSiteTable(SQLiteDatabase db) {
		ArrayList<FavoriteSite>  items = new ArrayList<FavoriteSite>();
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_NAME, null, null, null, null, null,
					COLUMN_NAME + " ASC", String.valueOf(8));
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
						String url = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
						long createTime = cursor.getLong(cursor.getColumnIndex(COLUMN_DATE));
						FavoriteSite favoriteSite = new FavoriteSite();
						favoriteSite.setName(name);
						favoriteSite.setUrl(url);
						favoriteSite.setCreateTime(createTime);
						items.add(favoriteSite);
					} while (cursor.moveToNext());

					// Reached only when at least one row was read, so an empty bookmark table adds
					// nothing.
					DBMgr.getInstance().addFavoriteSites(db, items);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Changes only the name and URL of the row whose id matches. The date is kept. Returns the
	 * number of rows changed: 0 when no id matches, and -1 when an exception occurs.
	 */
	public long updateItem(Bookmark bookmark) {
		long ret = -1;
		try {
			String[] whereArgs = {String.valueOf(bookmark.getId())};
			SQLiteDatabase  db  = openDatabase(BaseDBConnector.WRITE_MODE);
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME, bookmark.getName());
			values.put(COLUMN_URL, bookmark.getUrl());
			ret = db.update(TABLE_NAME, values, COLUMN_ROWID + "=?", whereArgs);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return ret;
	}
}
