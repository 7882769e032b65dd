/*
 * One answer choice of a poll, read from JSON through its annotated constructor. Identity and
 * content fields are final, while comment, percentage and selected can change after reading. This
 * lets the caller attach a free-text comment, update the percentage and mark what the user picked.
 */
package dtos.poll;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TPollOption implements Serializable {
    /**
     * Not in the constructor, so it starts null until setComment stores one.
     */
    private String              comment;
    private final String        uuid;
    private final String        description;
    /**
     * Boxed and may be null when the JSON omits it; setPercentage can overwrite it later.
     */
    private Integer             percentage;
    /**
     * Boxed and returned as is by getCorrect, so it can be null when the JSON omits it.
     */
    private final Boolean       correct;
    /**
     * The field, getter and JSON key all use the spelling "explaination"; renaming one without the
     * others breaks reading this value.
     */
    private final String        explaination;
    private final String        embed;
    private final Boolean       deleted;
    private final Boolean       explainable;
    private final String        nextQ;
    /**
     * Mutable through setSelected after construction.
     */
    private boolean             selected;

    /**
     * selected is stored as a primitive, so a null or absent "selected" is read as false.
     */
    public TPollOption( final @JsonProperty( "uuid" ) String uuid,
                        final @JsonProperty( "description" ) String description,
                        final @JsonProperty( "percentage" ) Integer percentage,
                        final @JsonProperty( "correct" ) Boolean correct,
                        final @JsonProperty( "explaination" ) String explaination,
                        final @JsonProperty( "embed" ) String embed,
                        final @JsonProperty( "deleted" ) Boolean deleted,
                        final @JsonProperty( "explainable" ) Boolean explainable,
                        final @JsonProperty( "nextQ" ) String nextQ,
                        final @JsonProperty( "selected" ) Boolean selected ) {
        this.uuid = uuid;
        this.description = description;
        this.percentage = percentage;
        this.correct = correct;
        this.explaination = explaination;
        this.embed = embed;
        this.deleted = deleted;
        this.explainable = explainable;
        this.nextQ = nextQ;
        this.selected = Boolean.TRUE.equals( selected );
    }

    public String getUuid() {
        return uuid;
    }

    public String getDescription() {
        return description;
    }

    public Integer getPercentage() {
        return percentage;
    }

    public Boolean getCorrect() {
        return correct;
    }

    public String getExplaination() {
        return explaination;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setPercentage(final Integer percentage) {
        this.percentage = percentage;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public String getEmbed() {
        return embed;
    }

    public Boolean getExplainable() {
        return explainable;
    }

    public String getNextQ() {
        return nextQ;
    }
}
