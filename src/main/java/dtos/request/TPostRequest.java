/*
 * Immutable payload for writing a post, filled by Jackson through the annotated constructor. It
 * carries the post text, two therapeutic lists, an embedded link, hit flags, draft and status
 * markers and an infocenter uuid. Keys the class does not know are ignored instead of failing the
 * parse. The profile post request extends it and passes the same twelve values to this
 * constructor.
 */
package dtos.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.TBase;

import java.util.List;

/**
 * Request Object for handling post write request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TPostRequest {


    //Base Data
    private final String title;
    private final String bodyText;
    private final List<TBase> therapeutics;
    /**
     * Bound from the JSON key embedURL, not embed, so clients must send embedURL for this to be
     * set.
     */
    private final String embed;
    private final String source;
    /**
     * Boxed, so an absent type key stays null instead of becoming 0; unboxing it needs a null
     * check first.
     */
    private final Integer type;
    /**
     * Both flags are boxed Booleans: a missing key gives null, and unboxing that null in a
     * condition throws NullPointerException.
     */
    private final Boolean superhit;
    private final Boolean hit;
    /**
     * Separate list from therapeutics, bound from its own hitTherapeutics key; the two lists are
     * never merged or compared here.
     */
    private final List<TBase> hitTherapeutics;
    private final String draftUuid;
    private final String status;
    private final String infocenterUrlUuid;

    /**
     * Constructor for Post request with below parameters
     * @param title Post Title
     * @param bodyText Post Body Text
     * @param therapeutics Post Therapeutics
     * @param embed Post Video Url
     * @param source Source of Post
     * @param type Type of Post
     */
    public TPostRequest(@JsonProperty("title") String title, @JsonProperty("bodyText") String bodyText, @JsonProperty("therapeutics") List<TBase> therapeutics, @JsonProperty("embedURL") String embed, @JsonProperty("source") String source, @JsonProperty("type") Integer type, @JsonProperty("hit") Boolean hit, @JsonProperty("superhit") Boolean superhit, @JsonProperty("hitTherapeutics") List<TBase> hitTherapeutics, @JsonProperty("draftUuid") String draftUuid, @JsonProperty("status") String status, @JsonProperty("infocenterUrlUuid") String infocenterUrlUuid) {

        this.title = title;
        this.bodyText=bodyText;
        this.therapeutics= therapeutics;
        this.embed = embed;
        this.source = source;
        this.type = type;
        this.superhit = superhit;
        this.hit = hit;
        this.hitTherapeutics = hitTherapeutics;
        this.draftUuid = draftUuid;
        this.status = status;
        this.infocenterUrlUuid=infocenterUrlUuid;

    }

    public String getTitle() {
        return title;
    }

    public String getBodyText() {
        return bodyText;
    }

    public List<TBase> getTherapeutics() {
        return therapeutics;
    }

    public String getEmbed() {
        return embed;
    }

    public String getSource() {
        return source;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Returns the stored wrapper, so this is null rather than false when the JSON omitted hit.
     */
    public Boolean isHit() {
        return hit;
    }

    public Boolean isSuperhit() {
        return superhit;
    }

    public List<TBase> getHitTherapeutics() {
        return hitTherapeutics;
    }

    public String getDraftUuid() {
        return draftUuid;
    }

    public String getStatus() {
        return status;
    }

    public String getInfocenterUrlUuid() {
        return infocenterUrlUuid;
    }
}
