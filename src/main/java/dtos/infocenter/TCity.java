/*
 * Immutable city name with its count.
 */
package dtos.infocenter;

import java.io.Serializable;
import java.math.BigInteger;

public class TCity implements Serializable {

    private final String city;
    private final Integer count;

    public TCity(String city, BigInteger cityCount) {
        this.city = city;
        // intValue keeps only the low 32 bits, so a count of 2^32 + 5 becomes 5, and a null count
        // throws NullPointerException.
        this.count = cityCount.intValue();
    }

    public String getCity() {
        return city;
    }

    public Integer getCount() {
        return count;
    }
}
