/*
 * Shows the current track of a saved playlist with art, titles, lyrics button and seek bar, and
 * drives playback through the MPMgr singleton. onCreateView restores the last playlist and track
 * from shared preferences, loads the track list from MPMgr or the database, binds the playback
 * service and registers for play-state callbacks. onBindCompelte then syncs the buttons with the
 * service, and the MPMgr callbacks, the broadcast receiver and onActivityResult keep the shared
 * fields musicList, currentIndex, currentMusic and playListId in step with the player.
 * onDestroyView undoes the receiver, listener and service registrations made during creation and
 * binding.
 */
package com.melralia.goodlock.fragment.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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

public class WidgetMusicPlayerBFragment extends BaseWidgetFragment implements
        View.OnClickListener, MPMgr.OnPlayStateChangeListener, MusicPlayerListener {

    private static final String TAG = "WidgetMusicPlayerBFragment";

    private View albumAboveView;
    private ImageView albumImageView;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private ImageButton previousButton;
    private ImageButton playButton;
    private ImageButton nextButton;
    private ImageButton playListButton;
    private SeekBar seekBar;
    private TextView titleText;
    private TextView artistText;
    private TextView albumText;
    private Button lyricsButton;
    private LinearLayout closeLayout;

    /**
     * The widget's own view of the queue: the shown track, the list it belongs to and its
     * position, where playListId -1 means no playlist, which the button guards in onClick reject.
     */
    private MusicData currentMusic = null;
    private ArrayList<MusicData> musicList = new ArrayList<MusicData>();
    private int currentIndex = 0;
    private long playListId = -1;
    /**
     * Id of the last played track, read once in initValue and used only to pick the starting
     * position in onCreateView.
     */
    private long lastMusicId = -1;

    /**
     * Set in onResume; onBindCompelte calls sendHalderMsg only once this is true, so a bind that
     * completes before the first resume skips that call.
     */
    private boolean resumed = false;
    /**
     * Lyrics of the shown track as returned by LyricsHelper, passed on to the lyrics screen or
     * dialog; null when no track is shown.
     */
    private String lyrics;
    private LyricsView lyricsView;

    /**
     * A -1 id means no playlist, so nothing is opened; request code 1010 is one of the two codes
     * onActivityResult accepts as a new selection.
     */
    private void openPlayListDetail(long playListId) {
        Logger.e(TAG, "playListId: " + playListId);
        if (playListId == -1) {
            Logger.e(TAG, "playListId error~");
            return;
        }
        Intent i = new Intent(getActivity(), MusicPlayListDetailActivity.class);
        i.putExtra("play_list_id", playListId);
        i.putExtra("is_from_widget", true);
        i.putExtra("music_widget_class_name", getClass().getSimpleName());
        getActivity().startActivityForResult(i, 1010);
    }

    /**
     * Shown by togglePlayPause when the storage permission check fails; request code 1055 is not
     * handled by onActivityResult here.
     */
    private void openPermissionInfo() {
        Intent i = new Intent(getActivity(), PermissionGrantInfoActivity.class);
        getActivity().startActivityForResult(i, 1055);
    }

    /**
     * Handles three app-internal actions: tracks added or removed, a playlist deleted, and a
     * playing-track update for widgets; it reads and writes the same fields as onClick, so it must
     * only be registered after initViews.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "action: " + intent.getAction());
            if (intent.getAction().equals(
                    "action_music_add_and_delete")) {
                // The list is reloaded from the database for the current playlist; the old
                // position is kept if the shown track is still present, otherwise the old index is
                // clamped. Example: a 5-track list shrinks to 3 while currentIndex is 4 and the
                // shown track was removed, so currentIndex becomes 2 and the third track is shown.
                musicList = DBMgr.getInstance().getMusicListOfPlaylist(
                        playListId);
                if (musicList != null && musicList.size() > 0) {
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
                    // While playing, the newly chosen track is started and the service gets the
                    // reloaded list; when paused only the display changes.
                    if (MPMgr.getInstance().isPlay()) {
                        MPMgr.getInstance().play(currentMusic);
                        MPMgr.getInstance().setMusicPlayList(musicList);
                    }
                } else {
                    // An empty or missing list leaves nothing to show, so all playback state is
                    // dropped.
                    clearPlayback();
                }
            } else if (intent.getAction().equals(
                    "action_music_delete_play_list")) {
                if (intent.hasExtra("play_list_id")) {
                    long deletePlayListId = intent.getLongExtra("play_list_id",
                            -1);
                    Logger.d(TAG, "received playlist musicId: "
                            + deletePlayListId);
                    // Only a deletion of the playlist this widget shows clears it; other deletions
                    // are ignored.
                    if (deletePlayListId == playListId) {
                        clearPlayback();
                        updateMusicInfo(null);
                    }
                }
            } else if ("action_music_play_for_widget_update".equals(intent.getAction())) {
               // The update carries the track and the shuffle flag; the button is set to the
               // playing icon without checking MPMgr, and an intent without a track changes
               // nothing.
               MusicData musicData = (MusicData) intent.getParcelableExtra("playing_music_data");
               boolean isSuffle = intent.getBooleanExtra("is_suffle", false);
               if (musicData != null) {
                   updateMusicInfo(musicData);
                   playButton.setImageResource(R.drawable.player_ic_4);
                   setShuffle(isSuffle);
               }
            }
        }

        // Stops and releases the player only if it is playing, then resets the display and every
        // queue field so hasPlayList returns false until a new playlist is chosen.
        private void clearPlayback() {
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
    };

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * the failure is only logged.
     */
    private void unregisterMusicReceiver() {
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The close bar is shown only while AppDataMgr reports the temporary first music widget; on
     * KitKat and later its top margin is the status bar height plus 10 dp so it sits below the
     * status bar.
     */
    private void updateCloseLayout() {
        if (AppDataMgr.getInstance().isTempFirstMusicWidget()) {
            if (OSVersion.isAfterKikat()) {
                RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) closeLayout
                        .getLayoutParams();
                params.topMargin = Utils.getStatusBarHeight(getActivity())
                        + Utils.getDipValue(getActivity(), 10);
                closeLayout.setLayoutParams(params);
            }
            closeLayout.setVisibility(View.VISIBLE);
        } else {
            closeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * music update
     *
     * @param data
     */
    private void updateMusicInfo(MusicData data) {
        // Album art is loaded from the album-art content URI with the album id appended; the
        // overlay view is shown only when the art loads and hidden on failure, and both callbacks
        // return false so Glide still applies its own result to the ImageView.
        if (data != null) {
            Uri artWork = ContentUris.withAppendedId(
                    Constants.CONTENT_URI_ALBUMART, data.albumId);
            Glide.with(albumImageView).load(artWork).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    albumAboveView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    albumAboveView.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(albumImageView);
            titleText.setText(data.title);
            artistText.setText(data.artist);
            albumText.setText(data.album);
            lyrics = LyricsHelper.getLyrics(data.path);
            // The lyrics button is shown only for songs with non-empty lyrics.
            if (TextUtils.isEmpty(lyrics)) {
                lyricsButton.setVisibility(View.GONE);
            } else {
                lyricsButton.setVisibility(View.VISIBLE);
            }

        } else {
            // With no track the placeholder image and the "no title/artist/album" strings are
            // shown and the lyrics are cleared.
            albumImageView.setImageResource(R.drawable.music_noimg);
            albumAboveView.setVisibility(View.GONE);
            titleText.setText(getString(R.string.music_play_no_title));
            artistText.setText(getString(R.string.music_play_no_artist));
            albumText.setText(getString(R.string.music_play_no_album));
            lyrics = null;
            lyricsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view before super.initViews runs; the seek bar starts with max 0, which
     * onPlayPos later treats as a changed duration.
     */
    @Override
    protected void initViews() {
        albumImageView = (ImageView) mMainView.findViewById(R.id.album_img);
        albumAboveView = mMainView.findViewById(R.id.album_above_view);
        titleText = (TextView) mMainView.findViewById(R.id.song_title);
        artistText = (TextView) mMainView.findViewById(R.id.album_singer);
        albumText = (TextView) mMainView.findViewById(R.id.album_title);
        seekBar = (SeekBar) mMainView.findViewById(R.id.music_seek_bar);
        shuffleButton = (ImageButton) mMainView.findViewById(R.id.suffle_btn);
        repeatButton = (ImageButton) mMainView
                .findViewById(R.id.repeat_one_btn);
        previousButton = (ImageButton) mMainView
                .findViewById(R.id.previous_song_btn);
        playButton = (ImageButton) mMainView.findViewById(R.id.play_btn);
        nextButton = (ImageButton) mMainView.findViewById(R.id.next_song_btn);
        playListButton = (ImageButton) mMainView.findViewById(R.id.paly_list_btn);
        lyricsView = (LyricsView) mMainView.findViewById(R.id.lyrics_view);
        lyricsButton = (Button) mMainView.findViewById(R.id.lyrics_btn);
        closeLayout = (LinearLayout) mMainView.findViewById(R.id.close_layout);
        closeLayout.setVisibility(View.GONE);
        lyricsButton.setVisibility(View.GONE);
        seekBar.setMax(0);
        super.initViews();
    }

    private void initListener() {
        albumImageView.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playListButton.setOnClickListener(this);
        lyricsButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    private void initValue() {
        // onCreateView treats a stored value of -1 as no saved playlist or track.
        playListId = SharedpreferenceUtils.getInstance().getLongValue(
                "last_play_list_id");
        lastMusicId = SharedpreferenceUtils.getInstance().getLongValue(
                "last_play_music_id");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1006 comes from openPlayList and 1010 from openPlayListDetail; both return the playlist
        // id, its track list, the chosen position and the shuffle flag.
        if ((requestCode == 1006 || requestCode == 1010)
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                playListId = data.getLongExtra("play_list_id", -1);
                musicList = data.getParcelableArrayListExtra("play_list_datas");
                currentIndex = data.getIntExtra("selected_position", 0);
                boolean isSuffle = data.getBooleanExtra("is_suffle", false);

                // The chosen position indexes the returned list directly, so the caller must send
                // a position inside that list.
                currentMusic = musicList.get(currentIndex);

                if (currentMusic != null) {
                    updateMusicInfo(currentMusic);
                    playButton.setImageResource(R.drawable.player_ic_4);
                    // The playlist id and list are handed to MPMgr before play so the service
                    // plays the chosen track within the new queue; the playlist id is then saved
                    // so the next onCreateView restores it.
                    MPMgr.getInstance().setPlayListId(playListId);
                    MPMgr.getInstance().setMusicPlayList(musicList);
                    MPMgr.getInstance().setPlayAll(true);
                    MPMgr.getInstance().play(currentMusic);
                    setShuffle(isSuffle);
                    SharedpreferenceUtils.getInstance().setValue(
                            "last_play_list_id", playListId);
                }
            }
        }
    }

    private boolean hasPlayList() {
        return playListId != -1;
    }

    /**
     * Wraps past the end to the first track. Example: with 3 tracks and currentIndex 2, index 3
     * exceeds 2, so 0 is returned.
     */
    private int nextIndex() {
        int index = currentIndex + 1;
        if (index > musicList.size() - 1) {
            index = 0;
        }
        return index;
    }

    /**
     * Wraps before the start to the last track. Example: with 3 tracks and currentIndex 0, index
     * -1 becomes 2.
     */
    private int previousIndex() {
        int index = currentIndex - 1;
        if (index < 0) {
            index = musicList.size() - 1;
        }
        return index;
    }

    /**
     * A max of 0 makes the next onPlayPos see a duration mismatch and refresh the track info.
     */
    private void resetSeekBar() {
        seekBar.setMax(0);
        seekBar.setProgress(0);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(
                "action_music_add_and_delete");
        filter.addAction("action_music_delete_play_list");
        filter.addAction("action_music_play_for_widget_update");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver; the
        // three actions are the ones handled in onReceive.
        getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Nothing happens without a track. Playback is toggled straight away on Android 13 and later
     * or before Marshmallow; in between it also needs the write-external-storage grant, otherwise
     * the permission info screen opens instead.
     */
    private void togglePlayPause() {
        if (currentMusic == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                !OSVersion.isAfterMarshMallow() || AppPermission.getInstance().isGrantPermission("android:write_external_storage")) {

            if (!MPMgr.getInstance().isPlay()) {
                MPMgr.getInstance().play(currentMusic);
                playButton.setImageResource(R.drawable.player_ic_4);
                updateMusicInfo(currentMusic);
            } else {
                MPMgr.getInstance().pause();
                playButton.setImageResource(R.drawable.player_ic_5);
            }
        } else {
            openPermissionInfo();
        }
    }

    /**
     * Started after each service bind; a failed start is only logged.
     */
    private void startMusicService() {
        try {
            Intent i = new Intent(getActivity(), MusicPlayService.class);
            getActivity().startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the repeat-one flag to MPMgr and shows the matching icon: one-track icon when on,
     * all-tracks icon when off.
     */
    private void setRepeatOne2(boolean on) {
        MPMgr.getInstance().setRepeatOne(on);
        if (on) {
            repeatButton.setImageResource(R.drawable.player_ic_8_one);
        } else {
            repeatButton.setImageResource(R.drawable.player_ic_8_all);
        }
    }

    /**
     * Besides updating MPMgr and the icon, the flag is saved under is_last_play_suffle, which
     * onCreateView reads to reshuffle a list loaded from the database.
     */
    private void setShuffle(boolean on) {
        MPMgr.getInstance().setSuffle(on);
        if (on) {
            shuffleButton.setImageResource(R.drawable.player_ic_1);
        } else {
            shuffleButton.setImageResource(R.drawable.player_ic_1_off);
        }
        SharedpreferenceUtils.getInstance().setValue(
                "is_last_play_suffle", on);
    }

    /**
     * INVISIBLE rather than GONE keeps the seek bar's space so the layout does not shift between
     * play and pause.
     */
    private void setSeekBarVisible(boolean visible) {
        if (visible) {
            seekBar.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK starts the main activity in a fresh task, and the zero transition
     * removes the switch animation.
     */
    private void openMainActivity() {
        Intent i = new Intent(getActivity(), GoodLockActivity.class);
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        i.addFlags(flags);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Sets AppDataMgr's not-video-pause flag before leaving for the lyrics screen, which receives
     * the current lyrics text.
     */
    private void openLyrics() {
        AppDataMgr.getInstance().setNotVideoPause(true);
        Intent i = new Intent(getActivity(), LyricsActivity.class);
        i.putExtra("lyrics", lyrics);
        startActivity(i);
    }

    private void openPlayList() {
        Intent i = new Intent(getActivity(), MusicPlayListActivity.class);
        i.putExtra("play_list_id", playListId);
        i.putExtra("music_widget_class_name", getClass().getSimpleName());
        getActivity().startActivityForResult(i, 1006);
    }

    /**********************************************
     * seekbar listener
     ***********************************************/
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only drags by the user seek the player; the setProgress calls made in onPlayPos and
            // resetSeekBar report fromUser false and so do not seek back.
            if (fromUser) {
                MPMgr.getInstance().setSeekToPlayer(progress);
            }
        }
    };

    /**
     * Every branch runs inside one try block, so any exception from a click is logged rather than
     * thrown; the album image opens the playlist chooser when no track is shown and the current
     * playlist's details otherwise.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.album_img:
                    if (currentMusic == null) {
                        openPlayList();
                    } else {
                        openPlayListDetail(playListId);
                    }

                    break;
                case R.id.suffle_btn:
                    if (!hasPlayList()) {
                        ToastMsgUtils.showMsg(getActivity(),
                                getString(R.string.music_play_no_album));
                        return;
                    }
                    // Turning shuffle off sorts the list back by MusicData's natural order,
                    // turning it on reorders it with Utils.createSuffleList; the list is handed to
                    // MPMgr again, and currentIndex is looked up anew because the shown track has
                    // moved.
                    if (MPMgr.getInstance().isSuffle()) {
                        Collections.sort(musicList);
                        MPMgr.getInstance().setMusicPlayList(musicList);
                        setShuffle(false);
                    } else {
                        Utils.createSuffleList(musicList);
                        MPMgr.getInstance().setMusicPlayList(musicList);
                        setShuffle(true);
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
                        setRepeatOne2(false);
                    } else {
                        setRepeatOne2(true);
                    }
                    break;
                case R.id.previous_song_btn:
                    if (!hasPlayList()) {
                        ToastMsgUtils.showMsg(getActivity(),
                                getString(R.string.music_play_no_album));
                        return;
                    }
                    // While playing, MPMgr moves to the previous track; when paused only the
                    // widget's selection moves and nothing starts until play is pressed, which
                    // then plays currentMusic.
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
                case R.id.paly_list_btn:
                    openPlayList();
                    break;
                case R.id.play_btn:
                    if (!hasPlayList()) {
                        ToastMsgUtils.showMsg(getActivity(),
                                getString(R.string.music_play_no_album));
                        return;
                    }
                    togglePlayPause();
                    break;
                case R.id.next_song_btn:
                    if (!hasPlayList()) {
                        ToastMsgUtils.showMsg(getActivity(),
                                getString(R.string.music_play_no_album));
                        return;
                    }
                    // Same split as the previous button: MPMgr advances while playing, otherwise
                    // only the shown track moves forward and the seek bar is cleared.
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
                case R.id.lyrics_btn:
                    // On Android 8.0 (API 26) alone the lyrics are shown in a dialog fragment;
                    // every other version opens the lyrics activity.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                        LyricsDialogFragment dialogFragment = LyricsDialogFragment
                                .getInstance(lyrics);
                        dialogFragment.show(getFragmentManager(), "Lyrics");
                    } else {
                        openLyrics();
                    }
                    break;
                case R.id.close_layout:
                    // A close broadcast is sent only while playing; the widget flags are cleared,
                    // this activity finishes and the main screen is opened.
                    if (MPMgr.getInstance().isPlay()) {
                        Intent i = new Intent("action_music_close");
                        getActivity().sendBroadcast(i);
                    }
                    AppDataMgr.getInstance().setTempFirstMusicWidget(false);
                    AppDataMgr.getInstance()
                            .setShowMusicWidgetWhenNotEnableAndNotPlaying(false);
                    getActivity().finish();
                    openMainActivity();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: saved ids are read first, views are found before the receiver and listeners
     * that touch them are attached, and the service is bound before the start state is chosen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView()");
        mMainView = inflater.inflate(R.layout.gl_widget_music_player_b_fragment,
                container, false);
        mMainView.setTag(getClass().getSimpleName());
        initValue();
        initViews();
        initListener();
        registerReceiver();
        MPMgr.getInstance().bindService(getActivity());
        MPMgr.getInstance().addOnPlayStateChangeListener(this);
        if (playListId == -1) {
            updateMusicInfo(null);
        } else {
            boolean isSuffle = SharedpreferenceUtils.getInstance()
                    .getBooleanValue("is_last_play_suffle");
            // The service's current list is preferred; only when it is empty is the playlist
            // loaded from the database, and then reshuffled if shuffle was last on.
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
                    // A probe holding only the saved track id is searched with indexOf, so the
                    // match depends on MusicData.equals; a miss falls back to the first track.
                    MusicData md = new MusicData();
                    md.musicId = lastMusicId;
                    int index = musicList.indexOf(md);
                    currentIndex = index;
                    if (index == -1) {
                        currentIndex = 0;
                    }
                }
                currentMusic = musicList.get(currentIndex);
                updateMusicInfo(currentMusic);
            }

        }
        Logger.d(TAG, "isBound: " + MPMgr.getInstance().isBound());
        // If the service is already bound, its state is applied now; otherwise onBindCompelte
        // applies it once the bind finishes.
        if (MPMgr.getInstance().isBound()) {
            if (MPMgr.getInstance().isPlay()) {
                playButton.setImageResource(R.drawable.player_ic_4);
                currentMusic = MPMgr.getInstance().getCurrentPlayData();
                updateMusicInfo(currentMusic);
                setSeekBarVisible(true);
            } else {
                playButton.setImageResource(R.drawable.player_ic_5);
                setSeekBarVisible(false);
            }

            boolean isRepeatOne = MPMgr.getInstance().isRepeatOne();
            setRepeatOne2(isRepeatOne);
        }

        return mMainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMusicReceiver();
        MPMgr.getInstance().removeOnPlayStateChangeListener(this);
        MPMgr.getInstance().removeMusicPlayerListener(this);
        MPMgr.getInstance().unbindService(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, " onResume()");
        // sendHalderMsg is called on every resume, and resumed is set so later binds make the same
        // call.
        MPMgr.getInstance().sendHalderMsg();
        updateCloseLayout();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, " onPause()");
    }

    /**
     * The widget's list is handed to the service first; if the service is already playing, its
     * track and playlist id replace the restored ones before the display and shuffle and repeat
     * icons are synced.
     */
    @Override
    public void onBindCompelte() {
        Logger.d(TAG, "onBindCompelte()");
        MPMgr.getInstance().setMusicPlayList(musicList);
        if (MPMgr.getInstance().isPlay()) {
            playButton.setImageResource(R.drawable.player_ic_4);
            currentMusic = MPMgr.getInstance().getCurrentPlayData();
            playListId = MPMgr.getInstance().getPlaylistId();
            updateMusicInfo(currentMusic);
            setSeekBarVisible(true);
            if (resumed) {
                MPMgr.getInstance().sendHalderMsg();
            }
        } else {
            playButton.setImageResource(R.drawable.player_ic_5);
            setSeekBarVisible(false);
        }
        boolean isRepeatOne = MPMgr.getInstance().isRepeatOne();
        setRepeatOne2(isRepeatOne);
        boolean isSuffle = MPMgr.getInstance().isSuffle();
        setShuffle(isSuffle);
        MPMgr.getInstance().addMusicPlayerListener(this);
        startMusicService();
    }

    @Override
    public void doPlay(MusicData musicData) {
        Logger.d(TAG, "doPlay()");
        currentMusic = musicData;
        currentIndex = musicList.indexOf(musicData);
        playButton.setImageResource(R.drawable.player_ic_4);
        updateMusicInfo(currentMusic);
        setSeekBarVisible(true);
    }

    @Override
    public void doPause() {
        Logger.d(TAG, "doPause()");
        playButton.setImageResource(R.drawable.player_ic_5);
        setSeekBarVisible(false);
    }

    @Override
    public void onPlayStop() {
        Logger.d(TAG, "onPlayStop()");
        resetSeekBar();
        playButton.setImageResource(R.drawable.player_ic_5);

    }

    @Override
    public void onPlayPos(int pos) {
        if (seekBar.getMax() != MPMgr.getInstance().getDuration()) {
            MusicData data = MPMgr.getInstance().getCurrentPlayData();
            seekBar.setMax(MPMgr.getInstance().getDuration());
            currentMusic = data;
            updateMusicInfo(currentMusic);
        }
        seekBar.setProgress(pos);
    }

    @Override
    public void onChanged(final String key, final Object value) {
        super.onChanged(key, value);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("is_disable_left_bottom_info".equals(key)
                        || "is_disable_right_bottom_info".equals(key)) {
                    updateBottomMargin();
                }
            }
        });
    }

    @Override
    protected void updateBottomMargin(){
        super.updateBottomMargin();
        LinearLayout bottomLayout = (LinearLayout) mMainView.findViewById(R.id.bottom_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        if(((GoodLockActivity)getActivity()).isShowTextOnHandleArea()) {
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_music_bottom_margin)
                    - getResources().getDimensionPixelSize(R.dimen.weather_not_visible_minus_bottom_margin);
        } else {
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_music_bottom_margin);
        }
        if(AppDataMgr.getInstance().isDisableLeftBottomInfo() && AppDataMgr.getInstance().isDisableRightBottomInfo()) {
            params.bottomMargin = params.bottomMargin -  getResources().getDimensionPixelSize(R.dimen.widget_bottom_type_handle_left_right_disable);
        }

        bottomLayout.setLayoutParams(params);
    }


}
