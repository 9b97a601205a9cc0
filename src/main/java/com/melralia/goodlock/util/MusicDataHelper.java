/*
 * Runs playlist database changes off the main thread behind a loading dialog and reports the
 * result to a callback. Each public entry point writes its command and arguments into fields, then
 * starts a MusicDataTask. That task reads the same fields in doInBackground, so calls must not
 * overlap: a later call rewrites what a running task sees. The task shows a LoadingDialog in
 * onPreExecute and performs the command through DBMgr. In onPostExecute it dismisses the dialog
 * and calls OnAddMusicListener.onFinish.
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.os.AsyncTask;

import com.melralia.goodlock.data.MusicData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.view.LoadingDialog;

import java.util.ArrayList;

public class MusicDataHelper {

    private static final String TAG = "MusicDataHelper";

    /**
     * Command codes checked in doInBackground: 1 replaces a playlist's songs, 2 appends songs, 3
     * deletes the given songs and 4 deletes a playlist. Any other value does nothing and reports
     * true.
     */
    public static final int COMMAND_ADD_MUSIC_AFTER_DELETE = 1;
    public static final int COMMAND_ONLY_ADD_MUSIC = 2;
    public static final int COMMAND_DELETE_MUSIC = 3;
    public static final int COMMAND_DELETE_PLAYLIST = 4;

    private Context mContext;
    private int cmd;
    private long playList_id;
    /**
     * -2 skips the playlist's album update. With COMMAND_ONLY_ADD_MUSIC, a value below 1 triggers
     * the update. The task overwrites this field with the chosen album id.
     */
    private long last_select_album;
    private ArrayList<MusicData> items;
    private OnAddMusicListener listener;

    public MusicDataHelper(Context ctx) {
        mContext = ctx;
    }

    /**
     * ArrayList.remove uses equals, so this drops at most one item equal to a MusicData built with
     * true. It changes the caller's own list, since the reference is stored as given.
     */
    private void removePlaceholder() {
        if (Utils.isEmpty(items)) {
            return;
        }

        MusicData data = new MusicData(true);
        items.remove(data);
    }

    /**
     * cmd is meant to be COMMAND_ADD_MUSIC_AFTER_DELETE or COMMAND_ONLY_ADD_MUSIC; the delete
     * commands have their own entry points.
     */
    public void addMusicData(int cmd, long playList_id, long last_select_album, ArrayList<MusicData> items, OnAddMusicListener listener) {
        this.cmd = cmd;
        this.playList_id = playList_id;
        this.last_select_album = last_select_album;
        this.items = items;
        this.listener = listener;

        MusicDataTask task = new MusicDataTask();
        task.execute();
    }

    public void deleteMusicData(ArrayList<MusicData> items, OnAddMusicListener listener) {
        this.cmd = COMMAND_DELETE_MUSIC;
        this.items = items;
        this.listener = listener;

        MusicDataTask task = new MusicDataTask();
        task.execute();
    }

    public void deletePlayList(long playlist_id, OnAddMusicListener listener) {
        this.cmd = COMMAND_DELETE_PLAYLIST;
        this.playList_id = playlist_id;
        this.listener = listener;

        MusicDataTask task = new MusicDataTask();
        task.execute();
    }

    public interface OnAddMusicListener {
        void onFinish(boolean isSuccess);
    }

    /**
     * A non-static inner class, so it reads and writes the helper's fields directly.
     */
    class MusicDataTask extends AsyncTask<Void, Void, Boolean> {

        LoadingDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.d(TAG, "kht onPreExecute()");

            // The dialog is created and shown here, so execute must be called from the main
            // thread.
            progressDialog = new LoadingDialog(mContext);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isSuccess = true;
            int mOrderIndex;
            // This runs for every command, so even the delete commands get the list without the
            // placeholder.
            removePlaceholder();
            if (cmd == COMMAND_ADD_MUSIC_AFTER_DELETE) {

                DBMgr.getInstance().deleteMusics(playList_id);

                mOrderIndex = 0;
                // When replacing songs, numbering restarts at 0. Three songs get order indexes 0,
                // 1 and 2.
                assignOrderIndex(items, mOrderIndex);
                DBMgr.getInstance().addIMusicItems(playList_id, items);

                // an album id of -2 skips the album update
                if (last_select_album != -2L) {
                    last_select_album = -1;

                    // The first item with a positive albumId wins. Album ids [0, -1, 12, 7] give
                    // 12. If no id is positive, a non-empty list leaves 0, and an empty list
                    // leaves -1.
                    for (MusicData data : items) {
                        last_select_album = 0;
                        long albumId = data.albumId;
                        if(albumId > 0) {
                            last_select_album = albumId;
                            break;
                        }
                    }

                    isSuccess = DBMgr.getInstance().updateAlbumIdOfPlayList(playList_id, last_select_album);
                }
            } else if (cmd == COMMAND_ONLY_ADD_MUSIC) {
                ArrayList<MusicData> existList = DBMgr.getInstance().getMusicDBConnector().getItems(playList_id);
                if (Utils.isEmpty(existList)) {
                    mOrderIndex = 0;
                } else {
                    // New songs continue after the last returned row. If that row's index is 4,
                    // three added songs get 5, 6 and 7.
                    mOrderIndex = existList.get(existList.size() - 1).mOrderIndex + 1;
                }
                assignOrderIndex(items, mOrderIndex);
                DBMgr.getInstance().addIMusicItems(playList_id, items);

                // Here the album is set only when the caller passed a value below 1 that is not
                // -2.
                if ((last_select_album != -2L) && (last_select_album < 1)) {
                    last_select_album = -1;

                    for (MusicData data : items) {
                        last_select_album = 0;
                        long albumId = data.albumId;
                        if(albumId > 0) {
                            last_select_album = albumId;
                            break;
                        }
                    }

                    isSuccess = DBMgr.getInstance().updateAlbumIdOfPlayList(playList_id, last_select_album);
                }
            } else if (cmd == COMMAND_DELETE_MUSIC) {
                Logger.d(TAG, "kht COMMAND_DELETE_MUSIC");
                DBMgr.getInstance().deleteMusicDatas(items);
            } else if (cmd == COMMAND_DELETE_PLAYLIST) {
                DBMgr.getInstance().deletePlaylist(playList_id);

                // If the deleted playlist is the one stored as last played, the stored id is reset
                // to -1.
                long lastPlayListId = SharedpreferenceUtils.getInstance().getLongValue("last_play_list_id");
                if (playList_id == lastPlayListId) {
                    SharedpreferenceUtils.getInstance().setValue("last_play_list_id", (long) -1);
                }
            }

            // Only the album update sets this; other commands always return true.
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            Logger.d(TAG, "kht onPostExecute()");
            // The dialog is closed before the callback runs, and the callback is optional.
            progressDialog.dismiss();
            if (listener != null) {
                listener.onFinish(isSuccess);
            }
        }

        /**
         * Overwrites mOrderIndex in place with consecutive numbers starting at startIndex. It
         * returns early when Utils.isEmpty reports the list empty.
         */
        private void assignOrderIndex(ArrayList<MusicData> items, int startIndex) {
            if (Utils.isEmpty(items)) {
                return;
            }

            int orderIndex = startIndex;
            for (MusicData musicData : items) {
                musicData.mOrderIndex = orderIndex;
                orderIndex++;
            }
        }
    }

}
