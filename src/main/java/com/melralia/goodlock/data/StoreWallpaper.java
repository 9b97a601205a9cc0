package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wallpaper offered in the store. Fields are parceled after BaseData's own fields.
 */
public class StoreWallpaper extends BaseData {

	private String wallpaperUrl;
	private long price;
	private boolean free = false;
	private boolean defaultOffer = false;
	private String inAppUid;
	private long fileSize;
	private long downCount;

	public StoreWallpaper(){

	}

	/************************************ FOR PARCELABLE AREA*****************************************/

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Must match readFromParcel in order and type. Booleans go as 1 or 0.
		super.writeToParcel(dest, flags);
		dest.writeString(this.wallpaperUrl);
		dest.writeLong(this.price);
		dest.writeInt(this.free ? 1 : 0);
		dest.writeInt(this.defaultOffer ? 1 : 0);
		dest.writeString(this.inAppUid);
		dest.writeLong(this.fileSize);
		dest.writeLong(this.downCount);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		this.wallpaperUrl = in.readString();
		this.price = in.readLong();
		this.free = in.readInt() == 1 ? true : false;
		this.defaultOffer = in.readInt() == 1 ? true : false;
		this.inAppUid = in.readString();
		this.fileSize = in.readLong();
		this.downCount = in.readLong();
	}
	
	public StoreWallpaper(Parcel in){
		readFromParcel(in);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		
		public StoreWallpaper createFromParcel(Parcel in) {
			return new StoreWallpaper(in);
		}

		public StoreWallpaper[] newArray(int size) {
			return new StoreWallpaper[size];
		}

	};

	/**
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}
	
	/************************************ Override AREA*****************************************/

	/*
	 * (non-Javadoc)
	 * @see com.melralia.goodlock.data.BaseData#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality rests on id alone, and every other field is ignored. Anything that is not a
		// StoreWallpaper is not equal.
		if(!(obj instanceof StoreWallpaper))
			return false;
		else {
			return id == ((StoreWallpaper)obj).getId();
		}
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
	
	/************************************ PUBLIC METHOD AREA*****************************************/
	
	/**
	 * @param index 0 is origin, above 0 is thumb.
	 * @return the wallpaperUrl
	 */
	public String getWallpaperUrl(int index) 
	{
		// An index of 0 or less returns the stored URL unchanged. A positive index appends
		// ".thumb_" and the index, so "a.jpg" with 2 gives "a.jpg.thumb_2".
		String subStr = ".thumb_";
		return index > 0 ? (wallpaperUrl + subStr + index) : wallpaperUrl;

	}
	
	/************************************ Getter Setter AREA*****************************************/
	
	/**
	 * @return the downCount
	 */
	public long getDownCount() {
		return downCount;
	}
	
	/**
	 * @return the fileSize
	 */
	public long getFileSize() {
		return fileSize;
	}
	
	/**
	 * @return the id
	 */
	public long getId() {
		// id is inherited from BaseData and is not declared in this class.
		return id;
	}
	
	/**
	 * @return the inAppUid
	 */
	public String getInAppUid() {
		return inAppUid;
	}

	/**
	 * @return the price
	 */
	public long getPrice() {
		return price;
	}

	/**
	 * @return the wallpaperUrl
	 */
	public String getWallpaperUrl() {
		return wallpaperUrl;
	}

	/**
	 * @return the defaultOffer
	 */
	public boolean isDefaultOffer() {
		return defaultOffer;
	}

	/**
	 * @return the free
	 */
	public boolean isFree() {
		return free;
	}

	/**
	 * @param defaultOffer the defaultOffer to set
	 */
	public void setDefaultOffer(boolean defaultOffer) {
		this.defaultOffer = defaultOffer;
	}

	/**
	 * @param downCount the downCount to set
	 */
	public void setDownCount(long downCount) {
		this.downCount = downCount;
	}

	/**
	 * @param fileSize the fileSize to set
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * @param free the free to set
	 */
	public void setFree(boolean free) {
		this.free = free;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param inAppUid the inAppUid to set
	 */
	public void setInAppUid(String inAppUid) {
		this.inAppUid = inAppUid;
	}
	
	/**
	 * @param price the price to set
	 */
	public void setPrice(long price) {
		this.price = price;
	}

	/**
	 * @param wallpaperUrl the wallpaperUrl to set
	 */
	public void setWallpaperUrl(String wallpaperUrl) {
		this.wallpaperUrl = wallpaperUrl;
	}
	
	
}
