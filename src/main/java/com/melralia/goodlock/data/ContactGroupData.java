/*
 * Describes a named group of contacts: its order index, creation time, image path, ids of contacts
 * with photos and a list of ContactData members. All of these are parcelled after the BaseData
 * fields. itemType and isNew are not parcelled, so they come back as NormalType and false. A
 * NewAddType item acts as a placeholder: compareTo puts it after every normal item, and equals
 * treats any two placeholders as the same. Normal items compare by orderIndex and are equal by id.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.melralia.goodlock.constants.Constants;

import java.util.ArrayList;
import java.util.Calendar;

public class ContactGroupData extends BaseData {

	private String       name;
	/**
	 * Captured when the object is built; a parcel read or setCreateTime overwrites it.
	 */
	private long         createTime          = Calendar.getInstance().getTimeInMillis();
	private int          orderIndex;

	/**
	 * Starts as an empty list. readFromParcel and setContactDataList replace the whole reference
	 * rather than adding to it.
	 */
	private ArrayList<ContactData> contactDataList = new ArrayList<>();
	private long[]       contactIdsWithPhoto;
	private String       imagePath;
	private Constants.ItemType itemType      = Constants.ItemType.NormalType;
	private boolean      isNew               = false;


	public ContactGroupData() {
	}

	public ContactGroupData(long id) {
		this.id = id;
	}

	public ContactGroupData(Constants.ItemType itemType) {
		this.itemType = itemType;
	}

	public ContactGroupData(Parcel in) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator<ContactGroupData> CREATOR = new Parcelable.Creator<ContactGroupData>() {
		@Override
		public ContactGroupData createFromParcel(Parcel in) {
			return new ContactGroupData(in);
		}

		@Override
		public ContactGroupData[] newArray(int size) {
			return new ContactGroupData[size];
		}
	};

	public ArrayList<ContactData> getContactDataList() {
		return contactDataList;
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

	/**
	 * True only when the array exists and holds at least one id.
	 */
	public boolean hasContactIdWithPhoto() {
		return contactIdsWithPhoto != null && contactIdsWithPhoto.length > 0;
	}

	public boolean isNew() {
		return isNew;
	}

	/**
	 * Reads in the same order writeToParcel writes. The member list is rebuilt through
	 * ContactData.CREATOR, so each member also loses its unparcelled fields.
	 */
	@Override
	protected void readFromParcel(Parcel in) {
		super.readFromParcel(in);

		this.name = in.readString();
		this.imagePath = in.readString();
		this.orderIndex = in.readInt();
		this.createTime = in.readLong();
		this.contactIdsWithPhoto = in.createLongArray();
		this.contactDataList = in.createTypedArrayList(ContactData.CREATOR);
	}

	public void setContactDataList(ArrayList<ContactData> contactDataList) {
		this.contactDataList = contactDataList;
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

	public void setNew(boolean aNew) {
		isNew = aNew;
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
		dest.writeLong(this.createTime);
		dest.writeLongArray(this.contactIdsWithPhoto);
		// writeTypedList serialises each ContactData through its own writeToParcel.
		dest.writeTypedList(contactDataList);
	}

	/**
	 * A NewAddType item sorts after the others, and two NewAddType items compare as 0. Otherwise lower orderIndex
	 * comes first, and equal indexes compare as 0.
	 */
	@Override
	public int compareTo(BaseData o) {
		int compareValue = 0;

		// A null argument, or one that is not a ContactGroupData, leaves the result at 0.
		if (o != null) {
			if ((o instanceof ContactGroupData)) {
				if (itemType == Constants.ItemType.NewAddType) {
					compareValue = ((ContactGroupData) o).itemType == Constants.ItemType.NewAddType ? 0 : 1;
				} else if (((ContactGroupData) o).itemType == Constants.ItemType.NewAddType) {
					compareValue = -1;
				} else {
					if (orderIndex < ((ContactGroupData) o).orderIndex) {
						compareValue = -1;

					} else if (orderIndex > ((ContactGroupData) o).orderIndex) {
						compareValue = 1;
					}
				}
			}
		}

		return compareValue;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null) {
			if (o instanceof ContactGroupData) {
				// Two placeholders are equal whatever their ids. In every other case only the id
				// counts, so a placeholder and a normal group that share an id are also equal.
				if (itemType == Constants.ItemType.NewAddType && ((ContactGroupData) o).itemType == Constants.ItemType.NewAddType) {
					return true;
				} else {
					if (id == ((ContactGroupData) o).id) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
