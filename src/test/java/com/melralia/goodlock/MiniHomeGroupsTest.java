/*
 * Robolectric tests that drive the mini home's app-group and contact-group screens through their
 * real views and check the results both on screen and in DBMgr's database. Each test starts from
 * an empty database with permissions granted and opens a manage screen. It follows every screen
 * that screen starts by relaunching the started intent, clicks rows and buttons, and answers the
 * delete dialog by feeding a result back. Helpers seed groups and members straight into the
 * database, register launcher activities with the shadow package manager, and build posted
 * notifications. The main looper is idled after each step so work the screens post has run before
 * anything is asserted.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.data.AppData;
import com.melralia.goodlock.data.ContactData;
import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.dialog.DeleteDialogActivityV2;
import com.melralia.goodlock.dialog.GroupAddActivity;
import com.melralia.goodlock.service.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;

/** The app and contact group screens of the mini home, started by intent as Android does. */
@RunWith(RobolectricTestRunner.class)
public class MiniHomeGroupsTest {

    /** A new install: DBMgr keeps its open database in statics. */
    @Before
    public void freshDatabase() {
        // Runs before every test, since each one reads and writes through DBMgr.getInstance() and
        // counts rows from zero.
        TestSupport.freshDatabase();
        // Keeps the contact screens from sending the user to the permission screen, which is what
        // happens when READ_CONTACTS is denied, as the last test shows.
        TestSupport.grantAllPermissions();
    }

    @Test
    public void appGroupsMakeGroupsAddAndRemoveAppsReorderAndShowBadges() throws Exception {
        // Both packages get a launcher activity so the app picker has rows for them to tick.
        installApp("com.example.notes");
        installApp("com.example.clock");
        AppGroupManageActivity manage = start(AppGroupManageActivity.class);
        ListView groups = manage.findViewById(R.id.list);
        // Rows are only read once the list has an adapter; until then getAdapter() is null.
        TestSupport.waitFor(() -> groups.getAdapter() != null);
        makeGroup(manage, "Work");
        makeGroup(manage, "Games");
        // Header views are subtracted because they sit ahead of the group rows in the count; row()
        // skips them the same way.
        assertEquals(2, groups.getCount() - groups.getHeaderViewsCount());

        // Row 0 is "Work", made first.
        row(groups, 0).performClick();
        MiniHomeAppDetailActivity detail = openNext(manage);
        assertEquals("Work", ((TextView) detail.findViewById(R.id.title1_txt)).getText().toString());
        // A group with no apps shows an empty layout, and a click on it starts the app picker.
        detail.findViewById(R.id.empty_layout).performClick();
        ApplicationListActivityV2 picker = openNext(detail);
        ListView apps = picker.findViewById(R.id.app_info_list);
        TestSupport.waitFor(() -> apps.getAdapter() != null);
        appRow(apps, "com.example.notes").findViewById(R.id.content_layout).performClick();
        appRow(apps, "com.example.clock").findViewById(R.id.content_layout).performClick();
        // With apps ticked, the two-button bar that holds OK is shown.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.bottom_two_btn_layout).getVisibility());
        picker.findViewById(R.id.ok_btn).performClick();
        // Work is still first in the stored order, so its id keys the app rows saved for it.
        long workId = DBMgr.getInstance().getAppGroupList().get(0).getId();
        assertEquals(2, DBMgr.getInstance().getAppDataList(workId).size());
        // The title's count shows 2 apps, with 50 as the format's second argument.
        assertEquals(detail.getString(R.string.minihome_widget_title_count_txt, 2, 50),
                ((TextView) detail.findViewById(R.id.title2_txt)).getText().toString());

        detail.findViewById(R.id.delete_img_btn).performClick(); // delete mode
        // page() lays the pager out so that its first page exists. On the app detail screen that
        // page is itself the GridView, while the contact detail screen finds its grid by id.
        GridView page = (GridView) page(detail.findViewById(R.id.contact_viewpager));
        // Each item's view is built fresh with getView and the delete mark of the clock item is
        // pressed, since the grid's children aren't laid out item by item here.
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            if ("com.example.clock".equals(((AppData) page.getAdapter().getItem(i)).getPackageName())) {
                page.getAdapter().getView(i, null, page).findViewById(R.id.delete_img_btn).performClick();
            }
        }
        confirmDelete(detail);
        ArrayList<AppData> left = DBMgr.getInstance().getAppDataList(workId);
        assertEquals(1, left.size());
        assertEquals("com.example.notes", left.get(0).getPackageName());
        // The page's adapter drops the item too, not only the database.
        assertEquals(1, page.getAdapter().getCount());

