// Stand-in for the framework's FineTime: TAI microseconds since 1958-01-01T00:00:00 TAI.
package alvolio.share.fltdyn.time;

import java.io.Serializable;
import java.util.Date;

/**
 * Wraps one long of microseconds since 1958; ordering, equality and hashing all use that long, and
 * toString prints it as UTC through DateConverter.
 */
public class FineTime implements Comparable<FineTime>, Serializable {

    private static final long serialVersionUID = 1L;

    private final long micros;

    public FineTime(long microsecondsSince1958) {
        micros = microsecondsSince1958;
    }

    /** The TAI time of a UTC date. */
    public FineTime(Date date) {
        this(DateConverter.dateToFineTime(date).micros);
    }

    public long microsecondsSince1958() {
        return micros;
    }

    /** Microseconds from the given time to this one. */
    public long subtract(FineTime other) {
        return micros - other.micros;
    }

    public boolean after(FineTime other) {
        return micros > other.micros;
    }

    public boolean before(FineTime other) {
        return micros < other.micros;
    }

    @Override
    public int compareTo(FineTime other) {
        return Long.compare(micros, other.micros);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FineTime && ((FineTime) other).micros == micros;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(micros);
    }

    @Override
    public String toString() {
        return DateConverter.fineTimeToUtcString(this);
    }
}
