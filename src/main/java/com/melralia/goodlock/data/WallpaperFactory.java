package com.melralia.goodlock.data;

import android.text.TextUtils;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.SharedpreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in wallpapers of the wallpaper picker, in its page order: the groups of
 * WallpaperType (9 colour, 9 sensitive, 8 image and 9 person backgrounds, each an image with its
 * blurred copy), then the three my-photo pages (types my_photo_type1, 2 and 4, whose files are
 * kept in preferences).
 */
public class WallpaperFactory {

	public enum WallpaperType {
		Color,
		Sensitive,
		Image,
		Person,
		MyPhoto
	}

	/**
	 * Image and blurred image of each built-in wallpaper, by group in WallpaperType order.
	 */
	private static final int[][][] BASIC_WALLPAPERS = {
			{ // Color
					{R.drawable.wallpaper_color_1, R.drawable.wallpaper_color_1_blur},
					{R.drawable.wallpaper_color_2, R.drawable.wallpaper_color_2_blur},
					{R.drawable.wallpaper_color_3, R.drawable.wallpaper_color_3_blur},
					{R.drawable.wallpaper_color_4, R.drawable.wallpaper_color_4_blur},
					{R.drawable.wallpaper_color_5, R.drawable.wallpaper_color_5_blur},
					{R.drawable.wallpaper_color_6, R.drawable.wallpaper_color_6_blur},
					{R.drawable.wallpaper_color_7, R.drawable.wallpaper_color_7_blur},
					{R.drawable.wallpaper_color_8, R.drawable.wallpaper_color_8_blur},
					{R.drawable.wallpaper_color_9, R.drawable.wallpaper_color_9_blur}},
			{ // Sensitive
					{R.drawable.wallpaper_sensitive_1, R.drawable.wallpaper_sensitive_1_blur},
					{R.drawable.wallpaper_sensitive_2, R.drawable.wallpaper_sensitive_2_blur},
					{R.drawable.wallpaper_sensitive_3, R.drawable.wallpaper_sensitive_3_blur},
					{R.drawable.wallpaper_sensitive_4, R.drawable.wallpaper_sensitive_4_blur},
					{R.drawable.wallpaper_sensitive_5, R.drawable.wallpaper_sensitive_5_blur},
					{R.drawable.wallpaper_sensitive_6, R.drawable.wallpaper_sensitive_6_blur},
					{R.drawable.wallpaper_sensitive_7, R.drawable.wallpaper_sensitive_7_blur},
					{R.drawable.wallpaper_sensitive_8, R.drawable.wallpaper_sensitive_8_blur},
					{R.drawable.wallpaper_sensitive_9, R.drawable.wallpaper_sensitive_9_blur}},
			{ // Image
					{R.drawable.wallpaper_image_1, R.drawable.wallpaper_image_1_blur},
					{R.drawable.wallpaper_image_2, R.drawable.wallpaper_image_2_blur},
					{R.drawable.wallpaper_image_3, R.drawable.wallpaper_image_3_blur},
					{R.drawable.wallpaper_image_4, R.drawable.wallpaper_image_4_blur},
					{R.drawable.wallpaper_image_5, R.drawable.wallpaper_image_5_blur},
					{R.drawable.wallpaper_image_6, R.drawable.wallpaper_image_6_blur},
					{R.drawable.wallpaper_image_7, R.drawable.wallpaper_image_7_blur},
					{R.drawable.wallpaper_image_8, R.drawable.wallpaper_image_8_blur}},
			{ // Person
					{R.drawable.wallpaper_person_1, R.drawable.wallpaper_person_1_blur},
					{R.drawable.wallpaper_person_2, R.drawable.wallpaper_person_2_blur},
					{R.drawable.wallpaper_person_3, R.drawable.wallpaper_person_3_blur},
					{R.drawable.wallpaper_person_4, R.drawable.wallpaper_person_4_blur},
					{R.drawable.wallpaper_person_5, R.drawable.wallpaper_person_5_blur},
					{R.drawable.wallpaper_person_6, R.drawable.wallpaper_person_6_blur},
					{R.drawable.wallpaper_person_7, R.drawable.wallpaper_person_7_blur},
					{R.drawable.wallpaper_person_8, R.drawable.wallpaper_person_8_blur},
					{R.drawable.wallpaper_person_9, R.drawable.wallpaper_person_9_blur}}
	};

