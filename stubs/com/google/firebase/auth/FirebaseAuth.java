// Stand-in for Firebase Auth's FirebaseAuth, with no Firebase server: signing in with a Google
// credential makes the local user that the credential's ID token names (see the stand-in
// GoogleSignInAccount); the user is kept until signOut, for the life of the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAuth {

    private static FirebaseAuth sInstance;

    private FirebaseUser mCurrentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            JSONObject token = new JSONObject(credential.mIdToken);
            FirebaseUser user = new FirebaseUser(token.getString("sub"), token.optString("email"), token.optString("name"));
            mCurrentUser = user;
            return Tasks.forResult(() -> user);
        } catch (JSONException | NullPointerException e) {
            return Tasks.forException(new IllegalArgumentException("Invalid credential", e));
        }
    }

    public void signOut() {
        mCurrentUser = null;
    }
}
