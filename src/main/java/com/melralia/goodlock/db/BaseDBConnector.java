/*
 * Shared base for the table connectors. It holds a list of change listeners with four notify
 * overloads that forward to each non-null listener, and routes opening and closing of the database
 * to the DBMgr singleton. Subclasses pair each openDatabase with closeDatabase and call notify
 * after a write that took effect. createTable, dropTable and setPragmaForeignKeyOn act on a handle
 * the caller passes in.
 */
package com.melralia.goodlock.db;

import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.BaseData;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

public abstract class BaseDBConnector {

    private static final String TAG = "BaseDBConnector";

    public static final int READ_MODE = 0;
    public static final int WRITE_MODE = 1;

    /**
     * Created on the first addListener and null until then, which notify treats as having no
     * listeners. Duplicates are kept, so a listener added twice is called twice.
     */
    public ArrayList<OnDBChangeListener> mOnDBChangeListenerList;

    /**
     * In the shown connectors, Add goes with one group or with a group id plus app list. Delete
     * and Update go with one item, UpdateAll with an empty AppGroupData, and AddAndDelete with the
     * four-argument form.
     */
    public enum NotifyType {
        Add,
        Delete,
        Update,
        UpdateAll,
        AddAndDelete
    }

    public interface OnDBChangeListener {
        void onChanged(NotifyType type, BaseData renewalData);

        <T extends BaseData> void onChanged(NotifyType type, ArrayList<T> renewalDataList);

        <T extends BaseData> void onChanged(NotifyType type, long parentId, ArrayList<T> renewalDataList);

        <T extends BaseData> void onChanged(NotifyType type, long parentId, ArrayList<T> addList, ArrayList<T> deleteList);
    }

    public void addListener(OnDBChangeListener listener) {
        if (mOnDBChangeListenerList == null) {
            mOnDBChangeListenerList = new ArrayList<>();
        }
        mOnDBChangeListenerList.add(listener);
    }

    /**
     * Removes one occurrence, matched by equals.
     */
    public void removeListener(OnDBChangeListener listener) {
        if (mOnDBChangeListenerList != null && mOnDBChangeListenerList.size() > 0) {
            mOnDBChangeListenerList.remove(listener);
        }
    }

    /**
     * Listeners are called in registration order on the thread that wrote. A listener that adds or
     * removes a listener from onChanged changes the list mid-iteration, which can make the
     * for-each iterator throw ConcurrentModificationException.
     */
    public void notify(NotifyType type, BaseData renewalData) {
        if (mOnDBChangeListenerList == null) {
            Logger.d(TAG, "registered listener is null~");
            return;
        }
        for (OnDBChangeListener listener : mOnDBChangeListenerList) {
            if (listener == null) {
                continue;
            }
            listener.onChanged(type, renewalData);
        }
    }

    public <T extends BaseData> void notify(NotifyType type, ArrayList<T> renewalDataList) {
        if (mOnDBChangeListenerList == null) {
            Logger.d(TAG, "registered listener is null~");
            return;
        }
        for (OnDBChangeListener listener : mOnDBChangeListenerList) {
            if (listener == null) {
                continue;
            }
            listener.onChanged(type, renewalDataList);
        }
    }

    public <T extends BaseData> void notify(NotifyType type, long parentId, ArrayList<T> renewalDataList) {
        if (mOnDBChangeListenerList == null) {
            Logger.d(TAG, "registered listener is null~");
            return;
        }
        for (OnDBChangeListener listener : mOnDBChangeListenerList) {
            if (listener == null) {
                continue;
            }
            listener.onChanged(type, parentId, renewalDataList);
        }
    }

    public <T extends BaseData> void notify(NotifyType type, long parentId, ArrayList<T> addList, ArrayList<T> deleteList) {
        if (mOnDBChangeListenerList == null) {
            Logger.d(TAG, "registered listener is null~");
            return;
        }
        for (OnDBChangeListener listener : mOnDBChangeListenerList) {
            if (listener == null) {
                continue;
            }
            listener.onChanged(type, parentId, addList, deleteList);
        }
    }

    /**
     * synchronized locks only this connector instance, so it does not order calls made through
     * other connectors. If DBMgr throws, the exception is printed and null is returned, which
     * callers receive as their handle.
     */
    protected synchronized SQLiteDatabase openDatabase(int mode) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = DBMgr.getInstance().openDatabase(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sqLiteDatabase;
    }

    /**
     * isWrite true opens in WRITE_MODE, false in READ_MODE.
     */
    protected SQLiteDatabase openDatabase(boolean isWrite) {
        return openDatabase(isWrite ? WRITE_MODE : READ_MODE);
    }

    /**
     * Creates this connector's table on the given handle (fresh install or upgrade step).
     */
    public abstract void createTable(SQLiteDatabase db);

    /**
     * Drops this connector's table on the given handle. Only the connectors whose table an upgrade
     * step recreates override it; for the others nothing is dropped.
     */
    public void dropTable(SQLiteDatabase db) {
    }

    /**
     * Delegates to DBMgr. In the subclasses, each openDatabase call is matched by one call here in
     * a finally block.
     */
    protected synchronized void closeDatabase() {
        DBMgr.getInstance().closeDatabase();
    }

    /**
     * SQLite leaves foreign keys off on each new connection, so the app table's ON DELETE CASCADE
     * works only on a handle this has run on. Errors are printed and ignored.
     */
    public void setPragmaForeignKeyOn(SQLiteDatabase sqLiteDatabase) {
        StringBuilder pragmaForeignKeyOnQuery = new StringBuilder();
        pragmaForeignKeyOnQuery.append("PRAGMA foreign_keys = ON;");
        try {
            sqLiteDatabase.execSQL(pragmaForeignKeyOnQuery.toString());
        } catch (android.database.SQLException e) {
            e.printStackTrace();
        }
    }
}
