/*
 * Parcelable value object for a store wallpaper: id, image URL, price, download count and file
 * size. writeToParcel and readFromParcel must handle the five fields in the same order (long,
 * String, int, long, long), or the values read back come out shifted.
 */
package com.melralia.goodlock.store;

import android.os.Parcel;
import android.os.Parcelable;

public class StoreWallpaper implements Parcelable {

    private long id;
	private String wallpaperUrl;
	private int price;
	private long downCount;
	private long fileSize;

	public StoreWallpaper() {
		
	}

    public StoreWallpaper(Parcel src) {
        readFromParcel(src);
    }

	private void readFromParcel(Parcel src) {
        this.id = src.readLong();
		this.wallpaperUrl = src.readString();
		this.price = src.readInt();
		this.downCount = src.readLong();
		this.fileSize = src.readLong();
	}

	@Override
	public boolean equals(Object o) { return o == null ? false : (this.id == ((StoreWallpaper) o).id); }

	@Override
	public int hashCode() { return (int) (id ^ (id >>> 32)); }

	public long getDownCount() {
		return downCount;
	}
	
	public long getFileSize() {
		return fileSize;
	}

    public long getId() { return id;}

	
	public int getPrice() {
		return price;
	}
	
	public String getWallpaperUrl() {
		return wallpaperUrl;
	}
	
	/**
	 * A positive height appends a thumbnail suffix, e.g. 240 gives wallpaperUrl + ".thumb_240";
	 * zero or a negative height returns the plain URL.
	 */
	public String getWallpaperUrl(int height) {
		if (height > 0) {
			return wallpaperUrl + ".thumb_" + height;
		}
		return wallpaperUrl;
	}

	public void setDownCount(long downCount) {
		this.downCount = downCount;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

    public void setId(long id) {
        this.id = id;
    }

	public void setPrice(int price) {
		this.price = price;
	}
	
	public void setWallpaperUrl(String wallpaperUrl) {
		this.wallpaperUrl = wallpaperUrl;
	}

	/**
	 * Rebuilds instances through the Parcel constructor, which reads the fields in write order.
	 */
	public static final Creator CREATOR = new Creator() {

		@Override
		public StoreWallpaper createFromParcel(Parcel source) {
			return new StoreWallpaper(source);
		}

		@Override
		public StoreWallpaper[] newArray(int size) {
			return new StoreWallpaper[size];
		}
		
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
		dest.writeString(wallpaperUrl);
		dest.writeInt(price);
		dest.writeLong(downCount);
		dest.writeLong(fileSize);
	}

}
