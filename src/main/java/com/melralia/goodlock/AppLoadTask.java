/*
 * Builds the app list off the UI thread from the package manager's launcher activities. It marks
 * the apps already in the activity's groupApps and sorts the list with the activity's
 * labelComparator. Then, on the UI thread, it appends the result to appItems and calls
 * setupAdapter.
 */
package com.melralia.goodlock;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.melralia.goodlock.data.AppData;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the installed launcher apps for ApplicationListActivityV2, sorted by label. The apps the
 * group already holds come checked and marked as already added.
 */
class AppLoadTask extends AsyncTask<Void, Void, ArrayList<AppData>> {
    private final ApplicationListActivityV2 mActivity;

    AppLoadTask(ApplicationListActivityV2 activity) {
        mActivity = activity;
    }

    @Override
    protected ArrayList<AppData> doInBackground(Void... params) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        ArrayList<AppData> apps = new ArrayList<AppData>();
        for (ResolveInfo info : mActivity.packageManager.queryIntentActivities(launchIntent, 0)) {
            AppData app = new AppData();
            app.setAppName(String.valueOf(info.loadLabel(mActivity.packageManager)));
            app.setPackageName(info.activityInfo.packageName);
            app.setClassName(info.activityInfo.name);
            // Whether an app counts as already in the group depends on AppData's equality, since
            // contains compares with equals.
            if (mActivity.groupApps.contains(app)) {
                app.setChecked(true);
                app.setAleadyAdded(true);
            }
            apps.add(app);
        }
        Collections.sort(apps, mActivity.labelComparator);
        return apps;
    }

    @Override
    protected void onPostExecute(ArrayList<AppData> apps) {
        // addAll appends to whatever appItems already holds, and setupAdapter runs only after the
        // list is filled.
        mActivity.appItems.addAll(apps);
        mActivity.setupAdapter();
    }
}
