package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.view.LyricView;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import host.Host;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The player screen's lyric view follows the playing song's .lrc lines. */
@RunWith(RobolectricTestRunner.class)
public class LyricScreenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final String lyricPath = SystemUtil.BASE_LYRIC_PATH;

    @After
    public void tearDown() {
        SystemUtil.BASE_LYRIC_PATH = lyricPath;
    }

    @Test
    public void lyricLineFollowsPlaybackAndSeeking() throws Exception {
        File dir = tmp.newFolder("music");
        Host.writeWav(new File(dir, "Lena/Words/Sung.wav"), 8000);
        // A file named after the title in the lyric folder is the first place the player looks.
        File lyricDir = tmp.newFolder("Lyric");
        SystemUtil.BASE_LYRIC_PATH = lyricDir.getAbsolutePath() + "/";
        FileOutputStream out = new FileOutputStream(new File(lyricDir, "Sung.lrc"));
        out.write("[00:00.50]One\n[00:02.50]Two\n[00:04.50]Three\n".getBytes("UTF-8"));
        out.close();
        MainActivity main = Host.start(dir);
        PlayMusicActivity player = Host.openPlayer(main);
        LyricView lyric = (LyricView) player.findViewById(R.id.playLyricView);
        assertEquals("", lyric.getText().toString());
        assertEquals(0, lyric.getIndex());

        // Each second of play moves the highlight to the line of the playing time.
        player.findViewById(R.id.playBtn).performClick();
        Host.idle(3100);
        assertEquals(1, lyric.getIndex());
        SeekBar bar = (SeekBar) player.findViewById(R.id.playSeekBar);
        bar.setProgress(5000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Host.idle(1000);
        assertEquals(2, lyric.getIndex());

        // A tap shows the lyric full screen; another brings the album back.
        lyric.performClick();
        Host.idle(500);
        assertTrue(lyric.isFullScreen());
        lyric.performClick();
        Host.idle(500);
        assertFalse(lyric.isFullScreen());
    }
}
