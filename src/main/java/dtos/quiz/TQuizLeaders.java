/*
 * One leaderboard row: a user with rank, score and relative position, all set once in the
 * constructor.
 */
package dtos.quiz;

import dtos.user.TUser;

import java.io.Serializable;

public class TQuizLeaders implements Serializable{

    private TUser user;
    private int rank;
    private float score;
    private int relativePosition;

    public TQuizLeaders(TUser user, int rank, int score, int relativePosition) {
        this.user = user;
        this.rank = rank;
        this.score = score;
        this.relativePosition = relativePosition;
    }

    public TUser getUser() {
        return user;
    }

    public int getRank() {
        return rank;
    }

    /**
     * The constructor takes score as an int and stores it as float, so rounding returns that whole
     * number; 42 is kept as 42.0f and read back as 42.
     */
    public int getScore() {
        return Math.round(score);
    }

    public int getRelativePosition() {
        return relativePosition;
    }
}
