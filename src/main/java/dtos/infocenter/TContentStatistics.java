/*
 * Per-content counts of views, comments and votes under a fixed title, where the three counts can
 * be changed after construction through setters.
 */
package dtos.infocenter;

import java.io.Serializable;

public class TContentStatistics implements Serializable {
    private final String title;
    private Integer commentCount;
    private Integer voteCount;
    private Integer viewCount;

    /**
     * The parameter order is view, comment, vote, which differs from the field order. Positional
     * callers must follow this signature, because swapped Integers still compile.
     */
    public TContentStatistics(String title, Integer viewCount, Integer commentCount, Integer voteCount) {
        this.title = title;
        this.commentCount = commentCount;
        this.voteCount = voteCount;
        this.viewCount = viewCount;
    }

    public String getTitle() {
        return title;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public Integer getVoteCount() {
        return voteCount;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public void setVoteCount(Integer voteCount) {
        this.voteCount = voteCount;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
    }
}
