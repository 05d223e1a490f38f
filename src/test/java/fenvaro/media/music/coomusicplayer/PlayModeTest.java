package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaPlayer;
import android.widget.SeekBar;

import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The player screen's play-mode button and what the service does when a song plays to its end. */
@RunWith(RobolectricTestRunner.class)
public class PlayModeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PlayMusicActivity player;

    @Test
    public void songEndFollowsThePlayModeTheButtonCyclesThrough() throws Exception {
        File dir = tmp.newFolder("music");
        Host.writeWav(new File(dir, "Ann/First/Alpha.wav"), 2000);
        Host.writeWav(new File(dir, "Ann/First/Beta.wav"), 3000);
        Host.writeWav(new File(dir, "Bob/Second/Gamma.wav"), 4000);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Host.start(dir);
        player = Host.openPlayer(main);
        MediaPlayer mp = CooApplication.mediaPlayer;
        assertEquals(2, CooApplication.playMode);

        // The button steps 2 -> 3 -> 4 -> 1, each with its toast.
        Host.click(player, R.id.playMode);
        assertEquals(app.getString(R.string.single_cycle_suc), ShadowToast.getTextOfLatestToast());
        Host.click(player, R.id.playMode);
        assertEquals(app.getString(R.string.list_rand_suc), ShadowToast.getTextOfLatestToast());
        Host.click(player, R.id.playMode);
        assertEquals(app.getString(R.string.list_once_suc), ShadowToast.getTextOfLatestToast());
        assertEquals(1, CooApplication.playMode);

        // 1, list once: goes on to the next song, but stops at the end of the list.
        Host.click(player, R.id.playBtn);
        Host.click(player, R.id.nextBtn);
        playToEnd(mp);
        assertEquals(2, CooApplication.currentPosition);
        assertTrue(mp.isPlaying());
        assertEquals("Gamma", Host.text(player, R.id.songName));
        playToEnd(mp);
        assertFalse(mp.isPlaying());
        assertEquals(2, CooApplication.currentPosition);
        assertEquals(0, ((SeekBar) player.findViewById(R.id.playSeekBar)).getProgress());
        assertEquals("0:00", Host.text(player, R.id.playTime));

        // 2, list loop: the last song is followed by the first.
        Host.click(player, R.id.playMode);
        assertEquals(app.getString(R.string.list_cycle_suc), ShadowToast.getTextOfLatestToast());
        Host.click(player, R.id.playBtn);
        assertTrue(mp.isPlaying());
        playToEnd(mp);
        assertEquals(0, CooApplication.currentPosition);
        assertEquals("Alpha", Host.text(player, R.id.songName));

        // 3, single loop: the song starts again.
        Host.click(player, R.id.playMode);
        playToEnd(mp);
        assertEquals(0, CooApplication.currentPosition);
        assertTrue(mp.isPlaying());
        assertTrue(mp.getCurrentPosition() < 500);

        // 4, random: another song of the queue.
        Host.click(player, R.id.playMode);
        playToEnd(mp);
        assertNotEquals(0, CooApplication.currentPosition);
        assertTrue(CooApplication.currentPosition < 3);
        assertTrue(mp.isPlaying());
        assertEquals(CooApplication.getCurrentMusic().getTitle(), Host.text(player, R.id.songName));
    }

    /** Lets the current song play to its end, and 50 ms of what follows. */
    private static void playToEnd(MediaPlayer mp) {
        Host.idle(mp.getDuration() - mp.getCurrentPosition() + 50);
    }
}
