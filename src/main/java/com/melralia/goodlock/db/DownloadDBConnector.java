/*
 * Stores download records for thumbnail and full-size images in the SQLite table "download", with
 * each row holding the product type and id, the image URLs, an integer state, the local file name,
 * the completion time and the owning member. The item methods open the database through the
 * inherited openDatabase, run one insert, update, delete or query, and call closeDatabase in a
 * finally block, so no cursor or connection is kept between calls. Rows become DownloadData
 * through cursorToDownloadData and go back through downloadDataToContentValues. Only addItem,
 * updateItem and deleteItem(DownloadData) call notify, and only after a row actually changed.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melralia.goodlock.data.DownloadData;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

/**
 * 섬네일과 리얼 이미지 다운로드를 위한 DB 커넥터
 * 
 */
public class DownloadDBConnector extends BaseDBConnector {

	private static final String LOG_TAG = DownloadDBConnector.class.getSimpleName();
	public static final String TABLE_NAME = "download";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PRODUCT_TYPE = "product_type";
	/**
	 * The constant is named for a product id, but the stored column is product_group_id, so
	 * queries must use the constant rather than a guessed literal.
	 */
	public static final String COLUMN_PRODUCT_ID = "product_group_id";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_THUMB_URL = "thumb_url";
	/**
	 * The integer state is what the getItems overloads filter on, by equality, inequality or an IN
	 * list.
	 */
	public static final String COLUMN_STATE = "state";
	public static final String COLUMN_LOCAL_FILENAME = "local_filename";
	public static final String COLUMN_COMPLETE_TIME = "complete_time";
	public static final String COLUMN_EXTRA1 = "extra1";
	public static final String COLUMN_EXTRA2 = "extra2";
	public static final String COLUMN_MEMBER_ID = "member_id";

