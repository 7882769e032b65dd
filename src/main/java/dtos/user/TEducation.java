/*
 * Profile education entry, filled by the parser and partly editable afterwards: institute, degree,
 * therapeutic area and end year have setters, while start year and description are read-only.
 */
package dtos.user;

import dtos.TBase;

import java.io.Serializable;

/**
 * One education entry of a user profile; the fields match TUserEducationRequest. Years are boxed,
 * so null (or 0) means not given.
 */
public class TEducation implements Serializable {

    private String uuid;
    private TInstitute institute;
    private String otherInstitute;
    private TBase degree;
    private TBase therapeutic;
    private Integer startDateYear;
    private Integer endDateYear;
    private String description;

    public TEducation() {

    }

    public TInstitute getInstitute() {
        return institute;
    }

    public void setInstitute(TInstitute institute) {
        this.institute = institute;
    }

    public TBase getDegree() {
        return degree;
    }

    public void setDegree(TBase degree) {
        this.degree = degree;
    }

    public TBase getTherapeutic() {
        return therapeutic;
    }

    public void setTherapeutic(TBase therapeutic) {
        this.therapeutic = therapeutic;
    }

    /**
     * Returns the boxed year as stored; unboxing a null into an int throws NullPointerException,
     * so test for null before comparing with 0.
     */
    public Integer getStartDateYear() {
        return startDateYear;
    }

    public Integer getEndDateYear() {
        return endDateYear;
    }

    /**
     * Accepts null, which clears the end year.
     */
    public void setEndDateYear(Integer endDateYear) {
        this.endDateYear = endDateYear;
    }

    public String getDescription() {
        return description;
    }
}
