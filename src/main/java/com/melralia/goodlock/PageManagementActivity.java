/*
 * Shows a two-tab screen whose pages are fragments held in a ViewPager, with a header that
 * switches between a normal mode (sort button shown) and a sort mode (text confirm button shown,
 * title changed). The inner adapter records each page fragment by position, so the activity can
 * reach the live fragments to apply sort mode, save or cancel their sort, and refresh them. The
 * sort button opens WidgetSortActivity for the current tab, and its result code decides which tab
 * refreshes. Back and confirm actions leave sort mode by cancelling or saving both tabs' changes
 * first.
 */
package com.melralia.goodlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melralia.goodlock.fragment.PageManagementBaseFragment;
import com.melralia.goodlock.fragment.PageManagementTab1Fragment;
import com.melralia.goodlock.fragment.PageManagementTab2Fragment;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class PageManagementActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = PageManagementActivity.class.getSimpleName();

    private LinearLayout backLayout;
    private ImageButton sortBtn;
    private TextView headerTitle;
    private TextView rightBtnTxt;

    private RelativeLayout tab1Layout;
    private RelativeLayout tab2Layout;
    private TextView tab1Txt;
    private TextView tab2Txt;

    private ViewPager viewPager;

    private PageFragmentAdapter pagerAdapter;

    /**
     * Filled in setupPager and handed to the adapter as its own list, so the page count is this
     * list's size and each index picks the fragment class for that page.
     */
    private ArrayList<Class<? extends Fragment>> fragmentClasses = new ArrayList<Class<? extends Fragment>>();

    private ViewPagerIndicator viewPagerIndicator;
    /**
     * Decides whether back actions leave sort mode or close the screen; it is set at the end of
     * setSortMode2, after both fragments have been told the new mode.
     */
    private boolean sortMode = false;

    private void initData(){
    }

    /**
     * Index 0 darkens the first tab label and dims the second, index 1 does the reverse, and any
     * other index leaves both colours unchanged.
     */
    private void setTab(int index) {
        Logger.d(TAG, "kht setTab() " + index);
        switch (index) {
            case 0:
                tab1Txt.setTextColor(Utils.getColor(PageManagementActivity.this, R.color.black));
                tab2Txt.setTextColor(Utils.getColor(PageManagementActivity.this, R.color.list_sub_title_txt_color));
                break;
            case 1:
                tab1Txt.setTextColor(Utils.getColor(PageManagementActivity.this, R.color.list_sub_title_txt_color));
                tab2Txt.setTextColor(Utils.getColor(PageManagementActivity.this, R.color.black));
                break;
            default:
                break;
        }
    }



    /**
     * Entering sort mode shows the confirm text disabled in place of the sort button and swaps the
     * title; leaving restores both. A fragment not yet created is skipped, since instanceof is
     * false for null.
     */
    private void setSortMode2(boolean sortMode) {
        if(sortMode){
            sortBtn.setVisibility(View.GONE);
            rightBtnTxt.setVisibility(View.VISIBLE);
            setRightBtnEnable(false);
            headerTitle.setText(R.string.widget_manage_order_change_txt);
        }else{
            sortBtn.setVisibility(View.VISIBLE);
            rightBtnTxt.setVisibility(View.GONE);
            headerTitle.setText(R.string.setting_start_widget_manage_title_txt);
        }
        Fragment fragment1 = pagerAdapter.getFragment(0);
        if(fragment1 instanceof PageManagementBaseFragment){
            ((PageManagementBaseFragment)fragment1).setSortMode(sortMode);
        }

        Fragment fragment2 = pagerAdapter.getFragment(1);
        if(fragment2 instanceof PageManagementBaseFragment){
            ((PageManagementBaseFragment)fragment2).setSortMode(sortMode);
        }
        this.sortMode = sortMode;
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        headerTitle = (TextView) findViewById(R.id.list_header_title_txt);
        sortBtn = (ImageButton) findViewById(R.id.sort_btn);
        rightBtnTxt = (TextView) findViewById(R.id.right_btn_txt);

        tab1Layout = (RelativeLayout)findViewById(R.id.tab1_layout);
        tab2Layout = (RelativeLayout)findViewById(R.id.tab2_layout);

        tab1Txt = (TextView)findViewById(R.id.tab1_txt);
        tab2Txt = (TextView)findViewById(R.id.tab2_txt);

        viewPager = (ViewPager)findViewById(R.id.view_pager);
        viewPagerIndicator = (ViewPagerIndicator)findViewById(R.id.view_pager_indicator);
        // One indicator step is one tab width, so the indicator moves by that many pixels per
        // page.
        viewPagerIndicator.setOneStepDimen(getResources().getDimensionPixelSize(R.dimen.page_management_tab_width));
        viewPagerIndicator.setViewPager(viewPager, this);

        // The adapter must be set before setCurrentItem. setTab is called directly because moving
        // to the item already shown does not fire onPageSelected, so position 0 would otherwise
        // leave the tab colours unset.
        setupPager();
        // The "position" extra picks the starting tab and defaults to the first one.
        int position = getIntent().getIntExtra("position", 0);
        setTab(position);
        viewPager.setCurrentItem(position);
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
        sortBtn.setOnClickListener(this);
        rightBtnTxt.setOnClickListener(this);
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
    }

    /**
     * Both saveSort calls run before the results are combined, so the second tab is saved even if
     * the first fails. The result is true only when both fragments exist and both saves succeed; a
     * missing fragment counts as a failure.
     */
    private boolean saveAllSort() {
        Fragment fragment1 = pagerAdapter.getFragment(0);
        boolean r1 = false;
        if (fragment1 instanceof PageManagementBaseFragment) {
            r1 = ((PageManagementBaseFragment) fragment1).saveSort();
        }
        Fragment fragment2 = pagerAdapter.getFragment(1);
        boolean r2 = false;
        if (fragment2 instanceof PageManagementBaseFragment) {
            r2 = ((PageManagementBaseFragment) fragment2).saveSort();
        }
        return (r1 && r2);
    }

    /**
     * Called once from initViews; a second call would add both classes again and double the page
     * count.
     */
    private void setupPager() {
        fragmentClasses.add(PageManagementTab1Fragment.class);
        fragmentClasses.add(PageManagementTab2Fragment.class);
        pagerAdapter = new PageFragmentAdapter(getSupportFragmentManager(), this, fragmentClasses);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Each fragment that exists is asked to drop its unsaved order; missing ones are skipped.
     */
    private void cancelAllSort() {
        Fragment fragment1 = pagerAdapter.getFragment(0);
        if (fragment1 instanceof PageManagementBaseFragment) {
            ((PageManagementBaseFragment) fragment1).cancelSort();
        }
        Fragment fragment2 = pagerAdapter.getFragment(1);
        if (fragment2 instanceof PageManagementBaseFragment) {
            ((PageManagementBaseFragment) fragment2).cancelSort();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and result codes are ignored, as is a tab whose fragment does not
        // exist yet.
        switch (requestCode) {
            // returning from the widget sort screen
            case 1063:
                switch (resultCode) {
                    // first tab needs a refresh
                    case 1011:
                        Fragment fragment1 = pagerAdapter.getFragment(0);
                        if (fragment1 instanceof PageManagementBaseFragment) {
                            ((PageManagementBaseFragment) fragment1).refresh();
                        }
                        break;
                    // second tab needs a refresh
                    case 1012:
                        Fragment fragment2 = pagerAdapter.getFragment(1);
                        if (fragment2 instanceof PageManagementBaseFragment) {
                            ((PageManagementBaseFragment) fragment2).refresh();
                        }
                        break;
                }
        }
    }

    @Override
    public void onBackPressed() {
        // In sort mode the back key discards both tabs' changes and returns to normal mode instead
        // of leaving the screen.
        if(sortMode){
            cancelAllSort();
            setSortMode2(false);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:{
                if(sortMode){
                    cancelAllSort();
                    setSortMode2(false);
                }else {
                    finish();
                }
                break;
            }
            case R.id.sort_btn:{
                    int currentItem = viewPager.getCurrentItem();
                    // The first tab opens the sorter with TYPE_WIDGET; any other tab uses
                    // TYPE_MINIHOME. The result comes back through onActivityResult under request
                    // code 1063.
                    startWidgetSortActivity(currentItem == 0 ? WidgetSortActivity.TYPE_WIDGET : WidgetSortActivity.TYPE_MINIHOME);
                break;
            }
            case R.id.tab1_layout:{
                viewPager.setCurrentItem(0,true);
                break;
            }

            case R.id.tab2_layout:{
                viewPager.setCurrentItem(1,true);
                break;
            }
            case R.id.right_btn_txt:{
                // Ignored outside sort mode. When saving fails for either tab, both tabs are
                // cancelled, so the order stays as it was before sort mode; the success message
                // shows only when both saves succeed.
                if(sortMode){
                    boolean functionResult = saveAllSort();
                    if(functionResult){
                        ToastMsgUtils.showCustom(this, R.string.widget_changed_info_msg);
                    }else{
                        cancelAllSort();
                    }
                    setSortMode2(false);
                }
                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must run before
        // bindListeners, which uses the fields it fills.
        setContentView(R.layout.activity_page_management);
        initData();
        initViews();
        bindListeners();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab label colours in step with swipes as well as with tab taps.
        setTab(position);
    }


    /**
     * Used when entering sort mode to disable the confirm text; the colour changes together with
     * the enabled state so the button looks the same as it behaves.
     */
    public void setRightBtnEnable(boolean isEnable) {
        Logger.d(TAG, "setOkBtnVisible() isEnable: " + isEnable);
        rightBtnTxt.setEnabled(isEnable);
        rightBtnTxt.setTextColor(getResources().getColor(
                isEnable ? R.color.title_right_txt_color
                        : R.color.txt_disable_color));
    }
    /**
     * The screen type travels as the "screen_type" extra, and request code 1063 is the one
     * onActivityResult checks for.
     */
    public void startWidgetSortActivity(int screenType) {
        Intent intent = new Intent(this, WidgetSortActivity.class);
        intent.putExtra("screen_type", screenType);
        startActivityForResult(intent, 1063);
    }
    /**
     * Keeps a position-to-fragment map beside the FragmentPagerAdapter's own bookkeeping, so the
     * activity can call into page fragments directly.
     */
    class PageFragmentAdapter extends FragmentPagerAdapter {
        private Context context;
        private FragmentManager fragmentManager;
        private List<Class<? extends Fragment>> fragmentClasses;
        /**
         * Filled by getItem for new fragments and by restoreState for fragments the
         * FragmentManager brings back after recreation.
         */
        private SparseArray<Fragment> fragments = null;

        public PageFragmentAdapter(FragmentManager fm, Context context, List<Class<? extends Fragment>> fragmentList) {
            super(fm);
            this.context = context;
            this.fragmentManager = fm;
            this.fragmentClasses = fragmentList;
            this.fragments = new SparseArray<Fragment>();
        }

        @Override
        public int getCount() {
            return fragmentClasses.size();
        }

        public Fragment getFragment(int position) {
            // Returns null when position is not below the number of stored entries; otherwise
            // SparseArray.get returns null for a position that has no stored fragment.
            if (fragments == null || position > fragments.size()-1)
                return null;

            return fragments.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for that page is already
            // attached, so each newly created fragment is recorded here by its position.
            Fragment f = Fragment.instantiate(context, fragmentClasses.get(position).getName());
            fragments.put(position, f);
            return f;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // After recreation getItem is not called for fragments the manager restores, so they
            // are looked up again under the keys saveState wrote.
            super.restoreState(state, loader);

            Bundle bundle = (Bundle)state;

            int idx = 0;
            // Each key beginning with "fragment" advances a running count, and the lookup uses
            // "fragment" plus that count rather than the key itself: with keys fragment0 and
            // fragment1, the first match reads fragment0 into position 0 and the second reads
            // fragment1 into position 1. Other keys do not advance the count.
            for(String key : bundle.keySet()){
                if(key.startsWith("fragment")){
                    Fragment f = fragmentManager.getFragment(bundle, "fragment"+idx);
                    fragments.put(idx, f);
                }else{
                    continue;
                }
                idx++;
            }
        }

        @Override
        public Parcelable saveState() {
            // When the base adapter returns no state, a new bundle is made, so the fragment
            // references below are always saved.
            Bundle state = (Bundle)super.saveState();
            if (state == null) {
                state = new Bundle();
            }

            for(int i=0; i<this.fragments.size(); ++i) {
                final int key = this.fragments.keyAt(i);
                final Fragment fragment = this.fragments.get(key);
                // Each fragment is stored under "fragment" plus its page position, the key format
                // restoreState reads back.
                this.fragmentManager.putFragment(state, "fragment" + key, fragment);
            }

            return state;
        }
    }
}
