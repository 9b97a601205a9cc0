/*
 * Supplies pager pages by instantiating each listed Fragment class on demand, with the position as
 * item id. FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager id>:<item
 * id>", and getFragment rebuilds that tag to find an existing page. Call setViewPagerId with the
 * pager's id first, or getFragment returns null.
 */
package com.melralia.goodlock.fragment.minihome;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melralia.goodlock.util.Logger;

import java.util.List;

public class MiniHomePagerAdapter extends FragmentPagerAdapter {
	private static final String TAG = MiniHomePagerAdapter.class.getSimpleName();

	private List<Class<? extends Fragment>> fragments;
	private Context context;
	private FragmentManager fragmentManager;
	private int viewPagerId = -1;

	public MiniHomePagerAdapter(FragmentManager fm, Context context, List<Class<? extends Fragment>> fragments) {
		super(fm);
		
		this.fragmentManager = fm;
		this.fragments = fragments;
		this.context = context;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	public Fragment getFragment(int index) {
		if (fragmentManager != null && index >= 0 && viewPagerId != -1) {
			return fragmentManager.findFragmentByTag("android:switcher:" + viewPagerId + ":" + index);
		}

		return null;
	}
	
	@Override
	public Fragment getItem(int position) {
		Logger.d(TAG, "QuickHubPagerAdapter getItem() position: " + position);
		// Builds a fresh instance each time; the pager calls this only when no fragment with the
		// matching tag exists yet.
		return Fragment.instantiate(context, fragments.get(position).getName());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setViewPagerId(int id) {
		viewPagerId = id;
	}
}
