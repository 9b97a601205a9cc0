/*
 * Runs downloads through the system download manager and tracks each one as a row in the download
 * table, keyed by its download id. Intents sent to onStartCommand start, cancel, recheck or
 * complete a download. DownloadHelper reports success or failure back through its listener
 * methods, and the success paths all end in processSuccessDownload. For wallpaper product types,
 * that method records the file in the wallpaper table and marks the row final, and status changes
 * are broadcast with the DownloadData attached. initialize, called from onCreate, must run before
 * any command, since it creates the helpers and processingItems.
 */
package com.melralia.goodlock.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.melralia.goodlock.R;
import com.melralia.goodlock.data.DownloadData;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.DownloadFileProcessHelper;
import com.melralia.goodlock.util.DownloadHelper;
import com.melralia.goodlock.util.FileUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * File download Service
 */
public class DownloadService extends Service implements DownloadHelper.OnDownloadHelperListener, DownloadFileProcessHelper.OnDownloadFileProcessListener {

    private static final String TAG = "DownloadService";

    /**
     * Created in initialize, which also registers its receiver; onDestroy unregisters that
     * receiver.
     */
    private DownloadHelper downloadHelper;
    /**
     * Takes cancel requests for downloads whose status is already 8 or more; this service is set
     * as its file-processing listener.
     */
    private DownloadFileProcessHelper fileProcessHelper;
    /**
     * Keyed by download id. An id is added once post-processing starts and removed when that
     * processing ends, so later success calls for that id are ignored until then.
     */
    private HashMap<Long, DownloadData> processingItems;

    /**
     * Lets a component that binds in the same process reach this service instance directly.
     */
    public class DownloadBinder extends Binder {

        public DownloadService getService() {

            return DownloadService.this;
        }
    }

    private final IBinder binder = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    /**
     * 다운로드 테이블에 저장된 아이템의 다운로드 상태를 체크하는 함수
     */
    private void checkDownloadingItems() {

        // Without a logged-in profile there is no member id to query rows for, so nothing is
        // checked.
        Profile profile = AppDataMgr.getInstance().getProfile();
        if (profile == null) {
            Logger.e(TAG, "Profile is null.");
            return;
        }

        // The member id and 10 are passed as is to the connector; an empty result ends the check.
        ArrayList<DownloadData> downloadDataList = DBMgr.getInstance().getDBConnector().getDownloadDBConnector().getItems(profile.getMemberId(), 10);
        if (Utils.isEmpty(downloadDataList)) {
            Logger.d(TAG, "There is not downloading data list");
            return;
        }

        Logger.d(TAG, "Download data list size: " + downloadDataList.size());

        for (DownloadData item : downloadDataList) {
            
            int downloadStatus = item.getStatus();
            Logger.d(TAG, "Download data status: " + downloadStatus);
            
            // Rows at status 0 or 2 are compared with the download manager's view. A download it
            // reports as failed has its row deleted, and any other reported state leaves the row
            // as it is.
            switch (downloadStatus) {
                case 0:
                case 2:
                    
                    DownloadHelper.DownloadQueryData downloadQueryData = downloadHelper.getDownloadQueryData(item.getId());
                    
                    Logger.d(TAG, "DownloadQueryData.status: " + downloadQueryData.status);
                    
                    switch (downloadQueryData.status) {
                        case DownloadManager.STATUS_FAILED:
                            DBMgr.getInstance().getDBConnector().getDownloadDBConnector().deleteItem(item);
                            break;
                    }

                    break;
                // Status 8 means the file arrived but the row never reached 10. It goes through
                // the same success path as a live completion, which skips ids already in
                // processingItems.
                case 8:
                    
                    downloadQueryData = downloadHelper.getDownloadQueryData(item.getId());
                    
                    processSuccessDownload(downloadQueryData);
                    
                    break;
            }
        }
    }

