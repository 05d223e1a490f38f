package fenvaro.media.music.coomusicplayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.entity.Music;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads and changes tracks in the MediaStore external audio table.
 */
public class MusicDao {
    private Context context;

    public MusicDao(Context c) {
        this.context = c;
    }

    /**
     * favoritesID must not be null. A track is marked favorite when the decimal digits of its id
     * appear anywhere in this string.
     */
    public ArrayList<Music> getAllMusic(String favoritesID) {
        ArrayList<Music> musics = new ArrayList<Music>();
        String[] projection = {MediaStore.Audio.Media._ID,MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID,MediaStore.Audio.Media.ARTIST,MediaStore.Audio.Media.ARTIST_ID};
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (c != null) {
            File f = null;

            while (c.moveToNext()) {
                Music music = new Music();
                music.setId(c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID)));
                music.setDuration(c.getInt(c.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                music.setAlbumId(c.getInt(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                music.setTitle(c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                music.setData(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
                music.setArtist(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                music.setArtistId(c.getInt(c.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)));
                if (music.getData() != null) {
                    f = new File(music.getData());
                }
                if (f != null) {
                    music.setFolderPath(f.getParentFile().getAbsolutePath());
                }
                // This is a plain substring test. For example, id 12 also matches a string
                // containing "112".
                if (favoritesID.contains(String.valueOf(music.getId()))){
                    music.setFavorite(true);
                }
                musics.add(music);

            }
            c.close();
        }
        return musics;
    }

    /**
     * For each cached playlist that contains the track, lowers that playlist's cached song count
     * by one. Only CooApplication.songLists changes; MediaStore is not touched.
     */
    public void queryListIDByDelMusicID(int musicID) {
        int length = CooApplication.songLists.size();
        for (int i = 0; i < length; i++) {
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.valueOf(CooApplication.songLists.get(i).getId()));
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

    /**
     * Returns the number of rows deleted, which is 0 when no track has this id.
     */
    public int deleteMusicByID(int musicID) {
        int result = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(musicID)});
        return result;
    }

    public void updateMusicTitle(int id,String newTitle) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, newTitle);
        context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns ids of non-AMR tracks added within the last 24 hours (86400 seconds). The array is
     * sized to every queried row, so unused trailing slots stay 0. For example, 10 rows with 3
     * recent give three ids followed by seven zeros. The result is null if the query returns no
     * cursor.
     */
    public int[] getRecentAddMusicIds() {
        int[] ids = null;
        // added within the last 24 hours, in seconds
        long dateAdded = (System.currentTimeMillis() / 1000) - 60 * 60 * 24;
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATE_ADDED};
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.MIME_TYPE + " != ?", new String[]{"audio/amr"}, null);
        if (c != null) {
            int i = 0;
            ids = new int[c.getCount()];
            while (c.moveToNext()) {
                // DATE_ADDED is in seconds, which is why the current time is divided by 1000.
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