        // In order-change mode a first click picks a row and a second click drops it at the
        // clicked position. Here "Games" at index 1 is moved to index 0, and OK writes the new
        // order.
        manage.findViewById(R.id.order_change_btn).performClick();
        groups.performItemClick(null, groups.getHeaderViewsCount() + 1, 0); // pick "Games"
        groups.performItemClick(null, groups.getHeaderViewsCount(), 0); // drop it first
        manage.findViewById(R.id.ok_btn).performClick();
        assertEquals("Games", DBMgr.getInstance().getAppGroupList().get(0).getName());
        assertEquals("Work", DBMgr.getInstance().getAppGroupList().get(1).getName());

        // Notifications count on the apps of a group only: the removed clock's adds nothing.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onNotificationPosted(posted("com.example.notes"));
        service.onNotificationPosted(posted("com.example.notes"));
        service.onNotificationPosted(posted("com.example.clock"));
        // A new manage screen is started so the badges come from a fresh load of the groups.
        AppGroupManageActivity again = start(AppGroupManageActivity.class);
        ListView reloaded = again.findViewById(R.id.list);
        TestSupport.waitFor(() -> reloaded.getAdapter() != null);
        // After the reorder, Work is row 1 and holds only notes, which had two notifications, so
        // its badge reads "2". Games has no apps, so its badge stays hidden.
        TextView badge = row(reloaded, 1).findViewById(R.id.badge_txt);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(View.GONE, row(reloaded, 0).findViewById(R.id.badge_txt).getVisibility());
    }

    @Test
    public void appPickerSavesItsAddedAppWhenTheAppItRemovesIsAlreadyGone() throws Exception {
        installApp("com.example.notes");
        installApp("com.example.clock");
        AppGroupManageActivity manage = start(AppGroupManageActivity.class);
        ListView groups = manage.findViewById(R.id.list);
        TestSupport.waitFor(() -> groups.getAdapter() != null);
        makeGroup(manage, "Work");
        long workId = DBMgr.getInstance().getAppGroupList().get(0).getId();
        // Notes is written straight into Work so the picker opens with notes already ticked.
        AppData notes = new AppData();
        notes.setPackageName("com.example.notes");
        notes.setClassName("com.example.notes.MainActivity");
        notes.setAppName("Notes");
        ArrayList<AppData> apps = new ArrayList<>();
        apps.add(notes);
        DBMgr.getInstance().addAppDataList(workId, apps);

        row(groups, 0).performClick();
        MiniHomeAppDetailActivity detail = openNext(manage);
        detail.findViewById(R.id.add_img_btn).performClick();
        ApplicationListActivityV2 picker = openNext(detail);
        ListView list = picker.findViewById(R.id.app_info_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // A tap on an already ticked app unticks it, which marks it for removal.
        appRow(list, "com.example.notes").findViewById(R.id.content_layout).performClick(); // remove
        appRow(list, "com.example.clock").findViewById(R.id.content_layout).performClick(); // add
        // Meanwhile the notes row leaves the group, as the group's detail screen deletes it.
        DBMgr.getInstance().deleteAppData(DBMgr.getInstance().getAppDataList(workId).get(0));
        picker.findViewById(R.id.ok_btn).performClick();

        ArrayList<AppData> saved = DBMgr.getInstance().getAppDataList(workId);
        assertEquals(1, saved.size());
        assertEquals("com.example.clock", saved.get(0).getPackageName());
    }

    @Test
    public void appGroupReorderIsDroppedOnCancel() {
        AppGroupManageActivity manage = start(AppGroupManageActivity.class);
        ListView groups = manage.findViewById(R.id.list);
        TestSupport.waitFor(() -> groups.getAdapter() != null);
        makeGroup(manage, "Work");
        makeGroup(manage, "Games");
        manage.findViewById(R.id.order_change_btn).performClick();
        // Games is moved ahead of Work as in the first test, and the list shows the new order
        // before it is committed.
        groups.performItemClick(null, groups.getHeaderViewsCount() + 1, 0);
        groups.performItemClick(null, groups.getHeaderViewsCount(), 0);
        assertEquals("Games", ((TextView) row(groups, 0).findViewById(R.id.title_txt)).getText().toString());
        // Cancel puts the list back in its loaded order and writes nothing.
        manage.findViewById(R.id.cancel_btn).performClick();
        assertEquals("Work", ((TextView) row(groups, 0).findViewById(R.id.title_txt)).getText().toString());
        assertEquals("Work", DBMgr.getInstance().getAppGroupList().get(0).getName());
    }

    @Test
    public void contactGroupsReorderOpenGroupAndRemoveMember() throws Exception {
        // Order indices 0 and 1 fix the starting order, so Family is listed first.
        long family = contactGroup("Family", 0, "Ann", "Bob");
        contactGroup("Friends", 1, "Cid");
        ContactGroupManageActivity manage = start(ContactGroupManageActivity.class);
        ListView groups = manage.findViewById(R.id.list);
        TestSupport.waitFor(() -> groups.getAdapter() != null);
        assertEquals("Family", ((TextView) row(groups, 0).findViewById(R.id.title_txt)).getText().toString());

        manage.findViewById(R.id.order_change_btn).performClick();
        groups.performItemClick(null, groups.getHeaderViewsCount() + 1, 0);
        groups.performItemClick(null, groups.getHeaderViewsCount(), 0);
        manage.findViewById(R.id.ok_btn).performClick();
        // OK stores Friends ahead of Family.
        assertEquals("Friends", DBMgr.getInstance().getContactGroupDBConnector().getItems().get(0).getName());

        // After the reorder, Family is row 1.
        row(groups, 1).performClick();
        MiniHomeContactDetailActivity detail = openNext(manage);
        assertEquals("Family", ((TextView) detail.findViewById(R.id.title1_txt)).getText().toString());
        detail.findViewById(R.id.delete_img_btn).performClick();
        // The contact detail page wraps its grid, so the grid is found by id inside the page.
        GridView page = page(detail.findViewById(R.id.contact_viewpager)).findViewById(R.id.grid_view);
        assertEquals(2, page.getAdapter().getCount());
        // The first of Family's two members is marked, then the dialog is confirmed.
        page.getAdapter().getView(0, null, page).findViewById(R.id.delete_img_btn).performClick();
        confirmDelete(detail);

        assertEquals(1, DBMgr.getInstance().getContactDataList(family).size());
        assertEquals(detail.getString(R.string.minihome_widget_title_count_txt, 1, 50),
                ((TextView) detail.findViewById(R.id.title2_txt)).getText().toString());
        // The group row refreshes without a restart and shows the new member count padded to two
        // digits.
        assertEquals(manage.getString(R.string.count_person, "01"),
                ((TextView) row(groups, 1).findViewById(R.id.description_txt)).getText().toString());
    }

    @Test
    public void contactPickerSavesItsAddedMemberWhenTheMemberItRemovesIsAlreadyGone() throws Exception {
        ContactListLoadActivity picker = familyPicker();
        long family = DBMgr.getInstance().getContactGroupDBConnector().getItems().get(0).getId();
        MiniHomeContactTest.tick(picker, "Ann", "Cid"); // Ann off, Cid on
        // Meanwhile Ann leaves the group, as the group's detail screen deletes her.
        DBMgr.getInstance().deleteContactData(DBMgr.getInstance().getContactDataList(family).get(0));
        picker.findViewById(R.id.right_btn_txt).performClick();
        // Saving is posted to the main looper, so it is idled before the database is read.
        ShadowLooper.idleMainLooper();

        ArrayList<String> saved = new ArrayList<>();
        DBMgr.getInstance().getContactDataList(family).forEach(member -> saved.add(member.getName()));
        // The order compared is the order in which getContactDataList returns the rows.
        assertEquals(Arrays.asList("Ben", "Cid"), saved);
    }

    @Test
    public void contactPickerRemovesTheMemberItUnticks() throws Exception {
        ContactListLoadActivity picker = familyPicker();
        long family = DBMgr.getInstance().getContactGroupDBConnector().getItems().get(0).getId();
        MiniHomeContactTest.tick(picker, "Ann"); // Ann off
        picker.findViewById(R.id.right_btn_txt).performClick();
        ShadowLooper.idleMainLooper();

        ArrayList<String> saved = new ArrayList<>();
        DBMgr.getInstance().getContactDataList(family).forEach(member -> saved.add(member.getName()));
        assertEquals(Arrays.asList("Ben"), saved);
    }

    @Test
    public void contactGroupDeleteGroupRemovesItAndClosesTheDetail() throws Exception {
        contactGroup("Family", 0, "Ann");
        contactGroup("Friends", 1, "Cid");
        ContactGroupManageActivity manage = start(ContactGroupManageActivity.class);
        ListView groups = manage.findViewById(R.id.list);
        TestSupport.waitFor(() -> groups.getAdapter() != null);

        row(groups, 0).performClick();
        MiniHomeContactDetailActivity detail = openNext(manage);
        // The pager is laid out before delete mode is entered, so the detail screen's pages exist.
        page(detail.findViewById(R.id.contact_viewpager));
        detail.findViewById(R.id.delete_img_btn).performClick(); // delete mode shows "delete group"
        detail.findViewById(R.id.delete_group_btn).performClick();
        confirmDelete(detail);
        // Deleting the group finishes the detail screen.
        assertTrue(detail.isFinishing());
        // The detail's result is handed back to the manage screen as if Android delivered it,
        // which makes the manage screen drop the group from its list.
        shadowOf(manage).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
        ShadowLooper.idleMainLooper();

        ArrayList<ContactGroupData> left = DBMgr.getInstance().getContactGroupDBConnector().getItems();
        assertEquals(1, left.size());
        assertEquals("Friends", left.get(0).getName());
        assertEquals(1, groups.getCount() - groups.getHeaderViewsCount());
        assertEquals("Friends", ((TextView) row(groups, 0).findViewById(R.id.title_txt)).getText().toString());
    }

    @Test
    public void contactGroupsAskForTheContactsPermissionWhileItIsDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_CONTACTS);
        // setup() runs create, start and resume, which is where the screen checks the permission
        // and starts the info screen.
        ActivityController<ContactGroupManageActivity> manage = Robolectric.buildActivity(ContactGroupManageActivity.class).setup();
        assertEquals(PermissionGrantInfoActivity.class.getName(),
                shadowOf(manage.get()).getNextStartedActivity().getComponent().getClassName());
        manage.destroy(); // its database listener, with no groups loaded, must not hear the next test's rows
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // The explicit intent names the screen as Android would when launching it. setup() brings
        // it to resumed, and idling runs what it posted while starting.
        T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Opens the screen that {@code from} started last. Its intent goes through a parcel, as it does between
     * Android's processes, so the screen gets copies of the groups in its extras, not the sender's objects.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openNext(Activity from) throws Exception {
        Parcel parcel = Parcel.obtain();
        shadowOf(from).getNextStartedActivity().writeToParcel(parcel, 0);
        // The read position is rewound so createFromParcel reads from the start of what was
        // written.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool once the copied intent has been read.
        parcel.recycle();
        // The test's class loader lets the app's Parcelable extras unmarshal when the screen reads
        // them.
        intent.setExtrasClassLoader(MiniHomeGroupsTest.class.getClassLoader());
        // The screen to open is taken from the started intent's component, so callers only name
        // the type they expect.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return next;
    }

    /**
     * Opens the contact picker of the group "Family", which holds the device's Ann and Ben, from the group's
     * detail screen; the device lists Ann, Ben and Cid.
     */
    private static ContactListLoadActivity familyPicker() throws Exception {
        // A fake contacts provider is registered under the contacts authority, so the picker reads
        // these three contacts as the device's list.
        MiniHomeContactTest.DeviceContacts device = Robolectric.setupContentProvider(
                MiniHomeContactTest.DeviceContacts.class, ContactsContract.AUTHORITY);
        device.addContact(1, "Ann", "010-1111-2222", false);
        device.addContact(2, "Ben", "010-3333-4444", false);
        device.addContact(3, "Cid", "010-5555-6666", false);
        ContactGroupData group = new ContactGroupData();
        group.setName("Family");
        long family = DBMgr.getInstance().addContactGroupData(group);
        ArrayList<ContactData> members = new ArrayList<>();
        for (String name : new String[]{"Ann", "Ben"}) { // the device's contacts 1 and 2
            ContactData member = new ContactData();
            member.setName(name);
            // The contact ids are 1 and 2, matching the device rows of Ann and Ben added above.
            member.setContactId(members.size() + 1);
            member.setRandomColor("#3F51B5");
            members.add(member);
        }
        DBMgr.getInstance().addContactDataList(family, members);
        ContactGroupManageActivity manage = start(ContactGroupManageActivity.class);
        ListView groups = manage.findViewById(R.id.list);
        TestSupport.waitFor(() -> groups.getAdapter() != null);
        // Family is the only group, so it is row 0.
        row(groups, 0).performClick();
        MiniHomeContactDetailActivity detail = openNext(manage);
        detail.findViewById(R.id.add_img_btn).performClick();
        return openNext(detail);
    }

    private static void makeGroup(AppGroupManageActivity manage, String name) {
        manage.findViewById(R.id.add_btn).performClick();
        // GroupAddActivity is the screen the add button started. Typing a name and pressing OK
        // saves the group.
        GroupAddActivity add = TestSupport.openNext(manage);
        ((EditText) add.findViewById(R.id.group_name_et_txt)).setText(name);
        add.findViewById(R.id.ok_btn).performClick();
        // Idling lets the new group reach the manage list before the next step.
        ShadowLooper.idleMainLooper();
    }

    /** Answers the delete dialog that {@code screen} opened with its confirm button. */
    private static void confirmDelete(Activity screen) {
        Intent dialog = shadowOf(screen).getNextStartedActivity();
        // This fails the test if the screen started anything other than the delete dialog.
        assertEquals(DeleteDialogActivityV2.class.getName(), dialog.getComponent().getClassName());
        // RESULT_OK with no data stands for the dialog's confirm button.
        shadowOf(screen).receiveResult(dialog, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    /** The group row at {@code position}, as the list binds it. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter bind a new view. The header offset makes position 0
        // the first group.
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    private static View appRow(ListView list, String packageName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by the package name of the adapter's item, not by their order,
            // which depends on the picker's sorting.
            if (packageName.equals(((AppData) list.getAdapter().getItem(i)).getPackageName())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        // A missing package fails the test with its name rather than a null pointer.
        throw new AssertionError("no row " + packageName);
    }

    /** The first page of a detail screen's pager, once it is laid out. */
    private static View page(ViewPager pager) {
        ShadowLooper.idleMainLooper();
        // Exact 1080 by 1920 specs give the pager a size, and a laid-out pager with a size creates
        // its pages as children.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        // This fails early if no page was created.
        assertTrue(pager.getChildCount() > 0);
        return pager.getChildAt(0);
    }

    private static long contactGroup(String name, int order, String... members) {
        ContactGroupData group = new ContactGroupData();
        group.setName(name);
        group.setOrderIndex(order);
        long id = DBMgr.getInstance().addContactGroupData(group);
        ArrayList<ContactData> contacts = new ArrayList<>();
        for (String member : members) {
            ContactData contact = new ContactData();
            contact.setName(member);
            // The contact id is built from the hash codes of the group and member names rather
            // than from a device contact row.
            contact.setContactId(name.hashCode() + member.hashCode());
            contact.setRandomColor("#3F51B5");
            contacts.add(contact);
        }
        // The members are stored under the new group's id, which is also returned to the caller.
        DBMgr.getInstance().addContactDataList(id, contacts);
        return id;
    }

    private static void installApp(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is added only if it is absent, so installing the same package twice adds no
        // second entry.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter makes the activity show up in queries for launchable apps.
        pm.addIntentFilterForActivity(main, launcher);
    }

    private static StatusBarNotification posted(String packageName) {
        // Each call builds a new notification object with id 1, no tag, an empty Notification, the
        // current user and the current time. The first test counts two of them for notes.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, new Notification(),
                Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
