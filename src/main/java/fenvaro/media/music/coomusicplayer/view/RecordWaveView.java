package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recorder's level meter: each update(level) adds a bar on the right and moves the older bars
 * left, the newest BARS levels being shown. A level runs from 0 (silence) to MAX_LEVEL; bars grow
 * up and down from the middle line.
 */
public class RecordWaveView extends View {
    public static final int MAX_LEVEL = 10;
    private static final int BARS = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] levels = new int[BARS];
    /** Number of levels received since the last reset, capped at BARS. */
    private int count;
    /** Index in levels where the next level goes. */
    private int next;

    public RecordWaveView(Context context) {
        super(context);
        init();
    }

    public RecordWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /** Clears the wave. */
    public void reset() {
        count = 0;
        next = 0;
        invalidate();
    }

    /** Adds one level, clamped to 0..MAX_LEVEL. */
    public void update(int level) {
        levels[next] = Math.max(0, Math.min(MAX_LEVEL, level));
        next = (next + 1) % BARS;
        if (count < BARS) {
            count++;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float mid = getHeight() / 2f;
        canvas.drawLine(0, mid, w, mid, paint);
        float slot = w / BARS;
        float barWidth = slot * 0.6f;
        for (int i = 0; i < count; i++) {
            // i = 0 is the newest level, drawn in the rightmost slot.
            int level = levels[(next - 1 - i + BARS) % BARS];
            float half = Math.max(1f, mid * level / MAX_LEVEL);
            float right = w - i * slot - (slot - barWidth) / 2f;
            canvas.drawRect(right - barWidth, mid - half, right, mid + half, paint);
        }
    }
}
