/*
 * Hosts a two-tab store screen: a ViewPager shows a wallpaper fragment and a widget fragment, and
 * tab labels and an indicator follow the current page. onCreate reads the starting tab from the
 * intent, then builds the views and the pager, then wires the listeners, and then subscribes to
 * preference changes so that login changes update the more button and every created tab fragment.
 * The more button opens a dialog whose single row leads to MyItemActivity when logged in, or to
 * LoginActivity otherwise.
 */
package com.melralia.goodlock.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.fragment.FragmentsClassesPagerAdapter;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ViewPagerIndicator;

import java.util.ArrayList;

public class StoreActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "StoreActivity";

    /**
     * Tab indexes match the order in which setupViewPager adds the fragment classes, so changing
     * that order means changing these constants too.
     */
    public static final int TAB_INDEX_WALLPAPER = 0;
    public static final int TAB_INDEX_WIDGET = 1;

    // views
    private TextView titleText;
    private ImageButton moreButton;

    private ViewPager viewPager;
    private RelativeLayout tab1Layout, tab2Layout;
    private TextView tab1Text, tab2Text;
    private ViewPagerIndicator pageIndicator;

    /**
     * Set each time a custom dialog finishes inflating, and dismissed by the my-item click
     * handler; it stays null until a dialog has been shown.
     */
    private DialogFragment moreDialog;

    private FragmentsClassesPagerAdapter pagerAdapter;
    private ArrayList<Class<? extends Fragment>> fragmentClasses = new ArrayList<Class<? extends Fragment>>();

    /**
     * Comes from the "tab_index" intent extra in initValue, which must run before initView reads
     * it.
     */
    private int initialTabIndex = TAB_INDEX_WALLPAPER;

    /**************************************************************************************/
    /*
     * Support Method
     */
    /**************************************************************************************/
    private void updateMoreButton() {
        if (AppDataMgr.getInstance().isLogin()) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each registration is undone in onDestroy, so the shared preference helper stops calling back
     * into a destroyed activity.
     */
    private void registerLoginListener() {
        SharedpreferenceUtils.getInstance().addListener(this);
    }

    private void unregisterLoginListener() {
        SharedpreferenceUtils.getInstance().removeListener(this);
    }

    private void setupViewPager() {
        // The list is cleared first, so calling this again does not append duplicate pages.
        fragmentClasses.clear();

        fragmentClasses.add(StoreTabWallpaperFragment.class);
        fragmentClasses.add(StoreTabWidgetFragment.class);

        // Keeps this exact list, so the page count and page order follow fragmentClasses.
        pagerAdapter = new FragmentsClassesPagerAdapter(getSupportFragmentManager(), this, fragmentClasses);
        // The adapter is given the pager's view id before it is attached to the pager.
        pagerAdapter.setViewPagerId(viewPager.getId());

        viewPager.setAdapter(pagerAdapter);
    }

    private void selectTab(int tabIndex) {
        // Uses smooth scrolling, and onPageSelected then updates the tab colors.
        viewPager.setCurrentItem(tabIndex, true);
    }

    private void updateTabColors(int position) {
        // Any index other than 0 or 1 falls through both cases and leaves both colors unchanged.
        switch (position) {
            case TAB_INDEX_WALLPAPER : {
                tab1Text.setTextColor(Utils.getColor(this, R.color.tab_on_color));
                tab2Text.setTextColor(Utils.getColor(this, R.color.tab_off_color));
            }
            break;
            case TAB_INDEX_WIDGET : {
                tab1Text.setTextColor(Utils.getColor(this, R.color.tab_off_color));
                tab2Text.setTextColor(Utils.getColor(this, R.color.tab_on_color));
            }
            break;
        }
    }

    private void startMyItemActivity() {
        Intent intent = new Intent(this, MyItemActivity.class);
        intent.putExtra("where_from", MyItemActivity.ENTERED_FROM_STORE);
        // SINGLE_TOP reuses a MyItemActivity already at the top of the stack instead of stacking a
        // second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**************************************************************************************/
    /*
     * Life Cycle
     */
    /**************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store);

        initValue();
        initView();
        initListener();

        registerLoginListener();

        // Only shows a toast asking the user to release the lock while the device is on the lock
        // screen; the store still opens.
        if (Utils.isLockScreen(this)) {
            ToastMsgUtils.showCustom(this, R.string.fist_release_lock);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterLoginListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the result; the login request started with code 1077 gets no handling here.
        Logger.d(TAG, "khttt onActivityResult() requestCode: " + requestCode + ", resultCode: " + resultCode);
    }

    /**************************************************************************************/
    /*
     * Override
     */
    /**************************************************************************************/
    @Override
    protected void setShowWhenLockedAndEtc() {
        // Do nothing...
    }

    @Override
    protected void initView() {
        super.initView();

        titleText = (TextView) findViewById(R.id.title_txt);
        moreButton = (ImageButton) findViewById(R.id.title_more_btn);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tab1Layout = (RelativeLayout) findViewById(R.id.tab1_layout);
        tab2Layout = (RelativeLayout) findViewById(R.id.tab2_layout);
        tab1Text = (TextView) findViewById(R.id.tab1_txt);
        tab2Text = (TextView) findViewById(R.id.tab2_txt);
        pageIndicator = (ViewPagerIndicator) findViewById(R.id.view_pager_indicator);

        titleText.setText(R.string.store_txt);
        // This visibility is only a default, because updateMoreButton below replaces it with the
        // current login state.
        moreButton.setVisibility(View.VISIBLE);

        tab1Text.setText(R.string.store_tab_1_txt);
        tab2Text.setText(R.string.store_tab_2_txt);

        pageIndicator.setOneStepDimen(getResources().getDimensionPixelSize(R.dimen.page_management_tab_width));
        // The indicator is linked to the pager and to this activity here, before the adapter is
        // set.
        pageIndicator.setViewPager(viewPager, this);

        updateMoreButton();
        // Colors are set directly, because the setCurrentItem call below may not fire
        // onPageSelected, for example when the initial index is already 0.
        updateTabColors(initialTabIndex);

        setupViewPager();
        // No smooth scroll is used, so the screen opens straight on the requested tab; an
        // out-of-range extra is handled by ViewPager, not here.
        viewPager.setCurrentItem(initialTabIndex);
    }

    @Override
    public void onChanged(String key, Object newValue) {
        super.onChanged(key, newValue);

        // Reacts only to the "is_login" key with a Boolean value; other keys and types are left to
        // the base class.
        if ("is_login".equals(key)) {
            if (newValue instanceof Boolean) {
                updateMoreButton();

                // Fragments the adapter has not created yet come back as null and are skipped;
                // every page is cast to StoreTabBaseFragment, so every class in fragmentClasses
                // must extend it.
                int pageCount = pagerAdapter.getCount();
                for (int i = 0; i < pageCount; i++) {
                    StoreTabBaseFragment fragment = (StoreTabBaseFragment) pagerAdapter.getFragment(i);
                    if (fragment != null) {
                        fragment.onChangedLoginState();
                    }
                }
            }
        }
    }

    @Override
    public void onCompleteInflateCustomDialog(View contentView, DialogFragment dialogFragment) {
        super.onCompleteInflateCustomDialog(contentView, dialogFragment);

        // Every inflated custom dialog is stored, whatever its tag, but only the "store_more"
        // dialog gets its row wired below.
        moreDialog = dialogFragment;

        // The tag matches the one passed to showMoreDialog from the more button.
        if ("store_more".equals(dialogFragment.getTag())) {
            // views
            TextView descTopTxt = (TextView)contentView.findViewById(R.id.dm_widget_top_txt);

            // The row label is read at inflate time; if the login state changes while the dialog
            // is open, the label is not refreshed.
            if (AppDataMgr.getInstance().isLogin()) {
                descTopTxt.setText(R.string.myitem_txt);
            } else {
                descTopTxt.setText(R.string.join_or_login_txt);
            }

            // listeners
            contentView.findViewById(R.id.dm_myitem_layout).setOnClickListener(this);
        }
    }

    @Override
    protected String getMobiWithBannerId() {
        // Dev mode selects a separate banner string resource.
        return getString(AppDataMgr.getInstance().isDevMode() ? R.string.mobiwith_ad_banner_h_100_dev : R.string.mobiwith_ad_banner_h_100);
    }

    /**************************************************************************************/
    /*
     * Public Method
     */
    /**************************************************************************************/
    public void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings back an existing LoginActivity in this task
        // instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 1077);
    }

    public int getCurrentItem() {
        if(viewPager != null) {
            return viewPager.getCurrentItem();
        } else {
            // Returns -1 before initView has found the pager.
            return -1;
        }
    }

    /**************************************************************************************/
    /*
     * ViewPager.OnPageChangeListener
     */
    /**************************************************************************************/
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing...
    }

    @Override
    public void onPageSelected(int position) {
        Logger.d(TAG, "kht onPageSelected() " + position);

        // If the fragment for this position has not been created yet, no onShowPage call is made.
        StoreTabBaseFragment fragment = (StoreTabBaseFragment) pagerAdapter.getFragment(position);
        if (fragment != null) {
            fragment.onShowPage();
        }

        Logger.d(TAG, "kht onPageSelected() " + fragment);

        updateTabColors(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing...
    }

    /**************************************************************************************/
    /*
     * View.OnClickListener
     */
    /**************************************************************************************/
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Views from the activity layout and the dialog row share this one handler, and each
            // is told apart by its view id.
            case R.id.back_layout : {
                finish();
            }
            break;
            case R.id.title_more_btn : {
                showMoreDialog("store_more");
            }
            break;
            case R.id.tab1_layout : {
                selectTab(TAB_INDEX_WALLPAPER);
            }
            break;
            case R.id.tab2_layout : {
                selectTab(TAB_INDEX_WIDGET);
            }
            break;
            case R.id.dm_myitem_layout : {
                // Login state is checked again on click rather than relying on the row label set
                // at inflate time.
                if (AppDataMgr.getInstance().isLogin()) {
                    startMyItemActivity();
                } else {
                    startLoginActivity();
                }

                // Runs after the new activity is started. It relies on moreDialog having been set
                // when the dialog was inflated.
                moreDialog.dismiss();
            }
            break;
        }
    }

    /**************************************************************************************/
    /*
     * Init
     */
    /**************************************************************************************/
    private void initValue() {
        // A missing extra falls back to the wallpaper tab.
        initialTabIndex = getIntent().getIntExtra("tab_index", TAB_INDEX_WALLPAPER);
    }

    private void initListener() {
        // The back layout is wired here rather than in initView, so initView must already have run
        // for moreButton and the pager to be non-null.
        findViewById(R.id.back_layout).setOnClickListener(this);
        moreButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);

        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
    }

    /**************************************************************************************/
    /*
     * More Dialog
     */
    /**************************************************************************************/
    private void showMoreDialog(String dialogTag) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();

        builder.setCustomContentId(R.layout.dialog_store_more);
        // The tag given here is what onCompleteInflateCustomDialog later compares against
        // "store_more".
        builder.showDialog(getSupportFragmentManager(), dialogTag);
    }
}
