/*
 * Callback through which the screen passes a newly posted comment to the list it hosts.
 */
package com.vallanex.nativeui;

import dtos.post.TComment;

/**
 * Lets CommentsActivity hand a comment it has just posted to the list fragment it hosts
 * (CommentsFragment registers itself through CommentsActivity.setCommentCommunicator).
 */
public interface CommentCommunicator {
    void onCommentPost(TComment comment);
}
