/*
 * Runs the lock screen as a two-page vertical pager, with TopFragment at index 0 and
 * GoodLockScreenFragment at index 1, laid over wallpaper image, video, blur and filter views.
 * onCreate loads widget data, builds the views, pager and listeners, applies the wallpaper, opens
 * on page 1 and then acts on the launch extras; onNewIntent later routes new extras to the page-1
 * fragment or starts other screens. Selecting page 0 either shows AllLockView for pattern, voice
 * or PIN entry, or releases the lock, which finishes the activity after 100 ms. The auto-change
 * wallpaper timer is restarted in onResume and when the drawer closes, and stopped in onPause and
 * when it opens. A "changed_wallpaper" receiver redraws image wallpapers at once but defers video
 * ones to the next onResume through needsWallpaperRefresh.
 */
package com.melralia.goodlock;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.ContactOldData;
import com.melralia.goodlock.data.MeasureStationData;
import com.melralia.goodlock.data.NoticeData;
import com.melralia.goodlock.dialog.NoticeDialogActivity;
import com.melralia.goodlock.dialog.SelectHomeAfterUnlockLauncherDialogActivity;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.fragment.FragmentsClassesVPagerAdapter;
import com.melralia.goodlock.fragment.GoodLockScreenFragment;
import com.melralia.goodlock.fragment.TopFragment;
import com.melralia.goodlock.net.data.BusStationSearchRequest;
import com.melralia.goodlock.receiver.ShutdownConfigAdminReceiver;
import com.melralia.goodlock.store.LockScreenDecorationActivity;
import com.melralia.goodlock.store.WallpaperRandomProgressActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.AutoChangeForRandomWallpaper;
import com.melralia.goodlock.util.CheckUnconsumePayment;
import com.melralia.goodlock.util.InitialWallpaper;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MPMgr;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.VersionFromServeraHelper;
import com.melralia.goodlock.util.WallpaperUtils;
import com.melralia.goodlock.view.AllLockView;
import com.melralia.goodlock.view.ShadowView;
import com.melralia.goodlock.view.VerticalPager;
import com.melralia.goodlock.view.VideoPlayView;

import java.util.ArrayList;

/**
 * Implements the auto-change listener so that the AutoChangeForRandomWallpaper instance created
 * here can call doChangeWallpepr back on this activity.
 */
public class GoodLockActivity extends BaseActivity implements AutoChangeForRandomWallpaper.OnChangeWallpeprListener {
    private static final String TAG = GoodLockActivity.class.getSimpleName();
    private static boolean phoneIdle = true;
    /**
     * Becomes true once a wallpaper branch has applied content; showBlurImg only toggles
     * blurAboveImage while this is true, so the filter overlay stays hidden until some wallpaper
     * has been set.
     */
    private boolean wallpaperSet = false;
    private ShadowView wallpaperImage, blurImage;
    private VideoPlayView videoView;
    private ImageView videoFilterView;
    private ShadowView blurAboveImage;
    private InitialWallpaper initialWallpaper;
    private VerticalPager verticalPager;
    private FragmentsClassesVPagerAdapter pagerAdapter;
    /**
     * Recycled and then set to null by recycleBitmaps in onDestroy, so the list cannot be used
     * after destruction.
     */
    private ArrayList<Bitmap> bitmapCache = new ArrayList<>();
    private ArrayList<ContactOldData> contactOldList = new ArrayList<>(); // 이전 연락처 정보를 가지고 있는 리스트
    private VersionFromServeraHelper versionHelper; // 버전체크
    private AutoChangeForRandomWallpaper autoChangeWallpaper;
    /**
     * When false, releaseLockScreen sets RESULT_OK before finishing; it is protected, so
     * subclasses can read and set it.
     */
    protected boolean isHome = false;
    private AllLockView allLockView;
    private WallpaperChangeReceiver wallpaperReceiver;
    /**
     * Read and written only through isShownVerticalWeeklyCalendar and
     * setShownVerticalWeeklyCalendar.
     */
    protected boolean mIsShownVerticalWeeklyCalendar = false;
    /**
     * Set by WallpaperChangeReceiver while a video wallpaper is applied, then consumed and cleared
     * in onResume, so the video view is rebuilt only when the screen comes back to the front.
     */
    private boolean needsWallpaperRefresh = false;
    
