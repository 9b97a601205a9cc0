/*
 * Shows one playlist's songs, read from the database on a background task, under a header with the
 * playlist's title and cover image and a button bar that follows the list as it scrolls. Tapping a
 * song, Play All or Shuffle passes the song list to MPMgr as the play queue, broadcasts the chosen
 * song to widgets, then returns a result or jumps to the widget host screen. Adding, deleting,
 * renaming and picking or cropping a cover each open another screen for a result. The add, delete
 * and rename results set change flags that back and close report to the caller as RESULT_OK. A
 * cover change picks an image, backs up the existing cover file under a _temp suffix and crops
 * into playlist_<id>.jpg, then deletes or restores the backup depending on the crop result. A DB
 * listener and a broadcast receiver keep the list and the highlighted current song in sync while
 * the screen is open.
 */
package com.melralia.goodlock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.melralia.goodlock.adpater.MusicAdapter;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.data.GlideSignatureData;
import com.melralia.goodlock.data.MusicData;
import com.melralia.goodlock.data.PlayListData;
import com.melralia.goodlock.db.BaseDBConnector;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.LyricsDialogFragment;
import com.melralia.goodlock.fragment.widget.WidgetMusicPlayerFragment;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.AppPermission;
import com.melralia.goodlock.util.BitmapUtils;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.ImageFromGalleryUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.LyricsHelper;
import com.melralia.goodlock.util.MPMgr;
import com.melralia.goodlock.util.OSVersion;
import com.melralia.goodlock.util.SharedpreferenceUtils;
import com.melralia.goodlock.util.ToastMsgUtils;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ListFooterTerm;
import com.melralia.goodlock.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click, item-click and scroll listeners itself, so every button is handled by one
 * onClick switch on the view id.
 */
