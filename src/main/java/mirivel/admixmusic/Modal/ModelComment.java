package mirivel.admixmusic.Modal;

/**
 * One comment: the writer's name and the text.
 */
public class ModelComment {

    private String name;
    private String text;

    public ModelComment(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }
}
