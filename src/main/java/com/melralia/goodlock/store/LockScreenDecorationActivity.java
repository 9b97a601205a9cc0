/*
 * Hosts a four-tab lock-screen decoration screen: wallpaper, widget, minihome and settings, each
 * backed by a fragment that is created on first use and swapped into one container. updateTab
 * keeps the title bar buttons, tab icons, free badge and update notice in step with the chosen
 * tab. Tab-specific "more" menus open as AlertDialogFragments; their custom views are wired in
 * onCompleteInflateCustomDialog, and every row click returns to the shared onClick. Extras on the
 * launching or new intent choose the tab and can open another screen at once. Activity results,
 * permission results and dialog callbacks are handed to the fragment of the current tab.
 */
package com.melralia.goodlock.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.DetailSettingActivity;
import com.melralia.goodlock.LockScreenSettingActivityV2;
import com.melralia.goodlock.R;
import com.melralia.goodlock.ShareActivity;
import com.melralia.goodlock.WidgetSortActivity;
import com.melralia.goodlock.WithdrawalActivity;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.GoogleCalendar;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.fragment.LDSettingFragment;
import com.melralia.goodlock.fragment.PageManagementTab1Fragment;
import com.melralia.goodlock.fragment.PageManagementTab2Fragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.widget.helper.WidgetHelper;

import java.util.ArrayList;

