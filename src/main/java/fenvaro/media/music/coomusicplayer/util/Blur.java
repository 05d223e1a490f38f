package fenvaro.media.music.coomusicplayer.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps for the skin backgrounds: two box-blur passes in each direction, which comes
 * close to a Gaussian blur of the given radius.
 */
public class Blur {

    /**
     * Returns the blurred bitmap, or null for a null bitmap. With canReuseInBitmap and a mutable
     * bitmap the pixels are blurred in place and the same bitmap is returned; otherwise a blurred
     * ARGB_8888 copy is returned and the given bitmap is left as it is.
     */
    public static Bitmap doBlur(Context context, Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (sentBitmap == null) {
            return null;
        }
        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (bitmap == null) {
                return null;
            }
        }
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            // Each call blurs along the rows and writes the result transposed, so the second call
            // blurs the columns and turns the picture back.
            blurTransposed(pix, tmp, w, h, radius);
            blurTransposed(tmp, pix, h, w, radius);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages every pixel of in (w x h) with the radius pixels on each side of its row, the edge
     * pixel standing in for those past the border, and writes the result to out as h x w.
     */
    private static void blurTransposed(int[] in, int[] out, int w, int h, int radius) {
        int div = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int pin = in[row + Math.min(x + radius + 1, w - 1)];
                int pout = in[row + Math.max(x - radius, 0)];
                sa += (pin >>> 24) - (pout >>> 24);
                sr += ((pin >> 16) & 0xff) - ((pout >> 16) & 0xff);
                sg += ((pin >> 8) & 0xff) - ((pout >> 8) & 0xff);
                sb += (pin & 0xff) - (pout & 0xff);
            }
        }
    }
}
