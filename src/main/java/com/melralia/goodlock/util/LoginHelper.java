/*
 * Drives member sign-up and login against the server and turns the replies into a stored local
 * profile. A caller sets an OnLoginListener, then calls requestLogin or requestJoinMemberData;
 * requestData sends the request, and the reply comes back through onResponse or one of the error
 * callbacks. onResponse copies the member fields from the reply into the inherited mProfile, and
 * saveProfile writes it to the database and to AppDataMgr. Only after that are the token, push key
 * and login time stored and the listener told of success. Failures reach onFailLogin as a code: 1
 * for transport and server errors, 2 when the local save fails, 3 when the reply has no login
 * block, and 10 or 11 for server result codes 1 and 2.
 */
package com.melralia.goodlock.util;

import android.app.Activity;
import android.content.Context;

import com.melralia.goodlock.BaseActivity;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.db.DBMgr;
import com.melralia.goodlock.fragment.AlertDialogFragment;
import com.melralia.goodlock.net.data.JoinMemberRequest;
import com.melralia.goodlock.net.data.LoginRequest;

import java.util.Calendar;

public class LoginHelper extends BaseNetworkObject {
	
    private static final String logTag = "LoginHelper";

	/**
	 * Callbacks for the outcome of a login or join request; onLoginAfterWithdrawal is used only
	 * for server result 3 and carries the member sequence number from the reply.
	 */
	public interface OnLoginListener {
		public void onSuccessLogin();
		public void onFailLogin(int errorCode);
		public void onLoginAfterWithdrawal(long memberId);
	}

	/**
	 * Optional receiver of results; every callback site checks it for null, so requests may run
	 * without one.
	 */
	private OnLoginListener listener;
	/**
	 * Set only when the constructor gets an Activity context; showDialog reads it to reach the
	 * fragment manager, so dialogs need this helper to be built from an Activity.
	 */
	private BaseActivity activity;

	public LoginHelper(Context context) {
		super(context);

        // A non-Activity context, such as an application context, leaves activity null.
        if(context instanceof Activity) {
            activity = (BaseActivity) context;
        }
	}
	
	/**
	 * Method that Saves the logged user profile to the database
	 */
	private boolean saveProfile() {

		// The database write comes first; when it fails, AppDataMgr is not touched and the app
		// does not enter the logged-in state.
		if (DBMgr.getInstance().addProfile(mProfile)) {
			AppDataMgr.getInstance().setProfile(mProfile);
			AppDataMgr.getInstance().setLogin(true);
			// The member id stored here is the value onResponse copied from the reply's member
			// sequence number just before this call.
			AppDataMgr.getInstance().setLoginMemberId(mProfile.getMemberId());

			return true;
		}

		return false;
	}

	@Override
	public <T> void onErrorResponse(int statusCode, T error) {
		Logger.e(logTag, "onErrorResponse() error: " + error);
		super.onErrorResponse(statusCode, error);

		if(listener != null) {
			listener.onFailLogin(1);
		}
	}

	@Override
	public void onInvalidSession(int statusCode, String error) {
		Logger.e(logTag, "onInvalidSesstion() error: " + error);
		super.onInvalidSession(statusCode, error);
		if(listener != null) {
			listener.onFailLogin(1);
		}
	}

	@Override
	public void onParameterError(int statusCode, String error) {
		Logger.e(logTag, "onParameterError() error: " + error);
	    super.onParameterError(statusCode, error);

	    if(listener != null) {
			listener.onFailLogin(1);
		}
	}

