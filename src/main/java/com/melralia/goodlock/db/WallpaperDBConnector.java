/*
 * Stores wallpaper records in an SQLite table, using the openDatabase, closeDatabase and notify
 * helpers inherited from BaseDBConnector. Writes turn a WallpaperDBData into column values through
 * toContentValues, and reads turn each cursor row back into a WallpaperDBData through
 * createWallpaper. Server lists are converted into records and inserted in one transaction, which
 * commits only if every insert returned a row id; observers are notified only after that commit is
 * marked. Methods that take an optional SQLiteDatabase open and close their own connection only
 * when given null, so a caller passing a connection keeps ownership of it. Several reads left-join
 * the random_wallpaper table so that createWallpaper can flag records referenced there.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.net.data.ImageFile;
import com.melralia.goodlock.net.data.MyWallpaperListRequest;
import com.melralia.goodlock.net.data.StoreWallpaperListRequest;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 배경화면 정보를 조회하고 변경한다.
 */
public class WallpaperDBConnector extends BaseDBConnector {
	private final static String LOG_TAG = "WallpaperDBConnector";
	
	/**
	 * Also used by name in the hand-written join queries below, so renaming the table means
	 * updating those strings too.
	 */
	public static final String TABLE_NAME = "wallpaper";
	public static final String COLUMN_ROW_ID = "_id";
	public static final String COLUMN_WALLPAPER_ID = "wallpaper_id";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_WALLPAPER_PATH = "wallpaper_img_path"; //배경화면 이미지의 경로를 의미한다.
	public static final String COLUMN_WALLPAPER_URL = "wallpaper_img_url"; //서버로부터 받을 배경화면 이미지의 url를 의미한다.
	public static final String COLUMN_CREATE_TIME = "create_time";
	public static final String COLUMN_UPDATE_TIME = "update_time";
	/**
	 * Stored as integer 1 or 0; createWallpaper treats only exactly 1 as true.
	 */
	public static final String COLUMN_IS_DEFAULT_OFFER = "is_default_offer";
	/**
	 * Declared as a foreign key to the profile table with ON DELETE CASCADE, so when SQLite
	 * foreign key enforcement is on, deleting a profile removes its wallpapers.
	 */
	public static final String COLUMN_MEMBER_ID = "member_id";
							
	/**
	 * SQLException is logged and swallowed, so a caller cannot tell whether the drop succeeded.
	 */
	@Override
	public void dropTable(SQLiteDatabase p_db) {
		try {
			StringBuffer sbQuery = new StringBuffer();
			sbQuery.append("DROP TABLE IF EXISTS ")
			.append(TABLE_NAME).append(";");
			p_db.execSQL(sbQuery.toString());
		} catch(SQLException sqle) {
			sqle.printStackTrace();
			Logger.e(LOG_TAG, "== SQLException : " + sqle.getMessage());
		}
	}
	
	/**
	 * _id is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid, so the value returned by
	 * insert is the _id of the new row.
	 */
	@Override
	public void createTable(SQLiteDatabase p_db) {
		try {
			/******************************************************************
			 * Logic
			 * - 현재의 버전에서 테이블의 구조가 변경되면 변경된 후의 테이블의 구조로
			 *   create table문을 생성한다. 
			 ******************************************************************/
			StringBuffer sbQuery = new StringBuffer();
			sbQuery.append("CREATE TABLE ").append(TABLE_NAME).append(" ( ")
			.append(COLUMN_ROW_ID).append(" INTEGER PRIMARY KEY,")
			.append(COLUMN_WALLPAPER_ID).append(" INTEGER,")						
			.append(COLUMN_TYPE).append(" TEXT,")
			.append(COLUMN_WALLPAPER_PATH).append(" TEXT,")
			.append(COLUMN_WALLPAPER_URL).append(" TEXT,")
			
			.append(COLUMN_IS_DEFAULT_OFFER).append(" INTEGER,")
			.append(COLUMN_CREATE_TIME).append(" INTEGER,")
			.append(COLUMN_UPDATE_TIME).append(" INTEGER,")
			
			.append(COLUMN_MEMBER_ID).append(" INTEGER,")
			.append("FOREIGN KEY(").append(COLUMN_MEMBER_ID).append(") REFERENCES ")
			.append("profile").append("(").append(COLUMN_MEMBER_ID).append(") ON DELETE CASCADE")
			.append(")")
			.append(";");
			p_db.execSQL(sbQuery.toString());
		} catch(SQLException sqle) {
			sqle.printStackTrace();
			Logger.e(LOG_TAG, "== SQLException : " + sqle.getMessage());
		}
	}
	
