/*
 * Shows the wallpapers in a five-tab pager, decides which page may be confirmed, and builds the
 * user's own photo wallpapers. onCreate reads the wallpaper list and the saved background
 * preference to choose the start page. Each page change then recolors the tabs, shifts the
 * indicator padding and sets the OK text through canConfirmPosition. A photo page runs a gallery
 * pick (request 1002) and a crop into a file (1003); loadMyPhotoImage then adds an effect and
 * saves it with a blurred copy, and confirmation opens MyPhotoConfirmActivity (1004). Per-slot
 * file fields and static bitmaps shared with PageFragment carry that state until onDestroy
 * recycles the bitmaps.
 */
package com.melralia.goodlock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.Wallpaper;
import com.melralia.goodlock.data.WallpaperFactory;
import com.melralia.goodlock.util.AppPermission;
import com.melralia.goodlock.util.BitmapUtils;
import com.melralia.goodlock.util.ImageFromGalleryUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ViewPagerNavigation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages are addressed by absolute index. The navigation group counts 9, 9, 8, 9 and 3 give tab
 * starts 0, 9, 18, 26 and 35, and those boundaries are hard-coded in the tab clicks, the color
 * ranges, the scroll padding and getMyPhotoPosition, so changing a group size means updating all
 * of them.
 */
