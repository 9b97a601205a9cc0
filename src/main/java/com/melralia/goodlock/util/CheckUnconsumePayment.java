/*
 * Looks for a OneStore purchase that is still on record and reports it to the server as a payment.
 * The constructor reads the market type and builds a helper only for the oneStore market.
 * checkPayment repeats that market check and starts checkOneStore2, which builds its own helper
 * and waits for the support check. It then fetches the purchase, validates and parses its
 * developer payload, and hands the ids to requestSavePaymentData. That method fills a
 * SavePaymentRequest and sends it through the inherited requestData.
 */
package com.melralia.goodlock.util;

import android.text.TextUtils;

import com.onestore.iap.api.PurchaseData;
import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.net.data.SavePaymentRequest;

import org.json.JSONObject;

public class CheckUnconsumePayment extends BaseNetworkObject {

    private static final String logTag2 = "CheckUnconsumePayment";

    private String marketType;
    /**
     * Set in the constructor only for the oneStore market, and replaced by a new helper on every
     * checkOneStore2 call; for other markets it stays null.
     */
    private OneStoreInAppHelper oneStoreHelper;
    private BaseActivity activity;

    public CheckUnconsumePayment(BaseActivity activity) {
        super(activity);
        this.activity = activity;

        initOneStoreHelper();
    }

    private void checkOneStore2() {
        Logger.d(logTag2, "kht checkOneStore()");

        // The support callback reads this field rather than a local, so it uses whichever helper
        // the field holds when the callback runs.
        oneStoreHelper = new OneStoreInAppHelper(mContext, new OneStoreInAppHelper.OnCompleteCheckSupportListener() {
            @Override
            public void onCompletedCheckSupport(boolean supported) {
                // When the store reports no support, nothing further happens and no request is
                // sent.
                if (supported) {
                    oneStoreHelper.getPurchase(new OneStoreInAppHelper.MyConsumeListener() {
                        @Override
                        public void onSuccess(PurchaseData purchaseData) {
                            super.onSuccess(purchaseData);
                            // A null purchase leaves nothing to report, so the method stops before
                            // reading any payload.
                            if (purchaseData == null) {
                                return;
                            }

                            /**
                             * 페이로드 확인, 멤버 ID, 콘텐츠 타입 및 콘텐츠 ID
                             */
                            String payLoad = purchaseData.getDeveloperPayload();
                            // A payload that fails validation is logged and dropped, so no payment
                            // is saved for that purchase.
                            if (GLUtils.isValidDeveloperPayload(payLoad) == false) {
                                Logger.e(logTag2, "Error purchasing. Authenticity verification failed.");
                                return;
                            }

                            JSONObject payLoadJson = GLUtils.getJsonDataFromPayload(payLoad);
                            String iapGubun = Utils.getStringFromJson(payLoadJson, "iapGubun");
                            String memIdStr = Utils.getStringFromJson(payLoadJson, "memId");
                            String contentsType = Utils.getStringFromJson(payLoadJson, "cType");
                            String contentsIdStr = Utils.getStringFromJson(payLoadJson, "cId");
                            String iapSeqStr = Utils.getStringFromJson(payLoadJson, "iapSeq");

                            long memId = Utils.getLong(memIdStr);
                            long contentsId = Utils.getLong(contentsIdStr);
                            long inAppPriceSeq = Utils.getLong(iapSeqStr);

                            if (AppDataMgr.getInstance().isDebug()) {
                                ToastMsgUtils.showCustom(mContext, "memberId: " + memId + "contentsType: " + contentsType + ", orderId: " + purchaseData.getOrderId());
                            }

                            // Member id and content id must both be positive and the content type
                            // non-empty. The price sequence is not checked and is passed on with
                            // whatever value it has.
                            if (memId > 0 && contentsId > 0 && TextUtils.isEmpty(contentsType) == false) {
                                requestSavePaymentData(memId, contentsType, contentsId, purchaseData.getOrderId(), inAppPriceSeq);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs once from the constructor; the activity is passed as both arguments of the helper.
     */
    private void initOneStoreHelper() {
        marketType = AppDataMgr.getInstance().getMarketType();
        if ("oneStore".equalsIgnoreCase(marketType)) {
            oneStoreHelper = new OneStoreInAppHelper(activity, activity);
        }
    }

    /**
     * Public entry point; for any market other than oneStore it does nothing.
     */
    public void checkPayment() {
        Logger.d(logTag2, "kht checkPayment()");

        if ("oneStore".equalsIgnoreCase(AppDataMgr.getInstance().getMarketType())) {
            checkOneStore2();
        }
    }

    /**
     * Copies the payload values and the store order id into the request, adds a fixed validity
     * status code, and sends it through requestData with false as the second argument.
     */
    protected void requestSavePaymentData(long memberId, String contentsType, long contentsId, String orderId, long inAppPriceSeq) {
        Logger.d(logTag2, "kht requestSavePaymentData() memberId: " + memberId + ", contentsType: " + contentsType + ", contentsId: " + contentsId);

        SavePaymentRequest request = new SavePaymentRequest();

        request.setMemberSeq(memberId);
        request.setProductCd(contentsType);
        request.setProductSeq(contentsId);
        request.setPurchaseOrderId(orderId);
        request.setInAppPriceSeq(inAppPriceSeq);
        request.setValidStatusCd("pay_02");

        requestData(request, false);
    }

    /**
     * The body is empty, so a call to this override shows nothing.
     */
    @Override
    public void showDialog(String method) {

    }
}
