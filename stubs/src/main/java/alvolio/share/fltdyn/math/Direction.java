// Stand-in for the flight-dynamics sky direction: the right ascension and declination of a vector.
package alvolio.share.fltdyn.math;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

public class Direction {

    private final Vector3D v;

    public Direction(Vector3 vector) {
        v = new Vector3D(vector.getX(), vector.getY(), vector.getZ());
    }

    /** Right ascension in degrees, 0 to 360. */
    public double getRaDegrees() {
        double ra = Math.toDegrees(v.getAlpha());
        return ra < 0 ? ra + 360 : ra;
    }

    public double getDecDegrees() {
        return Math.toDegrees(v.getDelta());
    }
}
