/*
 * A top-level comment: all shared text, vote and author data lives in TReply. This class adds the
 * declared number of replies, the loaded reply list and a selection flag for the viewer.
 */
package dtos.post;

import dtos.user.TUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class TComment extends TReply implements Serializable {
	
	/**
	 * Not part of the constructor; every comment starts unselected until setSelected changes it.
	 */
	private boolean isSelected =  false;
	/**
	 * Final and set once, while replies can be swapped by setReplies, so nothing here keeps it
	 * equal to replies.size().
	 */
	private final int repliesCount;
	private ArrayList<TReply> replies;

    public TComment( final String uuid,
                     final String bodyText,
                     final String bodyHtml,
                     final String creationDate,
                     final long voteCount,
                     final boolean deleted,
                     final TUser user,
                     final int repliesCount,
                     final ArrayList<TReply> replies,
                     final boolean featured,
                     final boolean mentions,
                     final Map<String, TUser> mentionUsers,
                     final String featuredAttachmentUrl,
                     final Integer featuredAttachmentWidth,
                     final Integer featuredAttachmentHeigth,
                     final String featuredAttachmentUuid ) {
        // Passes every shared field to TReply in its positional order; the height argument keeps
        // the "Heigth" spelling used there.
        super( uuid, bodyText, bodyHtml, creationDate, voteCount, deleted, user, featured, mentions, mentionUsers, featuredAttachmentUrl, featuredAttachmentWidth, featuredAttachmentHeigth, featuredAttachmentUuid );
        this.repliesCount = repliesCount;
        // The list is stored as given, not copied.
        this.replies = replies;
    }

    public void setReplies(final ArrayList<TReply> replies) {
        this.replies = replies;
    }

    public int getRepliesCount() {
        return repliesCount;
    }

    public ArrayList<TReply> getReplies() {
        return replies;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
