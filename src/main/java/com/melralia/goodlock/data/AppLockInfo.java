package com.melralia.goodlock.data;

import android.content.pm.PackageManager;

import com.melralia.goodlock.util.Utils;

/**
 * An app in the app lock list and whether it is locked. isApp is false for system apps.
 */
public class AppLockInfo {
    private String packageName;
    private boolean app;
    private boolean locked;

    public AppLockInfo(String packageName, boolean app, boolean locked) {
        this.packageName = packageName;
        this.app = app;
        this.locked = locked;
    }

    public String getPackageName() {
        return packageName;
    }

    public CharSequence getLabel(PackageManager packageManager) {
        return Utils.getAppLabel(packageManager, packageName);
    }

    public boolean isApp() {
        return app;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
