// Stand-in for the Kakao SDK v2 KakaoSdk (no Kakao SDK is served here): nothing to set up.
package com.kakao.sdk.common;

import android.content.Context;

public class KakaoSdk {

    public static void init(Context context, String appKey) {
    }
}
