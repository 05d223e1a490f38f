package fenvaro.media.music.coomusicplayer.entity;

import java.util.List;

/**
 * A folder that holds songs: display name, path, song count, the song ids and the album id
 * of its first song (for the picture).
 */
public class MusicFolder {
    private String name;
    private String path;
    private int num;
    private List<Integer> musicIds;
    private int firstAlbumID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<Integer> getMusicIds() {
        return musicIds;
    }

    public void setMusicIds(List<Integer> musicIds) {
        this.musicIds = musicIds;
    }

    public int getFirstAlbumID() {
        return firstAlbumID;
    }

    public void setFirstAlbumID(int firstAlbumID) {
        this.firstAlbumID = firstAlbumID;
    }
}
