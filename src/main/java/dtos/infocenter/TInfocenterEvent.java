/*
 * Serializable event whose title, description, uuid, date, venue and other details are fixed at
 * construction, plus a key that can be set later. Subclasses such as TAdminInfoCenterEvent pass
 * their values through this constructor.
 */
package dtos.infocenter;

import java.io.Serializable;

public class TInfocenterEvent implements Serializable {


    /**
     * This is not part of the constructor, so it stays null until setKey is called.
     */
    private String key;

    private final String title;

    private final String description;

    private final String uuid;

    /**
     * Stored as the given string, with no date parsing or check.
     */
    private final String date;

    private final String venue;

    private final String otherDetails;

    public TInfocenterEvent(String title, String description, String uuid, String date, String venue, String otherDetails) {
        this.title = title;
        this.description = description;
        this.uuid = uuid;
        this.date = date;
        this.venue = venue;
        this.otherDetails = otherDetails;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }


    public String getDescription() {
        return description;
    }


    public String getUuid() {
        return uuid;
    }


    public String getDate() {
        return date;
    }


    public String getVenue() {
        return venue;
    }


    public String getOtherDetails() {
        return otherDetails;
    }
}
