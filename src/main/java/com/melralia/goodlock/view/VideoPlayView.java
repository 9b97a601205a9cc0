/*
 * Plays a video in a VideoView on a loop while the host keeps it resumed, and ties muting of its
 * sound to system audio focus. setUri loads the file. When the player is prepared, onPrepared
 * keeps the MediaPlayer and starts playback if onResume has run, and onCompletion restarts it, so
 * resumed decides whether looping continues. soundOff is the shared sound state: toggleSound flips
 * it, either muting and abandoning focus or requesting focus and unmuting, and a permanent focus
 * loss forces it back to off and tells the listener. The host is expected to forward its own
 * onPause and onResume.
 */
package com.melralia.goodlock.view;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melralia.goodlock.R;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

public class VideoPlayView extends FrameLayout {
    private static final String TAG = VideoPlayView.class.getSimpleName();
    private Context context;

    /**
     * Set only in onPrepared, so it is null until the first video is prepared; the methods that
     * use it either check for null or catch the failure.
     */
    @Nullable
    private MediaPlayer mediaPlayer;
    /**
     * The focus request held while sound is on; it is null when sound is off, which tells onResume
     * to build a new one.
     */
    private AudioFocusRequest audioFocusRequest;
    private VideoView videoView;

    private OnVideoPlayViewListener listener;

    private boolean soundOff = true;      // 기본값은 sound off
    private boolean resumed = false;
    /**
     * Counts starts since the last setUri; the start paths stop once it reaches Integer.MAX_VALUE,
     * so the increment never overflows.
     */
    private int playCount = 0;

