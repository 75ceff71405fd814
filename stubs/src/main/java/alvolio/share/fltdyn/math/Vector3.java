// Stand-in for the flight-dynamics 3-vector.
package alvolio.share.fltdyn.math;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

import java.io.Serializable;

/**
 * Holds an immutable 3-vector; angle() hands its work to Commons Math's Vector3D.angle.
 */
public class Vector3 implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double x, y, z;

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    /** The angle to the other vector, in radians. */
    public double angle(Vector3 other) {
        return Vector3D.angle(new Vector3D(x, y, z), new Vector3D(other.x, other.y, other.z));
    }
}
