/*
 * Declares the failure codes and listener callbacks for the download, unzip and settings-file
 * stages, and keeps a context, a listener and a map of download records keyed by id. The map is
 * created on the first valid setRequestCancelData call. A null record or one with a non-positive
 * id is logged and skipped. A later record with the same id replaces the earlier one.
 */
package com.melralia.goodlock.util;

import android.content.Context;

import com.melralia.goodlock.data.DownloadData;

import java.util.HashMap;

import org.json.JSONObject;

public class DownloadFileProcessHelper {

    private static final String logTag = "DownloadFileProcessHelper";

    /**
     * Passed as failType to onFail, one code per stage: download, unzip and reading the settings
     * file.
     */
    public static final int FAIL_DOWNLOAD = 1;
    public static final int FAIL_UNZIP = 2;
    public static final int FAIL_READ_SETTING_FILE = 3;

    private Context context;

    private OnDownloadFileProcessListener listener;

    private HashMap<Long, DownloadData> downloadDataById;

    public DownloadFileProcessHelper(Context context) {
        this.context = context;
    }

    public void setOnDownloadFileProcessListener(OnDownloadFileProcessListener listener) {
        this.listener = listener;
    }

    public void setRequestCancelData(DownloadData downloadData) {
        if (downloadData != null && downloadData.getId() > 0l) {
            if (downloadDataById == null) {
                downloadDataById = new HashMap<Long, DownloadData>();
            }
            downloadDataById.put(downloadData.getId(), downloadData);
        } else {
            Logger.e(logTag, "Invalid arg.");
        }
    }

    public interface OnDownloadFileProcessListener {

        /**
         * 설정 파일 읽기 성공시 호출
         *
         */
        void onSuccessReadSettingFile(DownloadData downloadData, JSONObject jSetting);
        /**
         * zip 파일 압축풀음 성공시 호출
         * @param downloadData
         */
        void onSuccessUnzip(DownloadData downloadData);

        /**
         * Download/zip/config 실패시 호출
         *
         * @param failType
         */
        void onFail(DownloadData downloadData, int failType);
    }


}
