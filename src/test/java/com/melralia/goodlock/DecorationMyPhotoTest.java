/*
 * Adds a "my photo" from the gallery through a crop app, then opens its filter screen and applies
 * it with the third filter. The static helpers are shared with the camera and server tests. They
 * fake camera or crop apps in the package manager, write a picture where a request's EXTRA_OUTPUT
 * points, answer the oldest queued result request and walk to the add dialog. myWallpapers reads
 * the my_wallpaper rows for the current profile, which gives the before-and-after counts.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.store.LDWallpaperFragment;
import com.melralia.goodlock.store.LDWallpaperTab2Fragment;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.store.MyWallpaperSelectFilterActivity;
import com.melralia.goodlock.store.WallpaperConfirmActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.WallpaperUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** My photos: add one from the gallery with the crop app, then pick its filter. */
@RunWith(RobolectricTestRunner.class)
public class DecorationMyPhotoTest {

    /**
     * Looks for the tagged dialog in the fragment's child manager first, then in its parent's. It
     * returns null if neither holds the dialog, and the caller then fails when it reads the view.
     */
    private static DialogFragment dialog(Fragment parent, String tag) {
        Fragment f = parent.getChildFragmentManager().findFragmentByTag(tag);
        if (f == null) {
            f = parent.getParentFragmentManager().findFragmentByTag(tag);
        }
        return (DialogFragment) f;
    }

    /** Hands {@code from} the result of the screen it started last. */
    static void answer(Activity from, int resultCode, Intent data) {
        // getNextStartedActivityForResult takes the queued request off the queue, so each call
        // answers one request, and the next peek sees whatever the result started.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, resultCode, data);
    }

    /**
     * The current profile's member id picks the rows, so after a login this returns that member's
     * my_wallpaper rows.
     */
    static ArrayList<WallpaperDBData> myWallpapers() {
        return DBMgr.getInstance().getDBConnector().getWallpaperDBConnector()
                .getItemsWithRandomWallpaper("my_wallpaper", AppDataMgr.getInstance().getProfile().getMemberId());
    }

    /** Puts an app on the device that handles {@code action}: a crop app (on images) or a camera. */
    static ComponentName installApp(String action, boolean images) throws Exception {
        // The package name depends on the images flag, so a camera and a crop app can both be
        // installed without sharing a component.
        ComponentName app = new ComponentName(images ? "org.example.crop" : "org.example.camera", "org.example.Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (images) {
            filter.addDataType("image/*");
        }
        // The activity is registered first and its filter added next, so an intent with that
        // action can be resolved to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
        return app;
    }

    /** Writes a picture where the camera or crop app was told to (the app's provider names its external files "external_files"). */
    static void writePictureTo(Activity activity, Intent request) throws Exception {
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().startsWith("/external_files/"));
        // The part of the URI path after "/external_files/" is mapped into
        // getExternalFilesDir(null). For example, "/external_files/a.jpg" becomes the file a.jpg
        // in that folder.
        File file = new File(activity.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            // A 90×160 bitmap filled blue and written as a JPEG at quality 90. The file therefore
            // has content, which later size checks can rely on.
            Bitmap picture = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Decoration screen → wallpaper tab → my photos → "add", then the given choice of the add dialog. */
    static LDWallpaperTab2Fragment addMyPhoto(LockScreenDecorationActivity decoration, int choice) {
        Fragment wallpapers = DecorationWallpaperTest.fragmentOf(decoration, LDWallpaperFragment.class);
        wallpapers.getView().findViewById(R.id.tab2_layout).performClick();
        ShadowLooper.idleMainLooper();
        LDWallpaperTab2Fragment mine = DecorationWallpaperTest.fragmentOf(decoration, LDWallpaperTab2Fragment.class);
        // With no photos yet, the tab's empty-state button opens the add dialog.
        mine.getView().findViewById(R.id.empty_btn).performClick();
        ShadowLooper.idleMainLooper();
        // choice is the id of a row in the add dialog, for example dm_gallery_layout or
        // dm_camera_layout.
        dialog(mine, "add_my_wallpaper").getView().findViewById(choice).performClick();
        ShadowLooper.idleMainLooper();
        return mine;
    }

    @Test
    public void galleryPhotoIsCroppedIntoMyWallpapersAndItsFilterPicked() throws Exception {
        ComponentName cropper = installApp("com.android.camera.action.CROP", true);
        // the photo the gallery hands back
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        StoreTest.bindDownloadService();
        LockScreenDecorationActivity decoration = DecorationHubTest.openDecoration();
        int before = myWallpapers().size();
        LDWallpaperTab2Fragment mine = addMyPhoto(decoration, R.id.dm_gallery_layout);
        assertEquals(Intent.ACTION_PICK, shadowOf(decoration).peekNextStartedActivityForResult().intent.getAction());
        answer(decoration, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // the crop app writes its output where it is told
        Intent cropRequest = shadowOf(decoration).peekNextStartedActivityForResult().intent;
        assertEquals(cropper, cropRequest.getComponent());
        writePictureTo(decoration, cropRequest);
        answer(decoration, Activity.RESULT_OK, null);
        assertEquals(before + 1, myWallpapers().size());
        // The newest row is taken as the last one in the list.
        WallpaperDBData added = myWallpapers().get(myWallpapers().size() - 1);
        assertTrue(new File(added.getWallpaperImgPath()).length() > 0);

        // the new photo in the grid opens its filter screen
        GridView grid = mine.getView().findViewById(R.id.grid_view);
        // More than two items means at least the photo sits between the grid's other two cells.
        // Position 1 is then that photo.
        TestSupport.waitFor(() -> DecorationWallpaperTest.items(grid).getCount() > 2);
        grid.performItemClick(null, 1, 0);
        MyWallpaperSelectFilterActivity filters = TestSupport.openNext(decoration);
        assertEquals(added.getId(), ((WallpaperDBData) filters.getIntent().getParcelableExtra("wallpaper")).getId());

        // pick the third filter, then apply the photo with it
        String picked = WallpaperUtils.getFilterList().get(2).getFilterType();
        RecyclerView list = filters.findViewById(R.id.filter_h_list);
        // findViewHolderForAdapterPosition returns only holders that are laid out, so position 2
        // must be on screen.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        filters.findViewById(R.id.next_btn).performClick();
        WallpaperConfirmActivity confirm = TestSupport.openNext(filters);
        assertEquals(picked, confirm.getIntent().getStringExtra("filter_type"));
        confirm.findViewById(R.id.apply_btn).performClick();
        TestSupport.openNext(confirm);
        // Waits until the applied wallpaper id is the new photo's. The type and the stored filter
        // are checked after that.
        TestSupport.waitFor(() -> AppDataMgr.getInstance().getAppliedWallpaperId() == added.getId());
        assertEquals("my_wallpaper", AppDataMgr.getInstance().getAppliedWallpaperType());
        assertEquals(picked, SharedpreferenceUtils.getInstance().getStringValue("my_photo_filter_type"));
    }
}