	/**
	 * Types of the my-photo pages and the filter image drawn over each one's blur.
	 */
	private static final String[] MY_PHOTO_TYPES = {"my_photo_type1", "my_photo_type2", "my_photo_type4"};
	private static final int[] MY_PHOTO_FILTERS = {R.drawable.filter_type1_bg, R.drawable.filter_type2_bg, R.drawable.filter_type4_bg};

	private static WallpaperFactory instance;

	private final ArrayList<Wallpaper> mWallpapers = new ArrayList<>();
	private final int[] mTypeIndexes = new int[WallpaperType.values().length];

	private WallpaperFactory() {
		for (WallpaperType type : WallpaperType.values()) {
			mTypeIndexes[type.ordinal()] = mWallpapers.size();
			if (type == WallpaperType.MyPhoto) {
				for (int i = 0; i < MY_PHOTO_TYPES.length; i++) {
					Wallpaper wallpaper = new Wallpaper(-1);
					wallpaper.setType(MY_PHOTO_TYPES[i]);
					wallpaper.setThumbImgRes(R.drawable.default_wallpaper);
					wallpaper.setBlurAboveImgRes(MY_PHOTO_FILTERS[i]);
					mWallpapers.add(wallpaper);
				}
			} else {
				for (int[] res : BASIC_WALLPAPERS[type.ordinal()]) {
					Wallpaper wallpaper = new Wallpaper(res[0]);
					wallpaper.setBlurImgRes(res[1]);
					wallpaper.setThumbImgRes(res[0]);
					mWallpapers.add(wallpaper);
				}
			}
		}
	}

	public static WallpaperFactory getInstance() {
		if (instance == null) {
			instance = new WallpaperFactory();
		}
		return instance;
	}

	/**
	 * Every wallpaper in page order; the my-photo pages carry the files saved for their type.
	 */
	public List<Wallpaper> getWallpaperList() {
		for (int i = getMyPhotoIndex(); i < mWallpapers.size(); i++) {
			Wallpaper wallpaper = mWallpapers.get(i);
			// type 1 keeps its files under the keys without a number
			String slot = "my_photo_type1".equals(wallpaper.getType()) ? "" : wallpaper.getType().substring("my_photo_type".length());
			String file = SharedpreferenceUtils.getInstance().getStringValue("my_photo_file" + slot);
			String blurFile = SharedpreferenceUtils.getInstance().getStringValue("my_photo_blur_file" + slot);
			wallpaper.setMyPhotoFilePath(TextUtils.isEmpty(file) ? null : file);
			wallpaper.setMyPhotoBlurFilePath(TextUtils.isEmpty(blurFile) ? null : blurFile);
		}
		return mWallpapers;
	}

	public Wallpaper getWallpaper(int index) {
		if (index < 0 || index >= mWallpapers.size()) {
			return null;
		}
		return mWallpapers.get(index);
	}

	/**
	 * Page of the wallpaper with the same image resource, or -1.
	 */
	public int getWallpaperIndex(Wallpaper wallpaper) {
		return mWallpapers.indexOf(wallpaper);
	}

	/**
	 * Page of the first wallpaper of the type.
	 */
	public int getTypeIndex(WallpaperType type) {
		return mTypeIndexes[type.ordinal()];
	}

	public int getMyPhotoIndex() {
		return getTypeIndex(WallpaperType.MyPhoto);
	}

	public int getDefaultBgResId() {
		return mWallpapers.get(0).getImgRes();
	}

	public int getDefaultBgBlurResId() {
		return mWallpapers.get(0).getBlurImgRes();
	}
}
