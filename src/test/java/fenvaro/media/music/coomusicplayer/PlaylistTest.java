/*
 * Robolectric tests that drive MainActivity's playlist cards and recent-plays list through real
 * clicks, then check that the visible rows, the CooApplication static lists and the SongListDao
 * rows agree. setUp writes three WAV files under a temporary folder and keeps the card list. The
 * helpers chain: open taps a card and settles, screen finds the fragment tagged "allmusic",
 * addScreen taps that screen's add button and returns the list shown in a window, and shown reads
 * the titles below the header row.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A playlist card of the main screen (its songs, its add-songs screen) and the recent plays list. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;
    private RecyclerView cards;

    @Before
    public void setUp() throws Exception {
        // Titles come from the file names, so the library holds A1, A2 and B1, in that order.
        main = Host.start(Host.writeWavs(tmp.newFolder("music"), 1000,
                "Alpha/First/A1.wav", "Alpha/First/A2.wav", "Beta/Second/B1.wav"));
        cards = (RecyclerView) main.findViewById(R.id.playLists);
    }

    @Test
    public void favoritesCardShowsTheSongsAddedToIt() {
        // Card 0 is the Favorites card, and it starts with its empty layout showing.
        open(0);
        assertEquals("Favorites", Host.text(screen(), R.id.titleName));
        assertEquals(View.VISIBLE, screen().findViewById(R.id.emptyLayout).getVisibility());

        // Three ticked, one unticked: two are added, in the order shown.
        RecyclerView offered = addScreen();
        assertEquals(Arrays.asList("A1", "A2", "B1"), Host.texts(offered, R.id.titleTxt));
        // Row 0 is clicked twice, so A1 ends unticked and only A2 and B1 stay selected.
        for (int p : new int[]{0, 1, 2, 0}) {
            Host.row(offered, p).performClick();
        }
        assertEquals("2 songs selected", text(Host.windowView(R.id.selectText)));
        Host.windowView(R.id.addBtn).performClick();
        // The add is only checked after the looper has run, because the screen updates after the
        // click.
        Host.idle(100);
        assertEquals(View.GONE, screen().findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(Arrays.asList("A2", "B1"), shown());
        // Index 1 of allMusicList is A2, so adding it to Favorites also sets the song's own
        // favorite flag.
        assertTrue(CooApplication.allMusicList.get(1).isFavorite());
        assertEquals(2, CooApplication.songLists.get(0).getSongCounts());
        // Reading the database directly shows the two songs were stored as well as shown.
        assertEquals(2, new SongListDao(main).getPlayListMusicIDs(CooApplication.songLists.get(0).getId()).length);

        // Going back to the main screen proves that the card's count text was refreshed from the
        // saved count.
        main.onBack();
        Host.idle(100);
        assertEquals("2", Host.text(Host.row(cards, 0), R.id.playNumTxt));
        open(0);
        assertEquals(Arrays.asList("A2", "B1"), shown());
        // The add screen offers only songs that are not yet in the playlist, so only A1 is left.
        assertEquals(Arrays.asList("A1"), Host.texts(addScreen(), R.id.titleTxt));
    }

    @Test
    public void selectAllAddsEachMissingSongOnce() {
        // A new playlist from the card after the last one.
        Host.row(cards, 1).performClick();
        // The new-playlist card asks for the name in an AlertDialog with an EditText as its view.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Road");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        // The new playlist takes row 1, and the add-new card moves after it.
        assertEquals("Road", Host.text(Host.row(cards, 1), R.id.playNameTxt));

        open(1);
        // Row 1 of the offered list is A2, which is added alone first so that the select-all step
        // has a song to skip.
        Host.row(addScreen(), 1).performClick();
        Host.windowView(R.id.addBtn).performClick();
        Host.idle(100);
        addScreen();
        ((CheckBox) Host.windowView(R.id.allBtn)).setChecked(true);
        Host.idle(100);
        assertEquals("2 songs selected", text(Host.windowView(R.id.selectText)));
        Host.windowView(R.id.addBtn).performClick();
        Host.idle(100);

        // The song added first stays first, and the select-all songs follow in library order.
        assertEquals(Arrays.asList("A2", "A1", "B1"), shown());
        int[] ids = new SongListDao(main).getPlayListMusicIDs(CooApplication.songLists.get(1).getId());
        assertEquals(Arrays.asList("A1", "A2", "B1"), sortedTitles(ids));
        // The stored count is 3, not 4, so A2 was not added a second time.
        assertEquals(3, CooApplication.songLists.get(1).getSongCounts());
    }

    @Test
    public void deleteFromRecentPlaysKeepsTheCurrentSongAndAsksForTheFileEachTime() {
        // Each pass sets the current position and broadcasts PLAY, so A1, A2 and B1 are played in
        // turn.
        for (int i = 0; i < 3; i++) {
            CooApplication.currentPosition = i;
            main.sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"));
            Host.idle(100);
        }
        Music a2 = CooApplication.allMusicList.get(1);
        // Within B1's one second, so B1 still plays when A1 is tapped.
        main.findViewById(R.id.recentPlayBtn).performClick();
        Host.idle(100);
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("recent")
                .getView().findViewById(R.id.allMusicList);
        // Row 0 is skipped as the header, and the rows below it list the newest play first.
        assertEquals(Arrays.asList("B1", "A2", "A1"), Host.texts(list, R.id.titleTxt).subList(1, 4));
        // Row 3 is A1, which becomes the current song.
        Host.row(list, 3).performClick();
        Host.idle(200);

        // B1 goes with its file; A2 then goes with its box left unticked, so its file stays.
        for (boolean file : new boolean[]{true, false}) {
            // Row 1 is used each time: once B1 is deleted, A2 moves up into row 1.
            Host.row(list, 1).findViewById(R.id.moreBtn).performClick();
            Host.idle(100);
            Host.windowView(R.id.musicDelete).performClick();
            Host.confirmDelete(file);
            // Deleting other songs never changes the current song away from A1.
            assertEquals("A1", CooApplication.getCurrentMusic().getTitle());
        }
        assertTrue(new File(a2.getData()).exists());
        // After both deletes the queue holds only A1.
        assertEquals(1, CooApplication.musicList.size());
    }

    private void open(int card) {
        Host.row(cards, card).performClick();
        // Settling lets the fragment transaction finish, so screen() can find the "allmusic"
        // fragment.
        Host.settle();
    }

    /** The playlist screen on top. */
    private View screen() {
        return main.getSupportFragmentManager().findFragmentByTag("allmusic").getView();
    }

    /** Opens the add-songs screen and returns its list of songs not yet in the playlist. */
    private RecyclerView addScreen() {
        screen().findViewById(R.id.listAddMusic).performClick();
        Host.idle(100);
        return (RecyclerView) Host.windowView(R.id.addMusicList);
    }

    /** The song titles the playlist screen shows, below its header row. */
    private List<String> shown() {
        RecyclerView list = (RecyclerView) screen().findViewById(R.id.allMusicList);
        List<String> out = Host.texts(list, R.id.titleTxt);
        // The first row is a header, not a song, so it is dropped.
        return out.subList(1, out.size());
    }

    /** Host.titles, sorted: the order the playlist keeps its songs in is not what is checked. */
    private static List<String> sortedTitles(int[] ids) {
        List<String> out = Host.titles(ids);
        Collections.sort(out);
        return out;
    }

    private static String text(View v) {
        // Callers pass only TextViews found in the add window.
        return ((TextView) v).getText().toString();
    }
}
