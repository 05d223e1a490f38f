package fenvaro.media.music.coomusicplayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fenvaro.media.music.coomusicplayer.entity.History;
import fenvaro.media.music.coomusicplayer.entity.Music;

import java.util.LinkedList;

/**
 * Search history in DBOpenHelper's cooHistory table. Every insert adds a row; the search screen
 * removes the older row of the same title itself.
 */
public class HistoryDao {
    private DBOpenHelper helper;

    public HistoryDao(Context context) {
        helper = new DBOpenHelper(context);
    }

    /** All entries, newest (highest id) first. */
    public LinkedList<History> getAllHistory() {
        LinkedList<History> histories = new LinkedList<History>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(DBOpenHelper.COO_HISTORY, new String[]{"id", "songs"}, null, null, null, null, "id desc");
        if (c != null) {
            while (c.moveToNext()) {
                History h = new History();
                h.setId(c.getInt(0));
                h.setSongs(c.getString(1));
                histories.add(h);
            }
            c.close();
        }
        return histories;
    }

    /** Stores the music's title, artist and album; returns the new id, or -1 when nothing was stored. */
    public int insertHistory(Music music) {
        ContentValues v = new ContentValues();
        v.put("songs", music.getTitle());
        v.put("singers", music.getArtist());
        v.put("albums", music.getAlbum());
        return (int) helper.getWritableDatabase().insert(DBOpenHelper.COO_HISTORY, null, v);
    }

    public int deleteHistory(int id) {
        return helper.getWritableDatabase().delete(DBOpenHelper.COO_HISTORY, "id=?", new String[]{String.valueOf(id)});
    }
}
