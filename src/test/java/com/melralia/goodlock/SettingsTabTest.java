/*
 * Drives the lock screen's settings tab through Robolectric and checks the results of each tap.
 * Every test opens the tab from the lock screen's bottom settings button. It then taps views and
 * checks either the intent that was started or the values stored in AppDataMgr and
 * SharedpreferenceUtils. The photo test first registers a capture activity and a crop activity
 * with the shadow package manager, so intents for those actions resolve to them. It then plays
 * those apps by writing JPEG files at the URIs the intents name and sending RESULT_OK back.
 * Helpers map a URI to a local File, find the settings fragment, and reach a dialog's views by its
 * tag after idling the main looper.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melralia.goodlock.fragment.LDSettingFragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.SharedpreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Settings: the decoration screen's settings tab (profile photo, slogan, menu grid) and the detail settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * Covers the detail settings screen, reached through item 0 of the settings grid: the
     * notification label, the direct call toggle with its dialog and permission request, and the
     * quick-menu and widget rows.
     */
    @Test
    public void detailSettingsNotificationDirectCallQuickMenuAndWidgetTab() {
        LockScreenDecorationActivity decoration = openSettingsTab();
        ((GridView) decoration.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        // The grid tap just above started the detail screen, and openNext hands it back as that
        // activity type.
        DetailSettingActivity detail = TestSupport.openNext(decoration);

        // notification channel: shown on, opens the system page of the channel, shows off once turned off there
        TextView notification = detail.findViewById(R.id.notification_on_off_txt);
        assertEquals(detail.getString(R.string.toggle_on_txt), notification.getText().toString());
        notification.performClick();
        // The intent must open the system page for the channel whose id is common.
        Intent system = shadowOf(detail).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals("common", system.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        // Turning notifications off on the shadow notification manager does what the user would do
        // on that system page.
        shadowOf((NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // performPause and performResume are called by reflection so the activity resumes again
        // without being rebuilt. The assertion below shows the label is refreshed on resume. The
        // (boolean, String) signature must match the hidden method of the SDK level the test runs
        // on, or the call throws.
        ReflectionHelpers.callInstanceMethod(detail, "performPause");
        ReflectionHelpers.callInstanceMethod(detail, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "test"));
        assertEquals(detail.getString(R.string.toggle_off_txt), notification.getText().toString());

        // direct call: confirm, then the phone permission is asked; granted, it turns on; a second tap turns it off
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.call_directly_toggle_btn).performClick();
        // dialogView idles the looper so the dialog tagged directly_call_off has been added, and
        // the child at index 1 of its button row confirms.
        ViewGroup buttons = dialogView(detail.getSupportFragmentManager(), "directly_call_off").findViewById(R.id.button_container_layout);
        buttons.getChildAt(1).performClick();
        // Advancing the clock 250 ms runs tasks posted with up to that delay, so the permission
        // request that follows the confirm has been recorded by then.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Both the shadow app's permission state and the result array report the grant, so the
        // callback sees it whichever one it reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(AppDataMgr.getInstance().isEnablleCallDirectly());
        // The second tap gets no dialog answer, so turning the option off is expected to take
        // effect at once.
        detail.findViewById(R.id.call_directly_toggle_btn).performClick();
        assertFalse(AppDataMgr.getInstance().isEnablleCallDirectly());

        // getNextStartedActivity removes the intent it returns, so the read after the widget tap
        // sees only that tap's screen.
        detail.findViewById(R.id.quick_menu_edit_layout).performClick();
        assertEquals(QuickMenuManageActivityV2.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.widget_setting_layout).performClick();
        Intent widgetTab = shadowOf(detail).getNextStartedActivity();
        assertEquals(LockScreenDecorationActivity.class.getName(), widgetTab.getComponent().getClassName());
        // The widget row reopens the decoration screen with tab_index_for_decore set to 1. The
        // default of -1 makes a missing extra fail the check.
        assertEquals(1, widgetTab.getIntExtra("tab_index_for_decore", -1));
    }

    /**
     * Sets the profile photo twice, first with the camera and then from the gallery, and each run
     * ends in the crop step.
     */
    @Test
    public void profilePhotoByCameraThenByGalleryWithCrop() throws IOException {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ComponentName crop = new ComponentName("com.example.camera", "com.example.camera.Crop");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(camera);
        // Implicit activity intents carry CATEGORY_DEFAULT when they are resolved, so a filter
        // without that category would not match.
        IntentFilter captureFilter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captureFilter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, captureFilter);
        packages.addActivityIfNotPresent(crop);
        IntentFilter cropFilter = new IntentFilter("com.android.camera.action.CROP");
        cropFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // addDataType declares a checked exception. A malformed type would surface as an
        // AssertionError.
        try {
            cropFilter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        packages.addIntentFilterForActivity(crop, cropFilter);

        LockScreenDecorationActivity decoration = openSettingsTab();
        LDSettingFragment settings = settingFragment(decoration);

        // camera: it writes the photo where asked, then the crop writes the square into the profile file
        settings.getView().findViewById(R.id.profile_img_layout).performClick();
        dialogView(settings.getChildFragmentManager(), "add_my_wallpaper").findViewById(R.id.dm_camera_layout).performClick();
        // An intent started for a result is recorded on the host activity's shadow even when a
        // fragment started it.
        Intent capture = shadowOf(decoration).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A 400-pixel square is written at EXTRA_OUTPUT, as a camera would do. The RESULT_OK with
        // null data then leaves the app to read that file.
        writeImage(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 400);
        shadowOf(decoration).receiveResult(capture, Activity.RESULT_OK, null);
        // crop answers the crop intent the app starts next and returns the path of the file it
        // wrote. That path must become the profile path.
        String profile = crop(decoration, crop);
        assertEquals(profile, AppDataMgr.getInstance().getProfile().getProfilePath());

        // gallery: the picked image is copied, cropped into the profile file
        AppDataMgr.getInstance().getProfile().setProfilePath("");
        settings.getView().findViewById(R.id.profile_img_layout).performClick();
        dialogView(settings.getChildFragmentManager(), "add_my_wallpaper").findViewById(R.id.dm_gallery_layout).performClick();
        Intent pick = shadowOf(decoration).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image is a 300-pixel file in the app's files dir, returned as a file URI in
        // the result data, so each stage's image differs in size.
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
        writeImage(Uri.fromFile(picked), 300);
        shadowOf(decoration).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(crop(decoration, crop), AppDataMgr.getInstance().getProfile().getProfilePath());
    }

    @Test
    public void sloganAndMenuGridWithStoreBadge() {
        LockScreenDecorationActivity decoration = openSettingsTab();
        // The slogan label opens the input screen. OK there saves the text straight into
        // AppDataMgr.
        decoration.findViewById(R.id.slogan_txt).performClick();
        InputSloganActivity input = TestSupport.openNext(decoration);
        ((EditText) input.findViewById(R.id.slogan_edit_txt)).setText("Carpe diem");
        input.findViewById(R.id.ok_btn).performClick();
        assertEquals("Carpe diem", AppDataMgr.getInstance().getSlogan());
        // The input screen was started for a result. Sending RESULT_OK back to the decoration
        // screen is what lets the tab redraw its slogan label.
        shadowOf(decoration).receiveResult(shadowOf(decoration).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The check uses contains, so any text the label puts around the slogan does not fail it.
        assertTrue(((TextView) decoration.findViewById(R.id.slogan_txt)).getText().toString().contains("Carpe diem"));

        GridView menu = decoration.findViewById(R.id.grid_view);
        // Item 3 shows its badge before the first tap. The tap starts StoreActivity and stores
        // is_new_store_menu_click as true.
        assertEquals(View.VISIBLE, menu.getAdapter().getView(3, null, menu).findViewById(R.id.badge_img).getVisibility());
        menu.performItemClick(null, 3, 0);
        assertEquals(com.melralia.goodlock.store.StoreActivity.class.getName(), shadowOf(decoration).getNextStartedActivity().getComponent().getClassName());
        // A new view is taken from the adapter, so the hidden badge comes from the stored state
        // and not from a view the tap changed.
        assertEquals(View.GONE, menu.getAdapter().getView(3, null, menu).findViewById(R.id.badge_img).getVisibility());
        assertTrue(SharedpreferenceUtils.getInstance().getBooleanValue("is_new_store_menu_click"));
        // Item 1 is read as started for a result and item 2 as a plain start, each matching how
        // the assertion expects it to be launched.
        menu.performItemClick(null, 1, 0);
        assertEquals(KnockSettingActivity.class.getName(), shadowOf(decoration).getNextStartedActivityForResult().intent.getComponent().getClassName());
        menu.performItemClick(null, 2, 0);
        assertEquals(GoodLockViewerManageActivity.class.getName(), shadowOf(decoration).getNextStartedActivity().getComponent().getClassName());
    }

    /** Plays the crop app: writes a square image into the output it was given; returns the file's path. */
    private static String crop(LockScreenDecorationActivity decoration, ComponentName crop) throws IOException {
        Intent cropIntent = shadowOf(decoration).getNextStartedActivityForResult().intent;
        // The crop intent must name the registered crop activity itself as its component.
        assertEquals(crop, cropIntent.getComponent());
        Uri output = cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop's output is a 90-pixel square, smaller than both inputs.
        writeImage(output, 90);
        shadowOf(decoration).receiveResult(cropIntent, Activity.RESULT_OK, null);
        // Idling lets any work the app posts after the result finish before the caller checks the
        // profile path.
        ShadowLooper.idleMainLooper();
        // The path is resolved from the output URI through fileOf, so it points at whatever
        // storage the app named.
        return fileOf(output).getAbsolutePath();
    }

    /** Writes an image where another app is told to (a file, or this app's FileProvider's file). */
    private static void writeImage(Uri uri, int side) throws IOException {
        // The image is side by side pixels, which lets each step's file be told apart by size.
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(fileOf(uri))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static File fileOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Context app = RuntimeEnvironment.getApplication();
        String root = uri.getPathSegments().get(0);
        File dir = "external_files".equals(root) ? app.getExternalFilesDir(null)
                : "cache".equals(root) ? app.getCacheDir() : app.getFilesDir();
        return new File(dir, uri.getPath().substring(root.length() + 2));
    }

    /**
     * Callers look up the grid and the settings fragment right after this, so the decoration
     * screen is expected to open on its settings tab.
     */
    private static LockScreenDecorationActivity openSettingsTab() {
        GoodLockActivity lock = TestSupport.launchToLockScreen();
        lock.findViewById(R.id.bottom_setting_img_btn).performClick();
        return TestSupport.openNext(lock);
    }

    /**
     * Searches only the activity's own fragments, not child fragments. The first LDSettingFragment
     * found is returned, and finding none fails the test.
     */
    private static LDSettingFragment settingFragment(LockScreenDecorationActivity decoration) {
        for (Fragment fragment : decoration.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LDSettingFragment) {
                return (LDSettingFragment) fragment;
            }
        }
        throw new AssertionError("no settings tab");
    }

    /**
     * Idles the main looper first, because a dialog fragment shown with a commit is added only
     * when the looper runs. Returns the dialog window's decor view so controls inside the dialog
     * layout can be found by id.
     */
    private static View dialogView(FragmentManager manager, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }
}
