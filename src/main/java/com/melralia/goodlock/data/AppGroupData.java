/*
 * A named group of AppData entries that carries an image path, a display order, a badge count, a
 * creation time and an array of contact ids, and that can be parceled through BaseData. equals
 * matches groups by id, except that any two NewAddType groups always match. compareTo sorts groups
 * by orderIndex and puts NewAddType groups last. The Parcel carries the id, name, image path,
 * order, creation time, contact ids and app list. The badge count, item type and isNew flag are
 * not parceled, so a group read from a Parcel has NormalType and false.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;

import com.melralia.goodlock.constants.Constants;

import java.util.ArrayList;
import java.util.Calendar;

public class AppGroupData extends BaseData {
    private String                  name;
    private String                  imagePath;
    private int                     orderIndex;
    private int                     badgeCount;
    /**
     * Defaults to the construction time in milliseconds; readFromParcel and setCreateTime
     * overwrite it.
     */
    private long                    createTime      = Calendar.getInstance().getTimeInMillis();
    private long []                     contactIdsWithPhoto;
    /**
     * Starts as an empty list rather than null. readFromParcel replaces it with the list recreated
     * through AppData.CREATOR.
     */
    private ArrayList<AppData>  appDataList     = new ArrayList<AppData>();
    private Constants.ItemType  itemType        = Constants.ItemType.NormalType;
    private boolean             isNew = false;                          //설치된 app 중에서 새로 추가된 app이다.

    public AppGroupData() {
    };

    /**
     * Field initializers run before readFromParcel, so fields that are not parceled keep their
     * defaults.
     */
    public AppGroupData(Parcel in) {
        readFromParcel(in);
    }

    public AppGroupData(long id) {
        this.id = id;
    };

    public AppGroupData(Constants.ItemType type) {
        itemType = type;
    };

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof AppGroupData) {
            // Two NewAddType groups are equal whatever their ids are. Otherwise a matching id is
            // enough, whatever the item types are.
            if (itemType == Constants.ItemType.NewAddType && ((AppGroupData)o).itemType == Constants.ItemType.NewAddType) {
                return true;
            }

            if (id == ((AppGroupData)o).id) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<AppData> getAppDataList() {
        return appDataList;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public long[] getContactIdsWithPhoto() {
        return contactIdsWithPhoto;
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

    public boolean hasContactIdWithPhoto() {
        // The result depends only on whether appDataList has at least one entry.
        if (appDataList.isEmpty()) {
            return false;
        }

        return true;
    }

    public boolean isNew() {
        return isNew;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        name = in.readString();
        imagePath = in.readString();
        orderIndex = in.readInt();
        createTime = in.readLong();
        // A null array written by writeLongArray comes back as null here.
        contactIdsWithPhoto = in.createLongArray();
        appDataList = in.createTypedArrayList(AppData.CREATOR);
    }

    public void setAppDataList(ArrayList<AppData> appDataList) {
        this.appDataList = appDataList;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setContactIdsWithPhoto(long[] contactIdsWithPhoto) {
        this.contactIdsWithPhoto = contactIdsWithPhoto;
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

    public void setItemType(Constants.ItemType itemType) {
        this.itemType = itemType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeString(imagePath);
        dest.writeInt(orderIndex);
        dest.writeLong(createTime);
        dest.writeLongArray(contactIdsWithPhoto);
        dest.writeTypedList(appDataList);
    }

    public static final Creator CREATOR = new Creator() {

        @Override
        public AppGroupData[] newArray(int size) {
            return new AppGroupData[size];
        }

        @Override
        public AppGroupData createFromParcel(Parcel in) {
            return new AppGroupData(in);
        }
    };

    @Override
    public int compareTo(BaseData compare) {
        if (compare != null && compare instanceof AppGroupData) {
            // Both types are checked here, so a NewAddType item sorts after every other group and
            // two NewAddType items compare as equal.
            boolean otherNewAdd = ((AppGroupData)compare).itemType == Constants.ItemType.NewAddType;
            if (itemType == Constants.ItemType.NewAddType) {
                //새추가 아이템은 항상 마지막으로.
                return otherNewAdd ? 0 : 1;
            }
            if (otherNewAdd) {
                return -1;
            }

            // Compares on orderIndex alone: 2 against 5 gives -1, and equal indices give 0.
            // Arguments that are null or not AppGroupData also give 0.
            int key1 = orderIndex;
            int key2 = ((AppGroupData)compare).orderIndex;

            if (key1 < key2) {
                return -1;
            } else if (key1 > key2) {
                return 1;
            }
        }
        return 0;
    }

}
