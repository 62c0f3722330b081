package mirivel.admixmusic.Modal;

/**
 * One slider card. cover is the image shown on the card, img the one handed to the player.
 */
public class ModelSlider {

    private String id;
    private String name;
    private String artist;
    private String img;
    private String cover;

    public ModelSlider(String id, String name, String artist, String img, String cover) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.img = img;
        this.cover = cover;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getImg() {
        return img;
    }

    public String getCover() {
        return cover;
    }
}
