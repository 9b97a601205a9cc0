// Stand-in for Google sign-in's GoogleSignInClient: the sign-in intent opens LocalSignInActivity,
// which returns the local account at once.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context mContext;

    GoogleSignInClient(Context context) {
        mContext = context;
    }

    public Intent getSignInIntent() {
        return new Intent(mContext, LocalSignInActivity.class);
    }

    /** The local account keeps no session of its own. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
