/*
 * Immutable postal address: every field is final and set once by the constructor, and there are no
 * setters, so changing an address means building a new one.
 */
package dtos.user;

import java.io.Serializable;

/**
 * Postal address of a user; pincode is boxed, so a missing value stays null.
 */
public class TAddress implements Serializable {

    private final String addressLine;
    private final String city;
    private final String state;
    private final String country;
    /**
     * Being numeric, a pincode cannot keep leading zeros: 012345 is held as 12345.
     */
    private final Integer pincode;

    public TAddress(String addressLine, String city, String state, String country, Integer pincode) {
        this.addressLine = addressLine;
        this.city = city;
        this.state = state;
        this.country = country;
        this.pincode = pincode;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public Integer getPincode() {
        return pincode;
    }
}
