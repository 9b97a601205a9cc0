/*
 * Runs a lock-screen page built from a full-screen horizontal pager of widget fragments and a
 * bottom sliding drawer that holds a second pager of mini-home fragments, with overlays for a
 * slogan or weather, a wallpaper thumbnail, notices and a viewer panel. onCreate reads saved
 * positions from the intent and preferences. onCreateView then looks up the views, builds both
 * page lists from AppDataMgr, wires the listeners and positions the pagers, in that order.
 * Activity results, permission results and dialog callbacks arrive here and are routed by request
 * code or tag to the matching child page found through the two pager adapters.
 */
package com.melralia.goodlock.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.GoodLockViewerManageActivity;
import com.melralia.goodlock.InitialInfoActivity;
import com.melralia.goodlock.InputSloganActivity;
import com.melralia.goodlock.PermissionRequestActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.SearchActivity;
import com.melralia.goodlock.WeatherInfoActivity;
import com.melralia.goodlock.WeatherSelectAreaActivity;
import com.melralia.goodlock.data.AppInfo;
import com.melralia.goodlock.data.GlideSignatureData;
import com.melralia.goodlock.data.NoticeData;
import com.melralia.goodlock.data.RandomWallpaperData;
import com.melralia.goodlock.data.WidgetData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.event.SlidingDrawer;
import com.melralia.goodlock.fragment.minihome.MiniHomeAppFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeBusFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeContactFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeFavoriteSiteFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeMemoFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomePagerAdapter;
import com.melralia.goodlock.fragment.minihome.MiniHomeSettingFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeStar1Fragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeStar2Fragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeStar3Fragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeStar4Fragment;
import com.melralia.goodlock.fragment.widget.WidgetCalendarFragment;
import com.melralia.goodlock.fragment.widget.WidgetClockAntiqueFragment;
import com.melralia.goodlock.fragment.widget.WidgetClockBigFragment;
import com.melralia.goodlock.fragment.widget.WidgetClockBrownFragment;
import com.melralia.goodlock.fragment.widget.WidgetClockFancyFragment;
import com.melralia.goodlock.fragment.widget.WidgetClockLuxury2Fragment;
import com.melralia.goodlock.fragment.widget.WidgetClockLuxuryFragment;
import com.melralia.goodlock.fragment.widget.WidgetClockNeonFragment;
import com.melralia.goodlock.fragment.widget.WidgetClockRubyFragment;
import com.melralia.goodlock.fragment.widget.WidgetClockSquareJewelryFragment;
import com.melralia.goodlock.fragment.widget.WidgetClockSquareLuxuryFragment;
import com.melralia.goodlock.fragment.widget.WidgetClockTransparentFragment;
import com.melralia.goodlock.fragment.widget.WidgetClockTreeFragment;
import com.melralia.goodlock.fragment.widget.WidgetEmptyFragment;
import com.melralia.goodlock.fragment.widget.WidgetFlipClockFragment;
import com.melralia.goodlock.fragment.widget.WidgetGuidePageFragment;
import com.melralia.goodlock.fragment.widget.WidgetMonthCalendarFragment;
import com.melralia.goodlock.fragment.widget.WidgetMusicPlayerBFragment;
import com.melralia.goodlock.fragment.widget.WidgetMusicPlayerCircleFragment;
import com.melralia.goodlock.fragment.widget.WidgetMusicPlayerFragment;
import com.melralia.goodlock.fragment.widget.WidgetNoPhotoSloganFragment;
import com.melralia.goodlock.fragment.widget.WidgetPhotoSloganFragment;
import com.melralia.goodlock.fragment.widget.WidgetTimeNotiFragment;
import com.melralia.goodlock.fragment.widget.WidgetTimeNotiV2Fragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockBigFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockHorizontalBigFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockLineBandVFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockLineBoxFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockMiddleFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockRedBandVFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockRedBoxFragment;
import com.melralia.goodlock.fragment.widget.WidgetTypoClockVerticalFragment;
import com.melralia.goodlock.fragment.widget.WidgetVerticalTimeFragment;
import com.melralia.goodlock.fragment.widget.WidgetVerticalWeeklyScheduleFragment;
import com.melralia.goodlock.listener.OnDoubleTapListener;
import com.melralia.goodlock.receiver.ShutdownConfigAdminReceiver;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.AppPermission;
import com.melralia.goodlock.util.BitmapUtils;
import com.melralia.goodlock.util.BusUtils;
import com.melralia.goodlock.util.CameraFlashMng;
import com.melralia.goodlock.util.DateUtils;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MPMgr;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.PermissionHelper;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WidgetUtils;
import com.melralia.goodlock.view.DragAnimationView;
import com.melralia.goodlock.view.GoodLockNoticeView;
import com.melralia.goodlock.view.GoodLockViewer;
import com.melralia.goodlock.view.MiniHomeTextSwitcher;
import com.melralia.goodlock.view.ShadowView;
import com.melralia.goodlock.view.SmartViewPager;
import com.melralia.goodlock.view.VerticalPager;
import com.melralia.goodlock.view.ViewPagerNavigation;
import com.melralia.goodlock.view.WeatherSummaryView;
import com.melralia.goodlock.widget.helper.WidgetHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own listener for central pager page changes, overlay button clicks, double taps on
 * the pager and drawer, preference changes, drawer touch areas and notice closing, so all of those
 * callbacks run on this one instance and share its fields.
 */
public class GoodLockScreenFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, OnDoubleTapListener, SharedpreferenceUtils.OnSharedChangeListener, SlidingDrawer.OnExpandStateTouchListener, GoodLockNoticeView.OnNoticeListener {
    private static final String TAG = "GoodLockScreenFragment";
    private SmartViewPager centralPager; //중심 뷰페이져(화면을 꽉차게 채움)
    /**
     * Fragment classes for the central pager in page order. setupWidgetAdapter clears and refills
     * it, so a central pager position is an index into this list.
     */
    private ArrayList<Class<? extends Fragment>> widgetClasses = new ArrayList<>();
    /**
     * Fragment classes for the drawer's pager, holding only enabled entries that
     * setupMiniHomeAdapter recognises. It can therefore be shorter than AppDataMgr's full
     * mini-home list, and initMiniHomePosition clamps its index to this list's size.
     */
    private ArrayList<Class<? extends Fragment>> miniHomeClasses = new ArrayList<>();
    private FragmentsClassesPagerAdapter widgetPagerAdapter;
    private MiniHomePagerAdapter miniHomePagerAdapter;
    /**
     * Central pager position restored from the saved widget class name. It is never negative, and
     * initWidgetPosition uses it only when no other rule picks a page.
     */
    private int lastWidgetIndex = 0;
    /**
     * Drawer pager position last saved by the navigation listener. It is read back in initValue
     * and used when AppDataMgr gives no clipped mini-home index.
     */
    private int lastQuickHubPosition = 0;
    /**
     * Kept so that onRequestPermissionsResult can forward results to the helper made by the latest
     * requestCameraPermission call. It is null until the first runtime camera request.
     */
    private PermissionHelper permissionHelper;

    private View rootView;
    private TextView sloganTxt;
    private WeatherSummaryView weatherSummaryView;
    private LinearLayout handleTwoBtnLayout;
    private LinearLayout handleBottomLayout;
    private SlidingDrawer quickHubDrawer;
    private ViewPager miniHomeViewPager;
    private GoodLockNoticeView noticeView;
    private LinearLayout miniHomeOpenTypeLayout;
    private RelativeLayout miniHomeCloseTypeLayout;
    private LinearLayout miniHomeCloseContentLayout;
    private FrameLayout weatherOrSloganLayout;
    private FrameLayout wallpaperThumbLayout;
    private FrameLayout wallpaperThumbBgLayout;
    private FrameLayout minihomeEmptyLayout;
    private Button minihomeEmptyBtn;
    private ImageView wallpaperThumbImg;
    private ImageView wallpaperBadgeImg;
    private ImageButton videoSoundToggleBtn;
    private MiniHomeTextSwitcher menuTextSwitcher;
    private ViewPagerNavigation pagerNavigation;
    private LayoutInflater layoutInflater;
    private GoodLockViewer goodLockViewer;
    private LinearLayout minihome4ButtonLayout;
    private ImageButton flashBtn;
    private ImageButton searchBtn;
    private ImageButton callBtn;
    private ImageButton cameraBtn;
    private ImageButton settingBtn;
    private View showFloatingView;
    private DragAnimationView floatingView;
    /**
     * Apps launched by double taps, indexed by screen region according to knockType.
     * initKnockValue replaces it whenever a knock preference key changes.
     */
    private AppInfo[] knockAppInfos;
    /**
     * Bitmaps created for the current wallpaper thumbnail. They are recycled before the next
     * thumbnail replaces them and again in onDestroy.
     */
    private ArrayList<Bitmap> thumbBitmaps;
    /**
     * True while the floating view is shown. The handle position listener reads it to hide the
     * floating view while the drawer is pulled up and to show it again afterwards.
     */
    private boolean floatingViewShown = false;
    private VerticalPager verticalPager;
    /**
     * Layout of the double-tap regions. 0 uses one app for the whole pager, 1 splits the pager
     * into top and bottom, and 2 splits it into four quadrants. Any other value, including the
     * initial -1, selects no app.
     */
    private int knockType = -1;
    private boolean miniHomeReloadNeeded = false;
    /**
     * Read from the launching intent in initValue. When true, initWidgetPosition posts the page
     * change to run later instead of applying it at once.
     */
    private boolean needRecreate = false;
    private boolean firstLayoutPending = true;
    /**
     * False when the current widget's options hide the wallpaper thumbnail. applyWidgetVisibility
     * sets it, and loadWallpaperThumb checks it before loading and again inside its Glide
     * callback, because the page can change while an image loads.
     */
    private boolean settingThumbEnabled = true;

