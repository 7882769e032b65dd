/*
 * Serializable record of a medical council registration: a uuid, the council as a TBaseUrl, a
 * registration number and a year. The four-argument constructor sets all of them together, and
 * each can later be replaced through its setter; there is no no-argument constructor.
 */
package dtos.user;

import dtos.TBaseUrl;

import java.io.Serializable;

public class TUserMedicalCouncil implements Serializable {
    private String uuid;
    /**
     * The TBaseUrl reference is stored without a copy, so changes made to that object show here.
     */
    private TBaseUrl council;
    private String number;
    /**
     * year is kept as a String, so no numeric form or range is checked.
     */
    private String year;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setCouncil(TBaseUrl council) {
        this.council = council;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public TUserMedicalCouncil(String uuid, TBaseUrl council, String number, String year) {
        this.uuid = uuid;
        this.council = council;
        this.number = number;
        this.year = year;
    }

    public String getUuid() {
        return uuid;
    }

    public TBaseUrl getCouncil() {
        return council;
    }

    public String getNumber() {
        return number;
    }

    public String getYear() {
        return year;
    }

}
