/*
 * A mini-home page that inflates the star layout, keeps its scroll view and looks up a sliding
 * drawer in the host activity. isTopScroll reports the scroll view's top state, so it works only
 * after onCreateView has run. The listener and adapter hooks are empty, and item clicks only log
 * their position.
 */
package com.melralia.goodlock.fragment.minihome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melralia.goodlock.R;
import com.melralia.goodlock.event.SlidingDrawer;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.view.MyScrollView;

public class MiniHomeStar1Fragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = MiniHomeStar1Fragment.class.getSimpleName();
	
	private SlidingDrawer drawer;
	private boolean initialized = false;
	private View rootView;
	private MyScrollView scrollView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "kht onCreateView()");
		
		rootView = inflater.inflate(R.layout.minihome_star_fragment, container, false);
		
		initView();
		initListener();
		setAdapter();
		
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "kht onCreate()");
	}

	private void initView() {
		// Searches the activity's view tree, not this fragment's layout, so it yields null if the
		// activity has no view with that id.
		drawer = (SlidingDrawer) getActivity().findViewById(R.id.quick_hub_sliding_drawer);
		scrollView = (MyScrollView) rootView.findViewById(R.id.main_sv);
	}
	
	private void initListener() {
	}
	
	private void setAdapter() {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.d(TAG, "onItemClick() position: " + position);
	}
	
	/**
	 * Delegates to the scroll view found in initView.
	 */
	public boolean isTopScroll() {
		return scrollView.isTopScroll();
	}

	@Override
	public void onClick(View v) {
	}
}