    /**
     * Reacts only to permanent loss (AUDIOFOCUS_LOSS) and ignores transient losses. If sound was
     * on, it mutes, drops the request without abandoning it, sets soundOff and notifies the
     * listener, as toggleSound does when it turns sound off.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange() " + focusChange);
            if(focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Log.d(TAG, "onAudioFocusChange() mIsSoundOff: " + soundOff);
                if(!soundOff){
                    muteVolume();
                    audioFocusRequest = null;
                    soundOff = true;
                    if(listener != null) listener.onChangedSoundOff();
                }
            }
        }
    };

    public VideoPlayView(@NonNull Context context) {
        this(context, null);
    }

    public VideoPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initState();
        initView();
        setupListeners();
    }

    private void abandonAudioFocus(){
        if (audioFocusRequest != null) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        }
    }

    private void setupListeners(){
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.d(TAG, "[Wallpaper-Video] onPrepared() " + soundOff);

                // Playback starts here only if onResume has already run; otherwise onResume starts
                // the stored player later.
                mediaPlayer = mp;
                if (resumed) {
                    startVideo();

                    if (soundOff) {
                        // 음소거 상태로 재생
                        videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
                        muteVolume();
                        audioFocusRequest = null;
                    } else {
                        // 소리 켠 상태면 오디오포커스 획득
                        requestAudioFocus();
                    }
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion()");

                // Restarting on completion makes the video loop; after onPause it simply stops at
                // the end.
                if(resumed){
                    if(playCount < Integer.MAX_VALUE){
                        startVideo();
                    }else{
                        Logger.d(TAG, "Max play count is " + Integer.MAX_VALUE);
                    }
                }
            }
        });
    }

    private void initState(){
    }

    private void initView(){
        Log.d(TAG, "[Wallpaper-Video] initView()");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_play, this);
        videoView = findViewById(R.id.video_view);

        videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
    }

    private boolean requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The request is stored before it is sent, so toggleSound, onPause and onResume can
        // abandon it or send it again even when focus was not granted.
        final int result = audioManager.requestAudioFocus(audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
        .setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build())
        .setOnAudioFocusChangeListener(audioFocusListener)
        .build());
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "[Wallpaper-Video] Audio focus result success~");
            return true;
        } else {
            return false;
        }
    }
    /**
     * Sends the held request again after a pause; it does nothing when sound is off and no request
     * is held.
     */
    private void restoreAudioFocus(){
        if (audioFocusRequest != null) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            final int result = audioManager.requestAudioFocus(audioFocusRequest);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.d(TAG, "[Wallpaper-Video] Restore audio focus result success~");
            }
        }
    }

    /**
     * setVolume on a player that has not been prepared yet throws, and the catch absorbs the
     * failure.
     */
    private void muteVolume(){
        try {
            mediaPlayer.setVolume(0, 0);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void unmuteVolume(){
        if(mediaPlayer != null) mediaPlayer.setVolume(1, 1);
    }

    private void startVideo(){
        videoView.start();
        playCount++;
        return;
    }

    public void initPlayCount(){
        playCount = 0;
    }

    public boolean isSoundOff(){
        return soundOff;
    }

    // pause mediaplayer
    public void onPause() {
        Log.d(TAG, "[Wallpaper-Video] onPause()");

        // Clearing resumed first stops onPrepared and onCompletion from starting playback while
        // paused; focus is given up only if the player was actually playing.
        this.resumed = false;
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                abandonAudioFocus();
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    // resume mediaplayer
    public void onResume(){
        Log.d(TAG, "[Wallpaper-Video] onResume()");

        this.resumed = true;
        try{
            // Restarts the paused player. If sound is on but no request is held, a new request is
            // made; otherwise any saved request is sent again. Volume is then forced to 0 when
            // sound is off.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()){
                if(playCount < Integer.MAX_VALUE) {
                    mediaPlayer.start();
                    if (!soundOff && audioFocusRequest == null) {
                        requestAudioFocus();
                    } else {
                        restoreAudioFocus();
                    }
                    if (soundOff) {
                        muteVolume();
                    }
                }else{
                    Logger.d(TAG, "[Wallpaper-Video] Max count~");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only sets the flag; it takes effect at the next onPrepared or onResume, not on a player that
     * is already playing.
     */
    public void setDefaultSoundOff(boolean soundOff){
        Logger.d(TAG, "[Wallpaper-Video] setDefaultSoundOff() " + soundOff);

        this.soundOff = soundOff;
    }

    public void setListener(OnVideoPlayViewListener listener) {
        this.listener = listener;
    }

    public void setUri(String path){
        videoView.requestFocus();
        // Resets the play count so the new video can loop again.
        videoView.setVideoPath(path);
        initPlayCount();
    }

    public void setVideoDimen(int videoW, int videoH){
        // Scales the view to a target height, the second value from Utils.getDisplayInfo plus the
        // status bar height, and keeps the video's aspect ratio. If that sum is 2400 and the video
        // is 1080x1920, width = 1080 * 2400 / 1920 = 1350. Multiplying before dividing keeps
        // integer precision.
        int targetH = Utils.getDisplayInfo(getContext())[1] + Utils.getStatusBarHeight(getContext());
        int targetW = videoW * targetH / videoH;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)videoView.getLayoutParams();
        params.width = targetW;
        params.height = targetH;
        videoView.setLayoutParams(params);
    }

    public void stopVideo(){
        // Pauses without clearing resumed, so a later onResume finds the player not playing and
        // starts it again.
        videoView.pause();
    }

    public void toggleSound() {
        // 사운드 온
        if (soundOff) {
            requestAudioFocus();
            unmuteVolume();

            soundOff = false;
            if(listener != null) {
                listener.onChangedSoundOn();
            }
        }
        // 사운드 오프
        else {
            muteVolume();

            // The request is abandoned and cleared, so the next sound-on or onResume builds a
            // fresh one.
            abandonAudioFocus();
            audioFocusRequest = null;
            soundOff = true;
            if(listener != null) {
                listener.onChangedSoundOff();
            }
        }
    }

    /**
     * Notified whenever soundOff changes, either from toggleSound or from a permanent loss of
     * audio focus.
     */
    public interface OnVideoPlayViewListener{
        public void onChangedSoundOn();
        public void onChangedSoundOff();
    }
}
