/*
 * Holds one poll question read from JSON through the Jackson-annotated constructor: its text,
 * options, display and answer-mode flags, and the points for a right or wrong answer. Content
 * fields such as uuid, title and canSkip are fixed once built. The answered flag, answer, the show
 * flags, options, explainable and the type fields have setters, so the caller can record the
 * user's response and adjust the view. Each JSON key must match the name in its @JsonProperty; for
 * example "isMultipleAnswers" fills isMultipleAnswers.
 */
package dtos.poll;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class TPoll implements Serializable {

    private final String              uuid;
    private final String              title;
    private final String              description;
    private final String              explanation;
    private final String              embed;
    /**
     * Not final: setOptions can swap the whole list, and the list is stored as given, not copied.
     */
    private List<TPollOption>         options;
    private final Boolean             deleted;
    private boolean                   explainable;
    /**
     * Points for a correct answer; a float, so fractional values such as 0.5 survive unchanged.
     */
    private float                    correctAnswerPoints;
    private float                   incorrectAnswerPoints;

    private boolean       answered;
    private boolean       showResults;
    private boolean       showAnswers;
    private boolean       isMultipleAnswers;
    /**
     * canSkip and reanswerable are final and have no setters, so they keep the value read from
     * JSON.
     */
    private final boolean       canSkip;
    private final boolean       reanswerable;
    /**
     * Starts null after construction and only holds something once setAnswer is called.
     */
    private String              answer;
    private int                 pollType;
    private int                 rankType;

    /**
     * explainable, pollType and rankType arrive boxed but are stored in primitive fields, so the
     * JSON must supply them: a null there is unboxed and throws NullPointerException.
     */
    public TPoll(final @JsonProperty( "uuid" ) String uuid,
                 final @JsonProperty( "title" ) String title,
                 final @JsonProperty( "description" ) String description,
                 final @JsonProperty( "explanation" ) String explanation,
                 final @JsonProperty( "embed" ) String embed,
                 final @JsonProperty( "options" ) List<TPollOption>   options,
                 final @JsonProperty ( "deleted") Boolean deleted,
                 final @JsonProperty( "showResults" ) boolean showResults,
                 final @JsonProperty( "showAnswers" ) boolean showAnswers,
                 final @JsonProperty( "isMultipleAnswers" ) boolean isMultipleAnswers,
                 final @JsonProperty( "canSkip" ) boolean canSkip,
                 final @JsonProperty( "reanswerable" ) boolean reanswerable,
                 final @JsonProperty( "explainable" ) Boolean explainable,
                 final @JsonProperty( "pollType" ) Integer pollType,
                 final @JsonProperty( "rankType" ) Integer rankType,
                 final @JsonProperty("correctAnswerPoints") float correctAnswerPoints,
                 final @JsonProperty("incorrectAnswerPoints") float  incorrectAnswerPoints) {
        this.uuid = uuid;
        this.title = title;
        this.description = description;
        this.explanation = explanation;
        this.embed = embed;
        this.options = options;
        this.deleted = deleted;
        this.explainable = explainable;
        this.correctAnswerPoints = correctAnswerPoints;
        this.incorrectAnswerPoints = incorrectAnswerPoints;
        // Never taken from JSON: every new poll starts unanswered, whatever the payload holds.
        answered = false;
        this.showResults = showResults;
        this.showAnswers = showAnswers;
        this.isMultipleAnswers = isMultipleAnswers;
        this.canSkip = canSkip;
        this.reanswerable = reanswerable;
        this.answer = null;
        this.pollType = pollType;
        this.rankType = rankType;
    }

    public boolean isExplainable() {
        return explainable;
    }

    public void setExplainable(boolean explainable) {
        this.explainable = explainable;
    }

    public void setPollType(int pollType) {
        this.pollType = pollType;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<TPollOption> getOptions() {
        return options;
    }

    public void setOptions(List<TPollOption> options) {
        this.options = options;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isShowResults() {
        return showResults;
    }

    public void setShowResults(boolean showResults) {
        this.showResults = showResults;
    }

    public boolean isShowAnswers() {
        return showAnswers;
    }

    public void setShowAnswers(boolean showAnswers) {
        this.showAnswers = showAnswers;
    }

    /**
     * Returns the same field as isMultipleAnswers(); both getters read that one field.
     */
    public boolean isIsMultipleAnswers() {
        return isMultipleAnswers;
    }

    public boolean isMultipleAnswers() {
        return isMultipleAnswers;
    }

    public void setMultipleAnswers(boolean isMultipleAnswers) {
        this.isMultipleAnswers = isMultipleAnswers;
    }

    public boolean isCanSkip() {
        return canSkip;
    }

    public boolean isReanswerable() {
        return reanswerable;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getEmbed() {
        return embed;
    }

    /**
     * Boxes the primitive field, so unlike getDeleted this never returns null.
     */
    public Boolean getExplainable() {
        return explainable;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Boxes the int field, so the result is never null.
     */
    public Integer getPollType() {
        return pollType;
    }

    /**
     * Unboxes its argument into the int field, so passing null throws NullPointerException; the
     * int overload above sets the same field.
     */
    public void setPollType(Integer pollType) {
        this.pollType = pollType;
    }

    public Integer getRankType() {
        return rankType;
    }

    /**
     * Same unboxing as setPollType(Integer): a null argument throws.
     */
    public void setRankType(Integer rankType) {
        this.rankType = rankType;
    }

    /**
     * Returns the stored value with its fraction, for example 2.5f gives 2.5.
     */
    public float getIncorrectAnswerPoints() {
        return incorrectAnswerPoints;
    }

    public float getCorrectAnswerPoints() {
        return correctAnswerPoints;
    }
}
