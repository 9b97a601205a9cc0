/*
 * Wraps the bound MusicPlayService in a process-wide singleton so that screens can control
 * playback and follow its progress. bindService starts the binding; when onServiceConnected runs,
 * bound is set, musicService holds the service and every registered OnPlayStateChangeListener gets
 * onBindCompelte. Until then most control and query methods do nothing or return a fallback value
 * (false, 0, -1 or null). Progress is followed by progressHandler, which polls the service every
 * 300 ms while playback runs. It reports the position through onPlayPos and, once playback has
 * stopped with no repeat and no further track, sends onPlayStop.
 */
package com.melralia.goodlock.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.melralia.goodlock.data.MusicData;
import com.melralia.goodlock.listener.MusicPlayerListener;
import com.melralia.goodlock.service.MusicPlayService;

import java.util.ArrayList;
import java.util.List;

public class MPMgr {

    /**
     * Created lazily on the first getInstance call and then shared, so the binding and the
     * listener list outlive any single screen.
     */
    private static MPMgr instance;

    private MusicPlayService musicService = null;
    /**
     * Stays null until the first listener is added; every reader checks it with Utils.isEmpty
     * before looping over it.
     */
    private List<OnPlayStateChangeListener> playStateListeners = null;

    /**
     * Guards nearly every call into the service. Nothing in this class sets it back to false, so
     * once the first connection has been made it stays true.
     */
    private boolean bound = false;
    /**
     * Last position read from the service while polling; increasePos seeks relative to this value,
     * so it is only as fresh as the last poll.
     */
    private int currentPos = 0;

    /**
     * Notified from onServiceConnected and from progressHandler, so callbacks arrive on the
     * threads those run on.
     */
    public interface OnPlayStateChangeListener {

        public void onPlayPos(int pos);
        public void onBindCompelte();
        public void onPlayStop();
    }

    public static MPMgr getInstance() {

        if(instance == null) {
            instance = new MPMgr();
        }


        return instance;
    }

    private MPMgr() {

    }

    private static final String logTag = "MPMgr";

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            Logger.d(logTag, "onServiceConnected() ");
            // The flag is set before the service reference is read, but the guards test both, so
            // callers see the service as usable only once musicService is set too.
            bound = true;

            // The cast assumes the binder comes from MusicPlayService, which is the only service
            // bindService targets.
            MusicPlayService.MPlayService mediaPlayBinder = (MusicPlayService.MPlayService) service;
            musicService = mediaPlayBinder.getService();

            if(!Utils.isEmpty(playStateListeners)) {
                for(OnPlayStateChangeListener listener : playStateListeners) {
                    listener.onBindCompelte();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Logger.e(logTag, "onServiceDisconnected() ");
        }
    };

