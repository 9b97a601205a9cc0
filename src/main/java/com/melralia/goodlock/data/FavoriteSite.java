/*
 * Stores a saved site: name, URL, image path, creation time, order index and item type. All of
 * these are parcelled after the BaseData fields, with itemType sent as a Serializable. Equality
 * rests on id alone. Ordering puts NewAddType placeholders last and sorts the rest by orderIndex.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.melralia.goodlock.constants.Constants;

import java.util.Calendar;

public class FavoriteSite extends BaseData {

    private String       name;
    private String       url;
    private String       imagePath;
    /**
     * Set when the object is built; readFromParcel and setCreateTime overwrite it.
     */
    private long         createTime      = Calendar.getInstance().getTimeInMillis();
    private int          orderIndex;
    private Constants.ItemType itemType = Constants.ItemType.NormalType;

    public FavoriteSite() {
    }

    public FavoriteSite(Constants.ItemType itemType) {
        this.itemType = itemType;
    }

    /**
     * Leaves orderIndex at 0 and itemType at NormalType.
     */
    public FavoriteSite(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public FavoriteSite(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<FavoriteSite> CREATOR = new Parcelable.Creator<FavoriteSite>() {
        @Override
        public FavoriteSite createFromParcel(Parcel in) {
            return new FavoriteSite(in);
        }

        @Override
        public FavoriteSite[] newArray(int size) {
            return new FavoriteSite[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof FavoriteSite) {
            // Only the id is compared, so sites with different names or URLs but the same id are
            // equal.
            if (id == ((FavoriteSite) o).id) {
                return true;
            }
        }

        return false;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Constants.ItemType getItemType() {
        return itemType;
    }

    public String getName() {
        return name;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads in the same order writeToParcel writes. itemType comes back through readSerializable
     * and is cast to the enum.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        this.name = in.readString();
        this.url = in.readString();
        this.imagePath = in.readString();
        this.createTime = in.readLong();
        this.orderIndex = in.readInt();
        this.itemType = (Constants.ItemType)in.readSerializable();
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeString(this.url);
        dest.writeString(this.imagePath);
        dest.writeLong(this.createTime);
        dest.writeInt(this.orderIndex);
        dest.writeSerializable(this.itemType);
    }

    /**
     * A NewAddType item sorts last, and two NewAddType items compare as 0. The rest order by
     * ascending orderIndex, with ties as 0.
     */
    @Override
    public int compareTo(BaseData o) {
        int compareValue = 0;
        // A null argument, or one that is not a FavoriteSite, leaves the result at 0.
        if (o != null) {
            if (o instanceof FavoriteSite) {
                // The other item's type is checked first. A normal item against a placeholder
                // gives -1; for two normal items, orderIndex 2 against 5 gives -1.
                if (((FavoriteSite)o).getItemType() == Constants.ItemType.NewAddType) {
                    compareValue = getItemType() == Constants.ItemType.NewAddType ? 0 : -1;
                } else if (getItemType() == Constants.ItemType.NewAddType) {
                    compareValue = 1;
                } else {
                    if (orderIndex < ((FavoriteSite) o).orderIndex) {
                        compareValue = -1;

                    } else if (orderIndex > ((FavoriteSite) o).orderIndex) {
                        compareValue = 1;
                    }
                }
            }
        }

        return compareValue;
    }
}
