/*
 * Represents an immutable institute read by Jackson whose city is a plain string, unlike
 * TInstitute, where the city is a TName. The uuid and name go to TBase, and only the abbreviation
 * and city are held here. There is no no-arg constructor, so Jackson must use the annotated one.
 */
package dtos.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.TBase;

import java.io.Serializable;

public class TOldAPInstitute extends TBase implements Serializable {
    private final String abbreviation;
    private final String city;

    public TOldAPInstitute(@JsonProperty("uuid") String uuid, @JsonProperty("name") String name,
                           @JsonProperty("abbreviation") String abbreviation, @JsonProperty("city") String city) {
        super(uuid, name);
        this.abbreviation = abbreviation;
        this.city = city;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getCity() {
        return city;
    }
}
