/*
 * Maps a content type and a content id to a long value, and parcels these three after the BaseData
 * fields. equals needs this object to have a non-empty contentType and a positive contentId, and
 * then matches on type and id. The value is ignored when testing equality.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class GlideSignatureData extends BaseData {

    private String       contentType;
    private long         contentId;
    private long         value;

    public GlideSignatureData() {
    }

    public GlideSignatureData(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<GlideSignatureData> CREATOR = new Parcelable.Creator<GlideSignatureData>() {
        @Override
        public GlideSignatureData createFromParcel(Parcel in) {
            return new GlideSignatureData(in);
        }

        @Override
        public GlideSignatureData[] newArray(int size) {
            return new GlideSignatureData[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // With an empty contentType or a contentId of 0 or less, the result is false even when an
        // object is compared with itself.
        if (o instanceof GlideSignatureData && !TextUtils.isEmpty(contentType) && contentId > 0) {
            if (contentType.equals(((GlideSignatureData)o).contentType) && contentId == ((GlideSignatureData)o).contentId) {
                return true;
            }
        }
        return false;
    }

    public long getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public long getValue() {
        return value;
    }

    /**
     * Read order mirrors writeToParcel: contentType, contentId, value.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        this.contentType = in.readString();
        this.contentId = in.readLong();
        this.value = in.readLong();
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(contentType);
        dest.writeLong(this.contentId);
        dest.writeLong(this.value);
    }
}
