/*
 * Lets the user tick songs, either to add them to a playlist from one device folder or to remove
 * them from that playlist, depending on the delete-mode intent extra. onCreate reads the extras,
 * builds the list with an ad header holding a select-all checkbox and an ad footer, then starts
 * MusicLoadTask. That task fills musicList from MediaStore or the database and binds the adapter
 * when done. Selection lives both in each MusicData's checked flag and in selectedMusicList, which
 * the tap handlers keep in step. Confirming a dialog passes selectedMusicList to MusicDataHelper,
 * whose callback broadcasts, sets RESULT_OK and closes the screen.
 */
package com.melralia.goodlock;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melralia.goodlock.adpater.MusicAdapter;
import com.melralia.goodlock.data.MusicData;
import com.melralia.goodlock.data.PlayListData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MPMgr;
import com.melralia.goodlock.util.MusicDataHelper;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ListAdHeader;
import com.melralia.goodlock.view.ListFooterTerm;
import com.melralia.goodlock.view.LoadingDialog;

import java.util.ArrayList;

public class MusicPlayListSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private final static String TAG = MusicPlayListSelectActivity.class.getSimpleName();

    private LinearLayout backLayout;
    private TextView folderNameText;
    private TextView rightButtonText;

    private ListView listView;
    private ListAdHeader adHeader;
    private ListFooterTerm footerTerm;
    private CheckBox allCheckBox;

    private LoadingDialog loadingDialog;
    private DialogFragment dialogFragment;

    private MusicAdapter musicAdapter;
    private MusicLoadTask musicLoadTask;

    /**
     * Pixel size of the 50dp dimension, read once in initValue.
     */
    private int listItemHeight;

    /**
     * Rows shown by the adapter. Delete mode replaces the reference with a database list, and
     * folder mode appends to it. The adapter is built only after loading, so it always receives
     * the final reference.
     */
    private ArrayList<MusicData> musicList = new ArrayList<MusicData>();
    /**
     * Holds the same MusicData objects as musicList, never copies. It is shared with the adapter
     * and handed to MusicDataHelper on confirm.
     */
    private ArrayList<MusicData> selectedMusicList = new ArrayList<MusicData>();

    /**
     * Stays -1L when the intent carries no playlist id.
     */
    private long playListId = -1L;
    private PlayListData playListData = null;
    private String rawFolderName = null;
    private String folderName = null;
    /**
     * Chooses the load source, the title and button text, and which confirmation dialog opens.
     */
    private boolean deleteMode = false;

    // 광고 관련
    protected boolean mIsMore = false;
    /**
     * Set only when more than 10 songs load. Together with mIsMore and mIsCompleteFirstLoadAd it
     * decides the footer height through GLUtils.getFooterHeight.
     */
    protected boolean mIsEnableAd = false;
    protected boolean mIsCompleteFirstLoadAd = false;

    /**
     * 음악 목록 Footer 생성
     */
    private View createFooterView(){
        // The footer is built in initView before any song is loaded. Its ad and bottom area stay
        // hidden until showAdAfterCheckListCount sees enough rows.
        footerTerm = new ListFooterTerm(this);
        footerTerm.showBottomLayout(false); // 초반엔 원래대로 꺼둔다
        footerTerm.showMoreSeeBtn(false);
        footerTerm.showAd(false);

        // Must follow the assignment of footerTerm above, because showMoreSeeBtn dereferences it.
        showMoreSeeBtn();

        footerTerm.setOnClickMoreSeeListener(new ListFooterTerm.OnClickMoreSeeListener() {
            @Override
            public void onClickMoreSee() {

            }

            @Override
            public void onLoadedFirstAd() {
                // The first ad can load before or after the song list. So the height is recomputed
                // here, and the adapter is refreshed only if it already exists.
                mIsCompleteFirstLoadAd = true;

                footerTerm.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd));
                if(musicAdapter != null) {
                    musicAdapter.notifyDataSetChanged();
                }
            }
        });

        return footerTerm;
    }

    /**
     * 음악 목록 Header 생성
     */
    private View createHeaderView(){
        // Inflated without a parent. The list's header row carries the ad view and the select-all
        // checkbox.
        View headerView = LayoutInflater.from(this).inflate(R.layout.music_play_load_list_header_layout, null);

        adHeader = (ListAdHeader)headerView.findViewById(R.id.list_ad_header);

        allCheckBox = (CheckBox)headerView.findViewById(R.id.check_box);

        adHeader.showAd(true);

        return headerView;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker. It
     * reads and writes the activity's fields (musicList, deleteMode, playListId, rawFolderName)
     * directly.
     */
    class MusicLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Kept in a field so onDestroy can dismiss it if the screen closes mid-load.
            loadingDialog = new LoadingDialog(MusicPlayListSelectActivity.this);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            if(deleteMode) {
                loadPlaylistMusic(playListId);
            }
            else {
                getMusicFolderList();
            }

            return null;
        }

        private void loadPlaylistMusic(long playListId) {
            // Replaces the list outright. This is safe here because the adapter that will hold it
            // is not created until onPostExecute.
            musicList = DBMgr.getInstance().getMusicListOfPlaylist(playListId);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // musicAdapter is first assigned here, so it is null until loading finishes. That is
            // why the lifecycle and footer code check it for null.
            setupAdapter();/* 음원 로딩을 리스트에 표시한다 */
            showAdAfterCheckListCount();/* 광고 미 표시를 처리한다 */

            loadingDialog.dismiss();

            // 후 처리를 한다.
            mIsMore = false;
            // With mIsMore false the more button stays hidden. The footer height is then
            // recomputed using mIsEnableAd, which the line above may just have set.
            showMoreSeeBtn();
        }

        public void getMusicFolderList() {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA
            };

            // 내부 저장소 스트링이 같으면 뽑아와라
            String[] selectionArgs = new String[]{rawFolderName + "%"};
            // The LIKE prefix also matches files in subfolders. For example, a prefix of /music/
            // matches /music/a.mp3 and /music/live/b.mp3. The exact-folder test inside the loop
            // narrows this down.
            String selection = MediaStore.Audio.Media.DATA + " like ?";

            String sort = MediaStore.Audio.Media.TITLE + " ASC";

            // Sorted by title, so the list appears in title order in both the folder and the loop
            // result.
            Cursor c = getContentResolver().query(uri, projection, selection, selectionArgs, sort);

            // Any exception stops the scan and is only printed. Songs already added stay in
            // musicList and are still shown.
            try {
                // Check if we got results
                if(c.moveToFirst()) {
                    Logger.d("kht", "artist: " + c.getCount());
                    //Loop through the data
                    do {
                        // Column indexes come from the projection above, so each requested column
                        // exists in the cursor.
                        long musicId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
                        long albumId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        String artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String music = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String albumName = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        String displayName = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                        String path = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));

                        Logger.d(TAG, "+++++++++++++++++++++++++");
                        Logger.d(TAG, "music info id: " + musicId);
                        Logger.d(TAG, "music info albumId: " + albumId);
                        Logger.d(TAG, "music info artist: " + artist);
                        Logger.d(TAG, "music info title: " + music);
                        Logger.d(TAG, "music info album: " + albumName);
                        Logger.d(TAG, "music info displayName: " + displayName);
                        Logger.d(TAG, "music info path: " + path);

                        // 디스 플레이 네임 제거하면 어느정도의 패스만 남는데
                        final String resultFolderName = path.replace(displayName, "");

                        // 같으면 담아라
                        if (rawFolderName.equals(resultFolderName)) {
                            // Reached only when the path, with every occurrence of the display
                            // name removed, equals rawFolderName. For /music/live/b.mp3 and b.mp3
                            // the remainder /music/live/ differs from /music/, so the song is
                            // skipped.
                            MusicData musicData = new MusicData(
                                    musicId,
                                    albumId,
                                    artist,
                                    music,
                                    albumName,
                                    path);
                            musicList.add(musicData);
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so the cursor is released even when a row throws.
                if (c != null)
                    c.close();
            }
        }
    }

    /**
     * addOption is 1 for "delete then add" and 2 for "add only", as chosen in onClick. If the
     * helper reports failure, the screen stays open and no result is set.
     */
    private void addMusicToPlayList(int addOption) {
        MusicDataHelper musicDataHelper = new MusicDataHelper(MusicPlayListSelectActivity.this);
        // The album id comes from the PlaylistData looked up in initValue for playListId.
        musicDataHelper.addMusicData(addOption, playListId, playListData.getAlbumId(), selectedMusicList, new MusicDataHelper.OnAddMusicListener() {
            @Override
            public void onFinish(boolean isSuccess) {
                if(isSuccess) {
                    // Sent before finishing so listeners of this action can reload the playlist.
                    sendPlayListChangedBroadcast();

                    ToastMsgUtils.showCustom(getBaseContext(), R.string.saved_msg);
                    setResult(RESULT_OK);

                    finish();
                }
            }
        });
    }

    private void deleteMusicFromPlayList() {
        MusicDataHelper musicDataHelper = new MusicDataHelper(MusicPlayListSelectActivity.this);
        // The callback ignores isSuccess and always shows the toast, sets RESULT_OK and finishes.
        musicDataHelper.deleteMusicData(selectedMusicList, new MusicDataHelper.OnAddMusicListener() {
            @Override
            public void onFinish(boolean isSuccess) {
                Logger.d(TAG, "kht onFinish()");
                MusicData currentPlayMusicData = MPMgr.getInstance().getCurrentPlayData();
                // Notifies only when the track now playing belongs to this playlist, since only
                // then is the player's list affected.
                if(currentPlayMusicData != null && currentPlayMusicData.playlistId == playListId)
                    sendPlayListChangedBroadcast();

                // A checked select-all box means every row was chosen. The playlist's album id is
                // then reset to -1L after its songs are removed.
                if(allCheckBox.isChecked()) {
                    DBMgr.getInstance().updateAlbumIdOfPlayList(playListId, -1L);
                }

                ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                setResult(RESULT_OK);

                finish();
            }
        });
    }

    private void loadMusicList() {
        // Each call creates a new task because an AsyncTask instance can execute only once.
        musicLoadTask = new MusicLoadTask();
        musicLoadTask.execute();
    }

    private void updateCheckState(int size){
        // Compares the selection count with the row count, so three of three selected checks the
        // box. An empty list with nothing selected also counts as all selected.
        if(size == musicList.size()) {
            allCheckBox.setChecked(true);
        }else {
            allCheckBox.setChecked(false);
        }
        // The confirm button is enabled only while at least one song is selected.
        if(selectedMusicList.size() > 0) {
            setRightOkBtnEnable(true);
        }else {
            setRightOkBtnEnable(false);
        }
    }



    private void sendPlayListChangedBroadcast() {
        Intent intent = new Intent();
        // Receivers must register this exact action string to hear about playlist changes.
        intent.setAction("action_music_add_and_delete");
        this.sendBroadcast(intent);
    }

    private void setupAdapter(){
        // The adapter gets both lists, and because it shares their MusicData objects it sees the
        // checked flags set here.
        musicAdapter = new MusicAdapter(this, musicList, selectedMusicList);
        listView.setAdapter(musicAdapter);
    }

    private void initListener() {
        backLayout.setOnClickListener(this);
        rightButtonText.setOnClickListener(this);

        // Header checkbox taps are handled in onClick under the check_box case.
        allCheckBox.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    private void initValue() {
        Intent intent = getIntent();
        // Missing extras fall back to -1L, null and false. A null rawFolderName would make the
        // folder query match nothing useful.
        playListId = intent.getLongExtra("play_list_id", -1L);
        rawFolderName = intent.getStringExtra("play_list_raw_folder_name");
        folderName = intent.getStringExtra("play_list_folder_name");
        deleteMode = intent.getBooleanExtra("play_list_delete_mode", false);
        // Looked up once here and used later for its album id when adding songs.
        playListData = DBMgr.getInstance().getPlaylistData(playListId);
        listItemHeight = getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
    }

    private void showAdAfterCheckListCount() {
        if(!Utils.isEmpty(musicList)) {
            // The ad needs more than 10 rows: 11 songs show it, 10 do not.
            if(musicList.size() > 10) {
                footerTerm.showAd(true); // 광고를 출력 시킨다
                footerTerm.showBottomLayout(true);

                mIsEnableAd = true;
            }
        }
    }

    private void showPopup(String tag) {
        if("delete_music".equals(tag)){
            // Two buttons are listed in order, which matches onEtcButtonClick's index: 0 cancels
            // and 1 deletes.
            String[] strings = new String[]{
                    getString(R.string.music_play_delete_dialog_txt)
            };
            int btnTexts[] = {
                    R.string.cancel_txt,
                    R.string.delete_txt
            };

            showDialog(strings, btnTexts, tag);

            return;
        }

        // The add dialog uses a custom layout. Its two option rows get listeners in
        // onCompleteInflateCustomDialog.
        AlertDialogFragment.Builder alertDialogBuilder = new AlertDialogFragment.Builder();

        if("add_music".equals(tag)){
            alertDialogBuilder.setCustomContentId(R.layout.dialog_add_music);
        }

        alertDialogBuilder.showDialog(getSupportFragmentManager(), tag);
    }

    @Override
    public void onCompleteInflateCustomDialog(View customView, DialogFragment dialogFragment) {
        super.onCompleteInflateCustomDialog(customView, dialogFragment);

        // Stored so onClick can dismiss the dialog when one of its custom rows is tapped.
        this.dialogFragment = dialogFragment;

        if("add_music".equals(dialogFragment.getTag())){

            customView.findViewById(R.id.music_add_after_delete_layout).setOnClickListener(this);

            customView.findViewById(R.id.music_only_add_layout).setOnClickListener(this);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        backLayout = (LinearLayout)findViewById(R.id.back_layout);
        folderNameText = (TextView)findViewById(R.id.folder_name_txt);
        rightButtonText = (TextView)findViewById(R.id.right_btn_txt);

        listView = (ListView) findViewById(R.id.list);
        // Header and footer are added here, before onPostExecute sets the adapter. They shift item
        // positions by one, which onItemClick handles through getItemAtPosition.
        listView.addHeaderView(createHeaderView());
        listView.addFooterView(createFooterView());

        // deleteMode must already be read, which is why onCreate calls initValue first.
        if(deleteMode) {
            folderNameText.setText(getString(R.string.delete_txt));
            rightButtonText.setText(R.string.delete_txt);
        }
        else {
            folderNameText.setText(folderName);
            rightButtonText.setText(R.string.add_txt);
        }

        // The button starts disabled because nothing is selected yet.
        setRightOkBtnEnable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music_paly_list_select);

        // initValue supplies the ids and mode that initView needs, and initView creates the views
        // that initListener wires. Loading starts last, once the list exists.
        initValue();
        initView();
        initListener();

        loadMusicList();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.music_add_after_delete_layout: // 삭제 후 추가
                // Dismissed first so the dialog is gone before the helper's callback finishes the
                // activity.
                dialogFragment.dismiss();
                addMusicToPlayList(MusicDataHelper.COMMAND_ADD_MUSIC_AFTER_DELETE);
                break;

            case R.id.music_only_add_layout: // 추가만
                dialogFragment.dismiss();
                addMusicToPlayList(MusicDataHelper.COMMAND_ONLY_ADD_MUSIC);
                break;

            case R.id.back_layout:
            case R.id.load_cancel:
                finish();
                break;

            case R.id.right_btn_txt:
                // The button opens the delete confirmation or the add-options dialog; the actual
                // change happens only after a choice in that dialog.
                if(deleteMode) {
                    showPopup("delete_music");
                }
                else {
                    showPopup("add_music");
                }
                break;

            case R.id.check_box:
                Logger.d(TAG, "mAllChkBox.isChecked(): " + allCheckBox.isChecked());
                // Read after the click has toggled the box, so it is the new state to apply to
                // every row.
                boolean checkFlag = allCheckBox.isChecked();
                for (MusicData musicData : musicList) {
                    musicData.setChecked(checkFlag);
                }

                musicAdapter.notifyDataSetChanged();

                if(selectedMusicList != null) {
                    // Cleared and then refilled, so selecting all twice cannot add duplicates.
                    selectedMusicList.clear();
                }

                if(checkFlag) {
                    selectedMusicList.addAll(musicList);
                }

                updateCheckState(selectedMusicList.size());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows added without data return null here, so taps on them are ignored.
        if(parent.getItemAtPosition(position) == null) {
            return;
        }

        MusicData musicData = (MusicData)parent.getItemAtPosition(position);
        // Flips the row's flag and then adds it to or removes it from selectedMusicList, keeping
        // both selection stores in step.
        musicData.setChecked(!musicData.isChecked());

        musicAdapter.notifyDataSetChanged();

        if(musicData.isChecked()) {
            selectedMusicList.add(musicData);
        }
        else {
            selectedMusicList.remove(musicData);
        }

        updateCheckState(selectedMusicList.size());
    }

    @Override
    public void onEtcButtonClick(int index, DialogFragment dialogFragment) {
        super.onEtcButtonClick(index, dialogFragment);

        if("delete_music".equals(dialogFragment.getTag())) {
            // Index 1 is the second button, delete. Any other index only closes the dialog.
            if(index == 1) { // 0 : cancel, 1 : delete
                deleteMusicFromPlayList();
            }
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Forwards scroll events so the ad views can react to their own visibility.
        if(adHeader != null) {
            adHeader.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if(footerTerm != null) {
            footerTerm.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void setRightOkBtnEnable(boolean isEnable) {
        Logger.d(TAG, "setOkBtnVisible() isEnable: " + isEnable);
        // Disabling blocks clicks, and the color change shows that state.
        rightButtonText.setEnabled(isEnable);

        if(isEnable) {
            rightButtonText.setTextColor(getResources().getColor(R.color.title_right_txt_color));
        }
        else {
            rightButtonText.setTextColor(getResources().getColor(R.color.txt_disable_color));
        }
    }

    /**
     * 광고와 더 버튼을 제어한다.
     */
    protected void showMoreSeeBtn() {
        // 버튼 제어 하고
        footerTerm.showMoreSeeBtn(mIsMore);
        // 광고 여부에 따라 바닥을 높여 밀어낸후 창을 다시 그리라
        footerTerm.post(new Runnable() {
            // The Runnable reads the flags when it runs, not when posted, so a flag changed in
            // between is still used.
            @Override
            public void run() {
                footerTerm.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd));

                if(musicAdapter != null) {
                    musicAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Ad views and the adapter are paused and resumed together with the activity.
        if(adHeader != null) {
            adHeader.onPause();
        }

        if(footerTerm != null) {
            footerTerm.onPause();
        }

        if(musicAdapter != null) {
            musicAdapter.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(adHeader != null) {
            adHeader.onResume();
        }

        if(footerTerm != null) {
            footerTerm.onResume();
        }

        if(musicAdapter != null) {
            musicAdapter.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if(musicLoadTask != null) {
            // cancel(false) does not interrupt a running query. A cancelled AsyncTask skips
            // onPostExecute, so no adapter is built for a destroyed screen.
            musicLoadTask.cancel(false);
        }

        if(loadingDialog != null) {
            // Dismissed before super.onDestroy so the loading window does not outlive the
            // activity.
            loadingDialog.dismiss();
        }

        super.onDestroy();

        if(adHeader != null) {
            // The ad views and adapter are released after the activity's own teardown.
            adHeader.onDestroy();
        }

        if(footerTerm != null) {
            footerTerm.onDestroy();
        }

        if(musicAdapter != null) {
            musicAdapter.onDestroy();
        }
    }
}
