/*
 * Keeps a list of recently played MediaStore audio ids in the cooRecentPlay table, one row per id,
 * and reads back the newest 50 with the latest play first.
 */
package fenvaro.media.music.coomusicplayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RecentPlayDao {
    private static RecentPlayDao dao = null;
    private DBOpenHelper helper;

    /**
     * Built once from the first context passed; later calls return the same instance and ignore
     * their context.
     */
    public static RecentPlayDao get(Context context) {
        if (dao == null) {
            dao = new RecentPlayDao(context);
        }
        return dao;
    }

    public RecentPlayDao(Context context) {
        helper = new DBOpenHelper(context);
    }

    public int[] getRecentPlay() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // "limit 0,50" skips no rows and keeps 50; a descending id puts the most recently played
        // track first.
        Cursor c = db.rawQuery("select * from " + DBOpenHelper.COO_RECENT_PLAY + " order by id desc limit 0,50", null);
        // Stays null when the table is empty, so callers get null rather than an empty array.
        int[] ids = null;
        if (c != null && c.getCount() > 0) {
            ids = new int[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                ids[i] = c.getInt(c.getColumnIndex("audioID"));
                i++;
            }
        }
        if (c != null) {
            c.close();
        }
        return ids;
    }

    public void addRecentPlay(int audioID) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting first keeps each id once and moves a replayed track to the newest row.
        db.delete(DBOpenHelper.COO_RECENT_PLAY, "audioID=?", new String[]{String.valueOf(audioID)});
        ContentValues values = new ContentValues();
        values.put("audioID", audioID);
        db.insert(DBOpenHelper.COO_RECENT_PLAY, null, values);
        // Closes the database after the write; the next call through the helper opens it again.
        db.close();
    }

}
