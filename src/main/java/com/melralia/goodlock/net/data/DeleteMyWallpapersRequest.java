/*
 * Models the plural delete-my-wallpapers call: a base request with no fields of its own, whose
 * reply "data" parses into an empty ResultData.
 */
package com.melralia.goodlock.net.data;

import com.google.gson.annotations.SerializedName;

public class DeleteMyWallpapersRequest extends GoodLockBaseRequest {
	@SerializedName("data")
	private ResultData resultData;

	public ResultData getResultData() {
		return resultData;
	}

	/**
	 * Empty on purpose here too, so getResultData only shows whether "data" was present or null.
	 */
	public class ResultData {

	}
}
