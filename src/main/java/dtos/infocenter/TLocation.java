/*
 * Immutable name and count pair: both fields are final and fixed in the constructor, which narrows
 * the query's BigInteger to an int.
 */
package dtos.infocenter;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Location name with its row count, narrowed from a BigInteger query result (like TCity and
 * TState). Not the same class as dtos.user.TLocation.
 */
public class TLocation implements Serializable {

    private final String location;
    private final Integer count;

    public TLocation(String location, BigInteger locationCount) {
        this.location = location;
        // intValue wraps values above Integer.MAX_VALUE, and a null count throws.
        this.count = locationCount.intValue();
    }

    public String getLocation() {
        return location;
    }

    public Integer getCount() {
        return count;
    }
}
