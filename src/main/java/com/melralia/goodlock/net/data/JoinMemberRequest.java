/*
 * Models member sign-up: setters fill the outgoing JSON fields, and the reply's "data" object is
 * read back through getResultData. The reply nests a Login, which holds the new Member and a
 * token. LoginRequest reuses Login so that both calls parse into the same shape, and
 * SaveMemberRequest extends this class.
 */
package com.melralia.goodlock.net.data;

import com.google.gson.annotations.SerializedName;

public class JoinMemberRequest extends GoodLockBaseRequest {
	/**
	 * Has no setter; it is filled only when a reply with a "data" key is parsed into this object.
	 */
	@SerializedName("data")
	private ResultData resultData;
	@SerializedName("loginId")
	private String loginId;
	@SerializedName("emailAddr")
	private String email;
	@SerializedName("phoneNumber01")
	private String phoneNumber;
	@SerializedName("memberName")
	private String memberName;
	@SerializedName("memberSex")
	private String memberSex;
	/**
	 * The field is called countryCode but is written under the JSON key countryName, so
	 * setCountryCode fills "countryName".
	 */
	@SerializedName("countryName")
	private String countryCode;
	@SerializedName("memberAge")
	private String memberAge;
	@SerializedName("pushKey")
	private String pushKey;
	@SerializedName("secureKey")
	private String secureKey;
	@SerializedName("loginType")
	private String loginType;
	@SerializedName("sloganText")
	private String slogan;
	@SerializedName("snsProfileUrl")
	private String snsProfileUrl;

	public ResultData getResultData() {
		return resultData;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void setMemberAge(String memberAge) {
		this.memberAge = memberAge;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public void setMemberSex(String memberSex) {
		this.memberSex = memberSex;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPushKey(String pushKey) {
		this.pushKey = pushKey;
	}

	public void setSecureKey(String secureKey) {
		this.secureKey = secureKey;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public void setSnsProfileUrl(String snsProfileUrl) {
		this.snsProfileUrl = snsProfileUrl;
	}

	/**
	 * Wraps the "login" object of the reply.
	 */
	public class ResultData {
		@SerializedName("login")
		private Login login;

		public Login getLogin() {
			return login;
		}
	}

	/**
	 * Shared by join and login replies and static, so LoginRequest can refer to it as
	 * JoinMemberRequest.Login.
	 */
	public static class Login {
		@SerializedName("member")
		private Member member;
		private long memberSeq;
		@SerializedName("token")
		private String token;

		public Member getMember() {
			return member;
		}

		public long getMemberSeq() {
			return memberSeq;
		}

		public String getToken() {
			return token;
		}
	}

	/**
	 * Mirrors the outgoing fields under the same JSON keys and adds the server-assigned memberSeq,
	 * the cdate/udate times and the profile image.
	 */
	public static class Member {
		@SerializedName("memberSeq")
		private long memberSeq;
		@SerializedName("loginId")
		private String loginId;
		@SerializedName("emailAddr")
		private String email;
		@SerializedName("phoneNumber01")
		private String phoneNumber;
		@SerializedName("memberName")
		private String memberName;
		@SerializedName("memberSex")
		private String memberSex;
		@SerializedName("countryName")
		private String countryCode;
		@SerializedName("memberAge")
		private String memberAge;
		@SerializedName("pushKey")
		private String pushKey;
		@SerializedName("secureKey")
		private String secureKey;
		/**
		 * Parsed straight as a number, unlike the Wallpaper dates in MyWallpaperListRequest, which
		 * arrive as strings and are converted.
		 */
		@SerializedName("cdate")
		private long createTime;
		@SerializedName("udate")
		private long updateTime;
		@SerializedName("loginType")
		private String loginType;
		@SerializedName("image")
		private ImageFile imageFile;
		@SerializedName("sloganText")
		private String slogan;
		@SerializedName("snsProfileUrl")
		private String snsProfileUrl;

		public String getCountryCode() {
			return countryCode;
		}

		public long getCreateTime() {
			return createTime;
		}

		public String getEmail() {
			return email;
		}

		public ImageFile getImageFile() {
			return imageFile;
		}

		public String getLoginId() {
			return loginId;
		}

		public String getLoginType() {
			return loginType;
		}

		public String getMemberAge() {
			return memberAge;
		}

		public String getMemberName() {
			return memberName;
		}

		public long getMemberSeq() {
			return memberSeq;
		}

		public String getMemberSex() {
			return memberSex;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		/**
		 * Returns the uploaded image's URL, or "" when the reply carried no "image" object, so
		 * callers get an empty string and never null for a missing image; snsProfileUrl is a
		 * separate field.
		 */
		public String getProfileUrl() {
			if (imageFile != null) {
				return imageFile.getFileUrl();
			}
			return "";
		}

		public String getPushKey() {
			return pushKey;
		}

		public String getSecureKey() {
			return secureKey;
		}

		public String getSlogan() {
			return slogan;
		}

		public String getSnsProfileUrl() {
			return snsProfileUrl;
		}

		public long getUpdateTime() {
			return updateTime;
		}
	}
}
