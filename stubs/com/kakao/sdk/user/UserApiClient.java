// Stand-in for the Kakao SDK v2 UserApiClient, with no Kakao server: "me" answers, posted on the
// main looper, with the local account read from the System properties standin.account.id,
// standin.account.email and standin.account.name (defaults "1001", "user@localhost",
// "Local User"). Kakao ids are numbers: a non-numeric id is turned into one by its hash.
package com.kakao.sdk.user;

import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.user.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class UserApiClient {

    private static UserApiClient sInstance;

    public static synchronized UserApiClient getInstance() {
        if (sInstance == null) {
            sInstance = new UserApiClient();
        }
        return sInstance;
    }

    public void me(Function2<? super User, ? super Throwable, Unit> callback) {
        String id = System.getProperty("standin.account.id", "1001");
        long numericId;
        try {
            numericId = Long.parseLong(id);
        } catch (NumberFormatException e) {
            numericId = id.hashCode() & 0x7fffffffL;
        }
        User user = new User(numericId, System.getProperty("standin.account.name", "Local User"),
                System.getProperty("standin.account.email", "user@localhost"));
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(user, null));
    }
}
