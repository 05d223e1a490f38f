/*
 * Reads and writes the device's audio playlists through the MediaStore content provider, using the
 * Context's ContentResolver, and mirrors them into the shared CooApplication.songLists cache. init
 * creates a playlist named "Favorites" when none exists, and getAllSongList keeps that playlist at
 * the front of the cache. Membership rows are reached through each playlist's Members URI and
 * filtered by audio id and playlist id. deleteMusicPlay walks the cache, so getAllSongList has to
 * fill it first. The other methods query the provider directly.
 */
package fenvaro.media.music.coomusicplayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.entity.SongList;

import java.util.ArrayList;
import java.util.List;

public class SongListDao {
    /**
     * Only its ContentResolver is used, and every method reads or writes MediaStore through it.
     */
    private Context context;

    public SongListDao(Context context) {
        this.context = context;
    }

    /**
     * 如果喜爱的歌曲列表不存在，则创建
     */
    public void init() {
        // Using count(*) as the projection makes the provider return one row holding the number of
        // matching playlists instead of the rows themselves.
        String[] projection = {"count(*)"};
        String selection = MediaStore.Audio.Playlists.NAME + "=?";
        String[] selectionArgs = {"Favorites"};
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        if (c != null) {
            int favoriteCount = 0;
            if (c.moveToFirst()) {
                favoriteCount = c.getInt(0);
            }
            c.close();
            // The insert runs when there are zero matches, or when an empty cursor leaves the
            // count at 0. A null cursor skips the whole check, so nothing is created.
            if (favoriteCount <= 0) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Audio.Playlists.NAME, selectionArgs[0]);
                // MediaStore date columns hold seconds, so the millisecond clock is divided by
                // 1000.
                cv.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
                cv.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cv);
            }
        }
    }

    /**
     * 获取所以歌单
     */
    public void getAllSongList() {
        // The shared list is reused when it exists, so callers holding a reference to it see the
        // refreshed contents.
        if (CooApplication.songLists == null)
            CooApplication.songLists = new ArrayList<>();
        else
            CooApplication.songLists.clear();
        String[] projection = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                SongList songList = new SongList();
                songList.setId(c.getInt(c.getColumnIndex(MediaStore.Audio.Playlists._ID)));
                songList.setTitle(c.getString(c.getColumnIndex(MediaStore.Audio.Playlists.NAME)));
                // Each playlist needs a second query on its Members URI to get its song count and
                // its first member.
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", songList.getId());
                Cursor playListC = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
                if (playListC != null) {
                    // The count is the number of membership rows. A playlist whose member cursor
                    // is null keeps the SongList default count and gets no album id.
                    songList.setSongCounts(playListC.getCount());
                    //查找第一首歌的专辑封面
                    int audioID = 0;
                    if (playListC.moveToNext()) {
                        audioID = playListC.getInt(playListC.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                    }
                    playListC.close();
                    // audioID stays 0 for an empty playlist, which skips the album lookup so no
                    // cover id is set.
                    if (audioID > 0) {
                        Cursor albumCur = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(audioID)}, null);
                        if (albumCur.moveToNext()) {
                            songList.setFirstAlbumID(albumCur.getInt(albumCur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                        }
                        albumCur.close();
                    }
                }
                // Favorites is put at index 0 by moving the current first entry to the end. For
                // example, with [A, B] cached, meeting Favorites gives [Favorites, B, A]. If
                // Favorites is the first row read, the size check fails and a plain add already
                // places it at index 0.
                if (songList.getTitle()!=null&&songList.getTitle().equals("Favorites")&&CooApplication.songLists.size()>=1){
                    SongList oldFirst = CooApplication.songLists.get(0);
                    CooApplication.songLists.add(oldFirst);
                    CooApplication.songLists.set(0,songList);
                }else{
                    CooApplication.songLists.add(songList);
                }
            }
            c.close();
        }
    }

    /**
     * 获取喜爱歌曲列表的ID
     */
    public String getFavoriteMusicsID() {
        // Builds the audio ids of the Favorites playlist as a comma-terminated list; for example,
        // members 12 and 34 give "12,34,". A missing playlist or a null cursor gives an empty
        // string.
        StringBuilder stringBuilder = new StringBuilder();
        String[] projection = new String[]{MediaStore.Audio.Playlists._ID};
        String selection = MediaStore.Audio.Playlists.NAME + "=?";
        String[] selectionArgs = new String[]{"Favorites"};
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        if (c != null) {
            if (c.moveToFirst()) {
                // Only the first matching playlist is used when several share the name.
                int playListID = c.getInt(0);
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListID);
                Cursor playListC = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, MediaStore.Audio.Playlists.Members.PLAYLIST_ID + "=?", new String[]{String.valueOf(playListID)}, null);
                if (playListC != null) {
                    while (playListC.moveToNext()) {
                        stringBuilder.append(playListC.getInt(0)).append(",");
                    }
                    playListC.close();
                }
            }
            c.close();
        }
        return stringBuilder.toString();
    }

    /**
     * 更新歌单标题
     */
    public void updateTitle(int id, String title) {
        // Rewrites the NAME of the playlist whose _ID equals id. No row changes if the id is
        // unknown.
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Playlists.NAME, title);
        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cv, MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * 删除歌单
     */
    public void deletePlayList(int id) {
        // Removes the playlist row by _ID. The cached songLists is not touched here, so callers
        // must refresh it themselves.
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * 获得歌单中的音频ID集合
     */
    public int[] getPlayListMusicIDs(int id) {
        // Stays null when the provider returns no cursor, while an empty playlist gives a
        // zero-length array instead.
        int[] playlistMusics = null;
        String[] projection = new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID};
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        Cursor c = context.getContentResolver().query(uri, projection, MediaStore.Audio.Playlists.Members.PLAYLIST_ID + "=?", new String[]{String.valueOf(id)}, null);
        if (c != null) {
            // Sized from getCount, so each membership row fills one slot in cursor order.
            playlistMusics = new int[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                playlistMusics[i] = c.getInt(0);
                i++;
            }
            c.close();
        }
        return playlistMusics;
    }

    /**
     * 插入歌单
     */
    public int insert(String listName) {
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Playlists.NAME, listName);
        cv.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
        cv.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cv);
        // The insert returns the new row's URI, and querying that URI reads back the assigned _ID.
        // The method returns 0 when no row comes back.
        Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists._ID}, null, null, null);
        int id = 0;
        if (c != null) {
            if (c.moveToNext()) {
                id = c.getInt(0);
            }
            c.close();
        }
        return id;
    }

    public boolean removeMusicFromPlay(int musicID, int playListID) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListID);
        // Returns true when at least one membership row matched both the audio id and the playlist
        // id and was deleted.
        int result = context.getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + "=? and " + MediaStore.Audio.Playlists.Members.PLAYLIST_ID + "=?", new String[]{String.valueOf(musicID), String.valueOf(playListID)});
        return result > 0;
    }

    /**
     * 将音频添加到歌单
     */
    public void addMusicToPlay(int musicID, int id) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, musicID);
        cv.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, id);
        // PLAY_ORDER is set to the audio id itself, so its value follows the id rather than the
        // position at which the song was added.
        cv.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, musicID);
        context.getContentResolver().insert(uri, cv);
    }

    public int addMusicsToPlay(int playID, List<Integer> list) {
        int addedCount = 0;
        for (int musicID : list) {
            // Removes the song first so that re-adding it leaves one membership row, not two.
            // addedCount counts the songs that were not already in the playlist.
            boolean wasMember = removeMusicFromPlay(musicID, playID);
            if (!wasMember)
                addedCount++;
            addMusicToPlay(musicID, playID);
        }
        // For example, adding [5, 7] when 5 is already a member returns 1, although membership
        // rows are written for both songs.
        return addedCount;
    }

    /**
     * 删除列表中的一首音频
     */
    public boolean deleteMusicPlayOne(int musicID, int id) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        // Uses the same audio-id and playlist-id filter as removeMusicFromPlay and returns true
        // only if a row was deleted.
        int result = context.getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ? and " + MediaStore.Audio.Playlists.Members.PLAYLIST_ID + " = ?", new String[]{String.valueOf(musicID), String.valueOf(id)});
        return result > 0;
    }

    /**
     * 删除全部列表中的一首音频
     */
    public void deleteMusicPlay(int musicID) {
        // Walks the cached songLists, so getAllSongList must have filled it beforehand. Playlists
        // missing from the cache are not touched.
        int size = CooApplication.songLists.size();
        for (int i = 0; i < size; i++) {
            int id = CooApplication.songLists.get(i).getId();
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
            // The membership query runs before the delete, so its count tells whether the song was
            // in this playlist.
            Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members._ID}, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ? and " + MediaStore.Audio.Playlists.Members.PLAYLIST_ID + " = ?", new String[]{String.valueOf(musicID), String.valueOf(id)}, null);
            context.getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ? and " + MediaStore.Audio.Playlists.Members.PLAYLIST_ID + " = ?", new String[]{String.valueOf(musicID), String.valueOf(id)});
            if (c.getCount() > 0) {
                // The cached count drops by one when any match existed, whatever the number of
                // matching rows.
                int songCount = CooApplication.songLists.get(i).getSongCounts() - 1;
                CooApplication.songLists.get(i).setSongCounts(songCount);
            }
            c.close();
        }
    }

    /**
     * 歌单里以存在歌曲
     */
    public boolean checkPlayMusicExits(int musicID,int playListID) {
        boolean result = false;

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListID);
        // count(*) returns a single row. The result is true for one or more matches and stays
        // false when the cursor is null.
        Cursor c = context.getContentResolver().query(uri, new String[]{"count(*)"},MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ? and " +MediaStore.Audio.Playlists.Members.PLAYLIST_ID + " = ?",new String[]{String.valueOf(musicID),String.valueOf(playListID)},null);
        if (c!=null){
            int count = 0;
            if(c.moveToNext()){
                count = c.getInt(0);
            }
            if (count>0){
                result = true;
            }else{
                result = false;
            }
            c.close();
        }
        return result;
    }


}
