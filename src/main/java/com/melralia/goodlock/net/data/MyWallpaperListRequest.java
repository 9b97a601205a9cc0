/*
 * Models the paged list of the member's own wallpapers. The reply's "data" holds a
 * "backgroundList" of Wallpaper entries and a moreYn flag. Each Wallpaper keeps its images as
 * FileInfo wrappers around ImageFile, and SaveMyWallpaperRequest reuses Wallpaper for a single
 * saved item.
 */
package com.melralia.goodlock.net.data;

import com.google.gson.annotations.SerializedName;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

public class MyWallpaperListRequest extends GoodLockBaseRequest {
	@SerializedName("data")
	private ResultData resultData;

	public ResultData getResultData() {
		return resultData;
	}

	/**
	 * An extra wrapper level: each entry in "imageFiles" holds its ImageFile under the key
	 * "imageFile".
	 */
	public static class FileInfo {
		@SerializedName("imageFile")
		private ImageFile imageFile;

		public ImageFile getImageFile() {
			return imageFile;
		}
	}

	public class ResultData {
		@SerializedName("backgroundList")
		private ArrayList<Wallpaper> wallpaperList;
		/**
		 * Kept as the raw string the server sends; this class does not turn it into a boolean.
		 */
		@SerializedName("moreYn")
		private String moreYn;

		public String getMoreYn() {
			return moreYn;
		}

		public ArrayList<Wallpaper> getWallpaperList() {
			return wallpaperList;
		}
	}

	/**
	 * Static so that SaveMyWallpaperRequest can parse its "background" object into the same type.
	 */
	public static class Wallpaper {
		@SerializedName("bgSeq")
		private long wallpaperSeq;
		@SerializedName("memberSeq")
		private long memberSeq;
		/**
		 * Both dates are stored as strings and only turned into longs by their getters through
		 * Utils.getLong.
		 */
		@SerializedName("cdate")
		private String createDate;
		@SerializedName("udate")
		private String updateDate;
		@SerializedName("downloadCount")
		private long downloadCount;
		@SerializedName("imageFiles")
		private ArrayList<FileInfo> fileInfoList;

		/**
		 * Converts on every call and does not cache the result.
		 */
		public long getCreateDate() {
			return Utils.getLong(createDate);
		}

		public long getDownloadCount() {
			return downloadCount;
		}

		public ArrayList<FileInfo> getFileInfoList() {
			return fileInfoList;
		}

		public long getMemberSeq() {
			return memberSeq;
		}

		public long getUpdateDate() {
			return Utils.getLong(updateDate);
		}

		public long getWallpaperSeq() {
			return wallpaperSeq;
		}

		/**
		 * Uses only the first file. A null first ImageFile raises an exception that is caught and
		 * printed, so this falls through to "", the same value returned for an empty list.
		 */
		public String getWallpaperUrl() {
			try {
				if (Utils.isEmpty(fileInfoList) == false) {
					return fileInfoList.get(0).getImageFile().getFileUrl();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
	}
}
