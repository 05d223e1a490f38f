/*
 * Keeps max and progress under the view's lock. The setters clamp them and redraw through
 * postInvalidate, so any thread may call them, and the synchronized onDraw reads the two as one
 * consistent pair. The ring is drawn in the largest square centred in the view.
 */
package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress / max as a clockwise arc from the top over a faint full ring.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        super(context);
        init();
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public synchronized int getMax() {
        return max;
    }

    /** A max below 1 is ignored. */
    public synchronized void setMax(int max) {
        // A max of 0 would divide by zero in the sweep, so it is refused. Progress is lowered so
        // it never exceeds the new max.
        if (max > 0) {
            this.max = max;
            if (progress > max) {
                progress = max;
            }
            postInvalidate();
        }
    }

    public synchronized int getProgress() {
        return progress;
    }

    /** Clamped to 0..max. */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        // The oval is inset by half the stroke, so the stroke is not clipped at the square's edge.
        oval.set(left + half, top + half, left + size - half, top + size - half);
        paint.setColor(0x55ffffff);
        canvas.drawOval(oval, paint);
        paint.setColor(0xffffffff);
        // -90 degrees is twelve o'clock. Example: progress 25 of max 100 sweeps 90 degrees, a
        // quarter arc ending at three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
