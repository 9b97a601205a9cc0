/*
 * Lets the user pick wallpapers across two pager tabs, either to delete them or to choose the set
 * for a random wallpaper, depending on the screen type passed in the launching intent. onCreate
 * reads the intent and any previously applied random wallpapers, then builds the views and the
 * pager, then wires listeners. Selection state lives in the two tab fragments, and the activity
 * reads it back through the pager adapter to update the title count and enable the right-hand
 * title action. For deletion, a confirmation dialog leads to a direct database and file delete
 * (first tab) or an asynchronous delete through MyWallpaperHelper (second tab). For random
 * registration, the selection goes through an optional filter screen and then to a progress
 * screen, whose result closes this activity.
 */
package com.melralia.goodlock.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.RandomWallpaperData;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.FragmentsClassesPagerAdapter;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.FileUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MyWallpaperHelper;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ViewPagerIndicator;

import java.io.File;
import java.util.ArrayList;

public class WallpaperSelectActivity extends BaseActivity implements View.OnClickListener
                                                                  , ViewPager.OnPageChangeListener
                                                                  , MyWallpaperHelper.OnResultListener
{
    private static final String TAG = WallpaperSelectActivity.class.getSimpleName();

    private TextView titleTxt;
    private TextView titleRightTxt;

    private ViewPager viewPager;
    private RelativeLayout tab1Layout;
    private RelativeLayout tab2Layout;
    private TextView tab1Txt;
    private TextView tab2Txt;
    private ViewPagerIndicator viewPagerIndicator;

    private FragmentsClassesPagerAdapter pagerAdapter;
    /**
     * Holds the two fragment classes in tab order; index 0 and 1 here are the indexes used with
     * pagerAdapter.getFragment throughout the activity.
     */
    private ArrayList<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();
    /**
     * Replaced in initValue by the intent's "screen_type" extra, so this default only matters
     * before onCreate runs.
     */
    private WallpaperSelectScreenType screenType = WallpaperSelectScreenType.Delete;
    /**
     * Starting tab from the "tab_index" extra, 0 when absent; applied after the adapter is set in
     * initView.
     */
    private int tabIndex = 0;

    /**
     * Kept in a field so the helper stays referenced while its asynchronous delete runs and calls
     * back into onDeletedWallpaperList.
     */
    private MyWallpaperHelper wallpaperHelper;
    /**
     * Loaded only for RegisterRandomImage, so it stays null on the Delete screen; the methods that
     * read it either check the screen type or are reached only from that screen.
     */
    private ArrayList<RandomWallpaperData> appliedWallpaperList; // RegisterRandomImage 화면에서 적용한 리스트

    enum WallpaperSelectScreenType {
        Delete,
        RegisterRandomImage,
    }

    /**
     * Clears the list first so a repeated call does not append the two classes twice; the adapter
     * gets the pager id before it is attached.
     */
    private void initPagerAdapter() {
        fragmentClasses.clear();
        fragmentClasses.add(WallpaperSelectTab1Fragment.class);
        fragmentClasses.add(WallpaperSelectTab2Fragment.class);

        pagerAdapter = new FragmentsClassesPagerAdapter(getSupportFragmentManager(), this, fragmentClasses);
        pagerAdapter.setViewPagerId(viewPager.getId());
        viewPager.setAdapter(pagerAdapter);
    }

    private void selectTab(int index) {
        viewPager.setCurrentItem(index, true);
    }

    /**
     * Only positions 0 and 1 change colors; any other position leaves both tabs as they were.
     */
    private void updateTabColors(int pos) {
        switch (pos) {
            case 0:
                tab1Txt.setTextColor(Utils.getColor(this, R.color.tab_on_color));
                tab2Txt.setTextColor(Utils.getColor(this, R.color.tab_off_color));
                break;
            case 1:
                tab1Txt.setTextColor(Utils.getColor(this, R.color.tab_off_color));
                tab2Txt.setTextColor(Utils.getColor(this, R.color.tab_on_color));
                break;

        } // switch
    }

    /**
     * On Delete the count also drives the right action's enabled state, e.g. 0 selected disables
     * Delete and 3 enables it. On RegisterRandomImage only the title changes, with 10 passed as
     * the second format argument; enabling there is decided by isChangedData instead.
     */
    public void updateSelectedCountTxt(int count) {
        if (screenType == WallpaperSelectScreenType.Delete) {
            titleTxt.setText(getString(R.string.delete_count_txt, count));
            setRightTextEnabled(count > 0);

        } else if (screenType == WallpaperSelectScreenType.RegisterRandomImage) {
            titleTxt.setText(getString(R.string.register_random_wallpaper_count_txt, count, 10));
        }
    }

    private void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        titleRightTxt.setOnClickListener(this);

        viewPager.addOnPageChangeListener(this);
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
    }

    /**
     * Must run before initView, which branches on screenType and reads appliedWallpaperList for
     * the initial count.
     */
    private void initValue() {
        Intent intent = getIntent();
        screenType = (WallpaperSelectScreenType) intent.getSerializableExtra("screen_type");
        tabIndex = intent.getIntExtra("tab_index", 0);

        if (screenType == WallpaperSelectScreenType.RegisterRandomImage) {
            AppDataMgr appData = AppDataMgr.getInstance();
            // Fetches the random wallpapers already saved for the logged-in member.
            appliedWallpaperList = DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getItems(appData.getLoginMemberId());
        }
    }

    public WallpaperSelectScreenType getScreenType() {
        return screenType;
    }

    private void updateRightTextByScreenType() {
        if (screenType == WallpaperSelectScreenType.Delete) {
            titleRightTxt.setText(R.string.delete_txt);

        } else if (screenType == WallpaperSelectScreenType.RegisterRandomImage) {
            titleRightTxt.setText(R.string.save_txt);
        }
    }

    /**
     * RegisterRandomImage 화면이 사용하는 함수
     * @return : 두 탭에서 선택이된 항목수.
     */
    public int getSelectedCountOfRegisterRandomImage() {
        WallpaperSelectBaseFragment tab1Fragment = (WallpaperSelectBaseFragment) pagerAdapter.getFragment(0);
        WallpaperSelectBaseFragment tab2Fragment = (WallpaperSelectBaseFragment) pagerAdapter.getFragment(1);
        ArrayList<WallpaperDBData> tab1Items = tab1Fragment.getSelectedWallpaperList();
        ArrayList<WallpaperDBData> tab2Items = tab2Fragment.getSelectedWallpaperList();
        return tab1Items.size() + tab2Items.size();
    }

    /**
     * RegisterRandomImage 화면이 사용하는 함수.
     * 이미 저장된 랜덤 배경화면과 새로 선택한 랜덤 배경화면이 같을 경우 false 가 리턴된다.
     *  @return : true 는 변경된 랜덤배경이지미 false 는 변경되지 않은 이미지.
     */
    public boolean isChangedData() {
        WallpaperSelectBaseFragment tab1Fragment = (WallpaperSelectBaseFragment) pagerAdapter.getFragment(0);
        WallpaperSelectBaseFragment tab2Fragment = (WallpaperSelectBaseFragment) pagerAdapter.getFragment(1);
        ArrayList<WallpaperDBData> tab1Items = tab1Fragment.getSelectedWallpaperList();
        ArrayList<WallpaperDBData> tab2Items = tab2Fragment.getSelectedWallpaperList();

        // Copies into a new list so the removals below do not alter either fragment's own
        // selection list.
        ArrayList<WallpaperDBData> saveItems = new ArrayList<>();
        saveItems.addAll(tab1Items);
        saveItems.addAll(tab2Items);

        // 최근 적용한 이미지와 개수가 다르다.
        if (saveItems.size() != appliedWallpaperList.size()) {
            return true;
        }

        // 최근 적용된 이미지들과 비교.
        for (RandomWallpaperData randomItem : appliedWallpaperList) {
            saveItems.remove(randomItem.getWallpaper());
        } // for

        return !Utils.isEmpty(saveItems);
    }

    /**
     * RegisterRandomImage 화면에서 이미지 선택이 변경될 때 호출됩니다.
     * 체크된 개수를 타이틀의 카운터에 표시합니다.
     */
    public void onChangedCheckForRandomWallpaper() {
        WallpaperSelectBaseFragment tab1Fragment = (WallpaperSelectBaseFragment) pagerAdapter.getFragment(0);
        WallpaperSelectBaseFragment tab2Fragment = (WallpaperSelectBaseFragment) pagerAdapter.getFragment(1);
        ArrayList<WallpaperDBData> tab1Items = tab1Fragment.getSelectedWallpaperList();
        ArrayList<WallpaperDBData> tab2Items = tab2Fragment.getSelectedWallpaperList();
        updateSelectedCountTxt(tab1Items.size() + tab2Items.size());

        // Enables Save only when the selection differs from what is already applied, so re-saving
        // an unchanged set is blocked.
        setRightTextEnabled(isChangedData());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Logger.d(TAG, "kht requestCode: " + requestCode);
        // Forwards the result to whichever page is showing; the cast assumes the current page
        // fragment is an LDWallpaperTabBaseFragment.
        LDWallpaperTabBaseFragment fragment = (LDWallpaperTabBaseFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        titleTxt = (TextView) findViewById(R.id.title_txt);
        titleRightTxt = (TextView) findViewById(R.id.title_right_txt);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tab1Layout = (RelativeLayout) findViewById(R.id.tab1_layout);
        tab2Layout = (RelativeLayout) findViewById(R.id.tab2_layout);
        tab1Txt = (TextView) findViewById(R.id.tab1_txt);
        tab2Txt = (TextView) findViewById(R.id.tab2_txt);
        viewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.view_pager_indicator);

        findViewById(R.id.tab3_layout).setVisibility(View.GONE);    // tab 개수를 2개만 표시한다.
        LinearLayout.LayoutParams indicatorLayoutParams = (LinearLayout.LayoutParams) viewPagerIndicator.getLayoutParams();
        // Two tabs are shown, so the indicator spans two tab widths and each page step moves it by
        // one tab width.
        indicatorLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.wallpaper_tab_width) * 2;
        viewPagerIndicator.setLayoutParams(indicatorLayoutParams);
        viewPagerIndicator.setOneStepDimen(getResources().getDimensionPixelSize(R.dimen.wallpaper_tab_width));
        viewPagerIndicator.setViewPager(viewPager, this);


        // Sets the initial title and also gives titleRightTxt its enabled tag, which onClick reads
        // back as an int.
        if (WallpaperSelectScreenType.Delete == screenType) {
            updateSelectedCountTxt(0);

        } else if (WallpaperSelectScreenType.RegisterRandomImage == screenType) {
            // Starts with the count of already applied wallpapers but keeps Save disabled until
            // the selection changes.
            updateSelectedCountTxt(Utils.isEmpty(appliedWallpaperList) ? 0 : appliedWallpaperList.size());
            setRightTextEnabled(false);
        }
        updateRightTextByScreenType();

        initPagerAdapter();
        updateTabColors(tabIndex);
        // Called without animation so the requested tab is showing at once when the screen opens.
        viewPager.setCurrentItem(tabIndex);
    }

    /**
     * The tag (1 enabled, 0 disabled) is the state that onClick checks; the color is only its
     * visible form.
     */
    private void setRightTextEnabled(boolean isEnabled) {
        if (isEnabled) {
            titleRightTxt.setTextColor(Utils.getColor(this, R.color.knock_setting_txt_color));
            titleRightTxt.setTag(1);

        } else {
            titleRightTxt.setTextColor(Utils.getColor(this, R.color.txt_base_disable_color));
            titleRightTxt.setTag(0);
        }
    }

    /**
     * Wraps the item in a RandomWallpaperData so indexOf compares it with the applied entries
     * through that class's equality; returns false on the Delete screen, on a null item or when
     * nothing has been applied.
     */
    public boolean isAppliedItem(WallpaperDBData item) {
        if (WallpaperSelectScreenType.RegisterRandomImage != screenType) {
            return false;
        }

        if (Utils.isEmpty(appliedWallpaperList) || item == null) {
            return false;
        }

        RandomWallpaperData randomItem = new RandomWallpaperData();
        randomItem.setWallpaper(item);

        return appliedWallpaperList.indexOf(randomItem) != -1;
    }

    /**
     * Sends the combined selection plus the previously applied list; the result comes back to
     * onActivityResult under request code 1076.
     */
    private void startRandomProgressActivity(String filterType, boolean isApplyAllFilterAndReLoadImage) {
        Intent intent = new Intent(this, WallpaperRandomProgressActivity.class);
        intent.putExtra("screen_type", WallpaperRandomProgressActivity.ScreenType.CreateRandomWallpaper);
        intent.putExtra("selected_wallpaper_list", getAllSelectedWallpapers());
        intent.putExtra("applied_wallpaper_list", appliedWallpaperList);
        intent.putExtra("filter_type", filterType);
        intent.putExtra("apply_all_filter", isApplyAllFilterAndReLoadImage);
        // Forwards the caller's "where_from" value when the launching intent had one, otherwise
        // sends 2.
        intent.putExtra("where_from", getIntent().hasExtra("where_from") ? getIntent().getIntExtra("where_from", -1) : 2);
        intent.putExtra("first_ad_type", Constants.ADType.Applovin);
        startActivityForResult(intent, 1076);
    }

    /**
     * Returns a new list, first-tab selections followed by second-tab selections.
     */
    private ArrayList<WallpaperDBData> getAllSelectedWallpapers() {
        WallpaperSelectBaseFragment tab1Fragment = (WallpaperSelectBaseFragment) pagerAdapter.getFragment(0);
        WallpaperSelectBaseFragment tab2Fragment = (WallpaperSelectBaseFragment) pagerAdapter.getFragment(1);
        ArrayList<WallpaperDBData> tab1Items = tab1Fragment.getSelectedWallpaperList();
        ArrayList<WallpaperDBData> tab2Items = tab2Fragment.getSelectedWallpaperList();

        // 랜덤배경화면에 적용할 대상을 구한다.
        ArrayList<WallpaperDBData> applyTargetForRandomWallpaper = new ArrayList<>();
        applyTargetForRandomWallpaper.addAll(tab1Items);
        applyTargetForRandomWallpaper.addAll(tab2Items);

        return applyTargetForRandomWallpaper;
    }

    /**
     * SINGLE_TOP keeps a repeated launch from stacking a second filter screen on top of an
     * existing one; the chosen filter returns under request code 1073.
     */
    private void startFilterActivity(WallpaperDBData wallpaper, String recentFilter, boolean isDisableSameApplyingFilter) {
        Intent intent = new Intent(WallpaperSelectActivity.this, MyWallpaperSelectFilterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("wallpaper", wallpaper);
        intent.putExtra("screen_type", MyWallpaperSelectFilterActivity.FilterScreenType.FilterFromWallpaperSelect);

        intent.putExtra("filter_type", recentFilter);
        intent.putExtra("is_disable_same_applying_filter", isDisableSameApplyingFilter);
        startActivityForResult(intent, 1073);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;

            case R.id.tab1_layout:
                selectTab(0);
                break;
            case R.id.tab2_layout:
                selectTab(1);
                break;

            case R.id.title_right_txt:
                // The tag is always set before the listener is attached, since initView runs
                // before initListener, so the cast finds 0 or 1.
                final int isEnabled = (int) titleRightTxt.getTag();
                if (isEnabled == 0) {   /* 선택된 사진이 없을 때 선택 안됨 */
                    return;
                }

                if (WallpaperSelectScreenType.Delete == screenType) {
                    // The second button (index 1) is Delete, which is why onEtcButtonClick acts
                    // only when which is 1.
                    String items[] = new String[1];
                    items[0] = getString(R.string.music_play_delete_dialog_txt);

                    int leftRightButtons[] = new int[2];
                    leftRightButtons[0] = R.string.cancel_txt;
                    leftRightButtons[1] = R.string.delete_txt;

                    String tag = "delete_wallpaper";
                    showDialog(items, leftRightButtons, tag);

                } else if (WallpaperSelectScreenType.RegisterRandomImage == screenType) {

                    WallpaperDBData myWallpaper = findMyWallpaper();
                    // Without a "my_wallpaper" selection no filter choice is needed, so the
                    // progress screen starts directly with "gradation_black" and no apply-all.
                    if (myWallpaper == null) {
                        startRandomProgressActivity("gradation_black", false);
                        return;

                    } else {    // 내 배경화면이 있다.
                        // 디비에 저장되어 있는지 검사한다.
                        boolean isNoSavedMyWallpaper = Utils.isEmpty(DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getItems("my_wallpaper", AppDataMgr.getInstance().getLoginMemberId()));

                        AppDataMgr appData = AppDataMgr.getInstance();
                        String recentFilterType = appData.getRecentFilterType();

                        startFilterActivity(myWallpaper, recentFilterType, isNoSavedMyWallpaper);
                    }
                }
                break;
        } // switch
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    @Override
    public void onPageSelected(int position) {
        // Tells the newly shown page it is visible, then recolors the tab labels to match.
        WallpaperSelectBaseFragment fragment = (WallpaperSelectBaseFragment) pagerAdapter.getFragment(position);
        if (fragment != null) {
            fragment.onShowPage();
        }

        updateTabColors(position);
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Searches only the second tab's selection and returns the first non-random item of type
     * "my_wallpaper", or null when none is selected.
     */
    private WallpaperDBData findMyWallpaper() {
        WallpaperDBData myWallpaper = null;

        WallpaperSelectBaseFragment tab2Fragment = (WallpaperSelectBaseFragment) pagerAdapter.getFragment(1);
        ArrayList<WallpaperDBData> selectedItems = tab2Fragment.getSelectedWallpaperList();
        if (!Utils.isEmpty(selectedItems)) {
            for (WallpaperDBData item : selectedItems) {
                if (!item.isRandomWallpaper()) {    // 랜덤 배경화면은 제외한다.
                    if ("my_wallpaper".equals(item.getType())) {
                        myWallpaper = item;
                        break;
                    }
                }
            } // for
        }

        return myWallpaper;
    }

    @Override
    public void onEtcButtonClick(int which, DialogFragment dialog) {
        super.onEtcButtonClick(which, dialog);

        String tag = dialog.getTag();
        if ("delete_wallpaper".equals(tag)) {
            if (which == 1) {
                // Works on the page currently showing, so only that tab's selection is deleted
                // even if the other tab has selections too.
                WallpaperSelectBaseFragment fragment = (WallpaperSelectBaseFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
                ArrayList<WallpaperDBData> selectedItems = fragment.getSelectedWallpaperList();

                if (fragment instanceof WallpaperSelectTab1Fragment) {
                    // Image files are deleted only when the database delete reports success, so a
                    // failed delete leaves rows and files in step.
                    if (DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().deleteItems(selectedItems)) {
                        /* 이미지 파일도 삭제한다. */
                        for (WallpaperDBData wallpaper : selectedItems) {
                            String imagePath = wallpaper.getWallpaperImgPath();
                            FileUtils.deleteFile(imagePath);
                        }
                    }

                    // Selection and count are reset whether or not the delete succeeded.
                    fragment.initSelectedWallpaperList();
                    updateSelectedCountTxt(0);

                } else if (fragment instanceof WallpaperSelectTab2Fragment) {
                    // The second tab's delete is asynchronous; selection is cleared later in
                    // onDeletedWallpaperList rather than here.
                    wallpaperHelper = new MyWallpaperHelper(this);
                    wallpaperHelper.setListener(this);
                    wallpaperHelper.requestDeleteMyWallpapers(selectedItems);
                }
            }
        }
    }

    @Override
    public void onDeletedWallpaperList(ArrayList<WallpaperDBData> deletedWallpaperList) {
        // Assumes the same page is still showing as when the delete was requested, since it again
        // uses the current pager item.
        WallpaperSelectBaseFragment fragment = (WallpaperSelectBaseFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
        fragment.onDeleted(deletedWallpaperList);

        fragment.initSelectedWallpaperList();
        updateSelectedCountTxt(0);
    }

    @Override
    public void onDeletedWallpaper(WallpaperDBData deletedWallpaper) {

    }

    @Override
    public void onResultFile(File file) {

    }
    @Override
    public void onAddedAndUpdatedWallpaper(WallpaperDBData wallpaper) {

    }

    @Override
    public void onCompleteInflateCustomDialog(View view, DialogFragment dialog) {
        super.onCompleteInflateCustomDialog(view, dialog);

        // Passes the inflated dialog view to the current page only when it is a
        // WallpaperSelectBaseFragment, because dialogs may come from that page.
        Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (fragment instanceof WallpaperSelectBaseFragment) {
            ((WallpaperSelectBaseFragment) fragment).onCompleteInflateCustomDialog(view, dialog);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes from the progress screen are passed on to this activity's caller: RESULT_OK
        // and 1020 both close this screen with the same code, and any other result keeps it open.
        if (requestCode == 1076) {
            if (RESULT_OK == resultCode) {
                setResult(RESULT_OK);
                finish();   // 결과가 종료이므로 종료한다.

            } else if (1020 == resultCode) {
                setResult(1020);
                finish();
            }

        } else if (requestCode == 1073) {
            // On success the filter screen returns the filter type and apply-all flag used for the
            // progress screen; the returned "wallpaper" extra is read but not passed on.
            if (RESULT_OK == resultCode) {

                WallpaperDBData wallpaper = data.getParcelableExtra("wallpaper");
                String filterType = data.getStringExtra("filter_type");
                boolean isApplyAllFilterAndReLoadImage = data.getBooleanExtra("apply_all_filter", false);
                startRandomProgressActivity(filterType, isApplyAllFilterAndReLoadImage);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_select);

        // Order matters: initValue sets screenType and the applied list that initView reads, and
        // initView creates the views and adapter that initListener attaches to.
        initValue();
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "kht onDestroy()");
    }
}
