// Stand-in for Google sign-in's GoogleSignIn: reads the account that LocalSignInActivity put in
// its result; a missing result (back pressed, cancelled) fails with CANCELED.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(LocalSignInActivity.EXTRA_ID) == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(LocalSignInActivity.EXTRA_ID),
                data.getStringExtra(LocalSignInActivity.EXTRA_EMAIL),
                data.getStringExtra(LocalSignInActivity.EXTRA_NAME)));
    }
}
