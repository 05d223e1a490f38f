package fenvaro.media.music.coomusicplayer.entity;

/**
 * A playlist: its MediaStore playlist id, title, number of songs and the album id of its
 * first song (for the picture).
 */
public class SongList {
    private int id;
    private String title;
    private int songCounts;
    private int firstAlbumID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSongCounts() {
        return songCounts;
    }

    public void setSongCounts(int songCounts) {
        this.songCounts = songCounts;
    }

    public int getFirstAlbumID() {
        return firstAlbumID;
    }

    public void setFirstAlbumID(int firstAlbumID) {
        this.firstAlbumID = firstAlbumID;
    }
}
