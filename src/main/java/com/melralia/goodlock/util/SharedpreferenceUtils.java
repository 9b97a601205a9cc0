/*
 * Lazily created singleton around one private SharedPreferences file, with a list of listeners
 * told about every value written through setValue. The preferences object is cached in one field.
 * Whichever of init, getAppPreferences (application context) or getPreferences (passed context)
 * runs first fills it, and init always replaces it. getIntValue and getStringValue read that field
 * directly, so one of the others must have run before them. setValue applies the edit and then
 * calls the listeners on the caller's thread.
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralia.goodlock.GoodLockApplication;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class SharedpreferenceUtils {
    private static final String logTag = SharedpreferenceUtils.class.getSimpleName();

    private static SharedpreferenceUtils instance;
    /**
     * Null until the first addListener; until then notify only logs and returns.
     */
    public ArrayList<SharedpreferenceUtils.OnSharedChangeListener> mOnSharedChangeListenerList;

    private SharedPreferences sharedPreferences = null;

    private SharedpreferenceUtils() {
    }

    private SharedPreferences getAppPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = GoodLockApplication.getContext().getSharedPreferences("CoverStar_Sharedpreference", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private SharedPreferences getPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("CoverStar_Sharedpreference", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public static SharedpreferenceUtils getInstance() {
        if (instance == null) {
            instance = new SharedpreferenceUtils();
        }

        return instance;
    }

    // 리스너 추가.
    public void addListener(SharedpreferenceUtils.OnSharedChangeListener listener) {
        if (mOnSharedChangeListenerList == null) {
            mOnSharedChangeListenerList = new ArrayList<SharedpreferenceUtils.OnSharedChangeListener>();
        }

        // Duplicates are kept, so a listener added twice hears each change twice; removeListener
        // drops one occurrence per call.
        mOnSharedChangeListenerList.add(listener);
    }

    public boolean getBooleanValue(String key) {
        return getAppPreferences().getBoolean(key, false);
    }

    public int getIntValue(String key) {
        return sharedPreferences.getInt(key, -1);
    }

    public long getLongValue(String key) {
        return getAppPreferences().getLong(key, -1);
    }

    public String getStringValue(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void init(Context context) {
        sharedPreferences = context.getSharedPreferences("CoverStar_Sharedpreference", Context.MODE_PRIVATE);
    }

    // Set된 값을 listener로 notify.
    public void notify(String strKey, Object value) {
        if (mOnSharedChangeListenerList == null) {
            Logger.d(logTag, "registered listener is null~");
            return;
        }

        // The whole loop sits inside the try. A listener that throws, or a list changed during the
        // loop, ends delivery to the listeners after it for this call, and the exception is only
        // printed.
        try{
            for (SharedpreferenceUtils.OnSharedChangeListener listener : mOnSharedChangeListenerList) {
                if (listener == null) {
                    continue;
                }

                listener.onChanged(strKey, value);
            }
        }catch (ConcurrentModificationException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void remove() {
        // Called for its side effect of filling the cached field before that field is used
        // directly. Clearing removes every key and does not notify listeners.
        getAppPreferences();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        edit.apply();
    }

    // 리스너 제거.
    public void removeListener(SharedpreferenceUtils.OnSharedChangeListener listener) {
        if (mOnSharedChangeListenerList != null && mOnSharedChangeListenerList.size() > 0) {
            mOnSharedChangeListenerList.remove(listener);
        }
    }

    public void setValue(String key, Object value) {
        // A null value is neither stored nor notified. A value of any type other than String,
        // Integer, Long or Boolean still applies an empty edit and is passed to listeners.
        if (value == null) {
            Logger.e(logTag, "value is null~");
            return;
        }

        SharedPreferences.Editor edit = getAppPreferences().edit();

        if (value instanceof java.lang.String) {
            edit.putString(key, (String) value);
        } else if (value instanceof java.lang.Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof java.lang.Long) {
            edit.putLong(key, (Long) value);
        } else if (value instanceof java.lang.Boolean) {
            edit.putBoolean(key, (Boolean) value);
        }

        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after setValue already sees the new value.
        edit.apply();
        notify(key, value);
    }

    public interface OnSharedChangeListener {
        void onChanged(String strKey, Object value);
    }

    // 전달받은 context로 프리퍼런스를 얻어 값을 읽는다.
    public boolean getBooleanValue(Context context, String key) {
        // The passed context is used only while the cached field is still null; otherwise the file
        // already cached is read.
        return getPreferences(context).getBoolean(key, false);
    }

    public long getLongValue(Context context, String key) {
        return getPreferences(context).getLong(key, -1);
    }

}
