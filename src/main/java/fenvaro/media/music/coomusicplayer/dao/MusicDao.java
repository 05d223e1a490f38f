/*
 * Reads and changes tracks in MediaStore's external audio table through the ContentResolver, and
 * keeps its own copy of tracks in the cooMusic table for counts by artist and album. The Context
 * constructor makes the database helper on first local use, while the helper constructor reuses
 * that helper and its context. getAllMusic builds the track list and marks favorites from an id
 * string, and queryListIDByDelMusicID lowers the in-memory counts of playlists in
 * CooApplication.songLists that contain a given track.
 */
package fenvaro.media.music.coomusicplayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.entity.Music;

import java.io.File;
import java.util.ArrayList;

public class MusicDao {
    /**
     * Used for every ContentResolver call and to build the helper when none was given.
     */
    private Context context;

    public MusicDao(Context context) {
        this.context = context;
    }

    /** Helper of the local cooMusic table; made on first use when the dao was built from a Context. */
    private DBOpenHelper helper;

    public MusicDao(DBOpenHelper helper) {
        this.helper = helper;
        this.context = helper.mContext;
    }

    /**
     * Builds the helper once and asks it for the writable database on each call.
     */
    private SQLiteDatabase localDb() {
        if (helper == null) {
            helper = new DBOpenHelper(context);
        }
        return helper.getWritableDatabase();
    }

    /**
     * Counts cooMusic rows where the column equals the value. The value is a bound argument, but
     * the column name is joined into the SQL, so only column constants belong there. A null or
     * empty cursor gives 0.
     */
    private int countLocal(String column, String value) {
        Cursor c = localDb().rawQuery("select count(*) from " + DBOpenHelper.COO_MUSIC + " where " + column + "=?", new String[]{value});
        int count = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
        }
        return count;
    }

    /** Number of cooMusic tracks whose artist is exactly this name. */
    public int getMusicCountByArtist(String artist) {
        return artist == null ? 0 : countLocal(MediaStore.Audio.Media.ARTIST, artist);
    }

    /** Number of cooMusic tracks on this album. */
    public int getMusicCountBtAlbumID(int albumId) {
        // The id is bound as text and the integer column converts it before comparing, so album 7
        // matches rows with album_id 7.
        return countLocal(MediaStore.Audio.Media.ALBUM_ID, String.valueOf(albumId));
    }

    /**
     * Stores the track in cooMusic under its MediaStore id, replacing an earlier row with that id.
     * A null artist or album is stored as "", which the artist and album lists file under "#".
     * Returns the row id, or -1 on failure.
     */
    public long insertMusic(Music m) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media._ID, m.getId());
        v.put(MediaStore.Audio.Media.TITLE, m.getTitle());
        v.put("music_name", m.getMusicName());
        v.put(MediaStore.Audio.Media.DATA, m.getData());
        v.put(MediaStore.Audio.Media.SIZE, m.getSize());
        v.put(MediaStore.Audio.Media.DURATION, m.getDuration());
        v.put(MediaStore.Audio.Media.ALBUM, m.getAlbum() == null ? "" : m.getAlbum());
        v.put(MediaStore.Audio.Media.ALBUM_ID, m.getAlbumId());
        v.put(MediaStore.Audio.Media.ARTIST, m.getArtist() == null ? "" : m.getArtist());
        v.put(MediaStore.Audio.Media.ARTIST_ID, m.getArtistId());
        v.put("folder_path", m.getFolderPath());
        return localDb().insertWithOnConflict(DBOpenHelper.COO_MUSIC, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * favoritesID must not be null. It lists ids each followed by a comma, as "5,9,"; a track is
     * marked favorite when its id is one of them.
     */
    public ArrayList<Music> getAllMusic(String favoritesID) {
        ArrayList<Music> musics = new ArrayList<Music>();
        // Only these seven columns are read, so the size, album name and music name of each
        // returned Music are never set here.
        String[] projection = {MediaStore.Audio.Media._ID,MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID,MediaStore.Audio.Media.ARTIST,MediaStore.Audio.Media.ARTIST_ID};
        // No selection, so every external audio row is returned.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                Music music = new Music();
                music.setId(c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID)));
                music.setDuration(c.getInt(c.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                music.setAlbumId(c.getInt(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                music.setTitle(c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                music.setData(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
                music.setArtist(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                music.setArtistId(c.getInt(c.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)));
                File file = null;
                // The folder is the parent of the file path: "/sdcard/Music/a.mp3" gives
                // "/sdcard/Music". Tracks with no path get no folder.
                if (music.getData() != null) {
                    file = new File(music.getData());
                }
                if (file != null) {
                    music.setFolderPath(file.getParentFile().getAbsolutePath());
                }
                // Whole ids only: id 12 does not match "112,".
                if (("," + favoritesID).contains("," + music.getId() + ",")){
                    music.setFavorite(true);
                }
                musics.add(music);

            }
            c.close();
        }
        return musics;
    }

    public void queryListIDByDelMusicID(int musicID) {
        // Asks each playlist's members table for this audio id; a playlist holding it has its
        // in-memory count lowered by one, and MediaStore is not changed.
        int length = CooApplication.songLists.size();
        for (int i = 0; i < length; i++) {
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", CooApplication.songLists.get(i).getId());
            Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members._ID}, MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", new String[]{String.valueOf(musicID)}, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    int count = CooApplication.songLists.get(i).getSongCounts();
                    CooApplication.songLists.get(i).setSongCounts(count - 1);
                    Log.e("queryListIDByDelMusicID", CooApplication.songLists.get(i).getTitle() + "==" + CooApplication.songLists.get(i).getSongCounts());
                }
                c.close();
            }

        }
    }

    public int deleteMusicByID(int musicID) {
        // Deletes the row from MediaStore only and returns how many rows went; the cooMusic copy
        // stays.
        return context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(musicID)});
    }

    public void updateMusicTitle(int id,String newTitle) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, newTitle);
        // Renames in MediaStore only; a row in cooMusic keeps the old title.
        context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)});
    }

    public int[] getRecentAddMusicIds() {
        int[] ids = null;
        // added within the last 24 hours, in seconds
        long dateAdded = (System.currentTimeMillis() / 1000) - 60 * 60 * 24;
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATE_ADDED};
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.MIME_TYPE + " != ?", new String[]{"audio/amr"}, null);
        if (c != null) {
            int i = 0;
            // Sized for every non-AMR row but filled only from the front: 10 rows with 3 recent
            // give 3 ids and 7 zeros. A null cursor makes the method return null.
            ids = new int[c.getCount()];
            while (c.moveToNext()) {
                if (c.getInt(c.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)) > dateAdded) {
                    ids[i] = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
                    i++;
                }

            }
            c.close();

        }
        return ids;
    }
}
