/*
 * Bundles a list of notifications with an unread count supplied separately. The count is never
 * derived from the list, so it can exceed the list size, for example 12 unread beside 10 entries.
 */
package dtos.user;

import java.io.Serializable;
import java.util.List;

public class TNotificationList implements Serializable {

    private final long unreadCount;
    private final List<TNotification> notifications;

    public TNotificationList(long unreadCount, List<TNotification> notifications) {
        this.unreadCount = unreadCount;
        this.notifications = notifications;
    }

    public List<TNotification> getNotifications() {
        return this.notifications;
    }

    public long getUnreadCount() {
        return this.unreadCount;
    }
}
