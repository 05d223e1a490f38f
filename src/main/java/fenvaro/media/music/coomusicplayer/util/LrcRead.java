package fenvaro.media.music.coomusicplayer.util;

import fenvaro.media.music.coomusicplayer.entity.Lyric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a song's lyric file in the lyric folder and reads .lrc files.
 */
public class LrcRead {
    /** A time tag such as [01:02.34], [1:02], [01:02.345] or [01:02:34]. */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    /**
     * Path of the lyric file for name in SystemUtil.BASE_LYRIC_PATH, or null. Names are compared
     * without case: "name.lrc" is taken first, else a file "name_<artist>.lrc" (the name the
     * folder search copies lyrics in under).
     */
    public String findLyric(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        File[] files = new File(SystemUtil.BASE_LYRIC_PATH).listFiles();
        if (files == null) {
            return null;
        }
        String key = name.toLowerCase(Locale.US);
        String withArtist = null;
        for (File f : files) {
            String fileName = f.getName().toLowerCase(Locale.US);
            if (!f.isFile() || !fileName.endsWith(".lrc")) {
                continue;
            }
            String base = fileName.substring(0, fileName.length() - 4);
            if (base.equals(key)) {
                return f.getAbsolutePath();
            }
            if (withArtist == null && base.startsWith(key + "_")) {
                withArtist = f.getAbsolutePath();
            }
        }
        return withArtist;
    }

    /**
     * The timed lines of an .lrc file, sorted by time. A line with several time tags gives one
     * Lyric per tag; tags such as [ar:...] and lines without a time are skipped.
     */
    public List<Lyric> Read(String path) throws FileNotFoundException, IOException {
        List<Lyric> lyrics = new ArrayList<Lyric>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // A byte order mark would hide the first time tag.
                if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
                    line = line.substring(1);
                }
                Matcher m = TIME_TAG.matcher(line);
                List<Integer> times = new ArrayList<Integer>();
                int end = 0;
                while (m.find() && m.start() == end) {
                    int ms = (Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000;
                    String fraction = m.group(3);
                    if (fraction != null) {
                        // .5 is half a second, .34 is 340 ms, .345 is 345 ms.
                        ms += Integer.parseInt(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
                    }
                    times.add(ms);
                    end = m.end();
                }
                String text = line.substring(end).trim();
                for (int time : times) {
                    Lyric lyric = new Lyric();
                    lyric.setLyricTime(time);
                    lyric.setLyric(text);
                    lyrics.add(lyric);
                }
            }
        } finally {
            reader.close();
        }
        // A stable sort, so lines with the same time keep the file's order.
        Collections.sort(lyrics, new Comparator<Lyric>() {
            @Override
            public int compare(Lyric a, Lyric b) {
                return a.getLyricTime() < b.getLyricTime() ? -1 : (a.getLyricTime() == b.getLyricTime() ? 0 : 1);
            }
        });
        return lyrics;
    }
}
