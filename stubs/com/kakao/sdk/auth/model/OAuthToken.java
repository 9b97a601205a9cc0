// Stand-in for the Kakao SDK v2 OAuthToken: the token of a local login.
package com.kakao.sdk.auth.model;

public class OAuthToken {

    private final String mAccessToken;

    public OAuthToken(String accessToken) {
        mAccessToken = accessToken;
    }

    @Override
    public String toString() {
        return "OAuthToken{accessToken=" + mAccessToken + "}";
    }
}
