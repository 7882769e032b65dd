/*
 * Read-only bean for the profile item a profile-update post refers to. All five fields come
 * straight from the parsed object. A key missing from the JSON leaves its field null.
 */
package com.vallanex.models;

import java.io.Serializable;

/**
 * The profile item a "user profile update" post is about, filled by Gson from the post's
 * profileDetails object. type is one of "institute", "organisation", "award" or "membership";
 * uuid is the institute or organisation, otherValue the degree or position.
 */
public class ProfileDetails implements Serializable {

    private String uuid;
    private String type;
    private String name;
    private String otherValue;
    /**
     * Image URL for the item, as sent by the server.
     */
    private String thumbnailUrl;

    public String getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getOtherValue() {
        return otherValue;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
