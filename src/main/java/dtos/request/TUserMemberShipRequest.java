/*
 * Membership write request that adds an association name, a position, start and end month and year
 * strings, and an ongoing flag to the base summary and uuid. Jackson fills it through the
 * annotated constructor, and accept passes it with a context string to a visitor.
 */
package dtos.request;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Membership Request Object
 * Entry point for receiving input in the HTTP request for membership
 */
public class TUserMemberShipRequest extends TUserAbstractRequest implements Visitable {


    private final String medicalAssociation;
    private final String position;
    private final String endDateYear;
    private final String endDateMonth;


    private final String startDateMonth;
    private final String startDateYear;
    /**
     * Boxed Boolean, so an absent membershipGoingOn key gives null, not false; unboxing it in a
     * condition throws NullPointerException.
     */
    private final Boolean membershipGoingOn;



    /**
     * Protected, so only subclasses and classes in this package can call it directly. The start
     * year comes before the start month in this signature, so positional callers must follow this
     * order.
     */
    protected TUserMemberShipRequest(@JsonProperty("summary") String summary,@JsonProperty("uuid") String uuid, @JsonProperty("medicalAssociation") String medicalAssociation, @JsonProperty("position") String position,@JsonProperty("startDateYear") String startDateYear, @JsonProperty("startDateMonth") String startDateMonth, @JsonProperty("endDateYear") String endDateYear, @JsonProperty("endDateMonth") String endDateMonth, @JsonProperty("membershipGoingOn") Boolean membershipGoingOn) {
        super(summary,uuid);
        this.medicalAssociation = medicalAssociation;
        this.position = position;
        this.endDateYear = endDateYear;
        this.endDateMonth = endDateMonth;

        this.startDateMonth=startDateMonth;
        this.startDateYear=startDateYear;
        this.membershipGoingOn = membershipGoingOn;
    }

    @Override
    public void accept(Visitor visitor, String context) {
        visitor.visit(this,context);
    }

    public String getMedicalAssociation() {
        return medicalAssociation;
    }

    public String getPosition() {
        return position;
    }

    /**
     * Returns the stored wrapper, which is null when the key was absent.
     */
    public Boolean getMembershipGoingOn() {
        return membershipGoingOn;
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




}