	@Override
	public <T> void onResponse(int statusCode, T response) {
		 super.onResponse(statusCode, response);

		// The reply type tells which request it answers: LoginRequest for requestLogin and
		// JoinMemberRequest for requestJoinMemberData.
		if(response instanceof LoginRequest) {

			LoginRequest res = (LoginRequest) response;
			if (res.getResultData() != null) {
				Logger.d(logTag, "Result: " + res.getResultData().getResult());

				// Only results 0 to 3 are handled. Any other value reaches no branch, so no
				// listener call is made and the loading dialog is not hidden here.
				int result = res.getResultData().getResult();

				if (result == 0) {
					// 로그인 성공
					JoinMemberRequest.Login loginData = res.getResultData().getLogin();

					// A zero result with no login block is reported as code 3 rather than as
					// success.
					if (loginData != null) {
						String token = loginData.getToken();
						JoinMemberRequest.Member member = loginData.getMember();

						mProfile.setMemberId(member.getMemberSeq());
						mProfile.setName(member.getMemberName());
						mProfile.setEmail(member.getEmail());
						mProfile.setCountry(member.getCountryCode());
						mProfile.setGender(member.getMemberSex());
						mProfile.setAgeRange(member.getMemberAge());
						mProfile.setCellnumber(member.getPhoneNumber());
						mProfile.setSlogan(member.getSlogan());
						// Unlike the join branch below, this branch also sets the profile image
						// path, built by WallpaperUtils from the server's profile URL.
						mProfile.setProfilePath(WallpaperUtils.getWallpaperImageUrl(member.getProfileUrl()));
						mProfile.setLoginId(member.getLoginId());
						mProfile.setJoinType(member.getLoginType());
						mProfile.setSecureKey(member.getSecureKey());
						mProfile.setSnsProfilePath(member.getSnsProfileUrl());
						mProfile.setCreateTime(member.getCreateTime());
						mProfile.setUpdateTime(member.getUpdateTime());

						// The session values are saved only after the profile has been stored. For
						// example, if the database insert returns false, no token is kept and the
						// listener gets code 2.
						if (saveProfile()) {
							AppDataMgr.getInstance().setToken(token);
							AppDataMgr.getInstance().setPushRegistrationId(member.getPushKey());
							AppDataMgr.getInstance().setLoginTime(Calendar.getInstance().getTimeInMillis());

							if (listener != null) {
								listener.onSuccessLogin();
							}
						} else {
							if (listener != null) {
								listener.onFailLogin(2);
							}
						}
					} else {
						if (listener != null) {
							listener.onFailLogin(3);
						}
					}

				} else if (result == 1) {
					// Result 1 also shows the login-failure toast after the listener has been told
					// with code 10. Result 2 uses code 11 and shows no toast.
					hideLoadingDilaog();
					if (listener != null) {
						listener.onFailLogin(10);
					}
					ToastMsgUtils.showCustom(mContext, R.string.login_fail_msg);
				} else if (result == 2) {
					hideLoadingDilaog();
					if (listener != null) {
						listener.onFailLogin(11);
					}
				} else if (result == 3) {
					// 회원 탈퇴 이후 상태 (member_seq 값 전달)
					hideLoadingDilaog();
					// The member id for a withdrawn account is read from the login block of the
					// reply, not from a member object.
					JoinMemberRequest.Login loginData = res.getResultData().getLogin();
					if (listener != null) {
						listener.onLoginAfterWithdrawal(loginData.getMemberSeq());
					}
				}
			} else {
				// A reply with no result data reaches no listener callback; it is only logged and
				// the loading dialog is hidden.
				Logger.e( logTag, "Result data is null.");
				hideLoadingDilaog();
			}
		} else if(response instanceof JoinMemberRequest) {

			JoinMemberRequest res = (JoinMemberRequest) response;
			if (res.getResultData() != null) {

				// A join reply has no result code to check; a present login block is treated as a
				// successful join and an immediate login.
				JoinMemberRequest.Login loginData = res.getResultData().getLogin();

				if (loginData != null) {

					String token = loginData.getToken();
					JoinMemberRequest.Member member = loginData.getMember();

					mProfile.setMemberId(member.getMemberSeq());
					mProfile.setName(member.getMemberName());
					mProfile.setEmail(member.getEmail());
					mProfile.setCountry(member.getCountryCode());
					mProfile.setGender(member.getMemberSex());
					mProfile.setAgeRange(member.getMemberAge());
					mProfile.setCellnumber(member.getPhoneNumber());
					mProfile.setSlogan(member.getSlogan());
					mProfile.setLoginId(member.getLoginId());
					mProfile.setJoinType(member.getLoginType());
					mProfile.setSecureKey(member.getSecureKey());
					mProfile.setSnsProfilePath(member.getSnsProfileUrl());
					mProfile.setCreateTime(member.getCreateTime());
					mProfile.setUpdateTime(member.getUpdateTime());

					// Same save-then-store order as the login branch: code 2 if the database write
					// fails, success only after the token, push key and login time are set.
					if (saveProfile()) {
						AppDataMgr.getInstance().setToken(token);
						AppDataMgr.getInstance().setPushRegistrationId(member.getPushKey());
						AppDataMgr.getInstance().setLoginTime(Calendar.getInstance().getTimeInMillis());

						if (listener != null) {
							listener.onSuccessLogin();
						}
					} else {
						if (listener != null) {
							listener.onFailLogin(2);
						}
					}

					// The join branch hides the loading dialog itself after both success and
					// failure.
					hideLoadingDilaog();
				} else {
					if (listener != null) {
						listener.onFailLogin(3);
					}
					hideLoadingDilaog();
				}
			} else {
				Logger.e(logTag, "Result data is null.");
				hideLoadingDilaog();
			}
		}
	}

