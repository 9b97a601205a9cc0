/*
 * Stores rows of the random_wallpaper table, each linking a wallpaper row to image paths, a
 * filter, a shown flag and a member id, and reads them back joined with the wallpaper table. Each
 * member-scoped query follows one rule: when the given member id equals the dummy member id from
 * AppDataMgr only that id matches, otherwise rows of the member or of the dummy member both match.
 * Every method opens the database through BaseDBConnector and closes it in finally, except when a
 * caller passes its own SQLiteDatabase, which is then neither opened nor closed. Exceptions are
 * caught and printed, so failures surface only as false, null or an empty list.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.RandomWallpaperData;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

public class RandomWallpaperDBConnector extends BaseDBConnector {
	private static final String LOG_TAG = RandomWallpaperDBConnector.class.getSimpleName();
	public static final String TABLE_NAME = "random_wallpaper";
	public static final String COLUMN_ROW_ID = "_id";
	/**
	 * Links a row to wallpaper._id; the link is only kept by the joins in the queries below, since
	 * the table declares no foreign key for it.
	 */
	public static final String COLUMN_WALLPAPER_ROW_ID = "wallpaper_row_id";
	public static final String COLUMN_IMAGE_PATH = "image_path";
	public static final String COLUMN_BLUR_IMAGE_PATH = "blur_image_path";
	public static final String COLUMN_FILTER = "filter";
	/**
	 * Stored as an INTEGER and read back as true only when the value is exactly 1.
	 */
	public static final String COLUMN_IS_SHOWN = "is_shown";
	public static final String COLUMN_MEMBER_ID = "member_id";

	/**
	 * Reads columns by name, so the cursor must carry every listed column; a missing one makes
	 * getColumnIndex return -1, the getter throw, and the caught exception leaves a partly filled
	 * object. The row id is not set here; each caller decides which _id column, if any, becomes
	 * the id.
	 */
	private RandomWallpaperData readFromCursor(Cursor cursor) {
		RandomWallpaperData data = new RandomWallpaperData();
		try {
			data.setImagePath(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_PATH)));
			data.setBlurImagePath(cursor.getString(cursor.getColumnIndex(COLUMN_BLUR_IMAGE_PATH)));
			data.setFilter(cursor.getString(cursor.getColumnIndex(COLUMN_FILTER)));
			data.setShown(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_SHOWN)) == 1);
			data.setMemberId(cursor.getLong(cursor.getColumnIndex(COLUMN_MEMBER_ID)));
			// The wallpaper part is built from the same cursor row, so callers that join with the
			// wallpaper table supply its columns through a.*.
			data.setWallpaper(new WallpaperDBConnector().createWallpaper(cursor));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Leaves out _id so an insert gets a fresh row id from SQLite; the same values serve
	 * updateItem, which therefore also rewrites wallpaper_row_id and member_id.
	 */
	private ContentValues toContentValues(RandomWallpaperData data) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_WALLPAPER_ROW_ID, data.getWallpaperRowId());
		cv.put(COLUMN_IMAGE_PATH, data.getImagePath());
		cv.put(COLUMN_BLUR_IMAGE_PATH, data.getBlurImagePath());
		cv.put(COLUMN_FILTER, data.getFilter());
		cv.put(COLUMN_IS_SHOWN, data.isShown());
		cv.put(COLUMN_MEMBER_ID, data.getMemberId());

		return cv;
	}
	/**
	 * Passes a null handle, which makes the overload open and close the database itself.
	 */
	public boolean addItem(RandomWallpaperData item) {
		return addItem(null, item);
	}

	public boolean addItem(SQLiteDatabase db, RandomWallpaperData item) {
		boolean ret = false;
		// Remembers whether this call owns the connection, so finally closes only a database it
		// opened.
		boolean local = db == null;
		try {
			if(local) {
				db = openDatabase(BaseDBConnector.WRITE_MODE);
			}
			long rowId = db.insert(TABLE_NAME, null, toContentValues(item));
            Logger.e(LOG_TAG, "DB insert result: " + rowId);
			// SQLiteDatabase.insert returns -1 on failure; only a real row id is copied back to
			// the item and announced as an Add.
			if(rowId != -1) {
				item.setId(rowId);
				notify(NotifyType.Add, item);
			}
			ret = rowId != -1;
		} catch(Exception exception){
			exception.printStackTrace();
		} finally {
			if(local) {
				closeDatabase();
			}
		}
		return ret;
	}

	/**
	 * Replaces the whole table, for all members, with the list; an empty or null list returns true
	 * without clearing anything.
	 */
	public boolean addItems(ArrayList<RandomWallpaperData> list) {
		if(Utils.isEmpty(list)) {
			return true;
		}
		boolean ret = false;
		SQLiteDatabase db = null;
		try {
			db = openDatabase(BaseDBConnector.WRITE_MODE);
			db.beginTransaction();
			// The delete runs inside the transaction, so if any insert fails the rollback restores
			// the old rows too.
			db.delete(TABLE_NAME, null, null);
			int count = 0;
			for(RandomWallpaperData item : list) {
				long rowId = db.insert(TABLE_NAME, null, toContentValues(item));
                Logger.e(LOG_TAG, "DB insert result: " + rowId);
				if(rowId != -1) {
					count++;
				}
			}
			// All inserts must succeed: with 3 items and 2 inserted, count is 2, ret is false,
			// setTransactionSuccessful is skipped and endTransaction rolls everything back.
			ret = count == list.size();
            if(ret) {
                db.setTransactionSuccessful();
                notify(NotifyType.Add, list);
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// db stays null when openDatabase throws, so endTransaction is only called on a
			// database that was opened.
			if(db != null) {
				db.endTransaction();
			}
			closeDatabase();
		}
		return ret;
	}

    @Override
	public void createTable(SQLiteDatabase db) {
		try {
			String CREATE_TABLE = 
					"CREATE TABLE " + TABLE_NAME + " ( "
					+ COLUMN_ROW_ID + " INTEGER PRIMARY KEY,"
					+ COLUMN_WALLPAPER_ROW_ID + " INTEGER,"
					+ COLUMN_IMAGE_PATH + " TEXT,"
					+ COLUMN_BLUR_IMAGE_PATH + " TEXT,"
					+ COLUMN_FILTER + " TEXT,"
					+ COLUMN_IS_SHOWN + " INTEGER default 0,"
					+ COLUMN_MEMBER_ID + " INTEGER,"
					+ "FOREIGN KEY(" + COLUMN_MEMBER_ID + ") REFERENCES profile(member_id) ON DELETE CASCADE"
					+ ");";
			
			db.execSQL(CREATE_TABLE);

		} catch (SQLException e) {
			e.printStackTrace();
			Logger.e(LOG_TAG, "== SQLException : " + e.getMessage());
		}
	}

	/**
	 * Deletes by random_wallpaper row id, building a where clause such as "_id=5 OR _id=9" from
	 * each item's id. Returns true when at least one row went, so a partial delete still reports
	 * success and notifies with the whole list.
	 */
	public boolean deleteItem(ArrayList<RandomWallpaperData> list) {
		if(Utils.isEmpty(list)) {
			return true;
		}
		boolean ret = false;
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
			String where = "";
			int count = 0;
			for(RandomWallpaperData item : list) {
				if(count > 0) {
					where += " OR ";
				}
				
				where += String.format("%s=%d", COLUMN_ROW_ID, item.getId());
				count++;
			}
			count = db.delete(TABLE_NAME, where, null);
			ret = count > 0;
            if(ret) {
                notify(NotifyType.Delete, list);
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return ret;
	}

	/**
	 * Clears the table for every member and sends no notification.
	 */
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

	@Override
	public void dropTable(SQLiteDatabase db) {
		try {
			String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
			db.execSQL(DROP_TABLE);

		} catch (SQLException e) {
			e.printStackTrace();
			Logger.e(LOG_TAG, "== SQLException : " + e.getMessage());
		}
	}

	/**
	 * Returns rows whose wallpaper_row_id has no matching wallpaper row, found by the left outer
	 * join leaving b._id null. Only a.* is selected, so _id here is the random_wallpaper row id,
	 * which becomes each item's id.
	 */
	public ArrayList<RandomWallpaperData> getDeletedItems(long memberId) {
		ArrayList<RandomWallpaperData> list = new ArrayList<RandomWallpaperData>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
			
			String[] selectionArgs = null;
			// Rows whose referenced wallpaper no longer exists
			String query = "SELECT a.*FROM " + TABLE_NAME + " a"
					+ " left outer join wallpaper b ON a." + COLUMN_WALLPAPER_ROW_ID + " = b._id"
					+ " WHERE b._id is null ";
            // With dummy id D, member 7 matches rows of 7 or D, while member D matches only rows
            // of D.
            if(memberId == AppDataMgr.getInstance().getDummyMemberId()) {
                query += " AND a." + COLUMN_MEMBER_ID + "=? ";
                selectionArgs = new String[] {
                        String.valueOf(memberId)
                };
            } else {
                query += " AND (a." + COLUMN_MEMBER_ID + "=? or a." + COLUMN_MEMBER_ID + "=?)";
                selectionArgs = new String[] {
                        String.valueOf(memberId),
                        String.valueOf(AppDataMgr.getInstance().getDummyMemberId())
                };
            }

			cursor = db.rawQuery(query, selectionArgs);
			// The count check keeps the do-while from reading an empty cursor, which would fail on
			// the first getter.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					RandomWallpaperData data = readFromCursor(cursor);
					data.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ROW_ID)));
					list.add(data);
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
	 * Convenience form that opens and closes its own database.
	 */
	public RandomWallpaperData getItem(long rowId, long memberId) {
		return getItem(rowId, memberId, null);
	}
	/**
	 * Looks up by wallpaper row id, not by random_wallpaper _id, and returns the first matching
	 * row or null. The returned item's id is left unset.
	 */
	public RandomWallpaperData getItem(long rowId, long memberId, SQLiteDatabase db) {
		RandomWallpaperData item = null;
        String[] selectionArgs;
		Cursor cursor = null;
		boolean open = db == null;
		try {
			if(open) {
				db = openDatabase(BaseDBConnector.READ_MODE);
			}
			// a.* brings every wallpaper column for createWallpaper, and the b columns supply the
			// random_wallpaper fields read by readFromCursor.
			String query = "SELECT a.*, b."
			+ COLUMN_IMAGE_PATH + ", b."
			+ COLUMN_BLUR_IMAGE_PATH + ", b."
			+ COLUMN_FILTER + ", b."
			+ COLUMN_IS_SHOWN
			+ " FROM wallpaper a, "
			+ TABLE_NAME + " b WHERE a._id = " + "b." + COLUMN_WALLPAPER_ROW_ID
			+ " AND b." + COLUMN_WALLPAPER_ROW_ID + "=?";
            if(memberId == AppDataMgr.getInstance().getDummyMemberId()) {
                query += " AND b." + COLUMN_MEMBER_ID + "=?";
                selectionArgs = new String[] {
                        String.valueOf(rowId),
                        String.valueOf(memberId)
                };
            } else {
                query += " AND (b." + COLUMN_MEMBER_ID + "=? or b." + COLUMN_MEMBER_ID + "=?)";
                selectionArgs = new String[] {
                        String.valueOf(rowId),
						String.valueOf(memberId),
                        String.valueOf(AppDataMgr.getInstance().getDummyMemberId())
                };
            }
			cursor = db.rawQuery(query, selectionArgs);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				item = readFromCursor(cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(open) {
				closeDatabase();
			}
		}
		return item;
	}
	
	/**
	 * Returns every joined row visible to the member, with the random_wallpaper row id as each
	 * item's id.
	 */
	public ArrayList<RandomWallpaperData> getItems(long memberId) {
		ArrayList<RandomWallpaperData> list = new ArrayList<RandomWallpaperData>();
		Cursor cursor = null;
        String[] selectionArgs;
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
			
			// b._id is aliased as random_row_id because a.* also holds an _id column, the
			// wallpaper's; the alias keeps the two apart.
			String query = "SELECT a.*, b." + COLUMN_ROW_ID + " random_row_id, b."
			+ COLUMN_IMAGE_PATH + ", b."
			+ COLUMN_BLUR_IMAGE_PATH + ", b."
			+ COLUMN_FILTER + ", b."
			+ COLUMN_IS_SHOWN
			+ " FROM wallpaper a, "
			+ TABLE_NAME + " b WHERE a._id = " + "b." + COLUMN_WALLPAPER_ROW_ID + " ";
            if(memberId == AppDataMgr.getInstance().getDummyMemberId()) {
                query += " AND b." + COLUMN_MEMBER_ID + " = ?";
                selectionArgs = new String[] {
                        String.valueOf(memberId)
                };
            } else {
                query += " AND (b." + COLUMN_MEMBER_ID + " = ? or b." + COLUMN_MEMBER_ID + " = ?)";
                selectionArgs = new String[] {
                        String.valueOf(memberId),
                        String.valueOf(AppDataMgr.getInstance().getDummyMemberId())
                };
            }

			cursor = db.rawQuery(query, selectionArgs);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					BaseData item = readFromCursor(cursor);
					item.setId(cursor.getLong(cursor.getColumnIndex("random_row_id")));
					list.add((RandomWallpaperData) item);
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
	 * Runs the same join as getItems but returns only the wallpaper side of each row; one
	 * WallpaperDBConnector is reused for every row.
	 */
	public ArrayList<WallpaperDBData> getItemsToWallpaperDB(long memberId) {
		ArrayList<WallpaperDBData> list = new ArrayList<WallpaperDBData>();
		Cursor cursor = null;
        String[] selectionArgs;
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
			
			String query = "SELECT a.*, b."
			+ COLUMN_IMAGE_PATH + ", b."
			+ COLUMN_BLUR_IMAGE_PATH + ", b."
			+ COLUMN_FILTER + ", b."
			+ COLUMN_IS_SHOWN
			+ " FROM wallpaper a, "
			+ TABLE_NAME + " b WHERE a._id = " + "b." + COLUMN_WALLPAPER_ROW_ID + " ";
            if(memberId == AppDataMgr.getInstance().getDummyMemberId()) {
                query += " AND b." + COLUMN_MEMBER_ID + " = ?";
                selectionArgs = new String[] {
                        String.valueOf(memberId)
                };
            } else {
                query += " AND (b." + COLUMN_MEMBER_ID + " = ? or b." + COLUMN_MEMBER_ID + " = ?)";
                selectionArgs = new String[] {
                        String.valueOf(memberId),
                        String.valueOf(AppDataMgr.getInstance().getDummyMemberId())
                };
            }

			cursor = db.rawQuery(query, selectionArgs);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				WallpaperDBConnector con = new WallpaperDBConnector();
				do {
					WallpaperDBData item = con.createWallpaper(cursor);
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
	 * Filters the join by the wallpaper's type column; returned items carry no row id.
	 */
	public ArrayList<RandomWallpaperData> getItems(String type, long memberId) {
		ArrayList<RandomWallpaperData> list = new ArrayList<RandomWallpaperData>();
		Cursor cursor = null;
        String[] selectionArgs;
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
			
			String query = "SELECT a.*, b."
					+ COLUMN_IMAGE_PATH + ", b."
					+ COLUMN_BLUR_IMAGE_PATH + ", b."
					+ COLUMN_FILTER + ", b."
					+ COLUMN_IS_SHOWN
					+ " FROM wallpaper a, "
					+ TABLE_NAME + " b WHERE a._id = " + "b." + COLUMN_WALLPAPER_ROW_ID + " "
					+ " AND a.type=?";
            // In the dummy case the member filter reads member_id of the wallpaper table, while
            // the other branch reads member_id of random_wallpaper.
            if(memberId == AppDataMgr.getInstance().getDummyMemberId()) {
                query += " and a.member_id=?";
                selectionArgs = new String[] {
                        type,
                        String.valueOf(memberId)
                };
            } else {
                query += " and (b." + COLUMN_MEMBER_ID + " = ? or b." + COLUMN_MEMBER_ID + " = ?)";
                selectionArgs = new String[] {
                        type,
                        String.valueOf(memberId),
                        String.valueOf(AppDataMgr.getInstance().getDummyMemberId())
                };
            }


			cursor = db.rawQuery(query, selectionArgs);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					RandomWallpaperData item = readFromCursor(cursor);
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
	 * Filters by the shown flag, which is bound as the string 1 or 0 to match the stored integer.
	 */
	public ArrayList<RandomWallpaperData> getItems(long memberId, boolean isShown) {
		ArrayList<RandomWallpaperData> list = new ArrayList<RandomWallpaperData>();
		Cursor cursor = null;
        String[] selectionArgs;
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
			
			String query = "SELECT a.*, b."
					+ COLUMN_IMAGE_PATH + ", b."
					+ COLUMN_BLUR_IMAGE_PATH + ", b."
					+ COLUMN_FILTER + ", b."
					+ COLUMN_IS_SHOWN
					+ " FROM wallpaper a, "
					+ TABLE_NAME + " b WHERE a._id = " + "b." + COLUMN_WALLPAPER_ROW_ID + " ";
            // As in getItems with a type, the dummy case filters on the wallpaper table's
            // member_id and the other case on random_wallpaper's.
            if(memberId == AppDataMgr.getInstance().getDummyMemberId()) {
                query += " AND a.member_id=? and b." + COLUMN_IS_SHOWN + "=?";
                selectionArgs = new String[] {
                        String.valueOf(memberId),
                        String.valueOf(isShown ? 1 : 0)
                };
            } else {
                query += " AND (b." + COLUMN_MEMBER_ID + "=? or b." + COLUMN_MEMBER_ID + "=?) AND b." + COLUMN_IS_SHOWN + "=?";
                selectionArgs = new String[] {
                        String.valueOf(memberId),
                        String.valueOf(AppDataMgr.getInstance().getDummyMemberId()),
                        String.valueOf(isShown ? 1 : 0)
                };
            }


			cursor = db.rawQuery(query, selectionArgs);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					RandomWallpaperData item = readFromCursor(cursor);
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
	 * Matches on wallpaper_row_id, so every row pointing at that wallpaper is overwritten with the
	 * item's values, whichever member owns it. Returns true and sends an Update only when at least
	 * one row changed.
	 */
	public boolean updateItem(RandomWallpaperData item) {
		boolean ret = false;
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
			int count = db.update(TABLE_NAME, toContentValues(item), COLUMN_WALLPAPER_ROW_ID + "=?", new String[] {String.valueOf(item.getWallpaperRowId())});
            Logger.d(LOG_TAG, "Update result is " + count);
			ret = count > 0;
            if(ret) {
                notify(NotifyType.Update, item);
            }
		} catch(Exception exception){
			exception.printStackTrace();
		} finally {
			closeDatabase();
		}
		return ret;
	}
	
	/**
	 * Sets the shown flag on every row in the member's scope at once; nothing is returned and no
	 * notification is sent.
	 */
	public void updateShown(long memberId, boolean isShown) {
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
			String query;
            String[] selectionArgs;
			if(memberId == AppDataMgr.getInstance().getDummyMemberId()) {
                query = "UPDATE " + TABLE_NAME + " SET " + COLUMN_IS_SHOWN + "=? "
                        + " WHERE " + COLUMN_MEMBER_ID + " = ?";
                selectionArgs = new String[] {
                        String.valueOf(isShown ? 1 : 0),
                        String.valueOf(memberId),
                };
            }
            else {
                query = "UPDATE " + TABLE_NAME + " SET " + COLUMN_IS_SHOWN + "=? "
                        + " WHERE (" + COLUMN_MEMBER_ID + " = ? or " + COLUMN_MEMBER_ID + "=?)";
                selectionArgs = new String[] {
                        String.valueOf(isShown ? 1 : 0),
                        String.valueOf(memberId),
                        String.valueOf(AppDataMgr.getInstance().getDummyMemberId()),
                };
            }
			// execSQL binds the arguments in order: flag first, then the member ids.
			db.execSQL(query, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}
}
