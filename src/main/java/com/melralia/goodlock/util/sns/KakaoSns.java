/*
 * Connects the app's Sns abstraction to the Kakao SDK for login and profile retrieval. The
 * constructor initializes the SDK only when no adapter is set yet, then registers a session
 * callback on the shared current session. requestProfile either opens an existing session
 * implicitly or clicks the login button, whose result must be forwarded through onActivityResult.
 * When the session opens, requestMe asks for selected user fields and maps them into an SnsProfile
 * passed to resultData, and failures pass null instead. removeCallback must be called to detach
 * the callback from the process-wide session.
 */
package com.melralia.goodlock.util.sns;

import android.content.Context;
import android.content.Intent;

import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.AgeRange;
import com.kakao.usermgmt.response.model.Gender;
import com.kakao.util.exception.KakaoException;
import com.melralia.goodlock.GoodLockApplication;
import com.melralia.goodlock.data.SnsProfile;
import com.melralia.goodlock.listener.OnProfileListener;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class KakaoSns extends Sns {
    private String TAG = KakaoSns.class.getSimpleName();

    private SessionCallback sessionCallback;
    private LoginButton loginButton;

    public KakaoSns(Context context, LoginButton loginButton, OnProfileListener listener) {
        super(context, listener);

        this.loginButton = loginButton;

        try {
            // The adapter check skips initialization when another instance already set up the
            // process-wide SDK. If initialization happens anyway, the exception is only printed
            // and construction continues.
            if(null == KakaoSDK.getAdapter()) {
                KakaoSDK.init(new ConfigAdapter());
            }
        } catch (KakaoSDK.AlreadyInitializedException e) {
            e.printStackTrace();
        }

        sessionCallback = new SessionCallback();
        // The callback is added to the shared current session, so it stays registered beyond this
        // object until removeCallback detaches it; until then, later session events still trigger
        // requestMe here.
        Session.getCurrentSession().addCallback(sessionCallback);
    }

    /**
     * Every successful session open, whether implicit or after the login button, leads to a
     * profile request. A failed open is logged and reported to the listener as a null profile.
     */
    private class SessionCallback implements ISessionCallback {
        @Override
        public void onSessionOpened() {
            Logger.d(TAG, "onSessionOpened()");
            requestMe();
        }

        @Override
        public void onSessionOpenFailed(KakaoException e) {
            Logger.d(TAG, "onSessionOpenFailed()");
            if(null != e) {
                Logger.e(TAG, e.toString());
            }
            resultData(null);
        }
    }

    /**
     * Supplies fixed SDK settings: all Kakao login types, individual approval, saved form data, no
     * webview timer and no secure mode. The application context comes from GoodLockApplication
     * rather than from the constructor's context.
     */
    private static class ConfigAdapter extends KakaoAdapter {
        @Override
        public ISessionConfig getSessionConfig() {
            return new ISessionConfig() {
                @Override
                public AuthType[] getAuthTypes() {
                    return new AuthType[] {AuthType.KAKAO_LOGIN_ALL};
                }

                @Override
                public boolean isUsingWebviewTimer() {
                    return false;
                }

                @Override
                public boolean isSecureMode() {
                    return false;
                }

                @Override
                public ApprovalType getApprovalType() {
                    return ApprovalType.INDIVIDUAL;
                }

                @Override
                public boolean isSaveFormData() {
                    return true;
                }
            };
        }

        @Override
        public IApplicationConfig getApplicationConfig() {
            return new IApplicationConfig() {
                @Override
                public Context getApplicationContext() {
                    return GoodLockApplication.getContext();
                }
            };
        }
    }

    /**
     * Maps a Kakao age bracket to a decade string, e.g. AGE_20_29 gives "20". The 15–19 bracket is
     * reported as "10". The 80–89 and 90-and-above brackets both collapse into "80+". Null or any
     * other bracket gives an empty string.
     */
    private String convertAgeRange(AgeRange ageRange) {
        if(null == ageRange) {
            return "";
        }

        if(ageRange == AgeRange.AGE_15_19) {
            return "10";
        } else if(ageRange == AgeRange.AGE_20_29) {
            return "20";
        } else if(ageRange == AgeRange.AGE_30_39) {
            return "30";
        } else if(ageRange == AgeRange.AGE_40_49) {
            return "40";
        } else if(ageRange == AgeRange.AGE_50_59) {
            return "50";
        } else if(ageRange == AgeRange.AGE_60_69) {
            return "60";
        } else if(ageRange == AgeRange.AGE_70_79) {
            return "70";
        } else if(ageRange == AgeRange.AGE_80_89) {
            return "80+";
        } else if(ageRange == AgeRange.AGE_90_ABOVE) {
            return "80+";
        } else {
            return "";
        }
    }

    @Override
    public SnsType getSnsType() {
        return SnsType.KAKAO;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult() requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Forwards the login activity's result to the session so it can finish opening; without
        // this call a login started by the button would not reach SessionCallback.
        Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void removeCallback() {
        super.removeCallback();

        // Detaching from the shared session here keeps a discarded instance from receiving later
        // session events and issuing profile requests.
        Session.getCurrentSession().removeCallback(sessionCallback);
    }

    /**
     * Requests only the listed property and account keys. Each callback path ends in one
     * resultData call: a profile on success, and null when the session is closed or the request
     * fails.
     */
    public void requestMe() {

        List<String> keys = new ArrayList<>();
        keys.add("properties.nickname");
        keys.add("properties.profile_image");
        keys.add("kakao_account.email");
        keys.add("kakao_account.age_range");
        keys.add("kakao_account.birthday");
        keys.add("kakao_account.gender");

        UserManagement.getInstance().me(keys, new MeV2ResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Logger.d(TAG, "onSessionClosed() " + errorResult);
                resultData(null);
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.d(TAG, "failed to get user info. msg=" + errorResult);
                resultData(null);
            }

            @Override
            public void onSuccess(MeV2Response result) {

                Logger.d(TAG, "id: " + result.getId());
                Logger.d(TAG, "nickname: " + result.getNickname());
                Logger.d(TAG, "profile image: " + result.getProfileImagePath());
                // Account data may be absent, so its fields are logged and copied only when
                // present; otherwise the profile keeps its defaults for email, gender and age
                // range.
                if (result.getKakaoAccount() != null) {
                    Logger.d(TAG, "email: " + result.getKakaoAccount().getEmail());
                    Logger.d(TAG, "ageRange: " + result.getKakaoAccount().getAgeRange());
                    Logger.d(TAG, "birthday: " + result.getKakaoAccount().getBirthday());
                    Logger.d(TAG, "gender: " + result.getKakaoAccount().getGender());
                }

                SnsProfile profile = new SnsProfile();
                profile.setJoinType(SnsType.KAKAO.type);
                // The numeric user id is stored as a string, e.g. 12345 becomes "12345".
                profile.setId(String.valueOf(result.getId()));
                profile.setName(result.getNickname());
                profile.setProfilePath(result.getProfileImagePath());

                if (result.getKakaoAccount() != null) {
                    profile.setEmail(result.getKakaoAccount().getEmail());

                    // Only MALE and FEMALE are mapped, to "M" and "F"; any other gender value
                    // leaves the profile's gender unset.
                    if(null != result.getKakaoAccount().getGender()) {
                        if(result.getKakaoAccount().getGender() == Gender.MALE) {
                            profile.setGender("M");
                        } else if(result.getKakaoAccount().getGender() == Gender.FEMALE) {
                            profile.setGender("F");
                        }
                    }

                    profile.setAgeRange(convertAgeRange(result.getKakaoAccount().getAgeRange()));
                }

                resultData(profile);
            }

        });
    }

    @Override
    public void requestProfile() {
        // If an existing session opens without user interaction, SessionCallback.onSessionOpened
        // fetches the profile. Otherwise a programmatic click on the login button starts the
        // interactive login.
        if(!Session.getCurrentSession().checkAndImplicitOpen()) {
            loginButton.performClick();
        }
    }

    @Override
    public void signOut() {
        // Logout only logs its completion; no profile result or listener call follows.
        UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                Logger.d(TAG, "onCompleteLogout()");

            }
        });
    }
}