    /**
     * Removes what a download produced: the local file for any product type, and for wallpaper
     * types also the member's wallpaper row and the product's contents directory. It is
     * synchronized, so concurrent callers do not interleave the deletions. A product id of zero or
     * less, or an empty type, stops it before anything is deleted.
     */
    private synchronized void deleteDownloadItem(DownloadData downloadData) {

        Logger.d(TAG, String.format("deleteItemProcess() productType: %s, productId: %d", downloadData.getProductType(), downloadData.getProductId()));

        // This is -1 when no profile is loaded.
        final long MEMBER_ID = getMemberId();
        final String PRODUCT_TYPE = downloadData.getProductType();
        final long PRODUCT_ID = downloadData.getProductId();

        if (PRODUCT_ID <= 0 || TextUtils.isEmpty(PRODUCT_TYPE)) {
            Logger.e(TAG, "Invalid productType or productId.");
            return;
        }

        if (!TextUtils.isEmpty(downloadData.getLocalFilename())) {
            final File FILE = new File(downloadData.getLocalFilename());
            if (FILE.exists()) {
                boolean isDelete = FILE.delete();
                Logger.d(TAG, String.format("Local file %s isDelete ---> ", downloadData.getLocalFilename()) + isDelete);
            }
        } else {
            Logger.e(TAG, "Local file is empty.");
        }

        // The type match is case-insensitive here, while processSuccessDownload compares these
        // types case-sensitively.
        if ("wallpaper".equalsIgnoreCase(PRODUCT_TYPE) || "my_wallpaper".equalsIgnoreCase(PRODUCT_TYPE)) {
            WallpaperDBData wallpaperData = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().getItem(PRODUCT_TYPE, PRODUCT_ID, MEMBER_ID);
            if (wallpaperData != null) {
                boolean isDelete = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().deleteItem(wallpaperData);
                Logger.d(TAG, "Wallpaper %s isDelete ---> " + isDelete);
            }

            File wallpaperDir = new File(FileUtils.getContentsDir(DownloadService.this, PRODUCT_TYPE, PRODUCT_ID));
            boolean isDelete = FileUtils.deleteDirectory(wallpaperDir);

            Logger.e(TAG, "Is deleted wallpaper directory? ---> " + isDelete);
        }
    }

    /**
     * The row's status decides how to cancel. At 10 the finished download is undone by deleting
     * its table row and its files. Below 8 the transfer is still with the download manager and is
     * cancelled there. Any other status of 8 or more means the file has arrived, so the cancel is
     * handed to the file-processing helper. A null argument only logs.
     */
    private void cancelDownload(DownloadData downloadData) {

        if (downloadData != null) {

            Logger.d(TAG, String.format("downloadCancel downloadId: %d, downloadStatus: %d, productType: %s, productId: %d", downloadData.getId(), downloadData.getStatus(), downloadData.getProductType(), downloadData.getProductId()));

            if (downloadData.getStatus() == 10) {
                DBMgr.getInstance().getDBConnector().getDownloadDBConnector().deleteItem(downloadData.getProductType(), downloadData.getProductId(), getMemberId());
                deleteDownloadItem(downloadData);
            } else {
                if (downloadData.getStatus() < 8) {
                    downloadHelper.cancel(downloadData.getId());
                } else {
                    Logger.d(TAG, "취소시점에 다운로드 완료 후 파일처리 중인 경우");
                    fileProcessHelper.setRequestCancelData(downloadData);
                }
            }

        } else {
            Logger.e(TAG, "Download data is null.");
        }
    }

