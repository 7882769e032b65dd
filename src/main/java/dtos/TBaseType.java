/*
 * Extends the id-and-name record with an integer type from the JSON key "type", fixed once built
 * and possibly null as a boxed Integer.
 */
package dtos;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TBaseType extends TBase implements Serializable {

    private final Integer type;

    public TBaseType(@JsonProperty("uuid") String uuid, @JsonProperty("name") String name, @JsonProperty("type") Integer type) {
        super(uuid, name);
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

}
