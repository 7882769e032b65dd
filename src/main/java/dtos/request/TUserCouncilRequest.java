package dtos.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.TBaseUrl;
import dtos.user.TUserMedicalCouncil;

/**
 * User Council Request Object
 * This class is to receive input request for write method of Council
 */
public class TUserCouncilRequest extends TUserMedicalCouncil implements  Visitable{

    private final boolean deleted;

    /**
     * Deleted is a primitive, so an absent key binds as false, meaning keep.
     */
    public TUserCouncilRequest(@JsonProperty("uuid") String uuid, @JsonProperty("council") TBaseUrl council, @JsonProperty("number") String number, @JsonProperty("year") String year, @JsonProperty("deleted") boolean deleted) {
        super(uuid, council, number, year);
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Dispatches to the visitor overload for council requests.
     */
    @Override
    public void accept(Visitor visitor, String context) {
        visitor.visit(this,context);
    }
}
