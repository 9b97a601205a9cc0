/*
 * Stores songs per playlist in the Music table, whose play_list_id column points at the
 * MusicPlayList table with cascading delete and update. Each public method opens the database
 * through the base class and closes it in finally. Overloads that accept an SQLiteDatabase reuse a
 * caller's open handle, so addColumnOrderIndex can read and renumber rows without reopening. Batch
 * writes run in a single transaction that is marked successful only when every row succeeds, and
 * only then are listeners notified through notify. Row-to-object mapping goes through
 * musicFromCursor and musicToContentValues, so a new column must be added in both, in createTable
 * and in the projection of getItems(db, id).
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.MusicData;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.Utils;

import java.util.ArrayList;

/** 음악 데이터 DB 처리 클래스. */
public class MusicDBConnector extends BaseDBConnector {
    private static final String musicLogTag = "MusicDBConnector";
    public static final String TABLE_NAME = "Music";
    public static final String COLUMN_MUSIC_ID = "_id";
    public static final String COLUMN_ALBUM_ID = "album_id";
    public static final String COLUMN_ALBUM_NAME  = "album_name";
    public static final String COLUMN_ARTIST_NAME = "artist_name";
    public static final String COLUMN_MUSIC_TITLE = "music_title";
    public static final String COLUMN_MUSIC_PATH = "music_path";
    public static final String COLUMN_ORDER_INDEX = "order_index";
    public static final String COLUMN_PLAY_LIST_ID = "play_list_id";

    public MusicDBConnector() {}

