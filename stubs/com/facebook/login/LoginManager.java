// Stand-in for the Facebook SDK's LoginManager: logging out clears the local token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
