/*
 * Carries an id and a name, with the name passed up to the TName constructor, plus a mobile banner
 * value that only its setter fills.
 */
package dtos;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TBase extends TName implements Serializable {

    private String mobileBanner;
    private String uuid;

    public TBase() {

    }

    public TBase(@JsonProperty("uuid") String uuid, @JsonProperty("name") String name) {
        super(name);
        this.uuid = uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMobileBanner() {
        return mobileBanner;
    }

    public void setMobileBanner(String mobileBanner) {
        this.mobileBanner = mobileBanner;
    }
}
