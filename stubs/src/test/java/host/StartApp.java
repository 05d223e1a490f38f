// Starts the app under Robolectric the way a device would (see Host) from a folder of audio files
// given as -Dmusic.dir=<folder> (<Artist>/<Album>/<Title>.wav), and prints what the main screen shows.
// Not a test of its own: the name keeps it out of surefire's default run; run it with -Dtest=StartApp.
package host;

import android.app.Activity;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String dir = System.getProperty("music.dir", "");
        File musicDir = dir.isEmpty() ? null : new File(dir);
        if (musicDir != null && !musicDir.isDirectory()) {
            throw new IllegalArgumentException("music.dir is not a folder: " + musicDir.getAbsolutePath());
        }
        Activity main = Host.start(musicDir);

        StringBuilder out = new StringBuilder();
        out.append("Main screen (music from ").append(musicDir == null ? "nowhere" : musicDir.getAbsolutePath()).append(")\n");
        out.append("  Songs:     ").append(text(main, R.id.allNumTxt)).append('\n');
        out.append("  Recent:    ").append(text(main, R.id.recentNumTxt)).append('\n');
        out.append("  Folders:   ").append(text(main, R.id.folderNumTxt)).append('\n');
        out.append("  Playlists: ").append(text(main, R.id.numTxt)).append('\n');
        if (CooApplication.songLists != null) {
            for (SongList list : CooApplication.songLists) {
                out.append("    ").append(list.getTitle()).append(" (").append(list.getSongCounts()).append(" songs)\n");
            }
        }
        System.out.print(out);
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view == null ? "(not shown)" : view.getText().toString();
    }
}
