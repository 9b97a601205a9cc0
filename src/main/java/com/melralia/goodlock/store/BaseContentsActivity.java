/*
 * Base for store screens that show one product and download it through a bound download service.
 * initView binds the service. A receiver accepts download status broadcasts only for the product
 * on screen. While a download is pending, running or paused, the activity polls its progress by
 * posting a message to itself every 300 ms. mContentsData is not set here; it must be filled
 * before any event can match, and mDownloadData holds the current download until a success or
 * failure for this product clears it. onDestroy removes the poll messages and unbinds the service.
 */
package com.melralia.goodlock.store;

import android.app.DownloadManager;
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

/**
 * 컨텐츠 기본 화면
 */

public abstract class BaseContentsActivity extends BaseDialogActivity implements DownloadServiceMgr.OnDownloadServiceListener
{
    private static final String TAG = BaseContentsActivity.class.getSimpleName();

    /**
     * The download in progress for this screen's product; null when there is none, and reset by
     * initDownloadData.
     */
    protected DownloadData mDownloadData;

    /**
     * The product shown on screen; every download event is compared against it by type and id.
     */
    protected ContentsData mContentsData;

    private BaseContentsActivity.ProgressHandler progressHandler;

    protected BaseContentsActivity.DownloadReceiver mDownloadReceiver;

    /**
     * Removes queued poll messages, which stops the polling loop; it does nothing if initValue has
     * not yet created the handler.
     */
    private void cancelProgressMessages()
    {
        if(progressHandler != null)
        {
            progressHandler.removeMessages(0);
        }
    }

    /**
     * Wraps only the id in a new DownloadData and posts it 300 ms later; the handler reads just
     * the id back. progressHandler must already exist, since it is used without a null check.
     */
    private void sendProgressMessage(long downloadId)
    {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = new DownloadData(downloadId);
        progressHandler.sendMessageDelayed(msg, 300);
    }

    /**
     * Restarts polling for a known download when its status is 0 or 2; any other status, or null,
     * starts nothing.
     */
    protected void continueDownload(DownloadData data)
    {
        if(data == null)
            return;

        if (data.getStatus() == 0 || data.getStatus() == 2)
        {
            sendProgressMessage(data.getId());
        }
    }

    public DownloadData getDownloadData()
    {
        return mDownloadData;
    }

    public void initDownloadData()
    {
        mDownloadData = null;
    }

    /**
     * Must run before any download starts, because sendProgressMessage relies on this handler.
     */
    protected void initValue()
    {
        progressHandler = new BaseContentsActivity.ProgressHandler();
    }

    @Override
    protected void initView()
    {
        super.initView();
        // The service is bound here, and the poll loop waits until DownloadServiceMgr reports it
        // as bound.
        DownloadServiceMgr.getInstance().bindService(this, null);
    }
    /**
     * Status 16 or 17 counts as failure; null counts as not failed.
     */
    protected boolean isFail(DownloadData compData)
    {
        if(compData == null)
            return false;

        if(compData.getStatus() == 16 || compData.getStatus() == 17)
            return true;
        else
            return false;
    }
    /**
     * Matches only when both the product type and the product id are equal; the result is false if
     * either side is null.
     */
    protected boolean isSameContents(DownloadData compData)
    {
        if(compData != null && mContentsData != null)
        {
            if(mContentsData.productType.equals(compData.getProductType()) && mContentsData.productId == compData.getProductId())
                return true;
            else
                return false;
        }
        else
            return false;
    }
    @Override
    public void onBindCompelte()
    {

    }

