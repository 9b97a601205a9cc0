/*
 * Inflates fragment_widget_ad into the mMainView field from BaseWidgetFragment and returns it as
 * this fragment's view.
 */
package com.melralia.goodlock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Logger;

public class WidgetADFragment extends BaseWidgetFragment {

	private static final String TAG = "WidgetADFragment";
	
	/**
	 * The framework needs a public no-argument constructor to recreate the fragment.
	 */
	public WidgetADFragment(){
		
	}
	
	protected void initViews(){
	}
	
	private void initListeners(){
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView()");
		// attachToRoot is false because the fragment manager attaches the returned view.
		mMainView = inflater.inflate(R.layout.fragment_widget_ad, container, false);
		
		initListeners();
		initViews();
		return mMainView;
	}
	
}
