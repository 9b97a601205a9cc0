/*
 * Wraps the store's in-app purchase client for one-time in-app products. A constructor creates the
 * PurchaseClient and binds it to the store service. startPayment checks billing support and then
 * opens the purchase screen, and the host activity passes the screen's result back through
 * onActivityResult. A purchase whose developer payload matches the one kept in pendingPayload is
 * consumed through consumeItem2, and getPurchase consumes every in-app purchase the user already
 * owns in the same way. Consumed items reach the MyConsumeListener held in purchaseCallback, which
 * the latest startPayment or getPurchase call replaces.
 */
package com.melralia.goodlock.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.melralia.goodlock.BaseActivity;

import java.util.List;

public class OneStoreInAppHelper extends BaseNetworkObject {
    private static final String logTag4 = OneStoreInAppHelper.class.getSimpleName();
    /**
     * Set only by the activity constructor and used to open the purchase, login and update
     * screens; it stays null when the listener constructor is used.
     */
    private BaseActivity activity;
    private PurchaseClient purchaseClient;
    private MyConsumeListener purchaseCallback;
    /**
     * Becomes true in onConnected and is never reset here; startPayment and getPurchase only log
     * when it is false and still send their request.
     */
    private boolean serviceConnected = false;
    /**
     * Set by the listener constructor so that onConnected runs a billing-support check and reports
     * the result to checkSupportListener.
     */
    private boolean checkSupportOnConnect = false;
    private OnCompleteCheckSupportListener checkSupportListener;
    /**
     * Payload of the last purchase that passed the billing check; verifyPayload compares it with
     * the payload returned by the purchase flow.
     */
    private String pendingPayload;

