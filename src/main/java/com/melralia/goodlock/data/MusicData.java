/*
 * Describes one audio track (ids, file path, artist, album, title and an album bitmap) plus flags
 * for an ad entry and a checked state. Only the three ids and four text fields go into a Parcel,
 * in the same order in writeToParcel and the Parcel constructor. The bitmap, ad flag, order index
 * and checked state are not carried and come back at their defaults. Equality is by musicId, with
 * all ad entries equal to each other, and sorting compares titles with a locale-aware collator.
 */
package com.melralia.goodlock.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.melralia.goodlock.util.AppDataMgr;

import java.text.Collator;

public class MusicData extends BaseData {
	
	public long musicId;
	public long albumId;
	public long playlistId;

    public String path;
    public String artist;
    public String album;
    public String title;
    public Bitmap albumBmp;

    public boolean isAd = false;	// 광고곡 여부

	public int mOrderIndex = -1;
	private boolean checked = false;

	public MusicData() {
	}

	public MusicData(long id, long albumId, String artist, String title, String album, String path) {
        musicId = id;
        this.albumId = albumId;
        this.artist = artist;
        this.title = title;
        this.album = album;
        this.path = path;
	}

	public MusicData(Parcel p) {
		musicId = p.readLong();
		albumId = p.readLong();
		playlistId = p.readLong();
		artist = p.readString();
		title = p.readString();
		album = p.readString();
		path = p.readString();
	}

	public MusicData(boolean _isAd) {
		isAd = _isAd;
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof MusicData)) {
			return false;
		}
		MusicData data = (MusicData)obj;
		// Any two ad entries are equal whatever their ids, so looking up an ad entry in a list
		// matches the first ad entry found.
		if( data.isAd && this.isAd) {
			return true;
		}

		if( musicId == data.musicId ) {
			return true;
		}
		return false;
	}

	public long getMusicId() {
		return musicId;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isDefaultMusic() {
		// A default track needs both ids at -1 and artist, title and album all non-null; a -1 id
		// with a null title does not count.
		return musicId == -1 && albumId == -1 && artist != null && title != null && album != null;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setMusicId(long musicId) {
		this.musicId = musicId;
	}

	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeLong( musicId );
		dest.writeLong( albumId );
		dest.writeLong( playlistId );
        dest.writeString( artist );
        dest.writeString( title );
        dest.writeString( album );
        dest.writeString( path );
	}

	public static final Parcelable.Creator<MusicData> CREATOR = new Parcelable.Creator<MusicData>() {
			public MusicData createFromParcel(Parcel p) {
				return new MusicData(p);
			}

			public MusicData[] newArray(int size) {
				return new MusicData[size];
			}
	};

	@Override
	public int compareTo(BaseData baseData) {
		int result = 0;
		try {
			if(baseData instanceof MusicData) {
                // A new collator is built on each call from the app's current locale. PRIMARY
                // strength ignores case and accents, so "abc" and "ÁBC" compare as 0.
                Collator cmp = Collator.getInstance(AppDataMgr.getInstance().getLocale());
                cmp.setStrength(Collator.PRIMARY);
				result = cmp.compare(title, ((MusicData)baseData).title);
			}

		} catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
