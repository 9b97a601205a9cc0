/*
 * One app entry for the app lists. It has public name, package and class fields plus whitelist,
 * download, external, check and ad flags. equals depends on this entry's item type: WhiteList
 * entries match on package alone, and all others need the package and class to be non-empty and
 * equal on both sides. ALPHA_COMPARATOR sorts by name with the default-locale collator. compareTo
 * sorts by orderIndex, then puts the larger id first, and always puts NewAddType entries last. The
 * Parcel carries the id, the name as a String, the package, the class, the order and the whitelist
 * flag.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.text.TextUtils;

import com.melralia.goodlock.constants.Constants;

import java.text.Collator;
import java.util.Comparator;

public class AppInfo extends BaseData {
    public CharSequence                         mAppName        = null;     //App name
    public String                               mAppPackge      = null;     //App package name
    public String                               mClassName      = null;     //App class name
    private boolean                             whiteList       = false;
    public boolean                              mIsDownloadApp  = false;
    public boolean                              mIsExternalApp  = false;
    public boolean                              mIsCheck        = false;    //App checked
    private boolean                             alreadyAdded    = false;    //Group 원본 App에서 이미 추가 한 앱 checked

    private Constants.ItemType                  itemType        = Constants.ItemType.NormalType;
    public int                                  orderIndex;

    public boolean                              isAd = false;

    public static final Comparator<AppInfo> ALPHA_COMPARATOR = new Comparator<AppInfo>() {
        // Built once with the default locale and the collator's default strength, so differences
        // in case still count when sorting.
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(AppInfo o1, AppInfo o2) {
            // A null item or a null name gives 0, so such entries keep no defined place relative
            // to others. Exceptions are printed and also give 0.
            try {
                if (null != o1 && null != o2) {
                    if (null != o1.mAppName && null != o2.mAppName) {
                        return collator.compare(o1.mAppName, o2.mAppName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    };

    public AppInfo () {};

    public AppInfo(boolean ad) {
        isAd = ad;
    }

    public AppInfo(Parcel in) {
        readFromParcel(in);
    }

    public AppInfo(Constants.ItemType type) {
        itemType = type;
    };

    public AppInfo(String packageName, String className) {
        mAppPackge = packageName;
        mClassName = className;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AppInfo) {
            // Only this object's item type picks the rule, so a WhiteList entry matches any
            // AppInfo with the same package, whatever the other entry's type or class is.
            if (itemType == Constants.ItemType.WhiteList) {
                AppInfo item = (AppInfo) o;
                if (mAppPackge.equals(item.mAppPackge)) {
                    return true;
                }
            } else {
                AppInfo other = (AppInfo) o;
                if (!TextUtils.isEmpty(mAppPackge) && !TextUtils.isEmpty(mClassName)
                        && !TextUtils.isEmpty(other.mAppPackge) && !TextUtils.isEmpty(other.mClassName)) {
                    return mAppPackge.equals(other.mAppPackge)
                            && mClassName.equals(other.mClassName);
                }
            }
        }
        return false;
    }

    public static AppInfo copy(AppInfo item) {
        // Copies the id, name, package, class, order and whitelist flag. The check, download,
        // external, ad and alreadyAdded flags and the item type keep their defaults in the copy.
        // The name is the same CharSequence reference, not a copy.
        AppInfo   output = new AppInfo();

        output.setId(item.getId());
        output.setAppName(item.getAppName());
        output.setAppPackge(item.getAppPackge());
        output.setClassName(item.getClassName());
        output.setOrderIndex(item.getOrderIndex());
        output.setWhiteList(item.isWhiteList());

        return output;
    }

    public CharSequence getAppName() {
        return mAppName;
    }

    public String getAppPackge() {
        return mAppPackge;
    }

    public String getClassName() {
        return mClassName;
    }

    public Constants.ItemType getItemType() {
        return itemType;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public boolean isAlreadyAdded() {
        return alreadyAdded;
    }

    public boolean isCheck() {
        return mIsCheck;
    }

    public boolean isWhiteList() {
        return whiteList;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        mAppName = in.readString();
        mAppPackge = in.readString();
        mClassName = in.readString();
        orderIndex = in.readInt();
        // The flag travels as an int: 1 means true, and any other value means false.
        whiteList = in.readInt() == 1 ? true :false;
    }

    public void setAlreadyAdded(boolean alreadyAdded) {
        this.alreadyAdded = alreadyAdded;
    }

    public void setAppName(CharSequence mAppName) {
        this.mAppName = mAppName;
    }

    public void setAppPackge(String mAppPackge) {
        this.mAppPackge = mAppPackge;
    }

    public void setCheck(boolean mIsCheck) {
        this.mIsCheck = mIsCheck;
    }

    public void setClassName(String mClassName) {
        this.mClassName = mClassName;
    }

    public void setItemType(Constants.ItemType itemType) {
        this.itemType = itemType;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setWhiteList(boolean whiteList) {
        this.whiteList = whiteList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // A null name is written as null, which is what comes back on read.
        dest.writeString(mAppName == null ? null : mAppName.toString());
        dest.writeString(mAppPackge);
        dest.writeString(mClassName);
        dest.writeInt(orderIndex);
        // Booleans are written as 1 or 0 to match the int read in readFromParcel.
        dest.writeInt(whiteList ? 1 : 0);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }

        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }
    };

    @Override
    public int compareTo(BaseData compare) {
        if (compare instanceof AppInfo) {
            AppInfo app = (AppInfo)compare;

            //새항목으로 추가한 아이템은 항상 마지막으로 표기한다.
            if (app.getItemType() == Constants.ItemType.NewAddType) {
                return getItemType() == Constants.ItemType.NewAddType ? 0 : -1;
            } else if (getItemType() == Constants.ItemType.NewAddType) {
                return 1;
            }

            // With equal order indexes the larger id sorts first: indexes 3 and 3 with ids 10 and
            // 4 give -1 for the id-10 entry. Fully equal keys, or an argument that is not an
            // AppInfo, give 0.
            int key0 = orderIndex;
            int key1 = app.orderIndex;

            if (key0 < key1) {
                return -1;
            } else if (key0 > key1) {
                return 1;
            } else if(key0 == key1 && id > app.id) {
                return -1;
            } else if(key0 == key1 && id < app.id) {
                return 1;
            }
        }

        return 0;
    }
}
