/*
 * Produces filtered random-wallpaper images from wallpaper entries on an AsyncTask and keeps their
 * records in the database. A batch run takes the full wallpaper list plus the current records and
 * reuses or regenerates each one. It then stores the result and deletes the image files of records
 * left unused. A single run regenerates one record in place. The listener hears onStart and
 * onComplete on the main thread and onProgress from the background thread.
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melralia.goodlock.data.RandomWallpaperData;
import com.melralia.goodlock.data.WallpaperDBData;
import com.melralia.goodlock.db.DBMgr;

import java.io.File;
import java.util.ArrayList;

public class WallpaperRandomHelper {

    private static final String TAG = "WallpaperRandomHelper";

    public interface OnWallpaperRandomListener {
        void onStart();
        void onProgress(int current,int total);
        void onComplete(boolean applyWallpaper);
    }

    /**
     * Batch input; an empty one clears every stored random record.
     */
    private ArrayList<WallpaperDBData> wallpapers;

    /**
     * Existing records for a batch; reused ones are removed during the run, so afterwards it holds
     * only records whose files get deleted.
     */
    private ArrayList<RandomWallpaperData> randomWallpapers;

    private RandomWallpaperData randomWallpaper;

    /**
     * When true, an existing record is kept as is regardless of its type or filter.
     */
    private boolean regenerateAll = false;

    private String filter;

    /**
     * Captured once at construction, so records from this helper carry the member logged in at
     * that time.
     */
    private long memberId;

    private Context context;

    private OnWallpaperRandomListener listener;

    /**
     * Set only by the batch start and cleared in onPostExecute.
     */
    private boolean working=false;

    private WallpaperRandomTask task;

    public WallpaperRandomHelper(Context context){
        this(context,null);
    }

    public WallpaperRandomHelper(Context context, String filter){
        this.context=context;
        memberId= AppDataMgr.getInstance().getLoginMemberId();
        this.filter  =filter;
    }

    public void cancel(){
        Logger.d(TAG,"kht cancel()");
        // Only a batch task is stored in task; a single-record task is not reachable from here.
        task.cancel(true);
    }

    public boolean isWorking(){
        return working;
    }

    public void setListener(OnWallpaperRandomListener listener){
        this.listener=listener;
    }

    /**
     * Removes both image files of a record, skipping any path that is empty.
     */
    public static void deleteRandomFile(RandomWallpaperData data){
        if(!TextUtils.isEmpty(data.getImagePath())) {
            FileUtils.deleteFile(new File(data.getImagePath()));
        }

        if(!TextUtils.isEmpty(data.getBlurImagePath())) {
            FileUtils.deleteFile(new File(data.getBlurImagePath()));
        }
    }

    public static void deleteRandomFiles(ArrayList<RandomWallpaperData> randomWallpaperDatas){
        if(Utils.isEmpty(randomWallpaperDatas)) return;
        for(RandomWallpaperData data : randomWallpaperDatas){
            if(!TextUtils.isEmpty(data.getImagePath())) {
                FileUtils.deleteFile(new File(data.getImagePath()));
            }

            if(!TextUtils.isEmpty(data.getBlurImagePath())) {
                FileUtils.deleteFile(new File(data.getBlurImagePath()));
            }
        }
    }

    public void startWallpaperRandom(ArrayList<WallpaperDBData> wallpapers, ArrayList<RandomWallpaperData> randomWallpapers){
        startWallpaperRandom(wallpapers, randomWallpapers,false);
    }

    public void startWallpaperRandom(ArrayList<WallpaperDBData> wallpapers, ArrayList<RandomWallpaperData> randomWallpapers,boolean regenerateAll){
        this.wallpapers=wallpapers;
        this.randomWallpapers=randomWallpapers;
        this.regenerateAll=regenerateAll;
        working=true;
        task=new WallpaperRandomTask(false);
        task.execute();
    }

    public void startWallpaperRandom(RandomWallpaperData randomWallpaper){
        // A null record ends immediately with onComplete(false), without onStart or a task.
        if(randomWallpaper == null){
            if(listener != null){
                listener.onComplete(false);
            }
            return;
        }

        this.randomWallpaper=randomWallpaper;

        new WallpaperRandomTask(true).execute();
    }

    class WallpaperRandomTask extends AsyncTask{

        boolean single;

        WallpaperRandomTask(boolean single){
            this.single=single;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(listener != null){
                listener.onStart();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {

            if(single){

                // The helper filter is applied only to "my_wallpaper" entries; other types are
                // rendered with a null filter and store null as their filter.
                String filter=null;
                if("my_wallpaper".equals(randomWallpaper.getType())){
                    filter=WallpaperRandomHelper.this.filter;
                }

                WallpaperDBData wallpaperDBData=randomWallpaper.getWallpaper();
                String[] path=WallpaperUtils.createRandomWallpaperAppliedFilterAndApplyHomescreen(context, wallpaperDBData,filter);
                // This must run before the setters below because it deletes the files at the
                // record's old paths; path[0] and path[1] are the new image and blur image.
                deleteRandomFile(randomWallpaper);

                randomWallpaper.setImagePath(path[0]);
                randomWallpaper.setBlurImagePath(path[1]);
                randomWallpaper.setFilter(filter);
                DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().updateItem(randomWallpaper);

            }else {

                if (Utils.isEmpty(wallpapers)) {
                    DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().deleteItems();
                } else {
                    ArrayList<RandomWallpaperData> newRandomDatas = new ArrayList<>();
                    ArrayList<String> createdPath = new ArrayList<>();
                    int count = 0;
                    for (WallpaperDBData wallpaperDBData : wallpapers) {

                        RandomWallpaperData check = findRandomWallpaper(wallpaperDBData);

                        // With regenerateAll false, a "my_wallpaper" record stored with filter "A"
                        // is recreated when the helper filter is "B" and reused when it is "A". A
                        // "wallpaper" record is reused, and any other type, or a missing record,
                        // is always created.
                        boolean isNeedCreate = false;
                        if (check == null) {
                            isNeedCreate = true;
                        } else if (regenerateAll) {
                            isNeedCreate = false;
                        } else {
                            if ("wallpaper".equals(wallpaperDBData.getType())) {
                                isNeedCreate = false;
                            } else if ("my_wallpaper".equals(wallpaperDBData.getType())) {
                                //필터가 서로 다른 경우에만 새로 생성
                                if (!Utils.getString(check.getFilter()).equals(filter)) {
                                    isNeedCreate = true;
                                }
                            } else {
                                isNeedCreate = true;
                            }
                        }

                        Logger.d(TAG, "kht isNeedCreateAppliedRandomWallpaper: " + isNeedCreate);

                        if (isNeedCreate) {
                            String filter = null;
                            if ("my_wallpaper".equals(wallpaperDBData.getType())) {
                                filter = WallpaperRandomHelper.this.filter;
                            }
                            String[] path = WallpaperUtils.createRandomWallpaperAppliedFilterAndApplyHomescreen(context, wallpaperDBData, filter);
                            RandomWallpaperData randomWallpaperData = new RandomWallpaperData();
                            randomWallpaperData.setWallpaper(wallpaperDBData);
                            randomWallpaperData.setImagePath(path[0]);
                            randomWallpaperData.setBlurImagePath(path[1]);
                            randomWallpaperData.setFilter(filter);
                            randomWallpaperData.setMemberId(memberId);
                            newRandomDatas.add(randomWallpaperData);
                            createdPath.add(path[0]);
                            createdPath.add(path[1]);
                        } else {
                            newRandomDatas.add(check);
                            // Removing the reused record keeps its files out of the cleanup after
                            // the loop.
                            randomWallpapers.remove(check);
                        }

                        // Checked after each entry, so the current one finishes first. On cancel,
                        // only files made in this run are deleted, and the method returns before
                        // the database write and the cleanup.
                        if (isCancelled()) {
                            Logger.d(TAG, "kht Random wallpaper working cancelled.");
                            for (String str : createdPath) {
                                FileUtils.deleteFile(str);
                            }
                            return null;
                        }

                        count++;
                        if (listener != null) {
                            // Called on the background thread, not through publishProgress.
                            listener.onProgress(count, wallpapers.size());
                        }
                    }

                    DBMgr.getInstance().getDBConnector().getRandomWallpaperDBConnector().addItems(newRandomDatas);
                }
                // Deletes the files of records not reused in this run; with an empty batch, every
                // old record's files go after the database rows were removed.
                deleteRandomFiles(randomWallpapers);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // On cancellation AsyncTask calls onCancelled instead of this, so working stays true
            // and onComplete is not delivered.
            working=false;
            if(listener != null){
                listener.onComplete(true);
            }
        }
    }




    /**
     * Matches through indexOf on a probe holding only the wallpaper, so the result depends on
     * RandomWallpaperData.equals; returns null when there are no records.
     */
    private RandomWallpaperData findRandomWallpaper(WallpaperDBData wallpaperDBData){

        if(!Utils.isEmpty(randomWallpapers)){

            RandomWallpaperData search=new RandomWallpaperData();
            search.setWallpaper(wallpaperDBData);
            int index=randomWallpapers.indexOf(search);
            if(index != -1){
                return randomWallpapers.get(index);
            }
        }

        return null;
    }



}
