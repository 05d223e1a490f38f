/*
 * Robolectric tests for local search opened from the main screen, covering matching as the user
 * types, playing a result, the search history kept in HistoryDao, and deleting songs from the
 * results. setUp writes three WAV files whose names give the titles "Rain Song", "Sunny" and
 * "rainbow", then opens search. openSearch caches the search fragment's root view in screen, and
 * every other helper looks views up in it, so after a new search screen is opened openSearch must
 * run again. The tests check both the UI and the CooApplication queue and current song.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import fenvaro.media.music.coomusicplayer.dao.HistoryDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** SearchLocalFragment opened from the main screen's search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;
    private View screen;

    @Before
    public void setUp() throws Exception {
        File dir = tmp.newFolder("music");
        Host.writeWav(new File(dir, "Alpha/First/Rain Song.wav"), 1000);
        Host.writeWav(new File(dir, "Alpha/First/Sunny.wav"), 1000);
        Host.writeWav(new File(dir, "Beta/Second/rainbow.wav"), 1000);
        main = Host.start(dir);
        openSearch();
    }

    @Test
    public void aResultPlaysAndIsKeptOnceInTheHistory() {
        // A blank query from the button is refused.
        edit().setText("  ");
        // Only the search button's path is tested for a blank query, and it gives the not-null
        // toast.
        screen.findViewById(R.id.searchBtn).performClick();
        assertEquals(main.getString(R.string.music_name_not_null), ShadowToast.getTextOfLatestToast());

        // No button is pressed here: results appear after typing once the looper idles.
        edit().setText("RAIN");
        Host.idle(100);
        RecyclerView results = (RecyclerView) screen.findViewById(R.id.resultList);
        assertEquals(View.VISIBLE, results.getVisibility());
        // "RAIN" matches both "Rain Song" and "rainbow", so the match ignores case, and "Sunny" is
        // left out.
        assertEquals(Arrays.asList("Rain Song", "rainbow"), Host.texts(results, R.id.songName));

        // Earlier started activities are cleared so that the check below sees the activity opened
        // by the tap.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        for (int i = 0; i < 2; i++) {
            // The same result is tapped twice to show that a repeat does not add a second history
            // entry.
            Host.row(results, 1).performClick();
            Host.idle(100);
        }
        // The results are the queue now and the tapped one plays in the player screen.
        assertEquals("rainbow", CooApplication.getCurrentMusic().getTitle());
        // The queue is replaced by the two search results.
        assertEquals(2, CooApplication.musicList.size());
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(PlayMusicActivity.class.getName(), started.getComponent().getClassName());
        // Played twice, kept once.
        assertEquals(1, new HistoryDao(main).getAllHistory().size());
        assertEquals("rainbow", new HistoryDao(main).getAllHistory().get(0).getSongs());
    }

    @Test
    public void theHistoryIsKeptAndDeleted() {
        edit().setText("sun");
        Host.idle(100);
        Host.row((RecyclerView) screen.findViewById(R.id.resultList), 0).performClick();
        Host.idle(100);
        // Going back closes this search screen, so the next openSearch builds a new one that must
        // load the history.
        main.onBack();
        Host.idle(100);

        // A new search screen shows the history; a tap searches it again.
        openSearch();
        RecyclerView history = (RecyclerView) screen.findViewById(R.id.historyList);
        // History rows show the searched song's title, here the one that was played.
        assertEquals(Arrays.asList("Sunny"), Host.texts(history, R.id.songTitle));
        Host.row(history, 0).performClick();
        Host.idle(100);
        // Tapping a history entry puts its text into the search box and runs the search.
        assertEquals("Sunny", edit().getText().toString());
        assertEquals(Arrays.asList("Sunny"),
                Host.texts((RecyclerView) screen.findViewById(R.id.resultList), R.id.songName));

        // The box is cleared so the history list is in use again before its delete button is
        // tapped.
        edit().setText("");
        Host.idle(100);
        Host.row(history, 0).findViewById(R.id.historyDel).performClick();
        Host.idle(100);
        assertEquals(0, history.getAdapter().getItemCount());
        // The delete reaches the database as well as the adapter.
        assertEquals(Collections.emptyList(), new HistoryDao(main).getAllHistory());
    }

    @Test
    public void theQueueOutlivesANewSearchAndADeleteAsksForTheFileEachTime() {
        // "n" matches all three songs, so row 2 is rainbow and tapping it queues all three
        // results.
        edit().setText("n");
        Host.idle(100);
        Host.row(results(), 2).performClick();
        Host.idle(100);
        // The queue follows result order, so index 0 is Rain Song and index 1 is Sunny.
        Music rain = CooApplication.musicList.get(0);
        Music sunny = CooApplication.musicList.get(1);

        // A new search leaves the queue and its current song as they were.
        edit().setText("sun");
        Host.idle(100);
        assertEquals(3, CooApplication.musicList.size());
        assertEquals("rainbow", CooApplication.getCurrentMusic().getTitle());

        // Deleting songs queued before the current one keeps it current; a box ticked for the
        // first delete does not delete the second one's file.
        delete(true);
        assertEquals("rainbow", CooApplication.getCurrentMusic().getTitle());
        assertFalse(new File(sunny.getData()).exists());
        edit().setText("rain");
        Host.idle(100);
        // With "rain" the first result is Rain Song, deleted with its file box left unticked.
        delete(false);
        assertEquals("rainbow", CooApplication.getCurrentMusic().getTitle());
        assertTrue(new File(rain.getData()).exists());
        // After the two deletes, only rainbow is left in the queue.
        assertEquals(1, CooApplication.musicList.size());
    }

    /** Deletes the first result, with its file or without. */
    private void delete(boolean file) {
        // The row's operate button opens the menu that holds musicDelete.
        Host.row(results(), 0).findViewById(R.id.musicOperateBtn).performClick();
        Host.idle(100);
        Host.windowView(R.id.musicDelete).performClick();
        Host.confirmDelete(file);
    }

    private RecyclerView results() {
        return (RecyclerView) screen.findViewById(R.id.resultList);
    }

    private void openSearch() {
        main.findViewById(R.id.searchBtn).performClick();
        Host.settle();
        // The search fragment is tagged "search", and its view replaces any earlier cached screen.
        screen = main.getSupportFragmentManager().findFragmentByTag("search").getView();
    }

    private EditText edit() {
        return (EditText) screen.findViewById(R.id.searchEdit);
    }
}
