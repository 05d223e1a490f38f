/*
 * Robolectric tests of the player screen, opened from the main activity's bottom bar, working
 * through MusicPlayService and the static state on CooApplication: mediaPlayer, musicList as the
 * queue, currentPosition, playMode and songLists. setUp writes Alpha (2 s) and Beta (3 s) under
 * Ann/First with a 40x40 cover, and Gamma (4 s) under Bob/Second, then starts the main activity,
 * so every test begins with the queue Alpha, Beta, Gamma. Tests click buttons, pass time with
 * Host.idle, and check the shown texts, toasts, popups, started intents, and what RecentPlayDao,
 * SongListDao and MusicPreference stored. The last test stops the service and runs the
 * application's onCreate again to check which state comes back from storage.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.dao.RecentPlayDao;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.service.MusicPlayService;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import host.Host;
import net.fenvaro.tool.visualizer.VisualizerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/** The player screen, opened from the main screen's bottom bar, driving MusicPlayService. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    /**
     * Fresh music folder per test, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Used to read strings for toast checks and to reach Robolectric's shadow of the application.
     */
    private Application app;
    /**
     * The activity that every test opens the player from.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        File dir = tmp.newFolder("music");
        Host.writeWav(new File(dir, "Ann/First/Alpha.wav"), 2000);
        Host.writeWav(new File(dir, "Ann/First/Beta.wav"), 3000);
        Host.writeWav(new File(dir, "Bob/Second/Gamma.wav"), 4000);
        // Only album First gets a cover, so Alpha and Beta have a picture and Gamma has none.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "Ann/First/cover.png"));
        app = RuntimeEnvironment.getApplication();
        // Alpha, Beta and Gamma become queue positions 0, 1 and 2, in that order.
        main = Host.start(dir);
    }

    @Test
    public void playsPausesSeeksAndSkipsAndRecordsRecentPlays() {
        PlayMusicActivity player = Host.openPlayer(main);
        MediaPlayer mp = CooApplication.mediaPlayer;
        int alpha = CooApplication.musicList.get(0).getId();
        int beta = CooApplication.musicList.get(1).getId();
        assertEquals("Alpha", Host.text(player, R.id.songName));
        // 2000 ms of audio shows as "0:02".
        assertEquals("0:02", Host.text(player, R.id.playTotalTime));

        Host.click(player, R.id.playBtn);
        assertTrue(mp.isPlaying());
        Host.idle(1000);
        // After 1000 ms of play the clock reads "0:01".
        assertEquals("0:01", Host.text(player, R.id.playTime));

        // Pause holds the position; play goes on from there.
        Host.click(player, R.id.playBtn);
        assertFalse(mp.isPlaying());
        int at = mp.getCurrentPosition();
        Host.idle(1000);
        // No time passes in the player while it is paused, even though the test lets 1000 ms go
        // by.
        assertEquals(at, mp.getCurrentPosition());
        Host.click(player, R.id.playBtn);
        assertTrue(mp.isPlaying());
        assertTrue(mp.getCurrentPosition() >= at);

        // The seek bar seeks once the thumb is let go.
        SeekBar bar = (SeekBar) player.findViewById(R.id.playSeekBar);
        // The bar's range is the song's length in milliseconds: 2000 for Alpha.
        assertEquals(2000, bar.getMax());
        bar.setProgress(500);
        // The seek happens when the thumb is let go, so the test calls that listener method
        // directly after setting the progress.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Host.idle(10);
        // The window from 500 to 700 leaves room for the short play after the seek.
        assertTrue(mp.getCurrentPosition() >= 500 && mp.getCurrentPosition() < 700);

        Host.click(player, R.id.nextBtn);
        assertEquals("Beta", Host.text(player, R.id.songName));
        assertEquals("0:03", Host.text(player, R.id.playTotalTime));
        assertTrue(mp.isPlaying());
        // Previous from Beta goes back to Alpha at position 0.
        Host.click(player, R.id.previousBtn);
        assertEquals("Alpha", Host.text(player, R.id.songName));
        assertEquals(0, CooApplication.currentPosition);

        // Nothing comes before the first song.
        Host.click(player, R.id.previousBtn);
        // At position 0 Previous only shows a toast and keeps Alpha.
        assertEquals(app.getString(R.string.first_music), ShadowToast.getTextOfLatestToast());
        assertEquals("Alpha", Host.text(player, R.id.songName));
        assertEquals(0, CooApplication.currentPosition);

        // Newest first, one row per song.
        assertArrayEquals(new int[]{alpha, beta}, RecentPlayDao.get(app).getRecentPlay());
    }

    @Test
    public void queuePopupChoosesFavouritesDeletesAndClears() {
        PlayMusicActivity player = Host.openPlayer(main);
        MediaPlayer mp = CooApplication.mediaPlayer;
        int alpha = CooApplication.musicList.get(0).getId();
        Host.click(player, R.id.playListBtn);
        // The queue button shows a PopupWindow, which is read through the application's shadow.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals(app.getString(R.string.current_play) + "Alpha",
                ((TextView) pop.getContentView().findViewById(R.id.popPlayTitle)).getText().toString());
        RecyclerView list = (RecyclerView) pop.getContentView().findViewById(R.id.playMusicLists);

        // A tap on a row plays it and closes the popup.
        Host.row(list, 2).performClick();
        Host.idle(200);
        assertFalse(pop.isShowing());
        assertEquals(2, CooApplication.currentPosition);
        assertTrue(mp.isPlaying());
        assertEquals("Gamma", Host.text(player, R.id.songName));

        // The heart adds the song to Favorites (playlist 0) and takes it out again.
        Host.click(player, R.id.playListBtn);
        // Row 0 is Alpha; the heart toggles it in Favorites.
        Host.row(list, 0).findViewById(R.id.favoriteBtn).performClick();
        assertEquals(app.getString(R.string.add_favorite_suc).replace("$title", "Alpha"), ShadowToast.getTextOfLatestToast());
        // Favorite ids are stored as "id," entries, and removing the last one leaves an empty
        // string.
        assertEquals(alpha + ",", new SongListDao(app).getFavoriteMusicsID());
        assertEquals(1, CooApplication.songLists.get(0).getSongCounts());
        Host.row(list, 0).findViewById(R.id.favoriteBtn).performClick();
        assertEquals(app.getString(R.string.remove_favorite_suc).replace("$title", "Alpha"), ShadowToast.getTextOfLatestToast());
        assertEquals("", new SongListDao(app).getFavoriteMusicsID());
        assertEquals(0, CooApplication.songLists.get(0).getSongCounts());

        // Deleting a row before the playing one keeps the same song current and playing.
        Host.row(list, 0).findViewById(R.id.musicDelete).performClick();
        Host.idle(100);
        assertEquals(app.getString(R.string.delete_success) + "Alpha", ShadowToast.getTextOfLatestToast());
        assertEquals(2, CooApplication.musicList.size());
        assertEquals(1, CooApplication.currentPosition);
        assertTrue(mp.isPlaying());
        // Deleting the playing last row stops it; the queue's first song becomes current.
        Host.row(list, 1).findViewById(R.id.musicDelete).performClick();
        Host.idle(100);
        assertFalse(mp.isPlaying());
        assertEquals(0, CooApplication.currentPosition);
        assertEquals("Beta", Host.text(player, R.id.songName));

        // Clear all asks first, then empties the queue, which the service saves.
        pop.getContentView().findViewById(R.id.allClear).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(200);
        assertTrue(CooApplication.musicList.isEmpty());
        assertFalse(pop.isShowing());
        assertEquals(app.getString(R.string.remove_success), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.no_musics), Host.text(player, R.id.songName));
        // The saved queue is an empty string once the queue is cleared.
        assertEquals("", new MusicPreference(app).getMusicLists());
        Host.click(player, R.id.playListBtn);
        // Clearing an empty queue shows the playlist_null toast and asks nothing.
        pop.getContentView().findViewById(R.id.allClear).performClick();
        assertEquals(app.getString(R.string.playlist_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playAndQueueButtonsWorkBeforeTheFirstLyricSearchEnds() {
        // Beta is current and paused.
        Host.click(main, R.id.bottomNext);
        // The second click pauses Beta, which the first click made current.
        Host.click(main, R.id.bottomPlay);
        // The four app workers are held, so the player's first lyric search waits.
        CountDownLatch hold = Host.holdWorkers();
        PlayMusicActivity player = Host.openPlayer(main);
        // Both clicks happen while the first lyric search is still blocked.
        Host.click(player, R.id.playBtn);
        Host.click(player, R.id.playListBtn);
        hold.countDown();
        Host.settle();
        // The play click took effect on Beta even though it came during the search.
        assertEquals(1, CooApplication.currentPosition);
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        assertEquals("Beta", Host.text(player, R.id.songName));
        // Once the search is done the queue button shows the queue.
        Host.click(player, R.id.playListBtn);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // The queue popup lists all three songs.
        assertEquals(3, ((RecyclerView) pop.getContentView().findViewById(R.id.playMusicLists)).getAdapter().getItemCount());
    }

    @Test
    public void albumPictureOnScreenIsNotRecycled() throws Exception {
        PlayMusicActivity player = Host.openPlayer(main);
        // The bitmap shown for Alpha's album, read from the view's background.
        Bitmap shown = ((BitmapDrawable) player.findViewById(R.id.albumPic).getBackground()).getBitmap();
        // A track switch loads the next picture on a worker; the old one is drawn until the UI
        // thread puts the new one up, and only then recycled.
        Thread load = new Thread(player.initAlbumPic);
        load.start();
        load.join();
        // When the load thread ends, the old bitmap is still in use, because the new one has not
        // been put up yet.
        assertFalse(shown.isRecycled());
        // Running the UI thread's due work puts the new picture up and recycles the old one.
        Host.idle(0);
        Bitmap next = ((BitmapDrawable) player.findViewById(R.id.albumPic).getBackground()).getBitmap();
        assertTrue(next != shown && !next.isRecycled() && shown.isRecycled());
    }

    @Test
    public void aQueueRowReusedForAnotherSongLosesTheHighlight() {
        PlayMusicActivity player = Host.openPlayer(main);
        RecyclerView list = queue(player);
        // Row 0 is Alpha, the song playing, so it has a highlight background.
        View playing = Host.row(list, 0);
        assertNotNull(playing.getBackground());
        // Binding the same holder to position 1, which is not playing, must clear the background.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(playing), 1);
        assertNull(playing.getBackground());
    }

    @Test
    public void visualizerGetsThePlayersAudioSession() {
        PlayMusicActivity player = Host.openPlayer(main);
        player.findViewById(R.id.visualizerBtn).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VisualizerActivity.class.getName(), intent.getComponent().getClassName());
        // The session id travels under the extra "AUDIOSESSION_ID"; the default of 0 is only used
        // if the extra is missing.
        assertEquals(CooApplication.mediaPlayer.getAudioSessionId(), intent.getIntExtra("AUDIOSESSION_ID", 0));
    }

    @Test
    public void nextStartRestoresQueuePositionProgressAndMode() {
        PlayMusicActivity player = Host.openPlayer(main);
        RecyclerView list = queue(player);
        // Deleting Alpha leaves the queue as Beta, Gamma.
        Host.row(list, 0).findViewById(R.id.musicDelete).performClick();
        shadowOf(app).getLatestPopupWindow().dismiss();
        // Next moves on from Beta to Gamma at position 1 and starts it playing.
        Host.click(player, R.id.nextBtn);
        assertEquals("Gamma", Host.text(player, R.id.songName));
        // One click moves the mode from 2 to 3, the value checked after the restart.
        Host.click(player, R.id.playMode);
        Host.idle(1500);
        // After 1500 ms of play, this click pauses Gamma at that point.
        Host.click(player, R.id.playBtn);
        assertFalse(CooApplication.mediaPlayer.isPlaying());

        // The process ends; a new one starts with empty lists and a new player.
        app.stopService(new Intent(app, MusicPlayService.class));
        Host.idle(0);
        // Stopping the service clears its static instance, as the end of a process would.
        assertNull(MusicPlayService.instance);
        ((CooApplication) app).onCreate();
        MainActivity again = Host.launch().get();

        // The restored queue holds Beta and Gamma, the state saved after the delete.
        assertEquals(2, CooApplication.musicList.size());
        assertEquals("Beta", CooApplication.musicList.get(0).getTitle());
        assertEquals(1, CooApplication.currentPosition);
        assertEquals(3, CooApplication.playMode);
        assertEquals("Gamma", Host.text(again, R.id.bottomTitle));
        // Play goes on from where the last session paused.
        again.findViewById(R.id.bottomPlay).performClick();
        Host.idle(100);
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        // Gamma was paused after at least 1500 ms, so play resumes from there, not from 0.
        assertTrue(CooApplication.mediaPlayer.getCurrentPosition() >= 1500);
    }

    /** Opens the player's queue popup and returns its list. */
    private RecyclerView queue(PlayMusicActivity player) {
        // The click shows the popup, whose list is then read from the latest PopupWindow.
        Host.click(player, R.id.playListBtn);
        return (RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.playMusicLists);
    }
}
