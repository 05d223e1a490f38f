/*
 * A ValueAnimator loops a phase from 0 to 1 every 2 seconds, and each update stores it and
 * invalidates. onDraw turns that phase into RINGS rings spaced a third of a cycle apart, each
 * growing from minR to maxR while it fades. A non-null animator is the running flag. stop()
 * cancels it and clears it, and detaching from the window calls stop() so the loop does not
 * outlive the view.
 */
package fenvaro.media.music.coomusicplayer.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Background of the recorder: while started, rings spread out from the centre and fade; stopped,
 * one still ring is drawn.
 */
public class RecordBgView extends View {
    private static final int RINGS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /** Phase of the animation, 0 to 1. */
    private float phase;

    public RecordBgView(Context context) {
        super(context);
        init();
    }

    public RecordBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        // A stroke of 2 dp, converted to pixels with the screen density.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xffffffff);
    }

    public boolean isRunning() {
        return animator != null;
    }

    /** Starts the rings; does nothing while they already run. */
    public void start() {
        // Without this check a second call would start another animator and lose the reference to
        // the first.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0;
        // Redraws at once, so the still ring replaces the moving ones without waiting for another
        // frame.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops before the super call, so no update invalidates a view that is leaving the window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Taking the stroke width off keeps the outermost ring inside the view; a view too small
        // for any ring draws nothing.
        float maxR = Math.min(cx, cy) - paint.getStrokeWidth();
        if (maxR <= 0) {
            return;
        }
        float minR = maxR / 3f;
        if (animator == null) {
            paint.setAlpha(120);
            canvas.drawCircle(cx, cy, minR, paint);
            return;
        }
        for (int i = 0; i < RINGS; i++) {
            // Example: at phase 0.5 the three rings sit at 0.5, 0.833 and 0.167. A ring that
            // reaches 1 has faded to alpha 0 and wraps back to minR at alpha 200.
            float ringPhase = (phase + (float) i / RINGS) % 1f;
            paint.setAlpha((int) (200 * (1f - ringPhase)));
            canvas.drawCircle(cx, cy, minR + (maxR - minR) * ringPhase, paint);
        }
    }
}
