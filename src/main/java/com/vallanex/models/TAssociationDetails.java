/*
 * Extends the association record with banner and logo URLs in two variants, a map of user counts,
 * a map of user lists and two Boolean flags. Jackson builds it through one constructor that
 * repeats every parent key and forwards the first ten to TAssociation. Every field is final and
 * returned as stored.
 */
package com.vallanex.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import dtos.user.TCity;
import dtos.user.TInstitute;
import dtos.user.TOrganisation;
import dtos.user.TUser;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TAssociationDetails extends TAssociation implements Serializable {

    private final String bannerUrl;
    private final String mobileBannerUrl;
    private final String logoUrl;
    private final String mobileLogoUrl;

    /**
     * Keys come straight from the JSON object and are not restricted or validated here. Counts are
     * boxed Longs, so a JSON null value becomes a null entry.
     */
    private final Map<String, Long> userCount;

    /**
     * Each key maps to its own list of users. The map and its lists are stored as received.
     */
    private final Map<String, List<TUser>> associatedUsers;

    /**
     * Boxed Booleans, so an absent key gives null rather than false. Code that unboxes these into
     * boolean has to handle null first.
     */
    private final Boolean isMyEducation;
    private final Boolean isMyEmployment;

    /**
     * The first ten parameters must keep the same JSON names and order as TAssociation's
     * constructor, because they are forwarded to super by position. Adding a parent field means
     * changing both constructors.
     */
    public TAssociationDetails(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("name") String name,
            @JsonProperty("description") String description,
            @JsonProperty("websiteUrl") String websiteUrl,
            @JsonProperty("contactPhone") String contactPhone,
            @JsonProperty("contactAddress") String contactAddress,
            @JsonProperty("city") TCity city,
            @JsonProperty("managementType") String managementType,
            @JsonProperty("institutes") List<TInstitute> institutes,
            @JsonProperty("organisations") List<TOrganisation> organisations,
            @JsonProperty("bannerUrl") String bannerUrl,
            @JsonProperty("mobileBannerUrl") String mobileBannerUrl,
            @JsonProperty("logoUrl") String logoUrl,
            @JsonProperty("mobileLogoUrl") String mobileLogoUrl,
            @JsonProperty("userCount") Map<String, Long> userCount,
            @JsonProperty("associatedUsers") Map<String, List<TUser>> associatedUsers,
            @JsonProperty("isMyEducation") Boolean isMyEducation,
            @JsonProperty("isMyEmployment") Boolean isMyEmployment) {
        super(uuid, name, description, websiteUrl, contactPhone, contactAddress,
                city, managementType, institutes, organisations);
        this.bannerUrl = bannerUrl;
        this.mobileBannerUrl = mobileBannerUrl;
        this.logoUrl = logoUrl;
        this.mobileLogoUrl = mobileLogoUrl;
        this.userCount = userCount;
        this.associatedUsers = associatedUsers;
        this.isMyEducation = isMyEducation;
        this.isMyEmployment = isMyEmployment;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getMobileBannerUrl() {
        return mobileBannerUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getMobileLogoUrl() {
        return mobileLogoUrl;
    }

    public Map<String, Long> getUserCount() {
        return userCount;
    }

    public Map<String, List<TUser>> getAssociatedUsers() {
        return associatedUsers;
    }

    public Boolean getIsMyEducation() {
        return isMyEducation;
    }

    public Boolean getIsMyEmployment() {
        return isMyEmployment;
    }
}
