package mirivel.admixmusic.Modal;

/**
 * One track of an album. id is the album's id, shared by all its tracks; type is the track's own
 * type, which picks its links in AlbumPlayerActivity.
 */
public class ModelAlbumFeatured {

    private String id;
    private String title;
    private String artist;
    private String cover;
    private String type;

    public ModelAlbumFeatured(String id, String title, String artist, String cover, String type) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.cover = cover;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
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