    /**
     * Gives the viewer panel every result first. The request code then picks the one child page
     * that should also receive the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d(TAG, "requestCode: " + requestCode + " , resultCode: " + resultCode);
        if (goodLockViewer != null) {
            goodLockViewer.onActivityResult(requestCode, resultCode, data);
        }

        // Contact request codes go to the contact page. Each branch looks up the page's index by
        // class name and checks instanceof before casting. A page that is missing, or that sits at
        // a different position, is skipped, because instanceof is false for null and for other
        // page types.
        if (requestCode == 1001 || requestCode == 1013 || requestCode == 1052 || requestCode == 1053
                || requestCode == 4) {
            int index = AppDataMgr.getInstance().getMiniHomeWidgetIndex(MiniHomeContactFragment.class.getSimpleName());
            Fragment fragment = miniHomePagerAdapter.getFragment(index);
            if (fragment instanceof MiniHomeContactFragment) {
                MiniHomeContactFragment miniHomeContactFragment = (MiniHomeContactFragment)fragment;
                miniHomeContactFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1000 || requestCode == 1026) {
            // App-page request codes are forwarded to the app page in the same way.
            int index = AppDataMgr.getInstance().getMiniHomeWidgetIndex(MiniHomeAppFragment.class.getSimpleName());
            Fragment fragment = miniHomePagerAdapter.getFragment(index);
            if (fragment instanceof MiniHomeAppFragment){
                MiniHomeAppFragment miniHomeAppFragment = (MiniHomeAppFragment)fragment;
                miniHomeAppFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1006 || requestCode == 1010) {
            // Music results go to the music widget in the central pager instead of to a drawer
            // page.
            Fragment fragment = widgetPagerAdapter.getFragment(AppDataMgr.getInstance().getWidgetIndex(WidgetMusicPlayerFragment.class.getSimpleName()));
            if (fragment instanceof WidgetMusicPlayerFragment) {
                WidgetMusicPlayerFragment widgetMusicPlayerFragment = (WidgetMusicPlayerFragment)fragment;
                widgetMusicPlayerFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1038) {
            // 1038 is the code that openInitialInfo uses. Only a RESULT_OK result is forwarded to
            // the contact page.
            if (resultCode == Activity.RESULT_OK) {
                int index = AppDataMgr.getInstance().getMiniHomeWidgetIndex(MiniHomeContactFragment.class.getSimpleName());
                Fragment fragment = miniHomePagerAdapter.getFragment(index);
                if (fragment instanceof MiniHomeContactFragment) {
                    MiniHomeContactFragment miniHomeContactFragment = (MiniHomeContactFragment)fragment;
                    miniHomeContactFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 1040 || requestCode == 1043) {
            // For these codes, success is the custom result code 1000, not RESULT_OK. 1043 is also
            // the code that openSearch uses when it starts SearchActivity through the host
            // activity.
            if (resultCode == 1000) {
                int index = AppDataMgr.getInstance().getMiniHomeWidgetIndex(MiniHomeFavoriteSiteFragment.class.getSimpleName());
                Fragment fragment = miniHomePagerAdapter.getFragment(index);
                if (fragment instanceof MiniHomeFavoriteSiteFragment) {
                    MiniHomeFavoriteSiteFragment miniHomeFavoriteSiteFragment = (MiniHomeFavoriteSiteFragment)fragment;
                    miniHomeFavoriteSiteFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 1041) {
            if (resultCode == Activity.RESULT_OK) {
                int index = AppDataMgr.getInstance().getMiniHomeWidgetIndex(MiniHomeFavoriteSiteFragment.class.getSimpleName());
                Fragment fragment = miniHomePagerAdapter.getFragment(index);
                if (fragment instanceof MiniHomeFavoriteSiteFragment) {
                    MiniHomeFavoriteSiteFragment miniHomeFavoriteSiteFragment = (MiniHomeFavoriteSiteFragment)fragment;
                    miniHomeFavoriteSiteFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 1055) {
            // Only records that the drawer needs reloading. Nothing is rebuilt at this point.
            miniHomeReloadNeeded = true;
        } else if (requestCode == 1109) {
            // Memo results go to the memo page whatever their result code.
            int index = AppDataMgr.getInstance().getMiniHomeWidgetIndex(MiniHomeMemoFragment.class.getSimpleName());
            Fragment fragment = miniHomePagerAdapter.getFragment(index);
            if (fragment instanceof MiniHomeMemoFragment) {
                MiniHomeMemoFragment miniHomeMemoFragment = (MiniHomeMemoFragment)fragment;
                miniHomeMemoFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1111) {
            // 1111 is the code that openPermissionRequest uses for the camera permission screen.
            if (resultCode == Activity.RESULT_OK) {
                // camera permission granted from the permission screen
                toggleFlashlight();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so initValue can only read the intent and stored
        // preferences. The views it feeds are created later in onCreateView.
        initValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "kht onCreateView() " + savedInstanceState);
        // rootView must be assigned before initViews, because initViews looks up every view from
        // it.
        layoutInflater = inflater;
        rootView = inflater.inflate(R.layout.good_lockscreen_fragment_v3, container, false);
        // initViews builds both adapters. It must come before initListener and the positioning
        // calls, which all use the fields it assigns.
        initViews();
        initListener();
        normalizeAmPm();
        updateMySlogan();
        // Both pagers are positioned only after initViews has given them adapters and pages.
        initWidgetPosition();
        initMiniHomePosition();
        countMiniHomeWidgets();
        // Registered here and removed in onDestroyView, so onChanged only runs while this
        // fragment's views exist.
        registerSharedChangeListener();
        // Hands the drawer the activity's vertical pager, which initViews looked up from the
        // activity's layout instead of this fragment's.
        quickHubDrawer.mVerticalViewPager = verticalPager;

        // A launching intent can ask for the drawer to start open. open() is used here rather than
        // animateOpen().
        if (getActivity().getIntent().hasExtra("is_mini_home_open")
                && getActivity().getIntent().getBooleanExtra("is_mini_home_open", false)) {
            quickHubDrawer.open();
        }

        // AppPermission receives the two page class lists only on Marshmallow and later.
        if (OSVersion.isAfterMarshMallow()) {
            AppPermission.getInstance().setWidgetClasses(widgetClasses);
            AppPermission.getInstance().setMiniHomeClasses(miniHomeClasses);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterSharedChangeListener();
    }

    private void registerSharedChangeListener() {
        SharedpreferenceUtils.getInstance().addListener(this);
    }

    private void unregisterSharedChangeListener() {
        SharedpreferenceUtils.getInstance().removeListener(this);
    }

    /**
     * Opens the drawer with animation if it is closed, then scrolls the drawer pager to the
     * setting page index from AppDataMgr. The scroll is requested at once, not after the open
     * animation ends.
     */
    public void goMyPageOfMiniHome() {
        if (!quickHubDrawer.isOpened()) {
            quickHubDrawer.animateOpen();
        }
        miniHomeViewPager.setCurrentItem(AppDataMgr.getInstance().getMiniHomeSettingIndex(), true);
    }

    /**
     * Only the three vertical widgets named below read per-widget options. Every other widget
     * shows both the weather or slogan area and the thumbnail.
     */
    private void applyWidgetVisibility(int position) {
        // A position without widget data returns early and leaves the overlays as they were.
        WidgetData widgetData = AppDataMgr.getInstance().getWidgetData(position);
        if (widgetData == null) {
            Logger.d(TAG, "Widget data is null.");
            return;
        }
        boolean isShow = true;
        // Reset before the class check, so that a thumbnail hidden by the previous page does not
        // carry over to a widget without these options.
        settingThumbEnabled = true;
        if (WidgetVerticalTimeFragment.class.getSimpleName().equals(widgetData.getClassName()) ||
                WidgetTypoClockLineBandVFragment.class.getSimpleName().equals(widgetData.getClassName()) ||
                WidgetTypoClockRedBandVFragment.class.getSimpleName().equals(widgetData.getClassName())) {
            isShow = WidgetUtils.getCurrentValue(widgetData.getOption(), "isShowWeatherOrSlogan");
            settingThumbEnabled = WidgetUtils.getCurrentValue(widgetData.getOption(), "isShowSettingThumb");
        }

        weatherOrSloganLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        wallpaperThumbLayout.setVisibility(settingThumbEnabled ? View.VISIBLE : View.GONE);

        // The thumbnail is reloaded on every page change that allows it.
        if (settingThumbEnabled) {
            loadWallpaperThumb();
        }
    }

    /**
     * Called when the wallpaper changes. It reloads the thumbnail and shows the sound toggle only
     * for a video wallpaper.
     */
    public void changedWallpaperBg() {
        loadWallpaperThumb();
        showVideoSoundToggleBtn("video".equals(AppDataMgr.getInstance().getAppliedWallpaperType()));
    }

