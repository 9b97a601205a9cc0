/*
 * Keeps contacts of contact groups in the contact table, each row with its own autoincrement _id,
 * the contact_id it refers to, its group id and a stored color string. readContact turns rows into
 * ContactData objects marked Type.AppDB, and toContentValues writes every column except _id, which
 * SQLite assigns. addItems and addAndDeleteItems run their inserts in one transaction that commits
 * only when every insert succeeds, copy the new row ids back with setId, and then call the
 * inherited notify. Methods that take a SQLiteDatabase use the caller's handle and leave opening,
 * closing and transactions to the caller.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

public class ContactDBConnector extends BaseDBConnector {
    private static final String TAG = ContactDBConnector.class.getSimpleName();

    public static final String TABLE_NAME = "contact";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CONTACT_ID = "contact_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CONTACT_GROUP_ID = "contact_group_id";
    public static final String COLUMN_RANDOM_COLOR = "random_color";

    /**
     * Builds a contact from the current row and marks it AppDB. If a column read throws, the
     * exception is printed and the partly filled object is returned.
     */
    private ContactData readContact(Cursor cursor){
        ContactData contact = new ContactData();
        try {
            contact.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            contact.setContactId(cursor.getLong(cursor.getColumnIndex(COLUMN_CONTACT_ID)));
            contact.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            contact.setContactGroupId(cursor.getLong(cursor.getColumnIndex(COLUMN_CONTACT_GROUP_ID)));
            contact.setRandomColor(cursor.getString(cursor.getColumnIndex(COLUMN_RANDOM_COLOR)));
            contact.setType(ContactData.Type.AppDB);
        }catch(Exception e){
            e.printStackTrace();
        }

        return contact;
    }

    /**
     * _id is left out so SQLite assigns it on insert; the object's type is not stored, and
     * readContact sets it on reading.
     */
    private ContentValues toContentValues(ContactData item){
        ContentValues values = new ContentValues();

        values.put(COLUMN_CONTACT_ID, item.getContactId());
        values.put(COLUMN_NAME, item.getName());
        values.put(COLUMN_CONTACT_GROUP_ID, item.getContactGroupId());
        values.put(COLUMN_RANDOM_COLOR, item.getRandomColor());

        return values;
    }

    /**
     * Runs as one transaction with inserts first. It commits only if every insert succeeds; a
     * removed row that is already gone is no failure. Otherwise endTransaction rolls back the
     * inserts too. Ids set on the added objects stay even after a rollback.
     */
    public void addAndDeleteItems(long contactGroupId, ArrayList<ContactData> addContactList, ArrayList<ContactData> deleteContactList) {
        // This is opened outside try, so a failure here propagates to the caller and finally never
        // runs with a null db.
        SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

        try {
            db.beginTransaction();

            int successCount = 0;
            for(ContactData contact : addContactList){
                // Group id and type are set on each object before its insert, so the caller's
                // objects change even when the transaction later rolls back.
                contact.setContactGroupId(contactGroupId);
                contact.setType(ContactData.Type.AppDB);
                long result = db.insert(TABLE_NAME, null, toContentValues(contact));
                Logger.e(TAG, "DB insert result: "+result);
                if(result != -1){
                    successCount++;
                    contact.setId(result);
                }
            }

            // An empty add list passes this test (0 == 0), so deletions still run; any failed
            // insert skips both the deletions and the commit.
            if(successCount == addContactList.size()){
                if(deleteContactList.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    // The group id is inlined as a number while contact ids are bound. For 2
                    // deletions in group 5 the clause is "contact_group_id=5 AND (contact_id=? OR
                    // contact_id=?)".
                    buffer.append(COLUMN_CONTACT_GROUP_ID)
                            .append("=")
                            .append(contactGroupId)
                            .append(" AND (");

                    String[] ids = new String[deleteContactList.size()];
                    int i = 0;
                    for (ContactData contact : deleteContactList) {
                        contact.setType(ContactData.Type.AppDB);
                        ids[i] = String.valueOf(contact.getContactId());

                        buffer.append(COLUMN_CONTACT_ID)
                                .append("=?");

                        if (i < deleteContactList.size() - 1) {
                            buffer.append(" OR ");
                        } else {
                            buffer.append(")");
                        }
                        i++;
                    }

                    int count = db.delete(TABLE_NAME, buffer.toString(), ids);
                    if (count >= 0) {
                        db.setTransactionSuccessful();
                        // Listeners are notified here, before endTransaction in finally commits.
                        notify(NotifyType.AddAndDelete, contactGroupId, addContactList, deleteContactList);
                    }
                }else{
                    db.setTransactionSuccessful();
                    notify(NotifyType.AddAndDelete, contactGroupId, addContactList, deleteContactList);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            // Rolls back whenever setTransactionSuccessful was not reached, including after an
            // exception such as a null delete list thrown after the inserts.
            db.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Gives every row a new value from Utils.getRandomColor(), matched by _id, while the cursor
     * over the same table is still open. It has no transaction of its own and catches no update
     * error, and readContact is used here only to get the id.
     */
    public void updateRandomColor(SQLiteDatabase db){
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        if(cursor != null && cursor.moveToFirst()){
            do{

                long contactId = readContact(cursor).getId();
                String [] whereArgs = {String.valueOf(contactId)};
                ContentValues values = new ContentValues();
                values.put(COLUMN_RANDOM_COLOR, Utils.getRandomColor());
                db.update(TABLE_NAME, values, COLUMN_ID+"=?", whereArgs);
            }while(cursor.moveToNext());
        }

        if(cursor != null) cursor.close();
    }

    /**
     * Adds the color column as nullable TEXT, so existing rows hold NULL there until
     * updateRandomColor writes them; an SQL error, such as an existing column, is only logged.
     */
    public void addColumnRandomColor(SQLiteDatabase db) {
        try {
            db.execSQL("Alter table "+TABLE_NAME+" Add Column "+COLUMN_RANDOM_COLOR+" TEXT;");
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "== SQLException : "+ e.getMessage());
        }
    }

    /**
     * Same as the overload below with notification turned on.
     */
    public void addItems(long contactGroupId, ArrayList<ContactData> contactList) {
        addItems(contactGroupId, contactList, true);
    }

    /**
     * Inserts all contacts into the group in one transaction and commits only when every insert
     * returned a row id, which is copied into each object; any failure leaves the table unchanged
     * and sends no notification. With isNotify false the commit is the same but Add is skipped. An
     * empty list commits nothing yet still notifies Add with that empty list.
     */
    public void addItems(long contactGroupId, ArrayList<ContactData> contactList, boolean isNotify) {
        SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

        try {
            db.beginTransaction();

            int successCount = 0;
            for(ContactData contact : contactList){
                contact.setContactGroupId(contactGroupId);
                contact.setType(ContactData.Type.AppDB);
                long result = db.insert(TABLE_NAME, null, toContentValues(contact));
                Logger.e(TAG, "DB insert result: "+result);
                if(result != -1){
                    successCount++;
                    contact.setId(result);
                }
            }

            if(successCount == contactList.size()){
                Logger.d(TAG, "Add success");
                db.setTransactionSuccessful();

                if(isNotify) notify(NotifyType.Add, contactGroupId, contactList);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
            closeDatabase();
        }

        return;
    }

    /**
     * Inserts the objects as they are on the caller's handle, keeping their own group id. Unlike
     * the overloads above, it sets no group, type or id, and a failed insert is only logged while
     * the loop continues. A null or empty list returns at once.
     */
    public void addItems(SQLiteDatabase db, ArrayList<ContactData> contactList) {
        if(contactList == null || contactList.size() == 0){
            return;
        }

        try{
            for(ContactData contact : contactList){
                long result = db.insert(TABLE_NAME, null, toContentValues(contact));

                if(result == -1){
                    Logger.e(TAG, "DB insert error contact: "+contact.getName());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rows are linked to contact_group(_id) with ON DELETE CASCADE; SQLite applies the cascade
     * only on connections that have foreign key enforcement turned on.
     */
    public void createTable(SQLiteDatabase db) {

        try {
            db.execSQL("CREATE TABLE "+TABLE_NAME+" ( "
                    +COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT"
                    +","+COLUMN_CONTACT_ID+" INTEGER"
                    +","+COLUMN_NAME+" TEXT"
                    +","+COLUMN_CONTACT_GROUP_ID+" INTEGER"
                    +","+COLUMN_RANDOM_COLOR+" TEXT"
                    +","+"FOREIGN KEY("+COLUMN_CONTACT_GROUP_ID+") REFERENCES contact_group(_id) ON DELETE CASCADE"
                    +");");
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "== SQLException : "+ e.getMessage());
        }
    }

    /**
     * Deletes by the row's own _id, not by contact_id as deleteItems does, and notifies Delete
     * only when a row was removed.
     */
    public void deleteItem(ContactData contact) {

        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

            int count = db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(contact.getId())});
            Logger.d(TAG, "delete result is "+count);
            if(count > 0){
                notify(NotifyType.Delete, contact);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase();
        }
    }

    /**
     * Matches on contact_id, as addAndDeleteItems does, and only within the given group.
     * For 3 entries in group 7 the clause is "contact_group_id=7 AND (contact_id=? OR contact_id=?
     * OR contact_id=?)".
     */
    public void deleteItems(long contactGroupId, ArrayList<ContactData> deleteContactList) {
        if(deleteContactList == null || deleteContactList.size() == 0){
            Logger.e(TAG, "delete items is null or empty");
            return;
        }

        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

            String[] ids = new String[deleteContactList.size()];

            StringBuffer buffer = new StringBuffer();
            buffer.append(COLUMN_CONTACT_GROUP_ID)
                    .append("=")
                    .append(contactGroupId)
                    .append(" AND (");

            int i = 0;
            for(ContactData contact : deleteContactList){
                ids[i] = String.valueOf(contact.getContactId());

                buffer.append(COLUMN_CONTACT_ID)
                        .append("=?");

                if(i < deleteContactList.size()-1){
                    buffer.append(" OR ");
                }else if(i == deleteContactList.size()-1){
                    buffer.append(")");
                }
                i++;
            }

            // Nothing is notified when no row in the group matched.
            int count = db.delete(TABLE_NAME, buffer.toString(), ids);
            if(count > 0){
                notify(NotifyType.Delete, contactGroupId, deleteContactList);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase();
        }
    }

    /**
     * Empties the whole table across all groups, since a null where clause matches every row, and
     * notifies no one.
     */
    public void deleteItems(){
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

            db.delete(TABLE_NAME, null, null);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase();
        }
    }

    /**
     * Returns the group's contacts sorted by name with Android's LOCALIZED collation, which
     * follows the current locale. Rows read before an exception are still returned, and a group
     * with no rows gives an empty list.
     */
    public ArrayList<ContactData> getItems(long contactGroupId) {
        ArrayList<ContactData> list = new ArrayList<>();
        Cursor cursor= null;
        try{
            SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
            cursor = db.query(TABLE_NAME,
                    null,
                    COLUMN_CONTACT_GROUP_ID+"=?",
                    new String[]{String.valueOf(contactGroupId)},
                    null, null, COLUMN_NAME+" COLLATE LOCALIZED ASC");

            if(cursor != null && cursor.moveToFirst()){
                do{
                    ContactData contact = readContact(cursor);
                    list.add(contact);
                }while(cursor.moveToNext());
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cursor != null) cursor.close();
            closeDatabase();
        }
        return list;
    }
}
