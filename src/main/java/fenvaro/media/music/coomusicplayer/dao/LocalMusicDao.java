package fenvaro.media.music.coomusicplayer.dao;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import fenvaro.media.music.coomusicplayer.entity.Music;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the device's music (MediaStore external audio) for the scan.
 */
public class LocalMusicDao {
    private Context context;

    public LocalMusicDao(Context context) {
        this.context = context;
    }

    /**
     * Tracks whose MediaStore id is above lastId, that is, added after the track with that id, in
     * id order. lastId 0 gives every track. The result is never null. musicName is the title, as
     * for recordings; the folder path is "" when the track has no path.
     */
    public ArrayList<Music> getRecentAddMusic(int lastId) {
        ArrayList<Music> musics = new ArrayList<Music>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID};
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media._ID + " > ?", new String[]{String.valueOf(lastId)}, MediaStore.Audio.Media._ID + " asc");
        if (c != null) {
            while (c.moveToNext()) {
                Music m = new Music();
                m.setId(c.getInt(0));
                m.setTitle(c.getString(1));
                m.setMusicName(m.getTitle());
                m.setData(c.getString(2));
                m.setSize(c.getLong(3));
                m.setDuration(c.getInt(4));
                m.setAlbum(c.getString(5));
                m.setAlbumId(c.getInt(6));
                m.setArtist(c.getString(7));
                m.setArtistId(c.getInt(8));
                File parent = m.getData() == null ? null : new File(m.getData()).getParentFile();
                m.setFolderPath(parent == null ? "" : parent.getAbsolutePath());
                musics.add(m);
            }
            c.close();
        }
        return musics;
    }
}
