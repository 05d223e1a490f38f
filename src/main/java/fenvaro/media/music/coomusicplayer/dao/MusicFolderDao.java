package fenvaro.media.music.coomusicplayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Folders that hold scanned music, in DBOpenHelper's cooMusicFolder table.
 */
public class MusicFolderDao {
    private DBOpenHelper helper;

    public MusicFolderDao(Context context) {
        helper = new DBOpenHelper(context);
    }

    /**
     * Records the folder unless it is known already. Returns true when the path was new. The name
     * is the last path segment, as the folder list shows it.
     */
    public boolean checkFolderPath(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query(DBOpenHelper.COO_MUSIC_FOLDER, new String[]{"id"}, "path=?", new String[]{path}, null, null, null);
        boolean known = false;
        if (c != null) {
            known = c.getCount() > 0;
            c.close();
        }
        if (known) {
            return false;
        }
        ContentValues v = new ContentValues();
        v.put("path", path);
        v.put("name", new File(path).getName());
        return db.insert(DBOpenHelper.COO_MUSIC_FOLDER, null, v) > 0;
    }
}
