/*
 * Records a purchase: the setters fill product, price, member and store-payment fields, and the
 * reply's "data" returns a Payment. The Payment echoes memberSeq, productCd, productSeq and
 * validStatusCd, so the caller can compare them with what it sent.
 */
package com.melralia.goodlock.net.data;

import com.google.gson.annotations.SerializedName;

public class SavePaymentRequest extends GoodLockBaseRequest {
	@SerializedName("data")
	private ResultData resultData;
	/**
	 * Java and JSON names differ for two fields: inAppPriceSeq goes out as "inappPriceSeq" and
	 * purchaseOrderId as "storePaymentId".
	 */
	@SerializedName("productCd")
	private String productCd;
	/**
	 * The long fields are primitives, so any left unset are sent as 0, not left out.
	 */
	@SerializedName("productSeq")
	private long productSeq;
	@SerializedName("inappPriceSeq")
	private long inAppPriceSeq;
	@SerializedName("memberSeq")
	private long memberSeq;
	@SerializedName("validStatusCd")
	private String validStatusCd;
	@SerializedName("storePaymentId")
	private String purchaseOrderId;

	public ResultData getResultData() {
		return resultData;
	}

	public void setInAppPriceSeq(long inAppPriceSeq) {
		this.inAppPriceSeq = inAppPriceSeq;
	}

	public void setMemberSeq(long memberSeq) {
		this.memberSeq = memberSeq;
	}

	public void setProductCd(String productCd) {
		this.productCd = productCd;
	}

	public void setProductSeq(long productSeq) {
		this.productSeq = productSeq;
	}

	public void setPurchaseOrderId(String purchaseOrderId) {
		this.purchaseOrderId = purchaseOrderId;
	}

	public void setValidStatusCd(String validStatusCd) {
		this.validStatusCd = validStatusCd;
	}

	public class ResultData {
		@SerializedName("payment")
		private Payment payment;

		public Payment getPayment() {
			return payment;
		}
	}

	/**
	 * Static and reply-only; it has getters but no setters.
	 */
	public static class Payment {
		@SerializedName("memberSeq")
		private long memberSeq;
		@SerializedName("productCd")
		private String productCd;
		@SerializedName("productSeq")
		private long productSeq;
		@SerializedName("validStatusCd")
		private String validStatusCd;

		public long getMemberSeq() {
			return memberSeq;
		}

		public String getProductCd() {
			return productCd;
		}

		public long getProductSeq() {
			return productSeq;
		}

		public String getValidStatusCd() {
			return validStatusCd;
		}
	}
}
