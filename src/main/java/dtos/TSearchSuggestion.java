/*
 * Holds a suggested search term and where it came from; it has only getters, and the empty
 * constructor leaves both null.
 */
package dtos;

public class TSearchSuggestion {

    String suggestionFrom;
    String suggestionTerm;

    public TSearchSuggestion() {
    }

    public String getSuggestionTerm() {
        return suggestionTerm;
    }

    public String getSuggestionFrom() {
        return suggestionFrom;
    }
}
