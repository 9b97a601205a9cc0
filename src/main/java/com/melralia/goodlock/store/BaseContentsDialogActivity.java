/*
 * Base class for store dialogs that show one content item and follow its download, meant to be
 * subclassed with the actual download and buy steps. Status broadcasts arrive through
 * DownloadReceiver, which drops those for other items and passes the rest to the onXxx hooks.
 * Progress is not broadcast: a Handler polls the bound download service every 200 ms and turns
 * byte counts into onDownloadProgress calls. initValue must run before any poll is scheduled,
 * because it creates the handler. Binding happens in initView, and onDestroy cancels polling and
 * unbinds.
 */
package com.melralia.goodlock.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.DownloadData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.dialog.BaseDialogActivity;
import com.melralia.goodlock.util.DownloadHelper;
import com.melralia.goodlock.util.DownloadServiceMgr;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

public abstract class BaseContentsDialogActivity extends BaseDialogActivity implements DownloadServiceMgr.OnDownloadServiceListener {
    private final static String logTag = BaseContentsDialogActivity.class.getSimpleName();

    /**
     * The item this dialog shows; isSameContents matches incoming downloads against its
     * productType and productId, so while it is null every broadcast is ignored.
     */
    protected ContentsData mContentsData;

    /**
     * Created in initValue; every poll message uses what 0, which is what stopProgressPolling
     * removes.
     */
    private DownloadProgressHandler progressHandler;
    /**
     * Set when a start broadcast for this item arrives and reset to null on success or failure;
     * onClickCancel sends whatever it currently holds.
     */
    protected DownloadData mDownloadData;

    protected DownloadReceiver mDownloadReceiver;

    public DownloadData getDownloadData() {
        return mDownloadData;
    }

    public void initDownloadData() {
        mDownloadData = null;
    }

    protected void initValue() {
        progressHandler = new DownloadProgressHandler();
    }

    protected void initView() {
        super.initView();

        // Polling only queries the service once this binding reports isBound; until then each tick
        // just reschedules itself.
        DownloadServiceMgr.getInstance().bindService(BaseContentsDialogActivity.this, null);
    }

    /**
     * Resumes polling only for stored statuses 0 or 2; any other status, or null, starts nothing.
     */
    protected void continueDownload(final DownloadData data) {
        if(data == null) return;
        if(data.getStatus() == 0 || data.getStatus() == 2) {
            scheduleProgressQuery(data.getId());
        }
    }

    /**
     * Each message carries a DownloadData that holds only the download id; every tick either
     * reschedules, reports progress and reschedules, hands a finished id to the service, or
     * cancels pending polls.
     */
    class DownloadProgressHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            if (message == null) return;

