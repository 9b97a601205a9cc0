/*
 * Describes one music playlist with title, creation and last dates, album id, bitmap, track count,
 * signature value and an item type. It is not parcelable. equals and hashCode both use id alone,
 * so two instances with the same id match in hash-based sets and maps. getMyAlbumPath derives a
 * per-playlist image file location from the id.
 */
package com.melralia.goodlock.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.melralia.goodlock.constants.Constants;

import java.io.File;
import java.util.Calendar;
import java.util.Objects;

public class PlayListData {
	private long id;
    private String title;
    /**
     * Stamped with the current time when the object is constructed; setCreateDate overwrites it.
     */
    private long createDate = Calendar.getInstance().getTimeInMillis();
    private long lastDate;

    public static final int NO_SONG_NO_ALBUM = -1;
    public static final int EXIST_SONG_NO_ALBUM = 0;
    public static final int EXIST_ALBUM = -1;
    public static final int EXIST_MY_PHOTO = -2;

    private long albumId = -1;
    private Bitmap playListBmp;
    private int musicCount =0;

    private long signatureValue = -1;

    private Constants.ItemType itemType = Constants.ItemType.NormalType; // 아이템 타입

    public long getAlbumId() {
        return albumId;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getId() {
        return id;
    }

    public Constants.ItemType getItemType() {
        return itemType;
    }

    public long getLastDate() {
        return lastDate;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public Bitmap getPlayListBmp() {
        return playListBmp;
    }

    public long getSignatureValue() {
        return signatureValue;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Delegates so that every instance starts with an explicit item type, NormalType for this
     * constructor.
     */
    public PlayListData() {
        this(Constants.ItemType.NormalType);
    }

    public PlayListData(Constants.ItemType _itemType) {
        this.itemType = _itemType;
    }

    @Override
    public boolean equals(Object object) {
        if(this == object){
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // PlayListData even with the same id.
        if(null == object || getClass() != object.getClass()){
            return false;
        }
        PlayListData that = (PlayListData) object;
        if(id != that.id){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastDate(long lastDate) {
        this.lastDate = lastDate;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public void setPlayListBmp(Bitmap playListBmp) {
        this.playListBmp = playListBmp;
    }

    public void setSignatureValue(long signatureValue) {
        this.signatureValue = signatureValue;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMyAlbumPath(Context context) {
        // Builds the app's external pictures directory plus "playlist_<id>.jpg", for example
        // playlist_12.jpg for id 12. getExternalFilesDir can return null when shared storage is
        // unavailable, and then this call throws.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator + "playlist_" + this.id + ".jpg";
    }
}
