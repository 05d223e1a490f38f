/*
 * Opens the app's SQLite database at version 2 and builds its schema on first creation. onCreate
 * makes the history, recent play and equalizer tables, seeds one equalizer preset per name in the
 * eq_name string array with five band values from eq_value, and then creates the music and folder
 * tables. The helper is built by the DAOs in this package, and their first getReadableDatabase or
 * getWritableDatabase call runs onCreate or onUpgrade.
 */
package fenvaro.media.music.coomusicplayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

public class DBOpenHelper extends SQLiteOpenHelper {
    public static final String COO_RECENT_PLAY = "cooRecentPlay";          //用于保存最近播放的数据

    /**
     * Table of songs, singers and albums text, one row per entry, ordered by an autoincrement id.
     */
    public static final String COO_HISTORY = "cooHistory";

    /** Local copy of scanned and recorded tracks, read by the artist and album lists. */
    public static final String COO_MUSIC = "cooMusic";

    /** Folders that hold scanned tracks, one row per path. */
    public static final String COO_MUSIC_FOLDER = "cooMusicFolder";

    private static final String DB_NAME = "CooMusicDB.db";
    /**
     * Public so MusicDao can take the context from a helper, and used here to read the equalizer
     * arrays.
     */
    public Context mContext;
    /**
     * An existing database below this version goes through onUpgrade when first opened.
     */
    private static final int VERSION_CODE = 2;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION_CODE);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(COO_HISTORY).append("(id integer primary key autoincrement,")
                .append("songs varchar(100) not null,").append("singers varchar(100),").append("albums varchar(100))");
        db.execSQL(sb.toString());
        sb.setLength(0);
        // Holds only MediaStore audio ids; the autoincrement id gives play order, which
        // RecentPlayDao sorts on.
        sb.append("create table if not exists ").append(COO_RECENT_PLAY).append("(id integer primary key autoincrement,")
                .append("audioID integer not null)");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("create table if not exists ").append(COO_HISTORY).append("(id integer primary key autoincrement,")
                .append("songs varchar(100) not null,").append("singers varchar(100),").append("albums varchar(100))");
        db.execSQL(sb.toString());
        sb.setLength(0);
        // One preset per row: a name and five integer band levels.
        sb.append("create table IF NOT EXISTS equalizer(")
                .append("_ID INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("name varchar(80) not null,")
                .append("data1 integer not null,")
                .append("data2 integer not null,")
                .append("data3 integer not null,")
                .append("data4 integer not null,")
                .append("data5 integer not null")
                .append(")");
        db.execSQL(sb.toString());
        // eq_value is read at the same index as eq_name, so it needs at least as many entries or
        // the loop throws.
        String[] eq_name = mContext.getResources().getStringArray(R.array.eq_name);
        String[] eq_value = mContext.getResources().getStringArray(R.array.eq_value);
        for (int i = 0; i < eq_name.length; i++) {
            String[] value;
            // A missing value string seeds all five bands with 0.
            if (eq_value[i] == null) {
                value = "0,0,0,0,0".split(",");
            } else {
                value = eq_value[i].split(",");
            }
            ContentValues v = new ContentValues();
            v.put("name", eq_name[i]);
            // Missing trailing values default to "0": "3,1,-2" stores 3, 1, -2, 0, 0. Values go in
            // as trimmed strings, which the integer columns store as numbers when they parse.
            v.put("data1", value.length >= 1 ? value[0].trim() : "0");
            v.put("data2", value.length >= 2 ? value[1].trim() : "0");
            v.put("data3", value.length >= 3 ? value[2].trim() : "0");
            v.put("data4", value.length >= 4 ? value[3].trim() : "0");
            v.put("data5", value.length >= 5 ? value[4].trim() : "0");
            db.insert("equalizer", "0", v);

        }
        // Created last, after the equalizer seeding.
        createMusicTables(db);
    }

    /**
     * cooMusic keeps MediaStore's column names and ids (_id is the MediaStore id, so storing a track
     * again replaces its row); cooMusicFolder keeps each folder path once.
     */
    private void createMusicTables(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + COO_MUSIC + "(_id integer primary key,"
                + "title varchar(100),music_name varchar(100),_data text,_size integer,duration integer,"
                + "album varchar(100),album_id integer,artist varchar(100),artist_id integer,folder_path text)");
        db.execSQL("create table if not exists " + COO_MUSIC_FOLDER + "(id integer primary key autoincrement,"
                + "path text not null unique,name varchar(100))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The equalizer table and its seed rows are added here only when the target version is not
        // 2.
        if (newVersion != 2) {
            StringBuilder sb = new StringBuilder();
            sb.append("create table IF NOT EXISTS equalizer(")
                    .append("_ID INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append("name varchar(80) not null,")
                    .append("data1 integer not null,")
                    .append("data2 integer not null,")
                    .append("data3 integer not null,")
                    .append("data4 integer not null,")
                    .append("data5 integer not null")
                    .append(")");
            db.execSQL(sb.toString());
            String[] eq_name = mContext.getResources().getStringArray(R.array.eq_name);
            String[] eq_value = mContext.getResources().getStringArray(R.array.eq_value);
            for (int i = 0; i < eq_name.length; i++) {
                String[] value;
                if (eq_value[i] == null) {
                    value = "0,0,0,0,0".split(",");
                } else {
                    value = eq_value[i].split(",");
                }
                ContentValues v = new ContentValues();
                v.put("name", eq_name[i]);
                v.put("data1", value.length >= 1 ? value[0].trim() : "0");
                v.put("data2", value.length >= 2 ? value[1].trim() : "0");
                v.put("data3", value.length >= 3 ? value[2].trim() : "0");
                v.put("data4", value.length >= 4 ? value[3].trim() : "0");
                v.put("data5", value.length >= 5 ? value[4].trim() : "0");
                db.insert("equalizer", "0", v);

            }

        }
        // Logs both versions at error level on every upgrade, whichever branch ran.
        Log.e("onUpgrade", oldVersion + "==" + newVersion);
    }
}
