/*
 * Education entry write request bound by Jackson. It holds an institute object and a free-text
 * otherInstitute, a degree and a therapeutic, start and end years, a description and a deleted
 * flag. accept hands the object and a context string to a visitor.
 */
package dtos.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.TBase;
import dtos.user.TInstitute;

/**
 * User Education Request Object
 * This class is to receive input request for http request for write method
 */
public class TUserEducationRequest implements Visitable {

    private final String uuid;
    private final TInstitute institute;
    /**
     * The code here does not link this field to institute, so the client may set either one, both
     * or neither.
     */
    private final String otherInstitute;
    private final TBase degree;
    private final TBase therapeutic;
    /**
     * Years are kept as strings, so nothing here checks their range or their order against each
     * other.
     */
    private final String startDateYear;
    private final String endDateYear;
    private final String description;
    /**
     * Primitive boolean: a JSON body without deleted yields false, so leaving the key out never
     * marks the entry deleted.
     */
    private final boolean deleted;


    public TUserEducationRequest(@JsonProperty("uuid") String uuid, @JsonProperty("institute") TInstitute institute, @JsonProperty("otherInstitute") String otherInstitute, @JsonProperty("degree") TBase degree, @JsonProperty("therapeutic") TBase therapeutic, @JsonProperty("startDateYear") String startDateYear, @JsonProperty("endDateYear") String endDateYear, @JsonProperty("description") String description, @JsonProperty("deleted") boolean deleted) {
        this.uuid = uuid;
        this.institute = institute;
        this.otherInstitute = otherInstitute;
        this.degree = degree;
        this.therapeutic = therapeutic;
        this.startDateYear = startDateYear;
        this.endDateYear = endDateYear;
        this.description = description;
        this.deleted = deleted;
    }

    public String getUuid() {
        return uuid;
    }

    public TInstitute getInstitute() {
        return institute;
    }

    public String getOtherInstitute() {
        return otherInstitute;
    }

    public TBase getDegree() {
        return degree;
    }

    public TBase getTherapeutic() {
        return therapeutic;
    }

    public String getStartDateYear() {
        return startDateYear;
    }

    public String getEndDateYear() {
        return endDateYear;
    }

    public String getDescription() {
        return description;
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public void accept(Visitor visitor, String context) {
        visitor.visit(this, context);
    }
}
