/*
 * Inflates the shared minihome_star_fragment layout and does nothing else: initViews,
 * initListeners and initData have empty bodies, so no view gets a listener. The onItemClick
 * override only logs the position it is given, and it runs only if some other code registers this
 * fragment as a listener.
 */
package com.melralia.goodlock.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Logger;

public class MiniHomeStar4Fragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = MiniHomeStar4Fragment.class.getSimpleName();

    // View
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "kht onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "kht onCreateView()");
        rootView = inflater.inflate(R.layout.minihome_star_fragment, container, false);
        initViews();
        initListeners();
        initData();
        return rootView;
    }

    private void initViews() {
    }

    private void initListeners() {
    }

    private void initData() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Logger.d(TAG, "onItemClick() position: " + position);
    }
}
