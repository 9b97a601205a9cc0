/*
 * Shows and controls music playback in a widget fragment hosted by GoodLockActivity, keeping its
 * labels, buttons and seek bar in step with the shared MPMgr player. On view creation it restores
 * the last playlist id and track id from shared preferences, loads the track list from MPMgr or
 * the database, and binds to the player service; onBindCompelte then hands the list to MPMgr and
 * mirrors its play, repeat and shuffle state. Later updates arrive through MPMgr callbacks
 * (doPlay, doPause, onPlayStop, onPlayPos) and through a broadcast receiver for playlist edits,
 * playlist deletion and widget playback updates. Buttons act on MPMgr directly while it plays but
 * only move the local selection while it is stopped, and playlist choices come back through
 * onActivityResult.
 */
package com.melralia.goodlock.fragment.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.LyricsActivity;
import com.melralia.goodlock.MusicPlayListActivity;
import com.melralia.goodlock.MusicPlayListDetailActivity;
import com.melralia.goodlock.PermissionGrantInfoActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.MusicData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.BaseWidgetFragment;
import com.melralia.goodlock.fragment.LyricsDialogFragment;
import com.melralia.goodlock.listener.MusicPlayerListener;
import com.melralia.goodlock.service.MusicPlayService;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.AppPermission;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.LyricsHelper;
import com.melralia.goodlock.util.MPMgr;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.LyricsView;

import java.util.ArrayList;
import java.util.Collections;

public class WidgetMusicPlayerFragment extends BaseWidgetFragment implements View.OnClickListener, MPMgr.OnPlayStateChangeListener, MusicPlayerListener {

    private static final String TAG = "WidgetMusicPlayerFragment";

