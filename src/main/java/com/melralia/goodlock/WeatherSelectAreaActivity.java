/*
 * Lets the user pick a weather area from two tab pages in a ViewPager, or tap the title-bar button
 * to open WeatherSelectAreaSubActivity with the "gps" keyword once location permission is held.
 * onCreate binds the views, builds the pager and its indicator, then attaches click listeners;
 * page changes recolour the tab labels and call onShowPage on the page's fragment. The title
 * button branches on permission state: it launches directly, hands off to
 * PermissionRequestActivity on the lock screen, shows an explanation dialog first on API 29 and
 * above, or asks for permission at once. Each branch returns through onActivityResult, the
 * PermissionHelper callback or the dialog's positive-button callback, and every success path ends
 * in the same launch.
 */
package com.melralia.goodlock;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.fragment.FragmentsClassesPagerAdapter;
import com.melralia.goodlock.fragment.WeatherSelectAreaBaseFragment;
import com.melralia.goodlock.fragment.WeatherSelectAreaTab1Fragment;
import com.melralia.goodlock.fragment.WeatherSelectAreaTab2Fragment;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.PermissionHelper;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ViewPagerIndicator;

import java.util.ArrayList;

/**
 * One object serves as both the click listener for the title and tab views and the page-change
 * listener, so onClick and onPageSelected share the same tab fields.
 */
public class WeatherSelectAreaActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {


    private static final String TAG = "WeatherSelectAreaActivity";

    private PermissionHelper permissionHelper;
    private LinearLayout backLayout;
    private TextView titleText;
    private LinearLayout titleRightLayout;
    private RelativeLayout tab1Layout;
    private RelativeLayout tab2Layout;
    private ViewPager viewPager;
    private TextView tab1Text;
    private TextView tab2Text;


    private ViewPagerIndicator viewPagerIndicator;
    private FragmentsClassesPagerAdapter pagerAdapter;
    /**
     * The list order fixes the page positions: index 0 is TAB_1 and index 1 is TAB_2.
     */
    private ArrayList<Class<? extends Fragment>> fragmentClasses = new ArrayList<Class<? extends Fragment>>();


