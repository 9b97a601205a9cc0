package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Random-wallpaper entry for a member. It wraps a WallpaperDBData that is parceled along with it.
 */
public class RandomWallpaperData extends BaseData {

	private String imagePath;

	private String blurImagePath;

	private String filter;

	private boolean shown;

	/**
	 * 멤버아이디
	 */
	private long memberId;
	
	private WallpaperDBData wallpaper;

	public RandomWallpaperData(){

	}

	public RandomWallpaperData(Parcel in){
		readFromParcel(in);
	}


	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.melralia.goodlock.data.BaseData#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {

		if(o instanceof RandomWallpaperData){

			// Own row ids decide only when both are positive. Otherwise the wrapped wallpapers are
			// compared.
			if(id > 0 && ((RandomWallpaperData)o).id > 0){
				return id == ((RandomWallpaperData)o).id;
			}
			// Matches on wallpaper type and wallpaper row id when the ids do not decide. Without a
			// wallpaper on either side, an object equals only itself.
			if(wallpaper == null || ((RandomWallpaperData)o).wallpaper == null){
				return this == o;
			}
			return wallpaper.getType().equals(((RandomWallpaperData)o).getWallpaper().getType()) 
					&& wallpaper.getId() == ((RandomWallpaperData)o).wallpaper.getId();

		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(imagePath);
		dest.writeString(blurImagePath);
		dest.writeString(filter);
		dest.writeInt(shown ? 1 : 0);
		dest.writeLong(memberId);
		// Nested parcelable. readFromParcel reads it back with WallpaperDBData's class loader, in
		// this same last position.
		dest.writeParcelable(wallpaper, 0);
	}

	@Override
	protected void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		imagePath = in.readString();
		blurImagePath = in.readString();
		filter = in.readString();
		// shown is sent as 1 or 0. Any other value reads back false.
		shown = in.readInt() == 1 ? true : false;
		memberId = in.readLong();
		wallpaper = (WallpaperDBData)in.readParcelable(WallpaperDBData.class.getClassLoader());
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public RandomWallpaperData createFromParcel(Parcel in) {
			return new RandomWallpaperData(in);
		}

		public RandomWallpaperData[] newArray(int size) {
			return new RandomWallpaperData[size];
		}

	};


	/**
	 * @return the imagePath
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * @return the blurImagePath
	 */
	public String getBlurImagePath() {
		return blurImagePath;
	}

	/**
	 * @return the filter
	 */
	public String getFilter() {
		return filter;
	}


	/**
	 * @return the shown
	 */
	public boolean isShown() {
		return shown;
	}


	/**
	 * @return the memberId
	 */
	public long getMemberId() {
		return memberId;
	}
	
	/**
	 * @return the wallpaper
	 */
	public WallpaperDBData getWallpaper() {
		return wallpaper;
	}


	/**
	 * @param imagePath the imagePath to set
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * @param blurImagePath the blurImagePath to set
	 */
	public void setBlurImagePath(String blurImagePath) {
		this.blurImagePath = blurImagePath;
	}

	/**
	 * @param filter the filter to set
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * @param shown the shown to set
	 */
	public void setShown(boolean shown) {
		this.shown = shown;
	}

	/**
	 * @param memberId the memberId to set
	 */
	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}	

	/**
	 * @return the type
	 */
	public String getType() {
		// Returns an empty string instead of null when no wallpaper is set.
		return wallpaper != null ? wallpaper.getType() : "";
	}

	/**
	 * @param wallpaper the wallpaper to set
	 */
	public void setWallpaper(WallpaperDBData wallpaper) {
		this.wallpaper = wallpaper;
	}


	/**
	 * @return the wallpaper row id
	 */
	public long getWallpaperRowId() {
		// 0 when no wallpaper is set. That matches the "not positive" case used for ids in equals.
		return wallpaper != null ? wallpaper.getId() : 0;
	}

}
