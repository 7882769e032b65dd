/*
 * Read-only topic name and question count; the count is an int, so an absent value reads as 0.
 */
package dtos.quiz;

import java.io.Serializable;

/**
 * Topic of a quiz with the number of questions on it, shown as "name (count)".
 */
public class TQuizTopic implements Serializable {

    private String name;
    private int questionCount;

    public String getName() {
        return name;
    }

    public int getQuestionCount() {
        return questionCount;
    }
}