    /**
     * The tab codes are used directly as ViewPager positions and as switch keys in
     * updateTabColors, so they must stay in step with the order of fragmentClasses.
     */
    public static final int TAB_1 = 0;
    public static final int TAB_2 = 1;
    /**
     * Only read in initView to choose the starting page; nothing in this class assigns it after
     * its initializer.
     */
    private int currentTab = TAB_1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_area_select);

        // initView must run before initListener, because initListener attaches listeners to view
        // fields that initView fills.
        initValue();
        initView();
        initListener();

    }

    private void setupViewPager() {
        // Clearing first keeps a repeated call from adding the two pages a second time.
        fragmentClasses.clear();
        fragmentClasses.add(WeatherSelectAreaTab1Fragment.class);
        fragmentClasses.add(WeatherSelectAreaTab2Fragment.class);

        pagerAdapter = new FragmentsClassesPagerAdapter(getSupportFragmentManager(), this, fragmentClasses);
        pagerAdapter.setViewPagerId(viewPager.getId());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        Logger.d(TAG, "kht onPageSelected() " + position);
        // The cast requires every page fragment to extend WeatherSelectAreaBaseFragment. The
        // result is null-checked before onShowPage is called.
        WeatherSelectAreaBaseFragment fragment = (WeatherSelectAreaBaseFragment) pagerAdapter.getFragment(position);
        if( fragment != null ) {
            fragment.onShowPage();
        }

        Logger.d(TAG, "kht onPageSelected() " + fragment);

        // Runs on a swipe and on a tab tap alike, because onClickTab only moves the pager and
        // leaves the recolouring to this callback.
        updateTabColors(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    private void updateTabColors(int tabCode) {
        // A code other than TAB_1 or TAB_2 leaves both labels unchanged.
        switch (tabCode) {
            case TAB_1:
                tab1Text.setTextColor(Utils.getColor(this, R.color.tab_on_color));
                tab2Text.setTextColor(Utils.getColor(this, R.color.tab_off_color));
                break;
            case TAB_2:
                tab1Text.setTextColor(Utils.getColor(this, R.color.tab_off_color));
                tab2Text.setTextColor(Utils.getColor(this, R.color.tab_on_color));
                break;
        }
    }


    private void initValue() {

    }

    @Override
    protected void initView() {
        super.initView();
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        titleText = (TextView) findViewById(R.id.title_txt);
        titleRightLayout = (LinearLayout) findViewById(R.id.title_right_layout);
        tab1Layout = (RelativeLayout) findViewById(R.id.tab1_layout);
        tab2Layout = (RelativeLayout) findViewById(R.id.tab2_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tab1Text = (TextView) findViewById(R.id.tab1_txt);
        tab2Text = (TextView) findViewById(R.id.tab2_txt);


        viewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.view_pager_indicator);
        // The indicator's step size is the pixel width of one tab.
        viewPagerIndicator.setOneStepDimen(getResources().getDimensionPixelSize(R.dimen.weather_area_select_tab_width));
        // The ViewPager is never given a listener directly in this class, so page callbacks such
        // as onPageSelected reach the activity through the indicator.
        viewPagerIndicator.setViewPager(viewPager, this);

        updateTitle();
        // The adapter must be set before setCurrentItem below. The tab colours are applied
        // directly rather than waiting for a page-selected callback.
        setupViewPager();
        updateTabColors(currentTab);

        viewPager.setCurrentItem(currentTab);

    }

    private void updateTitle() {
        titleText.setText(R.string.select_area_title_txt);
        titleRightLayout.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        backLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1111: result of PermissionRequestActivity started from the lock screen
        if( requestCode == 1111 && resultCode == Activity.RESULT_OK ) {
            // Permission granted through the lock-screen request screen leads to the same GPS
            // launch as the title button.
            startWeatherSelectAreaSubActivity(getString(R.string.weather_select_area_sub_title_with_gps), new String[]{"gps"});
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.tab1_layout:
                onClickTab(TAB_1);
                break;
            case R.id.tab2_layout:
                onClickTab(TAB_2);
                break;
            case R.id.title_right_layout:
                onClickTitleRightBtn();
                break;

        }
    }

    public void onClickTab(int tabCode) {
        // Smooth-scrolls to the page; the colour update and onShowPage follow from onPageSelected.
        viewPager.setCurrentItem(tabCode, true);
    }

    public void onClickTitleRightBtn() {

        if( PermissionUtil.isGrantedLocation(this) ) {
            startWeatherSelectAreaSubActivity(getString(R.string.weather_select_area_sub_title_with_gps), new String[]{"gps"});
        }
        else {

            // On the lock screen, the request is handed to PermissionRequestActivity, and a
            // granted result returns through onActivityResult.
            if( Utils.isLockScreen(this) ) {
                startPermissionRequest();
            }
            else {

                // From API 29 on, an explanation dialog tagged "location_permission_info" is shown
                // first; tapping OK calls requestLocationPermission through onPositiveButtonClick.
                if( Build.VERSION.SDK_INT >= 29 ) {
                    String[] msg = new String[] {
                            getString(R.string.location_info_1_txt)
                            ,getString(R.string.location_info_2_txt)
                    };
                    showDialog(msg, new int[] {R.string.ok_txt}, "location_permission_info");
                }
                else {
                    requestLocationPermission();
                }
            }



        }

    }

    public void startWeatherSelectAreaSubActivity(String title, String[] keywords) {

        Intent intent = new Intent(this, WeatherSelectAreaSubActivity.class);
        intent.putExtra("station_name", title);
        intent.putExtra("keywords", keywords);

        // The lock-screen flag is copied from this activity's own launch intent and defaults to
        // false when absent.
        boolean isFromLockScreen = getIntent().getBooleanExtra("is_from_lockscreen", false);
        intent.putExtra("is_from_lockscreen", isFromLockScreen);

        startActivity(intent);

    }


    private void requestLocationPermission() {
        Logger.d(TAG, "kht showLocationPermissionPopup() shouldShowRequestPermissionRationale? "+ ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION));
        // A new helper is made on each request and kept in the field so that
        // onRequestPermissionsResult can pass the system result to it.
        permissionHelper = new PermissionHelper(this);
        permissionHelper.setListener(new PermissionHelper.OnPermissionResult() {
            @Override
            public void onAllowed(int permissionCode, int permissionState) {
                // 1107: location permission request code
                if( permissionCode == 1107 ) {

                    // Allowed opens the GPS sub-activity, disallowed or do-not-show displays a
                    // toast, and any other state does nothing.
                    if( permissionState == PermissionHelper.STATE_ALLOW ) {
                        startWeatherSelectAreaSubActivity(getString(R.string.weather_select_area_sub_title_with_gps), new String[]{"gps"});
                    }
                    else if ( permissionState == PermissionHelper.STATE_DISALLOW ||
                            permissionState == PermissionHelper.STATE_DO_NOT_SHOW ) {
                        ToastMsgUtils.showCustom(WeatherSelectAreaActivity.this, R.string.permission_disallow_msg);
                    }

                }
            }
        });
        permissionHelper.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1107);
    }


    private void startPermissionRequest() {
        Intent permissionRequestActivityIntent = new Intent(this, PermissionRequestActivity.class);
        permissionRequestActivityIntent.putExtra("premission_type", "location");
        startActivityForResult(permissionRequestActivityIntent, 1111);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The field stays null until requestLocationPermission has run, so results are passed on
        // only after this activity has asked through the helper.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }




    @Override
    public void onPositiveButtonClick(View v, DialogFragment dialogFragment) {
        super.onPositiveButtonClick(v, dialogFragment);
        // Only the location info dialog starts a permission request here; other dialogs are left
        // to the base class.
        if( "location_permission_info".equals(dialogFragment.getTag())
        ) {
            requestLocationPermission();
        }

    }

    @Override
    public void onEtcButtonClick(int index, DialogFragment dialogFragment) {
        super.onEtcButtonClick(index, dialogFragment);
        if ( "first_release_lockscreen".equals(dialogFragment.getTag()) ) {
            // Only button index 0 of the "first_release_lockscreen" dialog calls
            // Utils.finishGoodLock; other indexes do nothing here beyond the base handling.
            if( index == 0 ) {
                Utils.finishGoodLock(this);
            }
        }
    }

}
