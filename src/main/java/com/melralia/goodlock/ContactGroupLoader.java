package com.melralia.goodlock;

import android.os.AsyncTask;

import com.melralia.goodlock.data.ContactGroupData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

/**
 * Reads the contact groups with their members off the UI thread, works out each group's member
 * summary (the contacts that have a photo), then hands them to ContactGroupManageActivity.
 */
class ContactGroupLoader extends AsyncTask<Void, Void, ArrayList<ContactGroupData>> {
    private static final String TAG = ContactGroupLoader.class.getSimpleName();

    private final ContactGroupManageActivity mActivity;

    ContactGroupLoader(ContactGroupManageActivity activity) {
        mActivity = activity;
    }

    @Override
    protected ArrayList<ContactGroupData> doInBackground(Void... params) {
        ArrayList<ContactGroupData> groups = DBMgr.getInstance().getContactGroupDBConnector().getItems();
        for (ContactGroupData group : groups) {
            group.setContactIdsWithPhoto(Utils.getContactIdsWithPhoto(mActivity, group.getContactDataList()));
        }
        return groups;
    }

    @Override
    protected void onPostExecute(ArrayList<ContactGroupData> groups) {
        Logger.d(TAG, "loaded groups: " + groups.size());
        mActivity.groups = groups;
        mActivity.setupAdapter();
        mActivity.updateSelectedInfo();
    }
}
