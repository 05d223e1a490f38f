package fenvaro.media.music.coomusicplayer.entity;

/**
 * One track of the library: its MediaStore id and columns, the folder that holds the file and
 * whether it is in the Favorites list.
 */
public class Music {
    private int id;
    private String title;
    /** Name the lyric search uses; the title when none was set. */
    private String musicName;
    /** Path of the audio file. */
    private String data;
    /** Folder that holds the file, "" when unknown. */
    private String folderPath;
    private long size;
    /** Length in milliseconds. */
    private int duration;
    private String album;
    private int albumId;
    private String artist;
    private int artistId;
    private boolean favorite;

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

    public String getMusicName() {
        return musicName != null ? musicName : title;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getArtistId() {
        return artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