	/**
	 * Maps every column except _id, so inserts let SQLite assign the row id and updates never
	 * change it; the boolean default-offer flag becomes 1 or 0.
	 */
	private ContentValues toContentValues(WallpaperDBData p_wallpaperDbItem) {
		ContentValues cv = new ContentValues();		

		cv.put(COLUMN_WALLPAPER_ID, p_wallpaperDbItem.getWallpaperId());
		cv.put(COLUMN_TYPE, p_wallpaperDbItem.getType());
		
		cv.put(COLUMN_WALLPAPER_PATH, p_wallpaperDbItem.getWallpaperImgPath());
		cv.put(COLUMN_WALLPAPER_URL, p_wallpaperDbItem.getWallpaperImgUrl());
		cv.put(COLUMN_IS_DEFAULT_OFFER, p_wallpaperDbItem.isDefaultOffer() ? 1 : 0);
		
		cv.put(COLUMN_MEMBER_ID, p_wallpaperDbItem.getMemberId());
		cv.put(COLUMN_CREATE_TIME, p_wallpaperDbItem.getCreateTime());
		cv.put(COLUMN_UPDATE_TIME, p_wallpaperDbItem.getUpdateTime());
		
		return cv;
	}
	
	/**
	 * Passes a null connection, so the overload below opens and closes its own write connection.
	 */
	public boolean addItem(WallpaperDBData p_wpData) {
	    return addItem(null, p_wpData);
	}
	
