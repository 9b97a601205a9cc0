/*
 * Models the delete-my-wallpaper call on the token-bearing base request; the reply's "data" object
 * parses into an empty ResultData.
 */
package com.melralia.goodlock.net.data;

import com.google.gson.annotations.SerializedName;

public class DeleteMyWallpaperRequest extends GoodLockBaseRequest {
	@SerializedName("data")
	private ResultData resultData;

	public ResultData getResultData() {
		return resultData;
	}

	/**
	 * Has no members, so a caller can only check whether the reply carried a "data" object at all.
	 */
	public class ResultData {

	}

}