    /**
     * Returns the logged-in member's id, or -1 when no profile is available. The exception from
     * reading a null profile is caught and printed rather than passed on.
     */
    private long getMemberId() {

        long memberId = -1;

        try {

            Profile profile = AppDataMgr.getInstance().getProfile();
            memberId = profile.getMemberId();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return memberId;
    }

    /**
     * Every other method uses the two helpers and the map created here, so this must run before
     * any command or callback.
     */
    private void initialize() {

        Logger.d(TAG, "init()");

        downloadHelper = new DownloadHelper(this);
        downloadHelper.setDownloadListener(this);
        downloadHelper.registerReceiver();

        fileProcessHelper = new DownloadFileProcessHelper(this);
        fileProcessHelper.setOnDownloadFileProcessListener(this);

        processingItems = new HashMap<Long, DownloadData>();
    }

    @Override
    public void onCreate() {

        super.onCreate();

        Logger.d(TAG, "onCreate()");

        initialize();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

		Logger.d(TAG, "onDestroy()");
		
		downloadHelper.unRegisterReceiver();
	}

    /**
     * Maps a status code to its broadcast action: 0 start, 8 file downloaded, 9 unzipped, 10 final
     * success, 16 download failed and 17 file processing failed. Any other code, such as 2, sends
     * nothing.
     */
    private void notifyStatus(int status, DownloadData downloadData) {

        if (status == 0) {
            sendActionBroadcast("action_status_start_download", downloadData);
        } else if (status == 9) {
            sendActionBroadcast("action_status_success_unzip", downloadData);
        } else if (status == 8) {
            sendActionBroadcast("action_status_success_download", downloadData);
        } else if (status == 10) {
            sendActionBroadcast("action_status_success_final", downloadData);
        } else if (status == 16) {
            sendActionBroadcast("action_status_fail_download", downloadData);
        } else if (status == 17) {
            sendActionBroadcast("action_status_fail_file_process", downloadData);
        }
    }

    private void sendActionBroadcast(String action, DownloadData downloadData) {

        if (TextUtils.isEmpty(action)) {
            Logger.d(TAG, "Action is empty.");
            return;
        }

        Intent intent = new Intent(action);
        // The DownloadData goes along as the download_data extra, so receivers can tell which
        // product changed.
        intent.putExtra("download_data", downloadData);
        sendBroadcast(intent);
    }

    /**
     * Records the failing status on the row, removes any files and wallpaper data already
     * produced, then broadcasts. A broadcast goes out only if notifyStatus has an action for that
     * status.
     */
    @Override
    public void onFail(DownloadData downloadData, int status) {

        Logger.e(TAG, String.format("Download failed. downloadId: %s", status, downloadData.getId()));

        downloadData.setStatus(status);
        DBMgr.getInstance().getDBConnector().getDownloadDBConnector().updateItem(downloadData);
        deleteDownloadItem(downloadData);

        notifyStatus(status, downloadData);
    }

    @Override
    public void onFailDownload(DownloadHelper.DownloadQueryData downloadQueryData) {

        if (downloadQueryData == null) {
            Logger.e(TAG, "Invalid arg.");
            return;
        }

        Logger.e(TAG, String.format("Download failed. downloadId: %s", downloadQueryData.id));

        // Sets the row to 16 and clears its local filename, then broadcasts the row as re-read
        // from the table; that read gives null if no row has this id.
        DBMgr.getInstance().getDBConnector().getDownloadDBConnector().updateStatusAndLocalFilename(downloadQueryData.id, 16, null);

        notifyStatus(16, DBMgr.getInstance().getDBConnector().getDownloadDBConnector().getItem(downloadQueryData.id));
    }

    @Override
    public void onSuccessUnzip(DownloadData downloadData) {

        Logger.d(TAG, String.format("onSuccessUnzip() downloadId: %s", downloadData.getId()));
    }

    @Override
    public void onSuccessReadSettingFile(DownloadData downloadData, JSONObject settingJson) {


    }

    /**
     * 다운로드 성공 시점.
     */
    @Override
    public void onSuccessDownload(DownloadHelper.DownloadQueryData downloadQueryData) {

        Logger.d(TAG, String.format("onSuccessDownload() downloadId: %s", downloadQueryData.id));

        processSuccessDownload(downloadQueryData);
    }

    /**
     * 다운로드 완료 후 처리
     */
    private void processSuccessDownload(DownloadHelper.DownloadQueryData downloadQueryData) {

        Logger.d(TAG, "successDownloadProcess()");

        if (downloadQueryData == null) {
            Logger.e(TAG, "Invalid arg.");
            return;
        } else if (processingItems.containsKey(downloadQueryData.id)) {
            Logger.e(TAG, "Already processing successDownloadProcess.");
            return;
        }

        DownloadData downloadData = DBMgr.getInstance().getDBConnector().getDownloadDBConnector().getItem(downloadQueryData.id);

        if (downloadData == null) {
            Logger.e(TAG, "Already failed.");
            return;
        }

        if (downloadData.getStatus() == 10) {
            Logger.e(TAG, "Already STATUS_SUCCESS_FINAL.");
            return;
        }

        DBMgr.getInstance().getDBConnector().getDownloadDBConnector().updateStatusAndLocalFilename(downloadQueryData.id, 8, downloadQueryData.localFilename);

        // The table already has the path; copying it to the in-memory object makes the broadcast
        // carry the same path.
        downloadData.setLocalFilename(downloadQueryData.localFilename);

        notifyStatus(8, downloadData);

        // Marked as in progress before the wallpaper DB work. The id is released again once the
        // work below ends, whether or not it succeeded.
        processingItems.put(downloadData.getId(), downloadData);

        if ("wallpaper".equals(downloadData.getProductType()) || "my_wallpaper".equals(downloadData.getProductType())) {
            boolean result = false;
            WallpaperDBData wallpaperData = new WallpaperDBData();

            wallpaperData.setType(downloadData.getProductType());
            wallpaperData.setWallpaperId(downloadData.getProductId());
            wallpaperData.setWallpaperImgPath(downloadQueryData.localFilename);
            wallpaperData.setWallpaperImgUrl(downloadData.getUrl());

            wallpaperData.setMemberId(getMemberId());

            // The creation time is used only when a new row is added. An existing row keeps its
            // own time and only takes the new image path.
            wallpaperData.setCreateTime(Calendar.getInstance().getTimeInMillis());

            // 1 이미 있는 wallpaper 인지 체크
            WallpaperDBData existWallpaperData = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().getItem(wallpaperData.getType(), wallpaperData.getWallpaperId(), getMemberId());
            if (existWallpaperData == null) {
                result = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().addItem(wallpaperData);
            } else {
                existWallpaperData.setWallpaperImgPath(wallpaperData.getWallpaperImgPath());
                result = DBMgr.getInstance().getDBConnector().getWallpaperDBConnector().updateItem(existWallpaperData);
            }

            // After a failed write the row stays at 8 with no further broadcast, so the status 8
            // case in checkDownloadingItems can take it up again.
            if (result) {
                completeDownload(downloadData);
            }
        }

        // completeDownload may already have removed the id, and removing a missing key from a
        // HashMap does nothing. This line also releases the id for non-wallpaper types and failed
        // writes.
        processingItems.remove(downloadData.getId());
    }

    /**
     * Sets status 10 with the current time, writes the whole row back and broadcasts the final
     * success.
     */
    private void completeDownload(DownloadData downloadData) {

        downloadData.setStatus(10);

        Calendar cal = Calendar.getInstance();
        long completeTime = cal.getTimeInMillis();
        downloadData.setCompleteTime(completeTime);

        DBMgr.getInstance().getDBConnector().getDownloadDBConnector().updateItem(downloadData);

        notifyStatus(10, downloadData);

        processingItems.remove(downloadData.getId());
    }

    /**
     * Lets bound clients read the download manager's state for an id without sending an intent.
     */
    public DownloadHelper.DownloadQueryData getDonwloadQueryData(long downloadId) {

        return downloadHelper.getDownloadQueryData(downloadId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent arrives when the system restarts this sticky service, and there is nothing
        // to do then.
        if (intent != null) {

            try {

                String action = intent.getAction();

                Logger.d(TAG, "onStartCommand() action: " + action);

                // Every command needs a logged-in profile. Without one the intent is dropped, but
                // the service stays sticky.
                Profile profile = AppDataMgr.getInstance().getProfile();
                if (profile == null) {
                    Logger.e(TAG, "Current status is not login.");
                    return START_STICKY;
                }

                if ("action_download_start".equals(action)) {

                    DownloadData downloadData = intent.getParcelableExtra("download_data");

                    if (downloadData != null) {

                        String title = getString(R.string.app_name) + ' ' + getString(R.string.lockscreen_decoration_tab1_txt);
                        String description = getString(R.string.download_notification_contents_txt);
                        String uri = downloadData.getUrl();

                        StringBuilder location = new StringBuilder();
                        // The target path is Android/data/<package>/<productType>; a wallpaper,
                        // for example, lands under Android/data/<package>/wallpaper.
                        location.append("Android/data/").append(getPackageName()).append("/").append(downloadData.getProductType());

                        long downloadId = downloadHelper.download(DownloadService.this, title, description, uri, location.toString());

                        // Only a positive id counts as a queued download: it becomes the row's
                        // key, the row is stored at status 0 and start is broadcast. Otherwise no
                        // row is stored and failure (16) is broadcast.
                        if (downloadId > 0) {

                            downloadData.setId(downloadId);
                            downloadData.setStatus(0);
                            DBMgr.getInstance().getDBConnector().getDownloadDBConnector().addItem(downloadData);
                            notifyStatus(0, downloadData);
                        } else {
                            notifyStatus(16, downloadData);
                        }
                    } else {
                        Logger.e(TAG, "Download data is null.");
                    }

                    // 다운로드 취소 요청
                } else if ("action_download_cancel".equals(action)) {

                    DownloadData downloadData = intent.getParcelableExtra("download_data");

                    cancelDownload(downloadData);

                    // 비정상 상태의 다운로드 체크 요청
                } else if ("action_download_check".equals(action)) {

                    checkDownloadingItems();

                } else if ("action_success_download".equals(action)) {

                    // The id is -1 when the extra is missing. The query result is passed on, and
                    // processSuccessDownload ignores a null result.
                    long downloadId = intent.getLongExtra("download_id", -1);
                    DownloadHelper.DownloadQueryData downloadQueryData = downloadHelper.getDownloadQueryData(downloadId);

                    processSuccessDownload(downloadQueryData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return START_STICKY;
    }
}
