/*
 * Routes an incoming link to its target screen and closes itself at once, taking the link kind and
 * value from the "link_type" and "link_value" intent extras. Five GoodLock link types open
 * GoodLockActivity with both extras passed on. Store, web and other-app links need a non-empty
 * value. Any other case starts the lock screen.
 */
package com.melralia.goodlock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Utils;

public class GatewayActivity  extends Activity {
    private String linkType;
    private String linkValue;

    /**
     * Either extra may be null; handleLink compares with equals() on the literal and checks
     * emptiness, so null values fall through to the lock screen.
     */
    private void readIntent() {
        Intent intent = getIntent();
        linkType = intent.getStringExtra("link_type");
        linkValue = intent.getStringExtra("link_value");
    }

    private void handleLink() {
        // check target link type
        if ("goodlock_wallpaper_store".equals(linkType) ||
                "goodlock_widget_store".equals(linkType) ||
                "goodlock_setting".equals(linkType) ||
                "goodlock_detail_setting".equals(linkType) ||
                "goodlock_lockscreen_setting".equals(linkType) ) {
            // start goodlock
            openGoodLock();

        } else if ("google_play".equals(linkType) && !TextUtils.isEmpty(linkValue)) {
            // open GOOGLE PLAY
            Utils.goMarket(this, linkValue);

        } else if ("web".equals(linkType) && !TextUtils.isEmpty(linkValue)) {
            // open WEB BROWSER
            Utils.startBrowser(this, linkValue);

        } else if ("other_app".equals(linkType) && !TextUtils.isEmpty(linkValue)) {
            // open other app
            openOtherApp();

        } else {
            // just start lockscreen
            LockScreenUtil.getInstance().startLockScreen(this);
        }
    }

    private void openGoodLock() {
        Intent goodlockIntent = new Intent(GatewayActivity.this, GoodLockActivity.class);
        goodlockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        goodlockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the lock screen is not running, CLEAR_TASK also empties the task before
        // GoodLockActivity starts.
        if (!LockScreenUtil.getInstance().isRunLockScreen()) {
            goodlockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        goodlockIntent.putExtra("link_type", linkType);
        goodlockIntent.putExtra("link_value", linkValue);
        startActivity(goodlockIntent);

    }

    private void openOtherApp() {
        String[] string = null;
        try {
            // The value is split on '|': the first part is an intent action and the optional
            // second part is a package id. For example, "act|pkg" starts action "act" and, if
            // nothing handles it, opens the store page for "pkg".
            string = linkValue.split("\\|");
            Intent i = new Intent(string[0]);
            startActivity(i);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // fall back to the market page only when a package id follows the action
            if (string.length > 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + string[1]));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Lockscreen_v2);
        readIntent();
        handleLink();
        // Finishing right after dispatch means no screen of this activity's own is ever shown.
        finish();
    }
}
