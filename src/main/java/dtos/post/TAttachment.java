/*
 * A file attached to a post, holding its URL, identifier, name, pixel size, type and thumbnail
 * URL, all fixed at construction.
 */
package dtos.post;

import java.io.Serializable;

public class TAttachment implements Serializable {
    private final String  url;
    private final String  uuid;
    private final String  name;
    private final Integer width;
    private final Integer height;
    private final String  type;
    private final String  thumbnailUrl;

    public TAttachment( final String url, final String uuid, final String name, final Integer width, final Integer height, final String type, final String thumbnailUrl ) {
        this.url = url;
        this.uuid = uuid;
        this.name = name;
        this.width = width;
        this.height = height;
        this.type = type;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Turns a missing width into -1, so callers always get a number: a null width gives -1, a
     * width of 640 gives 640.
     */
    public Integer getWidth() {
        return this.width == null ? -1 : this.width;
    }

    /**
     * Same rule as getWidth: a null height is reported as -1.
     */
    public Integer getHeight() {
        return this.height == null ? -1 : this.height;
    }

    public String getType() {
        return type;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
