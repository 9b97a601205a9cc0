/*
 * Pager adapter that builds pages from Fragment classes, each optionally given the arguments
 * Bundle at the same index. It keeps its own map from position to fragment. getItem records each
 * fragment it creates, and setFragment lets callers replace an entry. saveState and restoreState
 * carry the map across recreation so getFragment still answers.
 */
package com.melralia.goodlock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FragmentsClassesVPagerAdapter extends FragmentPagerAdapter {

	private FragmentManager fragmentManager;
	private List<Class<? extends Fragment>> fragmentClasses;
	private Context context;

	private SparseArray<Fragment> fragments = null;
	private ArrayList<Bundle> argumentsList;
	
	public FragmentsClassesVPagerAdapter(FragmentManager fm, Context context, List<Class<? extends Fragment>> fragmentClasses) {
		this(fm, context, fragmentClasses, null);
	}
	
	public FragmentsClassesVPagerAdapter(FragmentManager fm, Context context, List<Class<? extends Fragment>> fragmentClasses, ArrayList<Bundle> argumentsList) {
		super(fm);
		this.context = context;
		this.fragmentManager = fm;
		this.fragmentClasses = fragmentClasses;
		this.argumentsList = argumentsList;
		
		fragments = new SparseArray<Fragment>();
	}
	
	/**
	 * Returns the Bundle at this position when the list is non-empty. A null or empty list gives
	 * every page null arguments. A non-empty list shorter than the class list throws for the later
	 * positions.
	 */
	private Bundle getArgumentsAt(int position) {
		if(Utils.isEmpty(this.argumentsList) == false) {
			return this.argumentsList.get(position);
		}
		return null;
	}

	public int getCount() {
		return fragmentClasses.size();
	}

	public Fragment getFragment(int position) {
		
		// Null for any position that was never created, restored or set.
		return fragments.get(position);
	}
	

	public Fragment getItem(int position) {
		Fragment fragment = Fragment.instantiate(this.context, this.fragmentClasses.get(position).getName(), getArgumentsAt(position));
		// FragmentPagerAdapter calls getItem only when no fragment with the page's tag exists. A
		// page reattached from the manager keeps whatever entry was recorded earlier.
		fragments.put(position, fragment);
		return fragment;
	}
	
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
        
        // restore the fragments saved under "fragment<index>" keys
        Bundle bundle = (Bundle)state;
        // i counts the matching keys, not their suffixes. Each fragment is read back under its
        // own key and tracked at the position given by the key's suffix, as saveState writes it.
        int i = 0;
        for(String key : bundle.keySet()) {
        	if(key.startsWith("fragment")) {
        		Fragment f = fragmentManager.getFragment(bundle, key);
        		// For example, the key "fragment3" is stored at position 3.
        		fragments.put(Integer.parseInt(key.substring("fragment".length())), f);
        		i++;
        	}
        }

    }
    
    @Override
    public Parcelable saveState() {
        // The superclass state may be null; a fresh Bundle is used then.
        Bundle bundle = (Bundle) super.saveState();
        if( bundle == null )
            bundle = new Bundle();

        // Writes one fragment<position> entry for each map entry, walking the entries by index.
        for( int i = 0; i<fragments.size(); i++ ){
            Fragment f = fragments.valueAt(i);
            fragmentManager.putFragment(bundle, "fragment" + fragments.keyAt(i), f);
        }
        return bundle;
    }
    
	/**
	 * Replaces the entry for this position; saveState stores whatever entry is here.
	 */
	public void setFragment(int position, Fragment fragment) {
		fragments.put(position, fragment);
	}
}
