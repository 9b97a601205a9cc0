/*
 * Describes one background, either as drawable resource ids (image, blur, thumbnail and
 * blurAboveImgRes) or as the file paths of a user photo and its blurred copy. The type field
 * chooses which of the two sets applies. hasBgImg checks that the chosen set is filled in, and the
 * Parcelable methods copy all seven fields in a fixed order.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Wallpaper implements Parcelable {
	
	
	/**
	 * Appended, together with an index, to a base image URL to form a thumbnail URL; other data
	 * classes use it too.
	 */
	public static final String THUMBNAIL_POSTFIX = ".thumb_";
	
	/**
	 * For each of the four resource ids, -1 marks the id as unset.
	 */
	private int imgRes = -1;
	
	private int blurImgRes = -1;
	
	private int thumbImgRes = -1;
	
	private String myPhotoFilePath = null;
	
	private String myPhotoBlurFilePath = null;
	
	private int blurAboveImgRes = -1;
	
	private String type = "wallpaper_basic_type";
	
	
	public Wallpaper(int bgResId) {
		imgRes = bgResId;
	}
	
	@Override
    public int describeContents() {
        return 0;
    }
	
	
	/**
	 * Only imgRes is compared, so two wallpapers that both have imgRes -1, such as photo-based
	 * ones, are equal whatever their type or paths.
	 */
	@Override
	public boolean equals(Object o) {
		
		if (o == null ) {
			return false;
		}
		
		if (o instanceof Wallpaper) {
			return ((Wallpaper)o).imgRes == this.imgRes;
		}
		
		return false;
	}
	
	
	public int getBlurAboveImgRes() {
		return blurAboveImgRes;
	}
	
	public int getBlurImgRes() {
		return blurImgRes;
	}
	
	
	public int getImgRes() {
		return imgRes;
	}
	
	
	public String getMyPhotoBlurFilePath() {
		return myPhotoBlurFilePath;
	}
	
	
	public String getMyPhotoFilePath() {
		return myPhotoFilePath;
	}



	public int getThumbImgRes() {
		return thumbImgRes;
	}



	public String getType() {
		return type;
	}



	/**
	 * A type containing "my_photo_type" needs both photo paths. A type exactly equal to
	 * "wallpaper_basic_type" needs an imgRes other than -1. Any other type gives false. For
	 * example, type "my_photo_type2" with only the unblurred path set gives false.
	 */
	public boolean hasBgImg() {
		if (type.contains("my_photo_type")) {
			if (myPhotoFilePath != null && myPhotoBlurFilePath != null) {
				return true;
			} else {
				return false;
			}
		} else {
			if ("wallpaper_basic_type".equals(type)) {
				if (imgRes != -1) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	public void setBlurAboveImgRes(int blurAboveImgRes) {
		this.blurAboveImgRes = blurAboveImgRes;
	}

	public void setBlurImgRes(int blurImgRes) {
		this.blurImgRes = blurImgRes;
	}

	
	public void setImgRes(int imgRes) {
		this.imgRes = imgRes;
	}


	public void setMyPhotoBlurFilePath(String myPhotoBlurFilePath) {
		this.myPhotoBlurFilePath = myPhotoBlurFilePath;
	}


	public void setMyPhotoFilePath(String myPhotoFilePath) {
		this.myPhotoFilePath = myPhotoFilePath;
	}


	public void setThumbImgRes(int thumbImgRes) {
		this.thumbImgRes = thumbImgRes;
	}


	public void setType(String type) {
		this.type = type;
	}


	/**
	 * Mirrors the order of writeToParcel: the four ints first, then the two paths and the type.
	 */
	private void readFromParcel(Parcel source) {
		imgRes = source.readInt();
		blurImgRes = source.readInt();
		thumbImgRes = source.readInt();
		blurAboveImgRes = source.readInt();
		myPhotoFilePath = source.readString();
		myPhotoBlurFilePath = source.readString();
		type = source.readString();
	}

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(imgRes);
		dest.writeInt(blurImgRes);
		dest.writeInt(thumbImgRes);
		dest.writeInt(blurAboveImgRes);
		dest.writeString(myPhotoFilePath);
		dest.writeString(myPhotoBlurFilePath);
		dest.writeString(type);
	}
	
	
	public static final Creator CREATOR = new Creator() {

		@Override
		public Wallpaper createFromParcel(Parcel source) {
			return new Wallpaper(source);
		}

		@Override
		public Wallpaper[] newArray(int size) {
			return new Wallpaper[size];
		}
	};
	
	
	public Wallpaper(Parcel source) { 
		readFromParcel(source);
    }
   
}
