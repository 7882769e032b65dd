/*
 * Immutable, serializable record of an action, the email address tied to it and the date of the
 * action, all fixed at construction.
 */
package dtos.user;

import java.io.Serializable;

public class TUserMetaData implements Serializable {
    private final String action;
    private final String emailAddress;
    /**
     * The date stays a plain String; no format is checked or parsed here.
     */
    private final String actionDate;
    
    public TUserMetaData(String action, String emailAddress, String actionDate) {
        this.action =  action;
        this.emailAddress = emailAddress;
        this.actionDate = actionDate;
    }
    
    public String getAction() {
        return action;
    }
    
    public String getEmailAddress() {
        return emailAddress;
    }
    
    public String getActionDate() {
        return actionDate;
    }

}