    private ImageView albumImage;
    private TextView titleText;
    private TextView artistText;
    private TextView albumText;
    private SeekBar seekBar;
    private ImageButton suffleButton;
    private ImageButton repeatButton;
    private ImageButton previousButton;
    private ImageButton playButton;
    private ImageButton nextButton;
    private ImageButton playListButton;
    private LinearLayout closeLayout;
    private LyricsView lyricsView;
    private Button lyricsButton;
    /**
     * Track shown in the widget, or null when no playlist is loaded or after a reset. Its position
     * in musicList is found with indexOf, so matching goes through MusicData.equals.
     */
    private MusicData currentMusic = null;
    /**
     * Track order comes from MPMgr or the database; shuffling and unshuffling reorder this same
     * list in place.
     */
    private ArrayList<MusicData> musicList = new ArrayList<MusicData>();
    /**
     * Position of currentMusic in musicList; resetPlayerState sets it to -1.
     */
    private int currentIndex = 0;
    /**
     * -1 means no playlist; hasPlayList tests this, and it is reloaded from preferences in both
     * onCreateView and onResume.
     */
    private long playListId = -1;
    /**
     * Used in onCreateView to pick the starting track in the restored list.
     */
    private long lastMusicId = -1;
    /**
     * Set on the first onResume and never cleared, so onBindCompelte restarts MPMgr's handler
     * messages only once the fragment has resumed.
     */
    private boolean resumed = false;
    /**
     * Lyrics of the shown track, null when nothing is shown; handed to the lyrics dialog or
     * activity.
     */
    private String lyrics;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it only updates views that
     * exist.
     */
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "action: " + intent.getAction());
            try {
                if (intent.getAction().equals("action_music_add_and_delete")) {
                    // 해당 플레이 리스트에서 곡을 삭제했거나 곡을 추가한경우 DB에서 다시 로딩해서 현재 플레이 음악이랑 컴페어해서 인덱스 재설정
                    musicList = DBMgr.getInstance().getMusicListOfPlaylist(playListId);
                    if (musicList != null && musicList.size() > 0) {
                        // If the current track survived the edit, follow it to its new position;
                        // otherwise keep the old index and clamp it into the new list. Example:
                        // index 5, that track deleted, list now 3 long: indexOf gives -1, 5 >= 2,
                        // so the index becomes 2.
                        int index = musicList.indexOf(currentMusic);
                        if (index != -1) {
                            currentIndex = index;
                        }
                        if (currentIndex >= musicList.size() - 1) {
                            currentIndex = musicList.size() - 1;
                        } else if (currentIndex < 0) {
                            currentIndex = 0;
                        }

                        currentMusic = musicList.get(currentIndex);
                        updateMusicInfo(currentMusic);
                        // A playing player is restarted on the chosen track with the refreshed
                        // list; a stopped one is left alone and only the labels change.
                        if (MPMgr.getInstance().isPlay()) {
                            MPMgr.getInstance().play(currentMusic);
                            MPMgr.getInstance().setMusicPlayList(musicList);
                        }
                    } else {
                        // A null or empty reloaded list means nothing is left to show, so the
                        // widget drops back to its empty state.
                        resetPlayerState();
                    }
                } else if (intent.getAction().equals("action_music_delete_play_list")) {
                    // 현재 플레이 리스트가 삭제된 경우 재생 상태를 초기화
                    if (intent.hasExtra("play_list_id")) {
                        long id = intent.getLongExtra("play_list_id", -1);
                        Logger.d(TAG, "received playlist musicId: " + id);
                        // Only deleting the playlist this widget shows resets it; other deletions
                        // are ignored.
                        if (id == playListId) {
                            resetPlayerState();
                            updateMusicInfo(null);
                        }
                    }
                } else if ("action_music_play_for_widget_update".equals(intent.getAction())) {
                    // The update carries the playing track and the shuffle flag; nothing changes
                    // if the track is missing.
                    MusicData data = intent.getParcelableExtra("playing_music_data");
                    boolean isSuffle = intent.getBooleanExtra("is_suffle", false);

                    if (data != null) {
                        updateMusicInfo(data);
                        playButton.setImageResource(R.drawable.player_ic_4);
                        updateShuffleButton(isSuffle);
                    }

                }
            } catch (Exception e) {
                // Any failure while handling a broadcast, including a missing action, is printed
                // and swallowed so the receiver never crashes the host.
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the widget to its no-playlist state: cancels MPMgr's pending handler messages, stops
     * and releases a playing player, blanks the labels and seek bar, and clears list, index and
     * playlist id. With playListId at -1, hasPlayList turns false and the transport buttons only
     * show the no-album toast.
     */
    private void resetPlayerState() {
        MPMgr.getInstance().removeHandlerMsg();
        if (MPMgr.getInstance().isPlay()) {
            MPMgr.getInstance().stop();
            MPMgr.getInstance().release();
        }
        updateMusicInfo(null);
        resetSeekBar();
        playButton.setImageResource(R.drawable.player_ic_5);
        currentMusic = null;
        musicList.clear();
        currentIndex = -1;
        playListId = -1;
    }

    private void unregisterMusicReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // call is guarded.
        try {
            getActivity().unregisterReceiver(musicReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The close bar appears only while AppDataMgr reports the temporary first music widget flag;
     * on KitKat and later its top margin is pushed below the status bar by the status bar height
     * plus Utils.getDipValue(..., 10).
     */
    private void updateCloseLayout() {
        if (AppDataMgr.getInstance().isTempFirstMusicWidget()) {
            if (OSVersion.isAfterKikat()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeLayout.getLayoutParams();
                params.topMargin = Utils.getStatusBarHeight(getActivity()) + Utils.getDipValue(getActivity(), 10);
                closeLayout.setLayoutParams(params);
            }
            closeLayout.setVisibility(View.VISIBLE);
        } else {
            closeLayout.setVisibility(View.GONE);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek the player; the setProgress calls from onPlayPos pass fromUser
            // false and so never feed back into a seek.
            if (fromUser) {
                MPMgr.getInstance().setSeekToPlayer(progress);
            }
        }
    };

    @Override
    protected void initViews() {
        albumImage = (ImageView) mMainView.findViewById(R.id.album_img);

        titleText = (TextView) mMainView.findViewById(R.id.song_title);
        artistText = (TextView) mMainView.findViewById(R.id.album_singer);
        albumText = (TextView) mMainView.findViewById(R.id.album_title);
        seekBar = (SeekBar) mMainView.findViewById(R.id.music_seek_bar);
        suffleButton = (ImageButton) mMainView.findViewById(R.id.suffle_btn);
        repeatButton = (ImageButton) mMainView.findViewById(R.id.repeat_one_btn);
        previousButton = (ImageButton) mMainView.findViewById(R.id.previous_song_btn);
        playButton = (ImageButton) mMainView.findViewById(R.id.play_btn);
        nextButton = (ImageButton) mMainView.findViewById(R.id.next_song_btn);
        playListButton = (ImageButton) mMainView.findViewById(R.id.paly_list_btn);
        lyricsView = (LyricsView) mMainView.findViewById(R.id.lyrics_view);
        lyricsButton = (Button) mMainView.findViewById(R.id.lyrics_btn);
        closeLayout = (LinearLayout) mMainView.findViewById(R.id.close_layout);
        closeLayout.setVisibility(View.GONE);
        lyricsButton.setVisibility(View.GONE);
        // A max of 0 keeps the bar empty until onPlayPos sees a duration and sets the real max.
        seekBar.setMax(0);
        // The base class setup runs after all views are looked up, and the close bar and lyrics
        // button start hidden until updateCloseLayout and updateMusicInfo decide.
        super.initViews();
    }

    /**
     * Every button, the album art and the close bar route to onClick; the seek bar uses its own
     * listener.
     */
    private void initListener() {
        albumImage.setOnClickListener(this);
        suffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playListButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        lyricsButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    private void initValue() {
        // onResume reads the same two keys again, so changes made on other screens reach this
        // fragment.
        playListId = SharedpreferenceUtils.getInstance().getLongValue(
                "last_play_list_id");
        lastMusicId = SharedpreferenceUtils.getInstance().getLongValue(
                "last_play_music_id");
    }

    private void updateMusicInfo(MusicData data) {
        if (data != null) {
            // Album art is loaded from the album-art content URI with the track's albumId
            // appended; the no-image drawable is shown while loading and on failure.
            Glide.with(albumImage)
                    .load(ContentUris.withAppendedId(Constants.CONTENT_URI_ALBUMART, data.albumId))
                    .placeholder(R.drawable.player_noimg_2).error(R.drawable.player_noimg_2)
                    .into(albumImage);
            titleText.setText(data.title);
            artistText.setText(data.artist);
            albumText.setText(data.album);

            // Lyrics are looked up by file path and music id; the lyrics button is shown only when
            // the text is non-empty.
            lyrics = LyricsHelper.getLyrics(data.path, data.getMusicId());
            if (TextUtils.isEmpty(lyrics)) {
                lyricsButton.setVisibility(View.GONE);
            } else {
                lyricsButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Without a track, the fixed no-title, no-artist and no-album strings are shown and
            // the lyrics are cleared.
            albumImage.setImageResource(R.drawable.player_noimg_2);
            titleText.setText(getString(R.string.music_play_no_title));
            artistText.setText(getString(R.string.music_play_no_artist));
            albumText.setText(getString(R.string.music_play_no_album));
            lyrics = null;
            lyricsButton.setVisibility(View.GONE);
        }
    }

    private boolean hasPlayList() {
        return playListId == -1 ? false : true;
    }

    /**
     * Wraps around the list. Example: with 4 tracks, index 3 gives 0.
     */
    private int nextIndex() {
        int nextIndex = currentIndex + 1;
        if (nextIndex > musicList.size() - 1) {
            nextIndex = 0;
        }
        return nextIndex;
    }

    /**
     * Wraps around the list. Example: with 4 tracks, index 0 gives 3.
     */
    private int previousIndex() {
        int previousIndex = currentIndex - 1;
        if (previousIndex < 0) {
            previousIndex = musicList.size() - 1;
        }
        return previousIndex;
    }

    /**
     * Zeroing the max as well as the progress makes the next onPlayPos see a duration mismatch and
     * reload the track info.
     */
    private void resetSeekBar() {
        seekBar.setMax(0);
        seekBar.setProgress(0);
    }

    /**
     * MPMgr's isPlay decides the direction: a stopped player starts the current track and shows
     * the playing icon (player_ic_4), a playing one pauses and shows player_ic_5.
     */
    private void togglePlayback() {
        if (currentMusic == null) {
            return;
        }

        // Below Android 13, on Marshmallow and later, playback needs the external storage write
        // permission; without it the permission info screen opens and nothing plays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (OSVersion.isAfterMarshMallow()) {
                if (!AppPermission.getInstance().isGrantPermission(
                        "android:write_external_storage")) {
                    openPermissionInfo();
                    return;
                }
            }
        }

        if (!MPMgr.getInstance().isPlay()) {
            MPMgr.getInstance().play(currentMusic);
            playButton.setImageResource(R.drawable.player_ic_4);
            updateMusicInfo(currentMusic);
        } else {
            MPMgr.getInstance().pause();
            playButton.setImageResource(R.drawable.player_ic_5);
        }

    }

    private void registerReceiver() {
        // Listens for the three actions handled by musicReceiver; RECEIVER_NOT_EXPORTED keeps
        // other apps' broadcasts from being delivered to it.
        IntentFilter intentFilter = new IntentFilter("action_music_add_and_delete");
        intentFilter.addAction("action_music_delete_play_list");
        intentFilter.addAction("action_music_play_for_widget_update");
        getActivity().registerReceiver(musicReceiver, intentFilter,
                Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Called from onBindCompelte, after the binding has completed.
     */
    private void startPlayService() {
        try {
            Intent i = new Intent(getActivity(), MusicPlayService.class);
            getActivity().startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the flag into MPMgr as well as swapping the icon, so calling it with MPMgr's own
     * value, as onCreateView and onBindCompelte do, only resyncs the icon.
     */
    private void updateRepeatButton(boolean repeat) {
        MPMgr.getInstance().setRepeatOne(repeat);
        if (repeat) {
            repeatButton.setImageResource(R.drawable.player_ic_8_one);
        } else {
            repeatButton.setImageResource(R.drawable.player_ic_8_all);
        }
    }

    /**
     * Sets the flag in MPMgr and persists it under is_last_play_suffle, which onCreateView reads
     * to reshuffle a list loaded from the database.
     */
    private void updateShuffleButton(boolean isSuffle) {
        MPMgr.getInstance().setSuffle(isSuffle);
        if (isSuffle) {
            suffleButton.setImageResource(R.drawable.player_ic_1);
        } else {
            suffleButton.setImageResource(R.drawable.player_ic_1_off);
        }
        SharedpreferenceUtils.getInstance().setValue("is_last_play_suffle", isSuffle);
    }

    private void showSeekBar(boolean show) {
        seekBar.setVisibility(View.VISIBLE);
    }

    private void openPermissionInfo() {
        Intent intent = new Intent(getActivity(), PermissionGrantInfoActivity.class);
        // Started through the hosting activity with request code 1055.
        getActivity().startActivityForResult(intent, 1055);
    }

    /**
     * Restarts GoodLockActivity in a cleared new task, with no transition animation.
     */
    private void openMainActivity() {
        Intent intent = new Intent(getActivity(), GoodLockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    private void openLyricsActivity() {
        AppDataMgr.getInstance().setNotVideoPause(true);
        Intent i = new Intent(getActivity(), LyricsActivity.class);
        // The current lyrics text travels to LyricsActivity as an extra.
        i.putExtra("lyrics", lyrics);
        startActivity(i);
    }

    private void openPlayList(boolean onlyList) {
        Intent intent = new Intent(getActivity(), MusicPlayListActivity.class);
        intent.putExtra("play_list_id", playListId);
        // The picker gets the current playlist id; its result is handled in onActivityResult under
        // request code 1006.
        getActivity().startActivityForResult(intent, 1006);
    }

    private void openPlayListDetail(long playListId) {
        Logger.e(TAG, "playListId: " + playListId);
        // -1 means no playlist, so the error is logged and nothing opens; otherwise the result
        // comes back under request code 1010.
        if (playListId == -1) {
            Logger.e(TAG, "playListId error~");
            return;
        }
        Intent i = new Intent(getActivity(), MusicPlayListDetailActivity.class);
        i.putExtra("play_list_id", playListId);
        i.putExtra("is_from_widget", true);
        getActivity().startActivityForResult(i, 1010);
    }

    @Override
    public void onClick(View v) {
        try {
            // Shuffle, repeat, previous, play and next all require a playlist and otherwise show
            // the no-album toast; the playlist, album art, close and lyrics actions do not.
            switch (v.getId()) {
                case R.id.suffle_btn:
                    if (!hasPlayList()) {
                        ToastMsgUtils.showMsg(getActivity(),
                                getString(R.string.music_play_no_album));
                        return;
                    }

                    // Turning shuffle off sorts the list back into MusicData's natural order;
                    // turning it on reorders it with Utils.createSuffleList. Either way MPMgr gets
                    // the reordered list, and the index is looked up again because the current
                    // track has moved.
                    if (MPMgr.getInstance().isSuffle()) {
                        Collections.sort(musicList);
                        MPMgr.getInstance().setMusicPlayList(musicList);
                        updateShuffleButton(false);
                    } else {
                        Utils.createSuffleList(musicList);
                        MPMgr.getInstance().setMusicPlayList(musicList);
                        updateShuffleButton(true);
                    }
                    currentIndex = musicList.indexOf(currentMusic);
                    break;
                case R.id.repeat_one_btn:
                    if (!hasPlayList()) {
                        ToastMsgUtils.showMsg(getActivity(),
                                getString(R.string.music_play_no_album));
                        return;
                    }

                    if (MPMgr.getInstance().isRepeatOne()) {
                        updateRepeatButton(false);
                    } else {
                        updateRepeatButton(true);
                    }
                    break;
                case R.id.previous_song_btn:
                    if (!hasPlayList()) {
                        ToastMsgUtils.showMsg(getActivity(),
                                getString(R.string.music_play_no_album));
                        return;
                    }

                    // While playing, MPMgr picks the previous track and reports it back through
                    // doPlay; while stopped, only the local selection moves and the seek bar is
                    // cleared, with no playback started.
                    if (MPMgr.getInstance().isPlay()) {
                        MPMgr.getInstance().playPrevious();
                        playButton.setImageResource(R.drawable.player_ic_4);
                    } else {
                        currentIndex = previousIndex();
                        currentMusic = musicList.get(currentIndex);
                        updateMusicInfo(currentMusic);
                        resetSeekBar();
                    }
                    break;
                case R.id.play_btn:
                    if (!hasPlayList()) {
                        ToastMsgUtils.showMsg(getActivity(),
                                getString(R.string.music_play_no_album));
                        return;
                    }
                    togglePlayback();
                    break;
                case R.id.next_song_btn:
                    if (!hasPlayList()) {
                        ToastMsgUtils.showMsg(getActivity(),
                                getString(R.string.music_play_no_album));
                        return;
                    }
                    // Same split as previous: a playing MPMgr advances itself, while a stopped
                    // widget just moves its selection forward with wraparound.
                    if (MPMgr.getInstance().isPlay()) {
                        MPMgr.getInstance().playNext(true);
                        playButton.setImageResource(R.drawable.player_ic_4);
                    } else {
                        currentIndex = nextIndex();
                        currentMusic = musicList.get(currentIndex);
                        updateMusicInfo(currentMusic);
                        resetSeekBar();
                    }
                    break;
                case R.id.paly_list_btn:
                    openPlayList(false);
                    break;
                case R.id.album_img:
                    // With no track shown, the playlist picker opens; otherwise the detail screen
                    // of the current playlist.
                    if (currentMusic == null) {
                        openPlayList(false);
                    } else {
                        openPlayListDetail(playListId);
                    }
                    break;
                case R.id.close_layout:
                    // The close broadcast goes out only while music plays; then both first-run
                    // widget flags are cleared, this activity finishes and the main activity is
                    // reopened.
                    if (MPMgr.getInstance().isPlay()) {
                        Intent intent = new Intent("action_music_close");
                        getActivity().sendBroadcast(intent);
                    }

                    AppDataMgr.getInstance().setTempFirstMusicWidget(false);
                    AppDataMgr.getInstance().setShowMusicWidgetWhenNotEnableAndNotPlaying(false);
                    getActivity().finish();
                    openMainActivity();
                    break;
                case R.id.lyrics_btn:
                    // On API 26 exactly the lyrics show in a dialog fragment; every other version
                    // opens LyricsActivity.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                        LyricsDialogFragment dialog = LyricsDialogFragment.getInstance(lyrics);
                        dialog.show(getFragmentManager(), "Lyrics");
                    } else {
                        openLyricsActivity();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "[Life-cycle] onCreateView()");
        mMainView = inflater.inflate(R.layout.gl_widget_music_player_fragment, container, false);
        mMainView.setTag(WidgetMusicPlayerFragment.class.getSimpleName());

        // Preferences are read first because the list loading below depends on playListId and
        // lastMusicId, and the views must exist before listeners and the receiver are attached.
        initValue();
        initViews();
        initListener();
        registerReceiver();

        // Binding is asynchronous; onBindCompelte runs once it completes and does the full sync
        // with the player.
        MPMgr.getInstance().bindService(getActivity());
        MPMgr.getInstance().addOnPlayStateChangeListener(this);

        if (playListId == -1) {
            updateMusicInfo(null);
        } else {
            boolean isSuffle = SharedpreferenceUtils.getInstance().getBooleanValue(
                    "is_last_play_suffle");
            // MPMgr's in-memory list is preferred; only when it is empty is the playlist reloaded
            // from the database and, if shuffle was last on, reshuffled.
            musicList = MPMgr.getInstance().getMusicDataList();
            if (Utils.isEmpty(musicList)) {
                musicList = DBMgr.getInstance().getMusicListOfPlaylist(playListId);
                if (isSuffle) {
                    Utils.createSuffleList(musicList);
                }
            }

            if (musicList != null && musicList.size() > 0) {
                if (lastMusicId == -1) {
                    currentIndex = 0;

                } else {
                    // A probe MusicData with only musicId set finds the last played track through
                    // equals; if it is gone, the first track is used.
                    MusicData d = new MusicData();
                    d.musicId = lastMusicId;
                    int index = musicList.indexOf(d);
                    currentIndex = index;
                    if (currentIndex == -1) {
                        currentIndex = 0;
                    }
                }
                currentMusic = musicList.get(currentIndex);
                updateMusicInfo(currentMusic);
            }
        }

        Logger.d(TAG, "isBound: " + MPMgr.getInstance().isBound());
        // When MPMgr already reports a binding, its state is mirrored right away, and a playing
        // track overrides the one restored above.
        if (MPMgr.getInstance().isBound()) {
            if (MPMgr.getInstance().isPlay()) {
                playButton.setImageResource(R.drawable.player_ic_4);
                currentMusic = MPMgr.getInstance().getCurrentPlayData();
                updateMusicInfo(currentMusic);
                showSeekBar(true);
            } else {
                playButton.setImageResource(R.drawable.player_ic_5);
                showSeekBar(false);
            }

            updateRepeatButton(MPMgr.getInstance().isRepeatOne());
        }
        return mMainView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the playlist picker and the detail screen return the same extras: playlist id, full
        // track list, selected position and shuffle flag.
        if (requestCode == 1006
                || requestCode == 1010) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    playListId = data.getLongExtra("play_list_id", -1);
                    musicList = data
                            .getParcelableArrayListExtra("play_list_datas");
                    currentIndex = data.getIntExtra("selected_position", 0);
                    boolean isSuffle = data.getBooleanExtra("is_suffle", false);

                    // The chosen track starts playing immediately, MPMgr takes over the new list
                    // and playlist id, and the id is saved so the next onCreateView restores it.
                    currentMusic = musicList.get(currentIndex);
                    if (currentMusic != null) {
                        updateMusicInfo(currentMusic);
                        playButton.setImageResource(R.drawable.player_ic_4);
                        MPMgr.getInstance().setPlayListId(playListId);
                        MPMgr.getInstance().setMusicPlayList(musicList);
                        MPMgr.getInstance().setPlayAll(true);
                        MPMgr.getInstance().play(currentMusic);
                        updateShuffleButton(isSuffle);
                        SharedpreferenceUtils.getInstance().setValue(
                                "last_play_list_id", playListId);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, " onResume()");
        // Restarts MPMgr's handler messages whenever the fragment becomes visible; onBindCompelte
        // does the same only once resumed is set.
        MPMgr.getInstance().sendHalderMsg();
        updateCloseLayout();
        resumed = true;

        playListId = SharedpreferenceUtils.getInstance().getLongValue(
                "last_play_list_id");
        lastMusicId = SharedpreferenceUtils.getInstance().getLongValue(
                "last_play_music_id");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, " onPause()");
    }

    @Override
    public void onDestroyView() {
        Logger.d(TAG, "[Life-cycle] onDestroyView()");
        super.onDestroyView();
        // The receiver and both listener registrations are removed before unbinding, so MPMgr
        // stops calling into this fragment once its views are gone.
        unregisterMusicReceiver();
        MPMgr.getInstance().removeOnPlayStateChangeListener(this);
        MPMgr.getInstance().removeMusicPlayerListener(this);
        MPMgr.getInstance().unbindService(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "[Life-cycle] onDestroy()");
    }

    @Override
    public void onBindCompelte() {
        Logger.d(TAG, "onBindCompelte()");
        // The fragment's list is handed to MPMgr first; if it is playing, the current track and
        // playlist id are then taken from MPMgr rather than from preferences.
        MPMgr.getInstance().setMusicPlayList(musicList);
        if (MPMgr.getInstance().isPlay()) {
            playButton.setImageResource(R.drawable.player_ic_4);
            currentMusic = MPMgr.getInstance().getCurrentPlayData();
            playListId = MPMgr.getInstance().getPlaylistId();
            updateMusicInfo(currentMusic);
            showSeekBar(true);

            if (resumed) {
                MPMgr.getInstance().sendHalderMsg();
            }

        } else {
            playButton.setImageResource(R.drawable.player_ic_5);
            showSeekBar(false);
        }

        updateRepeatButton(MPMgr.getInstance().isRepeatOne());
        // Shuffle is mirrored from MPMgr and, through updateShuffleButton, saved to preferences
        // again.
        updateShuffleButton(MPMgr.getInstance().isSuffle());

        // This fragment registers as a MusicPlayerListener only after binding, then starts the
        // play service.
        MPMgr.getInstance().addMusicPlayerListener(this);
        startPlayService();
    }

    @Override
    public void doPlay(MusicData s) {
        Logger.d(TAG, "doPlay()");
        currentMusic = s;
        // The index follows the reported track; it becomes -1 if that track is not in this
        // fragment's list.
        currentIndex = musicList.indexOf(s);
        playButton.setImageResource(R.drawable.player_ic_4);
        updateMusicInfo(s);
        showSeekBar(true);
    }

    @Override
    public void doPause() {
        Logger.d(TAG, "doPause()");
        playButton.setImageResource(R.drawable.player_ic_5);
        showSeekBar(false);
    }

    @Override
    public void onPlayStop() {
        Logger.d(TAG, "onPlayStop()");
        resetSeekBar();
        playButton.setImageResource(R.drawable.player_ic_5);
    }

    @Override
    public void onPlayPos(int pos) {
        Logger.d(TAG, "onPlayPos() " + pos);

        Logger.d(TAG, "onPlayPos() " + seekBar.getMax() + " " + MPMgr.getInstance().getDuration());
        // A max that differs from MPMgr's duration means a new track or a reset bar, so the max is
        // set and the track info reloaded. Example: after resetSeekBar the max is 0; a duration of
        // 215000 triggers one refresh, and later ticks only move the progress.
        if (seekBar.getMax() != MPMgr.getInstance().getDuration()) {
            MusicData data = MPMgr.getInstance().getCurrentPlayData();
            seekBar.setMax(MPMgr.getInstance().getDuration());
            currentMusic = data;
            updateMusicInfo(data);
        }

        seekBar.setProgress(pos);
    }

    @Override
    protected void updateBottomMargin() {
        super.updateBottomMargin();

        LinearLayout layout = (LinearLayout) mMainView.findViewById(R.id.widget_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();

        // The base margin shrinks by the weather adjustment when GoodLockActivity shows text on
        // the handle area, and shrinks again when both bottom info areas are disabled.
        if (((GoodLockActivity) getActivity()).isShowTextOnHandleArea()) {
            params.bottomMargin = getResources().getDimensionPixelSize(
                    R.dimen.widget_music_bottom_margin)
                    - getResources().getDimensionPixelSize(
                    R.dimen.weather_not_visible_minus_bottom_margin);
        } else {
            params.bottomMargin = getResources().getDimensionPixelSize(
                    R.dimen.widget_music_bottom_margin);
        }

        if (AppDataMgr.getInstance().isDisableLeftBottomInfo()
                && AppDataMgr.getInstance().isDisableRightBottomInfo()) {
            params.bottomMargin -= getResources().getDimensionPixelSize(
                    R.dimen.widget_bottom_type_handle_left_right_disable);
        }
        layout.setLayoutParams(params);
    }

    @Override
    public void onChanged(String key, Object value) {
        super.onChanged(key, value);

        // Layout params are changed only on the UI thread, and only the two bottom-info keys cause
        // a margin recompute.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if ("is_disable_left_bottom_info".equals(key) ||
                        "is_disable_right_bottom_info".equals(key)) {
                    updateBottomMargin();
                }
            }
        });
    }
}
