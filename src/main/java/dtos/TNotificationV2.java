/*
 * Represents one notification: its sender, creation time, event type, id, target link, and the
 * user, post or reply the event concerns. Every field except the seen flag is final and fixed in
 * the constructor. The seen flag is the only value that can change, through setSeen.
 */
package dtos;

import dtos.post.TPost;
import dtos.post.TReply;
import dtos.user.TUser;

import java.io.Serializable;

public class TNotificationV2 implements Serializable {

    /**
     * Not a constructor argument, so every new instance starts unseen (false) until setSeen is
     * called.
     */
    private boolean seen;
    private final TUser sender;
    private final String creationDate;
    private final String targetUrl;
    private final String uuid;
    private final String eventType;
    /**
     * These three fields hold the user, post and reply the event refers to; the constructor stores
     * each as given, and which ones are filled is up to the caller.
     */
    private final TUser entityUser;
    private final TPost entityPost;
    private final TReply entityComment;

    public TNotificationV2(TUser sender, String creationDate, String targetUrl, String uuid, String eventType, TUser entityUser, TPost entityPost, TReply entityComment) {
        this.sender = sender;
        this.creationDate = creationDate;
        this.targetUrl = targetUrl;
        this.uuid = uuid;
        this.eventType = eventType;
        this.entityUser = entityUser;
        this.entityPost = entityPost;
        this.entityComment = entityComment;
    }

    public TUser getSender() {
        return sender;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getUuid() {
        return uuid;
    }

    public String getEventType() {
        return eventType;
    }

    public TUser getEntityUser() {
        return entityUser;
    }

    public TPost getEntityPost() {
        return entityPost;
    }

    public TReply getEntityComment() {
        return entityComment;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
