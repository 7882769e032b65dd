/*
 * Carries an institute as the uuid and name held by TBase, plus an abbreviation, a city given as a
 * TName and a thumbnail URL. Jackson builds it through the annotated constructor, binding each
 * JSON property to the argument of the same name. The no-arg constructor and the setters let other
 * code fill it piece by piece.
 */
package dtos.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.TBase;
import dtos.TName;

import java.io.Serializable;

public class TInstitute extends TBase implements Serializable {
    private String abbreviation;
    private TName city;
    private String thumbnailUrl;

    public TInstitute(@JsonProperty("uuid") String uuid, @JsonProperty("name") String name,
                      @JsonProperty("abbreviation") String abbreviation, @JsonProperty("city") TName city,
                      @JsonProperty("thumbnailUrl") String thumbnailUrl) {
        // Hands uuid and name to TBase, which keeps those two values.
        super(uuid, name);
        this.abbreviation = abbreviation;
        this.city = city;
        this.thumbnailUrl = thumbnailUrl;
    }

    public TInstitute() {

    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public void setCity(TName city) {
        this.city = city;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public TName getCity() {
        return city;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
