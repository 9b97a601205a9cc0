/*
 * Lists the folders on shared storage that hold music tracks, as found through MediaStore, and
 * opens a track-selection screen for the folder the user taps. onCreateView builds the list with
 * an ad header and footer, wires the click and scroll listeners, then loadFolders starts
 * FolderLoadTask. The task scans MediaStore on a background thread into its own list, and on the
 * main thread swaps that list into folderList, creates the adapter and decides which ads to show.
 * A tapped folder starts MusicPlayListSelectActivity with request code 1011, and an OK result from
 * it finishes the host activity with OK too. Pause, resume and destroy are forwarded to the
 * header, footer and adapter.
 */
package com.melralia.goodlock.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralia.goodlock.MusicPlayListLoadActivity;
import com.melralia.goodlock.MusicPlayListSelectActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.adpater.BaseAdAdapter;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ListAdHeader;
import com.melralia.goodlock.view.ListBannerView;
import com.melralia.goodlock.view.ListFooterTerm;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Implements the scroll listener so that scroll positions can be passed on to the ad header and
 * footer.
 */
public class MusicLoadFolderFragment extends Fragment implements ListView.OnScrollListener {

	private static final String TAG = MusicLoadFolderFragment.class.getSimpleName();

	private View rootView;
	private ListView listView;
	private LinearLayout loadingLayout;
	private View loadingImage;

	/**
	 * Read directly by FolderAdapter on the main thread, so new data becomes visible only by
	 * replacing this list before setAdapter runs.
	 */
	private ArrayList<FolderInfo> folderList = new ArrayList<>();
	private FolderAdapter listAdapter;
	private ListAdHeader adHeader;
	private ListFooterTerm footerTerm;

	private ArrayList<FolderInfo> selectedDataList = new ArrayList<>();

	private FolderLoadTask loadTask;

	/**
	 * These three flags feed GLUtils.getFooterHeight. mIsMore is reset to false after each load,
	 * mIsEnableAd turns true only when more than 10 folders load, and mIsCompleteFirstLoadAd is
	 * set by the footer's first-ad callback.
	 */
	protected boolean mIsMore = false;
	protected boolean mIsEnableAd = false;
	protected boolean mIsCompleteFirstLoadAd = false;

	/**
	 * One list row: fullPath keeps the trailing separator, folderName is the last path segment,
	 * and a true banner flag makes the row show a banner instead of folder details.
	 */
	public class FolderInfo implements Serializable {

		String folderName;
		String fullPath;
		int trackCount;
		boolean banner;

		FolderInfo() {
		}

		@Override
		public String toString() {
			// The empty-string prefix turns a null folderName into the text "null" instead of
			// throwing.
			return "" + folderName;
		}
	}

	/**
	 * Orders rows by String.compareTo on folderName, so a null folderName on the left would throw.
	 */
	class FolderNameComparator implements Comparator<FolderInfo> {

		@Override
		public int compare(FolderInfo left, FolderInfo right) {
			return left.folderName.compareTo(right.folderName);
		}
	}

