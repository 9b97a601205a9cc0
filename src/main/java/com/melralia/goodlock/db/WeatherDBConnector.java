/*
 * Persists WeatherData records in the SQLite table Weather, one row per reading with Celsius and
 * Fahrenheit temperatures, text, language, two location strings and a code. createTable defines
 * the schema on a database handle the caller supplies. Every other public method opens the
 * database through the inherited openDatabase, in read or write mode, and calls closeDatabase in
 * its finally block. Reads turn each cursor row into an object through fromCursor, and lookups and
 * updates find rows by the date column rather than by the row id. Most errors are caught and
 * printed or logged rather than passed to the caller.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.melralia.goodlock.data.WeatherData;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class WeatherDBConnector extends BaseDBConnector{
	private static final String logTag = WeatherDBConnector.class.getSimpleName();	
	
    /**
     * These column names are shared by createTable, the insert and update value maps and
     * fromCursor, so renaming one changes the schema and every mapping together.
     */
    public static final String TABLE_NAME = "Weather";    
    /**
     * This is BaseColumns._ID, which AUTOINCREMENT fills in, so neither insert method ever puts a
     * value for it.
     */
    public static final String COLUMN_ROWID = BaseColumns._ID;
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_TEXT = "text";
    public static final String COLUMN_LANGUAGE = "language";
    public static final String COLUMN_CURRENT_TEMP_C = "current_temp_c";
    public static final String COLUMN_CURRENT_TEMP_F = "current_temp_f";
    
    public static final String COLUMN_TEMP_HEIGHT_C = "temp_height_c";
    public static final String COLUMN_TEMP_HEIGHT_F = "temp_height_f";
    
    public static final String COLUMN_TEMP_LOW_C = "temp_low_c";
    public static final String COLUMN_TEMP_LOW_F = "temp_low_f";
    
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_LOCATION2 = "location2";
    
    
    public static final String COLUMN_WEATHER_CODE = "weather_code";
        
    /**
     * Reads the cursor's current row by column name into a new WeatherData, so the caller must
     * already have moved the cursor onto a row. If any lookup or read throws, the stack trace is
     * printed and the item is returned with only the fields set before the failure.
     */
    private WeatherData fromCursor(Cursor cursor){
        WeatherData item = new WeatherData();        					
						
        try{
		item.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ROWID)));
        item.setDate(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE)));
        item.setCurrentTempC(cursor.getInt(cursor.getColumnIndex(COLUMN_CURRENT_TEMP_C)));
        item.setCurrentTempF(cursor.getInt(cursor.getColumnIndex(COLUMN_CURRENT_TEMP_F)));
        
        item.setTempHeightC(cursor.getInt(cursor.getColumnIndex(COLUMN_TEMP_HEIGHT_C)));
        item.setTempHeightF(cursor.getInt(cursor.getColumnIndex(COLUMN_TEMP_HEIGHT_F)));
        
        item.setTempLowC(cursor.getInt(cursor.getColumnIndex(COLUMN_TEMP_LOW_C)));
        item.setTempLowF(cursor.getInt(cursor.getColumnIndex(COLUMN_TEMP_LOW_F)));
        
        item.setText(cursor.getString(cursor.getColumnIndex(COLUMN_TEXT)));
        item.setLanguage(cursor.getString(cursor.getColumnIndex(COLUMN_LANGUAGE)));
        
        item.setLocation(cursor.getString(cursor.getColumnIndex(COLUMN_LOCATION)));
        item.setLocation2(cursor.getString(cursor.getColumnIndex(COLUMN_LOCATION2)));
        
        item.setCode(cursor.getInt(cursor.getColumnIndex(COLUMN_WEATHER_CODE)));
        							
        }catch(Exception e){e.printStackTrace();}				 
        		
        return item;
    }
    
    /**
     * Inserts one row and leaves the id to SQLite. db.insert returns -1 on failure, which is
     * logged but not reported to the caller.
     */
    public void addItem(WeatherData item){        
        try{
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_DATE, item.getDate());
            cv.put(COLUMN_TEXT, item.getText());
            cv.put(COLUMN_LANGUAGE, item.getLanguage());            
            cv.put(COLUMN_CURRENT_TEMP_C, item.getCurrentTempC());
            cv.put(COLUMN_CURRENT_TEMP_F, item.getCurrentTempF());
            
            cv.put(COLUMN_TEMP_HEIGHT_C, item.getTempHeightC());
            cv.put(COLUMN_TEMP_HEIGHT_F, item.getTempHeightF());
            
            cv.put(COLUMN_TEMP_LOW_C, item.getTempLowC());
            cv.put(COLUMN_TEMP_LOW_F, item.getTempLowF());
            
            cv.put(COLUMN_LOCATION, item.getLocation());
            cv.put(COLUMN_LOCATION2, item.getLocation2());
            
            cv.put(COLUMN_WEATHER_CODE, item.getCode());
            
            if (db.insert(TABLE_NAME, null, cv) == -1) {
                Logger.e(logTag, "DB insert error notification");
            } 
        }catch(Exception e){ e.printStackTrace(); }
        finally { closeDatabase(); }
    }
    
    /**
     * Inserts the whole list over one open connection but without a transaction, so each row
     * commits on its own. A failed insert is logged and the loop goes on. An exception stops the
     * loop, and the rows already inserted stay.
     */
    public void addItems(ArrayList<WeatherData> items){        
        try{
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            for (WeatherData item : items) {                    
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_DATE, item.getDate());
                cv.put(COLUMN_TEXT, item.getText());
                cv.put(COLUMN_LANGUAGE, item.getLanguage());            
                cv.put(COLUMN_CURRENT_TEMP_C, item.getCurrentTempC());
                cv.put(COLUMN_CURRENT_TEMP_F, item.getCurrentTempF());
                
                cv.put(COLUMN_TEMP_HEIGHT_C, item.getTempHeightC());
                cv.put(COLUMN_TEMP_HEIGHT_F, item.getTempHeightF());
                
                cv.put(COLUMN_TEMP_LOW_C, item.getTempLowC());
                cv.put(COLUMN_TEMP_LOW_F, item.getTempLowF());
                
                cv.put(COLUMN_LOCATION, item.getLocation());
                cv.put(COLUMN_LOCATION2, item.getLocation2());
                
                cv.put(COLUMN_WEATHER_CODE, item.getCode());
            
				if (db.insert(TABLE_NAME, null, cv) == -1) {
					Logger.e(logTag, "DB insert error appName: " + item.getText());
				}
			}
        }catch(Exception e){ e.printStackTrace(); }
        finally { closeDatabase(); }
    }     
    
    /**
     * Works on a database handle the caller owns, so it neither opens nor closes it. The date is
     * stored as INTEGER to match the long written by the insert methods and compared in getItems.
     * A SQLException, for example when the table already exists, is logged and swallowed.
     */
    public void createTable(SQLiteDatabase db){
        try {
            db.execSQL("CREATE TABLE "
                    + TABLE_NAME + " ( " +
                    COLUMN_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_DATE + " INTEGER," +
                    COLUMN_TEXT + " TEXT," +
                    COLUMN_LANGUAGE + " TEXT," +
                    COLUMN_CURRENT_TEMP_C + " INTEGER," +
                    COLUMN_CURRENT_TEMP_F + " INTEGER," +
                    COLUMN_TEMP_HEIGHT_C + " INTEGER," +
                    COLUMN_TEMP_HEIGHT_F + " INTEGER," +
                    COLUMN_TEMP_LOW_C + " INTEGER," +
                    COLUMN_TEMP_LOW_F + " INTEGER," +
                    COLUMN_LOCATION + " TEXT, " +
                    COLUMN_LOCATION2 + " TEXT, " +
                    COLUMN_WEATHER_CODE + " INTEGER" 
                    + ");");
        }catch(SQLException e) { 
            e.printStackTrace();
            Logger.e(logTag, "== SQLException : "+e.getMessage()); 
        }
    }
    
    /**
     * A null where clause makes SQLite delete every row in the table.
     */
    public void deleteItems(){
        try{
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            db.delete(TABLE_NAME, null, null);
        }catch(Exception e){ e.printStackTrace(); }
        finally { closeDatabase(); }
    }
    
    /**
     * Matches the exact date, bound as a string argument. If several rows share that date, only
     * the first row the cursor returns is used. Returns null when no row matches or an exception
     * is caught.
     */
    public WeatherData getItem(long date){
    	WeatherData item = null;        
        Cursor cursor = null;
        try{
            String query = COLUMN_DATE + "= ?";
            SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
            cursor = db.query(TABLE_NAME, null, query, new String[] {String.valueOf(date)}, null, null, null);
             
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
                item = fromCursor(cursor);				
            }
        }catch(Exception e){ e.printStackTrace(); }
        finally { 
        	// The cursor is closed before the database it reads from.
        	if(cursor != null) cursor.close();
        	closeDatabase(); 
        }
        return item;
    }
    
    /**
     * Both bounds are inclusive, and rows come back sorted by ascending date. For example,
     * startDate 100 and endDate 200 return rows dated 100, 150 and 200 but not 201. If startDate
     * is greater than endDate nothing matches. The result is an empty list, never null, including
     * after an error.
     */
    public ArrayList<WeatherData> getItems(long startDate, long endDate){
        ArrayList<WeatherData> items = new ArrayList<WeatherData>();        
        Cursor cursor = null;
        try{
            String query = COLUMN_DATE + ">= ? AND " + COLUMN_DATE + " <= ?";
            SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
            cursor = db.query(TABLE_NAME, null, query, new String[] {String.valueOf(startDate), String.valueOf(endDate)}, null, null, COLUMN_DATE + " ASC");
             
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){                
                do {
                    items.add(fromCursor(cursor));
                }while(cursor.moveToNext());
            }
        }catch(Exception e){ e.printStackTrace(); }
        finally { 
        	if(cursor != null) cursor.close();
        	closeDatabase(); 
        }
        return items;
    }
    
    /**
     * Rewrites the temperatures, locations, language and code of every row whose date equals the
     * item's date. Text, date and id are not in the value map, so they keep their stored values.
     * Returns the number of rows changed, 0 when no row has that date, or -1 when an exception was
     * caught.
     */
    public long update(WeatherData item) {         
    	Logger.d(logTag, "weather item update");
        long retResult = -1;
        try { 
            String where = COLUMN_DATE + "=?";
            String[] whereArgs = {String.valueOf(item.getDate())};            

            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            ContentValues values = new ContentValues();                                             
        
            values.put(COLUMN_CURRENT_TEMP_C, item.getCurrentTempC());
            values.put(COLUMN_CURRENT_TEMP_F, item.getCurrentTempF());
            
            values.put(COLUMN_TEMP_HEIGHT_C, item.getTempHeightC());
            values.put(COLUMN_TEMP_HEIGHT_F, item.getTempHeightF());
            
            values.put(COLUMN_TEMP_LOW_C, item.getTempLowC());
            values.put(COLUMN_TEMP_LOW_F, item.getTempLowF());
            
            values.put(COLUMN_LOCATION, item.getLocation());
            values.put(COLUMN_LOCATION2, item.getLocation2());
            
            values.put(COLUMN_LANGUAGE, item.getLanguage());
            
            values.put(COLUMN_WEATHER_CODE, item.getCode());
                  
            retResult = db.update(TABLE_NAME, values, where, whereArgs); 
        } catch (Exception e) {
            e.printStackTrace();            
        }
        finally { closeDatabase(); }
        return retResult;
    }
}
