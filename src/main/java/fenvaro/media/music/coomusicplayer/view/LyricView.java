package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.entity.Lyric;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a song's lyric lines with the current line (setIndex) centred and highlighted and as many
 * lines around it as fit the height. Without lines it is a plain TextView, which the player uses
 * for its messages; clearText drops the lines.
 */
public class LyricView extends TextView {
    /** A copy, so the player may clear its own list while this one is drawn. */
    private volatile List<Lyric> lyrics;
    private int index;
    private boolean fullScreen;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LyricView(Context context) {
        super(context);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** May be called from any thread. */
    public void setLyricList(List<Lyric> list) {
        lyrics = list == null ? null : new ArrayList<Lyric>(list);
        index = 0;
        postInvalidate();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void clearText() {
        lyrics = null;
        index = 0;
        postInvalidate();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setIsFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Lyric> list = lyrics;
        if (list == null || list.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        int current = Math.max(0, Math.min(index, list.size() - 1));
        float size = getTextSize();
        float lineHeight = size * 1.8f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        int color = getCurrentTextColor();
        paint.setTextAlign(Paint.Align.CENTER);
        // Works outward from the current line, one line above and one below per step, until the
        // view's half height or the list runs out.
        for (int d = 0; ; d++) {
            float offset = d * lineHeight;
            if (offset > cy || (current - d < 0 && current + d >= list.size())) {
                break;
            }
            boolean now = d == 0;
            paint.setTextSize(now ? size * 1.1f : size);
            paint.setTypeface(now ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            paint.setColor(now ? color : (color & 0x00ffffff) | 0x99000000);
            float base = cy - (paint.descent() + paint.ascent()) / 2f;
            if (current - d >= 0) {
                drawLine(canvas, list.get(current - d), cx, base - offset);
            }
            if (d > 0 && current + d < list.size()) {
                drawLine(canvas, list.get(current + d), cx, base + offset);
            }
        }
    }

    private void drawLine(Canvas canvas, Lyric lyric, float x, float y) {
        String text = lyric == null ? null : lyric.getLyric();
        if (text != null) {
            canvas.drawText(text, x, y, paint);
        }
    }
}
