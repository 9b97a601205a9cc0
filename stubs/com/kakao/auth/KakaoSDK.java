// Stand-in for the Kakao SDK v1 KakaoSDK: keeps the adapter it is initialised with, once.
package com.kakao.auth;

public class KakaoSDK {

    private static KakaoAdapter sAdapter;

    public static synchronized KakaoAdapter getAdapter() {
        return sAdapter;
    }

    public static synchronized void init(KakaoAdapter adapter) {
        if (sAdapter != null) {
            throw new AlreadyInitializedException();
        }
        sAdapter = adapter;
    }

    public static class AlreadyInitializedException extends RuntimeException {
    }
}
