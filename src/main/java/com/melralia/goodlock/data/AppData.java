/*
 * Holds one app entry (display name, package, class and owning group id) as a Parcelable built on
 * BaseData's id. equals identifies an entry by its package and class pair, while compareTo orders
 * entries by display name with a locale-aware collator. Only the id, name, package, class and
 * group id go into a Parcel. The checked flag, the added flag and the badge count stay with the
 * local object.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.text.TextUtils;

import com.melralia.goodlock.util.AppDataMgr;

import java.text.Collator;

public class AppData extends BaseData {
    private String          appName;
    private String          packageName;
    private String          className;
    private boolean         checked         = false;
    private long            groupId;
    private boolean         aleadyAdded     = false;
    private int             badgeCount;

    public AppData() {
    };

    public AppData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * An entry whose own package or class is empty never compares equal, not even to itself. The
     * other object's fields are not checked for emptiness, but equals on a non-empty String
     * returns false for null.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AppData
                && !TextUtils.isEmpty(packageName)
                && !TextUtils.isEmpty(className)) {
            AppData other = (AppData) o;
            return packageName.equals(other.packageName)
                    && className.equals(other.className);
        }
        return false;
    }

    public String getAppName() {
        return appName;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public String getClassName() {
        return className;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isAleadyAdded() {
        return aleadyAdded;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        appName = in.readString();
        packageName = in.readString();
        className = in.readString();
        groupId = in.readLong();
    }

    public void setAleadyAdded(boolean aleadyAdded) {
        this.aleadyAdded = aleadyAdded;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeLong(groupId);
    }

    public static final Creator CREATOR = new Creator() {

        @Override
        public AppData[] newArray(int size) {
            return new AppData[size];
        }

        @Override
        public AppData createFromParcel(Parcel in) {
            return new AppData(in);
        }
    };

    @Override
    public int compareTo(BaseData compare) {
        try {
            if (compare != null && compare instanceof AppData) {
                Collator collator = Collator.getInstance(AppDataMgr.getInstance().getLocale());
                collator.setStrength(Collator.PRIMARY);
                return collator.compare(this.appName, ((AppData)compare).getAppName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

}
