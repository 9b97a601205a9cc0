// Stand-in for the Facebook SDK's LoginButton: a click signs in one local account, with no
// Facebook app or server. The account id comes from the System property standin.account.id
// (default "1001"); its e-mail and name (standin.account.email / standin.account.name) are
// handed out by the stand-in GraphRequest. The result reaches the registered callback, posted
// on the main looper.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> mCallback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> logIn());
    }

    public void setReadPermissions(String... permissions) {
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    private void logIn() {
        AccessToken token = new AccessToken(System.getProperty("standin.account.id", "1001"));
        AccessToken.setCurrentAccessToken(token);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCallback != null) {
                mCallback.onSuccess(new LoginResult(token));
            }
        });
    }
}
