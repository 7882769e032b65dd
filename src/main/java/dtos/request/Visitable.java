/*
 * Lets code that holds only a Visitable reach the Visitor overload for the concrete request type,
 * with no instanceof checks.
 */
package dtos.request;

/**
 * A profile-section request that hands itself to the matching Visitor overload; context is passed
 * through unchanged (for example the uuid of the item being edited).
 */
public interface Visitable {

    void accept(Visitor visitor, String context);
}
