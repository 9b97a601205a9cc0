// Stand-in for the Kakao SDK v1 AuthType (no Kakao SDK is served here).
package com.kakao.auth;

public enum AuthType {
    KAKAO_LOGIN_ALL
}
