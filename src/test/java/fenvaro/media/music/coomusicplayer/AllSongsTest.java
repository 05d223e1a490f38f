/*
 * Drives MainActivity's all-songs list under Robolectric against three WAV files, checking what
 * taps and the song popup's actions change in CooApplication's static state, in the MediaStore and
 * in the DAOs. setUp starts the app on a temporary music folder, taps the all-music button and
 * keeps the resulting RecyclerView. Every test then reaches rows through row() and popup entries
 * through popup(). Row 0 is a header showing the song count, so rows 1 to 3 map to library entries
 * 0 to 2 (A1, A2, B1). Tests call Host.idle after each click before reading state, and mediaTitle
 * reads the MediaStore back directly.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** All songs (main screen -> all music): play, pause, shuffle and the song popup. */
@RunWith(RobolectricTestRunner.class)
public class AllSongsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The first folder level of each path is what later shows up as the artist, Alpha for A1
        // and A2.
        main = Host.start(Host.writeWavs(tmp.newFolder("music"), 3000,
                "Alpha/First/A1.wav", "Alpha/First/A2.wav", "Beta/Second/B1.wav"));
        main.findViewById(R.id.allMusicBtn).performClick();
        Host.idle(500);
        // Every row() call reads from this view, so the list is opened and given time before it is
        // looked up.
        list = (RecyclerView) main.findViewById(R.id.musicList);
    }

    @Test
    public void tapPlaysSecondTapPausesHeaderShuffles() {
        // Row 0 is the header; its count text carries the library size, 3.
        assertTrue(Host.text(row(0), R.id.numTxt).contains("3"));
        // Row 2 is A2, the second library song; tapping it plays it and makes the whole library of
        // 3 the queue.
        row(2).performClick();
        Host.idle(200);
        assertEquals("A2", CooApplication.getCurrentMusic().getTitle());
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        assertEquals(3, CooApplication.musicList.size());
        assertEquals("A2", Host.text(main, R.id.bottomTitle));
        assertEquals("Alpha", Host.text(main, R.id.bottomArtist));

        // A second tap on the song already playing pauses it instead of restarting it, and A2
        // stays current.
        row(2).performClick();
        Host.idle(200);
        assertFalse(CooApplication.mediaPlayer.isPlaying());
        assertEquals("A2", CooApplication.getCurrentMusic().getTitle());

        // The header queues every song in random mode and starts one.
        CooApplication.musicList.clear();
        // The queue was cleared first, so a size of 3 afterwards shows the header refilled it
        // rather than reusing the queue from the earlier tap.
        row(0).performClick();
        Host.idle(200);
        // Play mode 4 is checked both in memory and in MusicPreference, so the header's choice is
        // persisted.
        assertEquals(4, CooApplication.playMode);
        assertEquals(4, new MusicPreference(main).getPlayMode());
        assertEquals(3, CooApplication.musicList.size());
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        // Which song starts is random, so the test only checks that the bottom bar names whichever
        // song became current.
        assertEquals(CooApplication.getCurrentMusic().getTitle(), Host.text(main, R.id.bottomTitle));
    }

    @Test
    public void favouriteAddToPlaylistAndQueue() {
        // The same SongList object is read again after each toggle, so its count must change in
        // place.
        SongList favorites = CooApplication.songLists.get(0);
        // The favourite entry toggles: on row 1 (A1) the first tap marks it, stores one playlist
        // row and shows a toast naming it, and the second tap undoes all three.
        popup(1, R.id.musicFavorite).performClick();
        Host.idle(100);
        assertTrue(CooApplication.allMusicList.get(0).isFavorite());
        assertEquals(1, favorites.getSongCounts());
        assertEquals(1, new SongListDao(main).getPlayListMusicIDs(favorites.getId()).length);
        assertEquals("\"A1\" added to Favorites", ShadowToast.getTextOfLatestToast());
        popup(1, R.id.musicFavorite).performClick();
        Host.idle(100);
        assertFalse(CooApplication.allMusicList.get(0).isFavorite());
        assertEquals(0, favorites.getSongCounts());
        assertEquals(0, new SongListDao(main).getPlayListMusicIDs(favorites.getId()).length);

        // A new playlist from the popup: an empty name is refused, then B1 goes in once only.
        for (int i = 0; i < 2; i++) {
            // Each pass opens B1's popup (row 3) and its add-to-playlist window; only the first
            // pass creates the playlist.
            popup(3, R.id.addSongSingle).performClick();
            Host.idle(100);
            if (i == 0) {
                // Confirming the name dialog while it is empty shows the list_no_null toast and
                // leaves the dialog open so a name can still be typed.
                Host.windowView(R.id.addSongPlay).performClick();
                AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
                name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                Host.idle(100);
                assertEquals(main.getString(R.string.list_no_null), ShadowToast.getTextOfLatestToast());
                assertTrue(name.isShowing());
                ((EditText) shadowOf(name).getView()).setText("Road");
                name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                Host.idle(100);
            }
            // Row 1 of the picker adds to Road and closes the window; the second pass adds B1
            // again, and Road's count of 1 below shows no duplicate was stored.
            Host.row((RecyclerView) Host.windowView(R.id.allMusicPlay), 1).performClick();
            Host.idle(100);
            assertNull(Host.windowView(R.id.allMusicPlay));
        }
        SongList road = CooApplication.songLists.get(1);
        assertEquals("Road", road.getTitle());
        assertEquals(1, road.getSongCounts());
        // B1 is library index 2, so Road's only stored id must equal that song's id.
        assertEquals(CooApplication.allMusicList.get(2).getId(), new SongListDao(main).getPlayListMusicIDs(road.getId())[0]);
        // The home screen's numTxt reads 2 here, matching the two playlists now in songLists.
        assertEquals("2", Host.text(home(), R.id.numTxt));

        // Add to queue puts the song at the end of the queue.
        int queued = CooApplication.musicList.size();
        // Row 3 is B1; addToPlay appends it at index queued, the old queue size.
        popup(3, R.id.addToPlay).performClick();
        Host.idle(100);
        assertEquals(queued + 1, CooApplication.musicList.size());
        assertEquals("B1", CooApplication.musicList.get(queued).getTitle());
        assertEquals("\"B1\" added to the play queue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameRefusesEmptySameAndLongNames() {
        // A1 is started first so the rename can be checked in the bottom bar too.
        row(1).performClick();
        Host.idle(200);
        popup(1, R.id.editMusic).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = (EditText) shadowOf(dialog).getView();
        assertEquals("A1", edit.getText().toString());
        // Each pair is an input and the string resource name of the toast it must raise: blanks
        // count as empty, " A1 " trims to the current title, and 60 characters exceed the limit.
        // The dialog must stay open after each.
        String[][] refusals = {{"  ", "music_name_not_null"}, {" A1 ", "music_name_not_repeat"},
                {new String(new char[60]).replace('\0', 'x'), "name_limit"}};
        for (String[] r : refusals) {
            edit.setText(r[0]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.idle(100);
            assertTrue(r[1], dialog.isShowing());
            // The toast text is looked up from the resource name at run time, so the table holds
            // names rather than ids.
            assertEquals(main.getString(main.getResources().getIdentifier(r[1], "string", main.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        // After all three refusals the MediaStore title is unchanged.
        assertEquals("A1", mediaTitle(CooApplication.allMusicList.get(0).getId()));

        // Surrounding spaces are trimmed before saving, so " Dawn " is stored, listed and shown in
        // the bottom bar as "Dawn".
        edit.setText(" Dawn ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertFalse(dialog.isShowing());
        assertEquals("Dawn", mediaTitle(CooApplication.allMusicList.get(0).getId()));
        assertEquals("Dawn", Host.text(row(1), R.id.titleTxt));
        assertEquals("Dawn", Host.text(main, R.id.bottomTitle));
    }

    @Test
    public void shareSendsTheTitleAndEqOpensTheEqualizer() {
        // Sharing row 2 (A2) starts a chooser that wraps an ACTION_SEND intent whose text quotes
        // the title.
        popup(2, R.id.musicShare).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I'm listening to \"A2\".", send.getStringExtra(Intent.EXTRA_TEXT));

        popup(2, R.id.musicEQ).performClick();
        Host.idle(100);
        // getNextStartedActivity already consumed the share chooser, so this intent is the one
        // from the EQ entry.
        Intent eq = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), eq.getComponent().getClassName());
    }

    @Test
    public void deleteKeepsOrRemovesTheFile() {
        // Both songs are captured before any delete because allMusicList shrinks and indexes
        // shift; after A1 goes, B1 sits at row 2.
        Music a1 = CooApplication.allMusicList.get(0);
        Music b1 = CooApplication.allMusicList.get(2);
        // A1 is made to play so the first delete covers removing the playing song.
        row(1).performClick();
        Host.idle(200);

        // The playing song without its file: a cancel deletes nothing, then only the MediaStore
        // row goes, playback stops and the bottom bar moves on.
        popup(1, R.id.musicDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(100);
        assertEquals("A1", mediaTitle(a1.getId()));
        popup(1, R.id.musicDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertNull(mediaTitle(a1.getId()));
        // Without the box ticked only the MediaStore row is removed; the file on disk stays.
        assertTrue(new File(a1.getData()).exists());
        assertFalse(CooApplication.mediaPlayer.isPlaying());
        // A2 is now both the bottom bar's song and row 1, since A1's row is gone.
        assertEquals("A2", Host.text(main, R.id.bottomTitle));
        assertEquals("A2", Host.text(row(1), R.id.titleTxt));

        // With the box ticked the file goes too.
        popup(2, R.id.musicDelete).performClick();
        // confirmDelete(true) confirms with the box ticked; B1 had moved up to row 2 after A1's
        // removal.
        Host.confirmDelete(true);
        assertNull(mediaTitle(b1.getId()));
        assertFalse(new File(b1.getData()).exists());
        // Only A2 is left in both the library and the queue, and the home screen's allNumTxt
        // follows.
        assertEquals(1, CooApplication.allMusicList.size());
        assertEquals(1, CooApplication.musicList.size());
        assertEquals("1", Host.text(home(), R.id.allNumTxt));
    }

    @Test
    public void deletingAnEarlierSongKeepsThePlayingOneCurrent() {
        // Row 3 is B1, queue position 2.
        row(3).performClick();
        Host.idle(200);
        // Deleting A1, which is ahead of B1 in the queue, must shift B1 from position 2 to 1
        // without interrupting playback.
        popup(1, R.id.musicDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertEquals("B1", CooApplication.getCurrentMusic().getTitle());
        assertEquals(1, CooApplication.currentPosition);
        assertTrue(CooApplication.mediaPlayer.isPlaying());
    }

    private View home() {
        // The home fragment is found by its tag "main"; its view holds the counts checked after
        // changes.
        return main.getSupportFragmentManager().findFragmentByTag("main").getView();
    }

    private View row(int position) {
        return Host.row(list, position);
    }

    /** Opens the popup of the song in this row and returns one of its views. */
    private View popup(int position, int id) {
        // moreBtn opens the song's popup, which is given time to show before Host.windowView looks
        // up the entry.
        row(position).findViewById(R.id.moreBtn).performClick();
        Host.idle(100);
        View v = Host.windowView(id);
        // A missing entry fails here rather than as a NullPointerException at the caller's click.
        assertNotNull(v);
        return v;
    }

    private String mediaTitle(int id) {
        // Reads the title straight from MediaStore by _ID and returns null when no row matches, so
        // renames and deletes are checked at the store rather than in the app's lists.
        Cursor c = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE}, MediaStore.Audio.Media._ID + "=?",
                new String[]{String.valueOf(id)}, null);
        String title = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return title;
    }
}