    /**
     * The badge shows until the setting button has been clicked once. The stored flag becomes true
     * on that click, which hides the badge.
     */
    private void updateSettingNotiBadge() {
        boolean isShown = AppDataMgr.getInstance().isShownSettingNotiBadge();
        ImageView settingNotiBadgImg = (ImageView)rootView.findViewById(R.id.setting_noti_badge_img);
        if (!isShown) {
            settingNotiBadgImg.setVisibility(View.VISIBLE);
        } else {
            settingNotiBadgImg.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the class name saved by onPageSelected back into a position. An empty name gives 0,
     * and any negative index from the lookup is clamped to 0, so a widget removed since it was
     * saved falls back to the first page.
     */
    private int loadLastWidgetIndex() {
        String lastWidgetClassName = SharedpreferenceUtils.getInstance().getStringValue("last_widget_name");
        int lastWidgetIndex = 0;
        if (TextUtils.isEmpty(lastWidgetClassName)) {
            lastWidgetIndex = 0;
        } else {
            lastWidgetIndex = AppDataMgr.getInstance().getWidgetIndex(lastWidgetClassName);
        }

        if (lastWidgetIndex <= 0) {
            lastWidgetIndex = 0;
        }
        return lastWidgetIndex;
    }

    /**
     * Matches by simple class name. Any class not listed, including the setting page, gets the
     * default title string.
     */
    private int getMiniHomeTitleResId(Class miniHomeClass) {
        if (miniHomeClass.getSimpleName().equals(MiniHomeContactFragment.class.getSimpleName())) {
            return R.string.minihome_navigation_contacts_txt;

        } else if (miniHomeClass.getSimpleName().equals(MiniHomeAppFragment.class.getSimpleName())) {
            return R.string.minihome_navigation_apps_txt;

        } else if (miniHomeClass.getSimpleName().equals(MiniHomeFavoriteSiteFragment.class.getSimpleName())) {
            return R.string.minihome_navigation_favorite_txt;

        } else if (miniHomeClass.getSimpleName().equals(MiniHomeMemoFragment.class.getSimpleName())) {
            return R.string.minihome_navigation_memo_txt;

        } else if (miniHomeClass.getSimpleName().equals(MiniHomeBusFragment.class.getSimpleName())) {
            return R.string.minihome_navigation_bus_txt;

        } else if (miniHomeClass.getSimpleName().equals(MiniHomeStar1Fragment.class.getSimpleName())) {
            return R.string.minihome_navigation_star1_txt;

        } else if (miniHomeClass.getSimpleName().equals(MiniHomeStar2Fragment.class.getSimpleName())) {
            return R.string.minihome_navigation_star2_txt;

        } else if (miniHomeClass.getSimpleName().equals(MiniHomeStar3Fragment.class.getSimpleName())) {
            return R.string.minihome_navigation_star3_txt;

        } else if (miniHomeClass.getSimpleName().equals(MiniHomeStar4Fragment.class.getSimpleName())) {
            return R.string.minihome_navigation_star4_txt;
        }
        return R.string.minihome_default_title_txt;
    }

    /**
     * Limits where the floating view can be dragged: half its size past the left and top edges,
     * with its centre able to reach the right edge and the top of the drawer handle. A 100 px view
     * on a 1080x1920 display with a 150 px handle gives margins of left -50, top -50, right 1030
     * and bottom 1920 - 150 - 50 = 1720.
     */
    private void updateFloatingViewMargins() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int floatingSize = getResources().getDimensionPixelSize(R.dimen.ad_floating_size);

        int leftMargin = -floatingSize / 2;
        int topMargin = -floatingSize / 2;
        int bottomMargin = size.y - getResources().getDimensionPixelSize(R.dimen.quichub_handle_height) - (floatingSize/2);
        int rightMargin = size.x - (floatingSize/ 2);

        floatingView.setMinMaxMargin(leftMargin, topMargin, rightMargin, bottomMargin);
    }



    /**
     * A clipped index from AppDataMgr wins. Without one (-1 or less), the saved position is used,
     * capped at the last entry of AppDataMgr's full list. Example: three entries and a saved
     * position of 5 give 2. If only two classes are enabled, 2 is past the end of miniHomeClasses,
     * and the clamp below turns it into 0.
     */
    private void initMiniHomePosition() {
        int miniHomeWidgetIndex = AppDataMgr.getInstance().getClipMinihomeWidgetIndex();

        Logger.d(TAG, "kht clipMiniHomeWidgetIndex: " + miniHomeWidgetIndex);
        if (miniHomeWidgetIndex <= -1) {
            miniHomeWidgetIndex = AppDataMgr.getInstance().getMiniHomeWidgetDataList().size();

            if (miniHomeWidgetIndex == 0) {
                miniHomeWidgetIndex = 0;
            } else {
                if (lastQuickHubPosition >= miniHomeWidgetIndex) {
                    miniHomeWidgetIndex = miniHomeWidgetIndex - 1;
                }else{
                    miniHomeWidgetIndex = lastQuickHubPosition;
                }
            }
        }

        // With no enabled pages, the title and pager are left untouched, and the empty layout
        // shown by setupMiniHomeAdapter covers the drawer.
        if (!Utils.isEmpty(miniHomeClasses)) {
            miniHomeWidgetIndex = miniHomeWidgetIndex > miniHomeClasses.size() - 1 ? 0 : miniHomeWidgetIndex;
            menuTextSwitcher.setText(miniHomeWidgetIndex, getMiniHomeTitleResId(miniHomeClasses.get(miniHomeWidgetIndex)));
            miniHomeViewPager.setCurrentItem(miniHomeWidgetIndex);
        }

    }


    private void countMiniHomeWidgets() {
        AppDataMgr.getInstance().getMiniHomeWidgetDataList().size();
    }

    /**
     * Picks the first central page. A class name given in the intent wins and is then removed, so
     * a later call such as onNewIntent does not reuse it.
     */
    private void initWidgetPosition() {
        Logger.d(TAG, "kht initWidgetPosition() " + needRecreate);

        int isShowWidgetIndex = -1;
        final int currentItem;

        if (getActivity().getIntent().hasExtra("show_widget_class_name")) {
            String showWidgetClassName = getActivity().getIntent().getStringExtra("show_widget_class_name");
            Logger.d(TAG, "kht show widget class name: " + showWidgetClassName);
            isShowWidgetIndex = AppDataMgr.getInstance().getWidgetIndex(showWidgetClassName);
            getActivity().getIntent().removeExtra("show_widget_class_name");
        }

        // With no class name in the intent, the rules are as follows. While music plays, the music
        // widget's index is used, or 0 when no music widget is enabled, because setupWidgetAdapter
        // put a music page first in that case. When music is not playing, the clip index is used,
        // except for page 0 when the music page was added only through the stay-visible flag.
        if (isShowWidgetIndex == -1) {
            if (MPMgr.getInstance().isPlay()) {
                isShowWidgetIndex = AppDataMgr.getInstance().getMusicWidgetIndex();
                if (isShowWidgetIndex == -1)
                    isShowWidgetIndex = 0;
            } else {
                if (AppDataMgr.getInstance().getMusicWidgetIndex() != -1 ) {
                    isShowWidgetIndex = AppDataMgr.getInstance().getClipWidgetIndex();
                }else{
                    if (AppDataMgr.getInstance().isShowMusicWidgetWhenNotEnableAndNotPlaying()) {
                        isShowWidgetIndex = 0;
                    }else{
                        isShowWidgetIndex = AppDataMgr.getInstance().getClipWidgetIndex();
                    }
                }
            }

            // If nothing has been chosen yet, the page restored from preferences is used.
            if (isShowWidgetIndex == -1) {
                isShowWidgetIndex = lastWidgetIndex;
            }
        }

        // After a recreate, the page change is posted to run after the current layout pass.
        // getCurrentItem below can then still report the old page, so the visibility step runs
        // only for page 0 or when both values already match.
        if (needRecreate) {
            currentItem = isShowWidgetIndex;
            centralPager.post(new Runnable() {
                @Override
                public void run() {
                    centralPager.setCurrentItem(currentItem);
                }
            });
        } else {
            currentItem = isShowWidgetIndex;
            centralPager.setCurrentItem(currentItem);
        }

        boolean isFlash = false;
        // The vertical weekly schedule page starts with the dark layer fully opaque and tells the
        // activity that it is shown. Any other page gets its overlay visibility applied and a
        // fully transparent dark layer.
        if (currentItem == 0 || currentItem == centralPager.getCurrentItem()) {

            if (WidgetVerticalWeeklyScheduleFragment.class.getSimpleName().equals(AppDataMgr.getInstance().getWidgetClassName(currentItem))) {
                isFlash = true;
                ((GoodLockActivity)getActivity()).setShownVerticalWeeklyCalendar(true);
            }else{
                applyWidgetVisibility(currentItem);
            }
        }

        setDarkBgAlpha(isFlash ? 1f : 0f);
        Logger.d(TAG, "kht initWidgetPosition() " + currentItem);
    }

    /**
     * When the viewer is enabled, it is shown (unless the drawer is open), loaded with -1L, and
     * given a new listener that forwards popup requests to the host activity. Otherwise it is
     * hidden.
     */
    private void updateGoodLockViewer() {
        if (AppDataMgr.getInstance().isEnableGoodLockViewer() ) {
            setGoodLockViewerVisible(true);
            goodLockViewer.loadData(-1L);
            goodLockViewer.setListener(new GoodLockViewer.GoodLockViewerListener() {
                @Override
                public void showPopup(final String popupCode) {
                    ((GoodLockActivity)getActivity()).showPopup(popupCode);
                }

                @Override
                public void showGoodLockViewFinishPopup() {
                    ((GoodLockActivity)getActivity()).showPopup("goodlock_viewer_finish");
                }

                @Override
                public void needUpdateProfile(long profileId) {
                }

                @Override
                public void onClickManageBtn() {
                    // The bus station add type is set to Viewer before the manage screen opens.
                    BusUtils.setBusStationAddType(BusUtils.BusStationAddType.Viewer);
                    openViewerManage();
                }


            });
        }else{
            setGoodLockViewerVisible(false);
        }
    }

    /**
     * Builds the small wallpaper preview. The layout is made invisible first and shown again only
     * when Glide reports a result or a failure, so the previous thumbnail stays hidden while a new
     * one loads.
     */
    private void loadWallpaperThumb() {
        Logger.d(TAG, "kht loadWallpaperThumbImg()");
        final FrameLayout wallpaperThumbLayout = (FrameLayout)rootView.findViewById(R.id.wallpaper_thumb_layout);
        wallpaperThumbLayout.setVisibility(View.INVISIBLE);

        // Returns with the layout still invisible when the current widget hides thumbnails or the
        // user has turned them off.
        if (!settingThumbEnabled) {
            Logger.d(TAG, "This widget is not enable to show setting thumb.");
            return;
        }

        if (AppDataMgr.getInstance().isHideWallpaperThumb()) {
            return;
        }

        // thumbImgUrl stays null when no source below applies. -1 is the cache signature used when
        // no stored value exists.
        String thumbImgUrl = null;
        long glideSignatureValue = -1;

        String lastAppliedWallpaperType = AppDataMgr.getInstance().getAppliedWallpaperType();
        String myPhotoSetType = SharedpreferenceUtils.getInstance().getStringValue("sel_my_photo_type");
        // Source precedence: when no wallpaper type and no photo type are set, the default
        // background resource saved by name is used. Otherwise the applied wallpaper type is
        // checked before the photo type, so a photo type only matters when the wallpaper type is
        // empty or not one of those listed.
        if (TextUtils.isEmpty(lastAppliedWallpaperType) && TextUtils.isEmpty(myPhotoSetType)) {
            String lastDefaultBg = SharedpreferenceUtils.getInstance().getStringValue("default_bg_res_id_name");
            thumbImgUrl = "drawable://" + Utils.getResourceId(getActivity(), lastDefaultBg);

        } else if ("random".equals(lastAppliedWallpaperType)) {
            RandomWallpaperData randomWallpaperData = AppDataMgr.getInstance().getRandomWallpaperData();
            if (randomWallpaperData != null) {
                // Asks the random wallpaper for an image URI sized for a 50 dp target.
                thumbImgUrl = randomWallpaperData.getWallpaper().getWallpaperImgUri(Utils.getDipValue(getActivity(), 50));
            }

        } else if ("wallpaper".equals(lastAppliedWallpaperType)
                || "my_wallpaper".equals(lastAppliedWallpaperType)
                || "video".equals(lastAppliedWallpaperType)){
            // Wallpaper, personal wallpaper and video all preview the same stored file. Its path
            // counts only if the file still exists on disk.
            String myPhotoFilePath = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file");
            if (!TextUtils.isEmpty(myPhotoFilePath)) {
                File file = new File(myPhotoFilePath);
                if (file.exists()) {
                    thumbImgUrl = Uri.fromFile(file).toString();
                    // The stored wallpaper signature changes Glide's cache key, so a new picture
                    // written to the same path is loaded afresh instead of served from cache.
                    GlideSignatureData data = DBMgr.getInstance().getDBConnector().getGlideSignatureDBConnector()
                            .getItem("wallpaper", 1L);
                    if (data != null) {
                        glideSignatureValue = data.getValue();
                    }
                }
            }
        } else if ("my_photo_type1".equals(myPhotoSetType)) {
            // Each photo type reads its own preference key for the file path. Types 1 to 4 differ
            // only in that key, and none of them sets a signature.
            String myPhotoFilePath = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file");
            if (!TextUtils.isEmpty(myPhotoFilePath)) {
                File file = new File(myPhotoFilePath);
                if (file.exists()) {
                    thumbImgUrl = Uri.fromFile(file).toString();
                }
            }
        } else if ("my_photo_type2".equals(myPhotoSetType)) {
            String myPhotoFilePath = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file2");
            if (!TextUtils.isEmpty(myPhotoFilePath)) {
                File file = new File(myPhotoFilePath);
                if (file.exists()) {
                    thumbImgUrl = Uri.fromFile(file).toString();
                }
            }
        } else if ("my_photo_type3".equals(myPhotoSetType)) {
            String myPhotoFilePath = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file3");
            if (!TextUtils.isEmpty(myPhotoFilePath)) {
                File file = new File(myPhotoFilePath);
                if (file.exists()) {
                    thumbImgUrl = Uri.fromFile(file).toString();
                }
            }
        } else if ("my_photo_type4".equals(myPhotoSetType)) {
            String myPhotoFilePath = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file4");
            if (!TextUtils.isEmpty(myPhotoFilePath)) {
                File file = new File(myPhotoFilePath);
                if (file.exists()) {
                    thumbImgUrl = Uri.fromFile(file).toString();
                }
            }
        }

        // Returning true from onResourceReady tells Glide not to put the original drawable into
        // the view, because the rounded thumbnail is set by hand. Returning false lets Glide
        // display the result itself.
        Glide.with(wallpaperThumbImg)
                .load(thumbImgUrl)
                .signature(new ObjectKey(glideSignatureValue))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A failed load still reveals the layout, so its background and click
                        // target stay usable. Returning false leaves the failure to Glide's own
                        // handling.
                        wallpaperThumbLayout.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The fragment may have been detached while the image loaded. Returning
                        // false leaves display of the raw drawable to Glide.
                        if (getActivity() == null || !isAdded() || resource == null) {
                            return false;
                        }
                        // The page may have changed to a widget without thumbnails while the load
                        // was running.
                        if (!settingThumbEnabled) {
                            Logger.d(TAG, "This widget is not enable to show setting thumb.");
                            return false;
                        }
                        // A drawable that is not a BitmapDrawable throws ClassCastException here,
                        // and the catch below swallows it. The method then still returns true, so
                        // nothing is displayed and the layout stays invisible.
                        try {
                            Bitmap bmp = ((BitmapDrawable)resource).getBitmap();

                            // crop a centered square
                            int thumbSize = Math.min(bmp.getWidth(), bmp.getHeight());
                            // Crop a square as wide as the shorter side, centered. A
                            // 1080x1920 bitmap gives top = 960 - 540 = 420, so rows 420 to 1499
                            // are kept. Integer division drops half pixels.
                            int top = ((bmp.getHeight() / 2) - (thumbSize / 2));
                            // For the same 1080x1920 bitmap, the width is the shorter side, so
                            // left = 540 - 540 = 0.
                            int left = ((bmp.getWidth() / 2) - (thumbSize / 2));

                            // Bitmap.createBitmap can return the source bitmap itself when the
                            // region covers all of it. That is why the list below keeps croppedBmp
                            // only when it is a different object.
                            Bitmap croppedBmp = Bitmap.createBitmap(((BitmapDrawable)resource).getBitmap(), left, top, thumbSize, thumbSize);
                            // The square is scaled to 27 dp and drawn with 6 dp rounded corners
                            // over a rounded gray background.
                            int thumbViewSize = Utils.getDipValue(getActivity(), 27);
                            Bitmap resizedBmp = BitmapUtils.resizeBmp(croppedBmp, thumbViewSize);

                            wallpaperThumbBgLayout.setBackgroundResource(R.drawable.radius_deep_gray_bg_7);
                            int cornerRadius = Utils.getDipValue(getActivity(), 6);
                            wallpaperThumbImg.setImageDrawable(BitmapUtils.getRoundedBitmapDrawable(getActivity(), resizedBmp, cornerRadius));
                            wallpaperThumbImg.setVisibility(View.VISIBLE);

                            // The previous load's bitmaps are recycled, and the new ones are kept
                            // so onDestroy can recycle them.
                            recycleThumbBitmaps();
                            thumbBitmaps.clear();
                            // The source bitmap belongs to Glide and is never added to the list,
                            // so it is never recycled here.
                            if (croppedBmp != bmp) {
                                thumbBitmaps.add(croppedBmp);
                            }
                            thumbBitmaps.add(resizedBmp);

                            // Checked a third time, just before the layout is revealed, because
                            // the page can change during the work above.
                            if (!settingThumbEnabled) {
                                Logger.d(TAG, "This widget is not enable to show setting thumb.");
                                return false;
                            }
                            wallpaperThumbLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }).into(wallpaperThumbImg);
    }

