/*
 * A mini-home page that inflates the shared star layout and leaves it as inflated. Its view,
 * listener and adapter hooks are empty, so the fragment holds nothing but the root view.
 */
package com.melralia.goodlock.fragment.minihome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Logger;

public class MiniHomeStar4Fragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String TAG = MiniHomeStar4Fragment.class.getSimpleName();
	
	private View rootView;
	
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
	}
	
	private void initListener() {
	}
	
	private void setAdapter() {
	}
	
	/**
	 * Only logs the position; no list or grid is given this listener within the class.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.d(TAG, "onItemClick() position: " + position);
	}
}
