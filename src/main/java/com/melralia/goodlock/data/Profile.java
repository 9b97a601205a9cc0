package com.melralia.goodlock.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Member profile passed between components as a Parcel. BaseData writes its own fields first, then
 * this class appends its fields in a fixed order.
 */
public class Profile extends BaseData {

	private long memberId;

	private String loginId;

	/**
	 * Written into the parcel like every other field, so it travels with every parceled copy of
	 * the profile.
	 */
	private String secureKey;

	private String name;


	private String email;

	private String cellnumber;

	private String country;

	private String gender;

	private String profilePath;

	private String snsProfilePath;

	private String ageRange;

	private String slogan;
	
	private String joinType;
	
	/**
	 * 멤버 추가 시간.
	 */
	private long createTime;
	
	/**
	 * 멤버 업데이트 시간. 
	 */
	private long updateTime;
	
	/**
	 * 홈스크린에 적용된 필터 타입
	 */
	private String appliedFilterType;
	
	/**
	 * 홈스크린에 적용되었는지에 대한 여부
	 */
	private boolean appliedHomeScreen = false;
	
	/**
	 * 홈스크린에 메시지 지우기가 적용되었는지에 대한 여부 
	 */
	private boolean appliedClearInHomeScreen = false;
	
	
	/************************************ FOR PARCELABLE AREA *****************************************/
	
	public Profile(){

	}

	/**
	 * Field order depends entirely on readFromParcel, which must read in the same order as
	 * writeToParcel writes.
	 */
	public Profile(Parcel in) {
		readFromParcel(in);
	}



	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// BaseData's fields come first, and readFromParcel reads them first too. Moving this call
		// breaks every field that follows it.
		super.writeToParcel(dest, flags);
		// Each write here must match readFromParcel in position and type. A new field must be
		// added at the same place in both methods, or later fields are read as the wrong values.
		dest.writeLong(memberId);
		dest.writeString(loginId);
		dest.writeString(secureKey);
		dest.writeString(name);
		dest.writeString(email);
		dest.writeString(cellnumber);
		dest.writeString(country);
		dest.writeString(gender);
		dest.writeString(profilePath); 
		dest.writeString(snsProfilePath);
		dest.writeString(ageRange);
		dest.writeString(slogan);
		dest.writeString(joinType);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeString(appliedFilterType);
		// Booleans are sent as 1 or 0. The reader tests for == 1, so any other int comes back
		// false.
		dest.writeInt(appliedHomeScreen ? 1 : 0);
		dest.writeInt(appliedClearInHomeScreen ? 1 : 0);
	}

	/**
	 * A String that was null when written comes back null here. It is not turned into an empty
	 * string.
	 */
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		this.memberId = in.readLong();
		this.loginId = in.readString();
		this.secureKey = in.readString();
		this.name = in.readString();
		this.email = in.readString();
		this.cellnumber = in.readString();
		this.country = in.readString();
		this.gender = in.readString();
		this.profilePath = in.readString();
		this.snsProfilePath = in.readString();
		this.ageRange = in.readString();
		this.slogan = in.readString();
		this.joinType = in.readString();
		this.createTime = in.readLong();
		this.updateTime = in.readLong();
		this.appliedFilterType = in.readString();
		this.appliedHomeScreen = in.readInt() == 1;
		this.appliedClearInHomeScreen = in.readInt() == 1;

	}
	
	/**
	 * Android finds this field by name when it rebuilds a Profile, so it has to stay public,
	 * static, final and named CREATOR.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		
		public Profile createFromParcel(Parcel in) {
			return new Profile(in);
		}

		public Profile[] newArray(int size) {
			return new Profile[size];
		}

	};

	/**
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		// No file descriptors are parceled, so no content flags are set.
		return 0;
	}
	
	
	/*********************************** Getter Setter AREA ****************************************/
	
	/**
	 * @return the memberId
	 */
	public long getMemberId() {
		return memberId;
	}

	/**
	 * @return the loginId
	 */
	public String getLoginId() {
		return loginId;
	}

	/**
	 * @return the secureKey
	 */
	public String getSecureKey() {
		return secureKey;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @return the cellnumber
	 */
	public String getCellnumber() {
		return cellnumber;
	}

	public String getCountry() {
		return country;
	}

	/**
	 * @return the gender
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * @return the profilePath
	 */
	public String getProfilePath() {
		return profilePath;
	}


	/**
	 * @return the snsProfilePath
	 */
	public String getSnsProfilePath() {
		return snsProfilePath;
	}

	/**
	 * @return the slogan
	 */
	public String getSlogan() {
		return slogan;
	}
	
	/**
	 * @return the ageRange
	 */
	public String getAgeRange() {
		return ageRange;
	}
	
	/**
	 * @return the joinType
	 */
	public String getJoinType() {
		return joinType;
	}

	/**
	 * @return the createTime
	 */
	public long getCreateTime() {
		return createTime;
	}

	/**
	 * @return the updateTime
	 */
	public long getUpdateTime() {
		return updateTime;
	}
	
	/**
	 * @return the appliedFilterType
	 */
	public String getAppliedFilterType() {
		return appliedFilterType;
	}

	/**
	 * @return the appliedHomeScreen
	 */
	public boolean isAppliedHomeScreen() {
		return appliedHomeScreen;
	}

	/**
	 * @param memberId the memberId to set
	 */
	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	/**
	 * @param loginId the loginId to set
	 */
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	/**
	 * @param secureKey the secureKey to set
	 */
	public void setSecureKey(String secureKey) {
		this.secureKey = secureKey;
	}


	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @param cellnumber the cellnumber to set
	 */
	public void setCellnumber(String cellnumber) {
		this.cellnumber = cellnumber;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @param gender the gender to set
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * @param profilePath the profilePath to set
	 */
	public void setProfilePath(String profilePath) {
		this.profilePath = profilePath;
	}

	/**
	 * @param snsProfilePath the snsProfilePath to set
	 */
	public void setSnsProfilePath(String snsProfilePath) {
		this.snsProfilePath = snsProfilePath;
	}

	/**
	 * @param slogan the slogan to set
	 */
	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}
	
	/**
	 * @param ageRange the ageRange to set
	 */
	public void setAgeRange(String ageRange) {
		this.ageRange = ageRange;
	}
	
	/**
	 * @param joinType the joinType to set
	 */
	public void setJoinType(String joinType) {
		this.joinType = joinType;
	}

	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * @param updateTime the updateTime to set
	 */
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	/**
	 * @param appliedFilterType the appliedFilterType to set
	 */
	public void setAppliedFilterType(String appliedFilterType) {
		this.appliedFilterType = appliedFilterType;
	}

	/**
	 * @param appliedHomeScreen the appliedHomeScreen to set
	 */
	public void setAppliedHomeScreen(boolean appliedHomeScreen) {
		this.appliedHomeScreen = appliedHomeScreen;
	}

	
	/**
	 * @return the appliedClearInHomeScreen
	 */
	public boolean isAppliedClearInHomeScreen() {
		return appliedClearInHomeScreen;
	}

	/**
	 * @param appliedClearInHomeScreen the appliedClearInHomeScreen to set
	 */
	public void setAppliedClearInHomeScreen(boolean appliedClearInHomeScreen) {
		this.appliedClearInHomeScreen = appliedClearInHomeScreen;
	}
	
}
