/*
 * Holds one quick-menu entry as a parcelable record: an app's display name, package and class, a
 * type string, a sort position, and a Type that separates ordinary entries from an Add
 * placeholder. Its own fields travel through a Parcel after the BaseData fields, in the same order
 * in both directions. equals identifies entries first by id, then by package and class, then by
 * the Add marker. compareTo places every Add entry after every Normal one and sorts the rest by
 * orderIndex.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class QuickMenuData extends BaseData{

	public enum Type {
		Normal,
		Add,
		;
	}

	private String appName;
	private String packageName;
	private String className;
	private String type;
	private int orderIndex;
	private Type dataType;
	
	/**
	 * New entries start as Normal; the Parcel constructor instead takes its Type from the stream.
	 */
	public QuickMenuData(){
		dataType = Type.Normal;
	}

	@Override
	public boolean equals(Object o) {

		if(o == null)
			return false;

		if(!(o instanceof QuickMenuData))
			return false;

		// When both ids are positive the ids alone decide, so ids 5 and 7 are unequal even with
		// the same package and class.
		if(id > 0 && ((QuickMenuData)o).id > 0)
			return id == ((QuickMenuData)o).id;

		// With an unset id on either side, two entries match when all four package and class names
		// are non-empty and both pairs are equal.
		if(!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(((QuickMenuData)o).packageName)
				&& !TextUtils.isEmpty(className) && !TextUtils.isEmpty(((QuickMenuData)o).className)){

			return (packageName.equals(((QuickMenuData)o).packageName)
					&& className.equals(((QuickMenuData)o).className));
		}

		// Entries with neither usable ids nor names are equal only when both are Add placeholders;
		// two Normal entries in that state are never equal.
		if(dataType == Type.Add && ((QuickMenuData)o).dataType == Type.Add)
			return true;


		return false;
	}

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @return the dataType
	 */
	public Type getDataType() {
		return dataType;
	}

	/**
	 * @return the orderIndex
	 */
	public int getOrderIndex() {
		return orderIndex;
	}

	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return packageName;
	}
	
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param appName the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @param className the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @param type the dataType to set
	 */
	public void setDataType(Type type) {
		this.dataType = type;
	}

	/**
	 * @param orderIndex the orderIndex to set
	 */
	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	/**
	 * @param packageName the packageName to set
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/* (non-Javadoc)
	 * @see com.melralia.goodlock.data.BaseData#readFromParcel(android.os.Parcel)
	 */
	@Override
	protected void readFromParcel(Parcel in) {
		// Reads must mirror writeToParcel field for field after the BaseData part, or every later
		// value is misread.
		super.readFromParcel(in);
		this.appName = in.readString();
		this.packageName = in.readString();
		this.className = in.readString();
		this.type = in.readString();
		this.orderIndex = in.readInt();
		this.dataType = (Type) in.readSerializable();
	}

	/* (non-Javadoc)
	 * @see com.melralia.goodlock.data.BaseData#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString(this.appName);
		dest.writeString(this.packageName);
		dest.writeString(this.className);
		dest.writeString(this.type);
		dest.writeInt(orderIndex);
		// The enum goes through Java serialization here and is cast back to Type on read.
		dest.writeSerializable(dataType);
	}
	
	/******************************** Parcelable AREA ********************************/

	public QuickMenuData(Parcel in){
		readFromParcel(in);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public QuickMenuData createFromParcel(Parcel in) {
			return new QuickMenuData(in);
		}

		public QuickMenuData[] newArray(int size) {
			return new QuickMenuData[size];
		}
	};

	@Override
	public int compareTo(BaseData o) {
		
		// An Add entry sorts after any Normal one whatever its orderIndex, so Add with index 0
		// against Normal with index 9 returns 1.
		if(dataType == Type.Add && ((QuickMenuData)o).dataType == Type.Normal)
			return 1;
		else if(dataType == Type.Normal && ((QuickMenuData)o).dataType == Type.Add)
			return -1;
		
		else {
			// Entries of the same Type fall back to ascending orderIndex.
			if(orderIndex < ((QuickMenuData)o).orderIndex)
				return -1;
			else if(orderIndex > ((QuickMenuData)o).orderIndex)
				return 1;
			else
				return 0;
			
		}
		
	}
}
