/*
 * A post attachment that also records a content type and whether it is the featured item; size,
 * URL and thumbnail handling come from TAttachment.
 */
package dtos.post;

import java.io.Serializable;

public class TMultimedia extends TAttachment implements Serializable {
    private final String contentType;
    private final boolean featured;

    public TMultimedia(final String url,
                       final String uuid,
                       final String name,
                       final Integer width,
                       final Integer height,
                       final String contentType,
                       final String type,
                       final String thumbnailUrl,
                       final boolean featured) {
        // The argument order differs from TAttachment: contentType comes before type here, and
        // only type is passed on to the parent.
        super(url, uuid, name, width, height, type, thumbnailUrl);
        this.contentType = contentType;
        this.featured = featured;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isFeatured() {
        return featured;
    }
}