    /**
     * Field initializers run before either constructor body, so this listener and the later ones
     * already exist when initPurchaseClient passes them to the client.
     */
    private PurchaseClient.ServiceConnectionListener serviceConnectionListener = new PurchaseClient.ServiceConnectionListener() {
        @Override
        public void onConnected() {
            Logger.d(logTag4, "kht Service connected");
            serviceConnected = true;
            if (checkSupportOnConnect) {
                // Only onSuccess calls the listener; the error callbacks just log, so a caller
                // waiting on onCompletedCheckSupport hears nothing when the check fails.
                purchaseClient.isBillingSupportedAsync(5, new PurchaseClient.BillingSupportedListener() {
                    @Override
                    public void onError(IapResult iapResult) {
                        Logger.d(logTag4, "kht isBillingSupportedAsync onError " + iapResult.getDescription());
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        Logger.d(logTag4, "kht isBillingSupportedAsync onErrorNeedUpdateException");
                    }

                    @Override
                    public void onErrorRemoteException() {
                        Logger.d(logTag4, "kht isBillingSupportedAsync onErrorRemoteException");
                    }

                    @Override
                    public void onErrorSecurityException() {
                        Logger.d(logTag4, "kht isBillingSupportedAsync onErrorSecurityException");
                    }

                    @Override
                    public void onSuccess() {
                        Logger.d(logTag4, "kht isBillingSupportedAsync onSuccess");
                        if (checkSupportListener != null) {
                            checkSupportListener.onCompletedCheckSupport(true);
                        }
                    }
                });
            }
        }

        @Override
        public void onDisconnected() {
            Logger.d(logTag4, "kht Service disconnected");
        }

        @Override
        public void onErrorNeedUpdateException() {
            Logger.e(logTag4, "kht connect onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            // The update or install screen needs an activity, so with the listener constructor
            // this case is only logged.
            if (activity != null) {
                PurchaseClient.launchUpdateOrInstallFlow(activity);
            }
        }
    };

    public interface OnCompleteCheckSupportListener {
        void onCompletedCheckSupport(boolean isSupported);
    }

    public OneStoreInAppHelper(Context context, BaseActivity activity) {
        super(context);
        this.activity = activity;
        initPurchaseClient();
    }

    /**
     * Used where only billing support matters: no activity is kept, and the support check waits
     * until the service connects.
     */
    public OneStoreInAppHelper(Context context, OnCompleteCheckSupportListener listener) {
        super(context);
        this.checkSupportListener = listener;
        this.checkSupportOnConnect = true;
        initPurchaseClient();
    }

    /**
     * Overrides the base class hook with an empty body, so messages passed here are not shown.
     */
    @Override
    public void showDialog(String msg) {
      
    }

    private void connectService() {
        purchaseClient.connect(serviceConnectionListener);
    }

    private void initPurchaseClient() {
        // Binding completes later through serviceConnectionListener.onConnected, which is where
        // serviceConnected turns true.
        purchaseClient = new PurchaseClient(mContext, "YOUR_ONESTORE_PUBLIC_KEY");

        connectService();
    }

    /**
     * Asks whether billing is supported and opens the purchase screen only on success; a
     * login-required result opens the login screen with request code 1208 instead, and because
     * that flow's success only logs, the caller has to start the payment again afterwards.
     */
    public void startPayment(final String productId, final String developerPayload, final MyConsumeListener consumeListener) {
        if (!serviceConnected) {
            Logger.d(logTag4, "Current not bind on service.");
        }
        purchaseClient.isBillingSupportedAsync(5, new PurchaseClient.BillingSupportedListener() {
            @Override
            public void onError(IapResult iapResult) {
                if (iapResult == IapResult.RESULT_NEED_LOGIN) {
                    ToastMsgUtils.showCustom(mContext, iapResult.getDescription());
                    purchaseClient.launchLoginFlowAsync(5, activity, 1208, new PurchaseClient.LoginFlowListener() {
                        @Override
                        public void onSuccess() {
                            Logger.d(logTag4, "kht onSuccess");
                        }

                        @Override
                        public void onError(IapResult iapResult) {
                            Logger.e(logTag4, "kht LoginFlowListener onError, " + iapResult.toString());
                        }

                        @Override
                        public void onErrorNeedUpdateException() {
                            Logger.e(logTag4, "kht onErrorNeedUpdateException");
                        }

                        @Override
                        public void onErrorRemoteException() {
                            Logger.e(logTag4, "kht onErrorRemoteException");
                        }

                        @Override
                        public void onErrorSecurityException() {
                            Logger.e(logTag4, "kht onErrorSecurityException");
                        }
                    });
                }
            }

            @Override
            public void onErrorNeedUpdateException() {
                Logger.e(logTag4, "kht onErrorNeedUpdateException onError, 원스토어 서비스앱의 업데이트가 필요합니다");
                ToastMsgUtils.showCustom(mContext, "원스토어 서비스앱의 업데이트가 필요합니다.");
            }

            @Override
            public void onErrorRemoteException() {
                Logger.e(logTag4, "kht onErrorRemoteException onError, 원스토어 서비스와 연결을 할 수 없습니다");
                ToastMsgUtils.showCustom(mContext, "원스토어 서비스와 연결을 할 수 없습니다.");
            }

            @Override
            public void onErrorSecurityException() {
                Logger.e(logTag4, "kht onErrorSecurityException onError, 비정상 앱에서 결제가 요청되었습니다");
                ToastMsgUtils.showCustom(mContext, "비정상 앱에서 결제가 요청되었습니다.");
            }

            @Override
            public void onSuccess() {
                // pendingPayload is stored before the purchase screen opens, so
                // purchaseFlowListener can check the returned payload against it; 1207 is the
                // request code that onActivityResult looks for.
                pendingPayload = developerPayload;
                purchaseClient.launchPurchaseFlowAsync(5, activity, 1207, productId, "", IapEnum.ProductType.IN_APP.getType(), developerPayload, "", false, purchaseFlowListener);
                purchaseCallback = consumeListener;
            }
        });


    }

    /**
     * Queries the owned in-app products and consumes each one; purchaseCallback then receives
     * every item consumed, or a single null when none are owned.
     */
    public void getPurchase(final MyConsumeListener consumeListener) {
        if (!serviceConnected) {
            Logger.d(logTag4, "Current not bind on service.");
        }

        purchaseClient.queryPurchasesAsync(5, IapEnum.ProductType.IN_APP.getType(), queryPurchaseListener);
        purchaseCallback = consumeListener;
    }

    /**
     * Only request code 1207 is handled. On RESULT_OK, handlePurchaseData gives the returned
     * intent to the client so that it can report the purchase to purchaseFlowListener. Any other
     * result code, and any other request code such as 1208 from the login screen, is only logged.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        Logger.d(logTag4, "kht onActivityResult requestCode: " + requestCode + ", resultCode: " + responseCode);
        if (requestCode == 1207) {
            if (responseCode == Activity.RESULT_OK) {
                if (!purchaseClient.handlePurchaseData(data)) {
                    Logger.e(logTag4, "onActivityResult handlePurchaseData false ");
                }
            } else {
                Logger.e(logTag4, "onActivityResult user canceled");
            }
        }
    }

    /**
     * Releases the client's connection; this class does not reconnect afterwards, so the helper
     * cannot be used again once this has been called.
     */
    public void terminatePurchaseClient() {
        purchaseClient.terminate();
    }


    private PurchaseClient.QueryPurchaseListener queryPurchaseListener = new PurchaseClient.QueryPurchaseListener() {

        @Override
        public void onErrorNeedUpdateException() {
            Logger.e(logTag4, "kht onErrorNeedUpdateException");
        }

        @Override
        public void onErrorRemoteException() {
            Logger.e(logTag4, "kht onErrorRemoteException");
        }

        @Override
        public void onErrorSecurityException() {
            Logger.e(logTag4, "kht onErrorSecurityException");
        }

        @Override
        public void onError(IapResult iapResult) {
            Logger.e(logTag4, "kht onError " + iapResult.toString());
        }

        @Override
        public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
            Logger.d(logTag4, "kht onSuccess " + productType);

            // Only in-app results are acted on; the subscription branch is empty, so those results
            // are ignored.
            if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
                // An empty or missing list calls back once with null so the caller can tell that
                // nothing is owned.
                if (Utils.isEmpty(purchaseDataList)) {
                    purchaseCallback.onSuccess(null);
                    return;
                }

                for (PurchaseData data : purchaseDataList) {
                    Logger.d(logTag4, "purchase data: " + data.toString());
                    // Each purchase is consumed on its own, so purchaseCallback gets one onSuccess
                    // for each item whose consumption succeeds.
                    consumeItem2(data);
                }

            } else if (IapEnum.ProductType.AUTO.getType().equalsIgnoreCase(productType)) {

            }
        }
    };

    private PurchaseClient.PurchaseFlowListener purchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            Logger.d(logTag4, "kht onSuccess " + purchaseData.toString());

            // On a payload mismatch the purchase is neither consumed nor passed to
            // purchaseCallback; only the log records it.
            if (!verifyPayload(purchaseData.getDeveloperPayload())) {
                Logger.d(logTag4, "Error purchasing. Authenticity verification failed.");
                return;
            }
            consumeItem2(purchaseData);
        }

        @Override
        public void onErrorNeedUpdateException() {
            Logger.e(logTag4, "kht onErrorNeedUpdateException");
        }

        @Override
        public void onErrorRemoteException() {
            Logger.e(logTag4, "kht onErrorRemoteException");
        }

        @Override
        public void onErrorSecurityException() {
            Logger.e(logTag4, "kht onErrorSecurityException");
        }

        @Override
        public void onError(IapResult iapResult) {
            Logger.e(logTag4, "kht onError " + iapResult.toString());

            // Shows the service's own description of the failure to the user, besides logging it.
            ToastMsgUtils.showCustom(mContext, iapResult.getDescription());
        }
    };

    /**
     * Receives the results of consumeAsync; only the success path forwards the consumed item to
     * purchaseCallback, while failures are logged and never reach the caller.
     */
    private PurchaseClient.ConsumeListener consumeListener = new PurchaseClient.ConsumeListener() {
        @Override
        public void onErrorNeedUpdateException() {
            Log.e(logTag4, "consumeAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(logTag4, "consumeAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(logTag4, "consumeAsync onError, 비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onError(IapResult iapResult) {
            Log.e(logTag4, "consumeAsync onError, " + iapResult.toString());
        }

        @Override
        public void onSuccess(PurchaseData purchaseData) {
            Log.d(logTag4, "consumeAsync onSuccess, " + purchaseData.toString());

            // purchaseCallback stays null until startPayment reaches billing success or
            // getPurchase is called, so the check skips the callback in that window.
            if (purchaseCallback != null) {
                purchaseCallback.onSuccess(purchaseData);
            }
        }
    };

    private void consumeItem2(PurchaseData purchaseData) {
        Logger.d(logTag4, "kht consumeItem() ");
        // Consuming the purchase lets the same product be bought again, and the consumed data
        // returned in consumeListener.onSuccess is what reaches the caller.
        purchaseClient.consumeAsync(5, purchaseData, consumeListener);
    }


    // The developer payload must match the one sent with the purchase request.
    private boolean verifyPayload(String developerPayload) {
        // Nulls on either side are compared as empty text, so no NullPointerException can occur;
        // for example, an expected "p1" with a returned "p1" passes, while an expected "p1" with a
        // returned null fails.
        String expected = pendingPayload == null ? "" : pendingPayload;
        String actual = developerPayload == null ? "" : developerPayload;
        return expected.equals(actual);
    }


    /**
     * Logs each billing-support outcome and takes no other action.
     */
    public static class MyBillingSupportedListener implements PurchaseClient.BillingSupportedListener {
        @Override
        public void onErrorNeedUpdateException() {
            Logger.e(logTag4, "kht MyBillingSupportedListener onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        }

        @Override
        public void onErrorRemoteException() {
            Logger.e(logTag4, "kht MyBillingSupportedListener onError, 원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            Logger.e(logTag4, "kht MyBillingSupportedListener onError, 비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onError(IapResult iapResult) {
            Logger.e(logTag4, "kht MyBillingSupportedListener onError " + iapResult.getDescription());
        }

        @Override
        public void onSuccess() {
            Logger.d(logTag4, "kht MyBillingSupportedListener onSuccess");
        }
    }

    /**
     * Type of the callback kept in purchaseCallback; subclasses can override these methods, though
     * this class only ever calls onSuccess on it.
     */
    public static class MyConsumeListener implements PurchaseClient.ConsumeListener {

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(logTag4, "consumeAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(logTag4, "consumeAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(logTag4, "consumeAsync onError, 비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onError(IapResult iapResult) {
            Log.e(logTag4, "consumeAsync onError, " + iapResult.toString());
        }

        /**
         * Only logs by default; after a getPurchase that finds no owned items this receives null,
         * so an override must accept a null argument.
         */
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            Log.d(logTag4, "consumeAsync onSuccess");
        }
    }
}
