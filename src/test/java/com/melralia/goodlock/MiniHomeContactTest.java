/*
 * Tests the contacts page against a content provider registered under the contacts authority. It
 * holds three contacts in in-memory SQLite tables whose columns follow ContactsContract. Tests
 * open the page from the lock screen and use its grid, dialogs and contact picker to favourite,
 * group, reorder and remove contacts, then check the app's own stored rows through DBMgr. Several
 * tests change data between ticking in a picker and confirming it, such as a deleted contact or a
 * removed group member, to check the confirm step copes. Background loads are awaited by polling
 * adapters, and one test holds AsyncTask's serial executor to control when the editor's load runs.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.OrgContactChildData;
import com.melralia.goodlock.data.OrgContactData;
import com.melralia.goodlock.data.QuickMenuData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.dialog.GroupAddActivity;
import com.melralia.goodlock.dialog.QuickHubContactDialogActivity;
import com.melralia.goodlock.fragment.ContactAllFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeContactFragment;
import com.melralia.goodlock.service.GoodLockSyncService;
import com.melralia.goodlock.util.AppDataMgr;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/** The contacts page of the quick-hub drawer, on contacts put on the device. */
@RunWith(RobolectricTestRunner.class)
public class MiniHomeContactTest {

    /**
     * The device's contacts: the tables of the contacts provider that the app reads, filled by the
     * test. Queries run the app's own selection and order on them.
     */
    public static class DeviceContacts extends ContentProvider {
        /**
         * In-memory database created in onCreate; SQLiteDatabase.create(null) keeps it in memory
         * only.
         */
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            // Column names follow ContactsContract, so the app's projections and selections
            // resolve against these tables.
            mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_id INTEGER,"
                    + " starred INTEGER, has_phone_number INTEGER, lookup TEXT, photo_uri TEXT, photo_thumb_uri TEXT)");
            mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER)");
            // Data rows live in their own table, and data is a view joining each row with its
            // contact's columns. This lets queries on data read display name, starred and the
            // photo columns.
            mDb.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER,"
                    + " mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, data15 BLOB, is_super_primary INTEGER)");
            // The view takes all of data_rows' columns plus the contact columns, so selections on
            // mimetype or contact_id work on it.
            mDb.execSQL("CREATE VIEW data AS SELECT d.*, c.display_name, c.photo_id, c.starred, c.has_phone_number,"
                    + " c.lookup, c.photo_uri, c.photo_thumb_uri FROM data_rows d JOIN contacts c ON c._id = d.contact_id");
            return true;
        }

        /**
         * Each contact gets one raw contact and one mobile phone row, with the raw contact id
         * equal to the contact id. For id 3 the lookup key is "lookup3", photo_id is 0 and
         * has_phone_number is 1.
         */
        void addContact(long id, String name, String mobile, boolean starred) {
            mDb.execSQL("INSERT INTO contacts (_id, display_name, photo_id, starred, has_phone_number, lookup)"
                    + " VALUES (?, ?, 0, ?, 1, ?)", new Object[]{id, name, starred ? 1 : 0, "lookup" + id});
            mDb.execSQL("INSERT INTO raw_contacts (_id, contact_id) VALUES (?, ?)", new Object[]{id, id});
            mDb.execSQL("INSERT INTO data_rows (contact_id, raw_contact_id, mimetype, data1, data2) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{id, id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, mobile,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
        }

        /**
         * Deletes the data and raw rows before the contact row, leaving no row that points at a
         * missing contact.
         */
        void removeContact(long id) {
            mDb.execSQL("DELETE FROM data_rows WHERE contact_id = ?", new Object[]{id});
            mDb.execSQL("DELETE FROM raw_contacts WHERE contact_id = ?", new Object[]{id});
            mDb.execSQL("DELETE FROM contacts WHERE _id = ?", new Object[]{id});
        }

        /** The device's contacts are gone for a while, as during a new sync of the phone's accounts. */
        void removeAll() {
            // Empties all three tables, so every query returns no rows until contacts are added
            // again.
            mDb.execSQL("DELETE FROM data_rows");
            mDb.execSQL("DELETE FROM raw_contacts");
            mDb.execSQL("DELETE FROM contacts");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The path segments choose the table and any extra selection. The first segment is
            // used as the table name, for example contacts or data.
            List<String> path = uri.getPathSegments();
            String table = path.get(0);
            // For data/phones only phone rows are returned. The app's selection is ANDed inside
            // parentheses, so OR terms in it cannot widen the result.
            if (path.size() > 1 && "phones".equals(path.get(1))) {
                selection = "mimetype='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"
                        + (selection == null ? "" : " AND (" + selection + ")");
            } else if (path.size() > 2 && "photo".equals(path.get(2))) { // contacts/#/photo
                // For contacts/3/photo the data view is read for contact 3's photo row, and the
                // app's own selection is replaced.
                table = "data";
                selection = "contact_id=" + Long.parseLong(path.get(1))
                        + " AND mimetype='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
            } else if (path.size() > 1) {
                // An id segment limits the rows, for example contacts/2 adds _id=2 to the app's
                // selection.
                selection = "_id=" + Long.parseLong(path.get(1)) + (selection == null ? "" : " AND (" + selection + ")");
            }
            // The localized collation clause is stripped, and the rest of the app's order is used
            // as given.
            String order = sortOrder == null ? null : sortOrder.replace(" COLLATE LOCALIZED", "");
            // A table segment that does not exist reaches SQLite as it is and fails there.
            return mDb.query(table, projection, selection, selectionArgs, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not applied: insert returns null, and delete and update report zero rows.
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

    /**
     * The provider instance is kept so tests can change the device's contacts partway through a
     * flow.
     */
    private DeviceContacts mContacts;

    @Before
    public void putContactsOnDevice() {
        TestSupport.freshDatabase();
        AppDataMgr.getInstance().setLoadPhoneContacts(false); // kept in a static across tests
        // Registers the provider under ContactsContract.AUTHORITY, so the app's contact queries
        // reach it.
        mContacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // Ann and Ben are starred and Cid is not; the checks below expect only the starred ones on
        // the page at first.
        mContacts.addContact(1, "Ann", "010-1111-2222", true);
        mContacts.addContact(2, "Ben", "010-3333-4444", true);
        mContacts.addContact(3, "Cid", "010-5555-6666", false);
    }

    /**
     * Starred contacts appear on the grid. Tapping Ann opens her dialog, where message and call
     * each start an intent with her number, and the manage screen then reorders the stored
     * entries.
     */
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
        // Ann's position is reused for both taps below.
        int ann = names.indexOf("Ann");

        grid.performItemClick(null, ann, 0);
        QuickHubContactDialogActivity quick = TestSupport.openNext(lock);
        TextView number = quick.findViewById(R.id.contact_number);
        // The number is loaded after the dialog opens, so the test waits until the text is set.
        TestSupport.waitFor(() -> number.length() > 0);
        RecyclerView menu = quick.findViewById(R.id.quick_menu_h_list);
        // The message entry is found by its label among the quick menu's rows, so its position in
        // the menu does not matter.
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

        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0); // the "+" tile
        ShadowLooper.idleMainLooper();
        MiniHomeTest.dialog(page, "minihome_contact_more").findViewById(R.id.delete_and_change_order_layout).performClick();
        ContactManageActivity manage = TestSupport.openNext(lock);
        DragListView order = manage.findViewById(R.id.list);
        // Waits until all three stored entries are listed.
        TestSupport.waitFor(() -> order.getAdapter() != null && order.getAdapter().getItemCount() == 3);
        long firstId = ((OrgContactData) order.getAdapter().getItemList().get(0)).getId();
        // Drags the first entry to the last position, and its stored order index must become 2.
        MiniHomeTest.drag(order, 0, 2);
        for (OrgContactData kept : DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().getItems()) {
            if (kept.getId() == firstId) {
                assertEquals(2, kept.getOrderIndex());
            }
        }
    }

    /**
     * Adding Cid through the picker stores a row with contact id 3.
     */
    @Test
    public void contactPageAddsAContactFromTheDevice() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeContactFragment page = MiniHomeTest.openPage(lock, MiniHomeContactFragment.class);
        GridView grid = page.getView().findViewById(R.id.favorite_contact_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0); // the "+" tile
        ShadowLooper.idleMainLooper();
        MiniHomeTest.dialog(page, "minihome_contact_more").findViewById(R.id.add_friend_layout).performClick();
        ContactListLoadActivity load = TestSupport.openNext(lock);
        pick(load, "Cid");
        boolean added = false;
        for (OrgContactData kept : DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().getItems()) {
            added |= kept.getContactId() == 3;
        }
        assertTrue(added);
    }

    /**
     * Covers a race. With Ann unticked and Cid ticked in the open picker, Ann is deleted from the
     * phone and the page's reload has the sync service drop her stored row. Confirming must then
     * save Cid and keep Ben.
     */
    @Test
    public void contactListSavesItsAddedContactWhenTheContactItRemovesWasDeletedMeanwhile() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeContactFragment page = MiniHomeTest.openPage(lock, MiniHomeContactFragment.class);
        GridView grid = page.getView().findViewById(R.id.favorite_contact_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0); // the "+" tile
        ShadowLooper.idleMainLooper();
        MiniHomeTest.dialog(page, "minihome_contact_more").findViewById(R.id.add_friend_layout).performClick();
        ContactListLoadActivity load = TestSupport.openNext(lock);
        // Ann was imported and starts ticked, so tapping her unticks her; Cid starts unticked and
        // becomes ticked.
        tick(load, "Ann", "Cid"); // Ann off, Cid on

        // Meanwhile Ann is deleted from the phone, and the page's next load has the sync service drop her row.
        mContacts.removeContact(1);
        ListAdapter shown = grid.getAdapter();
        // Calls the page's result handler directly with request code 1001 and RESULT_OK to start
        // the reload that finds Ann missing.
        page.onActivityResult(1001, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> grid.getAdapter() != shown);
        Application app = RuntimeEnvironment.getApplication();
        Intent drop = shadowOf(app).getNextStartedService();
        // Skips other started services until the delete request the reload sent.
        while (!"delete_contact_list".equals(drop.getAction())) {
            drop = shadowOf(app).getNextStartedService();
        }
        // Runs the sync service on that intent, so Ann's stored row is gone before the picker
        // confirms.
        Robolectric.buildService(GoodLockSyncService.class, drop).create().startCommand(0, 1);
        // Confirming now must add Cid even though the removal of Ann finds no stored row.
        load.findViewById(R.id.right_btn_txt).performClick();
        ShadowLooper.idleMainLooper();

        ArrayList<Long> kept = new ArrayList<>();
        for (OrgContactData stored : DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().getItems()) {
            if (!stored.isGroup()) {
                kept.add(stored.getContactId());
            }
        }
        Collections.sort(kept);
        // Ben stays from the import, Cid is added, and Ann is gone.
        assertEquals(Arrays.asList(2L, 3L), kept); // Ben, Cid
    }

    /**
     * A new group is named, given Cid as its member, opened from the grid and renamed from its
     * detail screen.
     */
    @Test
    public void contactPageAddsAGroupWithAMemberAndRenamesIt() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeContactFragment page = MiniHomeTest.openPage(lock, MiniHomeContactFragment.class);
        GridView grid = page.getView().findViewById(R.id.favorite_contact_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0); // the "+" tile
        ShadowLooper.idleMainLooper();
        MiniHomeTest.dialog(page, "minihome_contact_more").findViewById(R.id.add_group_layout).performClick();
        GroupAddActivity add = TestSupport.openNext(lock);
        ((EditText) add.findViewById(R.id.group_name_et_txt)).setText("Family");
        add.findViewById(R.id.ok_btn).performClick();
        // After naming, the group screen starts the contact picker for its members.
        ContactListLoadActivity load = TestSupport.openNext(add);
        pick(load, "Cid");

        int family = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("Family".equals(((OrgContactData) grid.getAdapter().getItem(i)).getName())) {
                family = i;
            }
        }
        grid.performItemClick(null, family, 0);
        ContactGroupDetailActivity detail = TestSupport.openNext(lock);
        ListView members = detail.findViewById(R.id.list);
        // The member count leaves out the list's header and footer views.
        TestSupport.waitFor(() -> members.getAdapter() != null
                && members.getAdapter().getCount() - members.getHeaderViewsCount() - members.getFooterViewsCount() == 1); // Cid
        // The group name row reopens the naming screen, this time to rename.
        detail.findViewById(R.id.group_name_layout).performClick();
        GroupAddActivity rename = TestSupport.openNext(detail);
        ((EditText) rename.findViewById(R.id.group_name_et_txt)).setText("Home");
        rename.findViewById(R.id.ok_btn).performClick();
        boolean renamed = false;
        for (OrgContactData kept : DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().getItems()) {
            renamed |= kept.isGroup() && "Home".equals(kept.getName());
        }
        assertTrue(renamed);
    }

    /** A launchable notes app, so the app list offers it. */
    private static ComponentName installNotes() {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.MainActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // MAIN with LAUNCHER is what makes the app show up in launcher app lists.
        pm.addIntentFilterForActivity(notes, launcher);
        return notes;
    }

    /** Opens the first contact's dialog on the contact page and its "more" menu. */
    private static QuickHubContactDialogActivity openContactMenu(GoodLockActivity lock) {
        MiniHomeContactFragment page = MiniHomeTest.openPage(lock, MiniHomeContactFragment.class);
        GridView grid = page.getView().findViewById(R.id.favorite_contact_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Position 1, since position 0 of the grid holds the group tile.
        grid.performItemClick(null, 1, 0);
        QuickHubContactDialogActivity quick = TestSupport.openNext(lock);
        quick.findViewById(R.id.more_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The looper is idled so the more menu's dialog fragment is added before callers look it
        // up.
        return quick;
    }

    /** Taps add in the quick menu editor, adds the notes app and hands the pick back to the editor. */
    private static void addNotes(QuickMenuManageActivityV2 manage) {
        manage.findViewById(R.id.title_add_btn).performClick();
        ApplicationListActivity apps = TestSupport.openNext(manage);
        ListView list = apps.findViewById(R.id.app_info_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof AppInfo && "com.example.notes".equals(((AppInfo) row).mAppPackge)) {
                // The row's view is built and its add button tapped; the app list then finishes
                // with the pick as its result.
                list.getAdapter().getView(i, null, list).findViewById(R.id.add_btn).performClick();
            }
        }
        // Hands the app list's result to the editor, which adds the picked app.
        shadowOf(manage).receiveResult(apps.getIntent(), shadowOf(apps).getResultCode(), shadowOf(apps).getResultIntent());
    }

    /**
     * A notes app added through the quick menu editor shows in the contact dialog's menu, and
     * tapping its row starts the notes component.
     */
    @Test
    public void contactDialogQuickMenuGetsAnAppAndLaunchesIt() {
        ComponentName notes = installNotes();
        QuickHubContactDialogActivity quick = openContactMenu(TestSupport.launchToLockScreen());
        DialogFragment more = (DialogFragment) quick.getSupportFragmentManager().findFragmentByTag("contact_dialog_more");
        more.getDialog().findViewById(R.id.quick_menu_eidt_layout).performClick();
        QuickMenuManageActivityV2 manage = TestSupport.openNext(quick);
        addNotes(manage);
        ShadowLooper.idleMainLooper();

        RecyclerView menu = quick.findViewById(R.id.quick_menu_h_list);
        boolean launched = false;
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            // Each menu row is laid out and tapped, and any start aimed at the notes component
            // counts.
            MiniHomeBusTest.row(menu, i).findViewById(R.id.content_layout).performClick();
            Intent started = shadowOf(quick).getNextStartedActivity();
            launched |= started != null && notes.equals(started.getComponent());
        }
        assertTrue(launched);
    }

    /**
     * Covers a race. The app is picked while the editor's background list load is held back. When
     * the load finishes, notes must appear once in the editor and once in storage.
     */
    @Test
    public void quickMenuEditorKeepsAnAppPickedBeforeItsListHasLoaded() {
        installNotes();
        QuickHubContactDialogActivity quick = openContactMenu(TestSupport.launchToLockScreen());
        DialogFragment more = (DialogFragment) quick.getSupportFragmentManager().findFragmentByTag("contact_dialog_more");
        CountDownLatch busy = new CountDownLatch(1); // earlier background work holds the editor's list load
        // The blocking task is queued first. Until the latch opens, every later task on the serial
        // executor waits behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            more.getDialog().findViewById(R.id.quick_menu_eidt_layout).performClick();
            QuickMenuManageActivityV2 manage = TestSupport.openNext(quick);
            // The pick is handed back while the editor's load is still waiting in the queue.
            addNotes(manage);
            busy.countDown();
            AtomicBoolean loaded = new AtomicBoolean();
            // A marker task is queued last. The serial executor runs tasks in order, so once it
            // has run, every earlier task, the load included, has finished.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true));
            TestSupport.waitFor(loaded::get);
            // Runs the UI work the load posted when it completed.
            ShadowLooper.idleMainLooper();

            DragListView order = manage.findViewById(R.id.list);
            int shown = 0;
            for (Object entry : order.getAdapter().getItemList()) {
                shown += "com.example.notes".equals(((QuickMenuData) entry).getPackageName()) ? 1 : 0;
            }
            // Exactly once means the pick is neither lost nor added a second time when the load
            // lands.
            assertEquals(1, shown);
            int stored = 0;
            for (QuickMenuData entry : DBMgr.getInstance().getDBConnector().getQuickMenuDBConnector().getItems()) {
                stored += "com.example.notes".equals(entry.getPackageName()) ? 1 : 0;
            }
            assertEquals(1, stored);
            // The adapter's count must match its item list, so its rows and its data agree.
            assertEquals(order.getAdapter().getItemList().size(), order.getAdapter().getItemCount());
        } finally {
            // Opens the latch even if an assertion failed, freeing the blocked executor thread for
            // later tests.
            busy.countDown();
        }
    }

    /**
     * A two-member group is created. Removing Ben on the member-delete screen must leave only Cid,
     * both in storage and on the detail list.
     */
    @Test
    public void groupDetailRemovesOneOfTwoMembers() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeContactFragment page = MiniHomeTest.openPage(lock, MiniHomeContactFragment.class);
        GridView grid = page.getView().findViewById(R.id.favorite_contact_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0); // the "+" tile
        ShadowLooper.idleMainLooper();
        MiniHomeTest.dialog(page, "minihome_contact_more").findViewById(R.id.add_group_layout).performClick();
        GroupAddActivity add = TestSupport.openNext(lock);
        ((EditText) add.findViewById(R.id.group_name_et_txt)).setText("Team");
        add.findViewById(R.id.ok_btn).performClick();
        pick(TestSupport.openNext(add), "Cid", "Ben");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            OrgContactData team = (OrgContactData) grid.getAdapter().getItem(i);
            if ("Team".equals(team.getName())) {
                ArrayList<String> sorted = new ArrayList<>(); // picked Cid first, the page sorts by name
                team.getContactList().forEach(member -> sorted.add(member.getName()));
                assertEquals(Arrays.asList("Ben", "Cid"), sorted);
                grid.performItemClick(null, i, 0);
            }
        }
        ContactGroupDetailActivity detail = TestSupport.openNext(lock);
        // The group's id is read from the detail screen's extra and used to query its stored
        // members; -1 is the default.
        long groupId = detail.getIntent().getLongExtra("group_id", -1);
        ListView members = detail.findViewById(R.id.list);
        TestSupport.waitFor(() -> members.getAdapter() != null
                && members.getAdapter().getCount() - members.getHeaderViewsCount() - members.getFooterViewsCount() == 2);

        detail.findViewById(R.id.more_btn).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment more = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("contact_group_more");
        more.getDialog().findViewById(R.id.contact_group_member_delete_layout).performClick();
        DeleteContactGroupMemberActivity delete = TestSupport.openNext(detail);
        ListView rows = delete.findViewById(R.id.list);
        TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3); // header, Ben, Cid
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof OrgContactChildData && "Ben".equals(((OrgContactChildData) row).getName())) {
                // Tapping Ben's row marks him for deletion.
                rows.performItemClick(null, i, 0);
            }
        }
        delete.findViewById(R.id.delete_btn_txt).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) delete.getSupportFragmentManager().findFragmentByTag("delete_contact");
        confirm.getDialog().findViewById(2002 + 1).performClick(); // delete
        ShadowLooper.idleMainLooper();

        // Reads the group's members straight from the child table by the id the detail screen was
        // opened with.
        ArrayList<OrgContactChildData> kept = DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().getItems(groupId);
        assertEquals(1, kept.size());
        assertEquals("Cid", kept.get(0).getName());
        // The detail list refreshes on its own and must come down to one member.
        TestSupport.waitFor(() -> members.getAdapter().getCount() - members.getHeaderViewsCount() - members.getFooterViewsCount() == 1);
    }

    /**
     * Covers a race. With Ben unticked and Ann ticked in the open picker, Ben's member row is
     * deleted directly. Confirming must then add Ann and keep Cid.
     */
    @Test
    public void groupMemberPickerSavesItsAddedMemberWhenTheMemberItRemovesIsAlreadyGone() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeContactFragment page = MiniHomeTest.openPage(lock, MiniHomeContactFragment.class);
        GridView grid = page.getView().findViewById(R.id.favorite_contact_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0); // the "+" tile
        ShadowLooper.idleMainLooper();
        MiniHomeTest.dialog(page, "minihome_contact_more").findViewById(R.id.add_group_layout).performClick();
        GroupAddActivity add = TestSupport.openNext(lock);
        ((EditText) add.findViewById(R.id.group_name_et_txt)).setText("Team");
        add.findViewById(R.id.ok_btn).performClick();
        pick(TestSupport.openNext(add), "Ben", "Cid");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("Team".equals(((OrgContactData) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(null, i, 0);
            }
        }
        ContactGroupDetailActivity detail = TestSupport.openNext(lock);
        // The group id from the detail screen's extra is used to read and delete its stored
        // members below.
        long groupId = detail.getIntent().getLongExtra("group_id", -1);
        ListView members = detail.findViewById(R.id.list);
        TestSupport.waitFor(() -> members.getAdapter() != null
                && members.getAdapter().getCount() - members.getHeaderViewsCount() - members.getFooterViewsCount() == 2);
        detail.findViewById(R.id.add_btn).performClick();
        ContactListLoadActivity load = TestSupport.openNext(detail);
        tick(load, "Ben", "Ann"); // Ben off, Ann on

        // Meanwhile Ben leaves the group, as the group's member-delete screen deletes him.
        ArrayList<OrgContactChildData> ben = new ArrayList<>();
        // Collects Ben's member rows and deletes them as the member-delete screen would.
        for (OrgContactChildData member : DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().getItems(groupId)) {
            if ("Ben".equals(member.getName())) {
                ben.add(member);
            }
        }
        DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().deleteItems(ben);
        // Confirming must still add Ann even though the removal of Ben finds no stored row.
        load.findViewById(R.id.right_btn_txt).performClick();
        ShadowLooper.idleMainLooper();

        ArrayList<String> kept = new ArrayList<>();
        DBMgr.getInstance().getDBConnector().getOrgContactChildDBConnector().getItems(groupId)
                .forEach(member -> kept.add(member.getName()));
        Collections.sort(kept);
        assertEquals(Arrays.asList("Ann", "Cid"), kept);
    }

    /**
     * An empty device list must not drop stored favourites. A reload triggered by reordering must
     * send no delete-contact request.
     */
    @Test
    public void favouritesAreKeptWhileTheDeviceListsNoneOfThem() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        MiniHomeContactFragment page = MiniHomeTest.openPage(lock, MiniHomeContactFragment.class);
        GridView grid = page.getView().findViewById(R.id.favorite_contact_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0); // the "+" tile
        ShadowLooper.idleMainLooper();
        MiniHomeTest.dialog(page, "minihome_contact_more").findViewById(R.id.delete_and_change_order_layout).performClick();
        ContactManageActivity manage = TestSupport.openNext(lock);
        DragListView order = manage.findViewById(R.id.list);
        TestSupport.waitFor(() -> order.getAdapter() != null && order.getAdapter().getItemCount() == 3);

        // Empties the provider while the manage screen is still open.
        mContacts.removeAll();
        ListAdapter shown = grid.getAdapter();
        MiniHomeTest.drag(order, 0, 2); // the saved order reloads the page
        TestSupport.waitFor(() -> grid.getAdapter() != shown);
        Application app = RuntimeEnvironment.getApplication();
        // Drains every started service, and none may be a delete-contact request.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            assertNotEquals("delete_contact_list", started.getAction()); // Ann and Ben stay stored
        }
    }

    /** Checks {@code names}, in that order, on the all-contacts page of the contact picker and confirms. */
    private static void pick(ContactListLoadActivity load, String... names) {
        // Ticks the names, confirms, and idles the looper so the work the confirmation posts runs
        // before the caller checks.
        tick(load, names);
        load.findViewById(R.id.right_btn_txt).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps {@code names}, in that order, on the all-contacts page of the contact picker. */
    static void tick(ContactListLoadActivity load, String... names) {
        // Switches to the all-contacts tab, and idling lets that fragment transaction run.
        load.findViewById(R.id.all_btn).performClick();
        ShadowLooper.idleMainLooper();
        ContactAllFragment all = null;
        // The last ContactAllFragment found is used; if there is none, all stays null and the next
        // lookup fails.
        for (Fragment f : load.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactAllFragment) {
                all = (ContactAllFragment) f;
            }
        }
        ListView people = all.getView().findViewById(R.id.list);
        // Waits for at least three rows, one per device contact.
        TestSupport.waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() >= 3);
        // Names are tapped in the given order, and every row whose name matches is tapped once.
        for (String name : names) {
            for (int i = 0; i < people.getAdapter().getCount(); i++) {
                Object row = people.getAdapter().getItem(i);
                if (row instanceof ContactData && name.equals(((ContactData) row).getName())) {
                    people.performItemClick(null, i, 0);
                }
            }
        }
    }
}
