package fenvaro.media.music.coomusicplayer.entity;

/**
 * A search history entry: its row id and the searched song title.
 */
public class History {
    private int id;
    private String songs;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSongs() {
        return songs;
    }

    public void setSongs(String songs) {
        this.songs = songs;
    }
}
