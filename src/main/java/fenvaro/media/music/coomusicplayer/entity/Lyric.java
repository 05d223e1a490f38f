package fenvaro.media.music.coomusicplayer.entity;

/**
 * One timed line of a lyric: the time in milliseconds from the start of the song and its
 * text.
 */
public class Lyric {
    private int lyricTime;
    private String lyric;

    public int getLyricTime() {
        return lyricTime;
    }

    public void setLyricTime(int lyricTime) {
        this.lyricTime = lyricTime;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }
}
