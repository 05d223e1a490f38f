/*
 * Robolectric tests of the playlists screen. setUp prepares a music folder with A1 and B1 and
 * registers the songs with MediaStore. It then inserts two playlists through the content resolver,
 * launches MainActivity and opens the playlists list. The tests work the rows and the more
 * button's dialogs, then check the on-screen texts, the player state in CooApplication's static
 * fields and the MediaStore rows.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** All playlists (main screen -> playlists): the rows, opening one, and its more button. */
@RunWith(RobolectricTestRunner.class)
public class AllPlayListTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;
    private RecyclerView rows;

    /**
     * A device that already holds playlists "Road" (B1 then A1) and "Empty"; the app adds Favorites
     * first. Only B1's album has a picture.
     */
    @Before
    public void setUp() throws Exception {
        File dir = Host.writeWavs(tmp.newFolder("music"), 1000, "Alpha/First/A1.wav", "Beta/Second/B1.wav");
        // A PNG written into B1's folder; rowsShowTheirOwnArtOnAnotherListAndWhenReused checks it
        // through Road's row.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "Beta/Second/cover.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Host.registerMediaStore();
        List<Uri> songs = Host.seed(RuntimeEnvironment.getApplication(), dir);
        // Play orders follow argument order, so Road holds B1 at 0 and A1 at 1. This is why its
        // screen lists B1 first.
        playlist("Road", songs.get(1), songs.get(0));
        playlist("Empty");
        main = Host.launch().get();
        main.findViewById(R.id.playListBtn).performClick();
        Host.idle(200);
        rows = (RecyclerView) main.findViewById(R.id.allPlayList);
    }

    @Test
    public void listsThePlaylistsAndOpensOne() {
        // Road was inserted before Empty yet is listed after it, so the rows are not in insertion
        // order.
        assertEquals(Arrays.asList("Favorites", "Empty", "Road"), Host.texts(rows, R.id.titleTxt));
        assertEquals(Arrays.asList("0 songs", "0 songs", "2 songs"), Host.texts(rows, R.id.numTxt));

        Host.row(rows, 2).performClick();
        Host.settle();
        View screen = main.getSupportFragmentManager().findFragmentByTag("allmusic").getView();
        assertEquals("Road", ((TextView) screen.findViewById(R.id.titleName)).getText().toString());
        RecyclerView songs = (RecyclerView) screen.findViewById(R.id.allMusicList);
        // Three adapter items for two songs: the songs are rows 1 and 2, and row 0 is something
        // else.
        assertEquals(3, songs.getAdapter().getItemCount());
        assertEquals("B1", title(Host.row(songs, 1)));
        assertEquals("A1", title(Host.row(songs, 2)));
        assertTrue(screen.findViewById(R.id.listAddMusic).isShown());

        // Back from the songs screen must show the playlists list again.
        main.onBack();
        Host.idle(200);
        assertTrue(rows.isShown());
    }

    @Test
    public void moreButtonPlaysAPlaylist() {
        // Favorites is only played; an empty playlist plays nothing.
        assertEquals(1, more(0).getListView().getCount());
        // Playing the empty playlist only shows the no_musics toast and leaves the player stopped.
        shadowOf(more(1)).clickOnItem(0);
        Host.idle(200);
        assertEquals(main.getString(R.string.no_musics), ShadowToast.getTextOfLatestToast());
        assertFalse(CooApplication.mediaPlayer.isPlaying());

        // Playing Road loads both of its songs as the current list and starts B1, which the bottom
        // bar also shows.
        shadowOf(more(2)).clickOnItem(0);
        Host.idle(200);
        assertEquals(2, CooApplication.musicList.size());
        assertEquals("B1", CooApplication.getCurrentMusic().getTitle());
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        assertEquals("B1", ((TextView) main.findViewById(R.id.bottomTitle)).getText().toString());
    }

    @Test
    public void moreButtonRenamesAndDeletes() {
        // Item 1 opens a rename dialog prefilled with the current name. A blank name is refused
        // with a toast while the dialog stays open. " Trip " is stored trimmed.
        shadowOf(more(2)).clickOnItem(1);
        Host.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = (EditText) shadowOf(dialog).getView();
        assertEquals("Road", edit.getText().toString());
        edit.setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.list_no_null), ShadowToast.getTextOfLatestToast());
        edit.setText(" Trip ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertFalse(dialog.isShowing());
        // Road's id is read from songLists position 2 to check its name in MediaStore.
        long road = CooApplication.songLists.get(2).getId();
        assertEquals("Trip", name(road));
        assertEquals(Arrays.asList("Favorites", "Empty", "Trip"), Host.texts(rows, R.id.titleTxt));

        // Empty's id is taken before deleting, because after deletion position 1 holds another
        // list. Item 2 asks for confirmation, and the positive button deletes.
        long empty = CooApplication.songLists.get(1).getId();
        shadowOf(more(1)).clickOnItem(2);
        Host.idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertNull(name(empty));
        assertEquals(Arrays.asList("Favorites", "Trip"), Host.texts(rows, R.id.titleTxt));

        main.onBack();
        Host.idle(200);
        // On the main screen the count and the playLists row follow the rename and the deletion.
        assertEquals("2", ((TextView) main.findViewById(R.id.numTxt)).getText().toString());
        assertEquals("Trip", ((TextView) Host.row((RecyclerView) main.findViewById(R.id.playLists), 1)
                .findViewById(R.id.playNameTxt)).getText().toString());
    }

    @Test
    public void rowsShowTheirOwnArtOnAnotherListAndWhenReused() {
        Host.settle();
        assertTrue(Host.art(Host.row(rows, 2)));
        // Moved to a list one pixel high, the adapter loads the art of the one row it shows again;
        // Favorites' holder bound to Road, whose art is not loaded yet, and back keeps its icon.
        RecyclerView.Adapter adapter = rows.getAdapter();
        rows.setAdapter(null);
        Host.recycledRowKeepsItsArt(main, adapter, 0, 2);
    }

    /**
     * Clicks the row's more button and returns the newest alert dialog, so it must be called right
     * before the dialog is used.
     */
    private AlertDialog more(int row) {
        Host.row(rows, row).findViewById(R.id.moreBtn).performClick();
        Host.idle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(View row) {
        return Host.text(row, R.id.titleTxt);
    }

    /**
     * Inserts the playlist, takes its id from the returned uri's last segment, then adds each song
     * as a member. The member's audio id comes from the song uri, and its play order is the song's
     * position in the arguments.
     */
    private static long playlist(String name, Uri... songs) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Playlists.NAME, name);
        long id = Long.parseLong(cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v).getLastPathSegment());
        for (int i = 0; i < songs.length; i++) {
            ContentValues m = new ContentValues();
            m.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.parseLong(songs[i].getLastPathSegment()));
            m.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            cr.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), m);
        }
        return id;
    }

    /**
     * Returns null when no playlist has that id, which is how the deletion is checked.
     */
    private String name(long id) {
        Cursor c = main.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists.NAME}, MediaStore.Audio.Playlists._ID + "=?",
                new String[]{String.valueOf(id)}, null);
        String name = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return name;
    }
}
