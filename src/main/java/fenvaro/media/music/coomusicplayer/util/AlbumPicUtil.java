package fenvaro.media.music.coomusicplayer.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import fenvaro.media.music.coomusicplayer.CooApplication;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * Album pictures from the ALBUM_ART column of MediaStore's albums. Every call decodes a new
 * bitmap (nothing is cached here), so a caller may recycle what it got. A null result means
 * there is no picture.
 */
public class AlbumPicUtil {
    /** Longest side of the small pictures of lists and widgets, in dp. */
    private static final int ITEM_SIZE_DP = 96;

    /** Small picture of the album, or null. */
    public static SoftReference<Bitmap> getAlbumBitmap(int albumId) {
        return getSingleBitmap(getAlbumArt(albumId));
    }

    /** Picture of the album for the player's disc, up to the screen width; or null. */
    public static SoftReference<Bitmap> getPlayAlbumBitmap(int albumId) {
        int size = SystemUtil.SCREEN_WIDTH > 0 ? SystemUtil.SCREEN_WIDTH : 720;
        return decode(getAlbumArt(albumId), size);
    }

    /** Small picture from an album art file, or null when there is none. */
    public static SoftReference<Bitmap> getSingleBitmap(String path) {
        float density = SystemUtil.SCREEN_DENSITY > 0 ? SystemUtil.SCREEN_DENSITY : 1f;
        return decode(path, (int) (ITEM_SIZE_DP * density));
    }

    /** Path of the album's art file, or null. */
    public static String getAlbumArt(int albumId) {
        Context context = CooApplication.context;
        if (context == null || albumId < 0) {
            return null;
        }
        String path = null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?",
                    new String[]{String.valueOf(albumId)}, null);
            if (c != null && c.moveToFirst()) {
                path = c.getString(0);
            }
        } catch (RuntimeException e) {
            // No media provider or no such column: no picture.
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return path == null || path.isEmpty() ? null : path;
    }

    /** Decodes the file scaled down by powers of two until its longest side is near maxSize. */
    private static SoftReference<Bitmap> decode(String path, int maxSize) {
        // The column may still name a file that was deleted since.
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        if (opt.outWidth <= 0 || opt.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        int longest = Math.max(opt.outWidth, opt.outHeight);
        while (longest / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = sample;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, opt);
        } catch (OutOfMemoryError e) {
            bitmap = null;
        }
        return bitmap == null ? null : new SoftReference<Bitmap>(bitmap);
    }
}
