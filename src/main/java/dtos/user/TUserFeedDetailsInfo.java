/*
 * Immutable snapshot of four feed counts (profile viewers, post viewers, post engagement and
 * followers), set once by the constructor and read back through getters.
 */
package dtos.user;

public class TUserFeedDetailsInfo {
    /**
     * The counts are boxed Integers, so any of them can be null when a caller passes null, and
     * unboxing such a getter result into an int throws NullPointerException.
     */
    private final Integer profileViewersCount;
    private final Integer postsViewersCount;
    private final Integer postEngagementCount;
    private final Integer followersCount;

    public TUserFeedDetailsInfo(Integer profileViewersCount, Integer postsViewersCount, Integer postEngagementCount, Integer followersCount) {
        this.profileViewersCount = profileViewersCount;
        this.postsViewersCount = postsViewersCount;
        this.postEngagementCount = postEngagementCount;
        this.followersCount = followersCount;
    }

    public Integer getProfileViewersCount() {
        return profileViewersCount;
    }

    public Integer getPostsViewersCount() {
        return postsViewersCount;
    }

    public Integer getPostEngagementCount() {
        return postEngagementCount;
    }

    public Integer getFollowersCount() {
        return followersCount;
    }
}
