/*
 * Stores bus stations in the bus_station table, one row per arsId, and converts rows to and from
 * BusStationSearchRequest.BusStation objects through readStation and toContentValues. Public
 * methods open and close a handle through the base class's openDatabase and closeDatabase, except
 * overloads given a SQLiteDatabase: they work on the caller's handle, and updateItem and getItems
 * open and close their own only when it is null. Station reads attach each station's route list
 * from the bus route connector, passing it the same open handle. addItem, updateItem, deleteItem
 * with a station, and updateItems report successful changes to listeners through the inherited
 * notify.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.net.data.BusStationSearchRequest;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

/**
 * The column names are public constants, and arsId is the primary key that every single-row
 * lookup, update and delete here matches on.
 */
public class BusStationDBConnector extends BaseDBConnector {
    private static final String TAG = BusStationDBConnector.class.getSimpleName();

    public static final String TABLE_NAME = "bus_station";
    public static final String COLUMN_ARSID = "arsId";
    public static final String COLUMN_STID = "stId";
    public static final String COLUMN_STNM = "stNm";
    public static final String COLUMN_POSX = "posX";
    public static final String COLUMN_POSY = "posY";
    public static final String COLUMN_TMX = "tmX";
    public static final String COLUMN_TMY = "tmY";
    public static final String COLUMN_REGION_TYPE = "region_type";
    public static final String COLUMN_IS_DISPLAY = "is_display";
    public static final String COLUMN_ORDER_INDEX = "order_index";
    public static final String COLUMN_DISPLAY_TIME_HOUR = "display_time_hour";
    public static final String COLUMN_DISPLAY_TIME_MINUTE = "display_time_minute";

