/*
 * Serializable summary card of a course with an ID, enrollment count, credit points and language,
 * offering getters but no constructor or setters of its own.
 */
package dtos.cme;

import java.io.Serializable;

public class TCmeCard implements Serializable {
    private String courseId;

    private Long enrollmentCount;

    private String creditPoints;

    private String language;

    public String getCourseId() {
        return courseId;
    }

    public Long getEnrollmentCount() {
        return enrollmentCount;
    }

    public String getLanguage() {
        return language;
    }
}