    @Override
    protected String getAdFitClientId() {
        AppDataMgr.getInstance().isDevMode();
        return getString(R.string.adfit_bottom_banner_id_320x100);
    }
    
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            Logger.d(TAG, "kht onCallStateChanged() " + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    phoneIdle = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    phoneIdle = false;
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    phoneIdle = false;
                    break;
            }
        }
    };

    public static boolean isPhoneIdle() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "kht onCreate() " + this);
        // The theme is applied after super.onCreate but before setContentView, so the layout
        // inflates with this style.
        setTheme(R.style.Theme_Lockscreen_v2);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
        if (savedInstanceState != null) {
            // The saved flag is only logged here; onSaveInstanceState writes it from the current
            // intent.
            boolean isRecreate = savedInstanceState.getBoolean("is_need_recreate");
            Logger.d(TAG, "kht onCreate() isRecreate: " + isRecreate);
        }


        // The delete-info screen takes precedence: when it is started, the all-lock notice is not
        // shown on this launch. Its result arrives as request 1054, and onActivityResult opens the
        // lock screen settings on RESULT_OK.
        if (Utils.isUpdateToDeleteBTypeVersion() && LockScreenUtil.getInstance().isEnableLockScreen() &&
                LockScreenUtil.getInstance().getLockScreenType(this) != Constants.LockScreenState.LauncherType) {
            // 안내문구 보여주기
            startDeleteInfoActivity();
        } else if (AppDataMgr.getInstance().isShownNoticeAllLock()) {
            showNoticeDialog(R.string.notice_all_lock_update_txt1, R.string.notice_all_lock_update_txt2);
            AppDataMgr.getInstance().setShownNoticeAllLock(true);
        }

        // With the lock screen disabled the service is stopped, but the activity still goes on to
        // build its UI below.
        if (!LockScreenUtil.getInstance().isEnableLockScreen()) {
            LockScreenUtil.getInstance().stopGoodLockService(GoodLockActivity.this);
        }

        applyTransparentTheme();

        setContentView(R.layout.good_lockscreen);

        int iKill = 0;
        // A "kill" extra of 1 finishes the activity before any view exists; the return also skips
        // setRunLockScreen(true), the timer and the version request.
        if (getIntent() != null && getIntent().hasExtra("kill")) {
            iKill = getIntent().getExtras().getInt("kill");
            if (iKill == 1) { // 종료
                finish();
                return;
            }
        }

        // A single try covers the whole setup, so an exception in any step skips the steps after
        // it. For example, a failure in setupPagerAdapter leaves page selection and the launch
        // extras unhandled, while onCreate still continues below. initView must run first because
        // the other steps use verticalPager, videoView and allLockView.
        try {
            initValue();

            initView();
            setupPagerAdapter();
            initListener();
            applyWallpaperContents();

            checkInitialInfo();

            // Opens on the lock screen page; page 0 is reached by swiping, and selecting it leads
            // to unlocking.
            verticalPager.setCurrentItem(1);

            handleLaunchIntent(getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 배경화면 타이머 설정시 리스너를 등록한다.
        if (AppDataMgr.getInstance().isAutoChangeWallpaper()) {
            autoChangeWallpaper = new AutoChangeForRandomWallpaper(this, AppDataMgr.getInstance().getAutoChangeWallpaperTime());
            autoChangeWallpaper.setOnChangeWallpeprListener(this);
        }

        // 버전 정보 가져오기
        requestVersionInfo();

        // Marks the lock screen as running; releaseLockScreen and onDestroy clear the flag again.
        LockScreenUtil.getInstance().setRunLockScreen(true);

        // This runs after applyWallpaperContents, so a stored my-photo wallpaper has already
        // called setDefaultWallpaper(true), and InitialWallpaper is then not created on this
        // launch.
        setDefaultWallpaperIfNeeded();

        checkUnconsumedPayment();
        
        logAppOpenEvent();
        
        if (Utils.isNotSupportCountry(this)) {
            showNotSupportPermissionSheet();
        }
    }

    private void checkUnconsumedPayment() {
        CheckUnconsumePayment checkUnconsumePayment = new CheckUnconsumePayment(this);
        checkUnconsumePayment.checkPayment();
    }

    /**
     * The InitialWallpaper reference is kept in a field so that onDestroy can cancel its
     * asynchronous work.
     */
    private void setDefaultWallpaperIfNeeded() {
        if (!AppDataMgr.getInstance().isSetDefaultWallpaper()) {
            initialWallpaper = new InitialWallpaper(this);
            initialWallpaper.checkWallpaper();
        } else {
            Logger.d(TAG, "Already setted default wallpaper.");
        }
    }

    /**
     * When the current home launcher is this app, a launcher to open after unlocking must be
     * stored. If either the stored package name or the activity name is empty, the selection
     * dialog opens with request 1101, and onActivityResult saves the three values under the same
     * keys. Because this runs on every onResume, the dialog comes back until both names are
     * stored.
     */
    private void checkLauncherSetting() {
        String currentLauncherPackage = Utils.getLauncherPackage(this);

        if (!TextUtils.isEmpty(currentLauncherPackage) && currentLauncherPackage.equals(getPackageName())) { // 굳락이 런처인 경우
            Logger.d(TAG, "GoodLock launcher");
            String launcherPackageName = SharedpreferenceUtils.getInstance().getStringValue("use_launcher_package_name_after_release_lock");
            String launcherActivityName = SharedpreferenceUtils.getInstance().getStringValue("use_launcher_activity_name_after_release_lock");
            if (TextUtils.isEmpty(launcherPackageName) || TextUtils.isEmpty(launcherActivityName)) {
                startLauncherSelection(null);
            }
        } else {
            Logger.d(TAG, "Other launcher");
        }
    }

    /**
     * 잠금화면 플래그먼트(페이지 1) 인스턴스를 리턴
     */
    private GoodLockScreenFragment getLockScreenFragment() {
        // Index 1 matches GoodLockScreenFragment in the class list of setupPagerAdapter. The
        // method returns null when the adapter has not created that fragment or the slot holds
        // another type, so every caller checks for null.
        Fragment fragment = pagerAdapter.getFragment(1);
        if (fragment instanceof GoodLockScreenFragment) {
            return (GoodLockScreenFragment) fragment;
        }
        return null;
    }

    /**
     * InitialInfoActivity is shown until the "is_see_first_run" flag becomes true; it starts with
     * request 1038.
     */
    public void checkInitialInfo() {
        if (!SharedpreferenceUtils.getInstance().getBooleanValue("is_see_first_run"))
            startInitialInfoActivity();
    }

    /**
     * Maps a my-photo type to its filter drawable; for example, "my_photo_type3" gives
     * filter_type3_bg. Any other non-empty value, such as "my_photo_type9", falls back to
     * filter_type1_bg. A null or empty value gives 0, which setBackgroundResource treats as
     * removing the background.
     */
    private int getFilterBgResId(String photoType) {
        if (photoType != null && !photoType.isEmpty()) {
            if (photoType.equals("my_photo_type1")) {
                return R.drawable.filter_type1_bg;

            } else if (photoType.equals("my_photo_type2")) {
                return R.drawable.filter_type2_bg;

            } else if (photoType.equals("my_photo_type3")) {
                return R.drawable.filter_type3_bg;

            } else if (photoType.equals("my_photo_type4")) {
                return R.drawable.filter_type4_bg;
            }

            return R.drawable.filter_type1_bg;
        }

        return 0;
    }

    /**
     * Called back by the auto-change timer: it redraws all three wallpaper views through
     * WallpaperUtils, then lets the page-1 fragment update its own background.
     */
    @Override
    public void doChangeWallpepr() {
        WallpaperUtils.setWallpaperImg(this, wallpaperImage, blurImage, blurAboveImage);
        if (getLockScreenFragment() != null) {
            getLockScreenFragment().changedWallpaperBg();
        }
    }

    // 화면 끄기
    public void doScreenOff() {
        DevicePolicyManager dpm = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName devAdminReceiver = new ComponentName(getApplicationContext(), ShutdownConfigAdminReceiver.class);// 관리자
        boolean admin = dpm.isAdminActive(devAdminReceiver);// 활성화 여부 확인
        if (!admin) {
            // 기기 관리자 활성화 요청
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, devAdminReceiver);
            startActivityForResult(intent, 1502);
        } else {
// 화면 끄기
            dpm.lockNow();
        }
    }

    /**
     * Returns 0 before the pager exists, which is the same value as page 0.
     */
    public int getCurrentItem() {
        if (verticalPager != null)
            return verticalPager.getCurrentItem();
        else
            return 0;
    }

    /**
     * Returns -1 when slot 1 does not hold a GoodLockScreenFragment.
     */
    public int getWidgetCurrentItem() {
        if (pagerAdapter.getFragment(1) instanceof GoodLockScreenFragment) {
            return ((GoodLockScreenFragment) pagerAdapter.getFragment(1)).getWidgetCurrentItem();
        }
        return -1;
    }

    /**
     * Lets a fragment put itself into an adapter slot; the call is ignored before
     * setupPagerAdapter has created the adapter.
     */
    public void setLockScreenFragment(int index, GoodLockScreenFragment fragment) {
        if (pagerAdapter != null) {
            pagerAdapter.setFragment(index, fragment);
        }
    }

    /**
     * Does nothing when slot 1 is not a GoodLockScreenFragment.
     */
    public void goMyPageOfMiniHome() {
        if (pagerAdapter.getFragment(1) instanceof GoodLockScreenFragment) {
            ((GoodLockScreenFragment) pagerAdapter.getFragment(1)).goMyPageOfMiniHome();
        }
    }

    /**
     * onResume uses this to avoid restarting the wallpaper timer while the mini home is open;
     * without a fragment it reports closed.
     */
    private boolean isMiniHomeOpen() {
        GoodLockScreenFragment fragment = getLockScreenFragment();
        if (fragment != null) {
            return fragment.isOpenMiniHome();
        }

        return false;
    }

    @Override
    protected void initView() {
        super.initView();

        wallpaperImage = (ShadowView) findViewById(R.id.activity_main_image);
        blurImage = (ShadowView) findViewById(R.id.activity_main_blur_img);
        videoView = findViewById(R.id.wallpaper_video_view);
        videoFilterView = findViewById(R.id.wallpaper_video_filter_view);
        blurAboveImage = (ShadowView) findViewById(R.id.activity_main_blur_above_img);
        verticalPager = (VerticalPager) findViewById(R.id.activity_main_vertical_pager);

        // AllLockView is set up once here, in the white-transparent style with the logo and
        // white-app layouts, and stays GONE until page 0 is selected with all-lock enabled.
        allLockView = findViewById(R.id.all_lock_view);
        allLockView.updateColorType(Constants.ColorType.White_trans);
        allLockView.showLogoLayout();
        allLockView.showWhiteAppLayout();
        allLockView.setVisibility(View.GONE);
    }

    private void setupPagerAdapter() {
        // The order of this list fixes the page indices: 0 is TopFragment and 1 is
        // GoodLockScreenFragment. The getFragment(0) and getFragment(1) casts elsewhere rely on
        // this order.
        ArrayList classes = new ArrayList();
        classes.add(TopFragment.class);
        classes.add(GoodLockScreenFragment.class);
        pagerAdapter = new FragmentsClassesVPagerAdapter(getSupportFragmentManager(), this, classes);
        verticalPager.setAdapter(pagerAdapter);
    }

    private void initListener() {
        // Each sound change is saved to AppDataMgr first and then mirrored on the fragment's
        // toggle icon, so the stored setting stays current even when no fragment exists.
        videoView.setListener(new VideoPlayView.OnVideoPlayViewListener() {
            @Override
            public void onChangedSoundOff() {
                AppDataMgr.getInstance().setVideoSoundOn(false);

                GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
                if (lockScreenFragment != null) {
                    lockScreenFragment.setVideoSoundToggleImg(false);
                }
            }

            @Override
            public void onChangedSoundOn() {
                AppDataMgr.getInstance().setVideoSoundOn(true);

                GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
                if (lockScreenFragment != null) {
                    lockScreenFragment.setVideoSoundToggleImg(true);
                }
            }
        });

        verticalPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.d(TAG, "onPageScrolled position: " + position + " , positionOffset: " + positionOffset + " , positionOffsetPixels: " + positionOffsetPixels);

                // Position 0 covers any scroll between page 0 and page 1. The offset is near 0
                // next to page 0 and grows toward page 1, so an alpha of 1 - offset fades the blur
                // and AllLockView in as the user pulls toward page 0. For example, an offset of
                // 0.25 gives an alpha of 0.75. The pixel-based shadow is only drawn when all-lock
                // is off.
                if (position == 0) {
                    if(!LockScreenUtil.getInstance().isEnableAllLock()){
                        wallpaperImage.setShadowDrawable(positionOffsetPixels, 0);
                    }

                    showBlurImg(true);
                    // 첫번째 화면의 알파값 설정
                    if (Math.abs(positionOffset) <= 1.0f) {
                        Logger.d(TAG, "alpha: " + (1.0f - positionOffset));

                        blurImage.setAlpha(1.0f - positionOffset);
                        blurAboveImage.setAlpha(1.0f - positionOffset);
                        allLockView.setAlpha(1.0f - positionOffset);
                    }
                } else if (position == 1) {
                    wallpaperImage.releaseShadowDrawable();
                    if(LockScreenUtil.getInstance().isEnableAllLock()){
                        allLockView.initPatternView();
                        allLockView.showPinNumberBtn(false);
                        allLockView.setVisibility(View.GONE);
                    }
                    showBlurImg(false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                Logger.d(TAG, "onPageSelected position: " + position);
                // The cast depends on slot 0 holding a TopFragment; the release text is shown only
                // while page 1 is selected.
                TopFragment fragment = (TopFragment) pagerAdapter.getFragment(0);
                if (fragment != null) {
                    fragment.setVisibilityReleaseTxt((position == 1));
                }

                if (position == 1) {
                    showBlurImg(false);
                }

                // On page 0, AllLockView is shown when all-lock is enabled and has not been
                // released yet, and the user stays on this page. Otherwise the lock screen is
                // released immediately.
                if (position == 0) {
                    if (LockScreenUtil.getInstance().isEnableAllLock() && !LockScreenUtil.getInstance().isReleaseAllLock()) {
                        allLockView.updateLockUi();
                        allLockView.showLogo();
                        allLockView.setVisibility(View.VISIBLE);
                    } else {
                        releaseLockScreen();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Scroll states are forwarded only while page 1 is current, so the fragment sees
                // none from page 0.
                if (verticalPager.getCurrentItem() == 1) {
                    GoodLockScreenFragment fragment = getLockScreenFragment();
                    if (fragment != null) {
                        fragment.onPageScrollStateChanged(state);
                    }
                }
            }
        });

        allLockView.setListener(new AllLockView.OnAllLockResultListener(){

            @Override
            public void onSuccess(AllLockView.ViewMode viewMode) {
                LockScreenUtil.getInstance().setReleaseAllLock(true);
                releaseLockScreen();
                logLockReleaseEvent(viewMode);
            }

            // handleBack(true) on page 0 first closes an open PIN or voice subview, and only
            // otherwise hides AllLockView and returns to page 1.
            @Override
            public void onFinish() {
                allLockView.showPinNumberBtn(false);
                handleBack(true);
            }

            @Override
            public void onWrong() {
                // The PIN button is always offered after a wrong entry; the logo is hidden only
                // when pattern and voice lock are both enabled.
                boolean isEnabledBothPatternAndVoiceLock = AppDataMgr.getInstance().isEnablePatternLock() && AppDataMgr.getInstance().isEnableVoiceLock();
                if (isEnabledBothPatternAndVoiceLock) {
                    allLockView.hideLogo();
                }

                allLockView.showPinNumberBtn(true);
            }

            @Override
            public void onClickLogo() {
                // Backs out of the unlock UI first; goMyPageOfMiniHome then does nothing if page 1
                // holds no lock fragment.
                handleBack(true);
                goMyPageOfMiniHome();
            }

            @Override
            public void onClickRegisterWhiteApp() {
                // Leaves the unlock UI before opening the white-app list, whose result arrives as
                // request 1061.
                allLockView.showPinNumberBtn(false);
                handleBack(true);
                startWhiteAppListActivity();
            }
        });
    }

    /**
     * The running flag is cleared at once, but finishing is posted 100 ms later on a Handler bound
     * to the calling thread's looper. RESULT_OK is set only when isHome is false, and
     * overridePendingTransition(0, 0) after finish removes the exit animation.
     */
    protected void releaseLockScreen(){
        LockScreenUtil.getInstance().setRunLockScreen(false);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isHome)
                    setResult(RESULT_OK);
                finish();
                overridePendingTransition(0, 0);
            }
        }, 100);
    }

    private void initValue() {
        // Widget and mini-home widget data are loaded before the views and fragments that display
        // them are built.
        AppDataMgr.getInstance().loadWidgetData();
        AppDataMgr.getInstance().loadMiniHomeWidgetData();
    }

    /**
     * Returns true when the intent opened another screen; onNewIntent then skips checkPermission.
     */
    private boolean handleLaunchIntent(Intent intent) {
        if (intent.hasExtra("link_type")) {
            String linkType = intent.getStringExtra("link_type");
            String linkValue = intent.getStringExtra("link_value");

            // The link extras are removed before they are acted on, so the same intent object
            // handled again does not reopen the decoration screen.
            intent.removeExtra("link_type");
            intent.removeExtra("link_value");


            // All five link types open decoration tab 3 and pass the type and value on; for
            // example, "goodlock_setting" with value "x" opens tab 3 and returns true. An unknown
            // link type falls through to the move_activity check.
            if ("goodlock_wallpaper_store".equals(linkType)
                    || "goodlock_widget_store".equals(linkType)
                    || "goodlock_setting".equals(linkType)
                    || "goodlock_detail_setting".equals(linkType)
                    || "goodlock_lockscreen_setting".equals(linkType)) {
                startLockScreenDecoration(3, linkType, linkValue);
                return true;
            }
        }

        // move_activity values: 1 opens the white list, 3 opens weather with the parcelled
        // station, and 5 opens decoration tab 1, each returning true. A value of 2 opens the
        // mini-home page but returns false, and so do -1 (missing) and any other value.
        int nMoveActivity = intent.getIntExtra("move_activity", -1);
        if (nMoveActivity == 1) {
            startWhiteAppListActivity();
            return true;
        } else if (nMoveActivity == 2) {
            goMyPageOfMiniHome();
        } else if (nMoveActivity == 3) {
            MeasureStationData measureStationData = intent.getParcelableExtra("selected_measure_station_data");
            startWeatherInfoActivity(measureStationData);
            return true;
        } else if (nMoveActivity == 5) {
            startLockScreenDecoration(1, null, null);
            return true;
        }
        return false;
    }

    /**
     * onNewItent(...)로 fragment 업데이트 할 때
     */
    private void notifyFragmentNewIntent() {
        // The fragment is told only while page 1 is current.
        if (verticalPager.getCurrentItem() == 1) {
            GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
            if (lockScreenFragment != null) {
                lockScreenFragment.onNewIntent();
            }
        }
    }

    private void applyWallpaperContents() {
        Logger.d(TAG, "[Wallpaper-Video] setWallpaperContents()");
        // For a video wallpaper, the still image is hidden, the filter overlay takes the stored
        // filter type, and the blur images are still drawn for page 0. In the other branch
        // playback is stopped before the image path runs.
        if ("video".equals(AppDataMgr.getInstance().getAppliedWallpaperType())) {
            wallpaperImage.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoFilterView.setVisibility(View.VISIBLE);

            videoFilterView.setBackgroundResource(WallpaperUtils.getFilterImgResId(AppDataMgr.getInstance().getMyWallpaperFilterType()));

            WallpaperUtils.setWallpaperBlurImg(GoodLockActivity.this, blurImage, blurAboveImage);
            wallpaperSet = true;
        } else {
            wallpaperImage.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            videoFilterView.setVisibility(View.GONE);

            videoView.stopVideo();

            applyWallpaperImage();
        }
    }
    
    private void applyWallpaperImage() {
        Logger.d(TAG, "kht setWallpaperImg()");
         
        // Any non-empty applied wallpaper type is drawn by WallpaperUtils. Otherwise a my-photo
        // wallpaper is used, but only when "sel_my_photo_type" is stored; with neither, nothing is
        // drawn and wallpaperSet stays as it was.
        if (!TextUtils.isEmpty(AppDataMgr.getInstance().getAppliedWallpaperType())) {
            WallpaperUtils.setWallpaperImg(GoodLockActivity.this, wallpaperImage, blurImage, blurAboveImage);
            wallpaperSet = true;
        } else {
            // 내 사진 배경화면 설정이 있는 경우에만
            String selMyPhotoType = SharedpreferenceUtils.getInstance().getStringValue("sel_my_photo_type");
            if (!TextUtils.isEmpty(selMyPhotoType)) {
                Logger.d(TAG, "my photo type: " + selMyPhotoType);
                String myPhotFile = null;
                String myPhotBlurFile = null;

                // Type 1 uses the keys without a suffix and types 2 to 4 use keys with a numeric
                // suffix. An unknown type leaves both paths null, so they become the storage root
                // below.
                if (selMyPhotoType.equals("my_photo_type1")) {
                    myPhotFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file");
                    myPhotBlurFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file");
                } else if (selMyPhotoType.equals("my_photo_type2")) {
                    myPhotFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file2");
                    myPhotBlurFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file2");
                } else if (selMyPhotoType.equals("my_photo_type3")) {
                    myPhotFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file3");
                    myPhotBlurFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file3");
                } else if (selMyPhotoType.equals("my_photo_type4")) {
                    myPhotFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file4");
                    myPhotBlurFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file4");
                }

                Logger.d(TAG, "myPhotFile: " + myPhotFile + " , myPhotBlurFile: " + myPhotBlurFile);
                // 파일명이 없는 경우 외부 저장소 경로로 대체한다.
                if (TextUtils.isEmpty(myPhotFile)) {
                    myPhotFile = Environment.getExternalStorageDirectory().getAbsolutePath();
                }

                if (TextUtils.isEmpty(myPhotBlurFile)) {
                    myPhotBlurFile = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                
                // A failed load of either path shows default_wallpaper through error(), so the
                // views are never left empty after a bad path.
                Glide.with(this).load(myPhotFile).error(R.drawable.default_wallpaper).into(wallpaperImage);
                Glide.with(this).load(myPhotBlurFile).error(R.drawable.default_wallpaper).into(blurImage);

                blurAboveImage.setBackgroundResource(getFilterBgResId(selMyPhotoType));

                wallpaperSet = true;
                // Marks the default wallpaper as set, so setDefaultWallpaperIfNeeded does not
                // start InitialWallpaper over a chosen photo.
                AppDataMgr.getInstance().setDefaultWallpaper(true);
            }
        }
    }

    private void showNotSupportPermissionSheet() {
        View bottomSheetView = getLayoutInflater()
                .inflate(R.layout.bottom_sheet_not_support_permission, null);
        // The sheet cannot be cancelled by back or by an outside touch, and it can neither
        // collapse nor hide, so the OK button, which ends the app's tasks, is the only way out.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.show();


        ViewGroup parent = (ViewGroup) bottomSheetView.getParent();
        // The container that BottomSheetDialog puts around the content is made transparent, so
        // only the layout's own background shows.
        parent.setBackgroundColor(Color.parseColor("#00000000"));

        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        bottomSheetBehavior.setSkipCollapsed(true);
        bottomSheetBehavior.setHideable(false);

        bottomSheetView.findViewById(R.id.ok_btn).setOnClickListener(view -> exitApp(view));
    }

    private void exitApp(View view) {
        // finishAffinity closes this activity together with the activities below it in the task
        // that share its affinity.
        finishAffinity();
    }

    private void logAppOpenEvent() {
        // Analytics failures are swallowed so they cannot break onCreate.
        try {
            FirebaseAnalytics firebaseAnalytics = GoodLockApplication.getFirebaseAnalytics();
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, new Bundle());
        } catch (Exception e) {
        }
    }

    private void logLockReleaseEvent(AllLockView.ViewMode viewMode) {
        FirebaseAnalytics firebaseAnalytics = GoodLockApplication.getFirebaseAnalytics();
        Bundle bundle = new Bundle();
        // A view mode other than these three logs the event without an "event_type" parameter.
        if(viewMode == AllLockView.ViewMode.PATTERN){
            bundle.putString("event_type", "pattern");
        } else if(viewMode == AllLockView.ViewMode.VOICE){
            bundle.putString("event_type", "voice");
        } else if(viewMode == AllLockView.ViewMode.PIN){
            bundle.putString("event_type", "pin");
        }
        firebaseAnalytics.logEvent("lockscreen_release", bundle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "kht onNewIntent() " + this);

        // The video play count is reset on every new intent, before any extra is checked.
        if ("video".equals(AppDataMgr.getInstance().getAppliedWallpaperType())) {
            if (videoView != null) {
                videoView.initPlayCount();
            }
        }

        // finish_good_lock ends the activity and skips all other extras, including the
        // launch-intent handling at the end.
        if (intent.hasExtra("finish_good_lock") && intent.getBooleanExtra("finish_good_lock", false)) {
            finish();
            return;
        }

        // viewer_id is handled apart from the else-if chain below, but only while page 1 is
        // current.
        if (intent.hasExtra("viewer_id")) {
            long viewerId = intent.getLongExtra("viewer_id", -1);
            if (viewerId != -1 && verticalPager.getCurrentItem() == 1) {
                GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
                if (lockScreenFragment != null) {
                    lockScreenFragment.showDirectViewerDetail(viewerId);
                }
            }
        }

        // In the chain below only the first extra found is handled, in this order: is_change_bg,
        // is_change_contact, is_change_app, is_change_slogan, is_play_music, is_from_notification,
        // is_need_recreate, bus_station.
        if (intent.hasExtra("is_change_bg")) {
            boolean isChangeBg = intent.getBooleanExtra("is_change_bg", false);
            if (isChangeBg) {
                applyWallpaperContents();
                if (verticalPager.getCurrentItem() == 1) {
                    GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
                    if (lockScreenFragment != null) {
                        lockScreenFragment.closeDrawerHandle();
                        lockScreenFragment.changedWallpaperBg();
                    }
                }
            }
        } else if (intent.hasExtra("is_change_contact")) {
            boolean onChangeContact = intent.getBooleanExtra("is_change_contact", false);
            if (onChangeContact && verticalPager.getCurrentItem() == 1) {
                GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
                if (lockScreenFragment != null) {
                    // Replays a RESULT_OK for request 1001 without data into the fragment, reusing
                    // its result handling; the app branch below does the same with 1000.
                    lockScreenFragment.onActivityResult(1001, RESULT_OK, null);
                }
            }
        } else if (intent.hasExtra("is_change_app")) {
            boolean onChangeApp = intent.getBooleanExtra("is_change_app", false);
            if (onChangeApp && verticalPager.getCurrentItem() == 1) {
                GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
                if (lockScreenFragment != null) {
                    lockScreenFragment.onActivityResult(1000, RESULT_OK, null);
                }
            }
        } else if (intent.hasExtra("is_change_slogan")) {
            boolean onChangeSlogan = intent.getBooleanExtra("is_change_slogan", false);
            if (onChangeSlogan && verticalPager.getCurrentItem() == 1) {
                GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
                if (lockScreenFragment != null) {
                    lockScreenFragment.updateMySlogan();
                }
            }
        } else if (intent.hasExtra("is_play_music")) {
            boolean isPlayMusic = intent.getBooleanExtra("is_play_music", false);
            if (isPlayMusic && verticalPager.getCurrentItem() == 1) {
                GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
                if (lockScreenFragment != null) {
                    lockScreenFragment.closeDrawerHandle();
                    // Closes the drawer and moves the fragment's inner pager to item 2.
                    lockScreenFragment.setCurrentItem(2);
                }
            }
        } else if (intent.hasExtra("is_from_notification")) {
            // handleBack(false) closes the drawer without the back-touch flag before the widget
            // content is shown.
            handleBack(false);

            showWidgetOfFragment();
            notifyFragmentNewIntent();
        } else if (intent.hasExtra("is_need_recreate")) {
            // setIntent makes onSaveInstanceState, which reads getIntent(), carry the flag across
            // recreate(); the widget data is reloaded first, so the recreated views read fresh
            // values.
            setIntent(intent);
            boolean isNeedRecreate = intent.getBooleanExtra("is_need_recreate", false);
            if (isNeedRecreate) {
                //액티비티 데이터 다시 로드하기
                AppDataMgr.getInstance().loadWidgetData();
                AppDataMgr.getInstance().loadMiniHomeWidgetData();
                recreate();
            }
        } else if (intent.hasExtra("bus_station")) {
            BusStationSearchRequest.BusStation busStation = intent.getParcelableExtra("bus_station");
            if (busStation != null) {
                startRandomWallpaperProgress(busStation);
            }
        }

        // handleLaunchIntent runs for every intent that did not finish the activity, even after a
        // chain branch has already been handled.
        if (!handleLaunchIntent(intent)) {
            checkPermission();
        }
    }
    
    private void cancelVersionRequest() {
        if (versionHelper != null) {
            versionHelper.cancel();
        }
    }

    /**
     * On page 0 this only acts when all-lock is enabled: an open PIN or voice view is closed
     * first, and otherwise AllLockView is hidden and the pager animates back to page 1. On page 1
     * the drawer closes and the first-run info is checked again.
     */
    private void handleBack(boolean isBackButtonTouched) {
        if (verticalPager.getCurrentItem() == 0) {
            if(LockScreenUtil.getInstance().isEnableAllLock()){
                if (allLockView.getViewMode() == AllLockView.ViewMode.PIN) {
                    allLockView.showPinNumberView(false);
                } else if(allLockView.getViewMode() == AllLockView.ViewMode.VOICE){
                    allLockView.showVoiceLockView(false);
                } else {
                    allLockView.setVisibility(View.GONE);
                    verticalPager.setCurrentItem(1, true);
                }
            }
        } else if (verticalPager.getCurrentItem() == 1) {
            GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
            if (lockScreenFragment != null) {
                lockScreenFragment.closeAnimateDrawerHandle(isBackButtonTouched);
                lockScreenFragment.checkInitialInfo();
            }
        }
    }

    /**
     * Only acts while page 1 is current.
     */
    private void showWidgetOfFragment() {
        if (verticalPager.getCurrentItem() == 1) {
            GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
            if (lockScreenFragment != null) {
                lockScreenFragment.showWidgetContent();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "khttt onActivityResult() requestCode: " + requestCode + " , resultCode: " + resultCode);
        // Request 1101 returns early, so the launcher choice is never forwarded to the fragment.
        // On RESULT_OK, data must carry the three values, which are saved under the keys that
        // checkLauncherSetting reads.
        if (requestCode == 1101)  {
            if (resultCode == RESULT_OK) {
                String launcherName = data.getStringExtra("use_launcher_app_name_after_release_lock");
                String launcherPackageName = data.getStringExtra("use_launcher_package_name_after_release_lock");
                String launcherActivityName = data.getStringExtra("use_launcher_activity_name_after_release_lock");
                SharedpreferenceUtils.getInstance().setValue("use_launcher_app_name_after_release_lock", launcherName);
                SharedpreferenceUtils.getInstance().setValue("use_launcher_package_name_after_release_lock", launcherPackageName);
                SharedpreferenceUtils.getInstance().setValue("use_launcher_activity_name_after_release_lock", launcherActivityName);
            }

            return;
        }

        // B형 삭제 안내를 보고서 설정으로 이동 시
        if (requestCode == 1054) {
            if (resultCode == RESULT_OK) {
                startLockScreenSetting();
            }
        } else if (requestCode == 1055) {
            if (resultCode == RESULT_OK) {
                Utils.startInstalledAppDetailsActivity(this);
            }
        } else if (requestCode == 1058) {
            // For 1058, RESULT_OK finishes the lock screen and any other result animates back to
            // page 1.
            if (resultCode == RESULT_OK) {
                finish();
            } else {
                verticalPager.setCurrentItem(1, true);
            }
        }

        // All other requests, including 1054, 1055 and 1058, are also forwarded to the fragment,
        // but only while page 1 is current.
        if (verticalPager.getCurrentItem() == 1) {
            GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
            if (lockScreenFragment != null) {
                lockScreenFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results are forwarded whatever page is current.
        GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
        if (lockScreenFragment != null) {
            lockScreenFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onBackPressed() {
        // super is not called, so the system back button never closes the lock screen; it only
        // steps back through handleBack.
        handleBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "kht onResume() " + this);


        // The first-run flags and the all-lock notice flag are marked on every resume, after
        // onCreate has already read them.
        Utils.setFirstRun();

        Utils.setFirstRunDeleteBTypeVersion();

        AppDataMgr.getInstance().setShownNoticeAllLock(true);

        // Paired with setShowLockScreen(false) in onPause, so the flag is true only while this
        // activity is in the foreground.
        LockScreenUtil.getInstance().setShowLockScreen(true);

        checkLauncherSetting();


        // The timer is created if the setting was switched on after onCreate. The delay is read
        // again, so a changed interval takes effect on the next restart. Nothing restarts while
        // the mini home is open.
        if (AppDataMgr.getInstance().isAutoChangeWallpaper() && !isMiniHomeOpen()) {

            if (autoChangeWallpaper == null) {
                autoChangeWallpaper = new AutoChangeForRandomWallpaper(this, AppDataMgr.getInstance().getAutoChangeWallpaperTime());
                autoChangeWallpaper.setOnChangeWallpeprListener(this);
            }

            autoChangeWallpaper.setDelay(AppDataMgr.getInstance().getAutoChangeWallpaperTime());
            autoChangeWallpaper.restart();
        }

        if ("video".equals(AppDataMgr.getInstance().getAppliedWallpaperType())) {
            if (videoView != null) {
                videoView.onResume();
            }
        }

        // Applies a video wallpaper change that WallpaperChangeReceiver deferred, and then clears
        // the request so it runs once.
        if (needsWallpaperRefresh) {
            applyWallpaperContents();
            needsWallpaperRefresh = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag comes from the current intent, which onNewIntent replaces through setIntent
        // before calling recreate().
        outState.putBoolean("is_need_recreate", getIntent().getBooleanExtra("is_need_recreate", false));
    }

    /**
     * Opening the drawer stops the timer and pauses video, even when isNotVideoPause is set.
     * Closing it restarts the timer with the current delay and resumes video, without the
     * mini-home check that onResume makes.
     */
    public void onOpenedSlidingDrawer(boolean open) {
        if (open) {

            if (autoChangeWallpaper != null) {
                autoChangeWallpaper.stop();
            }

            if ("video".equals(AppDataMgr.getInstance().getAppliedWallpaperType())) {
                if (videoView != null) {
                    videoView.onPause();
                }
            }
        } else { // 닫혔을 때
            // 배경화면 자동 변경 시작
            if (AppDataMgr.getInstance().isAutoChangeWallpaper()) {

                if (autoChangeWallpaper == null) {
                    autoChangeWallpaper = new AutoChangeForRandomWallpaper(this, AppDataMgr.getInstance().getAutoChangeWallpaperTime());
                    autoChangeWallpaper.setOnChangeWallpeprListener(this);
                }

                autoChangeWallpaper.setDelay(AppDataMgr.getInstance().getAutoChangeWallpaperTime());
                autoChangeWallpaper.restart();
            }

            if ("video".equals(AppDataMgr.getInstance().getAppliedWallpaperType())) {
                if (videoView != null) {
                    videoView.onResume();
                }
            }
        }
    }

    private void showNoticeDialog(int... resIds) {
        // 안내창 보여주기
        Intent intent = new Intent(this, NoticeDialogActivity.class);
        // All resource ids go in one int array under the "notice_txt_1_id" key.
        intent.putExtra("notice_txt_1_id", resIds);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(TAG, "kht onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, " onStop() " + this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, " onPause() " + this);

        // Stops the timer; video is paused unless isNotVideoPause is set, so playback can continue
        // behind another screen.
        LockScreenUtil.getInstance().setShowLockScreen(false);

        // 배경 화면 자동 변경 중지
        if (autoChangeWallpaper != null) {
            autoChangeWallpaper.stop();
        }

        if ("video".equals(AppDataMgr.getInstance().getAppliedWallpaperType())) {
            if (!AppDataMgr.getInstance().isNotVideoPause() && videoView != null) {
                videoView.onPause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.d(TAG, "kht onDestroy()");

        // Clears the running flag even if releaseLockScreen never ran, then releases bitmaps and
        // cancels the pending version request and the initial wallpaper task.
        LockScreenUtil.getInstance().setRunLockScreen(false);

        recycleBitmaps();

        cancelVersionRequest();

        if (initialWallpaper != null) {
            initialWallpaper.cancelAsync();
        }
    }

    /**
     * Already recycled bitmaps are skipped, and the list is cleared and set to null. An empty list
     * stays as it is, and the null check keeps a second call from failing.
     */
    private void recycleBitmaps() {
        try {
            if (bitmapCache != null && bitmapCache.size() > 0) {
                for (Bitmap b : bitmapCache) {
                    if (!b.isRecycled()) {
                        Logger.d(TAG, "bitmap recycle~~~~");
                        b.recycle();
                    }
                }

                bitmapCache.clear();
                bitmapCache = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isShown is also false when a parent is hidden, so the early return compares the view's
     * effective state. For example, with isFullBlur true and blurImage GONE, the blur becomes
     * VISIBLE, and so does blurAboveImage if wallpaperSet is true. A view that is INVISIBLE
     * matches neither branch and is left unchanged.
     */
    public void showBlurImg(boolean isFullBlur) {
        Logger.d(TAG, "showBlurImg() " + blurImage.isShown() + " , visible: " + blurImage.getVisibility());

        if (isFullBlur == blurImage.isShown()) {
            Logger.d(TAG, "Same status~");
            return;
        }

        if (isFullBlur) {
            if (blurImage.getVisibility() == View.GONE) {
                Logger.d(TAG, "updateWallpaperBg mMainBlurImageView visible");
                blurImage.setVisibility(View.VISIBLE);
                if (wallpaperSet)
                    blurAboveImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (blurImage.getVisibility() == View.VISIBLE) {
                Logger.d(TAG, "updateWallpaperBg mMainBlurImageView invisible");
                blurImage.setVisibility(View.GONE);

                if (wallpaperSet)
                    blurAboveImage.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void registerReceiver() {
        // Overrides the hook from the base class. The receiver is registered as not exported, so
        // only broadcasts with the "changed_wallpaper" action from inside the app reach it.
        super.registerReceiver();

        IntentFilter intentFilter = new IntentFilter("changed_wallpaper");
        wallpaperReceiver = new WallpaperChangeReceiver();
        registerReceiver(wallpaperReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void unregisterReceiver() {
        super.unregisterReceiver();

        // Removes the receiver that registerReceiver created.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * An inner class, so it can set needsWallpaperRefresh and call the activity's methods. A video
     * wallpaper is only flagged for onResume, while an image is redrawn at once. The fragment is
     * told in both cases.
     */
    class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("video".equals(AppDataMgr.getInstance().getAppliedWallpaperType())) {
                needsWallpaperRefresh = true;
            } else {
                needsWallpaperRefresh = false;
                applyWallpaperContents();
            }
            GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
            if (lockScreenFragment != null) {
                lockScreenFragment.changedWallpaperBg();
            }
        }
    }

    public boolean isShownVerticalWeeklyCalendar() {
        return mIsShownVerticalWeeklyCalendar;
    }

    public void setShownVerticalWeeklyCalendar(boolean shown) {
        mIsShownVerticalWeeklyCalendar = shown;
    }

    @Override
    public void onCompleteInflateCustomDialog(View customView, DialogFragment fragment) {
        // The dialog's inflated view goes to the base class first and then to the page-1 fragment,
        // if one exists.
        super.onCompleteInflateCustomDialog(customView, fragment);
        GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
        if (lockScreenFragment != null) {
            lockScreenFragment.onCompleteInflateCustomDialog(customView, fragment);
        }
    }

    @Override
    public void onEtcButtonClick(int which, DialogFragment fragment) {
        super.onEtcButtonClick(which, fragment);
        GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
        if (lockScreenFragment != null) {
            lockScreenFragment.onEtcButtonClick(which, fragment);
        }
    }

    /**
     * The two known tags pick a custom layout; any other tag shows a dialog without custom
     * content. The tag also names the dialog fragment.
     */
    public void showPopup(String tag) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        if ("goodlock_viewer_finish".equals(tag)) {
            builder.setCustomContentId(R.layout.dialog_goodlock_viewer_finish);
        } else if ("bus_station_select_on_viewer".equals(tag)) {
            builder.setCustomContentId(R.layout.dialog_bus_station_select);
        }

        builder.showDialog(getSupportFragmentManager(), tag);
    }

    private void startInitialInfoActivity() {
        Intent intent = new Intent(GoodLockActivity.this, InitialInfoActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running InitialInfoActivity instead of stacking a new
        // one; request 1038 only reaches the fragment through onActivityResult.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1038);
        overridePendingTransition(0, 0);
    }

    private void startWhiteAppListActivity() {
        Intent intent = new Intent(GoodLockActivity.this, ApplicationListActivity.class);
        // The screen type, title and header ids tell ApplicationListActivity to show the white
        // list.
        intent.putExtra("screen_type", ApplicationListActivity.ScreenType.WhiteList);
        intent.putExtra("title_txt", R.string.white_app_list_txt);
        intent.putExtra("header_txt", R.string.white_app_list_header_txt);
        startActivityForResult(intent, 1061);
    }

    private void startLockScreenSetting() {
        Intent intent = new Intent(this, LockScreenSettingActivity.class);
        // Both flags tell the settings screen that it was opened from the lock screen's settings
        // dialog.
        intent.putExtra("is_from_lockscreen", true);
        intent.putExtra("is_from_setting_dialog_of_lockScreen", true);
        startActivity(intent);
    }

    private void startDeleteInfoActivity() {
        startActivityForResult(new Intent(this, LockscreenBTypeDeleteInfoActivity.class), 1054);
    }

    public void startWeatherInfoActivity(MeasureStationData measureStationData) {
        Intent intent = new Intent(this, WeatherInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("selected_measure_station_data", measureStationData);
        startActivity(intent);
    }

    private void startLockScreenDecoration(int tabIndex, String linkType, String linkValue) {
        Intent intent = new Intent(this, LockScreenDecorationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab_index_for_decore", tabIndex);
        intent.putExtra("link_type", linkType);
        intent.putExtra("link_value", linkValue);
        startActivity(intent);
    }

    private void startLauncherSelection(String useLauncherPackageNameAfterReleaseLock) {
        Intent intent = new Intent(this, SelectHomeAfterUnlockLauncherDialogActivity.class);
        // Called with null from checkLauncherSetting, so the dialog starts without a preselected
        // package.
        intent.putExtra("use_launcher_package_name_after_release_lock", useLauncherPackageNameAfterReleaseLock);
        startActivityForResult(intent, 1101);
    }

    private void requestVersionInfo() {
        versionHelper = new VersionFromServeraHelper(this);
        // The result only reaches the notice view if the page-1 fragment exists when it arrives;
        // the request is sent right away.
        versionHelper.setOnVersionResultListener(new VersionFromServeraHelper.OnVersionResultListener() {
            @Override
            public void onResult(ArrayList<NoticeData> noticeDataList) {
                // 버전 정보를 결과값에 따라서 공지사항 표시
                GoodLockScreenFragment lockScreenFragment = getLockScreenFragment();
                if (lockScreenFragment != null) {
                    lockScreenFragment.setNoticeView(noticeDataList);
                }
            }
        });

        versionHelper.requestVersionInfoEtc();
    }

    private void startRandomWallpaperProgress(BusStationSearchRequest.BusStation busStation) {
        Intent intent = new Intent(this, WallpaperRandomProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The source name and screen type tell the progress screen that the bus station came from
        // this activity.
        intent.putExtra("where_from", "GoodLockActivity");
        intent.putExtra("screen_type", WallpaperRandomProgressActivity.ScreenType.AddedBusStation);
        intent.putExtra("bus_station", busStation);
        startActivity(intent);
    }

    public void toggleVideoSound() {
        // Turning sound on is refused with a toast while MPMgr is playing and the video is muted;
        // every other case toggles, including muting during playback. The video listener then
        // saves the new state.
        if (MPMgr.getInstance().isPlay() && videoView.isSoundOff()) {
            ToastMsgUtils.showCustom(this, R.string.wallpaper_video_sound_on_no_msg);
        } else {
            videoView.toggleSound();
        }
    }

    /**
     * Returns false when the left-bottom info is disabled. Otherwise it is false only when weather
     * is shown on the slogan area and a recent station name exists. For example, with weather on
     * and an empty station name, the text is shown.
     */
    public boolean isShowTextOnHandleArea() {
        boolean isHideTextOfSloganArea = AppDataMgr.getInstance().isDisableLeftBottomInfo();
        return (isHideTextOfSloganArea) ? false : !AppDataMgr.getInstance().isShowWeatherOnSloganArea() || TextUtils.isEmpty(AppDataMgr.getInstance().getRecentWeatherStationName());
    }
}
