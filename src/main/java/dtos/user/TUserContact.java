/*
 * Immutable, serializable holder of one contact entry: the constructor fixes the contact value,
 * its uuid and its type, and the getters only read them back.
 */
package dtos.user;

import java.io.Serializable;

public class TUserContact implements Serializable {
    private final String contact;
    private final String uuid;
    private final String type;

    public TUserContact(String contact, String uuid, String type) {
        this.contact = contact;
        this.uuid = uuid;
        this.type = type;
    }

    public String getContact() {
        return contact;
    }

    public String getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }
}
