/*
 * Stores org contact entries in the SQLite table org_contact and converts rows to and from
 * OrgContactData. Reads go through cursorToData. Writes use toContentValues or hand-built
 * ContentValues, and group rows get their member lists from the child connector reached through
 * DBMgr. Most public methods open the database with the inherited openDatabase and close it in
 * finally. Overloads that take a SQLiteDatabase let a caller share one connection, and some of
 * them then leave closing to that caller. Several add, update and delete methods report their
 * changes through the inherited notify with a NotifyType.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.ContactOldData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class OrgContactDBConnector extends BaseDBConnector {

    private static final String TAG = "OrgContactDBConnector";

    public static final String TABLE_NAME = "org_contact";

    /**
     * _id is the autoincrement key assigned on insert and used by the single-row queries, while
     * contact_id is the key for batch deletes and for the glide_signature join in getItems.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CONTACT_ID= "contact_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PHONE_NUMBER = "phone_number";
    public static final String COLUMN_IS_GROUP = "is_group";
    public static final String COLUMN_ORDER_INDEX = "order_index";
    public static final String COLUMN_RANDOM_COLOR = "random_color";


    /**
     * Reads the row the cursor currently points at. The caller must have moved the cursor onto a
     * row, and this method does not move it.
     */
    private OrgContactData cursorToData(Cursor cursor) {
        OrgContactData data = new OrgContactData();
        try
        {
            data.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            data.setContactId(cursor.getLong(cursor.getColumnIndex(COLUMN_CONTACT_ID)));
            data.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            data.setPhoneNumber(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_NUMBER)));
            // is_group is stored as 1 or 0 by the writers here; any other stored value reads as
            // false.
            data.setGroup(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_GROUP)) == 1 ? true : false);
            data.setOrderIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_INDEX)));
            data.setRandomColor(cursor.getString(cursor.getColumnIndex(COLUMN_RANDOM_COLOR)));

            // Only present when the query joined glide_signature
            int glideSignatureValueIdx = cursor.getColumnIndex("signature_value");
            // getColumnIndex returns -1 when the column is absent, as it is for the plain table
            // query in getItem.
            if(glideSignatureValueIdx != -1)
                data.setSignatureValue(cursor.getLong(cursor.getColumnIndex("signature_value")));
        }
        catch (Exception e)
        {
            // A failure here is only printed, so the caller gets an object filled up to the
            // failing column rather than null.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Leaves out _id, so inserts get a new autoincrement key, and leaves out signature_value,
     * which is not a column of this table.
     */
    private ContentValues toContentValues(OrgContactData data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTACT_ID, data.getContactId());
        values.put(COLUMN_NAME, data.getName());
        values.put(COLUMN_PHONE_NUMBER, data.getPhoneNumber());
        values.put(COLUMN_IS_GROUP, data.isGroup() ? 1 : 0);
        values.put(COLUMN_ORDER_INDEX, data.getOrderIndex());
        values.put(COLUMN_RANDOM_COLOR, data.getRandomColor());
        return values;
    }

    /**
     * Builds the schema column by column; an SQLException, for example when the table already
     * exists, is logged and swallowed.
     */
    public void createTable(SQLiteDatabase db)
    {
        StringBuilder query = new StringBuilder();
        try {
            query.append("CREATE TABLE ");
            query.append(TABLE_NAME);
            query.append(" ( ");
            query.append(COLUMN_ID);
            query.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            query.append(COLUMN_CONTACT_ID);
            query.append(" INTEGER,");
            query.append(COLUMN_NAME);
            query.append(" TEXT,");
            query.append(COLUMN_PHONE_NUMBER);
            query.append(" TEXT,");
            query.append(COLUMN_IS_GROUP);
            query.append(" INTEGER,");
            query.append(COLUMN_ORDER_INDEX);
            query.append(" INTEGER,");
            query.append(COLUMN_RANDOM_COLOR);
            query.append(" TEXT);");

            db.execSQL(query.toString());
        } catch (SQLException e){
            e.printStackTrace();
            Logger.e(TAG, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * Adds phone_number to an existing table. SQLite rejects a duplicate column, and that
     * SQLException is logged and swallowed as well.
     */
    public void addColumnPhoneNumber(SQLiteDatabase db)
    {
        StringBuilder query = new StringBuilder();
        try {
            query.append("Alter table ");
            query.append(TABLE_NAME);
            query.append(" Add Column ");
            query.append(COLUMN_PHONE_NUMBER);
            query.append(" TEXT;");

            db.execSQL(query.toString());
        } catch (SQLException e){
            e.printStackTrace();
            Logger.e(TAG, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * Copies ContactOldData rows into this table using the caller's db, numbering them in list
     * order.
     */
    public void addItems(ArrayList<ContactOldData> contactList, SQLiteDatabase db)
    {
        try
        {
            // Order indexes start at 1 and rise with each loop pass even if an insert fails, so
            // three contacts get 1, 2 and 3.
            int orderIndex = 1;

            for (ContactOldData contact : contactList)
            {
                ContentValues values = new ContentValues();
                values.put(COLUMN_CONTACT_ID, contact.getContactId());
                values.put(COLUMN_NAME, contact.getName());
                values.put(COLUMN_PHONE_NUMBER, contact.getPhoneNumber());
                // Imported entries are always stored as single contacts, never groups.
                values.put(COLUMN_IS_GROUP, 0);
                values.put(COLUMN_ORDER_INDEX, orderIndex);
                values.put(COLUMN_RANDOM_COLOR, contact.getRandomColor());

                db.insert(OrgContactDBConnector.TABLE_NAME, null, values);
                orderIndex++;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // closeDatabase runs here although the db came from the caller.
            closeDatabase();
        }
    }

    /**
     * Inserts on the caller's connection without notifying or closing, so it can run inside a
     * caller's transaction.
     */
    public void addItem(OrgContactData orgContact, SQLiteDatabase db)
    {
        try
        {
            long result = db.insert(TABLE_NAME, null, toContentValues(orgContact));
            Logger.e(TAG, "kht DB insert result: " + result);
            // insert returns -1 on failure, so only a real row id is written back into the object.
            if (result > 0)
            {
                orgContact.setId(result);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same insert on its own write connection; listeners hear NotifyType.Add only when a row id
     * came back.
     */
    public void addItem(OrgContactData orgContact)
    {
        try
        {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            long result = db.insert(TABLE_NAME, null, toContentValues(orgContact));
            if (result > 0)
            {
                orgContact.setId(result);
                notify(NotifyType.Add, orgContact);
            }
            Logger.e(TAG, "kht DB insert result: " + result);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeDatabase();
        }
    }

    /**
     * All-or-nothing: the inserts and the delete share one transaction. It is committed only if
     * every insert succeeded; a removed row that is already gone is no failure. Otherwise
     * endTransaction rolls the inserts back.
     */
    public void addAndDeleteItems(ArrayList<ContactData> addItems, ArrayList<ContactData> deleteItems, int startOrderIndex){
        // db is opened before the try block so that the finally block can end the transaction on
        // it.
        SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
        try
        {
            db.beginTransaction();
            int count = 0;
            int orderIndex = startOrderIndex;
            ArrayList<OrgContactData> insertedItems = new ArrayList<>();
            ArrayList<OrgContactData> deletedItems = new ArrayList<>();

            for(ContactData data : addItems){
                OrgContactData orgData = new OrgContactData();
                orgData.setContactId(data.getContactId());
                orgData.setName(data.getName());
                orgData.setGroup(false);
                // Pre-increment: with startOrderIndex 5, three added contacts get order indexes 6,
                // 7 and 8.
                orgData.setOrderIndex(++orderIndex);
                orgData.setRandomColor(data.getRandomColor());
                // The object is queued for the notification before its insert result is known, and
                // it gets its id only on success.
                insertedItems.add(orgData);

                long result = db.insert(TABLE_NAME, null, toContentValues(orgData));
                Logger.e(TAG, "DB insert result: " + result);
                if (result != -1)
                {
                    orgData.setId(result);
                    count++;
                }
            }

            // Any failed insert skips the delete and the commit.
            if(count == addItems.size()){

                if(deleteItems.size() > 0){
                    // For three deletions the clause reads contact_id=? OR contact_id=? OR
                    // contact_id=?, with one whereArgs entry per placeholder.
                    StringBuffer conditionQuery = new StringBuffer();
                    String[] whereArgs = new String[deleteItems.size()];
                    int i = 0;
                    for (ContactData data : deleteItems)
                    {
                        whereArgs[i] = String.valueOf(data.getContactId());
                        conditionQuery.append(COLUMN_CONTACT_ID).append("=?");
                        if (i < deleteItems.size() - 1)
                        {
                            conditionQuery.append(" OR ");
                        }
                        i++;

                        OrgContactData orgData = new OrgContactData();
                        orgData.setContactId(data.getContactId());
                        orgData.setName(data.getName());
                        orgData.setGroup(false);
                        deletedItems.add(orgData);
                    }
                    int result = db.delete(TABLE_NAME, conditionQuery.toString(), whereArgs);

                    if(result >= 0){
                        db.setTransactionSuccessful();
                        // Listeners get both lists in one AddAndDelete event. -1L stands in the id
                        // position, and notify runs before endTransaction commits.
                        notify(NotifyType.AddAndDelete, -1L, insertedItems, deletedItems);
                    }
                }else{
                    db.setTransactionSuccessful();

                    notify(NotifyType.AddAndDelete, -1L, insertedItems, deletedItems);
                }

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Inserts the objects as given, keeping their own order indexes, without notifying and without
     * writing the new ids back.
     */
    public void addItems(ArrayList<OrgContactData> orgContactList, int lastOrderIndex)
    {
        try
        {
            int insertCount = 0;
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            for (OrgContactData data : orgContactList)
            {
                long result = db.insert(TABLE_NAME, null, toContentValues(data));
                Logger.e(TAG, "kht DB insert result: " + result);
                // Only inserts that return a positive row id count toward the limit.
                if (result > 0)
                    insertCount++;
                // Stops after lastOrderIndex successful inserts
                if (insertCount >= lastOrderIndex)
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeDatabase();
        }
    }

    /**
     * Deletes by primary key without notifying listeners.
     */
    public void deleteItem(long id)
    {
        try
        {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[] { String.valueOf(id) });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeDatabase();
        }
    }

    /**
     * A null where clause makes delete remove every row in the table, again without notifying.
     */
    public void deleteItems()
    {
        try
        {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            db.delete(TABLE_NAME, null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeDatabase();
        }
    }

    /**
     * Defaults to loading the members of a group row.
     */
    public OrgContactData getItem(long id)
    {
        return getItem(id, true);
    }

    /**
     * Returns null when no row has this id or when the query fails.
     */
    public OrgContactData getItem(long id, boolean isNeedChild)
    {
        OrgContactData data = null;
        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
            cursor = db.query(TABLE_NAME, null, COLUMN_ID + "=?", new String[] {String.valueOf(id)}, null, null, null);

            if (cursor != null && cursor.moveToFirst())
            {
                data = cursorToData(cursor);
                if (isNeedChild)
                {
                    // Members are loaded only for group rows, on a separate call to the child
                    // connector.
                    if (data.isGroup())
                        data.setContactList(DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().getItems(data.getId()));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Discards a partly built result so that callers see either a complete object or null.
            data = null;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }
        return data;
    }

    public ArrayList<OrgContactData> getItems()
    {
        return getItems(null);
    }

    /**
     * A null db makes the method open and later close its own read connection; a supplied db is
     * left open for the caller.
     */
    public ArrayList<OrgContactData> getItems(SQLiteDatabase db)
    {
        ArrayList<OrgContactData> orgList = new ArrayList<OrgContactData>();
        Cursor cursor = null;
        boolean isCloseDb = false;

        try
        {
            if(db == null){
                db = openDatabase(BaseDBConnector.READ_MODE);
                isCloseDb = true;
            }

            StringBuilder query = new StringBuilder();
            query.append("select ");
            // The left outer join keeps every org_contact row and adds signature_value only where
            // a glide_signature row of type contact has the same id.
            query.append("a.*, b.value signature_value ");
            query.append("from org_contact a ");
            query.append("left outer join glide_signature b on ");
            query.append("a.contact_id = b.content_id and ");
            query.append("b.content_type = ?");

            // The content type is bound as an argument to the single ? placeholder.
            cursor = db.rawQuery(query.toString(), new String[]{"contact"});

            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    OrgContactData data = cursorToData(cursor);
                    if (data.isGroup())
                        data.setContactList(DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().getItems(db, data.getId()));
                    orgList.add(data);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();

            // Closes only a connection this method opened itself.
            if(isCloseDb)
                closeDatabase();
        }
        return orgList;
    }

    /**
     * Updates name and order_index by _id for every entry in one transaction. It returns true only
     * if each entry matched a row.
     */
    public boolean updateItems(ArrayList<OrgContactData> orgContactList)
    {
        int succesCount = 0;
        SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

        try
        {
            db.beginTransaction();
            for (OrgContactData data : orgContactList)
            {
                String selection = COLUMN_ID + "=?";
                String[] selectionArgs = { String.valueOf(data.getId()) };

                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME, data.getName());
                values.put(COLUMN_ORDER_INDEX, data.getOrderIndex());
                int ret = db.update(TABLE_NAME, values, selection, selectionArgs);
                Logger.d(TAG, "Update result is " + ret);
                // update returns 0 for an id that no longer exists, and that counts as a failure
                // for the whole batch.
                if (ret > 0) {
                    ++succesCount;
                }
            }

            // An empty list passes this check and commits nothing, then still sends UpdateAll and
            // returns true.
            if (succesCount == orgContactList.size())
            {
                Logger.d(TAG, "Update success");
                db.setTransactionSuccessful();
                // UpdateAll carries a blank OrgContactData, so listeners get no details about
                // which rows changed.
                notify(NotifyType.UpdateAll, new OrgContactData());
            }
            else
                return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            db.endTransaction();
            closeDatabase();
        }
        return true;
    }

    /**
     * Performs the same batched update as the overload above, but only commits and notifies when
     * useCheckSuccessCount is true and every row matched.
     */
    public int updateItems(ArrayList<OrgContactData> orgContactList, boolean useCheckSuccessCount)
    {
        int res = -1;
        int succesCount = 0;
        SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

        try
        {
            db.beginTransaction();
            for (OrgContactData data : orgContactList)
            {
                String selection = COLUMN_ID + "=?";
                String[] selectionArgs = { String.valueOf(data.getId()) };

                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME, data.getName());
                values.put(COLUMN_ORDER_INDEX, data.getOrderIndex());
                // res is overwritten on each pass, so the method returns the row count of the last
                // update only, or -1 for an empty list or an exception before the first update.
                res = db.update(TABLE_NAME, values, selection, selectionArgs);
                Logger.d(TAG, "Update result is " + res);
                if (res > 0) {
                    ++succesCount;
                }
            }

            if (useCheckSuccessCount &&
                    succesCount == orgContactList.size())
            {
                Logger.d(TAG, "Update success");
                db.setTransactionSuccessful();
                notify(NotifyType.UpdateAll, new OrgContactData());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            closeDatabase();
        }
        return res;
    }

    /**
     * Renames one row by _id, leaving order_index and the other columns untouched. It returns the
     * affected row count, or -1 if an exception occurs first.
     */
    public int updateItem(OrgContactData contact)
    {
        int res = -1;
        try
        {
            String selection = COLUMN_ID + "=?";
            String[] selectionArgs = { String.valueOf(contact.getId()) };

            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME, contact.getName());
            res = db.update(TABLE_NAME, values, selection, selectionArgs);
            Logger.d(TAG, "Update result is " + res);
            
            if (res > 0)
            {
                notify(NotifyType.Update, contact);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeDatabase();
        }
        return res;
    }

    /**
     * Deletes one row by _id and returns false when nothing matched or the delete threw. Listeners
     * get NotifyType.Delete only after a row was removed.
     */
    public boolean deleteItem(OrgContactData orgContact)
    {
        try
        {
            String whereClause = COLUMN_ID + "=?";
            String[] whereArgs = { String.valueOf(orgContact.getId()) };

            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            int result = db.delete(TABLE_NAME, whereClause, whereArgs);
            if (result > 0)
                notify(NotifyType.Delete, orgContact);
            else
                return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            closeDatabase();
        }
        return true;
    }

    /**
     * Uses its own write connection by passing a null db.
     */
    public void deleteItem(ArrayList<OrgContactData> orgContactList){
        deleteItem(null, orgContactList);
    }

    /**
     * Removes rows by contact_id rather than _id, so every stored row with a listed contact id
     * goes. No listeners are notified.
     */
    public void deleteItem(SQLiteDatabase db, ArrayList<OrgContactData> orgContactList){
        boolean isClose = false;
        // A null or empty list returns before any database work, because an empty OR clause would
        // not be valid.
        if(orgContactList == null || orgContactList.size() == 0){
            Logger.e(TAG, "delete items is null or empty");
            return;
        }

        try
        {
            if(db == null){
                db = openDatabase(BaseDBConnector.WRITE_MODE);
                isClose = true;
            }
            int i = 0;

            String[] whereArgs = new String[orgContactList.size()];
            StringBuffer conditionBf = new StringBuffer();

            for(OrgContactData data : orgContactList){
                whereArgs[i] = String.valueOf(data.getContactId());
                conditionBf.append(COLUMN_CONTACT_ID).append("=?");
                if (i < orgContactList.size() - 1)
                    conditionBf.append(" OR ");
                i++;
            }

            db.delete(TABLE_NAME, conditionBf.toString(), whereArgs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closes the connection only when this method opened it.
            if(isClose)
                closeDatabase();
        }
    }
}
