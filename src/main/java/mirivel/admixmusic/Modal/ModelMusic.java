package mirivel.admixmusic.Modal;

/**
 * One post in a music, video, featured or best list.
 */
public class ModelMusic {

    private String id;
    private String name;
    private String artist;
    private String cover;

    public ModelMusic(String id, String name, String artist, String cover) {
        this.id = id;
        this.name = name;
        this.artist = artist;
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

    public String getCover() {
        return cover;
    }
}
