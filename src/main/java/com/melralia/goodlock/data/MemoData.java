/*
 * Represents one memo with title, content, timestamps, color, list position and a viewer id, and
 * parcels it for passing between Android components. The parcel holds the base fields, then title,
 * content, order index, the two times, the item type as a Serializable, color and viewer id.
 * readFromParcel reads them back in exactly that order. Equality is by id alone. Ordering puts
 * new-add items last and otherwise follows orderIndex.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.melralia.goodlock.constants.Constants;

public class MemoData extends BaseData {
    private long createTime = 0;
    private long updateTime = 0;
    /**
     * Defaults to NormalType; only the item-type constructor and readFromParcel change it, since
     * there is no setter, and compareTo treats NewAddType specially.
     */
    private Constants.ItemType itemType = Constants.ItemType.NormalType; // 아이템 타입
    private String title;
    private String content;
    private int orderIndex;
    private long viewerId;
    private int colorType;

    public MemoData(){
    }

    /**
     * Sets only the inherited id and leaves every other field at its default, which is enough for
     * equals, since equals compares ids alone.
     */
    public MemoData(long memoId) {
        this.id = memoId;
    }

    public MemoData(Constants.ItemType _itemType) {
        this.itemType = _itemType;
    }

    public MemoData(Parcel p) {
        readFromParcel(p);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        // Null and non-memo objects are unequal; two memos with the same id are equal even if
        // their title or content differs.
        if(object == null || !(object instanceof MemoData))
            return false;

        MemoData data = (MemoData) object;
        return this.id == data.id;
    }

    public int getColorType() {
        return colorType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public void readFromParcel(Parcel p) {
        super.readFromParcel(p);
        this.title = p.readString();
        this.content = p.readString();
        this.orderIndex = p.readInt();
        this.createTime = p.readLong();
        this.updateTime = p.readLong();
        // The item type travels as a Serializable enum, so it comes back through a cast from the
        // same slot where writeToParcel wrote it.
        this.itemType = (Constants.ItemType) p.readSerializable();
        this.colorType = p.readInt();
        this.viewerId = p.readLong();
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void writeToParcel(Parcel dest, int arg1) {
        super.writeToParcel(dest, arg1);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(orderIndex);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeSerializable(itemType);
        dest.writeInt(colorType);
        dest.writeLong(viewerId);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public MemoData createFromParcel(Parcel p) {
            return new MemoData(p);
        }

        public MemoData[] newArray(int size) {
            return new MemoData[size];
        }
    };

    public void setId(long id) {
        this.id = id;
    }

    public Constants.ItemType getItemType() {
        return itemType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    /**
     * NewAddType entries sort after everything else. If both are NewAddType the result is 0.
     */
    @Override
    public int compareTo(BaseData baseData) {
        // Example: this orderIndex 2 against another's 5 gives -1, and equal indexes with neither
        // side NewAddType leave def at 0. A null or non-memo argument also returns 0.
        int def = 0;

        if(baseData != null && baseData instanceof MemoData) {
            MemoData data = (MemoData) baseData;

            if(data.getItemType() == Constants.ItemType.NewAddType) {
                def = this.getItemType() == Constants.ItemType.NewAddType ? 0 : -1;
            } else if(this.getItemType() == Constants.ItemType.NewAddType) {
                def = 1;
            } else if(orderIndex < data.orderIndex) {
                def = -1;
            } else if(orderIndex > data.orderIndex) {
                def = 1;
            }
        }
        return def;
    }

    public long getId() {
        return this.id;
    }

    /**
     * True only for a viewerId above zero; the default 0 or any negative value gives false.
     */
    public boolean isViewer() {
        return viewerId > 0;
    }

    public long getViewerId() {
        return viewerId;
    }

    public void setViewerId(long viewerId) {
        this.viewerId = viewerId;
    }
}