public class WallpaperActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String logTag = "WallpaperActivity";

    private ViewPager viewPager;
    private LinearLayout backLayout;
    private TextView rightOkText;

    private ViewPagerNavigation pagerNavigation;

    private TextView materialTab;
    private TextView colorfulTab;
    private TextView imageTab;
    private TextView personTab;
    private TextView myPhotoTab;

    /**
     * The same list object is handed to the adapter, so index i here is page i in the pager.
     */
    private ArrayList<Wallpaper> wallpapers;
    private WallpaperPagerAdapter pagerAdapter;

    /**
     * Bitmaps recycled in onDestroy. Each effect bitmap from loadMyPhotoImage is added here, and
     * recycleBitmaps adds the four static slot bitmaps just before recycling.
     */
    private ArrayList<Bitmap> bitmapsToRecycle = new ArrayList<Bitmap>();
    /**
     * Left padding, in pixels, that shifts the navigation row while the pager is in the second,
     * third, fourth and fifth tab groups. loadWallpapers sets them to a quarter, a half, three
     * quarters and all of 276 dp.
     */
    private float navOffset1 = 0;
    private float navOffset2 = 0;
    private float navOffset3 = 0;
    private float navOffset4 = 0;
    /**
     * Page of the wallpaper saved in preferences, set by loadWallpapers; it is -1 only until that
     * runs.
     */
    private int initialIndex = -1;
    private LinearLayout navigationLayout;

    private DisplayMetrics displayMetrics;

    /**
     * Read from the "is_from_lockscreen" extra. After a confirmed photo (1004) it chooses between
     * launching GoodLockActivity and finishing with RESULT_OK.
     */
    private boolean fromLockscreen = false;

    private Uri imageUri;

    /**
     * Decoded bitmaps for photo slots 1 to 4. They are static so the static PageFragment can read
     * and fill them. A fragment decodes a slot from its file only while the slot is null, and
     * loadMyPhotoImage replaces it with the new effect bitmap; recycleBitmaps recycles and nulls
     * all four.
     */
    static Bitmap myPhotoBitmap1;
    static Bitmap myPhotoBitmap2;
    static Bitmap myPhotoBitmap3;
    static Bitmap myPhotoBitmap4;

    /**
     * Crop target file per photo slot, filled from saved paths by initMyPhotoFile or chosen in
     * onActivityResult. canConfirmPosition treats a slot as ready only while both this file and
     * the matching blur file are non-null.
     */
    private File myPhotoFile1;
    private File myPhotoFile2;
    private File myPhotoFile3;
    private File myPhotoFile4;

    /**
     * Blurred copy per slot, written beside the photo file by loadMyPhotoImage. It is set to null
     * whenever its photo is missing, so a half-made slot cannot be confirmed.
     */
    private File myPhotoBlurFile1;
    private File myPhotoBlurFile2;
    private File myPhotoBlurFile3;
    private File myPhotoBlurFile4;

    private boolean startsOnMyPhoto;
    /**
     * Set to true only in the 1002 branch, when the pick targets the saved page. Nothing in this
     * class sets it back, so every later crop in this activity also uses temp_ file names.
     */
    boolean useTempName = false;

    private SelectionState selectionState;

    /**
     * Snapshot of the saved choice, taken in setupInitialPage: the saved page, whether it is a
     * photo page, and whether that photo was re-cropped since. canConfirmPosition reads it to
     * block confirming the already saved wallpaper unchanged.
     */
    class SelectionState {
        public SelectionState() {

        }

        int selectedIndex;
        boolean startsOnMyPhoto = false;
        boolean myPhotoChanged = false;

        /**
         * Marks the saved photo as changed only when the cropped slot's page equals the saved
         * page. Crops on other slots leave the flag alone, and it is never reset.
         */
        public void changeMyPhoto(int index) {
            if (this.selectedIndex == index) {
                this.myPhotoChanged = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall_paper_activity);

        // Screen pixel size is read once here. startCropAction later passes width and height as
        // the crop aspect ratio; for example, 1080 by 2220 asks for a crop shaped like the screen.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Views must be found before listeners and the adapter use them, and the wallpaper list
        // must exist before setupViewPager builds the adapter from it. updateNavColors(0) paints
        // the first tab, and setupInitialPage then moves to the real start page.
        findViews();
        loadWallpapers();
        setupListeners();

        setupViewPager();

        updateNavColors(0);
        setupInitialPage();
    }

    private void setupViewPager() {
        pagerAdapter = new WallpaperPagerAdapter(getSupportFragmentManager(), wallpapers);
        viewPager.setAdapter(pagerAdapter);
        pagerNavigation.setViewPager(viewPager);
    }

    private void findViews() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        rightOkText = (TextView) findViewById(R.id.title_right_txt);

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        navigationLayout = (LinearLayout) findViewById(R.id.navigation_layout);

        colorfulTab = (TextView) findViewById(R.id.div_txt_colorful);
        materialTab = (TextView) findViewById(R.id.div_txt_material);
        imageTab = (TextView) findViewById(R.id.div_txt_image);
        personTab = (TextView) findViewById(R.id.div_txt_person);
        myPhotoTab = (TextView) findViewById(R.id.div_txt_myphoto);

        pagerNavigation = (ViewPagerNavigation) findViewById(R.id.view_pager_navigation);

        int indicatorSize = getResources().getDimensionPixelSize(R.dimen.wallpaper_navi_indicator_size);
        pagerNavigation.setNaviDimen(indicatorSize);

        int margin = getResources().getDimensionPixelSize(R.dimen.wallpaper_navi_indicator_margin);
        pagerNavigation.setMargin(margin);

        // Pages per tab group, in tab order. They add up to 38 pages and fix the tab starts 0, 9,
        // 18, 26 and 35 used elsewhere in this class.
        pagerNavigation.setGroupCountInfo(new int[]{9, 9, 8, 9, 3});
    }

    private void loadWallpapers() {
        // The cast needs the factory to return an ArrayList; any other List type throws
        // ClassCastException here.
        wallpapers = (ArrayList<Wallpaper>) WallpaperFactory.getInstance().getWallpaperList();

        // Every entry from the first photo page to the end is passed to initMyPhotoFile, which
        // keeps only the slots whose saved photo file still exists.
        int startIdx = WallpaperFactory.getInstance().getMyPhotoIndex();
        int endIdx = wallpapers.size();

        for (int i = startIdx; i < endIdx; i++) {
            Wallpaper wallpaper = wallpapers.get(i);
            String wallpaperType = wallpaper.getType();
            String myPhotoFilePath = wallpaper.getMyPhotoFilePath();
            String myPhotoBlurFilePath = wallpaper.getMyPhotoBlurFilePath();
            initMyPhotoFile(wallpaperType, myPhotoFilePath, myPhotoBlurFilePath);
        }

        fromLockscreen = getIntent().getBooleanExtra("is_from_lockscreen", false);

        // Offsets are fractions of a 276 dp row, converted to pixels. At density 3.0 they come to
        // 207, 414, 621 and 828 px.
        final float LAYOUT_WIDTH = 276;

        navOffset1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LAYOUT_WIDTH * 0.25f, getResources().getDisplayMetrics());
        navOffset2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LAYOUT_WIDTH * 0.5f, getResources().getDisplayMetrics());
        navOffset3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LAYOUT_WIDTH * 0.75f, getResources().getDisplayMetrics());
        navOffset4 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LAYOUT_WIDTH * 1.0f, getResources().getDisplayMetrics());

        // A saved resource name wins over the saved id. When the name is non-empty, it is resolved
        // to an id through Utils.getResourceId and the stored id is ignored.
        int basicBgResId = SharedpreferenceUtils.getInstance().getIntValue("default_bg_res_id");
        String basicBgResName = SharedpreferenceUtils.getInstance().getStringValue("default_bg_res_id_name");
        Logger.d(logTag, "basicBgResId: " + basicBgResId + " , basicBgResName: " + basicBgResName);

        initialIndex = 0;

        // With no name, a positive id means a built-in wallpaper, and zero or less means the saved
        // background is a user photo. startsOnMyPhoto is assigned only here, so a saved name
        // always leaves it false.
        if (TextUtils.isEmpty(basicBgResName)) {
            if (basicBgResId > 0) {
                startsOnMyPhoto = false;
            } else {
                startsOnMyPhoto = true;
            }

            // When startsOnMyPhoto is true, the index looked up here is replaced below by the
            // photo page.
            initialIndex = WallpaperFactory.getInstance().getWallpaperIndex(new Wallpaper(basicBgResId));
        } else {
            int resId = Utils.getResourceId(this, basicBgResName);
            initialIndex = WallpaperFactory.getInstance().getWallpaperIndex(new Wallpaper(resId));
        }

        // Set my photo index
        if (startsOnMyPhoto) {
            // The saved photo type picks the page offset from the first photo page: type2 adds 1,
            // type3 and type4 both add 2, and type1 or any other value adds 0. For example, with
            // the first photo page at 35, type4 gives page 37.
            String myPhotoType = SharedpreferenceUtils.getInstance().getStringValue("sel_my_photo_type");
            int myPhotoIndex = WallpaperFactory.getInstance().getMyPhotoIndex();

            if (myPhotoType.equals("my_photo_type2")) {
                myPhotoIndex = myPhotoIndex + 1;
            } else if (myPhotoType.equals("my_photo_type3")) {
                myPhotoIndex = myPhotoIndex + 2;
            } else if (myPhotoType.equals("my_photo_type4")) {
                myPhotoIndex = myPhotoIndex + 2;
            }

            initialIndex = myPhotoIndex;
        }
    }

    /**
     * An explicit "selected_wallpaper_index" extra overrides the start page, and the OK text is
     * enabled at once when that page differs from the saved one. selectionState is built only
     * after setCurrentItem, so any page callback fired during these calls sees it null and
     * canConfirmPosition returns false.
     */
    private void setupInitialPage() {
        if (getIntent().hasExtra("selected_wallpaper_index")) {
            int selectedWallpaperIndex = getIntent().getIntExtra("selected_wallpaper_index", -1);
            viewPager.setCurrentItem(selectedWallpaperIndex);
            if (selectedWallpaperIndex != initialIndex) {
                setRightOkBtnEnable(true);
            }

        } else {
            viewPager.setCurrentItem(initialIndex);
        }
        selectionState = new SelectionState();
        // selectedIndex stays the saved page even when the extra opened another page.
        selectionState.selectedIndex = initialIndex;
        selectionState.startsOnMyPhoto = startsOnMyPhoto;

    }

    private void setupListeners() {
        backLayout.setOnClickListener(this);
        rightOkText.setOnClickListener(this);

        colorfulTab.setOnClickListener(this);
        materialTab.setOnClickListener(this);
        imageTab.setOnClickListener(this);
        personTab.setOnClickListener(this);
        myPhotoTab.setOnClickListener(this);

        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);

        // Same handling as the activity's own onPageSelected and onPageScrolled further down; this
        // copy is the one registered with the navigation view.
        pagerNavigation.setOnNavigationListener(new ViewPagerNavigation.OnNavigationListener() {
            @Override
            public void onPageScrollStateChanged(int stat) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.d(logTag, "kht onPageSelected() position: " + position);

                updateNavColors(position);

                setRightOkBtnEnable(canConfirmPosition(position));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                float offset = 0;
                int padding = 0;
                final int SCREEN_WIDTH = viewPager.getWidth();

                // A non-zero pixel offset means a drag is in progress. From pages 8, 17, 25 and
                // 34, the last page of each group, the padding slides from the current group's
                // offset toward the next by the dragged fraction of the pager width. For example,
                // with navOffset1 = 207 and width 1080, page 17 dragged 540 px gives 207 + 207 *
                // 540 / 1080 = 310.5, cast to 310.
                if (positionOffsetPixels != 0) {
                    if (position == 8) {
                        offset = navOffset1 * positionOffsetPixels / SCREEN_WIDTH;
                        padding = (int) offset;
                    } else if (position == 17) {
                        offset = navOffset1 + navOffset1 * positionOffsetPixels / SCREEN_WIDTH;
                        padding = (int) offset;
                    } else if (position == 25) {
                        offset = navOffset2 + navOffset1 * positionOffsetPixels / SCREEN_WIDTH;
                        padding = (int) offset;
                    } else if (position == 34) {
                        offset = navOffset3 + navOffset1 * positionOffsetPixels / SCREEN_WIDTH;
                        padding = (int) offset;
                    } else if (position >= 0 && position < 8) {

                    } else {
                        // Inside a group the padding holds at that group's offset. Pages 0 to 7
                        // keep 0, and pages past 34 use navOffset4.
                        if (position > 8 && position < 17) {
                            offset = navOffset1;
                            padding = (int) offset;
                        } else if (position > 17 && position < 25) {
                            offset = navOffset2;
                            padding = (int) offset;
                        } else if (position > 25 && position < 34) {
                            offset = navOffset3;
                            padding = (int) offset;
                        } else {
                            offset = navOffset4;
                            padding = (int) offset;
                        }
                    }
                } else {
                    // At rest, the padding snaps to the offset of the group holding the page: 0
                    // for pages 0 to 8, navOffset1 for 9 to 17, navOffset2 for 18 to 25,
                    // navOffset3 for 26 to 34, and navOffset4 otherwise.
                    if (positionOffsetPixels == 0 && (position >= 0 && position < 9)) {
                    } else if (positionOffsetPixels == 0 && (position >= 9 && position < 18)) {
                        offset = navOffset1;
                        padding = (int) offset;
                    } else if (positionOffsetPixels == 0 && (position >= 18 && position < 26)) {
                        offset = navOffset2;
                        padding = (int) offset;
                    } else if (positionOffsetPixels == 0 && (position >= 26 && position < 35)) {
                        offset = navOffset3;
                        padding = (int) offset;
                    } else {
                        offset = navOffset4;
                        padding = (int) offset;
                    }
                }

                // Only the left padding changes; top, right and bottom are kept.
                if (navigationLayout != null) {
                    navigationLayout.setPadding(padding, navigationLayout.getPaddingTop(), navigationLayout.getPaddingRight(), navigationLayout.getPaddingBottom());
                }
            }

            @Override
            public void onClick(int position) {
            }
        });
    }

    /**
     * The static slot bitmaps are added to the same list as the effect bitmaps, so the list can
     * hold the same object twice. The isRecycled check makes the second visit a no-op. Nulling the
     * statics makes the fragments of the next WallpaperActivity decode from file again.
     */
    private void recycleBitmaps() {
        if (myPhotoBitmap1 != null) {
            bitmapsToRecycle.add(myPhotoBitmap1);
        }

        if (myPhotoBitmap2 != null) {
            bitmapsToRecycle.add(myPhotoBitmap2);
        }

        if (myPhotoBitmap3 != null) {
            bitmapsToRecycle.add(myPhotoBitmap3);
        }

        if (myPhotoBitmap4 != null) {
            bitmapsToRecycle.add(myPhotoBitmap4);
        }

        if (bitmapsToRecycle != null && bitmapsToRecycle.size() > 0) {
            for (Bitmap bitmap : bitmapsToRecycle) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    Logger.d(logTag, "Bitmap recycle~");
                    bitmap.recycle();
                }
            }
        }

        myPhotoBitmap1 = null;
        myPhotoBitmap2 = null;
        myPhotoBitmap3 = null;
        myPhotoBitmap4 = null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(logTag, "onDestroy()");

        recycleBitmaps();
    }

    /**
     * Decides whether the OK text is enabled for a page. If the saved wallpaper is built-in, any
     * other built-in page is allowed but the saved one is not. If it is a photo, every built-in
     * page is allowed, and the saved photo page only after a new crop. Other photo pages need both
     * slot files non-null: page base+1 checks slot 2 and base+2 checks slot 4, and anything past
     * base+2 returns false.
     */
    private boolean canConfirmPosition(int position) {
        if (selectionState == null) {
            return false;
        }

        int myPhotoIndex = WallpaperFactory.getInstance().getMyPhotoIndex();

        if (!selectionState.startsOnMyPhoto) {
            if (position < myPhotoIndex) {
                if (position != selectionState.selectedIndex) {
                    return true;
                } else {
                    return false;
                }
            } else if (position == myPhotoIndex) {
                if (myPhotoFile1 != null && myPhotoBlurFile1 != null) {
                    return true;
                } else {
                    return false;
                }
            } else if (position == myPhotoIndex + 1) {
                if (myPhotoFile2 != null && myPhotoBlurFile2 != null) {
                    return true;
                } else {
                    return false;
                }

            } else if (position == myPhotoIndex + 2) {
                if (myPhotoFile4 != null && myPhotoBlurFile4 != null) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            if (position < myPhotoIndex) {
                return true;
            } else if (position == selectionState.selectedIndex) {
                return selectionState.myPhotoChanged;
            } else if (position == myPhotoIndex) {
                if (myPhotoFile1 != null && myPhotoBlurFile1 != null) {
                    return true;
                } else {
                    return false;
                }
            } else if (position == myPhotoIndex + 1) {
                if (myPhotoFile2 != null && myPhotoBlurFile2 != null) {
                    return true;
                } else {
                    return false;
                }

            } else if (position == myPhotoIndex + 2) {
                if (myPhotoFile4 != null && myPhotoBlurFile4 != null) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * For the current page, copies the matching slot's photo and blur paths into the wallpaper. It
     * opens the confirm screen if hasBgImg accepts the result and otherwise shows a toast. On a
     * built-in page getMyPhotoPosition gives -1, no slot matches, and both paths are set to null.
     */
    private void confirmMyPhoto() {

        int currentItemIdx = viewPager.getCurrentItem();
        Wallpaper wallpaper = WallpaperFactory.getInstance().getWallpaper(currentItemIdx);

        String myPhotoFilePath = null;
        String myPhotoBlurFilePath = null;

        int myPhotoPosition = getMyPhotoPosition();

        // The third my photo page is stored as type 4
        if (myPhotoPosition == 2) {
            myPhotoPosition++;
        }

        // Example: page 37 gives position 2, which is raised to 3, so slot 4's files are used.
        if (myPhotoPosition == 0) {
            myPhotoFilePath = myPhotoFile1 == null ? null : myPhotoFile1.getAbsolutePath();
            myPhotoBlurFilePath = myPhotoBlurFile1 == null ? null : myPhotoBlurFile1.getAbsolutePath();
        } else if (myPhotoPosition == 1) {
            myPhotoFilePath = myPhotoFile2 == null ? null : myPhotoFile2.getAbsolutePath();
            myPhotoBlurFilePath = myPhotoBlurFile2 == null ? null : myPhotoBlurFile2.getAbsolutePath();
        } else if (myPhotoPosition == 2) {
            myPhotoFilePath = myPhotoFile3 == null ? null : myPhotoFile3.getAbsolutePath();
            myPhotoBlurFilePath = myPhotoBlurFile3 == null ? null : myPhotoBlurFile3.getAbsolutePath();
        } else if (myPhotoPosition == 3) {
            myPhotoFilePath = myPhotoFile4 == null ? null : myPhotoFile4.getAbsolutePath();
            myPhotoBlurFilePath = myPhotoBlurFile4 == null ? null : myPhotoBlurFile4.getAbsolutePath();
        }

        // Paths are set even when null, which replaces any earlier paths on this wallpaper object.
        wallpaper.setMyPhotoFilePath(myPhotoFilePath);
        wallpaper.setMyPhotoBlurFilePath(myPhotoBlurFilePath);

        if (wallpaper.hasBgImg()) {
            startMyPhotoConfirm(wallpaper);
        } else {
            ToastMsgUtils.showMsg(this, getString(R.string.wallpaper_my_photo_alert_txt));
        }
    }

    /**
     * Request 1004 returns to onActivityResult, where RESULT_OK either relaunches GoodLockActivity
     * or finishes this screen.
     */
    private void startMyPhotoConfirm(Wallpaper wallpaper) {
        Intent intent = new Intent(this, MyPhotoConfirmActivity.class);
        intent.putExtra("wallpaper", wallpaper);
        startActivityForResult(intent, 1004);
    }

    // 현재 페이지가 MY_PHOTO_TYPE에 따라 부여되는 position(0~3)
    private int getMyPhotoPosition() {
        int pageIdx = viewPager.getCurrentItem();
        int myPhotoPosition = -1;

        if (pageIdx > 34) {
            myPhotoPosition = pageIdx - 35;
        }

        return myPhotoPosition;
    }

    /**
     * Sends the picked image to the first activity that answers "com.android.camera.action.CROP".
     * It asks for a crop with the screen's aspect ratio, written straight into targetFile through
     * the app's FileProvider, and the result returns as request 1003. A missing proper URI or no
     * crop handler shows a toast, and any exception is printed and swallowed, so no crop starts.
     */
    private void startCropAction(Uri imageUri, File targetFile) {
        Logger.d(logTag, "startCropAction() imageUri: " + imageUri);

        Uri properUri = ImageFromGalleryUtils.getProperUri(this, imageUri);

        if (properUri == null) {
            ToastMsgUtils.showCustom(this, R.string.other_image_app_use_info_txt);
            return;
        }

        // Read and write access is granted first to the stock camera package and then to the
        // resolved handler, on the source image and later on the output URI. The crop handler
        // needs these grants because it runs in another app.
        grantUriPermission("com.android.camera", properUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            if (properUri != null) {
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(properUri, "image/*");

                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                if (list.isEmpty()) {
                    ToastMsgUtils.showCustom(this, R.string.other_image_app_use_info_txt);
                    return;
                }
                ResolveInfo resInfo = list.get(0);

                grantUriPermission(resInfo.activityInfo.packageName, properUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                int size = list.size();
                if (size > 0) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra("crop", "true");
                    intent.putExtra("scale", "true");
                    intent.putExtra("aspectX", displayMetrics.widthPixels);
                    intent.putExtra("aspectY", displayMetrics.heightPixels);
                    // "return-data" false asks the crop activity to write its output to
                    // EXTRA_OUTPUT rather than return a bitmap in the result intent.
                    intent.putExtra("return-data", false);

                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", true);

                    Uri targetUri = FileProvider.getUriForFile(this, "com.melralia.goodlock.provider", targetFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, targetUri);

                    // The copy is made explicit to the first resolved handler. No chooser appears,
                    // and the activity started belongs to the same package that was granted
                    // access.
                    Intent i = new Intent(intent);

                    ResolveInfo res = list.get(0);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    grantUriPermission(res.activityInfo.packageName, targetUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    startActivityForResult(i, 1003);
                } else {
                    Logger.e(logTag, "Can not crop.");
                }
            } else {
                Logger.e(logTag, "Selected file is null~");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after a crop returns. Utils.deleteCache receives the same file URI string the loader is
     * then given. When loading completes, the image gets the slot's effect overlay, is shown on
     * the current page, is stored in the static slot, and is written back over the crop file. The
     * plain image is blurred into blur_<name> beside it. Load failure and cancellation do nothing.
     */
    private void loadMyPhotoImage(final File file, final int myPhotoPosition) {
        if (file == null || !file.exists()) {
            Logger.e(logTag, "no crop file");
            return;
        }

        Utils.deleteCache(Uri.fromFile(file).toString());

        ImageLoader.getInstance().loadImage(Uri.fromFile(file).toString(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.d(logTag, "loaded img width: " + loadedImage.getWidth() + " , height: " + loadedImage.getHeight());
                Bitmap effectBitmap = applyEffectOverlay(myPhotoPosition, loadedImage);

                if (effectBitmap != null) {
                    // The page showing when loading ends receives the image, whichever page that
                    // is.
                    int currentItemIdx = viewPager.getCurrentItem();
                    Fragment fragment = pagerAdapter.getFragment(currentItemIdx);

                    if (fragment != null && fragment instanceof PageFragment) {
                        ((PageFragment) fragment).setImageView(effectBitmap);
                    }
                }

                // The slot follows myPhotoPosition, which callers already moved from 2 to 3, so
                // the third photo page fills myPhotoBitmap4.
                if (myPhotoPosition == 0) {
                    myPhotoBitmap1 = effectBitmap;
                } else if (myPhotoPosition == 1) {
                    myPhotoBitmap2 = effectBitmap;
                } else if (myPhotoPosition == 2) {
                    myPhotoBitmap3 = effectBitmap;
                } else if (myPhotoPosition == 3) {
                    myPhotoBitmap4 = effectBitmap;
                }
                Logger.d(logTag, "Different my photo type.");

                // The effect image overwrites the cropped file itself, so the photo file ends up
                // holding the overlaid version.
                saveBitmapToFile(effectBitmap, file);

                bitmapsToRecycle.add(effectBitmap);
                // The blur starts from the loaded image without the overlay, so the blur file has
                // no effect layer.
                Bitmap blurBitmap = applyBlurThrice(loadedImage);

                if (loadedImage != null && Build.VERSION.SDK_INT >= 17) {
                    loadedImage.recycle();
                }

                // The blur file is named from the photo file, so a temp_ photo gets a blur_temp_
                // partner.
                File blurFile = getBlurFile(myPhotoPosition, file, useTempName);
                saveBitmapToFile(blurBitmap, blurFile);
                // If either file is missing after saving, the blur reference is dropped, which
                // keeps canConfirmPosition false for this slot.
                if (!file.exists() || !blurFile.exists()) {
                    blurFile = null;
                }

                if (blurBitmap != null) {
                    blurBitmap.recycle();
                }

                if (myPhotoPosition == 0) {
                    myPhotoBlurFile1 = blurFile;
                } else if (myPhotoPosition == 1) {
                    myPhotoBlurFile2 = blurFile;
                } else if (myPhotoPosition == 2) {
                    myPhotoBlurFile3 = blurFile;
                } else if (myPhotoPosition == 3) {
                    myPhotoBlurFile4 = blurFile;
                }

                // Re-evaluated for the page showing now, since both files may just have become
                // available.
                setRightOkBtnEnable(canConfirmPosition(viewPager.getCurrentItem()));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Chooses the overlay drawable: position 0 uses widget_bg_eff_1, position 1 uses
     * widget_bg_eff_5, positions 2 and 3 keep widget_bg_eff_4, and any other value asks for
     * resource id 0.
     */
    private Bitmap getEffectBitmap(int myPhotoPosition) {
        int effectResId = R.drawable.widget_bg_eff_4;

        switch (myPhotoPosition) {
            case 0:
                effectResId = R.drawable.widget_bg_eff_1;
                break;

            case 1:
                effectResId = R.drawable.widget_bg_eff_5;
                break;

            case 2:
            case 3:
                break;

            default:
                effectResId = 0;
                break;
        }

        return BitmapFactory.decodeResource(getResources(), effectResId);
    }

    /**
     * The decoded effect bitmap is recycled right after combining through
     * BitmapUtils.getCombineBitmap, so only the combined result outlives this call.
     */
    private Bitmap applyEffectOverlay(int myPhotoPosition, Bitmap bitmapToEffect) {
        Bitmap effectBitmap = getEffectBitmap(myPhotoPosition);
        Bitmap combinedBitmap = BitmapUtils.getCombineBitmap(bitmapToEffect, effectBitmap, 0);

        if (effectBitmap != null) {
            effectBitmap.recycle();
        }

        return combinedBitmap;
    }

    /**
     * Replaces the file with the bitmap as JPEG at quality 100. Only IOException is caught; it is
     * logged and the partly written file is deleted.
     */
    private void saveBitmapToFile(Bitmap loadedImage, File file) {
        FileOutputStream outStream = null;
        try {

            if (file.exists()) {
                Logger.e(logTag, "Because bitmap file exist, delete~");
                file.delete();
            }

            outStream = new FileOutputStream(file);
            loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            // Closing in finally releases the stream on both success and failure; a close error is
            // only printed.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lights exactly one tab: 0 to 8 colorful, 9 to 17 material, 18 to 25 image, 26 to 34 person,
     * and everything else, including negative values, my photo. These ranges must match the group
     * counts set in findViews.
     */
    private void updateNavColors(int position) {
        if (position >= 0 && position <= 8) {
            colorfulTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_enable_txt_color));
            materialTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
            imageTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
            personTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
            myPhotoTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
        } else if (position > 8 && position <= 17) {
            colorfulTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
            materialTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_enable_txt_color));
            imageTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
            personTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
            myPhotoTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
        } else if (position > 17 && position <= 25) {
            colorfulTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
            materialTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
            imageTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_enable_txt_color));
            personTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
            myPhotoTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
        } else if (position > 25 && position <= 34) {
            colorfulTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
            materialTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
            imageTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
            personTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_enable_txt_color));
            myPhotoTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
        } else {
            colorfulTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
            materialTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
            imageTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
            personTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_disable_txt_color));
            myPhotoTab.setTextColor(Utils.getColor(this, R.color.wallpaper_navi_enable_txt_color));
        }
    }

    /**
     * Restores a slot at startup from a wallpaper's saved paths. All three strings must be
     * non-empty and the photo file must exist; the blur file's existence is not checked. Types
     * outside my_photo_type1 to my_photo_type4, including the basic type, leave every slot
     * unchanged.
     */
    public void initMyPhotoFile(String type, String myPhotoFilePath, String myPhotoBlurFilePath) {
        Logger.d(logTag, "kht initMyPhotoFile() " + myPhotoFilePath);
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(myPhotoFilePath)) {
            return;
        }

        if (TextUtils.isEmpty(myPhotoBlurFilePath)) {
            return;
        }

        try {
            File myPhotoFile = new File(myPhotoFilePath);

            if (myPhotoFile.exists()) {
                if ("my_photo_type1".equals(type)) {
                    myPhotoFile1 = new File(myPhotoFilePath);
                    myPhotoBlurFile1 = new File(myPhotoBlurFilePath);
                } else if ("my_photo_type2".equals(type)) {
                    myPhotoFile2 = new File(myPhotoFilePath);
                    myPhotoBlurFile2 = new File(myPhotoBlurFilePath);
                } else if ("my_photo_type3".equals(type)) {
                    myPhotoFile3 = new File(myPhotoFilePath);
                    myPhotoBlurFile3 = new File(myPhotoBlurFilePath);
                } else if ("my_photo_type4".equals(type)) {
                    myPhotoFile4 = new File(myPhotoFilePath);
                    myPhotoBlurFile4 = new File(myPhotoBlurFilePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when Utils.isSdcardMounted is false. Otherwise it makes sure the background
     * folder exists and joins the folder with the slot's file name. The file itself is not created
     * here.
     */
    private File getMyPhotoFile(int myPhotoPosition, boolean isTemp) {
        File targetFile = null;
        if (Utils.isSdcardMounted()) {
            File photoDir = new File(Constants.File.BG_FOLDER);

            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }

            StringBuilder targetFilePath = new StringBuilder();
            targetFilePath.append(Constants.File.BG_FOLDER).append(Constants.File.FILE_SP).append(getMyPhotoFileName(myPhotoPosition, isTemp));
            targetFile = new File(targetFilePath.toString());
        }

        return targetFile;
    }

    /**
     * Positions 0 to 3 map to myPhotoFileter1.png through myPhotoFileter4.png, prefixed with temp_
     * when isTemp is set; for example, (1, true) gives temp_myPhotoFileter2.png. Any other
     * position gives an empty name, so getMyPhotoFile points at the folder path plus a separator.
     */
    private String getMyPhotoFileName(int myPhotoPosition, boolean isTemp) {
        String myPhotoFileName = null;

        if (myPhotoPosition == 0) {
            myPhotoFileName = "myPhotoFileter1.png";
        } else if (myPhotoPosition == 1) {
            myPhotoFileName = "myPhotoFileter2.png";
        } else if (myPhotoPosition == 2) {
            myPhotoFileName = "myPhotoFileter3.png";
        } else if (myPhotoPosition == 3) {
            myPhotoFileName = "myPhotoFileter4.png";
        }

        if (myPhotoFileName != null) {
            if (isTemp) {
                myPhotoFileName = "temp_" + myPhotoFileName;
            }
        } else {
            myPhotoFileName = "";
        }

        return myPhotoFileName;
    }

    /**
     * The blur file is always in the photo file's own folder, named blur_ plus the photo's name:
     * myPhotoFileter2.png gives blur_myPhotoFileter2.png. The position and flag do not change the
     * result.
     */
    private File getBlurFile(int myPhotoPosition, File myPhotoFile, boolean isTemp) {
        String blurFileName = "blur_" + myPhotoFile.getName();

        File blurFile = null;
        StringBuilder targetFilePath = new StringBuilder();
        targetFilePath.append(myPhotoFile.getParent()).append(File.separator).append(blurFileName);
        blurFile = new File(targetFilePath.toString());

        return blurFile;
    }

    /**
     * Runs three passes at radius 25, the largest radius getBlurBitmap accepts, and repeating the
     * pass widens the blur. Each intermediate bitmap is recycled once the next pass succeeds. When
     * a pass fails, the latest good bitmap is returned, which is the input itself if the first
     * pass fails.
     */
    private Bitmap applyBlurThrice(Bitmap loadedImage) {
        float radius = 25f;
        Bitmap filteredBitmap = getBlurBitmap(loadedImage, radius);

        if (filteredBitmap == null) {
            return loadedImage;
        }
        Bitmap filteredBitmap2 = getBlurBitmap(filteredBitmap, radius);
        if (filteredBitmap2 == null) {
            return filteredBitmap;
        }
        filteredBitmap.recycle();
        Bitmap filteredBitmap3 = getBlurBitmap(filteredBitmap2, radius);
        if (filteredBitmap3 == null) {
            return filteredBitmap2;
        }
        filteredBitmap2.recycle();
        return filteredBitmap3;
    }


    /**
     * Returns a blurred copy made with RenderScript's ScriptIntrinsicBlur. It returns null when
     * OSVersion.isAfterJellyBean is false, for a null bitmap, or for a radius below 0 or above 25.
     * The input is copied as mutable and left untouched, and the U8_4 element expects four bytes
     * per pixel. A RenderScript context is created and destroyed on every call, so each of the
     * three passes pays that setup cost.
     */
    public Bitmap getBlurBitmap(Bitmap loadedImage, float radius) {
        if (!OSVersion.isAfterJellyBean() || loadedImage == null || radius < 0) {
            return null;
        }

        if (radius > 25) {
            return null;
        }

        Bitmap filteredBitmap = loadedImage.copy(loadedImage.getConfig(), true);

        RenderScript rs = RenderScript.create(this);
        Allocation input = Allocation.createFromBitmap(rs, filteredBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Logger.d(logTag, "setBgBlurEffect radius: " + radius);
        script.setRadius(radius);

        script.setInput(input);
        script.forEach(output);
        output.copyTo(filteredBitmap);

        script.destroy();
        input.destroy();
        output.destroy();
        rs.destroy();

        return filteredBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(logTag, "onActivityResult requestCode: " + requestCode + " , resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1055) {
            if (resultCode == RESULT_OK) {
                Utils.startInstalledAppDetailsActivity(this);
            }
            return;
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        int myPhotoPosition = getMyPhotoPosition();

        if (myPhotoPosition == 2) {
            myPhotoPosition++;
        }

        switch (requestCode) {
            // A pick aimed at the saved page switches to temp_ names. startsOnPosition maps slot 4
            // back to page offset 2; for example, with the first photo page at 35 and position 3,
            // it is 37.
            case 1002:
                imageUri = data.getData();

                int startsOnPosition = WallpaperFactory.getInstance().getMyPhotoIndex() + (myPhotoPosition == 3 ? myPhotoPosition - 1 : myPhotoPosition);
                if (startsOnPosition == selectionState.selectedIndex) {
                    useTempName = true;
                }
                if (myPhotoPosition == 0) {
                    myPhotoFile1 = getMyPhotoFile(myPhotoPosition, useTempName);
                    // When the fresh target does not exist yet, the old blur reference is dropped,
                    // so the OK text stays off until loadMyPhotoImage finishes. Re-cropping over
                    // an existing file keeps the reference.
                    if (myPhotoFile1 == null || !myPhotoFile1.exists()) {
                        myPhotoBlurFile1 = null;
                    }
                    startCropAction(imageUri, myPhotoFile1);
                } else if (myPhotoPosition == 1) {
                    myPhotoFile2 = getMyPhotoFile(myPhotoPosition, useTempName);
                    if (myPhotoFile2 == null || !myPhotoFile2.exists()) {
                        myPhotoBlurFile2 = null;
                    }
                    startCropAction(imageUri, myPhotoFile2);
                } else if (myPhotoPosition == 2) {
                    myPhotoFile3 = getMyPhotoFile(myPhotoPosition, useTempName);
                    if (myPhotoFile3 == null || !myPhotoFile3.exists()) {
                        myPhotoBlurFile3 = null;
                    }
                    startCropAction(imageUri, myPhotoFile3);
                } else if (myPhotoPosition == 3) {
                    myPhotoFile4 = getMyPhotoFile(myPhotoPosition, useTempName);
                    if (myPhotoFile4 == null || !myPhotoFile4.exists()) {
                        myPhotoBlurFile4 = null;
                    }
                    startCropAction(imageUri, myPhotoFile4);
                }
                // Runs right after the crop is only launched, so it reflects the cleared blur
                // reference rather than the new photo.
                setRightOkBtnEnable(canConfirmPosition(viewPager.getCurrentItem()));
                break;
            case 1003:

                // firstIndex is rebuilt as the page for this slot, with slots 3 and 4 both on
                // base+2. changeMyPhoto therefore sets myPhotoChanged only when the crop lands on
                // the saved page.
                int firstIndex = WallpaperFactory.getInstance().getMyPhotoIndex();

                if (myPhotoPosition == 0) {
                    loadMyPhotoImage(myPhotoFile1, myPhotoPosition);
                } else if (myPhotoPosition == 1) {
                    loadMyPhotoImage(myPhotoFile2, myPhotoPosition);
                    firstIndex = firstIndex + 1;
                } else if (myPhotoPosition == 2) {
                    loadMyPhotoImage(myPhotoFile3, myPhotoPosition);
                    firstIndex = firstIndex + 2;
                } else if (myPhotoPosition == 3) {
                    loadMyPhotoImage(myPhotoFile4, myPhotoPosition);
                    firstIndex = firstIndex + 2;
                }

                selectionState.changeMyPhoto(firstIndex);

                break;

            // After the confirm screen succeeds, coming from the lock screen launches
            // GoodLockActivity, and this activity is not finished here. Otherwise this screen
            // finishes with RESULT_OK.
            case 1004:
                if (fromLockscreen) {
                    launchGoodLock();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.title_right_txt:
            case R.id.ok_btn:
                confirmMyPhoto();
                break;

            case R.id.div_txt_colorful:
                viewPager.setCurrentItem(0, true);
                break;

            case R.id.div_txt_material:
                viewPager.setCurrentItem(9, true);
                break;

            case R.id.div_txt_image:
                viewPager.setCurrentItem(18, true);
                break;

            case R.id.div_txt_person:
                viewPager.setCurrentItem(26, true);
                break;
            case R.id.div_txt_myphoto:
                viewPager.setCurrentItem(35, true);
                break;
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP asks Android to reuse a running GoodLockActivity instead of
     * stacking a new one. "is_change_bg" is passed for that activity to read.
     */
    private void launchGoodLock() {
        Intent intent = new Intent(this, GoodLockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_change_bg", true);
        startActivity(intent);
    }

    @Override
    public void onPageScrollStateChanged(int stat) {
    }

    /**
     * Same padding rules as the navigation listener above. At rest, page 20 falls in 18 to 25 and
     * gets navOffset2, which is 414 px at density 3.0. Dragging from page 8 by a quarter of the
     * width gives navOffset1 / 4.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float offset = 0;
        int padding = 0;
        final int SCREEN_WIDTH = viewPager.getWidth();

        if (positionOffsetPixels != 0) {
            if (position == 8) {
                offset = navOffset1 * positionOffsetPixels / SCREEN_WIDTH;
                padding = (int) offset;
            } else if (position == 17) {
                offset = navOffset1 + navOffset1 * positionOffsetPixels / SCREEN_WIDTH;
                padding = (int) offset;
            } else if (position == 25) {
                offset = navOffset2 + navOffset1 * positionOffsetPixels / SCREEN_WIDTH;
                padding = (int) offset;
            } else if (position == 34) {
                offset = navOffset3 + navOffset1 * positionOffsetPixels / SCREEN_WIDTH;
                padding = (int) offset;
            } else if (position >= 0 && position < 8) {

            } else {
                if (position > 8 && position < 17) {
                    offset = navOffset1;
                    padding = (int) offset;
                } else if (position > 17 && position < 25) {
                    offset = navOffset2;
                    padding = (int) offset;
                } else if (position > 25 && position < 34) {
                    offset = navOffset3;
                    padding = (int) offset;
                } else {
                    offset = navOffset4;
                    padding = (int) offset;
                }
            }
        } else {
            if (positionOffsetPixels == 0 && (position >= 0 && position < 9)) {
            } else if (positionOffsetPixels == 0 && (position >= 9 && position < 18)) {
                offset = navOffset1;
                padding = (int) offset;
            } else if (positionOffsetPixels == 0 && (position >= 18 && position < 26)) {
                offset = navOffset2;
                padding = (int) offset;
            } else if (positionOffsetPixels == 0 && (position >= 26 && position < 35)) {
                offset = navOffset3;
                padding = (int) offset;
            } else {
                offset = navOffset4;
                padding = (int) offset;
            }
        }

        if (navigationLayout != null) {
            navigationLayout.setPadding(padding, navigationLayout.getPaddingTop(), navigationLayout.getPaddingRight(), navigationLayout.getPaddingBottom());
        }
    }

    /**
     * Recolors the tabs and re-evaluates the OK text for the newly selected page.
     */
    @Override
    public void onPageSelected(int position) {
        Logger.d(logTag, "kht onPageSelected() position: " + position);

        updateNavColors(position);

        setRightOkBtnEnable(canConfirmPosition(position));
    }

    /**
     * Keeps the fragment it creates for each page in an array sized to the wallpaper list, so
     * loadMyPhotoImage can reach the current page's fragment. Entries are overwritten when a page
     * is recreated and never cleared, so getFragment returns the newest fragment made for that
     * position, or null if none was made.
     */
    private class WallpaperPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;
        private PageFragment[] fragments = null;

        private ArrayList<Wallpaper> wallpapers;

        public WallpaperPagerAdapter(FragmentManager fm, ArrayList<Wallpaper> wallpapers) {
            super(fm);
            this.fragmentManager = fm;
            this.wallpapers = wallpapers;
            fragments = new PageFragment[wallpapers.size()];
        }

        @Override
        public Fragment getItem(int position) {
            PageFragment fragment = PageFragment.newInstance(wallpapers.get(position), position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            if (wallpapers == null) {
                return 0;
            }

            return wallpapers.size();
        }

        public Fragment getFragment(int position) {
            return fragments[position];
        }
    }

    /**
     * One pager page. It is static and built through newInstance, so its wallpaper and position
     * travel in the arguments Bundle and survive recreation. It reaches the activity by casting
     * getActivity() and shares the activity's static slot bitmaps.
     */
    public static class PageFragment extends Fragment {
        private static final String logTag = "WallpaperActivity$PageFragment";
        private Wallpaper wallpaper;
        private ImageView backgroundImage;
        private DisplayImageOptions displayOptions;
        private int position = -1;

        ViewGroup rootView;
        private boolean isAddButtonVisible = false;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Logger.d(logTag, "onActivityResult requestCode: " + requestCode + " , resultCode: " + resultCode);
        }

        /**
         * Started from the activity, so request 1055 is delivered to
         * WallpaperActivity.onActivityResult rather than to this fragment.
         */
        private void launchPermissionInfo() {
            Intent intent = new Intent(getActivity(), PermissionGrantInfoActivity.class);
            getActivity().startActivityForResult(intent, 1055);
        }

        public static PageFragment newInstance(Wallpaper wallpaper, int position) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putParcelable("wallpaper", wallpaper);
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * On Marshmallow and later, permission state is reloaded first, and a missing
         * "android:write_external_storage" grant sends the user to the info screen instead of the
         * picker. The pick is started on the activity, so request 1002 reaches the activity's
         * onActivityResult.
         */
        private void pickImageFromGallery() {
            if (OSVersion.isAfterMarshMallow()) {
                AppPermission.getInstance().loadPermission(getActivity());

                if (!AppPermission.getInstance().isGrantPermission("android:write_external_storage")) {
                    launchPermissionInfo();
                    return;
                }
            }

            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType(MediaStore.Images.Media.CONTENT_TYPE);
            getActivity().startActivityForResult(i, 1002);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            this.wallpaper = (Wallpaper) getArguments().getParcelable("wallpaper");
            this.position = getArguments().getInt("position");
            // newInstance never stores this key, so it reads false.
            this.isAddButtonVisible = getArguments().getBoolean("is_add_btn_visible");

            // Images loaded with these options are cached in memory and on disk and stretched to
            // the target size.
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Logger.d(logTag, "onCreateView() ");
            this.rootView = (ViewGroup) inflater.inflate(R.layout.wallpaper_viewpager_item, container, false);

            backgroundImage = (ImageView) rootView.findViewById(R.id.bg_img);
            final ImageButton addButton = (ImageButton) this.rootView.findViewById(R.id.add_photo_img);

            // Posting defers filling the image until the view is attached and laid out. Built-in
            // pages show their thumbnail. Photo pages decode the saved file into the static slot
            // bitmap only if that slot is still empty, and fall back to the thumbnail when
            // decoding gives null.
            backgroundImage.post(new Runnable() {
                @Override
                public void run() {
                    Logger.d(logTag, "onCreateView() width: " + backgroundImage.getWidth() + " , height: " + backgroundImage.getHeight());

                    String wallpaperType = wallpaper.getType();
                    String myPhotoFilePath = wallpaper.getMyPhotoFilePath();
                    wallpaper.getMyPhotoBlurFilePath();

                    Logger.d(logTag, "wallpaperType: " + wallpaperType + " , myPhotoFilePath: " + myPhotoFilePath);
                    if ("wallpaper_basic_type".equals(wallpaperType)) {
                        backgroundImage.setImageResource(wallpaper.getThumbImgRes());
                    } else {
                        if ("my_photo_type1".equals(wallpaperType)) {

                            if (myPhotoBitmap1 == null) {
                                myPhotoBitmap1 = BitmapFactory.decodeFile(myPhotoFilePath);
                            }

                            if (myPhotoBitmap1 == null) {
                                backgroundImage.setImageResource(wallpaper.getThumbImgRes());
                            } else {
                                setImageView(myPhotoBitmap1);
                            }
                        } else if ("my_photo_type2".equals(wallpaperType)) {
                            if (myPhotoBitmap2 == null) {
                                myPhotoBitmap2 = BitmapFactory.decodeFile(myPhotoFilePath);
                            }

                            if (myPhotoBitmap2 == null) {
                                backgroundImage.setImageResource(wallpaper.getThumbImgRes());
                            } else {
                                setImageView(myPhotoBitmap2);
                            }
                        } else if ("my_photo_type3".equals(wallpaperType)) {
                            if (myPhotoBitmap3 == null) {
                                myPhotoBitmap3 = BitmapFactory.decodeFile(myPhotoFilePath);
                            }

                            if (myPhotoBitmap3 == null) {
                                backgroundImage.setImageResource(wallpaper.getThumbImgRes());
                            } else {
                                setImageView(myPhotoBitmap3);
                            }
                        } else {
                            if (myPhotoBitmap4 == null) {
                                myPhotoBitmap4 = BitmapFactory.decodeFile(myPhotoFilePath);
                            }

                            if (myPhotoBitmap4 == null) {
                                backgroundImage.setImageResource(wallpaper.getThumbImgRes());
                            } else {
                                setImageView(myPhotoBitmap4);
                            }
                        }
                    }

                    // Only non-basic pages get the add button, which opens the gallery pick.
                    if (!"wallpaper_basic_type".equals(wallpaper.getType())) {
                        addButton.setVisibility(View.VISIBLE);
                        addButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                pickImageFromGallery();
                            }
                        });
                    } else {
                        addButton.setVisibility(View.GONE);
                    }

                    // Tapping the image confirms directly, using the same rule that enables the OK
                    // text.
                    backgroundImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (((WallpaperActivity) getActivity()).canConfirmPosition(position)) {
                                ((WallpaperActivity) getActivity()).confirmMyPhoto();
                            }
                        }
                    });
                }
            });

            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            Logger.d(logTag, "onDestroyView()");

        }

        /**
         * Ignores a null bitmap and a fragment whose view has not been created yet.
         */
        public void setImageView(Bitmap filterBitmap) {
            if (filterBitmap == null) return;

            if (backgroundImage != null) {
                backgroundImage.setImageBitmap(filterBitmap);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Permission state is reloaded on every resume, so a change made while another screen was
        // in front is seen on return.
        if (OSVersion.isAfterMarshMallow()) {
            AppPermission.getInstance().loadPermission(this);
        }
    }

    /**
     * Only the title OK text is toggled, and the ok_btn view is left as it is. Disabled text also
     * switches to the disabled color.
     */
    public void setRightOkBtnEnable(boolean isEnable) {
        Logger.d(logTag, "setOkBtnVisible() isEnable: " + isEnable);

        rightOkText.setEnabled(isEnable);
        if (isEnable) {
            rightOkText.setTextColor(getResources().getColor(R.color.title_right_txt_color));
        } else {
            rightOkText.setTextColor(getResources().getColor(R.color.txt_disable_color));
        }
    }
}