    /**
     * Any exception while reading a column is printed and swallowed, so the item is still returned
     * with the rest of its fields left at their defaults.
     */
    private MusicData musicFromCursor(Cursor cursor) {
        MusicData item = new MusicData();
        try {
            item.musicId = cursor.getLong(cursor.getColumnIndex(COLUMN_MUSIC_ID));
            item.albumId = cursor.getLong(cursor.getColumnIndex(COLUMN_ALBUM_ID));
            item.album = cursor.getString(cursor.getColumnIndex(COLUMN_ALBUM_NAME));
            item.artist = cursor.getString(cursor.getColumnIndex(COLUMN_ARTIST_NAME));
            item.title = cursor.getString(cursor.getColumnIndex(COLUMN_MUSIC_TITLE));
            item.path = cursor.getString(cursor.getColumnIndex(COLUMN_MUSIC_PATH));
            item.mOrderIndex = cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_INDEX));
            item.playlistId = cursor.getLong(cursor.getColumnIndex(COLUMN_PLAY_LIST_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * The playlist column is taken from the id argument, not from item.playlistId, so the same
     * item can be written under any playlist.
     */
    private ContentValues musicToContentValues(long id, MusicData item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_MUSIC_ID, item.musicId);
        values.put(COLUMN_ALBUM_ID, item.albumId);
        values.put(COLUMN_ALBUM_NAME, item.album);
        values.put(COLUMN_ARTIST_NAME, item.artist);
        values.put(COLUMN_MUSIC_TITLE, item.title);
        values.put(COLUMN_MUSIC_PATH, item.path);
        values.put(COLUMN_ORDER_INDEX, item.mOrderIndex);
        values.put(COLUMN_PLAY_LIST_ID, id);
        return values;
    }

    /**
     * order_index 열을 추가하고 플레이 목록별로 현재 순서대로 값을 채운다.
     */
    public void addColumnOrderIndex(Context context, SQLiteDatabase db) {
        // When the column already exists, ALTER TABLE throws; the exception is swallowed so the
        // renumbering still runs.
        try {
            String sql = "Alter table " + TABLE_NAME + " Add order_index Integer;";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Cursor cursor = null;
        try {
            cursor = db.query(MusicPlayListDBConnector.TABLE_NAME, null, null, null, null, null, MusicPlayListDBConnector.COLUMN_ID + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                ArrayList<MusicData> list = null;
                long id = 0;

                // For each playlist, songs are read in the order getItems(db, id) returns them and
                // given indexes 0, 1, 2 and so on. For example, three songs become 0, 1 and 2.
                do {
                    id = cursor.getLong(cursor.getColumnIndex(MusicPlayListDBConnector.COLUMN_ID));
                    list = getItems(db, id);
                    if(!Utils.isEmpty(list)) {
                        int index = 0;
                        for(MusicData item : list) {
                            item.mOrderIndex = index++;
                        }
                        // Passes the same db, so updateItems leaves it open for the loop and the
                        // outer cursor stays usable.
                        updateItems(db, id, list);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts every item under playlist id as one all-or-nothing batch.
     */
    public void addItems(long id, ArrayList<MusicData> items) {
        if (items == null) {
            Logger.e(musicLogTag, "items is null~");
            return;
        }

        SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
        try {
            db.beginTransaction();

            int incSuccess = 0;
            for (MusicData item : items) {
                ContentValues values = musicToContentValues(id, item);
                if (db.insert(TABLE_NAME, null, values) != -1) {
                    incSuccess++;
                }
            }

            // With 3 items and only 2 inserts returning a row id, 2 != 3, so the transaction is
            // not marked successful: endTransaction rolls back all three and no listener is told.
            if (incSuccess == items.size()) {
                Logger.d(musicLogTag, "Add success");
                db.setTransactionSuccessful();
                notify(NotifyType.Add, items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Music has no primary key, so the same song may sit in several playlists as separate rows.
     * The cascade only fires when SQLite foreign keys are switched on for the connection.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE ").append(TABLE_NAME).append(" ( ")
                    .append(COLUMN_MUSIC_ID + " INTEGER").append(",")
                    .append(COLUMN_ALBUM_ID + " INTEGER").append(",")
                    .append(COLUMN_ALBUM_NAME + " TEXT").append(",")
                    .append(COLUMN_ARTIST_NAME + " TEXT").append(",")
                    .append(COLUMN_MUSIC_TITLE + " TEXT").append(",")
                    .append(COLUMN_MUSIC_PATH + " TEXT").append(",")
                    .append(COLUMN_ORDER_INDEX + " INTEGER").append(",")
                    .append(COLUMN_PLAY_LIST_ID + " INTEGER")
                    .append(", foreign key(" + MusicDBConnector.COLUMN_PLAY_LIST_ID
                            + ") references " + MusicPlayListDBConnector.TABLE_NAME
                            + "(" + MusicPlayListDBConnector.COLUMN_ID + ") on delete cascade on update cascade")
                    .append(");");

            db.execSQL(builder.toString());
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(musicLogTag, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * Deletes by song id across every playlist. Returns the number of rows removed, or -1 if an
     * exception is thrown.
     */
    public int deleteItem(long id) {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            return db.delete(MusicDBConnector.TABLE_NAME,
                    MusicDBConnector.COLUMN_MUSIC_ID + "=?",
                    new String[] {String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        return -1;
    }

    /**
     * Removes every song row of one playlist and returns the count, or -1 on an exception.
     */
    public int deleteItems(long playListId) {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            return db.delete(MusicDBConnector.TABLE_NAME,
                    MusicDBConnector.COLUMN_PLAY_LIST_ID + "=?",
                    new String[] { String.valueOf(playListId) });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        return -1;
    }

    /**
     * The count comes from the cursor, so it is the number of distinct rows in the playlist. An
     * empty playlist makes moveToFirst false and yields 0.
     */
    public int getItemCount(long id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
            cursor = db.query(true, TABLE_NAME, null,
                    COLUMN_PLAY_LIST_ID + "=?",
                    new String[] { String.valueOf(id) }, null, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        return 0;
    }

    /**
     * Returns rows from all playlists sorted by title with the LOCALIZED collation, so a song in
     * two playlists appears twice.
     */
    public ArrayList<MusicData> getItems() {
        ArrayList<MusicData> items = new ArrayList<MusicData>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
            cursor = db.query(TABLE_NAME, null, null, null, null, null,
                    COLUMN_MUSIC_TITLE + " COLLATE LOCALIZED ASC");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    items.add(musicFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }

        return items;
    }

    /**
     * 음악 아이템 업데이트
     */
    public boolean updateItems(long id, ArrayList<MusicData> items) {
        return updateItems(null, id, items);
    }
    public boolean updateItems(long id, ArrayList<MusicData> items, boolean notify) {
        return updateItems(null, id, items, notify);
    }
    /**
     * An empty or null list returns true without opening the database. Returns false when any row
     * fails to match or an exception is thrown.
     */
    public boolean updateItems(SQLiteDatabase db, long id, ArrayList<MusicData> items) {
        if (Utils.isEmpty(items)) {
            Logger.e(musicLogTag, "items is null~");
            return true;
        }

        // A database handle passed in by the caller is never closed here; only one opened by this
        // method is.
        boolean needClose = false;
        if(db == null) {
            needClose = true;
            db = openDatabase(BaseDBConnector.WRITE_MODE);
        }

        try {
            db.beginTransaction();

            ContentValues values = null;
            int incSuccess = 0;
            long result = -1;

            for (MusicData item : items) {
                String[] where = { String.valueOf(item.musicId), String.valueOf(id)};
                values = musicToContentValues(id, item);

                // Matches on both song id and playlist id. An item with no matching row updates 0
                // rows, which makes the whole batch roll back.
                result = db.update(TABLE_NAME, values, COLUMN_MUSIC_ID + "=? and " + COLUMN_PLAY_LIST_ID + "=?", where);
                if (result > 0) {
                    incSuccess++;
                }
            }

            if (incSuccess == items.size()) {
                Logger.d(musicLogTag, "Update success");
                db.setTransactionSuccessful();
                notify(NotifyType.Update, items);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if(needClose) {
                closeDatabase();
            }
        }
        return false;
    }

    /**
     * Same as the three-argument version, except listeners are notified only when notify is true.
     */
    public boolean updateItems(SQLiteDatabase db, long id, ArrayList<MusicData> items, boolean notify) {
        if (Utils.isEmpty(items)) {
            Logger.e(musicLogTag, "items is null~");
            return true;
        }

        boolean needClose = false;
        if(db == null) {
            needClose = true;
            db = openDatabase(BaseDBConnector.WRITE_MODE);
        }

        try {
            db.beginTransaction();

            ContentValues values = null;
            int incSuccess = 0;
            long result = -1;

            for (MusicData item : items) {
                String[] where = {String.valueOf(item.musicId), String.valueOf(id)};
                values = musicToContentValues(id, item);

                result = db.update(TABLE_NAME, values, COLUMN_MUSIC_ID + "=? and " + COLUMN_PLAY_LIST_ID + "=?", where);
                if (result > 0) {
                    incSuccess++;
                }
            }

            if (incSuccess == items.size()) {
                Logger.d(musicLogTag, "Update success");

                db.setTransactionSuccessful();
                if (notify) {
                    notify(NotifyType.Update, items);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if(needClose) {
                closeDatabase();
            }
        }
        return false;
    }

    /**
     * Uses each item's own playlistId, not a shared id. Rows are deleted one by one without a
     * transaction, so an exception partway leaves the earlier deletions in place.
     */
    public void deleteItems(ArrayList<MusicData> items) {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            String where = MusicDBConnector.COLUMN_MUSIC_ID + "=?" + " and "+ MusicDBConnector.COLUMN_PLAY_LIST_ID + "=?" ;
            for (MusicData item : items) {
                db.delete(MusicDBConnector.TABLE_NAME, where,
                        new String[] {String.valueOf(item.musicId), String.valueOf(item.playlistId)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Opens and closes its own read connection.
     */
    public ArrayList<MusicData> getItems(long id) {
        return getItems(null, id);
    }

    public ArrayList<MusicData> getItems(SQLiteDatabase db, long id) {
        ArrayList<MusicData> items = new ArrayList<>();

        boolean needClose = false;

        if(db == null) {
            needClose = true;
            db = openDatabase(BaseDBConnector.READ_MODE);
        }

        Cursor cursor = null;
        try {
            // Prefixing the first column with DISTINCT turns the query into SELECT DISTINCT over
            // all projected columns, so rows that are identical in every column collapse into one.
            String[] projection = {"DISTINCT " + COLUMN_MUSIC_ID,
                    COLUMN_ALBUM_ID,
                    COLUMN_ALBUM_NAME,
                    COLUMN_ARTIST_NAME,
                    COLUMN_MUSIC_TITLE,
                    COLUMN_MUSIC_PATH,
                    COLUMN_ORDER_INDEX,
                    COLUMN_PLAY_LIST_ID};

            // Sorting by order_index is what keeps the user's song order within a playlist.
            cursor = db.query(TABLE_NAME, projection,
                    COLUMN_PLAY_LIST_ID + "=?",
                    new String[] { String.valueOf(id) }, null, null, COLUMN_ORDER_INDEX + " ASC");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    items.add(musicFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if(needClose) {
                closeDatabase();
            }
        }

        return items;
    }

    /**
     * Empties the Music table for every playlist.
     */
    public void deleteItems() {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            db.delete(MusicDBConnector.TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }
}