            if (message.obj instanceof DownloadData) {
                final long downloadId = ((DownloadData) message.obj).getId();

                if (DownloadServiceMgr.getInstance().isBound() == false) {
                    scheduleProgressQuery(downloadId);
                } else {
                    final DownloadHelper.DownloadQueryData qData = DownloadServiceMgr.getInstance().getDonwloadQueryData(downloadId);

                    // Statuses 2, 1 and 4 keep the loop going; status 8 asks the service to handle
                    // the success and does not reschedule, so polling ends there; a null result or
                    // any other status also ends it.
                    if (qData != null && (qData.status == 2 || qData.status == 1 || qData.status == 4)) {
                        updateProgress(qData);
                        scheduleProgressQuery(qData.id);
                    } else if(qData != null && qData.status == 8) {
                        Logger.d(logTag, "In ProgressHandler, download success");
                        DownloadServiceMgr.getInstance().startDownloadService(getBaseContext(), "action_success_download", qData.id);
                    } else {
                        stopProgressPolling();
                    }

                }
            }
        }
    }


    /**
     * Matches the action strings in registerReceiver to one hook each; the download_data extra is
     * checked against the current item first, and unknown actions fall through.
     */
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            Logger.d(logTag, "onReceive action: " + action);

            final DownloadData data = intent.getParcelableExtra("download_data");

            if (!isSameContents(data)) return;

            if ("action_status_start_download".equals(action)) {
                onStartDownload(data);
            } else if ("action_status_fail_download".equals(action)) {
                onFailDownload(data);
            } else if ("action_status_success_download".equals(action)) {
                onSuccessDownload(data);
            } else if ("action_status_success_final".equals(action)) {
                onSuccessFinal(data);
            } else if ("action_status_success_unzip".equals(action)) {
                onSuccessUnzip(data);
            } else if("action_status_fail_file_process".equals(action)) {
                // The broadcast carries no error type, so -1 is passed.
                onFailFileProcess(data, -1);
            }
        }
    }


    public void onSuccessFinal(final DownloadData data) {
        Logger.d(logTag, "dbg onSuccessFinal()");
        final boolean isResult = isSameContents(data);
    }

    public void onSuccessUnzip(final DownloadData data) {
        Logger.d(logTag, "dbg onSuccessUnzip()");
    }

    /**
     * data must be non-null, since its id is read for the log before isSameContents runs.
     */
    public void onSuccessDownload(final DownloadData data) {
        Logger.d(logTag, "dbg onSuccessDownload() download id: " + data.getId());

        final boolean isResult = isSameContents(data);
        if(!isResult) {
            Logger.d(logTag, "This item is different to successed item.");
            return;
        }

        initDownloadData();
    }

    public void onFailFileProcess(final DownloadData data, final int errorType) {
        final boolean isResult = isSameContents(data);
        if(!isResult) {
            return;
        }

        // The stored download record is deleted before mDownloadData is cleared, and all of it is
        // posted to the UI thread together with the toast.
        runOnUiThread(new Runnable()  {
            @Override
            public void run() {
                DBMgr.getInstance().getDBConnector().getDownloadDBConnector().deleteItem(data);
                ToastMsgUtils.showCustom(getBaseContext(), R.string.download_fail_msg);
                initDownloadData();
                updateBuyAndDownloadState(null);
            }
        });
    }

    /**
     * Same cleanup as onFailFileProcess, but run directly and without a toast.
     */
    public void onFailDownload(final DownloadData data) {
        final boolean isResult = isSameContents(data);
        if(!isResult) {
            return;
        }
        // 실패 시 해당 데이터를 제거하고 상태를 원복 시킴

        DBMgr.getInstance().getDBConnector().getDownloadDBConnector().deleteItem(data);
        updateBuyAndDownloadState(null);
        initDownloadData();
    }


    /**
     * data must be non-null; polling is scheduled before the data is stored, and the next tick
     * comes 200 ms later.
     */
    public void onStartDownload(final DownloadData data) {
        Logger.d(logTag, "dbg onStartDownload() downloadId: " + data.getId());

        // 다운로드 시작 시에만 해당 쓰레드에서 (다운로드 진행 이후 진행률 정보를 꺼내오는 작업을 ) polling 하도록 지정
        scheduleProgressQuery(data.getId());

        setDownloadData(data);
    }

    /**
     * True only for statuses 16 and 17; null counts as not failed.
     */
    protected boolean isFail(final DownloadData data) {
        if(data == null) return false;
        if(data.getStatus() == 16 || data.getStatus() == 17) return true;
        return false;
    }

    /**
     * Both objects must be non-null and both productType and productId must match; equals is
     * called on mContentsData.productType, so that field must not be null.
     */
    protected boolean isSameContents(final DownloadData data) {
        if(data != null && mContentsData != null && mContentsData.productType.equals(data.getProductType()) && mContentsData.productId == data.getProductId())
            return true;
        return false;
    }

    private void stopProgressPolling() {
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
        }
    }

    /**
     * The id is wrapped in a new DownloadData so that the handler's instanceof check accepts the
     * message; progressHandler must already exist, or this throws.
     */
    private void scheduleProgressQuery(final long downloadId) {
        final Message msg = new Message();
        msg.what = 0;
        final DownloadData singleDownloadData = new DownloadData(downloadId);
        msg.obj = singleDownloadData;

        progressHandler.sendMessageDelayed(msg, 200);
    }

    /**
     * Hook for subclasses; both values already fit in an int, scaled by updateProgress.
     */
    protected void onDownloadProgress(final int total, final int progress) {

    }

    protected void updateProgress(final DownloadHelper.DownloadQueryData qData) {
        final long total = qData.totalBytes;
        final long progress = qData.downloadedBytes;
        Logger.d(logTag, "dbg onProgress() id: " + qData.id + " , total: " + total + " , progress: " + progress);

        int max_total;
        int max_progress;

        // Sizes beyond int range are scaled by one ratio so the fraction stays the same. For
        // example, total 4294967294 and progress 1000000000 give fRatio 2.0, so the result is
        // MAX_VALUE and 500000000.
        if (total > Integer.MAX_VALUE) {
            double fRatio = total / (double) Integer.MAX_VALUE;

            // Total은 항상 MAX_VALUE, progress 만 비율형식으로 처리
            max_total = Integer.MAX_VALUE;
            max_progress = (int) (progress / fRatio);
        } else {
            max_total = (int) total;
            max_progress = (int) progress;
        }

        onDownloadProgress(max_total, max_progress);
    }

    /**
     * Network is checked before storage permission; either failure shows a message and returns, so
     * doDownload runs only when both pass.
     */
    protected void onClickDownload() {
        Logger.d(logTag, "onClickDownload()");

        if (Utils.isEnableNetwork(BaseContentsDialogActivity.this) == false) {
            ToastMsgUtils.showCustom(BaseContentsDialogActivity.this, R.string.network_alert_msg);
            return;
        }

        if (!PermissionUtil.isGrantedStorage(BaseContentsDialogActivity.this)) {
            // 스토리지 권한이 없으니 권한 설정 화면으로 이동

            ToastMsgUtils.showMsg(BaseContentsDialogActivity.this, R.string.need_permisson_storage_msg);
            PermissionUtil.startAppPermissionScreen(BaseContentsDialogActivity.this);
            return;
        }

        doDownload();
    }


    /**
     * Before any start broadcast, or after initDownloadData, the value sent is null.
     */
    protected void onClickCancel() {

        Logger.d(logTag, "onClickCancel()");
        final DownloadData downloadData = getDownloadData();
        DownloadServiceMgr.getInstance().startDownloadService(getBaseContext(), "action_download_cancel", downloadData);

    }

    protected void onAlreadyDownloaded() {
        Logger.d(logTag, "onAlreadyDownloaded()");

        ToastMsgUtils.showCustom(BaseContentsDialogActivity.this, R.string.already_downloaded_item_msg);
    }

    /**
     * mContentsData must be set before this runs, because its fields are read unconditionally.
     */
    protected void updateBuyAndDownloadState(final DownloadData downloadData) {
        final long price = mContentsData.price;
        boolean isBought = mContentsData.purchased;

        if (isBought && downloadData != null && downloadData.getStatus() >= 8) {
            downloadData.getStatus();
        }
    }

    @Override
    public void onBindCompelte() {

    }

    /**
     * Pending polls are removed before unbinding, so no queued tick outlives the activity.
     */
    protected void onDestroy() {
        super.onDestroy();

        stopProgressPolling();

        DownloadServiceMgr.getInstance().unbindService(BaseContentsDialogActivity.this);
    }

    /**
     * onClickDownload calls this once the network and storage-permission checks pass.
     */
    protected abstract void doDownload();

    protected abstract void doBuy();

    /**
     * The action list here must stay in step with the dispatch in DownloadReceiver;
     * RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
     */
    @Override
    protected void registerReceiver() {
        mDownloadReceiver = new DownloadReceiver();

        final IntentFilter filter = new IntentFilter();
        filter.addAction("action_status_start_download");
        filter.addAction("action_status_fail_download");
        filter.addAction("action_status_success_download");
        filter.addAction("action_status_success_final");
        filter.addAction("action_status_success_unzip");
        filter.addAction("action_status_fail_file_process");

        registerReceiver(mDownloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void unregisterReceiver() {
        // Guards against unregistering when registerReceiver never ran.
        if(mDownloadReceiver != null)
            unregisterReceiver(mDownloadReceiver);
    }

    /**
     * Holds the item identity that isSameContents compares, along with the price and purchase flag
     * read by updateBuyAndDownloadState and the display fields.
     */
    class ContentsData {

        String productType;
        long productId;
        long price;
        String title;
        String imageUrl;
        boolean purchased;

        ContentsData(final String productType, final long productId, final long price, final String title, final String imageUrl, boolean purchased) {
            this.productType = productType;
            this.productId = productId;
            this.price = price;
            this.title = title;
            this.imageUrl = imageUrl;
            this.purchased = purchased;
        }


        /**
         * Free items: price 0 and not purchased.
         */
        ContentsData(final String productType, final long productId, final String title, final String imageUrl) {
            this(productType, productId, 0, title, imageUrl, false);
        }

    }

    public void setDownloadData(final DownloadData data) {
        this.mDownloadData = data;
    }

}