    /**
     * Fills a new station from the cursor's current row. If a column lookup or read throws, the
     * exception is printed and the station is returned with only the fields set before that point,
     * so this never returns null.
     */
    private BusStationSearchRequest.BusStation readStation(Cursor cursor){
        BusStationSearchRequest.BusStation station = new BusStationSearchRequest.BusStation();
        try {
            station.setArsId(cursor.getString(cursor.getColumnIndex(COLUMN_ARSID)));
            station.setStId(cursor.getString(cursor.getColumnIndex(COLUMN_STID)));
            station.setStNm(cursor.getString(cursor.getColumnIndex(COLUMN_STNM)));
            station.setPosX(cursor.getDouble(cursor.getColumnIndex(COLUMN_POSX)));
            station.setPosY(cursor.getDouble(cursor.getColumnIndex(COLUMN_POSY)));
            station.setTmX(cursor.getDouble(cursor.getColumnIndex(COLUMN_TMX)));
            station.setTmY(cursor.getDouble(cursor.getColumnIndex(COLUMN_TMY)));
            station.setRegionType(cursor.getInt(cursor.getColumnIndex(COLUMN_REGION_TYPE)));
            // Only a stored 1 reads as true; 0 or any other number gives false.
            station.setDisplay(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DISPLAY)) == 1 ? true : false);
            station.setOrderIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_INDEX)));
            station.setDisplayTimeHour(cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_TIME_HOUR)));
            station.setDisplayTimeMinute(cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_TIME_MINUTE)));
        }catch(Exception e){
            e.printStackTrace();
        }

        return station;
    }

    /**
     * Maps every stored column, arsId included, so the same values serve both inserts and full-row
     * updates; the implicit rowid is not set here.
     */
    private ContentValues toContentValues(BusStationSearchRequest.BusStation station){
        ContentValues values = new ContentValues();

        values.put(COLUMN_ARSID, station.getArsId());
        values.put(COLUMN_STID, station.getStId());
        values.put(COLUMN_STNM, station.getStNm());
        values.put(COLUMN_POSX, station.getPosX());
        values.put(COLUMN_POSY, station.getPosY());
        values.put(COLUMN_TMX, station.getTmX());
        values.put(COLUMN_TMY, station.getTmY());
        values.put(COLUMN_REGION_TYPE, station.getRegionType());
        values.put(COLUMN_IS_DISPLAY, (station.isDisplay() == true ? 1 : 0));
        values.put(COLUMN_DISPLAY_TIME_HOUR, station.getDisplayTimeHour());
        values.put(COLUMN_DISPLAY_TIME_MINUTE, station.getDisplayTimeMinute());
        values.put(COLUMN_ORDER_INDEX, station.getOrderIndex());

        return values;
    }

    /**
     * Returns the first row whose arsId matches, with its route list attached, or null when none
     * matches. The return inside try still runs finally, so the cursor and database close only
     * after the route lookup has used the handle; a query error is not caught and propagates after
     * that cleanup.
     */
    public BusStationSearchRequest.BusStation getItem(String arsId){
        SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, COLUMN_ARSID+"=?", new String[]{arsId}, null, null, null);

            if(cursor != null && cursor.moveToFirst()){
                BusStationSearchRequest.BusStation station = readStation(cursor);
                station.setBusRouteList(DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().getItems(db, station.getArsId()));

                return station;
            }
        } finally {
            if(cursor != null){
                cursor.close();
            }
            closeDatabase();
        }

        return null;
    }

    /**
     * Overwrites the row having item's arsId with all of item's fields and notifies Update only if
     * a row changed; it returns false when no row matched or when an exception was printed.
     */
    public boolean updateItem(BusStationSearchRequest.BusStation item) {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

            int count = db.update(TABLE_NAME, toContentValues(item), COLUMN_ARSID+"=?", new String[]{String.valueOf(item.getArsId())});

            if(count > 0){
                notify(NotifyType.Update, item);
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();

            return false;
        }finally{
            closeDatabase();
        }

        return false;
    }

    /**
     * Updates every station in one transaction, either on db or on a handle it opens when db is
     * null. createdDb records which case applies, so only a handle opened here is closed. A null
     * or empty list returns true without touching the database, and unlike updateItems nothing is
     * notified.
     */
    public boolean updateItem(ArrayList<BusStationSearchRequest.BusStation> stationList, SQLiteDatabase db){
        if(stationList == null || stationList.isEmpty()){
            return true;
        }


        boolean createdDb = false;
        try{
            if(db == null){
                db = openDatabase(BaseDBConnector.WRITE_MODE);
                createdDb = true;
            }

            db.beginTransaction();

            int successCount = 0;
            for(BusStationSearchRequest.BusStation station : stationList){
                String arsId = String.valueOf(station.getArsId());
                long count = db.update(TABLE_NAME, toContentValues(station), COLUMN_ARSID+"=?", new String[]{arsId});

                if(count > 0) successCount++;
            }

            // All or nothing: with 3 stations of which 2 match a row, successCount is 2 and false
            // is returned, and endTransaction in finally rolls back both updates because the
            // transaction was never marked successful.
            if(successCount < stationList.size()){
                return false;
            }else{
                db.setTransactionSuccessful();
            }

            return true;
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            // Runs on every exit once a handle exists, and commits only if
            // setTransactionSuccessful was reached.
            if(db != null) db.endTransaction();

            if(createdDb) closeDatabase();
        }

        return false;
    }

    /**
     * Same all-or-nothing batch update as the overload above, but always on its own handle; on
     * success it notifies UpdateAll with an empty placeholder station.
     */
    public boolean updateItems(ArrayList<BusStationSearchRequest.BusStation> stationList){
        if(stationList == null || stationList.isEmpty()){
            return true;
        }

        SQLiteDatabase db = null;
        try{
            db = openDatabase(BaseDBConnector.WRITE_MODE);
            db.beginTransaction();

            int successCount = 0;
            for(BusStationSearchRequest.BusStation station : stationList){
                String arsId = String.valueOf(station.getArsId());
                long count = db.update(TABLE_NAME, toContentValues(station), COLUMN_ARSID+"=?", new String[]{arsId});

                if(count > 0) successCount++;
            }

            if(successCount < stationList.size()){
                return false;
            }else{
                db.setTransactionSuccessful();
            }

            // This runs before finally ends the transaction, so listeners are called while the
            // commit is still pending.
            notify(NotifyType.UpdateAll, new BusStationSearchRequest.BusStation());
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(db != null) db.endTransaction();
            closeDatabase();
        }

        return false;
    }

    /**
     * Inserts item and, on success, stores the returned row id in it before notifying Add.
     * SQLiteDatabase.insert returns -1 rather than throwing when an insert fails, for example on a
     * second row with an existing arsId, so that case falls through to the final false.
     */
    public boolean addItem(BusStationSearchRequest.BusStation item) {
        try{
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            long result = db.insert(TABLE_NAME, null, toContentValues(item));

            if(result != -1){
                item.setId(result);
                notify(NotifyType.Add, item);
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();

            return false;
        }finally {
            closeDatabase();
        }

        return false;
    }

    /**
     * Reads all stations on a handle that is opened and closed for this call.
     */
    public ArrayList<BusStationSearchRequest.BusStation> getItems(){
        return getItems(null);
    }

    /**
     * Returns all stations in ascending order_index, each with its route list read through the
     * same handle. After an exception the stations read so far are returned, and an empty table
     * gives an empty list, never null.
     */
    public ArrayList<BusStationSearchRequest.BusStation> getItems(SQLiteDatabase db) {
        ArrayList<BusStationSearchRequest.BusStation> list = new ArrayList<>();
        Cursor cursor = null;
        boolean createdDb = false;
        try{
            if(db == null){
                db = openDatabase(BaseDBConnector.READ_MODE);
                createdDb = true;
            }
            cursor = db.query(TABLE_NAME,
                    null,
                    null,
                    null,
                    null, null, COLUMN_ORDER_INDEX+" ASC");

            if(cursor != null && cursor.getCount() > 0){
                // getCount() > 0 guarantees a first row, so the do-while reads it before
                // advancing.
                cursor.moveToFirst();

                do{
                    BusStationSearchRequest.BusStation station = readStation(cursor);
                    station.setBusRouteList(DBMgr.getInstance().getDBConnector().getBusRouteDBConnector().getItems(db, station.getArsId()));
                    list.add(station);
                }while(cursor.moveToNext());
            }
        }catch(Exception e){
            e.printStackTrace();

        }finally {
            if(cursor != null){
                cursor.close();
            }

            if(createdDb) closeDatabase();
        }

        return list;
    }

    /**
     * arsId is a TEXT primary key, so duplicate arsIds are rejected on insert; SQL errors here,
     * such as an existing table, are logged and not rethrown.
     */
    public void createTable(SQLiteDatabase db) {

        Logger.e(TAG, "createTable()");

        try {
            db.execSQL("CREATE TABLE "+TABLE_NAME+" ( "
                    +COLUMN_ARSID+" TEXT PRIMARY KEY,"
                    +COLUMN_STID+" TEXT"
                    +","+COLUMN_STNM+" TEXT"
                    + ", "+COLUMN_POSX+" REAL"
                    + ", "+COLUMN_POSY+" REAL"
                    + ", "+COLUMN_TMX+" REAL"
                    + ", "+COLUMN_TMY+" REAL"
                    +", "+COLUMN_REGION_TYPE+" INTEGER"
                    +", "+COLUMN_IS_DISPLAY+" INTEGER"
                    +", "+COLUMN_DISPLAY_TIME_HOUR+" INTEGER"
                    +", "+COLUMN_DISPLAY_TIME_MINUTE+" INTEGER"
                    +", "+COLUMN_ORDER_INDEX+" INTEGER"
                    +");");
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "== SQLException : "+ e.getMessage());
        }
    }

    /**
     * Each insert runs on its own with no transaction, so inserts that succeed stay even when
     * later ones fail. A failed insert is only logged by station name, and nothing is notified. A
     * null list throws inside try and is printed.
     */
    public void addItems(ArrayList<BusStationSearchRequest.BusStation> stationList) {
        try{
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

            for(BusStationSearchRequest.BusStation station : stationList){
                // insert to local DB
                long result = db.insert(TABLE_NAME, null, toContentValues(station));

                if(result == -1){
                    Logger.e(TAG, "DB insert error appName: "+station.getStNm());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
    }

    /**
     * Runs the same inserts on the caller's handle, which is neither opened nor closed here; any
     * transaction belongs to the caller.
     */
    public void addItems(ArrayList<BusStationSearchRequest.BusStation> stationList, SQLiteDatabase db) {
        try{
            for(BusStationSearchRequest.BusStation station : stationList){
                // insert to local DB
                long result = db.insert(TABLE_NAME, null, toContentValues(station));

                if(result == -1){
                    Logger.e(TAG, "DB insert error appName: "+station.getStNm());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row with the station's arsId and notifies Delete only when a row was removed;
     * otherwise, or after an exception, it returns false.
     */
    public boolean deleteItem(BusStationSearchRequest.BusStation busStation) {

        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

            int count = db.delete(TABLE_NAME, COLUMN_ARSID + "=?", new String[]{String.valueOf(busStation.getArsId())});
            if(count > 0){
                notify(NotifyType.Delete, busStation);
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase();
        }

        return false;
    }

    /**
     * Matches arsId against the decimal text of id, so 1234 removes the row whose arsId is "1234";
     * nothing is returned or notified.
     */
    public void deleteItem(long id) {

        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

            db.delete(TABLE_NAME, COLUMN_ARSID + "=?", new String[]{String.valueOf(id)});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase();
        }
    }
}
