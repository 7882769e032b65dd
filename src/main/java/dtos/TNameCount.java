/*
 * Pairs a name with a count, read from the JSON keys "name" and "count".
 */
package dtos;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigInteger;

public class TNameCount extends TName {

    private final Integer count;

    public TNameCount(@JsonProperty("name") String name, @JsonProperty("count") BigInteger count) {
        super(name);
        // intValue keeps only the low 32 bits, so 2^32 + 5 becomes 5.
        this.count = count.intValue();
    }

    public Integer getCount() {
        return count;
    }

}
