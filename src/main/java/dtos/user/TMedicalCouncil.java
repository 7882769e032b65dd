/*
 * Represents a medical council reference whose uuid and name, read by Jackson, are kept entirely
 * by TBaseUrl; it adds no state of its own.
 */
package dtos.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.TBaseUrl;

import java.io.Serializable;

public class TMedicalCouncil extends TBaseUrl implements Serializable {

    public TMedicalCouncil(@JsonProperty("uuid") String uuid, @JsonProperty("name") String name) {
        super(uuid, name);
    }
}
