package fenvaro.media.music.coomusicplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

/**
 * A screen of MainActivity with a title and a layout. onCreateView inflates the layout and puts
 * the title in its titleName view; with no layout (the no-argument form) it returns null and the
 * subclass inflates its own.
 */
public class BaseFragment extends Fragment {

    private String title;
    private int layoutId;

    public BaseFragment() {
    }

    public BaseFragment(String title, int layoutId) {
        this.title = title;
        this.layoutId = layoutId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutId == 0) {
            return null;
        }
        View v = inflater.inflate(layoutId, container, false);
        View titleName = v.findViewById(R.id.titleName);
        if (title != null && titleName instanceof TextView) {
            ((TextView) titleName).setText(title);
        }
        return v;
    }
}
