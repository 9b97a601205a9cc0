/*
 * Runs background work for the lock screen app as a started service: it records which random
 * wallpapers were shown, builds and cancels random wallpaper sets, applies the default wallpaper,
 * re-checks oneStore purchases, and deletes contact and favourite-app rows. onStartCommand
 * dispatches on the intent action, and work that must finish is run under a foreground
 * notification started by startForegroundForDefault. Two counters decide when that notification is
 * removed: pendingRequestCount counts server requests still waiting for a listener callback, and
 * pendingChecks counts the items of the last check list. stopForegroundIfIdle and
 * stopForegroundWhenDone drop the notification once both reach zero or below, and only while
 * isForeground is set.
 */
package com.melralia.goodlock.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.onestore.iap.api.PurchaseData;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.RandomWallpaperData;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.data.SavePaymentRequest;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.BroadcastUtils;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.NotificationChannelMgr;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.OneStoreInAppHelper;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.util.WallpaperRandomHelper;
import com.melralia.goodlock.util.WallpaperUtils;
import com.melbetix.network.NetworkManager;
import com.melbetix.network.data.BaseRequestData;
import com.melbetix.network.listener.BaseResponseListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 백그라운드 작업을 처리하기 위한 서비스 클래스
 *
 */

public class GoodLockSyncService extends Service implements BaseResponseListener {
    private final static String TAG = GoodLockSyncService.class.getSimpleName();

