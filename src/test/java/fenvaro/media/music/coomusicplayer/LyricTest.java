/*
 * Tests of lyric handling: finding .lrc files beside the music, copying them into the lyric
 * folder, parsing their timed lines, and what the player screen shows. setUp points the static
 * SystemUtil.BASE_LYRIC_PATH at CooMusic/Lyric under the temporary root and calls
 * LrcFileUtil.setLyricPath before every test. The first two tests go through the player screen and
 * check the comma-separated list of song ids that MusicPreference keeps for songs it has already
 * searched. The last test calls LrcRead and LrcFileUtil directly.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.entity.Lyric;
import fenvaro.media.music.coomusicplayer.util.LrcFileUtil;
import fenvaro.media.music.coomusicplayer.util.LrcRead;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.view.LyricView;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Lyric files: found beside the music, copied to the lyric folder, read and shown by the player. */
@RunWith(RobolectricTestRunner.class)
public class LyricTest {

    /**
     * Holds both the music and the lyric folder, so files copied during one test never reach the
     * next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Nothing creates this folder beforehand; it comes into being when a file is copied or written
     * into it.
     */
    private File lyricDir;

    @Before
    public void setUp() throws IOException {
        lyricDir = new File(tmp.getRoot(), "CooMusic/Lyric");
        SystemUtil.BASE_LYRIC_PATH = lyricDir.getAbsolutePath() + "/";
        // The find helper calls this after each lookup to reset the result that getLrcFile leaves
        // behind, so each test starts from that reset state too.
        LrcFileUtil.setLyricPath();
    }

    @Test
    public void playerFindsCopiesAndShowsLyricsOrSaysThereAreNone() throws Exception {
        // Two songs in different artist folders; only Beta's folder gets a lyric file.
        File dir = Host.writeWavs(tmp.newFolder("music"), 3000, "Alpha/First/A1.wav", "Beta/Second/B1.wav");
        // Under the artist folder, as "<title>_<artist>.lrc" in any case.
        File lrc = write(new File(dir, "Beta/lyrics/B1_BETA.LRC"), "[00:01.00]Hello\n[00:02.00]World\n");
        MainActivity main = Host.start(dir);
        Application app = RuntimeEnvironment.getApplication();
        // The ids are read from the queue the activity built, because the expected id list is made
        // from them.
        int a1 = CooApplication.musicList.get(0).getId();
        int b1 = CooApplication.musicList.get(1).getId();

        // A1 has no lyric file: the view says so and a tap tells where lyric files go.
        PlayMusicActivity play = Host.openPlayer(main);
        LyricView view = (LyricView) play.findViewById(R.id.playLyricView);
        // With no file found, the view holds the no_lyric_found text instead of being empty.
        assertEquals(play.getString(R.string.no_lyric_found), view.getText().toString());
        view.performClick();
        // The toast text has $dir replaced by the lyric folder path.
        assertEquals(play.getString(R.string.move_lyric).replace("$dir", SystemUtil.BASE_LYRIC_PATH),
                ShadowToast.getTextOfLatestToast());
        // Once a song has been searched, its id is stored followed by a comma, so here the list is
        // just A1's id.
        assertEquals(a1 + ",", new MusicPreference(app).getInitLyricMusicID());

        // B1's file is found, copied into the lyric folder and shown; a tap makes it full screen.
        play.findViewById(R.id.nextBtn).performClick();
        Host.settle();
        assertEquals("B1", ((TextView) play.findViewById(R.id.songName)).getText().toString());
        // The copy keeps the found file's name, upper-case extension included.
        assertTrue(new File(lyricDir, "B1_BETA.LRC").isFile());
        // Ids are appended in search order, A1 then B1.
        assertEquals(a1 + "," + b1 + ",", new MusicPreference(app).getInitLyricMusicID());
        // An empty text is what the view shows once lyric lines are loaded.
        assertEquals("", view.getText().toString());
        view.performClick();
        Host.idle(600);
        assertTrue(view.isFullScreen());

        // Opened again, the player reads the copy; the searched folder is not needed any more.
        assertTrue(lrc.delete());
        play.finish();
        view = (LyricView) Host.openPlayer(main).findViewById(R.id.playLyricView);
        view.performClick();
        Host.idle(600);
        assertTrue(view.isFullScreen());
    }

