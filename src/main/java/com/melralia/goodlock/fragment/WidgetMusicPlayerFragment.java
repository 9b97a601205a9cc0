/*
 * Music player fragment that shows album art, title, artist, album, a seek bar and transport
 * buttons, and drives the shared MPMgr singleton. onCreateView restores the last playlist id and
 * song id from preferences, takes the track list from MPMgr or else from the database, binds the
 * play service and registers a broadcast receiver. MPMgr callbacks (onBindCompelte, onPlayPos,
 * doPlay, doPause, onPlayStop) keep the icons, text and seek bar in step with playback. The
 * receiver reacts to library edits, playlist deletion and widget updates. Playlist choices made in
 * other activities come back through onActivityResult, and all paths share musicList,
 * currentIndex, currentMusic and playListId.
 */
package com.melralia.goodlock.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melralia.goodlock.MusicPlayListActivity;
import com.melralia.goodlock.MusicPlayListDetailActivity;
import com.melralia.goodlock.PermissionGrantInfoActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.MusicData;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.listener.MusicPlayerListener;
import com.melralia.goodlock.service.MusicPlayService;
import com.melralia.goodlock.util.AppPermission;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.MPMgr;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements three listener interfaces so one instance receives view clicks, MPMgr player
 * callbacks and play-state changes. The last two are registered in onCreateView, onBindCompelte
 * and the widget-update broadcast.
 */
