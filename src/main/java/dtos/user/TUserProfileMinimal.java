/*
 * Compact profile view holding author name, designation, email, thumbnail, uuid, groups,
 * interests, therapeutics, counts and status flags. Its only constructor takes the groups array,
 * which has no setter. Most other fields have getter and setter pairs, but emailVerified and
 * documentStatus have only getters, so the accessors never change them from false and null.
 */
package dtos.user;

import dtos.TBase;

import java.util.List;

public class TUserProfileMinimal {
    /**
     * The fields have package access, so other classes in dtos.user can read and assign them
     * directly, bypassing the accessors.
     */
    String authorName;
    /**
     * The counts are int here, while TUserEngagement uses long, so values above Integer.MAX_VALUE
     * cannot be held.
     */
    int contributionsCount;
    /**
     * The caller's array reference is stored, and getGroups returns that same array, so a change
     * to any element is seen on both sides.
     */
    String[] groups;
    String designation;
    String email;
    List<TBase> interests;
    List<TBase> therapeutics;
    String thumbnailUrl;
    String uuid;
    int draftsCount;
    int favouritesCount;
    boolean emailVerified;
    String documentStatus;
    boolean isINDAvailable;

    public boolean isINDAvailable() {
        return isINDAvailable;
    }

    public void setINDAvailable(boolean INDAvailable) {
        // No this qualifier is needed because the parameter INDAvailable differs from the field
        // isINDAvailable.
        isINDAvailable = INDAvailable;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getContributionsCount() {
        return contributionsCount;
    }

    public void setContributionsCount(int contributionsCount) {
        this.contributionsCount = contributionsCount;
    }

    public List<TBase> getTherapeutics() {
        return therapeutics;
    }

    public void setTherapeutics(List<TBase> therapeutics) {
        this.therapeutics = therapeutics;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getFavouritesCount() {
        return favouritesCount;
    }

    public void setFavouritesCount(int favouritesCount) {
        this.favouritesCount = favouritesCount;
    }

    public int getDraftsCount() {
        return draftsCount;
    }

    public void setDraftsCount(int draftsCount) {
        this.draftsCount = draftsCount;
    }

    public List<TBase> getInterests() {
        return interests;
    }

    public void setInterests(List<TBase> interests) {
        this.interests = interests;
    }

    public TUserProfileMinimal(String[] groups) {
        this.groups = groups;
    }

    public String[] getGroups() {
        return groups;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public String getDocumentStatus() {
        return documentStatus;
    }
}
