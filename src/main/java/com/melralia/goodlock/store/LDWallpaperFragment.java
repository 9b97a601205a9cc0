/*
 * Hosts a ViewPager of wallpaper tab fragments, with clickable tab headers and a sliding indicator
 * under them. The starting tab is read once from the activity intent's "sub_tab_index" extra,
 * which is then removed, so a later creation starts at the default tab. Header clicks move the
 * pager, and page changes recolor the headers. Dialog callbacks, permission results and wallpaper
 * broadcasts are forwarded to the child pages that pagerAdapter returns, cast to
 * LDWallpaperTabBaseFragment. A receiver registered in onCreate and unregistered in onDestroy
 * sends wallpaper-changed events to every created page and wallpaper-deleted events to the current
 * page only.
 */
package com.melralia.goodlock.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.R;
import com.melralia.goodlock.fragment.FragmentsClassesPagerAdapter;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ViewPagerIndicator;

import java.util.ArrayList;

public class LDWallpaperFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = LDWallpaperFragment.class.getSimpleName();

    /**
     * These indices equal pager positions, matching the order in which setAdapter adds the tab
     * classes.
     */
    public static final int TAB_WALLPAPER = 0;
    public static final int TAB_MY_WALLPAPER = 1;
    public static final int TAB_VIDEO = 2;

    private View rootView;

    private RelativeLayout tab1Layout, tab2Layout, tab3Layout;
    private ViewPager viewPager;
    private ViewPagerIndicator indicator;
    private TextView tab1Text, tab2Text, tab3Text;
    private FragmentsClassesPagerAdapter pagerAdapter;
    private ArrayList<Class<? extends Fragment>> tabClasses = new ArrayList<>();
    private WallpaperChangeReceiver wallpaperReceiver;
    private int initialTab;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "[Life-cycle] onCreate()");

        initialTab = getActivity().getIntent().getIntExtra("sub_tab_index", TAB_WALLPAPER);
        // Removing the extra means a later creation from the same intent falls back to
        // TAB_WALLPAPER.
        getActivity().getIntent().removeExtra("sub_tab_index");

        registerReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "[Life-cycle] onCreateView()");

        rootView = inflater.inflate(R.layout.fragment_lockscreen_decoration_tab1, container, false);

        initView();
        initListener();
        return rootView;
    }

    /**
     * Always false, so setAdapter adds only two pages and the third header stays hidden.
     */
    private boolean hasThirdTab() {
        return false;
    }

    private void initView() {
        tab1Layout= (RelativeLayout)rootView.findViewById(R.id.tab1_layout);
        tab2Layout= (RelativeLayout)rootView.findViewById(R.id.tab2_layout);
        tab3Layout= (RelativeLayout)rootView.findViewById(R.id.tab3_layout);
        tab1Text=(TextView)rootView.findViewById(R.id.tab1_txt);
        tab2Text=(TextView)rootView.findViewById(R.id.tab2_txt);
        tab3Text=(TextView)rootView.findViewById(R.id.tab3_txt);
        indicator = (ViewPagerIndicator)rootView.findViewById(R.id.view_pager_indicator);
        viewPager = (ViewPager)rootView.findViewById(R.id.view_pager);

        if(hasThirdTab()) {
            tab3Layout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams indicatorLayoutParams = (LinearLayout.LayoutParams)indicator.getLayoutParams();
            // The indicator spans one tab width per visible tab. For example, with tab width W,
            // two tabs give an indicator 2W wide that moves W per page.
            indicatorLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.wallpaper_tab_width)*3;
            indicator.setLayoutParams(indicatorLayoutParams);
        } else {
            tab3Layout.setVisibility(View.GONE);

            LinearLayout.LayoutParams indicatorLayoutParams = (LinearLayout.LayoutParams)indicator.getLayoutParams();
            indicatorLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.wallpaper_tab_width)*2;
            indicator.setLayoutParams(indicatorLayoutParams);
        }

        indicator.setOneStepDimen(getResources().getDimensionPixelSize(R.dimen.wallpaper_tab_width));
        indicator.setViewPager(viewPager, this);

        // The adapter must be set before setCurrentItem, or the pager has no page to move to. The
        // initial colors are applied directly here.
        setAdapter();
        updateTabColors(initialTab);
        viewPager.setCurrentItem(initialTab);
        // A limit of 2 keeps every page of this two- or three-tab pager created, so the receiver's
        // loop over getFragment(i) reaches all of them.
        viewPager.setOffscreenPageLimit(2);
    }

    private void initListener() {
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
    }

    private void registerReceiver() {
        wallpaperReceiver = new WallpaperChangeReceiver();

        // Listens for two actions: "deleted_wallpaper" and "changed_wallpaper".
        IntentFilter intentFilter = new IntentFilter("deleted_wallpaper");
        intentFilter.addAction("changed_wallpaper");

        // RECEIVER_NOT_EXPORTED means the receiver does not get broadcasts sent by other apps.
        getActivity().registerReceiver(wallpaperReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void selectTab(int tab) {
        // Scrolls with animation; the header colors are then updated in onPageSelected.
        viewPager.setCurrentItem(tab, true);
    }

    private void updateTabColors(int tab) {
        // Any index other than the three tab constants leaves the colors as they are.
        switch(tab) {
            case TAB_WALLPAPER:
                tab1Text.setTextColor(Utils.getColor(getActivity(), R.color.tab_on_color));
                tab2Text.setTextColor(Utils.getColor(getActivity(), R.color.tab_off_color));
                tab3Text.setTextColor(Utils.getColor(getActivity(), R.color.tab_off_color));
                break;
            case TAB_MY_WALLPAPER:
                tab1Text.setTextColor(Utils.getColor(getActivity(), R.color.tab_off_color));
                tab2Text.setTextColor(Utils.getColor(getActivity(), R.color.tab_on_color));
                tab3Text.setTextColor(Utils.getColor(getActivity(), R.color.tab_off_color));
                break;
            case TAB_VIDEO:
                tab1Text.setTextColor(Utils.getColor(getActivity(), R.color.tab_off_color));
                tab2Text.setTextColor(Utils.getColor(getActivity(), R.color.tab_off_color));
                tab3Text.setTextColor(Utils.getColor(getActivity(), R.color.tab_on_color));

                break;
        }
    }

    private void setAdapter() {
        // Cleared first because onCreateView can run again on the same fragment instance, and the
        // list would otherwise collect duplicate classes.
        tabClasses.clear();
        tabClasses.add(LDWallpaperTab1Fragment.class);
        tabClasses.add(LDWallpaperTab2Fragment.class);
        if(hasThirdTab()) tabClasses.add(LDWallpaperTab3Fragment.class);

        pagerAdapter = new FragmentsClassesPagerAdapter(getChildFragmentManager(), getActivity(), tabClasses);
        pagerAdapter.setViewPagerId(viewPager.getId());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Paired with the registration in onCreate; both use the activity as the context.
        unregisterReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d(TAG, "[Life-cycle] onDetach()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "[Life-cycle] onResume()");
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // getFragment can return null for a page that is not created yet; in that case only the
        // header colors change.
        LDWallpaperTabBaseFragment baseFragment = (LDWallpaperTabBaseFragment)pagerAdapter.getFragment(position);
        if(baseFragment!=null) baseFragment.onShowPage();

        updateTabColors(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Forwards to the page currently shown, and does nothing when that page has no fragment yet.
     */
    public void onCompleteInflateCustomDialog(View customDialogView, DialogFragment dialogFragment) {
        LDWallpaperTabBaseFragment baseFragment = (LDWallpaperTabBaseFragment)pagerAdapter.getFragment(viewPager.getCurrentItem());
        if(baseFragment!=null) baseFragment.onCompleteInflateCustomDialog(customDialogView, dialogFragment);
    }

    public void onEtcButtonClick(int buttonIndex, DialogFragment dialogFragment) {
        LDWallpaperTabBaseFragment baseFragment = (LDWallpaperTabBaseFragment)pagerAdapter.getFragment(viewPager.getCurrentItem());
        if(baseFragment!=null) baseFragment.onEtcButtonClick(buttonIndex, dialogFragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d(TAG, "kht requestCode: " + requestCode);

        LDWallpaperTabBaseFragment baseFragment = (LDWallpaperTabBaseFragment)pagerAdapter.getFragment(viewPager.getCurrentItem());
        if(baseFragment!=null) baseFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab1_layout :
                selectTab(TAB_WALLPAPER);
                break;
            case R.id.tab2_layout :
                selectTab(TAB_MY_WALLPAPER);
                break;
            case R.id.tab3_layout :
                selectTab(TAB_VIDEO);
                break;
        }
    }

    public int getCurrentTabIndex() {
        return viewPager.getCurrentItem();
    }

    class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("changed_wallpaper".equals(intent.getAction())) {
                int count = pagerAdapter.getCount();

                for(int i=0;i<count;i++) {
                    LDWallpaperTabBaseFragment fragment = (LDWallpaperTabBaseFragment)pagerAdapter.getFragment(i);
                    if(fragment!=null) fragment.onAppliedWallpaper();
                }
            } else if("deleted_wallpaper".equals(intent.getAction())) {
                String deletedType = intent.getStringExtra("deleted_type");
                // -1 stands in for the id when the broadcast carries no "deleted_id" extra.
                long deletedId = intent.getLongExtra("deleted_id", -1);

                // Only the currently visible page is told about a deletion, unlike the
                // wallpaper-changed case, which notifies every page.
                LDWallpaperTabBaseFragment fragment = (LDWallpaperTabBaseFragment)pagerAdapter.getFragment(viewPager.getCurrentItem());
                if(fragment!=null) fragment.onDeleted(deletedType, deletedId);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Logger.d(TAG, "[Life-cycle] onDestroyView()");
        viewPager.removeAllViews();
    }
}
