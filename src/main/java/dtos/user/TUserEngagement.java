/*
 * Adds engagement data to TUser: contribution and follower counts plus a followed flag, all
 * changed through plain setters after the no-argument constructor.
 */
package dtos.user;

import java.io.Serializable;

public class TUserEngagement extends TUser implements Serializable {
    private long contributionsCount;
    private long followersCount;
    /**
     * The initializer repeats the boolean default, so a new object reads as not followed until
     * setFollowed(true) is called; the counts likewise start at zero.
     */
    private boolean followed = false;

    public TUserEngagement() {
    }

    public long getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(long followersCount) {
        this.followersCount = followersCount;
    }

    public long getContributionsCount() {
        return contributionsCount;
    }

    public void setContributionsCount(long contributionsCount) {
        this.contributionsCount = contributionsCount;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
