package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.dialog.QuickHubContactDialogActivity;
import com.melralia.goodlock.fragment.minihome.MiniHomeContactFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contacts page of the quick-hub drawer, on contacts put on the device. */
@RunWith(RobolectricTestRunner.class)
public class MiniHomeContactTest {

    /**
     * The device's contacts: the tables of the contacts provider that the app reads, filled by the
     * test. Queries run the app's own selection and order on them.
     */
    public static class DeviceContacts extends ContentProvider {
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_id INTEGER,"
                    + " starred INTEGER, has_phone_number INTEGER, lookup TEXT, photo_uri TEXT, photo_thumb_uri TEXT)");
            mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER)");
            mDb.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER,"
                    + " mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, data15 BLOB, is_super_primary INTEGER)");
            mDb.execSQL("CREATE VIEW data AS SELECT d.*, c.display_name, c.photo_id, c.starred, c.has_phone_number,"
                    + " c.lookup, c.photo_uri, c.photo_thumb_uri FROM data_rows d JOIN contacts c ON c._id = d.contact_id");
            return true;
        }

        void addContact(long id, String name, String mobile, boolean starred) {
            mDb.execSQL("INSERT INTO contacts (_id, display_name, photo_id, starred, has_phone_number, lookup)"
                    + " VALUES (?, ?, 0, ?, 1, ?)", new Object[]{id, name, starred ? 1 : 0, "lookup" + id});
            mDb.execSQL("INSERT INTO raw_contacts (_id, contact_id) VALUES (?, ?)", new Object[]{id, id});
            mDb.execSQL("INSERT INTO data_rows (contact_id, raw_contact_id, mimetype, data1, data2) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{id, id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, mobile,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<String> path = uri.getPathSegments();
            String table = path.get(0);
            if (path.size() > 1 && "phones".equals(path.get(1))) {
                selection = "mimetype='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"
                        + (selection == null ? "" : " AND (" + selection + ")");
            } else if (path.size() > 2 && "photo".equals(path.get(2))) { // contacts/#/photo
                table = "data";
                selection = "contact_id=" + Long.parseLong(path.get(1))
                        + " AND mimetype='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
            } else if (path.size() > 1) {
                selection = "_id=" + Long.parseLong(path.get(1)) + (selection == null ? "" : " AND (" + selection + ")");
            }
            String order = sortOrder == null ? null : sortOrder.replace(" COLLATE LOCALIZED", "");
            return mDb.query(table, projection, selection, selectionArgs, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private DeviceContacts mContacts;

    @Before
    public void putContactsOnDevice() {
        ReflectionHelpers.setStaticField(DBMgr.class, "mDBHelper", null);
        ReflectionHelpers.setStaticField(DBMgr.class, "mDatabase", null);
        DBMgr.getInstance().initialize(RuntimeEnvironment.getApplication());
        mContacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        mContacts.addContact(1, "Ann", "010-1111-2222", true);
        mContacts.addContact(2, "Ben", "010-3333-4444", true);
        mContacts.addContact(3, "Cid", "010-5555-6666", false);
    }

    @Test
    public void contactPageImportsStarredContactsAndCallsOne() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeContactFragment page = MiniHomeTest.openPage(lock, MiniHomeContactFragment.class);
        GridView grid = page.getView().findViewById(R.id.favorite_contact_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((OrgContactData) grid.getAdapter().getItem(i)).getName());
        }
        assertEquals(Arrays.asList("Ann", "Ben"), names.subList(1, 3)); // the starred ones, after their group
        int ann = names.indexOf("Ann");

        grid.performItemClick(null, ann, 0);
        QuickHubContactDialogActivity quick = TestSupport.openNext(lock);
        TextView number = quick.findViewById(R.id.contact_number);
        TestSupport.waitFor(() -> number.length() > 0);
        RecyclerView menu = quick.findViewById(R.id.quick_menu_h_list);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView name = menu.getChildAt(i).findViewById(R.id.app_name_txt);
            if (name.getText().toString().equals(quick.getString(R.string.quick_hub_contact_popup_message_btn_txt))) {
                menu.getChildAt(i).findViewById(R.id.content_layout).performClick();
            }
        }
        Intent sms = shadowOf(quick).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto://010-1111-2222", sms.getDataString());

        grid.performItemClick(null, ann, 0);
        QuickHubContactDialogActivity again = TestSupport.openNext(lock);
        TextView againNumber = again.findViewById(R.id.contact_number);
        TestSupport.waitFor(() -> againNumber.length() > 0);
        again.findViewById(R.id.call_img_btn).performClick();
        Intent dial = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-1111-2222", dial.getDataString());
    }
}
