/*
 * Holds permission state for the lock screen: loadPermission records the runtime grant result for
 * four permissions under string keys, and isNeedGrant works out which of them the chosen widget
 * and mini-home fragment classes call for and reports whether any is not granted. The fragment
 * class lists are set from outside and held by reference. Before Marshmallow loadPermission
 * returns at once and isNeedGrant returns false. The separate boolean flags are plain values that
 * callers set and read.
 */
package com.melralia.goodlock.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.melralia.goodlock.fragment.minihome.MiniHomeContactFragment;
import com.melralia.goodlock.fragment.minihome.MiniHomeFavoriteSiteFragment;
import com.melralia.goodlock.fragment.widget.WidgetCalendarFragment;
import com.melralia.goodlock.fragment.widget.WidgetFlipClockFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

@TargetApi(Build.VERSION_CODES.M)
public class AppPermission {

    private static final String TAG = "AppPermission";

    private boolean location = false;
    private boolean storage = false;
    private boolean callPhone = false;
    private boolean contact = false;
    private boolean camera = false;
    private boolean calendar = false;

    private HashMap<String, Boolean> mAppPermissionValues = new HashMap<String, Boolean>();

    private ArrayList<Class<? extends Fragment>> widgetClasses = new ArrayList<Class<? extends Fragment>>();
    private ArrayList<Class<? extends Fragment>> miniHomeClasses = new ArrayList<Class<? extends Fragment>>();

    private static AppPermission mInstance;

    public static AppPermission getInstance() {
        if (mInstance == null) {
            mInstance = new AppPermission();
        }
        return mInstance;
    }

    public ArrayList<Class<? extends Fragment>> getMiniHomeClasses() {
        return miniHomeClasses;
    }

    public ArrayList<Class<? extends Fragment>> getWidgetClasses() {
        return widgetClasses;
    }


    public boolean isCalendar() {
        return calendar;
    }

    public boolean isCallPhone() {
        return callPhone;
    }

    public boolean isCamera() {
        return camera;
    }

    public boolean isContact() {
        return contact;
    }

    public boolean isGrantPermission(String perimission) {
        if (TextUtils.isEmpty(perimission)) return false;
        // An empty map means loadPermission has not filled it, so every permission reads as not
        // granted.
        if (mAppPermissionValues == null || mAppPermissionValues.isEmpty()) return false;

        return mAppPermissionValues.get(perimission);
    }

    public boolean isLocation() {
        return location;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isNeedGrant() {
        if (OSVersion.isAfterMarshMallow() == false) {
            return false;
        }
        boolean needGrant = false;
        // A set, so that a permission asked for by several fragments, e.g. both
        // WidgetFlipClockFragment and WidgetCalendarFragment, is checked once.
        HashSet<String> hashSet = new HashSet<String>();


        // 캘린더
        if (this.widgetClasses != null && this.widgetClasses.isEmpty() == false) {
            for (Class<? extends Fragment> fragmentClass : this.widgetClasses) {
                // Classes are compared by identity, so subclasses of these fragments add no
                // permission.
                if (fragmentClass == WidgetFlipClockFragment.class || fragmentClass == WidgetCalendarFragment.class) {
                    hashSet.add("android:read_calendar");
                }
            }
        }


        if (this.miniHomeClasses != null && this.miniHomeClasses.isEmpty() == false) {
            for (Class<? extends Fragment> fragmentClass : this.miniHomeClasses) {
                if (fragmentClass == MiniHomeContactFragment.class) {
                    hashSet.add("android:read_contacts");
                } else if (fragmentClass == MiniHomeFavoriteSiteFragment.class) {
                    hashSet.add("android:write_external_storage");
                }
            }
        }


        // Every permission is checked and logged, even after a missing one is found
        if (hashSet.isEmpty() == false) {
            // Example: widgets with WidgetCalendarFragment and mini-home with
            // MiniHomeContactFragment check read_calendar and read_contacts; if contacts is not
            // granted the result is true. Call loadPermission first, or every key reads as not
            // granted and the result is true whenever any such fragment is chosen.
            for (String string : hashSet) {
                boolean isGrant = AppPermission.getInstance().isGrantPermission(string);
                Logger.d(TAG, "Is grant " + string + ": " + isGrant);
                if (isGrant == false) {
                    needGrant = true;
                }
            }
        }

        return needGrant;
    }

    public boolean isStorage() {
        return storage;
    }

    public void loadPermission(Context context) {
        if (OSVersion.isAfterMarshMallow() == false) {
            return;
        }
        // Keys must match the strings isNeedGrant adds to its set, since lookups are by exact
        // string.
        mAppPermissionValues.put("android:write_external_storage", Utils.isGrantedWriteExStorage(context));
        mAppPermissionValues.put("android:read_contacts", Utils.isGrantedReadContact(context));
        mAppPermissionValues.put("android:read_calendar", Utils.isGrantedReadCalendar(context));
        mAppPermissionValues.put("android:camera", Utils.isGrantedCamera(context));
    }

    public void setCalendar(boolean calendar) {
        this.calendar = calendar;
    }

    public void setCallPhone(boolean callPhone) {
        this.callPhone = callPhone;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public void setContact(boolean contact) {
        this.contact = contact;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }

    public void setMiniHomeClasses(ArrayList<Class<? extends Fragment>> miniHomeClasses) {
        // Stores the caller's list itself, not a copy, so later changes to it are seen by
        // isNeedGrant; setWidgetClasses does the same.
        this.miniHomeClasses = miniHomeClasses;
    }

    public void setStorage(boolean storage) {
        this.storage = storage;
    }

    public void setWidgetClasses(ArrayList<Class<? extends Fragment>> widgetClasses) {
        this.widgetClasses = widgetClasses;
    }

}
