/*
 * One answer inside a poll submission, holding the uuid, name and comment keys as Jackson reads
 * them; it is an element of the answers list in the poll answer request.
 */
package dtos.request;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TPollAnswer {

    private final String uuid;
    private final String name;
    private final String comment;

    public TPollAnswer(@JsonProperty("uuid") String uuid, @JsonProperty("name") String name, @JsonProperty("comment") String comment) {
        this.uuid = uuid;
        this.name = name;
        this.comment = comment;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }
}
