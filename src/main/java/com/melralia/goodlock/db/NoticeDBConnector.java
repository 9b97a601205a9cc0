/*
 * Persists notice records (type, message, notice time, confirm time) in the SQLite table notice,
 * mapping rows to and from NoticeData through readNoticeData and toContentValues. addItem and
 * updateItem take an optional open handle. Given one, they reuse it and leave it open, so
 * addAndUpdateAfterDelete and addItemsAfterDelete can run many of them inside one transaction that
 * commits only when every step succeeds. Given null, they open and close their own. getItems,
 * getEnableItems and deleteItem open and close their own handle, and errors turn into -1, false or
 * an empty list.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.NoticeData;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

public class NoticeDBConnector extends BaseDBConnector {

    private static final String logTag = NoticeDBConnector.class.getSimpleName();


    public static final String TABLE_NAME = "notice";
    public static final String COLUMN_ID = "_id";                // 고유값 자동 생성
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_MSG = "msg";                        //      TEXT		알림 메시지
    public static final String COLUMN_NOTICE_TIME = "notice_time";
    public static final String COLUMN_CONFIRM_TIME = "confirm_time";

    /**
     * Fills a NoticeData from the current cursor row. On any read error the partly filled object
     * is still returned.
     */
    private NoticeData readNoticeData(Cursor cursor) {
        NoticeData data = new NoticeData();

        try {
            data.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            data.setType(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE)));
            data.setMsg(cursor.getString(cursor.getColumnIndex(COLUMN_MSG)));
            data.setNoticeTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NOTICE_TIME)));
            data.setConfirmTime(cursor.getLong(cursor.getColumnIndex(COLUMN_CONFIRM_TIME)));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Leaves out _id, so an insert gets a new rowid from SQLite and an update never changes the
     * key. Returns null if reading data fails, for example when data is null.
     */
    private ContentValues toContentValues(NoticeData data) {
        ContentValues values = new ContentValues();
        try {

            values.put(COLUMN_TYPE, data.getType());
            values.put(COLUMN_MSG, data.getMsg());
            values.put(COLUMN_NOTICE_TIME, data.getNoticeTime());
            values.put(COLUMN_CONFIRM_TIME, data.getConfirmTime());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return values;
    }

    public void createTable(SQLiteDatabase db) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE ");
            builder.append(TABLE_NAME);
            builder.append(" ( ");
            // _id declared as INTEGER PRIMARY KEY aliases the rowid without AUTOINCREMENT, so
            // SQLite may reuse the id of a deleted highest row.
            builder.append(COLUMN_ID);
            builder.append(" INTEGER PRIMARY KEY,"); // 공통 primary key
            builder.append(COLUMN_TYPE);
            builder.append(" TEXT,");
            builder.append(COLUMN_MSG);
            builder.append(" TEXT,");
            builder.append(COLUMN_NOTICE_TIME);
            builder.append(" INTEGER,");
            builder.append(COLUMN_CONFIRM_TIME);
            // Rows inserted without a confirm time start at 0, the value getEnableItems treats as
            // not yet confirmed.
            builder.append(" INTEGER default 0");
            builder.append(");");
            db.execSQL(builder.toString());

        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(logTag, "== SQLException : " + e.getMessage());
        }

    }

    /**
     * IF EXISTS makes dropping a missing table a no-op rather than an error. Like createTable,
     * this works on the caller's handle and does not close it.
     */
    public void dropTable(SQLiteDatabase db) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("DROP TABLE IF EXISTS ");
            builder.append(TABLE_NAME);
            builder.append(";");
            db.execSQL(builder.toString());

        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(logTag, "== SQLException : " + e.getMessage());
        }

    }

    /**
     * Returns the new rowid, or -1 when the values could not be built, the insert failed or an
     * exception was thrown. A handle opened here is closed in finally, while a caller's handle is
     * left open for its transaction.
     */
    public long addItem(NoticeData noticeData, SQLiteDatabase db) {
        boolean isCreate = false;
        try {
            if (db == null) {
                db = openDatabase(true);
                isCreate = true;
            }

            ContentValues values = toContentValues(noticeData);
            if (values == null) {
                return -1;
            }

            long id = db.insert(TABLE_NAME, null, values);

            // notify runs right after the insert, before any transaction opened by the caller
            // commits. In a batch that later rolls back, the Add has therefore already been
            // reported.
            if (id > 0) {
                notify(NotifyType.Add, noticeData);
                return id;
            }
            return -1;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (isCreate) {
                closeDatabase();
            }
        }
        return -1;
    }

    public boolean addAndUpdateAfterDelete(SQLiteDatabase db, ArrayList<NoticeData> addList, ArrayList<NoticeData> updateList) {
        try {
            // The db argument is replaced by a freshly opened writable handle, so whatever the
            // caller passes is not used.
            db = openDatabase(true);
            db.beginTransaction();
            boolean addResult = true;
            boolean updateResult = true;

            // A list that Utils.isEmpty reports as empty is skipped and counts as success. With
            // both lists empty, an empty transaction commits and true is returned.
            if (!Utils.isEmpty(addList)) {
                int count = 0;
                for (NoticeData data : addList) {
                    long id = addItem(data, db);
                    if (id != -1) {
                        ++count;
                    }
                }
                // Example: three adds where one insert returns -1 give a count of 2, so addResult
                // is false. setTransactionSuccessful then never runs, and endTransaction in
                // finally rolls back every add and update of this call.
                if (count != addList.size()) {
                    addResult = false;
                }
            }

            if (!Utils.isEmpty(updateList)) {
                int count = 0;
                for (NoticeData data : updateList) {
                    // An update counts only if it changed a row, so a NoticeData whose id matches
                    // nothing also fails the whole batch.
                    boolean result = updateItem(data, db);
                    if (result) {
                        count++;
                    }
                }

                if (count != updateList.size()) {
                    updateResult = false;
                }
            }

            if (addResult && updateResult) {
                db.setTransactionSuccessful();
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran. It runs after the
            // return statements above and before closeDatabase.
            if (db != null) db.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Replaces the whole table atomically: the delete and every insert share one transaction, so
     * if any insert fails, rollback restores the old rows. An empty list clears the table and
     * returns true. A null list throws inside the try, rolls back and returns false.
     */
    public boolean addItemsAfterDelete(ArrayList<NoticeData> notices) {
        SQLiteDatabase db = null;
        try {
            db = openDatabase(true);
            db.beginTransaction();
            db.delete(TABLE_NAME, null, null);

            int count = 0;
            for (NoticeData data : notices) {
                long id = addItem(data, db);
                if (id != -1) {
                    ++count;
                }
            }
            if (count == notices.size()) {
                db.setTransactionSuccessful();
                return true;
            } else {
                return false;
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.endTransaction();
            closeDatabase();

        }

        return false;

    }

    public ArrayList<NoticeData> getItems() {
        Cursor cursor = null;
        ArrayList<NoticeData> list = new ArrayList<>();
        try {
            SQLiteDatabase db = openDatabase(false);
            // There is no ordering clause, so rows come back in whatever order SQLite scans them.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    list.add(readNoticeData(cursor));
                } while (cursor.moveToNext()); //반복문을 추가해서 cursor에 있는 내용을 전부 다 가져온다.
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }
        return list;
    }

    public ArrayList<NoticeData> getEnableItems() {
        Cursor cursor = null;
        ArrayList<NoticeData> list = new ArrayList<>();
        try {
            SQLiteDatabase db = openDatabase(false);
            // Only rows whose confirm time is 0, oldest notice time first.
            cursor = db.query(TABLE_NAME, null, COLUMN_CONFIRM_TIME + "=0", null, null, null, COLUMN_NOTICE_TIME + " asc");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    list.add(readNoticeData(cursor));
                } while (cursor.moveToNext()); //반복문을 추가해서 cursor에 있는 내용을 전부 다 가져온다.
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }
        return list;

    }

    /**
     * Returns the number of rows deleted: 1 when the id exists, 0 when it does not, and -1 on an
     * error such as a null data.
     */
    public int deleteItem(NoticeData data) {
        int result = -1;
        try {
            SQLiteDatabase db = openDatabase(true);
            result = db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(data.getId())});

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            closeDatabase();
        }
        return result;
    }

    /**
     * Convenience form that opens and closes its own handle.
     */
    public boolean updateItem(NoticeData data) {
        return updateItem(data, null);
    }

    public boolean updateItem(NoticeData data, SQLiteDatabase db) {
        boolean isCreate = false;
        try {
            if (db == null) {
                db = openDatabase(true);
                isCreate = true;
            }

            // The where clause on _id matches at most one row. Any exception here, including one
            // caused by a null data, is caught and gives false.
            int result = db.update(TABLE_NAME, toContentValues(data), COLUMN_ID + "=?", new String[]{String.valueOf(data.getId())});
            if (result > 0) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (isCreate) {
                closeDatabase();
            }
        }
        return false;
    }

}
