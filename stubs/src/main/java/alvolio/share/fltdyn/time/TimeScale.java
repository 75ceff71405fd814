// Stand-in for the framework's time scales.
package alvolio.share.fltdyn.time;

public enum TimeScale {
    UTC, TAI, TDB
}
