/*
 * Pairs a notification type with its email frequency; Jackson reads both through the annotated
 * constructor, and neither can change afterwards.
 */
package dtos.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TNotificationEmailSetting implements Serializable {

    private final String notificationType;
    /**
     * Typed as Object, so Jackson fills it with whatever JSON shape arrives, such as a String, a
     * number or a Map, and callers must check its type before use.
     */
    private final Object frequencyType;

    public TNotificationEmailSetting(@JsonProperty("notificationType") String notificationType, @JsonProperty("frequencyType") Object frequencyType) {
        this.notificationType = notificationType;
        this.frequencyType = frequencyType;
    }

    public Object getFrequencyType() {
        return frequencyType;
    }

    public String getNotificationType() {
        return notificationType;
    }

    @Override
    public String toString() {
        // Puts frequencyType in quotes even when it is not a string, and shows a null value as
        // null inside the quotes.
        return "TNotificationEmailSetting{" +
                "notificationType='" + notificationType + '\'' +
                ", frequencyType='" + frequencyType + '\'' +
                '}';
    }
}
