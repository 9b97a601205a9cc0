/*
 * Makes sure the default wallpaper exists in the database for the logged-in member and applies it.
 * checkWallpaper looks up the default wallpaper row and inserts one if it is absent. It then
 * starts an AsyncTask that renders the image files, records their paths in preferences and
 * AppDataMgr, and finally broadcasts "changed_wallpaper". cancelAsync cancels that task.
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.DBMgr;

public class InitialWallpaper {
    private static final String TAG = InitialWallpaper.class.getSimpleName();


    private Context context;
    /**
     * Holds the latest task so cancelAsync can cancel it; only applyWallpaper assigns it.
     */
    private AsyncTask<Void, Void, Void> wallpaperTask;

    public InitialWallpaper(Context context) {
        this.context = context;
    }

    private void applyWallpaper(WallpaperDBData wallpaperDBData) {
        wallpaperTask = new AsyncTask<Void, Void, Void>() {
            boolean isSuccess = true;
            @Override
            protected Void doInBackground(Void... voids) {
                // The result is expected to hold two paths. Preferences and applied-state flags
                // are written only when both index 0 and index 1 are non-empty; otherwise nothing
                // is stored.
                String[] path = WallpaperUtils.createWallpaperAppliedFilterAndApplyHomescreen(context, wallpaperDBData, "none", false, false);

                if (!TextUtils.isEmpty(path[0]) && !TextUtils.isEmpty(path[1])) {
                    SharedpreferenceUtils.getInstance().setValue("my_photo_file", path[0]);
                    SharedpreferenceUtils.getInstance().setValue("my_photo_blur_file", path[1]);
                    SharedpreferenceUtils.getInstance().setValue("my_photo_filter_type", "none");
                    AppDataMgr.getInstance().setAppliedWallpaperType("wallpaper");
                    AppDataMgr.getInstance().setAppliedWallpaperId(wallpaperDBData.getId());
                    AppDataMgr.getInstance().setAppliedHomeScreen(false);
                    AppDataMgr.getInstance().setAppliedClearInHomeScreen(false);
                    AppDataMgr.getInstance().setDefaultWallpaper(true);
                } else {
                    isSuccess = false;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Logger.d(TAG, "xyz onPostExecute()");
                // The broadcast is sent whether or not rendering produced both paths.
                BroadcastUtils.sendBroadcast(context, "changed_wallpaper");
            }
        };

        wallpaperTask.execute();
    }

    public void cancelAsync() {
        wallpaperTask.cancel(true);
    }

    public void checkWallpaper() {
        long memberID = AppDataMgr.getInstance().getLoginMemberId();
        WallpaperDBData wallpaperDBData = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().getItem("wallpaper", WallpaperUtils.getDefaultWallpaperId(), memberID);

        // No row for this member and default id yet, so one is built, inserted and then applied
        // like an existing row.
        if (wallpaperDBData == null) {
            wallpaperDBData = new WallpaperDBData();
            wallpaperDBData.setType("wallpaper");
            wallpaperDBData.setWallpaperId(WallpaperUtils.getDefaultWallpaperId());
            wallpaperDBData.setWallpaperImgUrl("drawable://2131231166");
            wallpaperDBData.setDefaultOffer(true);
            wallpaperDBData.setMemberId(memberID);
            DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().addItem(wallpaperDBData);
        }

        applyWallpaper(wallpaperDBData);

        // These calls run as soon as execute returns, before the background work finishes. On
        // success the task sets the same type and id again.
        AppDataMgr.getInstance().setAppliedWallpaperType(wallpaperDBData.getType());
        AppDataMgr.getInstance().setAppliedWallpaperId(wallpaperDBData.getId());
    }
}
