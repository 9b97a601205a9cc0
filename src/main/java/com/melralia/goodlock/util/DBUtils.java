/*
 * Runs one SQL statement and logs any SQLException instead of throwing it, so callers get no sign
 * of failure.
 */
package com.melralia.goodlock.util;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DBUtils {
    private static final String logTag = "DBUtils";

    public static void execSQL(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(logTag, "== SQLException : " + e.getMessage());
        }
    }
}
