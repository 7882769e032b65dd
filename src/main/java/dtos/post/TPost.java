/*
 * Base data for a post in the feed: title, identifier, user engagement data, reach, a single
 * comment, featured comments and guideline cards. It also holds flags the client flips as the user
 * interacts. There is no explicit constructor, so every field starts at its default and is filled
 * by setters or by a deserializer. TPostrecommendedCard, TPostCard and TPostDetail build on it in
 * that order, each adding more fields.
 */
package dtos.post;

import com.vallanex.models.ProfileDetails;

import dtos.user.TUserEngagement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TPost implements Serializable {

    private boolean block;
    private String title;
    private String uuid;
    private TComment comment;
    private TUserEngagement user;
    /**
     * engagementType, reachCount and profileDetails have getters but no setters here, so they stay
     * at 0 or null unless filled from outside this class.
     */
    private int engagementType;
    private long reachCount;
    private List<TComment> featuredComments;
    /**
     * Holds TPostCard objects, which are themselves subclasses of TPost.
     */
    private ArrayList<TPostCard> guidelines;
    /**
     * These three flags are client state initialised to false, not read from the post content;
     * setSelected, setImpressionDone and setAdvertisment change them.
     */
    private boolean isSelected = false;
    private boolean isImpressionDone = false;
    private ProfileDetails profileDetails;
    private boolean isAdvertisment = false;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public TUserEngagement getUser() {
        return user;
    }

    public void setUser(TUserEngagement user) {
        this.user = user;
    }

    public long getReachCount() {
        return reachCount;
    }

    public int getEngagementType() {
        return this.engagementType;
    }

    public ProfileDetails getProfileDetails() {
        return this.profileDetails;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public TComment getComment() {
        return comment;
    }

    public void setComment(final TComment comment) {
        this.comment = comment;
    }

    public List<TComment> getFeaturedComments() {
        return featuredComments;
    }

    public void setFeaturedComments(List<TComment> featuredComments) {
        this.featuredComments = featuredComments;
    }

    public ArrayList<TPostCard> getGuidelines() {
        return guidelines;
    }

    public void setGuidelines(ArrayList<TPostCard> guidelines) {
        this.guidelines = guidelines;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isImpressionDone() {
        return isImpressionDone;
    }

    public void setImpressionDone(boolean isImpressionDone) {
        this.isImpressionDone = isImpressionDone;
    }

    public boolean isAdvertisment() {
        return isAdvertisment;
    }

    public void setAdvertisment(boolean advertisment) {
        isAdvertisment = advertisment;
    }
}
