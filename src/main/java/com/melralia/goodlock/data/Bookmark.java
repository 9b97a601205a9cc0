/*
 * A Parcelable bookmark with an id, name, URL and creation time; it stands on its own and does not
 * extend BaseData. equals and hashCode both depend on the id alone, so all bookmarks that still
 * have the default id of -1 are equal to one another. The Parcel carries the id, name, URL and
 * creation time, in that order.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class Bookmark implements Parcelable {
    /**
     * -1 is the default for bookmarks that have not been given an id.
     */
    private long        id = -1;
    private String      name = "";
    private String      url = "";
    private long        createTime;

    public Bookmark() {
        // The creation time is stamped at construction. The Parcel constructor skips this and
        // takes the time from the Parcel instead.
        createTime = Calendar.getInstance().getTimeInMillis();
    }

    public Bookmark(Parcel in) {
        readFromParcel(in);
    }

    public static Parcelable.Creator getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Bookmark) {
            Bookmark other = (Bookmark) obj;
            // Compares ids only; the name and URL play no part.
            return other.getId() == id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 bits, which keeps it consistent with equals. For
        // example, id -1 gives 0xFFFFFFFF00000000, which casts to 0.
        return (int) (id ^ (id >>> 32));
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEmptyName() {
        // A null name or one made only of whitespace, such as "  ", counts as empty.
        if (name==null || name.trim().isEmpty()) {
            return true;
        }

        return false;
    }

    private void readFromParcel(Parcel in) {
        // The read order must mirror writeToParcel: id, name, URL, creation time.
        id = in.readLong();
        name = in.readString();
        url = in.readString();
        createTime = in.readLong();
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeLong(createTime);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Bookmark createFromParcel(Parcel in) {
            return new Bookmark(in);
        }

        @Override
        public Bookmark[] newArray(int size) {
            return new Bookmark[size];
        }
    };
}
