/*
 * Models the list of items the member has bought: the reply's "data" holds a "paymentList" of
 * PaymentInfo entries.
 */
package com.melralia.goodlock.net.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoreMyItemListRequest extends GoodLockBaseRequest {
	@SerializedName("data")
	private ResultData resultData;

	public ResultData getResultData() {
		return resultData;
	}

	public class ResultData {
		@SerializedName("paymentList")
		private ArrayList<PaymentInfo> paymentInfoList;

		public ArrayList<PaymentInfo> getPaymentInfoList() {
			return paymentInfoList;
		}
	}

	public static class PaymentInfo {
		@SerializedName("productCd")
		private String productCd;
		/**
		 * The purchased product is parsed into StoreWidgetListRequest.StoreWidget, so its fields
		 * come from that type.
		 */
		@SerializedName("product")
		private StoreWidgetListRequest.StoreWidget storeWidget;
		/**
		 * Kept and returned as the raw string, unlike MyWallpaperListRequest.Wallpaper, which
		 * turns its dates into longs.
		 */
		@SerializedName("cdate")
		private String createDate;

		public String getCreateDate() {
			return createDate;
		}

		public String getProductCd() {
			return productCd;
		}

		public StoreWidgetListRequest.StoreWidget getStoreWidget() {
			return storeWidget;
		}
	}
}