	/**
	 * The footer starts with its bottom layout, more-see button and ad hidden. showMoreSeeBtn is
	 * called only after footerTerm is assigned, because it dereferences that field.
	 */
	private View createFooterView() {
		footerTerm = new ListFooterTerm(getActivity());
		footerTerm.showBottomLayout(false);
		footerTerm.showMoreSeeBtn(false);
		footerTerm.showAd(false);
		showMoreSeeBtn();
		footerTerm.setOnClickMoreSeeListener(new ListFooterTerm.OnClickMoreSeeListener() {
			@Override
			public void onClickMoreSee() {

			}

			// When the first footer ad arrives, the footer height is recomputed with the new flag
			// and the list is redrawn.
			@Override
			public void onLoadedFirstAd() {
				mIsCompleteFirstLoadAd = true;
				footerTerm.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd));
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		});
		return footerTerm;
	}

	/**
	 * The header ad stays hidden until showAdAfterCheckListCount finds at least one folder; 20dp
	 * top and 35dp bottom padding separate it from the rows.
	 */
	private View createHeaderView() {
		adHeader = new ListAdHeader(getActivity());
		adHeader.showAd(false);
		adHeader.setPadding(0, Utils.getDipValue(getActivity(), 20), 0, Utils.getDipValue(getActivity(), 35));
		return adHeader;
	}

	private void initListener() {
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any failure here, such as a host that is not MusicPlayListLoadActivity, is
				// caught and printed, so a tap never crashes the screen.
				try {
					long playlistId = ((MusicPlayListLoadActivity) getActivity()).getPlaylistId();
					// Ids below 1 are treated as no playlist, and the tap is ignored.
					if (playlistId < 1) {
						Logger.e(TAG, "playlist id error~");
						return;
					}

					// getItemAtPosition on the parent accounts for the header row's offset, so
					// position maps to the right FolderInfo.
					FolderInfo info = (FolderInfo) parent.getItemAtPosition(position);

					startSelectActivity(playlistId, info.fullPath, info.folderName);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		listView.setOnScrollListener(this);
	}

	/**
	 * Header and footer are added here, before the adapter is set in onPostExecute, which is the
	 * order ListView requires.
	 */
	private void initView() {
		listView = rootView.findViewById(R.id.list);

		loadingLayout = rootView.findViewById(R.id.loading_layout);
		loadingImage = rootView.findViewById(R.id.loading_img);

		listView.addHeaderView(createHeaderView());
		listView.addFooterView(createFooterView());
		listView.setClipToPadding(false);
	}

	private void loadFolders() {

		// Stopping the animation first matters on refresh; onPreExecute shows it again when a task
		// actually starts.
		hideLoading();

		// From Android 13 on no storage check is made here. Without permission no task runs and
		// the list stays as it was, with loading hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || PermissionUtil.isGrantedStorage(getActivity())) {
			loadTask = new FolderLoadTask();
			loadTask.execute();
		} else {
			Logger.e(TAG, "has Not permission.");
		}
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		// The background is set again each time so getBackground returns an AnimationDrawable and
		// the cast holds.
		loadingImage.setBackgroundResource(R.drawable.loading_anim);
		AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
		frameAnimation.start();
	}

	private void startSelectActivity(long id, String fullPath, String folderName) {
		Intent intent = new Intent(getActivity(), MusicPlayListSelectActivity.class);
		intent.putExtra("play_list_id", id);
		intent.putExtra("play_list_raw_folder_name", fullPath);
		intent.putExtra("play_list_folder_name", folderName);
		// Request code 1011 is the one onActivityResult checks to close this screen after a
		// successful selection.
		startActivityForResult(intent, 1011);
	}

	private void hideLoading() {
		loadingImage.setBackgroundResource(R.drawable.loading_anim);
		AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
		frameAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
	}

	private class ItemViewHolder {
		private ImageView albumImage;
		private TextView titleText;
		private TextView nameText;
		LinearLayout contentLayout;
		ListBannerView bannerView;
	}

	/**
	 * Backed by folderList itself rather than a copy, and getItemId simply returns the position.
	 */
	class FolderAdapter extends BaseAdAdapter {

		private LayoutInflater inflater;

		public FolderAdapter(Context c) {
			super();
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return folderList.size();
		}

		@Override
		public Object getItem(int position) {
			return folderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ItemViewHolder holder;

			// Rows are recycled with their holder kept in the view tag, so each branch below sets
			// both visibilities to undo the state of the row's previous use.
			if (convertView == null) {
				holder = new ItemViewHolder();
				v = inflater.inflate(R.layout.music_play_list_folder_item, null);

				holder.contentLayout = v.findViewById(R.id.item_content_layout);
				holder.albumImage = v.findViewById(R.id.album_img);
				holder.titleText = v.findViewById(R.id.title);
				holder.nameText = v.findViewById(R.id.name);
				holder.bannerView = v.findViewById(R.id.list_banner_view);

				v.setTag(holder);
			} else {
				holder = (ItemViewHolder) v.getTag();
			}

			FolderInfo info = (FolderInfo) getItem(position);
			if (info.banner) {
				holder.contentLayout.setVisibility(View.GONE);
				holder.bannerView.setVisibility(View.VISIBLE);
				holder.bannerView.showBanner();
				// Keeps the last shown banner in mListBannerView, the field inherited from
				// BaseAdAdapter.
				mListBannerView = holder.bannerView;
			} else {
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.bannerView.setVisibility(View.GONE);
				holder.albumImage.setBackgroundResource((R.drawable.player_folder));
				holder.titleText.setText(info.folderName);
				// The row subtitle formats the string resource with the number of music tracks
				// directly in this folder.
				holder.nameText.setText(getString(R.string.music_play_folder_list_txt, info.trackCount));
			}

			return v;
		}
	}

	private void setAdapter() {
		listAdapter = new FolderAdapter(getActivity());
		listView.setAdapter(listAdapter);
	}

	public ArrayList<FolderInfo> getSelectedDataList() {
		return selectedDataList;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "requestCode: " + requestCode + " , resultCode: " + resultCode);

		// Only a successful return from the selection screen started above closes the host,
		// passing OK on to its caller.
		if (requestCode == 1011 && resultCode == Activity.RESULT_OK) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView()");
		rootView = inflater.inflate(R.layout.music_play_load_list_fragment, container, false);

		// initView must run first, because initListener uses listView and loadFolders uses the
		// loading views.
		initView();
		initListener();

		loadFolders();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (loadTask != null) {
			// cancel(true) interrupts the background scan, and a cancelled AsyncTask does not run
			// onPostExecute, so no UI is touched after destruction.
			loadTask.cancel(true);
		}

		if (adHeader != null) {
			adHeader.onDestroy();
		}

		if (footerTerm != null) {
			footerTerm.onDestroy();
		}

		if (listAdapter != null) {
			listAdapter.onDestroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adHeader != null) {
			adHeader.onPause();
		}

		if (footerTerm != null) {
			footerTerm.onPause();
		}

		if (listAdapter != null) {
			listAdapter.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adHeader != null) {
			adHeader.onResume();
		}

		if (footerTerm != null) {
			footerTerm.onResume();
		}

		if (listAdapter != null) {
			listAdapter.onResume();
		}
	}

	/**
	 * Fills loadedList, which only this task owns, so the background thread never touches
	 * folderList while the adapter reads it.
	 */
	class FolderLoadTask extends AsyncTask<Void, Void, Void> {

		private final ArrayList<FolderInfo> loadedList = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			getMusicFolderListV2();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A null activity means the fragment is detached, so the result is dropped instead of
			// touching views.
			if (getActivity() == null) return;

			// The list filled in the background replaces folderList before the adapter is created.
			folderList = loadedList;
			setAdapter();
			showAdAfterCheckListCount();
			hideLoading();

			mIsMore = false;
			showMoreSeeBtn();
		}

		public void getMusicFolderList() {
			Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String[] proj = new String[]{"distinct replace(" + MediaStore.Audio.Media.DATA + ", " + MediaStore.Audio.Media.DISPLAY_NAME + ", '')",};

			Cursor cursor = getActivity().getContentResolver().query(musicUri, proj, null, null, null);
			Cursor musicCursor = null;

			try {
				if (cursor.moveToFirst()) {
					Logger.d(TAG, "folder count: " + cursor.getCount());
					do {
						String folderName = cursor.getString(0);
						Logger.d(TAG, "folder name: " + folderName);
						String[] array = folderName.split(File.separator);
						for (String s : array) {
							Logger.d(TAG, "folder str: " + s);
						}

						FolderInfo info = new FolderInfo();
						info.fullPath = folderName;
						info.folderName = array[array.length - 1];
						String[] argu = new String[1];
						argu[0] = "" + folderName + "%";

						if (musicCursor != null) {
							musicCursor.close();
						}
						musicCursor = getActivity().getContentResolver().query(musicUri, null, MediaStore.Audio.Media.DATA + " like ? ", argu, MediaStore.Audio.Media.DATA + " ASC");

						if (musicCursor != null && musicCursor.getCount() > 0) {

							if (musicCursor.moveToFirst()) {

								info.trackCount = musicCursor.getCount();

								do {
									String filePath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
									String fileName = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));

									long isAlarm = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM));
									long isMusic = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
									long isNotification = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION));
									long isPodCast = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.IS_PODCAST));
									long isRingtong = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE));

									Logger.d(TAG, "isAlarm: " + isAlarm + " , isMusic: " + isMusic + " , isNotification: " + isNotification + " , isPodCast: " + isPodCast + " , isRingTone: " + isRingtong);

									String currentFolderName = filePath.replace(fileName, "");

									if (isMusic == 1 && folderName.equals(currentFolderName)) {

									} else {
										info.trackCount--;
									}

								} while (musicCursor.moveToNext());
							}
						}

						if (info.trackCount > 0) {
							folderList.add(info);
							Collections.sort(folderList, new FolderNameComparator());
						}

					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				if (cursor != null)
					cursor.close();
				if (musicCursor != null)
					musicCursor.close();
			}
		}

		/**
		 * The annotation only marks the target level for lint. Each audio row's folder is its DATA
		 * path with DISPLAY_NAME removed: "/storage/emulated/0/Music/Rock/song.mp3" minus
		 * "song.mp3" gives "/storage/emulated/0/Music/Rock/". Splitting on "/" drops trailing
		 * empty strings, so folderName is "Rock".
		 */
		@TargetApi(Build.VERSION_CODES.Q)
		public void getMusicFolderListV2() {

			Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String[] proj = new String[]{
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME
			};

			Cursor cursor = getActivity().getContentResolver().query(musicUri, proj, null, null, null);
			Cursor musicCursor = null;
			// Holds the folder paths seen so far under a running index. containsValue scans every
			// entry, so each duplicate check grows with the number of folders.
			HashMap<Integer, String> paths = null;

			try {
				if (cursor.moveToFirst()) {
					paths = new HashMap<>();
					Logger.d(TAG, "folder count: " + cursor.getCount());

					int index = 0;
					do {
						String folderFullPath = cursor.getString(0);
						String displayName = cursor.getString(1);
						Logger.d(TAG, "folder fullpath: " + folderFullPath);
						Logger.d(TAG, "folder displayName: " + displayName);

						// replace removes every occurrence of the display name, not only the
						// trailing one.
						String folderPath = folderFullPath.replace(displayName, "");
						// Each folder is handled only once
						if (paths.containsValue(folderPath)) {
							// Inside do-while, continue jumps to the moveToNext condition, so the
							// cursor still advances.
							continue;
						}

						String[] array = folderPath.split(File.separator);
						for (String s : array) {
							Logger.d(TAG, "folder str: " + s);
						}

						FolderInfo info = new FolderInfo();
						info.fullPath = folderPath;
						info.folderName = array[array.length - 1];
						String[] argu = new String[1];
						// The trailing % makes LIKE match subfolders too, and any _ or % inside
						// the path also acts as a wildcard. Such extra rows are removed by the
						// equality check below.
						argu[0] = folderPath + "%";

						if (musicCursor != null) {
							musicCursor.close();
						}
						// A null projection returns all columns, so the IS_* flags are available.
						// The previous folder's cursor is closed just before this reassignment.
						musicCursor = getActivity().getContentResolver().query(musicUri, null, MediaStore.Audio.Media.DATA + " like ? ", argu, MediaStore.Audio.Media.DATA + " ASC");

						if (musicCursor != null && musicCursor.getCount() > 0) {

							if (musicCursor.moveToFirst()) {

								// Starts from every LIKE match and subtracts each row that is not
								// music or lies in another folder. For example, 5 matches with 1
								// in a subfolder and 1 ringtone leave 3.
								info.trackCount = musicCursor.getCount();

								do {
									String filePath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
									String fileName = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));

									long isAlarm = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM));
									long isMusic = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
									long isNotification = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION));
									long isPodCast = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.IS_PODCAST));
									long isRingtong = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE));

									Logger.d(TAG, "isAlarm: " + isAlarm + " , isMusic: " + isMusic + " , isNotification: " + isNotification + " , isPodCast: " + isPodCast + " , isRingTone: " + isRingtong);

									String currentFolderName = filePath.replace(fileName, "");

									if (isMusic == 1 && folderPath.equals(currentFolderName)) {

									} else {
										info.trackCount--;
									}

								} while (musicCursor.moveToNext());
							}
						}

						// Folders without a single direct music track are left out of the list.
						if (info.trackCount > 0) {
							loadedList.add(info);
							// Sorting after every add keeps loadedList ordered by folderName.
							// String.compareTo is case-sensitive, so names starting with upper
							// case sort before those starting with lower case.
							Collections.sort(loadedList, new FolderNameComparator());
						}
						// Recorded after the count check, so folders left out are also remembered
						// and never queried again.
						paths.put(index++, folderPath);

					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				if (cursor != null)
					cursor.close();
				if (musicCursor != null)
					musicCursor.close();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Forwards every scroll position so the header and footer can react to their own visibility.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (adHeader != null) {
			adHeader.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		if (footerTerm != null) {
			footerTerm.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Starts a fresh scan that replaces folderList when it finishes.
	 */
	public void refresh() {
		loadFolders();
	}

	/**
	 * The posted Runnable reads the flags when it runs on the UI thread, not when it is posted, so
	 * later changes to them are picked up.
	 */
	protected void showMoreSeeBtn() {
		footerTerm.showMoreSeeBtn(mIsMore);
		footerTerm.post(new Runnable() {

			@Override
			public void run() {
				footerTerm.setHeight(GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd));
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Footer ads and the bottom layout appear only for more than 10 folders, while the header ad
	 * needs one. With 11 folders both show, with 3 only the header, and with 0 neither.
	 */
	private void showAdAfterCheckListCount() {
		if (!Utils.isEmpty(folderList) && folderList.size() > 10) {
			footerTerm.showAd(true);
			footerTerm.showBottomLayout(true);
			mIsEnableAd = true;
		}

		if (!Utils.isEmpty(folderList) && folderList.size() > 0) {
			if (adHeader != null) {
				adHeader.showAd();
			}
		}
	}
}
