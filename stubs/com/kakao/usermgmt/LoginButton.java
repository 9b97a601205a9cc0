// Stand-in for the Kakao SDK v1 login button: a click opens the current Session for the local
// account (see com.kakao.auth.Session and com.kakao.usermgmt.UserManagement).
package com.kakao.usermgmt;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.kakao.auth.AuthType;
import com.kakao.auth.Session;

public class LoginButton extends FrameLayout {

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> Session.getCurrentSession().open(AuthType.KAKAO_LOGIN_ALL,
                getContext() instanceof Activity ? (Activity) getContext() : null));
    }
}
