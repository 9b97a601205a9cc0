/*
 * Lists the device's music tracks from MediaStore, sorted by title, as a checkable list, and keeps
 * the user's picks in selectedList for the host activity to read. onCreateView builds the list
 * with a header holding an ad and a select-all check box, plus an ad footer. loadMusicList then
 * starts LoadMusicTask, which scans on a background thread into its own list and hands the result
 * over on the main thread. Item taps and the select-all box both update selectedList, and then
 * updateCheckState syncs the check box and the activity's OK button. The footer height is
 * recomputed from three flags whenever one of them changes.
 */
package com.melralia.goodlock.fragment;

import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melralia.goodlock.MusicPlayListLoadActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.adpater.MusicAdapter;
import com.melralia.goodlock.data.MusicData;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.PermissionUtil;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ListAdHeader;
import com.melralia.goodlock.view.ListFooterTerm;

import java.util.ArrayList;

public class MusicLoadAllFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private static final String logTag = MusicLoadAllFragment.class.getSimpleName();
    private View rootView;
    private ListView listView;
    private LinearLayout loadingLayout;
    private View loadingImage;
    private MusicAdapter musicAdapter;
    private CheckBox checkBox;
    /**
     * Every loaded track; replaced in place by onPostExecute and shared with the adapter by
     * reference.
     */
    private ArrayList<MusicData> musicList = new ArrayList<>();
    /**
     * Tracks currently checked. The same list object goes to the adapter and is returned by
     * getSelectedDataList, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<MusicData> selectedList = new ArrayList<>();
    /**
     * recycleAlbumBitmaps recycles and then nulls this list; the null check there handles that
     * state.
     */
    private ArrayList<Bitmap> albumBitmaps = new ArrayList<>();
    private ListAdHeader listAdHeader;
    private ListFooterTerm listFooter;
    /**
     * These three flags feed GLUtils.getFooterHeight. mIsMore drives the more-see button,
     * mIsEnableAd is set once more than ten tracks load, and mIsCompleteFirstLoadAd is set once
     * the footer reports its first ad.
     */
    protected boolean mIsMore = false;
    protected boolean mIsEnableAd = false;
    protected boolean mIsCompleteFirstLoadAd = false;

    /**
     * listFooter is assigned before showMoreSeeBtn runs, because that method and its posted
     * runnable use it. The footer starts with its ad and bottom layout hidden;
     * showAdAfterCheckListCount reveals them after loading.
     */
    private View createFooterView() {
        listFooter = new ListFooterTerm(getActivity());
        listFooter.showBottomLayout(false);
        listFooter.showMoreSeeBtn(false);
        listFooter.showAd(false);
        showMoreSeeBtn();
        listFooter.setOnClickMoreSeeListener(new ListFooterTerm.OnClickMoreSeeListener() {
            @Override
            public void onClickMoreSee() {

            }

            @Override
            public void onLoadedFirstAd() {
                // A loaded ad changes the footer's required height, so the height is recomputed
                // and the list redrawn.
                mIsCompleteFirstLoadAd = true;
                listFooter.setHeight( GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd) );
                if (musicAdapter != null) {
                    musicAdapter.notifyDataSetChanged();
                }
            }
        });
        return listFooter;
    }

    /**
     * The header's ad stays hidden until tracks are loaded; padding is 20 dp above and 35 dp
     * below.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.music_play_load_list_header_layout, null);
        listAdHeader = view.findViewById(R.id.list_ad_header);
        checkBox = view.findViewById(R.id.check_box);
        listAdHeader.showAd(false);
        listAdHeader.setPadding(0, Utils.getDipValue(getActivity(),20),
                0, Utils.getDipValue(getActivity(),35));
        return view;
    }

    private void loadMusicList() {
        // Clears any earlier loading state first; LoadMusicTask shows the animation again in
        // onPreExecute, which execute calls before returning.
        hideLoading();

        // From Android 13 (TIRAMISU) onward, no storage check is made here. On older versions
        // without the storage permission, nothing loads and no adapter is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || PermissionUtil.isGrantedStorage(getActivity())) {
            new LoadMusicTask().execute();
        } else {
            Logger.e(logTag, "has Not permission.");
        }
    }

    private void initListener() {
        listView.setOnItemClickListener(this);
        checkBox.setOnClickListener(this);
        listView.setOnScrollListener(this);
    }

    /**
     * Header and footer are added before any adapter exists, since setAdapter is only called after
     * loading finishes.
     */
    private void initView() {
        listView = rootView.findViewById(R.id.list);
        listView.addHeaderView(createHeaderView());
        listView.addFooterView(createFooterView());

        loadingLayout = rootView.findViewById(R.id.loading_layout);
        loadingImage = rootView.findViewById(R.id.loading_img);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Select-all: every track takes the box's new state, then selectedList is rebuilt from
        // scratch. Unchecking leaves it empty; checking makes it hold every track in musicList.
        if (id == R.id.check_box) {
            boolean isChecked = checkBox.isChecked();

            for (MusicData musicData : musicList) {
                musicData.setChecked(isChecked);
            }
            musicAdapter.notifyDataSetChanged();

            if (selectedList != null) {
                selectedList.clear();
            }

            if (isChecked) {
                selectedList.addAll(musicList);
            }

            updateCheckState(selectedList.size());
        }
    }

    /**
     * The box is checked only when every track is selected; for example, 4 of 5 selected leaves it
     * unchecked. With an empty list, a count of 0 equals the size, so the box shows as checked.
     * The OK button is enabled whenever at least one track is selected.
     */
    private void updateCheckState(int checkCount) {
        if (checkCount == musicList.size()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        if (getActivity() instanceof MusicPlayListLoadActivity) {
            ((MusicPlayListLoadActivity) getActivity()).setRightOkBtnEnable(checkCount > 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(logTag, "onCreateView()");

        rootView = inflater.inflate(R.layout.music_play_load_list_fragment, container, false);

        // initView runs before initListener and loadMusicList, which both use the views it finds.
        initView();
        initListener();

        loadMusicList();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycleAlbumBitmaps();

        if (listAdHeader != null) {
            listAdHeader.onDestroy();
        }
        if (listFooter != null) {
            listFooter.onDestroy();
        }
        if (musicAdapter != null) {
            musicAdapter.onDestroy();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer were added without data, so their positions give a null item and taps
        // on them are ignored.
        if (parent.getItemAtPosition(position) == null) {
            return;
        }

        MusicData musicData = (MusicData) parent.getItemAtPosition(position);
        // The tapped track is toggled and added to or removed from selectedList to match. The
        // check box and OK button are then refreshed from the new count.
        musicData.setChecked(!musicData.isChecked());
        musicAdapter.notifyDataSetChanged();

        if (musicData.isChecked()) {
            selectedList.add(musicData);
        } else {
            selectedList.remove(musicData);
        }

        updateCheckState(selectedList.size());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listAdHeader != null) {
            listAdHeader.onPause();
        }
        if (listFooter != null) {
            listFooter.onPause();
        }
        if (musicAdapter != null) {
            musicAdapter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listAdHeader != null) {
            listAdHeader.onResume();
        }
        if (listFooter != null) {
            listFooter.onResume();
        }
        if (musicAdapter != null) {
            musicAdapter.onResume();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll events are passed on to the header and footer ad views.
        if (listAdHeader != null) {
            listAdHeader.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (listFooter != null) {
            listFooter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Runs the media scan off the main thread: onPreExecute shows the loading animation,
     * doInBackground fills loadedList, and onPostExecute publishes it. musicList is only touched
     * on the main thread.
     */
    class LoadMusicTask extends AsyncTask<Void, Void, Void> {
        int thumbnailSize;
        /**
         * Filled on the background thread and kept apart from musicList, so the adapter never sees
         * a half-built list.
         */
        ArrayList<MusicData> loadedList = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            // A failure in the scan is printed, and whatever loadedList holds by then is still
            // published.
            try {
                getMusicList();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The fragment may have been detached during the scan; nothing is published then.
            if (getActivity() == null) {
                Logger.e(logTag, "Activity is null~");
                return;
            }

            // A new adapter is created on every load, so refresh replaces the list view's adapter
            // rather than updating the old one.
            musicList.clear();
            musicList.addAll(loadedList);
            setAdapter();
            showAdAfterCheckListCount();
            hideLoading();

            // mIsMore is reset and the footer height recomputed here, after
            // showAdAfterCheckListCount may have changed mIsEnableAd.
            mIsMore = false;
            showMoreSeeBtn();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();

            thumbnailSize = getResources()
                    .getDimensionPixelSize(R.dimen.dimen_50dp);
        }

        public void getMusicList() {
            Uri musicUri;
            // Queries all external audio sorted by title, ascending. With a null or empty cursor
            // nothing is added, and any cursor is still closed in finally.
            musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            // 오름차순: ASC / 내림차순: DESC
            Cursor musicCursor = getActivity().getContentResolver().query(musicUri, null, null, null,
                    MediaStore.Audio.AudioColumns.TITLE + " ASC");
            try {
                if (musicCursor != null && musicCursor.moveToFirst()) {
                    // Column indexes are looked up once, before the rows are walked.
                    int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
                    int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
                    int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                    int albumColumn = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
                    int isMusicColumn = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_MUSIC);
                    int albumIdColumn = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
                    int displayNameColumn = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME);
                    int dataColumn = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);

                    Logger.d("kht", "artist: " + musicCursor.getCount());
                    do {
                        // Stops the scan once detached.
                        if (getActivity() == null || !isAdded()) break;

                        long thisId =  musicCursor.getLong(idColumn);
                        long thisAlbumId =  musicCursor.getLong(albumIdColumn);
                        // IS_MUSIC is read as a number, and only rows where it equals 1 are kept
                        // below, so loadedList can be shorter than the cursor count.
                        long thisIsMusic = musicCursor.getLong(isMusicColumn);
                        String thisArtist =  musicCursor.getString(artistColumn);
                        String thisTitle =  musicCursor.getString(titleColumn);
                        String thisAlbum =  musicCursor.getString(albumColumn);
                        String thisDiaplayName =  musicCursor.getString(displayNameColumn);
                        String thisPath =  musicCursor.getString(dataColumn);

                        Logger.d(logTag, "+++++++++++++++++++++++++");
                        Logger.d(logTag, "music info id: " + thisId);
                        Logger.d(logTag, "music info albumId: " + thisAlbumId);
                        Logger.d(logTag, "music info isMusic: " + thisIsMusic);
                        Logger.d(logTag, "music info artist: " + thisArtist);
                        Logger.d(logTag, "music info title: " + thisTitle);
                        Logger.d(logTag, "music info album: " + thisAlbum);
                        Logger.d(logTag, "music info displayName: " + thisDiaplayName);
                        Logger.d(logTag, "music info path: " + thisPath);

                        //add to list
                        if (thisIsMusic == 1) {
                            MusicData musicData = new MusicData(thisId, thisAlbumId, thisArtist, thisTitle, thisAlbum, thisPath);
                            if (musicList != null) {
                                loadedList.add(musicData);
                            }
                        }

                    } while (musicCursor.moveToNext());
                }

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (musicCursor != null) musicCursor.close();
            }
        }
    }

    /**
     * Sets the frame animation as the loading image's background and starts it.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.setBackgroundResource(R.drawable.loading_anim);
        AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
        frameAnimation.start();
    }

    private void hideLoading() {

        // Setting the drawable again first lets the cast below work even when hideLoading runs
        // before showLoading, as it does at the start of every load.
        loadingImage.setBackgroundResource(R.drawable.loading_anim);
        AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
        frameAnimation.stop();

        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * The adapter shares musicList and selectedList by reference, so changes to them followed by
     * notifyDataSetChanged show in the list.
     */
    private void setAdapter() {
        musicAdapter = new MusicAdapter(getActivity(), musicList, selectedList);
        listView.setAdapter(musicAdapter);
    }

    /**
     * Recycles each bitmap not yet recycled, then clears and drops the list; a later call then
     * does nothing.
     */
    private void recycleAlbumBitmaps() {
        if (albumBitmaps != null && albumBitmaps.size() > 0) {

            for (Bitmap bitmap : albumBitmaps) {
                if (!bitmap.isRecycled()) {
                    Logger.d(logTag, "album img recycle~");
                    bitmap.recycle();
                }
            }
            albumBitmaps.clear();
            albumBitmaps = null;
        }
    }

    private void showAdAfterCheckListCount() {
        // The footer ad appears only with more than ten tracks: 11 tracks show it and 10 do not.
        // The header ad appears for any non-empty list.
        if (!Utils.isEmpty(musicList) && musicList.size() > 10) {
            listFooter.showAd(true);
            listFooter.showBottomLayout(true);
            mIsEnableAd = true;
        }

        if (!Utils.isEmpty(musicList) && musicList.size() > 0
                && listAdHeader != null) {
            listAdHeader.showAd();
        }
    }

    /**
     * Returns the live list, not a copy, so the caller sees later selection changes.
     */
    public ArrayList<MusicData> getSelectedDataList() {
        return selectedList;
    }

    protected void showMoreSeeBtn() {
        listFooter.showMoreSeeBtn( mIsMore  );

        // The height is applied in a runnable posted to the main thread, using the flag values
        // current when it runs.
        listFooter.post(new Runnable() {
            @Override
            public void run() {
                listFooter.setHeight( GLUtils.getFooterHeight(mIsMore, mIsEnableAd, mIsCompleteFirstLoadAd) );
                if ( musicAdapter != null ) {
                    musicAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Starts a new scan, subject to the same permission check as the first load.
     */
    public void refresh() {
        loadMusicList();
    }
}
