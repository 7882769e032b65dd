/*
 * Serializable holder for one month and year of quiz results: counts, score, points, per-topic
 * entries, leaderboard rows, display settings as plain strings and an archive flag. Only the score
 * has a setter; no constructor or method here sets the other fields.
 */
package dtos.quiz;

import java.io.Serializable;
import java.util.List;

public class TQuiz implements Serializable{


    private int month;
    private int year;
    private int totalQuestionCount;

    private float score;
    private float points;
    private List<TQuizTopic> topics;
    private List<TQuizLeaders> leaders;

    private int attemptedQuestionCount;
    private String headerSettings;
    private String ctaSettings;
    private String bannerSettings;
    private String overview;
    private boolean archive;

    public String getHeaderSettings() {
        return headerSettings;
    }

    public String getCtaSettings() {
        return ctaSettings;
    }

    public String getBannerSettings() {
        return bannerSettings;
    }

    public String getOverview() {
        return overview;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public List<TQuizLeaders> getLeaders() {
        return leaders;
    }

    public List<TQuizTopic> getTopics() {
        return topics;
    }

    public int getTotalQuestionCount() {
        return totalQuestionCount;
    }

    public int getAttemptedQuestionCount() {
        return attemptedQuestionCount;
    }

    /**
     * Math.round on a float gives the nearest int with halves rounded up, then widens it back to
     * float. So stored points of 7.5 read as 8.0 and 7.49 read as 7.0, while the field keeps its
     * fraction.
     */
    public float getPoints() {
        return Math.round(points);
    }

    public boolean isArchive() {
        return archive;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }



}
