package com.melralia.goodlock;

import android.content.Intent;

import com.melralia.goodlock.util.LockScreenUtil;
import com.melralia.goodlock.util.Logger;

/**
 * Base of screens opened over the lock screen whose actions need the all-lock (pattern or voice)
 * passed first. A screen asks isNeedAllLock(); when true it keeps its action pending, calls
 * startConfirmLockActivity(..) and does the action in processAfterReleaseLock(), which runs once
 * ConfirmAllLockActivity reports success.
 */
public class NeedAllLockConfirmActivity extends BaseActivity {

    private static final String TAG = NeedAllLockConfirmActivity.class.getSimpleName();

    private static final int REQUEST_CONFIRM_ALL_LOCK = 1090;

    /**
     * True while the all-lock is on and has not been released since the lock screen came up.
     */
    protected boolean isNeedAllLock() {
        return LockScreenUtil.getInstance().isEnableAllLock() && !LockScreenUtil.getInstance().isReleaseAllLock();
    }

    /**
     * isBlackBg: the lock shows on a dark backdrop instead of the wallpaper.
     */
    protected void startConfirmLockActivity(boolean isBlackBg) {
        Intent intent = new Intent(this, ConfirmAllLockActivity.class);
        intent.putExtra("is_black_bg", isBlackBg);
        startActivityForResult(intent, REQUEST_CONFIRM_ALL_LOCK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CONFIRM_ALL_LOCK && resultCode == RESULT_OK) {
            processAfterReleaseLock();
        }
    }

    /**
     * Runs after the all-lock was passed; subclasses do their pending action here.
     */
    protected void processAfterReleaseLock() {
        Logger.d(TAG, "processAfterReleaseLock()");
    }
}