public class WidgetMusicPlayerFragment extends BaseWidgetFragment 
											implements View.OnClickListener, MusicPlayerListener, MPMgr.OnPlayStateChangeListener {

	private static final String logTag = "WidgetMusicPlayerFragment";
	
	private ImageView albumImage;
	private TextView titleText;
	private TextView singerText;
	private TextView albumText;	
	private SeekBar seekBar;
	
	private ImageButton shuffleButton;
	private ImageButton repeatOneButton;
	private ImageButton previousButton;
	private ImageButton playButton;
	private ImageButton nextButton;	
	private ImageButton playListButton;
	
	/**
	 * currentIndex is meant to point at currentMusic inside musicList. It can be -1 after
	 * resetPlayer, or when indexOf in doPlay or the shuffle toggle finds no match.
	 */
	private MusicData currentMusic = null;
	private ArrayList<MusicData> musicList = new ArrayList<MusicData>();
	private int currentIndex = 0;
	
	/**
	 * -1 means no playlist is chosen. hasPlayList tests this, and every transport button except
	 * the playlist and album-image buttons shows a toast and does nothing while it holds.
	 */
	private long playListId = -1L;
	private long lastMusicId = -1L;
	
	private DisplayImageOptions imageOptions = null;
	
	/**
	 * Set in onResume and not cleared anywhere here. onBindCompelte reads it to restart MPMgr's
	 * progress messages only if the bind finishes after the fragment has resumed.
	 */
	private boolean resumed = false;	
	
	private void initViews(){
		albumImage = (ImageView)mMainView.findViewById(R.id.album_img);
		titleText = (TextView)mMainView.findViewById(R.id.song_title);
		singerText = (TextView)mMainView.findViewById(R.id.album_singer);
		albumText = (TextView)mMainView.findViewById(R.id.album_title);
		
		seekBar = (SeekBar)mMainView.findViewById(R.id.music_seek_bar);
		
		
		shuffleButton = (ImageButton)mMainView.findViewById(R.id.suffle_btn);
		repeatOneButton = (ImageButton)mMainView.findViewById(R.id.repeat_one_btn);
		previousButton = (ImageButton)mMainView.findViewById(R.id.previous_song_btn);
		playButton = (ImageButton)mMainView.findViewById(R.id.play_btn);
		nextButton = (ImageButton)mMainView.findViewById(R.id.next_song_btn);
		playListButton = (ImageButton)mMainView.findViewById(R.id.paly_list_btn);
		
		// A max of 0 gives the bar no range until onPlayPos sets it to the player's duration.
		seekBar.setMax(0);
	}
	
	private void bindListeners(){
		albumImage.setOnClickListener(this);
		shuffleButton.setOnClickListener(this);
		repeatOneButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		playListButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(seekListener);
	}
	
	/**
	 * Handles three actions in playerReceiver. It is paired with unregisterReceiver2 in onDestroy,
	 * which prints and ignores the exception thrown if the receiver is not registered.
	 */
	private void registerReceiver2(){
		IntentFilter filter = new IntentFilter("action_music_add_and_delete");
		filter.addAction("action_music_delete_play_list");
		filter.addAction("action_music_play_for_widget_update");
		getActivity().registerReceiver(playerReceiver, filter);
	}
	
	private void unregisterReceiver2(){
		try{
			getActivity().unregisterReceiver(playerReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps forward. With 5 songs and currentIndex 4, index becomes 5, which is greater than 4, so
	 * it returns 0.
	 */
	private int nextIndex(){
		int index = currentIndex;
		index ++;
		if(index > musicList.size() -1){
			index = 0;
		}
		return index;
	}
	
	/**
	 * Wraps backward. With 5 songs and currentIndex 0, index becomes -1, so it returns 4. A
	 * currentIndex of -1 left by resetPlayer also lands on the last song.
	 */
	private int previousIndex(){
		int index = currentIndex;
		index --;
		if(index < 0){
			index = musicList.size() -1;
		}
		return index;
	}
	
	/**
	 * From Marshmallow on, playback needs the storage permission. Without it, the grant screen
	 * opens with request code 1055, which onActivityResult here does not handle, so the user must
	 * tap play again. Icon player_ic_4 marks playing and player_ic_5 marks paused throughout the
	 * fragment.
	 */
	private void togglePlay(){
		if(currentMusic == null)return;
		
		if(OSVersion.isAfterMarshMallow()){
			boolean granted = AppPermission.getInstance().isGrantPermission("android:write_external_storage");
			if(!granted){
				openPermissionGrant();
				return;
			}
		}
		
		if (!MPMgr.getInstance().isPlay()) {
			MPMgr.getInstance().play(currentMusic);
			playButton.setImageResource(R.drawable.player_ic_4);
			showMusicInfo(currentMusic);
		}else{
			MPMgr.getInstance().pause();
			playButton.setImageResource(R.drawable.player_ic_5);
		}
	}
	
	private void openPermissionGrant(){
		Intent intent = new Intent(getActivity(), PermissionGrantInfoActivity.class);
		getActivity().startActivityForResult(intent, 1055);
	}
	
	/**
	 * Called at the end of onBindCompelte. Any exception from startService is printed and ignored.
	 */
	private void startPlayService(){
		try {
			Intent intent = new Intent(getActivity(), MusicPlayService.class);
			getActivity().startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void resetProgress(){
		seekBar.setMax(0);
		seekBar.setProgress(0);
	}
	
	private boolean hasPlayList(){
		if(playListId == -1)return false;
		return true;
	}
	
	/**
	 * Refuses -1 and only logs it. The detail screen gets the is_from_widget flag, and its result
	 * returns under request code 1010.
	 */
	private void openPlayListDetail(long playlistId){
		Logger.e(logTag, "playListId: " + playlistId);
		if(playlistId == -1L){
			Logger.e(logTag, "playListId error~");
			return;
		}
		
		Intent intent = new Intent(getActivity(), MusicPlayListDetailActivity.class);		
		intent.putExtra("play_list_id", playlistId);
		intent.putExtra("is_from_widget", true);
		getActivity().startActivityForResult(intent, 1010);
	}
	
	/**
	 * Forwards only drags made by the user, so the setProgress calls in onPlayPos do not seek the
	 * player again. Progress is in the same units as MPMgr's duration, because onPlayPos uses that
	 * duration as the bar's max.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(fromUser){
				MPMgr.getInstance().setSeekToPlayer(progress);
			}		
		}
	};
	
	/**
	 * The art URI is Constants.CONTENT_URI_ALBUMART with the song's albumId appended as the last
	 * path segment. imageOptions substitutes player_noimg_2 when the URI is empty or loading
	 * fails, so loadPreferences must build it first. A null argument shows the placeholder image
	 * and the no-title, no-artist and no-album strings.
	 */
	private void showMusicInfo(MusicData data){
		if(data != null){
			ImageLoader.getInstance().displayImage(
					ContentUris.withAppendedId(Constants.CONTENT_URI_ALBUMART, data.albumId).toString(), albumImage, imageOptions);
			titleText.setText(data.title);
			singerText.setText(data.artist);
			albumText.setText(data.album);
		}else{
			albumImage.setImageResource(R.drawable.player_noimg_2);
			titleText.setText(getString(R.string.music_play_no_title));
			singerText.setText(getString(R.string.music_play_no_artist));
			albumText.setText(getString(R.string.music_play_no_album));
		}
		
	}
	
	/**
	 * Updates MPMgr, the icon and the stored "is_last_play_suffle" flag. onCreateView reads that
	 * flag to decide whether to shuffle a list loaded from the database.
	 */
	private void setShuffle(boolean suffle){
		MPMgr.getInstance().setSuffle(suffle);
		if(suffle){
			shuffleButton.setImageResource(R.drawable.player_ic_1);
		}else{
			shuffleButton.setImageResource(R.drawable.player_ic_1_off);
		}
		SharedpreferenceUtils.getInstance().setValue("is_last_play_suffle", suffle);
	}
	
	/**
	 * The boolean argument is not read. The current playListId goes to the picker, and its result
	 * returns under request code 1006.
	 */
	private void openPlayListActivity(boolean forPlaylist){
		Intent intent = new Intent(getActivity(), MusicPlayListActivity.class);		
		intent.putExtra("play_list_id", playListId);
		getActivity().startActivityForResult(intent, 1006);
	}
	
	/**
	 * Unlike shuffle, the repeat-one state is not written to preferences. It is read back from
	 * MPMgr on create and on bind.
	 */
	private void setRepeatOne2(boolean repeat){
		MPMgr.getInstance().setRepeatOne(repeat);
		if(repeat){
			repeatOneButton.setImageResource(R.drawable.player_ic_8_on);
		}else{
			repeatOneButton.setImageResource(R.drawable.player_ic_8_off);
		}
	}
	
	private void showSeekBar(boolean show){
		seekBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs first in onCreateView, because the restored ids decide what onCreateView loads and
	 * showMusicInfo depends on imageOptions.
	 */
	private void loadPreferences(){
		playListId = SharedpreferenceUtils.getInstance().getLongValue("last_play_list_id");
		lastMusicId = SharedpreferenceUtils.getInstance().getLongValue("last_play_music_id");
		
		imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageForEmptyUri(R.drawable.player_noimg_2)
		.showImageOnFail(R.drawable.player_noimg_2).build();
	}
	
	private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(logTag, "action: " + intent.getAction());
			// Reloads the current playlist from the database and resets the player when the result
			// is null or empty. The song keeps its position if it is still in the list; otherwise
			// the old index is clamped. Example: 5 songs at index 4, one deleted, so indexOf gives
			// -1 and 4 ≥ 3 sets the index to 3.
			if(intent.getAction().equals("action_music_add_and_delete")){
				musicList = DBMgr.getInstance().getMusicListOfPlaylist(playListId);
				if(musicList == null || musicList.size() <= 0){
					resetPlayer();
					return;
				}
				
				int index = musicList.indexOf(currentMusic);
				if(index != -1){
					currentIndex = index;
				}
				
				if(currentIndex >= (musicList.size()-1)){
					currentIndex = musicList.size() -1;
				}
				if(currentIndex < 0){
					currentIndex = 0;
				}
				
				currentMusic = musicList.get(currentIndex);
				showMusicInfo(currentMusic);
				
				// While playing, restarts the current song and hands MPMgr the reloaded list, so
				// its next and previous use the new contents.
				if(MPMgr.getInstance().isPlay()){
					MPMgr.getInstance().play(currentMusic);
					MPMgr.getInstance().setMusicPlayList(musicList);
				}
			}else if(intent.getAction().equals("action_music_delete_play_list")){
				if(intent.hasExtra("play_list_id")){
					long playlistId = intent.getLongExtra("play_list_id", -1L);
					Logger.d(logTag, "received playlist id: " + playlistId);
					// Reacts only when the deleted playlist is the one this fragment shows.
					if(playlistId == playListId){
						resetPlayer();
						showMusicInfo(null);
					}
				}
			}else if("action_music_play_for_widget_update".equals(intent.getAction())) {
				// Registers this fragment again as MPMgr's play-state listener before updating the
				// view. The view changes only when the broadcast carries song data.
				MPMgr.getInstance().setOnPlayStateChangeListener(WidgetMusicPlayerFragment.this);
				MusicData musicData = 
						intent.getParcelableExtra("playing_music_data");
				boolean isShuffle = intent.getBooleanExtra("is_suffle", false);
				if(musicData != null) {
					showMusicInfo(musicData);
					playButton.setImageResource(R.drawable.player_ic_4);
					setShuffle(isShuffle);
				}
			}
		}
		
		// Stops and releases the player only if it is playing. Setting both currentIndex and
		// playListId to -1 makes hasPlayList false, so the buttons refuse until a new playlist is
		// picked.
		private void resetPlayer(){
			MPMgr.getInstance().removeHandlerMsg();
			if (MPMgr.getInstance().isPlay()) {
				MPMgr.getInstance().stop();
				MPMgr.getInstance().release();
			}
			showMusicInfo(null);
			resetProgress();
			playButton.setImageResource(R.drawable.player_ic_5);
			currentMusic = null;
			musicList.clear();
			currentIndex = -1;
			playListId = -1;
		}
	};
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(logTag, "onCreateView()");		
		// Views are inflated, found and wired before anything calls showMusicInfo, which writes to
		// them. The receiver registered here is unregistered in onDestroy, not onDestroyView.
		mMainView = inflater.inflate(R.layout.gl_widget_music_player_fragment, container, false);	
		loadPreferences();	
		initViews();
		bindListeners();
		registerReceiver2();
		
		MPMgr.getInstance().bindService(getActivity());
		MPMgr.getInstance().setOnPlayStateChangeListener(this);
		if(playListId == -1){
			showMusicInfo(null);
		}else{		
			boolean lastIsSuffle = SharedpreferenceUtils.getInstance().getBooleanValue("is_last_play_suffle");
			// MPMgr's own list is used first, so its order stays as it is. Only a list freshly
			// loaded from the database is shuffled according to the saved flag.
			musicList = MPMgr.getInstance().getMusicDataList();
			if(Utils.isEmpty(musicList)){
				musicList = DBMgr.getInstance().getMusicListOfPlaylist(playListId);
				if(lastIsSuffle){
					Utils.createSuffleList(musicList);
				}
			}
			
			if(musicList != null && musicList.size() > 0){
				if(lastMusicId == -1){
					currentIndex = 0;
				}else{
					// Passes a probe with only the id set to indexOf. If no element equals it, the
					// index falls back to 0, the first song.
					MusicData data = new MusicData();
					data.id = lastMusicId;
					currentIndex = musicList.indexOf(data);
					if(currentIndex == -1){
						currentIndex = 0;
					}
				}
				
				currentMusic = musicList.get(currentIndex);
				showMusicInfo(currentMusic);
			}
		}
		
		Logger.d(logTag, "isBound: " + MPMgr.getInstance().isBound());
		
		// When already bound, a playing MPMgr overrides the restored song with the one actually
		// playing.
		if(MPMgr.getInstance().isBound()){
			if (MPMgr.getInstance().isPlay()) {
				playButton.setImageResource(R.drawable.player_ic_4);
				currentMusic = MPMgr.getInstance().getCurrentPlayData();
				showMusicInfo(currentMusic);
				showSeekBar(true);
			}else{			
				playButton.setImageResource(R.drawable.player_ic_5);
				showSeekBar(false);
			}
	
			setRepeatOne2(MPMgr.getInstance().isRepeatOne());
		}
		
		return mMainView;
	}
	
	/**
	 * sendHalderMsg here is paired with removeHandlerMsg in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Logger.d(logTag, " onResume()");
		MPMgr.getInstance().sendHalderMsg();
		resumed = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
    	Logger.d(logTag, " onPause()");
    	MPMgr.getInstance().removeHandlerMsg();
	}
	
	/**
	 * Unbinds from MPMgr and unregisters the receiver only when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MPMgr.getInstance().unbindService(getActivity());
		unregisterReceiver2();		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the playlist picker (1006) and the detail screen (1010) return the same extras: the
		// playlist id, the list, the selected position and the shuffle flag.
		if((requestCode == 1006 || requestCode == 1010) && resultCode == Activity.RESULT_OK){
			if(data != null){
				playListId = data.getLongExtra("play_list_id", -1L);
				musicList = data.getParcelableArrayListExtra("play_list_datas");
				currentIndex = data.getIntExtra("selected_position", 0);
				boolean isSuffle = data.getBooleanExtra("is_suffle", false);
				
				currentMusic = musicList.get(currentIndex);
				
				if(currentMusic != null){
					showMusicInfo(currentMusic);
					playButton.setImageResource(R.drawable.player_ic_4);
					// MPMgr receives the playlist id and list before play starts, so its next and
					// previous work on the new list. Only the playlist id is saved here, not the
					// song id.
					MPMgr.getInstance().setPlayListId(playListId);
					MPMgr.getInstance().setMusicPlayList(musicList);
					
					MPMgr.getInstance().setPlayAll(true);
					MPMgr.getInstance().play(currentMusic);
					setShuffle(isSuffle);
					
					SharedpreferenceUtils.getInstance().setValue("last_play_list_id", playListId);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every branch runs inside this try, so an exception such as an index error on an empty
		// list is printed and the click is dropped.
		try {
			switch (v.getId()) {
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
				// While playing, MPMgr advances on its own and reports back through doPlay. While
				// stopped, only the local index and display move and nothing plays.
				if(MPMgr.getInstance().isPlay()){
					MPMgr.getInstance().playNext(true);
					playButton.setImageResource(R.drawable.player_ic_4);
				}else{
					currentIndex = nextIndex();
					currentMusic = musicList.get(currentIndex);
					showMusicInfo(currentMusic);
				}
				
				break;
			case R.id.previous_song_btn:
				if(!hasPlayList()){
					ToastMsgUtils.showMsg(getActivity(), getString(R.string.music_play_no_album));
					return;
				}
				if(MPMgr.getInstance().isPlay()){
					MPMgr.getInstance().playPrevious();
					playButton.setImageResource(R.drawable.player_ic_4);
				}else{
					currentIndex = previousIndex();
					currentMusic = musicList.get(currentIndex);
					showMusicInfo(currentMusic);
				}
				
				break;
			case R.id.suffle_btn:
				if(!hasPlayList()){
					ToastMsgUtils.showMsg(getActivity(), getString(R.string.music_play_no_album));
					return;
				}
				// Turning shuffle off sorts musicList in place by MusicData's natural order;
				// turning it on shuffles it in place. MPMgr gets the same list object. The index
				// is then looked up again so that next and previous continue from the current
				// song.
				if(MPMgr.getInstance().isSuffle()){
					Collections.sort(musicList);
					MPMgr.getInstance().setMusicPlayList(musicList);
					setShuffle(false);
				}else{
					Utils.createSuffleList(musicList);
					MPMgr.getInstance().setMusicPlayList(musicList);
					setShuffle(true);
				}
				currentIndex = musicList.indexOf(currentMusic);
				break;
			case R.id.repeat_one_btn:
				if(!hasPlayList()){
					ToastMsgUtils.showMsg(getActivity(), getString(R.string.music_play_no_album));
					return;
				}
				if(MPMgr.getInstance().isRepeatOne()){
					setRepeatOne2(false);
				}else{
					setRepeatOne2(true);
				}
				
				break;
			// This is the one transport button that works without a playlist.
			case R.id.paly_list_btn:
				openPlayListActivity(false);
				break;
			case R.id.album_img:
				// With no current song, the album image opens the play list picker instead
				if(currentMusic == null){
					openPlayListActivity(false);
					return;
				}
				openPlayListDetail(playListId);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBindCompelte() {
		Logger.d(logTag, "onBindCompelte()");
		// Gives MPMgr the fragment's list before anything else. When playing, it adopts the
		// service's song and playlist id.
		MPMgr.getInstance().setMusicPlayList(musicList);
		if (MPMgr.getInstance().isPlay()) {
			playButton.setImageResource(R.drawable.player_ic_4);
			currentMusic = MPMgr.getInstance().getCurrentPlayData();
			playListId = MPMgr.getInstance().getPlaylistId();
			showMusicInfo(currentMusic);
			showSeekBar(true);
			
			if(resumed){
				MPMgr.getInstance().sendHalderMsg();
			}
		}else{			
			playButton.setImageResource(R.drawable.player_ic_5);
			showSeekBar(false);
		}

		setRepeatOne2(MPMgr.getInstance().isRepeatOne());
		setShuffle(MPMgr.getInstance().isSuffle());
		
		// Registers for the progress and play callbacks below, then makes sure the play service is
		// started.
		MPMgr.getInstance().setMusicPlayerListener(this);
		
		startPlayService();
	}

	@Override
	public void onPlayPos(int position) {
		// A change in duration is taken to mean a new track. After resetProgress the max is 0, so
		// the first position report sets max to the duration and refreshes the song info before
		// setting progress.
		if(seekBar.getMax() != MPMgr.getInstance().getDuration()){
			MusicData data = MPMgr.getInstance().getCurrentPlayData();
			seekBar.setMax(MPMgr.getInstance().getDuration());
			currentMusic = data;
			showMusicInfo(currentMusic);
		}
		seekBar.setProgress(position);
	}
	
	@Override
	public void doPause() {
		Logger.d(logTag, "doPause()");	
		playButton.setImageResource(R.drawable.player_ic_5);
		showSeekBar(false);
	}

	@Override
	public void doPlay(MusicData music) {
		Logger.d(logTag, "doPlay()");
		currentMusic = music;
		// This can leave currentIndex at -1 when the song MPMgr plays is not in musicList.
		currentIndex = musicList.indexOf(currentMusic);
		playButton.setImageResource(R.drawable.player_ic_4);
		showMusicInfo(music);
		showSeekBar(true);
	}

	@Override
	public void onPlayStop() {
		Logger.d(logTag, "onPlayStop()");
		// Clears progress and the icon but keeps currentMusic, so pressing play starts the same
		// song again.
		resetProgress();
		playButton.setImageResource(R.drawable.player_ic_5);
	}	
}
