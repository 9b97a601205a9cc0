package com.melralia.goodlock.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Preferences of the app lock: each locked app is a boolean entry under its package name in a
 * preferences file of its own.
 */
public class AppLockSharedPrefUtils {

    private static final String PREF_NAME = "AppLock_Sharedpreference";

    private static AppLockSharedPrefUtils instance;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private AppLockSharedPrefUtils() {
    }

    public static AppLockSharedPrefUtils getInstance() {
        if (instance == null) {
            instance = new AppLockSharedPrefUtils();
        }
        return instance;
    }

    public void init(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Package name to locked flag of every app that has an entry; empty before init.
     */
    public HashMap<String, Boolean> getLockedApps() {
        HashMap<String, Boolean> lockedApps = new HashMap<>();
        if (mSharedPreferences == null) {
            return lockedApps;
        }
        for (Map.Entry<String, ?> entry : mSharedPreferences.getAll().entrySet()) {
            if (entry.getValue() instanceof Boolean) {
                lockedApps.put(entry.getKey(), (Boolean) entry.getValue());
            }
        }
        return lockedApps;
    }

    /**
     * put and remove are kept until save writes them.
     */
    public void put(String packageName, boolean isLocked) {
        if (mEditor == null) {
            mEditor = mSharedPreferences.edit();
        }
        mEditor.putBoolean(packageName, isLocked);
    }

    public void remove(String packageName) {
        if (mEditor == null) {
            mEditor = mSharedPreferences.edit();
        }
        mEditor.remove(packageName);
    }

    public void save() {
        if (mEditor != null) {
            mEditor.apply();
            mEditor = null;
        }
    }
}
