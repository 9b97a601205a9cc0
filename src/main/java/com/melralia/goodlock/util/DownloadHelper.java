/*
 * Wraps Android's DownloadManager. It queues a URL download into the app's external files
 * directory, reads a download's row into a DownloadQueryData snapshot, and reports the outcome to
 * an OnDownloadHelperListener. Completion arrives through a receiver for ACTION_DOWNLOAD_COMPLETE,
 * which calls getDownloadQueryData. When no row exists, that method reports the failure itself and
 * stores the id in reportedFailId, so the receiver does not report it a second time. Completion
 * callbacks arrive only between registerReceiver and unRegisterReceiver, and only if a listener
 * has been set with setDownloadListener.
 */
package com.melralia.goodlock.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.List;

/**
 * DownloadHelper 처리 클래스
 */
public class DownloadHelper {

    private static final String TAG = DownloadHelper.class.getSimpleName();

    private Context context;
    private DownloadManager downloadManager;
    private DownloadManager.Request request;
    private OnDownloadHelperListener listener;
    /**
     * Id most recently reported as failed by getDownloadQueryData because its row was missing. It
     * starts at Long.MIN_VALUE, so it matches neither a real id nor the -1 default the receiver
     * uses. It is never reset, so later broadcasts for that id are also kept from reaching
     * onFailDownload.
     */
    private long reportedFailId = Long.MIN_VALUE;

    public DownloadHelper(Context context) {
        this.context = context;

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public long download(Context context, String title, String description, String url, String destDir) {

        Logger.d(TAG, "download url: " + url);

        List<String> segments = Uri.parse(url).getPathSegments();

        request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);

        // The file goes under the app-specific external files directory, in subdirectory destDir.
        request.setDestinationInExternalFilesDir(context, destDir, segments.get(segments.size() - 1));

        // create result path
        File path = Environment.getExternalStoragePublicDirectory(destDir);
        path.mkdirs();

        // Stays -1 when enqueue throws SecurityException. getDownloadQueryData treats any negative
        // id as "no download" and returns null.
        long downloadId = -1;
        try {
            downloadId = downloadManager.enqueue(request);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        Logger.d(TAG, "Download id: " + downloadId);
        return downloadId;
    }

    public void cancel(long downloadId) {
        Logger.d(TAG, "cancel() downloadId: " + downloadId);

        try {
            downloadManager.remove(downloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DownloadQueryData getDownloadQueryData(long downloadId) {
        Logger.d(TAG, "getDownloadQueryData() downloadId: " + downloadId);

        DownloadQueryData downloadData = null;

        // Negative ids, such as -1 from download or from a broadcast with no id extra, return null
        // without querying and without calling the listener.
        if (downloadId < 0 ) {
            return null;
        }

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);
        try {
            // No row means DownloadManager has no record of the id, for example after remove() in
            // cancel.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                String description = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                String reason = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                long downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                String downloadFilePath = null;
                String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (uri != null) {
                    downloadFilePath = new File(Uri.parse(uri).getPath()).getAbsolutePath();
                    Logger.d(TAG, "downloadFilePath: " + downloadFilePath);
                }

                Logger.d(TAG, "id: " + id);
                Logger.d(TAG, "title: " + title);
                Logger.d(TAG, "description: " + description);
                Logger.d(TAG, "localFilename: " + downloadFilePath);
                Logger.d(TAG, "reason: " + reason);
                Logger.d(TAG, "downloadedBytes: " + downloadedBytes);
                Logger.d(TAG, "totalBytes: " + totalBytes);
                Logger.d(TAG, "status: " + status);

                downloadData = new DownloadQueryData(id, title, description, downloadFilePath, reason, downloadedBytes, totalBytes, status);

            } else {
                Logger.e(TAG, "There is not download info.");
                // A missing row is reported as a failure right here, and the id is remembered so
                // the broadcast receiver, which then sees null, does not call onFailDownload
                // again.
                downloadData = new DownloadQueryData(downloadId, DownloadManager.STATUS_FAILED);
                reportedFailId = downloadId;

                if (listener != null) {
                    listener.onFailDownload(downloadData);
                }

                // Returns null rather than the failure object, so the caller gets the same result
                // as for a negative id; finally still closes the cursor.
                return null;
            }
        } catch (Exception e) {
            // Any exception while reading columns is logged, and the method returns null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return downloadData;
    }

    public void setDownloadListener(OnDownloadHelperListener listener) {
        this.listener = listener;
    }

    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered as exported because the completion broadcast comes from the system download
        // component, not from this app.
        context.registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    public void unRegisterReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and logged here.
            context.unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "action: " + intent.getAction());

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {

                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Logger.d(TAG, "downloadId: " + downloadId);

                DownloadQueryData downloadData = getDownloadQueryData(downloadId);
                // Success needs both a row and STATUS_SUCCESSFUL. The completion broadcast also
                // arrives for failed downloads, and those take the else branch.
                if (downloadData != null && downloadData.status == DownloadManager.STATUS_SUCCESSFUL) {
                    Logger.e(TAG, "Download successed. " + downloadData.id);

                    if (listener != null) {
                        listener.onSuccessDownload(downloadData);
                    }

                } else {
                    Logger.e(TAG, "Download failed.");
                    // Skips the callback when getDownloadQueryData already reported this id. A -1
                    // id from a missing extra is still reported, because getDownloadQueryData
                    // returns early for it without setting reportedFailId.
                    if (listener != null && downloadId != reportedFailId) {
                        listener.onFailDownload(new DownloadQueryData(downloadId, DownloadManager.STATUS_FAILED));
                    }
                }

            }
        }
    };

    public interface OnDownloadHelperListener {
        void onSuccessDownload(DownloadQueryData downloadData);
        void onFailDownload(DownloadQueryData downloadData);
    }

    /**
     * Download 정보
     */
    public class DownloadQueryData {
        public long id;
        public String title;
        public String description;
        public String localFilename;
        public String reason;
        public long downloadedBytes;
        public long totalBytes;
        public int status;

        public DownloadQueryData(long id, int status) {
            this.id = id;
            this.status = status;
        }

        public DownloadQueryData(
                long id, String title, String description, String localFilename, String reason, long downloadedBytes, long totalBytes, int status) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.localFilename = localFilename;
            this.reason = reason;
            this.downloadedBytes = downloadedBytes;
            this.totalBytes = totalBytes;
            this.status = status;
        }
    }

}
