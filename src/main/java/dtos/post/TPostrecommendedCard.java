/*
 * Adds a multimedia list to a post and derives its featured image URL and thumbnail URL from the
 * first item.
 */
package dtos.post;

import java.io.Serializable;
import java.util.List;

public class TPostrecommendedCard extends TPost implements Serializable {
    private List<TMultimedia> multimedia;

    public List<TMultimedia> getMultimedia() {
        return multimedia;
    }

    /**
     * Uses only the first multimedia item; a null or empty list gives an empty string instead of
     * null.
     */
    public String getFeaturedAttachmentUrl() {
        if (getMultimedia() != null && getMultimedia().size() > 0) {
            TMultimedia media = getMultimedia().get(0);
            return media.getUrl();
        }
        return "";
    }

    /**
     * Same first-item rule; if that item has no thumbnail, its null is returned as is.
     */
    public String getThumbnailURL() {
        if (getMultimedia() != null && getMultimedia().size() > 0) {
            TMultimedia media = getMultimedia().get(0);
            return media.getThumbnailUrl();
        }
        return "";
    }
}
