package fenvaro.media.music.coomusicplayer.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Searches a folder tree for a song's lyric file. A file found outside the lyric folder
 * (SystemUtil.BASE_LYRIC_PATH) is copied into it, so LrcRead.findLyric finds it from then on.
 * The result is kept until setLyricPath() clears it: callers read getLyricPath() right after
 * getLrcFile() and then clear it.
 */
public class LrcFileUtil {
    /** How many folder levels below the start folder are searched. */
    private static final int MAX_DEPTH = 6;

    private static volatile String lyricPath;

    /**
     * Looks in dir and its subfolders for the file "name.lrc" (name in lower case; file names are
     * compared without case). Sets the lyric path when found, to the copy in the lyric folder if
     * the copy could be made, else to the file found.
     */
    public static void getLrcFile(File dir, String name) {
        if (dir == null || name == null || name.isEmpty()) {
            return;
        }
        File found = search(dir, name.toLowerCase(Locale.US) + ".lrc", 0);
        if (found == null) {
            return;
        }
        File lyricDir = new File(SystemUtil.BASE_LYRIC_PATH);
        File copy = new File(lyricDir, found.getName());
        if (found.getParentFile() != null && found.getParentFile().getAbsolutePath().equals(lyricDir.getAbsolutePath())) {
            lyricPath = found.getAbsolutePath();
        } else if ((lyricDir.isDirectory() || lyricDir.mkdirs()) && copyFile(found, copy)) {
            lyricPath = copy.getAbsolutePath();
        } else {
            lyricPath = found.getAbsolutePath();
        }
    }

    /** The lyric file found by the last getLrcFile(), or null. */
    public static String getLyricPath() {
        return lyricPath;
    }

    /** Clears the lyric path before the next search. */
    public static void setLyricPath() {
        lyricPath = null;
    }

    private static File search(File dir, String fileName, int depth) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().toLowerCase(Locale.US).equals(fileName)) {
                return f;
            }
        }
        if (depth >= MAX_DEPTH) {
            return null;
        }
        for (File f : files) {
            // Hidden folders (caches, app data) hold no lyrics of the user.
            if (f.isDirectory() && !f.getName().startsWith(".")) {
                File found = search(f, fileName, depth + 1);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            to.delete();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
