/*
 * Immutable, serializable details of one course run: its start and end dates, certificate and
 * organizer images, institution, and achievement header and body text. Jackson builds it through
 * the annotated constructor by matching each JSON key to the same-named parameter, and the getters
 * return the values unchanged.
 */
package dtos.cme;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TCmeCourseDetail implements Serializable {
    /**
     * Both dates are kept as the raw strings received, with no parsing or format check, so any
     * text passes through.
     */
    private final String startDate;
    private final String endDate;
    private final String certificateImage;
    private final String organizerThumbnail;
    private final String institution;
    private final String achievementHeader;
    private final String achievementBody;

    /**
     * Every field is final, so this constructor is the only place values are set, and a key
     * missing from the JSON leaves its field null.
     */
    public TCmeCourseDetail(@JsonProperty("startDate") String startDate,
                            @JsonProperty("endDate") String endDate,
                            @JsonProperty("certificateImage") String certificateImage,
                            @JsonProperty("organizerThumbnail") String organizerThumbnail,
                            @JsonProperty("institution") String institution,
                            @JsonProperty("achievementHeader") String achievementHeader,
                            @JsonProperty("achievementBody") String achievementBody){
        this.startDate= startDate;
        this.endDate = endDate;
        this.certificateImage = certificateImage;
        this.organizerThumbnail = organizerThumbnail;
        this.institution = institution;
        this.achievementHeader = achievementHeader;
        this.achievementBody = achievementBody;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getCertificateImage() {
        return certificateImage;
    }

    public String getOrganizerThumbnail() {
        return organizerThumbnail;
    }

    public String getInstitution() {
        return institution;
    }

    public String getAchievementHeader() {
        return achievementHeader;
    }

    public String getAchievementBody() {
        return achievementBody;
    }
}
