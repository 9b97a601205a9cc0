// Stand-in for the Kakao SDK v1 KakaoAdapter: the app's configuration for the SDK.
package com.kakao.auth;

public abstract class KakaoAdapter {

    public abstract ISessionConfig getSessionConfig();

    public abstract IApplicationConfig getApplicationConfig();
}
