// Stand-in for Naver Maps' NaverMapSdk: no map server is reached, so the client is not used.
package com.naver.maps.map;

import android.content.Context;

public class NaverMapSdk {

    private static NaverMapSdk sInstance;

    public static synchronized NaverMapSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NaverMapSdk();
        }
        return sInstance;
    }

    public void setClient(Client client) {
    }

    public interface Client {
    }

    public static class NaverCloudPlatformClient implements Client {
        public NaverCloudPlatformClient(String clientId) {
        }
    }
}
