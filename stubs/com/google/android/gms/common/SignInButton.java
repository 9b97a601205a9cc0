// Stand-in for Google Play services' SignInButton (play-services-base is not served here): a plain
// button area; the code starts sign-in itself.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SignInButton extends FrameLayout {

    public SignInButton(Context context) {
        super(context);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
