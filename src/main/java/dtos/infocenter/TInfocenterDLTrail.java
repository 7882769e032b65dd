/*
 * Immutable count for each title.
 */
package dtos.infocenter;

import java.io.Serializable;

public class TInfocenterDLTrail implements Serializable {
    private final String title;
    private final Integer count;

    public TInfocenterDLTrail(String title, Integer trailCount) {
        this.title = title;
        // trailCount is already an Integer, so intValue only unboxes it, and a null trailCount
        // throws NullPointerException.
        count = trailCount.intValue();
    }

    public String getTitle() {
        return title;
    }

    public Integer getCount() {
        return count;
    }

}
