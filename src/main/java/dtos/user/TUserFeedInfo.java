/*
 * Immutable pairing of profile and post viewer counts with a list of posts, all fixed by the
 * constructor.
 */
package dtos.user;

import dtos.post.TPost;

import java.util.List;

public class TUserFeedInfo {
    private final Integer profileViewersCount;
    private final Integer postsViewersCount;
    private final List<TPost> posts;

    public TUserFeedInfo(Integer profileViewersCount, Integer postsViewersCount, List<TPost> tPostList) {
        this.profileViewersCount = profileViewersCount;
        this.postsViewersCount = postsViewersCount;
        // The caller's list reference is stored without a copy, so later changes to that list show
        // through getPosts.
        this.posts = tPostList;
    }

    public Integer getProfileViewersCount() {
        return profileViewersCount;
    }

    public Integer getPostsViewersCount() {
        return postsViewersCount;
    }

    public List<TPost> getPosts() {
        return posts;
    }
}
