// Stand-in for the Facebook SDK's AccessToken: the token of the local account signed in by the
// stand-in LoginButton (see com.facebook.login.widget.LoginButton for where the account comes from).
package com.facebook;

public class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String mUserId;

    public AccessToken(String userId) {
        mUserId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getUserId() {
        return mUserId;
    }

    /** Local tokens do not expire; logging out clears them. */
    public boolean isExpired() {
        return false;
    }
}
