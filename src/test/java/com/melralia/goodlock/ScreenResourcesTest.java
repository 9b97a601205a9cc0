/*
 * Drives real activities under Robolectric to check that screens built from layouts and string
 * resources show the expected texts and react to taps. Tests reach each screen the way a user
 * would, mostly through TestSupport helpers that launch the lock screen and return the next
 * started activity, then assert on view state, result codes, shared preferences and database rows.
 * The permission tests share one pattern: deny sets the keyguard to restricted input mode and
 * refuses permissions, a tap opens PermissionRequestActivity, and allowOn checks its texts and
 * feeds a granted result back to it.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.data.MemoData;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.FragmentsClassesPagerAdapter;
import com.melralia.goodlock.fragment.PageManagementTab1Fragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeContactFragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.WidgetUtils;
import com.melralia.goodlock.view.SmartViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Screens that rest on their layouts and texts: the intro's Close, the permission request screens, slogan input, the
 * viewer select list.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenResourcesTest {

    @Test
    public void introCloseOnFirstAndLastPageEndsTheIntro() {
        TestSupport.grantAllPermissions();
        // Runs the same check with the pager on page 0 and on page 4.
        for (int page : new int[]{0, 4}) {
            // Reset before each pass because the first pass's Close leaves the flag true, as
            // asserted at the end of the loop.
            SharedpreferenceUtils.getInstance().setValue("is_see_first_run", Boolean.FALSE);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            InitialInfoActivity intro = TestSupport.openNext(splash);
            ((ViewPager) intro.findViewById(R.id.view_pager)).setCurrentItem(page);
            // Lets the pager's page change settle on the main looper before the tap.
            ShadowLooper.idleMainLooper();
            intro.findViewById(R.id.close_btn).performClick();
            assertTrue(intro.isFinishing());
            // From either page, Close must finish with RESULT_OK and record the intro as seen.
            assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
            assertTrue(SharedpreferenceUtils.getInstance().getBooleanValue("is_see_first_run"));
        }
    }

    @Test
    public void cameraRequestOpensFromTheFlashWhenCameraIsDenied() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        // The camera is refused only once the lock screen is up, so the refusal bears on the flash
        // tap alone.
        deny(Manifest.permission.CAMERA);
        lock.findViewById(R.id.quick_hub_4button_flash).performClick();
        // The next started activity is the request screen; allowOn checks its title against the
        // flash text and that Allow asks for CAMERA.
        allowOn(TestSupport.openNext(lock), R.string.request_permission_flash_txt, Manifest.permission.CAMERA);
    }

    @Test
    public void locationRequestOpensFromTheWeatherScreen() {
        // The weather summary is turned on before launch so the lock screen shows the weather view
        // tapped next.
        AppDataMgr.getInstance().setShowWeatherOnSloganArea(true);
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        lock.findViewById(R.id.weather_summary_view).performClick();
        WeatherSelectAreaActivity select = TestSupport.openNext(lock);
        // Location is refused only once the area select screen is open; its title's right control
        // is what opens the request.
        deny(Manifest.permission.ACCESS_FINE_LOCATION);
        select.findViewById(R.id.title_right_layout).performClick();
        allowOn(TestSupport.openNext(select), R.string.request_permission_location_txt,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void contactRequestOpensFromTheMiniHomeWhenContactsAreDenied() {
        TestSupport.grantAllPermissions();
        // Every permission except the two contact ones is granted, so the contact page shows its
        // request panel.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        // With the intro marked as seen, the splash's next activity is the lock screen.
        SharedpreferenceUtils.getInstance().setValue("is_see_first_run", Boolean.TRUE);
        GoodLockActivity lock = TestSupport.openNext(Robolectric.buildActivity(SplashActivity.class).setup().get());
        MiniHomeContactFragment page = MiniHomeTest.openPage(lock, MiniHomeContactFragment.class);
        View request = page.getView().findViewById(R.id.request_contact_permission_layout);
        assertTrue(request.isShown());
        // Called with no arguments, deny refuses nothing more and only sets the keyguard to
        // restricted input mode for the request screen.
        deny();
        request.performClick();
        // Of what Allow asks for, only WRITE_CONTACTS is checked.
        allowOn(TestSupport.openNext(lock), R.string.request_permission_contact_txt, Manifest.permission.WRITE_CONTACTS);
    }

    @Test
    public void sloganTypedForEachSloganWidgetShowsOnTheLockScreen() {
        String[] widgets = {"WidgetPhotoSloganFragment", "WidgetNoPhotoSloganFragment"};
        for (String name : widgets) {   // as the store's download puts them on the device
            // The current row count is passed as the new widget's second argument, e.g. 0 for the
            // first widget and 1 for the second if the table was empty.
            WidgetData data = new WidgetData(name, DBMgr.getInstance().getWidgetDBConnector().getItems().size(), true);
            data.setClassName(name);
            // Gives each stored widget its default option text, which later holds the slogan under
            // the "slogan" key.
            data.setOption(WidgetUtils.getWidgetOption(data));
            DBMgr.getInstance().getWidgetDBConnector().addItem(data);
        }
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        lock.findViewById(R.id.wallpaper_thumb_layout).performClick();
        LockScreenDecorationActivity decoration = TestSupport.openNext(lock);
        // Opening the second tab adds a PageManagementTab1Fragment, whose list shows the stored
        // widgets.
        decoration.findViewById(R.id.tab_2_layout).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = fragment(decoration, PageManagementTab1Fragment.class).getView().findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null); // the widget list loads on a background thread

        for (String name : widgets) {
            String slogan = "Slogan of " + name;
            // getView builds a fresh row for the widget's adapter position, so the click works
            // without the ListView having laid out its children.
            list.getAdapter().getView(indexOf(list, name), null, list).findViewById(R.id.thumbnail_layout).performClick();
            WidgetOptionSettingActivity option = TestSupport.openNext(decoration);
            option.findViewById(R.id.slogan_layout).performClick();
            ShadowLooper.idleMainLooper();
            // The slogan dialog is found by its fragment tag, the same tag for both slogan
            // widgets.
            View input = ((androidx.fragment.app.DialogFragment) option.getSupportFragmentManager()
                    .findFragmentByTag("input_slogan_of_photo_slogan_widget")).getView();
            ((EditText) input.findViewById(R.id.dm_slogan_et_txt)).setText(slogan);
            input.findViewById(R.id.save_btn_txt).performClick();
            // The title's right button leaves the option screen; the stored option and the lock
            // screen are then both checked.
            option.findViewById(R.id.title_right_btn_txt).performClick();

            // Scans every stored row because both widgets share one table; only rows with this
            // class name are compared.
            for (WidgetData saved : DBMgr.getInstance().getWidgetDBConnector().getItems()) {
                if (name.equals(saved.getClassName())) {
                    assertEquals(slogan, WidgetUtils.getCurrentStringValue(saved.getOption(), "slogan"));
                }
            }
            // The lock screen must show the new slogan on the page whose fragment is this widget.
            assertEquals(slogan, lockScreenSlogan(lock, name));
        }
    }

    @Test
    public void viewerSelectListsMemosAndSavesTheTickedOnes() {
        // Nothing in the program opens the viewer select screen, so it is opened by intent.
        MemoData first = new MemoData();
        first.setTitle("Groceries");
        MemoData second = new MemoData();
        second.setTitle("Dentist");
        DBMgr.getInstance().getDBConnector().getMemoDBConnector().addItem(first);
        DBMgr.getInstance().getDBConnector().getMemoDBConnector().addItem(second);

        // Built from an explicit intent with no extras.
        GoodLockViewerSelectActivity select = Robolectric.buildActivity(GoodLockViewerSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodLockViewerSelectActivity.class)).setup().get();
        ListView list = select.findViewById(R.id.list);
        // The adapter may be set late, so the test polls for it and then lays out the window so
        // the rows exist as list children.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        TestSupport.layOut(select.getWindow().getDecorView());

        for (MemoData memo : new MemoData[]{first, second}) { // both listed: tick each
            View row = null;
            // Only laid-out rows are children, so both memos must fit on the screen; a row is
            // matched by its title text.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.title_txt);
                if (title != null && memo.getTitle().contentEquals(title.getText())) {
                    row = list.getChildAt(i);
                }
            }
            // The memo's title is the failure message when its row is missing.
            assertNotNull(memo.getTitle(), row);
            row.findViewById(R.id.check_box).performClick();
        }
        // The title's first right button saves the ticked memos and closes the screen.
        select.findViewById(R.id.title_right_1_btn_txt).performClick();

        assertTrue(select.isFinishing());
        for (MemoData memo : new MemoData[]{first, second}) {
            // Each ticked memo must now have a viewer row under the "memo" key and its id.
            assertNotNull(DBMgr.getInstance().getDBConnector().getViewerDBConnector().getItem("memo", memo.getId()));
        }
    }

    /** Turns the screen lock on (the request screens open over a locked keyguard) and refuses the permissions. */
    private static void deny(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        shadowOf(app).denyPermissions(permissions);
    }

    /** The request screen shows its texts; Allow asks the system, and a granted answer closes it with RESULT_OK. */
    private static void allowOn(PermissionRequestActivity screen, int title, String permission) {
        assertEquals(screen.getString(title), ((TextView) screen.findViewById(R.id.title_txt)).getText().toString());
        for (int id : new int[]{R.id.premission_txt1, R.id.premission_txt2, R.id.premission_txt3}) {
            // The three explanation texts only need to be non-empty; their wording is not checked.
            assertTrue(((TextView) screen.findViewById(id)).length() > 0);
        }
        screen.findViewById(R.id.premission_accept_btn).performClick();
        // Gives the Allow tap 300 ms of main looper time before the last permission request is
        // read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(permission));
        // The test plays the system's part: it grants what was asked and calls
        // onRequestPermissionsResult with every entry granted and the request's own code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /**
     * Pages through the central pager until a page's fragment has the widget's simple class name
     * and returns that page's slogan text. Each page is made current and the looper idled before
     * getFragment is read, null fragments are skipped, and no match fails the test.
     */
    private static String lockScreenSlogan(GoodLockActivity lock, String widget) {
        SmartViewPager pager = lock.findViewById(R.id.fragment_composite_central_pager);
        FragmentsClassesPagerAdapter adapter = (FragmentsClassesPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            pager.setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            Fragment page = adapter.getFragment(i);
            if (page != null && widget.equals(page.getClass().getSimpleName())) {
                return ((TextView) page.getView().findViewById(R.id.slogan_txt)).getText().toString();
            }
        }
        throw new AssertionError(widget + " not on the lock screen");
    }

    /**
     * Returns the adapter position of the first WidgetData with the given class name; other item
     * types are skipped, and no match fails the test.
     */
    private static int indexOf(ListView list, String className) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof WidgetData && className.equals(((WidgetData) item).getClassName())) {
                return i;
            }
        }
        throw new AssertionError(className + " not listed");
    }

    /**
     * Returns the activity's first fragment that is an instance of type, subclasses included, or
     * fails the test.
     */
    private static <T> T fragment(LockScreenDecorationActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
