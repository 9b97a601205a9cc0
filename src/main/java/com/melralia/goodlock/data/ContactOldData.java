/*
 * A standalone Parcelable row for a contact or a group of contacts; it does not extend BaseData.
 * It carries a name, phone number, ids, a group flag, a checked state and an optional child list.
 * Only id, contactId, name, phoneNumber, descriptionIndex and the group flag are parcelled.
 * randomColor, itemType, checked and contactList are lost in a round trip. Equality rests on
 * contactId, NewAddType placeholders match each other, and ordering separates only checked entries
 * from unchecked ones.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.melralia.goodlock.constants.Constants;

import java.util.ArrayList;

public class ContactOldData implements Parcelable, Comparable<ContactOldData> {
    private String        randomColor;
    private long          id                 = -1;
    /**
     * Stays -1 unless the (name, id) constructor, setContactId or a parcel read sets it.
     */
    private long          contactId          = -1;
    private String        name               = "";
    private String        phoneNumber        = null;

    private Constants.ItemType itemType      = Constants.ItemType.NormalType;
    private boolean       group              = false;
    private boolean       checked            = false;
    private ArrayList<OrgContactChildData> contactList;

    private int           descriptionIndex   = -1;

    public ContactOldData() {
    }

    public ContactOldData(Constants.ItemType itemType) {
        this.itemType = itemType;
    }

    /**
     * The second argument is stored as contactId; the id field keeps its default of -1.
     */
    public ContactOldData(String name, long id) {
        this.name = name;
        this.contactId = id;
    }

    public ContactOldData(String name, String number) {
        this.name = name;
        this.phoneNumber = number;
    }

    public ContactOldData(String name, boolean group) {
        this.name = name;
        this.group = group;
    }

    public ContactOldData(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.contactId = in.readLong();
        this.name = in.readString();
        this.phoneNumber = in.readString();
        this.descriptionIndex = in.readInt();
        // The group flag travels as an int, and only the value 1 reads back as true.
        this.group = (in.readInt() == 1) ? true:false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ContactOldData) {
            // Two placeholders match. Otherwise only contactId is compared, so two entries that
            // both keep the default contactId of -1 are equal even when their names differ.
            if (((ContactOldData) o).getItemType() == Constants.ItemType.NewAddType && this.itemType == Constants.ItemType.NewAddType) {
                return true;
            } else if (((ContactOldData) o).getContactId() == this.contactId) {
                return true;
            }
        }
        return false;
    }

    public long getContactId() {
        return contactId;
    }

    public ArrayList<OrgContactChildData> getContactList() {
        return contactList;
    }

    public int getDescriptionIndex() {
        return descriptionIndex;
    }

    public long getId() {
        return id;
    }

    public Constants.ItemType getItemType() { return itemType; }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRandomColor() {
        return randomColor;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isGroup() {
        return group;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setContactList(ArrayList<OrgContactChildData> contactList) {
        this.contactList = contactList;
    }

    public void setDescriptionIndex(int descriptionIndex) {
        this.descriptionIndex = descriptionIndex;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItemType(Constants.ItemType itemType) { this.itemType = itemType; }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRandomColor(String randomColor) {
        this.randomColor = randomColor;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Flips the checked flag in place; compareTo reads this flag when sorting.
     */
    public void toggleChecked() {
        checked = !checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.contactId);
        dest.writeString(this.name);
        dest.writeString(this.phoneNumber);
        dest.writeInt(this.descriptionIndex);
        // Writes the group flag as 1 or 0 to match the int check in readFromParcel.
        dest.writeInt((this.group) ? 1:0);
    }

    @Override
    public int compareTo(ContactOldData o) {
        int compareValue = 0;
        if (checked != o.isChecked()) {
            compareValue = (checked) ? -1:1;
        }
        return compareValue;
    }

    public static final Creator<ContactOldData> CREATOR
            = new Creator<ContactOldData>() {
        public ContactOldData createFromParcel(Parcel in) {
            return new ContactOldData(in);
        }

        public ContactOldData[] newArray(int size) {
            return new ContactOldData[size];
        }
    };
}
