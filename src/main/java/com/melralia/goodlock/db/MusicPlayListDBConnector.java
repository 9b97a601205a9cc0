/*
 * Keeps playlist records in the MusicPlayList table, whose autoincrement _id is the key that Music
 * rows reference. Every public method opens the database through the base class, does one query or
 * write, closes it in finally, and returns -1, false, null or an empty list when an exception is
 * caught. Reads go through playListFromCursor. Only getItems() joins the glide_signature table, so
 * only its results carry a signature value. deleteItem turns on foreign-key enforcement first, so
 * the cascade declared by the Music table removes that playlist's songs.
 */
package com.melralia.goodlock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melralia.goodlock.data.PlayListData;
import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;

/** 플레이 목록 DB 처리 클래스. */
public class MusicPlayListDBConnector extends BaseDBConnector {
    private static final String playListLogTag = "MusicPlayListDBConnector";

    public static final String TABLE_NAME = "MusicPlayList";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ALBUM_ID = "album_id";
    public static final String COLUMN_CREATE_DATE = "create_date";
    public static final String COLUMN_LAST_DATE = "last_date";

    public MusicPlayListDBConnector() {
    }

    /**
     * signature_value only exists in the joined query of getItems(), so cursors from getItem and
     * getItems(long) skip it and leave the default.
     */
    private PlayListData playListFromCursor(Cursor cursor) {
        PlayListData item = new PlayListData();
        try {
            item.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            item.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
            item.setAlbumId(cursor.getLong(cursor.getColumnIndex(COLUMN_ALBUM_ID)));
            item.setCreateDate(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_DATE)));
            item.setLastDate(cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_DATE)));
            if(cursor.getColumnIndex("signature_value") != -1) {
                item.setSignatureValue(cursor.getLong(cursor.getColumnIndex("signature_value")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * 플레이 목록 추가
     */
    public long addItem(PlayListData item) {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            ContentValues values = new ContentValues();
            values.put(COLUMN_TITLE, item.getTitle());
            values.put(COLUMN_ALBUM_ID, item.getAlbumId());
            values.put(COLUMN_CREATE_DATE, item.getCreateDate());
            values.put(COLUMN_LAST_DATE, item.getLastDate());

            long id = db.insert(TABLE_NAME, null, values);
            if(id == -1){
                Logger.e(playListLogTag, "DB insert error notification");
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return -1;
    }

    /**
     * AUTOINCREMENT means ids of deleted playlists are not handed out again, which keeps Music
     * rows and signature rows from pointing at a different playlist later.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        try {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE ").append(TABLE_NAME).append(" ( ")
                    .append(COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ").append(",")
                    .append(COLUMN_TITLE + " TEXT").append(",")
                    .append(COLUMN_ALBUM_ID + " INTEGER").append(",")
                    .append(COLUMN_CREATE_DATE + " INTEGER").append(",")
                    .append(COLUMN_LAST_DATE + " INTEGER")
                    .append(");");
            db.execSQL(builder.toString());
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(playListLogTag, "== SQLException : " + e.getMessage());
        }
    }

    /**
     * Returns the number of playlists removed (0 or 1, since _id is the primary key) or -1 on an
     * exception.
     */
    public long deleteItem(long id) {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

            // Must come before the delete so the on delete cascade of the Music table also removes
            // this playlist's songs.
            setPragmaForeignKeyOn(db);

            return db.delete(
                    MusicPlayListDBConnector.TABLE_NAME,
                    MusicPlayListDBConnector.COLUMN_ID + "=?",
                    new String[] { String.valueOf(id) });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        return -1;
    }

    /**
     * Deletes each playlist by id without calling setPragmaForeignKeyOn, so whether songs go too
     * depends on the connection's current foreign-key setting.
     */
    public void deleteItems(ArrayList<PlayListData> items) {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

            for (PlayListData item : items) {
                db.delete(
                        MusicPlayListDBConnector.TABLE_NAME,
                        MusicPlayListDBConnector.COLUMN_ID + "=?",
                        new String[] { String.valueOf(item.getId()) });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns null when no playlist has this id.
     */
    public PlayListData getItem(long id) {
        PlayListData item = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            cursor = db.query(TABLE_NAME, null, MusicPlayListDBConnector.COLUMN_ID
                    + "=?", new String[]{String.valueOf(id)}, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                item = playListFromCursor(cursor);
            }

            return item;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }

        return item;

    }

    public ArrayList<PlayListData> getItems() {
        Logger.d(playListLogTag, "Music getItems() [Start]");
        ArrayList<PlayListData> items = new ArrayList<PlayListData>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
            // The left outer join keeps playlists that have no signature row (their
            // signature_value is NULL). A playlist with several matching signature rows appears
            // once per row. The content type is bound as a parameter.
            cursor = db.rawQuery("select a.*, b.value signature_value from " + TABLE_NAME + " a left outer" +
                                 " join glide_signature b on a._id = b.content_id and b.content_type = ?", new String[]{"playlist"} );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    items.add(playListFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }

        Logger.d(playListLogTag, "Music getItems() [End]");
        return items;
    }

    /**
     * True only when at least one row was changed, so an unknown id gives false.
     */
    public boolean updateAlbumId(long id, long albumId) {
        boolean success = false;
        long result = -1;
        try {
            String[] where = { String.valueOf(id) };
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

            ContentValues values = new ContentValues();
            values.put(COLUMN_ALBUM_ID, albumId);

            result = db.update(TABLE_NAME, values, COLUMN_ID + "=?", where);
            if (result > 0) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return success;
    }

    /**
     * A null title returns -1 without touching the database. Otherwise the result is the number of
     * rows updated: 0 for an unknown id, or -1 if an exception was thrown.
     */
    public long updateTitle(long id, String title) {
        if(title == null) return -1;

        long result = -1;
        try {
            String[] where = { String.valueOf(id) };
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);

            ContentValues values = new ContentValues();
            values.put(COLUMN_TITLE, title);

            result = db.update(TABLE_NAME, values, COLUMN_ID + "=?", where);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return result;
    }

    public void deleteItems() {
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.WRITE_MODE);
            db.delete(MusicPlayListDBConnector.TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Since _id is the primary key, the list holds either zero or one playlist, without a
     * signature value.
     */
    public ArrayList<PlayListData> getItems(long id) {
        ArrayList<PlayListData> items = new ArrayList<PlayListData>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase(BaseDBConnector.READ_MODE);
            cursor = db.query(TABLE_NAME, null, MusicPlayListDBConnector.COLUMN_ID + "=?",
                    new String[] { String.valueOf(id) }, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    items.add(playListFromCursor(cursor));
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

}
