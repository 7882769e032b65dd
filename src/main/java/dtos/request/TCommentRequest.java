/*
 * Immutable comment payload that Jackson builds through the annotated constructor from the JSON
 * keys comment, parent and source; a key left out of the JSON gives null.
 */
package dtos.request;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TCommentRequest {

    private final String comment;
    private final String parent;
    private final String source;

    public TCommentRequest(@JsonProperty("comment") String comment, @JsonProperty("parent") String parent, @JsonProperty("source") String source) {
        this.comment = comment;
        this.parent = parent;
        this.source = source;
    }

    public String getComment() {
        return comment;
    }

    public String getParent() {
        return parent;
    }

    public String getSource() {
        return source;
    }
}
