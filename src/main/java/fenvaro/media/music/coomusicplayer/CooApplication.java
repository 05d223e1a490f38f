package fenvaro.media.music.coomusicplayer;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.View;

import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state every screen shares: the library, the play queue, the playlists, the player and
 * the skin. WelcomeActivity fills the lists; MusicPlayService drives mediaPlayer.
 */
public class CooApplication extends Application {

    /** Built-in skins, in the order of SkinActivity's list: skin index i is SKINS[i]. */
    public static final int[] SKINS = {R.drawable.skin_bg01, R.drawable.skin_bg02, R.drawable.skin_bg3,
            R.drawable.skin_bg4, R.drawable.skin_bg5, R.drawable.skin_bg6, R.drawable.skin_bg7,
            R.drawable.skin_bg9, R.drawable.skin_bg10, R.drawable.skin_bg11, R.drawable.skin_bg12};

    /** The play queue. */
    public static List<Music> musicList = new ArrayList<Music>();
    /** Every song of the library. */
    public static List<Music> allMusicList = new ArrayList<Music>();
    /** The playlists; index 0 is Favorites. */
    public static List<SongList> songLists = new ArrayList<SongList>();
    /** Index of the current song in musicList. */
    public static int currentPosition;
    /** 1 list once, 2 list loop, 3 single loop, 4 random. */
    public static int playMode = 2;
    public static int totalMusicSize;
    public static MediaPlayer mediaPlayer;
    public static Context context;
    /** Built-in skin index, -1 when a photo is the skin. */
    public static int defaultSkin;

    /** The skin shown behind the screens. */
    public Bitmap bitmap;

    /** What the loaded bitmap was made from, to tell whether the saved skin changed. */
    private int loadedSkin = Integer.MIN_VALUE;
    private String loadedPath;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // A new process starts with empty lists and an idle player; WelcomeActivity loads the
        // library.
        mediaPlayer = new MediaPlayer();
        musicList = new ArrayList<Music>();
        allMusicList = new ArrayList<Music>();
        songLists = new ArrayList<SongList>();
        totalMusicSize = 0;
        initScreen(getResources());
        MusicPreference p = new MusicPreference(this);
        playMode = p.getPlayMode();
        currentPosition = p.getPosition();
        reloadSkin();
    }

    /** Screen width, density and status bar height for the views that size themselves by them. */
    public static void initScreen(Resources res) {
        DisplayMetrics dm = res.getDisplayMetrics();
        SystemUtil.SCREEN_WIDTH = dm.widthPixels;
        SystemUtil.SCREEN_DENSITY = dm.density;
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            SystemUtil.statusBarHeight = res.getDimensionPixelSize(id);
        }
    }

    /**
     * Loads the skin saved by SkinActivity: a photo path when the skin index is -1, otherwise the
     * built-in skin of that index (skin 0 when the index is out of range or the photo cannot be
     * read). Returns false when the saved skin is the one already loaded.
     */
    public boolean reloadSkin() {
        MusicPreference p = new MusicPreference(this);
        int index = p.getDefaultSkin();
        String path = p.getMySkin();
        if (path == null) {
            path = "";
        }
        if (bitmap != null && index == loadedSkin && path.equals(loadedPath)) {
            return false;
        }
        defaultSkin = index;
        Bitmap b = null;
        if (index < 0 && !path.isEmpty()) {
            b = decodePhoto(path);
        }
        if (b == null) {
            b = BitmapFactory.decodeResource(getResources(), SKINS[index >= 0 && index < SKINS.length ? index : 0]);
        }
        bitmap = b;
        loadedSkin = index;
        loadedPath = path;
        return true;
    }

    /** The built-in skin drawable in use; skin 0 while a photo is the skin. */
    public static int getSkinResource() {
        return SKINS[defaultSkin >= 0 && defaultSkin < SKINS.length ? defaultSkin : 0];
    }

    private Bitmap decodePhoto(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        int sample = 1;
        // Halves the size until the width is no more than twice the screen width.
        while (SystemUtil.SCREEN_WIDTH > 0 && opt.outWidth / sample > SystemUtil.SCREEN_WIDTH * 2) {
            sample *= 2;
        }
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opt);
    }

    /** Puts the skin on a screen's root view. */
    public void setBackgroundDrawable(View view) {
        if (view == null) {
            return;
        }
        if (bitmap != null) {
            view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        } else {
            view.setBackgroundResource(getSkinResource());
        }
    }

    /** The song at currentPosition of the queue, or null when there is none. */
    public static Music getCurrentMusic() {
        if (musicList == null || currentPosition < 0 || currentPosition >= musicList.size()) {
            return null;
        }
        return musicList.get(currentPosition);
    }
}
