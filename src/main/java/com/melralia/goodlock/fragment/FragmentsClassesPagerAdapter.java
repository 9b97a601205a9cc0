/*
 * Pager adapter that creates each page from the Fragment class at that index, and can look up a
 * page fragment already added to the manager. getItem instantiates the class with no arguments.
 * getFragment rebuilds the tag FragmentPagerAdapter gives each page from the pager's view id.
 * Until setViewPagerId is called, getFragment returns null.
 */
package com.melralia.goodlock.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melralia.goodlock.util.Logger;

import java.util.List;

public class FragmentsClassesPagerAdapter extends FragmentPagerAdapter {

	private static final String TAG = "FragmentsClassesPagerAdapter";
	private FragmentManager fragmentManager;
	private List<Class<? extends Fragment>> fragmentClasses;
	private Context context;
	private int viewPagerId = -1;
	
	public FragmentsClassesPagerAdapter(FragmentManager fm, Context context, List<Class<? extends Fragment>> fragmentClasses) {
		super(fm);
		this.fragmentManager = fm;
		this.fragmentClasses = fragmentClasses;
		this.context = context;
	}

	public int getCount() {
		return fragmentClasses.size();
	}
	
	public Fragment getFragment(int position) {
		if (fragmentManager == null || position < 0 || viewPagerId == -1) {
			return null;
		}
		// getItemId is not overridden, so the tag's last part is the page position.
		return fragmentManager.findFragmentByTag("android:switcher:" + viewPagerId + ":" + position);
	}
	
	public void setViewPagerId(int id) {
		this.viewPagerId = id;
	}

	public Fragment getItem(int position) {
		Logger.d(TAG, "kht getItem() posiiton: "+position + " , itemPosition: "+position);
		
		return Fragment.instantiate(this.context, this.fragmentClasses.get(position).getName());
	}

}
