/*
 * Fragment that inflates the quick_hub_ad_fragment layout, stores it in mMainView and returns it
 * from onCreateView.
 */
package com.melralia.goodlock.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Logger;

public class QuickHubADFragment extends Fragment {

	private static final String TAG = "QuickHubADFragment";
	protected View mMainView;

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment.
	 */
	public QuickHubADFragment() {
	}

	private void initViews(){
	}

	private void initListeners(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView()");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		mMainView = inflater.inflate(R.layout.quick_hub_ad_fragment, container, false);

		initViews();
		initListeners();

		return mMainView;
	}
}
