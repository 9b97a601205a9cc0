/*
 * Runs on a background thread: it asks the package manager for every activity that answers the
 * launcher intent and builds one AppLockInfo per package, with its lock state taken from the map
 * AppLockUtil returns. The finished list goes back on the UI thread. There onPostExecute stores it
 * in the activity's appItems field and then calls setupAppList, so the field is set before that
 * method runs.
 */
package com.melralia.goodlock.appLock;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.melralia.goodlock.data.AppLockInfo;
import com.melralia.goodlock.util.AppLockUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Loads the launcher apps with their lock state into LockSettingActivity's list.
 */
class ListLoadTask extends AsyncTask<Void, Void, ArrayList<AppLockInfo>> {

    /**
     * The activity that both supplies the package manager and receives the result.
     */
    private final LockSettingActivity activity;

    ListLoadTask(LockSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<AppLockInfo> doInBackground(Void... params) {
        PackageManager pm = activity.getPackageManager();
        HashMap<String, Boolean> lockedMap = AppLockUtil.getInstance().getAppLockPackages();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppLockInfo> items = new ArrayList<>();
        HashSet<String> added = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            ApplicationInfo appInfo = info.activityInfo.applicationInfo;
            // An app can have several launcher activities, so HashSet.add returning false skips a
            // package that was already added. The app's own package never enters the list.
            if (appInfo.packageName.equals(activity.getPackageName()) || !added.add(appInfo.packageName)) {
                continue;
            }
            // Apps without FLAG_SYSTEM count as user apps.
            boolean isApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
            // A package that is missing from the lock map reads as null, and Boolean.TRUE.equals
            // turns that into false (unlocked) rather than throwing.
            items.add(new AppLockInfo(appInfo.packageName, isApp, Boolean.TRUE.equals(lockedMap.get(appInfo.packageName))));
        }
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList<AppLockInfo> items) {
        activity.appItems = items;
        activity.setupAppList();
    }
}
