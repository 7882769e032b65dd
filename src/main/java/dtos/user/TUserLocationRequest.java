/*
 * Location payload carried by a request. It extends TUserLocation with state, country, pincode,
 * coordinates, referrer, url and a deleted flag, all bound from JSON through the annotated
 * constructor. ip is not a constructor argument and is the only mutable field, so it stays null
 * until setIp is called. As a Visitable, the object hands itself and a uuid to a Visitor.
 */
package dtos.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.request.Visitable;
import dtos.request.Visitor;

public class TUserLocationRequest extends TUserLocation implements Visitable {
    private String ip;

    private final String latLong;
    private final String referrer;
    private final String url;
    private final String country;
    /**
     * pincode is a boxed Integer, so an absent JSON key leaves it null instead of zero.
     */
    private final Integer pincode;
    private final String state;
    private final Boolean deleted;

    /**
     * The argument order differs from the field order, and callers must follow this list: the
     * first four arguments go to the parent, and state, country and pincode come before latLong.
     */
    public TUserLocationRequest(
            @JsonProperty("addressLine") String addressLine,
            @JsonProperty("city") String city,
            @JsonProperty("uuid") String uuid,
            @JsonProperty("present") Boolean present,
            @JsonProperty("state") String state,
            @JsonProperty("country") String country,
            @JsonProperty("pincode") Integer pincode,
            @JsonProperty("latLong") String latLong,
            @JsonProperty("referrer") String referrer,
            @JsonProperty("url") String url,
            @JsonProperty("deleted") Boolean deleted) {
        // super must run first, and it fills the four inherited location fields before this class
        // sets its own.
        super(addressLine, city, uuid, present);
        this.latLong = latLong;
        this.referrer = referrer;
        this.url = url;
        this.country = country;
        this.pincode = pincode;
        this.state = state;
        this.deleted = deleted;
    }

    public String getLatLong() {
        return latLong;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getUrl() {
        return url;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCountry() {
        return country;
    }

    public Integer getPincode() {
        return pincode;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public String getState() {
        return state;
    }

    @Override
    public void accept(Visitor visitor, String uuid) {
        // Double dispatch: here the static type of this is TUserLocationRequest, so the visitor's
        // overload for this class is chosen, and uuid is passed through unchanged.
        visitor.visit(this, uuid);
    }
}
