/*
 * Immutable, serializable location made of an address line, a city, a uuid and a present flag.
 */
package dtos.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TUserLocation implements Serializable {
    private final String addressLine;
    private final String city;
    private final String uuid;
    private final Boolean present;

    public TUserLocation(
            @JsonProperty("addressLine") String addressLine,
            @JsonProperty("city") String city,
            @JsonProperty("uuid") String uuid,
            @JsonProperty("present") Boolean present) {
        this.addressLine = addressLine;
        this.city = city;
        this.uuid = uuid;
        this.present = present;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public String getCity() {
        return city;
    }

    public String getUuid() {
        return uuid;
    }

    public Boolean getPresent() {
        return present;
    }
}
