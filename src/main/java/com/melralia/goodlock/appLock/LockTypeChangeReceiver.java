/*
 * Keeps the settings activity it was built with; on every broadcast it receives, it calls
 * updateLockTypeUi on that activity and ignores the intent's contents.
 */
package com.melralia.goodlock.appLock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes LockSettingSettingActivity when the lock type changes elsewhere (AppLockUtil.setLockType).
 */
class LockTypeChangeReceiver extends BroadcastReceiver {

    private final LockSettingSettingActivity activity;

    LockTypeChangeReceiver(LockSettingSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateLockTypeUi();
    }
}
