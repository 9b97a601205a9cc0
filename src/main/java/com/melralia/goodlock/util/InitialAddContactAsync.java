/*
 * Imports starred phone contacts into the app database on a background thread. doInBackground
 * queries starred contacts sorted by display name and passes the same cursor to two importers. One
 * builds a default parent group plus up to 50 ordered entries. The other builds a default contact
 * group and its members, and each importer skips contacts whose normalized number it has already
 * seen. A SecurityException from the query sets permissionDenied, which onPostExecute uses to
 * decide whether to mark contacts as loaded and what to report to the listener.
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.db.DBMgr;

import java.util.ArrayList;
import java.util.HashMap;

public class InitialAddContactAsync extends AsyncTask <Void, Void, Void> {
    private static final String TAG = InitialAddContactAsync.class.getSimpleName();

    /**
     * Used from the background thread for the content resolver and for string resources.
     */
    private Context context;
    private OnResultLoadedPhoneContactListener listener;
    /**
     * Written only in doInBackground and read in onPostExecute, which AsyncTask runs after
     * doInBackground has finished.
     */
    private boolean permissionDenied = false;

    public interface OnResultLoadedPhoneContactListener {
        /**
         * The boolean returned by this callback is ignored by the task.
         */
        boolean onResultLoadedPhoneContact(boolean isLoaded);
    }

    public InitialAddContactAsync(Context context) {
        this.context = context;
    }

    /**
     * Rewinds the cursor itself with moveToFirst, so it works on a cursor that another pass has
     * already walked.
     */
    private void addOrgContacts(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            Logger.d(TAG, "xyz 즐겨찾기 연락처 개수: " + cursor.getCount());
            ArrayList<OrgContactData> orgContactList = new ArrayList<>();
            HashMap<String, OrgContactData> orgNumberHashMap = new HashMap<>();
            cursor.moveToFirst();
            // Children get indexes 1, 2, 3 and so on; index 0 goes to the parent group created
            // below.
            int curOrderIndex = 0;

            do {
                Long contactID = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Long photoID = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                Long starred = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.STARRED));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                Logger.d(TAG, "Contacts ID: " + contactID + " , name: " + name + " , photoId: " + photoID + " , starred: " + starred);

                String phoneNumber = Utils.getPhoneNumber(context, contactID);

                phoneNumber = Utils.getPureNumber(phoneNumber);

                // Duplicates are detected by the number returned from getPureNumber, and only the
                // first contact in display-name order is kept. In a do-while, continue jumps to
                // the moveToNext condition, so a skipped row still advances the cursor.
                if (orgNumberHashMap.containsKey(phoneNumber)) {
                    Logger.e(TAG, "exist same phone number");
                    continue;
                }

                OrgContactData orgContact = new OrgContactData();
                orgContact.setContactId(contactID);
                orgContact.setName(name);
                orgContact.setPhoneNumber(phoneNumber);
                orgContact.setGroup(false);
                // Pre-increment gives the first kept contact index 1. Skipped duplicates do not
                // use up an index, so the indexes stay consecutive.
                orgContact.setOrderIndex(++curOrderIndex);
                orgContact.setRandomColor(Utils.getRandomColor());
                orgContactList.add(orgContact);
                orgNumberHashMap.put(phoneNumber, orgContact);

                // Caps the list at 50 entries: the 50th add triggers the break, and the remaining
                // rows are not read.
                if (orgContactList.size() >= 50) {
                    Logger.d(TAG, "xyz 연락처에 저장 공간 Full~~");
                    break;
                }


            } while (cursor.moveToNext());

            if (orgContactList.size() > 0) {
                Logger.d(TAG, "xyz 연락처에 저장되어있는 즐겨찾기: " + orgContactList.size());
                OrgContactData orgParent = new OrgContactData();
                orgParent.setName(context.getString(R.string.group_default_name));
                orgParent.setGroup(true);
                orgParent.setOrderIndex(0);
                // The parent is added before the children because the child rows are stored under
                // orgParent.getId() after this insert.
                DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().addItem(orgParent);
                DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().addItems(orgParent.getId(), orgContactList);
                DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().addItems(orgContactList, 13);
            } else {
                Logger.e(TAG, "연락처에 저장되어있는 즐겨찾기가 없습니다.");
            }

        } else {
            Logger.e(TAG, "Contact cursor is null~");
        }
    }

    /**
     * Unlike addOrgContacts, the group row is written before any contact is read, there is no
     * 50-entry cap, and no per-contact order index is set.
     */
    private void addFavoriteContacts(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            Logger.d(TAG, "xyz 즐겨찾기 연락처 개수: " + cursor.getCount());
            //기본 그룹 1개 생성
            ContactGroupData contactGroupData = new ContactGroupData();
            String groupName = context.getString(R.string.group_default_name);
            contactGroupData.setName(groupName);
            contactGroupData.setOrderIndex(0);
            long groupId = DBMgr.getInstance().addContactGroupData(contactGroupData);
            // -1 from the insert is treated as failure and ends the pass before any contact is
            // read.
            if (groupId == -1) {
                Logger.e(TAG, "Initial favorite contact adding failed~");
                return;
            }
            // The id returned by the insert is stored back so each contact can reference its
            // group.
            contactGroupData.setId(groupId);
            ArrayList<ContactData> contactList = new ArrayList<>();
            HashMap<String, ContactData> numberHashMap = new HashMap<>();
            cursor.moveToFirst();

            do {
                Long contactID = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Long photoID = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                Long starred = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.STARRED));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                Logger.d(TAG, "Contacts ID: " + contactID + " , name: " + name + " , photoId: " + photoID + " , starred: " + starred);

                String phoneNumber = Utils.getPhoneNumber(context, contactID);

                phoneNumber = Utils.getPureNumber(phoneNumber);

                // Uses the same normalized-number check as addOrgContacts but with its own map.
                // The number serves only as the key and is not stored on ContactData.
                if (numberHashMap.containsKey(phoneNumber)) {
                    Logger.e(TAG, "exist same phone number");
                    continue;
                }
                ContactData contactData = new ContactData();
                contactData.setContactId(contactID);
                contactData.setName(name);
                contactData.setContactGroupId(contactGroupData.getId());
                contactData.setRandomColor(Utils.getRandomColor());
                contactList.add(contactData);
                numberHashMap.put(phoneNumber, contactData);

            } while (cursor.moveToNext());

            if (contactList.size() > 0) {
                DBMgr.getInstance().getDBConnector().getContactDBConnector().addItems(contactGroupData.getId(), contactList, false);
            }

        } else {
            Logger.e(TAG, "Contact cursor is null~");
        }


    }

    /**
     * Returns null unless at least one starred row exists. An empty cursor is closed first, so
     * callers only have to close a non-null result. STARRED = ? with the argument "1" selects
     * starred contacts.
     */
    private Cursor queryStarredContacts() {
        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = {
                ContactsContract.Contacts.HAS_PHONE_NUMBER,

                ContactsContract.Contacts._ID,

                ContactsContract.Contacts.DISPLAY_NAME,

                ContactsContract.Contacts.PHOTO_ID,

                ContactsContract.Contacts.STARRED

        };
        String[] selectionArgs = new String[] {
                String.valueOf(1)
        };
        String selection = ContactsContract.Contacts.STARRED + "=?";
        // COLLATE LOCALIZED sorts names by the device locale, and this order decides which
        // duplicate is kept and which order index each contact gets.
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        Cursor starredContactCursor = context.getContentResolver().query(contactUri, projection, selection, selectionArgs, sortOrder);
         if (starredContactCursor != null && starredContactCursor.getCount() > 0) {
            Logger.d(TAG, "xyz 즐겨찾기 연락처 개수: " + starredContactCursor.getCount());
            return starredContactCursor;
        }

        if (starredContactCursor != null) {
            starredContactCursor.close();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.d(TAG, "InitialAddContact onPreExecute()");
    }

    public void setOnResultLoadedPhoneContactListener(OnResultLoadedPhoneContactListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Logger.d(TAG, "InitialAddContact doInBackground() [Start]");
        Cursor starredContactCursor = null;
        try {
            // The content resolver throws SecurityException when the contacts permission is
            // missing; the task then stops with nothing written.
            starredContactCursor = queryStarredContacts();
        } catch (SecurityException e) {
            e.printStackTrace();
            permissionDenied = true;
            return null;
        }

        // Both importers walk the same cursor, and the finally closes it once after both, even if
        // either throws. A null cursor makes both importers only log.
        try {
            addOrgContacts(starredContactCursor);
            addFavoriteContacts(starredContactCursor);
        } finally {
            if (starredContactCursor != null) {
                starredContactCursor.close();
            }
        }

        Logger.d(TAG, "InitialAddContact doInBackground() [End]");

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Logger.d(TAG, "InitialAddContact onPostExecute()");

        // Contacts are marked as loaded even when no starred contact was found; only a permission
        // failure leaves the flag unset.
        if (!permissionDenied) {
            AppDataMgr.getInstance().setLoadPhoneContacts(true);
        }

        if (listener != null) {
            listener.onResultLoadedPhoneContact(!permissionDenied);
        }
    }
}
