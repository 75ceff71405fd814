// Stand-in for the framework's angle units: to() gives the factor from one unit to another.
package alvolio.share.unit;

public enum Angle {
    RADIANS(1.0),
    DEGREES(Math.PI / 180),
    SECONDS_ARC(Math.PI / 180 / 3600);

    private final double radians;

    Angle(double radians) {
        this.radians = radians;
    }

    /** The number of the other unit in one of this unit. */
    public double to(Angle other) {
        return radians / other.radians;
    }
}
