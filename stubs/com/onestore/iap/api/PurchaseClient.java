// Stand-in for OneStore IAP's PurchaseClient, with no OneStore app or server. It answers UNPAID:
// it connects and says billing is supported, every purchase flow ends as cancelled by the user,
// queries find no purchases and there is nothing to consume. Every answer is posted on the main
// looper, as the callers set the fields the callbacks use only after their call returns.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class PurchaseClient {

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    /** The error callbacks every request listener has. */
    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface LoginFlowListener extends ErrorListener {
        void onSuccess();
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(java.util.List<PurchaseData> purchaseDataList, String productType);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PurchaseClient(Context context, String publicKey) {
    }

    public void connect(ServiceConnectionListener listener) {
        mHandler.post(listener::onConnected);
    }

    public void terminate() {
    }

    /** There is no OneStore service app here, so there is nothing to update or install. */
    public static void launchUpdateOrInstallFlow(Activity activity) {
    }

    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        mHandler.post(listener::onSuccess);
    }

    public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, LoginFlowListener listener) {
        mHandler.post(listener::onSuccess);
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String developerPayload,
                                        String gameUserId, boolean promotionApplicable, PurchaseFlowListener listener) {
        mHandler.post(() -> listener.onError(IapResult.RESULT_USER_CANCELED));
    }

    /** The purchase flow opens no activity, so no result holds purchase data. */
    public boolean handlePurchaseData(Intent data) {
        return false;
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        mHandler.post(() -> listener.onSuccess(new ArrayList<>(), productType));
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        mHandler.post(() -> listener.onError(IapResult.RESULT_ITEM_NOT_OWNED));
    }
}
