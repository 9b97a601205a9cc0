package com.melralia.goodlock;

import android.os.AsyncTask;

import com.melralia.goodlock.data.AppGroupData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

/**
 * Reads the app groups (each with its apps and the badge count summed from the app table) off the
 * UI thread, then hands them to AppGroupManageActivity and builds its list.
 */
class GroupLoadTask extends AsyncTask<Void, Void, ArrayList<AppGroupData>> {
    private static final String TAG = GroupLoadTask.class.getSimpleName();

    private final AppGroupManageActivity mActivity;

    GroupLoadTask(AppGroupManageActivity activity) {
        mActivity = activity;
    }

    @Override
    protected ArrayList<AppGroupData> doInBackground(Void... params) {
        return DBMgr.getInstance().getAppGroupList();
    }

    @Override
    protected void onPostExecute(ArrayList<AppGroupData> groups) {
        Logger.d(TAG, "loaded groups: " + groups.size());
        mActivity.groups = groups;
        mActivity.setupAdapter();
        mActivity.updateSelectCount();
    }
}