    protected void onAlreadyDownloaded()
    {
        Logger.d(TAG, "onAlreadyDownloaded()");
        ToastMsgUtils.showCustom(this, R.string.already_downloaded_item_msg);
    }
    /**
     * Checks the network first, then storage permission; if permission is missing, it opens the
     * app permission screen instead. doDownload runs only when both checks pass.
     */
    protected void onClickDownload()
    {
        Logger.d(TAG, "onClickDownload()");
        boolean isEnableNetwork = Utils.isEnableNetwork(this);
        if(!isEnableNetwork)
        {
            ToastMsgUtils.showCustom(this, R.string.network_alert_msg);
            return;
        }
        boolean hasStoragePermission = PermissionUtil.isGrantedStorage(this);
        if(!hasStoragePermission)
        {
            ToastMsgUtils.showMsg(this, R.string.need_permisson_storage_msg);
            PermissionUtil.startAppPermissionScreen(this);
            return;
        }

        doDownload();
    }
    /**
     * Asks the service to cancel the remembered download, which is null if no start event has been
     * received.
     */
    protected void onClickCancel()
    {
        Logger.d(TAG, "onClickCancel()");
        DownloadData downloadData = getDownloadData();
        DownloadServiceMgr.getInstance().startDownloadService(getBaseContext(), "action_download_cancel", downloadData);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops the poll messages here because the loop keeps re-posting while the service is
        // unbound, so without this it would outlive the screen.
        cancelProgressMessages();
        DownloadServiceMgr.getInstance().unbindService(this);
    }

    /**
     * Acts only on this screen's product: it deletes the download's row from the download table
     * and clears mDownloadData.
     */
    public void onFailDownload(DownloadData downloadData)
    {
        if(isSameContents(downloadData))
        {
            DBMgr.getInstance().getDBConnector().getDownloadDBConnector().deleteItem(downloadData);
            updateBuyAndDownloadState(null);
            initDownloadData();
        }
    }

