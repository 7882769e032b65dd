/*
 * Read-only view of a post's call-to-action block: two visibility flags, a text with its colours,
 * the helper subtitle and the button list.
 */
package dtos.cta;

import java.io.Serializable;
import java.util.List;

/**
 * Server-configured call-to-action block of a post, parsed with Gson from
 * TPostDetail.getBodySettings(). The colours are "#RRGGBB" strings.
 */
public class BodySettings implements Serializable {

    private boolean show;
    private boolean showShareWidget;
    private String text;
    private String bgColor;
    private String fgColor;
    private HelperText helperText;
    /**
     * Null when the JSON has no actions key; unlike helperText it gets no fallback.
     */
    private List<Action> actions;

    public boolean isShow() {
        return show;
    }

    public boolean getShowShareWidget() {
        return showShareWidget;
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

    /**
     * Never null: a missing helperText reads as one that is not shown.
     */
    public HelperText getHelperText() {
        // Without one, each call builds a new HelperText, so changes made to the returned default
        // are not kept between calls.
        return helperText != null ? helperText : new HelperText();
    }

    public List<Action> getActions() {
        return actions;
    }
}
