// Stand-in for the Facebook SDK's GraphRequest: a "me" request is answered, posted on the main
// looper, with the local account the token belongs to. The account is read from the System
// properties standin.account.id / standin.account.email / standin.account.name (defaults
// "1001", "user@localhost", "Local User"); no Facebook server is asked.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = null;
            if (mAccessToken != null) {
                try {
                    me = new JSONObject();
                    me.put("id", mAccessToken.getUserId());
                    String fields = mParameters.getString("fields", "id,name,email");
                    if (fields.contains("name")) {
                        me.put("name", System.getProperty("standin.account.name", "Local User"));
                    }
                    if (fields.contains("email")) {
                        me.put("email", System.getProperty("standin.account.email", "user@localhost"));
                    }
                } catch (JSONException e) {
                    me = null;
                }
            }
            if (mCallback != null) {
                mCallback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
