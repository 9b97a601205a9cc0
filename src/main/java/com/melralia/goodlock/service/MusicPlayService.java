/*
 * Bound, sticky service that plays a list of music tracks through one MediaPlayer and mirrors its
 * state in a foreground media notification. Clients bind to get the instance, hand it a playlist
 * with setMusicPlayList, then call play, pause, playNext or playPrevious. Notification buttons
 * reach the same methods through broadcasts handled by actionReceiver. A new track goes play, then
 * reset, then prepareDataSource, and onPrepared calls start, which refreshes the notification,
 * tells listeners, requests audio focus and saves the last playlist and track ids. The player,
 * currentMusic, playList, playbackState and missingMusicIds are shared by all these paths; release
 * drops the player, and play or an audio-focus gain recreates it.
 */
package com.melralia.goodlock.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.melralia.goodlock.MusicPlayListActivity;
import com.melralia.goodlock.PendingIntentActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.MusicData;
import com.melralia.goodlock.listener.MusicPlayerListener;
import com.melralia.goodlock.util.BroadcastUtils;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.NotificationChannelMgr;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.Utils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MusicPlayService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
                                                         MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "MusicPlayService";

    /**
     * Binder handed to bound clients; getService returns this service instance so in-process
     * callers can call its public methods directly.
     */
    public class MPlayService extends Binder {
        public MusicPlayService getService() {
            return MusicPlayService.this;
        }
    }

    /**
     * Tracked alongside MediaPlayer's own state: play uses Paused to decide whether to resume
     * instead of re-preparing, and isPause treats Idle as paused too.
     */
    enum PlaybackState {
        Idle, Preparing, Started, Paused, Stoped
    }

    private  MediaPlayer player;
    private long playlistId = -1L;
    private MusicData currentMusic = null;
    private ArrayList<MusicData> playList = new ArrayList<>();
    /**
     * Closed and cleared in onPrepared once the prepared track starts, if one is set.
     */
    private AssetFileDescriptor pendingAssetDescriptor = null;
    private boolean playAll = true;
    private boolean repeatOne = false;
    private boolean repeat = false;
    /**
     * Restored from preferences in onCreate and exposed by isSuffle; playNext and playPrevious
     * here step through the list in order either way.
     */
    private boolean shuffle = false;
    /**
     * Set only on a transient focus loss while playing; a later AUDIOFOCUS_GAIN resumes playback
     * only when it is true, and requestAudioFocus clears it.
     */
    private boolean resumeOnFocusGain = false;
    private PlaybackState playbackState = PlaybackState.Idle;
    private int spareCount = 0;
    private final IBinder binder = new MPlayService();
    private List<MusicPlayerListener> listeners;
    /**
     * Music ids found unplayable (no descriptor or no file on disk); playNext stops once their
     * count reaches the playlist size, and setMusicPlayList clears them.
     */
    private HashSet<Long> missingMusicIds;
    /**
     * Handles headphone unplug (audio becoming noisy) and the notification button actions;
     * registered as not exported, and the button broadcasts are limited to this package.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "action: " + intent.getAction());
            if(intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                if (isPlaying()) {
                    pause();
                }
            }
            else if(intent.getAction().equals("action_music_previous")){
                playPrevious();
            }
            else if(intent.getAction().equals("action_music_play")){
                if(isPlaying()){
                    pause();
                }else{
                    play(currentMusic);
                }
                // Rebuilds the notification so its layout matches the new playing state.
                showForegroundNotification();
            }
            else if(intent.getAction().equals("action_music_next")){
                playNext();
            }
            else if(intent.getAction().equals("action_music_close")){
                if(isPlaying()){
                    pause();
                }
                // Pauses before removing the notification, so music does not keep playing once the
                // foreground notification is gone.
                stopForegroundNotification();
            }
            else if(intent.getAction().equals("action_music_auto_close_by_screen_off")){
                // Screen-off only dismisses the notification of a stopped or paused player; a
                // playing track keeps its foreground notification.
                if(!isPlaying()){
                    stopForegroundNotification();
                }
            }
        }
    };

    private PendingIntent createCloseAction() {
        Intent mIntent = new Intent("action_music_close");
        mIntent.setPackage(getPackageName());
        // All broadcast PendingIntents share request code 0 but differ by action, so each button
        // gets its own PendingIntent; FLAG_UPDATE_CURRENT refreshes extras when one is reused.
        return PendingIntent.getBroadcast(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent createLauncherIntent() {
        Intent mIntent = new Intent(this, PendingIntentActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.putExtra("music_widget_position", true);
        // The launcher and playlist activity intents also use request code 0; their different
        // target components keep them distinct PendingIntents.
        return PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent createNextAction() {
        Intent mIntent = new Intent("action_music_next");
        mIntent.setPackage(getPackageName());
        return PendingIntent.getBroadcast(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent createPlayAction() {
        Intent mIntent = new Intent("action_music_play");
        mIntent.setPackage(getPackageName());
        return PendingIntent.getBroadcast(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent createPlaylistIntent() {
        Intent mIntent = new Intent(this, MusicPlayListActivity.class);
        mIntent.setPackage(getPackageName());
        mIntent.putExtra("is_from_notification", true);
        return PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent createPreviousAction() {
        Intent mIntent = new Intent("action_music_previous");
        mIntent.setPackage(getPackageName());
        return PendingIntent.getBroadcast(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Picks a playing or not-playing layout, each with variants for API 33 and up, API 31 to 32,
     * and older, then wires the six button ids to their actions.
     */
    private RemoteViews buildRemoteViews() {
        Logger.d(TAG, "getRemoteView() isPlaying: " + isPlaying());
        RemoteViews remoteViews;

        if (isPlaying()) { // play 중
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                remoteViews = new RemoteViews(this.getPackageName(), R.layout.music_play_remote_playing_api_33);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                remoteViews = new RemoteViews(this.getPackageName(), R.layout.music_play_remote_playing_api_31);
            } else {
                remoteViews = new RemoteViews(this.getPackageName(), R.layout.music_play_remote_playing_white);
            }
        } else { // play 중 아님

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                remoteViews = new RemoteViews(this.getPackageName(), R.layout.music_play_remote_base_api_33);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                remoteViews = new RemoteViews(this.getPackageName(), R.layout.music_play_remote_base_api_31);
            } else {
                remoteViews = new RemoteViews(this.getPackageName(), R.layout.music_play_remote_base_white);
            }
        }

        remoteViews.setOnClickPendingIntent(R.id.launcher_btn, createLauncherIntent());
        remoteViews.setOnClickPendingIntent(R.id.previous_btn, createPreviousAction());
        remoteViews.setOnClickPendingIntent(R.id.play_btn, createPlayAction());
        remoteViews.setOnClickPendingIntent(R.id.next_btn, createNextAction());
        remoteViews.setOnClickPendingIntent(R.id.playlist_btn, createPlaylistIntent());
        remoteViews.setOnClickPendingIntent(R.id.close_btn, createCloseAction());

        return remoteViews;
    }
    /**
     * The listener list is created on first registration; the same listener added twice is called
     * twice.
     */
    public void addMusicPlayerListener(MusicPlayerListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Requests lasting focus for the music stream; the result is only logged, so playback already
     * begun by start() continues even if focus is refused.
     */
    private void requestAudioFocus() {
        Logger.d(TAG, "initAudioFocus()");
        int result = 0;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.e(TAG, "Success granted initAudioFocus~");
        } else {
            Logger.e(TAG, "no granted initAudioFocus~");
        }
        // Clearing here drops any resume still pending from an earlier transient loss once
        // playback starts again.
        resumeOnFocusGain = false;
    }

    /**
     * Builds a fresh MediaPlayer on the music stream with this service as every listener; used in
     * onCreate and whenever player has been released to null.
     */
    private void initPlayer() {
        Logger.d(TAG, "initPlayer()");
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnCompletionListener(this);
    }

    /**
     * 같은 path 확인 후 바로 play 여부를 결정한다.
     */
    private boolean isSameTrackPlaying(MusicData musicData) {
        // True only while the very same non-empty path is playing, so play() can ignore a repeated
        // request for the current track.
        return isPlaying() &&
                musicData != null &&
                !TextUtils.isEmpty(musicData.path) &&
                this.currentMusic != null &&
                !TextUtils.isEmpty(this.currentMusic.path) &&
                this.currentMusic.path.equals(musicData.path);
    }

    /**
     * Loads the track by id and prepares it synchronously; a null descriptor marks the id missing
     * and skips to the next track, and other failures are only logged, leaving the player
     * unprepared.
     */
    private void prepareDataSource(long musicId) {
        try {
            FileDescriptor afd = Utils.getFileDescriptor(this, musicId);
            if (afd == null) {
                 missingMusicIds.add(musicId);
                 playNext();
                 return;
            }
            player.setDataSource(afd);
            player.prepare();
            playbackState = PlaybackState.Preparing;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once from onCreate; a registration failure is logged and the service then runs
     * without button or noisy-audio handling.
     */
    private void registerActionReceiver() {
        try {
            IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            filter.addAction("action_music_previous");
            filter.addAction("action_music_play");
            filter.addAction("action_music_next");
            filter.addAction("action_music_close");
            filter.addAction("action_music_auto_close_by_screen_off");
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showForegroundNotification() {
        Logger.d(TAG, "kht startForeground()");
        // Android Oreo 이후에서는 Notification Channel 이 필요
        NotificationCompat.Builder builder;
        if (OSVersion.isAfterO()) {
            builder = new NotificationCompat.Builder(this, NotificationChannelMgr.getInstance().getMusicChannelId());
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        BitmapFactory.decodeResource(this.getResources(), R.drawable.launcher);
        builder.setSmallIcon(R.drawable.launcher_small);

        builder.setContentTitle(getString(R.string.notification_music_sub_txt));
        int sdkVersion = Build.VERSION.SDK_INT;
        // API 31 and up set the RemoteViews with setCustomContentView; older versions use
        // setContent.
        if (sdkVersion >= Build.VERSION_CODES.S) {
            builder.setCustomContentView(buildRemoteViews());
        } else {
            builder.setContent(buildRemoteViews());
        }
        builder.setOngoing(true);
        builder.setAutoCancel(true);
        builder.setShowWhen(false);
        // From API 30 the foreground start declares the media-playback type; the fixed id 1 means
        // each call replaces the same notification.
        if(sdkVersion > Build.VERSION_CODES.Q){
            startForeground(1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(1, builder.build());
        }

        // Records that the music notification is showing; stopForegroundNotification resets it to
        // false.
        Utils.setLaunchMusicNoti(true);
    }

    private void startGoodLockService(String action) {
        try {
            Intent start_intent = new Intent(this, GoodLockService.class);
            start_intent.setAction(action);
            startService(start_intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the foreground notification and, when the lock screen feature is enabled, asks
     * GoodLockService to show its base notification in its place.
     */
    private void stopForegroundNotification() {
        Logger.d(TAG, "stopForeground()");
        stopForeground(true);
        Utils.setLaunchMusicNoti(false);
        if (LockScreenUtil.getInstance().isEnableLockScreen()) {
            startGoodLockService("action_show_base_notification");
        }
    }

    private void sendStopGoodlockBroadcast() {
        BroadcastUtils.sendBroadcast(this, "stop_goodlock_foreground");
    }

    private void unregisterActionReceiver() {
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MusicData getCurrentPlayData() {
        return currentMusic;
    }

    /**
     * Returns -1 when currentMusic is null or not in the current list, for example after
     * setMusicPlayList swaps in a new list.
     */
    public int getCurrentPlayIndex() {
        return playList.indexOf(currentMusic);
    }

    /**
     * Returns 0 whenever the player is not actively playing, so a paused position also reads as 0.
     */
    public int getCurrentPos() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    return player.getCurrentPosition();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Also 0 while paused or idle, not only when no track is loaded.
     */
    public int getDuration() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    return player.getDuration();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the live list, not a copy, so changes by the caller affect playNext and
     * playPrevious.
     */
    public ArrayList<MusicData> getMusicPlayList() {
        return playList;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    /**
     * True at the last index or when the list is empty: with 5 tracks, index 4 gives 4 >= 4. A
     * currentMusic absent from a non-empty list gives -1 and returns false.
     */
    public boolean isLastMusicData() {
        try {
            int maxSize = playList.size();
            int curIndex = playList.indexOf(currentMusic);
            if (curIndex >= maxSize -1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Idle counts as paused, so a reset or never-started player reports true; Preparing, Started
     * and Stoped report false.
     */
    public boolean isPause() {
        return playbackState == PlaybackState.Paused || playbackState == PlaybackState.Idle;
    }

    public boolean isPlayAll() {
        return playAll;
    }

    /**
     * Asks the MediaPlayer directly rather than playbackState; an exception from a player in an
     * invalid state reads as not playing.
     */
    public boolean isPlaying() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public boolean isRepeatOne() {
        return repeatOne;
    }

    public boolean isSuffle() {
        return shuffle;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.d(TAG, "onAudioFocusChange: " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:       // 음악을 재시작하고 볼륨을 높인다.
                try {
                    // A released player is recreated here but not restarted, since it has no data
                    // source yet.
                    if (player == null) {
                        initPlayer();
                    } else {
                        if (!isPlaying()) {
                            // Resumes only after a transient loss paused playback; a pause by the
                            // user leaves resumeOnFocusGain false.
                            if (resumeOnFocusGain) {
                                start();
                            }
                        }
                    }
                    // Restores full volume in every gain case, undoing the 0.1 ducking below.
                    player.setVolume(1.0f, 1.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:       // Audio Focus를 오랜기간동안 잃게되었다. 음악을 일시정지한다.
                try {
                    if (isPlaying()) {
                        pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:    // 일시적으로 AudioFocus를 잃었지만 약간의 소리를 내줘도 될때 음악소리를 낮춘다.
                try {
                    if (isPlaying()) {
                        player.setVolume(0.1f, 0.1f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:     // AudioFocus를 일시적으로 잃었을때 -> Pause했다가 AudioFocus를 다시 얻으면 재생 상태를 복구한다.
                try {
                    if (isPlaying()) {
                        resumeOnFocusGain = true;
                        pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(TAG, "onBind()");
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Logger.d(TAG, "onCompletion() mIsRepeatOne: " + repeatOne);
        // repeatOne wins over playAll. Its reset sets Idle, so play() skips the resume shortcut
        // and re-prepares the same track from the start. With neither flag set, playback simply
        // ends on the finished track.
        if (repeatOne) {
            reset();
            play(currentMusic);
        } else if (playAll) {
            playNext();
        }
    }

    @Override
    public void onCreate() {
        Logger.d(TAG, "onCreate()");
        super.onCreate();
        // Created before initPlayer so prepareDataSource and playNext can record missing ids from
        // the first call.
        missingMusicIds = new HashSet<>();
        initPlayer();
        registerActionReceiver();

        // Restores the last playlist id and shuffle flag; the playlist itself stays empty until a
        // client sets it.
        playlistId = SharedpreferenceUtils.getInstance().getLongValue(this, "last_play_list_id");
        shuffle = SharedpreferenceUtils.getInstance().getBooleanValue(this, "is_last_play_suffle");
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy()");
        super.onDestroy();
        // Stop, then release (which also removes the notification and clears the playlist), then
        // drop the receiver and audio focus.
        stop();
        release();
        unregisterActionReceiver();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        resumeOnFocusGain = false;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Logger.d(TAG, "onError()");
        // Drops the player and clears currentMusic and playList; the next play() creates a new
        // player.
        release();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Logger.d(TAG, "onPrepared()");
        // A successfully prepared track begins playing right here; there is no
        // prepared-but-waiting state.
        start();
        if (pendingAssetDescriptor != null) {
            try {
                pendingAssetDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                pendingAssetDescriptor = null;
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        Logger.d(TAG, "onSeekComplete()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand()");
        // Sticky: if the process is killed, the system recreates the service and redelivers a null
        // intent, which this method ignores.
        return START_STICKY;
    }

    public void pause() {
        Logger.d(TAG, "requestPause() ");
        try {
            player.pause();
            // Paused is what lets a later play() of the same path resume without re-preparing.
            playbackState = PlaybackState.Paused;
            showForegroundNotification();// 업데이트 위함
            // Each listener is called in its own try, so one failing listener does not stop the
            // others.
            if (!Utils.isEmpty(listeners)) {
                for (MusicPlayerListener l : listeners) {
                    try {
                        l.doPause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play(MusicData musicData) {
        Logger.d(TAG, "play() " + playbackState);
        try {
            if(isSameTrackPlaying(musicData)){
                return;
            }
            // Recreates the player if release() or onError dropped it.
            if (player == null) {
                initPlayer();
            }
            // 1. 현재 플레이하는 곡의 path 와 요청한 musicData 가 같은지 확인한다.
            if (currentMusic != null && currentMusic.path != null && currentMusic.path.equals(musicData.path) && playbackState == PlaybackState.Paused) {
                // 2. 재생할 곡의 path 와 요청받은 musicData 가 같은데 playbackState 가 Pause 상태라면 바로 start() 를 호출한다.
                Logger.d(TAG, "play() ~ path is same previous path");
                start();
                return;
            }

            // 3. 재생할 곡의 path 와 요청받은 musicData 가 다르다면, 요청받은 musicData 를 prepareDataSource() 를 통해 player 에게 알려주고 prepare() 를 호출한다.
            Logger.d(TAG, "play() ~ path different previous path");
            // reset returns the player to Idle, the only state in which MediaPlayer accepts a new
            // data source.
            reset();
            currentMusic = musicData;
            prepareDataSource(musicData.musicId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playNext() {
        Logger.d(TAG, "Play next music~ ");
        // An empty list or every track marked missing means nothing to play. With 3 tracks all
        // missing, the third recursive call sees 3 >= 3 and stops.
        if (missingMusicIds.size() >= playList.size()) {
            Logger.d(TAG, "All not exist.");
            return;
        }
        try {
            // indexOf gives -1 when currentMusic is null or not in the list, so the first track is
            // chosen; past the end wraps, e.g. index 2 of 3 becomes 3, then 0.
            int currentIndex = playList.indexOf(currentMusic);
            currentIndex += 1;
            if (currentIndex > (playList.size() - 1)) {
                currentIndex = 0;
            }
            MusicData musicData = playList.get(currentIndex);
            // Resets only when the next track's path differs, ignoring case; play() itself still
            // resets before preparing a new source.
            boolean isForce = currentMusic == null || !currentMusic.path.equalsIgnoreCase(musicData.path);
            if (isForce) {
                reset();
            }

            File file = new File(musicData.path);
            Logger.d(TAG, "is exist file? " + file.exists());
            if (file.exists()) {
                play(musicData);
            } else {
                // currentMusic moves to the missing track so the recursive call advances past it
                // instead of retrying it.
                currentMusic = musicData;
                missingMusicIds.add(musicData.musicId);
                playNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playPrevious() {
        Logger.d(TAG, "Play previours music~ ");
        try {
            // Mirrors playNext without the file-existence check: index 0 wraps to the last track,
            // e.g. 0 of 4 becomes 3.
            int currentIndex = playList.indexOf(currentMusic);
            currentIndex -= 1;
            if (currentIndex < 0) {
                currentIndex = playList.size() - 1;
            }

            MusicData musicData = playList.get(currentIndex);
            if (!currentMusic.path.equalsIgnoreCase(musicData.path)) {
                reset();
            }

            play(musicData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous prepare of whatever source is already set; a failure is only logged.
     */
    public void prepare() {
        Logger.d(TAG, "prepare()");
        try {
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves player null and the playlist empty; play() or an audio-focus gain recreates the
     * player, and a client must set a new playlist.
     */
    public void release() {
        Logger.d(TAG, "release()");
        try {
            player.release();
            stopForegroundNotification();
            player = null;
            currentMusic = null;
            playList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeMusicPlayerListener(MusicPlayerListener listener) {
        if (!Utils.isEmpty(listeners)) {
            listeners.remove(listener);
        }
    }

    public void reset() {
        Logger.d(TAG, "reset()");
        try {
            player.reset();
            // Idle is reported by isPause as paused and makes play() prepare a fresh source.
            playbackState = PlaybackState.Idle;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the caller's list object rather than copying it, and forgets missing ids, which
     * belonged to the previous list.
     */
    public void setMusicPlayList(ArrayList<MusicData> playList) {
        this.playList = playList;
        missingMusicIds.clear();
    }

    public void setPlayAll(boolean playAll) {
        this.playAll = playAll;
    }

    public void setPlayListId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setRepeatOne(boolean isRepeatOne) {
        this.repeatOne = isRepeatOne;
    }

    /**
     * Ignored when no player exists; onSeekComplete only logs the completion.
     */
    public void setSeekTo(int position) {
        Logger.d(TAG, "setSeekTo() pos: " + position);
        try {
            if (player != null) {
                player.seekTo(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSuffle(boolean shuffle) {
        Logger.d(TAG, "setSuffle()  "+ shuffle);
        this.shuffle = shuffle;
    }

    public void start() {
        // currentMusic must be set before this runs, since this log line reads its musicId outside
        // the try.
        Logger.d(TAG, "start() mPlayListId: " + playlistId + " , music musicId: " + currentMusic.musicId);
        try {
            player.start();
            playbackState = PlaybackState.Started;
            // The GoodLock foreground is told to stop before this service shows its own
            // notification.
            sendStopGoodlockBroadcast();
            showForegroundNotification();
            if (!Utils.isEmpty(listeners)) {
                for (MusicPlayerListener l : listeners) {
                    try {
                        l.doPlay(currentMusic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Focus is requested after playback has already started, and this call also clears
            // resumeOnFocusGain.
            requestAudioFocus();
            // Persists the last playlist and track; onCreate reads back only last_play_list_id.
            SharedpreferenceUtils.getInstance().setValue("last_play_list_id", playlistId);
            SharedpreferenceUtils.getInstance().setValue("last_play_music_id", currentMusic.musicId);
            // Package-limited broadcast carrying the current track to the app's own receivers.
            Intent intent = new Intent("action_changed_music");
            intent.setPackage(getPackageName());
            intent.putExtra("music_data", currentMusic);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        Logger.d(TAG, "stop()");
        try {
            player.stop();
            // Stoped is not Paused, so a later play() of the same path resets and re-prepares
            // rather than calling start on a stopped player.
            playbackState = PlaybackState.Stoped;
            stopForegroundNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
