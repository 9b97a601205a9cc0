/*
 * Activity base whose permission check asks PermissionUtil whether permissions are still needed,
 * given whether all-lock and voice lock are on plus a fixed true flag, and opens the permission
 * info screen, passing true, when they are.
 */
package com.melralia.goodlock;

import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.PermissionUtil;

public class BaseNeedContactPermissionActivity extends BaseActivity {
    private static final String TAG = "BaseNeedContactPermissionActivity";

    @Override
    protected void checkPermission() {
        Logger.d(TAG, "checkPermission()");

        boolean needPermission = PermissionUtil.isNeedPermission(this,
                LockScreenUtil.getInstance().isEnableAllLock(),
                AppDataMgr.getInstance().isEnableVoiceLock(),
                true
        );

        if(needPermission) {
            startPermissionInfoActivity(true);
        }
    }
}