	/**
	 * Cursor 로 부터 아이템을 생성 한다.
	 * 
	 * @param cursor
	 * @return
	 */
	private DownloadData cursorToDownloadData(Cursor cursor) {

		// Reads whichever row the cursor is positioned on, so the caller must move it first; if a
		// column read throws, the error is only printed and the fields set so far are kept while
		// the rest keep their defaults.
		DownloadData data = new DownloadData();
		try {
			data.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
			data.setProductType(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_TYPE)));
			data.setProductId(cursor.getLong(cursor.getColumnIndex(COLUMN_PRODUCT_ID)));
			data.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
			data.setThumbUrl(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_URL)));
			data.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_STATE)));
			data.setLocalFilename(cursor.getString(cursor.getColumnIndex(COLUMN_LOCAL_FILENAME)));
			data.setCompleteTime(cursor.getLong(cursor.getColumnIndex(COLUMN_COMPLETE_TIME)));
			data.setMemberId(cursor.getLong(cursor.getColumnIndex(COLUMN_MEMBER_ID)));

			DownloadData.ExtraData extra = new DownloadData.ExtraData();

			extra.extra1 = cursor.getString(cursor.getColumnIndex(COLUMN_EXTRA1));
			extra.extra2 = cursor.getString(cursor.getColumnIndex(COLUMN_EXTRA2));
			
			data.setExtraData(extra);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * DownloadData 객체로 부터 ContentValues 를 얻는다.
	 * 
	 * @param data
	 * @return
	 */
	private ContentValues downloadDataToContentValues(DownloadData data) {

		// local_filename is never put here, so an insert leaves it null and updateItem keeps
		// whatever updateStatusAndLocalFilename stored; _id is put, so an insert uses the caller's
		// id as the row id.
		ContentValues values = new ContentValues();
		try {
			values.put(COLUMN_ID, data.getId());
			values.put(COLUMN_PRODUCT_TYPE, data.getProductType());
			values.put(COLUMN_PRODUCT_ID, data.getProductId());
			values.put(COLUMN_URL, data.getUrl());
			values.put(COLUMN_THUMB_URL, data.getThumbUrl());
			values.put(COLUMN_STATE, data.getStatus());
			values.put(COLUMN_COMPLETE_TIME, data.getCompleteTime());
			values.put(COLUMN_MEMBER_ID, data.getMemberId());
			
			// Extras are put only when present, so a null ExtraData leaves extra1 and extra2 null
			// on insert and unchanged on update.
			if (data.getExtraData() != null) {
				values.put(COLUMN_EXTRA1, data.getExtraData().extra1);
				values.put(COLUMN_EXTRA2, data.getExtraData().extra2);
			}
			
			return values;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void createTable(SQLiteDatabase db) {

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE " + TABLE_NAME + " (");			
			// An INTEGER PRIMARY KEY column is the SQLite rowid, which is what db.insert returns
			// in addItem.
			sb.append(" " + COLUMN_ID + " INTEGER PRIMARY KEY,");
			sb.append(COLUMN_PRODUCT_TYPE + " TEXT,");
			sb.append(COLUMN_PRODUCT_ID + " INTEGER,");
			sb.append(COLUMN_URL + " TEXT,");
			sb.append(COLUMN_THUMB_URL + " TEXT,");
			sb.append(COLUMN_STATE + " INTEGER,");
			sb.append(COLUMN_LOCAL_FILENAME + " TEXT,");
			sb.append(COLUMN_COMPLETE_TIME + " INTEGER,");
			sb.append(COLUMN_EXTRA1 + " TEXT,");
			sb.append(COLUMN_EXTRA2 + " TEXT,");
			sb.append(COLUMN_MEMBER_ID + " INTEGER,");
			// Deleting a profile row cascades to its downloads when SQLite foreign-key enforcement
			// is on, and the profile table with a member_id column must exist for the reference to
			// resolve.
			sb.append("FOREIGN KEY(" + COLUMN_MEMBER_ID + ") REFERENCES ");
			sb.append("profile(member_id) ON DELETE CASCADE");
			sb.append(");");

			// SQL errors are caught and logged, so a failed create does not stop the caller.
			db.execSQL(sb.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			Logger.e(LOG_TAG, "== SQLException : " + e.getMessage());
		}
	}

	@Override
	public void dropTable(SQLiteDatabase db) {

		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
		} catch (SQLException e) {
			e.printStackTrace();
			Logger.e(LOG_TAG, "== SQLException : " + e.getMessage());
		}
	}

	/**
	 * 아이템을 추가 한다.
	 * 
	 * @param data
	 * @return 성공 시 id 반환, 실패 시 -1
	 */
	public long addItem(DownloadData data) {

		SQLiteDatabase db = null;
		long id = -1;

		try {
			db = openDatabase(BaseDBConnector.WRITE_MODE);
			ContentValues values = downloadDataToContentValues(data);

			if (values == null) {
				return -1;
			} else {
				// Only a positive row id counts as success and triggers the Add notification; a
				// failed insert returns -1 from db.insert and this method also returns -1.
				id = db.insert(TABLE_NAME, null, values);
				if (id > 0) {
					notify(NotifyType.Add, data);
				} else {
					return -1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			id = -1;
		} finally {
			// Runs on every path, including the early returns inside the try block.
			closeDatabase();
		}
		return id;
	}

	/**
	 * 여러 개의 아이템을 추가한다.
	 * 
	 * @param items
	 * @return 도중에 하나라도 실패하면 false, 아니면 true
	 */
	public boolean addItems(ArrayList<DownloadData> items) {

		SQLiteDatabase db = null;
		try {
			db = openDatabase(BaseDBConnector.WRITE_MODE);
			
			// Wraps all inserts in one transaction; each addItem call below still opens and closes
			// the database itself.
			db.beginTransaction();
			
			int count = 0;
			for (DownloadData entry : items) {
				
				if (addItem(entry) != -1) {
					count++;
				}
			}

			// The transaction is marked successful only when every addItem returned a row id: with
			// 3 items and 2 inserted, count 2 != 3, so endTransaction ends it unmarked and false
			// is returned, while an empty list gives 0 == 0 and true. Add notifications for the
			// inserted items were already sent either way.
			if (count == items.size()) {
				db.setTransactionSuccessful();
				return true;
			} else {
				return false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				// Called only when the database was opened; being in finally, it runs after either
				// return in the try block.
				db.endTransaction();
			}
			closeDatabase();
		}
		return false;
	}

	/**
	 * 아이템을 업데이트 한다.
	 * 
	 * @param data
	 * @return 성공 밎 실패 여부
	 */
	public int updateItem(DownloadData data) {

		SQLiteDatabase db = null;
		int result = -1;

		try {
			db = openDatabase(BaseDBConnector.WRITE_MODE);
			ContentValues values = downloadDataToContentValues(data);

			String whereClause = COLUMN_ID + "=?";
			// Matches by _id, so the data must carry the id of an existing row; the result is the
			// number of rows changed, 0 when none has that id, or -1 if anything throws.
			String[] args = { String.valueOf(data.getId()) };

			result = db.update(TABLE_NAME, values, whereClause, args);
			Logger.d(LOG_TAG, "Update result is " + result);

			if (result > 0) {
				notify(NotifyType.Update, data);
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		} finally {
			closeDatabase();
		}
		return result;
	}

	/**
	 * 다운로드 상태와 파일명을 업데이트 한다.
	 * 
	 * @param id
	 * @param status
	 * @param filename
	 * @return
	 */
	public int updateStatusAndLocalFilename(long id, int status, String filename) {

		SQLiteDatabase db = null;
		int result = -1;
		
		try {
			db = openDatabase(BaseDBConnector.WRITE_MODE);
			ContentValues values = new ContentValues();

			values.put(COLUMN_STATE, status);
			// A null or empty filename changes only the state and keeps the stored file name; this
			// method sends no notification.
			if (!TextUtils.isEmpty(filename)) {
				values.put(COLUMN_LOCAL_FILENAME, filename);
			}

			String whereClause = COLUMN_ID + "=?";
			String[] args = { String.valueOf(id) };

			result = db.update(TABLE_NAME, values, whereClause, args);
			Logger.d(LOG_TAG, "Update result is " + result);
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		} finally {
			closeDatabase();
		}
		return result;
	}

	/**
	 * 아이템을 삭제한다.
	 * 
	 * @param data
	 * @return
	 */
	public int deleteItem(DownloadData data) {

		SQLiteDatabase db = null;
		int result = -1;

		try {
			db = openDatabase(BaseDBConnector.WRITE_MODE);
			result = db.delete(TABLE_NAME,
					COLUMN_ID + "=?",
					new String[] { String.valueOf(data.getId()) });
			
			if (result > 0) {
				// Notification is sent only when at least one row was deleted.
				notify(NotifyType.Delete, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		} finally {
			closeDatabase();
		}
		return result;
	}

	/**
	 * 아이템을 삭제한다.
	 * 
	 * @param id
	 * @return
	 */
	public int deleteItem(long id) {
		SQLiteDatabase db = null;
		int result = -1;

		try {
			db = openDatabase(BaseDBConnector.WRITE_MODE);
			// Unlike the DownloadData overload, this one sends no notification.
			result = db.delete(TABLE_NAME,
					COLUMN_ID + "=?",
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		} finally {
			closeDatabase();
		}
		return result;
	}

	public int deleteItem(String productType, long productId, long memberId) {

		SQLiteDatabase db = null;
		int result = -1;
		
		try {
			db = openDatabase(BaseDBConnector.WRITE_MODE);
			// Deletes every row matching all three values, which can be more than one, returns
			// that count and sends no notification.
			result = db.delete(TABLE_NAME,
					COLUMN_PRODUCT_TYPE + "=?" + " And " + COLUMN_PRODUCT_ID + "=?" + " And " + COLUMN_MEMBER_ID + "=?",
					new String[] { productType, String.valueOf(productId), String.valueOf(memberId)});
			
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		} finally {
			closeDatabase();
		}
		return result;
	}
		
	/**
	 * 아이템 하나를 가져온다.
	 * 
	 * @param id
	 * @return
	 */
	public DownloadData getItem(long id) {

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = openDatabase(BaseDBConnector.READ_MODE);
			String whereClause = COLUMN_ID + "=?";
			String[] args = { String.valueOf(id) };

			// If several rows share the id only the first is read; null is returned when none
			// match or a query error occurs.
			cursor = db.query(TABLE_NAME, null, whereClause, args, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {

				DownloadData data;
				cursor.moveToFirst();

				data = cursorToDownloadData(cursor);

				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			closeDatabase();
		}

		return null;
	}

	public DownloadData getItem(long memberId, String productType, long productId) {

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = openDatabase(BaseDBConnector.READ_MODE);
			// Only the first matching row is returned, null when there is none.
			String whereClause = COLUMN_MEMBER_ID + "=?" + " and " + COLUMN_PRODUCT_TYPE + "=? and "+ COLUMN_PRODUCT_ID + "=?";
			String[] args = { String.valueOf(memberId), productType, String.valueOf(productId)};

			cursor = db.query(TABLE_NAME, null, whereClause, args, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {

				DownloadData data;
				cursor.moveToFirst();

				data = cursorToDownloadData(cursor);

				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			closeDatabase();
		}

		return null;
	}

	/**
	 * 아이템들을 가져온다.
	 * 
	 * @return
	 */
	public ArrayList<DownloadData> getItems(long memberId, long... ids) {
		
		// A null array returns null rather than an empty list, so callers must check for it.
		if (ids == null) {
			return null;
		}
		
		SQLiteDatabase db = null;
		Cursor cursor = null;

		ArrayList<DownloadData> items = new ArrayList<DownloadData>();

		try {
			db = openDatabase(BaseDBConnector.READ_MODE);
			
			int count = 0;
			int size = ids.length;
			String str = "";
	
			// 상태 값들을 쉼표로 이어 IN 절을 만든다.
			for (long id : ids) {
				str += String.valueOf(id);
				
				if (count != size - 1) {
					str += ",";
				}
				
				count++;
			}
			
			// The numbers are written straight into the SQL because String.valueOf of a long
			// yields only digits and a sign; only memberId is a bound argument.
			String whereClause = String.format("member_id=? And state in (%s)", str);	
			
			String[] args = { String.valueOf(memberId)};

			cursor = db.query(TABLE_NAME, null, whereClause, args, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {

				cursor.moveToFirst();

				// A do-while is used because getCount() > 0 and moveToFirst guarantee a first row
				// to read.
				do {
					items.add(cursorToDownloadData(cursor));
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

		// An empty list means no match; after a query error the list holds whatever rows were read
		// before it.
		return items;
	}
	/**
	 * 아이템들을 가져온다.
	 * 
	 * @return
	 */
	public ArrayList<DownloadData> getItems(long memberId, String productType, int state) {

		SQLiteDatabase db = null;
		Cursor cursor = null;

		ArrayList<DownloadData> items = new ArrayList<DownloadData>();

		try {
			db = openDatabase(BaseDBConnector.READ_MODE);
			// Matches one exact state for a member and product type.
			String whereClause = COLUMN_MEMBER_ID + "=?" + " and " + COLUMN_PRODUCT_TYPE + "=?" + " and " + COLUMN_STATE + "=?";
			
			String[] args = { String.valueOf(memberId), productType, String.valueOf(state)};

			cursor = db.query(TABLE_NAME, null, whereClause, args, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {

				cursor.moveToFirst();

				do {
					items.add(cursorToDownloadData(cursor));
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

		return items;
	}
	
	/**
	 * 아이템들을 가져온다.
	 * 
	 * @return
	 */
	public ArrayList<DownloadData> getItems(long memberId, int state) {

		SQLiteDatabase db = null;
		Cursor cursor = null;

		ArrayList<DownloadData> items = new ArrayList<DownloadData>();

		try {
			db = openDatabase(BaseDBConnector.READ_MODE);

			// Uses != so it returns all of the member's rows except those in the given state: with
			// state 2, rows in states 0, 1 and 3 are returned.
			String whereClause = COLUMN_MEMBER_ID + "=?" + " and " + COLUMN_STATE + "!=?";
			String[] args = { String.valueOf(memberId), String.valueOf(state) };

			cursor = db.query(TABLE_NAME, null, whereClause, args, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {

				cursor.moveToFirst();

				do {
					items.add(cursorToDownloadData(cursor));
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

		return items;
	}
}
