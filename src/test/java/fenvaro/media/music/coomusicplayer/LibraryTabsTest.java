/*
 * Robolectric tests that write a small library of WAV files into a temporary folder and start the
 * main activity on it: Alpha/First holds A1 and A2, Beta/Second holds B1, and only First has a
 * cover PNG. Each test reaches a screen by clicking views on the main activity and then checks the
 * rows it shows, the static lists on CooApplication, and playlist contents read back through
 * SongListDao. Several tests detach and reattach a RecyclerView adapter, or rebind a holder to
 * another position, to check that cover art follows the item a row now shows. setUp runs before
 * every test, so each one starts from the same three songs, with the favorites playlist at index 0
 * of CooApplication.songLists.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.adapter.AllMusicAdapter;
import fenvaro.media.music.coomusicplayer.adapter.MusicFolderAdapter;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.MusicFolder;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** The artists and albums tabs, recent plays and folders, each reached from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {

    /**
     * Holds the generated music, so each test gets a fresh folder that is removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaced in coversFollowReusedHoldersAndAReattachedList, which starts the activity again on
     * a second folder.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each of the three files is written with the length 1000, the same value for every song.
        File dir = Host.writeWavs(tmp.newFolder("music"), 1000,
                "Alpha/First/A1.wav", "Alpha/First/A2.wav", "Beta/Second/B1.wav");
        // Album First has a picture; Second has none.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "Alpha/First/cover.png"))) {
            // A plain 8x8 PNG is enough for the cover to be found; its pixels are never checked.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main = Host.start(dir);
    }

    @Test
    public void artistsTabOpensAnArtistAndAddsItToAPlaylist() {
        click(R.id.allMusicBtn);
        RecyclerView artists = (RecyclerView) main.findViewById(R.id.artistList);
        assertEquals(Arrays.asList("Alpha", "Beta"), Host.texts(artists, R.id.artistTxt));

        Host.row(artists, 1).performClick();
        Host.idle(100);
        // Beta has only one song, so its screen lists B1 alone once shownSongs has dropped the
        // header row.
        assertEquals(Arrays.asList("B1"), shownSongs("Beta"));
        main.onBack();
        Host.idle(100);

        // Favorites gets both of Alpha's songs; adding them again counts nothing twice.
        SongList favorites = CooApplication.songLists.get(0);
        // The same menu entry is used twice on Alpha's row, so the second pass checks that adding
        // songs that are already in the playlist changes nothing.
        for (int i = 0; i < 2; i++) {
            Host.row(artists, 0).findViewById(R.id.moreBtn).performClick();
            // Item 0 of the menu is the first playlist, Favorites.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Host.idle(100);
        }
        // Two songs added twice still give a count of 2, not 4.
        assertEquals(2, favorites.getSongCounts());
        assertEquals(Arrays.asList("A1", "A2"), Host.titles(new SongListDao(main).getPlayListMusicIDs(favorites.getId())));
    }

    @Test
    public void albumsTabOpensAnAlbumAndAddsItToANewPlaylist() {
        click(R.id.allMusicBtn);
        RecyclerView albums = (RecyclerView) main.findViewById(R.id.albumList);
        assertEquals(Arrays.asList("First", "Second"), Host.texts(albums, R.id.albumTxt));

        Host.row(albums, 0).performClick();
        Host.idle(100);
        assertEquals(Arrays.asList("A1", "A2"), shownSongs("First"));
        main.onBack();
        Host.idle(100);

        // The menu's last entry makes a playlist, then the menu comes back with it before that entry.
        Host.row(albums, 0).findViewById(R.id.moreBtn).performClick();
        // With only Favorites stored, the menu holds Favorites at 0 and the new-playlist entry at
        // 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.idle(100);
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText(" Road ");
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        // The menu is shown again with Road at index 1, before the new-playlist entry, so item 1
        // now adds album First to Road.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.idle(100);

        SongList road = CooApplication.songLists.get(1);
        // The name was typed as " Road " and is stored without the outer spaces.
        assertEquals("Road", road.getTitle());
        assertEquals(2, road.getSongCounts());
        assertEquals(Arrays.asList("A1", "A2"), Host.titles(new SongListDao(main).getPlayListMusicIDs(road.getId())));
    }

    @Test
    public void recentPlaysListThePlayedSongsNewestFirstOnceEach() {
        // Plays B1, then A1, then B1 again: the list puts B1 first because it was played last,
        // lists it only once, and puts A1 after it.
        play(2);
        play(0);
        play(2);
        click(R.id.recentPlayBtn);
        assertEquals(Arrays.asList("B1", "A1"), shownSongs(main.getString(R.string.recent_add)));
    }

    @Test
    public void foldersListTheirSongCountsAndOpenTheirSongs() {
        click(R.id.folderBtn);
        RecyclerView folders = (RecyclerView) main.findViewById(R.id.musicFoldersList);
        String track = main.getString(R.string.track);
        assertEquals(Arrays.asList("First", "Second"), Host.texts(folders, R.id.titleTxt));
        // Each count is the number of songs in the folder followed by the track string, so First
        // with A1 and A2 reads "2" plus that string.
        assertEquals(Arrays.asList("2" + track, "1" + track), Host.texts(folders, R.id.numTxt));

        // Row 1 is Second, whose only song is B1.
        Host.row(folders, 1).performClick();
        Host.idle(100);
        assertEquals(Arrays.asList("B1"), shownSongs("Second"));
    }

    @Test
    public void albumSongRowsShowTheirOwnArt() {
        click(R.id.allMusicBtn);
        Host.row((RecyclerView) main.findViewById(R.id.albumList), 0).performClick();
        Host.settle();
        RecyclerView songs = (RecyclerView) main.getSupportFragmentManager()
                .findFragmentById(R.id.mainContainer).getView().findViewById(R.id.allMusicList);
        AllMusicAdapter adapter = (AllMusicAdapter) songs.getAdapter();
        // Row 0 of a song list is the header, so row 1 is A1, whose album First has a cover.
        assertTrue(Host.art(Host.row(songs, 1)));
        // Set on the list again, the adapter loads the art again.
        songs.setAdapter(null);
        songs.setAdapter(adapter);
        // Asking for row 2 makes the reattached list bind it again before the art work is run.
        Host.row(songs, 2);
        Host.settle();
        assertTrue(Host.art(Host.row(songs, 2)));
        // Other songs at the same rows: B1's album has no picture.
        adapter.setData(Arrays.asList(CooApplication.allMusicList.get(2), CooApplication.allMusicList.get(0)));
        Host.row(songs, 1);
        Host.settle();
        assertFalse(Host.art(Host.row(songs, 1)));
        songs.setAdapter(null);
        // The adapter is detached from the list first and then handed to the helper along with
        // rows 1 and 2.
        Host.recycledRowKeepsItsArt(main, adapter, 1, 2);
    }

    @Test
    public void folderRowsShowTheirOwnArt() {
        click(R.id.folderBtn);
        RecyclerView folders = (RecyclerView) main.findViewById(R.id.musicFoldersList);
        // Row 0 is First, the folder that holds the cover.
        assertTrue(Host.art(Host.row(folders, 0)));
        MusicFolderAdapter adapter = (MusicFolderAdapter) folders.getAdapter();
        folders.setAdapter(null);
        // New data: Second, then First.
        adapter.setData(Arrays.asList(folder(2), folder(0)));
        Host.recycledRowKeepsItsArt(main, adapter, 0, 1);
    }

    /**
     * Builds a folder whose art comes from the album of the library song at the given index; the
     * name and path only have to differ from song to song.
     */
    private static MusicFolder folder(int song) {
        MusicFolder f = new MusicFolder();
        f.setName("F" + song);
        f.setPath("/F" + song);
        f.setFirstAlbumID(CooApplication.allMusicList.get(song).getAlbumId());
        return f;
    }

    /**
     * Ten more songs X0..X9, each its own artist and album; X0 and X9 have covers. A holder reused for
     * X0's loaded row while X9's cover loads keeps X0's cover, and a list given its adapter again
     * loads the covers again.
     */
    @Test
    public void coversFollowReusedHoldersAndAReattachedList() throws Exception {
        File dir = tmp.newFolder("more");
        for (int i = 0; i < 10; i++) {
            // Each song sits in its own folder pair X<i>/X<i>, so each one gets a distinct artist
            // and album.
            Host.writeWav(new File(dir, "X" + i + "/X" + i + "/S" + i + ".wav"), 1000);
        }
        for (int i : new int[]{0, 9}) {
            // Only X0 and X9 get a cover image.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "X" + i + "/X" + i + "/c.png"));
        }
        main = Host.start(dir);
        click(R.id.allMusicBtn);
        // X0's row: after First, Second / Alpha, Beta / the header, A1, A2, B1. The screen showed it.
        int[][] lists = {{R.id.albumList, 2}, {R.id.artistList, 2}, {R.id.musicList, 4}};
        for (int[] l : lists) {
            RecyclerView list = (RecyclerView) main.findViewById(l[0]);
            RecyclerView.Adapter adapter = list.getAdapter();
            // The last item in each list is X9, the other song that has a cover.
            int last = adapter.getItemCount() - 1;
            Bitmap x0 = cover(Host.row(list, l[1]));
            // The holder that showed X9 is rebound to X0's position while X9's cover may still be
            // loading.
            RecyclerView.ViewHolder reused = list.getChildViewHolder(Host.row(list, last));
            adapter.bindViewHolder(reused, l[1]);
            Host.settle();
            // assertSame checks for the very Bitmap object X0's row showed, so a late load of X9's
            // cover must not have replaced it.
            assertSame(x0, cover(reused.itemView));

            list.setAdapter(null);
            list.setAdapter(adapter);
            // Fetching the last row rebinds it after the adapter is set again; the cover view must
            // then be visible.
            Host.row(list, last);
            Host.settle();
            assertEquals(View.VISIBLE, Host.row(list, last).findViewById(R.id.circleMusic).getVisibility());
        }
    }

    /**
     * Reads the bitmap in a row's circleMusic view; this fails with a ClassCastException or
     * NullPointerException if the view holds no BitmapDrawable.
     */
    private static Bitmap cover(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.circleMusic)).getDrawable()).getBitmap();
    }

    /** Plays the library song at index i as the screens do: set the position, send PLAY. */
    private void play(int i) {
        // The screens choose a song by setting this static index before they broadcast PLAY, so
        // the index must be set first.
        CooApplication.currentPosition = i;
        main.sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"));
        Host.idle(100);
    }

    private void click(int id) {
        // settle gives the screen that opens time to bind its lists before the caller looks them
        // up.
        main.findViewById(id).performClick();
        Host.settle();
    }

    /** The titles a song list screen on top of the stack shows, after checking its title. */
    private List<String> shownSongs(String title) {
        // The fragment on top of mainContainer is the screen that opened last.
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        assertTrue(top instanceof AllMusicFragment1);
        assertEquals(title, ((TextView) top.getView().findViewById(R.id.titleName)).getText().toString());
        RecyclerView list = (RecyclerView) top.getView().findViewById(R.id.allMusicList);
        List<String> out = Host.texts(list, R.id.titleTxt);
        // Drops the first entry, which is the list's header row; a list with no rows at all would
        // make subList throw.
        return out.subList(1, out.size());
    }
}