	@Override
	public void onResultError(int statusCode, String error) {
		Logger.e(logTag, "onResultError() error: " + error);
		super.onResultError(statusCode, error);

		if(listener != null) {
			listener.onFailLogin(1);
		}
	}

	@Override
	public void onServerError(int statusCode, String error) {
		Logger.e(logTag, "onServerError() error: " + error);
		super.onServerError(statusCode, error);

		if(listener != null) {
			listener.onFailLogin(1);
		}
	}

	/**
	 * Builds a join request from the fields of a locally filled Profile. The reply is handled by
	 * the JoinMemberRequest branch of onResponse, which overwrites mProfile with the server's copy
	 * of the member.
	 */
	public void requestJoinMemberData(Profile profile, String registrationId) {

		String memberName = profile.getName();
		String email = profile.getEmail();
		String countryCode = profile.getCountry();
		String memberSex = profile.getGender();
		String loginType = profile.getJoinType();
		String loginId = profile.getLoginId();
		String memberAge = profile.getAgeRange();
		String phoneNumber = profile.getCellnumber();
		String securekey  = profile.getSecureKey();
		String snsProfileUrl = profile.getSnsProfilePath();
		String slogan = profile.getSlogan();
		String pushKey = registrationId;

		// The secure key is never written to the log; only "****" or null shows whether it was
		// set.
		Logger.d(logTag,   "=================================" +
								"memberName: " + memberName +
								"\nemail: " + email +
								"\ncountryCode: " + countryCode +
								"\ngender: " + memberSex +
								"\nloginType: " + loginType +
								"\nloginId: " + loginId +
								"\nageRange: " + memberAge +
								"\nphoneNumber: " + phoneNumber +
								"\npushKey: " + pushKey +
								"\nsecureKey: " + (securekey != null ? "****" : null) +
								"\nsnsProfileUrl: " + snsProfileUrl +
								"\nslogan: " + slogan
								+ "=================================" );

		JoinMemberRequest joinMemberRequest = new JoinMemberRequest();
		// Most text fields pass through Utils.getString, but email, push key, secure key, SNS
		// profile URL and slogan are sent as they are.
		joinMemberRequest.setMemberName(Utils.getString(memberName));
		joinMemberRequest.setEmail(email);
		joinMemberRequest.setCountryCode(Utils.getString(countryCode));
		joinMemberRequest.setMemberSex(Utils.getString(memberSex));
		joinMemberRequest.setLoginType(Utils.getString(loginType));
		joinMemberRequest.setLoginId(Utils.getString(loginId));
		joinMemberRequest.setMemberAge(Utils.getString(memberAge));
		joinMemberRequest.setPhoneNumber(Utils.getString(phoneNumber));
		joinMemberRequest.setPushKey(pushKey);
		joinMemberRequest.setSecureKey(securekey);
		joinMemberRequest.setSnsProfileUrl(snsProfileUrl);
		joinMemberRequest.setSlogan(slogan);

		// The join request passes false as the second argument to requestData, while requestLogin
		// passes true.
		requestData(joinMemberRequest, false);
	}

	/**
	 * 로그인 요청
	 */
	public void requestLogin(String loginId, String secureKey, String registrationId) {
		// The secure key is masked in the same way as in requestJoinMemberData; the login id and
		// push registration id are logged as given.
		Logger.d(logTag, "kht loginId: " + loginId);
		Logger.d(logTag, "kht secureKey: " + (secureKey != null ? "****" : null));
		Logger.d(logTag, "kht registrationId: " + registrationId);

		// The push registration id goes to the server as the push key, and on success the reply's
		// push key is stored in AppDataMgr.
		LoginRequest loginRequest = new LoginRequest();
		loginRequest.setLoginId(loginId);
		loginRequest.setSecureKey(secureKey);
		loginRequest.setPushKey(registrationId);

		requestData(loginRequest, true);

	}

	/**
	 * Replaces any previous listener; passing null stops all result callbacks.
	 */
	public void setListener(OnLoginListener listener) {
		this.listener = listener;
	}

	@Override
	public void showDialog(String msg) {

		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
		builder.setButtonTxtString(new int[]{R.string.ok_txt});
		builder.setMessage(msg);
		// The dialog offers only an OK button and is shown under the tag "network_alert_dialog"
		// through the activity set in the constructor.
		builder.showDialog(activity.getSupportFragmentManager(), "network_alert_dialog");
	}

}
