/*
 * Full course view that extends the TCmeCard summary with links, notes, a faculty list, a nested
 * TCmeCourseDetail, and price, effort, length and level text. The class has only getters, so its
 * fields are filled from outside this class and reach callers as stored.
 */
package dtos.cme;

import dtos.user.TUserFaculty;

import java.io.Serializable;
import java.util.List;

public class TCmeDetail extends TCmeCard implements Serializable {
    private String logoUrl;
    private String enrollUrl;
    private String paymentUrl;
    private String notes;
    /**
     * The getter returns this list itself, so a caller that changes the list changes this object.
     */
    private List<TUserFaculty> courseFaculties;
    private TCmeCourseDetail specificCourse;
    private String contextId;
    /**
     * This is a primitive int, so it reads as zero when never set, while the String fields stay
     * null.
     */
    private int moduleCount;
    private String price;
    private String efforts;
    private String length;
    private String level;
    private String shortBodyText;

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getEnrollUrl() {
        return enrollUrl;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public String getNotes() {
        return notes;
    }

    public List<TUserFaculty> getCourseFaculties() {
        return courseFaculties;
    }

    public TCmeCourseDetail getSpecificCourse() {
        return specificCourse;
    }

    public String getContextId() {
        return contextId;
    }

    public int getModuleCount() {
        return moduleCount;
    }

    public String getPrice() {
        return price;
    }

    public String getEfforts() {
        return efforts;
    }

    public String getLength() {
        return length;
    }

    public String getLevel() {
        return level;
    }

    public String getShortBodyText() {
        return shortBodyText;
    }
}
