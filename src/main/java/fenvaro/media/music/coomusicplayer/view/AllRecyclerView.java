package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView that remembers where on the screen (raw coordinates) the last touch went down, so
 * a screen opened from a row can start from the touched point.
 */
public class AllRecyclerView extends RecyclerView {
    private int clickX;
    private int clickY;

    public AllRecyclerView(Context context) {
        super(context);
    }

    public AllRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            clickX = (int) ev.getRawX();
            clickY = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getClickX() {
        return clickX;
    }

    public int getClickY() {
        return clickY;
    }
}
