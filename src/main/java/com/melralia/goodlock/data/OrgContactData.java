/*
 * Models a contact-list entry that is a single person contact, a group holding OrgContactChildData
 * members, or a new-add item marked by its item type. The parcel holds the base fields, then
 * contactId, name, phone, the group flag as 0/1, order index, color, the member list as a typed
 * list and the signature value. readFromParcel rebuilds them in that order. The item type, checked
 * flag and photo array are not parcelled. Equality and ordering both handle the new-add item
 * first, then fall back to ids and orderIndex.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.melralia.goodlock.constants.Constants;

import java.util.ArrayList;

public class OrgContactData extends BaseData{
    private long contactId = -1;
    /**
     * Starts as an empty string, which toString returns for an entry whose name was never set.
     */
    private String name = "";
    private String phoneNumber;
    private boolean group = false;
    private long signatureValue = -1;

    private ArrayList<OrgContactChildData> contactList;
    private String randomColor;
    private boolean checked = false;
    private int orderIndex;
    private Constants.ItemType itemType = Constants.ItemType.NormalType; // 아이템 타입
    private OrgContactChildData childListWithPhoto[]; // 연락처 사진 배열


    public OrgContactData() {}

    public OrgContactData(long id, boolean gruop) {
        this.id = id;
        this.group = gruop;
    }

    public OrgContactData(Constants.ItemType itemType) {
        this.itemType = itemType;
    }

    public OrgContactData(Parcel p) {
        readFromParcel(p);
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public OrgContactData createFromParcel(Parcel p) {
            return new OrgContactData(p);
        }

        @Override
        public OrgContactData[] newArray(int size) {
            return new OrgContactData[size];
        }
    };

    /**
     * Copies only id, contactId, name, group flag and order index. Phone, color, signature, member
     * list, item type, checked flag and photo array stay at constructor defaults in the copy. A
     * null argument throws.
     */
    public static OrgContactData copy(OrgContactData data) {
        OrgContactData copyData = new OrgContactData();
        copyData.setId(data.getId());
        copyData.setContactId(data.getContactId());
        copyData.setName(data.getName());
        copyData.setGroup(data.isGroup());
        copyData.setOrderIndex(data.getOrderIndex());
        return copyData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof OrgContactData)) {
            return false;
        }
        OrgContactData data = (OrgContactData) obj;

        // 등록 버튼 비교
        if(data.getItemType() == Constants.ItemType.NewAddType && itemType == Constants.ItemType.NewAddType) {
            return true;
        }
        // 스토리 또는 사람 연락처 비교
        else if(!data.isGroup() && !this.isGroup()) {
            // Two non-group entries match by contactId alone: ids 7 and 7 are equal even with
            // different names. Two groups, or a group against a person, go to the inherited
            // equals.
            return (data.getContactId() == this.getContactId());
        }
        return super.equals(obj);
    }

    public boolean isChecked() {
        return checked;
    }

    public long getContactId() {
        return contactId;
    }

    public ArrayList<OrgContactChildData> getContactList() {
        // Creates the list on first use so callers can add members without a null check.
        if(contactList == null) {
            contactList = new ArrayList<>();
        }
        return contactList;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getName() {
        return name;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public String getRandomColor() {
        return randomColor;
    }

    public long getSignatureValue() {
        return signatureValue;
    }

    public boolean isGroup() {
        return group;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setChildListWithPhoto(OrgContactChildData[] childListWithPhoto) {
        this.childListWithPhoto = childListWithPhoto;
    }

    public OrgContactChildData[] getChildListWithPhoto() {
        return childListWithPhoto;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setContactList(ArrayList<OrgContactChildData> contactList) {
        this.contactList = contactList;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setRandomColor(String randomColor) {
        this.randomColor = randomColor;
    }

    public void setSignatureValue(long signatureValue) {
        this.signatureValue = signatureValue;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public void toggleChecked() {
        this.checked = !this.checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong( contactId );
        dest.writeString( name );
        dest.writeString( phoneNumber );
        // The boolean is written as an int because readFromParcel treats exactly 1 as true.
        dest.writeInt(group ? 1 : 0);
        dest.writeInt( orderIndex );
        dest.writeString( randomColor );
        // A null member list is written as null and read back as null, which getContactList then
        // replaces with an empty list.
        dest.writeTypedList(this.contactList);
        dest.writeLong(this.signatureValue);

    }

    @Override
    public int compareTo(BaseData baseData) {
        // Example with both entries NormalType and orderIndex 3: ids 10 and 4 give -1, so the
        // higher id sorts first, and ids 4 and 10 give 1. Index 1 against 3 gives -1 whatever the
        // ids, and a null argument returns 0.
        int def = 0;

        if(baseData != null && baseData instanceof OrgContactData) {
            OrgContactData data = (OrgContactData) baseData;

            if(data.getItemType() == Constants.ItemType.NewAddType) {
                def = this.getItemType() == Constants.ItemType.NewAddType ? 0 : -1;
            } else if(this.getItemType() == Constants.ItemType.NewAddType) {
                def = 1;
            } else if(orderIndex < data.orderIndex) {
                def = -1;
            } else if(orderIndex > data.orderIndex) {
                def = 1;
            } else {
                // A tie with equal ids leaves 0.
                if(orderIndex == data.orderIndex && id > data.id) {
                    def = -1;
                } else if(id < data.id) {
                    def = 1;
                }
            }
        }
        return def;
    }

    @Override
    protected void readFromParcel(Parcel p) {
        super.readFromParcel(p);
        this.contactId = p.readLong();
        this.name = p.readString();
        this.phoneNumber = p.readString();
        this.group = p.readInt() == 1;
        this.orderIndex = p.readInt();
        this.randomColor = p.readString();
        // Uses the child class's CREATOR, so each member is rebuilt through OrgContactChildData's
        // own readFromParcel.
        this.contactList = p.createTypedArrayList(OrgContactChildData.CREATOR);
        this.signatureValue = p.readLong();
    }

    public Constants.ItemType getItemType() {
        return itemType;
    }

    public void setItemType(Constants.ItemType itemType) {
        this.itemType = itemType;
    }
}
