// Stand-in for the device's MediaStore (authority "media"), which Robolectric does not have. A small
// SQLite-backed provider serving the URIs and columns the app uses: audio media and item URIs,
// albums (album_art, artist_id, numsongs), artists, playlists and their members, image media and
// thumbnails, and album art files (audio/albumart/<album id>). As on a device, a selection is
// wrapped in parentheses before use, so the app's " duration > 0 ) group by ( artist" works, and an
// audio row's artist_id and album_id come from its ARTIST and ALBUM names.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";
    public static final String UNKNOWN = "<unknown>";

    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5, ARTIST_ID = 6,
            PLAYLISTS = 7, PLAYLIST_ID = 8, MEMBERS = 9, MEMBER_ID = 10, ALBUM_ART = 11,
            IMAGES = 12, IMAGE_ID = 13, THUMBS = 14, THUMB_ID = 15;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/artists/#", ARTIST_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#/members/#", MEMBER_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/albumart/#", ALBUM_ART);
        MATCHER.addURI(AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(AUTHORITY, "*/images/media/#", IMAGE_ID);
        MATCHER.addURI(AUTHORITY, "*/images/thumbnails", THUMBS);
        MATCHER.addURI(AUTHORITY, "*/images/thumbnails/#", THUMB_ID);
    }

    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " _size INTEGER, mime_type TEXT, title TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                    + " album_id INTEGER, album_artist TEXT, composer TEXT, duration INTEGER, track INTEGER,"
                    + " year INTEGER, bookmark INTEGER, date_added INTEGER, date_modified INTEGER,"
                    + " is_music INTEGER DEFAULT 1, is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                    + " is_podcast INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0)",
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, artist_id INTEGER, album_art TEXT)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                    + " date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                    + " playlist_id INTEGER, play_order INTEGER)",
            "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " _size INTEGER, mime_type TEXT, title TEXT, width INTEGER, height INTEGER,"
                    + " date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER,"
                    + " kind INTEGER, width INTEGER, height INTEGER)",
            "CREATE VIEW album_info AS SELECT albums._id AS _id, albums._id AS album_id, album,"
                    + " albums.artist_id AS artist_id, artists.artist AS artist, album_art,"
                    + " (SELECT count(*) FROM audio WHERE audio.album_id = albums._id) AS numsongs"
                    + " FROM albums LEFT JOIN artists ON artists._id = albums.artist_id",
            "CREATE VIEW artist_info AS SELECT _id, _id AS artist_id, artist,"
                    + " (SELECT count(DISTINCT album_id) FROM audio WHERE audio.artist_id = artists._id) AS number_of_albums,"
                    + " (SELECT count(*) FROM audio WHERE audio.artist_id = artists._id) AS number_of_tracks FROM artists",
            "CREATE VIEW playlist_members AS SELECT m._id AS _id, m.audio_id AS audio_id, m.playlist_id AS playlist_id,"
                    + " m.play_order AS play_order, a._data AS _data, a.title AS title, a.artist AS artist,"
                    + " a.artist_id AS artist_id, a.album AS album, a.album_id AS album_id, a.duration AS duration,"
                    + " a.mime_type AS mime_type, a.date_added AS date_added"
                    + " FROM audio_playlists_map m JOIN audio a ON a._id = m.audio_id",
            // A device drops a deleted track from its playlists, and albums and artists left empty.
            "CREATE TRIGGER audio_cleanup AFTER DELETE ON audio BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE audio_id = old._id;"
                    + " DELETE FROM albums WHERE _id = old.album_id AND NOT EXISTS (SELECT 1 FROM audio WHERE album_id = old.album_id);"
                    + " DELETE FROM artists WHERE _id = old.artist_id AND NOT EXISTS (SELECT 1 FROM audio WHERE artist_id = old.artist_id);"
                    + " END",
            "CREATE TRIGGER playlist_cleanup AFTER DELETE ON playlists BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END",
            "CREATE TRIGGER image_cleanup AFTER DELETE ON images BEGIN"
                    + " DELETE FROM thumbnails WHERE image_id = old._id; END",
    };

    private SQLiteOpenHelper helper;

    /** Where a URI reads, where it writes, and the rows its path picks. */
    private static final class Target {
        String read, write, where;
        String[] args = new String[0];
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "host_media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static Target target(Uri uri) {
        Target t = new Target();
        int match = MATCHER.match(uri);
        switch (match) {
            case AUDIO: case AUDIO_ID:
                t.read = t.write = "audio";
                break;
            case ALBUMS: case ALBUM_ID: case ALBUM_ART:
                t.read = "album_info";
                t.write = "albums";
                break;
            case ARTISTS: case ARTIST_ID:
                t.read = "artist_info";
                t.write = "artists";
                break;
            case PLAYLISTS: case PLAYLIST_ID:
                t.read = t.write = "playlists";
                break;
            case MEMBERS: case MEMBER_ID:
                t.read = "playlist_members";
                t.write = "audio_playlists_map";
                t.where = "playlist_id = ?";
                t.args = new String[]{uri.getPathSegments().get(3)};
                break;
            case IMAGES: case IMAGE_ID:
                t.read = t.write = "images";
                break;
            case THUMBS: case THUMB_ID:
                t.read = t.write = "thumbnails";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (match == AUDIO_ID || match == ALBUM_ID || match == ALBUM_ART || match == ARTIST_ID
                || match == PLAYLIST_ID || match == MEMBER_ID || match == IMAGE_ID || match == THUMB_ID) {
            t.where = t.where == null ? "_id = ?" : t.where + " AND _id = ?";
            t.args = append(t.args, new String[]{uri.getLastPathSegment()});
        }
        return t;
    }

    private static boolean isItem(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO: case ALBUMS: case ARTISTS: case PLAYLISTS: case MEMBERS: case IMAGES: case THUMBS:
                return false;
            default:
                return true;
        }
    }

    private static String where(Target t, String selection) {
        if (TextUtils.isEmpty(selection)) {
            return t.where;
        }
        return t.where == null ? "(" + selection + ")" : t.where + " AND (" + selection + ")";
    }

    private static String[] append(String[] a, String[] b) {
        if (b == null || b.length == 0) {
            return a;
        }
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri);
        if (sortOrder == null && t.write.equals("audio_playlists_map")) {
            sortOrder = "play_order";
        }
        Cursor c = helper.getReadableDatabase().query(t.read, projection, where(t, selection),
                append(t.args, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (isItem(uri)) {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        Target t = target(uri);
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (t.write.equals("audio")) {
            fillAudio(db, v);
        } else if (t.write.equals("audio_playlists_map")) {
            v.put("playlist_id", Long.parseLong(t.args[0]));
        }
        long id = db.insert(t.write, null, v);
        if (id < 0) {
            return null;
        }
        Uri item = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(uri, null);
        return item;
    }

    /** Fills the columns a device's media scanner derives: title, artist_id and album_id. */
    private static void fillAudio(SQLiteDatabase db, ContentValues v) {
        String data = v.getAsString("_data");
        if (v.getAsString("_display_name") == null && data != null) {
            v.put("_display_name", new File(data).getName());
        }
        if (TextUtils.isEmpty(v.getAsString("title")) && v.getAsString("_display_name") != null) {
            String name = v.getAsString("_display_name");
            int dot = name.lastIndexOf('.');
            v.put("title", dot > 0 ? name.substring(0, dot) : name);
        }
        String artist = TextUtils.isEmpty(v.getAsString("artist")) ? UNKNOWN : v.getAsString("artist");
        String album = TextUtils.isEmpty(v.getAsString("album")) ? UNKNOWN : v.getAsString("album");
        v.put("artist", artist);
        v.put("album", album);
        long artistId = findOrInsert(db, "artists", "artist = ?", new String[]{artist}, "artist", artist, null, 0);
        v.put("artist_id", artistId);
        v.put("album_id", findOrInsert(db, "albums", "album = ? AND artist_id = ?",
                new String[]{album, String.valueOf(artistId)}, "album", album, "artist_id", artistId));
        if (v.getAsLong("date_added") == null) {
            v.put("date_added", System.currentTimeMillis() / 1000);
        }
    }

    private static long findOrInsert(SQLiteDatabase db, String table, String where, String[] args,
                                     String column, String value, String column2, long value2) {
        Cursor c = db.query(table, new String[]{"_id"}, where, args, null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put(column, value);
        if (column2 != null) {
            v.put(column2, value2);
        }
        return db.insert(table, null, v);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        int n = helper.getWritableDatabase().update(t.write, values, where(t, selection), append(t.args, selectionArgs));
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        int n = helper.getWritableDatabase().delete(t.write, where(t, selection), append(t.args, selectionArgs));
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    /** audio/albumart/<album id>: the album's art file, as a device serves it. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != ALBUM_ART) {
            throw new FileNotFoundException("No file for " + uri);
        }
        String path = null;
        Cursor c = query(uri, new String[]{"album_art"}, null, null, null);
        if (c.moveToFirst()) {
            path = c.getString(0);
        }
        c.close();
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("No album art for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets a null type in this stub, unlike a device's media provider, which reports
        // a MIME type for the URIs it serves, such as vnd.android.cursor.dir/audio for the audio
        // media directory.
        return null;
    }
}
