/*
 * Fills a ListView with MusicData tracks, where entries flagged isAd are drawn as a ListBannerView
 * instead of track content. Track rows show album art loaded by Glide from the album id, title and
 * artist, and a checkbox when a selection list was given. Playing-colour text marks the track
 * whose playlistId and musicId match currentMusic, a light gray background marks tracks in
 * addedMusicList, and an optional lyrics indicator reports the lyrics when the album area is
 * tapped. The setters only store state, which takes effect as rows are next drawn. The most
 * recently bound banner is kept in mListBannerView for lifecycle forwarding.
 */
package com.melralia.goodlock.adpater;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralia.goodlock.R;
import com.melralia.goodlock.constants.Constants;
import com.melralia.goodlock.data.MusicData;
import com.melralia.goodlock.util.LyricsHelper;
import com.melralia.goodlock.util.Utils;
import com.melralia.goodlock.view.ListBannerView;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * The constructor replaces these lists. selectionList is null when the two-argument
     * constructor is used, and getView only checks whether it is null.
     */
    private ArrayList<MusicData> musicList = new ArrayList<MusicData>();
    private ArrayList<MusicData> selectionList = new ArrayList<MusicData>();
    private ArrayList<MusicData> addedMusicList = new ArrayList<MusicData>();
    private MusicData currentMusic = null;

    private boolean adEnabled = false;

    private OnMusicListListener listener;

    private boolean showLyricsIcon = false;

    public void setOnMusicListListener(OnMusicListListener listener) {
        this.listener = listener;
    }

    public interface OnMusicListListener {
        void onClickAlbumLyrics(String lyrics);
    }

    /**
     * Membership uses indexOf, so it depends on MusicData's equals; the Utils.isEmpty check
     * settles the empty case first.
     */
    private boolean isAddedMusic( MusicData musicData ) {
        if (Utils.isEmpty( addedMusicList)) {
            return false;
        }

        if (addedMusicList.indexOf( musicData ) != -1) {
            return true;
        }

        return false;
    }

    public MusicAdapter(Context context, ArrayList<MusicData> musicList ) {
        this(context, musicList, null);
    }

    public MusicAdapter(Context context, ArrayList<MusicData> musicList, ArrayList<MusicData> selectionList) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.musicList = musicList;
        this.selectionList = selectionList;

        // Both constructors reach this line, so ad entries always render as banners.
        adEnabled = true;
    }

    @Override
    public int getCount() {
        // musicList is not null-checked here or in getItem, so it must be non-null.
        return musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.music_play_list_item, null);

            viewHolder = new MusicViewHolder();

            viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.item_content_layout);
            viewHolder.albumLayout = (FrameLayout) convertView.findViewById(R.id.album_layout);

            viewHolder.albumImage = (ImageView) convertView.findViewById(R.id.album_img);
            viewHolder.lyricsIndicatorImage = (ImageView) convertView.findViewById(R.id.lyrics_indicator_img);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
            viewHolder.artistText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            viewHolder.bannerView = (ListBannerView) convertView.findViewById(R.id.list_banner_view);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MusicViewHolder)convertView.getTag();
        }

        MusicData data = (MusicData)getItem(position);

        // Each ad row that is bound overwrites mListBannerView, so only the latest banner receives
        // onResume, onPause and onDestroy.
        if (adEnabled && data.isAd) {
            viewHolder.contentLayout.setVisibility(View.GONE);
            viewHolder.bannerView.setVisibility(View.VISIBLE);

            viewHolder.bannerView.showBanner();

            mListBannerView = viewHolder.bannerView;

        } else {
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            // Resets the indicator, since a recycled row may still show it from an earlier track.
            viewHolder.lyricsIndicatorImage.setVisibility(View.GONE);

            viewHolder.bannerView.setVisibility(View.GONE);

            // Non-clickable and non-focusable, so taps reach the list row and the ListView item
            // click still fires; the box only mirrors data.isChecked().
            viewHolder.checkBox.setClickable(false);
            viewHolder.checkBox.setFocusable(false);

            // The default art is set first so a recycled row doesn't briefly show the previous
            // track's cover while Glide loads.
            viewHolder.albumImage.setImageResource( R.drawable.player_default );

            long mediaId = data.albumId;

            // For example, albumId 7 loads CONTENT_URI_ALBUMART/7; a failed load falls back to
            // player_default.
            Glide.with(context)
                    .load(ContentUris.withAppendedId(Constants.CONTENT_URI_ALBUMART, mediaId))
                    .placeholder(R.drawable.player_default)
                    .error(R.drawable.player_default)
                    .into(viewHolder.albumImage);


            viewHolder.titleText.setText(data.title);
            viewHolder.artistText.setText(data.artist);

            // 선택이 가능하다면 체크박스를 노출.
            if( this.selectionList != null) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(data.isChecked());
                viewHolder.checkBox.setTag(data);
            }

            // Both ids must match, so the same musicId in a different playlist is not highlighted.
            if (currentMusic != null && currentMusic.playlistId == data.playlistId && currentMusic.musicId == data.musicId) {
                viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.music_play_playing_txt_color));
                viewHolder.artistText.setTextColor(context.getResources().getColor(R.color.music_play_playing_txt_color));
            } else {
                viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.black));
                viewHolder.artistText.setTextColor(context.getResources().getColor(R.color.list_sub_title_txt_color));
            }

            // 추가된 곡 resource을 별도 처리.
            if (isAddedMusic(data)) {
                viewHolder.contentLayout.setBackgroundColor(Color.parseColor("#F9F9F9"));
            } else {
                viewHolder.contentLayout.setBackgroundResource(R.drawable.base_selector_white);
            }

            if (showLyricsIcon) {
                // Read from the file path on every bind and kept final, so the click listener
                // below reports this row's lyrics.
                final String lyrics = LyricsHelper.getLyrics(data.path);
                if (TextUtils.isEmpty(lyrics)) {
                    viewHolder.lyricsIndicatorImage.setVisibility(View.GONE);
                } else {
                    viewHolder.lyricsIndicatorImage.setVisibility(View.VISIBLE);
                }

                viewHolder.albumLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClickAlbumLyrics(lyrics);
                        }
                    }
                });
            } else {
                viewHolder.lyricsIndicatorImage.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    class MusicViewHolder {
        LinearLayout contentLayout;

        FrameLayout albumLayout;
        ImageView albumImage;
        ImageView lyricsIndicatorImage;
        TextView titleText;
        TextView artistText;
        CheckBox checkBox;

        ListBannerView bannerView;
    }

    /**
     * Stores the list by reference; rows pick up the change the next time they are drawn.
     */
    public void setAddedMusicDataList(ArrayList<MusicData> addedMusicList) {
        this.addedMusicList = addedMusicList;
    }

    /**
     * The playing highlight follows only on the next getView, because this doesn't notify the
     * list.
     */
    public void setCurMusicData(MusicData currentMusic) {
        this.currentMusic = currentMusic;
    }

    public void setShowLyricsIcon(boolean showLyricsIcon) {
        this.showLyricsIcon = showLyricsIcon;
    }

}
