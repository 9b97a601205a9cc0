/*
 * Fetches version and content-date info from the server and turns it into notice rows in the local
 * database. requestVersionInfoEtc sends the request, and onResponse receives it and starts a
 * VersionCheckTask. On a background thread, that task compares the server values with the stored
 * notices, writes additions and updates, and reads back the enabled notices. Back on the main
 * thread, it hands that list to the listener. cancel stops the latest task and any pending network
 * requests.
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melralia.goodlock.data.NoticeData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.net.data.VersionInfoEtcRequest;
import com.melbetix.network.NetworkManager;

import java.util.ArrayList;
import java.util.Calendar;

public class VersionFromServeraHelper extends BaseNetworkObject {

    private static final String TAG = "VersionFromServeraHelper";

    public interface OnVersionResultListener{
        void onResult(ArrayList<NoticeData> list);
    }

    /**
     * Receives the enabled notices after each check; while it is null, results are dropped.
     */
    private OnVersionResultListener listener;

    /**
     * Holds only the most recent task, since each response replaces it, so cancel reaches only
     * that one.
     */
    private VersionCheckTask task;


    public VersionFromServeraHelper(Context context) {
        super(context);
    }

    public void setOnVersionResultListener(OnVersionResultListener listener){
        this.listener=listener;
    }

    public void cancel(){
        if(task != null){
            task.cancel(true);
        }
        requestAllCancel();
    }

    class VersionCheckTask extends AsyncTask<Object,Object,Object>{

        VersionInfoEtcRequest request;

        /**
         * Filled in the background and read in onPostExecute; stays empty if the database step
         * throws before reassigning it.
         */
        ArrayList<NoticeData> resultList=new ArrayList<>();

        VersionCheckTask(VersionInfoEtcRequest request){
            this.request=request;
        }

        @Override
        protected Object doInBackground(Object... params) {
            ArrayList<NoticeData> prevList=DBMgr.getInstance().getDBConnector().getNoticeDBConnector().getItems();
            String wallpaperLastDate=request.getResultData().getWallpaperLastDate();
            String widgetLastDate=request.getResultData().getWidgetLastDate();
            VersionInfoEtcRequest.Version version=request.getResultData().getLastVersion();
            String latestVersion=null;
            if(version != null) {
                latestVersion = version.getVersionName();
                AppDataMgr.getInstance().setLatestAppVersion(latestVersion);
            }

            Logger.d(TAG, "wallpaperLastDate: " + wallpaperLastDate + "\n"
                    + "widgetLastDate: " + widgetLastDate + "\n"
                    + "versionName: " + latestVersion);
            long wallLong=DateUtils.getTimeMillisecond(wallpaperLastDate);
            long widgetLong=DateUtils.getTimeMillisecond(widgetLastDate);

            ArrayList<NoticeData> addList=new ArrayList<>();
            ArrayList<NoticeData> updateList=new ArrayList<>();

            // Decides whether brand-new notices start with a zero confirm time or one stamped now;
            // see createNoticeData.
            boolean isShowNotice=AppDataMgr.getInstance().isShowNotice();

            NoticeData prevWalpNoticeData=findNoticeData(prevList, "wallpaper");
            if(prevWalpNoticeData == null){
                addList.add(createNoticeData("wallpaper","",wallLong, isShowNotice));
            }else{
                // A stored notice is refreshed only when the server date is newer, and its confirm
                // time is reset to 0, the same value an enabled new notice gets.
                if(prevWalpNoticeData.getNoticeTime() < wallLong){
                    prevWalpNoticeData.setNoticeTime(wallLong);
                    prevWalpNoticeData.setConfirmTime(0);
                    updateList.add(prevWalpNoticeData);
                }
            }

            NoticeData prevWidgetNoticeData=findNoticeData(prevList, "widget");
            if(prevWidgetNoticeData == null){
                addList.add(createNoticeData("widget","",widgetLong, isShowNotice));
            }else{
                if(prevWidgetNoticeData.getNoticeTime() < widgetLong){
                    prevWidgetNoticeData.setNoticeTime(widgetLong);
                    prevWidgetNoticeData.setConfirmTime(0);
                    updateList.add(prevWidgetNoticeData);
                }
            }

            if(!TextUtils.isEmpty(latestVersion)){

                // Only the last dot-separated segment of the server name is compared with the
                // installed version code. For example, "2.0.31" gives 31, so an install with code
                // 30 gets a version notice and one with code 31 does not.
                int currentVersionCode=Utils.getVersionCode(mContext);
                int serverVersionCode=parseVersionCode(latestVersion);
                if(serverVersionCode != -1 && currentVersionCode < serverVersionCode) {

                    NoticeData prevVersionNoticndata=findNoticeData(prevList, "version");
                    if (prevVersionNoticndata == null) { // 기존에 데이터가 없는경우 신규 추가
                        // Version notices carry the server name as their message and the current
                        // time as their notice time, unlike the date-based wallpaper and widget
                        // notices.
                        addList.add(createNoticeData("version", latestVersion, Calendar.getInstance().getTimeInMillis(), isShowNotice));
                    } else { // 기존에 데이터가 있는 경우
                            int prevServerVersionCode = parseVersionCode(prevVersionNoticndata.getMsg());
                            // A stored message that can't be parsed yields -1, which is below any
                            // valid server code, so that entry is rewritten.
                            if (prevServerVersionCode < serverVersionCode) {
                                prevVersionNoticndata.setMsg(latestVersion);
                                prevVersionNoticndata.setNoticeTime(Calendar.getInstance().getTimeInMillis());
                                prevVersionNoticndata.setConfirmTime(0);
                                updateList.add(prevVersionNoticndata);
                            }
                    }
                }else{
                    Logger.d(TAG,"Already latest version.");
                }
            }else{
                Logger.e(TAG,"Invalid version name.");
            }

            try{
                SQLiteDatabase database = DBMgr.getInstance().openDatabase(BaseDBConnector.WRITE_MODE);
                // The lock is taken after opening and released before closing in finally, so a
                // failure in the write or read still unlocks and closes.
                DBMgr.getInstance().dbLock();
                DBMgr.getInstance().getDBConnector().getNoticeDBConnector().addAndUpdateAfterDelete(database, addList, updateList);
                resultList=DBMgr.getInstance().getDBConnector().getNoticeDBConnector().getEnableItems();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                DBMgr.getInstance().dbUnLock();
                DBMgr.getInstance().closeDatabase();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // From here on the flag reads true, so a later check creates new notices with a zero
            // confirm time unless something else resets it.
            AppDataMgr.getInstance().setShowNotice(true);
            if(listener != null){
                listener.onResult(resultList);
            }
        }
    }


    /**
     * Parses the text after the last dot as an int: "1.4.7" gives 7 and "12" gives 12. Any
     * failure, including null or non-numeric input, returns -1.
     */
    private int parseVersionCode(String version){
        try{
            String[] array=version.split("\\.");
            return Integer.parseInt(array[array.length-1]);
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Looks a notice up by type with indexOf, so a match depends on how NoticeData.equals treats a
     * probe that has only a type and isCheckType set. A list that Utils.isEmpty reports as empty
     * gives null.
     */
    private NoticeData findNoticeData(ArrayList<NoticeData> list, String type){

        if(Utils.isEmpty(list)) return null;

        NoticeData check=new NoticeData();
        check.setType(type);
        check.isCheckType=true;

        int index= list.indexOf(check);
        if(index != -1){
            return list.get(index);
        }

        return null;
    }

    /**
     * When isEnable is true the confirm time is 0; otherwise it is stamped with the current time.
     */
    private NoticeData createNoticeData(String type, String msg, long noticeTime, boolean isEnable){
        NoticeData noticeData=new NoticeData();
        noticeData.setType(type);
        noticeData.setMsg(msg);
        noticeData.setNoticeTime(noticeTime);
        if(isEnable) {
            noticeData.setConfirmTime(0);
        }else{
            noticeData.setConfirmTime(Calendar.getInstance().getTimeInMillis());
        }
        return noticeData;
    }

    public void requestVersionInfoEtc(){
        // Without server infos from NetworkManager the request is skipped and nothing reaches the
        // listener.
        if(NetworkManager.getInstance().getServerInfos() == null){
            Logger.e(TAG, "not init yet");
            return;
        }
        VersionInfoEtcRequest request = new VersionInfoEtcRequest();
        requestData(request,false);
    }

    @Override
    public <T> void onResponse(int requestSequence, T obj) {
        super.onResponse(requestSequence, obj);
        if(obj instanceof VersionInfoEtcRequest){
            VersionInfoEtcRequest request=(VersionInfoEtcRequest)obj;
            // A response without result data starts no task, so the listener is not called.
            if(request.getResultData() != null) {
                task = new VersionCheckTask(request);
                task.execute();
            }else{
                Logger.d(TAG,"Result is null~");
            }
        }
    }

    @Override
    public void showDialog(String msg) {
        // it's nothing
    }
}
