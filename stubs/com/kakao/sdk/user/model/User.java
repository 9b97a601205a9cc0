// Stand-in for the Kakao SDK v2 User: the local account (see the stand-in UserApiClient).
package com.kakao.sdk.user.model;

public class User {

    private final Long mId;
    private final Account mKakaoAccount;

    public User(Long id, String nickname, String email) {
        mId = id;
        mKakaoAccount = new Account(new Profile(nickname), email);
    }

    public Long getId() {
        return mId;
    }

    public Account getKakaoAccount() {
        return mKakaoAccount;
    }
}
