/*
 * Immutable dated count in a trail series.
 */
package dtos.infocenter;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TTrail implements Serializable {

    private final String date;
    private final Integer count;

    public TTrail(Date date, BigInteger trailCount) {
        // A new SimpleDateFormat for each call avoids sharing the formatter, which is not
        // thread-safe. It renders the date as yyyy-MM-dd in the JVM's default time zone.
        this.date = new SimpleDateFormat("yyyy-MM-dd").format(date);
        this.count = trailCount.intValue();
    }

    public String getDate() {
        return date;
    }

    public Integer getCount() {
        return count;
    }

}
