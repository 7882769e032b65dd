/*
 * Holds one company page as a plain serializable bean. It has no constructor or setters, so only
 * code that writes fields directly, such as a reflective JSON parser, fills it; until then every
 * getter returns null. The getters return the stored list instances themselves, not copies. Being
 * Serializable lets it travel in Intent extras and Bundles.
 */
package com.vallanex.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Company page of the old info center: banner, message with its therapeutic areas, contact
 * person, downloads and events.
 */
public class Company implements Serializable {

    private String uuid;
    private String bannerUrl;
    private String description;
    private ArrayList<TA> taList;
    private List<Download> downloadList;
    private List<Event> eventList;
    /**
     * Picture of the contact person; the name, designation and description fields below describe
     * the same person.
     */
    private String contactImageURl;
    private String contactName;
    private String contactDesignation;
    private String contactDescription;
    private String location;
    private String website;

    public String getUuid() {
        return uuid;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<TA> getTaList() {
        return taList;
    }

    public List<Download> getDownloadList() {
        return downloadList;
    }

    public List<Event> getEventList() {
        return eventList;
    }

    public String getContactImageURl() {
        return contactImageURl;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactDesignation() {
        return contactDesignation;
    }

    public String getContactDescription() {
        return contactDescription;
    }

    public String getLocation() {
        return location;
    }

    public String getWebsite() {
        return website;
    }
}
