/*
 * Keeps the members of each organization contact group in a SQLite table keyed by group_id, using
 * openDatabase, closeDatabase and notify inherited from BaseDBConnector. Inserts come from three
 * source types (OrgContactData, ContactOldData, ContactData), all mapped onto the same columns
 * with the group id supplied by the caller. Reads by group join glide_signature so each row also
 * carries its contact's signature value. Methods that open the database themselves close it in
 * finally, while those handed a SQLiteDatabase leave it open. Exceptions are caught and printed,
 * so callers get an empty list or a silent no-op rather than an error.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.ContactOldData;
import com.melralia.goodlock.data.OrgContactChildData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public class OrgContactChildDBConnector extends BaseDBConnector{
    private static final String TAG = "OrgContactChildDBConnector";

    /**
     * Public so that other SQL, such as the org_contact side of the foreign key, can name this
     * table.
     */
    public static final String TABLE_NAME = "org_contact_child";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CONTACT_ID = "contact_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PHONE_NUMBER = "phone_number";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_RANDOM_COLOR = "random_color";

    // Creates the org_contact_child table; rows are removed together with their org_contact group
    public void createTable(SQLiteDatabase db){
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("CREATE TABLE " + TABLE_NAME + " ( ");
            sb.append(COLUMN_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,");
            sb.append(COLUMN_CONTACT_ID +" INTEGER,");
            sb.append(COLUMN_NAME + " TEXT,");
            sb.append(COLUMN_PHONE_NUMBER + " TEXT,");
            sb.append(COLUMN_GROUP_ID +" INTEGER,");
            sb.append(COLUMN_RANDOM_COLOR + " TEXT,");
            // group_id must hold an org_contact _id; the cascade only acts when SQLite foreign key
            // enforcement is switched on for the connection.
            sb.append("FOREIGN KEY("+ COLUMN_GROUP_ID +") REFERENCES org_contact(_id) ON DELETE CASCADE");
            sb.append(");");
            db.execSQL(sb.toString());

        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "== SQLException : " + e.getMessage());
        }

    }

    /**
     * Columns are found by name, so the same reader serves both the plain table query and the
     * joined query. A lookup that throws is caught, leaving the fields set before it filled and
     * the rest at their defaults.
     */
    private OrgContactChildData readFromCursor(Cursor cursor){
        OrgContactChildData data = new OrgContactChildData();
        try {
            data.setId((cursor.getLong(cursor.getColumnIndex(COLUMN_ID))));
            data.setContactId(cursor.getLong(cursor.getColumnIndex(COLUMN_CONTACT_ID)));
            data.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            data.setPhoneNumber(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_NUMBER)));
            data.setGroupId(cursor.getLong(cursor.getColumnIndex(COLUMN_GROUP_ID)));
            data.setRandomColor(cursor.getString(cursor.getColumnIndex(COLUMN_RANDOM_COLOR)));
            data.setSignatureValue(cursor.getLong(cursor.getColumnIndex("signature_value")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * _id is left out so AUTOINCREMENT assigns it on insert, and the signature value is left out
     * because it lives in glide_signature, not in this table.
     */
    private ContentValues toContentValues(OrgContactChildData data){
        ContentValues contactChildValues = new ContentValues();
        contactChildValues.put(COLUMN_CONTACT_ID, data.getContactId());
        contactChildValues.put(COLUMN_NAME, data.getName());
        contactChildValues.put(COLUMN_PHONE_NUMBER, data.getPhoneNumber());
        contactChildValues.put(COLUMN_GROUP_ID, data.getGroupId());
        contactChildValues.put(COLUMN_RANDOM_COLOR, data.getRandomColor());

        return contactChildValues;
    }

    public ArrayList<OrgContactChildData> getItems(long groupId){
        // A null database makes the two-argument overload open and close its own read connection.
        return getItems(null, groupId);
    }

    public void addColumnPhoneNumber(SQLiteDatabase database){
        try {
            // On a table that already has phone_number SQLite raises an error, which is caught and
            // logged.
            database.execSQL("Alter table " + TABLE_NAME + " Add Column " + COLUMN_PHONE_NUMBER + " TEXT;");

        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "== SQLException : " + e.getMessage());
        }
    }


    /**
     * Each insert stands alone with no transaction, so a failure partway keeps the rows already
     * written. A failed insert returns -1 and is only logged. The groupId argument is stored for
     * every row, whatever group the items carry.
     */
    public void addItems(long groupId, ArrayList<OrgContactData> items){
        SQLiteDatabase db = null;
        try {
            db = openDatabase(BaseDBConnector.WRITE_MODE);

            for (OrgContactData data : items) {

                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_CONTACT_ID, data.getContactId());
                contentValues.put(COLUMN_NAME, data.getName());
                contentValues.put(COLUMN_PHONE_NUMBER, data.getPhoneNumber());
                contentValues.put(COLUMN_GROUP_ID, groupId);
                contentValues.put(COLUMN_RANDOM_COLOR, data.getRandomColor());

                long result = db.insert(TABLE_NAME, null, contentValues);

                Logger.e(TAG, "kht DB insert result: " + result);
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }


    /**
     * Works on the caller's open database and neither opens nor closes it, so it can run inside
     * work the caller already controls.
     */
    public void addItems(long groupId, ArrayList<ContactOldData> items, SQLiteDatabase database){
        try {
            for (ContactOldData data : items) {

                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_CONTACT_ID, data.getContactId());
                contentValues.put(COLUMN_NAME, data.getName());
                contentValues.put(COLUMN_PHONE_NUMBER, data.getPhoneNumber());
                contentValues.put(COLUMN_GROUP_ID, groupId);
                contentValues.put(COLUMN_RANDOM_COLOR, data.getRandomColor());

                long result = database.insert(TABLE_NAME, null, contentValues);

                Logger.e(TAG, "kht DB insert result: " + result);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Inserts and the delete run in one transaction. Nothing is committed unless every insert
     * succeeds; a removed row that is already gone is no failure. Otherwise endTransaction in
     * finally rolls back the inserts as well.
     */
    public void addAndDeleteItems(long groupId, ArrayList<ContactData> addItems, ArrayList<ContactData> deleteItems){
        // Opened outside the try, so if opening throws, the finally block with endTransaction is
        // never reached.
        SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
        try {

            db.beginTransaction();

            ArrayList<OrgContactChildData> addGroups = new ArrayList<>();
            ArrayList<OrgContactChildData> deleteGroups = new ArrayList<>();
            int count = 0;
            for (ContactData data : addItems) {

                OrgContactChildData childData = new OrgContactChildData();

                childData.setContactId(data.getContactId());
                childData.setName(data.getName());
                childData.setPhoneNumber(data.getNumber());
                childData.setGroupId(groupId);
                childData.setRandomColor(data.getRandomColor());
                childData.setSignatureValue(data.getSignatureValue());

                // Rows are collected for the notification even when their insert fails; a failure
                // lowers count, which then blocks the commit.
                addGroups.add(childData);
                long result = db.insert(TABLE_NAME, null, toContentValues(childData));
                Logger.e(TAG, "DB insert result: " + result);
                if (result != -1) {
                    // The id returned by insert becomes the row's _id, so listeners receive the
                    // stored id.
                    childData.setId(result);
                    count++;
                }
            }

            // Only commit when every row was inserted
            if (count == addItems.size()) {
                if (deleteItems.size() > 0) {
                    int index = 0;
                    StringBuffer deleteQuery = new StringBuffer();
                    // delete할 query 생성
                    deleteQuery.append(COLUMN_GROUP_ID).append("=").append(groupId);
                    deleteQuery.append(" AND (");

                    // For group 3 and delete items with contact ids 5 and 9, the loop builds
                    // "group_id=3 AND (contact_id=? OR contact_id=?)" with args {"5","9"}. The
                    // group id is written straight into the text because it is a number.
                    String[] whereArgs = new String[deleteItems.size()];

                    for (ContactData deleteChildData : deleteItems) {

                        whereArgs[index] = String.valueOf(deleteChildData.getContactId());
                        deleteQuery.append(COLUMN_CONTACT_ID).append("=?");

                        if (index < deleteItems.size() - 1) {
                            deleteQuery.append(" OR ");
                        } else {
                            deleteQuery.append(")");
                        }
                        index++;

                        // deleteGroups is rebuilt from the delete items (contact id, name, group)
                        // for the notification; it is not read back from the deleted rows.
                        OrgContactChildData childData = new OrgContactChildData();
                        childData.setContactId(deleteChildData.getContactId());
                        childData.setName(deleteChildData.getName());
                        childData.setGroupId(groupId);
                        deleteGroups.add(childData);
                    }

                    int result = db.delete(TABLE_NAME, deleteQuery.toString(), whereArgs);

                    // delete returns a row count, which is never negative, so any delete that does
                    // not throw leads to a commit.
                    if (result >= 0) {
                        db.setTransactionSuccessful();

                        notify(NotifyType.AddAndDelete, groupId, addGroups, deleteGroups);
                    }
                } else {
                    db.setTransactionSuccessful();

                    notify(NotifyType.AddAndDelete, groupId, addGroups, deleteGroups);
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // Reached on every path after beginTransaction; without setTransactionSuccessful this
            // rolls back the inserts, and listeners have not been notified.
            db.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Deletes by row _id. For ids 4 and 7 the clause is "_id=? OR _id=?" with args {"4","7"}. A
     * null or empty list is logged and the database is never opened.
     */
    public void deleteItems(ArrayList<OrgContactChildData> items){
        if (items != null && items.size() != 0){
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            try{
                db.beginTransaction();
                String[] whereArgs = new String[items.size()];

                StringBuffer deleteQuery = new StringBuffer();

                int index = 0;
                for (OrgContactChildData data : items){

                    whereArgs[index] = String.valueOf(data.getId());
                    deleteQuery.append(COLUMN_ID).append("=?");

                    if (index < items.size() - 1) {
                        deleteQuery.append(" OR ");
                    }
                    index++;
                }

                int result = db.delete(TABLE_NAME, deleteQuery.toString(), whereArgs);

                // If no row matched, the transaction is not marked successful, so nothing is
                // committed and no Delete notification is sent.
                if (result > 0){
                    db.setTransactionSuccessful();
                    notify(NotifyType.Delete, items);
                }
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                db.endTransaction();
                closeDatabase();
            }
        } else {
            Logger.e(TAG, "delete items is null or empty");
        }
    }

    /**
     * Matches on group and contact id rather than _id, so every row for that contact in that group
     * is removed, outside any transaction. Listeners are notified only when at least one row went.
     */
    public void deleteItem(OrgContactChildData childData){
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

            int result = db.delete(TABLE_NAME, COLUMN_GROUP_ID+"=? And " + COLUMN_CONTACT_ID + "=?", new String[]{String.valueOf(childData.getGroupId()), String.valueOf(childData.getContactId())});

            Logger.d(TAG, "delete result is " + result);

            if (result > 0) {
                notify(NotifyType.Delete, childData);
            }

        } catch (Exception e){
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }

    /**
     * Removes one row by _id and sends no notification, unlike the overload that takes an
     * OrgContactChildData.
     */
    public void deleteItem(long id){
        SQLiteDatabase db = null;
        try {
            db = openDatabase(BaseDBConnector.WRITE_MODE);

            db.delete(TABLE_NAME, COLUMN_ID +"=?", new String[]{ String.valueOf(id) });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * A null where clause removes every row in every group, with no notification.
     */
    public void deleteItems(){
        SQLiteDatabase db = null;
        try {
            db = openDatabase(BaseDBConnector.WRITE_MODE);
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public ArrayList<OrgContactChildData> getItems(SQLiteDatabase db, long groupId){
        ArrayList<OrgContactChildData> items = new ArrayList<>();
        Cursor c = null;
        // true when the database was opened here and must be closed here
        boolean isExternalDB = false;
        try {
            if (db == null){
                db = openDatabase(BaseDBConnector.READ_MODE);
                isExternalDB = true;
            }

            // The left outer join keeps children that have no glide_signature row; their
            // signature_value is NULL, which getLong reads as 0. The first argument binds
            // content_type to "contact", the second binds the group.
            c = db.rawQuery("select a.*, b.value signature_value"
                    +" from "+ TABLE_NAME +" a left outer join glide_signature"
                    + " b on a."+COLUMN_CONTACT_ID+" = b.content_id"
                    +" and b.content_type = ? where "+COLUMN_GROUP_ID+"=?",
                    new String[] { "contact", String.valueOf(groupId) });

            // moveToFirst is false for an empty result, leaving the list empty.
            if (c != null && c.moveToFirst()) {
                do {
                    OrgContactChildData dbData = readFromCursor(c);
                    items.add(dbData);
                } while(c.moveToNext());
            }

        } catch (Exception e){
            e.printStackTrace();
        } finally {

            if (c != null){
                c.close();
            }

            // A database passed in by the caller stays open for the caller to close.
            if (isExternalDB){
                closeDatabase();
            }
        }
        return items;
    }

    /**
     * Returns rows from all groups ordered by name. The plain query has no signature_value column,
     * so that field is not filled from the cursor.
     */
    public ArrayList<OrgContactChildData> getItems(){
        ArrayList<OrgContactChildData> items = new ArrayList<>();
        SQLiteDatabase db;
        Cursor c = null;

        try {
            db = openDatabase(BaseDBConnector.READ_MODE);

            c = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_NAME + " ASC");
            if (c != null && c.moveToFirst()) {
                do {
                    OrgContactChildData dbData = readFromCursor(c);
                    items.add(dbData);
                } while(c.moveToNext());
            }

        } catch (Exception e){
            e.printStackTrace();
        } finally {

            if (c != null){
                c.close();
            }
            // Always closes, since this method always opens its own connection.
            closeDatabase();
        }

        return items;
    }
}
