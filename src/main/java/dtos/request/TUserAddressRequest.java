/*
 * Address write request that extends the address type with coordinates, referrer and url read from
 * JSON, plus an ip that is set after parsing. The five address keys go straight to the parent
 * constructor, and accept hands this object with a context string to a visitor.
 */
package dtos.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.user.TAddress;

/**
 * Address Request Object
 */
public class TUserAddressRequest extends TAddress implements Visitable {

    private final String latLong;
    private final String referrer;
    private final String url;
    /**
     * Not final and not bound from JSON, so it stays null until setIp is called.
     */
    private String ip;


    public TUserAddressRequest(@JsonProperty("addressLine")String addressLine, @JsonProperty("city")String city, @JsonProperty("state") String state, @JsonProperty("country") String country, @JsonProperty("pincode") Integer pincode, @JsonProperty("latLong") String latLong, @JsonProperty("referrer") String referrer, @JsonProperty("url") String url) {
        super(addressLine, city, state, country, pincode);
        this.latLong = latLong;
        this.referrer = referrer;
        this.url = url;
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

    @Override
    public void accept(Visitor visitor, String context) {
        visitor.visit(this,context);
    }
}
