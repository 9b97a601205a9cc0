// Stand-in for Firebase Auth's FirebaseUser: the local account signed in by the stand-in
// FirebaseAuth. It has no photo (an empty Uri), phone number or metadata.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String mUid;
    private final String mEmail;
    private final String mDisplayName;

    FirebaseUser(String uid, String email, String displayName) {
        mUid = uid;
        mEmail = email;
        mDisplayName = displayName;
    }

    public String getUid() {
        return mUid;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Uri getPhotoUrl() {
        return Uri.EMPTY;
    }

    public String getPhoneNumber() {
        return null;
    }

    public FirebaseUserMetadata getMetadata() {
        return null;
    }

    @Override
    public String toString() {
        return "FirebaseUser{uid=" + mUid + ", email=" + mEmail + ", name=" + mDisplayName + "}";
    }
}
