/*
 * Pages a fixed list of fragment classes. Each fragment is created by class name the first time
 * the pager asks for its position, and it is kept in the array slot of that index so getFragment
 * can return it. Page ids are the positions themselves. saveState and restoreState carry the array
 * across a state save: each known fragment is stored in the bundle through the FragmentManager
 * under a key built from its index, and the slots are refilled from those keys.
 */
package com.melralia.goodlock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melralia.goodlock.util.Logger;

import java.util.List;

public class MusicLoadPagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private List<Class<? extends Fragment>> fragmentClasses;
    /**
     * One slot per fragment class, sized once in the constructor. A slot stays null until getItem
     * creates that page or restoreState refills it.
     */
    private Fragment[] fragments = null;
    private static final String TAG = "MusicLoadPagerAdapter";

    private Context context;

    public MusicLoadPagerAdapter(FragmentManager fm, Context context, List<Class<? extends Fragment>> fragmentClasses) {
        super(fm);
        this.fragmentManager = fm;
        this.fragmentClasses = fragmentClasses;
        this.context = context;
        fragments = new Fragment[fragmentClasses.size()];
    }

    @Override
    public int getCount() {
        return fragmentClasses.size();
    }

    /**
     * Returns null for a page that has not been created or restored yet. An index outside the
     * class list throws.
     */
    public Fragment getFragment(int position) {
        return fragments[position];
    }


    @Override
    public Fragment getItem(int position) {
        // Fragment.instantiate builds the fragment through its no-argument constructor, so each
        // class in the list needs one.
        Fragment fragment = Fragment.instantiate(context, fragmentClasses.get(position).getName());
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        super.restoreState(parcelable, classLoader);

        Logger.d(TAG, "kht restoreState()");
        Bundle bundle = (Bundle) parcelable;
        // Each key "fragment" + n fills slot n, so slots that were not saved stay null.
        for (String key : bundle.keySet()) {
            if (key.startsWith("fragment")) {
                Fragment f = fragmentManager.getFragment(bundle, key);
                // The text after the prefix is parsed as the slot index, so "fragment2" fills
                // fragments[2]. A suffix that is not a number, or one past the array end, throws
                // here.
                fragments[Integer.parseInt(key.substring("fragment".length()))] = f;
            }
        }
    }

    @Override
    public Parcelable saveState() {
        Logger.d(TAG, "kht saveState()");
        // The superclass may return null, so a fresh Bundle is made to hold the fragment entries,
        // which restoreState later reads back as a Bundle.
        Bundle bundle = (Bundle) super.saveState();
        if(bundle == null) {
            bundle = new Bundle();
        }
        // Every created slot is saved under "fragment" + i; slots still null are skipped. If one
        // slot fails, the loop stops and the bundle keeps only what was put before it.
        try {
            for(int i =0; i<fragments.length; i++) {
                Fragment f = fragments[i];
                if (f == null) {
                    continue;
                }
                fragmentManager.putFragment(bundle, "fragment" + i, f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }
}