    public void onFailFileProcess(DownloadData downloadData, int failReason)
    {
        if(isSameContents(downloadData))
        {
            // Posted to the UI thread because the work shows a toast and resets screen state.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    DBMgr.getInstance().getDBConnector().getDownloadDBConnector().deleteItem(downloadData);
                    ToastMsgUtils.showCustom(getBaseContext(), R.string.download_fail_msg);
                    initDownloadData();
                    updateBuyAndDownloadState(null);
                }
            });
        }
    }

    /**
     * Starts polling for the new download's id and remembers the download; it relies on the
     * receiver's product filter rather than checking the product itself.
     */
    public void onStartDownload(DownloadData downloadData)
    {
        Logger.d(TAG, "kht onStartDownload() downloadId: " + downloadData.getId());
        sendProgressMessage(downloadData.getId());
        setDownloadData(downloadData);
    }

    /**
     * Clears the remembered download only when the event is for this product.
     */
    public void onSuccessDownload(DownloadData downloadData)
    {
        Logger.d(TAG, "kht onSuccessDownload() download id: " + downloadData.getId());
        if(isSameContents(downloadData))
        {
            initDownloadData();
        }
        else
        {
            Logger.d(TAG, "This item is different to successed item.");
        }
    }
    public void onSuccessFinal(DownloadData downloadData)
    {
        Logger.d(TAG, "kht onSuccessFinal()");
        isSameContents(downloadData);
    }

    public void onSuccessUnzip(DownloadData downloadData)
    {
        Logger.d(TAG, "kht onSuccessUnzip()");
    }

    @Override
    protected void registerReceiver()
    {
        mDownloadReceiver = new BaseContentsActivity.DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_status_start_download");
        intentFilter.addAction("action_status_fail_download");
        intentFilter.addAction("action_status_success_download");
        intentFilter.addAction("action_status_success_final");
        intentFilter.addAction("action_status_success_unzip");
        intentFilter.addAction("action_status_fail_file_process");
        // Registered as not exported, so only broadcasts from within the app reach this receiver.
        registerReceiver(mDownloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void setDownloadData(DownloadData data)
    {
        mDownloadData = data;
    }

    @Override
    protected void unregisterReceiver()
    {
        // Guarded so that unregistering does nothing if no receiver was ever registered.
        if(mDownloadReceiver != null)
        {
            unregisterReceiver(mDownloadReceiver);
        }
    }
    protected void updateBuyAndDownloadState(DownloadData downloadData)
    {
        long productPrice = mContentsData.productPrice;
        if(mContentsData.isPurchased && downloadData != null)
        {
            int downlaodStatus = downloadData.getStatus();
            if(downlaodStatus >= DownloadManager.STATUS_SUCCESSFUL)
            {
                downloadData.getStatus();
            }
        }
    }

    /**
     * Only logs the byte counts; a subclass can override it to show progress.
     */
    protected void updateProgress(DownloadHelper.DownloadQueryData dqd)
    {
        long total = dqd.totalBytes;
        long progress = dqd.downloadedBytes;
        Logger.d(TAG, "kht onProgress() id: " + dqd.id + " , total: " + total + " , progress: " + progress);
    }

    protected abstract void doDownload();
    protected abstract void doPayment();

    class ProgressHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            DownloadHelper.DownloadQueryData dqd;
            long downloadId;
            if (msg == null)
                return;

            if(msg.obj instanceof DownloadData)
            {
                DownloadData downloadData = (DownloadData)msg.obj;
                downloadId = downloadData.getId();

                // While the service is unbound, the same id is re-posted, so polling waits for the
                // bind instead of stopping.
                if (!DownloadServiceMgr.getInstance().isBound())
                {
                    sendProgressMessage(downloadId);
                }
                else
                {
                    dqd = DownloadServiceMgr.getInstance().getDonwloadQueryData(downloadId);
                    // Pending, running or paused: the handler updates progress and polls again in
                    // 300 ms. Successful: it hands the id to the service with the success action,
                    // and polling ends because nothing is re-posted.
                    if(dqd != null && (dqd.status == DownloadManager.STATUS_PENDING || dqd.status == DownloadManager.STATUS_RUNNING || dqd.status == DownloadManager.STATUS_PAUSED))
                    {
                        updateProgress(dqd);
                        sendProgressMessage(dqd.id);
                    }
                    else if(dqd != null && dqd.status == DownloadManager.STATUS_SUCCESSFUL)
                    {
                        Logger.d(TAG, "In ProgressHandler, download success");
                        DownloadServiceMgr.getInstance().startDownloadService(getBaseContext(), "action_success_download", dqd.id);
                    }
                    else
                    {
                        // Covers a null query result and every other status, including failure;
                        // all of them stop polling.
                        cancelProgressMessages();
                    }
                }
            }
        }
    }

    class DownloadReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Logger.d(TAG, "onReceive action: " + action);

            // Events for other products are dropped here, so each handler below sees only this
            // screen's product.
            DownloadData downloadData = intent.getParcelableExtra("download_data");
            if(!isSameContents(downloadData))
                return;

            if("action_status_start_download".equals(action))
            {
                onStartDownload(downloadData);
            }
            else if("action_status_fail_download".equals(action))
            {
                onFailDownload(downloadData);
            }
            else if("action_status_success_download".equals(action))
            {
                onSuccessDownload(downloadData);
            }
            else if("action_status_success_final".equals(action))
            {
                onSuccessFinal(downloadData);
            }
            else if("action_status_success_unzip".equals(action))
            {
                onSuccessUnzip(downloadData);
            }
            else if("action_status_fail_file_process".equals(action))
            {
                // The broadcast carries no failure reason, so -1 is passed.
                onFailFileProcess(downloadData, -1);
            }
        }
    }

    class ContentsData
    {
        String productType;
        long productId;
        long productPrice;
        String productName;
        String productThumbnail;
        boolean isPurchased;

        /**
         * The short form stands for a price of 0 and a product that is not purchased.
         */
        ContentsData(String productType, long productId, String productName, String prodcutThumbnail)
        {
            this(productType, productId, 0, productName, prodcutThumbnail, false);
        }

        ContentsData(String productType, long productId, long productPrice, String productName, String prodcutThumbnail, boolean isPurchased)
        {
            this.productType = productType;
            this.productId = productId;
            this.productPrice = productPrice;
            this.productName = productName;
            this.productThumbnail = prodcutThumbnail;
            this.isPurchased = isPurchased;
        }
    }
}
