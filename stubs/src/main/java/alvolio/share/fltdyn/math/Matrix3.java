// Stand-in for the flight-dynamics 3x3 matrix; toQuaternion gives the quaternion q with
// q v q* = M v (through Commons Math's Rotation).
package alvolio.share.fltdyn.math;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

import java.io.Serializable;

public class Matrix3 implements Serializable {

    private static final long serialVersionUID = 1L;

    private double[][] m;

    public Matrix3(double[][] values) {
        m = MatrixUtils.createRealMatrix(values).getData();
    }

    /** Transposes this matrix in place and returns it. */
    public Matrix3 mTranspose() {
        m = MatrixUtils.createRealMatrix(m).transpose().getData();
        return this;
    }

    public double trace() {
        RealMatrix r = MatrixUtils.createRealMatrix(m);
        return r.getTrace();
    }

    public Quaternion toQuaternion() {
        Rotation r = new Rotation(m, 1e-6);
        // Commons Math keeps the vector part with the opposite sign.
        return new Quaternion(-r.getQ1(), -r.getQ2(), -r.getQ3(), r.getQ0());
    }

    public Matrix3 copy() {
        return new Matrix3(m);
    }
}
