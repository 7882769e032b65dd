/*
 * Represents one notification: the acting user, the post card it concerns, an action string, a
 * creation date and an anchor. Those five are final and fixed at construction. The uuid and the
 * seen flag can change afterwards through their setters, so marking a notification as seen updates
 * this object in place.
 */
package dtos.user;

import dtos.post.TPostCard;

import java.io.Serializable;

public class TNotification implements Serializable {
    private final TUser user;
    private final TPostCard post;
    private final String action;
    private String uuid;
    private boolean seen;
    /**
     * The creation date is kept as an unparsed string, and no date handling happens here.
     */
    private final String creationDate;
    private final String anchor;

    public TNotification(TUser user, TPostCard post, String action, String uuid, boolean seen, String creationDate, String anchor) {
        this.user = user;
        this.post = post;
        this.action = action;
        this.uuid = uuid;
        this.seen = seen;
        this.creationDate = creationDate;
        this.anchor = anchor;
    }

    public TUser getUser() {
        return user;
    }

    public TPostCard getPost() {
        return post;
    }

    public String getAction() {
        return action;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isSeen() {
        return seen;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
