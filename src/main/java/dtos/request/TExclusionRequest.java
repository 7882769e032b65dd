/*
 * Immutable request carrying an email and a numeric type bound from JSON; type is a boxed Integer,
 * so an absent key gives null rather than 0.
 */
package dtos.request;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TExclusionRequest {
    private final String email;
    private final Integer type;

    public TExclusionRequest(@JsonProperty("email") String email, @JsonProperty("type") Integer type) {
        this.email = email;
        this.type = type;
    }

    public String getEmail() {
        return email;
    }


    public Integer getType() {
        return type;
    }
}
