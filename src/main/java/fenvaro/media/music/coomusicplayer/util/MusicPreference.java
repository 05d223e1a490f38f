package fenvaro.media.music.coomusicplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings and play state, in the shared preferences file "coo_music".
 */
public class MusicPreference {
    private static final String FILE_NAME = "coo_music";

    private static final String MUSIC_LISTS = "musicLists";
    private static final String POSITION = "position";
    private static final String PROGRESS = "progress";
    private static final String PLAY_MODE = "playMode";
    private static final String DEFAULT_SKIN = "defaultSkin";
    private static final String MY_SKIN = "mySkin";
    private static final String ST_IS_DIY = "stIsDiy";
    private static final String SLEEP_MIN = "sleepMin";
    private static final String SLEEP_TIME = "sleepTime";
    private static final String SCAN_TIME = "scanTime";
    private static final String INIT_LYRIC_MUSIC_ID = "initLyricMusicID";

    private final SharedPreferences sp;

    public MusicPreference(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** The play queue as song ids separated by commas, e.g. "12,7". */
    public void saveMusicLists(String ids) {
        sp.edit().putString(MUSIC_LISTS, ids).apply();
    }

    public String getMusicLists() {
        return sp.getString(MUSIC_LISTS, "");
    }

    /** Index of the current song in the queue. */
    public void savePosition(int position) {
        sp.edit().putInt(POSITION, position).apply();
    }

    public int getPosition() {
        return sp.getInt(POSITION, 0);
    }

    /** Playback position of the current song, in milliseconds. */
    public void saveProgress(int progress) {
        sp.edit().putInt(PROGRESS, progress).apply();
    }

    public int getProgress() {
        return sp.getInt(PROGRESS, 0);
    }

    /** 1 list once, 2 list loop (the default), 3 single loop, 4 random. */
    public void savePlayMode(int mode) {
        sp.edit().putInt(PLAY_MODE, mode).apply();
    }

    public int getPlayMode() {
        return sp.getInt(PLAY_MODE, 2);
    }

    /** Built-in skin index, -1 when a photo is the skin. */
    public void saveDefaultSkin(int skin) {
        sp.edit().putInt(DEFAULT_SKIN, skin).apply();
    }

    public int getDefaultSkin() {
        return sp.getInt(DEFAULT_SKIN, 0);
    }

    /** Path of the photo used as the skin, "" for none. */
    public void saveMySkin(String path) {
        sp.edit().putString(MY_SKIN, path).apply();
    }

    public String getMySkin() {
        return sp.getString(MY_SKIN, "");
    }

    /** Whether the sleep time was typed in rather than picked from the presets. */
    public void saveSTIsDiy(boolean diy) {
        sp.edit().putBoolean(ST_IS_DIY, diy).apply();
    }

    public boolean getSTIsDiy() {
        return sp.getBoolean(ST_IS_DIY, false);
    }

    /** Minutes of the sleep timer, 0 when off. */
    public void saveSleepMin(int min) {
        sp.edit().putInt(SLEEP_MIN, min).apply();
    }

    public int getSleepMin() {
        return sp.getInt(SLEEP_MIN, 0);
    }

    /** When the sleep timer ends, in milliseconds since the epoch; 0 when off. */
    public void saveSleepTime(long time) {
        sp.edit().putLong(SLEEP_TIME, time).apply();
    }

    public long getSleepTime() {
        return sp.getLong(SLEEP_TIME, 0L);
    }

    /** When the last scan started, in milliseconds since the epoch; 0 for never. */
    public void saveScanTime(long time) {
        sp.edit().putLong(SCAN_TIME, time).apply();
    }

    public long getScanTime() {
        return sp.getLong(SCAN_TIME, 0L);
    }

    /** Ids of the songs whose folders were already searched for lyrics, each followed by ",". */
    public void saveInitLyricMusicID(String ids) {
        sp.edit().putString(INIT_LYRIC_MUSIC_ID, ids).apply();
    }

    public String getInitLyricMusicID() {
        return sp.getString(INIT_LYRIC_MUSIC_ID, "");
    }
}
