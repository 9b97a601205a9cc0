package com.melralia.goodlock.data;

/**
 * Plain holder for SNS profile fields. It is not Parcelable, unlike Profile.
 */
public class SnsProfile {


	/**
	 * A String here, unlike the long ids in the other data classes.
	 */
	private String id;

	private String name;


	private String email;

	private String gender;

	private String profilePath;
	
	// sns 타입
	private String snsType;
	
	private String ageRange;
	
	

	public SnsProfile(){

	}


	/**
	 * @return the ageRange
	 */
	public String getAgeRange() {
		return ageRange;
	}


	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}


	/**
	 * @return the gender
	 */
	public String getGender() {
		return gender;
	}


	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @return the profilePath
	 */
	public String getProfilePath() {
		return profilePath;
	}


	/**
	 * @return the snsType
	 */
	public String getSnsType() {
		return snsType;
	}


	/**
	 * @param ageRange the ageRange to set
	 */
	public void setAgeRange(String ageRange) {
		this.ageRange = ageRange;
	}


	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}


	/**
	 * @param gender the gender to set
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}


	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}


	/**
	 * @param snsType the snsType to set
	 */
	public void setJoinType(String snsType) {
		this.snsType = snsType;
	}


	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * @param profilePath the profilePath to set
	 */
	public void setProfilePath(String profilePath) {
		this.profilePath = profilePath;
	}

}
