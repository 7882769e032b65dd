/*
 * Names a series a post belongs to; it is just a TBase uuid and name, built from JSON through the
 * annotated constructor.
 */
package dtos.post;

import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.TBase;

import java.io.Serializable;

public class TPostSeries extends TBase implements Serializable {
    public TPostSeries(final @JsonProperty("uuid") String uuid,
                       final @JsonProperty("name") String name) {
        super(uuid, name);
    }
}
