/*
 * Immutable engagement figures made of a total, a reach and a trail of dated TTrail counts, in the
 * form TInfoCenterInsight builds.
 */
package dtos.infocenter;

import java.io.Serializable;
import java.util.List;

public class TEngagement implements Serializable {
    private final Integer total;

    private final Integer reach;

    private final List<TTrail> trail;

    public TEngagement(Integer total, Integer reach, List<TTrail> trail) {
        this.total = total;
        this.reach = reach;
        this.trail = trail;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getReach() {
        return reach;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<TTrail> getTrail() {
        return trail;
    }
}
