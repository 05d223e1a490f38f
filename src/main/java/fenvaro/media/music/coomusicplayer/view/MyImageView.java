package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The player's record disc: an ImageView that is always square (as tall as it is wide), so the
 * round disc keeps its shape while it turns.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            w = Math.min(w, getMeasuredHeight());
        }
        setMeasuredDimension(w, w);
    }
}
