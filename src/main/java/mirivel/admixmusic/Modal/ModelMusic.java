package mirivel.admixmusic.Modal;

/**
 * One post in a music, video, featured or best list.
 */
public class ModelMusic {

    private String id;
    private String name;
    private String artist;
    private String cover;
    private String type = "";

    public ModelMusic(String id, String name, String artist, String cover) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.cover = cover;
    }

    /** An album's track: id is the album's pid and type the track's own (track_1, track_2 ...). */
    public ModelMusic(String id, String name, String artist, String cover, String type) {
        this(id, name, artist, cover);
        this.type = type;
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

    public String getType() {
        return type;
    }
}
