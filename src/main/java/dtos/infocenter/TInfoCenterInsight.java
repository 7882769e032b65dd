/*
 * Assembles an info-center insight from flat values. The constructor wraps the touch-point and
 * engagement totals, reaches and trails into TTouchPoint and TEngagement, and wraps the location,
 * state and city lists into TGeoLocation. The three parts are fixed once built and are returned by
 * getters.
 */
package dtos.infocenter;

import java.io.Serializable;
import java.util.List;

public class TInfoCenterInsight implements Serializable {
    private final TTouchPoint touchPoint;

    private final TEngagement engagement;

    private final TGeoLocation geoLocation;

    /**
     * touchPointTrail and engagementTrail are both List<TTrail>, so swapping them at a call site
     * compiles but mixes up the two series.
     */
    public TInfoCenterInsight(Integer engagementTotal,
                              Integer engagementReach,
                              Integer touchPointTotal,
                              Integer touchPointReach,
                              List<TTrail> touchPointTrail,
                              List<TTrail> engagementTrail,
                              List<TState> states,
                              List<TCity> cities,
                              List<TLocation> locations) {
        this.touchPoint = new TTouchPoint(touchPointTotal, touchPointReach, touchPointTrail);
        this.engagement = new TEngagement(engagementTotal, engagementReach, engagementTrail);
        this.geoLocation = new TGeoLocation(locations, states, cities);
    }

    public TTouchPoint getTouchPoint() {
        return touchPoint;
    }

    public TEngagement getEngagement() {
        return engagement;
    }

    public TGeoLocation getGeoLocation() {
        return geoLocation;
    }
}
