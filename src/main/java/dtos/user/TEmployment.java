/*
 * Holds one employment entry as a mutable bean: a free-text hospital, position and description, a
 * start and an end each given as a numeric year plus a month string, a current flag, and linked
 * TCity, TOrganisation and TBase values beside parallel free-text "other" strings. It can be built
 * in one call through the full constructor, or built empty and then filled field by field through
 * the setters. The two year getters never return null, because an unset year reads as 0. The month
 * getters return whatever was stored, null included.
 */
package dtos.user;

import dtos.TBase;

import java.io.Serializable;

public class TEmployment implements Serializable {
    private String hospital;
    private TCity city;
    private String position;
    /**
     * Nullable here, but getStartDateYear turns null into 0, so callers cannot tell an unset year
     * from a stored 0.
     */
    private Integer startDateYear;
    /**
     * The month is kept as a string with no parsing or range check, and nothing ties it to the
     * year.
     */
    private String startDateMonth;
    private Integer endDateYear;
    private String endDateMonth;
    private String description;
    private String uuid;
    /**
     * These free-text values sit beside the organisation, city and designation objects, and
     * nothing in this class keeps a text value and its object counterpart in step.
     */
    private String otherOrganisation;
    private String otherCity;
    private String otherPosition;
    private TCity employmentCity;
    private TOrganisation organisation;
    private TBase designation;
    /**
     * Primitive, so it is false after the no-arg constructor, and it is stored independently of
     * endDateYear.
     */
    private boolean current;


    /**
     * Near the end the argument order differs from the field order: designation (a TBase) comes
     * before organisation. Because TOrganisation extends TBase, an organisation passed in the
     * designation slot still compiles.
     */
    public TEmployment(String hospital, TCity city, String position, Integer startDateYear, String startDateMonth, Integer endDateYear, String endDateMonth, String description,
                       String uuid, String otherOrganisation, String otherCity, String otherPosition, TCity employmentCity, TBase designation, TOrganisation organisation, boolean current) {
        this.hospital = hospital;
        this.city = city;
        this.position = position;
        this.startDateYear = startDateYear;
        this.startDateMonth = startDateMonth;
        this.endDateYear = endDateYear;
        this.endDateMonth = endDateMonth;
        this.description = description;
        this.uuid = uuid;
        this.otherOrganisation = otherOrganisation;
        this.otherCity = otherCity;
        this.otherPosition = otherPosition;
        this.employmentCity = employmentCity;
        this.organisation = organisation;
        this.designation = designation;
        this.current = current;
    }

    /**
     * Leaves every object field null and current false until the setters fill them.
     */
    public TEmployment() {
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public void setCity(TCity city) {
        this.city = city;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setStartDateYear(Integer startDateYear) {
        this.startDateYear = startDateYear;
    }

    public void setStartDateMonth(String startDateMonth) {
        this.startDateMonth = startDateMonth;
    }

    public void setEndDateYear(Integer endDateYear) {
        this.endDateYear = endDateYear;
    }

    public void setEndDateMonth(String endDateMonth) {
        this.endDateMonth = endDateMonth;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setOtherOrganisation(String otherOrganisation) {
        this.otherOrganisation = otherOrganisation;
    }

    public void setOtherCity(String otherCity) {
        this.otherCity = otherCity;
    }

    public void setOtherPosition(String otherPosition) {
        this.otherPosition = otherPosition;
    }

    public void setEmploymentCity(TCity employmentCity) {
        this.employmentCity = employmentCity;
    }

    public void setDesignation(TBase designation) {
        this.designation = designation;
    }

    public void setOrganisation(TOrganisation organisation) {
        this.organisation = organisation;
    }

    public void setCurrent(boolean current) {
        this.current = current;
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

    public Integer getStartDateYear() {
        // Substitutes 0 for null, so a start year that was never set reads as 0 rather than null.
        return startDateYear == null ? 0 : startDateYear;
    }

    public String getStartDateMonth() {
        return startDateMonth;
    }

    public Integer getEndDateYear() {
        // Follows the same null-to-0 rule, so an entry with no end year stored reports 0 here;
        // current is a separate flag read through isCurrent.
        return endDateYear == null ? 0 : endDateYear;
    }

    public String getEndDateMonth() {
        return endDateMonth;
    }

    public String getDescription() {
        return description;
    }

    public String getUuid() {
        return uuid;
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
}
