// Stand-in for OneStore IAP's PurchaseData: one purchase (the stand-in PurchaseClient never has
// any).
package com.onestore.iap.api;

public class PurchaseData {

    private final String mOrderId;
    private final String mDeveloperPayload;

    public PurchaseData(String orderId, String developerPayload) {
        mOrderId = orderId;
        mDeveloperPayload = developerPayload;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "PurchaseData{orderId=" + mOrderId + ", developerPayload=" + mDeveloperPayload + "}";
    }
}