    /**
     * Recycles each bitmap in the list that is neither null nor already recycled. The list itself
     * is not cleared here.
     */
    private void recycleThumbBitmaps() {
        if (Utils.isEmpty(thumbBitmaps)) {
            return;
        }

        for (Bitmap bmp : thumbBitmaps) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    /**
     * visible=false hides both views. visible=true shows exactly one of the slogan or the weather,
     * chosen by the weather-on-slogan setting, unless the left-bottom info is disabled, which
     * hides both. Callers pass false whenever notices are present.
     */
    private void updateSloganOrWeatherVisible(boolean visible) {

        if (visible && AppDataMgr.getInstance().isDisableLeftBottomInfo()) {
            sloganTxt.setVisibility(View.GONE);
            weatherSummaryView.setVisibility(View.GONE);

            return;
        }

        if (!AppDataMgr.getInstance().isShowWeatherOnSloganArea()) {
            weatherSummaryView.setVisibility(View.GONE);
            sloganTxt.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            sloganTxt.setVisibility(View.GONE);
            weatherSummaryView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the recreate flag from the launching intent, restores the saved widget and drawer
     * positions, and loads the double-tap apps. The position key read here must match the key the
     * navigation listener writes in initListener.
     */
    private void initValue() {
        needRecreate = getActivity().getIntent().getBooleanExtra("is_need_recreate", false);
        thumbBitmaps = new ArrayList<>();

        lastWidgetIndex = loadLastWidgetIndex();
        lastQuickHubPosition = SharedpreferenceUtils.getInstance().getIntValue("last_\tquickhub_position");

        initKnockValue();
    }

    private void initViews() {
        sloganTxt = (TextView) rootView.findViewById(R.id.slogan_txt);
        // Starts invisible, so that the handle position listener swaps it with the bottom layout
        // the first time the handle rises.
        handleTwoBtnLayout = (LinearLayout) rootView.findViewById(R.id.handle_two_btn_layout);
        handleTwoBtnLayout.setVisibility(View.INVISIBLE);
        quickHubDrawer = (SlidingDrawer) rootView.findViewById(R.id.quick_hub_sliding_drawer);
        // Looked up in the activity's layout, not in this fragment's.
        verticalPager = (VerticalPager) getActivity().findViewById(R.id.activity_main_vertical_pager);

        handleBottomLayout = (LinearLayout) rootView.findViewById(R.id.handle_bottom_horizontal_layout);
        noticeView = (GoodLockNoticeView) rootView.findViewById(R.id.goodlock_notice_view);
        centralPager = (SmartViewPager) rootView.findViewById(R.id.fragment_composite_central_pager);
        miniHomeViewPager = (ViewPager) rootView.findViewById(R.id.minihome_viewpager);
        // Keeps up to two drawer pages on each side of the current page created.
        miniHomeViewPager.setOffscreenPageLimit(2);
        miniHomeOpenTypeLayout = (LinearLayout) rootView.findViewById(R.id.handle_mini_home_open_type_layout);
        miniHomeCloseTypeLayout = (RelativeLayout) rootView.findViewById(R.id.handle_mini_home_close_type_layout);
        miniHomeCloseContentLayout = (LinearLayout) rootView.findViewById(R.id.handle_mini_home_close_type_content_layout);
        weatherOrSloganLayout = (FrameLayout) rootView.findViewById(R.id.weather_or_slogan_layout);

        wallpaperThumbLayout = (FrameLayout) rootView.findViewById(R.id.wallpaper_thumb_layout);
        wallpaperThumbBgLayout = (FrameLayout) rootView.findViewById(R.id.wallpaper_thumb_bg_layout);
        wallpaperThumbImg = (ImageView) rootView.findViewById(R.id.wallpaper_thumb_img);
        wallpaperBadgeImg = (ImageView) rootView.findViewById(R.id.wallpaper_badge_img);
        videoSoundToggleBtn = (ImageButton) rootView.findViewById(R.id.video_sound_toggle_btn);

        // The thumbnail image starts hidden. The Glide listener in loadWallpaperThumb makes it
        // visible once a rounded bitmap is ready.
        wallpaperThumbImg.setVisibility(View.GONE);
        setWallpaperBadgeVisible(AppDataMgr.getInstance().isClickWallpaperBadge());
        showVideoSoundToggleBtn("video".equals(AppDataMgr.getInstance().getAppliedWallpaperType()));

        menuTextSwitcher = (MiniHomeTextSwitcher) rootView.findViewById(R.id.minihome_menu_txt);
        pagerNavigation = (ViewPagerNavigation) rootView.findViewById(R.id.view_pager_navigation);
        pagerNavigation.setNaviDimen(getResources().getDimensionPixelSize(R.dimen.handle_navi_indicator_size));
        pagerNavigation.setMargin(getResources().getDimensionPixelSize(R.dimen.dimen_2dp));
        pagerNavigation.setPadding(getResources().getDimensionPixelSize(R.dimen.dimen_3dp));

        minihomeEmptyLayout = (FrameLayout) rootView.findViewById(R.id.minihome_empty_layout);
        minihomeEmptyBtn = (Button) rootView.findViewById(R.id.minihome_empty_btn);

        minihome4ButtonLayout = (LinearLayout) rootView.findViewById(R.id.minihome_4button_layout);
        flashBtn = (ImageButton) rootView.findViewById(R.id.quick_hub_4button_flash);
        searchBtn = (ImageButton) rootView.findViewById(R.id.quick_hub_4button_search);
        callBtn = (ImageButton) rootView.findViewById(R.id.quick_hub_4button_call);
        cameraBtn = (ImageButton) rootView.findViewById(R.id.quick_hub_4button_camera);
        settingBtn = (ImageButton) rootView.findViewById(R.id.bottom_setting_img_btn);
        showFloatingView = rootView.findViewById(R.id.show_floating_view);
        floatingView = (DragAnimationView) rootView.findViewById(R.id.floating_view);
        weatherSummaryView = (WeatherSummaryView)rootView.findViewById(R.id.weather_summary_view);

        // The flash icon reflects a flashlight state that may have been left on before this view
        // was created.
        boolean isFlashing = CameraFlashMng.getInstance().isFlashing();
        flashBtn.setImageResource(isFlashing ? R.drawable.minihome_icon_1_2 : R.drawable.minihome_icon_1);
        goodLockViewer = (GoodLockViewer)rootView.findViewById(R.id.goodlock_viewer);



        // From KitKat on, the viewer is pushed down by the status bar height plus 15 dp.
        if (OSVersion.isAfterKikat()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)goodLockViewer.getLayoutParams();
            params.topMargin = Utils.getStatusBarHeight(getActivity()) + Utils.getDipValue(getActivity(), 15);
            goodLockViewer.setLayoutParams(params);
        }

        // Order matters here. The adapters must exist before anything reads pager pages, and
        // loadWallpaperThumb runs with settingThumbEnabled at its default of true, because no page
        // has been applied yet.
        updateSloganOrWeatherVisible(true);
        updateFloatingViewMargins();
        setAdapter();
        loadWallpaperThumb();
        updateGoodLockViewer();
        updateSettingNotiBadge();

        // Turns off the click sound of the drawer handle.
        quickHubDrawer.findViewById(R.id.handle).setSoundEffectsEnabled(false);

        // This listener slot and the listener added with addOnPageChangeListener in initListener
        // are both called on each page change. This one updates overlay visibility; the other
        // saves the page and notifies the widget.
        centralPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.d(TAG, "onPageScrolled() " + position);
            }

            @Override
            public void onPageSelected(int position) {
                applyWidgetVisibility(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE: // The pager is at rest.
                        Logger.d(TAG, "~~~~~~~~~~~~~~ viewpager SCROLL_STATE_IDLE");
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING: // The user is actively dragging
                        Logger.d(TAG, "~~~~~~~~~~~~~~ viewpager SCROLL_STATE_DRAGGING");
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING: // The content is currently settling after user
                        // interaction
                        Logger.d(TAG, "~~~~~~~~~~~~~~ viewpager SCROLL_STATE_SETTLING");
                        break;
                }
            }
        });