public class LockScreenDecorationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LockScreenDecorationActivity.class.getSimpleName();

    private LinearLayout backLayout;
    private TextView titleTxt;
    private TextView titleUpdateNoticeTxt;
    private TextView storeFreeTxt;
    private ImageButton storeBtn;
    private ImageButton sortBtn;
    private ImageButton settingBtn;
    private ImageButton moreBtn;
    private FrameLayout fragmentLayout;

    private LinearLayout tab1Layout;
    private LinearLayout tab2Layout;
    private LinearLayout tab3Layout;
    private LinearLayout tab4Layout;

    private TextView tab1Txt;
    private TextView tab2Txt;
    private TextView tab3Txt;
    private TextView tab4Txt;

    private ImageView tab1Img;
    private ImageView tab2Img;
    private ImageView tab3Img;
    private ImageView tab4Img;

    /**
     * Tab to show first, read from the "tab_index_for_decore" extra in initValue (default
     * TAB_1_WALLPAPER) and used once, by initView.
     */
    private int initialTabIndex;
    /**
     * Starts at -1, which matches no tab constant, so the first updateTab call never returns early
     * and always builds the whole tab; after that it holds the tab last passed to updateTab.
     */
    private int currentTab = -1;
    /**
     * These values are what updateTab and the "tab_index_for_decore" extra expect; getTabFragment
     * returns null for any other value, and the view helpers match no branch for it.
     */
    public static final int TAB_1_WALLPAPER = 0;
    public static final int TAB_2_WIDGET = 1;
    public static final int TAB_3_MINIHOME = 2;
    public static final int TAB_4_SETTING = 3;

    /**
     * Each tab fragment stays null until getTabFragment first builds it and is then reused, so
     * returning to a tab reattaches the same instance; the null checks in the forwarding methods
     * cover tabs the user never opened.
     */
    private LDWallpaperFragment wallpaperFragment;
    private PageManagementTab1Fragment pageManagementTab1Fragment;
    private PageManagementTab2Fragment pageManagementTab2Fragment;
    private LDSettingFragment settingFragment;

    /**
     * Set from the "is_from_wallpaper_store_activity" extra in initValue, default false.
     */
    private boolean isFromWallpaperStore = false;

    /**
     * The dialog whose custom view was inflated most recently, stored by
     * onCompleteInflateCustomDialog; onClick dismisses dialog rows through it, so those cases
     * assume the callback already ran for the dialog that holds the clicked view.
     */
    private DialogFragment dialogFragment;

    /**
     * Pending choice in the holiday calendar picker. -1 means no calendar: the "disable" row
     * carries id -1, and the widget menu shows its toggle as off for a stored -1. It is saved only
     * when the apply button is pressed.
     */
    private long selectedCalendarId = -1;

    /**
     * Does nothing when no fragment has this tag or when the fragment with the tag is not an
     * AlertDialogFragment.
     */
    public void dismissAlertDialog(String dialogName) {
        DialogFragment f = getAlertDialogFragment(dialogName);
        if (f != null) {
            f.dismiss();
        }
    }

    /**
     * Tags are the names that showMoreDialog passes when it shows a dialog. Returns null if the
     * tag is not found or belongs to a fragment of another type.
     */
    public AlertDialogFragment getAlertDialogFragment(String dialogName) {
        AlertDialogFragment alertDialogFragment = null;

        Fragment fragment= getSupportFragmentManager().findFragmentByTag(dialogName);
        if (fragment instanceof AlertDialogFragment) {
            alertDialogFragment = (AlertDialogFragment) fragment;
        }

        return alertDialogFragment;
    }


    /**
     * Must run after setContentView and initValue, which onCreate ensures: the final updateTab
     * call touches the views found here and reads initialTabIndex.
     */
    @Override
    protected void initView() {
        super.initView();

        backLayout = (LinearLayout) findViewById(R.id.back_layout);

        titleTxt = (TextView) findViewById(R.id.title_txt);
        storeFreeTxt = (TextView) findViewById(R.id.store_free_txt);
        titleUpdateNoticeTxt = (TextView) findViewById(R.id.title_update_notice_txt);

        storeBtn = (ImageButton) findViewById(R.id.title_store_btn);
        sortBtn = (ImageButton) findViewById(R.id.title_sort_btn);
        settingBtn = (ImageButton) findViewById(R.id.title_setting_btn);
        moreBtn = (ImageButton) findViewById(R.id.title_more_btn);

        fragmentLayout = (FrameLayout) findViewById(R.id.fragment_layout);

        tab1Layout = (LinearLayout) findViewById(R.id.tab_1_layout);
        tab2Layout = (LinearLayout) findViewById(R.id.tab_2_layout);
        tab3Layout = (LinearLayout) findViewById(R.id.tab_3_layout);
        tab4Layout = (LinearLayout) findViewById(R.id.tab_4_layout);

        tab1Txt = (TextView) findViewById(R.id.tab_1_txt);
        tab2Txt = (TextView) findViewById(R.id.tab_2_txt);
        tab3Txt = (TextView) findViewById(R.id.tab_3_txt);
        tab4Txt = (TextView) findViewById(R.id.tab_4_txt);

        tab1Img = (ImageView) findViewById(R.id.tab_1_img);
        tab2Img = (ImageView) findViewById(R.id.tab_2_img);
        tab3Img = (ImageView) findViewById(R.id.tab_3_img);
        tab4Img = (ImageView) findViewById(R.id.tab_4_img);

        // currentTab is still -1 at this point, so this call always draws the title, fragment,
        // icons and notice for the starting tab.
        updateTab(initialTabIndex);
    }

    /**
     * Shows the title update notice only on the settings tab, and only when the last dot-separated
     * part of the latest known version string is larger than the installed version code. Example:
     * "2.1.45" splits to ["2","1","45"], giving 45; a version code of 44 shows the notice, while
     * 45 or more hides it.
     */
    private void updateNoticeVisibility(int startWhere) {
        if(startWhere != TAB_4_SETTING) {
            titleUpdateNoticeTxt.setVisibility(View.GONE);
            return;
        }
        // A null version string or a last part that is not an integer throws; the catch only
        // prints the trace, so the notice keeps whatever visibility it had before.
        try {
            String latestAppVersion = AppDataMgr.getInstance().getLatestAppVersion();
            String[] appVersionArr = latestAppVersion.split("\\.");
            int tempVersion = Integer.parseInt(appVersionArr[appVersionArr.length - 1]);
            int appVersion = Utils.getVersionCode(this);
            if (appVersion < tempVersion) {
                titleUpdateNoticeTxt.setVisibility(View.VISIBLE);
            } else {
                titleUpdateNoticeTxt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the fragment for a tab lazily and caches it in its field, so the same instance comes
     * back each time the tab is shown.
     */
    private Fragment getTabFragment(int index) {
        Fragment retFragment = null;
        if (index == TAB_1_WALLPAPER) {
            if (wallpaperFragment == null) {
                wallpaperFragment = new LDWallpaperFragment();
            }
            retFragment = wallpaperFragment;
        } else if (index == TAB_2_WIDGET) {
            if (pageManagementTab1Fragment == null) {
                pageManagementTab1Fragment = new PageManagementTab1Fragment();
            }
            retFragment = pageManagementTab1Fragment;
        } else if (index == TAB_3_MINIHOME) {
            if (pageManagementTab2Fragment == null) {
                pageManagementTab2Fragment = new PageManagementTab2Fragment();
            }
            retFragment = pageManagementTab2Fragment;
        } else if (index == TAB_4_SETTING) {
            if (settingFragment == null) {
                settingFragment = new LDSettingFragment();
            }
            retFragment = settingFragment;
        }

        return retFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.d(TAG, "khttt onActivityResult() requestCode: "
                + requestCode + " , resultCode: " + resultCode);

        // The base class runs first so its own and the fragments' usual result handling still
        // happen; the branches below add routing by request code.
        super.onActivityResult(requestCode, resultCode, intent);
        // 1063 is the request code startWidgetSortActivity uses; the result code chooses which
        // page-management fragment reloads, and nothing reloads if that fragment was never
        // created.
        if (requestCode == 1063) {
            if (resultCode == 1011) {
                if (pageManagementTab1Fragment != null) {
                    pageManagementTab1Fragment.refresh();
                }
            } else if (resultCode == 1012) {
                if (pageManagementTab2Fragment != null) {
                    pageManagementTab2Fragment.refresh();
                }
            }
        } else if (requestCode == 1201) {
            if (wallpaperFragment != null) {
                wallpaperFragment.onActivityResult(requestCode, resultCode, intent);
            }
        } else if (requestCode == 1077) {
            if (settingFragment != null) {
                settingFragment.onActivityResult(requestCode, resultCode, intent);
            }
        } else if (requestCode == 1211) {
            if (resultCode == 1020) {
                startWallpaperRandomProgressActivity(WallpaperRandomProgressActivity.ScreenType.ApplyRandomWallpaper, null);
            }
        }
    }

    /**
     * One listener serves the title bar, the tab bar and every row in the dialogs wired by
     * onCompleteInflateCustomDialog; dialog rows dismiss through the dialogFragment field.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.tab_1_layout:
                updateTab(TAB_1_WALLPAPER);
                break;
            case R.id.tab_2_layout:
                updateTab(TAB_2_WIDGET);
                break;
            case R.id.tab_3_layout:
                updateTab(TAB_3_MINIHOME);
                break;
            case R.id.tab_4_layout:
                updateTab(TAB_4_SETTING);
                break;

            // On the wallpaper tab this opens store tab 0 and records that the free badge was
            // tapped, so the following updateFreeTxtVisibility hides it; the widget tab opens
            // store tab 1; other tabs do nothing, and updateTabViews hides the button there.
            case R.id.title_store_btn:
                if (currentTab == TAB_1_WALLPAPER) {
                    startStoreActivity(0);
                    AppDataMgr.getInstance().setClickWallpaperFreeTxt(true);
                    updateFreeTxtVisibility(currentTab);
                } else if(currentTab == TAB_2_WIDGET) {
                    startStoreActivity(1);
                }
                break;

            // Placement type is 1 for the widget tab and 2 for minihome; the sort button is
            // visible only on those two tabs, so -1 is sent only if some other path triggers this
            // case.
            case R.id.title_sort_btn:
                int placementType = -1;
                if (currentTab == TAB_2_WIDGET) placementType = 1;
                else if (currentTab == TAB_3_MINIHOME) placementType = 2;
                startWidgetSortActivity(placementType);
                break;

            // The three checks are separate ifs, but currentTab holds a single value, so at most
            // one menu opens; the minihome tab opens none, and its more button is hidden.
            case R.id.title_more_btn:
                if (currentTab == TAB_1_WALLPAPER) {
                    showMoreDialog("wallpaper_more");
                }

                if (currentTab == TAB_2_WIDGET) {
                    showMoreDialog("widget_more");
                }

                if (currentTab == TAB_4_SETTING) {
                    showMoreDialog("setting_more");
                }


                break;

            // The login state is read again at click time, so the row opens My Items for a
            // logged-in user and the login screen otherwise.
            case R.id.dm_wallpaper_top_layout:
            case R.id.dm_widget_top_layout:
                dialogFragment.dismiss();
                if(AppDataMgr.getInstance().isLogin()) {
                    startMyItemActivity();
                } else {
                    startLoginActivity();
                }
                break;

            case R.id.dm_store_layout:
                startStoreActivity(1);
                dialogFragment.dismiss();
                break;

            case R.id.dm_delete_or_sort_layout:
                dialogFragment.dismiss();
                startWidgetSortActivity(1);
                break;

            // Opens the calendar picker from the widget menu; once the picker's view is inflated,
            // its callback replaces dialogFragment with the picker.
            case R.id.dm_holiday_display_layout:
                Logger.d(TAG, "dm_holiday_display_layout click~");
                showMoreDialog("select_calendar_for_holiday_display");
                dialogFragment.dismiss();
                break;

            case R.id.dm_detail_setting_layout:
                startDetailSettingActivity();
                dialogFragment.dismiss();
                break;

            case R.id.dm_delete_layout:
                // This row is wired only in the wallpaper menu, which opens only while the
                // wallpaper tab is current; updateTab has created wallpaperFragment by then, and
                // the fragment's own inner tab chooses what the delete screen lists.
                startWallpaperSelectActivity(WallpaperSelectActivity.WallpaperSelectScreenType.Delete, wallpaperFragment.getCurrentTabIndex());
                dialogFragment.dismiss();
                break;

            case R.id.dm_top_menu_layout:
                if (AppDataMgr.getInstance().isLogin()) {
                    startMyItemActivity();
                } else {
                    startLoginActivity();
                }
                dialogFragment.dismiss();
                break;

            case R.id.dm_detail_share_layout:
                startShareActivity();
                dialogFragment.dismiss();
                break;

            case R.id.dm_wallpaper_store_layout:
                startStoreActivity(0);
                dialogFragment.dismiss();
                break;

            case R.id.dm_website_layout:
                Utils.startBrowser(this, "http://www.good-lock.net");
                dialogFragment.dismiss();
                break;

            case R.id.dm_store_link_layout:
                Utils.goMarket(this, getPackageName());
                dialogFragment.dismiss();
                break;

            case R.id.dm_instagram_layout:
                Utils.startBrowser(this, getString(R.string.goodlock_instagram_url));
                dialogFragment.dismiss();
                break;

            case R.id.dm_goodlock_bg_layout:

                // The device language picks which of two pages the browser opens.
                if (Utils.isKorean(this)) {
                    Utils.startBrowser(this, "https://goodlockbg.com");
                } else {
                    Utils.startBrowser(this, "https://goodlockbg.com/en");
                }

                dialogFragment.dismiss();
                break;

            case R.id.dm_cancel_membership_layout:
                Logger.d(TAG, "dm_cancel_membership_layout click~");
                startWithdrawalActivity();
                dialogFragment.dismiss();
                break;

            case R.id.dm_privacy_layout:
                Utils.startBrowser(this, getString(R.string.goodlock_privacy_url));
                dialogFragment.dismiss();
                break;


            case R.id.dm_qna_layout:
                Utils.startEmail(this, getString(R.string.public_email),
                        getString(R.string.store_all_footer_txt2),
                        Utils.getEmailBaseString(this),
                        getString(R.string.store_all_footer_txt2));
                dialogFragment.dismiss();
                break;

            // Closes the picker without saving; any row tapped in it is discarded, because
            // selectedCalendarId is reloaded from stored data the next time the picker opens.
            case R.id.not_apply_btn_txt:
                Logger.d(TAG, "not_apply_btn_txt click~");
                dialogFragment.dismiss();
                break;

            // Stores the picked id both in app data and in the widget helper; -1 turns holiday
            // display off.
            case R.id.dm_apply_btn_txt:
                Logger.d(TAG, "apply_btn_txt click~");
                AppDataMgr.getInstance().setGoogleCalendarIdForHolidayDisplay(selectedCalendarId);
                WidgetHelper.getInstance().setGoogleCalendarIdForHolidayDisplay(selectedCalendarId);
                dialogFragment.dismiss();
                break;

            case R.id.title_update_notice_txt:
                // The update notice opens the app's own store listing.
                Utils.startGooglePlay(this, getPackageName());
                break;

            default:
                break;
        }
    }

    /**
     * Only the wallpaper and settings fragments receive this. They are not null-checked, which
     * relies on updateTab creating a tab's fragment before it sets currentTab to that tab.
     */
    @Override
    public void onEtcButtonClick(int which, DialogFragment d) {
        super.onEtcButtonClick(which, d);

        if (currentTab == TAB_1_WALLPAPER) {
            wallpaperFragment.onEtcButtonClick(which, d);
        } else if (currentTab == TAB_4_SETTING) {
            settingFragment.onEtcButtonClick(which, d);
        }

    }

    /**
     * Permission results go only to the current tab's fragment, and only if that fragment has been
     * created.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (currentTab == TAB_1_WALLPAPER) {
            if (wallpaperFragment != null) wallpaperFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (currentTab == TAB_2_WIDGET) {
            if (pageManagementTab1Fragment != null) pageManagementTab1Fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (currentTab == TAB_3_MINIHOME) {
            if (pageManagementTab2Fragment != null) pageManagementTab2Fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (currentTab == TAB_4_SETTING) {
            if (settingFragment != null) settingFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(TAG, "kht onStart()");
    }

    /**
     * Asks through a system chooser for any one video; the result reaches onVideoPicked through
     * storeResultLauncher.
     */
    public void pickFromGallery() {
        Intent intent = new Intent();

        // Only video content is offered for selection
        intent.setTypeAndNormalize("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        storeResultLauncher.launch(Intent.createChooser(intent, "Select Video"));
    }

    /**
     * Registered as a field initializer because androidx requires registerForActivityResult to be
     * called before the activity reaches STARTED; registering later throws.
     */
    ActivityResultLauncher<Intent> storeResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onVideoPicked(result)
    );


    /**
     * Only a RESULT_OK result that has both an intent and a data URI goes on; the URI is passed on
     * as its string form.
     */
    private void onVideoPicked(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            if (result.getData() != null) {
                Intent data = result.getData();
                if (data.getData() != null) {
                    Logger.d(TAG, "Video path:: " + data.getData());
                    onVideoPathSelected(String.valueOf(data.getData()));
                } else {
                    Logger.d(TAG, "Video path is null.");
                }
            }
        }
    }

    /**
     * Registered at construction for the same lifecycle reason as storeResultLauncher; its results
     * reach onVideoTrimResult.
     */
    ActivityResultLauncher<Intent> videoTrimResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onVideoTrimResult(result)

    );


    /**
     * Static because it needs only TAG and RESULT_OK; it logs when the result is not OK or has no
     * data and does nothing otherwise.
     */
    private static void onVideoTrimResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK || result.getData() == null) {
            Logger.d(TAG, "For trimmed, videoTrimResultLauncher data is null");
        }
    }

    private void onVideoPathSelected(String uri) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockscreen_decoration);
        // Extras are read before the views are built, because initView shows the tab chosen by
        // initialTabIndex; listeners are attached only after every view is found.
        initValue();
        initView();
        initListener();

        // Runs after the first tab is shown, so any screen it starts opens on top of this
        // activity.
        handleLinkIntent(getIntent());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent without the extra switches back to the wallpaper tab. getIntent() still
        // returns the first intent, since setIntent is not called, so later reads such as
        // "where_from" use the original extras.
        updateTab(intent.getIntExtra("tab_index_for_decore", TAB_1_WALLPAPER));

        // checkPermission runs only when the intent did not start another screen.
        if (!handleLinkIntent(intent)) {
            checkPermission();
        }
    }

    // Starts the screen requested by link extras; returns true if one was started.
    private boolean handleLinkIntent(Intent intent) {
        // The four known link types start their screen and return true with the extras left in
        // place; any other link type has both extras removed and falls through to the
        // "move_activity" check.
        if (intent.hasExtra("link_type")) {
            String linkType = intent.getStringExtra("link_type");
            intent.getStringExtra("link_value");

            if ("goodlock_wallpaper_store".equals(linkType)) {
                startStoreActivity(0);
                return true;
            }
            if ("goodlock_widget_store".equals(linkType)) {
                startStoreActivity(1);
                return true;
            }
            if ("goodlock_detail_setting".equals(linkType)) {
                startDetailSettingActivity();
                return true;
            }
            if ("goodlock_lockscreen_setting".equals(linkType)) {
                startLockScreenSettingActivity();
                return true;
            }
            intent.removeExtra("link_type");
            intent.removeExtra("link_value");
        }

        // Only a "move_activity" value of 4 opens the random wallpaper screen; any other value, or
        // no extra, gives false.
        if (intent.hasExtra("move_activity") && intent.getIntExtra("move_activity", -1) == 4) {
            startWallpaperRandomActivity();
            return true;
        }

        return false;
    }

    /**
     * Maps a dialog name to its custom layout. An unknown name still shows a dialog, with no
     * custom content set, and the name becomes the tag that onCompleteInflateCustomDialog and
     * getAlertDialogFragment match on.
     */
    public void showMoreDialog(String dialogName) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        if ("wallpaper_more".equals(dialogName)) {
            builder.setCustomContentId(R.layout.dialog_ld_wallpaper_more);
        } else if ("widget_more".equals(dialogName)) {
            builder.setCustomContentId(R.layout.dialog_ld_widget_more);
        } else if ("setting_more".equals(dialogName)) {
            builder.setCustomContentId(R.layout.dialog_setting_more);
        } else if ("widget_clock_option".equals(dialogName)) {
            builder.setCustomContentId(R.layout.dialog_ld_widget_clock_option);
        } else if ("select_calendar_for_holiday_display".equals(dialogName)) {
            builder.setCustomContentId(R.layout.dialog_select_calendar_for_holiday_display);
        } else if ("widget_photo_slogan_option".equals(dialogName)) {
            builder.setCustomContentId(R.layout.dialog_photo_slogan);
        } else if ("add_photo".equals(dialogName)) {
            builder.setCustomContentId(R.layout.fragment_dialog_wallpaper_create);
        } else if ("input_slogan_of_photo_slogan_widget".equals(dialogName)) {
            builder.setCustomContentId(R.layout.dialog_photo_slogan_input_sloan);
        }

        builder.showDialog(getSupportFragmentManager(), dialogName);
    }

    /**
     * Called once a dialog's custom view exists. It wires this activity's own menus by tag, then
     * hands the view to the current tab's fragment; the wallpaper and settings menus return early
     * and skip that step.
     */
    @Override
    public void onCompleteInflateCustomDialog(View customDialogView, DialogFragment f) {
        super.onCompleteInflateCustomDialog(customDialogView, f);
        // Kept so that onClick can dismiss whichever dialog the clicked row belongs to.
        dialogFragment = f;
        String dialogTag = f.getTag();
        if ("wallpaper_more".equals(dialogTag)) {
            TextView dm_wallpaper_top_txt = (TextView) customDialogView.findViewById(R.id.dm_wallpaper_top_txt);
            // The top row appears only for a logged-in user; its text is set for both states, even
            // though it is hidden when logged out.
            if (AppDataMgr.getInstance().isLogin()) {
                customDialogView.findViewById(R.id.dm_wallpaper_top_layout).setVisibility(View.VISIBLE);
                dm_wallpaper_top_txt.setText(R.string.myitem_txt);
            } else {
                customDialogView.findViewById(R.id.dm_wallpaper_top_layout).setVisibility(View.GONE);
                dm_wallpaper_top_txt.setText(R.string.join_or_login_txt);
            }
            customDialogView.findViewById(R.id.dm_wallpaper_top_layout).setOnClickListener(this);
            customDialogView.findViewById(R.id.dm_wallpaper_store_layout).setOnClickListener(this);
            customDialogView.findViewById(R.id.dm_delete_layout).setOnClickListener(this);
            return;
        } else if ("widget_more".equals(dialogTag)) {

            LinearLayout dm_holiday_display_layout = (LinearLayout) customDialogView.findViewById(R.id.dm_holiday_display_layout);
            LinearLayout dm_delete_or_sort_layout = (LinearLayout) customDialogView.findViewById(R.id.dm_delete_or_sort_layout);
            LinearLayout dm_store_layout = (LinearLayout) customDialogView.findViewById(R.id.dm_store_layout);
            LinearLayout dm_detail_setting_layout = (LinearLayout) customDialogView.findViewById(R.id.dm_detail_setting_layout);

            TextView dm_widget_top_txt = (TextView) customDialogView.findViewById(R.id.dm_widget_top_txt);

            TextView dm_holiday_display_toggle_txt = (TextView) customDialogView.findViewById(R.id.dm_holiday_display_toggle_txt);

            if (AppDataMgr.getInstance().isLogin()) {
                customDialogView.findViewById(R.id.dm_widget_top_layout).setVisibility(View.VISIBLE);
                dm_widget_top_txt.setText(R.string.myitem_txt);
            } else {
                customDialogView.findViewById(R.id.dm_widget_top_layout).setVisibility(View.GONE);
                dm_widget_top_txt.setText(R.string.join_or_login_txt);
            }

            // The toggle reflects the stored calendar id: any id other than -1 counts as on.
            if(AppDataMgr.getInstance().getGoogleCalendarIdForHolidayDisplay() != -1) {
                dm_holiday_display_toggle_txt.setText(R.string.toggle_on_txt);
                dm_holiday_display_toggle_txt.setTextColor(Utils.getColor(this, R.color.toggle_on_color));
                dm_holiday_display_toggle_txt.setBackgroundResource(R.drawable.setting_on_rectangle_radius_stroke);
            } else {
                dm_holiday_display_toggle_txt.setText(R.string.toggle_off_txt);
                dm_holiday_display_toggle_txt.setTextColor(Utils.getColor(this, R.color.toggle_off_color));
                dm_holiday_display_toggle_txt.setBackgroundResource(R.drawable.setting_off_rectangle_radius_stroke);
            }

            customDialogView.findViewById(R.id.dm_widget_top_layout).setOnClickListener(this);
            dm_holiday_display_layout.setOnClickListener(this);
            dm_delete_or_sort_layout.setOnClickListener(this);
            dm_store_layout.setOnClickListener(this);
            dm_detail_setting_layout.setOnClickListener(this);
        } else if ("setting_more".equals(dialogTag)) {
            TextView top_menu_txt = (TextView) customDialogView.findViewById(R.id.top_menu_txt);
            TextView store_link_txt = (TextView) customDialogView.findViewById(R.id.store_link_txt);

            LinearLayout cancel_membership_layout = (LinearLayout) customDialogView.findViewById(R.id.dm_cancel_membership_layout);

            if (AppDataMgr.getInstance().isLogin()) {
                customDialogView.findViewById(R.id.dm_top_menu_layout).setVisibility(View.VISIBLE);
                top_menu_txt.setText(R.string.myitem_txt);
                cancel_membership_layout.setVisibility(View.VISIBLE);
            } else {
                customDialogView.findViewById(R.id.dm_top_menu_layout).setVisibility(View.GONE);
                top_menu_txt.setText(R.string.join_or_login_txt);
                cancel_membership_layout.setVisibility(View.GONE);
            }

            // The store link label depends on the market type reported by app data; any other type
            // gets the default label.
            if ("oneStore".equals(AppDataMgr.getInstance().getMarketType())) {
                store_link_txt.setText(R.string.setting_more_2_2_txt);
            } else {
                store_link_txt.setText(R.string.setting_more_2_txt);
            }

            customDialogView.findViewById(R.id.dm_top_menu_layout).setOnClickListener(this);
            customDialogView.findViewById(R.id.dm_detail_share_layout).setOnClickListener(this);
            customDialogView.findViewById(R.id.dm_detail_setting_layout).setOnClickListener(this);
            customDialogView.findViewById(R.id.dm_website_layout).setOnClickListener(this);
            customDialogView.findViewById(R.id.dm_store_link_layout).setOnClickListener(this);
            customDialogView.findViewById(R.id.dm_instagram_layout).setOnClickListener(this);
            customDialogView.findViewById(R.id.dm_goodlock_bg_layout).setOnClickListener(this);
            cancel_membership_layout.setOnClickListener(this);
            customDialogView.findViewById(R.id.dm_privacy_layout).setOnClickListener(this);
            customDialogView.findViewById(R.id.dm_qna_layout).setOnClickListener(this);
            return;
        } else if ("select_calendar_for_holiday_display".equals(dialogTag)) {
            ListView holiday_select_list = (ListView) customDialogView.findViewById(R.id.holiday_select_list);
            TextView notApplyBtnTxt = (TextView) customDialogView.findViewById(R.id.not_apply_btn_txt);
            TextView applyBtnTxt = (TextView) customDialogView.findViewById(R.id.dm_apply_btn_txt);

            // Starts from the stored id, so the current choice shows as checked when the picker
            // opens.
            selectedCalendarId = AppDataMgr.getInstance().getGoogleCalendarIdForHolidayDisplay();
            ArrayList<GoogleCalendar> calendars = WidgetHelper.getInstance().getGoogleCalendarList();
            // The "disable" row, id -1, goes to index 0 only when calendars exist; a null or empty
            // list gives an adapter with zero rows and no disable option.
            if(!Utils.isEmpty(calendars)) {
                GoogleCalendar gCalendar = new GoogleCalendar();
                gCalendar.setId(-1L);
                gCalendar.setName(getString(R.string.disable_holiday_txt));
                calendars.add(0, gCalendar);
            }
            CalendarListAdapter adapter = new CalendarListAdapter(calendars);
            holiday_select_list.setAdapter(adapter);
            // A tap only records the row's id and redraws, so the radio mark moves; nothing is
            // stored until the apply button.
            holiday_select_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Logger.d(TAG, "khttt onItemClick() " + i);
                    GoogleCalendar gCalendar = (GoogleCalendar)adapterView.getItemAtPosition(i);
                    selectedCalendarId = gCalendar.getId();
                    adapter.notifyDataSetChanged();
                }
            });

            notApplyBtnTxt.setOnClickListener(this);
            applyBtnTxt.setOnClickListener(this);
        }

        // currentTab holds one value, so at most one fragment receives the view; the minihome
        // fragment never does, and the widget menu and calendar picker reach the fragments as
        // well.
        if (currentTab == TAB_1_WALLPAPER) {
            if (wallpaperFragment != null) wallpaperFragment.onCompleteInflateCustomDialog(customDialogView, f);
        }
        if (currentTab == TAB_2_WIDGET) {
            if (pageManagementTab1Fragment != null) pageManagementTab1Fragment.onCompleteInflateCustomDialog(customDialogView, f);
        } else if (currentTab == TAB_4_SETTING) {
            if (settingFragment != null) settingFragment.onCompleteInflateCustomDialog(customDialogView, f);
        }
    }

    /**
     * Returns early when the tab is already current. The views, fragment, icons and notice are all
     * updated for the new index before currentTab changes, so each helper works from its argument
     * rather than the field.
     */
    public void updateTab(int currentTabIndex) {
        if (currentTab == currentTabIndex) return;
        updateTabViews(currentTabIndex);
        showTabFragment(currentTabIndex);
        updateTabImages(currentTabIndex);
        updateNoticeVisibility(currentTabIndex);
        currentTab = currentTabIndex;
    }

    /**
     * Reads the launching intent's extras; it must run before initView, which uses
     * initialTabIndex.
     */
    private void initValue() {
        Intent intent = getIntent();
        isFromWallpaperStore = intent.getBooleanExtra("is_from_wallpaper_store_activity", false);
        initialTabIndex = intent.getIntExtra("tab_index_for_decore", TAB_1_WALLPAPER);
    }

    private void initListener() {
        backLayout.setOnClickListener(this);

        storeBtn.setOnClickListener(this);
        sortBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);

        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
        tab4Layout.setOnClickListener(this);

        titleUpdateNoticeTxt.setOnClickListener(this);
    }

    private void startMyItemActivity() {
        Intent intent = new Intent(this, MyItemActivity.class);
        // SINGLE_TOP reuses My Items if it is already on top of the task instead of stacking a
        // second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void startLockScreenSettingActivity() {
        Intent intent = new Intent(this, LockScreenSettingActivityV2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Marks that the lock screen settings were opened from this screen.
        intent.putExtra("is_from_lockscreen", true);
        startActivity(intent);
    }

    private void startShareActivity() {
        Intent intent = new Intent(this, ShareActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing share screen forward and closes the
        // activities above it; the three strings are the subject and the bodies for general
        // sharing and for email.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("title_txt", getString(R.string.share_subject_msg_email));
        intent.putExtra("content_txt", getString(R.string.share_text_msg_common));
        intent.putExtra("content_txt_for_email", getString(R.string.share_text_msg_email));
        startActivity(intent);
    }

    public void startDetailSettingActivity() {
        Intent intent = new Intent(this, DetailSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity( intent);
    }

    /**
     * Callers pass 0 for the wallpaper store and 1 for the widget store; the activity is started
     * for a result with request code 1200.
     */
    public void startStoreActivity(int tabId) {
        Intent intent = new Intent(this, StoreActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tab_index", tabId);
        startActivityForResult(intent, 1200);
    }

    public void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1077 routes the login result to the settings fragment in onActivityResult.
        startActivityForResult(intent, 1077);
    }

    /**
     * Passes the screen mode and the wallpaper fragment's inner tab index to the wallpaper select
     * screen.
     */
    private void startWallpaperSelectActivity(WallpaperSelectActivity.WallpaperSelectScreenType screenType, int tabIndex) {
        Intent intent = new Intent(this, WallpaperSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("screen_type", screenType);
        intent.putExtra("tab_index", tabIndex);
        startActivity(intent);
    }

    public void startWallpaperRandomActivity() {
        Intent intent = new Intent(this, WallpaperRandomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("where_from", 1);
        startActivity(intent);
    }

    /**
     * Request code 1211 pairs with the onActivityResult branch that starts the progress screen on
     * result 1020.
     */
    public void startWallpaperRandomEmptyActivity() {
        Intent intent = new Intent(this, WallpaperRandomEmptyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("where_from", 1);
        startActivityForResult(intent, 1211);
    }

    /**
     * Loads, synchronously on the calling thread, the random-wallpaper items stored for the
     * logged-in member id, and passes them with the screen type, filter parameter and this
     * activity's own "where_from" extra (-1 when absent) to the progress screen, with request code
     * 1076.
     */
    private void startWallpaperRandomProgressActivity(WallpaperRandomProgressActivity.ScreenType screenType, String requestParam) {
        ArrayList<WallpaperDBData> selectedWallpaperList = DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getItemsToWallpaperDB(AppDataMgr.getInstance().getLoginMemberId());
        Intent intent = new Intent(this, WallpaperRandomProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("screen_type", screenType);
        intent.putExtra("selected_wallpaper_list", selectedWallpaperList);
        intent.putExtra("filter_type", requestParam);
        intent.putExtra("apply_all_filter", true);
        int where_from = getIntent().getIntExtra("where_from", -1);
        intent.putExtra("where_from", where_from);
        intent.putExtra("first_ad_type", Constants.ADType.Applovin);
        startActivityForResult(intent, 1076);
    }

    public void startWidgetSortActivity(int placementType) {
        Intent intent = new Intent(this, WidgetSortActivity.class);
        intent.putExtra("screen_type", placementType);
        // Request code 1063 makes onActivityResult refresh the page-management fragment chosen by
        // the result code.
        startActivityForResult(intent, 1063);
    }

    public void startWithdrawalActivity() {
        Intent intent = new Intent(this, WithdrawalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity( intent);
    }

    /**
     * replace keeps only one tab fragment in the container. commitAllowingStateLoss lets a switch
     * go through even after state was saved, for example from onNewIntent, at the cost that the
     * switch can be lost if the activity is later restored.
     */
    private void showTabFragment(int targetTabIndex) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_layout, getTabFragment(targetTabIndex));
        ft.commitAllowingStateLoss();
    }

    /**
     * Exactly one icon uses its "on" drawable; an index outside the four tabs leaves every icon as
     * it was.
     */
    private void updateTabImages(int currentTabIndex) {
        if (currentTabIndex == TAB_1_WALLPAPER) {
            tab1Img.setImageResource(R.drawable.bg_tap_1_on);
            tab2Img.setImageResource(R.drawable.bg_tap_2_off);
            tab3Img.setImageResource(R.drawable.bg_tap_3_off);
            tab4Img.setImageResource(R.drawable.bg_tap_4_off);
        } else if (currentTabIndex == TAB_2_WIDGET) {
            tab1Img.setImageResource(R.drawable.bg_tap_1_off);
            tab2Img.setImageResource(R.drawable.bg_tap_2_on);
            tab3Img.setImageResource(R.drawable.bg_tap_3_off);
            tab4Img.setImageResource(R.drawable.bg_tap_4_off);
        } else if (currentTabIndex == TAB_3_MINIHOME) {
            tab1Img.setImageResource(R.drawable.bg_tap_1_off);
            tab2Img.setImageResource(R.drawable.bg_tap_2_off);
            tab3Img.setImageResource(R.drawable.bg_tap_3_on);
            tab4Img.setImageResource(R.drawable.bg_tap_4_off);
        } else if (currentTabIndex == TAB_4_SETTING) {
            tab1Img.setImageResource(R.drawable.bg_tap_1_off);
            tab2Img.setImageResource(R.drawable.bg_tap_2_off);
            tab3Img.setImageResource(R.drawable.bg_tap_3_off);
            tab4Img.setImageResource(R.drawable.bg_tap_4_on);
        }
    }

    /**
     * Title and button visibility per tab: store on wallpaper and widget; sort on widget and
     * minihome; more on every tab except minihome; the setting button always hidden. The free
     * badge is re-evaluated afterwards for the same index.
     */
    private void updateTabViews(int currentTabIndex) {
        if (currentTabIndex == TAB_1_WALLPAPER) {
            titleTxt.setText(R.string.lockscreen_decoration_tab1_txt);
            storeBtn.setVisibility(View.VISIBLE);
            moreBtn.setVisibility(View.VISIBLE);
            sortBtn.setVisibility(View.GONE);
            settingBtn.setVisibility(View.GONE);
        } else if (currentTabIndex == TAB_2_WIDGET) {
            titleTxt.setText(R.string.lockscreen_decoration_tab2_txt);
            storeBtn.setVisibility(View.VISIBLE);
            moreBtn.setVisibility(View.VISIBLE);
            sortBtn.setVisibility(View.VISIBLE);
            settingBtn.setVisibility(View.GONE);
        } else if (currentTabIndex == TAB_3_MINIHOME) {
            titleTxt.setText(R.string.lockscreen_decoration_tab3_txt);
            storeBtn.setVisibility(View.GONE);
            sortBtn.setVisibility(View.VISIBLE);
            settingBtn.setVisibility(View.GONE);
            moreBtn.setVisibility(View.GONE);
        } else if (currentTabIndex == TAB_4_SETTING) {
            titleTxt.setText(R.string.lockscreen_decoration_tab4_txt);
            storeBtn.setVisibility(View.GONE);
            sortBtn.setVisibility(View.GONE);
            settingBtn.setVisibility(View.GONE);
            moreBtn.setVisibility(View.VISIBLE);
        }

        updateFreeTxtVisibility(currentTabIndex);
    }

    /**
     * The free badge shows only on the wallpaper tab, and only until the store button has been
     * tapped there once, a flag that app data keeps.
     */
    private void updateFreeTxtVisibility(int currentTabIndex) {
        if (currentTabIndex != TAB_1_WALLPAPER || AppDataMgr.getInstance().isClickWallpaperFreeTxt()) {
            Logger.d(TAG, "Valid wallpaper tab.");
            storeFreeTxt.setVisibility(View.GONE);
        } else {
            int freeTxtBgColor = Utils.getColor(this, R.color.pager_first_item_color);
            storeFreeTxt.setBackground(Utils.getRectDrawable(freeTxtBgColor, Utils.getDipValue(this, 6)));
            storeFreeTxt.setVisibility(View.VISIBLE);
            // Position the badge next to the more button once its size is known
            moreBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Centers the badge against a 66dp bar offset by 3dp, and places it 81dp from
                    // the right, less its own width. Example at 1px per dp: a 48px button gives
                    // (66-48)/2+3 = 12 top, and a 30px badge gives 81-30 = 51 right.
                    int mtop = (Utils.getDipValue(getBaseContext(), 66) - moreBtn.getHeight()) / 2  + Utils.getDipValue(getBaseContext(), 3);
                    int mright = Utils.getDipValue(getBaseContext(), 81) - storeFreeTxt.getWidth();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) storeFreeTxt.getLayoutParams();
                    lp.topMargin = mtop;
                    lp.rightMargin = mright;
                    storeFreeTxt.setLayoutParams(lp);

                    // Removes itself after the first layout pass, so each call to this method
                    // adjusts the margins once and no listeners build up.
                    moreBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Lists calendars as radio rows. The selected mark comes from the activity's
     * selectedCalendarId at draw time, so changing that field and calling notifyDataSetChanged
     * moves the mark.
     */
    class CalendarListAdapter extends BaseAdapter
    {
        private ArrayList<GoogleCalendar> calendars;
        LayoutInflater inflater;

        class ViewHolder
        {
            TextView titleTxt;
            ImageView selectImg;
        }

        CalendarListAdapter(ArrayList<GoogleCalendar> calendars) {
            this.calendars = calendars;
            inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A null calendar is never selected; otherwise only an id equal to selectedCalendarId
         * matches, so -1 marks the disable row.
         */
        private boolean isSelectedCalendar(GoogleCalendar calendar) {
            if(calendar == null) return false;
            return calendar.getId() == selectedCalendarId;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero rows, so no row views are requested.
            if(!Utils.isEmpty(calendars)) return calendars.size();
            return 0;
        }

        @Override
        public GoogleCalendar getItem(int position) {
            // Returns null for an empty list; the list view asks only for positions below
            // getCount, so getView does not reach that case.
            if(!Utils.isEmpty(calendars)) return calendars.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id; rows are identified by calendar id through
            // getItem, not by this value.
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder kept in the view's tag, and inflates only
         * when no view is supplied; every row is bound again each time, with a "- " prefix before
         * the name and the radio image set from isSelectedCalendar.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_dialog_select_calendar_for_holiday_display, null);
                viewholder = new ViewHolder();
                viewholder.titleTxt = (TextView)convertView.findViewById(R.id.title_txt);
                viewholder.selectImg = (ImageView)convertView.findViewById(R.id.select_img);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            GoogleCalendar calendar = getItem(position);
            viewholder.titleTxt.setText("- " + calendar.getName());
            viewholder.selectImg.setImageResource(isSelectedCalendar(calendar) ? R.drawable.radio_on : R.drawable.radio_off);
            return convertView;
        }
    }

}
