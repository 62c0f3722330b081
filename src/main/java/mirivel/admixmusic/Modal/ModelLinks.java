package mirivel.admixmusic.Modal;

/**
 * One download or quality link. tag is the quality or the track type shown next to the title.
 */
public class ModelLinks {

    private String title;
    private String link;
    private String tag;
    private String cover;
    private String artist;

    public ModelLinks(String title, String link, String tag, String cover, String artist) {
        this.title = title;
        this.link = link;
        this.tag = tag;
        this.cover = cover;
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getTag() {
        return tag;
    }
}
