/*
 * Static helpers for the wallpaper feature: they turn filter-type strings into overlay drawables,
 * build file names, storage paths and server URLs, cache store wallpaper lists in memory (one flat
 * list plus a per-category map), and load the currently applied wallpaper into image views through
 * Glide. The two create...AndApplyHomescreen methods carry the heavy pipeline: fetch the source
 * bitmap synchronously with Glide, lay a filter bitmap over it, save the combined JPEG, blur it
 * three times with RenderScript, save that as well, and, in the first method only, optionally hand
 * a result to WallpaperManager. Applied-image loading reads either the random-wallpaper table or
 * the my-photo preference keys. Where a Glide signature value is read from the DB, it forces a
 * reload whenever that value changes even though the file path stays the same. The two static
 * cache fields are shared by every caller in the process.
 */
package com.melralia.goodlock.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.FilterInfo;
import com.melralia.goodlock.data.GlideSignatureData;
import com.melralia.goodlock.data.RandomWallpaperData;
import com.melralia.goodlock.data.StoreWallpaper;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.StoreWallpaperListRequest;
import com.melralia.goodlock.store.StoreCategory;
import com.melralia.goodlock.store.WallpaperCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class WallpaperUtils {
    private final static String TAG = WallpaperUtils.class.getSimpleName();

    /**
     * Ids of the built-in store categories that getDefaultCategory returns; "pop" is only added in
     * dev mode.
     */
    public static final String DEFAULT_CATEGORY_ID_TIME = "time";
    public static final String DEFAULT_CATEGORY_ID_POP = "pop";

    /**
     * getDefaultWallpaperId picks between this id and DEFAULT_DEV_WALLPAPER_ID depending on
     * whether the app targets the dev server.
     */
    public static final long DEFAULT_WALLPAPER_ID = 607L;
    public static final long DEFAULT_DEV_WALLPAPER_ID = 255L;

    // 스토어 배경화면 데이터
    private static ArrayList<StoreWallpaper> storeWallpaperList;
    // 스토에 배경화면 카테고리별 데이터
    private static HashMap<String, ArrayList<StoreWallpaper>> storeWallpaperCategoryMap;


    /**
     * Returns 1 or 2 for ordinary wallpapers and 3 or 4 for default-offer ones; the higher value
     * of each pair means a matching DB record exists. An empty list, as judged by Utils.isEmpty,
     * counts as not found. Example: a non-default wallpaper whose probe record matches an entry in
     * the list gives 2, and the same wallpaper checked against an empty list gives 1.
     */
    public static int getDownloadState(StoreWallpaper wallpaper, ArrayList<WallpaperDBData> wallpaperDBDataList) {
        boolean isDefaultOffer = wallpaper.isDefaultOffer();

        // The probe is matched through indexOf, which uses WallpaperDBData.equals, so a hit
        // depends on that equals comparing the type and wallpaper id set here.
        WallpaperDBData compareDBData = new WallpaperDBData(WallpaperDBData.DataType.ServerSeq);
        compareDBData.setType("wallpaper");
        compareDBData.setWallpaperId(wallpaper.getId());

        if (isDefaultOffer) {
            if (Utils.isEmpty(wallpaperDBDataList)) {
                return 3;
            } else {
                if (wallpaperDBDataList.indexOf(compareDBData) != -1) {
                    return 4;
                } else {
                    return 3;
                }
            }
        } else {
            if (Utils.isEmpty(wallpaperDBDataList)) {
                return 1;
            } else {
                if (wallpaperDBDataList.indexOf(compareDBData) != -1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }
    }

    /**
     * Takes the last path segment of the URL and strips ".zip" from it, so
     * ".../files/theme_01.zip" becomes "theme_01". String.replace removes every ".zip" in the
     * segment, not only a trailing one.
     */
    public static String getWallpaperFilename(String url) {
        String filename;

        try {
            List<String> urlPaths = Uri.parse(url).getPathSegments();
            int pathCount = urlPaths.size();
            // A URL with no path segments makes this get(-1) and throw, which the catch turns into
            // a null result.
            filename = urlPaths.get(pathCount - 1);
            filename = filename.replace(".zip", "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return filename;
    }



    /**
     * Same as getWallpaperFilename but keeps the extension, so ".../wall_03.jpg" returns
     * "wall_03.jpg"; a URL with no path segments returns null.
     */
    public static String getWallpaperFilenameV2(String url) {
        String filename;

        try {
            List<String> urlPaths = Uri.parse(url).getPathSegments();
            int pathCount = urlPaths.size();
            filename = urlPaths.get(pathCount - 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return filename;
    }
    
    /**
     * Inserts "_2" before the last dot, so "wall_03.jpg" becomes "wall_03_2.jpg" and "a.b.png"
     * becomes "a.b_2.png".
     */
    public static String getWallpaperSubFilename(String targetFileName) {
        String subFilename;

        try {
            // With no dot, findIndex is -1 and substring(0, -1) throws, so the method returns
            // null; a null name also ends in the catch.
            int findIndex = targetFileName.lastIndexOf(".");
            String targetFilenameName = targetFileName.substring(0, findIndex);
            String targetExtName = targetFileName.substring(findIndex);
            subFilename = targetFilenameName + "_2" + targetExtName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return subFilename;
    }

    /**
     * Prefixes the server URL to a relative path, appending the path as-is with no separator
     * added; null or empty input returns "" rather than a bare server URL.
     */
    public static String getWallpaperImageUrl(String orginUrlPath) {
        String url = "";

        if(!TextUtils.isEmpty(orginUrlPath)) {
            url = orginUrlPath;
            url = NetworkConstants.getServerUrl() + url;
        }
        return url;
    }

    /**
     * Builds <external storage>/Android/data/<package>/<menuId>, for example ".../my_wallpaper".
     * Nothing is created here; createMyWallpaperTempFile calls mkdirs before writing.
     */
    public static String getWallpaperDirPath(String menuId) {
        Context context = GoodLockApplication.getContext();
        return Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/" + menuId;
    }


    /**
     * Maps the numeric color type to a filter-type string: 1 gives "gradation_black", 2
     * "circle_gradation_black", 3 "gradation_red", and 0, negatives and every other value give
     * "none".
     */
    public static String getFilterType(int colorType) {
        if(colorType == 1) {
            return "gradation_black";
        } else if(colorType == 2) {
            return "circle_gradation_black";
        } else if(colorType == 3) {
            return "gradation_red";
        } else  {
            return "none";
        }
    }

    /**
     * Returns the full overlay drawable for a filter type. Empty, "none" and unrecognized types
     * all return 0, which callers should read as "no overlay".
     */
    public static int getFilterImgResId(String filterType) {
        int resId = 0;
        if(!TextUtils.isEmpty(filterType)) {
            if("gradation_black".equals(filterType)) {
                resId = R.drawable.bg_eff_001;
            } else if("circle_gradation_black".equals(filterType)) {
                resId = R.drawable.bg_eff_002;
            } else if("gradation_red".equals(filterType)) {
                resId = R.drawable.bg_eff_003;
            } else if("change_to_purple".equals(filterType)) {
                resId = R.drawable.bg_eff_004;
            } else if("change_to_blue".equals(filterType)) {
                resId = R.drawable.bg_eff_005;
            } else if("center_heart".equals(filterType)) {
                resId = R.drawable.bg_eff_006;
            } else if("diagonal_light".equals(filterType)) {
                resId = R.drawable.bg_eff_007;
            } else if("center_rectangle_in_wood".equals(filterType)) {
                resId = R.drawable.bg_eff_008;
            } else if("forest".equals(filterType)) {
                resId = R.drawable.bg_eff_009;
            } else if("transparent_gray".equals(filterType)) {
                resId = R.drawable.bg_eff_011;
            } else if("transparent_deep_gray".equals(filterType)) {
                resId = R.drawable.bg_eff_012;
            }
        }
        return resId;
    }

    /**
     * Builds a new list on every call, in display order, pairing each filter type with its overlay
     * and its thumbnail. The first entry is "none", with overlay id 0 and only a thumbnail.
     */
    public static ArrayList<FilterInfo> getFilterList() {
        ArrayList<FilterInfo> sampleList = new ArrayList<>();

        //no effect 데이터 생성 추가;
        FilterInfo info = new FilterInfo("none", 0, R.drawable.bg_eff_thu_000);
        sampleList.add(info);

        //background Effect List
        info = new FilterInfo("transparent_gray", R.drawable.bg_eff_011, R.drawable.bg_eff_thu_011);
        sampleList.add(info);

        info = new FilterInfo("gradation_black", R.drawable.bg_eff_001, R.drawable.bg_eff_thu_001);
        sampleList.add(info);

        info = new FilterInfo("circle_gradation_black", R.drawable.bg_eff_002, R.drawable.bg_eff_thu_002);
        sampleList.add(info);

        info = new FilterInfo("gradation_red", R.drawable.bg_eff_003, R.drawable.bg_eff_thu_003);
        sampleList.add(info);

        info = new FilterInfo("change_to_purple", R.drawable.bg_eff_004, R.drawable.bg_eff_thu_004);
        sampleList.add(info);

        info = new FilterInfo("change_to_blue", R.drawable.bg_eff_005, R.drawable.bg_eff_thu_005);
        sampleList.add(info);

        info = new FilterInfo("center_heart", R.drawable.bg_eff_006, R.drawable.bg_eff_thu_006);
        sampleList.add(info);

        info = new FilterInfo("diagonal_light", R.drawable.bg_eff_007, R.drawable.bg_eff_thu_007);
        sampleList.add(info);

        info = new FilterInfo("center_rectangle_in_wood", R.drawable.bg_eff_008, R.drawable.bg_eff_thu_008);
        sampleList.add(info);

        info = new FilterInfo("forest", R.drawable.bg_eff_009, R.drawable.bg_eff_thu_009);
        sampleList.add(info);

        return sampleList;
    }

    /**
     * Logs a "wallpaper_apply" analytics event. "my_wallpaper" is reported as "my_photo"; any
     * other menu type still logs the event, but with an empty bundle.
     */
    public static void sendEvent(String menuTypeId) {
        FirebaseAnalytics firebaseAnalytics = GoodLockApplication.getFirebaseAnalytics();
        Bundle bundle = new Bundle();

        if("wallpaper".equals(menuTypeId)) {
            bundle.putString("event_type", "wallpaper");
        } else if("my_wallpaper".equals(menuTypeId)) {
            bundle.putString("event_type", "my_photo");
        } else if("random".equals(menuTypeId)) {
            bundle.putString("event_type", "random");
        }

        firebaseAnalytics.logEvent("wallpaper_apply", bundle);
    }

    /**
     * If an applied wallpaper type is recorded, loading is delegated to setAppliedWallpaperImages.
     * Otherwise the selected my-photo slot (1 to 4) picks which pair of preference keys holds the
     * plain and the blurred file path.
     */
    public static void setWallpaperImg(Context context, ImageView downImg, ImageView blurImg, ImageView bgImg) {
        if(!TextUtils.isEmpty(AppDataMgr.getInstance().getAppliedWallpaperType())) {
            setAppliedWallpaperImages(context, downImg, blurImg, bgImg);
            return;
        }

        String type = SharedpreferenceUtils.getInstance().getStringValue("sel_my_photo_type");
        if(TextUtils.isEmpty(type)) {
            return;
        }

        Logger.d(TAG, "my photo type: " + type);

        String myPhotFile = null;
        String myPhotBlurFile = null;
        // An unrecognized type leaves both paths null, and they are then replaced by the
        // storage-root fallback below.
        if(type.equals("my_photo_type1")) {
            myPhotFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file");
            myPhotBlurFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file");
        } else if(type.equals("my_photo_type2")) {
            myPhotFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file2");
            myPhotBlurFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file2");
        } else if(type.equals("my_photo_type3")) {
            myPhotFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file3");
            myPhotBlurFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file3");
        } else if(type.equals("my_photo_type4")) {
            myPhotFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file4");
            myPhotBlurFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file4");
        }

        Logger.d(TAG, "myPhotFile: " + myPhotFile + " , myPhotBlurFile: " + myPhotBlurFile);

        if(TextUtils.isEmpty(myPhotFile)) {
         // myPhotFile 설정되어 있지 않을시
            myPhotFile = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        if(TextUtils.isEmpty(myPhotBlurFile)) {
            // myPhotBlurFile 설정되어 있지 않을시
            myPhotBlurFile = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        if(downImg != null) {
            // downImg gets the plain file with BlurTransformation applied at load time, while
            // blurImg below shows the blur file that was saved earlier, untransformed.
            Glide.with(context).load(myPhotFile).transform(new BlurTransformation(context)).error(R.drawable.default_wallpaper).into(
                    downImg);
        }

        if(blurImg != null) {
            Glide.with(context).load(myPhotBlurFile).error(R.drawable.default_wallpaper).into(blurImg);
        }

        if(bgImg != null) {
            bgImg.setBackgroundResource(getDefaultFilterBackgroundResId(type));
        }
    }

    /**
     * Reads only the slot-1 blur file and filter keys. The Glide signature comes from the
     * ("wallpaper", 1) signature row and stays -1 when that row is missing, so bumping the stored
     * value makes Glide skip its cached copy of the same path.
     */
    public static void setWallpaperBlurImg(Context context, ImageView blurImg, ImageView bgImg) {
        String myPhotBlurFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file");
        String type = SharedpreferenceUtils.getInstance().getStringValue("my_photo_filter_type");

        long signatureVal = -1;

        GlideSignatureData item = DBMgr.getInstance().getDBConnector()
                .getGlideSignatureDBConnector().getItem("wallpaper", 1L);
        if(item != null) {
            signatureVal = item.getValue();
        }

        if(blurImg != null) {
            Glide.with(context).load(myPhotBlurFile).error(R.drawable.default_wallpaper).signature(new ObjectKey(signatureVal)).into(blurImg);
        }
        
        if(bgImg != null) {
            bgImg.setBackgroundResource(getDefaultFilterBackgroundResId(type));
        }
    }

    /**
     * Returns filter_type1_bg whatever filterType is passed.
     */
    private static int getDefaultFilterBackgroundResId(String filterType) {
        return R.drawable.filter_type1_bg;
    }

    /**
     * Chooses the overlay drawn over the blurred home-screen wallpaper: "circle_gradation_black"
     * gives type2, "gradation_red" gives type4, and empty, "none", "gradation_black" or any other
     * value gives type1.
     */
    private static int getFilterBackgroundResId(String filterType) {
        int resId = R.drawable.filter_type1_bg;

        if(!TextUtils.isEmpty(filterType) && !filterType.equals("none")) {
            if (filterType.equals("gradation_black")) {
                resId = R.drawable.filter_type1_bg;
            } else if (filterType.equals("circle_gradation_black")) {
                resId = R.drawable.filter_type2_bg;
            } else if (filterType.equals("gradation_red")) {
                resId = R.drawable.filter_type4_bg;
            }
        }

        return resId;
    }

    /**
     * Resolves the filter type, the plain path and the blur path either from the random-wallpaper
     * table or from the slot-1 preferences, then loads them. In random mode the signature stays
     * -1, because each random entry has its own time-stamped files.
     */
    private static void setAppliedWallpaperImages(Context context, ImageView downImg, ImageView blurImg, ImageView bgImg) {
        Logger.d(TAG, "kht setWallpaperImgV2()");

        String filterType = "";
        String wallpaperPath = "";
        String wallpaperBlurPath = "";

        long signatureVal = -1;

        boolean isRandomMode = "random".equals(AppDataMgr.getInstance().getAppliedWallpaperType());

        // Random mode picks one of the logged-in member's entries not yet marked shown, and
        // records the pick in AppDataMgr.
        if(isRandomMode) {
            ArrayList<RandomWallpaperData> list = DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector()
                    .getItems(AppDataMgr.getInstance().getLoginMemberId(), false);
            RandomWallpaperData item = null;
            // Once every entry has been shown, all shown flags are cleared and the query runs
            // again, so the rotation starts over; if the table is still empty, item stays null and
            // only the fallbacks below apply.
            if(Utils.isEmpty(list)) {
                // 모두 표시된 경우 표시 상태를 초기화하고 다시 조회
                DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().updateShown(AppDataMgr.getInstance().getLoginMemberId(), false);
                list =  DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getItems(AppDataMgr.getInstance().getLoginMemberId(), false);
                if (!Utils.isEmpty(list)) {
                    item = list.get(Utils.getRandomNum(0, list.size() - 1));
                }
            } else {
                item = list.get(Utils.getRandomNum(0, list.size() - 1));
            }

            if(item != null) {
                filterType = item.getFilter();
                wallpaperPath  = item.getImagePath();
                wallpaperBlurPath = item.getBlurImagePath();
                AppDataMgr.getInstance().setRandomWallpaperData(item);
                boolean isLastData = false;

                // isLastData is true when the pick came from a list of exactly one unshown entry,
                // for example the single item left before a reset. It tells
                // startSaveRandomWallpaperShown that this pick finishes the round.
                if(list.size() == 1) {
                    isLastData = true;
                }

                LockScreenUtil.getInstance().startSaveRandomWallpaperShown(context, item, isLastData);
            }
        } else {
            filterType = SharedpreferenceUtils.getInstance().getStringValue("my_photo_filter_type");
            wallpaperPath = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file");
            wallpaperBlurPath = SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file");

            GlideSignatureData item = DBMgr.getInstance().getDBConnector()
                    .getGlideSignatureDBConnector().getItem("wallpaper", 1L);
            if(item != null) {
                signatureVal= item.getValue();
            }
        }

        if(!TextUtils.isEmpty(wallpaperPath)) {
            if(wallpaperPath.startsWith("file://")) {
                wallpaperPath = wallpaperPath.replace("file://", "");
            }
        }

        if(TextUtils.isEmpty(wallpaperPath)) {
            // 없을시
            wallpaperPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        if(TextUtils.isEmpty(wallpaperBlurPath)) {
            // 없을시
            wallpaperBlurPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        // Glide setup errors are caught and printed so a failing view load does not break the
        // caller.
        try {
            if (downImg != null) {
                Glide.with(context)
                        .load(wallpaperPath)
                        .error(R.drawable.default_wallpaper)
                        .signature(new ObjectKey(signatureVal))
                        .into(downImg);

            }

            if (blurImg != null) {
                Glide.with(context)
                        .load(wallpaperBlurPath)
                        .error(R.drawable.default_wallpaper)
                        .signature(new ObjectKey(signatureVal))
                        .into(blurImg);
            }

            if (bgImg != null) {
                bgImg.setBackgroundResource(getDefaultFilterBackgroundResId(filterType));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached list itself, not a copy, so changes a caller makes are seen by every
     * other caller.
     */
    public static ArrayList<StoreWallpaper> getStoreWallpaperDataList() {
        return storeWallpaperList;
    }

    /**
     * Stores the caller's list by reference, unlike setStoreWallpaperDataByCategory, which stores
     * a clone.
     */
    public static void setStoreWallpaperDataList(ArrayList<StoreWallpaper> storeWallpaperList) {
        WallpaperUtils.storeWallpaperList = storeWallpaperList;
    }




    /**
     * Keeps only the WallpaperDBData elements whose type equals one of operationParams; entries of
     * any other class are skipped. Empty input or a null varargs array returns null, while a call
     * with no params returns an empty list. Example: params ("wallpaper") over records of types
     * wallpaper, theme and wallpaper keeps the two wallpaper records, in order.
     */
    public static ArrayList<WallpaperDBData> changeToWallpaperDataList(ArrayList mixedDataList, String... operationParams) {
        if(Utils.isEmpty(mixedDataList) || operationParams == null) {
            return null;
        }

        ArrayList<WallpaperDBData> dataList = new ArrayList<>();
        WallpaperDBData item;
        String compareData;
        for(Object data : mixedDataList) {
            if(data instanceof WallpaperDBData) {
                item = (WallpaperDBData) data;
                compareData = item.getType();

                if (isTypeInArray(compareData, operationParams)) {
                    dataList.add(item);
                }
            }
        }

        return dataList;
    }

    /**
     * Both sides pass through Utils.getString before comparing, and the first equal param ends the
     * loop.
     */
    private static boolean isTypeInArray(String compareString, String ...params) {
        boolean isTypeInArray = false;
        compareString = Utils.getString(compareString);

        for(String param : params) {
            param = Utils.getString(param);

            if(param.equals(compareString)) {
                isTypeInArray = true;
                break;
            }
        }

        return isTypeInArray;
    }

    /**
     * Returns {combined image path, blur image path}. Slot 0 falls back to the record's original
     * URI when saving fails, and slot 1 stays null if the blur could not be saved.
     * futureTarget.get() blocks until Glide finishes, so this must run off the main thread. Both
     * outputs use fixed names under my_wallpaper/select and are overwritten on each call.
     */
    public static String[] createWallpaperAppliedFilterAndApplyHomescreen(Context context, WallpaperDBData wallpaperDBData, String filterType, boolean isSaveBlur, boolean isNoneFilterTypeWallpaperSet) {
        String[] wallpaperArr = new String[2];
        Bitmap objBitmap = null;

        String imgUrl = wallpaperDBData.getWallpaperImgUri();
        boolean isAssetWallpaper = imgUrl.startsWith("drawable://");
        FutureTarget<Bitmap> futureTarget = null;
        if(isAssetWallpaper) {
            imgUrl = imgUrl.substring("drawable://".length());
            int drawableId = Integer.parseInt(imgUrl);
            futureTarget =Glide.with(context).asBitmap()
                    .load(drawableId)
                    .error(R.drawable.default_wallpaper)
                    .submit();
        } else {
            futureTarget =Glide.with(context).asBitmap()
                    .load(imgUrl)
                    .error(R.drawable.default_wallpaper)
                    .submit();
        }


        try {
            // Any failure or interruption while waiting falls back to the icon_default resource,
            // so objBitmap is a decoded bitmap from here on.
            objBitmap = futureTarget.get();
        } catch (Exception e) {
            objBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon_default);
        }

        // Null for an empty, "none" or unrecognized filter type; otherwise a freshly decoded
        // bitmap that this method recycles below.
        Bitmap filterBitmap = getFilterBackgroundBitmap(filterType);

        Bitmap combinedBitmap = BitmapUtils.getCombineBitmap(objBitmap, filterBitmap, 0);

        try {
            String filePath;

            filePath = getWallpaperDirPath("my_wallpaper") + "/select/" +
                    "combined_wallpaper.jpg";
            // If the combined JPEG cannot be written, combinedBitmap is switched to objBitmap. The
            // finally block then skips recycling it, because objBitmap is also saved to the DB
            // record and blurred.
            if(BitmapUtils.saveBitmapInFile(combinedBitmap, filePath)) {
                wallpaperArr[0] = filePath;
            } else {
                wallpaperArr[0] = wallpaperDBData.getWallpaperImgUri();
                if(combinedBitmap != null) {
                    combinedBitmap.recycle();
                }
                combinedBitmap = objBitmap;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // The source bitmap is copied to local storage and recorded only when the DB record has no
        // local image path yet.
        if(TextUtils.isEmpty(wallpaperDBData.getWallpaperImgPath())) {
            saveBitmapToWallpaperData(wallpaperDBData, objBitmap);
        }

        if(filterBitmap != null) {
            filterBitmap.recycle();
            filterBitmap = null;
        }

        // applyTripleBlur may return combinedBitmap itself when the first blur pass fails.
        Bitmap blurBitmap = applyTripleBlur(context, combinedBitmap);

        try {
            if(blurBitmap != null)  {
                String filePath;
                filePath = getWallpaperDirPath("my_wallpaper") + "/select/" +
                        "blur_wallpaper.jpg";
                if(BitmapUtils.saveBitmapInFile(blurBitmap, filePath)) {
                    wallpaperArr[1] = filePath;
                }
            }

            // isSaveBlur decides whether the system wallpaper is set at all. With
            // isNoneFilterTypeWallpaperSet the sharp combined image is used; otherwise the blurred
            // image topped with the filter background drawable is used.
            if(isSaveBlur) {
                WallpaperManager manager = WallpaperManager.getInstance(context);

                int[] displayInfo = Utils.getDisplayInfo(context);
                // The first two values from Utils.getDisplayInfo are passed as the desired
                // wallpaper width and height before setBitmap.
                manager.suggestDesiredDimensions(displayInfo[0], displayInfo[1]);

                if (isNoneFilterTypeWallpaperSet) {

                    manager.setBitmap(combinedBitmap);
                } else {
                    Drawable drawable = context.getDrawable(getFilterBackgroundResId(filterType));

                    Bitmap filterBitmap2 = Bitmap.createBitmap(blurBitmap.getWidth(), blurBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(filterBitmap2);
                    // The drawable is stretched to the blurred bitmap's full size, so the overlay
                    // covers it edge to edge whatever the drawable's own size.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);

                    Bitmap combinedBlurBitmap = BitmapUtils.getCombineBitmap(blurBitmap, filterBitmap2, 0);
                    manager.setBitmap(combinedBlurBitmap);
                    if(filterBitmap2 != null) {
                        filterBitmap2.recycle();
                        filterBitmap2 = null;
                    }

                    if(combinedBlurBitmap != null) {
                        combinedBlurBitmap.recycle();
                        combinedBlurBitmap = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The identity check keeps objBitmap alive when combinedBitmap was replaced by it
            // after a failed save.
            if(combinedBitmap != null && combinedBitmap != objBitmap) {
                combinedBitmap.recycle();
                combinedBitmap = null;
            }

            if(blurBitmap != null) {
                blurBitmap.recycle();
                blurBitmap = null;
            }
        }


        return wallpaperArr;
    }

    /**
     * Returns a new blurred copy of the bitmap, or null when the OS check fails, the bitmap is
     * null, the radius is outside 0..25, or any RenderScript step throws. The input bitmap is
     * never modified.
     */
    public static Bitmap getBlurBitmap(Context context, Bitmap blurBitmap, float blurRadius) {

        if(!OSVersion.isAfterJellyBean() || blurBitmap == null || blurRadius < 0 || blurRadius > 25) {
            return null;
        }

        Bitmap output = null;
        RenderScript rs = null;
        Element element = null;
        Allocation input = null;
        Allocation output2 = null;
        ScriptIntrinsicBlur script = null;

        try {
            // A mutable copy is both the allocation source and the destination of copyTo, so the
            // result lands in output while blurBitmap keeps its pixels.
            output = blurBitmap.copy(blurBitmap.getConfig(), true);
            rs = RenderScript.create(context);
            // The blur script is created for U8_4 elements, four 8-bit channels per pixel.
            element = Element.U8_4(rs);
            input = Allocation.createFromBitmap(rs, output, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output2 = Allocation.createTyped(rs, input.getType());
            script = ScriptIntrinsicBlur.create(rs, element);

            // Set the blur radius
            script.setRadius(blurRadius);
            script.setInput(input);

            script.forEach(output2);
            output2.copyTo(output);
        } catch (Exception e) {
            e.printStackTrace();
            output = null;
        } finally {
            if(input != null) {
                input.destroy();
            }
            if(output2 != null) {
                output2.destroy();
            }
            if(script != null) {
                script.destroy();
            }
            if(rs != null) {
                rs.destroy();
            }
        }

        return output;
    }

    /**
     * Decodes the full overlay for a filter type into a new bitmap that the caller must recycle.
     * Returns null for empty, "none" or unrecognized types.
     */
    private static Bitmap getFilterBackgroundBitmap(String filterType) {
        if(TextUtils.isEmpty(filterType)) {
            return null;
        } else {
            Context context = GoodLockApplication.getContext();
            Bitmap bitmap = null;
            if("gradation_black".equals(filterType)) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_001);
            } else if("circle_gradation_black".equals(filterType)) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_002);
            } else if("transparent_gray".equals(filterType)) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_011);
            } else if("transparent_deep_gray".equals(filterType)) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_012);
            } else if("gradation_red".equals(filterType)) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_003);
            } else if("change_to_purple".equals(filterType)) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_004);
            } else if("change_to_blue".equals(filterType)) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_005);
            } else if("center_heart".equals(filterType)) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_006);
            } else if("diagonal_light".equals(filterType)) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_007);
            } else if("center_rectangle_in_wood".equals(filterType)) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_008);
            } else if("forest".equals(filterType)) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_009);
            }

            return bitmap;
        }
    }

    /**
     * Runs the 25-pixel blur, the largest this code accepts, three times in a row for a stronger
     * blur than one pass gives. It returns the most blurred bitmap reached and recycles each
     * superseded intermediate. The target is never recycled, and it is returned itself when the
     * first pass fails.
     */
    private static Bitmap applyTripleBlur(Context context, Bitmap target) {
        Bitmap bitmap1 = getBlurBitmap(context, target, 25);

        if(bitmap1 == null) {
            return target;
        }

        Bitmap bitmap2 = getBlurBitmap(context, bitmap1, 25);
        if(bitmap2 == null) {
            return bitmap1;
        }

        bitmap1.recycle();
        bitmap1 = null;

        Bitmap bitmap3 = getBlurBitmap(context, bitmap2, 25);
        if(bitmap3 == null) {
            return bitmap2;
        }

        bitmap2.recycle();
        bitmap2 = null;

        return bitmap3;
    }

    /**
     * Random-mode counterpart of the apply pipeline. It never touches WallpaperManager, and it
     * writes time-stamped files under random/select so earlier random entries keep their own
     * images. It returns {combined path or the original URL, blur path or null}, and like the
     * other pipeline it blocks on Glide.
     */
    public static String[] createRandomWallpaperAppliedFilterAndApplyHomescreen(Context context, WallpaperDBData wallpaperDBData, String filterType) {
        String[] wallpaperArr = new String[2];
        Bitmap objBitmap = null;

        String imgUrl = wallpaperDBData.getWallpaperImgUri();

        FutureTarget<Bitmap>  futureTarget =Glide.with(context).asBitmap()
                .load(imgUrl)
                .error(R.drawable.icon_default)
                .submit();

        try {
            objBitmap = futureTarget.get();
        } catch (Exception e) {
            objBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon_default);
        }

        Bitmap combinedBitmap;
        // objBitmap 은 필터가 적용된 경우에만 별도 비트맵으로 합성되어 해제 대상이 됨
        boolean isCombined;

        // With no overlay, the source bitmap is used directly and isCombined stays false, so the
        // finally block never recycles objBitmap.
        Bitmap filterBitmap = getFilterBackgroundBitmap(filterType);
        if(filterBitmap == null) {
            combinedBitmap = objBitmap;
            isCombined = false;
        } else {
            combinedBitmap = BitmapUtils.getCombineBitmap(objBitmap, filterBitmap, 0);
            isCombined = true;
        }

        // One timestamp names both outputs, for example combined_wallpaper_<millis>.jpg and
        // blur_wallpaper_<millis>.jpg, which pairs them.
        long currentTime = Calendar.getInstance().getTimeInMillis();

        String filePath;

        filePath = String.format(getWallpaperDirPath("random") + "/select/" +
                "combined_wallpaper_%d.jpg", currentTime);
        // On a failed write, the original URL is returned and the pipeline continues with
        // objBitmap, so ownership returns to the not-combined case.
        if(BitmapUtils.saveBitmapInFile(combinedBitmap, filePath)) {
            wallpaperArr[0] = filePath;
        } else {
            wallpaperArr[0] = imgUrl;
            if(isCombined && combinedBitmap != null) {
                combinedBitmap.recycle();
            }
            combinedBitmap = objBitmap;
            isCombined = false;
        }

        // The downloaded source is copied to local storage and saved on the record only when
        // imgUrl passes Utils.isValidUrl.
        if(Utils.isValidUrl(imgUrl)) {
            saveBitmapToWallpaperData(wallpaperDBData, objBitmap);
        }

        if(filterBitmap != null) {
            filterBitmap.recycle();
            filterBitmap = null;
        }

        Bitmap blurBitmap = applyTripleBlur(context, combinedBitmap);

        try {
            if(blurBitmap != null)  {
                String blurFilePath;
                blurFilePath = String.format(getWallpaperDirPath("random") + "/select/" +
                        "blur_wallpaper_%d.jpg", currentTime);
                if(BitmapUtils.saveBitmapInFile(blurBitmap, blurFilePath)) {
                    wallpaperArr[1] = blurFilePath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(isCombined && combinedBitmap != null) {
                combinedBitmap.recycle();
                combinedBitmap = null;
            }

            if(blurBitmap != null) {
                blurBitmap.recycle();
                blurBitmap = null;
            }
        }

        return wallpaperArr;
    }
    
    /**
     * Writes the bitmap to a new temp file under my_wallpaper. Only if the write succeeds are the
     * record's local path and update time set and the record written back through the wallpaper DB
     * connector.
     */
    private static void saveBitmapToWallpaperData(WallpaperDBData wallpaperDBData, Bitmap bitmap) {
        File file = createMyWallpaperTempFile();

        if(BitmapUtils.saveBitmapInFile(bitmap, file)) {
            long createTime = Calendar.getInstance().getTimeInMillis();
            wallpaperDBData.setWallpaperImgPath(file.getAbsolutePath());
            wallpaperDBData.setUpdateTime(createTime);
            DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().updateItem(wallpaperDBData);
        }
    }
    
    /**
     * Ensures the my_wallpaper directory exists, then creates a uniquely named JPEG there.
     * createTempFile adds its own random part after the prefix, giving for example
     * myWallpaper_<member>_<millis><random>.jpg. Any I/O failure returns null.
     */
    private static File createMyWallpaperTempFile() {
        try {
            final String myWallpaperDir = WallpaperUtils.getWallpaperDirPath("my_wallpaper");

            File file = new File(myWallpaperDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            long createTime = Calendar.getInstance().getTimeInMillis();
            final String fileName = "myWallpaper_" + AppDataMgr.getInstance().getLoginMemberId() + "_" + createTime;

            file = File.createTempFile(fileName, ".jpg", file);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a new empty list only while no category has ever been stored. After that, a category
     * that was never stored gives HashMap.get's null, and a stored one gives the cached clone
     * itself.
     */
    public static ArrayList<StoreWallpaper> getStoreWallpaperDataByCategory(String categoryType) {
        if(storeWallpaperCategoryMap == null) {
            return new ArrayList<>();
        }

        return storeWallpaperCategoryMap.get(categoryType);
    }

    /**
     * The map is created lazily on first store. A shallow clone is kept, so the caller's later
     * changes to its own list do not reach the cache, although the StoreWallpaper objects are
     * shared.
     */
    public static void setStoreWallpaperDataByCategory(String categoryType, ArrayList<StoreWallpaper> storeWallpaperList) {

        if(storeWallpaperCategoryMap == null) {
            storeWallpaperCategoryMap = new HashMap<>();
        }

        storeWallpaperCategoryMap.put(categoryType, (ArrayList<StoreWallpaper>) storeWallpaperList.clone());
    }

    /**
     * Returns ["time"] normally and ["time", "pop"] in dev mode; the loop index selects which
     * category each pass adds. A locale of "ko" gives Korean labels, and any other value,
     * including null after Utils.getString, gives "Latest"/"Top".
     */
    public static ArrayList<StoreCategory> getDefaultCategory(String locale) {
        final boolean isDevEnv = AppDataMgr.getInstance().isDevMode();

        final int CATEGORY_LEN = 1;
        int totalCount = CATEGORY_LEN;
        int index = 0;
        StoreCategory data;

        if(isDevEnv) {
            ++totalCount;
        }

        ArrayList<StoreCategory> list = new ArrayList<>();

        while(index < totalCount) {

            if(index == 0) {
                data = new StoreCategory(DEFAULT_CATEGORY_ID_TIME, Utils.getString(locale).equals("ko") ? "시간순" : "Latest");
                list.add(data);
            }

            if(index == 1) {
                data = new StoreCategory(DEFAULT_CATEGORY_ID_POP, Utils.getString(locale).equals("ko") ? "인기" : "Top");
                list.add(data);
            }

            ++index;
        }
        return list;
    }

    /**
     * Converts server categories into StoreCategory items in the same order, using the Korean name
     * for locale "ko" and the English name otherwise. A null or empty input returns an empty list.
     */
    public static ArrayList<StoreCategory> getWallpaperCategory(ArrayList<StoreWallpaperListRequest.Category> categoryList, String locale){

        ArrayList<StoreCategory> resultCategory = new ArrayList<>();
        if(!Utils.isEmpty(categoryList)) {
            for (StoreWallpaperListRequest.Category category : categoryList) {
                resultCategory.add(new StoreCategory(category.getCategoryId(), Utils.getString(locale).equals("ko") ?
                                category.getCategoryNameKr() : category.getCategoryNameEn()));
            }
        }
        return resultCategory;
    }

    /**
     * Fixed set of eight hashtag categories with ids 1 to 8, built anew on every call.
     */
    public static ArrayList<WallpaperCategory> getWallpaperCategory() {

        ArrayList<WallpaperCategory> categoryList = new ArrayList<WallpaperCategory>();

        WallpaperCategory category = new WallpaperCategory(1, "#시간순");
        categoryList.add(category);

        category = new WallpaperCategory(2, "#인기");
        categoryList.add(category);

        category = new WallpaperCategory(3, "#추천");
        categoryList.add(category);

        category = new WallpaperCategory(4, "#그래픽");
        categoryList.add(category);

        category = new WallpaperCategory(5, "#물건");
        categoryList.add(category);

        category = new WallpaperCategory(6, "#생활");
        categoryList.add(category);

        category = new WallpaperCategory(7, "#자연");
        categoryList.add(category);

        category = new WallpaperCategory(8, "#사람");
        categoryList.add(category);

        return categoryList;
    }

    /**
     * Builds eight sample store entries with ids 1 to 8. Each gets a numbered image URL, a
     * download count drawn from 50 to 1000, a file size drawn from 1 MiB to 3 MiB via
     * Utils.getRandomNum, and a price of 0.
     */
    public static ArrayList<StoreWallpaper> getWallpaperDataList(){

        ArrayList<StoreWallpaper> datalist = new ArrayList<StoreWallpaper>();

        for(int i=0; i < 8; i++) {

            StoreWallpaper data = new StoreWallpaper();
            data.setId(i+1);
            String url = String.format("http://wallpaper.example:8200/goodlock/upload/wallpaper/wallpaper_%d.jpg", (i + 1));
            data.setWallpaperUrl(url);
            data.setDownCount(Utils.getRandomNum(50, 1000));
            data.setFileSize(Utils.getRandomNum(1024 * 1024, 1024 * 3 * 1024));
            data.setPrice(0);

            datalist.add(data);
        }

        return datalist;
    }




    /**
     * The choice follows isDevServer, not isDevMode, which getDefaultCategory uses.
     */
    public static long getDefaultWallpaperId() {
        long defaultWallpaperId;
        if(AppDataMgr.getInstance().isDevServer()) {
            defaultWallpaperId = DEFAULT_DEV_WALLPAPER_ID;
        } else {
            defaultWallpaperId = DEFAULT_WALLPAPER_ID;
        }
        return defaultWallpaperId;
    }

    /**
     * Sorts WallpaperDBData newest first by createTime; for example, createTime 200 against 100
     * returns -1, so 200 comes first. Equal times, or a null on either side, compare as 0 and keep
     * their relative order in a stable sort.
     */
    public static Comparator getWallpaperComparator() {
        return new Comparator<WallpaperDBData>() {
            @Override
            public int compare(WallpaperDBData wallpaperDBData1, WallpaperDBData wallpaperDBData2) {
                if(wallpaperDBData1 != null && wallpaperDBData2 != null) {
                    if (wallpaperDBData1.getCreateTime() > wallpaperDBData2.getCreateTime()) {
                        return -1;
                    } else if (wallpaperDBData1.getCreateTime() < wallpaperDBData2.getCreateTime()) {
                        return 1;
                    }
                }
                return 0;
            }
        };
    }
}
