package dtos.request;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * User Contact Request Object
 * This is to add new Contact against a uuid on write request
 */
public class TUserContactRequest implements Visitable {

    private final String uuid;
    private final String contact;
    /**
     * Source and type are boxed so that an omitted value stays null.
     */
    private final Integer source;
    private final Integer type;
    private final String reference;

    /**
     * Add New Contact Request Object
     * @param uuid UUID of Contact
     * @param contact Contact Number
     * @param source Source of Contact
     * @param reference Reference of Contact
     * @param type Type of Contact
     */
    public TUserContactRequest(@JsonProperty("uuid") String uuid, @JsonProperty("contact") String contact, @JsonProperty("source") Integer source, @JsonProperty("reference") String reference, @JsonProperty("type") Integer type){

        this.uuid = uuid;
        this.contact = contact;
        this.source = source;
        this.type = type;
        this.reference = reference;
    }

    public String getContact() {
        return contact;
    }

    public String getUuid() {
        return uuid;
    }

    public Integer getSource() {
        return source;
    }

    public String getReference() {
        return reference;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Dispatches to the visitor overload for contact requests.
     */
    @Override
    public void accept(Visitor visitor, String context) {
        visitor.visit(this,context);
    }
}
