/*
 * Keeps the Favorite_App SQLite table of favorite apps, and copies its rows into the newer app
 * tables. Most public methods get a handle from BaseDBConnector's openDatabase and release it with
 * closeDatabase in a finally block. Some accept a handle from the caller instead, and createTable,
 * dropTable, addColumnOrderIndex and moveToAppTable work only on the handle passed in.
 * toContentValues and readAppInfo are the single mapping between AppInfo fields and columns.
 * Writes that span several rows run in a transaction that is committed only when every row
 * succeeds, and some of them then call notify so listeners can refresh.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.AppData;
import com.melralia.goodlock.data.AppGroupData;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAppDBConnector extends BaseDBConnector  {
    private static final String logTag = FavoriteAppDBConnector.class.getSimpleName();
    public static final String TABLE_NAME = "Favorite_App";
    public static final String COLUMN_ROWID = "_id";
    public static final String COLUMN_APP_NAME = "app_name";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_CLASS_NAME = "class_name";
    public static final String COLUMN_ICON_IMAGE = "icon_image";
    public static final String COLUMN_IS_DOWNLOAD = "isDownload";
    public static final String COLUMN_ORDER_INDEX = "order_index";
    public static final String COLUMN_IS_EXTERNAL = "isExternal";

    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            // _id is AUTOINCREMENT, so SQLite never hands out the id of a deleted row again.
            // icon_image is declared, but toContentValues never fills it.
            db.execSQL("CREATE TABLE "
                    + TABLE_NAME + " ( "
                    + COLUMN_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_APP_NAME + " TEXT,"
                    + COLUMN_PACKAGE_NAME + " TEXT,"
                    + COLUMN_CLASS_NAME + " TEXT,"
                    + COLUMN_ICON_IMAGE + " BLOB,"
                    + COLUMN_IS_DOWNLOAD + " BOOLEAN ,"
                    + COLUMN_ORDER_INDEX + " INTEGER,"
                    + COLUMN_IS_EXTERNAL + " BOOLEAN"
                    + ");");

        } catch (SQLException e) {
            // A failure here, such as the table already existing, is only logged, and the caller
            // carries on.
            e.printStackTrace();
            Logger.e(logTag,"== SQLException : " + e.getMessage());
        }
    }

    @Override
    public void dropTable(SQLiteDatabase db) {
        Logger.e(logTag,"dropTable()");

        try {
            // There is no IF EXISTS, so dropping a table that is absent raises SQLException, which
            // is logged and swallowed.
            db.execSQL("Drop TABLE "+TABLE_NAME+";");
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(logTag,"== SQLException : " + e.getMessage());
        }
    }

    /**
     * Adds the order index column and numbers the existing rows in row id order.
     * @param db
     */
    public void addColumnOrderIndex(SQLiteDatabase db){

        Cursor cursor = null;
        List<AppInfo> appInfos = null;

        try {
            // Existing rows get NULL in the new column, so the steps below number them. For
            // example, rows with _id 3, 7 and 9 become order_index 0, 1 and 2.
            db.execSQL("Alter table " + TABLE_NAME + " Add "+COLUMN_ORDER_INDEX+" " + "Integer;");

            // Sorting by _id ascending makes the new order follow insertion order, because
            // autoincrement ids only grow.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ROWID+ " ASC");
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                appInfos = new ArrayList<>();
                int index = 0;
                do{
                    AppInfo appInfo = readAppInfo(cursor);
                    appInfo.setOrderIndex(index);
                    appInfos.add(appInfo);

                    index++;
                }while(cursor.moveToNext());

            }

            // Each row is updated on its own, outside any transaction, so rows updated before an
            // exception keep their new index.
            for(AppInfo item : appInfos){
                ContentValues values = new ContentValues();
                values.put(COLUMN_ORDER_INDEX, item.getOrderIndex());

                String[] whereArgs = new String [] {String.valueOf(item.getId())};
                int result = db.update(TABLE_NAME, values, COLUMN_ROWID+"=?", whereArgs);
                Logger.d(logTag,"update result: "+result);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    public void addItems(ArrayList<AppInfo> items) {
        addItems(null, items);
    }

    /**
     * A caller-supplied handle is used as is, but closeDatabase still runs in finally either way.
     * Inserts are independent: a failed one (-1) is logged and the loop moves on.
     */
    public void addItems(SQLiteDatabase db, ArrayList<AppInfo> items){
        try {
            if(db == null){
                db = openDatabase(BaseDBConnector.WRITE_MODE);
            }

            for(AppInfo item : items){
                long rowId = db.insert(TABLE_NAME, null, toContentValues(item));
                if(rowId == -1){
                    Logger.e(logTag,"DB insert error appName: "+ item.mAppName);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
    }


    /**
     * Inserts the added rows, then deletes the removed ones, in one transaction. Nothing is
     * committed or notified unless every insert succeeds; a removed row that is already gone is no
     * failure. Exceptions are swallowed, so the caller cannot tell whether anything changed.
     */
    public void addAndDeleteItems(ArrayList<AppInfo> addItems, ArrayList<AppInfo> deleteItems, int startOrderIndex){
        // The handle is opened outside the try, so a failure to open reaches the caller instead of
        // being swallowed.
        SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
        try {
            db.beginTransaction();

            ArrayList<AppInfo> addAppInfos = new ArrayList<>();
            int successInsertCount = 0;
            for(AppInfo item : addItems){
                // The index is raised before use, so new items come after the index passed in.
                // With startOrderIndex 4 and three items, they get 5, 6 and 7.
                startOrderIndex++;
                item.setOrderIndex(startOrderIndex);

                addAppInfos.add(item);

                long rowId = db.insert(TABLE_NAME, null, toContentValues(item));
                Logger.d(logTag,"DB insert result: "+ rowId);
                if(rowId != -1){
                    // The new row id is written back into the item, so the list handed to notify
                    // carries ids that later deletes can match.
                    item.setId(rowId);
                    successInsertCount++;
                }
            }

            // If any insert returned -1, the transaction is never marked successful, and
            // endTransaction rolls back even the inserts that worked.
            if(successInsertCount == addItems.size()){
                if(deleteItems.size() > 0){
                    // Builds one placeholder per item. For ids 12 and 15 this gives "_id=? OR
                    // _id=?" with args {"12","15"}, all removed in a single statement.
                    StringBuffer sb = new StringBuffer();
                    String [] whereArgs = new String[deleteItems.size()];
                    int i = 0;
                    for(AppInfo item : deleteItems) {
                        whereArgs[i] = String.valueOf(item.getId());

                        sb.append(COLUMN_ROWID);
                        sb.append("=?");
                        if (i < deleteItems.size() - 1) {
                            sb.append(" OR ");
                        }

                        i++;
                    }

                    int result2 = db.delete(TABLE_NAME, sb.toString(), whereArgs);
                    if(result2 >= 0){
                        db.setTransactionSuccessful();

                        // Passes -1L rather than one row id, together with both the inserted and
                        // the removed lists.
                        notify(NotifyType.AddAndDelete, -1L, addAppInfos, deleteItems);
                    }

                }else{
                    db.setTransactionSuccessful();

                    notify(NotifyType.AddAndDelete, -1L, addAppInfos, deleteItems);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction commits only when setTransactionSuccessful ran. Otherwise it rolls
            // back, including after an exception swallowed above.
            db.endTransaction();
            closeDatabase();
        }
    }

    public void deleteItems(ArrayList<AppInfo> items){
        // A null or empty list returns before any database is opened.
        if(Utils.isEmpty(items)){
            return;
        }

        SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
        try {
            db.beginTransaction();

            int dbDeleteResult = 0;
            for(AppInfo item : items){
                int result = db.delete(TABLE_NAME, COLUMN_ROWID+"=?", new String [] {String.valueOf(item.getId())});
                if(result > 0){
                    dbDeleteResult++;
                }

                // Also removes the White_App rows with the same package name. These deletes are
                // not counted, but they commit or roll back together with the favorite deletes.
                db.delete("White_App", "package_name=?", new String [] {String.valueOf(item.getAppPackge())});
            }

            // A single id that matched no row rolls back the whole batch, White_App deletes
            // included. This method sends no notification.
            if(dbDeleteResult == items.size()){
                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            db.endTransaction();
            closeDatabase();
        }
    }

    public ArrayList<AppInfo> getItems() {
        return getItems(null);
    }

    public ArrayList<AppInfo> getItems(SQLiteDatabase db){
        Cursor cursor = null;
        ArrayList<AppInfo> result = new ArrayList<AppInfo>();

        // Records whether this method opened the handle, so a handle from the caller is left open.
        boolean isToClose = false;

        try {
            if(db == null){
                db = openDatabase(BaseDBConnector.READ_MODE);
                isToClose = true;
            }

            // order_index ascending is the stored display order. SQLite sorts rows whose
            // order_index is NULL first.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ORDER_INDEX+ " ASC");
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do{
                    AppInfo appInfo = readAppInfo(cursor);
                    result.add(appInfo);
                }while(cursor.moveToNext());

            }
        } catch (Exception e) {
            // On error the list holds whatever rows were read so far. It is never null.
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }

            if(isToClose){
                closeDatabase();
            }
        }
        return result;
    }

    /**
     * 날리는 함수 중에 리턴을 주면직용한다. true면 디비에 실제 적용이 되었음.
     */
    public boolean updateItems(List<AppInfo> items){
        final SQLiteDatabase writableDB = openDatabase(BaseDBConnector.WRITE_MODE);
        try {
            writableDB.beginTransaction();

            int updateDBResult = 0;
            for (AppInfo item : items) {
                ContentValues values = new ContentValues();
                // Only order_index is written, matched by _id; every other column stays as it is.
                values.put(COLUMN_ORDER_INDEX, item.getOrderIndex());

                String[] whereArgs = new String [] {String.valueOf(item.getId())};

                int result = writableDB.update(TABLE_NAME, values, COLUMN_ROWID+"=?", whereArgs);
                Logger.d(logTag, "Update result is "+result);
                if(result > 0){
                    updateDBResult++;
                }
            }

            // Returning here skips setTransactionSuccessful, so endTransaction in finally rolls
            // back every update in the batch. An empty list passes (0 == 0), commits and still
            // notifies.
            if(updateDBResult != items.size()){
                return false;
            }
            Logger.d(logTag, "Update success");
            writableDB.setTransactionSuccessful();
            // UpdateAll is sent with an empty AppInfo, since the change covers the whole list.
            notify(NotifyType.UpdateAll, new AppInfo());

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            writableDB.endTransaction();
            closeDatabase();
        }
        return true;
    }

    /**
     * Deletes by _id without notifying listeners, unlike the AppInfo overload.
     */
    public void deleteItem(long id){
        try {
            SQLiteDatabase writableDB = openDatabase(BaseDBConnector.WRITE_MODE);
            writableDB.delete(TABLE_NAME, COLUMN_ROWID+"=?", new String [] {String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
    }

    public void deleteItem(SQLiteDatabase db, long id){
        boolean isToClose = false;

        try {
            if(db == null){
                db = openDatabase(BaseDBConnector.WRITE_MODE);
                isToClose = true;
            }

            db.delete(TABLE_NAME, COLUMN_ROWID+"=?", new String [] {String.valueOf(id)});

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Closes only a handle this method opened itself.
            if(isToClose){
                closeDatabase();
            }
        }
    }
    public void deleteItem(AppInfo item){
        SQLiteDatabase writableDB = null;

        try {
            writableDB = openDatabase(BaseDBConnector.WRITE_MODE);
            int result = writableDB.delete(TABLE_NAME, COLUMN_ROWID+"=?", new String [] {String.valueOf(item.getId())});
            // Listeners hear of the delete only when a row was actually removed.
            if(result > 0){
                notify(NotifyType.Delete, item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
    }

    public void deleteItem(String packageName){
        SQLiteDatabase writableDB = null;

        try {
            writableDB = openDatabase(BaseDBConnector.WRITE_MODE);
            // Removes every row with this package name, whatever its class name.
            writableDB.delete(TABLE_NAME, COLUMN_PACKAGE_NAME+"=?", new String [] {String.valueOf(packageName)});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
    }

    public void deleteItems(){
        SQLiteDatabase writableDB = null;

        try {
            writableDB = openDatabase(BaseDBConnector.WRITE_MODE);
            // A null where clause empties the whole table. No notification is sent.
            writableDB.delete(TABLE_NAME, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
    }

    /**
     * _id is left out, so each insert gets a fresh autoincrement id.
     */
    private ContentValues toContentValues(AppInfo appInfo){
        ContentValues values = new ContentValues();
        values.put(FavoriteAppDBConnector.COLUMN_APP_NAME, appInfo.getAppName().toString());
        values.put(FavoriteAppDBConnector.COLUMN_PACKAGE_NAME, appInfo.getAppPackge());
        values.put(FavoriteAppDBConnector.COLUMN_CLASS_NAME, appInfo.getClassName());
        values.put(FavoriteAppDBConnector.COLUMN_ORDER_INDEX, appInfo.getOrderIndex());
        // The two flags are stored as 1 or 0, and readAppInfo reads them back as getInt > 0.
        values.put(FavoriteAppDBConnector.COLUMN_IS_DOWNLOAD, appInfo.mIsDownloadApp);
        values.put(FavoriteAppDBConnector.COLUMN_IS_EXTERNAL, appInfo.mIsExternalApp);

        return values;
    }

    /**
     * On any exception the partly filled AppInfo is still returned, so callers always add exactly
     * one entry per row.
     */
    private AppInfo readAppInfo(Cursor cursor){
        AppInfo appInfo = new AppInfo();

        try {
            appInfo.setId(cursor.getLong(cursor.getColumnIndex(FavoriteAppDBConnector.COLUMN_ROWID)));
            appInfo.mAppName = cursor.getString(cursor.getColumnIndex(FavoriteAppDBConnector.COLUMN_APP_NAME));
            appInfo.mAppPackge = cursor.getString(cursor.getColumnIndex(FavoriteAppDBConnector.COLUMN_PACKAGE_NAME));
            appInfo.mClassName = cursor.getString(cursor.getColumnIndex(FavoriteAppDBConnector.COLUMN_CLASS_NAME));
            appInfo.orderIndex = cursor.getInt(cursor.getColumnIndex(FavoriteAppDBConnector.COLUMN_ORDER_INDEX));
            appInfo.mIsDownloadApp = cursor.getInt(cursor.getColumnIndex(FavoriteAppDBConnector.COLUMN_IS_DOWNLOAD)) > 0;
            appInfo.mIsExternalApp = cursor.getInt(cursor.getColumnIndex(FavoriteAppDBConnector.COLUMN_IS_EXTERNAL)) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appInfo;
    }

    public void moveToAppTable(Context context, SQLiteDatabase db){
        Cursor cursor = null;
        ArrayList<AppData> appInfos = new ArrayList<>();

        try {
                // Rows are read in app-name order using Android's LOCALIZED collation.
                cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_APP_NAME + " COLLATE LOCALIZED ASC");
                if(cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    // One group, with the localized default name and order 0, receives every
                    // migrated app.
                    AppGroupData groupData = new AppGroupData();
                    groupData.setName(context.getString(R.string.group_default_name));
                    groupData.setOrderIndex(0);

                    long groupId = DBMgr.getInstance().getAppGroupDBConnector().addItem(db, groupData);
                    // If the group insert fails, the method returns before any app is copied. This
                    // method never deletes the favorite rows in any case.
                    if (groupId == -1) {
                        Logger.e(logTag,"App group add failed~");
                        return;
                    }

                    do{
                        String name = cursor.getString(cursor.getColumnIndex(FavoriteAppDBConnector.COLUMN_APP_NAME));
                        String packageName = cursor.getString(cursor.getColumnIndex(FavoriteAppDBConnector.COLUMN_PACKAGE_NAME));
                        String className = cursor.getString(cursor.getColumnIndex(FavoriteAppDBConnector.COLUMN_CLASS_NAME));

                        AppData appData = new AppData();
                        appData.setAppName(name);
                        appData.setPackageName(packageName);
                        appData.setClassName(className);
                        // The group id comes from groupData.getId(), not from the returned
                        // groupId.
                        appData.setGroupId(groupData.getId());

                        appInfos.add(appData);
                    }while(cursor.moveToNext());

                    // Only name, package and class are carried over: order index and the download
                    // and external flags are not. The caller's handle stays open; only the cursor
                    // is closed.
                    DBMgr.getInstance().getAppDBConnector().addItems(db, appInfos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
    }

}
