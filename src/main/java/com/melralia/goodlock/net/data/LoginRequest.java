/*
 * Models login: loginId, pushKey and secureKey are set and sent, and the reply's "data" gives a
 * numeric result plus the same Login structure that sign-up returns.
 */
package com.melralia.goodlock.net.data;

import com.google.gson.annotations.SerializedName;

public class LoginRequest extends GoodLockBaseRequest {

	@SerializedName("data")
	private ResultData resultData;
	@SerializedName("loginId")
	private String loginId;
	@SerializedName("pushKey")
	private String pushKey;
	@SerializedName("secureKey")
	private String secureKey;

	public ResultData getResultData() {
		return resultData;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setPushKey(String pushKey) {
		this.pushKey = pushKey;
	}

	public void setSecureKey(String secureKey) {
		this.secureKey = secureKey;
	}

	/**
	 * Reuses JoinMemberRequest.Login, so code that reads the member and token after sign-up works
	 * the same after login.
	 */
	public class ResultData {
		@SerializedName("login")
		private JoinMemberRequest.Login login;
		/**
		 * A plain int; an absent "result" key leaves it at 0.
		 */
		@SerializedName("result")
		private int result;

		public JoinMemberRequest.Login getLogin() {
			return login;
		}

		public int getResult() {
			return result;
		}
	}

}