    @Test
    public void searchesBesideTheMusicWhenItsIdIsPartOfAStoredOne() throws Exception {
        File dir = Host.writeWavs(tmp.newFolder("music"), 3000, "Alpha/First/A1.wav");
        write(new File(dir, "Alpha/A1_alpha.lrc"), "[00:01.00]Hello\n");
        MainActivity main = Host.start(dir);
        int a1 = CooApplication.musicList.get(0).getId();
        // The song with id a1 * 10 was searched before.
        new MusicPreference(main).saveInitLyricMusicID(a1 + "0,");
        LyricView view = (LyricView) Host.openPlayer(main).findViewById(R.id.playLyricView);
        // The empty text shows that A1_alpha.lrc was found beside the music.
        assertEquals("", view.getText().toString());
        assertEquals(a1 + "0," + a1 + ",", new MusicPreference(main).getInitLyricMusicID());
    }

    @Test
    public void readsTimedLinesAndLooksUpFilesByName() throws Exception {
        // Starts with a byte order mark and tag lines, has a line with two times, a line with no
        // time, times with one, two or three fraction digits or none, and a time with no text.
        File file = write(new File(tmp.getRoot(), "song.lrc"), "\uFEFF[ti:Song]\n[ar:Singer]\n"
                + "[00:05.5][01:00]Chorus\n[00:01.2]One\nno time here\n[00:03.345]Three\n[00:03]  Two  \n[0:02]\n");
        List<Lyric> lines = new LrcRead().Read(file.getAbsolutePath());
        StringBuilder sb = new StringBuilder();
        for (Lyric l : lines) {
            sb.append(l.getLyricTime()).append('=').append(l.getLyric()).append(' ');
        }
        // Lines come back sorted by time. [00:05.5] gives 5500, [00:01.2] gives 1200 and
        // [00:03.345] gives 3345; [00:03] gives 3000 with "Two" trimmed, and [0:02] gives 2000
        // with empty text. [01:00] repeats Chorus at 60000. The tag lines and the line with no
        // time give nothing.
        assertEquals("1200=One 2000= 3000=Two 3345=Three 5500=Chorus 60000=Chorus ", sb.toString());

        // findLyric: exact name first, else "<name>_<artist>"; case is ignored; other files are not lyrics.
        LrcRead read = new LrcRead();
        // Nothing has been written to the lyric folder yet.
        assertNull(read.findLyric("A1"));
        write(new File(lyricDir, "a1_alpha.lrc"), "[00:01]x\n");
        write(new File(lyricDir, "B1.txt"), "[00:01]x\n");
        // "A1" matches a1_alpha.lrc through the "<name>_" form, with case ignored.
        assertEquals(new File(lyricDir, "a1_alpha.lrc").getAbsolutePath(), read.findLyric("A1"));
        write(new File(lyricDir, "A1.LRC"), "[00:01]x\n");
        // With A1.LRC present, the exact name wins over a1_alpha.lrc, even when asked for "a1".
        assertEquals(new File(lyricDir, "A1.LRC").getAbsolutePath(), read.findLyric("a1"));
        // "A" is only a prefix of "a1_alpha", so it matches no file.
        assertNull(read.findLyric("A"));
        // B1.txt has the right name but not the .lrc extension.
        assertNull(read.findLyric("B1"));

        // getLrcFile: searches subfolders but not hidden ones nor deeper than six levels, and
        // keeps a file already in the lyric folder where it is.
        File root = tmp.newFolder("root");
        // .cache is a hidden folder, so it is not searched.
        write(new File(root, ".cache/c1_x.lrc"), "[00:01]x\n");
        // This file sits seven folders below root, one level too deep.
        write(new File(root, "1/2/3/4/5/6/7/d1_x.lrc"), "[00:01]x\n");
        write(new File(root, "1/2/3/4/5/6/e1_x.lrc"), "[00:01]x\n");
        assertEquals(null, find(root, "c1_x"));
        assertEquals(null, find(root, "d1_x"));
        // e1_x is six levels down, so it is found and copied; the returned path is the copy in the
        // lyric folder.
        assertEquals(new File(lyricDir, "e1_x.lrc").getAbsolutePath(), find(root, "e1_x"));
        // The lyric folder sits under the temporary root, so this search meets the file that is
        // already there and returns it in place rather than copying it.
        assertEquals(new File(lyricDir, "a1_alpha.lrc").getAbsolutePath(), find(tmp.getRoot(), "a1_alpha"));
    }

    /**
     * getLrcFile returns nothing this helper uses; the result is read from LrcFileUtil's static
     * path, which is then reset so the next lookup starts clean.
     */
    private static String find(File dir, String name) {
        LrcFileUtil.getLrcFile(dir, name);
        String path = LrcFileUtil.getLyricPath();
        LrcFileUtil.setLyricPath();
        return path;
    }

    private static File write(File f, String text) throws IOException {
        // Creates any missing parent folders so that nested paths such as 1/2/3/... can be written
        // in one call.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }
}
