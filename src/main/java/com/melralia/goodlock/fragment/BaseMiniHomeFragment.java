/*
 * Base for mini-home fragments that ties listener registration to the fragment lifecycle. onCreate
 * finishes the base setup, then registers a receiver, a database listener and a shared-preference
 * listener, and onDestroy removes them in that same order after the base teardown. Only the
 * shared-preference listener is wired here; the receiver and database hooks, and all change and
 * dialog callbacks, are empty so subclasses override just the ones they need.
 */
package com.melralia.goodlock.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.util.SharedpreferenceUtils;

import java.util.ArrayList;

public class BaseMiniHomeFragment extends BaseFragment implements BaseDBConnector.OnDBChangeListener, SharedpreferenceUtils.OnSharedChangeListener {
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        unregisterDBListener();
        unregisterSharedChangeListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
        registerDBListener();
        registerSharedChangeListener();
    }

    /**
     * Empty hook paired with unregisterReceiver; subclasses that override one override the other
     * so each registration is undone.
     */
    protected void registerReceiver() {

    }

    protected void unregisterReceiver() {

    }

    private void registerSharedChangeListener() {
        // Registers with the SharedpreferenceUtils singleton so preference changes reach
        // onChanged(String, Object) below.
        SharedpreferenceUtils.getInstance().addListener(this);
    }

    private void unregisterSharedChangeListener() {
        SharedpreferenceUtils.getInstance().removeListener(this);
    }

    /**
     * Empty hook; subclasses add themselves to a database connector here and remove themselves in
     * unregisterDBListener.
     */
    protected void registerDBListener() {

    }

    protected void unregisterDBListener() {

    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, ArrayList<T> array) {

    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long id, ArrayList<T> array) {

    }

    @Override
    public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, long id, ArrayList<T> array, ArrayList<T> deleteArray) {

    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType type, BaseData data) {

    }

    public void onEtcButtonClick(int index, DialogFragment dialogFragment) {

    }

    public void onCompleteInflateCustomDialog(View view, DialogFragment dialogFragment) {

    }

    @Override
    public void onChanged(String key, Object value) {

    }
}
