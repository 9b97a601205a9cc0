// Stand-in for the Kakao SDK v1 MeV2Response: the local account (see the stand-in UserManagement).
package com.kakao.usermgmt.response;

import com.kakao.usermgmt.response.model.UserAccount;

public class MeV2Response {

    private final long mId;
    private final String mNickname;
    private final UserAccount mKakaoAccount;

    public MeV2Response(long id, String nickname, String email) {
        mId = id;
        mNickname = nickname;
        mKakaoAccount = new UserAccount(email);
    }

    public long getId() {
        return mId;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getProfileImagePath() {
        return null;
    }

    public UserAccount getKakaoAccount() {
        return mKakaoAccount;
    }
}
