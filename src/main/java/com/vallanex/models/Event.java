/*
 * Serializable bean for one event, with title, venue, date, description and link. It has no
 * setters, so the fields are only filled by direct field writes.
 */
package com.vallanex.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Event of a company (old info center); url is the event page.
 */
public class Event implements Serializable {

    private String title;
    private String venue;
    /**
     * Kept as a java.util.Date, so formatting for display is left to the caller.
     */
    private Date date;
    private String description;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getVenue() {
        return venue;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
