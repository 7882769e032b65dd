/*
 * Serializable holder for four audience figures of a post. The fields are read-only after parsing
 * and stay null for any key the reply lacks.
 */
package com.vallanex.models;

import java.io.Serializable;

/**
 * Audience summary of a post, parsed with Gson from GET /posts/:uuid/insights. Values are kept as
 * the server sends them (Gson also reads numbers into these strings), for use with %s formats.
 */
public class Insights implements Serializable {

    private String city;
    private String therapeutic;
    /**
     * Both following and followers are kept as text, exactly as received.
     */
    private String following;
    private String followers;

    public String getCity() {
        return city;
    }

    public String getTherapeutic() {
        return therapeutic;
    }

    public String getFollowing() {
        return following;
    }

    public String getFollowers() {
        return followers;
    }
}
