/*
 * Represents an organisation reference that holds TBase's uuid and name plus a city as a TBase, a
 * thumbnail URL and an abbreviation. Jackson builds it through the annotated constructor. After
 * the no-arg constructor the three fields here stay null, since this class has no setters for
 * them.
 */
package dtos.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.TBase;

import java.io.Serializable;

public class TOrganisation extends TBase implements Serializable {

    private TBase city;
    private String thumbnailUrl;
    private String abbreviation;

    /**
     * City comes before name here, unlike in TInstitute, so positional callers must keep this
     * order.
     */
    public TOrganisation(@JsonProperty("uuid") String uuid, @JsonProperty("city") TBase city, @JsonProperty("name") String name,
                         @JsonProperty("abbreviation") String abbreviation, @JsonProperty("thumbnailUrl") String thumbnailUrl) {
        super(uuid, name);
        this.city = city;
        this.thumbnailUrl = thumbnailUrl;
        this.abbreviation = abbreviation;
    }

    public TOrganisation () {

    }

    public TBase getCity() {
        return city;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getAbbreviation() {
        return abbreviation;
    }
}
