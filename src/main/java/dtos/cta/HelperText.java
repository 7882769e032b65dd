/*
 * Read-only settings for the call-to-action subtitle.
 */
package dtos.cta;

import java.io.Serializable;

/**
 * Subtitle under the call-to-action: preText while the post has no votes, then postText,
 * prefixed by the vote count when showVoteCount is set.
 */
public class HelperText implements Serializable {

    /**
     * Both flags are primitives, so a missing key reads as false, and a missing object reads the
     * same as one with everything off.
     */
    private boolean show;
    private boolean showVoteCount;
    private String preText;
    private String postText;

    public boolean isShow() {
        return show;
    }

    public boolean isShowVoteCount() {
        return showVoteCount;
    }

    public String getPreText() {
        return preText;
    }

    public String getPostText() {
        return postText;
    }
}
