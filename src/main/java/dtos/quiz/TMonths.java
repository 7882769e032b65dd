/*
 * Read-only month and year; both are ints, so a key missing from the response reads as 0, not
 * null.
 */
package dtos.quiz;

import java.io.Serializable;

/**
 * A month that has a quiz, from quiz-entities?type=months. month is 1-based, matching
 * ApplicationConstants.Months.values()[month].
 */
public class TMonths implements Serializable {

    private int month;
    private int year;

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
