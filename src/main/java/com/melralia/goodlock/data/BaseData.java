/*
 * Base class for parcelable, comparable data records that carry a long id. Two records are equal
 * when their ids match. Subclasses extend readFromParcel and writeToParcel and call super first,
 * so the id always leads the Parcel. compareTo here returns 0 and so puts no order on records.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseData implements Parcelable, Comparable<BaseData> {
    protected long id;

    public BaseData() {};

    public BaseData(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public boolean equals(Object o) {
        if (null != o && o instanceof BaseData) {
            if (this.id == ((BaseData)o).id) {
                return true;
            }
        }
        return  false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    /**
     * Subclasses call this before reading their own fields, because writeToParcel puts the id
     * first.
     */
    protected void readFromParcel(Parcel in) {
        id = in.readLong();
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public BaseData[] newArray(int size) {
            return new BaseData[size];
        }

        @Override
        public BaseData createFromParcel(Parcel in) {
            return new BaseData(in);
        }
    };

    @Override
    public int compareTo(BaseData compare) {
        return 0;
    }
}
