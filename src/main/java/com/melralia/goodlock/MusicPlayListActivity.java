/*
 * Shows the saved play lists in a two-column grid, loaded from the database by a background task,
 * with a trailing tile for creating a new list. Tapping a tile opens its detail screen. A long
 * press or the delete button toggles an edit mode in which each tile shows a delete control that
 * asks for confirmation, removes the list through MusicDataHelper and reloads. The playing list,
 * taken from the launch intent, shared preferences or the bound player service, is drawn in a
 * highlight color, and Glide signature changes refresh cover images in place.
 */
package com.melralia.goodlock;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.GlideSignatureData;
import com.melralia.goodlock.data.PlayListData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.service.MusicPlayService;
import com.melralia.goodlock.util.AppPermission;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MPMgr;
import com.melralia.goodlock.util.MusicDataHelper;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own click, item-click, long-click and player-state listener, so every UI callback
 * reads and writes the same fields below on the main thread.
 */
public class MusicPlayListActivity extends BaseActivity
implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener,
MPMgr.OnPlayStateChangeListener
{
    private static final String TAG = MusicPlayListActivity.class.getSimpleName();

    private TextView titleTxt;
    private ImageButton deleteBtn;

    private LinearLayout backLayout;
    private ScrollView scrollLayout;
    private GridView playListGrid;

    private LinearLayout emptyLayout;
    private ImageView emptyAddBtn;

    private LoadingDialog loadingDialog;
    private int itemHeight;

    private PlayListAdapter adapter;
    /**
     * Backs the adapter, and is replaced wholesale by each finished load rather than edited in
     * place; when any lists exist, its last element is the "add new" placeholder.
     */
    private ArrayList<PlayListData> playLists = new ArrayList<PlayListData>();

    /**
     * Id of the play list to highlight as playing; -1 until set from the intent, shared
     * preferences or the player service.
     */
    private long playListId = -1;

    /**
     * Set by a tile's delete control just before the confirmation dialog opens, and read back when
     * the delete button is confirmed.
     */
    private long selectedPlayListId = -1;
    private boolean editMode = false;
    private boolean fromNotification = false;
    private boolean fromMusicDetail = false;
    private boolean fromLockScreen = false;

    /**
     * Set once the permission info screen has returned, so onResume does not reopen it in a loop
     * while the permission stays denied.
     */
    private boolean permissionRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play_list);

        // initValue must run first because the launch flags it reads decide the service binding
        // below, and initView must precede initListener, which calls setters on the views it looks
        // up.
        initValue();
        initView();
        initListener();
        // Asynchronous; the adapter is only created when the task finishes, so adapter is null
        // until then.
        loadPlayLists();

        // Only launches from the notification start and bind the player service; the same flag
        // gates the unbind in onDestroy, and it is not changed after initValue.
        if (fromNotification) {
            startPlayService();

            MPMgr.getInstance().bindService(this);
            MPMgr.getInstance().addOnPlayStateChangeListener(this);
        }
    }

    private void startPlayService() {
        Intent intent = new Intent(this, MusicPlayService.class);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Mirrors the binding done in onCreate, so a listener is removed only when one was added.
        if (fromNotification) {
            MPMgr.getInstance().unbindService(this);
            MPMgr.getInstance().removeOnPlayStateChangeListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1010 is the detail screen. Its own result code 1010 closes this screen too;
        // RESULT_OK with data hands the data back to whoever started this screen; RESULT_OK
        // without data just reloads the grid.
        if (requestCode == 1010) {
            if (resultCode == 1010) {
                finish();
            } else if (resultCode == RESULT_OK) {
                if (data != null) {
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    loadPlayLists();
                }
            }
        } else if (requestCode == 1009) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    loadPlayLists();
                }
            }
        } else if (requestCode == 1055) {
            permissionRequested = true;
            if (resultCode == RESULT_OK) {
                Utils.startInstalledAppDetailsActivity(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The storage permission check runs only from Marshmallow up to below API 33, and only
        // until the info screen has been shown once.
        if (Build.VERSION.SDK_INT < 33) {
            if (OSVersion.isAfterMarshMallow()) {
                AppPermission.getInstance().loadPermission(this);
                if (!permissionRequested
                        && !AppPermission.getInstance()
                        .isGrantPermission("android:write_external_storage")) {
                    openPermissionGrantInfo();
                }
            }
        }
    }

    @Override
    protected void registerDBListener() {
        super.registerDBListener();
        // Subscribing to the Glide signature table is what delivers the onChanged calls that
        // refresh custom cover images.
        DBMgr.getInstance().getDBConnector().getGlideSignatureDBConnector().addListener(this);
    }

    @Override
    protected void unregisterDBListener() {
        super.unregisterDBListener();
        DBMgr.getInstance().getDBConnector().getGlideSignatureDBConnector().removeListener(this);
    }

    @Override
    public void onChanged(BaseDBConnector.NotifyType notifyType, BaseData data) {
        super.onChanged(notifyType, data);

        if (data instanceof GlideSignatureData) {
            GlideSignatureData signatureData = (GlideSignatureData) data;
            String dataType = "playlist";

            // Only signature rows whose content type is "playlist" concern this screen.
            if (dataType.equals(signatureData.getContentType())) {
                PlayListData playListData = new PlayListData();
                // A probe object carrying only the content id, so the indexOf lookup below relies
                // on PlayListData's equals to match by id.
                playListData.setId(signatureData.getContentId());

                if (Utils.isEmpty(playLists)) {
                    return;
                }

                int position = playLists.indexOf(playListData);
                if (position != -1) {
                    PlayListData cmpData = playLists.get(position);
                    // Album id -2 switches the tile to the custom cover file in getView, and the
                    // new signature value makes Glide treat it as a new image rather than serve
                    // the cached one.
                    cmpData.setAlbumId(-2);
                    cmpData.setSignatureValue(signatureData.getValue());

                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBindCompelte() {
        // Once the service is bound, its current play list replaces the one taken from the intent
        // or preferences, and the grid is redrawn to move the highlight; a value of 0 or less
        // leaves the grid as it was.
        playListId = MPMgr.getInstance().getPlaylistId();
        if (playListId > 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPlayStop() {
    }

    @Override
    public void onPlayPos(int playPosition) {
    }

    private void loadPlayLists() {
        if (OSVersion.isAfterHoneyComb()) {
            // From Honeycomb on, the task runs on the shared thread pool instead of the default
            // serial executor.
            new LoadPlayListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadPlayListTask().execute();
        }
    }

    /**
     * Tells other components which list was removed, through a broadcast with the "play_list_id"
     * extra.
     */
    private void sendDeletePlayListBroadcast(long playListId) {
        Intent intent = new Intent("action_music_delete_play_list");
        intent.putExtra("play_list_id", playListId);
        sendBroadcast(intent);
    }

    private void initAdapter() {
        // A fresh adapter is created on every completed load and attached to the grid.
        adapter = new PlayListAdapter(this);
        playListGrid.setAdapter(adapter);
    }

    private void adjustGridHeight() {
        int NUM_COLS = 2;
        // Each grid row is 183dp tall, converted to pixels for the current screen density.
        int GRID_HEIGHT_PX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 183, getResources().getDisplayMetrics());
        int height;

        // Rows are the entry count divided by two, rounded up, and the count includes the add
        // tile. For example, 3 lists plus the add tile gives 4 entries and 2 rows, so 366dp; 4
        // lists plus the tile gives 5 entries and 3 rows, so 549dp.
        height = GRID_HEIGHT_PX * (playLists.size()/NUM_COLS + (playLists.size()%NUM_COLS == 0 ? 0 : 1));

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) playListGrid.getLayoutParams();
        lp.height = height;
        lp.width = lp.width;
        // The grid gets an explicit height so that it shows all rows at once, apparently because
        // it sits inside the enclosing scroll layout.
        playListGrid.setLayoutParams(lp);
    }

    private void openPlayListDetail(long id) {
        Logger.e(TAG, "playListId: " + id);
        // -1 is the sentinel for an unset id, and it never opens the detail screen.
        if (id == -1) {
            Logger.e(TAG, "playListId error~");
            return;
        }

        Intent intent = new Intent(this, MusicPlayListDetailActivity.class);
        intent.putExtra("play_list_id", id);
        // Launch-origin flags are passed on so the detail screen can behave the same way this one
        // was started.
        intent.putExtra("is_from_notification", getIntent().getBooleanExtra("is_from_notification", false));
        intent.putExtra("is_from_setting", getIntent().getBooleanExtra("is_from_setting", false));
        intent.putExtra("music_widget_class_name", getIntent().getStringExtra("music_widget_class_name"));

        // A widget launch is reported to the detail screen as a lock screen launch.
        if (fromLockScreen || getIntent().getBooleanExtra("is_from_widget", false)) {
            intent.putExtra("is_from_lockscreen", true);
        }

        startActivityForResult(intent, 1010);
    }

    private void openTitleInput() {
        Intent intent = new Intent(this, MusicPlayListInputTitleActivity.class);
        intent.putExtra("is_from_setting", getIntent().getBooleanExtra("is_from_setting", false));
        intent.putExtra("is_from_notification", getIntent().getBooleanExtra("is_from_notification", false));
        intent.putExtra("is_from_lockscreen", getIntent().getBooleanExtra("is_from_lockscreen", false));
        intent.putExtra("music_widget_class_name", getIntent().getStringExtra("music_widget_class_name"));
        startActivityForResult(intent, 1009);
    }

    private void openPermissionGrantInfo() {
        Intent intent = new Intent(this, PermissionGrantInfoActivity.class);
        startActivityForResult(intent, 1055);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.back_layout:
                // When opened from the music detail screen, back returns to the lock screen
                // instead of leaving edit mode or finishing.
                if (fromMusicDetail) {
                    LockScreenUtil.getInstance().startLockScreen(this);
                } else {
                    if (editMode) {
                        toggleEditMode();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.delete_btn:
                toggleEditMode();
                break;
            case R.id.empty_add_btn:
                openTitleInput();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (fromMusicDetail) {
            LockScreenUtil.getInstance().startLockScreen(this);
        } else {
            if (editMode) {
                toggleEditMode();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Taps are ignored in edit mode, where only each tile's delete control responds.
        if (editMode) return;
        try {
            // The item is fetched from the adapter because getItemId returns the position, so the
            // id argument is not the play list id.
            PlayListData pData = (PlayListData) parent.getItemAtPosition(position);
            if (pData == null) return;

            // The add tile handles its own taps through a listener on its thumbnail.
            if (pData.getItemType() == Constants.ItemType.NewAddType) return;

            openPlayListDetail(pData.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleEditMode() {
        editMode = !editMode;
        setEditMode(editMode);
    }

    private void setEditMode(boolean editMode) {
        if (editMode) {
            // In edit mode the title changes and the delete toggle is hidden; leaving edit mode is
            // done with back or the back layout.
            titleTxt.setText(R.string.emergency_contact_edit_title);
            deleteBtn.setVisibility(View.GONE);
        } else {
            titleTxt.setText(R.string.music_play_list_title);
            // Outside edit mode the delete toggle appears only when there is at least one list to
            // delete.
            if (playLists == null || playLists.size() == 0) {
                deleteBtn.setVisibility(View.GONE);
            } else {
                deleteBtn.setVisibility(View.VISIBLE);
            }
        }
        // A redraw is needed so every tile shows or hides its delete control.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v,
            int position, long id) {
        try {
            PlayListData pData = (PlayListData) parent.getItemAtPosition(position);
            if (pData == null) return false;

            if (pData.getItemType() == Constants.ItemType.NewAddType) return false;

            // A long press on a real list toggles edit mode, so a second long press leaves it
            // again. The method returns false in every path.
            toggleEditMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Holds a recycled grid cell's child views, stored with setTag so a rebind skips the
     * findViewById calls.
     */
    private class ViewHolder {
        private ImageView thumbnail;
        private View deleteButton;
        private TextView titleTxt;
        private TextView countTxt;
    }

    class PlayListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PlayListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return playLists.size();
        }

        @Override
        public Object getItem(int position) {
            return playLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position rather than the play list id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.d(TAG, "getView position: " + position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.music_play_list_grid_item, null);
                ImageView thumbnail = (ImageView) convertView.findViewById(R.id.playlist_img);
                View deleteButton = convertView.findViewById(R.id.delete_img);
                TextView titleTxt = (TextView) convertView.findViewById(R.id.title_txt);
                TextView countTxt = (TextView) convertView.findViewById(R.id.count_txt);

                holder = new ViewHolder();
                holder.thumbnail = thumbnail;
                holder.deleteButton = deleteButton;
                holder.titleTxt = titleTxt;
                holder.countTxt = countTxt;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PlayListData playListData = (PlayListData) getItem(position);
            // The add tile shows only its image, and tapping that image opens the title-input
            // screen.
            if (playListData.getItemType() == Constants.ItemType.NewAddType) {
                holder.thumbnail.setBackgroundResource(R.drawable.player_playlist_add2);
                holder.titleTxt.setVisibility(View.GONE);
                holder.countTxt.setVisibility(View.GONE);
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTitleInput();
                    }
                });
                convertView.setVisibility(View.VISIBLE);
                return convertView;
            }

            // Album id codes: -2 is a custom cover file loaded by Glide, -1 and 0 are two built-in
            // defaults, and any other value is a MediaStore album-art id appended to the album-art
            // URI.
            if (playListData.getAlbumId() == -2) {
                RequestBuilder<Drawable> rBuilder = Glide.with(getBaseContext())
                        .load(new File(playListData.getMyAlbumPath(MusicPlayListActivity.this)))
                        .placeholder(R.drawable.player_playlist_default)
                        .error(R.drawable.player_playlist_default);

                // A signature is attached only when a positive value is set, so Glide reloads the
                // file each time the value changes.
                if (playListData.getSignatureValue() > 0) {
                    rBuilder.signature(new ObjectKey(playListData.getSignatureValue()));
                }

                rBuilder.into(holder.thumbnail);
            } else if (playListData.getAlbumId() == -1) {
                holder.thumbnail.setImageResource(R.drawable.player_playlist_default);
            } else if (playListData.getAlbumId() == 0) {
                holder.thumbnail.setImageResource(R.drawable.player_playlist_default_2);
            } else {
                Uri uri = ContentUris.withAppendedId(Constants.CONTENT_URI_ALBUMART, playListData.getAlbumId());
                Glide.with(getBaseContext())
                        .load(uri)
                        .placeholder(R.drawable.player_playlist_default)
                        .error(R.drawable.player_playlist_default)
                        .into(holder.thumbnail);
            }
            holder.titleTxt.setText(playListData.getTitle());
            if (playListData.getMusicCount() > 0) {
                holder.countTxt.setText(getString(R.string.music_play_list_item_music_count, playListData.getMusicCount()));
            } else {
                holder.countTxt.setText(getString(R.string.music_play_list_item_music_none));
            }

            // The playing list is drawn in the highlight color, and every other tile is reset to
            // black because cells are recycled.
            if (playListData.getId() == playListId) {
                holder.titleTxt.setTextColor(getResources().getColor(R.color.music_play_playing_txt_color));
                holder.countTxt.setTextColor(getResources().getColor(R.color.music_play_playing_txt_color));
            } else {
                holder.titleTxt.setTextColor(getResources().getColor(R.color.black));
                holder.countTxt.setTextColor(getResources().getColor(R.color.black));
            }

            if (editMode) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tile's id is remembered before the dialog opens because the dialog
                        // callback no longer knows which tile was tapped.
                        selectedPlayListId = playListData.getId();
                        showPopup("delete_music");
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            Logger.d(TAG, "~~~ notifyDataSetChanged");
        }

    }

    private void initListener() {
        deleteBtn.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        playListGrid.setOnItemClickListener(this);
        playListGrid.setOnItemLongClickListener(this);
        emptyAddBtn.setOnClickListener(this);
    }

    /**
     * Reads the launch flags and picks the highlighted list. An explicit "play_list_id" extra
     * wins; without it, the last played id saved in shared preferences is used.
     */
    private void initValue() {
        Intent intent = getIntent();
        fromNotification = intent.getBooleanExtra("is_from_notification", false);
        fromLockScreen = intent.getBooleanExtra("is_from_lockscreen", false);
        fromMusicDetail = intent.getBooleanExtra("is_from_music_detail", false);

        if (intent.hasExtra("play_list_id")) {
            playListId = intent.getLongExtra("play_list_id", -1);
        } else {
            playListId = SharedpreferenceUtils.getInstance().getLongValue("last_play_list_id");
        }

        itemHeight = getResources().getDimensionPixelSize(R.dimen.dimen_123dp);
    }

    private void showPopup(String type) {
        if ("delete_music".equals(type)) {
            // The button order fixes the indexes seen in onEtcButtonClick: 0 is cancel and 1 is
            // delete.
            int[] btnStrs = { R.string.cancel_txt, R.string.delete_txt };

            String[] messages = new String[1];
            messages[0] = getString(R.string.music_play_delete_dialog_txt);

            showDialog(messages, btnStrs, "delete_music");
        }
    }

    @Override
    public void onEtcButtonClick(int buttonItemId, DialogFragment dialog) {
        super.onEtcButtonClick(buttonItemId, dialog);

        // The dialog tag identifies the delete confirmation, and index 1 is the delete button.
        if ("delete_music".equals(dialog.getTag())) {
            if (buttonItemId == 1) {
                MusicDataHelper helper = new MusicDataHelper(this);
                helper.deletePlayList(selectedPlayListId, new MusicDataHelper.OnAddMusicListener() {
                    @Override
                    public void onFinish(boolean result) {
                        // Whatever result the helper reports, the completion callback sends the
                        // broadcast, shows the toast and reloads the grid.
                        sendDeletePlayListBroadcast(selectedPlayListId);

                        ToastMsgUtils.showCustom(getBaseContext(), R.string.applied_msg);
                        loadPlayLists();
                    }
                });

            }
            // Dismissed for both buttons, after the delete has been started but without waiting
            // for it to finish.
            dialog.dismiss();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        deleteBtn = (ImageButton) findViewById(R.id.delete_btn);
        titleTxt = (TextView) findViewById(R.id.title_txt);
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        scrollLayout = (ScrollView) findViewById(R.id.scroll_layout);
        playListGrid = (GridView) findViewById(R.id.play_list_grid);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyAddBtn = (ImageView) emptyLayout.findViewById(R.id.empty_add_btn);
        // Stays hidden until the first load decides between the grid and the empty view.
        emptyLayout.setVisibility(View.GONE);
    }

    private void updateEmptyView() {
        // The list is empty only when there are no real play lists, because the add tile is
        // appended only after a real entry.
        if (playLists == null || playLists.size() <= 0) {
            playListGrid.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            playListGrid.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    class LoadPlayListTask extends android.os.AsyncTask<Void, Void, Void> {
        private ArrayList<PlayListData> loadedPlayLists;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.d(TAG, "LoadPlayListAsycTask onPreExecute()");

            // A new loading dialog is shown for each load and dismissed in onPostExecute.
            loadingDialog = new LoadingDialog(MusicPlayListActivity.this);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.d(TAG, "LoadPlayListAsycTask doInBackground()" + " [Start]");

            // The new list is built on the worker thread and handed to playLists in onPostExecute,
            // so getView and onChanged on the main thread never see it while it is being filled.
            ArrayList<PlayListData> loaded = DBMgr.getInstance().getPlayLists();
            int index = 0;

            // Iterates a copy because the add tile is appended to loaded during the loop. With two
            // lists, the tile is added at index 1, the second and last real entry, making three
            // entries, and the copy stops after its two elements. An empty result gets no tile.
            for (PlayListData pData : new ArrayList<>(loaded)) {
                Logger.d(TAG, "pData id: " + pData.getId()
                        + " , title: " + pData.getTitle()
                        + " , album id: " + pData.getAlbumId()
                        );

                // The count query runs once per play list on this worker thread, so the grid shows
                // each list's song count.
                int count = DBMgr.getInstance().getCountOfPlaylist(pData.getId());
                Logger.d(TAG, "music count: " + count);

                pData.setMusicCount(count);

                // Append the "add new play list" item after the last real entry
                if (index == loaded.size() - 1) {
                    PlayListData addPlayListData = new PlayListData(Constants.ItemType.NewAddType);
                    loaded.add(addPlayListData);
                }
                index++;
            }
            loadedPlayLists = loaded;

            Logger.d(TAG, "LoadPlayListAsycTask doInBackground()" + " [End]");

            return null;
        }

        /**
         * Queries all external audio in MediaStore and logs each row's id, album, artist, title,
         * display name and path. Any exception is printed and ends the scan, and the cursor is
         * closed in finally when the query returned one.
         */
        public void getMusicList() {
            Uri uri =  android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor c = getContentResolver().query(uri, null, null, null, null);

            try {
                if (c.moveToFirst()){
                    Logger.d("dbg", "artist: "+c.getCount());

                    do {
                        long id = c.getLong(c.getColumnIndex(BaseColumns._ID));
                        long albumId = c.getLong(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                        String artist = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                        String title = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                        String album = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                        String displayName = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                        String path = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));

                        Logger.d(TAG, "+++++++++++++++++++++++++");
                        Logger.d(TAG, "music info id: " + id);
                        Logger.d(TAG, "music info albumId: " + albumId);
                        Logger.d(TAG, "music info artist: " + artist);
                        Logger.d(TAG, "music info title: " + title);
                        Logger.d(TAG, "music info album: " + album);
                        Logger.d(TAG, "music info displayName: " + displayName);
                        Logger.d(TAG, "music info path: " + path);
                    } while(c.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Logger.d(TAG, "LoadPlayListAsycTask onPostExecute()");
            // The finished list is swapped in on the main thread before any view reads it.
            playLists = loadedPlayLists;

            updateEmptyView();

            // The adapter is rebuilt before the height is set, and both come after the empty view
            // has been chosen.
            initAdapter();
            adjustGridHeight();
            loadingDialog.dismiss();

            // Reapplying the current mode refreshes the title and delete toggle for the new list
            // size; an edit mode left with nothing to delete is switched off.
            setEditMode(editMode);
            if (editMode) {
                if (playLists == null || playLists.size() == 0) {
                    toggleEditMode();
                }
            }
        }
    }

}
