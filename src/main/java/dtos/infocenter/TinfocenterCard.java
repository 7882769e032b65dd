/*
 * Adds a read-only list of therapeutic areas, as TBase uuid-name pairs, to the info center fields;
 * the list is null when absent.
 */
package dtos.infocenter;

import dtos.TBase;

import java.io.Serializable;
import java.util.List;

/**
 * Info center as listed in /infocenters, with the therapeutic areas it covers.
 */
public class TinfocenterCard extends TInfocenter implements Serializable {

    private List<TBase> therapeutics;

    public List<TBase> getTherapeutics() {
        return therapeutics;
    }
}
