/*
 * Signs in with a Google account through Firebase Authentication and reports the Firebase user's
 * id, name, email and photo URL to the listener. requestProfile uses the current Firebase user if
 * one exists. Otherwise it starts the Google sign-in intent from the stored activity, and the
 * hosting activity must forward the result to onActivityResult. That method extracts the Google
 * account, exchanges its ID token for a Firebase credential in firebaseAuthWithGoogle, and passes
 * the signed-in user to onFirebaseUserReady. Google or Firebase failures report null.
 */
package com.melralia.goodlock.util.sns;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseUserMetadata;
import com.google.firebase.auth.GoogleAuthProvider;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.SnsProfile;
import com.melralia.goodlock.listener.OnProfileListener;
import com.melralia.goodlock.util.Logger;

public class GoogleSns extends Sns {
    private String logTag = GoogleSns.class.getSimpleName();

    private SignInButton signInButton;
    private GoogleSignInClient googleSignInClient;
    private FirebaseAuth firebaseAuth;
    /**
     * Kept as an Activity because starting the sign-in intent needs one.
     */
    private Activity activity;

    public GoogleSns(Activity context, SignInButton signInButton, OnProfileListener listener) {
        super(context, listener);

        activity = context;

        this.signInButton = signInButton;
        // Requesting an ID token with the web client id is what makes acct.getIdToken usable for
        // the Firebase credential below.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken( context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(context, gso);
        firebaseAuth = FirebaseAuth.getInstance();

    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Logger.d(logTag, "firebaseAuthWithGoogle:" + acct.getId());

        // Only the ID token is used; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener((Activity)mContext, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Logger.d(logTag, "google login success");
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            onFirebaseUserReady( user );
                        } else {
                            // If sign in fails, report an empty result to the listener.
                            Logger.e(logTag, "google login signInWithCredential:failure \n" + task.getException());
                            resultData(null);
                        }
                    }
                });
    }

    private void onFirebaseUserReady(FirebaseUser firebaseUser){
        // With a null user nothing is reported, and the listener gets no call.
        if( firebaseUser != null) {

            Logger.d(logTag, "Google account: " + firebaseUser.toString() );

            String uId = firebaseUser.getUid();
            String email = firebaseUser.getEmail();
            String displayName = firebaseUser.getDisplayName();
            Uri photoUrl = firebaseUser.getPhotoUrl();
            String phoneNumber = firebaseUser.getPhoneNumber();
            FirebaseUserMetadata metadata = firebaseUser.getMetadata();

            Logger.d(logTag, "Google id: " + uId);
            Logger.d(logTag, "Email: " + email);
            Logger.d(logTag, "name: " + displayName);
            Logger.d(logTag, "Photo url: " + photoUrl);
            Logger.d(logTag, "phone number: " + phoneNumber);
            if( metadata != null ) Logger.d(logTag, "meta-data: " + metadata.toString() );

            SnsProfile snsProfile = new SnsProfile();
            snsProfile.setJoinType( SnsType.GOOGLE.type );
            snsProfile.setId(uId);
            snsProfile.setName(displayName);
            snsProfile.setEmail(email);
            // The photo URL becomes the profile path as a string.
            snsProfile.setProfilePath( photoUrl.toString() );

            resultData(snsProfile);
        }
    }

    @Override
    public SnsType getSnsType() {
        return SnsType.GOOGLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The codes are only logged; the sign-in result is read straight from the intent.
        Logger.d(logTag, "onActivityResult() requestCode: " + requestCode + ", resultCode: " + resultCode );

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Google Sign In was successful, authenticate with Firebase
            GoogleSignInAccount account = task.getResult(ApiException.class);
            firebaseAuthWithGoogle(account);
        } catch (ApiException e) {
            // Google Sign In failed
            Log.w(logTag, "Google sign in failed", e);
            resultData(null);
        }
    }

    @Override
    public void requestProfile() {
        // An existing Firebase session skips the Google sign-in screen entirely.
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if( firebaseUser != null){
            onFirebaseUserReady( firebaseUser );
        }else {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            // The result goes to the hosting activity, which has to pass it to onActivityResult
            // here.
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, signInIntent, 1234);
        }
    }

    @Override
    public void signOut() {
        // Both Firebase and the Google client are signed out, so the next requestProfile starts
        // the sign-in intent again.
        FirebaseAuth.getInstance().signOut();
        googleSignInClient.signOut();
    }

    /**
     * Logs a fixed line with com.safedk's Logger, then starts the activity for a result. A null
     * intent returns without starting anything.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int i) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, i);
    }
}
