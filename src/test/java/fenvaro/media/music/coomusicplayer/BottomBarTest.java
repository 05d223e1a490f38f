/*
 * Checks MainActivity's bottom bar and its queue popup against three WAV files, reading playback
 * state from CooApplication's static fields. setUp starts the app on those files, leaving A1
 * current but paused. The first test walks the bar's play, next and info buttons; the second opens
 * the queue popup and plays, favourites and deletes rows in it. Play state is also checked through
 * the play button's background resource via playIcon.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** MainActivity's bottom bar and its queue popup. */
@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Host.start(Host.writeWavs(tmp.newFolder("music"), 1000,
                "Alpha/First/A1.wav", "Alpha/First/A2.wav", "Beta/Second/B1.wav"));
    }

    @Test
    public void theBarPlaysPausesSkipsAndOpensThePlayer() {
        assertEquals("A1", Host.text(main, R.id.bottomTitle));
        assertEquals("Alpha", Host.text(main, R.id.bottomArtist));

        // bottomPlay toggles: one click plays and swaps the icon to the _on drawable, the next
        // click pauses and swaps it back.
        Host.click(main, R.id.bottomPlay);
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_button05_on, playIcon());
        Host.click(main, R.id.bottomPlay);
        assertFalse(CooApplication.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_button05, playIcon());

        // Next moves to A2 and starts playing even though the player was paused.
        Host.click(main, R.id.bottomNext);
        assertEquals("A2", Host.text(main, R.id.bottomTitle));
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_button05_on, playIcon());

        // Earlier starts are cleared so the activity read below is the one started by bottomInfo.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        Host.click(main, R.id.bottomInfo);
        Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(PlayMusicActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theQueuePlaysARowFavouritesAndDeletes() {
        // The queue opens as a PopupWindow whose title joins the current_play string with the
        // current song's name.
        Host.click(main, R.id.bottomQueue);
        PopupWindow pop = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View content = pop.getContentView();
        RecyclerView queue = (RecyclerView) content.findViewById(R.id.queueList);
        assertEquals(main.getString(R.string.current_play) + "A1", ((TextView) content.findViewById(R.id.queueTitle)).getText().toString());
        assertEquals(Arrays.asList("A1", "A2", "B1"), Host.texts(queue, R.id.songName));

        // Tapping row 2 (B1) plays it and closes the popup.
        Host.row(queue, 2).performClick();
        Host.idle(100);
        assertFalse(pop.isShowing());
        assertEquals("B1", Host.text(main, R.id.bottomTitle));
        assertTrue(CooApplication.mediaPlayer.isPlaying());

        Host.click(main, R.id.bottomQueue);
        // Row 0, highlighted before, lost its highlight to the playing row.
        assertEquals(R.drawable.list_button12_bg_on, shadowOf(Host.row(queue, 2).getBackground()).getCreatedFromResId());
        // The plain row keeps a ColorDrawable rather than the highlight drawable.
        assertTrue(Host.row(queue, 0).getBackground() instanceof ColorDrawable);
        // The favourite button adds A1 to Favorites at songLists index 0; the expected toast is
        // add_favorite_suc with $title filled in.
        Host.row(queue, 0).findViewById(R.id.favoriteBtn).performClick();
        Host.idle(100);
        assertEquals(main.getString(R.string.add_favorite_suc).replace("$title", "A1"), ShadowToast.getTextOfLatestToast());
        int favorites = CooApplication.songLists.get(0).getId();
        assertTrue(new SongListDao(main).checkPlayMusicExits(CooApplication.musicList.get(0).getId(), favorites));
        assertEquals(1, CooApplication.songLists.get(0).getSongCounts());

        // Deleting a row above the playing song keeps that song current.
        Host.row(queue, 0).findViewById(R.id.musicDelete).performClick();
        Host.idle(100);
        // The rows rebuild in place: A1 is gone and B1 is now at row 1.
        assertEquals(Arrays.asList("A2", "B1"), Host.texts(queue, R.id.songName));
        assertEquals("B1", CooApplication.getCurrentMusic().getTitle());
        assertTrue(CooApplication.mediaPlayer.isPlaying());

        // Deleting the playing song stops it and the last row's removal wraps to the first.
        Host.row(queue, 1).findViewById(R.id.musicDelete).performClick();
        Host.idle(100);
        // With B1 gone only A2 is left; playback stops and the play icon returns to its off
        // drawable.
        assertEquals(Arrays.asList("A2"), Host.texts(queue, R.id.songName));
        assertFalse(CooApplication.mediaPlayer.isPlaying());
        assertEquals("A2", Host.text(main, R.id.bottomTitle));
        assertEquals(R.drawable.play_button05, playIcon());
    }

    private int playIcon() {
        // Reads the resource id the bottomPlay background was created from, which is how play and
        // pause show on screen.
        return shadowOf(main.findViewById(R.id.bottomPlay).getBackground()).getCreatedFromResId();
    }
}
