package com.melralia.goodlock.aos;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * FragmentStatePagerAdapter that keeps the pages it has instantiated, so a screen can reach the
 * fragment at a position. A page leaves the cache when the pager destroys it.
 */
public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private SparseArray<Fragment> mPages = new SparseArray<>();

    public CacheFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super hands back a restored fragment when there is one, else the one getItem creates.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mPages.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPages.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        return createItem(position);
    }

    /**
     * The page at position, or null while the pager holds none there.
     */
    public Fragment getItemAt(int position) {
        return mPages.get(position);
    }

    protected abstract Fragment createItem(int position);
}
