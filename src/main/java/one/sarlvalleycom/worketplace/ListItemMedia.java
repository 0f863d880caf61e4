package one.sarlvalleycom.worketplace;

/**
 * Plain holder for one media of a product page: its URL and its type (0 image, 1 video).
 */
public class ListItemMedia {

    private String media;
    private int media_type;

    public ListItemMedia(String media, int media_type) {
        this.media = media;
        this.media_type = media_type;
    }

    public String getMedia() {
        return media;
    }

    public int getMedia_type() {
        return media_type;
    }
}
