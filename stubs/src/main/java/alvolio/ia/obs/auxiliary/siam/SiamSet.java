// Stand-in for the framework's SIAM set: the alignment matrix of one aperture.
package alvolio.ia.obs.auxiliary.siam;

import alvolio.share.fltdyn.math.Matrix3;

import java.io.Serializable;

public class SiamSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Matrix3 matrix;

    public SiamSet(Matrix3 matrix) {
        this.matrix = matrix;
    }

    public Matrix3 getMatrix3() {
        return matrix;
    }
}
