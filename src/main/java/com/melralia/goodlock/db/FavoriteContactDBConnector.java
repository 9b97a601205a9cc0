/*
 * Keeps the Favorite_Contact table of saved contacts (contact id, name, phone number), and copies
 * its rows into the newer contact tables. Reads and deletes open a handle with openDatabase and
 * release it with closeDatabase. The move methods use the handle the caller passes and leave it
 * open. readContactOldData is the only cursor-to-object mapping, shared by getItems and
 * moveToOrgContact. The table has no primary key, so deletes match on contact_id.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.data.ContactOldData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

public class FavoriteContactDBConnector extends BaseDBConnector {
    private static final String logTag = FavoriteContactDBConnector.class.getSimpleName();
    public static final String TABLE_NAME = "Favorite_Contact";
    public static final String COLUMN_CONTACT_ID = "contact_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PHONE_NUMBER = "phone_number";
    public static final String COLUMN_PHOTO_ID = "photo_id";

    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            // There is no primary or unique key, so the same contact id can be stored more than
            // once. photo_id is declared, but nothing here writes or reads it.
            db.execSQL("CREATE TABLE "
                    + TABLE_NAME + " ( "
                    + COLUMN_CONTACT_ID + " INTEGER,"
                    + COLUMN_NAME + " TEXT,"
                    + COLUMN_PHONE_NUMBER + " TEXT,"
                    + COLUMN_PHOTO_ID + " INTEGER"
                    + ");");

        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(logTag,"== SQLException : " + e.getMessage());
        }
    }

    @Override
    public void dropTable(SQLiteDatabase db) {
        Logger.e(logTag,"dropTable()");
        try {
            db.execSQL("Drop TABLE "+TABLE_NAME+";");
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(logTag,"== SQLException : " + e.getMessage());
        }
    }

    public void addItems(ArrayList<ContactOldData> items) {
        try {

            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            // Inserts run one by one, with no transaction. A failed insert returns -1, which is
            // only logged, and the loop continues.
            for(ContactOldData item : items){
                ContentValues values = new ContentValues();
                values.put(COLUMN_CONTACT_ID, item.getContactId());
                values.put(COLUMN_NAME, item.getName());
                values.put(COLUMN_PHONE_NUMBER, item.getPhoneNumber());

                long result = db.insert(TABLE_NAME, null, values);
                Logger.e(logTag,"dev DB insert result: "+result);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
    }

    public ArrayList<ContactOldData> getItems() {
        Cursor cursor = null;
        ArrayList<ContactOldData> result = new ArrayList<ContactOldData>();
        try {
            final SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_NAME+" ASC");
            // moveToFirst returns false on an empty cursor, so an empty table yields an empty
            // list.
            if(cursor != null && cursor.moveToFirst()) {
                do{
                    ContactOldData item = readContactOldData(cursor);
                    result.add(item);
                }while(cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return result;
    }

    /**
     * Reads contact id, name and phone only. On exception the partly filled object is returned,
     * not null.
     */
    private ContactOldData readContactOldData(Cursor cursor){
        ContactOldData data = new ContactOldData();
        try {
            data.setContactId(cursor.getLong(cursor.getColumnIndex(COLUMN_CONTACT_ID)));
            data.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            data.setPhoneNumber(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_NUMBER)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public void deleteItem(long id){
        try {
            SQLiteDatabase writableDB = openDatabase(BaseDBConnector.WRITE_MODE);
            // Removes every row with this contact_id, because the column is not unique.
            writableDB.delete(TABLE_NAME, COLUMN_CONTACT_ID+"=?", new String [] {String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
    }

    public void deleteItems(){
        try {
            SQLiteDatabase writableDB = openDatabase(BaseDBConnector.WRITE_MODE);
            writableDB.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
    }

    public void moveToContactTable(Context context, SQLiteDatabase db){
        Cursor cursor = null;
        ArrayList<ContactData> contactDatas = new ArrayList<>();

        try {
            // Contacts are read in localized name order into one default group with order 0. A
            // failed group insert returns before any contact is copied.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_NAME + " COLLATE LOCALIZED ASC");
            if(cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                ContactGroupData groupData = new ContactGroupData();
                groupData.setName(context.getString(R.string.group_default_name));
                groupData.setOrderIndex(0);

                long groupId = DBMgr.getInstance().getContactGroupDBConnector().addItem(db, groupData);
                if (groupId == -1) {
                    Logger.e(logTag,"Contact group add failed~");
                    return;
                }

                do {
                    long id = cursor.getLong(cursor.getColumnIndex(FavoriteContactDBConnector.COLUMN_CONTACT_ID));
                    String name = cursor.getString(cursor.getColumnIndex(FavoriteContactDBConnector.COLUMN_NAME));

                    ContactData contactData = new ContactData();
                    contactData.setName(name);
                    contactData.setContactId(id);
                    // Only name and contact id move; the phone number is not carried over. The
                    // group id comes from groupData.getId(), not from the returned groupId.
                    contactData.setContactGroupId(groupData.getId());

                    contactDatas.add(contactData);
                }while(cursor.moveToNext());

                // Writes through the caller's handle. Only the cursor is closed here.
                DBMgr.getInstance().getContactDBConnector().addItems(db, contactDatas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    public void moveToOrgContact(Context context, SQLiteDatabase db){
        // A null handle returns quietly with nothing copied.
        if(db == null){
            return;
        }

        ArrayList<ContactOldData> items = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_NAME+" ASC");
        if(cursor != null && cursor.moveToFirst()) {
            do{
                ContactOldData item = readContactOldData(cursor);
                // Each migrated contact gets a color from Utils.getRandomColor.
                item.setRandomColor(Utils.getRandomColor());

                items.add(item);
            }while(cursor.moveToNext());
        }
        if(cursor != null) {
            cursor.close();
        }

        // With nothing to migrate, no default group is created.
        if(items.isEmpty()){
            return;
        }

        OrgContactData groupData = new OrgContactData();
        groupData.setName(context.getString(R.string.group_default_name));
        // The group is itself an OrgContactData flagged as a group. It is stored through the same
        // connector that later stores the contacts.
        groupData.setGroup(true);
        groupData.setOrderIndex(0);

        // The group is added before the child call, which reads groupData.getId().
        DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().addItem(groupData, db);

        // item에 groupId값을 부여.
        DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().addItems(groupData.getId(), items, db);

        // The contacts themselves are stored last, after the child links are written.
        DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().addItems(items, db);

    }

    public void deleteItem(ArrayList<ContactOldData> items) {
        if(items == null || items.size() == 0){
            Logger.e(logTag,"delete items is null or empty");
            return;
        }

        try {
            SQLiteDatabase writableDB = openDatabase(BaseDBConnector.WRITE_MODE);

            // Builds one OR term per item. Ids 4, 8 and 8 give "contact_id=? OR contact_id=? OR
            // contact_id=?" with {"4","8","8"}. A repeated id does no harm, and everything is
            // deleted in one statement.
            String [] whereArgs = new String[items.size()];
            StringBuffer sb = new StringBuffer();

            int i = 0;
            for(ContactOldData item : items){
                whereArgs[i] = String.valueOf(item.getContactId());

                sb.append(COLUMN_CONTACT_ID);
                sb.append("=?");
                if(i < items.size() - 1){
                    sb.append(" OR ");
                }
                i++;
            }

            writableDB.delete(TABLE_NAME, sb.toString(), whereArgs);

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
    }
}
