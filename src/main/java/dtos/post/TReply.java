/*
 * A single reply in a comment thread and the base class of TComment. The constructor fixes the
 * identity, text, HTML body, author, vote count, mentions and featured attachment details.
 * deleted, voted, deletedDate and editedDate stay changeable so the client can reflect a delete, a
 * vote or an edit. Nothing here ties these mutable fields together: setting voted leaves voteCount
 * unchanged, and setting deleted leaves deletedDate as it was.
 */
package dtos.post;

import dtos.user.TUser;

import java.io.Serializable;
import java.util.Map;

public class TReply implements Serializable {
    private final String uuid;
    private final String bodyText;
    private final String bodyHtml;
    private final String creationDate;
    /**
     * Final, so the count keeps its value from construction and does not move when setVoted is
     * called.
     */
    private final long voteCount;
    private boolean deleted;
    private final TUser user;
    /**
     * Not a constructor argument; every reply starts unvoted.
     */
    private boolean voted;
    private final boolean featured;
    /**
     * mentions is a separate flag from mentionUsers; the constructor stores both as given without
     * checking that they agree.
     */
    private final boolean mentions;
    private final Map<String, TUser> mentionUsers;
    private final String featuredAttachmentUrl;
    /**
     * Returned as is by its getter, so null stays null, unlike TAttachment, which turns a missing
     * size into -1.
     */
    private final Integer featuredAttachmentWidth;
    /**
     * Spelled "Heigth" in the field, parameter and getter alike; callers must use that spelling.
     */
    private final Integer featuredAttachmentHeigth;
    private final String featuredAttachmentUuid;
    /**
     * deletedDate and editedDate are only set through their setters and start null.
     */
    private String deletedDate;
    private String editedDate;

    public TReply( final String uuid,
                   final String bodyText,
                   final String bodyHtml,
                   final String creationDate,
                   final long voteCount,
                   final boolean deleted,
                   final TUser user,
                   final boolean featured,
                   final boolean mentions,
                   final Map<String, TUser> mentionUsers,
                   final String featuredAttachmentUrl,
                   final Integer featuredAttachmentWidth,
                   final Integer featuredAttachmentHeigth,
                   final String featuredAttachmentUuid ) {
        this.uuid = uuid;
        this.bodyText = bodyText;
        this.bodyHtml = bodyHtml;
        this.creationDate = creationDate;
        this.voteCount = voteCount;
        this.deleted = deleted;
        this.user = user;
        this.featured = featured;
        this.mentions = mentions;
        // The map is stored as passed, not copied, so later changes by the caller show through
        // getMentionUsers.
        this.mentionUsers = mentionUsers;
        this.featuredAttachmentUrl = featuredAttachmentUrl;
        this.featuredAttachmentWidth = featuredAttachmentWidth;
        this.featuredAttachmentHeigth = featuredAttachmentHeigth;
        this.featuredAttachmentUuid = featuredAttachmentUuid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getBodyText() {
        return bodyText;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public long getVoteCount() {
        return voteCount;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public TUser getUser() {
        return user;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public boolean isFeatured() {
        return featured;
    }

    public String getBodyHtml() {
        return bodyHtml;
    }

    public boolean isMentions() {
        return mentions;
    }

    public Map<String, TUser> getMentionUsers() {
        return mentionUsers;
    }

    public String getFeaturedAttachmentUrl() {
        return featuredAttachmentUrl;
    }

    public Integer getFeaturedAttachmentWidth() {
        return featuredAttachmentWidth;
    }

    public Integer getFeaturedAttachmentHeigth() {
        return featuredAttachmentHeigth;
    }

    public String getFeaturedAttachmentUuid() {
        return featuredAttachmentUuid;
    }

    public String getDeletedDate() {
        return deletedDate;
    }

    public void setDeletedDate(String deletedDate) {
        this.deletedDate = deletedDate;
    }

    public String getEditedDate() {
        return editedDate;
    }

    public void setEditedDate(String editedDate) {
        this.editedDate = editedDate;
    }
}
