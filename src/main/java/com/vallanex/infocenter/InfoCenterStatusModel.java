/*
 * Read-only holder for a status prompt: message text, a call-to-action, labels for accept, cancel
 * and decline, a reconsider time as a long, and a status string. The class never assigns its
 * fields itself.
 */
package com.vallanex.infocenter;

public class InfoCenterStatusModel {

    private String text;
    private String cta;
    private String acceptText;
    private String cancelText;
    private String declineText;
    private long reconsiderTime;
    private String status;

    public String getText() {
        return text;
    }


    public String getCta() {
        return cta;
    }

    public String getAcceptText() {
        return acceptText;
    }

    public String getCancelText() {
        return cancelText;
    }

    public String getDeclineText() {
        return declineText;
    }

    public long getReconsiderTime() {
        return reconsiderTime;
    }

    public String getStatus() {
        return status;
    }
}
