/*
 * Signs in with Facebook through a LoginButton and reports the user's id, name, email and a
 * profile image path to the listener. requestProfile reuses a current unexpired access token, or
 * clicks the login button to start the login flow. The login result comes back only when the
 * hosting activity forwards onActivityResult here, and the callback manager then calls the
 * callback registered in the constructor. A successful login, or an existing token, leads to an
 * asynchronous Graph "me" request. Cancel, error and a response with no JSON all report null.
 */
package com.melralia.goodlock.util.sns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.melralia.goodlock.R;
import com.melralia.goodlock.data.SnsProfile;
import com.melralia.goodlock.listener.OnProfileListener;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import org.json.JSONObject;

public class FacebookSns extends Sns {
    private String logTag = FacebookSns.class.getSimpleName();

    private LoginButton loginButton;
    /**
     * Each instance has its own manager, and it only receives login results through
     * onActivityResult.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    public FacebookSns(Context context, LoginButton loginButton, OnProfileListener listener) {
        super(context, listener);

        this.loginButton = loginButton;

        // Email permission is requested so the Graph response can include the email field.
        loginButton.setReadPermissions( "email", "public_profile");
        this.loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Logger.d(logTag, "onSuccess() " + loginResult.toString() );
                // The new token goes straight into the profile request, so both paths end in
                // requestProfileWithToken.
                requestProfileWithToken( loginResult.getAccessToken() );
            }

            @Override
            public void onCancel() {
                Logger.d(logTag, "onCancel()" );
                // Cancel and error both report a null profile, so the listener sees a single
                // failure signal.
                resultData(null);
            }

            @Override
            public void onError(FacebookException error) {
                Logger.d(logTag, "onError() " + error.toString() );
                resultData(null);
            }
        });
    }

    private AccessToken getValidAccessToken(){
        AccessToken accessToken= AccessToken.getCurrentAccessToken( );

        // A token counts only if it is present and not expired. Otherwise null forces a new login.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        Logger.d(logTag, "isLoggedIn FacebookSns? " + isLoggedIn );
        if( isLoggedIn ) return accessToken;
        return null;
    }

    @Override
    public SnsType getSnsType() {
        return SnsType.FACEBOOK;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(logTag, "onActivityResult() requestCode: " + requestCode + ", resultCode: " + resultCode );
        // Without this forwarding the registered login callback never fires and no result is
        // reported.
        callbackManager.onActivityResult( requestCode, resultCode, data );
    }


    private void requestProfileWithToken(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // When the response has no JSON object, the listener receives a null profile.
                        if(object != null) {
                            Logger.d(logTag, object.toString());

                            // Each field is read from the JSON text by key with Utils.getString.
                            String id = Utils.getString( object.toString(), "id");
                            String name =  Utils.getString( object.toString(), "name");
                            String email =  Utils.getString( object.toString(), "email");

                            Logger.d(logTag, "id: " + id +  ", name: " + name +  ", email: " + email);

                            SnsProfile snsProfile = new SnsProfile();
                            snsProfile.setJoinType( SnsType.FACEBOOK.type );
                            snsProfile.setId(id);
                            snsProfile.setName(name);
                            snsProfile.setEmail(email);
                            // The image path is the string resource formatted with the Facebook
                            // id.
                            snsProfile.setProfilePath( mContext.getString(R.string.facebook_profile_img, id) );

                            resultData(snsProfile);

                        } else {
                            resultData(null);
                        }

                    }
                });
        Bundle parameters = new Bundle();
        // Gender and birthday are requested but only id, name and email are read.
        parameters.putString("fields", "id,name,email,gender,birthday");
        request.setParameters(parameters);
        // The callback runs later, so requestProfile returns before any result arrives.
        request.executeAsync();
    }

    @Override
    public void requestProfile() {
        /* Request profile */

        AccessToken accessToken = getValidAccessToken();
        if( accessToken != null ){
            requestProfileWithToken( accessToken );
        }else{
            // Starts the login flow, whose result returns through onActivityResult.
            loginButton.performClick();
        }
    }

    @Override
    public void signOut() {
        // After logout no current token remains, so the next requestProfile goes through the login
        // button.
        LoginManager.getInstance().logOut();
    }
}
