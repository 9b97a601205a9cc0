/*
 * Represents one stored wallpaper record: its type, a local image path and an image URL, a member
 * id, a wallpaperId, timestamps and flags. getWallpaperImgUri prefers the local file when it
 * exists and otherwise builds a URL, optionally for a numbered thumbnail. equals changes meaning
 * with dataType, which lets a probe object match records by type or by wallpaperId. The Parcelable
 * methods carry the stored fields in a fixed order.
 */
package com.melralia.goodlock.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

public class WallpaperDBData extends BaseData {

	//my_photo_type, wallpaper_basic_type
	private String type;
	
	private String wallpaperImgPath;
	
	private String wallpaperImgUrl;
	
	private long memberId;
	
	private boolean defaultOffer;
	
	private long wallpaperId;
	
	private long createTime;
	
	private long updateTime;
	
	private boolean randomWallpaper = false;
	
	public enum DataType {
		Normal,
		TypeCheck,
		ServerSeq
	}
	
	/**
	 * Chooses the equality rule. It is set only through the DataType constructor and is never
	 * parcelled.
	 */
	private DataType dataType = DataType.Normal;
	
	private boolean userCheck = false;
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	/**
	 * The receiver's dataType decides the rule. TypeCheck matches equal type strings, ServerSeq
	 * matches equal wallpaperId, and every mode then also matches equal ids. List.indexOf and
	 * contains call equals on their argument, so a probe built with the DataType constructor must
	 * be passed as the argument for its rule to apply.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || (o instanceof WallpaperDBData) == false) {
			return false;
		}
		
		if (dataType == DataType.TypeCheck) {
			if (type.equals(((WallpaperDBData) o).type)) {
				return true;
			}
		} else if (dataType == DataType.ServerSeq) {
			if (wallpaperId == ((WallpaperDBData) o).wallpaperId) {
				return true;
			}
		}
		
		
		if (id == ((WallpaperDBData) o).id) {
			return true;
		}
		
		return false;

	}
	
	public long getCreateTime() {
		return createTime;
	}
	
	public long getMemberId() {
		return memberId;
	}
	
	public String getType() {
		return type;
	}
	
	
	private String getWallpaperUrl(int index) {
		if (!TextUtils.isEmpty(wallpaperImgUrl) && wallpaperImgUrl.startsWith("drawable://")) {
			return wallpaperImgUrl;
		}
		if (index > 0) {
			return wallpaperImgUrl + Wallpaper.THUMBNAIL_POSTFIX + index;
		} else {
			return wallpaperImgUrl;
		}
	}
	
	
	public long getUpdateTime() {
		return updateTime;
	}

	
	public long getWallpaperId() {
		return wallpaperId;
	}
	
	
	public String getWallpaperImgPath() {
		return wallpaperImgPath;
	}
	
	
	/**
	 * An existing local file wins and is returned as a file URI string. A missing, empty or
	 * nonexistent path falls back to the full-size URL.
	 */
	public String getWallpaperImgUri() {
		if (!TextUtils.isEmpty(wallpaperImgPath)) {
			File f = new File(wallpaperImgPath);
			if (f.exists()) {
				Uri uri = Uri.fromFile(f);
				return uri.toString();
			}
		}
		
		
		return getWallpaperUrl(0);
	}
	
	
	/**
	 * The local file wins here too, so the thumbnail index only affects the URL fallback.
	 */
	public String getWallpaperImgUri(int index) {
		if (!TextUtils.isEmpty(wallpaperImgPath)) {
			File f = new File(wallpaperImgPath);
			if (f.exists()) {
				Uri uri = Uri.fromFile(f);
				return uri.toString();
			}
		}
		
		return getWallpaperUrl(index);
	}

	public String getWallpaperImgUrl() {
		return wallpaperImgUrl;
	}
	
	
	public boolean isDefaultOffer() {
		return defaultOffer;
	}
	
	
	public boolean isRandomWallpaper() {
		return randomWallpaper;
	}
	
	public boolean isUserCheck() {
		return userCheck;
	}
	
	/**
	 * Uses the same order as writeToParcel. randomWallpaper, userCheck and dataType are not in the
	 * parcel and keep their defaults after a read.
	 */
	@Override
    protected void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		wallpaperId = source.readLong();
		type = source.readString();
		wallpaperImgPath = source.readString();
		wallpaperImgUrl = source.readString();
		defaultOffer = source.readInt() == 1 ? true : false;
		memberId = source.readLong();
		createTime = source.readLong();
		updateTime = source.readLong();
	}
	
	
	
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	
	public void setDefaultOffer(boolean defaultOffer) {
		this.defaultOffer = defaultOffer;
	}
	
	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}
	
	
	public void setRandomWallpaper(boolean randomWallpaper) {
		this.randomWallpaper = randomWallpaper;
	}
	
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	
	public void setUserCheck(boolean userCheck) {
		this.userCheck = userCheck;
	}
	
	
	public void setWallpaperId(long wallpaperId) {
		this.wallpaperId = wallpaperId;
	}
	
	public void setWallpaperImgPath(String wallpaperImgPath) {
		this.wallpaperImgPath = wallpaperImgPath;
	}
	
	
	public void setWallpaperImgUrl(String wallpaperImgUrl) {
		this.wallpaperImgUrl = wallpaperImgUrl;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(wallpaperId);
		dest.writeString(type);
		dest.writeString(wallpaperImgPath);
		dest.writeString(wallpaperImgUrl);
		dest.writeInt(defaultOffer == true ? 1 : 0);
		dest.writeLong(memberId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
	}
	
	public WallpaperDBData() {
		super();
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public WallpaperDBData createFromParcel(Parcel source) {
			return new WallpaperDBData(source);
		}

		@Override
		public WallpaperDBData[] newArray(int size) {
			return new WallpaperDBData[size];
		}
	};
	
	public WallpaperDBData(DataType dataType) {
		this.dataType = dataType;
	}
	
	public WallpaperDBData(Parcel source) {
		readFromParcel(source);
	}
}
