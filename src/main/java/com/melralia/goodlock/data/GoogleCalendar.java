/*
 * Adds a name to the BaseData fields. Parcelling writes the base fields and then the name, and
 * reading follows the same order. No equals is defined here, so BaseData's rule applies.
 */
package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GoogleCalendar extends BaseData {

	private String       name;

	public GoogleCalendar() {
	}

	public GoogleCalendar(Parcel in) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator<GoogleCalendar> CREATOR = new Parcelable.Creator<GoogleCalendar>() {
		@Override
		public GoogleCalendar createFromParcel(Parcel in) {
			return new GoogleCalendar(in);
		}

		@Override
		public GoogleCalendar[] newArray(int size) {
			return new GoogleCalendar[size];
		}
	};

	public String getName() {
		return name;
	}

	/**
	 * The name is read after the base fields, matching the order in writeToParcel.
	 */
	@Override
	protected void readFromParcel(Parcel in) {
		super.readFromParcel(in);

		this.name = in.readString();
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(name);
	}
}