	/**
	 * Returns true only when insert produced a row id; any exception returns false. When p_db is
	 * supplied the caller owns it and it is left open, otherwise a write connection is opened here
	 * and closed in finally.
	 */
	public boolean addItem(SQLiteDatabase p_db, WallpaperDBData p_wpData) {
		long lResult = -1;
		  
		boolean open = false;
		
		if(p_db == null) {
		    open = true;
		} 
		
		try {					
			if(open == true) {
			    p_db = openDatabase(BaseDBConnector.WRITE_MODE);
			}			
				
			// Android's insert returns -1 on failure instead of throwing, which is why the result
			// is tested rather than caught.
			lResult = p_db.insert(TABLE_NAME, null, toContentValues(p_wpData));
			Logger.e(LOG_TAG, "DB insert result: " + lResult);
			if(lResult != -1) {
				// The row id is set before notify so observers receive an object whose id matches
				// the stored row.
				p_wpData.setId(lResult);
				notify(NotifyType.Add, p_wpData); //시스템으로 부터 전달받은 row id가 설정된 후 observerable 재통보 한다.				
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
		    if(open == true) {
		        closeDatabase();
		    }
		}
		  
		return lResult != -1;
	}
	
	/**
	 * Builds default-offer records for the logged-in member from the store list, skipping hidden
	 * entries and ones already in p_existDbItems. It then replaces never-downloaded default rows
	 * with them in one transaction. Returns true when there is nothing to insert.
	 */
	public boolean addServerItemsForDefaultWallpaper(ArrayList<StoreWallpaperListRequest.StoreWallpaper> p_arrWallpapers, 
	        ArrayList<WallpaperDBData> p_existDbItems) {

		if(Utils.isEmpty(p_arrWallpapers)) {
			return true;
		}
		ArrayList<WallpaperDBData> arrDbDatum = new ArrayList<WallpaperDBData>();
		
		// Each server entry takes a timestamp one second earlier than the previous one, so the
		// server order is kept in create_time. For example, with now = T the first entry gets
		// T-1000 and the second T-2000. Hidden entries still consume their slot because the
		// decrement happens before the skip.
		long createTime = Calendar.getInstance().getTimeInMillis();
		for(StoreWallpaperListRequest.StoreWallpaper wpData : p_arrWallpapers) {
			//서버로부터 받은 배경 이미지 파일 리스트를 기준으로 순번을 처리한다.
			createTime -= 1000;
			
			long memberId = AppDataMgr.getInstance().getLoginMemberId();
			long wallpaperId = wpData.getBgSeq();
			String wallpaperType = "wallpaper";
			String wallpaperImgPath = "";
			String wallpaperImgUrl = null;
			
			String displayYn = wpData.getDisplayYn();
        	Logger.d(LOG_TAG, "displayYn: " + displayYn);
			// Only "N", in any case, hides an entry; any other value, including null, keeps it.
			if("N".equalsIgnoreCase(displayYn)) {
				continue;
			}
			else {
				// A failure to build the URL is only logged, so the record is still added with a
				// null URL.
				try {					
					wallpaperImgUrl = WallpaperUtils.getWallpaperImageUrl(wpData.getWallpaperUrl());
					Logger.d(LOG_TAG, "WallpaperSeq: " + wallpaperId + ", url: " + wallpaperImgUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			WallpaperDBData newWpDbItem = new WallpaperDBData(WallpaperDBData.DataType.ServerSeq);
			newWpDbItem.setMemberId(memberId);
			newWpDbItem.setWallpaperId(wallpaperId);
			newWpDbItem.setType(wallpaperType);			
			newWpDbItem.setWallpaperImgPath(wallpaperImgPath);
			newWpDbItem.setWallpaperImgUrl(wallpaperImgUrl);
			newWpDbItem.setDefaultOffer(true);
			newWpDbItem.setCreateTime(createTime);
			
			// Every field is set before this lookup because matching is decided by
			// WallpaperDBData.equals; a match means the wallpaper is already stored and is not
			// inserted again.
			if(!Utils.isEmpty(p_existDbItems)) {
			    int index = p_existDbItems.indexOf(newWpDbItem);
			    if(index != -1) {
			        continue;
			    }
			}
			
			arrDbDatum.add(newWpDbItem);
		}
		
		if(Utils.isEmpty(arrDbDatum)) {
			return true;
		}
		
		SQLiteDatabase db = null;
		
		long lResult = -1;
		int nAllRows = 0;
		boolean isTransactionSuccessful = false;
		try {
			db = openDatabase(BaseDBConnector.WRITE_MODE);
			db.beginTransaction();
			
			//not downloaded default wallpaper before
			String whereClause = COLUMN_IS_DEFAULT_OFFER + "=1" + " and (" +
	                COLUMN_WALLPAPER_PATH + "=" + "'' or " +
	                COLUMN_WALLPAPER_PATH + " is null" +
	                ")";
			
            // The delete runs inside the transaction, so if any insert fails the rollback restores
            // the deleted rows as well.
            db.delete(TABLE_NAME, whereClause, null);

			for(WallpaperDBData data : arrDbDatum) {
				lResult = db.insert(TABLE_NAME, null, toContentValues(data));
				Logger.e(LOG_TAG, "DB insert result: " + lResult);
				if(lResult != -1) {
					// Row ids are copied back so the notified records point at their stored rows.
					data.setId(lResult);
					nAllRows++;
				}
			}
			
			// All or nothing: with 5 records and 4 successful inserts, 4 != 5, so the transaction
			// is not marked successful and endTransaction rolls back the delete and all 4 inserts.
			isTransactionSuccessful = (nAllRows == arrDbDatum.size());
			if(isTransactionSuccessful) {
				db.setTransactionSuccessful();
				notify(NotifyType.Add, arrDbDatum); //시스템으로 부터 전달받은 row id가 설정된 후 observerable 재통보 한다.
			}
		} catch(Exception e) {
			e.printStackTrace();
			isTransactionSuccessful = false;
		} finally {							
			// endTransaction commits only if setTransactionSuccessful was called, otherwise it
			// rolls back; the connection opened above is always closed afterwards.
			if(db != null) {
				db.endTransaction();
			}

			closeDatabase();
		}

		return isTransactionSuccessful;
	}
	
	/**
	 * Inserts the member's own wallpapers from the server as my_wallpaper rows, taking member and
	 * times from the server data. Existing rows are neither compared nor removed before inserting.
	 */
	public boolean addServerItemsForMyWallpaper(ArrayList<MyWallpaperListRequest.Wallpaper> p_arrWallpapers) {
		if(Utils.isEmpty(p_arrWallpapers)) {
			return true;
		}
		ArrayList<WallpaperDBData> arrDbDatum = new ArrayList<WallpaperDBData>();
		
		for(MyWallpaperListRequest.Wallpaper wpData : p_arrWallpapers) {
			long memberId = wpData.getMemberSeq();
			long wallpaperId = wpData.getWallpaperSeq();
			long createTime = wpData.getCreateDate();
			long updateTime = wpData.getUpdateDate();
			
			String wallpaperType = "my_wallpaper";
			String wallpaperImgPath = "";			
			
			// The first file entry is read only for logging; an empty list or missing file is
			// logged and the record is still added.
			try {
				MyWallpaperListRequest.FileInfo fileInfo = wpData.getFileInfoList().get(0);
				ImageFile imgFile = fileInfo.getImageFile();
				imgFile.getFileSeq();
				imgFile.getFilename();
				String fileUrl = imgFile.getFileUrl();
				imgFile.getFileSize();

	        	Logger.d(LOG_TAG, "WallpaperSeq: " + wallpaperId + ", url: " + fileUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			WallpaperDBData newWpDbItem = new WallpaperDBData();
			newWpDbItem.setMemberId(memberId);
			newWpDbItem.setWallpaperId(wallpaperId);
			newWpDbItem.setType(wallpaperType);			
			newWpDbItem.setWallpaperImgPath(wallpaperImgPath);
			// This call sits outside the try, so an exception here leaves the method before the
			// database is opened.
			newWpDbItem.setWallpaperImgUrl(WallpaperUtils.getWallpaperImageUrl(wpData.getWallpaperUrl()));
		
			newWpDbItem.setCreateTime(createTime);
			newWpDbItem.setUpdateTime(updateTime);
			
			arrDbDatum.add(newWpDbItem);
		}
		
		if(Utils.isEmpty(arrDbDatum)) {
			return true;
		}
		
		SQLiteDatabase db = null;
		
		long lResult = -1;
		int nAllRows = 0;
		boolean isTransactionSuccessful = false;
		try {
			db = openDatabase(BaseDBConnector.WRITE_MODE);
			db.beginTransaction();

			// Unlike the default-wallpaper insert, generated row ids are not copied back into the
			// records that are passed to notify.
			for(WallpaperDBData data : arrDbDatum) {
				lResult = db.insert(TABLE_NAME, null, toContentValues(data));
				Logger.e(LOG_TAG, "DB insert result: " + lResult);
				if(lResult != -1) {
					nAllRows++;
				}
			}
			
			// Same rule as above: the batch commits only if every insert returned a row id.
			isTransactionSuccessful = (nAllRows == arrDbDatum.size());
			if(isTransactionSuccessful) {
				db.setTransactionSuccessful();
				notify(NotifyType.Add, arrDbDatum);
			}
		} catch(Exception e) {
			e.printStackTrace();
			isTransactionSuccessful = false;
		} finally {							
			if(db != null) {
				db.endTransaction();
			}

			closeDatabase();
		}

		return isTransactionSuccessful;
	}

	/**
	 * Passes a null connection, so the lookup opens and closes its own read connection.
	 */
	public WallpaperDBData getItem(String type, long wallpaperId, long memberId) {
	    return getItem(type, wallpaperId, memberId, null);
	}


	/**
	 * Looks up a row by type, wallpaper id and member. Returns the first match, or null when there
	 * is none or on error. A supplied connection is left open for its caller.
	 */
	public WallpaperDBData getItem(String type, long wallpaperId, long memberId, SQLiteDatabase p_db) {
		WallpaperDBData wpData = null;
		
		
		boolean open = false;
		
		if(p_db == null) {
		    open = true;
		} 


		Cursor cursor = null;
		
		try { 
			if(open == true) {
			    p_db = openDatabase(BaseDBConnector.READ_MODE);
			}
			
			cursor = p_db.query(TABLE_NAME, 
										null, 
										COLUMN_TYPE + "=? and " +
										COLUMN_WALLPAPER_ID + "=? and " +
										COLUMN_MEMBER_ID + "=?", 
										new String[] {
											type, 
											String.valueOf(wallpaperId), 
											String.valueOf(memberId),
										}, 
										null,
										null, 
										null);
			// If several rows match, only the first one returned by the cursor is used.
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				wpData = createWallpaper(cursor);
			}
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			
			if(open == true) {
			    closeDatabase();
			}
		}
		
		return wpData;
	}
	
	/**
	 * Looks up by row id, but also requires the member to match, so another member's row yields
	 * null. This method always opens and closes its own read connection.
	 */
	public WallpaperDBData getItem(long id, long memberId) {
		WallpaperDBData wpData = null;		
		
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try { 
			db = openDatabase(BaseDBConnector.READ_MODE);
			cursor = db.query(TABLE_NAME, 
										null, 
										COLUMN_ROW_ID + "=? and " +
										COLUMN_MEMBER_ID + "=?", 
										new String[] {
											String.valueOf(id), 
											String.valueOf(memberId)
										}, 
										null,
										null, 
										null);
			if(cursor != null && cursor.getCount() > 0) {

				cursor.moveToFirst();
				wpData = createWallpaper(cursor);						
			}
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			
			closeDatabase();
		}
		
		return wpData;
	}
	
	/**
	 * Returns rows of the given type owned either by the member or by AppDataMgr's dummy member
	 * id, so rows stored under the dummy id appear for every member. The list is empty when
	 * nothing matches or on error.
	 */
	public ArrayList<WallpaperDBData> getItems(String type, long memberId) {
		ArrayList<WallpaperDBData> arrWallpaperDatum = new ArrayList<WallpaperDBData>();
				
		Cursor cursor = null;
		try { 
			cursor = openDatabase(BaseDBConnector.READ_MODE).query(TABLE_NAME, 
								null, 
								COLUMN_TYPE + "=? and (" +
								COLUMN_MEMBER_ID + "=? or " +
								COLUMN_MEMBER_ID + "=?" +
								")", 
								new String[] {
									type,
									String.valueOf(memberId),
									String.valueOf(AppDataMgr.getInstance().getDummyMemberId()),
								}, 
								null,
								null, 
								null);
			
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					WallpaperDBData wallpaper = createWallpaper(cursor);	
					arrWallpaperDatum.add(wallpaper);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			
			closeDatabase();
		}

		return arrWallpaperDatum;
	}

	/**
	 * Same filter as getItems, plus a left join that exposes random_wallpaper._id as
	 * random_wallpaper_id. That value is null for wallpapers without a random entry, and a
	 * wallpaper referenced by several random rows appears once per reference.
	 */
	public ArrayList<WallpaperDBData> getItemsWithRandomWallpaper(String type, long memberId) {
		ArrayList<WallpaperDBData> arrWallpaperDatum = new ArrayList<WallpaperDBData>();
				
		Cursor cursor = null;
		try { 
			String queryString = "SELECT " +
					"a.*, " +
					"b._id" + " " +
					"random_wallpaper_id" + " " +
					"FROM " + WallpaperDBConnector.TABLE_NAME + " a " +
					"left outer join " + "random_wallpaper" + " b " +
					"ON a." + WallpaperDBConnector.COLUMN_ROW_ID + " = " +
					"b." + "wallpaper_row_id" + " " +
					"WHERE " +
					"a." + WallpaperDBConnector.COLUMN_TYPE + "=? and (" + 
					"a." + WallpaperDBConnector.COLUMN_MEMBER_ID + "=? or " +
					"a." + WallpaperDBConnector.COLUMN_MEMBER_ID + "=?" +
					") ";							
			
			cursor = openDatabase(BaseDBConnector.READ_MODE)
					.rawQuery(queryString,
								new String[] {
									type,
									String.valueOf(memberId),
									String.valueOf(AppDataMgr.getInstance().getDummyMemberId()),
								});
			
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					WallpaperDBData wallpaper = createWallpaper(cursor);
					
					arrWallpaperDatum.add(wallpaper);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			
			closeDatabase();
		}

		return arrWallpaperDatum;
	}

	
	/**
	 * Returns only rows with a non-empty, non-null image path, and only those of the member
	 * itself; dummy-member rows are not included here.
	 */
	public ArrayList<WallpaperDBData> getDownloadedItems(String type, long memberId) {
		ArrayList<WallpaperDBData> arrWallpaperDatum = new ArrayList<WallpaperDBData>();
		
		Cursor cursor = null;
		try { 
			cursor = openDatabase(BaseDBConnector.READ_MODE).query(TABLE_NAME, 
						null, 
						COLUMN_TYPE + "=? and " +
						COLUMN_MEMBER_ID + "=? and (" +
						COLUMN_WALLPAPER_PATH + "!=''" + " and " +
						COLUMN_WALLPAPER_PATH + " is not null" + 
						")",
						new String[] {
							type, 
							String.valueOf(memberId)
						}, 
						null,
						null, 
						null);
			
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					WallpaperDBData wallpaper = createWallpaper(cursor);	
					arrWallpaperDatum.add(wallpaper);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			
			closeDatabase();
		}

		return arrWallpaperDatum;
	}
	
	/**
	 * Combines the downloaded-path filter with the dummy-member rule and the random_wallpaper
	 * join, so each downloaded wallpaper comes back with its random flag.
	 */
	public ArrayList<WallpaperDBData> getDownloadedItemsWithRandomWallpaper(String type, long memberId) {
		ArrayList<WallpaperDBData> arrWallpaperDatum = new ArrayList<WallpaperDBData>();
		
		Cursor cursor = null;
		try { 
			String queryString = "SELECT " +
					"a.*, " +
					"b._id" + " " +
					"random_wallpaper_id" + " " +
					"FROM " + WallpaperDBConnector.TABLE_NAME + " a " +
					"left outer join " + "random_wallpaper" + " b " +
					"ON a." + WallpaperDBConnector.COLUMN_ROW_ID + " = " +
					"b." + "wallpaper_row_id" + " " +
					"WHERE " +
					"a." + WallpaperDBConnector.COLUMN_TYPE + "=? and (" + 
					"a." + WallpaperDBConnector.COLUMN_MEMBER_ID + " = ? or " +
					"a." + WallpaperDBConnector.COLUMN_MEMBER_ID + " = ?" +
					") and (" +
					"a." + WallpaperDBConnector.COLUMN_WALLPAPER_PATH + "!=''" + " and " +
					"a." + WallpaperDBConnector.COLUMN_WALLPAPER_PATH + " is not null" + 
					")";							
			
			cursor = openDatabase(BaseDBConnector.READ_MODE)
					.rawQuery(queryString,
							
								new String[] {
									type,
									String.valueOf(memberId),
									String.valueOf(AppDataMgr.getInstance().getDummyMemberId()),
								});
			
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					WallpaperDBData wallpaper = createWallpaper(cursor);	
					arrWallpaperDatum.add(wallpaper);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			
			closeDatabase();
		}

		return arrWallpaperDatum;
	}

	/**
	 * The is-not-null test on the joined id keeps only wallpapers that have a random_wallpaper
	 * entry, so the left join acts as an inner join. Dummy-member rows are excluded.
	 */
	public ArrayList<WallpaperDBData> getRandomWallpaperItems(String type, long memberId) {
		ArrayList<WallpaperDBData> arrWallpaperDatum = new ArrayList<WallpaperDBData>();
		
		Cursor cursor = null;
		try { 
			String queryString = "SELECT " +
					"a.*, " +
					"b._id" + " " +
					"random_wallpaper_id" + " " +
					"FROM " + WallpaperDBConnector.TABLE_NAME + " a " +
					"left outer join " + "random_wallpaper" + " b " +
					"ON a." + WallpaperDBConnector.COLUMN_ROW_ID + " = " +
					"b." + "wallpaper_row_id" + " " +
					"WHERE " +
					"a." + WallpaperDBConnector.COLUMN_TYPE + "=? and " + 
					"a." + WallpaperDBConnector.COLUMN_MEMBER_ID + "=? and " +
					"random_wallpaper_id" + " is not null";							

			cursor = openDatabase(BaseDBConnector.READ_MODE)
					.rawQuery(queryString,
								new String[] {
									type,
									String.valueOf(memberId),
								});
			
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					WallpaperDBData wallpaper = createWallpaper(cursor);	
					arrWallpaperDatum.add(wallpaper);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			
			closeDatabase();
		}

		return arrWallpaperDatum;
	}
	

	/**
	 * Reads the cursor's current row without moving it, so callers position the cursor first. If a
	 * read throws partway, the error is logged and the partly filled object is still returned.
	 */
	public WallpaperDBData createWallpaper(Cursor cursor) {
		WallpaperDBData wallpaperDbData = new WallpaperDBData();
		

		try {
			long rowId = cursor.getLong(cursor.getColumnIndex(COLUMN_ROW_ID));	
			wallpaperDbData.setId(rowId);
			
			long wallpaperId = cursor.getLong(cursor.getColumnIndex(COLUMN_WALLPAPER_ID));	
			wallpaperDbData.setWallpaperId(wallpaperId);

			String type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));	
			wallpaperDbData.setType(type);

			String wallpaperPath = cursor.getString(cursor.getColumnIndex(COLUMN_WALLPAPER_PATH));	
			wallpaperDbData.setWallpaperImgPath(wallpaperPath);
			
			String wallpaperUrl = cursor.getString(cursor.getColumnIndex(COLUMN_WALLPAPER_URL));	
			wallpaperDbData.setWallpaperImgUrl(wallpaperUrl);			
			
			int defaultOffer = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DEFAULT_OFFER));	
			wallpaperDbData.setDefaultOffer(defaultOffer == 1);
					
			long memberId = cursor.getLong(cursor.getColumnIndex(COLUMN_MEMBER_ID));	
			wallpaperDbData.setMemberId(memberId);
			
			long createTime = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME));	
			wallpaperDbData.setCreateTime(createTime);
			
			long updateTime = cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_TIME));	
			wallpaperDbData.setUpdateTime(updateTime);
			
			// only present when the query joined the random_wallpaper table
			int randomWallpaperColumnIndex = cursor.getColumnIndex("random_wallpaper_id");
			// A positive joined id marks the wallpaper as random; cursors without the joined
			// column leave the flag at its default.
			if(cursor.getColumnIndex("random_wallpaper_id") != -1) {
				long randomWallpaperId = cursor.getLong(randomWallpaperColumnIndex);
				Logger.d(LOG_TAG, "random_wallpaper_id: " + randomWallpaperId);
				wallpaperDbData.setRandomWallpaper(randomWallpaperId > 0);	
			}																										
		} catch (Exception e) {
			e.printStackTrace();
		}						

		return wallpaperDbData;
	}
	
	/**
	 * Overwrites every column except _id with the object's values, matched by row id. Returns true
	 * when at least one row changed, and notifies observers only then.
	 */
	public boolean updateItem(WallpaperDBData wallpaper) {
		int result = 0;
		
		try { 		
			result = openDatabase(BaseDBConnector.READ_MODE).update(TABLE_NAME, 
					toContentValues(wallpaper), COLUMN_ROW_ID + "=?", new String[] {String.valueOf(wallpaper.getId())});
			
			Logger.d(LOG_TAG,"Update result is " + result);	
			if(result > 0) {
				notify(NotifyType.Update, wallpaper);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		
		return result > 0;
	}
	
	/**
	 * Deletes by row id only, and notifies only if a row was actually removed.
	 */
	public boolean deleteItem(WallpaperDBData wallpaper) {
		int result = 0;
		
		try { 		
			result = openDatabase(BaseDBConnector.WRITE_MODE).delete(TABLE_NAME, 
					COLUMN_ROW_ID + "=?", new String[] {String.valueOf(wallpaper.getId())});
			
			if(result > 0) {
				notify(NotifyType.Delete, wallpaper);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		
		return result > 0;
	}
	
	/**
	 * Removes all given rows with a single delete. The where clause is built from their row ids;
	 * for ids 3 and 7 it becomes (_id=3) OR (_id=7). Returns true if any row was removed, even if
	 * not all of them, and then notifies with the whole list.
	 */
	public boolean deleteItems(ArrayList<WallpaperDBData> p_arrWallpaperDbItems) {
		if(Utils.isEmpty(p_arrWallpaperDbItems)) {
			return true;
		}
		int result = 0;
		
		try { 			
			SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);		
			String whereClause = "";
			int index = 0;
			for(WallpaperDBData dbItem : p_arrWallpaperDbItems) {
				if(index > 0) {
					whereClause += " OR ";
				}
				
				whereClause += String.format("(" + COLUMN_ROW_ID + "=%d)", dbItem.getId());
				index ++;
			}
			
			result = db.delete(TABLE_NAME, whereClause, null);
			if(result > 0) {
				notify(NotifyType.Delete, p_arrWallpaperDbItems);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		
		return result > 0;
	}
	
	/**
	 * Deletes every row for every member without notifying observers.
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
	
	/**
	 * Matches only a null path; default rows whose path is an empty string are kept, unlike the
	 * delete in addServerItemsForDefaultWallpaper, which removes both.
	 */
	public void deleteItemsForDefaultWallpaper() {	
		try {
			SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);		
			String whereClause = COLUMN_IS_DEFAULT_OFFER + "=1 and " +
					COLUMN_WALLPAPER_PATH + " is null";
			
			db.delete(TABLE_NAME, 
									whereClause,
									null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}
}
