/*
 * Represents one member contact inside a group, with name, phone number, display color, a
 * signature value and a checked flag. writeToParcel and readFromParcel each let the base class go
 * first. They then move contactId, name, phone number, groupId, color and signature value in one
 * fixed order. The checked flag is not parcelled and comes back false. Two children are equal when
 * both group and contact ids match, and sorting compares names with a locale-aware collator.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.melralia.goodlock.util.AppDataMgr;

import java.text.Collator;

public class OrgContactChildData extends BaseData {
    private long contactId;
    private String name;
    private String phoneNumber;
    private long groupId;
    private String randomColor;
    /**
     * Starts at -1 until set, and is parcelled with the other fields.
     */
    private long signatureValue = -1;
    private boolean checked = false;

    public OrgContactChildData() {
    }

    @Override
    public boolean equals(Object object) {
        if(object instanceof OrgContactChildData) {
            OrgContactChildData data = (OrgContactChildData) object;
            // Equality is keyed by the pair of ids, so the same contact under two groups gives two
            // distinct entries; when the pair differs, the inherited equals decides.
            if(data.getGroupId() == this.groupId
                    && data.getContactId() == this.contactId) {
                return true;
            }
        }
        return super.equals(object);
    }

    public long getContactId() {
        return contactId;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRandomColor() {
        return randomColor;
    }

    public long getSignatureValue() {
        return signatureValue;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void readFromParcel(Parcel p) {
        super.readFromParcel(p);
        this.contactId = p.readLong();
        this.name = p.readString();
        this.phoneNumber= p.readString();
        this.groupId = p.readLong();
        this.randomColor = p.readString();
        this.signatureValue = p.readLong();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRandomColor(String randomColor) {
        this.randomColor = randomColor;
    }

    public void setSignatureValue(long signatureValue) {
        this.signatureValue = signatureValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.contactId);
        dest.writeString(this.name);
        dest.writeString(this.phoneNumber);
        dest.writeLong(this.groupId);
        dest.writeString(this.randomColor);
        dest.writeLong(this.signatureValue);
    }

    /**
     * Fields that are not parcelled, such as checked, keep their declared defaults in an instance
     * built here.
     */
    public OrgContactChildData(Parcel p) {
        readFromParcel(p);
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public OrgContactChildData createFromParcel(Parcel p) {
            return new OrgContactChildData(p);
        }

        @Override
        public OrgContactChildData[] newArray(int size) {
            return new OrgContactChildData[size];
        }
    };

    @Override
    public int compareTo(BaseData baseData) {
        int result = 0;
        try {
            if(baseData instanceof OrgContactChildData) {
                // Builds the collator anew on each call using the app locale. At PRIMARY strength,
                // names that differ only in case or accents, such as "Kim" and "kim", compare as
                // 0.
                Collator cmp = Collator.getInstance(AppDataMgr.getInstance().getLocale());
                cmp.setStrength(Collator.PRIMARY);
                result = cmp.compare(this.name, ((OrgContactChildData) baseData).getName());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
