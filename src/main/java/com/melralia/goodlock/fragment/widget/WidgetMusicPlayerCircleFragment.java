/*
 * Shows a circular music player widget: album art, title, "artist - album" text, lyrics
 * availability, a circular seek bar and playback buttons, with all playback run through the MPMgr
 * singleton. onCreateView restores the last playlist and track from shared preferences, the MPMgr
 * list or the database. It then registers a broadcast receiver, binds the player service and
 * listens for play-state changes. Progress, play, pause, stop and bind-complete callbacks from
 * MPMgr, plus three app broadcasts, keep the shared fields musicList, currentIndex, currentMusic
 * and playListId in step with the player, where -1 in playListId means no playlist. The music
 * player listener is added only in onBindCompelte, and onDestroyView removes every registration.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralia.goodlock.GoodLockActivity;
import com.melralia.goodlock.LyricsActivity;
import com.melralia.goodlock.MusicPlayListActivity;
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
import com.melralia.goodlock.view.CircularSeekBar;

import java.util.ArrayList;
import java.util.Collections;

public class WidgetMusicPlayerCircleFragment extends BaseWidgetFragment implements View.OnClickListener, MPMgr.OnPlayStateChangeListener, MusicPlayerListener {

	/**
	 * Tag passed to every Logger call in this class.
	 */
	private static final String logTag = "WidgetMusicPlayerCircleFragment";

	private LinearLayout closeLayout;
	private ImageView albumImageView;
	private TextView titleTextView;
	private TextView artistAlbumTextView;
	private CircularSeekBar circularSeekBar;
	private ImageButton lyricsButton;
	private ImageButton shuffleButton;
	private ImageButton repeatOneButton;
	private ImageButton previousSongButton;
	private ImageButton playButton;
	private ImageButton nextSongButton;
	private ImageButton playListButton;
	
	/**
	 * Lyrics of the track on screen, set by updateMusicInfo; an empty or null value keeps the
	 * lyrics button disabled, so it is only opened when there is text.
	 */
	private String lyricsText;
	
	private MusicData currentMusic = null;
	/**
	 * Kept in the same order as the player's list, shuffled or sorted, so currentIndex and the
	 * player agree on which track comes next.
	 */
	private ArrayList<MusicData> musicList = new ArrayList<>();
	
	private int currentIndex = 0;
	/**
	 * -1 means no playlist; hasPlayList tests this and most buttons refuse to act while it holds.
	 */
	private long playListId = -1;
	/**
	 * Id of the last played track from preferences; -1 makes onCreateView start at index 0.
	 */
	private long lastMusicId = -1;
	
	/**
	 * Set once onResume has run; onBindCompelte calls sendHalderMsg again only when this is true.
	 */
	private boolean resumed = false;
	/**
	 * True while the user drags the seek bar, so onPlayPos stops moving the thumb under the
	 * finger.
	 */
	private boolean seekBarTracking = false;

	
	/**
	 * INVISIBLE rather than GONE keeps the seek bar's space in the layout, so nearby views do not
	 * shift when playback pauses.
	 */
	private void setSeekBarVisible(boolean visible){
		if(visible){
			circularSeekBar.setVisibility(View.VISIBLE);
		}else{
			circularSeekBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * These flags clear the existing task, so the main activity starts fresh as its root;
	 * overridePendingTransition(0, 0) removes the switch animation.
	 */
	private void openMainActivity(){
		Intent intent = new Intent(getActivity(), GoodLockActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		getActivity().overridePendingTransition(0, 0);
	}	
	
	private void openLyrics(){
		AppDataMgr.getInstance().setNotVideoPause(true);
		Intent intent = new Intent(getActivity(), LyricsActivity.class);
		intent.putExtra("lyrics", lyricsText);
		startActivity(intent);
	}		
	
	/**
	 * Started through the activity, so the result reaches the activity first; this fragment's
	 * onActivityResult sees request code 1006 only if the activity passes it on.
	 */
	private void openPlayList(){
		Intent intent = new Intent(getActivity(), MusicPlayListActivity.class);
		intent.putExtra("play_list_id", playListId);
		intent.putExtra("music_widget_class_name", this.getClass().getSimpleName());
		getActivity().startActivityForResult(intent, 1006);
	}
	
	private void openPermissionInfo() {
		Intent intent = new Intent(getActivity(), PermissionGrantInfoActivity.class);
		getActivity().startActivityForResult(intent, 1055);
	}	
	
	/**
	 * Unregistering a receiver that is not registered throws, so the error is printed and ignored
	 * to keep teardown going.
	 */
	private void unregisterMusicReceiver(){
		try{
			getActivity().unregisterReceiver(musicReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * On KitKat and later the close control is pushed below the status bar by the bar's height
	 * plus 10dp; it is shown only while AppDataMgr's temp-first-music-widget flag is set.
	 */
	private void updateCloseLayout(){
		if(AppDataMgr.getInstance().isTempFirstMusicWidget()){
			if(OSVersion.isAfterKikat()){
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)closeLayout.getLayoutParams();
				layoutParams.topMargin = Utils.getStatusBarHeight(getActivity()) + Utils.getDipValue(getActivity(), 10);
				closeLayout.setLayoutParams(layoutParams);
				
			}
			closeLayout.setVisibility(View.VISIBLE);
		}else{
			closeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null track resets art, both texts and lyrics to placeholders. Otherwise the art URI is the
	 * album id appended to CONTENT_URI_ALBUMART, and Glide shows music_noimg while loading and on
	 * failure.
	 */
	private void updateMusicInfo(MusicData musicData){
		if(musicData != null){
			Glide.with(albumImageView)
			.load(ContentUris.withAppendedId(Constants.CONTENT_URI_ALBUMART, musicData.albumId))
			.placeholder(R.drawable.music_noimg)
			.error(R.drawable.music_noimg)
			.into(albumImageView);
			
			titleTextView.setText(musicData.title);
			artistAlbumTextView.setText(String.format("%s - %s", musicData.artist, musicData.album));

			// Lyrics are looked up by file path and music id; an empty result disables the button.
			lyricsText = LyricsHelper.getLyrics(musicData.path, musicData.getMusicId());
			if(TextUtils.isEmpty(lyricsText)){
				setLyricsButtonEnabled(false);
			}else{
				setLyricsButtonEnabled(true);
			}
		}else{
			albumImageView.setImageResource(R.drawable.music_noimg);
			titleTextView.setText(getString(R.string.music_play_no_title));
			artistAlbumTextView.setText(getString(R.string.music_play_no_album));
			lyricsText = null;
			setLyricsButtonEnabled(false);
		}
	}
	
	/**
	 * Starts with a disabled lyrics button, a hidden close layout and a seek bar with max 0;
	 * onResume later decides whether the close layout shows.
	 */
	@Override
	protected void initViews() {
		albumImageView = (ImageView)mMainView.findViewById(R.id.album_img);
		titleTextView = (TextView)mMainView.findViewById(R.id.song_title);
		artistAlbumTextView = (TextView)mMainView.findViewById(R.id.singer_and_album_title);
		circularSeekBar = (CircularSeekBar)mMainView.findViewById(R.id.music_circular_seek_bar);
		lyricsButton = (ImageButton)mMainView.findViewById(R.id.lyrics_btn);
		shuffleButton = (ImageButton)mMainView.findViewById(R.id.suffle_btn);
		repeatOneButton = (ImageButton)mMainView.findViewById(R.id.repeat_one_btn);
		previousSongButton = (ImageButton)mMainView.findViewById(R.id.previous_song_btn);
		playButton = (ImageButton)mMainView.findViewById(R.id.play_btn);
		nextSongButton = (ImageButton)mMainView.findViewById(R.id.next_song_btn);	
		playListButton = (ImageButton)mMainView.findViewById(R.id.paly_list_btn);
		closeLayout = (LinearLayout)mMainView.findViewById(R.id.close_layout);
		
		setLyricsButtonEnabled(false);
		closeLayout.setVisibility(View.GONE);
		resetSeekBar();
		
		super.initViews();
	}
	
	private void initListener(){
		albumImageView.setOnClickListener(this);
		lyricsButton.setOnClickListener(this);
		shuffleButton.setOnClickListener(this);
		repeatOneButton.setOnClickListener(this);
		previousSongButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		nextSongButton.setOnClickListener(this);
		playListButton.setOnClickListener(this);	
		closeLayout.setOnClickListener(this);
		
		// Drag sequence: each progress change sets seekBarTracking to fromUser, and on release the
		// final position is sent to the player. For example, releasing at 30000 calls
		// setSeekToPlayer(30000) and clears the flag.
		circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(CircularSeekBar seekBar) {
				MPMgr.getInstance().setSeekToPlayer(seekBar.getProgress());
				seekBarTracking = false;
			}
			
			@Override
			public void onStartTrackingTouch(CircularSeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
				Logger.d(logTag, "onProgressChanged() progress: " + progress + ", fromUser: " + fromUser);			
				seekBarTracking = fromUser;
			}
		});
	}
	
	/**
	 * onResume reads these two keys again, so returning to the widget picks up changes made
	 * elsewhere.
	 */
	private void initValue(){
        playListId = SharedpreferenceUtils.getInstance().getLongValue("last_play_list_id");
        lastMusicId = SharedpreferenceUtils.getInstance().getLongValue("last_play_music_id");
	}
	
	private boolean hasPlayList(){
		return playListId != -1;
	}

	/**
	 * Wraps past the end: with 5 tracks and currentIndex 4, next is 0. An empty list also gives 0,
	 * because size - 1 is -1.
	 */
	private int nextIndex(){
		int next = currentIndex + 1;
		if(next > musicList.size() - 1){
			next = 0;
		}
		
		return next;
	}
	
	/**
	 * Wraps before the start: with 5 tracks and currentIndex 0, previous is 4.
	 */
	private int previousIndex(){
		int previous = currentIndex - 1;
		if(previous < 0){
			previous = musicList.size() - 1;
		}
		
		return previous;
	}
	
	/**
	 * RECEIVER_NOT_EXPORTED keeps other apps from delivering these three actions; the registration
	 * is undone in onDestroyView.
	 */
	private void registerReceiver(){
		IntentFilter iFilter = new IntentFilter("action_music_add_and_delete");
		iFilter.addAction("action_music_delete_play_list");
		iFilter.addAction("action_music_play_for_widget_update");
		
		getActivity().registerReceiver(musicReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
	}
	
	/**
	 * The pointer stays hidden while a track is only selected and not playing; onPlayPos shows it
	 * again on the first position update.
	 */
	private void setPointerHidden(boolean hide){
		circularSeekBar.setHidePointer(hide);
	}
	
	/**
	 * Max 0 with progress 0 shows an empty ring until onPlayPos sets the real duration.
	 */
	private void resetSeekBar(){
		circularSeekBar.setMax(0);
		circularSeekBar.setProgress(0);
	}
	
	/**
	 * Does nothing without a selected track. Playback goes ahead on Android 13 and later, before
	 * Marshmallow, or when write-storage permission is granted; otherwise the permission info
	 * screen opens. Starting play also refreshes the info, because a track chosen with next or
	 * previous may differ from what was shown.
	 */
	private void togglePlay(){
		if (currentMusic == null) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
				!OSVersion.isAfterMarshMallow() || AppPermission.getInstance().isGrantPermission("android:write_external_storage")) {
			if(!MPMgr.getInstance().isPlay()){
				MPMgr.getInstance().play(currentMusic);
				playButton.setImageResource(R.drawable.player_ic_4);

				updateMusicInfo(currentMusic);
			}else{
				MPMgr.getInstance().pause();
				playButton.setImageResource(R.drawable.player_ic_5);
			}
			setSeekBarTouchEnabled(true);
		} else {
			openPermissionInfo();
		}
	}

	/**
	 * The service is started after binding so playback can outlive this fragment; any start error
	 * is printed and ignored.
	 */
	private void startMusicService(){
		try{
			Intent serviceIntent = new Intent(getActivity(), MusicPlayService.class);
			getActivity().startService(serviceIntent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void setSeekBarTouchEnabled(boolean enabled){
		circularSeekBar.setTouchEnabled(enabled);
	}
	
	/**
	 * Disabled state is dimmed to 30% alpha so it reads as unavailable.
	 */
	private void setLyricsButtonEnabled(boolean enabled){
		lyricsButton.setEnabled(enabled);
	    lyricsButton.setAlpha(enabled ? 1.0f : 0.3f);
	}

	private void setRepeatOneMode(boolean one){
		MPMgr.getInstance().setRepeatOne(one);

		if(one){
			repeatOneButton.setImageResource(R.drawable.player_ic_8_one);
		}else{
			repeatOneButton.setImageResource(R.drawable.player_ic_8_all);
		}
	}
	
	/**
	 * Besides updating MPMgr and the icon, the flag is stored as is_last_play_suffle, which
	 * onCreateView reads to shuffle a list freshly loaded from the database.
	 */
	private void setShuffleMode(boolean shuffle){
		MPMgr.getInstance().setSuffle(shuffle);
		
		if (shuffle) {
			shuffleButton.setImageResource(R.drawable.player_ic_1);
		}else{
			shuffleButton.setImageResource(R.drawable.player_ic_1_off);
		}
		
		SharedpreferenceUtils.getInstance().setValue("is_last_play_suffle", shuffle);
	}
	
	/**
	 * Handles a pick from the playlist screen (1006) or from request code 1010, but only with
	 * RESULT_OK and data. The returned list, position and shuffle flag replace the widget's state
	 * and playback starts at the chosen track. Only the playlist id is saved to preferences here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if( (requestCode == 1006 || requestCode == 1010) 
				&& resultCode == Activity.RESULT_OK && data!=null){
			
			playListId = data.getLongExtra("play_list_id", -1);
			musicList = data.getParcelableArrayListExtra("play_list_datas");

			currentIndex = data.getIntExtra("selected_position", 0);
			boolean suffle = data.getBooleanExtra("is_suffle", false);
			
			currentMusic = musicList.get(currentIndex);
			if(currentMusic != null){
				updateMusicInfo(currentMusic);
				playButton.setImageResource(R.drawable.player_ic_4);			
				
				MPMgr.getInstance().setPlayListId(playListId);
				MPMgr.getInstance().setMusicPlayList(musicList);
				MPMgr.getInstance().setPlayAll(true);
				MPMgr.getInstance().play(currentMusic);
				
				setShuffleMode(suffle);
				
				SharedpreferenceUtils.getInstance().setValue("last_play_list_id", playListId);
			}
		} 
	}
	
	/**
	 * Setup order matters: saved ids are read before views, views exist before listeners, and the
	 * receiver and MPMgr registrations come before the restore that follows.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(logTag, "onCreateView()");
		mMainView = inflater.inflate(R.layout.gl_widget_music_player_a_fragment, container, false);
		mMainView.setTag(this.getClass().getSimpleName());

		initValue();
		initViews();
		initListener();
		registerReceiver();
		
		MPMgr.getInstance().bindService(getActivity());
		MPMgr.getInstance().addOnPlayStateChangeListener(this);
		
		if(playListId == -1){
			updateMusicInfo(null);
		}else{
			boolean isLastPlaySuffle = SharedpreferenceUtils.getInstance().getBooleanValue("is_last_play_suffle");

			// The player's own list is preferred; only when it is empty is the playlist reloaded
			// from the database and shuffled again if the last session was shuffled.
			musicList = MPMgr.getInstance().getMusicDataList();
			if(Utils.isEmpty(musicList)){
				musicList = DBMgr.getInstance().getMusicListOfPlaylist(playListId);
				if(isLastPlaySuffle){
					Utils.createSuffleList(musicList);
				}
			}

			if (!Utils.isEmpty(musicList)) {
                if(lastMusicId == -1){
					currentIndex = 0; // 모든 음악에 대해서는 0번째 인덱스 부터 플레이 하기
				}else{
					// Finds the entry equal to a MusicData whose only set field is musicId; if
					// none matches, indexOf's -1 falls back to 0.
					MusicData dumyData = new MusicData();
					dumyData.musicId = lastMusicId;

					currentIndex = musicList.indexOf(dumyData);
					currentIndex = currentIndex == -1 ? 0 : currentIndex;
				}
				currentMusic = musicList.get(currentIndex);
				updateMusicInfo(currentMusic);
				// A restored track is selected but not playing, so the pointer is hidden and
				// seeking disabled until a position arrives.
				setPointerHidden(true);
				setSeekBarTouchEnabled(false);
			}
		}
		
		Logger.d(logTag, "isBound: " + MPMgr.getInstance().isBound());
		// When the service is already bound and playing, the track it is playing replaces the one
		// restored from preferences.
		if(MPMgr.getInstance().isBound()){
			if(MPMgr.getInstance().isPlay()){
				playButton.setImageResource(R.drawable.player_ic_4);
				
				currentMusic = MPMgr.getInstance().getCurrentPlayData();
				updateMusicInfo(currentMusic);		
				setSeekBarVisible(true);
			}else{
				playButton.setImageResource(R.drawable.player_ic_5);
				setSeekBarVisible(false);
			}

			setRepeatOneMode(MPMgr.getInstance().isRepeatOne());
		}
		
		return mMainView;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		Logger.d(logTag, " onResume()");

		MPMgr.getInstance().sendHalderMsg();
		updateCloseLayout();
		resumed = true;

        // Read again so hasPlayList and later lookups see changes made while the widget was
        // paused.
        playListId = SharedpreferenceUtils.getInstance().getLongValue("last_play_list_id");
        lastMusicId = SharedpreferenceUtils.getInstance().getLongValue("last_play_music_id");
	}

	@Override
	public void onPause() {
		super.onPause();

		Logger.d(logTag, " onPause()");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Undoes the receiver, both MPMgr listeners and the binding set up in onCreateView and
	 * onBindCompelte.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		unregisterMusicReceiver();
		MPMgr.getInstance().removeOnPlayStateChangeListener(this);
		MPMgr.getInstance().removeMusicPlayerListener(this);

		MPMgr.getInstance().unbindService(getActivity());
	}
	
	@Override
	public void onChanged(final String key, final Object data) {
		super.onChanged(key, data);
		
		// Posted to the UI thread because updateBottomMargin changes layout; only the two
		// bottom-info keys trigger it.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if("is_disable_left_bottom_info".equals(key) || "is_disable_right_bottom_info".equals(key)) {
					updateBottomMargin();
				}
			}
		});
	}	
	
	@Override
	public void onClick(View v) {
		try{
			// Every button except lyrics and playlist first needs a playlist; any exception from a
			// handler is printed and the click is dropped.
			switch (v.getId()) {
			case R.id.lyrics_btn:
				
				// Only on Android 8.0 exactly are the lyrics shown in a dialog instead of a
				// separate activity.
				if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
					LyricsDialogFragment lyricsDialogFragment = LyricsDialogFragment.getInstance(lyricsText);
					lyricsDialogFragment.show(getFragmentManager(), "Lyrics");
				}else{
					openLyrics();	
				}
				
				break;
			case R.id.suffle_btn:
				if(!hasPlayList()){
					ToastMsgUtils.showMsg(getActivity(), getString(R.string.music_play_no_album));
					return;
				}
				
				// Turning shuffle off sorts the list back into its natural order, and turning it
				// on shuffles it in place; either way the player gets the reordered list.
				// currentIndex is then found again so next and previous continue from the current
				// track.
				if(MPMgr.getInstance().isSuffle()){
					Collections.sort(musicList);
					MPMgr.getInstance().setMusicPlayList(musicList);
					setShuffleMode(false);
				}else{
					Utils.createSuffleList(musicList);
					MPMgr.getInstance().setMusicPlayList(musicList);
					setShuffleMode(true);
				}
				currentIndex = musicList.indexOf(currentMusic);
				break;
			case R.id.previous_song_btn:
				if(!hasPlayList()){
					ToastMsgUtils.showMsg(getActivity(), getString(R.string.music_play_no_album));
					return;
				}
				
				// While playing, MPMgr moves to the previous track; the shown info catches up in
				// onPlayPos once the new duration differs from the seek bar max.
				if(MPMgr.getInstance().isPlay()){
					MPMgr.getInstance().playPrevious();
					playButton.setImageResource(R.drawable.player_ic_4);
				}else{
					// When not playing, only the selection moves: the track is shown, the seek bar
					// is emptied, and play will start from it.
					int previous = previousIndex();
					currentIndex = previous;
					
					currentMusic = musicList.get(previous);
					updateMusicInfo(currentMusic);
					resetSeekBar();
					
					setPointerHidden(true);
					setSeekBarTouchEnabled(false);
				}
				
				break;
				
            case R.id.play_btn:
    			if(!hasPlayList()){
    				ToastMsgUtils.showMsg(getActivity(), getString(R.string.music_play_no_album));
    				return;
    			}
    			
            	togglePlay();
				break;
				
			case R.id.next_song_btn:
				if(!hasPlayList()){
					ToastMsgUtils.showMsg(getActivity(), getString(R.string.music_play_no_album));
					return;
				}
				
				if(MPMgr.getInstance().isPlay()){
					MPMgr.getInstance().playNext(true);
					playButton.setImageResource(R.drawable.player_ic_4);
				}else{
					int next = nextIndex();
					currentIndex = next;
					
					currentMusic = musicList.get(next);
					updateMusicInfo(currentMusic);
					resetSeekBar();
					
					setPointerHidden(true);
					setSeekBarTouchEnabled(false);
				}
				
				break;
				
			case R.id.repeat_one_btn:
				if(!hasPlayList()){
					ToastMsgUtils.showMsg(getActivity(), getString(R.string.music_play_no_album));
					return;
				}
				
				if(MPMgr.getInstance().isRepeatOne()){
					setRepeatOneMode(false);
				}else{
					setRepeatOneMode(true);
				}
				
				break;
			// Closing stops music through an action_music_close broadcast if something is playing,
			// clears both AppDataMgr widget flags, then replaces this screen with the main
			// activity.
			case R.id.close_layout:
				if(MPMgr.getInstance().isPlay()) {
					Intent intent = new Intent("action_music_close");
					getActivity().sendBroadcast(intent);
				}
				
				AppDataMgr.getInstance().setTempFirstMusicWidget(false);
				AppDataMgr.getInstance().setShowMusicWidgetWhenNotEnableAndNotPlaying(false);

				getActivity().finish();
				openMainActivity();
				break;
			case R.id.paly_list_btn:
				openPlayList();
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(logTag, "action: " + intent.getAction());
	
			// Tracks were added to or removed from a playlist: the current playlist is reloaded,
			// and an empty result stops everything.
			if(intent.getAction().equals("action_music_add_and_delete")){
				musicList = DBMgr.getInstance().getMusicListOfPlaylist(playListId);
				
				if(musicList == null || musicList.size() <= 0) {
					stopPlayback();
					return;
				}
				
				// Keeps the same track selected if it survived; otherwise the old index is kept
				// and clamped.
				int index = musicList.indexOf(currentMusic);
				if(index != -1){
					currentIndex = index;
				}

				// Clamps into range: with 3 tracks and currentIndex 5, the index becomes 2.
				if (currentIndex >= musicList.size() - 1) currentIndex = musicList.size() - 1;
				else if (currentIndex < 0) currentIndex = 0;
				currentMusic = musicList.get(currentIndex);
				updateMusicInfo(currentMusic);

				// Playback restarts on the selected track only if music was playing, and the
				// player gets the new list.
				if(MPMgr.getInstance().isPlay()){
					MPMgr.getInstance().play(currentMusic);
					MPMgr.getInstance().setMusicPlayList(musicList);
				}
			}else if(intent.getAction().equals("action_music_delete_play_list")){
				if(intent.hasExtra("play_list_id")){
					long delPlayListId = intent.getLongExtra("play_list_id", -1);
					Logger.d(logTag, "received playlist musicId: " + delPlayListId);
					
					// Only deleting the playlist in use stops playback; deleting another one is
					// ignored.
					if(delPlayListId == playListId){
						stopPlayback();
						updateMusicInfo(null);
					}
				}
			}else if("action_music_play_for_widget_update".equals(intent.getAction())){
				// Sent when playback starts elsewhere; the widget shows that track and mirrors its
				// shuffle state, which is also saved to preferences.
				MusicData musicData = intent.getParcelableExtra("playing_music_data");
				boolean isSuffle = intent.getBooleanExtra("is_suffle", false);
				if(musicData != null){
					updateMusicInfo(musicData);
					playButton.setImageResource(R.drawable.player_ic_4);

					setShuffleMode(isSuffle);
				}
			}
		}
	
		// Resets the widget to "no playlist": handler messages are cleared, the player is stopped
		// and released if playing, and the -1 sentinels make the buttons show the no-album
		// message.
		private void stopPlayback(){
			MPMgr.getInstance().removeHandlerMsg();
			
			if(MPMgr.getInstance().isPlay()){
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

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(fromUser) {
				MPMgr.getInstance().setSeekToPlayer(progress);
			}
		}
	};
	
	@Override
	public void onPlayPos(int pos) {
		// A max different from the player's duration means a new track started, or the seek bar
		// was just reset, so the max, currentMusic and info are refreshed. For example, max 0
		// after a reset and duration 200000 sets max to 200000.
		if(circularSeekBar.getMax() != MPMgr.getInstance().getDuration()){
			MusicData musicData = MPMgr.getInstance().getCurrentPlayData();
			
			circularSeekBar.setMax(MPMgr.getInstance().getDuration());
			currentMusic = musicData;
			updateMusicInfo(musicData);
		}
		
		if(!seekBarTracking){
			circularSeekBar.setProgress(pos);
		}		
		
		// Any position update means something is playing, so the pointer and touch seeking are
		// turned back on.
		setPointerHidden(false);
		setSeekBarTouchEnabled(true);
	}

	@Override
	public void onPlayStop() {
		Logger.d(logTag, "onPlayStop()");

		// After a stop the ring is emptied and the button shows play.
		resetSeekBar();
		playButton.setImageResource(R.drawable.player_ic_5);
	}

	@Override
	public void doPlay(MusicData musicData) {
		Logger.d(logTag, "doPlay()");

		currentMusic = musicData;
		// Keeps currentIndex on the track the player started, so next and previous stay in step
		// while paused.
		currentIndex = musicList.indexOf(musicData);
		
		playButton.setImageResource(R.drawable.player_ic_4);
		updateMusicInfo(musicData);
		setSeekBarVisible(true);
	}

	@Override
	public void doPause() {
		Logger.d(logTag, "doPause()");

		playButton.setImageResource(R.drawable.player_ic_5);
		setSeekBarVisible(false);
	}

	/**
	 * Runs once the player service is bound. The widget's list goes to the player first; if the
	 * player is already playing, its track and playlist id replace the widget's. Repeat and
	 * shuffle icons are synced, the music player listener is added, and the service is started.
	 */
	@Override
	public void onBindCompelte() {
		Logger.d(logTag, "onBindCompelte()");
		
		MPMgr.getInstance().setMusicPlayList(musicList);
		
		if(MPMgr.getInstance().isPlay()){
			playButton.setImageResource(R.drawable.player_ic_4);

			currentMusic = MPMgr.getInstance().getCurrentPlayData();
			playListId = MPMgr.getInstance().getPlaylistId();
			updateMusicInfo(currentMusic);
			
			setSeekBarVisible(true);
			
			if(resumed){
				MPMgr.getInstance().sendHalderMsg();
			}			
		}else{
			playButton.setImageResource(R.drawable.player_ic_5);
			setSeekBarVisible(false);
		}
		
		setRepeatOneMode(MPMgr.getInstance().isRepeatOne());
		setShuffleMode(MPMgr.getInstance().isSuffle());
		MPMgr.getInstance().addMusicPlayerListener(this);
		startMusicService();
	}
}
