/*
 * Immutable holder of the location, state and city breakdowns.
 */
package dtos.infocenter;

import java.io.Serializable;
import java.util.List;

public class TGeoLocation implements Serializable {
    private final List<TLocation> locations;
    private final List<TState> states;
    private final List<TCity> cities;

    /**
     * Takes locations, then states, then cities. TInfoCenterInsight reorders its own arguments to
     * match, and because the three list types differ, a swap fails at compile time.
     */
    public TGeoLocation(List<TLocation> locations, List<TState> states, List<TCity> cities) {
        this.locations = locations;
        this.states = states;
        this.cities = cities;
    }

    public List<TLocation> getLocations() {
        return locations;
    }

    public List<TState> getStates() {
        return states;
    }

    public List<TCity> getCities() {
        return cities;
    }
}
