/*
 * Static helpers that build, save, blur and show wallpapers for the lock screen and the home
 * screen. The two create...AppliedFilter... methods load a background through ImageLoader and lay
 * a filter drawable over it, chosen by tag through loadFilterBitmap. They save the result, blur it
 * three times through getBlurBitmap, save that too and return both paths; the my_wallpaper variant
 * can also set the system wallpaper. setWallpaperImg fills up to three ImageViews (image, blurred
 * image, filter overlay) from one of three sources: the applied wallpaper recorded in AppDataMgr,
 * photo paths kept in SharedpreferenceUtils, or default drawable resources. The remaining helpers
 * map filter tags and positions to resource ids, build fixed filter and category lists, sort
 * wallpaper records and derive file names and directories.
 */
package com.melralia.goodlock.store;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import androidx.core.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.FilterInfo;
import com.melralia.goodlock.data.RandomWallpaperData;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.data.WallpaperFactory;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.db.RandomWallpaperDBConnector;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BitmapUtils;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class WallpaperUtils {
	
	/**
	 * Tag passed to every Logger call in this class.
	 */
	private static final String loggerTag = "WallpaperUtils";
	
	/**
	 * 반복해서 Blur 처리된 비트맵앱 생성
	 */
	private static Bitmap blurBitmapRepeatedly(Context context, Bitmap bitmap) {
		// 25f is the largest radius getBlurBitmap accepts, so a stronger blur is reached by
		// running three passes at that radius, each on the previous result.
		float blurAmount = 25f;
		
		// If the first pass returns null (old OS, null input), the caller's own bitmap comes back,
		// so the result may be the same object that was passed in.
		Bitmap blurBitmap = getBlurBitmap(context, bitmap, blurAmount);
		if (blurBitmap == null) {
			return bitmap;
		}
				
		Bitmap blurBitmap2 = getBlurBitmap(context, blurBitmap, blurAmount);
		if (blurBitmap2 == null) {
			return blurBitmap;
		}
		
		// Each intermediate is recycled only after the next pass has succeeded, so whichever
		// bitmap is returned is still usable; the caller's input bitmap is never recycled here.
		blurBitmap.recycle();
		
		Bitmap blurBitmap3 = getBlurBitmap(context, blurBitmap2, blurAmount);
		if (blurBitmap3 == null) {
			return blurBitmap2;
		}
		
		blurBitmap2.recycle();
		
		return blurBitmap3;
	}
	
	/**
	 * Decodes the full-size effect drawable for one of ten filter tags, using the application
	 * context. It uses the same tag-to-resource table as getFilterImgResId and getFilterList, so
	 * all three must change together. An empty or unknown tag gives null, which the create methods
	 * treat as "no filter".
	 */
	private static Bitmap loadFilterBitmap(String tag) {
		
		if (TextUtils.isEmpty(tag)) {
			return null;
		}
		
		Context context = GoodLockApplication.getContext();
		Bitmap filterBitmap = null;
		if ("gradation_black".equals(tag)) {
			filterBitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_001);
		}
		else if ("circle_gradation_black".equals(tag)) {
			filterBitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_002);
		} 
		else if ("gradation_red".equals(tag)) {
			filterBitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_003);
		} 
		else if ("change_to_purple".equals(tag)) {
			filterBitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_004);
		} 
		else if ("change_to_blue".equals(tag)) {
			filterBitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_005);
		} 
		else if ("center_heart".equals(tag)) {
			filterBitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_006);
		} 
		else if ("diagonal_light".equals(tag)) {
			filterBitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_007);
		} 
		else if ("center_rectangle_in_wood".equals(tag)) {
			filterBitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_008);
		} 
		else if ("forest".equals(tag)) {
			filterBitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_009);
		} 
		else if ("circle_gradation_black_rain".equals(tag)) {
			filterBitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_eff_010);
		}
		
		return filterBitmap;
	}
	
	
	/**
	 * Shows the wallpaper named by AppDataMgr's applied type: for "random" a randomly picked
	 * stored random wallpaper, otherwise the first my-photo slot kept in preferences. Any of the
	 * three views may be null and is then skipped.
	 */
	private static void applyAppliedWallpaperImages(Context context, ImageView basicWallpaperImgV, ImageView basicWallpaperBlurImgV, ImageView basicWallpaperFilterImgV){
		Logger.d(loggerTag, "xyz setWallpaperImgV2()");
		
		String filterType = null;
		String bgFilePath = null;
		String bgBlurFilePath = null;
		
		String appliedWallpaperType = AppDataMgr.getInstance().getAppliedWallpaperType();
		if ("random".equals(appliedWallpaperType)) {
			
			RandomWallpaperDBConnector randomWallpaperDBConnector = DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector();
			ArrayList<RandomWallpaperData> randomWallpaperDataList = randomWallpaperDBConnector.getItems(AppDataMgr.getInstance().getLoginMemberId(), false);
			
			RandomWallpaperData wallpaperData = null;
			if (!Utils.isEmpty(randomWallpaperDataList)) {
				
				// The bounds 0 and size - 1 are the first and last valid list index; with three
				// stored entries the pick is among indexes 0, 1 and 2.
				int randomNum = Utils.getRandomNum(0, randomWallpaperDataList.size() - 1);
				wallpaperData = randomWallpaperDataList.get(randomNum);
			}
			
			// With no stored random wallpapers for the member, the method returns before touching
			// any view, so the views keep whatever they showed.
			if (wallpaperData == null) {
				return;
			}
			
			filterType = wallpaperData.getFilter();
			bgFilePath = wallpaperData.getImagePath();
			bgBlurFilePath = wallpaperData.getBlurImagePath();

			// The chosen entry is stored in AppDataMgr and its display is recorded; the last
			// argument is true only when the list held a single entry.
			AppDataMgr.getInstance().setRandomWallpaperData(wallpaperData);
			LockScreenUtil.getInstance().startSaveRandomWallpaperShown(context, wallpaperData, randomWallpaperDataList.size() == 1 ? true : false);
		}
		else {
			// This reads the unnumbered my_photo keys only; setWallpaperImg also reads the
			// numbered slots 2 to 4.
			filterType = SharedpreferenceUtils.getInstance().getStringValue("my_photo_filter_type");
			bgFilePath = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file");
			bgBlurFilePath = SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file");
		}
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
		
		if (!TextUtils.isEmpty(bgFilePath)&& bgFilePath.startsWith("file://")) {
			bgFilePath = bgFilePath.replace("file://", "");
		}
		
		if (basicWallpaperImgV != null) {
			ImageLoader.getInstance().displayImage(Uri.fromFile( new File(bgFilePath)).toString(), basicWallpaperImgV, options);
		}
				
		
		if (basicWallpaperBlurImgV != null) {
			ImageLoader.getInstance().displayImage(Uri.fromFile( new File(bgBlurFilePath)).toString(), basicWallpaperBlurImgV, options);
		}

		if (basicWallpaperFilterImgV != null) {
			// getMyPhotoBgResId expects my_photo_typeN values; a random wallpaper tag such as
			// "gradation_black" falls through to filter_type1_bg, and an empty tag gives 0, which
			// clears the view's background.
			basicWallpaperFilterImgV.setBackgroundResource(getMyPhotoBgResId(filterType));
		}
	}
	
	
	
	/**
	 * Sets the system wallpaper. With isBasicBg it uses basicBgFilePath unchanged. Otherwise it
	 * uses randomBgFilePath with the filter overlay from getFilterBgResId drawn over it. A missing
	 * file leaves the wallpaper unchanged, and any exception is printed, not thrown.
	 */
	public static void applyHomeScreen(Context context, String basicBgFilePath, String randomBgFilePath, String filterType, boolean isBasicBg) {
		
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        
		int[] displayInfo = Utils.getDisplayInfo(context);
		// The size hint comes from the first two entries of Utils.getDisplayInfo.
		wallpaperManager.suggestDesiredDimensions(displayInfo[0], displayInfo[1]);
        
        ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
        
		
		try {
			// isBasicBg true : 기본 사진, false 내사진
			if (isBasicBg) {
				File file = new File(basicBgFilePath);
				if (file.exists()) {
					String filePath = Uri.fromFile(file).toString();
					Bitmap bitmap = imageLoader.loadImageSync(filePath, options);
					wallpaperManager.setBitmap(bitmap);
				}
			}
			else {

				File file = new File(randomBgFilePath);
				if (file.exists()) {
					
					String filePath = Uri.fromFile(file).toString();
					Bitmap bitmap = imageLoader.loadImageSync(filePath, options);
					
					int bgResId = getFilterBgResId(filterType);
					Drawable bgDrawable;
					// Context.getDrawable(int) exists only from API 21, so older versions go
					// through ResourcesCompat with a null theme.
					if (Build.VERSION.SDK_INT >= 21) {
						bgDrawable = context.getDrawable(bgResId);
					}
					else {
						bgDrawable = ResourcesCompat.getDrawable(context.getResources(), bgResId, null);
					}
					
					// The overlay is drawn into a transparent ARGB_8888 bitmap of the photo's
					// exact size, so getCombineBitmap gets two layers of equal dimensions with the
					// drawable stretched to fit.
					Bitmap filterBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(filterBitmap);
					bgDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					bgDrawable.draw(canvas);
					
					Bitmap combineBitmap = BitmapUtils.getCombineBitmap(bitmap, filterBitmap, 0);
					wallpaperManager.setBitmap(combineBitmap);
						
						
					
					// Both temporary bitmaps are recycled only after setBitmap has returned.
					if (filterBitmap != null) {
						filterBitmap.recycle();
						filterBitmap = null;
					}		
					
					if (combineBitmap != null) {
						combineBitmap.recycle();
						combineBitmap = null;
					}	
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks the overlay drawn over the home-screen wallpaper. Only "circle_gradation_black"
	 * (type2) and "gradation_red" (type4) differ; "none", every other tag, empty and null all give
	 * filter_type1_bg, so the initial -1 is never returned.
	 */
	private static int getFilterBgResId(String filterType) {

		int resId = -1;
		if (!TextUtils.isEmpty(filterType)) {
			if (filterType.equals("none")) {
				resId = R.drawable.filter_type1_bg;
			} 
			else if (filterType.equals("gradation_black")) {
				resId = R.drawable.filter_type1_bg;
			} 
			else if (filterType.equals("circle_gradation_black")){
				resId = R.drawable.filter_type2_bg;
			}
			else if (filterType.equals("gradation_red")) {
				resId = R.drawable.filter_type4_bg;
			}
			else {
				resId = R.drawable.filter_type1_bg;
			}
		}
		else {
			resId = R.drawable.filter_type1_bg;
		}
		
		return resId;
	}	
	
	/**
	 * True only when both the type string and the id match the wallpaper AppDataMgr marks as
	 * applied; the comparator uses it to put that wallpaper first.
	 */
	private static boolean isAppliedWallpaper(WallpaperDBData wallpaperDBData) {
		
		if (wallpaperDBData.getType().equals(AppDataMgr.getInstance().getAppliedWallpaperType()) 
				&& wallpaperDBData.getWallpaperId() == AppDataMgr.getInstance().getAppliedWallpaperId()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * In dev mode the result is always filter_type1_bg. Otherwise null or empty gives 0 (no
	 * background), my_photo_type1 to my_photo_type4 give filter_type1_bg to filter_type4_bg, and
	 * any other value gives filter_type1_bg.
	 */
	private static int getMyPhotoBgResId(String filterType) {
		
		if (AppDataMgr.getInstance().isDevMode()) {
			return R.drawable.filter_type1_bg;
		}

		if (filterType == null || filterType.isEmpty()) {
			return 0; 
		}
		
		if (filterType.equals("my_photo_type1")) {
			return R.drawable.filter_type1_bg;
		}
		else if (filterType.equals("my_photo_type2")) {
			return R.drawable.filter_type2_bg;
		}
		else if (filterType.equals("my_photo_type3")) {
			return R.drawable.filter_type3_bg;
		}
		else if (filterType.equals("my_photo_type4")) {
			return R.drawable.filter_type4_bg;
		}
		
		return R.drawable.filter_type1_bg;
	}

	
	/**
	 * Keeps the WallpaperDBData elements of a raw list whose type equals wallpaperType, in their
	 * original order, and skips elements of other classes. An empty list or type gives null rather
	 * than an empty list, while a list with no matches gives an empty list.
	 */
	public static ArrayList<WallpaperDBData> changeToWallpaperDataList(ArrayList dbModelList, String wallpaperType) {

		if (Utils.isEmpty(dbModelList) || TextUtils.isEmpty(wallpaperType)) {
			return null;
		}

		ArrayList<WallpaperDBData> filterDataList = new ArrayList<WallpaperDBData>();
		for(Object dbModel: dbModelList) {
			if (dbModel instanceof WallpaperDBData) {
				WallpaperDBData data = (WallpaperDBData)dbModel;
				if (wallpaperType.equals(data.getType())) {
					filterDataList.add(data);
				}
			}
		}

		return filterDataList;
	}

	/**
	 * Returns {combined path, blur path}. Index 0 is the saved filtered image, or bgFilePath
	 * itself when saving fails; index 1 is null when blurring or saving the blur fails. It never
	 * calls WallpaperManager.
	 */
	public static String[] createRandomWallpaperAppliedFilterAndApplyHomescreen(Context context, String bgFilePath, String filterType) {

        String[] combineBgPathList = new String[2];

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // bgFilePath is passed unchanged to ImageLoader, so it must be a URI string ImageLoader
        // accepts, while index 0 may echo it back as is.
        Bitmap bgBitmap = ImageLoader.getInstance().loadImageSync(bgFilePath, options);

        //-----------------------------------------------------------------------------------
        // create filter bitmap
        // draw filer bitmap
        // combine to background bitmap
        // ----------------------------------------------------------------------------------
        Bitmap filterBitmap = loadFilterBitmap(filterType);
        Bitmap combineBitmap = null;
        boolean isCombined = false;
        // Without a filter, combineBitmap is the loaded bitmap itself; isCombined stays false so
        // the finally block does not recycle a bitmap that ImageLoader produced.
        if (filterBitmap == null) {
            combineBitmap = bgBitmap;
        }
        else {
            combineBitmap = BitmapUtils.getCombineBitmap(bgBitmap, filterBitmap, 0);
            isCombined = true;
        }

        // The millisecond timestamp makes each saved pair unique per call, e.g. 12345 gives
        // combined_wallpaper_12345.jpg and blur_wallpaper_12345.jpg under random/select.
        String date = String.format("%d", Calendar.getInstance().getTimeInMillis());

        // save combine bitmap
        String saveBitmapPath = String.format(getWallpaperDirPath("random") + "/select" + "/combined_wallpaper_%s.jpg", date);
        boolean isSaveSuccess = BitmapUtils.saveBitmapInFile(context, combineBitmap, saveBitmapPath);
        // After a successful save the blur is made from the filtered image. After a failed save
        // bgBitmap stays the unfiltered background, matching index 0, which then points at the
        // original file.
        if (isSaveSuccess) {
            combineBgPathList[0] = saveBitmapPath;
            // continue with the saved combined bitmap
            bgBitmap = combineBitmap;
        }
        else {
            combineBgPathList[0] = bgFilePath;

        }

        // The filter layer is no longer needed once merged, so it is recycled before the blur.
        if (filterBitmap != null) {
            filterBitmap.recycle();
            filterBitmap = null;
        }


        // ----------------------------------------------------------------------------------
        // create blur bitmap
        // ----------------------------------------------------------------------------------
        Bitmap blurBitmap = blurBitmapRepeatedly(context, bgBitmap);


        // The blur comes from blurBitmapRepeatedly on whichever bitmap was chosen above; its save
        // shares the timestamp so both files of one call pair up by name.
        try {
            if (blurBitmap != null) {

                saveBitmapPath = String.format(getWallpaperDirPath("random") + "/select" + "/blur_wallpaper_%s.jpg", date);
                isSaveSuccess = BitmapUtils.saveBitmapInFile(context, blurBitmap, saveBitmapPath);
                if (isSaveSuccess) {
                    combineBgPathList[1] =  saveBitmapPath;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            // combineBitmap is recycled only when it was built here. Otherwise it is the bitmap
            // from ImageLoader, which may also hold it in its memory cache.
            if (isCombined && combineBitmap != null) {
                combineBitmap.recycle();
                combineBitmap = null;
            }
            // Only the saved files outlive this call; the blurred bitmap is recycled whether or
            // not its save worked.
            if (blurBitmap != null) {
                blurBitmap.recycle();
                blurBitmap = null;
            }
        }

        return combineBgPathList;
    }
	
	/**
	 * Same as the five-argument form with applyOriginal false, so when applied the home screen
	 * gets the blurred image with its overlay.
	 */
	public static String[] createWallpaperAppliedFilterAndApplyHomescreen(Context context, String bgFilePath, String filterType, boolean isApply) {
		return createWallpaperAppliedFilterAndApplyHomescreen(context, bgFilePath, filterType, isApply, false); 
	}
	
	/**
	 * Same load, filter, save and blur steps as the random variant, but written to fixed names
	 * under my_wallpaper/select, so each call overwrites the previous pair. With isApply it also
	 * sets the system wallpaper; the return array has the same meaning, index 0 falling back to
	 * bgFilePath and index 1 possibly null.
	 */
	public static String[] createWallpaperAppliedFilterAndApplyHomescreen(Context context, String bgFilePath, String filterType, boolean isApply, boolean applyOriginal) {
		
		String[] combineBgPathList = new String[2];
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		
		Bitmap bgBitmap = ImageLoader.getInstance().loadImageSync(bgFilePath, options);
		
		//-----------------------------------------------------------------------------------
		// create filter bitmap
		// draw filer bitmap
		// combine to background bitmap
		// ----------------------------------------------------------------------------------	
		Bitmap filterBitmap = loadFilterBitmap(filterType);		
		Bitmap combineBitmap = null;
		boolean isCombined = false;
		if (filterBitmap == null) {
			combineBitmap = bgBitmap;
		}
		else {
			combineBitmap = BitmapUtils.getCombineBitmap(bgBitmap, filterBitmap, 0);
			isCombined = true;
		}

		// save combine bitmap
		String saveBitmapPath = getWallpaperDirPath("my_wallpaper") + "/select" + "/combined_wallpaper.jpg";
		boolean isSaveSuccess = BitmapUtils.saveBitmapInFile(context, combineBitmap, saveBitmapPath);
		if (isSaveSuccess) {
			combineBgPathList[0] = saveBitmapPath;
			// continue with the saved combined bitmap
			bgBitmap = combineBitmap;
		}
		else {
			combineBgPathList[0] = bgFilePath;
		}
		
		if (filterBitmap != null) {
			filterBitmap.recycle();
			filterBitmap = null;
		}
		

		// ----------------------------------------------------------------------------------
		// create blur bitmap
		// ----------------------------------------------------------------------------------
		Bitmap blurBitmap = blurBitmapRepeatedly(context, bgBitmap);
		

		try {
			if (blurBitmap != null) {
				
				saveBitmapPath = getWallpaperDirPath("my_wallpaper") + "/select" + "/blur_wallpaper.jpg";
				isSaveSuccess = BitmapUtils.saveBitmapInFile(context, blurBitmap, saveBitmapPath);
				if (isSaveSuccess) {
					combineBgPathList[1] =  saveBitmapPath;
				}	
			}
			
			
			if (isApply) {
				
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
		        
				int[] displayInfo = Utils.getDisplayInfo(context);
				wallpaperManager.suggestDesiredDimensions(displayInfo[0], displayInfo[1]);
				// applyOriginal sets bgBitmap, which is the filtered image when its save succeeded
				// and the plain loaded background otherwise.
				if (applyOriginal) {
					wallpaperManager.setBitmap(bgBitmap);
				}
				else {
					// Otherwise the wallpaper is the blurred image with the getFilterBgResId
					// overlay drawn at the blur bitmap's size and merged on top.
					int bgResId = getFilterBgResId(filterType);
					Drawable bgDrawable;
					if (Build.VERSION.SDK_INT >= 21) {
						bgDrawable = context.getDrawable(bgResId);
					}
					else {
						bgDrawable = ResourcesCompat.getDrawable(context.getResources(), bgResId, null);
					}
					
					Bitmap filterBitmap2 = Bitmap.createBitmap(blurBitmap.getWidth(), blurBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(filterBitmap2);
					bgDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					bgDrawable.draw(canvas);
					
					Bitmap combineBitmap2 = BitmapUtils.getCombineBitmap(blurBitmap, filterBitmap2, 0);
					wallpaperManager.setBitmap(combineBitmap2);
					
					if (filterBitmap2 != null) {
						filterBitmap2.recycle();
						filterBitmap2 = null;
					}
					
					if (combineBitmap2 != null) {
						combineBitmap2.recycle();
						combineBitmap2 = null;
					}
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			// This finally block runs after setBitmap, so the bitmaps passed to WallpaperManager
			// are recycled only once it has returned.
			if (isCombined && combineBitmap != null) {
				combineBitmap.recycle();
				combineBitmap = null;
			}
			if (blurBitmap != null) {
				blurBitmap.recycle();
				blurBitmap = null;
			}
		}
		
		
		return combineBgPathList;
	}
	
	/**
	 * Returns a new blurred copy and leaves image untouched. It gives null when OSVersion reports
	 * a release before Jelly Bean, when image is null, or when radius is negative or above 25, the
	 * upper limit of ScriptIntrinsicBlur.
	 */
	public static Bitmap getBlurBitmap(Context context, Bitmap image, float radius) {
		if (!OSVersion.isAfterJellyBean() || image == null || radius < 0) {
			return null;
		}
		
		if (radius > 25f) {
			return null;
		}
		
		// A mutable copy with the same config is the target, so the blurred pixels can be written
		// back without changing the caller's bitmap.
		Bitmap targetBitmap = image.copy(image.getConfig(), true);
		
		RenderScript renderScript = RenderScript.create(context);
		Allocation input = Allocation.createFromBitmap(renderScript, targetBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(renderScript, input.getType());
        
        // U8_4 is four 8-bit channels per pixel, the layout of an ARGB_8888 bitmap.
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blur.setRadius(radius);
        blur.setInput(input);
        blur.forEach(output);
        
        // copyTo overwrites targetBitmap's pixels with the blurred output; the allocations and the
        // RenderScript context are then destroyed, so every call creates and frees its own
        // context.
        output.copyTo(targetBitmap);
        
        input.destroy();
        output.destroy();
        blur.destroy();
        renderScript.destroy();

		return targetBitmap;
	}	
	
	/**
	 * Same tag table as loadFilterBitmap but returns the resource id instead of decoding it; empty
	 * or unknown tags give 0.
	 */
	public static int getFilterImgResId(String filterTag) {		
		
		if (TextUtils.isEmpty(filterTag)) {
			return 0;
		}
		
		int resId = 0;
		if ("gradation_black".equals(filterTag)) {
			resId =  R.drawable.bg_eff_001;
		}
		else if ("circle_gradation_black".equals(filterTag)) {
			resId = R.drawable.bg_eff_002;
		} 
		else if ("gradation_red".equals(filterTag)) {
			resId = R.drawable.bg_eff_003;
		} 
		else if ("change_to_purple".equals(filterTag)) {
			resId = R.drawable.bg_eff_004;
		} 
		else if ("change_to_blue".equals(filterTag)) {
			resId = R.drawable.bg_eff_005;
		} 
		else if ("center_heart".equals(filterTag)) {
			resId = R.drawable.bg_eff_006;
		} 
		else if ("diagonal_light".equals(filterTag)) {
			resId = R.drawable.bg_eff_007;
		} 
		else if ("center_rectangle_in_wood".equals(filterTag)) {
			resId = R.drawable.bg_eff_008;
		}
		else if ("forest".equals(filterTag)) {
			resId = R.drawable.bg_eff_009;
		}
		else if ("circle_gradation_black_rain".equals(filterTag)) {
			resId = R.drawable.bg_eff_010;
		}
		
		return resId;
	}

	/**
	 * Builds the ten filters in a fixed order, each pairing a tag with its full effect drawable
	 * and its thumbnail; the tags must match those accepted by loadFilterBitmap and
	 * getFilterImgResId.
	 */
	public static ArrayList<FilterInfo> getFilterList(){
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		
		FilterInfo filterData = new FilterInfo("gradation_black", R.drawable.bg_eff_001, R.drawable.bg_eff_thu_001);
		filterList.add(filterData);
		filterData = new FilterInfo("circle_gradation_black", R.drawable.bg_eff_002, R.drawable.bg_eff_thu_002);
		filterList.add(filterData);
		filterData = new FilterInfo("gradation_red", R.drawable.bg_eff_003, R.drawable.bg_eff_thu_003);
		filterList.add(filterData);
		filterData = new FilterInfo("change_to_purple", R.drawable.bg_eff_004, R.drawable.bg_eff_thu_004);
		filterList.add(filterData);
		filterData = new FilterInfo("change_to_blue", R.drawable.bg_eff_005, R.drawable.bg_eff_thu_005);
		filterList.add(filterData);
		filterData = new FilterInfo("center_heart", R.drawable.bg_eff_006, R.drawable.bg_eff_thu_006);
		filterList.add(filterData);
		filterData = new FilterInfo("diagonal_light", R.drawable.bg_eff_007, R.drawable.bg_eff_thu_007);
		filterList.add(filterData);
		filterData = new FilterInfo("center_rectangle_in_wood", R.drawable.bg_eff_008, R.drawable.bg_eff_thu_008);
		filterList.add(filterData);
		filterData = new FilterInfo("forest", R.drawable.bg_eff_009, R.drawable.bg_eff_thu_009);
		filterList.add(filterData);
		filterData = new FilterInfo("circle_gradation_black_rain", R.drawable.bg_eff_010, R.drawable.bg_eff_thu_010);
		filterList.add(filterData);
		
		return filterList;
	}
	
	/**
	 * Maps a selection position to a filter tag: 1, 2 and 3 give the three tags shown, and every
	 * other position, including 0 and negatives, gives "none".
	 */
	public static String getFilterType(int position) {
		
		String filterType = "none";
		
		if (position == 1) {  // 그라데이션
			filterType = "gradation_black";
		}
		else if (position == 2) { // 원형그라데이션
			filterType = "circle_gradation_black";
		}
		else if (position == 3) {  // 그라데이션 레드
			filterType = "gradation_red";
		}
		
		return filterType;
	}
	
	/**
	 * Builds eight categories with ids 1 to 8 and fixed display labels, in that order.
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
	 * Sorts the applied wallpaper ahead of the rest, then newer createTime ahead of older. E.g.
	 * applied A created at 10 and unapplied B at 20 give A, B; with neither applied, B (20) comes
	 * before A (10). A null element compares equal to anything.
	 */
	public static Comparator getWallpaperComparator(){

		Comparator comparator = new Comparator<WallpaperDBData>() {

			@Override
			public int compare(WallpaperDBData wallpaperDBData1, WallpaperDBData wallpaperDBData2) {

				if (wallpaperDBData1 == null || wallpaperDBData2 == null) {
					return 0;
				}

				if (WallpaperUtils.isAppliedWallpaper(wallpaperDBData1) && !WallpaperUtils.isAppliedWallpaper(wallpaperDBData2)) {
					return -1;
				}
				else if (!WallpaperUtils.isAppliedWallpaper(wallpaperDBData1) && WallpaperUtils.isAppliedWallpaper(wallpaperDBData2)) {
					return 1;
				}
				else {

					if (wallpaperDBData1.getCreateTime() > wallpaperDBData2.getCreateTime()) {
						return -1;
					}
					else if (wallpaperDBData1.getCreateTime() < wallpaperDBData2.getCreateTime()) {
						return 1;
					}
				}

				return 0;
			}

		};

		return comparator;
	}
	
	/**
	 * Builds eight sample StoreWallpaper entries with ids 1 to 8 and an image URL numbered by id.
	 * Download counts are random between 50 and 1000 and sizes random between 1 MiB and 3 MiB
	 * (1024 * 1024 bytes each), so values change every call; the price is always 0.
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
	 * Builds the path on external storage under Android/data/<package>/<category>, e.g. "random"
	 * or "my_wallpaper"; the directory is not created here.
	 */
	public static String getWallpaperDirPath(String category) {
		
		Context context = GoodLockApplication.getContext();
		String dirPath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/" + category;
		
		return dirPath;
	}
	
	
	/**
	 * Takes the last path segment and removes every ".zip" in it, e.g. "a/b/theme.zip" gives
	 * "theme". A path with no segments makes get(-1) throw, which is caught and printed, so the
	 * result is null.
	 */
	public static String getWallpaperFilename(String wallpaperPath) {
		String filename = null;
		
		try {
			
			Uri uri = Uri.parse(wallpaperPath);
			List<String> pathList = uri.getPathSegments();
			filename = pathList.get(pathList.size() - 1);
			filename = filename.replace(".zip", "");
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		return filename;
	}
	
	/**
	 * Like getWallpaperFilename but keeps the extension, e.g. "a/b/theme.zip" gives "theme.zip";
	 * null on any exception.
	 */
	public static String getWallpaperFilenameV2(String wallpaperPath) {
		String filename = null;
		
		try {
			
			Uri uri = Uri.parse(wallpaperPath);
			List<String> pathList = uri.getPathSegments();
			filename = pathList.get(pathList.size() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		return filename;
	}	
	
	/**
	 * Plain concatenation, so path must already be formed to follow the server URL directly.
	 */
	public static String getWallpaperImageUrl(String path) {		
		return NetworkConstants.getServerUrl() + path; 
	}
	
	/**
	 * Inserts "_2" before the last dot: "bg.jpg" gives "bg_2.jpg" and "a.b.png" gives "a.b_2.png".
	 * A name with no dot makes substring(0, -1) throw, so the result is null.
	 */
	public static String getWallpaperSubFilename(String filename) {
		String subFilename = null;
		try {
			int startIndex = filename.lastIndexOf(".");
			String subStr1 = filename.substring(0, startIndex);
			String subStr2 = filename.substring(startIndex);
			subFilename = subStr1 + "_2" +subStr2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return subFilename;
	}
	
	/**
	 * Chooses the source in priority order: a non-empty applied wallpaper type goes to
	 * applyAppliedWallpaperImages. Otherwise a non-empty sel_my_photo_type shows that photo slot's
	 * files. Otherwise default drawable resources are shown and the filter view is hidden.
	 */
	public static void setWallpaperImg(Context context, ImageView basicWallpaperImgV, ImageView basicWallpaperBlurImgV, ImageView basicWallpaperFilterImgV) {
				
		if (!TextUtils.isEmpty(AppDataMgr.getInstance().getAppliedWallpaperType())) {
			applyAppliedWallpaperImages(context, basicWallpaperImgV, basicWallpaperBlurImgV, basicWallpaperFilterImgV);
			return;
		}		
		
		// 기본 배경(패턴, 사물 ...)
		int resId = SharedpreferenceUtils.getInstance().getIntValue("default_bg_res_id");
		int blurResId = SharedpreferenceUtils.getInstance().getIntValue("default_bg_blur_res_id");
		String basicBgResName = SharedpreferenceUtils.getInstance().getStringValue("default_bg_res_id_name");
		String basicBlurBgResName = SharedpreferenceUtils.getInstance().getStringValue("default_bg_blur_res_id_name");
		
		String myPhotoType = SharedpreferenceUtils.getInstance().getStringValue("sel_my_photo_type");
		
		Logger.d(loggerTag, "basicBgResName: " + basicBgResName + " , basicBlurBgResName: " + basicBlurBgResName);
		if(myPhotoType != null && !myPhotoType.isEmpty()) {

			String myPhotFile = null;
			String myPhotBlurFile = null;
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.build();
			
			Logger.d(loggerTag, "my photo type: " + myPhotoType);
			// Each of the four photo types reads its own pair of file and blur keys; an
			// unrecognised type leaves both paths null.
			if(myPhotoType.equals("my_photo_type1")) {
				myPhotFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file");
				myPhotBlurFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file");
			}
			else if (myPhotoType.equals("my_photo_type2")) {
				myPhotFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file2");
				myPhotBlurFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file2");
			}
			else if (myPhotoType.equals("my_photo_type3")) {
				myPhotFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file3");
				myPhotBlurFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file3");
			}
			else if (myPhotoType.equals("my_photo_type4")) {
				myPhotFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file4");
				myPhotBlurFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file4");
			}

			Logger.d(loggerTag, "myPhotFile: " + myPhotFile + " , myPhotBlurFile: " + myPhotBlurFile);
			
			// These options, without a scale type, are the ones passed to ImageLoader below.
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();		
			
			if (basicWallpaperImgV != null) {
				ImageLoader.getInstance().displayImage(Uri.fromFile( new File(myPhotFile)).toString(), basicWallpaperImgV, options);
			}
			
			if (basicWallpaperBlurImgV != null) {
				ImageLoader.getInstance().displayImage(Uri.fromFile( new File(myPhotBlurFile)).toString(), basicWallpaperBlurImgV, options);
			}
			
			
			if (basicWallpaperFilterImgV != null) {
				// The overlay follows the selected photo type through getMyPhotoBgResId.
				basicWallpaperFilterImgV.setBackgroundResource(getMyPhotoBgResId(myPhotoType));
			}
		}
		else {
			// When a resource name is stored, ids are resolved from the saved names through
			// Utils.getResourceId rather than taken from the stored integer ids.
			if(basicBgResName != null && !basicBgResName.isEmpty()) {
				
				if (basicBgResName == null || basicBgResName.isEmpty() || basicBlurBgResName == null || basicBlurBgResName.isEmpty()) {
					resId = WallpaperFactory.getInstance().getDefaultBgResId();
					blurResId = WallpaperFactory.getInstance().getDefaultBgBlurResId();
					
					String resName = Utils.getResourceName(context, resId);
					String blurResName = Utils.getResourceName(context, blurResId);
					
					
					SharedpreferenceUtils.getInstance().setValue("default_bg_res_id_name", resName);
					SharedpreferenceUtils.getInstance().setValue("default_bg_blur_res_id_name", blurResName);
				}
				
				
				else {
					resId = Utils.getResourceId(context, basicBgResName);
					blurResId = Utils.getResourceId(context, basicBlurBgResName);
				}
			}
			else {
				// With no stored names, the stored ids are used unless either is -1; then the
				// factory defaults are used and their names saved, so the next call takes the
				// name-based branch.
				if (resId == -1 || blurResId == -1) {
					resId = WallpaperFactory.getInstance().getDefaultBgResId();
					blurResId = WallpaperFactory.getInstance().getDefaultBgBlurResId();
					
					String resName = Utils.getResourceName(context, resId);
					String blurResName = Utils.getResourceName(context, blurResId);
					
					
					SharedpreferenceUtils.getInstance().setValue("default_bg_res_id_name", resName);	
					SharedpreferenceUtils.getInstance().setValue("default_bg_blur_res_id_name", blurResName);
				}
			}
			
			
			if (basicWallpaperImgV != null) {
				basicWallpaperImgV.setImageResource(resId);
			}
			
			if (basicWallpaperBlurImgV != null) {
				basicWallpaperBlurImgV.setImageResource(blurResId);
			}
			
			
			// Default backgrounds get no filter overlay, so the filter view is hidden rather than
			// given a background.
			if (basicWallpaperFilterImgV != null) {
				basicWallpaperFilterImgV.setVisibility(View.GONE);
			}
		}
	}
}
