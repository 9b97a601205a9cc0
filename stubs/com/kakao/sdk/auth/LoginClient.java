// Stand-in for the Kakao SDK v2 LoginClient: logging in needs no KakaoTalk app or Kakao server; it
// hands a local token to the callback, posted on the main looper. The account itself is answered
// by the stand-in UserApiClient.
package com.kakao.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.auth.model.OAuthToken;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class LoginClient {

    private static LoginClient sInstance;

    public static synchronized LoginClient getInstance() {
        if (sInstance == null) {
            sInstance = new LoginClient();
        }
        return sInstance;
    }

    public void loginWithKakaoTalk(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        OAuthToken token = new OAuthToken(UUID.randomUUID().toString());
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(token, null));
    }
}
