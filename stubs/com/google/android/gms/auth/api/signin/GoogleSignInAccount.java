// Stand-in for Google sign-in's GoogleSignInAccount: the local account. Its ID token is a JSON
// object {"sub", "email", "name"} that the stand-in FirebaseAuth reads back.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {

    private final String mId;
    private final String mEmail;
    private final String mDisplayName;

    GoogleSignInAccount(String id, String email, String displayName) {
        mId = id;
        mEmail = email;
        mDisplayName = displayName;
    }

    public String getId() {
        return mId;
    }

    public String getIdToken() {
        try {
            return new JSONObject().put("sub", mId).put("email", mEmail).put("name", mDisplayName).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
