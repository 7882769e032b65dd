/*
 * Adds a thumbnail address to the id-and-name record, bound to the JSON key "thumbnailUrl".
 */
package dtos;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TBaseUrl extends TBase implements Serializable {

    private String thumbnailUrl;

    public TBaseUrl(@JsonProperty("uuid") String uuid, @JsonProperty("name") String name, @JsonProperty("thumbnailUrl") String thumbnailUrl) {
        super(uuid, name);
        this.thumbnailUrl=thumbnailUrl;
    }

    public TBaseUrl() {
    }

    /**
     * Leaves thumbnailUrl null, as the empty constructor does, so getThumbnailUrl returns null for
     * such objects.
     */
    public TBaseUrl(String uuid, String name) {
        super(uuid, name);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
