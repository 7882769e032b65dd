/*
 * Immutable payload for sending a push notification, bound by Jackson from fourteen JSON keys
 * through the constructor. It carries display text and icon, a content link, start and end
 * offsets, a user email and device, a therapeutics string, a post uuid, an attachment link and two
 * app version numbers. No field is checked or defaulted here.
 */
package dtos.request;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TPushSendRequest {


    private final String title;
    private final String subTitle;
    private final String iconURL;
    private final String contentURL;
    /**
     * Offsets are boxed Longs, so an omitted key gives null rather than 0; check for null before
     * doing arithmetic on them.
     */
    private final Long offsetStart;
    private final Long offsetEnd;
    private final String ctaText;
    private final String userEmail;
    private final String device;
    /**
     * Therapeutics arrive as one string here, unlike the list of objects in the post request.
     */
    private final String therapeutics;
    private final String postUuid;
    private final String attachmentURL;
    /**
     * Both version numbers are boxed Integers; null means the key was absent, which is different
     * from a version of 0.
     */
    private final Integer forceUpdateVersion;
    private final Integer warningUpdateVersion;

    /**
     * Each parameter is matched to its JSON key by the annotation, not by position, so key
     * spellings such as iconURL and attachmentURL must match exactly, including case.
     */
    public TPushSendRequest(@JsonProperty("title") String title, @JsonProperty("subTitle") String subTitle, @JsonProperty("iconURL") String iconURL, @JsonProperty("contentURL") String contentURL, @JsonProperty("offsetStart") Long offsetStart, @JsonProperty("offsetEnd") Long offsetEnd, @JsonProperty("ctaText") String ctaText, @JsonProperty("userEmail") String userEmail, @JsonProperty("device") String device, @JsonProperty("therapeutics") String therapeutics, @JsonProperty("postUuid") String postUuid, @JsonProperty("attachmentURL") String attachmentURL, @JsonProperty("forceUpdateVersion") Integer forceUpdateVersion, @JsonProperty("warningUpdateVersion") Integer warningUpdateVersion) {
        this.title = title;
        this.subTitle = subTitle;
        this.iconURL = iconURL;
        this.contentURL = contentURL;
        this.offsetStart = offsetStart;
        this.offsetEnd = offsetEnd;
        this.ctaText = ctaText;
        this.userEmail = userEmail;
        this.device = device;
        this.therapeutics = therapeutics;
        this.postUuid = postUuid;
        this.attachmentURL = attachmentURL;
        this.forceUpdateVersion=forceUpdateVersion;
        this.warningUpdateVersion=warningUpdateVersion;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getContentURL() {
        return contentURL;
    }

    public Long getOffsetStart() {
        return offsetStart;
    }

    public Long getOffsetEnd() {
        return offsetEnd;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getDevice() {
        return device;
    }

    public String getTherapeutics() {
        return therapeutics;
    }

    public String getPostUuid() {
        return postUuid;
    }

    public String getAttachmentURL() {
        return attachmentURL;
    }

    public Integer getForceUpdateVersion() {
        return forceUpdateVersion;
    }

    public Integer getWarningUpdateVersion() {
        return warningUpdateVersion;
    }
}
