/*
 * Models uploading a wallpaper through the multipart base; the reply's "data" returns the stored
 * item under "background".
 */
package com.melralia.goodlock.net.data;

import com.google.gson.annotations.SerializedName;

public class SaveMyWallpaperRequest extends GoodLockBaseMultipartRequest {
	@SerializedName("data")
	private ResultData resultData;

	public ResultData getResultData() {
		return resultData;
	}

	/**
	 * Parses into MyWallpaperListRequest.Wallpaper, so a freshly saved item has the same getters
	 * as one from the list.
	 */
	public class ResultData {
		@SerializedName("background")
		private MyWallpaperListRequest.Wallpaper wallpaper;

		public MyWallpaperListRequest.Wallpaper getWallpaper() {
			return wallpaper;
		}
	}
}
