// Stand-in for the Kakao SDK v1 UserManagement, with no Kakao server: "me" answers, posted on the
// main looper, with the local account read from the System properties standin.account.id,
// standin.account.email and standin.account.name (defaults "1001", "user@localhost",
// "Local User"; a non-numeric id is turned into a number by its hash) while the Session is open,
// and with onSessionClosed otherwise. Logging out closes the Session.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

import java.util.List;

public class UserManagement {

    private static UserManagement sInstance;

    public static synchronized UserManagement getInstance() {
        if (sInstance == null) {
            sInstance = new UserManagement();
        }
        return sInstance;
    }

    public void me(List<String> propertyKeys, MeV2ResponseCallback callback) {
        boolean opened = Session.getCurrentSession().isOpened();
        String id = System.getProperty("standin.account.id", "1001");
        long numericId;
        try {
            numericId = Long.parseLong(id);
        } catch (NumberFormatException e) {
            numericId = id.hashCode() & 0x7fffffffL;
        }
        MeV2Response me = new MeV2Response(numericId, System.getProperty("standin.account.name", "Local User"),
                System.getProperty("standin.account.email", "user@localhost"));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (opened) {
                callback.onSuccess(me);
            } else {
                callback.onSessionClosed(new ErrorResult(-401, "Session is closed"));
            }
        });
    }

    public void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        new Handler(Looper.getMainLooper()).post(callback::onCompleteLogout);
    }
}
