/*
 * Fragment that inflates the fragment_lockscreen_decoration_tab2 layout without attaching it to
 * the container and keeps the root in mContentView. Its onCreate and onDestroy overrides only call
 * the superclass.
 */
package com.melralia.goodlock.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melralia.goodlock.R;

public class LDWidgetFragment  extends Fragment {
	private View mContentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mContentView  = inflater.inflate(R.layout.fragment_lockscreen_decoration_tab2, container, false);

		return mContentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
