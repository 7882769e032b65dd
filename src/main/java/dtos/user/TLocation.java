/*
 * Mutable profile location that code fills through setters and Gson later writes out field by
 * field, so fields without getters still reach the request body.
 */
package dtos.user;

import java.io.Serializable;

/**
 * One location of a user profile. It is sent back whole with Gson in the "locations" PATCH, so
 * uuid (kept from the server copy) identifies the entry being edited or deleted. Not the same
 * class as dtos.infocenter.TLocation.
 */
public class TLocation implements Serializable {

    /**
     * No setter: an entry built here keeps a null uuid, while one parsed from the server keeps its
     * own.
     */
    private String uuid;
    private String addressLine;
    private String city;
    private String state;
    private String country;
    /**
     * Held as text, so leading zeros survive, unlike the Integer pincode of TAddress.
     */
    private String pincode;
    /**
     * "latitude,longitude", e.g. "12.972,77.595".
     */
    private String latLong;
    private String referrer;
    /**
     * Image of the location (for example a map snapshot).
     */
    private String url;
    /**
     * Primitive, so false until set or parsed.
     */
    private boolean present;

    public TLocation() {

    }

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * state, country, pincode, latLong and referrer can be set but not read through this class;
     * Gson reads the fields themselves.
     */
    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setLatLong(String latLong) {
        this.latLong = latLong;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }
}
