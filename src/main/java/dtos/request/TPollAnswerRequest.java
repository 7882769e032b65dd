/*
 * Wraps the answers array of a poll submission; Jackson turns each element into an answer object,
 * and a missing key leaves the list null.
 */
package dtos.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TPollAnswerRequest {

    private final List<TPollAnswer> answers;

    public TPollAnswerRequest(@JsonProperty("answers") List<TPollAnswer> answers) {

        this.answers = answers;
    }

    public List<TPollAnswer> getAnswers() {
        return answers;
    }
}
