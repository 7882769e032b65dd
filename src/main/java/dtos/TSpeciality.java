/*
 * Adds a verified flag from the JSON key "verified" to the id-and-name record; as a Boolean it may
 * be null as well as true or false.
 */
package dtos;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TSpeciality extends TBase implements Serializable {

    private final Boolean verified;

    public TSpeciality(@JsonProperty("uuid") String uuid, @JsonProperty("name") String name, @JsonProperty("verified") Boolean verified) {
        super(uuid, name);
        this.verified = verified;
    }

    public Boolean getVerified() {
        return verified;
    }

}
