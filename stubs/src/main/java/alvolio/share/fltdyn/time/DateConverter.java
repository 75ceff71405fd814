// Stand-in for the framework's date conversions: UTC dates to TAI FineTime and back, with the
// leap seconds since 1972 (TAI - UTC is taken as 0 before 1972).
package alvolio.share.fltdyn.time;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;

public final class DateConverter {

    /** 1958-01-01T00:00:00 UTC in microseconds since 1970. */
    static final long EPOCH_1958 = LocalDate.of(1958, 1, 1).atStartOfDay().toEpochSecond(ZoneOffset.UTC) * 1000000L;

    /** Dates (UTC) from which TAI - UTC is 11, 12, ... 37 seconds; from 1972-01-01 it is 10. */
    private static final String[] LEAPS = {"1972-07-01", "1973-01-01", "1974-01-01", "1975-01-01",
        "1976-01-01", "1977-01-01", "1978-01-01", "1979-01-01", "1980-01-01", "1981-07-01", "1982-07-01",
        "1983-07-01", "1985-07-01", "1988-01-01", "1990-01-01", "1991-01-01", "1992-07-01", "1993-07-01",
        "1994-07-01", "1996-01-01", "1997-07-01", "1999-01-01", "2006-01-01", "2009-01-01", "2012-07-01",
        "2015-07-01", "2017-01-01"};

    private static final long[] STEPS = new long[LEAPS.length + 1];

    static {
        STEPS[0] = LocalDate.of(1972, 1, 1).atStartOfDay().toEpochSecond(ZoneOffset.UTC) * 1000000L;
        for (int i = 0; i < LEAPS.length; i++) {
            STEPS[i + 1] = LocalDate.parse(LEAPS[i]).atStartOfDay().toEpochSecond(ZoneOffset.UTC) * 1000000L;
        }
    }

    private DateConverter() {
    }

    public static FineTime dateToFineTime(Date date) {
        return utcToFineTime(date.getTime() * 1000L);
    }

    /** TAI - UTC in seconds at a UTC time in microseconds since 1970. */
    static long leapSeconds(long utcMicros) {
        for (int i = STEPS.length - 1; i >= 0; i--) {
            if (utcMicros >= STEPS[i]) {
                return 10 + i;
            }
        }
        return 0;
    }

    /** The FineTime of a UTC time in microseconds since 1970. */
    static FineTime utcToFineTime(long utcMicros) {
        return new FineTime(utcMicros - EPOCH_1958 + leapSeconds(utcMicros) * 1000000L);
    }

    /** The UTC time in microseconds since 1970 of a FineTime. */
    static long fineTimeToUtc(FineTime time) {
        long tai = time.microsecondsSince1958() + EPOCH_1958;
        for (int i = STEPS.length - 1; i >= 0; i--) {
            if (tai - (10 + i) * 1000000L >= STEPS[i]) {
                return tai - (10 + i) * 1000000L;
            }
        }
        return tai;
    }

    static String fineTimeToUtcString(FineTime time) {
        long utc = fineTimeToUtc(time);
        return Instant.ofEpochSecond(Math.floorDiv(utc, 1000000L), Math.floorMod(utc, 1000000L) * 1000L).toString();
    }
}
