/*
 * Association record that Jackson builds through the annotated constructor. Each @JsonProperty
 * ties a JSON key to a parameter. uuid and name go to the TBase superclass, and the remaining
 * values are kept in final fields exposed by getters, so the record cannot change after
 * construction.
 */
package com.vallanex.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.TBase;
import dtos.user.TCity;
import dtos.user.TInstitute;
import dtos.user.TOrganisation;

import java.io.Serializable;
import java.util.List;

public class TAssociation extends TBase implements Serializable {

    private final String description;
    private final String websiteUrl;
    private final String contactPhone;
    private final String contactAddress;
    private final TCity city;
    private final String managementType;

    /**
     * Both lists are kept exactly as passed, with no copy made here. A key absent from the JSON
     * leaves them null rather than empty.
     */
    private final List<TInstitute> institutes;
    private final List<TOrganisation> organisations;

    public TAssociation(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("name") String name,
            @JsonProperty("description") String description,
            @JsonProperty("websiteUrl") String websiteUrl,
            @JsonProperty("contactPhone") String contactPhone,
            @JsonProperty("contactAddress") String contactAddress,
            @JsonProperty("city") TCity city,
            @JsonProperty("managementType") String managementType,
            @JsonProperty("institutes") List<TInstitute> institutes,
            @JsonProperty("organisations") List<TOrganisation> organisations) {
        // uuid and name are handed to TBase and are reached through its members rather than fields
        // here.
        super(uuid, name);
        this.description = description;
        this.websiteUrl = websiteUrl;
        this.contactPhone = contactPhone;
        this.contactAddress = contactAddress;
        this.city = city;
        this.managementType = managementType;
        this.institutes = institutes;
        this.organisations = organisations;
    }

    public String getDescription() {
        return description;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public TCity getCity() {
        return city;
    }

    public String getManagementType() {
        return managementType;
    }

    public List<TInstitute> getInstitutes() {
        return institutes;
    }

    public List<TOrganisation> getOrganisations() {
        return organisations;
    }
}
