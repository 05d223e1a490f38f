package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;

import host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** WelcomeActivity's library load: the library, the Favorites list and the restored queue. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startLoadsLibraryAndRestoresSavedQueue() throws Exception {
        File dir = Host.writeWavs(tmp.newFolder("music"), 1000,
                "Alpha/First/A1.wav", "Alpha/First/A2.wav", "Beta/Second/B1.wav");
        Host.registerMediaStore();
        List<Uri> uris = Host.seed(RuntimeEnvironment.getApplication(), dir);

        // Nothing saved: the queue is the whole library, and Favorites is made on first start.
        Host.launch();
        assertEquals("[A1, A2, B1]", titles(CooApplication.allMusicList));
        assertEquals("[A1, A2, B1]", titles(CooApplication.musicList));
        assertEquals(3, CooApplication.totalMusicSize);
        assertEquals(1, CooApplication.songLists.size());
        assertEquals("Favorites", CooApplication.songLists.get(0).getTitle());

        // A saved queue comes back in its saved order; an id no song has is skipped.
        new MusicPreference(RuntimeEnvironment.getApplication())
                .saveMusicLists(id(uris.get(2)) + ",9999," + id(uris.get(0)));
        Host.launch();
        assertEquals("[B1, A1]", titles(CooApplication.musicList));
        assertEquals(3, CooApplication.allMusicList.size());
        assertTrue(CooApplication.musicList.get(1) == CooApplication.allMusicList.get(0));
        // Favorites is not made twice.
        assertEquals(1, CooApplication.songLists.size());
    }

    private static String id(Uri uri) {
        return uri.getLastPathSegment();
    }

    static String titles(List<Music> list) {
        StringBuilder sb = new StringBuilder("[");
        for (Music m : list) {
            sb.append(sb.length() > 1 ? ", " : "").append(m.getTitle());
        }
        return sb.append(']').toString();
    }
}
