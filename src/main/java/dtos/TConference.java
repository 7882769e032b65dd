/*
 * Holds one conference: start date, end date and status kept as plain strings, a location given as
 * an id-and-name record, and a list of organising organisations. All values come in through the
 * constructor and are only read afterwards, since the class has no setters.
 */
package dtos;

import dtos.user.TOrganisation;

import java.io.Serializable;
import java.util.List;

public class TConference implements Serializable {

    private String startDate;
    private String endDate;
    private TBase location;
    private List<TOrganisation> organizers;
    private String status;

    public TConference(String startDate, String endDate, TBase location, List<TOrganisation> organizers, String status) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.location = location;
        this.organizers = organizers;
        this.status = status;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public TBase getLocation() {
        return location;
    }

    public List<TOrganisation> getOrganizers() {
        return organizers;
    }

    public String getStatus() {
        return status;
    }
}
