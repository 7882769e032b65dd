package dtos.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.TBase;
import dtos.user.TCity;
import dtos.user.TOrganisation;

/**
 * Employment write payload holding both legacy fields (hospital, city, position) and structured
 * ones (organisation, employmentCity, designation), each paired with a free-text "other" value.
 */
public class TUserEmploymentRequest implements Visitable {

    private final String uuid;
    private final String hospital;
    private final TCity city;
    private final String position;
    /**
     * Start and end parts are separate Strings, unchecked for format, range or order.
     */
    private final String startDateYear;
    private final String startDateMonth;
    private final String endDateYear;
    private final String endDateMonth;
    private final String description;
    /**
     * Primitive flag, so a missing key is read as false.
     */
    private final boolean deleted;

    private final String otherOrganisation;
    private final String otherCity;
    private final String otherPosition;

    private final TCity employmentCity;
    private final TBase designation;
    private final TOrganisation organisation;
    /**
     * Also primitive and false when absent; nothing here clears the end dates when current is true
     * or checks start against end.
     */
    private final boolean current;

    /**
     * Employment Request Object for getting the input request for the employment write request
     * @param uuid UUID of Employment Request
     * @param hospital Hospital
     * @param city City
     * @param position Position
     * @param startDateYear Start Year of Employment
     * @param startDateMonth Start Month of Employment
     * @param endDateYear End Year of Employment
     * @param endDateMonth End Month of Employment
     * @param description Employment Description
     * @param deleted Whether the employment is deleted or not
     * @param otherOrganisation Name of Other Organisation
     * @param otherCity Name of Other City
     * @param otherPosition Name of Other Position
     * @param employmentCity Employment City
     * @param designation Employment Designation
     * @param organisation Organisation
     * @param current If the employment is current or not
     */
    public TUserEmploymentRequest(@JsonProperty("uuid") String uuid, @JsonProperty("hospital") String hospital, @JsonProperty("city") TCity city, @JsonProperty("position") String position, @JsonProperty("startDateYear") String startDateYear, @JsonProperty("startDateMonth") String startDateMonth, @JsonProperty("endDateYear") String endDateYear, @JsonProperty("endDateMonth") String endDateMonth, @JsonProperty("description") String description, @JsonProperty("deleted") boolean deleted, @JsonProperty("otherOrganisation") String otherOrganisation, @JsonProperty("otherCity") String otherCity, @JsonProperty("otherPosition") String otherPosition, @JsonProperty("employmentCity") TCity employmentCity, @JsonProperty("designation") TBase designation, @JsonProperty("organisation") TOrganisation organisation, @JsonProperty("current") boolean current) {
        this.uuid = uuid;
        this.hospital = hospital;
        this.city = city;
        this.position = position;
        this.startDateYear = startDateYear;
        this.startDateMonth = startDateMonth;
        this.endDateYear = endDateYear;
        this.endDateMonth = endDateMonth;
        this.description = description;
        this.deleted = deleted;

        this.otherOrganisation=otherOrganisation;
        this.otherCity=otherCity;
        this.otherPosition= otherPosition;
        this.employmentCity = employmentCity;
        this.designation = designation;
        this.organisation = organisation;
        this.current = current;
    }


    public String getUuid() {
        return uuid;
    }

    public String getHospital() {
        return hospital;
    }

    public TCity getCity() {
        return city;
    }

    public String getPosition() {
        return position;
    }

    public String getStartDateYear() {
        return startDateYear;
    }

    public String getStartDateMonth() {
        return startDateMonth;
    }

    public String getEndDateYear() {
        return endDateYear;
    }

    public String getEndDateMonth() {
        return endDateMonth;
    }

    public String getDescription() {
        return description;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getOtherOrganisation() {
        return otherOrganisation;
    }

    public String getOtherCity() {
        return otherCity;
    }

    public String getOtherPosition() {
        return otherPosition;
    }

    public TCity getEmploymentCity() {
        return employmentCity;
    }

    public TBase getDesignation() {
        return designation;
    }

    public TOrganisation getOrganisation() {
        return organisation;
    }

    public boolean isCurrent() {
        return current;
    }

    /**
     * Dispatches to the visitor overload for employment requests.
     */
    @Override
    public void accept(Visitor visitor, String context) {
        visitor.visit(this,context);
    }
}
