// Stand-in for the Facebook SDK's ShareDialog: there is no Facebook app or server to post to, so
// showing it shares nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    public void show(ShareLinkContent content) {
    }
}
