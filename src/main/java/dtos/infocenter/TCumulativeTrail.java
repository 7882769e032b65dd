/*
 * Immutable count for one channel, kept as the boxed Integer given, with none of the BigInteger
 * narrowing that TTrail does.
 */
package dtos.infocenter;

import java.io.Serializable;

public class TCumulativeTrail implements Serializable {
    private final String channel;

    private final Integer count;

    public TCumulativeTrail(String channel, Integer count) {
        this.channel = channel;
        this.count = count;
    }

    public String getChannel() {
        return channel;
    }

    public Integer getCount() {
        return count;
    }
}
