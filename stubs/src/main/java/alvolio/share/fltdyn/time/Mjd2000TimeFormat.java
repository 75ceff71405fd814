// Stand-in for the framework's MJD2000 time format: days since 2000-01-01T00:00:00 of a time scale
// (here TDB) turned into a TAI FineTime.
package alvolio.share.fltdyn.time;

public class Mjd2000TimeFormat {

    /** 2000-01-01T00:00:00 TAI in microseconds since 1958 (15340 days). */
    private static final long EPOCH_2000 = 15340L * 86400000000L;

    /** TT - TAI in microseconds. */
    private static final long TT_TAI = 32184000L;

    /**
     * @throws IllegalArgumentException for a time scale other than TDB
     */
    public Mjd2000TimeFormat(TimeScale scale) {
        if (scale != TimeScale.TDB) {
            throw new IllegalArgumentException("Time scale not supported: " + scale);
        }
    }

    /**
     * The TAI time of a TDB time in days since 2000-01-01T00:00:00 TDB: TT = TDB - (TDB - TT), with
     * TDB - TT = 0.001657 s sin g + 0.000014 s sin 2g, g = 357.53 deg + 0.98560028 deg (JD - 2451545.0),
     * and TAI = TT - 32.184 s.
     */
    public FineTime mjd2000ToFineTime(double mjd2000) {
        double g = Math.toRadians(357.53 + 0.98560028 * (mjd2000 - 0.5));
        double tdbMinusTt = 0.001657 * Math.sin(g) + 0.000014 * Math.sin(2 * g);
        return new FineTime(EPOCH_2000 + Math.round(mjd2000 * 86400e6) - Math.round(tdbMinusTt * 1e6) - TT_TAI);
    }
}
