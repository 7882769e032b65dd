/*
 * Immutable, serializable result that pairs a contactsMatched flag with a list of users; both are
 * fixed at construction, and the list reference is kept as passed.
 */
package dtos.user;

import java.io.Serializable;
import java.util.List;

public class TUsersFromContact implements Serializable {
    private final boolean contactsMatched;
    private final List<TUser> users;

    public TUsersFromContact(boolean contactsMatched, List<TUser> users) {
        this.contactsMatched = contactsMatched;
        this.users = users;
    }

    public boolean isContactsMatched() {
        return contactsMatched;
    }

    public List<TUser> getUsers() {
        return users;
    }

}
