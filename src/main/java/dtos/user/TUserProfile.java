/*
 * Full user profile built on TUserEngagement and TUser. It adds a following count, employment and
 * education lists, interests, therapeutics, awards, memberships, follower and following lists, a
 * summary and a blocked flag. Each field is a plain mutable property with a getter and a setter,
 * so the object is filled step by step after the no-argument constructor. Until that happens,
 * references are null, counts are zero and blocked is false. Lists are stored as passed, without
 * copying.
 */
package dtos.user;

import dtos.TBase;

import java.io.Serializable;
import java.util.List;

public class TUserProfile extends TUserEngagement implements Serializable {
    /**
     * The following count is separate from the size of the following list, and nothing here keeps
     * the two in step; for example, setFollowing with three users leaves followingCount at
     * whatever it was before.
     */
    private long followingCount;
    private List<TEmployment> employments;
    private List<TEducation> educations;
    private List<TBase> interests;
    /**
     * awards holds a single TUserAward while userAwards holds a list of them; the two fields are
     * independent, and neither setter touches the other.
     */
    private TUserAward awards;
    /**
     * memberships and userMemberships stand in the same relation: one TUserMembership beside a
     * separate list, each set on its own.
     */
    private TUserMembership memberships;
    private List<TUserAward> userAwards;
    private List<TUser> followers;
    private List<TUser> following;
    private List<TBase> therapeutics;
    private List<TUserMembership> userMemberships;

    private String summary;
    /**
     * blocked is a primitive boolean, so it reads false until setBlocked(true) is called.
     */
    private boolean blocked;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public TUserProfile() {
    }

    public List<TEmployment> getEmployments() {
        return employments;
    }

    public void setEmployments(List<TEmployment> employments) {
        this.employments = employments;
    }

    public List<TEducation> getEducations() {
        return educations;
    }

    public void setEducations(List<TEducation> educations) {
        this.educations = educations;
    }

    public List<TBase> getInterests() {
        return interests;
    }

    public void setInterests(List<TBase> interests) {
        this.interests = interests;
    }

    public List<TUserAward> getUserAwards() {
        return userAwards;
    }

    public void setUserAwards(List<TUserAward> userAwards) {
        this.userAwards = userAwards;
    }

    public List<TUser> getFollowers() {
        return followers;
    }

    public void setFollowers(List<TUser> followers) {
        this.followers = followers;
    }

    public List<TUser> getFollowing() {
        return following;
    }

    public void setFollowing(List<TUser> following) {
        this.following = following;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public List<TBase> getTherapeutics() {
        return therapeutics;
    }

    public void setTherapeutics(List<TBase> therapeutics) {
        this.therapeutics = therapeutics;
    }

    public List<TUserMembership> getUserMemberships() {
        return userMemberships;
    }

    public void setUserMemberships(List<TUserMembership> userMemberships) {
        this.userMemberships = userMemberships;
    }

    public TUserAward getAwards() {
        return awards;
    }

    public void setAwards(TUserAward awards) {
        this.awards = awards;
    }

    public TUserMembership getMemberships() {
        return memberships;
    }

    public void setMemberships(TUserMembership memberships) {
        this.memberships = memberships;
    }

    public long getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(long followingCount) {
        this.followingCount = followingCount;
    }
}
