package fenvaro.media.music.coomusicplayer.entity;

/**
 * An equalizer preset row: id, name and one level step per band (columns data1..data5).
 */
public class EqualizerEntity {
    private int id;
    private String name;
    private int[] levels;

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

    public int[] getLevels() {
        return levels;
    }

    public void setLevels(int[] levels) {
        this.levels = levels;
    }
}
