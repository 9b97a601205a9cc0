// Stand-in for the Kakao SDK v1 IApplicationConfig.
package com.kakao.auth;

import android.content.Context;

public interface IApplicationConfig {

    Context getApplicationContext();
}