        // Only pages whose tag is a class-name string are considered. The weekly schedule page
        // drives the activity's dark layer and fades it with distance from the centre: at position
        // 0.25 the alpha is 0.75, and at 1 or -1 it is 0.
        centralPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                Object tag = page.getTag();
                if (tag instanceof String) {

                    String className = (String)tag;
                    Logger.d(TAG, String.format("kht transformPage() %s, %f", page.getTag(), position));
                    if (WidgetVerticalWeeklyScheduleFragment.class.getSimpleName().equals(className)) {
                        WidgetData widgetData = AppDataMgr.getInstance().getWidgetData(WidgetVerticalWeeklyScheduleFragment.class.getSimpleName());
                        float newAlpha = 1 - Math.abs(position);
                        // The widget stores its darkness either as a level in darkBgValue or as a
                        // boolean, where true maps to level 30. Alpha changes only when some
                        // darkness is set.
                        if (WidgetUtils.isDarkBgValueMethod(widgetData.getOption())) {
                            int darkBgValue = WidgetUtils.getCurrentIntValue(widgetData.getOption(), "darkBgValue");
                            setDarkBgLevel(darkBgValue);
                            if (darkBgValue > 0) {
                                setDarkBgAlpha(newAlpha);
                            }
                        }else{
                            boolean isDarkBg = WidgetUtils.getCurrentValue(widgetData.getOption(), "isDarkBg");
                            setDarkBgLevel(isDarkBg ? 30 : 0);
                            if (isDarkBg) {
                                setDarkBgAlpha(newAlpha);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides the activity's dark layer at 0. The values 10, 30 and 70 select matching black overlay
     * colours. Any other non-zero value shows the layer but keeps its previous colour.
     */
    private void setDarkBgLevel(int value) {
        FrameLayout darkBgLayout = (FrameLayout)getActivity().findViewById(R.id.dark_bg_layout);
        if (value == 0) {
            darkBgLayout.setVisibility(View.GONE);
        } else {
            darkBgLayout.setVisibility(View.VISIBLE);
            if (value == 10) {
                darkBgLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black_10));

            } else if (value == 30) {
                darkBgLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black_30));

            } else if (value == 70) {
                darkBgLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black_70));
            }
        }
    }

    /**
     * Changes only the alpha of the activity's dark layer. Its visibility stays as set by
     * setDarkBgLevel or by the layout.
     */
    private void setDarkBgAlpha(float alpha) {
        FrameLayout darkBgLayout = (FrameLayout)getActivity().findViewById(R.id.dark_bg_layout);
        darkBgLayout.setAlpha(alpha);
    }

    private void initListener() {
        wallpaperThumbLayout.setOnClickListener(this);
        minihomeEmptyBtn.setOnClickListener(this);
        weatherSummaryView.setOnClickListener(this);
        videoSoundToggleBtn.setOnClickListener(this);
        sloganTxt.setOnClickListener(this);

        // Adds this fragment next to the anonymous listener set in initViews, so both receive page
        // events.
        centralPager.addOnPageChangeListener(this);

        // Double taps on both the pager and the drawer reach onDoubleTap, which tells them apart
        // by view id.
        centralPager.setOnDoubleTapListener(this);

        quickHubDrawer.setOnDoubleTapListener(this);
        quickHubDrawer.setOnExpandStateTouchListener(this);

        noticeView.setOnNoticeListener(this);

        // The navigation bar drives the drawer pager. Selecting a page updates the title and saves
        // the position; clicking a dot jumps there. Starting a drag unlocks the drawer, which
        // onContentTouch may have locked.
        pagerNavigation.setOnNavigationListener(new ViewPagerNavigation.OnNavigationListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.d(TAG, "QuickHubViewPager onPageSelected() position: " + position);
                menuTextSwitcher.setText(position, getMiniHomeTitleResId(miniHomeClasses.get(position)));

                SharedpreferenceUtils.getInstance().setValue("last_\tquickhub_position", position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(state == ViewPager.SCROLL_STATE_DRAGGING) {
                    quickHubDrawer.unlock();
                }
            }

            @Override
            public void onClick(int position) {
                menuTextSwitcher.setText(position, getMiniHomeTitleResId(miniHomeClasses.get(position)));
                miniHomeViewPager.setCurrentItem(position, true);
            }
        });

        // While the drawer is dragged, the vertical pager must not intercept touches. When the
        // drag ends it may intercept again, and the central pager is kept from intercepting
        // instead.
        quickHubDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrollStarted() {
                Logger.d(TAG, "onScrollStarted()");
                verticalPager.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onScrollEnded() {
                Logger.d(TAG, "onScrollEnded()");
                verticalPager.requestDisallowInterceptTouchEvent(false);
                centralPager.requestDisallowInterceptTouchEvent(true);
            }
        });


        // While the drawer is open, vertical paging is off and the open-type handle layout
        // replaces the closed one. Any exception from these calls is only logged.
        quickHubDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            public void onDrawerOpened() {
                Logger.d(TAG, "SlidingDrawer onDrawerOpened()");
                try {
                    verticalPager.setPagingDisabled();
                    miniHomeOpenTypeLayout.setVisibility(View.VISIBLE);
                    miniHomeCloseTypeLayout.setVisibility(View.GONE);

                    if (getActivity() instanceof GoodLockActivity) {
                        ((GoodLockActivity)getActivity()).onOpenedSlidingDrawer(true);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Reverses the open listener: paging is turned back on and the closed-type layout is
        // shown.
        quickHubDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            public void onDrawerClosed() {
                Logger.d(TAG, "SlidingDrawer onDrawerClosed()");
                verticalPager.setPagingEnabled();
                miniHomeOpenTypeLayout.setVisibility(View.GONE);
                miniHomeCloseTypeLayout.setVisibility(View.VISIBLE);

                if (getActivity() instanceof GoodLockActivity) {
                    ((GoodLockActivity) getActivity()).onOpenedSlidingDrawer(false);
                }
            }

        });

        // Receives the handle's top y as the drawer moves. position is that y relative to the
        // drawer's top offset, so it shrinks as the drawer is pulled up. Above three quarters of
        // the drawer height, the two-button handle and blur are shown and the widget content,
        // notices, floating view and viewer are hidden; below that line they are restored. With a
        // 2000 px drawer, the switch point is 1500.
        quickHubDrawer.setOnHandleTopPositionListener(new SlidingDrawer.OnHandleTopPositionListener() {
            @Override
            public void onHandleTopPosition(final int y) {
                final int position = y - quickHubDrawer.getTopOffset();
                Fragment widgetFragment = null;
                if (widgetPagerAdapter != null) {
                    widgetFragment = widgetPagerAdapter.getFragment(centralPager.getCurrentItem());
                }

                if (position < ((quickHubDrawer.getHeight() * 3) / 4)) {
                    // Layouts are swapped only on a real change, so repeated callbacks on the same
                    // side of the line leave them alone.
                    if (handleTwoBtnLayout.getVisibility() == View.INVISIBLE) {
                        handleBottomLayout.setVisibility(View.INVISIBLE);
                        handleTwoBtnLayout.setVisibility(View.VISIBLE);
                    }

                    if (getActivity() instanceof GoodLockActivity) {
                        ((GoodLockActivity)getActivity()).showBlurImg(true);
                    }

                    if (widgetFragment != null && widgetFragment instanceof BaseWidgetFragment) {
                        ((BaseWidgetFragment)widgetFragment).setWidgetContentVisivility(false);
                        setNoticeVisible(false);
                    }

                    if (floatingViewShown) {
                        floatingView.setVisibility(View.GONE);
                    }

                    setGoodLockViewerVisible(false);
                } else {

                    if (handleTwoBtnLayout.getVisibility() == View.VISIBLE) {
                        handleBottomLayout.setVisibility(View.VISIBLE);
                        handleTwoBtnLayout.setVisibility(View.INVISIBLE);
                    }

                    // The blur is removed only when the activity's vertical pager is on page 1.
                    if (getActivity() instanceof GoodLockActivity) {
                        if (((GoodLockActivity) getActivity()).getCurrentItem() == 1) {
                            ((GoodLockActivity)getActivity()).showBlurImg(false);
                        }
                    }


                    if (widgetFragment != null && widgetFragment instanceof BaseWidgetFragment) {
                        ((BaseWidgetFragment)widgetFragment).setWidgetContentVisivility(true);
                        setNoticeVisible(true);
                    }

                    if (floatingViewShown) {
                        floatingView.setVisibility(View.VISIBLE);
                    }

                    // setGoodLockViewerVisible still keeps the viewer hidden when the drawer is
                    // open or the viewer is disabled.
                    setGoodLockViewerVisible(true);
                }

                // On page 1, a visible blur's alpha follows the handle. position2 is the distance
                // from the handle to the bottom of the drawer, and startDrag is the drag range,
                // which must be non-zero. The integer math runs before the division by 255f.
                // Example: drawer 2000, handle 200 and position 800 give position2 = 1000. A 2000
                // px vertical pager with a 100 px margin gives startDrag = 1700, so degree =
                // 255000 / 1700 = 150 and alpha is about 0.59.
                if (getActivity() instanceof GoodLockActivity) {
                    if ( ((GoodLockActivity) getActivity()).getCurrentItem() == 1) {
                        final ShadowView blurImg = (ShadowView)getActivity().findViewById(R.id.activity_main_blur_img);
                        final ShadowView aboveImg = (ShadowView)getActivity().findViewById(R.id.activity_main_blur_above_img);

                        if (blurImg != null) {
                            if (blurImg.getVisibility() == View.VISIBLE) {
                                int position2 = quickHubDrawer.getHeight() - position - quickHubDrawer.getHandle().getHeight();

                                Logger.d(TAG, "setOnHandleTopPositionListener position2: " + position2);
                                int startDrag = verticalPager.getHeight() - getResources().getDimensionPixelSize(R.dimen.cover_star_margin_top) - quickHubDrawer.getHandle().getHeight();

                                float degree = Math.abs(position2) * 255 / startDrag;
                                Logger.d(TAG, "setOnHandleTopPositionListener degree: " + degree);
                                float degree2 = degree / 255f;
                                blurImg.setAlpha(degree2);
                                aboveImg.setAlpha(degree2);
                            }
                        }
                    }
                }
            }
        });

        // Passing null still makes the content view clickable, so taps on the content area are
        // consumed there and do nothing.
        rootView.findViewById(R.id.content).setOnClickListener(null);

        // The quick buttons are wired only when they exist in the inflated layout.
        if (flashBtn != null) {
            flashBtn.setOnClickListener(this);
        }

        if (searchBtn != null) {
            searchBtn.setOnClickListener(this);
        }

        if (callBtn != null) {
            callBtn.setOnClickListener(this);
        }

        if (cameraBtn != null) {
            cameraBtn.setOnClickListener(this);
        }

        if (settingBtn != null) {
            settingBtn.setOnClickListener(this);
        }
    }

    /**
     * Called by the host when a new intent arrives. It re-reads the saved widget position and
     * re-applies both pager positions from the new intent without rebuilding the adapters.
     */
    public void onNewIntent() {
        Logger.d(TAG, "onNewIntent");
        lastWidgetIndex = loadLastWidgetIndex();
        initWidgetPosition();
        initMiniHomePosition();
    }

    /**
     * Reloads the tap layout and its app list together, so the array always matches the type used
     * to index it.
     */
    public void initKnockValue() {
        this.knockType = Utils.getKnockType();
        knockAppInfos = Utils.getKnockAppData(knockType);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    private void setHandleContentVisible(boolean visible) {
        miniHomeCloseContentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Saves the selected widget's class name for loadLastWidgetIndex and hides the handle content
     * on the guide page. It also notifies the page and tells the activity whether the weekly
     * schedule is showing, but only when the adapter returns a fragment for this position.
     */
    @Override
    public void onPageSelected(int position) {
        SharedpreferenceUtils.getInstance().setValue("last_widget_name", AppDataMgr.getInstance().getWidgetClassName(position));

        if (WidgetGuidePageFragment.class.getSimpleName().equals(AppDataMgr.getInstance().getWidgetClassName(position))) {
            setHandleContentVisible(false);
        } else {
            setHandleContentVisible(true);
        }

        Fragment fragment = widgetPagerAdapter.getFragment(position);
        if (fragment != null) {
            if (fragment instanceof BaseWidgetFragment) {
                BaseWidgetFragment baseWidgetFragment = (BaseWidgetFragment) fragment;
                baseWidgetFragment.onPageSelected();
            }

            if (fragment instanceof WidgetVerticalWeeklyScheduleFragment) {
                ((GoodLockActivity)getActivity()).setShownVerticalWeeklyCalendar(true);
            }else{
                ((GoodLockActivity)getActivity()).setShownVerticalWeeklyCalendar(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * May be called off the main thread, so the work is posted with runOnUiThread; empty keys are
     * ignored. Any key that starts with the knock prefix reloads the tap apps. Slogan, weather
     * station and display setting keys refresh only their own views, and the viewer is refreshed
     * for two keys.
     */
    @Override
    public void onChanged(final String key, final Object value) {
        if (TextUtils.isEmpty(key)) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               if (key.startsWith("knock_app_class_name")) {
                    initKnockValue();
                } else if ("SLOGAN".equals(key)) {
                    updateMySlogan();
                } else if ("recent_weather_station_name".equals(key)) {
                    weatherSummaryView.updateAll();
                } else if ("is_show_weather_on_slogan_area".equals(key) ||
                        "is_disable_left_bottom_info".equals(key)) {
                    // The slogan or weather is shown only when no notices are present.
                    updateSloganOrWeatherVisible(noticeView.getNoticeCount() <= 0);
                } else if ("is_hide_wallpaper_thumb".equals(key)) {
                    loadWallpaperThumb();
                } else if ("is_enable_goodLock_viewer".equals(key)) {
                    updateGoodLockViewer();
                } else if ("is_login".equals(key)) {
                    updateGoodLockViewer();
                }
            }
        });


    }

    /**
     * Dispatches each overlay and quick-button click by view id. Ids not listed fall through to
     * the default branch and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quick_hub_4button_flash:
                Logger.d(TAG, "flash btn click~");
                // A resource flag can switch the flash button to opening another activity instead.
                // Otherwise, without camera permission, the lock-screen case opens
                // PermissionRequestActivity with code 1111, and the other case asks at runtime
                // through PermissionHelper with code 1104. Both paths toggle the flash once
                // permission is granted.
                if (getResources().getBoolean(R.bool.flash_talk_link_enable)) {
                    LockScreenUtil.getInstance().startFlashTalkMainActivity(getActivity());
                } else {
                    if (!PermissionUtil.isGrantedCamera(getActivity())) {
                        if (Utils.isLockScreen(getActivity())) {
                            openPermissionRequest();
                        } else {
                            requestCameraPermission();
                        }
                    }else{
                        toggleFlashlight();
                    }
                }
                break;
            case R.id.quick_hub_4button_search:
                Logger.d(TAG, "search btn click~");
                openSearch();
                logMinihomeBottomEvent(3);
                break;
            case R.id.quick_hub_4button_call:
                Logger.d(TAG, "call btn click~");
                // The toast appears on the lock screen, but the dialer is started in both cases.
                if (Utils.isLockScreen(getActivity())) {
                    ToastMsgUtils.showCustom(getActivity(), R.string.fist_release_lock);
                }
                dialPhone();
                logMinihomeBottomEvent(2);
                break;
            case R.id.quick_hub_4button_camera:
                Logger.d(TAG, "camera btn click~");
                // The flash is turned off and its icon reset before the camera app takes the
                // camera.
                CameraFlashMng.getInstance().release();
                flashBtn.setImageResource(R.drawable.minihome_icon_1);
                openCamera();
                logMinihomeBottomEvent(1);
                break;
            case R.id.minihome_empty_btn:
                openDecorationActivity(2, -1);
                break;
            case R.id.weather_summary_view:
                // Without a stored record for the recent station name, the user is sent to pick an
                // area. With a record, weather details open only when the network is available;
                // otherwise a dialog is shown.
                if (DBMgr.getInstance().getDBConnector().getMeasureStationDBConnector()
                        .getItem(AppDataMgr.getInstance().getRecentWeatherStationName()) == null) {
                    openWeatherSelectArea();
                } else {
                    if (Utils.isEnableNetwork(getActivity())) {
                        startWeatherInfoActivity();
                    } else {
                        ((GoodLockActivity)getActivity()).showDialog(getString(R.string.network_alert_msg));

                    }
                }

                break;
            case R.id.slogan_txt:
                Logger.d(TAG, "slogan_txt click~");
                openSloganInput();
                break;
            case R.id.bottom_setting_img_btn:
                // Opening the setting tab marks the badge as seen and refreshes it at once.
                openDecorationActivity(3, -1);
                AppDataMgr.getInstance().setShownSettingNotiBadge(true);
                updateSettingNotiBadge();
                break;
            case R.id.wallpaper_thumb_layout:
                // The sub tab follows the applied wallpaper type: 1 for a personal wallpaper, 2
                // for video, and none otherwise.
                int subTabIndex = -1;
                if ("my_wallpaper".equals(AppDataMgr.getInstance().getAppliedWallpaperType())) {
                    subTabIndex = 1;
                }else if ("video".equals(AppDataMgr.getInstance().getAppliedWallpaperType())){
                    subTabIndex = 2;
                }
                openDecorationActivity(0, subTabIndex);
                AppDataMgr.getInstance().setClickWallpaperBadge(true);
                setWallpaperBadgeVisible(AppDataMgr.getInstance().isClickWallpaperBadge());
                break;
            case R.id.video_sound_toggle_btn:
                ((GoodLockActivity)getActivity()).toggleVideoSound();
                break;
            // Tapping the floating view hides it, shows the view that brings it back, clears
            // floatingViewShown and opens a fixed web page in the browser.
            case R.id.floating_view:
                Logger.d(TAG, "floating_view click~");
                v.setVisibility(View.GONE);
                showFloatingView.setVisibility(View.VISIBLE);
                floatingViewShown = false;

                Utils.startBrowser(getActivity(), "http://www.vendor-home.example/");
                break;
            // Plays the float animation, hides this trigger and marks the floating view as shown.
            case R.id.show_floating_view:

                Logger.d(TAG, "show_floating_view click~");
                showFloatingAdAnimation();
                showFloatingView.setVisibility(View.GONE);
                floatingViewShown = true;
                break;
            default:
                break;
        }
    }

    /**
     * Logs one analytics event whose type matches the indexes the callers use: 0 flash, 1 camera,
     * 2 call, 3 search. Any other index logs the event without a type.
     */
    private void logMinihomeBottomEvent(int index) {
        FirebaseAnalytics firebaseAnalytics = GoodLockApplication.getFirebaseAnalytics();
        Bundle bundle = new Bundle();
        if (index == 0) {
            bundle.putString("event_type", "Flash");
        } else if (index == 1) {
            bundle.putString("event_type", "Camera");
        } else if (index == 2) {
            bundle.putString("event_type", "Call");
        } else if (index == 3) {
            bundle.putString("event_type", "Search");
        }

        firebaseAnalytics.logEvent("minihome_bottom_btn", bundle);
    }

    /**
     * Opens the drawer with animation when it is closed; an open drawer is left alone.
     */
    private void openDrawer(boolean animation) {
        if (!quickHubDrawer.isOpened()) {
            quickHubDrawer.animateOpen();
        }
    }

    /**
     * Launches the app assigned to the tapped region. Nothing happens while knock is disabled.
     */
    @Override
    public void onDoubleTap(View v, MotionEvent e) {
        if (!AppDataMgr.getInstance().isKnockEnable()) {
            Logger.d(TAG, "onDoubleTap() but becuase knock disable state, return.");
            return;
        }

        float x = e.getX();
        float y = e.getY();
        AppInfo selectedApp = null;
        switch (v.getId()) {
            // On the pager, the regions are halves by y for type 1 and quadrants for type 2. On a
            // 1080x1920 pager, a tap at x 700, y 1000 is on the right and in the lower half, so
            // type 1 picks index 1 and type 2 picks index 3. A point exactly on a midline counts
            // as top or left.
            case R.id.fragment_composite_central_pager:
                int width = centralPager.getWidth();
                int height = centralPager.getHeight();
                Logger.d(TAG, "mSmartViewPager width: " + width + " , height: " + height);

                // An array that is null or shorter than the region index throws inside the try.
                // The exception is printed and selectedApp stays null, so nothing is launched.
                try {
                    if (knockType == 0) {
                        selectedApp = knockAppInfos[0]; // 1번만 클릭유효
                    } else if (knockType == 1) {
                        if (y <= height / 2) {
                            selectedApp = knockAppInfos[0];
                        } else {
                            selectedApp = knockAppInfos[1];
                        }
                    } else if (knockType == 2) {
                        if (y <= height / 2) {
                            if (x <= width / 2) { // 좌상
                                selectedApp = knockAppInfos[0];
                            } else {
                                selectedApp = knockAppInfos[1]; //우상
                            }
                        } else {
                            if (x <= width / 2) { // 좌하
                                selectedApp = knockAppInfos[2];
                            } else {
                                selectedApp = knockAppInfos[3]; //우하
                            }
                        }
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
                break;
            // The drawer sits at the bottom, so it maps only to the lower regions: index 1 for
            // type 1, and index 2 or 3 by x for type 2.
            case R.id.quick_hub_sliding_drawer:
                width = quickHubDrawer.getWidth();
                Logger.d(TAG, "mQuickHubSlidingDrawer width: " + width);

                try {
                    if (knockType == 0) {
                        selectedApp = knockAppInfos[0]; // 1번만 클릭유효
                    } else if (knockType == 1) {
                        selectedApp = knockAppInfos[1];
                    } else if (knockType == 2) {
                        if (x <= width / 2) {
                            selectedApp = knockAppInfos[2];
                        } else {
                            selectedApp = knockAppInfos[3];
                        }
                    }
                }catch (Exception err) {
                    err.printStackTrace();
                }
                break;
        }


        // Entries without a package or class name are ignored.
        if (selectedApp == null || TextUtils.isEmpty(selectedApp.getAppPackge()) || TextUtils.isEmpty(selectedApp.getClassName())) return;

        // Three class names act as commands instead of apps: turn the screen off, open the drawer,
        // or move the vertical pager to page 0.
        if (selectedApp.getClassName().equals(ShutdownConfigAdminReceiver.class.getCanonicalName())) {
            ((GoodLockActivity)getActivity()).doScreenOff();
            return;
        }

        if (selectedApp.getClassName().equals(MiniHomeSettingFragment.class.getCanonicalName())) {
            openDrawer(false);
            return;
        }

        if (selectedApp.getClassName().equals(GoodLockScreenFragment.class.getCanonicalName())) {
            verticalPager.setCurrentItem(0, true);
            return;
        }

        Utils.startApp(getActivity(), selectedApp.getAppPackge(), selectedApp.getClassName());

    }

    /**
     * Turns the flashlight off, frees the thumbnail bitmaps and lets the viewer clean up when the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy()");
        CameraFlashMng.getInstance().release();
        recycleThumbBitmaps();

        if (goodLockViewer != null) {
            goodLockViewer.onDestroy();
        }
    }

    public void setVideoSoundToggleImg(boolean isActive) {
        if (isActive) {
            videoSoundToggleBtn.setBackgroundResource(R.drawable.minihome_icon_2);
        }else{
            videoSoundToggleBtn.setBackgroundResource(R.drawable.minihome_icon_2_3);
        }
    }

    /**
     * A null slogan is shown as empty text.
     */
    public void updateMySlogan() {
        String slogan = AppDataMgr.getInstance().getSlogan();
        if (slogan == null) {
            slogan = "";
        }else if(slogan.isEmpty()) {
            slogan = "";
        }
        sloganTxt.setText(slogan);
    }

    private void normalizeAmPm() {
        Calendar calendar = Calendar.getInstance();
        String temp = DateUtils.getDateTimeString(getActivity(), calendar.getTimeInMillis());
        if (temp.contains("AM")) {
            temp.replace("AM", "am");
        } else if (temp.contains("PM")) {
            temp.replace("PM", "pm");
        }
    }

    /**
     * Rebuilds the central pager's page list and adapter. A music page goes first when music plays
     * and no music widget is enabled, or when music is not playing but the stay-visible flag is
     * set. The temp-first flag records whether that happened, and playing without an enabled music
     * widget also turns the stay-visible flag on.
     */
    private void setupWidgetAdapter() {
        if (widgetClasses != null) {
            widgetClasses.clear();
        }

        ArrayList<WidgetData> widgetWallpaperDataList = AppDataMgr.getInstance().getWidgetDataList();
        AppDataMgr.getInstance().setTempFirstMusicWidget(false);

        if (MPMgr.getInstance().isPlay()) {
            if ( AppDataMgr.getInstance().getMusicWidgetIndex() == -1) {
                widgetClasses.add(WidgetMusicPlayerFragment.class);
                AppDataMgr.getInstance().setTempFirstMusicWidget(true);

                AppDataMgr.getInstance().setShowMusicWidgetWhenNotEnableAndNotPlaying(true);
            }
        }else if (AppDataMgr.getInstance().getMusicWidgetIndex() == -1 && AppDataMgr.getInstance().isShowMusicWidgetWhenNotEnableAndNotPlaying()) {
            widgetClasses.add(WidgetMusicPlayerFragment.class);
            AppDataMgr.getInstance().setTempFirstMusicWidget(true);
        }

        // Enabled widgets are added in stored order. A class name not listed here gets no page.
        for (final WidgetData widgetData : widgetWallpaperDataList) {
            Logger.d(TAG, "widget class name: " + widgetData.getClassName());
            if (!widgetData.isEnable()) {
                continue;
            }

            String className = widgetData.getClassName();
            if (WidgetTimeNotiFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetTimeNotiFragment.class);

            } else if (WidgetTimeNotiV2Fragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetTimeNotiV2Fragment.class);

            } else if (WidgetVerticalTimeFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetVerticalTimeFragment.class);

            } else if (WidgetFlipClockFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetFlipClockFragment.class);

            } else if (WidgetMusicPlayerFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetMusicPlayerFragment.class);

            } else if (WidgetMusicPlayerCircleFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetMusicPlayerCircleFragment.class);

            } else if (WidgetMusicPlayerBFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetMusicPlayerBFragment.class);

            } else if (WidgetCalendarFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetCalendarFragment.class);

            } else if (WidgetClockNeonFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetClockNeonFragment.class);
            } else if (WidgetClockBrownFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetClockBrownFragment.class);
            } else if (WidgetClockTreeFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetClockTreeFragment.class);

            } else if (WidgetClockFancyFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetClockFancyFragment.class);
            } else if (WidgetClockTransparentFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetClockTransparentFragment.class);
            } else if (WidgetClockRubyFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetClockRubyFragment.class);
            } else if (WidgetClockLuxuryFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetClockLuxuryFragment.class);
            } else if (WidgetClockLuxury2Fragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetClockLuxury2Fragment.class);

            } else if (WidgetClockAntiqueFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetClockAntiqueFragment.class);

            } else if (WidgetTypoClockRedBoxFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetTypoClockRedBoxFragment.class);
            } else if (WidgetTypoClockLineBoxFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetTypoClockLineBoxFragment.class);
            } else if (WidgetTypoClockRedBandVFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetTypoClockRedBandVFragment.class);
            } else if (WidgetTypoClockLineBandVFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetTypoClockLineBandVFragment.class);
            } else if (WidgetVerticalWeeklyScheduleFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetVerticalWeeklyScheduleFragment.class);
            } else if (WidgetMonthCalendarFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetMonthCalendarFragment.class);
            } else if (WidgetClockSquareLuxuryFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetClockSquareLuxuryFragment.class);
            } else if (WidgetClockSquareJewelryFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetClockSquareJewelryFragment.class);
            } else if (WidgetClockBigFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetClockBigFragment.class);
            } else if (WidgetPhotoSloganFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetPhotoSloganFragment.class);
            } else if (WidgetNoPhotoSloganFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetNoPhotoSloganFragment.class);
            } else if (WidgetTypoClockVerticalFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetTypoClockVerticalFragment.class);
            } else if (WidgetTypoClockMiddleFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetTypoClockMiddleFragment.class);
            } else if (WidgetTypoClockBigFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetTypoClockBigFragment.class);
            }else if (WidgetEmptyFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetEmptyFragment.class);
            }else if (WidgetTypoClockHorizontalBigFragment.class.getSimpleName().equals(className)) {
                widgetClasses.add(WidgetTypoClockHorizontalBigFragment.class);
            }

        }

        // The guide page comes last until it has been closed.
        if (!AppDataMgr.getInstance().isCloseWidgetGuidePage()) {
            widgetClasses.add(WidgetGuidePageFragment.class);

        }

        // The time and schedule helpers are initialised before the adapter is created and
        // attached.
        WidgetHelper.getInstance().initTimeWidgetHelper(getActivity());
        WidgetHelper.getInstance().initScheduleWidgetHelper(getActivity());

        // Each call creates a new adapter and attaches it, replacing any previous one.
        // setViewPagerId gives the adapter the central pager's id.
        widgetPagerAdapter = new FragmentsClassesPagerAdapter(getChildFragmentManager(), getActivity(), widgetClasses);
        widgetPagerAdapter.setViewPagerId(centralPager.getId());
        centralPager.setAdapter(widgetPagerAdapter);
    }

    /**
     * isClick true means the badge was already clicked, so it stays hidden.
     */
    private void setWallpaperBadgeVisible(boolean isClick) {
        wallpaperBadgeImg.setVisibility(isClick ? View.GONE : View.VISIBLE);
    }

    /**
     * Reverses the drawer-mode hiding for the current widget by removing the blur and showing its
     * content. Only BaseWidgetFragment pages react.
     */
    public void showWidgetContent() {
        Fragment widgetFragment = widgetPagerAdapter.getFragment(centralPager.getCurrentItem());
        if (widgetFragment instanceof BaseWidgetFragment) {
            BaseWidgetFragment baseWidgetFragment = (BaseWidgetFragment) widgetFragment;
            if (getActivity() instanceof GoodLockActivity) {
                ((GoodLockActivity)getActivity()).showBlurImg(false);
            }
            baseWidgetFragment.setWidgetContentVisivility(true);
        }
    }

    /**
     * Builds the widget pages first, then the drawer pages. initViews calls this before any pager
     * positioning.
     */
    private void setAdapter() {
        setupWidgetAdapter();
        setupMiniHomeAdapter();
    }

    /**
     * Only enabled entries whose class name is one of the five below become pages, in stored
     * order. The navigation bar is bound to the pager after the adapter is set, and the empty
     * layout shows when no page was added.
     */
    private void setupMiniHomeAdapter() {
        if (miniHomeClasses != null) {
            miniHomeClasses.clear();
        }

        ArrayList<WidgetData> miniHomeWidgetDataList = AppDataMgr.getInstance().getMiniHomeWidgetDataList();
        for (WidgetData widgetData : miniHomeWidgetDataList) {
            if (!widgetData.isEnable()) {
                continue;
            }

            if (MiniHomeContactFragment.class.getSimpleName().equals(widgetData.getClassName())) {
                miniHomeClasses.add(MiniHomeContactFragment.class);

            } else if (MiniHomeAppFragment.class.getSimpleName().equals(widgetData.getClassName())) {
                miniHomeClasses.add(MiniHomeAppFragment.class);

            } else if (MiniHomeFavoriteSiteFragment.class.getSimpleName().equals(widgetData.getClassName())) {
                miniHomeClasses.add(MiniHomeFavoriteSiteFragment.class);

            } else if (MiniHomeMemoFragment.class.getSimpleName().equals(widgetData.getClassName())) {
                miniHomeClasses.add(MiniHomeMemoFragment.class);

            } else if (MiniHomeBusFragment.class.getSimpleName().equals(widgetData.getClassName())) {
                miniHomeClasses.add(MiniHomeBusFragment.class);

            }
        }

        miniHomePagerAdapter = new MiniHomePagerAdapter(getChildFragmentManager(), getActivity(), miniHomeClasses);
        miniHomePagerAdapter.setViewPagerId(miniHomeViewPager.getId());
        miniHomeViewPager.setAdapter(miniHomePagerAdapter);
        pagerNavigation.setViewPager(miniHomeViewPager);

        if (Utils.isEmpty(miniHomeClasses)) {
            minihomeEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            minihomeEmptyLayout.setVisibility(View.GONE);
        }

    }


    /**
     * On each resume, calls the host activity's setLockScreenFragment with 1 and this fragment,
     * then lets the viewer resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof GoodLockActivity) {
            ((GoodLockActivity)getActivity()).setLockScreenFragment(1, this);
        }
        if (goodLockViewer != null) {
            goodLockViewer.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Forwards an inflated dialog view to the drawer's current page and to the viewer.
     */
    public void onCompleteInflateCustomDialog(View dialogView, final DialogFragment fragment) {
        final BaseMiniHomeFragment miniHomeGoodLockFragment = (BaseMiniHomeFragment)miniHomePagerAdapter.getFragment(miniHomeViewPager.getCurrentItem());
        if (miniHomeGoodLockFragment != null) {
            miniHomeGoodLockFragment.onCompleteInflateCustomDialog(dialogView, fragment);
        }
        if (goodLockViewer != null) {
            goodLockViewer.onCompleteInflateCustomDialog(dialogView, fragment);
        }
    }

    /**
     * A dialog tagged for the first lock-screen release is handled here alone: button 0 calls
     * Utils.finishGoodLock, and no page is notified. Other dialogs go to the current drawer page
     * and the current widget page.
     */
    public void onEtcButtonClick(int index, DialogFragment fragment) {
        if ("first_release_lockscreen".equals(fragment.getTag())) {
            if (index == 0) {
                Utils.finishGoodLock(getActivity());
            }
            return;
        }
        BaseMiniHomeFragment miniHomeGoodLockFragment = (BaseMiniHomeFragment)miniHomePagerAdapter.getFragment(miniHomeViewPager.getCurrentItem());
        if (miniHomeGoodLockFragment != null) {
            miniHomeGoodLockFragment.onEtcButtonClick(index, fragment);
        }

        Fragment fragment2 = widgetPagerAdapter.getFragment(centralPager.getCurrentItem());
        if (fragment2 instanceof BaseWidgetFragment) {
            BaseWidgetFragment widgetFragment = (BaseWidgetFragment) fragment2;
            if (widgetFragment != null) {
                widgetFragment.onEtcButtonClick(index, fragment);
            }
        }
    }

    /**
     * Touching the content of a star page locks the drawer. onHandleTouch and a navigation drag
     * unlock it.
     */
    @Override
    public void onContentTouch() {
        int position = miniHomeViewPager.getCurrentItem();
        Fragment fragment = miniHomePagerAdapter.getFragment(position);
        if (fragment instanceof MiniHomeStar1Fragment ||
                fragment instanceof MiniHomeStar2Fragment ||
                fragment instanceof MiniHomeStar3Fragment ||
                fragment instanceof MiniHomeStar4Fragment) {
            quickHubDrawer.lock();
        }
    }

    /**
     * Touching the handle of a star page unlocks the drawer again.
     */
    @Override
    public void onHandleTouch() {
        int position = miniHomeViewPager.getCurrentItem();
        Fragment fragment = miniHomePagerAdapter.getFragment(position);
        if (fragment instanceof MiniHomeStar1Fragment ||
                fragment instanceof MiniHomeStar2Fragment ||
                fragment instanceof MiniHomeStar3Fragment ||
                fragment instanceof MiniHomeStar4Fragment) {
            quickHubDrawer.unlock();
        }
    }

    public void showDirectViewerDetail(long profileId) {
        goodLockViewer.showDirectViewerDetail(profileId);
    }

    /**
     * Positions are central pager indexes in the order built by setupWidgetAdapter.
     */
    public void setCurrentItem(int index) {
        centralPager.setCurrentItem(index);
    }

    public int getWidgetCurrentItem() {
        return centralPager.getCurrentItem();
    }

    /**
     * Closes the drawer at once, without animation. Nothing happens before the views exist or when
     * the drawer is already closed.
     */
    public void closeDrawerHandle() {
        Logger.d(TAG, "closeDrawerHandle()");
        if (quickHubDrawer != null) {
            if (quickHubDrawer.isOpened()) {
                quickHubDrawer.close();
            }
        }

    }

    /**
     * Closes the drawer with or without animation; nothing happens when it is already closed.
     */
    public void closeAnimateDrawerHandle(boolean isAnimation) {
        Logger.d(TAG, "closeAnimateDrawerHandle() isAnimation: " + isAnimation);

        if (quickHubDrawer != null) {
            if (quickHubDrawer.isOpened()) {
                if (isAnimation) {
                    quickHubDrawer.animateClose();
                } else {
                    quickHubDrawer.close();
                }
            }
        }
    }

    /**
     * Hides the view, attaches the animation and shows the view again, so the animation starts as
     * the view becomes visible.
     */
    private void showFloatingAdAnimation() {
        floatingView.setVisibility(View.GONE);

        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.ad_float_anim_set);
        floatingView.setAnimation(anim);
        floatingView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false when the package has no launch intent or no activity handles it, and true once
     * the activity has been started.
     */
    private boolean launchAppByPackage(String packageName) {
        Logger.d(TAG, "startApp() packageName: " + packageName);
        try {
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            } else {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Tries two fixed camera packages first, then the secure still-image capture action, then the
     * plain capture action if the secure one throws. A final failure is only logged.
     */
    private void openCamera() {
        if (launchAppByPackage("com.sec.android.app.camera")) {
            return;
        }

        if (launchAppByPackage("com.lge.camera")) {
            return;
        }

        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE_SECURE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Updates the button icon from the state that toggleFlash returns and logs a flash event.
     */
    private void toggleFlashlight() {
        boolean isFlashing = CameraFlashMng.getInstance().toggleFlash();
        flashBtn.setImageResource(isFlashing ? R.drawable.minihome_icon_1_2 : R.drawable.minihome_icon_1);

        logMinihomeBottomEvent(0);
    }

    /**
     * Clears the task and keeps the dialer out of history. A missing dialer shows a not-supported
     * toast.
     */
    private void dialPhone() {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastMsgUtils.showCustom(getActivity(), R.string.not_support_txt);
        }
    }

    /**
     * Started through the host activity with request code 1043, with the transition animation
     * suppressed.
     */
    private void openSearch() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        getActivity().startActivityForResult(intent, 1043);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * The result arrives in onActivityResult with code 1111 and toggles the flash on RESULT_OK.
     */
    private void openPermissionRequest() {
        Intent intent = new Intent(getActivity(), PermissionRequestActivity.class);
        intent.putExtra("premission_type", "camera");
        startActivityForResult(intent, 1111);
    }

    /**
     * Request code 1038 reaches the contact page through onActivityResult when the result is
     * RESULT_OK.
     */
    private void openInitialInfo() {
        Intent intent = new Intent(getActivity(), InitialInfoActivity.class);
        getActivity().startActivityForResult(intent, 1038);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Tab indexes used by the callers: 0 from the wallpaper thumbnail, 2 from the empty drawer
     * button, 3 from the setting button. sub_tab_index is added only when it is not -1.
     */
    private void openDecorationActivity(int tabIndex, int subTabIndex) {
        Intent intent = new Intent(getActivity(), LockScreenDecorationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tab_index_for_decore", tabIndex);
        if (subTabIndex != -1) {
            intent.putExtra("sub_tab_index", subTabIndex);
        }

        startActivity(intent);
    }

    private void openSloganInput() {
        Intent intent = new Intent(getActivity(), InputSloganActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void startWeatherInfoActivity() {
        Intent intent = new Intent(getActivity(), WeatherInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openWeatherSelectArea() {
        Intent intent = new Intent(getActivity(), WeatherSelectAreaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("is_from_lockscreen", true);
        startActivityForResult(intent, 1212);
    }

    private void openViewerManage() {
        Intent intent = new Intent(getActivity(), GoodLockViewerManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Shows the toggle only for video. Its image follows the stored sound setting, using the same
     * drawables as setVideoSoundToggleImg.
     */
    public void showVideoSoundToggleBtn(boolean isEnable) {
        videoSoundToggleBtn.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        if (isEnable) {
            if (AppDataMgr.getInstance().isVideoSoundOn()) {
                videoSoundToggleBtn.setBackgroundResource(R.drawable.minihome_icon_2);
            }else{
                videoSoundToggleBtn.setBackgroundResource(R.drawable.minihome_icon_2_3);
            }
        }
    }

    public void setMiniHomeCurrentItem(int item) {
        miniHomeViewPager.setCurrentItem(item);
    }

    /**
     * Every result goes to the latest PermissionHelper, if one exists. Code 1105 also goes to the
     * contact page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d(TAG, "kht requestCode: " + requestCode);

        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (requestCode == 1105) {
            int index = AppDataMgr.getInstance().getMiniHomeWidgetIndex(MiniHomeContactFragment.class.getSimpleName());
            Fragment fragment = miniHomePagerAdapter.getFragment(index);
            if (fragment instanceof MiniHomeContactFragment) {
                MiniHomeContactFragment miniHomeContactFragment = (MiniHomeContactFragment)fragment;
                miniHomeContactFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Creates a new helper on each call, replacing the one that onRequestPermissionsResult
     * forwards to. For code 1104, an allowed result toggles the flash, and a refusal or a
     * do-not-show answer shows a toast.
     */
    private void requestCameraPermission() {
        Logger.d(TAG, "kht showCameraPermissionPopup() shouldShowRequestPermissionRationale? " + ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.CAMERA"));


        permissionHelper = new PermissionHelper(getActivity());
        permissionHelper.setListener(new PermissionHelper.OnPermissionResult() {
            @Override
            public void onAllowed(int requestCode, int resultCode) {
                if (requestCode == 1104) {
                    if (resultCode == PermissionHelper.STATE_ALLOW) {
                        toggleFlashlight();
                    } else if (resultCode == PermissionHelper.STATE_DISALLOW || resultCode == PermissionHelper.STATE_DO_NOT_SHOW) {
                        ToastMsgUtils.showCustom(getActivity(), R.string.permission_disallow_msg);
                    }
                }
            }
        });

        permissionHelper.requestPermissions(new String[]{"android.permission.CAMERA"}, 1104);
    }

    /**
     * Replaces the notices and hides the slogan or weather area while at least one notice is
     * present.
     */
    public void setNoticeView(ArrayList<NoticeData> noticeArrayList) {
        noticeView.setNoticeList(noticeArrayList);
        updateSloganOrWeatherVisible(noticeView.getNoticeCount() <= 0);
    }

    private void setNoticeVisible(boolean isVisible) {
        noticeView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCloseNotice() {
        updateSloganOrWeatherVisible(noticeView.getNoticeCount() <= 0);
    }

    /**
     * The viewer becomes visible only when a caller asks for it, it is enabled and the drawer is
     * closed. A request to show it while the drawer is open leaves it as it is. Any other request
     * hides it.
     */
    private void setGoodLockViewerVisible(boolean isVisible) {
        if (isVisible && AppDataMgr.getInstance().isEnableGoodLockViewer()) {
            if (!quickHubDrawer.isOpened()) {
                goodLockViewer.setVisibility(View.VISIBLE);
            } else {
                Logger.d(TAG, "No show GoodLockViewer~");
            }
        }else{
            goodLockViewer.setVisibility(View.GONE);
        }
    }

    public boolean isOpenMiniHome() {
        return quickHubDrawer.isOpened();
    }

    /**
     * Opens the first-run info screen until the first-run flag is stored. The contact page lookup
     * that follows is only logged.
     */
    public void checkInitialInfo() {
        if (!SharedpreferenceUtils.getInstance().getBooleanValue("is_see_first_run")) {
            openInitialInfo();
            int index = AppDataMgr.getInstance().getMiniHomeWidgetIndex(MiniHomeContactFragment.class.getSimpleName());
            Fragment fragment = miniHomePagerAdapter.getFragment(index);
            Logger.d(TAG, "quick hub contact fragment: " + fragment);
        }
    }
}
