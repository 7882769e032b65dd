/*
 * Read-only record of one call-to-action button; the parser fills the fields and each getter
 * returns them as stored, with no defaults.
 */
package dtos.cta;

import java.io.Serializable;

/**
 * One call-to-action button of a post, parsed with Gson from the post's bodySettings JSON.
 * event is one of "vote-up", "vote-down", "click-to-comment", "create-question", "create-article",
 * "register", "pay", "download", "open-url", "enroll" or "custom" (then customEvent names it).
 * bgColor may be null; the colours are "#RRGGBB" strings.
 */
public class Action implements Serializable {

    /**
     * A key missing from the JSON leaves this or any other field null, so callers must check
     * before use.
     */
    private String event;
    private String customEvent;
    private String url;
    private String text;
    private String bgColor;
    private String fgColor;

    public String getEvent() {
        return event;
    }

    public String getCustomEvent() {
        return customEvent;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getFgColor() {
        return fgColor;
    }
}
