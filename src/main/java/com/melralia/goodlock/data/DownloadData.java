/*
 * Records one download: its status, completion time, member id, byte counts, local file name,
 * product type and id, URLs and two extra strings. Every field is parcelled after the BaseData
 * fields in one fixed order, with the extra strings held in a nested ExtraData Parcelable. equals
 * compares saved ids when both are positive, then falls back to a product match, then to
 * BaseData.equals. getExtraData creates the holder on first use, so callers always get a non-null
 * object to write into.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadData extends BaseData {

    private int          status;
    private long         completeTime;
    private long         memberId;
    private long         downloadedBytes;
    private long         totalBytes;
    private String       localFilename;
    private String       productType;
    /**
     * Has no access modifier, so classes in this package can read or set it directly, bypassing
     * the setter.
     */
    long                 productId;
    private String       url;
    private String       thumbUrl;
    private ExtraData    extraData;

    public DownloadData() {
    }

    public DownloadData(long id) {
        this.id = id;
    }

    /**
     * Sets only the id, file name, byte counts and status. productType stays null, so equals on
     * such objects with an id of 0 or less goes straight to BaseData.equals.
     */
    public DownloadData(long id, String localFilename, long downloadedBytes, long totalBytes, int status) {
        this.id = id;
        this.localFilename = localFilename;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.status = status;
    }

    public DownloadData(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<DownloadData> CREATOR = new Parcelable.Creator<DownloadData>() {
        @Override
        public DownloadData createFromParcel(Parcel in) {
            return new DownloadData(in);
        }

        @Override
        public DownloadData[] newArray(int size) {
            return new DownloadData[size];
        }
    };

    /**
     * When both ids are positive, BaseData.equals decides. Otherwise a non-null productType is
     * matched by product, and a null one falls back to BaseData.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof DownloadData) {
            if (id > 0 && ((DownloadData) o).id > 0) {
                return super.equals(o);
            } else {
                // Without saved ids, match by product; otherwise fall back to the base comparison
                if (productType != null && productType.equals(((DownloadData) o).productType) && productId == ((DownloadData) o).productId) {
                    return true;
                }
            }
        }

        // Reached when o is not a DownloadData, or when the product did not match. For example,
        // two objects with id 0, productType "x" and productId 5 are equal above; with a null
        // productType they end up here.
        return super.equals(o);
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public ExtraData getExtraData() {
        // Creates the holder once and keeps it, so values set on the returned object stay in this
        // download and are parcelled with it.
        if (extraData == null) {
            extraData = new ExtraData();
        }

        return extraData;
    }

    public String getLocalFilename() {
        return localFilename;
    }

    public long getMemberId() {
        return memberId;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public int getStatus() {
        return status;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads in the same order writeToParcel writes. extraData is read with ExtraData's class
     * loader and comes back null when null was written; getExtraData then replaces it with an
     * empty holder.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        this.productType = in.readString();
        this.productId = in.readLong();
        this.url = in.readString();

        this.thumbUrl = in.readString();
        this.status = in.readInt();
        this.completeTime = in.readLong();
        this.memberId = in.readLong();
        this.localFilename = in.readString();
        this.downloadedBytes = in.readLong();
        this.totalBytes = in.readLong();
        this.extraData = in.readParcelable(ExtraData.class.getClassLoader());
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setExtraData(ExtraData extraData) {
        this.extraData = extraData;
    }

    public void setLocalFilename(String localFilename) {
        this.localFilename = localFilename;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(productType);
        dest.writeLong(productId);
        dest.writeString(this.url);
        dest.writeString(this.thumbUrl);
        dest.writeInt(this.status);
        dest.writeLong(this.completeTime);
        dest.writeLong(this.memberId);
        dest.writeString(this.localFilename);
        dest.writeLong(this.downloadedBytes);
        dest.writeLong(this.totalBytes);
        // writeParcelable accepts null here and records the class name so readParcelable can
        // rebuild the object.
        dest.writeParcelable(this.extraData, 0);
    }

    /**
     * Two free-form string fields, written and read as extra1 then extra2. Both are public and may
     * be null.
     */
    public static class ExtraData implements Parcelable {
        public String extra1;
        public String extra2;

        public ExtraData() {

        }

        public ExtraData(Parcel in) {
            extra1 = in.readString();
            extra2 = in.readString();
        }

        public static final Creator<ExtraData> CREATOR = new Creator<ExtraData>() {
            @Override
            public ExtraData createFromParcel(Parcel in) {
                return new ExtraData(in);
            }

            @Override
            public ExtraData[] newArray(int size) {
                return new ExtraData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(extra1);
            dest.writeString(extra2);
        }
    }
}
