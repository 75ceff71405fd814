// Stand-in for the flight-dynamics quaternion: components (x, y, z, w), w the scalar part,
// Hamilton product; rotateVector turns a vector by q v q*.
package alvolio.share.fltdyn.math;

import java.io.Serializable;

public class Quaternion implements Serializable {

    private static final long serialVersionUID = 1L;

    private double x, y, z, w;

    /** The identity rotation. */
    public Quaternion() {
        this(0, 0, 0, 1);
    }

    public Quaternion(double x, double y, double z, double w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getW() { return w; }

    public Quaternion multiply(Quaternion q) {
        return new Quaternion(
                w * q.x + x * q.w + y * q.z - z * q.y,
                w * q.y - x * q.z + y * q.w + z * q.x,
                w * q.z + x * q.y - y * q.x + z * q.w,
                w * q.w - x * q.x - y * q.y - z * q.z);
    }

    public Quaternion conjugate() {
        return new Quaternion(-x, -y, -z, w);
    }

    public Quaternion normalize() {
        return new Quaternion(x, y, z, w).mNormalize();
    }

    /** Normalizes this quaternion in place and returns it. */
    public Quaternion mNormalize() {
        double n = Math.sqrt(x * x + y * y + z * z + w * w);
        x /= n;
        y /= n;
        z /= n;
        w /= n;
        return this;
    }

    public Vector3 rotateVector(Vector3 v) {
        Quaternion r = multiply(new Quaternion(v.getX(), v.getY(), v.getZ(), 0)).multiply(conjugate());
        return new Vector3(r.x, r.y, r.z);
    }

    /** The image of the x axis. */
    public Vector3 rotateI() {
        return rotateVector(new Vector3(1, 0, 0));
    }
}
