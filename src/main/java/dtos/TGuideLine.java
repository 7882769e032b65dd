/*
 * Describes one guideline entry as seven text values: headline, source, title, link, id, date and
 * country. Each field is final and set once by the constructor, so an instance never changes after
 * it is built, and the getters return the stored strings.
 */
package dtos;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TGuideLine implements Serializable {

    private final String headline;
    private final String source;
    private final String title;
    private final String url;
    private final String uuid;
    private final String date;
    private final String country;

    /**
     * Each argument is bound to the JSON key of the same name, so an object carrying these seven
     * keys maps onto one instance; the date stays a raw string and is not parsed.
     */
    public TGuideLine(@JsonProperty("headline") String headline, @JsonProperty("source") String source, @JsonProperty("title") String title, @JsonProperty("url") String url, @JsonProperty("uuid") String uuid, @JsonProperty("date") String date, @JsonProperty("country") String country) {
        this.headline = headline;
        this.source = source;
        this.title = title;
        this.url = url;
        this.uuid = uuid;
        this.date = date;
        this.country = country;
    }

    public String getHeadline() {
        return headline;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    public String getDate() {
        return date;
    }

    public String getCountry() {
        return country;
    }
}
