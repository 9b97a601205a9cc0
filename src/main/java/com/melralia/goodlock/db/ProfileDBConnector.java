/*
 * Persists user profiles in an SQLite table keyed by member id, translating between Profile
 * objects and rows. createTable and dropTable run on a database the caller hands in. The item
 * methods open a connection through the inherited openDatabase and release it with closeDatabase
 * in a finally block. getItem and addItem can also take a database from the caller, in which case
 * they neither open nor close anything. toContentValues and readProfile are the two mapping halves
 * and must name the same columns for a write and read-back to keep every field.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.Profile;
import com.melralia.goodlock.util.Logger;

public class ProfileDBConnector extends BaseDBConnector {
    /**
     * Changing any of these strings changes the SQL that createTable emits, but a table already on
     * disk keeps its old column names, so reads and writes would then name columns that do not
     * exist there.
     */
    public static final String TABLE_NAME = "profile";
    public static final String COLUMN_MEMBER_ID = "member_id";
    public static final String COLUMN_NICK_NAME = "nick_name";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_JOIN_TYPE = "join_type";
    public static final String COLUMN_LOGIN_ID = "login_id";
    public static final String COLUMN_SECURE_KEY = "secure_key";
    public static final String COLUMN_CELL_NUMBER = "cell_number";
    public static final String COLUMN_COUNTRY = "country";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_PROFILE_PATH = "profile_path";
    public static final String COLUMN_SNS_PROFILE_PATH = "sns_profile_path";
    public static final String COLUMN_AGE_RANGE = "age_rane";
    public static final String COLUMN_SLOGAN = "slogan";
    public static final String COLUMN_JOIN_TIME = "join_time";
    public static final String COLUMN_UPDATE_TIME = "update_time";
    public static final String COLUMN_APPLIED_FILTER_TYPE = "applied_filter_type";
    public static final String COLUMN_IS_APPLIED_HOMESCREEN = "is_applied_homescreen";
    public static final String COLUMN_IS_APPLIED_CLEAR_IN_HOMESCREEN = "is_applied_clear_in_homescreen";

    private static final String TAG = ProfileDBConnector.class.getSimpleName();

    @Override
    public void createTable(SQLiteDatabase sqliteDatabase) {

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE " + TABLE_NAME + " ( ");
            // INTEGER PRIMARY KEY makes member_id an alias of SQLite's rowid, so the row id that
            // insert returns is the member id itself, and a second insert with the same id fails.
            sb.append(COLUMN_MEMBER_ID + " INTEGER PRIMARY KEY,");
            sb.append(COLUMN_NICK_NAME + " TEXT,");
            sb.append(COLUMN_EMAIL + " TEXT,");
            sb.append(COLUMN_JOIN_TYPE + " TEXT,");
            sb.append(COLUMN_LOGIN_ID + " TEXT,");
            sb.append(COLUMN_SECURE_KEY + " TEXT,");
            sb.append(COLUMN_CELL_NUMBER + " TEXT,");
            sb.append(COLUMN_COUNTRY + " TEXT,");
            sb.append(COLUMN_GENDER + " TEXT,");
            sb.append(COLUMN_PROFILE_PATH + " TEXT,");
            sb.append(COLUMN_SNS_PROFILE_PATH + " TEXT,");
            sb.append(COLUMN_AGE_RANGE + " TEXT,");
            sb.append(COLUMN_SLOGAN + " TEXT,");
            sb.append(COLUMN_JOIN_TIME + " INTEGER,");
            sb.append(COLUMN_UPDATE_TIME + " INTEGER,");
            sb.append(COLUMN_APPLIED_FILTER_TYPE + " TEXT,");
            // Both flag columns default to 0, and readProfile treats only a stored 1 as true.
            sb.append(COLUMN_IS_APPLIED_HOMESCREEN + " INTEGER default 0,");
            sb.append(COLUMN_IS_APPLIED_CLEAR_IN_HOMESCREEN + " INTEGER default 0");
            sb.append(");");
            sqliteDatabase.execSQL(sb.toString());
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "== SQLException : " + e.getMessage());
        }
    }

    @Override
    public void dropTable(SQLiteDatabase sqliteDatabase) {
        try {
            // IF EXISTS turns dropping an absent table into a no-op instead of an SQLException.
            sqliteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * A null where clause makes delete match every row, so this empties the table. Failures are
     * printed and otherwise ignored.
     */
    public void deleteItems() {
        try {
            SQLiteDatabase sqliteDatabase = openDatabase(BaseDBConnector.WRITE_MODE);
            sqliteDatabase.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns the number of rows removed. That is 1 when the member existed and 0 when it did not,
     * because member_id is the key. It is -1 only when an exception was thrown.
     */
    public int deleteItem(long memberId) {
        int result = -1;
        try {
            SQLiteDatabase sqliteDatabase = openDatabase(BaseDBConnector.WRITE_MODE);
            result = sqliteDatabase.delete(TABLE_NAME, COLUMN_MEMBER_ID + "=?", new String[]{String.valueOf(memberId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return result;
    }

    /**
     * Passes a null database so the two-argument form opens and closes its own connection.
     */
    public Profile getItem(long memberId) {
        return getItem(memberId, null);
    }

    /**
     * A non-null outDatabase is used as is and left open for the caller. A null one makes the
     * method open a read connection and close it afterwards. Returns null when no row matches or
     * when the query throws.
     */
    public Profile getItem(long memberId, SQLiteDatabase outDatabase) {
        boolean needCloseDB = false;
        if(outDatabase == null) {
            needCloseDB = true;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase inDB = outDatabase;
            if(needCloseDB) {
                inDB = openDatabase(BaseDBConnector.READ_MODE);
            }
            cursor = inDB.query(TABLE_NAME, null, COLUMN_MEMBER_ID + "=?",
                    new String[]{String.valueOf(memberId)}, null, null, null);
            // member_id is the primary key, so at most one row can match and only the first row is
            // read.
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return readProfile(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // This cleanup runs both after the return inside the try and on the fall-through path
            // that ends in null.
            if(cursor != null) {
                cursor.close();
            }
            if(needCloseDB) {
                closeDatabase();
            }
        }
        return null;
    }

    public boolean addItem(Profile profile) {
        // Passes a null database so the two-argument form opens and closes its own connection.
        return addItem(null, profile);
    }

    /**
     * On success, the row id from insert is written back with profile.setId; for this table that
     * id equals the member id because of the rowid alias. Returns false when insert reports -1,
     * for example when a row with that member id already exists, or when an exception is thrown.
     * An existing row is never replaced.
     */
    public boolean addItem(SQLiteDatabase outDatabase, Profile profile) {
        boolean needCloseDB = false;
        if(outDatabase == null) {
            needCloseDB = true;
        }
        long result = -1;
        try {
            SQLiteDatabase inDB = outDatabase;
            if(needCloseDB) {
                inDB = openDatabase(BaseDBConnector.WRITE_MODE);
            }
            result = inDB.insert(TABLE_NAME, null, toContentValues(profile));
            if(result != -1) {
                profile.setId(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if(needCloseDB) {
                closeDatabase();
            }
        }
        if(result == -1) {
            return false;
        }
        return true;
    }

    /**
     * Overwrites every column of the row whose member_id equals profile.getMemberId(). When no row
     * matches, nothing is inserted and the method returns false without calling notify. notify
     * receives the profile only after at least one row changed.
     */
    public boolean updateItem(Profile profile) {
        try {
            SQLiteDatabase sqLiteDatabase = openDatabase(BaseDBConnector.READ_MODE);
            int result = sqLiteDatabase.update(TABLE_NAME, toContentValues(profile), COLUMN_MEMBER_ID + "=?",
                    new String[]{
                            String.valueOf(profile.getMemberId())
                    });

            Logger.d(TAG, "Update result is " + result);
            if (result > 0) {
                notify(NotifyType.Update, profile);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }

    /**
     * Puts the full column set including member_id, so both insert and update write the key; in
     * update the key value equals the where argument and stays the same. The boolean flags go in
     * as Boolean, which Android's SQLite binding stores as 1 or 0, matching the == 1 test in
     * readProfile.
     */
    private ContentValues toContentValues(Profile profile) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_MEMBER_ID, profile.getMemberId());
        contentValues.put(COLUMN_NICK_NAME, profile.getName());
        contentValues.put(COLUMN_EMAIL, profile.getEmail());
        contentValues.put(COLUMN_JOIN_TYPE, profile.getJoinType());
        contentValues.put(COLUMN_LOGIN_ID, profile.getLoginId());
        contentValues.put(COLUMN_SECURE_KEY, profile.getSecureKey());
        contentValues.put(COLUMN_CELL_NUMBER, profile.getCellnumber());
        contentValues.put(COLUMN_COUNTRY, profile.getCountry());
        contentValues.put(COLUMN_GENDER, profile.getGender());
        contentValues.put(COLUMN_PROFILE_PATH, profile.getProfilePath());
        contentValues.put(COLUMN_SNS_PROFILE_PATH, profile.getSnsProfilePath());
        contentValues.put(COLUMN_AGE_RANGE, profile.getAgeRange());
        contentValues.put(COLUMN_SLOGAN, profile.getSlogan());
        contentValues.put(COLUMN_JOIN_TIME, profile.getCreateTime());
        contentValues.put(COLUMN_UPDATE_TIME, profile.getUpdateTime());
        contentValues.put(COLUMN_APPLIED_FILTER_TYPE, profile.getAppliedFilterType());
        contentValues.put(COLUMN_IS_APPLIED_HOMESCREEN, profile.isAppliedHomeScreen());
        contentValues.put(COLUMN_IS_APPLIED_CLEAR_IN_HOMESCREEN, profile.isAppliedClearInHomeScreen());
        return contentValues;
    }

    /**
     * Reads the current row by column name rather than by position, so the column order in the
     * table does not matter. If any getter throws, the exception is printed and the partly filled
     * Profile is still returned, with the remaining fields as new Profile() left them.
     */
    private Profile readProfile(Cursor cursor) {
        Profile profile = new Profile();
        try {
            profile.setMemberId(cursor.getLong(cursor.getColumnIndex(COLUMN_MEMBER_ID)));
            profile.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NICK_NAME)));
            profile.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL)));
            profile.setJoinType(cursor.getString(cursor.getColumnIndex(COLUMN_JOIN_TYPE)));
            profile.setLoginId(cursor.getString(cursor.getColumnIndex(COLUMN_LOGIN_ID)));
            profile.setSecureKey(cursor.getString(cursor.getColumnIndex(COLUMN_SECURE_KEY)));
            profile.setCellnumber(cursor.getString(cursor.getColumnIndex(COLUMN_CELL_NUMBER)));
            profile.setCountry(cursor.getString(cursor.getColumnIndex(COLUMN_COUNTRY)));
            profile.setGender(cursor.getString(cursor.getColumnIndex(COLUMN_GENDER)));
            profile.setProfilePath(cursor.getString(cursor.getColumnIndex(COLUMN_PROFILE_PATH)));
            profile.setSnsProfilePath(cursor.getString(cursor.getColumnIndex(COLUMN_SNS_PROFILE_PATH)));
            profile.setAgeRange(cursor.getString(cursor.getColumnIndex(COLUMN_AGE_RANGE)));
            profile.setSlogan(cursor.getString(cursor.getColumnIndex(COLUMN_SLOGAN)));
            profile.setCreateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_JOIN_TIME)));
            profile.setUpdateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_TIME)));
            profile.setAppliedFilterType(cursor.getString(cursor.getColumnIndex(COLUMN_APPLIED_FILTER_TYPE)));
            // A stored 1 becomes true; 0 or any other number becomes false.
            profile.setAppliedHomeScreen(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_APPLIED_HOMESCREEN)) == 1);
            profile.setAppliedClearInHomeScreen(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_APPLIED_CLEAR_IN_HOMESCREEN)) == 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return profile;
    }
}
