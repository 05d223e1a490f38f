package fenvaro.media.music.coomusicplayer.entity;

/**
 * An artist of the library: id, name, track count and the letter it is filed under in the
 * A-Z list.
 */
public class Artist {
    private int id;
    private String name;
    private int num;
    private String sortLetters;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
