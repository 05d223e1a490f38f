/*
 * Exercises the DAOs directly against the Robolectric application context with no activity:
 * SongListDao for playlists and Favorites, MusicDao for the MediaStore library, RecentPlayDao and
 * HistoryDao. setUp writes three WAV files, registers and seeds MediaStore, and keeps the seeded
 * rows' ids in s1 to s3, parsed from each URI's last path segment. SongListDao.getAllSongList
 * reports through CooApplication.songLists rather than a return value, so the playlist test
 * reloads it after each change before reading titles and counts.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import fenvaro.media.music.coomusicplayer.dao.HistoryDao;
import fenvaro.media.music.coomusicplayer.dao.MusicDao;
import fenvaro.media.music.coomusicplayer.dao.RecentPlayDao;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.History;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.SongList;

import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The DAO rules the jobs rest on: playlists, the library in MediaStore, recent plays, search history. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private File dir;
    /**
     * MediaStore ids of A1, A2 and B1, in seeding order.
     */
    private int s1, s2, s3;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dir = Host.writeWavs(tmp.newFolder("music"), 1000,
                "Alpha/First/A1.wav", "Alpha/First/A2.wav", "Beta/Second/B1.wav");
        Host.registerMediaStore();
        List<android.net.Uri> uris = Host.seed(context, dir);
        s1 = Integer.parseInt(uris.get(0).getLastPathSegment());
        s2 = Integer.parseInt(uris.get(1).getLastPathSegment());
        s3 = Integer.parseInt(uris.get(2).getLastPathSegment());
    }

    @Test
    public void playlistsKeepFavoritesFirstAndTheirOwnMembers() {
        SongListDao dao = new SongListDao(context);
        // insert returns the new playlist's id, which must be positive.
        int road = dao.insert("Road");
        assertTrue(road > 0);
        // Favorites is made once, however often init runs, and listed first though made later.
        dao.init();
        dao.init();
        // getAllSongList fills CooApplication.songLists; nothing is returned.
        dao.getAllSongList();
        assertEquals("[Favorites, Road]", titles(CooApplication.songLists));
        int fav = CooApplication.songLists.get(0).getId();
        assertEquals(0, dao.getPlayListMusicIDs(road).length);
        // With no favourites the id string is empty; otherwise it is comma-terminated, such as s2
        // followed by a comma.
        assertEquals("", dao.getFavoriteMusicsID());

        dao.addMusicToPlay(s3, road);
        dao.addMusicToPlay(s1, road);
        // Adding again keeps one row: only the song not yet in the list counts.
        assertEquals(1, dao.addMusicsToPlay(road, Arrays.asList(s1, s2)));
        // IDs come back as s1, s2, s3 though they were added as s3, s1, then s2.
        assertArrayEquals(new int[]{s1, s2, s3}, dao.getPlayListMusicIDs(road));
        assertTrue(dao.checkPlayMusicExits(s2, road));
        // removeMusicFromPlay reports whether a row was removed, so removing s2 a second time
        // gives false.
        assertTrue(dao.removeMusicFromPlay(s2, road));
        assertFalse(dao.removeMusicFromPlay(s2, road));
        assertFalse(dao.checkPlayMusicExits(s2, road));
        dao.addMusicToPlay(s2, fav);
        assertEquals(s2 + ",", dao.getFavoriteMusicsID());
        assertArrayEquals(new int[]{s2}, dao.getPlayListMusicIDs(fav));

        dao.updateTitle(road, "Trip");
        dao.getAllSongList();
        assertEquals("[Favorites, Trip]", titles(CooApplication.songLists));
        // Counts follow the changes: Favorites holds s2, and Trip holds s1 and s3 after s2 was
        // removed.
        assertEquals(1, CooApplication.songLists.get(0).getSongCounts());
        assertEquals(2, CooApplication.songLists.get(1).getSongCounts());

        dao.deletePlayList(road);
        dao.getAllSongList();
        assertEquals("[Favorites]", titles(CooApplication.songLists));
    }

    @Test
    public void musicDaoMarksFavoritesRenamesAndDeletes() {
        MusicDao dao = new MusicDao(context);
        // The argument is the favourite id string in the comma-terminated form getFavoriteMusicsID
        // returns, so only A2 is marked.
        List<Music> all = dao.getAllMusic(s2 + ",");
        assertEquals(3, all.size());
        assertEquals("A1", all.get(0).getTitle());
        // folderPath is the song file's parent directory.
        assertEquals(new File(dir, "Alpha/First").getAbsolutePath(), all.get(0).getFolderPath());
        assertEquals("Beta", all.get(2).getArtist());
        assertFalse(all.get(0).isFavorite());
        assertTrue(all.get(1).isFavorite());
        assertFalse(all.get(2).isFavorite());
        // Another id that holds this one's digits does not make it a favorite.
        assertFalse(dao.getAllMusic("9" + s1 + ",").get(0).isFavorite());

        dao.updateMusicTitle(s1, "Dawn");
        assertEquals("Dawn", dao.getAllMusic("").get(0).getTitle());
        // deleteMusicByID returns the number of rows removed: 1, then 0 once B1 is gone.
        assertEquals(1, dao.deleteMusicByID(s3));
        assertEquals(0, dao.deleteMusicByID(s3));
        assertEquals(2, dao.getAllMusic("").size());
    }

    @Test
    public void recentPlaysAndHistoryNewestFirst() {
        RecentPlayDao recent = new RecentPlayDao(context);
        // With no recent plays the result is null, not an empty array.
        assertNull(recent.getRecentPlay());
        recent.addRecentPlay(5);
        recent.addRecentPlay(7);
        // Adding 5 again moves it to the front instead of storing a second copy, so the order is
        // 5, 7.
        recent.addRecentPlay(5);
        assertArrayEquals(new int[]{5, 7}, recent.getRecentPlay());
        // Sixty more ids make 62 distinct entries; only the newest 50 are kept, 159 down to 110,
        // so 5, 7 and 100 to 109 are dropped.
        for (int i = 100; i < 160; i++) {
            recent.addRecentPlay(i);
        }
        int[] ids = recent.getRecentPlay();
        assertEquals(50, ids.length);
        assertEquals(159, ids[0]);
        assertEquals(110, ids[49]);

        HistoryDao history = new HistoryDao(context);
        Music m = new Music();
        m.setTitle("Alpha");
        // insertHistory returns the new row's id, used below to delete that entry.
        int first = history.insertHistory(m);
        m.setTitle("Beta");
        history.insertHistory(m);
        m.setTitle(null);
        // A null title is refused with -1 and stores nothing, so two entries remain.
        assertEquals(-1, history.insertHistory(m));
        List<History> all = history.getAllHistory();
        assertEquals(2, all.size());
        // Entries come newest first, so Beta precedes Alpha.
        assertEquals("Beta", all.get(0).getSongs());
        assertEquals(1, history.deleteHistory(first));
        assertEquals(1, history.getAllHistory().size());
        assertEquals("Beta", history.getAllHistory().get(0).getSongs());
    }

    private static String titles(List<SongList> lists) {
        StringBuilder sb = new StringBuilder("[");
        for (SongList s : lists) {
            sb.append(sb.length() > 1 ? ", " : "").append(s.getTitle());
        }
        return sb.append(']').toString();
    }
}
