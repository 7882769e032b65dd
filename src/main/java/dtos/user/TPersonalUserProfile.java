/*
 * Extends TUserProfile with personal details: medical council registrations, address, contact and
 * email, counters for favourites, drafts and viewers, locations, contacts, verification documents
 * and several flags. It is a mutable bean that starts empty and is filled through setters.
 * canEditProfile compares this profile's uuid with the local user returned by VallaNex, so its
 * answer depends on global app state. The three Integer counters read as 0 when unset, the long
 * counters start at 0, and the Boolean active may be null.
 */
package dtos.user;

import com.vallanex.mobileapp.VallaNex;

import java.io.Serializable;
import java.util.List;

public class TPersonalUserProfile extends TUserProfile implements Serializable {

    private List<TUserMedicalCouncil> registrations;
    private TAddress address;
    private String contact;
    private String email;
    private String registrationDate;
    /**
     * Primitive long, so it is 0 until set and has no null case, unlike the Integer counters
     * below.
     */
    private long favouritesCount;
    private long draftsCount;
    /**
     * Boxed so that an absent value can be stored; getProfilePercentage reports null as 0.
     */
    private Integer profilePercentage;
    private Integer profileViewersCount;
    private Integer postsViewersCount;
    private String resumeDetails;
    private List<TLocation> locations;
    /**
     * A boxed Boolean, so unlike icUser it can be null, and getActive returns that null unchanged;
     * unboxing it in a condition would then throw.
     */
    private Boolean active;
    private List<TUserContact> userContacts;
    private boolean icUser;
    private String city;
    private String medicalNumber;
    /**
     * Two getter/setter pairs reach this field: setVerificationDocumentDetails and
     * setUserVerificationDocuments both write this one list, and getUserVerificationDocuments
     * reads it.
     */
    private List<String>  verificationDocumentDetails;
    private boolean isIndAvailable;

    public TPersonalUserProfile() {

    }

    /**
     * True only when a local user exists and that user's uuid equals this profile's uuid. The null
     * check runs first, so a missing local user gives false instead of throwing. getLocalUser is
     * called twice, and equals is called on the local user's uuid, so that uuid is expected to be
     * non-null.
     */
    public boolean canEditProfile(){
        return VallaNex.getLocalUser() != null && VallaNex.getLocalUser().getUuid().equals(getUuid());
    }

    public void setRegistrations(List<TUserMedicalCouncil> registrations) {
        this.registrations = registrations;
    }

    public void setAddress(TAddress address) {
        this.address = address;
    }

    public void setLocations(List<TLocation> locations) {
        this.locations = locations;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setFavouritesCount(long favouritesCount) {
        this.favouritesCount = favouritesCount;
    }

    public void setDraftsCount(long draftsCount) {
        this.draftsCount = draftsCount;
    }

    public void setProfilePercentage(Integer profilePercentage) {
        this.profilePercentage = profilePercentage;
    }

    public void setProfileViewersCount(Integer profileViewersCount) {
        this.profileViewersCount = profileViewersCount;
    }

    public void setPostsViewersCount(Integer postsViewersCount) {
        this.postsViewersCount = postsViewersCount;
    }

    public void setResumeDetails(String resumeDetails) {
        this.resumeDetails = resumeDetails;
    }

    public void setUserContacts(List<TUserContact> userContacts) {
        this.userContacts = userContacts;
    }

    public void setVerificationDocumentDetails(List<String> verificationDocumentDetails) {
        this.verificationDocumentDetails = verificationDocumentDetails;
    }

    /**
     * Returns null when active was never set.
     */
    public Boolean getActive() {
        return active;
    }

    public List<TUserMedicalCouncil> getRegistrations() {
        return registrations;
    }

    public TAddress getAddress() {
        return address;
    }

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public long getFavouritesCount() {
        return favouritesCount;
    }

    public long getDraftsCount() {
        return draftsCount;
    }

    /**
     * Null becomes 0, so a percentage that was never set reads as 0, and callers may unbox the
     * result without a null check.
     */
    public Integer getProfilePercentage() {
        return profilePercentage == null ? 0 : profilePercentage;
    }

    /**
     * Follows the same null-to-0 rule as the profile percentage.
     */
    public Integer getProfileViewersCount() {
        return profileViewersCount == null ? 0 : profileViewersCount;
    }

    /**
     * Follows the same null-to-0 rule as the profile percentage.
     */
    public Integer getPostsViewersCount() {
        return postsViewersCount == null ? 0 : postsViewersCount;
    }

    public String getResumeDetails() {
        return resumeDetails;
    }

    public List<TLocation> getLocations() {
        return locations;
    }

    public List<TUserContact> getUserContacts() {
        return userContacts;
    }

    public boolean isIcUser() {
        return icUser;
    }

    public void setIcUser(boolean icUser) {
        this.icUser = icUser;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMedicalNumber() {
        return medicalNumber;
    }

    public void setMedicalNumber(String medicalNumber) {
        this.medicalNumber = medicalNumber;
    }

    /**
     * Returns the list stored by either setVerificationDocumentDetails or
     * setUserVerificationDocuments.
     */
    public List<String> getUserVerificationDocuments() {
        return verificationDocumentDetails;
    }

    /**
     * Writes the same field as setVerificationDocumentDetails, so whichever setter is called last
     * wins.
     */
    public void setUserVerificationDocuments(List<String> verificationDetails) {
        this.verificationDocumentDetails = verificationDetails;
    }

    public boolean isIndAvailable() {
        return isIndAvailable;
    }

    public void setIndAvailable(boolean indAvailable) {
        isIndAvailable = indAvailable;
    }
}