    /**
     * Number of save-payment requests sent and not yet answered; requestSavePaymentData raises it
     * and every listener callback lowers it before calling stopForegroundIfIdle.
     */
    private int pendingRequestCount;
    /**
     * Helper for the random wallpaper run in progress; it is null before the first run and after
     * onComplete.
     */
    private WallpaperRandomHelper randomHelper;
    /**
     * Kept in a field so the support-check callback can call getPurchase on the same helper
     * instance.
     */
    private OneStoreInAppHelper oneStoreHelper;
    /**
     * Set only by startForegroundForDefault and cleared when stopForeground runs. The stop paths
     * act only while it is true.
     */
    private boolean isForeground = false;
    /**
     * Count of check-list items still treated as open; stopForegroundWhenDone lowers it by one per
     * call and stops the foreground only at zero or below, so with a fresh value of 0 the first
     * call stops at once.
     */
    private int pendingChecks;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started with intents, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "kht onCreate()");
        init();
    }

    private void init() {

    }

    /**
     * Returns -1 without sending when the network is off, otherwise the request sequence
     * NetworkManager hands back; responses come back to this service's listener methods.
     */
    private int sendRequest(BaseRequestData requestData) {
        if (!Utils.isEnableNetwork(this)) {
            return -1;
        }

        return NetworkManager.getInstance().requestData(requestData, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null because START_STICKY lets the system restart the service with no
        // intent, and then nothing is dispatched.
        if (intent != null) {
            String action = intent.getAction();
            Logger.d(TAG, "kht onStartCommand() " + action);
            if ("save_shown_state_of_random_wallpaper".equals(action)) {
                RandomWallpaperData data = intent.getParcelableExtra("wallpaper");
                boolean last = intent.getBooleanExtra("last_of_random_wallpaper", false);
                data.setShown(true);
                DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().updateItem(data);

                // For the last wallpaper of a cycle, every row of the logged-in member is reset to
                // not shown; if more than one row exists, the wallpaper just shown is marked shown
                // again, so with three rows two end up unshown, while a single row stays unshown.
                if (last) {
                    DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().updateShown(AppDataMgr.getInstance().getLoginMemberId(), false);

                    if (DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().getItems(AppDataMgr.getInstance().getLoginMemberId()).size() > 1) {
                        data.setShown(true);
                        DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().updateItem(data);
                    }
                }
            } else if ("create_random_wallpaper".equals(action)) {
                // A new request cancels any run still in progress before its helper is replaced.
                if (randomHelper != null && randomHelper.isWorking()) {
                    randomHelper.cancel();
                }
                ArrayList<WallpaperDBData> selectedDatas = intent.getParcelableArrayListExtra("selected_wallpaper_list");
                ArrayList<RandomWallpaperData> appliedDatas = intent.getParcelableArrayListExtra("applied_wallpaper_list");
                String filterType = intent.getStringExtra("filter_type");
                boolean applyAllFilter = intent.getBooleanExtra("apply_all_filter", false);
                // A missing or empty filter type falls back to "gradation_black".
                if (TextUtils.isEmpty(filterType)) {
                    filterType = "gradation_black";
                }
                startRandomWallpaper(selectedDatas, appliedDatas, filterType, applyAllFilter);
            } else if ("cancel_random_wallpaper".equals(action)) {
                if (randomHelper != null && randomHelper.isWorking()) {
                    randomHelper.cancel();
                    ToastMsgUtils.showCustom(getBaseContext(), R.string.cancel_msg);
                }
            } else if ("create_default_wallpaper".equals(action)) {
                // Each action that does lasting work raises the foreground notification first
                // unless the app is already running in the foreground.
                if (!Utils.isRunForeground(this)) {
                    startForegroundForDefault();
                }
                long mid = AppDataMgr.getInstance().getLoginMemberId();
                // Looks up the member's default wallpaper row and inserts one pointing at the
                // bundled drawable when none exists, so applyWallpaperAsync always gets a row.
                WallpaperDBData data = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().getItem("wallpaper", WallpaperUtils.getDefaultWallpaperId(), mid);
                if (data == null) {
                    data = new WallpaperDBData();
                    data.setType("wallpaper");
                    data.setWallpaperId(WallpaperUtils.getDefaultWallpaperId());
                    data.setWallpaperImgUrl("drawable://" + R.drawable.default_wallpaper);
                    data.setDefaultOffer(true);
                    data.setMemberId(mid);
                    DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().addItem(data);
                }
                applyWallpaperAsync(this, data);
                // Set right away from the row; the background task writes the type and id again
                // only if applying succeeds.
                AppDataMgr.getInstance().setAppliedWallpaperType(data.getType());
                AppDataMgr.getInstance().setAppliedWallpaperId(data.getId());
            } else if ("action_payment_check".equals(action)) {
                if (!Utils.isRunForeground(this)) {
                    startForegroundForDefault();
                }
                // On O and later, the notification comes down only when a callback path reaches
                // stopForegroundIfIdle with no request pending.
                checkPayment2();
            } else if ("action_run_check_list".equals(action)) {
                if (!Utils.isRunForeground(this)) {
                    startForegroundForDefault();
                }
                ArrayList<String> checkList = intent.getStringArrayListExtra("check_list");
                if (!Utils.isEmpty(checkList)) {
                    for (String checkItem : checkList) {
                        if ("payment".equals(checkItem)) {
                            checkPayment2();
                        } else if ("default_wallpaper".equals(checkItem)) {
                            applyDefaultWallpaper();
                        }
                    }

                    // The count is stored after the loop; this is safe for the wallpaper item
                    // because onPostExecute runs later on the main thread. For example, with
                    // ["payment", "default_wallpaper"] pendingChecks becomes 2 and two stop calls
                    // are needed before the notification is removed.
                    pendingChecks = checkList.size();
                } else {
                    pendingChecks = 0;
                }
            } else if ("delete_contact_list".equals(action)) {
                // Rows are passed straight to the DB layer without inspecting their element type.
                ArrayList datas = intent.getParcelableArrayListExtra("contact_list");
                DBMgr.getInstance().getDBConnector().getOrgContactDBConnector().deleteItem(datas);
            } else if ("delete_app_list".equals(action)) {
                ArrayList datas = intent.getParcelableArrayListExtra("app_list");
                DBMgr.getInstance().deleteFavoriteApps(datas);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public <T> void onResponse(int requestSequence, T obj) {
        // Only SavePaymentRequest results are inspected, and only for missing result or payment
        // data, which is logged as an error.
        if (obj instanceof SavePaymentRequest) {
            SavePaymentRequest request = (SavePaymentRequest) obj;
            if (request.getResultData() == null) {
                Logger.e(TAG, "Result data is error.");
            } else {
                if (request.getResultData().getPayment() != null) {
                    request.getResultData().getPayment().getMemberSeq();
                    request.getResultData().getPayment().getProductCd();
                    request.getResultData().getPayment().getProductSeq();
                } else {
                    Logger.e(TAG, "Result data is error.");
                }
            }
        }

        // Every callback, success or failure, lowers the pending count so the foreground
        // notification can be released.
        pendingRequestCount--;
        stopForegroundIfIdle();
    }

    @Override
    public <T> void onErrorResponse(int requestSequence, T obj) {
        pendingRequestCount--;
        stopForegroundIfIdle();
    }

    @Override
    public void onInvalidSession(int requestSequence, String message) {
        pendingRequestCount--;
        stopForegroundIfIdle();
    }

    @Override
    public void onParameterError(int requestSequence, String message) {
        pendingRequestCount--;
        stopForegroundIfIdle();
    }

    @Override
    public void onResultError(int requestSequence, String message) {
        pendingRequestCount--;
        stopForegroundIfIdle();
    }

    @Override
    public void onServerError(int requestSequence, String message) {
        pendingRequestCount--;
        stopForegroundIfIdle();
    }

    private void checkPayment2() {
        Logger.d(TAG, "checkPayment()");
        String marketType = AppDataMgr.getInstance().getMarketType();
        // Purchases are checked only when the market type matches "oneStore" ignoring case; for
        // any other market nothing is sent and no stop call is made.
        if ("oneStore".equalsIgnoreCase(marketType)) {
            oneStoreHelper = new OneStoreInAppHelper(this, new OneStoreInAppHelper.OnCompleteCheckSupportListener() {
                @Override
                public void onCompletedCheckSupport(boolean result) {
                    if (result) {
                        oneStoreHelper.getPurchase(new OneStoreInAppHelper.MyConsumeListener() {
                            @Override
                            public void onSuccess(final PurchaseData purchaseData) {
                                super.onSuccess(purchaseData);

                                // With no purchase to report, the foreground may be released right
                                // away.
                                if (purchaseData == null) {
                                    stopForegroundIfIdle();
                                    return;
                                }

                                // The developer payload must pass GLUtils validation before any of
                                // its fields are read.
                                if (!GLUtils.isValidDeveloperPayload(purchaseData.getDeveloperPayload())) {
                                    Logger.e(TAG, "Error purchasing. Authenticity verification failed.");
                                    return;
                                }

                                // The payload is parsed as JSON; the member id, content type,
                                // content id and price sequence come from its "memId", "cType",
                                // "cId" and "iapSeq" keys.
                                JSONObject json = GLUtils.getJsonDataFromPayload(purchaseData.getDeveloperPayload());
                                Utils.getStringFromJson(json, "iapGubun");
                                String memberSeq = Utils.getStringFromJson(json, "memId");
                                String productType = Utils.getStringFromJson(json, "cType");
                                String productSeq = Utils.getStringFromJson(json, "cId");
                                String priceSeq = Utils.getStringFromJson(json, "iapSeq");
                                long member = Utils.getLong(memberSeq);
                                long contentsId = Utils.getLong(productSeq);
                                long iapSeq = Utils.getLong(priceSeq);

                                if (AppDataMgr.getInstance().isDebug()) {
                                    ToastMsgUtils.showCustom(GoodLockSyncService.this.getBaseContext(), "memberId: " + member + "contentsType: " + productType + ", orderId: " + purchaseData.getOrderId());
                                }

                                // A save request is sent only when member and content ids are
                                // positive and a content type is present.
                                if (member <= 0 || contentsId <= 0 || TextUtils.isEmpty(productType)) {
                                    return;
                                }

                                requestSavePaymentData(member, productType, contentsId, purchaseData.getOrderId(), iapSeq);
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Builds a SavePaymentRequest with status "pay_02" from the decoded purchase, sends it, and
     * counts it as pending.
     */
    protected void requestSavePaymentData(long memberSeq, String productType, long productSeq, String purchaseOrderId, long iapSeq) {
        Logger.d(TAG, "requestSavePaymentData() memberId: " + memberSeq + ", contentsType: " + productType + ", contentsId: " + productSeq);
        SavePaymentRequest request = new SavePaymentRequest();
        request.setMemberSeq(memberSeq);
        request.setProductCd(productType);
        request.setProductSeq(productSeq);
        request.setPurchaseOrderId(purchaseOrderId);
        request.setInAppPriceSeq(iapSeq);
        request.setValidStatusCd("pay_02");
        sendRequest(request);

        pendingRequestCount++;
    }

    /**
     * Applies the wallpaper with no filter on a background thread, then on the main thread
     * broadcasts "changed_wallpaper" and may stop the foreground.
     */
    private void applyWallpaperAsync(Context context, WallpaperDBData data) {
        new AsyncTask<Void, Void, Void>() {
            boolean result = true;

            @Override
            protected Void doInBackground(Void... voids) {
                String newImgPath = "";
                String newBlurImgPath = "";
                String filterType = "none";
                String[] resultPath = WallpaperUtils.createWallpaperAppliedFilterAndApplyHomescreen(context, data, filterType, false, false);

                // Index 0 is the image path and index 1 the blurred image path; if either is empty
                // nothing is stored.
                if (TextUtils.isEmpty(resultPath[0]) || TextUtils.isEmpty(resultPath[1])) {
                    result = false;
                } else {
                    newImgPath = resultPath[0];
                    newBlurImgPath = resultPath[1];

                    // Stored paths and applied-wallpaper flags are written only on success,
                    // marking the default wallpaper as applied and the home screen as not applied.
                    SharedpreferenceUtils.getInstance().setValue("my_photo_file", newImgPath);
                    SharedpreferenceUtils.getInstance().setValue("my_photo_blur_file", newBlurImgPath);
                    SharedpreferenceUtils.getInstance().setValue("my_photo_filter_type", filterType);
                    AppDataMgr.getInstance().setAppliedWallpaperType("wallpaper");
                    AppDataMgr.getInstance().setAppliedWallpaperId(data.getId());
                    AppDataMgr.getInstance().setAppliedHomeScreen(false);
                    AppDataMgr.getInstance().setAppliedClearInHomeScreen(false);
                    AppDataMgr.getInstance().setDefaultWallpaper(true);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Logger.d(TAG, "kht onPostExecute()");
                BroadcastUtils.sendBroadcast(context, "changed_wallpaper");

                // Releases the foreground through the check counter, counting one finished
                // wallpaper item.
                if (OSVersion.isAfterO() && isForeground) {
                    stopForegroundWhenDone();
                }
            }
        }.execute();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startForegroundForDefault() {
        Logger.d(TAG, "kht startForegroundForDefault()");
        NotificationCompat.Builder builder = null;
        if (OSVersion.isAfterO()) {
            builder = new NotificationCompat.Builder(this, NotificationChannelMgr.getInstance().getCommonChannelId());
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder.setSmallIcon(R.drawable.launcher_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.noti_logo));
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(getString(R.string.notification_title));
        builder.setContentText(getString(R.string.notification_content));
        builder.setAutoCancel(true);
        builder.setOngoing(true);
        startForeground(1, builder.build());
        Utils.setLaunchMusicNoti(false);
        // Set last, after startForeground, so the stop paths act only once the notification is
        // really shown.
        isForeground = true;
    }

    /**
     * Builds a fresh WallpaperRandomHelper for the filter and relays its progress and completion
     * to the app as broadcasts.
     */
    private void startRandomWallpaper(final ArrayList<WallpaperDBData> selectedDatas, ArrayList<RandomWallpaperData> appliedDatas, String filterType, boolean applyAllFilter) {
        randomHelper = new WallpaperRandomHelper(this, filterType);
        randomHelper.setListener(new WallpaperRandomHelper.OnWallpaperRandomListener() {

            @Override
            public void onStart() {
                Logger.d(TAG, "kht Random wallpaper creating start.");
            }

            @Override
            public void onProgress(int completedCount, int totalCount) {
                Logger.d(TAG, String.format("kht Random wallpaper onProgress. %d / %d", completedCount, totalCount));
                Intent intent = new Intent("changed_completed_count");
                // Restricting the broadcast to this package keeps the progress count inside the
                // app.
                intent.setPackage(GoodLockSyncService.this.getPackageName());
                intent.putExtra("completed_count", completedCount);
                sendBroadcast(intent);
            }

            @Override
            public void onComplete(boolean isSuccess) {
                Logger.d(TAG, "kht Random wallpaper creating finish.");
                // Clearing the field makes later cancel requests do nothing until a new run
                // starts.
                randomHelper = null;
                BroadcastUtils.sendBroadcast(GoodLockSyncService.this, "success_wallpaper_creation");
            }
        });

        // When the filter should go on all wallpapers, applyFirst is false, and the reverse.
        boolean applyFirst = !applyAllFilter;
        randomHelper.startWallpaperRandom(selectedDatas, appliedDatas, applyFirst);
    }

    /**
     * Acts only on O and later and while foreground, and only once no save-payment request is
     * pending.
     */
    private void stopForegroundIfIdle() {
        if (OSVersion.isAfterO()) {
            if (isForeground && pendingRequestCount <= 0) {
                stopForegroundWhenDone();
            }
        }
    }

    /**
     * Each call counts one finished check; for example pendingChecks 2 becomes 1 with no stop,
     * then 0 and the notification is removed with isForeground cleared.
     */
    private void stopForegroundWhenDone() {
        pendingChecks--;
        if (pendingChecks <= 0) {
            Logger.d(TAG, "kht stopForeground()");
            stopForeground(true);
            isForeground = false;
        }
    }

    /**
     * Same steps as the "create_default_wallpaper" action, without the foreground start, used for
     * the "default_wallpaper" item of a check list.
     */
    private void applyDefaultWallpaper() {
        long mid = AppDataMgr.getInstance().getLoginMemberId();
        WallpaperDBData data = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().getItem("wallpaper", WallpaperUtils.getDefaultWallpaperId(), mid);
        if (data == null) {
            data = new WallpaperDBData();
            data.setType("wallpaper");
            data.setWallpaperId(WallpaperUtils.getDefaultWallpaperId());
            data.setWallpaperImgUrl("drawable://" + R.drawable.default_wallpaper);
            data.setDefaultOffer(true);
            data.setMemberId(mid);
            DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().addItem(data);
        }
        applyWallpaperAsync(this, data);
        AppDataMgr.getInstance().setAppliedWallpaperType(data.getType());
        AppDataMgr.getInstance().setAppliedWallpaperId(data.getId());
    }

}
