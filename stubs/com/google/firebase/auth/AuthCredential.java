// Stand-in for Firebase Auth's AuthCredential (Firebase is not served here): holds the ID token it
// was made from.
package com.google.firebase.auth;

public class AuthCredential {

    final String mIdToken;

    AuthCredential(String idToken) {
        mIdToken = idToken;
    }
}
