package fenvaro.media.music.coomusicplayer.entity;

/**
 * An equalizer preset shown with a picture: its title and the asset path of the picture.
 */
public class Eq {
    private String title;
    private String imageRes;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageRes() {
        return imageRes;
    }

    public void setImageRes(String imageRes) {
        this.imageRes = imageRes;
    }
}