public class MusicPlayListDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
	private static final String TAG = "MusicPlayListDetailActivity";
	private RelativeLayout mHeaderLayout;
	private LinearLayout mControllerLayout;
	private ImageView mAlbumImage;
	private TextView mTitleText;
	private ImageButton mAddButton, mOrderButton, mDeleteButton, mShuffleButton, mAllPlayButton;
	private ListView mPlayListView;
	private LinearLayout mEmptyLayout;

	private MusicAdapter mAdapter;
	/**
	 * Replaced as a whole by each background load. The same object is handed to the adapter and to
	 * MPMgr as the play queue.
	 */
	private ArrayList<MusicData> mMusicList = new ArrayList<MusicData>();

	private LoadingDialog mLoadingDialog;

	private int mImageSize;

	/**
	 * Image URI given to the crop app. It is kept in the saved state so it survives recreation
	 * while another app is in front.
	 */
	private Uri mImageUri;

	/**
	 * Recycled, cleared and set to null in recycleAlbumBitmaps when the screen is destroyed.
	 */
	private ArrayList<Bitmap> mAlbumBitmaps = new ArrayList<Bitmap>();

	/**
	 * -1 means the intent carried no playlist id. The open* helpers refuse to start with this
	 * value.
	 */
	private long mPlayListId = -1;

	private PlayListLoadTask mPlayListLoadTask;
	private PlayListData mPlayListData = null;
	private MusicData mCurrentMusic = null;


	/**
	 * The three change flags are set only by onActivityResult. If any is true, back and close
	 * finish with RESULT_OK.
	 */
	private boolean mIsListChanged = false;
	private boolean mIsDeleteChanged = false;
	private boolean mIsTitleChanged = false;

	private boolean mIsFromNotification = false;
	private boolean mIsFromWidget = false;
	private boolean mIsFromLockscreen = false;
	/**
	 * Set once the permission info screen returns, so onResume does not open it again on every
	 * resume.
	 */
	private boolean mPermissionRequested = false;
	/**
	 * Copy of the songs from a DB Add notification, recorded only while the current list is
	 * non-empty. It is passed to the adapter the next time setupAdapter runs.
	 */
	private ArrayList<MusicData> mAddedMusicList;

	private View mPlaceHolderView;

	/**
	 * mAlbumFile is the crop output path. mTempAlbumFile is the earlier cover moved aside to
	 * <path>_temp until the crop result decides whether it is kept.
	 */
	private File mAlbumFile = null;
	private File mTempAlbumFile = null;

	protected boolean mIsMore = false;

	private ListFooterTerm mFooterTerm;

	/**
	 * Both ad flags feed GLUtils.getFooterHeight along with mIsMore.
	 */
	protected boolean mIsEnableAd = false;
	protected boolean mIsCompleteFirstLoadAd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.updateStatusBarColor(this, R.color.music_play_list_header_color);
		setContentView(R.layout.activity_music_play_list_detail);

		// initValue must run first because loadPlayList reads mPlayListId. initView must come
		// before initListener and loadPlayList, since both use its views and the footer it
		// creates.
		initValue();
		initView();
		initListener();
		loadPlayList();

		Logger.d(TAG, "mIsFromNotification: " + mIsFromNotification);
		// The service is bound only for notification or lock screen entry. onDestroy unbinds under
		// the same condition.
		if (mIsFromNotification || mIsFromLockscreen) MPMgr.getInstance().bindService(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onPostExecute from running against views of a destroyed activity.
		if (mPlayListLoadTask != null) mPlayListLoadTask.cancel(true);
		recycleAlbumBitmaps();
		if (mIsFromNotification || mIsFromLockscreen) MPMgr.getInstance().unbindService(this);
		if (mLoadingDialog != null) mLoadingDialog.dismiss();
		if (mFooterTerm != null) mFooterTerm.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Widget entry opens the playlist list screen instead and does not finish this activity.
		if (mIsFromWidget) {
			openMusicPlayListActivity();
		} else if (mIsListChanged || mIsTitleChanged || mIsDeleteChanged) {
			setResult(RESULT_OK);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public <T extends BaseData> void onChanged(BaseDBConnector.NotifyType type, ArrayList<T> list) {
		super.onChanged(type, list);

		for (T data : list) {
			if (data instanceof MusicData) {
				if (type == BaseDBConnector.NotifyType.Update) {
					if (!Utils.isEmpty(mMusicList)) mMusicList.clear();

					mMusicList.addAll((ArrayList) list);
					mAdapter.notifyDataSetChanged();

					// The player queue is refreshed only when this playlist is playing and not
					// shuffled, so a shuffled order in the player is left alone.
					if (MPMgr.getInstance().getPlaylistId() == mPlayListId && MPMgr.getInstance().isPlay() && !MPMgr.getInstance().isSuffle()) {
						MPMgr.getInstance().setMusicPlayList(mMusicList);
					}
				} else if (type == BaseDBConnector.NotifyType.Add) {
					if (!Utils.isEmpty(mMusicList)) {
						mAddedMusicList = (ArrayList<MusicData>) list.clone();
					}
				}

				break;
			}
		}
	}

	/**
	 * The footer starts with its bottom layout, more button and ad all hidden.
	 * showAdAfterCheckListCount turns the ad on after a load with enough songs.
	 */
	private View createFooterView() {
		mFooterTerm = new ListFooterTerm(this);
		mFooterTerm.showBottomLayout(false);
		mFooterTerm.showMoreSeeBtn(false);
		mFooterTerm.showAd(false);

		showMoreSeeBtn();

		mFooterTerm.setOnClickMoreSeeListener(new ListFooterTerm.OnClickMoreSeeListener() {
			@Override
			public void onClickMoreSee() {
				//재생목록 상세에서는 새로고침 버튼 없음
			}

			@Override
			public void onLoadedFirstAd() {
				// When the first ad arrives, the footer height is recomputed and the list redrawn
				// so the taller footer is laid out.
				mIsCompleteFirstLoadAd = true;

				mFooterTerm.setHeight(GLUtils.getFooterHeight(mIsMore,mIsEnableAd,mIsCompleteFirstLoadAd));
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
			}
		});

		return mFooterTerm;
	}

	private View createHeaderView() {
		View headerView = LayoutInflater.from(this).inflate(R.layout.music_play_list_detail_header, null);
		// The place_hold view marks where the button bar belongs inside the header.
		// updateHeaderPosition positions the bar from its top.
		mPlaceHolderView = headerView.findViewById(R.id.place_hold);
		return headerView;
	}

	@Override
	protected void initView() {
		super.initView();
		mHeaderLayout = (RelativeLayout) findViewById(R.id.header_layout);
		mControllerLayout = (LinearLayout) findViewById(R.id.controller_layout);
		mAlbumImage = (ImageView) findViewById(R.id.palylist_img);
		mTitleText = (TextView) findViewById(R.id.music_play_list_title_txt);
		mAddButton = (ImageButton) findViewById(R.id.add_btn);
		mOrderButton = (ImageButton) findViewById(R.id.order_btn);
		mDeleteButton = (ImageButton) findViewById(R.id.delete_btn);
		mShuffleButton = (ImageButton) findViewById(R.id.suffle_btn);
		mAllPlayButton = (ImageButton) findViewById(R.id.allplay_btn);

		mPlayListView = (ListView) findViewById(R.id.play_list);
		// Header and footer are added here, before setupAdapter sets the adapter. The one header
		// shifts row positions, which onItemClick corrects with getHeaderViewsCount.
		mPlayListView.addHeaderView(createHeaderView());
		mPlayListView.addFooterView(createFooterView());
		mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
	}

	private void initValue() {
		Intent intent = getIntent();
		mPlayListId = intent.getLongExtra("play_list_id", -1);
		mIsFromNotification = intent.getBooleanExtra("is_from_notification", false);
		mIsFromWidget = intent.getBooleanExtra("is_from_widget", false);
		mIsFromLockscreen = intent.getBooleanExtra("is_from_lockscreen", false);
		mImageSize = getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
	}

	private void initListener() {
		// 헤더 영역 클릭은 처리하지 않는다.
		mHeaderLayout.setOnClickListener(null);

		mTitleText.setOnClickListener(this);
		findViewById(R.id.music_play_list_title_edit_btn).setOnClickListener(this);
		mAlbumImage.setOnClickListener(this);
		findViewById(R.id.close_layout).setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		mOrderButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
		mShuffleButton.setOnClickListener(this);
		mAllPlayButton.setOnClickListener(this);
		mPlayListView.setOnItemClickListener(this);
		mPlayListView.setOnScrollListener(this);
		findViewById(R.id.empty_layout).setOnClickListener(this);

		// A one-shot layout listener places the header once the list first has real positions,
		// then removes itself so it does not run on every layout pass.
		mPlayListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {

				updateHeaderPosition();

				mPlayListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

	}

	private void loadPlayList() {
		mPlayListLoadTask = new PlayListLoadTask();
		mPlayListLoadTask.execute();
	}

	/**
	 * onPreExecute runs on the UI thread, doInBackground reads the database, and onPostExecute
	 * builds the UI. The task is run again after add and delete results, and each run makes a new
	 * dialog and a new adapter.
	 */
	class PlayListLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// MPMgr is initialised on the UI thread before the worker asks it for the current
			// song.
			MPMgr.getInstance().init();
			mLoadingDialog = new LoadingDialog(MusicPlayListDetailActivity.this);
			mLoadingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// These fields are written on the worker thread and read in onPostExecute, which runs
			// after doInBackground returns.
			mPlayListData = DBMgr.getInstance().getPlaylistData(mPlayListId);

			mMusicList = DBMgr.getInstance().getMusicListOfPlaylist(mPlayListId);
			mCurrentMusic = MPMgr.getInstance().getCurrentPlayData();

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			// Any exception while building the UI is printed and swallowed. Steps after the
			// failing one are skipped, including dismissing the dialog.
			try {
				loadAlbumImage();
				setupAdapter();
				updateButtonsState();

				showAdAfterCheckListCount();

				// This screen never offers the more button: mIsMore is reset after every load, and
				// onClickMoreSee does nothing.
				mIsMore = false;
				showMoreSeeBtn();

				mLoadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void updateButtonsState() {
			// Delete, sort, shuffle and play all are disabled for a null or empty list. The add
			// button is not touched, so an empty playlist can still be filled.
			if (mMusicList == null || mMusicList.size() == 0) {
				setButtonsEnabled(false);
			}
			else {
				setButtonsEnabled(true);
			}

		}

		private void setButtonsEnabled(boolean isEnable) {
			mDeleteButton.setEnabled(isEnable);
			mOrderButton.setEnabled(isEnable);
			mShuffleButton.setEnabled(isEnable);
			mAllPlayButton.setEnabled(isEnable);
			// Alpha 255 draws the icons opaque, and 80 dims the disabled ones.
			if (isEnable) {
				mDeleteButton.setImageAlpha(255);
				mOrderButton.setImageAlpha(255);
				mShuffleButton.setImageAlpha(255);
				mAllPlayButton.setImageAlpha(255);
			} else {
				mDeleteButton.setImageAlpha(80);
				mOrderButton.setImageAlpha(80);
				mShuffleButton.setImageAlpha(80);
				mAllPlayButton.setImageAlpha(80);
			}
		}

		/**
		 * Queries every audio row in MediaStore and only logs its fields. It returns nothing,
		 * changes no state, and closes the cursor in finally.
		 */
		public void getMusicList(){
			Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String[] musicProjection = {"DISTINCT " + MediaStore.Audio.Media._ID
					, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM
					, MediaStore.Audio.Media.DISPLAY_NAME
					, MediaStore.Audio.Media.DATA
					, MediaStore.Audio.Media.SIZE
			};

			Cursor cursor = getContentResolver().query(musicUri, musicProjection, null, null, null);

			try {

				if (cursor.moveToFirst()) {
					Logger.d("kht", "artist: " + cursor.getCount());

					do {
						//여러가지 다양한 정보를 가져올수 있다.
						long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
						long album_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
						String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
						String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
						String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
						String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

						Logger.d(TAG, "+++++++++++++++++++++++++");
						Logger.d(TAG, "music info id: " + id);
						Logger.d(TAG, "music info albumId: " + album_id);
						Logger.d(TAG, "music info artist: " + artist);
						Logger.d(TAG, "music info title: " + title);
						Logger.d(TAG, "music info album: " + album);
						Logger.d(TAG, "music info displayName: " + displayName);
						Logger.d(TAG, "music info path: " + path);

					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Returns null when storage is not mounted or creating the file throws. Otherwise it creates
	 * an empty file if needed, so id 12 gives <app Pictures dir>/playlist_12.jpg, the same path
	 * loadAlbumImage reads for album id -2.
	 */
	private File createAlbumFile(long id) {
		File file = null;
		if (Utils.isSdcardMounted()) {
			File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (!dir.exists()) dir.mkdirs();

			try {
				String filePath = dir.getAbsolutePath() + File.separator + "playlist_" + id + ".jpg";
				file = new File(filePath);
				if (!file.exists()) file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
				file = null;
			}
		}

		return file;
	}

	/**
	 * Returns the index in mMusicList of the first entry whose path is non-empty and exists on
	 * disk, or -1 if there is none. For example [missing file, existing file] gives 1.
	 */
	private int findFirstPlayablePosition() {
		int position = 0;
		for (MusicData musicData : mMusicList) {

			if (TextUtils.isEmpty(musicData.path) || !new File(musicData.path).exists()) {
				position++;
				continue;
			}

			return position;
		}

		return -1;
	}

	/**
	 * Hands the whole list to MPMgr as the queue with play-all on, and starts the song at
	 * position. isSuffle is used only in the widget broadcast. An entry with a null or empty path
	 * ends the screen without playing.
	 */
	private void playMusic(int position, boolean isSuffle) {
		MusicData data = (MusicData) mAdapter.getItem(position);
		if (data != null && data.path != null && !data.path.isEmpty()) {
			MPMgr.getInstance().setPlayListId(mPlayListId);
			MPMgr.getInstance().setMusicPlayList(mMusicList);
			MPMgr.getInstance().setPlayAll(true);
			MPMgr.getInstance().play(data);
			// Remembers this playlist under last_play_list_id in the shared preferences.
			SharedpreferenceUtils.getInstance().setValue("last_play_list_id", mPlayListId);

			Intent intent = new Intent("action_music_play_for_widget_update");
			intent.putExtra("playing_music_data", data);
			intent.putExtra("is_suffle", isSuffle);
			sendBroadcast(intent);

			// Notification entry returns result code 1010 with the broadcast intent and finishes.
			// Every other entry opens the widget host screen.
			if (getIntent().getBooleanExtra("is_from_notification", false)) {
				setResult(1010, intent);
				finish();
			} else {
				openWidgetActivity();
			}
		} else {
			Logger.d(TAG, "selected data error~");
			finish();
		}
	}

	/**
	 * Runs on every load and replaces any previous adapter. It marks the current song and any
	 * songs recorded by the last Add notification.
	 */
	private void setupAdapter() {
		mAdapter = new MusicAdapter(this, mMusicList);
		mAdapter.setCurMusicData(MPMgr.getInstance().getCurrentPlayData());
		mAdapter.setAddedMusicDataList(mAddedMusicList);

		mAdapter.setOnMusicListListener(new MusicAdapter.OnMusicListListener() {
			@Override
			public void onClickAlbumLyrics(String lyrics) {

				if (TextUtils.isEmpty(lyrics)) {
					ToastMsgUtils.showCustom(getBaseContext(), R.string.no_lyrics_msg);
					return;
				}

				// Lyrics open as a dialog only on API level 26 exactly, and as a separate activity
				// on every other level.
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
					LyricsDialogFragment f = LyricsDialogFragment.getInstance(lyrics);
					f.show(getSupportFragmentManager(), "Lyrics");
				} else {
					openLyricsActivity(lyrics);
				}

			}
		});

		// The empty layout the list shows when there are no songs is clickable and opens the add
		// screen through onClick.
		mPlayListView.setEmptyView(mEmptyLayout);
		mAdapter.setShowLyricsIcon(true);
		mPlayListView.setAdapter(mAdapter);

		// The button bar gets its 88dp height only when there are songs. Otherwise it keeps the
		// height from the layout.
		if (mMusicList != null && mMusicList.size() != 0) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dimen_88dp));
			mControllerLayout.setLayoutParams(params);
		}
	}

	/**
	 * The playlist's album id picks the cover source. -2 loads the cropped local file, -1 and 0
	 * show two different default drawables, and any other value loads that album's art through its
	 * content URI.
	 */
	private void loadAlbumImage() {

		mTitleText.setText(mPlayListData.getTitle());
		if (mPlayListData.getAlbumId() == -2L) {
			String filePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator
					+ "playlist_" + mPlayListId + ".jpg";

			// The stored signature becomes part of Glide's cache key. GLUtils.addOrUpdateSignature
			// changes it after a crop, so the same file path is not served from the old cache
			// entry.
			GlideSignatureData glideSignatureData =
					DBMgr.getInstance().getDBConnector().getGlideSignatureDBConnector().getItem("playlist", mPlayListData.getId());

			RequestBuilder gBuilder = Glide.with(mAlbumImage).load(new File(filePath))
					.placeholder(R.drawable.player_playlist_default)
					.error(R.drawable.player_playlist_default);
			if (glideSignatureData != null) {
				gBuilder.signature(new ObjectKey(glideSignatureData.getValue()));
			}

			gBuilder.into(mAlbumImage);

		} else if (mPlayListData.getAlbumId() == -1L) {
			mAlbumImage.setImageResource(R.drawable.player_playlist_default);
		} else if (mPlayListData.getAlbumId() == 0L) {
			mAlbumImage.setImageResource(R.drawable.player_playlist_default_of_detail);
		} else {
			RequestBuilder builder = Glide.with(mAlbumImage).load(ContentUris.withAppendedId(Constants.CONTENT_URI_ALBUMART, mPlayListData.getAlbumId()))
					.placeholder(R.drawable.player_playlist_default_2)
					.error(R.drawable.player_playlist_default_2);

			builder.listener(new RequestListener<Drawable>() {

				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

					// On failure, album id 0 is written to both the database and the model, so
					// later loads show the default image and do not request the art again.
					mAlbumImage.setImageResource(R.drawable.player_playlist_default_of_detail);
					boolean result = DBMgr.getInstance().updateAlbumIdOfPlayList(mPlayListId, 0L);
					Logger.d(TAG, "result id: " + result);
					mPlayListData.setAlbumId(0L);

					// Returning false lets Glide go on with its normal failure handling on the
					// target.
					return false;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

					return false;
				}
			});

			builder.into(mAlbumImage);
		}
	}

	private void pickAlbumImage() {
		// Only API 23 to 32 check the write storage grant before picking. Without it, the info
		// screen opens instead (request 1055). API 33 and later pick directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && OSVersion.isAfterMarshMallow()) {
			AppPermission.getInstance().loadPermission(this);
			if (!AppPermission.getInstance().isGrantPermission("android:write_external_storage")) {
				requestStoragePermission();
				return;
			}
		}

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("vnd.android.cursor.dir/image");
		// The result arrives as request 1071 in onActivityResult.
		startActivityForResult(intent, 1071);
	}

	private void requestStoragePermission() {
		Intent intent = new Intent(this, PermissionGrantInfoActivity.class);
		startActivityForResult(intent, 1055);
	}

	/**
	 * Normalises the source URI through ImageFromGalleryUtils. The crop app must accept read and
	 * write grants on the source and write its result through a FileProvider URI for file. The
	 * result arrives as request 1003.
	 */
	private void cropAlbumImage(Uri uri, File file) {
		uri = ImageFromGalleryUtils.getProperUri(this, uri);

		if (uri == null) {
			ToastMsgUtils.showCustom(this, R.string.other_image_app_use_info_txt);
			return;
		}

		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(uri, "image/*");
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);
			// Only the first activity that resolves the crop intent is used. If none resolves, a
			// toast is shown and nothing starts.
			if (list.size() > 0) {
				String cropPkg = list.get(0).activityInfo.packageName;

				grantUriPermission(cropPkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				cropIntent.putExtra("crop", "true");
				cropIntent.putExtra("scale", "true");
				// Equal aspect values, both 123dp in pixels, ask for a square crop.
				cropIntent.putExtra("aspectX", getResources().getDimensionPixelSize(R.dimen.dimen_123dp));
				cropIntent.putExtra("aspectY", getResources().getDimensionPixelSize(R.dimen.dimen_123dp));

				// With return-data false, the cropped image goes to the EXTRA_OUTPUT file and is
				// not sent back inside the result intent.
				cropIntent.putExtra("return-data", false);
				cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

				cropIntent.putExtra("noFaceDetection", true);

				// The authority string has to match the FileProvider declared for the app, or
				// getUriForFile throws.
				Uri fileUri = FileProvider.getUriForFile(this, "com.melralia.goodlock.provider", file);
				cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

				// 첫 번째 크롭 앱을 직접 지정해서 실행한다.
				Intent targetIntent = new Intent(cropIntent);
				ResolveInfo oneRes = list.get(0);
				targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				targetIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				grantUriPermission(oneRes.activityInfo.packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				targetIntent.setComponent(new ComponentName(oneRes.activityInfo.packageName, oneRes.activityInfo.name));
				startActivityForResult(targetIntent, 1003);
			} else {
				Logger.e(TAG, "Can not crop.");
				ToastMsgUtils.showCustom(this, R.string.other_image_app_use_info_txt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.d(TAG, "kht onSaveInstanceState()");
		if (mImageUri != null) outState.putString("image_uri", mImageUri.toString());
		if (mTempAlbumFile != null)
			outState.putString("pre_album_file_path", mTempAlbumFile.getAbsolutePath());
		if (mAlbumFile != null)
			outState.putString("album_file_path", mAlbumFile.getAbsolutePath());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.d(TAG, "kht onRestoreInstanceState()");
		if (savedInstanceState != null) {
			String imageUri = savedInstanceState.getString("image_uri");
			if (!TextUtils.isEmpty(imageUri)) mImageUri = Uri.parse(imageUri);
			String preAlbumFilePath = savedInstanceState.getString("pre_album_file_path");
			if (!TextUtils.isEmpty(preAlbumFilePath))
				mTempAlbumFile = new File(preAlbumFilePath);
			String albumFilePath = savedInstanceState.getString("album_file_path");
			if (!TextUtils.isEmpty(albumFilePath))
				mAlbumFile = new File(albumFilePath);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.d(TAG, "kht onActivityResult() " + requestCode);

		if (requestCode == 1008) {
			if (resultCode == RESULT_OK) {
				loadPlayList();
				mIsListChanged = true;
			}
		} else if (requestCode == 1011) {
			if (resultCode == RESULT_OK) {
				mIsDeleteChanged = true;
				loadPlayList();
			}
		} else if (requestCode == 1009) {
			if (resultCode == RESULT_OK) {
				// A rename only re-reads the playlist row and its title. The song list is not
				// reloaded.
				mPlayListData = DBMgr.getInstance().getPlaylistData(mPlayListId);
				mTitleText.setText(mPlayListData.getTitle());
				mIsTitleChanged = true;
			}
		} else if (requestCode == 1071) {
			if (resultCode == RESULT_OK) {
				mAlbumFile = createAlbumFile(mPlayListId);
				// On API 29 and later, the picked image is decoded and saved to music_play_img.jpg
				// in the cache dir, and that file is shared through FileProvider for cropping.
				// Older levels pass the picked URI directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					Bitmap bitmap = BitmapUtils.getBitmapFromUri(this, data.getData());
					File scaleImgFile = new File(getCacheDir() + "/music_play_img.jpg");
					boolean result = BitmapUtils.saveBitmapInFile(bitmap, scaleImgFile);
					Logger.d(TAG, "Is save pick image file? " + result);

					if (result) {
						mImageUri = FileProvider.getUriForFile(this, "com.melralia.goodlock.provider", scaleImgFile);
						cropAlbumImage(mImageUri, mAlbumFile);
					}
				} else {
					mImageUri = data.getData();
					cropAlbumImage(mImageUri, mAlbumFile);
				}

				// The crop app has only been launched at this point. The existing cover, which
				// createAlbumFile makes sure exists, is renamed aside, for example playlist_12.jpg
				// to playlist_12.jpg_temp, before the crop writes to the original path.
				mTempAlbumFile = mAlbumFile;
				//이전 이미지 백업용.
				if (mTempAlbumFile != null && mTempAlbumFile.exists()) {
					File backup = new File(mTempAlbumFile.getAbsolutePath() + "_temp");
					mTempAlbumFile.renameTo(backup);
					mTempAlbumFile = new File(backup.getAbsolutePath());
				} else {
					mTempAlbumFile = null;
				}
			}
		} else if (requestCode == 1003) {
			if (resultCode == RESULT_OK) {

				//성공적으로 이미지를 등록하였기 때문에 저장했었던 이전 이미지를 삭제해준다.
				if (mTempAlbumFile != null && mTempAlbumFile.exists()) {
					mTempAlbumFile.delete();
				}

				if (mAlbumFile != null && mAlbumFile.exists()) {
					// Album id -2 plus a new Glide signature makes loadAlbumImage read the new
					// file and not the cached old one.
					DBMgr.getInstance().updateAlbumIdOfPlayList(mPlayListId, -2L);
					GLUtils.addOrUpdateSignature("playlist", mPlayListId);
					mPlayListData.setAlbumId(-2L);
					loadAlbumImage();
				}
				
			} else {
				Logger.d(TAG, "Album image no change~");
				//백업했던 이전 이미지가 있다면 다시 원상복구
				if (mTempAlbumFile != null && mTempAlbumFile.exists()) {
					String backUpPath = mTempAlbumFile.getAbsolutePath();
					// Dropping _temp moves the backup back, for example playlist_12.jpg_temp to
					// playlist_12.jpg.
					String orgPath = backUpPath.replace("_temp", "");
					File org = new File(orgPath);
					mTempAlbumFile.renameTo(org);
				}
			}
		} else if (requestCode == 1055) {
			// Set whatever the result, so onResume does not ask again. RESULT_OK opens this app's
			// system settings page.
			mPermissionRequested = true;
			if (resultCode == RESULT_OK) {

				Utils.startInstalledAppDetailsActivity(this);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.add_btn:
			case R.id.empty_layout:
				openLoadActivity(mPlayListId);
				break;
			case R.id.allplay_btn:
				if (mMusicList != null && mMusicList.size() > 0) {
					// A first entry with an empty path is dropped before searching for a playable
					// song.
					removeEmptyFirstItem();
					int position = findFirstPlayablePosition();
					if (position == -1) {
						ToastMsgUtils.showCustom(this, R.string.not_exit_mp3_file_msg);
						return;
					}

					playMusic(position, false);

				}
				break;
			case R.id.close_layout:
				// Mirrors onBackPressed, except that the unchanged case calls finish directly.
				if (mIsFromWidget) {
					openMusicPlayListActivity();
				} else if (mIsListChanged || mIsTitleChanged || mIsDeleteChanged) {
					setResult(RESULT_OK);
					finish();
				} else {
					finish();
				}
				break;
			case R.id.order_btn:
				openSortActivity(mPlayListId);
				break;
			case R.id.delete_btn:
				openDeleteSelectActivity(mPlayListId);
				break;
			case R.id.suffle_btn:
				// The list goes to Utils.createSuffleList. The first playable entry of mMusicList
				// is then played with the shuffle flag set.
				if (mPlayListData != null && mMusicList.size() > 0) {
					//shuffle하는 것으로 플레이 목록 생성.
					Utils.createSuffleList(mMusicList);
					if (AppDataMgr.getInstance().isDevMode()) {
						for (MusicData data : mMusicList) {
							Logger.d(TAG, "Music title: " + data.title);
						}
					}
					int position = findFirstPlayablePosition();
					if (position == -1) {
						ToastMsgUtils.showCustom(this, R.string.not_exit_mp3_file_msg);
						return;
					}

					playMusic(position, true);
				}
				break;
			case R.id.music_play_list_title_txt:
			case R.id.music_play_list_title_edit_btn:
				openTitleInputActivity(mPlayListId, mTitleText.getText().toString());
				break;
			case R.id.palylist_img:
				pickAlbumImage();
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mFooterTerm != null) mFooterTerm.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Repeats pickAlbumImage's API 23 to 32 grant check on every resume, but opens the info
		// screen only if it has not been shown on this instance.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && OSVersion.isAfterMarshMallow()) {
			AppPermission.getInstance().loadPermission(this);
			if (!mPermissionRequested && !AppPermission.getInstance().isGrantPermission("android:write_external_storage")) {
				requestStoragePermission();
			}
		}
		if (mFooterTerm != null) mFooterTerm.onResume();
	}

	@Override
	protected void registerReceiver() {
		IntentFilter filter = new IntentFilter("action_changed_music");

		// Not exported, so the receiver does not take this action from other apps.
		registerReceiver(mMusicChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void unregisterReceiver() {
		// unregisterReceiver throws if the receiver is not registered. That exception is printed
		// and ignored.
		try {
			unregisterReceiver(mMusicChangeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Takes away the header row, so list position 1 becomes index 0 of mMusicList.
			position -= mPlayListView.getHeaderViewsCount();
			MusicData data = (MusicData) mAdapter.getItem(position);
			File file = new File(data.path);
			Logger.d(TAG, "is exist file? " + file.exists());

			if (AppDataMgr.getInstance().isDevMode()) {
				// In dev mode the file's lyrics are read before the existence check.
				LyricsHelper.getLyrics(data.path);
			}

			if (!file.exists()) {
				ToastMsgUtils.showCustom(this, R.string.not_exit_mp3_file_msg);
				return;
			}
			// Exceptions, for example from a row whose path is null, are printed and the click is
			// ignored.
			playMusic(position, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Brings GoodLockActivity to the top with clear-top and single-top. It shows the widget class
	 * named in the intent, or WidgetMusicPlayerFragment's simple name when that extra is empty.
	 */
	private void openWidgetActivity() {
		String activityName = getIntent().getStringExtra("music_widget_class_name");
		if (TextUtils.isEmpty(activityName)) activityName = WidgetMusicPlayerFragment.class.getSimpleName();

		Intent intent = new Intent(this, GoodLockActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("show_widget_class_name", activityName);
		intent.putExtra("is_from_notification", true);
		startActivity(intent);
	}

	/**
	 * Moves the current-song highlight to the song in the broadcast. Exceptions are caught and
	 * printed.
	 */
	private BroadcastReceiver mMusicChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {

				String action = intent.getAction();
				Logger.d(TAG, "action: " + action);

				if ("action_changed_music".equals(action)) {
					MusicData data = intent.getParcelableExtra("music_data");
					mAdapter.setCurMusicData(data);
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Does nothing for a null or empty list. Otherwise it recycles each live bitmap, clears the
	 * list and sets the field to null.
	 */
	private void recycleAlbumBitmaps() {
		if (mAlbumBitmaps != null && mAlbumBitmaps.size() > 0) {
			for (Bitmap bitmap : mAlbumBitmaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					Logger.d(TAG, "album img recycle~");
					bitmap.recycle();
				}
			}

			mAlbumBitmaps.clear();
			mAlbumBitmaps = null;
		}
	}

	/**
	 * Opened without a request code, so sorting sets no change flag.
	 */
	private void openSortActivity(long id) {
		Intent intent = new Intent(this, MusicSortActivity.class);
		intent.putExtra("play_list_id", id);
		startActivity(intent);
	}

	private void openLoadActivity(long id) {

		// The same -1 guard protects the title and delete launchers below.
		if (id == -1) {
			Logger.e(TAG, "play list id is -1~");
			return;
		}

		Intent intent = new Intent(this, MusicPlayListLoadActivity.class);
		intent.putExtra("play_list_id", id);
		startActivityForResult(intent, 1008);
	}

	private void openLyricsActivity(String lyrics) {
		Intent intent = new Intent(this, LyricsActivity.class);
		intent.putExtra("lyrics", lyrics);
		startActivity(intent);
	}

	private void openTitleInputActivity(long id, String title) {

		if (id == -1) {
			Logger.e(TAG, "play list id is -1~");
			return;
		}

		Intent intent = new Intent(this, MusicPlayListInputTitleActivity.class);
		intent.putExtra("play_list_id", id);
		intent.putExtra("play_list_title", title);
		startActivityForResult(intent, 1009);
	}

	private void openDeleteSelectActivity(long id) {

		if (id == -1) {
			Logger.e(TAG, "play list id is -1~");
			return;
		}

		Intent intent = new Intent(this, MusicPlayListSelectActivity.class);
		intent.putExtra("play_list_id", id);
		intent.putExtra("play_list_delete_mode", true);
		startActivityForResult(intent, 1011);
	}

	private void openMusicPlayListActivity() {
		Intent intent = new Intent(this, MusicPlayListActivity.class);
		intent.putExtra("is_from_widget", true);
		intent.putExtra("is_from_music_detail", true);
		startActivity(intent);
	}

	/**
	 * Does nothing for an empty list, and moves views only while the header row is first on
	 * screen. top is the header row's scroll offset. For example, with a placeholder top of 300
	 * and a scroll of 120, top is -120, the header moves up 120 and the bar sits at 180. After a
	 * 300 scroll the bar stays at 0.
	 */
	private void updateHeaderPosition() {

		if (Utils.isEmpty(mMusicList)) return;

		View firstVisibleItem = mPlayListView.getChildAt(0);
		int top = firstVisibleItem == null ? 0 : firstVisibleItem.getTop();

		if (mPlayListView.getFirstVisiblePosition() == 0) {
			int headerPosition = mPlaceHolderView.getTop();
			float pos = Math.max(0, mPlaceHolderView.getTop() + top);
			Logger.d(TAG, "onScrollChanged holderViewTop: " + headerPosition + ", transY: " + pos);
			mControllerLayout.setTranslationY(Math.max(0, mPlaceHolderView.getTop() + top));
			mHeaderLayout.setTranslationY(top);
		}
	}

	/**
	 * Only index 0 is checked, and it is removed only when its path is null or empty.
	 */
	private void removeEmptyFirstItem() {

		if (Utils.isEmpty(mMusicList)) return;

		if (TextUtils.isEmpty(mMusicList.get(0).path)) {
			mMusicList.remove(0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mFooterTerm != null) mFooterTerm.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Runs on every scroll callback so the header and bar track the list.
		updateHeaderPosition();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * The height change is posted to run after the current UI work. The adapter is then notified
	 * so the list lays out the new footer height.
	 */
	protected void showMoreSeeBtn() {
		mFooterTerm.showMoreSeeBtn(mIsMore);
		mFooterTerm.post(new Runnable() {
			@Override
			public void run() {

				mFooterTerm.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd));
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void showAdAfterCheckListCount() {
		// Ads start at 8 songs: 8 enables the ad, 7 does not. This method never turns them off
		// again.
		if (!Utils.isEmpty(mMusicList) && mMusicList.size() > 7) {
			mFooterTerm.showAd(true);
			mFooterTerm.showBottomLayout(true);
			mIsEnableAd = true;
		}
	}

	@Override
	protected void registerDBListener() {
		super.registerDBListener();

		// Registers this activity with the music DB connector so onChanged receives its
		// notifications. unregisterDBListener removes it.
		DBMgr.getInstance().getDBConnector().getMusicDBConnector().addListener(this);
	}

	@Override
	protected void unregisterDBListener() {
		super.unregisterDBListener();

		DBMgr.getInstance().getDBConnector().getMusicDBConnector().removeListener(this);
	}
}
