package fenvaro.media.music.coomusicplayer;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

/**
 * A screen with a title bar: call init(title) after setContentView. The title and the back
 * button (ids titleName and backBtn) both go back; the statusBar spacer takes the status bar's
 * height from KitKat on.
 */
public class BaseActivity extends Activity {

    protected void init(String title) {
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        View titleName = findViewById(R.id.titleName);
        if (titleName instanceof TextView) {
            ((TextView) titleName).setText(title);
            titleName.setOnClickListener(back);
        }
        View backBtn = findViewById(R.id.backBtn);
        if (backBtn != null) {
            backBtn.setOnClickListener(back);
        }
        View statusBar = findViewById(R.id.statusBar);
        if (statusBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemUtil.initSystemBar(this);
            statusBar.setVisibility(View.VISIBLE);
            statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
        }
    }
}
