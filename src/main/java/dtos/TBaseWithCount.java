/*
 * Adds a count from the JSON key "count" to the id-and-name record; it is final and, being an
 * Integer, may be null.
 */
package dtos;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TBaseWithCount extends TBase {

    private final Integer count;

    public TBaseWithCount(@JsonProperty("uuid") String uuid, @JsonProperty("name") String name, @JsonProperty("count") Integer count) {
        super(uuid, name);
        this.count = count;
    }

    public Integer getCount() {
        return count;
    }

}
