package mirivel.admixmusic.Modal;

/**
 * One album row. pic1 and pic2 are two of the album's images ("" when it has fewer). type is the
 * track type AlbumActivity receives as its "type" extra to pick a track; "" picks none.
 */
public class ModelAlbum {

    private String id;
    private String name;
    private String artist;
    private String cover;
    private String pic1;
    private String pic2;
    private String type;

    public ModelAlbum(String id, String name, String artist, String cover, String pic1, String pic2, String type) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.cover = cover;
        this.pic1 = pic1;
        this.pic2 = pic2;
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

    public String getPic1() {
        return pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public String getType() {
        return type;
    }
}
