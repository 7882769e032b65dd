/*
 * Immutable, serializable contact form payload built by Jackson through the annotated constructor,
 * with each of seven JSON keys mapped to the parameter of the same name. Nothing is checked here,
 * so any key missing from the body arrives as null.
 */
package dtos.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TContactUsRequest implements Serializable {

    private final String name;
    private final String email;
    private final String contact;
    private final String message;
    private final String infocenter;
    private final String referer;
    private final String userAgent;

    /**
     * Referer and userAgent are read from the JSON body like the other fields, not from request
     * headers, so they hold whatever the client put there.
     */
    public TContactUsRequest(@JsonProperty("name") String name, @JsonProperty("email") String email, @JsonProperty("contact") String contact, @JsonProperty("message") String message, @JsonProperty("infocenter") String infocenter, @JsonProperty("referer") String referer, @JsonProperty("userAgent") String userAgent) {
        this.name=name;
        this.email=email;
        this.contact=contact;
        this.message=message;
        this.infocenter = infocenter;
        this.referer = referer;
        this.userAgent = userAgent;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getContact() {
        return contact;
    }

    public String getMessage() {
        return message;
    }

    public String getInfocenter() {
        return infocenter;
    }

    public String getReferer() {
        return referer;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
