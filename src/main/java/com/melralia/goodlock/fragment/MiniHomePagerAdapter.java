/*
 * Supplies ViewPager pages by instantiating each given fragment class by name, using the page
 * position as the item id. getFragment finds a page that already exists by the tag
 * FragmentPagerAdapter gives it. It returns null until setViewPagerId has been called.
 */
package com.melralia.goodlock.fragment;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melralia.goodlock.util.Logger;

import java.util.List;

public class MiniHomePagerAdapter extends FragmentPagerAdapter {

    private static final String logTag = MiniHomePagerAdapter.class.getSimpleName();
    private FragmentManager fragmentManager = null;

    private List<Class<? extends Fragment>> fragmentClasses;
    private Context context;
    private int viewPagerId = -1;

    public MiniHomePagerAdapter(
            FragmentManager fragmentManager,
            Context context,
            List<Class<? extends Fragment>> fragmentClasses) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragmentClasses = fragmentClasses;
        this.context = context;
    }

    @Override
    public int getCount() {
        return fragmentClasses.size();
    }

    public Fragment getFragment(int position) {
        Fragment fragment = null;

        // FragmentPagerAdapter tags pages as "android:switcher:<pager id>:<item id>", and item ids
        // equal positions here. For example, pager id 7 and position 2 give
        // "android:switcher:7:2".
        if (fragmentManager != null && position >= 0 && viewPagerId != -1) {
            fragment = fragmentManager.findFragmentByTag(
                    "android:switcher:" + viewPagerId + ":" + position);
        }

        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        Logger.d(logTag, "QuickHubPagerAdapter getItem() position: " + position);
        Class<? extends Fragment> clazz = fragmentClasses.get(position);
        String name = clazz.getName();
        // Fragment.instantiate uses the class's no-argument constructor; FragmentPagerAdapter
        // calls getItem only when no fragment with that page's tag exists yet.
        return Fragment.instantiate(context, name);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setViewPagerId(int viewPagerId) {
        this.viewPagerId = viewPagerId;
    }
}
