/*
 * Splits its height into LETTERS.length equal cells. onDraw centres one letter in each cell, and
 * onTouchEvent maps the finger's y to a cell. Both share choose: a touch sets it, and the draw
 * highlights that letter and darkens the bar.
 */
package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index bar. Touching or dragging over it reports the letter under the finger
 * (once per change); lifting the finger reports onLetterDismiss. The letters are the sort letters
 * the artist and album lists use: "*" (digits), A to Z and "#" (everything else).
 */
public class FastFindContactView extends View {
    public static final String[] LETTERS = {"*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnLetterChangeListener {
        void onLetterChanged(String s);

        void onLetterDismiss();
    }

    private OnLetterChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Index of the letter being touched, -1 when none. */
    private int choose = -1;

    public FastFindContactView(Context context) {
        super(context);
        init();
    }

    public FastFindContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (choose >= 0) {
            canvas.drawColor(0x33000000);
        }
        float cell = (float) getHeight() / LETTERS.length;
        // The text takes 80% of the cell height or of the bar width, whichever is smaller, so
        // letters fit a narrow bar.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.YELLOW : Color.WHITE);
            paint.setFakeBoldText(i == choose);
            // ascent is negative, so subtracting half of descent plus ascent puts the text's
            // visual middle on the cell's centre.
            float y = cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Clearing choose here means the next touch reports its letter even when it is the same
        // one as before.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            invalidate();
            if (listener != null) {
                listener.onLetterDismiss();
            }
            return true;
        }
        int height = getHeight();
        // Example: height 560 and y 100 give 100 / 560 * 28 = 5, which is "E". A finger dragged
        // past either end is clamped to the first or last letter.
        int index = height <= 0 ? 0 : (int) (event.getY() / height * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (index != choose) {
            choose = index;
            invalidate();
            if (listener != null) {
                listener.onLetterChanged(LETTERS[index]);
            }
        }
        // Returning true for every event, the down included, keeps the move and up events coming
        // to this view.
        return true;
    }
}