    public void bindService(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        // BIND_AUTO_CREATE lets the binding create the service when it is not running; the service
        // becomes usable only after onServiceConnected.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Context context) {

        try {
            // Unbinding is skipped until a connection has been made at least once, and any
            // exception from the platform is only printed.
            if(bound) {
                context.unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
    }



    /**
     * The same listener can be added more than once, and it is then called once per entry.
     */
    public void addOnPlayStateChangeListener(OnPlayStateChangeListener listener){

        if(playStateListeners == null){
            playStateListeners = new ArrayList<>();
        }

        playStateListeners.add(listener);
    }

    public void removeOnPlayStateChangeListener(OnPlayStateChangeListener listener) {

        if(Utils.isEmpty(playStateListeners)) {
            return;
        }

        // List.remove drops only the first matching entry, so a listener added twice needs two
        // removals.
        playStateListeners.remove(listener);
    }

    /**
     * A small state machine keyed on msg.arg1, not on msg.what. Messages from
     * sendEmptyMessageDelayed(0, …) have arg1 0, and the re-posted msgTemp messages also keep what
     * at 0, so removeMessages(0) cancels both kinds.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int message = msg.arg1;
            // A fresh Message is built for each step, since the one being handled cannot be posted
            // again.
            Message msgTemp = new Message();
            switch (message) {

                // Polling: while playing, or repeating, or moving on to another track in play-all
                // mode, it reposts itself every 300 ms (about three updates a second) and pushes
                // the position. A paused service gets an arg1 of 1, which has no case below, so
                // polling ends until sendHalderMsg or play posts a new message.
                case 0: { // isPlay 계속 체크

                    // When the service is not connected nothing is reposted, so the loop stops on
                    // its own.
                    if(bound && musicService != null) {

                        if(musicService.isPause()) {

                            msgTemp.arg1 = 1;
                            progressHandler.sendMessageDelayed(msgTemp, 300);
                        } else if(musicService.isPlaying()) {

                            msgTemp.arg1 = 0;
                            progressHandler.sendMessageDelayed(msgTemp, 300);

                            if(!Utils.isEmpty(playStateListeners)) {

                                currentPos = musicService.getCurrentPos();

                                for(OnPlayStateChangeListener listener : playStateListeners) {
                                    listener.onPlayPos(currentPos);
                                }
                            }
                        } else {
                            // Not playing but repeat is on: polling goes on, because the service
                            // is expected to restart the track.
                            if(musicService.isRepeatOne() || musicService.isRepeat()) {

                                msgTemp.arg1 = 0;
                                progressHandler.sendMessageDelayed(msgTemp, 300);

                                if(!Utils.isEmpty(playStateListeners)) {

                                    currentPos = musicService.getCurrentPos();

                                    for(OnPlayStateChangeListener listener : playStateListeners) {
                                        listener.onPlayPos(currentPos);
                                    }
                                }
                            } else if(musicService.isPlayAll()) {
                                // In play-all mode only the last track leads to the stop check;
                                // any other track keeps the 300 ms poll going.
                                if(musicService.isLastMusicData()) {

                                    msgTemp.arg1 = 2;
                                    progressHandler.sendMessageDelayed(msgTemp, 300);
                                } else {

                                    msgTemp.arg1 = 0;
                                    progressHandler.sendMessageDelayed(msgTemp, 300);

                                    if(!Utils.isEmpty(playStateListeners)) {

                                        currentPos = musicService.getCurrentPos();

                                        for(OnPlayStateChangeListener listener : playStateListeners) {
                                            listener.onPlayPos(currentPos);
                                        }
                                    }
                                }
                            } else {
                                msgTemp.arg1 = 2;
                                progressHandler.sendMessageDelayed(msgTemp, 300);
                            }

                        }

                    }
                }
                break;

                // Stop check, run 300 ms after playback was seen to stop. If it has restarted in
                // that time polling resumes; otherwise onPlayStop is sent once and no further
                // message is posted.
                case 2: {
                    // isPlay false 시

                    if(musicService.isPlaying()) {
                        msgTemp.arg1 = 0;
                        progressHandler.sendMessageDelayed(msgTemp, 300);
                    } else {
                        if(!Utils.isEmpty(playStateListeners)) {
                            for(OnPlayStateChangeListener listener : playStateListeners) {
                                listener.onPlayStop();
                            }
                        }
                    }
                }
                break;
            }
        }
    };

    public boolean isPlay() {
        if(bound && musicService != null) {
            return musicService.isPlaying();
        }

        return false;
    }

    /**
     * Starts or restarts polling with an arg1 0 message. Calling it while a poll is already queued
     * adds a second chain, so removeHandlerMsg first keeps just one.
     */
    public void sendHalderMsg() {
        progressHandler.sendEmptyMessageDelayed(0, 300);
    }

    public void removeHandlerMsg() {
        progressHandler.removeMessages(0);
    }

    /**
     * pos is an offset added to the last polled position: with currentPos 10000 and pos 5000 the
     * player seeks to 15000. The new value is kept, so repeated calls build on each other.
     */
    public void increasePos(int pos) {
        if(bound && musicService != null) {
            currentPos = currentPos + pos;
            musicService.setSeekTo(currentPos);
        }
    }

    public void setSeekToPlayer(int pos) {
        if(bound && musicService != null) {
            musicService.setSeekTo(pos);
        }
    }

    public int getDuration() {
        return musicService.getDuration();
    }

    public MusicData getCurrentPlayData() {
        if(bound && musicService != null) {
            return musicService.getCurrentPlayData();
        }

        return null;
    }

    public int getCurrentPlayIndex() {
        if(bound && musicService != null) {
            return musicService.getCurrentPlayIndex();
        }

        return 0;
    }

    public ArrayList<MusicData> getMusicDataList() {
        if(bound && musicService != null) {
            return musicService.getMusicPlayList();
        }

        return null;
    }

    /**
     * A null track is ignored. On success any queued poll is removed before a new one is posted,
     * so play leaves exactly one polling chain running.
     */
    public void play (MusicData musicData){

        if(musicData == null) {
            return;
        }

        Logger.d(logTag, "play select path: " + musicData.path);
        if (bound && musicService != null) {

            musicService.play(musicData);
            progressHandler.removeMessages(0);
            progressHandler.sendEmptyMessageDelayed(0, 300);
        } else {
            Logger.e(logTag, "no bound or musicPlayService is null~");
        }
    }

    public void setPlayAll(boolean ispplayall){

        if(bound && musicService != null) {
            musicService.setPlayAll(ispplayall);
        }
    }

    public void setRepeatOne(boolean repeatOne) {

        if(bound && musicService != null) {
            musicService.setRepeatOne(repeatOne);
        }
    }

    public void setSuffle(boolean isSuffle) {

        if(bound && musicService != null) {
            musicService.setSuffle(isSuffle);
        }
    }

    public boolean isSuffle() {

        if(bound && musicService != null) {
            return musicService.isSuffle();
        }

        return false;
    }

    public boolean isRepeatOne() {

        if(bound && musicService != null) {
            return musicService.isRepeatOne();
        }

        return false;
    }

    public void setMusicPlayList(ArrayList<MusicData> musicPlayList) {

        if(bound && musicService != null) {
            musicService.setMusicPlayList(musicPlayList);
        }
    }

    public void setPlayListId(long playlistId){
        if(bound && musicService != null) {
            musicService.setPlayListId(playlistId);
        }
    }

    /**
     * -1 is the value returned when no service is connected.
     */
    public long getPlaylistId() {
        if(bound && musicService != null) {
            return musicService.getPlaylistId();
        }

        return -1;
    }

    public void playNext(boolean autoNext) {
        if(bound && musicService != null) {
            musicService.playNext();
        }
    }// 재생 next

    public void playPrevious() {
        if(bound && musicService != null) {
            musicService.playPrevious();
        }
    }// 재생 previous

    public void pause() {

        if(bound && musicService != null) {
            musicService.pause();
        }
    }// 일시 정지

    public void stop() {

        if(bound && musicService != null) {
            musicService.stop();
        }

    }// 완전 종료
    public void release() {

        if(bound && musicService != null) {
            musicService.release();
        }
    }// 객체 초기화

    /**
     * The player is reset only when a track is loaded, its path is set and that path differs from
     * the given one. For example, with "a.mp3" playing, reset("b.mp3") resets and reset("a.mp3")
     * does nothing.
     */
    public void reset(String path) {

        if(bound && musicService != null) {
            if(musicService.getCurrentPlayData() != null && musicService.getCurrentPlayData().path != null) {
                if(!musicService.getCurrentPlayData().path.equals(path)) {
                    musicService.reset();
                }
            }
        }
    }// 재생 중인 경로와 다르면 객체 초기화

    public boolean isBound() {
        return bound;
    }

    /**
     * Listeners are passed straight to the service; before the service connects the call is
     * dropped and the listener is not kept for later.
     */
    public void addMusicPlayerListener(MusicPlayerListener listener) {
        if(bound && musicService != null) {
            musicService.addMusicPlayerListener(listener);
        }
    }

    public void removeMusicPlayerListener(MusicPlayerListener listener) {
        if(bound && musicService != null) {
            musicService.removeMusicPlayerListener(listener);
        }
    }
}
