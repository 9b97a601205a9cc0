// Stand-in for the Kakao SDK v2 user Profile: the local account's nickname, with no images.
package com.kakao.sdk.user.model;

public class Profile {

    private final String mNickname;

    Profile(String nickname) {
        mNickname = nickname;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getProfileImageUrl() {
        return null;
    }

    public String getThumbnailImageUrl() {
        return null;
    }
}
