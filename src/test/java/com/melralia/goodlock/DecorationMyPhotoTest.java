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

    private static DialogFragment dialog(Fragment parent, String tag) {
        Fragment f = parent.getChildFragmentManager().findFragmentByTag(tag);
        if (f == null) {
            f = parent.getParentFragmentManager().findFragmentByTag(tag);
        }
        return (DialogFragment) f;
    }

    /** Hands {@code from} the result of the screen it started last. */
    private static void answer(Activity from, int resultCode, Intent data) {
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, resultCode, data);
    }

    private static ArrayList<WallpaperDBData> myWallpapers() {
        return DBMgr.getInstance().getDBConnector().getWallpaperDBConnector()
                .getItemsWithRandomWallpaper("my_wallpaper", AppDataMgr.getInstance().getProfile().getMemberId());
    }

    @Test
    public void galleryPhotoIsCroppedIntoMyWallpapersAndItsFilterPicked() throws Exception {
        // a crop app on the device
        ComponentName cropper = new ComponentName("org.example.crop", "org.example.crop.CropActivity");
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        crop.addCategory(Intent.CATEGORY_DEFAULT);
        crop.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cropper);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cropper, crop);
        // the photo the gallery hands back
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        StoreTest.bindDownloadService();
        LockScreenDecorationActivity decoration = DecorationHubTest.openDecoration();
        Fragment wallpapers = DecorationWallpaperTest.fragmentOf(decoration, LDWallpaperFragment.class);
        wallpapers.getView().findViewById(R.id.tab2_layout).performClick();
        ShadowLooper.idleMainLooper();
        LDWallpaperTab2Fragment mine = DecorationWallpaperTest.fragmentOf(decoration, LDWallpaperTab2Fragment.class);
        int before = myWallpapers().size();
        mine.getView().findViewById(R.id.empty_btn).performClick();
        ShadowLooper.idleMainLooper();
        dialog(mine, "add_my_wallpaper").getView().findViewById(R.id.dm_gallery_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_PICK, shadowOf(decoration).peekNextStartedActivityForResult().intent.getAction());
        answer(decoration, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // the crop app writes its output where it is told
        Intent cropRequest = shadowOf(decoration).peekNextStartedActivityForResult().intent;
        assertEquals(cropper, cropRequest.getComponent());
        Uri output = cropRequest.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the app's file provider names the app's external files dir "external_files"
        assertTrue(output.getPath().startsWith("/external_files/"));
        File outputFile = new File(decoration.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        try (OutputStream out = new FileOutputStream(outputFile)) {
            Bitmap cropped = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
            cropped.eraseColor(Color.BLUE);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        answer(decoration, Activity.RESULT_OK, null);
        assertEquals(before + 1, myWallpapers().size());
        WallpaperDBData added = myWallpapers().get(myWallpapers().size() - 1);
        assertTrue(new File(added.getWallpaperImgPath()).length() > 0);

        // the new photo in the grid opens its filter screen
        GridView grid = mine.getView().findViewById(R.id.grid_view);
        TestSupport.waitFor(() -> DecorationWallpaperTest.items(grid).getCount() > 2);
        grid.performItemClick(null, 1, 0);
        MyWallpaperSelectFilterActivity filters = TestSupport.openNext(decoration);
        assertEquals(added.getId(), ((WallpaperDBData) filters.getIntent().getParcelableExtra("wallpaper")).getId());

        // pick the third filter, then apply the photo with it
        String picked = WallpaperUtils.getFilterList().get(2).getFilterType();
        RecyclerView list = filters.findViewById(R.id.filter_h_list);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        filters.findViewById(R.id.next_btn).performClick();
        WallpaperConfirmActivity confirm = TestSupport.openNext(filters);
        assertEquals(picked, confirm.getIntent().getStringExtra("filter_type"));
        confirm.findViewById(R.id.apply_btn).performClick();
        TestSupport.openNext(confirm);
        TestSupport.waitFor(() -> AppDataMgr.getInstance().getAppliedWallpaperId() == added.getId());
        assertEquals("my_wallpaper", AppDataMgr.getInstance().getAppliedWallpaperType());
        assertEquals(picked, SharedpreferenceUtils.getInstance().getStringValue("my_photo_filter_type"));
    }
}
